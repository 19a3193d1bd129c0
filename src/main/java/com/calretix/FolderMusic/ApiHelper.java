/*
 * Wraps three framework calls as static methods: creating a notification channel, creating an
 * audio focus request builder, and starting a service in the foreground with a service type.
 */
package com.calretix.FolderMusic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.media.AudioFocusRequest;

/**
 * Helper for calls to constructors and methods introduced in newer API levels.
 */
public final class ApiHelper {

    public static NotificationChannel createNotificationChannel(
            String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static AudioFocusRequest.Builder createAudioFocusRequestBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    /**
     * Passes the type through to the four-argument startForeground overload on the given service.
     */
    public static void startForeground(
            MP3Service mP3Service, int id, Notification notification, int type) {
        mP3Service.startForeground(id, notification, type);
    }
}
