/*
 * Plays one folder playlist at a time as a foreground media-playback service and saves each list's
 * play state in the FolderTitleList table. Tracks are held in parallel lists that initArray
 * creates and addArrayList/addArrayListBm fill row by row, all indexed by listSeq. Commands arrive
 * through the "type" extra of onStartCommand, through media-session buttons, and through
 * audio-focus and headphone-unplug events. The last three call back into the ListPlay screen,
 * which then calls this service. startMP3 moves listSeq and either resumes the current MediaPlayer
 * or builds a new one and hands loading to MP3DataSourceRetrieverTask. A main-looper handler
 * checks each minute and stops the service after ten idle minutes.
 */
package com.calretix.FolderMusic;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MP3Service extends Service {
	
	/**
	 * The single active player; startMP3 replaces it, while initSetMP3 and onDestroy release it.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Title, artist, URI, bitmap, album id, path and media id lists stay index-aligned, one entry
	 * per playlist row, so listSeq picks one track across all of them.
	 */
	List<String> arrListTitle;
	List<String> arrListArt;
	List<Uri> arrListUri;
	List<Bitmap> arrListBm;
	List<String> arrListAlbumId;
	List<String> arrListFullPath;
	List<String> arrListMId;
	/**
	 * NextPlay removes the entry at nextInt, and only when that index is in range.
	 */
	List<Integer> arrListRandom;
	public boolean isNextPrepare = true;
	/**
	 * In cloud mode it holds one slot per row, appended as null by addArrayList; setRandom clears
	 * the slot at nextListSeq.
	 */
	List<MediaPlayer>  arrMediaPlayerNext ;
	/**
	 * Static handle to the running instance, set on every onStartCommand; setRandom reaches the
	 * next-player list through it.
	 */
	static MP3Service mThis;
	int nextListSeq;

    /**
     * Created in onCreate; the static remove1List relies on that having run.
     */
    static MyDBHelper mDBHelper;
	/**
	 * Current index into the parallel lists; startMP3 adds a relative step to it and clamps the
	 * result into range.
	 */
	int listSeq = 0;
	String reType = "1";
	/**
	 * Holds "1" or "2"; "2" sends NextPlay through MP3Common.getNextAddSeq instead of stepping by
	 * one.
	 */
	String randomType = "1";
	/**
	 * _id of the FolderTitleList row that setNowState writes to; initSetMP3 compares it with
	 * Common.titleId.
	 */
	long titleId = 0;
	
	int nextInt;
	/**
	 * Saved millisecond offset loaded by initSetMP3 and passed on by type-1 starts.
	 */
	int startPosition = 0;
	
	String chennalID = "";
	 androidx.core.app.NotificationCompat.Builder mBuilder = null;
	NotificationCompat.MediaStyle mediaStyle;
	/**
	 * In cloud mode, -1 means no next index has been computed yet.
	 */
	int nextAddSeq = -1;
	MediaSessionCompat mediaSession =  null;
	PlaybackStateCompat.Builder playbackStateBuilder;
	long stateActions;


	Intent serviceIntent;
	int playbackState = PlaybackState.STATE_PLAYING;

	private Runnable checkRunnable;

	// Media session buttons toggle or skip through the player screen
	MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
		@Override
		public void onPlay() {
			// act_imageViewPlay toggles play and pause, so each button checks the current state
			// first and does nothing when already in the wanted state.
			if(!Common.isPlaying()) ListPlay.mThis.act_imageViewPlay();
		}

		@Override
		public void onPause() {
			if(Common.isPlaying()) ListPlay.mThis.act_imageViewPlay();
		}

		@Override
		public void onSkipToPrevious() {
			ListPlay.mThis.act_imageViewAsis();
		}

		@Override
		public void onSkipToNext() {
			ListPlay.mThis.act_imageViewTobe();
		}

		@Override
		public void onSeekTo(long pos) {
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The static handle must be set before anything reads mThis, such as setRandom.
		mThis  = this;


		titleId = Common.titleId;
		serviceIntent = intent;

		playbackState = PlaybackState.STATE_PLAYING;
		// mBuilder must be filled before startForeground builds it; any exception, a null builder
		// included, goes to the catch, which removes notification 1 and stops the service.
		MP3Common.notificationAct();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				startForeground(1, mBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
			} else {
				startForeground(1, mBuilder.build());
			}

		} catch (Exception e) {
			Log.e("MyService", "Foreground service not allowed: " + e.getMessage());

			// 알림 삭제 (강제)
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(1);  // startForeground(1, ...) 에서 사용한 ID와 동일해야 함
			stopSelf();
		}

		// With no intent nothing is played, but the redeliver flag is still returned.
		if (intent == null) {
			return START_REDELIVER_INTENT;
		}

		// The default of -1 matches no branch, so an intent without "type" only refreshes the
		// notification and the idle timer.
		int type = intent.getIntExtra("type", -1);
		int position = intent.getIntExtra("position", 0);

		// Type 0 jumps to the given index as a new track; 1 continues at the saved position; 2
		// goes back; 3 goes forward.
		if (type == 0) startMP3(position, 0, true);
		if (type == 1) startMP3(0, startPosition, false);
		if (type == 2) beforePlay();
		if (type == 3) NextPlay();


		// The idle clock restarts on every command, so the ten-minute limit counts from the latest
		// one.
		lastPlayingTime = System.currentTimeMillis();
		if (checkRunnable == null) {
			initCheckRunnable();  // runnable 정의는 따로
		}

		if (handler != null && checkRunnable != null) {
			// Removing the callback before posting keeps repeated commands from stacking several
			// minute checks.
			handler.removeCallbacks(checkRunnable);
			handler.postDelayed(checkRunnable, 60 * 1000);
		}

		return START_REDELIVER_INTENT;
	}

	/**
	 * Milliseconds into the current track, or 0 when there is no player.
	 */
	public int getPos(){
		if(mediaPlayer != null) return mediaPlayer.getCurrentPosition();
		return 0;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
    public class LocalBinder extends Binder {
        MP3Service getService() {
            return MP3Service.this;
        }
    }
	
    private final IBinder mBinder = new LocalBinder();
    
    AudioManager audioManager;
    AudioFocusRequest audioFocusRequest;
    
    BecomingNoisyReceiver noisyReceiver;


    @Override
	public void onCreate() {
		super.onCreate();
		// Created first, because onStartCommand and the idle check post to this handler.
		handler = new Handler(Looper.getMainLooper());

		mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);


		noisyReceiver = new BecomingNoisyReceiver();
		
		// Fires when audio output is about to move to the speaker, for example when headphones are
		// unplugged; the receiver then pauses.
		IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		registerReceiver(noisyReceiver, intentFilter);

		
		audioManager =  (AudioManager)getSystemService(Context.AUDIO_SERVICE);

    	AudioAttributes attributes = new AudioAttributes.Builder()
		 .setUsage(AudioAttributes.USAGE_MEDIA)
		 .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();

      	 // Focus is requested once, when the service is created, and abandoned in onDestroy.
      	 audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
		 .setAudioAttributes(attributes)
		 .setAcceptsDelayedFocusGain(true)
		 .setOnAudioFocusChangeListener(audioFocusChangeListner)
		 .build();

		audioManager.requestAudioFocus(audioFocusRequest);
	}
	
	/**
	 * Permanent and transient loss pause through the screen's toggle when playing; gains and
	 * ducking do nothing, so playback never resumes by itself.
	 */
	public AudioManager.OnAudioFocusChangeListener audioFocusChangeListner =  (int focusChange) -> {
        switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				if(Common.isPlaying())ListPlay.mThis.act_imageViewPlay();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if(Common.isPlaying())ListPlay.mThis.act_imageViewPlay();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				break;
        }
   };

	public class BecomingNoisyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				if(Common.isPlaying())ListPlay.mThis.act_imageViewPlay();
			}
		}
	}

	private Handler handler = null;

	private static final long TIMEOUT = 10 * 60 * 1000; // 10분 (600,000ms)
	private long lastPlayingTime;
