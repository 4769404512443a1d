/*
 * Puts a Service into the foreground with a minimal notification, but only when the static
 * MpAccRegister.startForeground switch is non-zero. On Android O and later it first registers a
 * high-importance channel under the given id and name, then binds the notification to that
 * channel. Older versions build the notification without a channel. The notification is marked
 * non-clearable and posted with the fixed id 1.
 */
package com.android.linkboost.multi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.register.MpAccRegister;

public class ForegroundServiceUtil {

  /**
   * 启动前台服务通知
   *
   * @param service 应用服务
   * @param channelIdWeb - 通道id
   * @param name 通道名称
   */
  public static void startForegroundNotification(
      final Service service, String channelIdWeb, String name) {
    // 快速开关
    if (MpAccRegister.startForeground == 0) {
      Log.i("ForegroundUtil", "startForeground: No need to start:" + name);
      return;
    }

    MpAccLog.i("ForegroundUtil", "startForeground:" + channelIdWeb);

    Notification notification;
    // From Android O on, a notification needs a registered channel or the system will not show it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel =
          new NotificationChannel(
              channelIdWeb, name, NotificationManager.IMPORTANCE_HIGH);

      notificationChannel.setShowBadge(true);
      notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

      final NotificationManager notificationManager =
          (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
      // Creating a channel with an id that already exists updates its name but keeps the
      // importance the user may have changed.
      notificationManager.createNotificationChannel(notificationChannel);

      notification =
          new Notification.Builder(service).setChannelId(channelIdWeb).getNotification();
    } else {
      // 低版本不支持通道创建
      notification =
          new Notification.Builder(service)
              .getNotification();
    }
    notification.flags |= Notification.FLAG_NO_CLEAR;
    // The id must be non-zero; since it is always 1, repeated calls replace the same notification.
    service.startForeground(1, notification);
    MpAccLog.i("ForegroundUtil", "startForeground suc");
  }
}
