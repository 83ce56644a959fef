// Stand-in for Apache Cordova's CordovaActivity: the Activity that shows a CordovaWebView; here the
// subclass sets the layout holding the view and loads the page itself.
package org.apache.cordova;

import android.app.Activity;

public class CordovaActivity extends Activity {
}
