package com.calretix.FolderMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as the OS would: screens, the bound MP3Service, the MediaStore and the app's
 * Timers, which run on real time before the main looper runs what they posted.
 */
class Screens {
    static MP3Service service;

    /** A new process: the app's statics start empty, the user has agreed, the service is bindable. */
    static void fresh() {
        ListTitle.mThis = null;
        ListPlay.mThis = null;
        ListPlay.alCheck = null;
        ListFolder.mThis = null;
        ListFile.mThis = null;
        MP3Service.mThis = null;
        CDialog.progressDialog = null;
        Common.playingBitmap = null;
        Application app = RuntimeEnvironment.getApplication();
        MyDBHelper db = new MyDBHelper(app, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
        SQLiteDatabase d = db.getWritableDatabase();
        db.putKeyData(d, "agreePermissions", "Y");
        d.close();
        service = Robolectric.buildService(MP3Service.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MP3Service.class), service.onBind(null));
    }

    /** Starts a screen; one that finishes in onCreate is never started, as on a device. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        settle();
        return controller.get();
    }

    /** Opens the screen the app asked for last, which must be of this class. */
    static <T extends Activity> T openNext(Class<T> screen) {
        Intent intent = next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** The next screen the app asked for, passing over the system's permission prompts. */
    static Intent next() {
        Intent intent;
        do intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Lets the app's Timers fire, then runs what they posted. */
    static void settle() {
        until(() -> false, 250);
    }

    static void until(BooleanSupplier done) {
        assertTrue("timed out", until(done, 5000));
    }

    // Counts its naps rather than reading a clock, which a test may hand to Robolectric.
    private static boolean until(BooleanSupplier done, long millis) {
        for (long waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return false;
    }

    /** An audio file in the phone's MediaStore; returns its id. */
    static String audio(String folder, String title, String artist) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, title + ".mp3");
        v.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ARTIST, artist);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        return uri.getLastPathSegment();
    }

    /** Gives the album of this track a picture, as the MediaStore serves album art. */
    static void art(String id) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri track = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        long album;
        try (Cursor c = resolver.query(track, new String[]{MediaStore.Audio.Media.ALBUM_ID}, null, null, null)) {
            c.moveToFirst();
            album = c.getLong(0);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri art = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), album);
        shadowOf(resolver).registerInputStreamSupplier(art, () -> new ByteArrayInputStream(png.toByteArray()));
    }

    /** A play list as EditTitle and the add screens store it; cloud tracks are "uri|name". */
    static long playList(String title, String cloudYn, String... tracks) {
        MyDBHelper helper = new MyDBHelper(RuntimeEnvironment.getApplication(), MyDBHelper.dbNm, null, MyDBHelper.dbVer);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into FolderTitleList (title, cloudYn) values (?, ?)", new Object[]{title, cloudYn});
        Common.titleId = DatabaseUtils.longForQuery(db, "select max(_id) from FolderTitleList", null);
        for (String track : tracks) {
            String[] uriAndName = track.split("\\|");
            if (cloudYn.equals("Y")) helper.putMediaIdDataUri(db, uriAndName[0], uriAndName[1]);
            else helper.putMediaIdData(db, track);
        }
        db.close();
        return Common.titleId;
    }

    /** Opens the title list and taps the row's title, then waits for ListPlay to show its tracks. */
    static ListPlay openPlayList(int row) {
        ListTitle list = open(ListTitle.class, null);
        click(list.listView1, row, R.id.tvTitle);
        ListPlay play = openNext(ListPlay.class);
        until(() -> play.adapter != null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // bindService is recorded as a start too.
        }
        return play;
    }

    /** Hands the service starts that the app asked for to the bound MP3Service, as the OS does. */
    static void runService() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
        settle();
    }

    /** Taps a view inside a list row. */
    static void click(ListView list, int row, int id) {
        row(list, row).findViewById(id).performClick();
        settle();
    }

    static View row(ListView list, int row) {
        return list.getAdapter().getView(row, null, list);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
