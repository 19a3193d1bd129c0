/*
 * Tests the playlist screen: its track list, search, removal of checked rows, the permission
 * dialogs and the rating prompt. Each test builds its playlists after Screens.fresh and opens the
 * first one. Titles are read back from the screen's mService, often through Screens.until.
 * Permission outcomes are fed straight into onRequestPermissionsResult with code 1, and review
 * requests are counted from the "PlayCore" log tag.
 */
package com.calretix.FolderMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListPlayTest {

    @Before
    public void setUp() {
        Screens.fresh();
    }

    @Test
    public void showsTheLocalListsTracks() {
        String a = Screens.audio("Music/Rock/", "Beta", "Band B");
        String b = Screens.audio("Music/Rock/", "Alpha", "Band A");
        Screens.playList("Rock", "N", a, b);
        ListPlay play = Screens.openPlayList(0);

        // Beta was added before Alpha, yet Alpha comes first, and the static title and artist
        // views show Alpha and its band.
        assertEquals(Arrays.asList("Alpha", "Beta"), play.mService.getArrListTitle());
        assertEquals("Rock", play.textViewListTitle.getText().toString());
        assertEquals("Alpha", ListPlay.textViewTitle.getText().toString());
        assertEquals("Band A", ListPlay.textViewArt.getText().toString());
        // A local list hides the cloud add button.
        assertEquals(View.GONE, play.imageViewCloudAdd.getVisibility());
        // Opening the list asks for the notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(play).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void searchesThenRemovesCheckedTracks() {
        Screens.playList("Rock", "N", Screens.audio("Music/", "Alpha", "Band A"),
                Screens.audio("Music/", "Beta", "Band B"), Screens.audio("Music/", "Gamma", "Band A"));
        ListPlay play = Screens.openPlayList(0);

        play.imageViewSearchTop.performClick();
        assertEquals(View.VISIBLE, play.LinearLayoutSearch.getVisibility());
        // Lower-case "band a" matches the artist "Band A", so search covers artists and ignores
        // case: Alpha and Gamma share that artist, Beta does not.
        play.searchText.setText("band a");
        play.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.until(() -> play.mService.getArrListTitle().equals(Arrays.asList("Alpha", "Gamma")));
        play.imageViewSearchClose.performClick();
        assertEquals(View.GONE, play.LinearLayoutSearch.getVisibility());
        Screens.until(() -> play.mService.getArrListTitle().size() == 3);

        play.imageViewRemove.performClick();
        assertEquals(play.getString(R.string.s1), Screens.toast());
        // Check all marks the three rows and the click on row 1 unchecks Beta, so removal leaves
        // only Beta.
        play.checkBoxAll.performClick();
        Screens.click(play.listView1, 1, R.id.cCheck);
        play.imageViewRemove.performClick();
        Screens.until(() -> play.mService.getArrListTitle().equals(Arrays.asList("Beta")));
    }

    @Test
    public void refusedPermissionsExplainThenAskAgainOrOpenSettings() {
        Screens.playList("Rock", "N");
        ListPlay play = Screens.openPlayList(0);
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // A refused notification permission is explained with the ssNoAgree message.
        play.onRequestPermissionsResult(1, new String[]{Manifest.permission.POST_NOTIFICATIONS}, denied);
        assertEquals(play.getString(R.string.ssNoAgree), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        String[] audio = {Manifest.permission.READ_MEDIA_AUDIO};
        play.imageViewAdd.performClick();
        // With a rationale allowed, the refusal dialog offers retry, and its positive button sends
        // a new audio request, shown by the request object changing.
        shadowOf(play.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO, true);
        play.onRequestPermissionsResult(1, audio, denied);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(play.getString(R.string.sNoAgree), shadowOf(again).getMessage().toString());
        assertEquals(play.getString(R.string.retry), again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ShadowActivity.PermissionsRequest asked = shadowOf(play).getLastRequestedPermission();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertNotSame(asked, shadowOf(play).getLastRequestedPermission());
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, shadowOf(play).getLastRequestedPermission().requestedPermissions[0]);

        // Without a rationale, the same button opens this app's settings page instead, addressed
        // by a package: URI.
        shadowOf(play.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO, false);
        play.onRequestPermissionsResult(1, audio, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        Intent settings = shadowOf(play).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.calretix.FolderMusic", settings.getDataString());
    }

    @Test
    public void asksForARatingOnTheSeventhVisitAndEveryTwentiethAfter() {
        Screens.playList("Rock", "N");
        SharedPreferences visits = RuntimeEnvironment.getApplication().getSharedPreferences("com.calretix.FolderMusic", Context.MODE_PRIVATE);
        // A stored count of 6 becomes 7 when the list opens, and that seventh visit asks for one
        // review.
        visits.edit().putInt("activityCount", 6).commit();
        ListPlay play = Screens.openPlayList(0);
        assertEquals(7, CRate.rateCnt);
        assertEquals(1, reviewRequests());

        // This check adds no request; after 19 is stored, the next check makes the twentieth visit
        // and asks a second time.
        CRate.checkRate(play);
        Screens.settle();
        assertEquals(1, reviewRequests());
        visits.edit().putInt("activityCount", 19).commit();
        CRate.checkRate(play);
        Screens.settle();
        assertEquals(2, reviewRequests());
    }

    /**
     * Counts log lines under "PlayCore" that mention requestInAppReview, one for each review
     * request.
     */
    private static long reviewRequests() {
        return ShadowLog.getLogsForTag("PlayCore").stream().filter(log -> log.msg.contains("requestInAppReview")).count();
    }
}
