/*
 * Describes the two Android notification channels, remote push and local shift-time alerts, and
 * builds NotificationChannel objects from them with the same lights, white light color, vibration
 * pattern, private lock-screen visibility and badge. createChannel uses the constant's own ID.
 * createSoundChannel takes its ID from the caller and adds a sound played with alarm usage.
 */
package jp.co.solnevan.shiftboard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;

public enum NotificationChannelType {
  /** プッシュ通知用のチャンネル */
  REMOTE("shiftboard_channel_1", "シフトボードからのお知らせ", NotificationManager.IMPORTANCE_DEFAULT),
  /** ローカル通知用のチャンネル */
  LOCAL("shiftboard_channel_", "シフト時間通知", NotificationManager.IMPORTANCE_DEFAULT);

  private String channelId;
  private String channelName;
  private int importance;

  NotificationChannelType(String channelId, String channelName, int importance) {
    this.channelId = channelId;
    this.channelName = channelName;
    this.importance = importance;
  }

  public NotificationChannel createChannel() {
    NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
    channel.enableLights(true);
    channel.setLightColor(Color.WHITE);
    channel.enableVibration(true);
    // Android reads this array as alternating off and on durations in milliseconds, starting with
    // a delay. Here it waits 200 ms and vibrates 200 ms, twice.
    channel.setVibrationPattern(new long[] {200, 200, 200, 200});
    channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    channel.setShowBadge(true);
    return channel;
  }

  public String getId() {
    return channelId;
  }

  /**
   * The caller supplies the ID because a channel's sound cannot be changed once the channel
   * exists. ShiftboardApplication therefore appends the sound URI to LOCAL's ID prefix.
   */
  public NotificationChannel createSoundChannel(String Id, Uri soundUri) {
    NotificationChannel soundChannel = new NotificationChannel(Id, channelName, importance);
    soundChannel.enableLights(true);
    soundChannel.setLightColor(Color.WHITE);
    soundChannel.enableVibration(true);
    soundChannel.setVibrationPattern(new long[] {200, 200, 200, 200});
    soundChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    soundChannel.setShowBadge(true);
    soundChannel.setSound(
        soundUri,
        new AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_ALARM)
            .build());
    return soundChannel;
  }
}
