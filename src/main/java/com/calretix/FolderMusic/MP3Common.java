/*
 * Static helpers that act on the running MP3Service instance mThis: one picks a random track
 * position for shuffle play, the other builds the playback notification and attaches the media
 * session. Both read and write shared fields of mThis, such as arrListRandom, nextInt, listSeq,
 * mBuilder and mediaSession, so mThis must exist before either is called. getNextAddSeq is called
 * when preloading the next track in random mode. notificationAct leaves the finished builder in
 * mThis.mBuilder.
 */
package com.calretix.FolderMusic;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import java.util.Random;

public class MP3Common extends MP3Service {
    /**
     * Picks a random entry of arrListRandom, records its index in nextInt and returns the stored
     * value, except that 0 is returned as arrListMId.size(). Example: with 3 tracks the pool
     * becomes [0,1,2]; a draw of value 0 returns 3, which the caller wraps back to 0. Nothing here
     * removes entries from the pool.
     */
    public static int getNextAddSeq() {
        // The pool is filled with 0..n-1 only when it is empty; if arrListMId is also empty, the
        // pool stays empty and random.nextInt(0) throws IllegalArgumentException.
        if (mThis.arrListRandom.size() == 0) {
            for (int i= 0; i < mThis.arrListMId.size(); i++) {
                mThis.arrListRandom.add(i, i);
            }
        }
        Random random = new Random();
        mThis.nextInt = random.nextInt(mThis.arrListRandom.size());
        int wListSeq =  mThis.arrListRandom.get(mThis.nextInt);
        // Outside cloud mode the current position is reset to 0 as a side effect of every call.
        if (!Common.cloudYn.equals("Y")) {
            mThis.listSeq = 0;
        }
        if (wListSeq == 0) {
            wListSeq = mThis.arrListMId.size();
        }
        return wListSeq;
    }
    /**
     * Builds the notification that shows the current track and opens ListPlay when tapped, then
     * makes sure a media session exists and hands it the service intent's media buttons; nothing
     * here posts the notification.
     */
    public static void notificationAct() {
        Intent intent = new Intent(mThis.getApplicationContext(), ListPlay.class);

        // NEW_TASK is needed to start an activity from a service context, and SINGLE_TOP with
        // CLEAR_TOP brings an existing ListPlay forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK
        );

        // Android 12 and later require a mutability flag on a PendingIntent; this one is
        // immutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(mThis.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);


        NotificationManager notificationManager = (NotificationManager) mThis.getSystemService(Context.NOTIFICATION_SERVICE);

        String name = mThis.getResources().getString(R.string.app_name);

        mThis.chennalID = name;
        // Notification channels exist only from API 26. Both the channel id and the name are the
        // app name, IMPORTANCE_LOW keeps it silent, and creating an existing channel again has no
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 오레오 버전이상
            NotificationChannel mChannel = new NotificationChannel(name, name, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(mChannel);
            mThis.chennalID = mChannel.getId();
            mThis.mBuilder = new NotificationCompat.Builder(mThis.getApplicationContext(), mThis.chennalID);
        } else {
            mThis.mBuilder = new NotificationCompat.Builder(mThis.getApplicationContext());
        }

        mThis.mBuilder.setSmallIcon(R.drawable.ic_queue_music_black_24dp);
        mThis.mBuilder.setTicker(name);
        mThis.mBuilder.setContentTitle(name);
        mThis.mBuilder.setWhen(0);
        // The large icon is the current track's bitmap, with no_album as the fallback when there
        // is none.
        Bitmap bImage = mThis.getArrListBm(mThis.listSeq);
        if (bImage == null) {
            mThis.mBuilder.setLargeIcon(BitmapFactory.decodeResource(mThis.getResources(), R.drawable.no_album));
        } else {
            mThis.mBuilder.setLargeIcon(bImage);
        }
        mThis.mBuilder.setContentText("Folder Music");
        // Title and text start as the app name and "Folder Music" and are replaced by the track
        // title and artist only when the lists have an entry at listSeq, which avoids an index out
        // of bounds.
        if (mThis.arrListTitle != null) {
            if (mThis.arrListTitle.size() > mThis.listSeq) {
                mThis.mBuilder.setContentTitle(mThis.arrListTitle.get(mThis.listSeq));
            }
        }
        if (mThis.arrListArt != null) {
            if (mThis.arrListArt.size() > mThis.listSeq) {
                mThis.mBuilder.setContentText(mThis.arrListArt.get(mThis.listSeq));
            }
        }
        mThis.mBuilder.setContentIntent(pendingIntent);
        mThis.mBuilder.setAutoCancel(false);

        if (mThis != null) {
            // The session is created once and reused on later calls, but its callback is set again
            // every time.
            if (mThis.mediaSession == null) {
                mThis.mediaSession = new MediaSessionCompat(mThis.getApplicationContext(), "ContentValues");
            }
            mThis.mediaSession.setCallback(mThis.callback);

            Common.setMediaSession(); // 공통
            // Passes any media button key event carried by serviceIntent to the session's
            // callback.
            MediaButtonReceiver.handleIntent(mThis.mediaSession, mThis.serviceIntent);
        }

    }
}
