/*
 * Callbacks that receive the WebAppId when a download ends, through fial or finish.
 */
package com.eltetec.services.webapp;

import com.eltetec.entity.WebAppId;

public interface AppDownloadListener {

    void fial(WebAppId webAppId);

    void finish(WebAppId webAppId);
}