// 최근 감지된 재생 상태

	@Override
	public void onDestroy() {
		// State is saved before the player is stopped, so setNowState still reads the live
		// position.
		super.onDestroy();

		if (handler != null && checkRunnable != null) {
			handler.removeCallbacks(checkRunnable);
		}

		if(noisyReceiver != null){
			unregisterReceiver(noisyReceiver);
			noisyReceiver = null;
		}

		setNowState();
		audioManager.abandonAudioFocusRequest(audioFocusRequest);

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	private long lastCallTime = 0;

	/**
	 * In cloud mode, calls within 3000 ms of the last accepted one are dropped: accepted at 1000
	 * ms, a call at 2500 ms gives 1500 < 3000 and returns without moving lastCallTime.
	 */
	public void NextPlay(){

		long currentTime = System.currentTimeMillis();

		if(Common.cloudYn.equals("Y") && (currentTime - lastCallTime) < 3000) {
			CDialog.dismissProgressDialog();
			return;
		}
		lastCallTime = currentTime;
		CDialog.showLoading2(ListPlay.mThis);
		if(randomType.equals("2")){
			if(Common.cloudYn.equals("N")) {
				nextAddSeq = MP3Common.getNextAddSeq();
			}else{
				// Cloud mode zeroes listSeq, so startMP3's relative step makes nextAddSeq an
				// absolute index; a cached value is reused unless it is still -1.
				if(nextAddSeq == -1) {
					listSeq = 0;
					nextAddSeq = MP3Common.getNextAddSeq();
				}
				listSeq = 0;


			}
			startMP3(nextAddSeq,0, false);

			if(arrListRandom.size() > 0 && arrListRandom.size() > nextInt) arrListRandom.remove(nextInt);

		}else{
			// Sequential mode steps forward by one; startMP3 wraps the last track to 0.
			startMP3(1,0, false);
		}
	}

	/**
	 * Within the first 10 seconds it goes to the previous track; later it restarts the current
	 * one: 7000 ms goes back, 25000 ms seeks to 0.
	 */
	public void beforePlay() {

		try {

			if(mediaPlayer == null) return;

			if(mediaPlayer.getCurrentPosition() < 10000){
				startMP3(-1,0, false);
				return;
			}



			mediaPlayer.seekTo(0);

			mediaPlayer.start();

			CDialog.hideLoading();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ListSeq is a step added to listSeq, not an index; results past either end snap to 0 or to
	 * the last row rather than wrapping by modulo, so with 5 rows 4+1 gives 0, 0-1 gives 4, and
	 * 2+10 also gives 0.
	 */
	public void startMP3(int ListSeq, int cp, boolean isMoveMp3){
		listSeq = listSeq+ListSeq;



		if(arrListFullPath == null || arrListFullPath.size() == 0) return;

		if(listSeq >= arrListFullPath.size()) {
			listSeq = 0;
		}else if(listSeq < 0){
			listSeq = arrListFullPath.size()-1;
		}

		// A zero step with a live player and no move request resumes that player as it is, without
		// reloading.
		if(ListSeq == 0 && mediaPlayer != null  && !isMoveMp3){
			CDialog.hideLoading();
			if(mediaPlayer == null) return;
			try {

				mediaPlayer.start();

				if(ListPlay.mThis != null && ListPlay.mThis.isFocus) {
					ListPlay.mThis.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(ListPlay.mThis, R.drawable.pause));
					ListPlay.mThis.startPrograssBar();
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			if(mediaPlayer != null) {
				try {
					// The old player is reset and released before the new one is made; if that
					// fails the reference is still dropped.
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;
				} catch (Exception e) 
				{
					mediaPlayer = null;
				}
			}

			mediaPlayer =  new MediaPlayer();
			String mId= arrListMId.get(listSeq);
			String path= arrListFullPath.get(listSeq);
			
			Uri uri  = null;
			// Local rows store a MediaStore audio id appended to the external audio URI; cloud
			// rows store the whole URI string.
			if(!Common.cloudYn.equals("Y")) {
				uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(arrListMId.get(listSeq)));
			}else{
				uri = Uri.parse(arrListMId.get(listSeq));
			}
			// The screen's progress timer is cancelled while the new source loads.
			if(ListPlay.mThis.mTimerA != null) ListPlay.mThis.mTimerA.cancel();
			if(ListPlay.mThis.taskA != null) ListPlay.mThis.taskA.cancel();

			// Loading is asynchronous; the task gets the start offset cp and the move flag.
			new MP3DataSourceRetrieverTask(uri, path, cp, isMoveMp3).executeAsync();

		}

		if(isMoveMp3 == false && ListPlay.mThis != null) {
			try{
				if(ListPlay.mThis.isFocus ) {
					// Posted to the list view, so the scroll runs on the UI thread and reads
					// listSeq when it runs.
					ListPlay.mThis.listView1.post(() -> {
						ListPlay.mThis.listView1.smoothScrollToPosition(MP3Service.this.listSeq);
					});
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public  void setReadyPlay(){
		// Returns early when listSeq is out of range, such as right after the list shrank.
		if(arrListTitle == null || arrListTitle.size() == 0 || arrListTitle.size() <= listSeq) return;
		if(ListPlay.mThis != null) ListPlay.textViewArt.setText(arrListArt.get(listSeq));
		if(ListPlay.mThis != null) ListPlay.textViewTitle.setText(arrListTitle.get(listSeq));
		if(ListPlay.mThis != null) ListPlay.textViewTime1.setText("00:00");

		if(mediaPlayer != null){
			try {
				if(mediaPlayer != null && mediaPlayer.isPlaying() && ListPlay.mThis != null) {
					ListPlay.mThis.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(ListPlay.mThis, R.drawable.pause));
				}
			} catch (Exception e) {
				Log.e("MP3Service", "MediaPlayer not ready: " + e);
			}
		}

		if(ListPlay.mThis != null)ListPlay.mThis.seekBar1.setProgress(0);
		if(ListPlay.mThis != null)ListPlay.mThis.setSelectColor(listSeq);
		if(ListPlay.mThis != null && mediaPlayer != null) ListPlay.mThis.seekBar1.setMax(mediaPlayer.getDuration());
		if(mediaPlayer != null) {

			// Duration is shown as mm:ss with zero padding: 245000 ms gives 245 s, 4 minutes and 5
			// seconds, "04:05"; 100 minutes or more shows three digits.
			int allTime = mediaPlayer.getDuration() / 1000;

			int minute = allTime / 60;
			int second = allTime % 60;

			String minuteStr = minute+"";
			String secondStr = second+"";

			if(minute < 10) minuteStr = "0" + minuteStr;
			if(second < 10) secondStr = "0" + secondStr;

			String time = minuteStr + ":" + secondStr;

			ListPlay.textViewTime2.setText(time);
		}
	}

	public void seekTo(int cp){
		if(mediaPlayer == null) return;
		mediaPlayer.seekTo(cp);
		// Pausing and then starting means every seek ends in playing state, whatever the state was
		// before.
		if(mediaPlayer.isPlaying()) mediaPlayer.pause();
		mediaPlayer.start();

		if(ListPlay.mThis != null && ListPlay.mThis.isFocus) {
			ListPlay.mThis.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(ListPlay.mThis, R.drawable.pause));
			ListPlay.mThis.startPrograssBar();
		}

		playbackState = PlaybackState.STATE_PLAYING;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (mNotificationManager != null && mBuilder != null) {
			// The notification is rebuilt after playbackState changes, so it shows the playing
			// state.
			MP3Common.notificationAct();
			mNotificationManager.notify(1, mBuilder.build());
		}
		Common.setMPState(true);
	}
	
	/**
	 * Must run before addArrayList and addArrayListBm, which append to these lists.
	 */
	public void initArray(){
		arrListTitle = new ArrayList<String>();
		arrListUri = new ArrayList<Uri>();
		arrListBm = new ArrayList<Bitmap>();
		arrListArt = new ArrayList<String>();
		arrListAlbumId = new ArrayList<String>();
		arrListFullPath = new ArrayList<String>();
		arrListMId = new ArrayList<String>();
		arrListRandom = new ArrayList<Integer>();
		arrMediaPlayerNext = new ArrayList<MediaPlayer>();
	}
	
	/**
	 * The cursor columns are read by position: 0 path, 1 title, 2 album id, 3 artist, 4 media id.
	 */
	public void addArrayList(Cursor cursor1){
		String fullPath;
		String title;
		String albumId;
		String artistName;
		String _id;

		
		fullPath = cursor1.getString(0);
		title = cursor1.getString(1);
		albumId = cursor1.getString(2);
		artistName = cursor1.getString(3);
		_id = cursor1.getString(4);

		
    	arrListFullPath.add(fullPath);
    	arrListTitle.add(title);
    	arrListArt.add(artistName);
    	arrListAlbumId.add(albumId);
    	arrListMId.add(_id);
    	if(Common.cloudYn.equals("Y")) arrMediaPlayerNext.add(null);
	}

	public void pausePlayer(){
		if(mediaPlayer != null){

			try {
				// Only a playing player is paused; then the notification, the shared flag and the
				// saved row are updated.
				if(mediaPlayer.isPlaying()) 
				{

					playbackState = PlaybackState.STATE_PAUSED;
					mediaPlayer.pause();
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					if (mNotificationManager != null && mBuilder != null) {
						MP3Common.notificationAct();
						mNotificationManager.notify(1, mBuilder.build());
					}
					Common.setMPState(false);
					setNowState();
				}
			}catch (IllegalStateException e) {
				Log.e("MP3Service", "pausePlayer: IllegalStateException", e);
			}catch(Exception e) {
				Log.e("MP3Service", "pausePlayer: Exception", e);
			}
		}
	}
	
	public List<String> getArrListTitle(){
		return arrListTitle;
	}

	/**
	 * Values are row indexes as strings; each removed index below listSeq moves listSeq down one,
	 * so with listSeq 5, removing 1 and 3 gives 3; the lists themselves are not changed here.
	 */
	public void removeList(HashMap<String, String> checkedRows ){

		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

		for(Map.Entry<String, String> entry : checkedRows.entrySet()) {
			int allSeq = Integer.parseInt(entry.getValue()) ;
			MyDBHelper.removeMediaData(mDB, arrListMId.get(allSeq));
			if(allSeq < listSeq) listSeq = listSeq -1;
		}

		mDB.close();
	}

	public static void remove1List(String mediaId ){


		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();


		MyDBHelper.removeMediaData(mDB, mediaId);


		mDB.close();
	}

	public void moveMP3(int allSeq){
		if(ListPlay.mThis.mTimerA != null) ListPlay.mThis.mTimerA.cancel();
		if(ListPlay.mThis.taskA != null) ListPlay.mThis.taskA.cancel();
		// In cloud mode with the Wi-Fi-only switch on and no Wi-Fi, it shows the options panel and
		// a message and returns.
		if(Common.cloudYn.equals("Y") && ListPlay.mThis != null && ListPlay.mThis.switchWifi.isChecked() && !Common.isWifiConnected(ListPlay.mThis)){
			ListPlay.mThis.LinearLayoutOption.setVisibility(View.VISIBLE);
			Toast.makeText(this, R.string.s_wifi_check, Toast.LENGTH_LONG).show();
			return;
		}
		// Zeroing listSeq makes allSeq an absolute index once startMP3 adds it.
		listSeq = 0;
		CDialog.showLoading2(ListPlay.mThis);
		if (!Common.isPlaying()) {
			pausePlayer();
	    	// When nothing is playing, the jump goes through onStartCommand as type 0, so the
	    	// service is started in the foreground first.
	    	Intent serviceIntent = new Intent( getBaseContext(), MP3Service.class);
	    	serviceIntent.putExtra("type", 0);
	    	serviceIntent.putExtra("position", allSeq);
            	if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O ){
            		  getBaseContext().startForegroundService(serviceIntent); 
            	} else { 
            		getBaseContext().startService(serviceIntent); 
            	}
		} else {
			startMP3(allSeq, 0, true);
		}
	}
	
	public String getArtlist(int allSeq){
		if(allSeq >= arrListArt.size()) return "";
		return arrListArt.get(allSeq);
	}
	
	public void initSetMP3(){
		// Runs only while nothing plays, so it never changes the list that is playing.
		if (!Common.isPlaying()) {
	    	SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
			String sql;
			String listSeqs = "";
			String CurrentPositions = "";
			
			// Another list was opened: the service takes its id and saved row, and lets the
			// previous list's paused player go, so Play starts this list instead of resuming that one.
			if(titleId != Common.titleId) {
				titleId = Common.titleId;
				listSeq = 0;
				startPosition = 0;
				if(mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
			
			// Reads the repeat mode, random mode, saved index and saved offset for the current
			// list's row.
			sql = "select * from FolderTitleList " +
	        		" where _id ='"+ titleId +"'";
	    	Cursor cursor = mDB.rawQuery(sql, null); 
	 		if(cursor.getCount() > 0 ) {

	 			cursor.moveToNext();
	 			reType = cursor.getString(cursor.getColumnIndexOrThrow("reType"));
	 			randomType = cursor.getString(cursor.getColumnIndexOrThrow("randomType"));
	 			listSeqs = cursor.getString(cursor.getColumnIndexOrThrow("listSeq"));
	 			CurrentPositions = cursor.getString(cursor.getColumnIndexOrThrow("CurrentPosition"));
	    	}
	 		cursor.close();
	 		
	 		// Empty values fall back to "1"; a missing row leaves the earlier modes as they were.
	 		if(reType == null || reType.equals("")) {
	 			reType = "1";
	 		}else{
	 			if(ListPlay.mThis != null) ListPlay.mThis.setReImg(reType);
	 		}
	 		if(randomType == null || randomType.equals("")) {
	 			randomType = "1";
	 		}else{
			    if(ListPlay.mThis != null) ListPlay.mThis.setRandomImg(randomType);
	 		}

	 		// The saved index and offset are used only when both are present.
	 		if(listSeqs != null && !listSeqs.equals("") && CurrentPositions != null && !CurrentPositions.equals("")) {
		 
	 			startPosition = Integer.parseInt(CurrentPositions);
	 			listSeq = Integer.parseInt(listSeqs);
	 		}
	 		mDB.close();
		}
	}

	public String getReType(long playListId){
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
				

		reType = mDBHelper.getTitleListData(mDB, playListId, "reType" );
    		
		
		mDB.close();

		if(reType == null || reType.equals("")) reType = "1";
		return reType;
	}

	public void setReType(String reType1, long playListId){
		reType = reType1;
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
		mDB.execSQL("update FolderTitleList set  reType = '"+ reType +"' where _id ='"+ playListId + "'");
		mDB.close();
	}

	public String getRandom(long playListId){

		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

		randomType = mDBHelper.getTitleListData(mDB, playListId, "randomType");
		
		mDB.close();

		// The random default here is "2", while initSetMP3 falls back to "1".
		if(randomType == null || randomType.equals("")) randomType = "2";
		return randomType;
	}
	    
	public void setRandom(String randomType1, long playListId){
		randomType = randomType1;
		SQLiteDatabase  mDB = mDBHelper.getWritableDatabase();
		mDB.execSQL("update FolderTitleList set  randomType = '"+randomType+"' where _id ='"+ playListId + "'");
		mDB.close();
		try {
			// Clears the cached next player, so the next track is chosen again under the new mode;
			// an exception is printed and ignored.
			mThis.arrMediaPlayerNext.set(nextListSeq, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public Bitmap getArrListBm(int arrSeq){
		// Returns null for an index past the end or when the lists are not set up yet.
		if(arrListBm == null || arrSeq >= arrListBm.size()) return null;

		return arrListBm.get(arrSeq);
	}
	
	/**
	 * Cloud mode appends nulls so arrListUri and arrListBm stay index-aligned with the other lists.
	 */
	public void addArrayListBm(Cursor cursor1){
		Bitmap bit = null;
		
		if(!Common.cloudYn.equals("Y")) {
			// Album art is looked up by album id under the media store's albumart URI; a failed
			// decode still appends null, which keeps the lists aligned.
			long albumId = cursor1.getLong(2);
			Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
			Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
			arrListUri.add(uri);
			try {
				bit = decodeUri(uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			arrListBm.add(bit);
		}else{
			arrListUri.add(null);
			arrListBm.add(null);
		}
	}

	public void  setNowState(){
		SQLiteDatabase  mDB = mDBHelper.getWritableDatabase();
		mDB.execSQL("update FolderTitleList set  listSeq = '"+ listSeq +"' where _id ='"+ titleId + "'");
		mDB.execSQL("update FolderTitleList set  reType = '"+ reType +"' where _id ='"+ titleId + "'");
		mDB.execSQL("update FolderTitleList set  randomType = '"+ randomType +"' where _id ='"+ titleId + "'");
		// The position is written only when it is not zero; cloud mode then forces it to 0, so
		// cloud lists restart their track.
		if(mediaPlayer != null && mediaPlayer.getCurrentPosition() != 0){
			mDB.execSQL("update FolderTitleList set  CurrentPosition = '"+ mediaPlayer.getCurrentPosition() +"' where _id ='"+ titleId + "'");
		}
		if(Common.cloudYn.equals("Y") )  mDB.execSQL("update FolderTitleList set  CurrentPosition = '0' where _id ='"+ titleId + "'");
		mDB.close();
	}
	
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
	    Bitmap yourSelectedImage = null;
	    
	    // Decode with inSampleSize
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    // A sample size of 8 decodes at one eighth of each side, so 800x800 art becomes 100x100;
	    // any failure returns null.
	    o2.inSampleSize = 8;
	    try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
	    	yourSelectedImage = BitmapFactory.decodeStream(in, null, o2);
		} catch (Exception e) {
			yourSelectedImage = null;
		}
	    return yourSelectedImage;
	}

	private void initCheckRunnable() {
		// Each minute it renews lastPlayingTime while playing and stops the service once 600000 ms
		// pass without playback; with no player it only reposts itself.
		checkRunnable = new Runnable() {
			@Override
			public void run() {

				if (mediaPlayer != null) {
					try {
						if (mediaPlayer.isPlaying()) {
							lastPlayingTime = System.currentTimeMillis();
						}
					} catch (IllegalStateException ignored) {
					}

					if (System.currentTimeMillis() - lastPlayingTime >= TIMEOUT) {
						stopSelf();
						return;
					}
				}
				handler.postDelayed(this, 60 * 1000);
				// 1분마다 반복
			}
		};
	}

}
