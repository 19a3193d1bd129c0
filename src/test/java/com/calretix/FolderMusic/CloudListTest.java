/*
 * Exercises a cloud playlist whose tracks are picked through the system document picker rather
 * than from folders. setUp creates a list marked "Y" and opens it. pick walks the add button
 * through the audio permission grant and returns the picker intent it started, which the test
 * answers with one URI through setData or several through ClipData. The stored titles are then
 * filtered by search and trimmed by removing checked rows.
 */
package com.calretix.FolderMusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CloudListTest {
    ListPlay play;

    @Before
    public void setUp() {
        Screens.fresh();
        Screens.playList("Cloud songs", "Y");
        play = Screens.openPlayList(0);
    }

    private static Uri picked(String title) {
        // Appends the string Screens.audio returns for a track in Download/ to the external audio
        // content URI, so each pick points at a track created here.
        return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Screens.audio("Download/", title, ""));
    }

    private Intent pick() {
        play.imageViewCloudAdd.performClick();
        String[] audio = {Manifest.permission.READ_MEDIA_AUDIO};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(audio);
        // Answering request code 1 with a grant is what makes the screen start the picker read on
        // the next line.
        play.onRequestPermissionsResult(1, audio, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent intent = shadowOf(play).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, intent.getAction());
        assertEquals("audio/*", intent.getType());
        return intent;
    }

    @Test
    public void pickedFilesAreStoredWithTheirNamesThenSearchedAndRemoved() {
        shadowOf(play).receiveResult(pick(), Activity.RESULT_OK, new Intent().setData(picked("Alpha")));
        Screens.until(() -> play.mService.getArrListTitle().size() == 1);

        Intent several = new Intent();
        // The first clip item carries Beta under an empty label and Gamma is a second item, so one
        // result adds two titles: 1 + 2 = 3.
        ClipData clip = ClipData.newRawUri("", picked("Beta"));
        clip.addItem(new ClipData.Item(picked("Gamma")));
        several.setClipData(clip);
        shadowOf(play).receiveResult(pick(), Activity.RESULT_OK, several);
        Screens.until(() -> play.mService.getArrListTitle().size() == 3);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), play.mService.getArrListTitle());

        play.imageViewSearchTop.performClick();
        // Upper-case "BET" still narrows the list to Beta, so the match ignores case.
        play.searchText.setText("BET");
        play.imageViewSearchDown.performClick();
        Screens.until(() -> play.mService.getArrListTitle().equals(Arrays.asList("Beta")));
        play.imageViewSearchClose.performClick();
        Screens.until(() -> play.mService.getArrListTitle().size() == 3);

        // With nothing checked, remove only shows the s1 toast; checking row 0, Alpha, and
        // removing again leaves Beta and Gamma.
        play.imageViewCloudRemove.performClick();
        assertEquals(play.getString(R.string.s1), Screens.toast());
        Screens.click(play.listView1, 0, R.id.cCheck);
        play.imageViewCloudRemove.performClick();
        Screens.until(() -> play.mService.getArrListTitle().equals(Arrays.asList("Beta", "Gamma")));
    }
}
