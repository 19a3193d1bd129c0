/*
 * Tests adding tracks to a folder playlist, either a whole folder at a time or file by file. setUp
 * makes four audio entries in two folders, opens a folder list marked "N" and grants the audio
 * permission from its add button. Each test then opens the ListFolder screen that the grant
 * starts. Checked folders add all their tracks at once. Tapping a folder's name opens ListFile for
 * that folder, whose checked rows are added and whose save closes both screens.
 */
package com.calretix.FolderMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListFolderTest {
    ListPlay play;

    @Before
    public void setUp() {
        Screens.fresh();
        // Only Alpha gets album art, so the bitmap checked later at row 0 of the Rock files comes
        // from this call.
        Screens.art(Screens.audio("Music/Rock/", "Alpha", "Band A"));
        Screens.audio("Music/Jazz/", "Delta", "Band D");
        Screens.audio("Music/Jazz/", "Gamma", "Band G");
        Screens.audio("Music/Rock/", "Zeta", "Band Z");
        Screens.playList("Mine", "N");
        play = Screens.openPlayList(0);
        play.imageViewAdd.performClick();
        String[] audio = {Manifest.permission.READ_MEDIA_AUDIO};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(audio);
        play.onRequestPermissionsResult(1, audio, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void checkedFoldersAddAllTheirTracks() {
        ListFolder folders = Screens.openNext(ListFolder.class);
        // Jazz is listed before Rock even though a Rock track was made first.
        assertEquals(Arrays.asList("Music/Jazz/", "Music/Rock/"), ListFolder.arrListNm);

        folders.imageButtonSave.performClick();
        // Saving with nothing checked shows the s3 toast and keeps the screen open.
        assertEquals(folders.getString(R.string.s3), Screens.toast());
        assertFalse(folders.isFinishing());

        // Row 0 is Music/Jazz/, so its two tracks, Delta and Gamma, are added.
        Screens.click(folders.findViewById(R.id.launcherList), 0, R.id.cCheck);
        folders.imageButtonSave.performClick();
        Screens.until(folders::isFinishing);
        Screens.until(() -> play.mService.getArrListTitle().size() == 2);
        assertEquals(Arrays.asList("Delta", "Gamma"), play.mService.getArrListTitle());
    }

    @Test
    public void selectAllAddsEveryFolder() {
        ListFolder folders = Screens.openNext(ListFolder.class);
        folders.checkBoxAll.performClick();
        folders.imageButtonSave.performClick();
        // Checking all adds both folders, 2 + 2 = 4 tracks.
        Screens.until(() -> play.mService.getArrListTitle().size() == 4);
    }

    @Test
    public void aFoldersNameOpensItsTracksAndCheckedOnesAreAdded() {
        ListFolder folders = Screens.openNext(ListFolder.class);
        // Row 1 is Music/Rock/; tapping its name rather than its check box opens the file list.
        Screens.click(folders.findViewById(R.id.launcherList), 1, R.id.tvTitle);
        ListFile files = Screens.openNext(ListFile.class);
        // The test waits for the adapter before reading the static track lists.
        Screens.until(() -> files.adapter != null);
        assertEquals("Music/Rock/", files.realPath);
        assertEquals(Arrays.asList("Alpha", "Zeta"), ListFile.arrListNm);
        assertEquals(Arrays.asList("Band A", "Band Z"), ListFile.arrListArt);
        assertNotNull(ListFile.arrListBm.get(0));

        files.imageButtonSave.performClick();
        assertEquals(files.getString(R.string.s3), Screens.toast());
        Screens.click(files.listView1, 1, R.id.cCheck);
        files.imageButtonSave.performClick();
        // Saving from the file list also finishes the folder list, returning straight to the
        // playlist.
        Screens.until(() -> files.isFinishing() && folders.isFinishing());
        Screens.until(() -> play.mService.getArrListTitle().size() == 1);
        assertEquals("Zeta", play.mService.getArrListTitle().get(0));
        // Row 1 of the Rock files is Zeta, and its artist is stored along with the title.
        assertEquals("Band Z", play.mService.getArtlist(0));
    }
}
