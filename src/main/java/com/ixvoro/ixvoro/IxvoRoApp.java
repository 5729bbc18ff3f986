/*
 * Initialises process-wide services at application start: Crashlytics crash reporting, static
 * helper data, and the Month, BloodGroup and Gender lookups. Optional file logging follows
 * AppConfig.enableLogging. OneSignal is set to show pushes that arrive in the foreground as
 * notifications, and to unsubscribe while notifications are disabled.
 */
package com.ixvoro.ixvoro;

import android.app.Application;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.ixvoro.ixvoro.entities.BloodGroup;
import com.ixvoro.ixvoro.entities.Gender;
import com.ixvoro.ixvoro.entities.Month;
import com.ixvoro.ixvoro.utils.AppLogger;
import com.ixvoro.ixvoro.utils.Helper;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

public class IxvoRoApp extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    Fabric.with(this, new Crashlytics());
    Helper.initStaticData(this);
    Month.init();
    BloodGroup.init();
    Gender.init();
    setupNotificationStyle();
    if (AppConfig.enableLogging)
      AppLogger.init(this);

    // OneSignal Initialization
    OneSignal.startInit(this)
        .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
        .unsubscribeWhenNotificationsAreDisabled(true)
        .init();
  }

  void setupNotificationStyle() {
    NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this);
    nBuilder.setSmallIcon(R.drawable.app_icon);
    nBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
  }
}
