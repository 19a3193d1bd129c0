/*
 * Tests the screen that lists playlists: first-run agreement, rows with their kind icons and a
 * banner ad, upgrade of a version 1 database, the popup menu and opening a list. Most tests start
 * with Screens.fresh, seed playlists with Screens.playList and open ListTitle; the first test
 * skips that and follows the agreement screen instead. Started intents are read from the
 * activity's shadow or from Screens.next rather than by running the target screens.
 */
package com.calretix.FolderMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListTitleTest {

    @Test
    public void freshInstallAgreesThenShowsTitleList() {
        // Without Screens.fresh, the first ListTitle finishes and Alert0 opens; agreeing finishes
        // Alert0 and opens a ListTitle that stays, with the menu button shown and no rows.
        ListTitle first = Screens.open(ListTitle.class, null);
        assertTrue(first.isFinishing());
        Alert0 alert = Screens.openNext(Alert0.class);
        alert.findViewById(R.id.buttonAgree).performClick();
        assertTrue(alert.isFinishing());

        ListTitle list = Screens.openNext(ListTitle.class);
        assertFalse(list.isFinishing());
        assertEquals(View.VISIBLE, list.findViewById(R.id.b_menu).getVisibility());
        assertEquals(0, list.listView1.getCount());
    }

    @Test
    public void listsFolderAndCloudPlayListsWithTheirIconsAndABanner() {
        Screens.fresh();
        Screens.playList("Rock", "N");
        Screens.playList("Cloud songs", "Y");
        ListTitle list = Screens.open(ListTitle.class, null);

        assertEquals(2, list.listView1.getCount());
        // The cloud list, made second, is row 0, and each row's icon follows its kind.
        assertRow(list, 0, "Cloud songs", R.drawable.outline_cloud_24);
        assertRow(list, 1, "Rock", R.drawable.outline_folder_24);
        // Passing row 0's cloud view in as the reused view for folder row 1 checks that the icon
        // is set again on reuse, not kept from the old row.
        View recycled = list.listView1.getAdapter().getView(1, Screens.row(list.listView1, 0), list.listView1);
        assertEquals(R.drawable.outline_folder_24, iconOf(recycled));
        // The banner is the first child of adContainer.
        assertTrue(((ViewGroup) list.findViewById(R.id.adContainer)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void aVersionOneDatabaseUpgradesWithItsTracksInPlaylistOne() {
        String alpha = Screens.audio("Music/", "Alpha", "Band A");
        // A version 1 file is written at the app's database path before any screen opens: a config
        // table, a list table with no playlist column, and one row holding Alpha's string as its
        // mediaId.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(MyDBHelper.dbNm);
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("CREATE TABLE FolderMusicConfig(_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, data TEXT)");
        v1.execSQL("CREATE TABLE FolderMusicList(_id INTEGER PRIMARY KEY AUTOINCREMENT, path varchar(3000), albumID varchar(500), mediaId varchar(500), f1 varchar(300))");
        v1.execSQL("insert into FolderMusicList (mediaId) values (?)", new Object[]{alpha});
        v1.setVersion(1);
        v1.close();
        Screens.fresh();

        ListPlay play = Screens.openPlayList(0);
        // After the upgrade the old rows form the first playlist, named "Playlist-1" and holding
        // Alpha.
        assertEquals("Playlist-1", play.textViewListTitle.getText().toString());
        assertEquals(Arrays.asList("Alpha"), play.mService.getArrListTitle());
    }

    private static void assertRow(ListTitle list, int row, String title, int icon) {
        // Checks both the title text and the icon of one row.
        View view = Screens.row(list.listView1, row);
        assertEquals(title, ((TextView) view.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(icon, iconOf(view));
    }

    private static int iconOf(View row) {
        // Reads the resource id the icon drawable was created from, so icons are compared as
        // drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.iconType)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void menuSharesShowsPrivacyOptionsAndMoreApps() {
        Screens.fresh();
        ListTitle list = Screens.open(ListTitle.class, null);
        list.b_menu.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();

        // Menu items are fired through the popup's listener, so each started intent is read from
        // the shadow in turn.
        listener.onMenuItemClick(menu.findItem(R.id.menu_app_recommand));
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the store page for this package.
        assertEquals("https://play.google.com/store/apps/details?id=com.calretix.FolderMusic", share.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(menu.findItem(R.id.menu_app_privacy).isVisible());
        // Privacy options start nothing that is checked here; the test only needs the click to
        // run.
        listener.onMenuItemClick(menu.findItem(R.id.menu_app_privacy));

        listener.onMenuItemClick(menu.findItem(R.id.menu_app_apps));
        Intent apps = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apps.getAction());
        // More apps opens a store developer page.
        assertTrue(apps.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
    }

    @Test
    public void tappingAPlayListOpensItAfterTheAudioPermission() {
        Screens.fresh();
        long rock = Screens.playList("Rock", "N");
        Screens.playList("Cloud songs", "Y");
        ListTitle list = Screens.open(ListTitle.class, null);

        // Row 1 is Rock, since the cloud list comes first; tapping its icon fills the shared
        // Common fields with Rock's id, title and kind "N".
        Screens.click(list.listView1, 1, R.id.iconType);
        assertEquals(ListPlay.class.getName(), Screens.next().getComponent().getClassName());
        assertEquals(rock, Common.titleId);
        assertEquals("Rock", Common.sTitle);
        assertEquals("N", Common.cloudYn);

        // Below SDK 29 the list opens from the permission's answer: a refusal explains, a grant opens.
        list.permissionAct = 1;
        String[] audio = {"android.permission.READ_EXTERNAL_STORAGE"};
        list.onRequestPermissionsResult(1, audio, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.sNoAgree), shadowOf(refused).getMessage().toString());
        // Screens.next is null here, so the refusal started nothing.
        assertEquals(null, Screens.next());
        list.onRequestPermissionsResult(1, audio, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ListPlay.class.getName(), Screens.next().getComponent().getClassName());
    }
}
