/*
 * Starts Bugfender remote logging for the given Application, also sending logcat output and UI
 * events.
 */
package com.ixvoro.ixvoro.utils;

import android.app.Application;

import com.bugfender.sdk.Bugfender;

public class AppLogger {
    public static void init(Application app){
        String bugFenderKeyDev = "YOUR_BUGFENDER_APP_KEY";
        Bugfender.init(app, bugFenderKeyDev, false);
        Bugfender.enableLogcatLogging();
        Bugfender.enableUIEventLogging(app);
    }
    public static void log(String msg){
    }
}
