package com.syvitia.sdk.backgroundcheck;

import android.app.Application;

/**
 * The SDK's base application class; the game's application extends it.
 */
public class IGGSDKApplication extends Application {
}
