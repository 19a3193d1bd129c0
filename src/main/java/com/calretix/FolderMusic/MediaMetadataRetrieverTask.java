/*
 * Reads the tags and embedded cover art of the current track and pushes them into the playback
 * notification, the media session and the list screen's background. executeAsync runs setMetaData
 * on a one-thread background executor, reposts notification id 1 from the builder that setMetaData
 * has just filled, then redraws the list adapter on the UI thread. setMetaData works on shared
 * service state: the entry at listSeq in the id, bitmap, artist and title lists, with
 * Common.cloudYn choosing how that id becomes a URI. Its last step runs on the UI thread and sets
 * the blurred background, the text color and the player state.
 */
package com.calretix.FolderMusic;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaMetadataRetrieverTask {

    /**
     * Each call creates its own single-thread executor; calling shutdown right after execute still
     * lets the queued task finish before the thread ends.
     */
    public void executeAsync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {

            // Without a notification manager or a builder there is nothing to post, so the task
            // returns before setMetaData runs.
            final NotificationManager mNotificationManager = (NotificationManager) MP3Service.mThis.getSystemService(Context.NOTIFICATION_SERVICE);
            if(mNotificationManager==null)
                return;
            if(MP3Service.mThis.mBuilder==null)
                return;
            // Background
            setMetaData();
            // This runs after setMetaData so the posted notification carries the new title, texts
            // and large icon.
            mNotificationManager.notify(1, MP3Service.mThis.mBuilder.build());
            //UI
            ListPlay.mThis.runOnUiThread(() -> {
                if(ListPlay.mThis!=null)
                    ListPlay.mThis.adapter.notifyDataSetChanged();
            });

        });
        executor.shutdown();
    }

    public static void setMetaData(){
        if(MP3Service.mThis==null || MP3Service.mThis.arrListMId==null) {
            return;
        }
        Uri mediaUri=null;
        // Outside cloud mode the list holds numeric MediaStore row ids, which are appended to the
        // external audio URI; in cloud mode the entry is itself a URI string.
        if(!Common.cloudYn.equals("Y")){
            Uri orgUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            mediaUri = ContentUris.withAppendedId(orgUri, Long.parseLong(MP3Service.mThis.arrListMId.get(MP3Service.mThis.listSeq)));
        }else {
            mediaUri = Uri.parse(MP3Service.mThis.arrListMId.get(MP3Service.mThis.listSeq));
        }

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(MP3Service.mThis, mediaUri);

        // This is null when the file has no cover, and decodeByteArray returns null for bytes it
        // cannot decode; either way originalBitmap stays null and every later art step is skipped.
        byte[] art = mmr.getEmbeddedPicture();
        Bitmap originalBitmap = null;

        if(art!=null) {
            originalBitmap = BitmapFactory.decodeByteArray(art, 0, art.length);

            if(originalBitmap!=null){
                MP3Service.mThis.mBuilder.setLargeIcon(originalBitmap);
                // A resized copy is cached only once per list slot, so a slot that already holds a
                // bitmap keeps it.
                if(MP3Service.mThis.arrListBm.get(MP3Service.mThis.listSeq)==null) {
                    MP3Service.mThis.arrListBm.set(MP3Service.mThis.listSeq, Common.resizeBitmap(originalBitmap));
                }
            }
        }
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        MP3Service.mThis.mBuilder.setContentText(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
        MP3Service.mThis.mBuilder.setSubText(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
        if(Common.cloudYn.equals("Y")) {
            MP3Service.mThis.arrListArt.set(MP3Service.mThis.listSeq, mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
        }
        String title =  mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        // Falls back to the list's own title when the tag is null, empty or the literal "Not
        // Provided".
        if(title==null || title.length()==0 || title.equals("Not Provided")){
            title = MP3Service.mThis.arrListTitle.get(MP3Service.mThis.listSeq);
        }
        MP3Service.mThis.mBuilder.setContentTitle(title);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
        // A file or stream without a duration tag leaves the duration out.
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if(duration!=null) metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,Long.parseLong(duration));
        try {
            // Runs after the last extractMetadata call, because the retriever cannot be read once
            // it is released.
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null bitmap is stored as no art, so a track without a cover clears the session's
        // previous artwork.
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, originalBitmap);
        MP3Service.mThis.mediaSession.setMetadata(metadataBuilder.build());
        Bitmap bitmap = null;
        if(originalBitmap!=null) {
            Common.originalBitmap = originalBitmap;
            // The blur uses radius 25, and the blurred copy, not the original, becomes the screen
            // background.
            bitmap = Common.applyBlur(MP3Service.mThis, originalBitmap, 25);
            int screenWidth = ListPlay.mThis.LinearLayoutALL.getWidth();
            int layoutHeight = ListPlay.mThis.LinearLayoutALL.getHeight();
            // Keeps the layout's aspect ratio at the blurred bitmap's height. For a 1080×1920
            // layout and a 640 px high bitmap, cropWidth = 1080*640/1920 = 360. A layout not yet
            // measured has no ratio, so the blurred bitmap stays uncropped.
            if(layoutHeight > 0) {
                int cropWidth = (screenWidth * bitmap.getHeight()) / layoutHeight;
                bitmap = Common.cropAndResizeBitmap(bitmap, cropWidth, bitmap.getHeight());
            }
        }
        // Stays null when the track has no decodable cover.
        Common.playingBitmap = bitmap;
        Bitmap finalBitmap = bitmap;
        // View changes must run on the UI thread; finalBitmap is an effectively final copy of the
        // bitmap so the lambda can capture it.
        ListPlay.mThis.runOnUiThread(()-> {
            if(ListPlay.mThis!=null) {
                if (finalBitmap == null) {
                    // With no art the background is cleared and the text turns black; otherwise
                    // the text takes the bitmap's dominant color.
                    ListPlay.mThis.LinearLayoutALL.setBackground(null);
                    Common.setListPlayTextColor(Color.BLACK);
                } else {
                    ListPlay.mThis.LinearLayoutALL.setBackground(new BitmapDrawable(ListPlay.mThis.getResources(), finalBitmap));
                    Common.setListPlayTextColor(Common.getDominantColor(finalBitmap));
                }

            }

            try {
                // If setting the player state throws in cloud mode, playback restarts through
                // startMP3(0, 0, true); in other modes the trace is only printed.
                Common.setMPState(true);
            } catch (Exception e) {
                if(Common.cloudYn.equals("Y")){
                    MP3Service.mThis.startMP3(0,0, true);
                }
                e.printStackTrace();
            }

        });
    }
}
