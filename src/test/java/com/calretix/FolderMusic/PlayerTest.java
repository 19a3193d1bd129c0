/*
 * Robolectric tests that run the play-list screen (ListPlay) and MP3Service together through
 * Screens. Each test seeds MediaStore rows and file tags, stores a play list, opens it from the
 * title list, taps buttons, then hands the recorded service starts to the bound service and waits
 * on the main looper. The two sides share state through statics: Screens.service, Common's flags
 * and ListPlay's text views. A button tap only reaches the service once runService delivers its
 * intent, so taps go through tap().
 */
package com.calretix.FolderMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The ListPlay screen under test; tests reassign it whenever they reopen a list, so helpers
     * always act on the latest screen.
     */
    ListPlay play;

    @Before
    public void setUp() {
        // Clears the app's statics and binds a new service, so nothing one test leaves behind
        // reaches the next.
        Screens.fresh();
        // Every shadow MediaPlayer reports 200,000 ms (3 min 20 s). That is why the time label
        // reads "03:20" and why trackEnds idles 201 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200_000, 0));
    }

    /** A local track whose file carries these tags. */
    static String track(String title, String artist) {
        // The MediaStore row keeps the plain title, while the file tag gets " (tag)" appended.
        // Assertions can then tell a tag value ("Track0 (tag)" in the notification) from a list
        // value ("Track0" on screen).
        String id = Screens.audio("Music/", title, artist);
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        tags(uri, title + " (tag)", artist);
        return id;
    }

    static void tags(Uri uri, String title, String artist) {
        // Keyed by the same content URI the app plays, so the shadow retriever returns these tags
        // when the app reads that URI.
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
    }

    private void openRock(int tracks) {
        String[] ids = new String[tracks];
        // Track i is named "Track" + i, so playing(n) can check the title by list index.
        for (int i = 0; i < tracks; i++) ids[i] = track("Track" + i, "Band" + i);
        Screens.playList("Rock", "N", ids);
        play = Screens.openPlayList(0);
    }

    private void tap(View button) {
        // performClick only records a service start; runService delivers it to the bound service
        // and lets the timers settle.
        button.performClick();
        Screens.runService();
    }

    private void playing(int listSeq) {
        // Waits for playback at that index, then checks that the screen shows the MediaStore
        // title, not the tag.
        Screens.until(() -> Common.isPlaying() && Screens.service.listSeq == listSeq);
        assertEquals("Track" + listSeq, ListPlay.textViewTitle.getText().toString());
    }

    private Notification posted() {
        NotificationManager nm = (NotificationManager) play.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up anew on each call, so polling with until() sees the app replacing notification
        // 1.
        return shadowOf(nm).getNotification(1);
    }

    @Test
    public void playStartsTheForegroundServiceAndPausePauses() {
        // With an empty list, play, next and previous give a toast, no progress dialog and no
        // foreground notification.
        Screens.playList("Empty", "N");
        play = Screens.openPlayList(0);
        tap(play.imageViewPlay);
        assertEquals(play.getString(R.string.s2), Screens.toast());
        tap(play.imageViewTobe);
        tap(play.imageViewAsis);
        assertNull(CDialog.progressDialog);
        assertEquals(R.drawable.play, shadowOf(play.imageViewPlay.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(Screens.service).getLastForegroundNotification());

        openRock(2);
        tap(play.imageViewPlay);
        playing(0);
        Notification foreground = shadowOf(Screens.service).getLastForegroundNotification();
        assertEquals("Track0", foreground.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Band0", ListPlay.textViewArt.getText().toString());
        // 200,000 ms is 200 s, shown as 03:20.
        assertEquals("03:20", ListPlay.textViewTime2.getText().toString());
        // The foreground notification starts with the list title and is updated with the tag title
        // later, hence the wait.
        Screens.until(() -> "Track0 (tag)".equals(posted().extras.getString(Notification.EXTRA_TITLE)));

        // A second tap on play while playing pauses.
        tap(play.imageViewPlay);
        assertFalse(Common.isPlaying());
        assertEquals(PlaybackState.STATE_PAUSED, Screens.service.playbackState);
        assertEquals(R.drawable.play, shadowOf(play.imageViewPlay.getDrawable()).getCreatedFromResId());
        tap(play.imageViewPlay);
        playing(0);
    }

    @Test
    public void aTrackWithoutADurationTagStillGetsItsTagsInTheNotification() {
        // This track gets only a title tag, no artist or duration.
        String id = Screens.audio("Music/", "Track0", "Band0");
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Track0 (tag)");
        Screens.playList("Rock", "N", id);
        play = Screens.openPlayList(0);
        tap(play.imageViewPlay);
        playing(0);
        Screens.until(() -> "Track0 (tag)".equals(posted().extras.getString(Notification.EXTRA_TITLE)));
    }

    @Test
    public void nextPreviousAndATappedTrackWrapAroundTheList() {
        openRock(3);
        // One click turns shuffle off (see the repeat test), so next and previous follow list
        // order.
        play.imageViewRandom.performClick();
        tap(play.imageViewPlay);
        playing(0);
        // With three tracks: next 0→1, previous 1→0, previous wraps 0→2, next wraps 2→0.
        tap(play.imageViewTobe);
        playing(1);
        tap(play.imageViewAsis);
        playing(0);
        tap(play.imageViewAsis);
        playing(2);
        tap(play.imageViewTobe);
        playing(0);

        // Twelve seconds into the track, previous restarts the current track instead of moving
        // back: listSeq stays 0 and the position is under one second.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        tap(play.imageViewAsis);
        assertEquals(0, Screens.service.listSeq);
        assertTrue(Screens.service.getPos() < 1000);

        // Tapping row 2's title plays that track; click only settles, so runService delivers the
        // start.
        Screens.click(play.listView1, 2, R.id.tvTitle);
        Screens.runService();
        playing(2);
    }

    @Test
    public void seekMovesThePlayerAndTheTime() {
        openRock(2);
        tap(play.imageViewPlay);
        playing(0);
        // Replays a drag in order: start tracking, set 65,000 ms, stop. 65 s shows as 01:05.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(play.seekBar1).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(play.seekBar1);
        play.seekBar1.setProgress(65_000);
        listener.onStopTrackingTouch(play.seekBar1);
        Screens.until(() -> ListPlay.textViewTime1.getText().toString().equals("01:05"));
        // Allows one second of drift, as the player keeps running after the seek.
        assertTrue(Math.abs(Screens.service.getPos() - 65_000) < 1000);
        assertTrue(Common.isPlaying());
    }

    private void trackEnds() {
        // One second past the 200-second duration, so completion fires; settle then runs the
        // timers and what they posted.
        ShadowLooper.idleMainLooper(201, TimeUnit.SECONDS);
        Screens.settle();
    }

    private void shows(ImageView button, int drawable) {
        assertEquals(drawable, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void repeatAndShuffleAreKeptPerListAndDecideWhatPlaysAtATracksEnd() {
        // A second list, whose repeat setting is checked at the end to show that settings are kept
        // per list.
        long other = Screens.playList("Other", "N");
        openRock(3);
        // The repeat button cycles through three icons, so the fourth click lands on re_all again.
        play.imageViewRe.performClick();
        shows(play.imageViewRe, R.drawable.re_all);
        play.imageViewRe.performClick();
        shows(play.imageViewRe, R.drawable.re_1);
        play.imageViewRe.performClick();
        shows(play.imageViewRe, R.drawable.re_no);
        play.imageViewRe.performClick();
        play.imageViewRandom.performClick();
        shows(play.imageViewRandom, R.drawable.random_off);

        Screens.click(play.listView1, 2, R.id.tvTitle);
        Screens.runService();
        playing(2);
        // Under repeat-all, the end of track 2 wraps to track 0.
        trackEnds();
        playing(0);

        // This click selects repeat-one: track 0 starts over, shown by a position under 5 s.
        play.imageViewRe.performClick();
        trackEnds();
        playing(0);
        assertTrue(Screens.service.getPos() < 5000);

        // This click selects no repeat, so the end of the last track stops playback on index 2.
        play.imageViewRe.performClick();
        Screens.click(play.listView1, 2, R.id.tvTitle);
        playing(2);
        trackEnds();
        assertFalse(Common.isPlaying());
        assertEquals(2, Screens.service.listSeq);

        // Back to repeat-all, and shuffle on again.
        play.imageViewRe.performClick();
        play.imageViewRandom.performClick();
        shows(play.imageViewRandom, R.drawable.random_on);
        tap(play.imageViewPlay);
        Set<Integer> shuffled = new HashSet<>();
        // Three track ends under shuffle are expected to reach all three indices.
        for (int i = 0; i < 3; i++) {
            trackEnds();
            Screens.until(Common::isPlaying);
            shuffled.add(Screens.service.listSeq);
        }
        assertEquals(Set.of(0, 1, 2), shuffled);

        // Both values are stored for the current list; the other list still holds "1", so these
        // clicks never touched it.
        assertEquals("2", Screens.service.getReType(Common.titleId));
        assertEquals("2", Screens.service.getRandom(Common.titleId));
        assertEquals("1", Screens.service.getReType(other));
    }

    private void openCloud() {
        // Cloud tracks get a blank artist in the MediaStore; the tags supply "Cloud band".
        Uri first = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Screens.audio("Download/", "One", ""));
        Uri second = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Screens.audio("Download/", "Two", ""));
        tags(first, "One", "Cloud band");
        tags(second, "Two", "Cloud band");
        // Cloud entries are "uri|name" strings, which Screens.playList splits.
        Screens.playList("Cloud", "Y", first + "|One.mp3", second + "|Two.mp3");
        play = Screens.openPlayList(0);
    }

    @Test
    public void aCloudListPreloadsTheNextTrack() {
        openCloud();
        play.imageViewRandom.performClick();
        tap(play.imageViewPlay);
        // arrMediaPlayerNext holds a player for index 1, prepared while track 0 plays.
        Screens.until(() -> Common.isPlaying() && Screens.service.arrMediaPlayerNext.get(1) != null);
        MediaPlayer preloaded = Screens.service.arrMediaPlayerNext.get(1);
        trackEnds();
        Screens.until(() -> Common.isPlaying() && Screens.service.listSeq == 1);
        // Identity check: the preloaded object itself becomes the current player.
        assertTrue(Screens.service.mediaPlayer == preloaded);
    }

    private void refusedForWifi() {
        // Each refusal shows the Wi-Fi toast and the options panel. The panel is closed and toasts
        // reset so the next check sees its own toast.
        assertEquals(play.getString(R.string.s_wifi_check), Screens.toast());
        assertEquals(View.VISIBLE, play.LinearLayoutOption.getVisibility());
        play.imageViewClose.performClick();
        ShadowToast.reset();
    }

    @Test
    public void wifiOnlyIsKeptAndWithoutWifiPausesAndRefusesPlaySeekSkipAndAdd() {
        openCloud();
        // Opens the options panel and turns on Wi-Fi only.
        play.imageViewMore.performClick();
        play.switchWifi.performClick();
        tap(play.imageViewPlay);
        Screens.until(Common::isPlaying);

        ConnectivityManager cm = (ConnectivityManager) play.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no networks left, every registered callback gets a cellular-only capabilities
        // change, as when Wi-Fi drops.
        shadowOf(cm).clearAllNetworks();
        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onCapabilitiesChanged(null, cellular);
        // The network change alone pauses playback.
        assertFalse(Common.isPlaying());
        refusedForWifi();

        tap(play.imageViewPlay);
        refusedForWifi();
        tap(play.imageViewTobe);
        refusedForWifi();
        shadowOf(play.seekBar1).getOnSeekBarChangeListener().onStopTrackingTouch(play.seekBar1);
        refusedForWifi();
        play.imageViewCloudAdd.performClick();
        refusedForWifi();
        // None of the refused actions started the service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(Common.isPlaying());

        // Reopening the list reads the Wi-Fi-only setting back from storage.
        play = Screens.openPlayList(0);
        assertTrue(play.switchWifi.isChecked());
    }

    @Test
    public void tagsGoToTheNotificationOrTheListTitleWhenThereAreNone() {
        String tagged = track("Track0", "Band0");
        String bare = Screens.audio("Music/", "Track1", "Band1");
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, bare));
        // The bare track has only album and duration tags.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Live");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
        Screens.playList("Rock", "N", tagged, bare);
        play = Screens.openPlayList(0);
        play.imageViewRandom.performClick();
        tap(play.imageViewPlay);
        // The tagged track puts its tag title and artist in the notification.
        Screens.until(() -> "Track0 (tag)".equals(posted().extras.getString(Notification.EXTRA_TITLE)));
        assertEquals("Band0", posted().extras.getString(Notification.EXTRA_TEXT));

        tap(play.imageViewTobe);
        // The bare track's album becomes the subtext and its title falls back to the list title
        // "Track1".
        Screens.until(() -> "Live".equals(posted().extras.getString(Notification.EXTRA_SUB_TEXT)));
        assertEquals("Track1", posted().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void albumArtBecomesTheBackgroundAndSetsTheTextColour() {
        // A light, uniform picture gives black text.
        Common.playingBitmap = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        Common.playingBitmap.eraseColor(Color.rgb(230, 230, 200));
        Screens.playList("Rock", "N");
        play = Screens.openPlayList(0);
        assertTrue(play.LinearLayoutALL.getBackground() instanceof BitmapDrawable);
        assertEquals(Color.BLACK, ListPlay.textViewArt.getCurrentTextColor());

        // A new bitmap is not erased, so after blur and crop it is dark and gives white text.
        Bitmap dark = Common.applyBlur(play, Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888), 25);
        Common.playingBitmap = Common.cropAndResizeBitmap(dark, 20, 80);
        assertEquals(20, Common.playingBitmap.getWidth());
        // setBackgound recomputes the background and text colour; Common.textColor carries the
        // same colour.
        play.setBackgound();
        assertEquals(Color.WHITE, ListPlay.textViewArt.getCurrentTextColor());
        assertEquals(Color.WHITE, Common.textColor);
    }

    @Test
    public void sessionButtonsUnpluggedHeadphonesAndLostFocusReachThePlayer() {
        openRock(3);
        play.imageViewRandom.performClick();
        tap(play.imageViewPlay);
        playing(0);
        // The session callback acts on the service directly; runService passes on any starts it
        // requested.
        Screens.service.callback.onSkipToNext();
        Screens.runService();
        playing(1);
        Screens.service.callback.onSkipToPrevious();
        Screens.runService();
        playing(0);
        Screens.service.callback.onPause();
        assertFalse(Common.isPlaying());
        Screens.service.callback.onPlay();
        Screens.runService();
        playing(0);

        // An unplugged-headphones broadcast pauses playback.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Screens.settle();
        assertFalse(Common.isPlaying());
        tap(play.imageViewPlay);
        playing(0);
        AudioManager audio = (AudioManager) play.getSystemService(Context.AUDIO_SERVICE);
        // A transient loss of audio focus, sent to the listener of the app's last focus request,
        // pauses playback.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(Common.isPlaying());
    }

    @Test
    public void backKeepsPlayingEndStopsAndTheListResumesWhereItWasLeft() {
        openRock(3);
        play.imageViewRandom.performClick();
        // Shuffle off and one repeat click (re_all); both are expected to survive a restart.
        play.imageViewRe.performClick();
        Screens.click(play.listView1, 1, R.id.tvTitle);
        Screens.runService();
        playing(1);
        // Stop-tracking with the bar already at 65,000 ms seeks there.
        shadowOf(play.seekBar1).getOnSeekBarChangeListener().onStopTrackingTouch(withProgress(65_000));
        // Back leaves the screen running and playing and opens no other screen.
        play.onBackPressed();
        assertFalse(play.isFinishing());
        assertTrue(Common.isPlaying());
        assertNull(Screens.next());

        // End stops the service, returns to the title list and finishes the screen.
        tap(play.imageViewEnd);
        assertEquals(MP3Service.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(ListTitle.class.getName(), Screens.next().getComponent().getClassName());
        assertTrue(play.isFinishing());
        // Called by hand, since the shadow only records the stop request.
        Screens.service.onDestroy();

        // A new process: the list resumes on track 1 with its icons and its 65 s position.
        Screens.fresh();
        play = Screens.openPlayList(0);
        assertEquals("Track1", ListPlay.textViewTitle.getText().toString());
        shows(play.imageViewRe, R.drawable.re_all);
        shows(play.imageViewRandom, R.drawable.random_off);
        tap(play.imageViewPlay);
        playing(1);
        Screens.until(() -> Screens.service.getPos() >= 65_000);
    }

    @Test
    public void aListOpenedAfterAnotherIsPausedPlaysItsOwnSavedTrack() {
        openRock(3);
        Screens.click(play.listView1, 1, R.id.tvTitle);
        Screens.runService();
        playing(1);
        // Pauses before leaving, so the next list is opened while paused.
        tap(play.imageViewPlay);
        play.onBackPressed();
        assertEquals(ListTitle.class.getName(), Screens.next().getComponent().getClassName());

        long jazz = Screens.playList("Jazz", "N", track("Song0", "Trio"), track("Song1", "Trio"));
        SQLiteDatabase db = new MyDBHelper(play, MyDBHelper.dbNm, null, MyDBHelper.dbVer).getWritableDatabase();
        // Writes the Jazz list's saved index 0 and position "30000" (stored as text) into
        // FolderTitleList.
        db.execSQL("update FolderTitleList set listSeq = ?, CurrentPosition = ? where _id = ?", new Object[]{0, "30000", jazz});
        db.close();
        play = Screens.openPlayList(0);
        assertEquals("Song0", ListPlay.textViewTitle.getText().toString());
        tap(play.imageViewPlay);
        // Playback resumes from the saved 30 s.
        Screens.until(() -> Common.isPlaying() && Screens.service.getPos() >= 30_000);
        assertEquals(0, Screens.service.listSeq);
    }

    /** The app's idle check reads System.currentTimeMillis, which Robolectric's clock drives here. */
    @Test
    @Config(instrumentedPackages = "com.calretix.FolderMusic")
    public void theServiceStopsItselfAfterTenIdleMinutes() {
        // Thirty-minute tracks, so no track ends during the idle spans below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30 * 60_000, 0));
        openRock(2);
        tap(play.imageViewPlay);
        playing(0);
        // Eleven minutes of playing do not stop the service.
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        assertFalse(shadowOf(Screens.service).isStoppedBySelf());
        tap(play.imageViewPlay);
        // After the pause, 9 minutes is not enough; 11 minutes in total stops the service.
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertFalse(shadowOf(Screens.service).isStoppedBySelf());
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertTrue(shadowOf(Screens.service).isStoppedBySelf());
    }

    /**
     * Sets the bar first, so onStopTrackingTouch reads the new progress.
     */
    private SeekBar withProgress(int progress) {
        play.seekBar1.setProgress(progress);
        return play.seekBar1;
    }
}
