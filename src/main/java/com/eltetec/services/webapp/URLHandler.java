/*
 * Maps URL strings to URLAction objects and builds app URLs from an app id. It also holds shared
 * string constants used for these URLs.
 */
package com.eltetec.services.webapp;

public interface URLHandler {

    String CONTACT_ICON_HOST = "contact-icon";

    String CIRCLE_CONTACT_ICON = "circle-contact-icon";

    String PHOTO_PATH = "photo-path";

    String QR_CODE_HOST = "qr-code";

    String FILE_PATH = "file-path";

    String CAPTURE_IMAGE_HOST = "capture";

    URLAction handleURL(String url);

    String getAppURL(Object appId, String url);
}
