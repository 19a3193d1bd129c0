/*
 * Shows one saved playlist, chosen by Common.titleId, and drives playback through a bound
 * MP3Service. onCreate wires up the buttons and calls getMp3Media. After a one-second delay,
 * getMp3Media rebuilds the service's track arrays on the main thread and shows the service's
 * titles in a ListPlayAdapter. In local mode (Common.cloudYn "N") the tracks come from MediaStore
 * rows for the stored media ids; in cloud mode they come from stored document URIs. Play, previous
 * and next send start intents with a "type" extra of 1, 3 or 2, while pause, seek, repeat, shuffle
 * and removal call the bound service directly. A Timer polls the service position into the seek
 * bar, and in cloud mode a Wi-Fi-only setting, kept in MyDBHelper key data, blocks or pauses
 * playback without Wi-Fi.
 */
package com.calretix.FolderMusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as an item click listener type, but onItemClick has an empty body; row state lives in
 * the adapter's checked and color arrays and in alCheck.
 */
public class ListPlay extends Activity implements AdapterView.OnItemClickListener
{
	ListView listView1;

	ImageView imageViewAdd,   imageViewRemove
	          ,imageViewAsis,imageViewTobe
	          ,imageViewPlay
	          ,imageViewEnd,imageViewClose
			  ,imageViewRe,imageViewRandom
			  ,imageViewMore
			  ,imageViewCloudAdd
			  ,imageViewCloudRemove
			 ,imageViewSearchTop
			 ,imageViewSearchDown
			 ,imageViewSearchClose
			 ;

	CheckBox checkBoxAll;
	/**
	 * The latest instance, set in onCreate; the static startPrograssBar and the anonymous
	 * callbacks reach this activity's fields through it.
	 */
	static ListPlay mThis = null;

	/**
	 * Static and reassigned in each onCreate, so they point at the views of the most recently
	 * created instance.
	 */
	static TextView textViewArt=null,textViewTitle=null,textViewTime1=null,textViewTime2=null;
	TextView textViewListTitle;

	SeekBar seekBar1=null;

	View ViewTemp;
	
	String sdcardDir= "";
	
	/**
	 * Checked rows, keyed and valued by the row index as a string; for example, rows 0 and 2
	 * checked give {"0":"0","2":"2"}. getMp3Media replaces it with an empty map on every reload,
	 * and act_imageViewRemove hands it to the service.
	 */
	static HashMap<String, String> alCheck ;
	ListPlayAdapter adapter;
	
	static MyDBHelper mDBHelper = null;
	private static final int REQUEST_PERMISSION = 1;
	/**
	 * Position-polling timer and its task. startPrograssBar replaces both; they are cancelled
	 * before every skip, on stop, on each focus change and when the seek bar reaches its maximum.
	 */
	Timer mTimerA;
	TimerTask taskA;
	boolean isFocus=true;
	private boolean mBound = false;
	MP3Service mService;
	LinearLayout LinearLayoutALL ,LinearLayoutSub,LinearLayoutOption,LinearLayoutSearch;
	ArrayList<Collator> collatorList;
	EditText searchText;
	Switch switchWifi;
	private ConnectivityManager.NetworkCallback networkCallback;

	/**
	 * Returns a blank AlertDialog; id is not used.
	 */
	protected Dialog createDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		return builder.create();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.listplay);

		// Without a selected playlist (titleId 0) the user is sent to ListTitle. finish() only
		// schedules the close, so the rest of onCreate still runs.
		if(Common.titleId==0){
			Intent it= new Intent(this, ListTitle.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(it);
			finish();
		}

		mThis = this;
		collatorList=new ArrayList<Collator>();
		
		// On API 33 and above, permissionAct is set to 5 before the notification check, so a
		// denial in onRequestPermissionsResult shows the notification dialog rather than the audio
		// one.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			permissionAct=5;
			CPermissionNotification.checkMPermissionNotification(mThis);
		}
		mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		// Holds the external storage root, or the literal "unmounted" when storage is not mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else{
			sdcardDir = "unmounted";
		}

		textViewListTitle = findViewById(R.id.textViewListTitle);
		textViewListTitle.setText(Common.sTitle);
		if (!Common.cloudYn.equals("Y")) {
			// Outside cloud mode the title width is fixed at 159 dp converted to pixels with
			// rounding; at density 2.0, 159*2+0.5 = 318.5, which truncates to 318 px.
			float dpWidth = 159 * getResources().getDisplayMetrics().density + 0.5f;
			int pixelValue = (int) dpWidth;
			textViewListTitle.getLayoutParams().width=pixelValue;
			textViewListTitle.requestLayout();
		}
		textViewArt = findViewById(R.id.textViewArt);
		textViewTitle = findViewById(R.id.textViewTitle);
		textViewTime1 = findViewById(R.id.textViewTime1);
		textViewTime2 = findViewById(R.id.textViewTime2);


		LinearLayoutALL=findViewById(R.id.LinearLayoutALL);
		LinearLayoutSub=findViewById(R.id.LinearLayoutSub);
		imageViewAdd = findViewById(R.id.imageViewAdd);
		imageViewAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				act_imageViewAdd();
			}
		});
		
		imageViewRemove = findViewById(R.id.imageViewRemove);
		imageViewRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				act_imageViewRemove();
			}
		});


		imageViewCloudAdd = findViewById(R.id.imageViewCloudAdd);
		imageViewCloudAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				act_imageViewCloudAdd();
			}
		});
		imageViewCloudRemove = findViewById(R.id.imageViewCloudRemove);
		imageViewCloudRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				act_imageViewRemove();
			}
		});

		imageViewClose = findViewById(R.id.imageViewClose);
		imageViewClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				act_imageViewClose();
			}
		});

		imageViewMore = findViewById(R.id.imageViewMore);

		imageViewMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				act_imageViewMore();
			}
		});

		LinearLayoutOption=findViewById(R.id.LinearLayoutOption);
		LinearLayoutOption.setVisibility(View.GONE);

		imageViewSearchTop = findViewById(R.id.imageViewSearchTop);
		imageViewSearchTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				act_imageViewSearchTop();
			}
		});

		LinearLayoutSearch=findViewById(R.id.LinearLayoutSearch);
		LinearLayoutSearch.setVisibility(View.GONE);
		imageViewSearchClose = findViewById(R.id.imageViewSearchClose);
		imageViewSearchClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				act_imageViewSearchClose();
			}
		});
		imageViewSearchDown = findViewById(R.id.imageViewSearchDown);
		imageViewSearchDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				act_imageViewSearchDown();
			}
		});
		searchText = findViewById(R.id.searchText);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action reloads the list with the current filter;
				// other actions return false and get default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					getMp3Media();
					return true;
				}
				return false;
			}
		});


		switchWifi = findViewById(R.id.switchWifi);
		// Stores the switch as the string "true" or "false" under "isOnlyWifi". Turning it on
		// while playing without Wi-Fi calls act_imageViewPlay, which pauses because playback is
		// active.
		switchWifi.setOnCheckedChangeListener((button,isChecked)->{
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			mDBHelper.putKeyData(db,"isOnlyWifi",""+isChecked);
			db.close();
			if(isChecked && Common.isPlaying()){
				if(!Common.isWifiConnected(this)){
					act_imageViewPlay();
				}
			}
		});

		if(Common.cloudYn.equals("Y")){

			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			String isOnlyWifi = mDBHelper.getKeyData(db,"isOnlyWifi");
			// A missing or empty stored value is first seeded from the switch's layout default, so
			// parseBoolean below always gets a stored string.
			if(isOnlyWifi==null || isOnlyWifi.length()==0){
				mDBHelper.putKeyData(db,"isOnlyWifi",String.valueOf(switchWifi.isChecked()));
				isOnlyWifi=String.valueOf(switchWifi.isChecked());
			}
			MyDBHelper.removeMediaDataAll(db);
			db.close();

			imageViewAdd.setVisibility(View.GONE);
			imageViewRemove.setVisibility(View.GONE);
			// setChecked fires the listener above only when the stored value differs from the
			// current state; it then writes the same value back and may pause playback without
			// Wi-Fi.
			switchWifi.setChecked(Boolean.parseBoolean(isOnlyWifi));
			imageViewMore.setVisibility(View.VISIBLE);
		}else{
			imageViewCloudAdd.setVisibility(View.GONE);
			imageViewCloudRemove.setVisibility(View.GONE);
			imageViewMore.setVisibility(View.GONE);
		}
		imageViewPlay = findViewById(R.id.imageViewPlay);
		imageViewPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				act_imageViewPlay();
			}
		});
		imageViewTobe = findViewById(R.id.imageViewTobe);
		imageViewTobe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				act_imageViewTobe();
			}
		});
		imageViewAsis = findViewById(R.id.imageViewAsis);
		imageViewAsis.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				act_imageViewAsis();
			}
		});

		imageViewEnd = findViewById(R.id.imageViewEnd);
		imageViewEnd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				act_imageViewEnd();
			}
		});

		checkBoxAll = findViewById(R.id.checkBoxAll);
		checkBoxAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				act_checkBoxAll();
			}
		});

		imageViewRe = findViewById(R.id.imageViewRe);
		imageViewRe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				act_imageViewRe();
			}
		});
		
		imageViewRandom = findViewById(R.id.imageViewRandom);
		imageViewRandom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				act_imageViewRandom();
			}
		});

		ViewTemp=findViewById(R.id.ViewTemp);

		seekBar1 = findViewById(R.id.seekBar1);

		// Progress uses the same units passed to mService.seekTo and read back from getPos;
		// onProgressChanged formats them as milliseconds.
		seekBar1.setMax(100000);
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Seeking happens only when the finger lifts. In cloud mode with Wi-Fi-only on and no
			// Wi-Fi, the options panel opens with a warning and no position is sent.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try{
					if(Common.cloudYn.equals("Y")){
						if(switchWifi.isChecked() && !Common.isWifiConnected(mThis)){
							LinearLayoutOption.setVisibility(View.VISIBLE);
							Toast.makeText(mThis, R.string.s_wifi_check, Toast.LENGTH_LONG).show();
							return;
						}
					}

					int progress = seekBar.getProgress();
					mService.seekTo(progress);
				}catch(IllegalStateException e){

				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar , int progress, boolean fromUser) {
				// Formats progress as mm:ss. For example, 65000 gives 65 s, so min 1 and sec 5,
				// shown as "01:05". Only values below 10 are padded, so 100 minutes or more show
				// three digits.
				int totSecond = progress / 1000;

				int min = totSecond / 60;
				int sec = totSecond % 60;

				String sMin = ""+min;
				String sSec = ""+sec;
				if(min<10) sMin = "0"+sMin;
				if(sec<10) sSec = "0"+sSec;
				textViewTime1.setText(sMin +":"+sSec);

				// At the maximum the polling timer is cancelled, so no further positions are
				// pushed into the bar.
				if(seekBar.getMax() == progress) {
					if(mThis.mTimerA != null) mThis.mTimerA.cancel();
					if(mThis.taskA != null) mThis.taskA.cancel();
				}
			}
		});


		listView1 = findViewById(R.id.launcherList);
		// The service is usually not bound yet at this point; the one-second delay in getMp3Media
		// gives onServiceConnected time to arrive.
		getMp3Media();
		
		
		networkCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
				super.onCapabilitiesChanged(network, networkCapabilities);
				// Acts only when the default network lacks Wi-Fi transport in cloud mode. With
				// Wi-Fi-only on and playback active, act_imageViewPlay pauses, the options panel
				// opens and a warning is shown.
				if(networkCapabilities!=null && !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && Common.cloudYn.equals("Y")){
					if(mThis.switchWifi.isChecked() && Common.isPlaying()){
						if(!Common.isWifiConnected(mThis)){
							act_imageViewPlay();
							LinearLayoutOption.setVisibility(View.VISIBLE);
							Toast.makeText(mThis, R.string.s_wifi_check, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		};
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// registerDefaultNetworkCallback needs API 24; onDestroy unregisters the same callback
		// under the same check.
		if (connectivityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			connectivityManager.registerDefaultNetworkCallback(networkCallback);
		}
		


		// Applies the current cover bitmap, if any, before the layout listener below can clear it
		// on a size change.
		setBackgound();


		getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
									   int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// 화면 크기가 바뀌면 배경을 제거
				boolean isRotate=true;
				// Only a change of right or bottom edge counts as a size change. The first layout,
				// from an empty frame, and any other layout pass keep the background.
				if((right==oldRight && bottom==oldBottom) || (oldRight==0 && oldBottom==0)){
					isRotate=false;
				}
				if(isRotate){
					LinearLayoutALL.setBackground(null);
					LinearLayoutSub.setBackground(null);
					// 화면의 텍스트 색상을 검은색으로
					Common.setListPlayTextColor(Color.BLACK);
				}
			}
		});
        
		CRate.checkRate(this);
	}

	/**
	 * With no cover bitmap, both layouts lose their background and the text turns black. With a
	 * bitmap, only LinearLayoutALL gets it as background, and the text takes the bitmap's dominant
	 * color from Common.getDominantColor.
	 */
	public void setBackgound(){
		if(Common.playingBitmap==null){
			LinearLayoutALL.setBackground(null);
			LinearLayoutSub.setBackground(null);
			// 화면의 텍스트 색상을 검은색으로
			Common.setListPlayTextColor(Color.BLACK);
		}else{
			LinearLayoutALL.setBackground(new BitmapDrawable(getResources(), Common.playingBitmap));
			int tmpColor = Common.getDominantColor(Common.playingBitmap);
			Common.setListPlayTextColor(tmpColor);
		}
	}

	private void act_imageViewSearchDown(){
		getMp3Media();
	}

	/**
	 * Empties the filter before reloading so the full playlist returns.
	 */
	private void act_imageViewSearchClose(){
		searchText.setText("");
		LinearLayoutSearch.setVisibility(View.GONE);
		getMp3Media();
	}

	/**
	 * Shows the search bar and asks the input method to open the keyboard for the search field.
	 */
	private void act_imageViewSearchTop(){
		LinearLayoutSearch.setVisibility(View.VISIBLE);
		searchText.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchText, 0 );
	}

	/**
	 * Each tap flips the options panel between shown and gone.
	 */
	private void act_imageViewMore(){
		if(LinearLayoutOption.getVisibility()==View.VISIBLE){
			LinearLayoutOption.setVisibility(View.GONE);
		}else{
			LinearLayoutOption.setVisibility(View.VISIBLE);
		}
	}
	
	private void act_imageViewClose(){
		LinearLayoutOption.setVisibility(View.GONE);
	}

	/**
	 * Shuffle flips between "1" (random_off icon) and "2" (random_on icon). A missing value counts
	 * as "2", so the first tap stores "1". The icon is updated before the service stores the new
	 * value.
	 */
	private void act_imageViewRandom(){
		String random = mService.getRandom(Common.titleId);
		if(random==null || random.equals(""))random="2";
		if(random.equals("1")){
			random = "2";
		}else if(random.equals("2")){
			random = "1";
		}
		setRandomImg(random);
		mService.setRandom(random,Common.titleId);
	}

	
	/**
	 * Repeat cycles from "1" (re_no) to "2" (re_all) to "3" (re_1) and back to "1". A missing
	 * value counts as "2", so the first tap gives "3". Any other stored string is passed back
	 * unchanged.
	 */
	private void act_imageViewRe(){
		String reType = mService.getReType(Common.titleId);
		if(reType==null || reType.equals("")) reType = "2";
		if(reType.equals("1")){
			reType = "2";
		}else if(reType.equals("2")){
			reType = "3";
		}else if(reType.equals("3")){
			reType = "1";
		}
		setReImg(reType);
		mService.setReType(reType,Common.titleId);
	}
	
	/**
	 * Sets or clears every row in adapter.checked and alCheck to match the header box; with three
	 * rows all checked, alCheck becomes {"0":"0","1":"1","2":"2"}. adapter.checked must hold at
	 * least getCount entries.
	 */
	private void act_checkBoxAll(){
		adapter.setNotifyOnChange(true); 
		adapter.notifyDataSetChanged();
		if(checkBoxAll.isChecked()==false){
			for(int i=0; i < adapter.getCount(); i++ ) {
				adapter.checked[i] = false;
				alCheck.remove(""+i);
			}
		}else if(checkBoxAll.isChecked()==true){
			for(int i=0; i < adapter.getCount(); i++ ) {
				adapter.checked[i] = true;
				alCheck.put(""+i, ""+i);
			}
		}
		adapter.setNotifyOnChange(true); 
		adapter.notifyDataSetChanged();
		listView1.requestFocus();

	}
	
	/**
	 * Stops the player service, returns to the playlist list and closes this screen.
	 */
	private void act_imageViewEnd(){
		getBaseContext().stopService(new  Intent(getBaseContext(), MP3Service.class));
		Intent it= new Intent(this, ListTitle.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		startActivity(it);
		finish();
	}
	
	/**
	 * Previous-track button; it sends type 2 to the service.
	 */
	public void act_imageViewAsis(){
		// Polling stops while the track changes.
		if (mThis.mTimerA !=null) mThis.mTimerA.cancel();
		if (mThis.taskA !=null) mThis.taskA.cancel();

		// In cloud mode, skipping is refused without Wi-Fi when Wi-Fi-only is on.
		if(Common.cloudYn.equals("Y")){
			if(switchWifi.isChecked() && !Common.isWifiConnected(this)){
				LinearLayoutOption.setVisibility(View.VISIBLE);
				Toast.makeText(this, R.string.s_wifi_check, Toast.LENGTH_LONG).show();
				return;
			}
		}

		// An empty list has nothing to skip to, so only a toast is shown.
		if(listView1.getCount()==0){
			Toast.makeText(mThis, getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
			return;
		}

		CDialog.showLoading2(mThis);

		// The play button switches to the pause icon because the service is asked to start a
		// track.
		imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this,  R.drawable.pause));
		
		CDialog.showLoading2(mThis);
		imageViewAsis.setImageDrawable(ContextCompat.getDrawable(this,  R.drawable.asis2));
        
		Intent intent = new Intent(getBaseContext(), MP3Service.class);
		intent.putExtra("type", 2);
		// From API 26 the service is started as a foreground service; below that, plain
		// startService is used.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			getBaseContext().startForegroundService(intent);
		}else{
			getBaseContext().startService(intent);
		}

		// 잠시 후 버튼 이미지를 원래대로
		TimerTask task = new TimerTask()
	    {
	        @Override
	        public void run()
	        {
				try{
					imageViewAsis.setImageDrawable(ContextCompat.getDrawable(mThis,  R.drawable.asis));
				}catch(Exception e){
					e.printStackTrace();
				}
	        }
	    };
	    // Restores the unpressed image 100 ms later on the UI thread, giving a short pressed flash.
	    imageViewAsis.postDelayed(task, 100);
	}
	
	/**
	 * Next-track button; the same steps as act_imageViewAsis, with type 3 and the tobe icons.
	 */
	public void act_imageViewTobe(){
		if (mThis.mTimerA !=null) mThis.mTimerA.cancel();
		if (mThis.taskA !=null) mThis.taskA.cancel();

		if(Common.cloudYn.equals("Y")){
			if(switchWifi.isChecked() && !Common.isWifiConnected(this)){
				LinearLayoutOption.setVisibility(View.VISIBLE);
				Toast.makeText(this, R.string.s_wifi_check, Toast.LENGTH_LONG).show();
				return;
			}
		}

		if(listView1.getCount()==0){
			Toast.makeText(mThis, getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
			return;
		}

		CDialog.showLoading2(mThis);

		imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this,  R.drawable.pause));
		
		CDialog.showLoading2(mThis);
		imageViewTobe.setImageDrawable(ContextCompat.getDrawable(this,  R.drawable.tobe2));

		Intent intent = new Intent(getBaseContext(), MP3Service.class);
		intent.putExtra("type", 3);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			getBaseContext().startForegroundService(intent);
		}else{
			getBaseContext().startService(intent);
		}

		// 잠시 후 버튼 이미지를 원래대로
		TimerTask task = new TimerTask()
	    {
	        @Override
	        public void run()
	        {
				try{
					imageViewTobe.setImageDrawable(ContextCompat.getDrawable(mThis,  R.drawable.tobe));
				}catch(Exception e){
					e.printStackTrace();
				}
	        }
	    };
	    // The TimerTask serves only as a Runnable posted to the view; it runs on the UI thread 100
	    // ms later and is never scheduled on a Timer.
	    imageViewTobe.postDelayed(task, 100);
	}
	

	/**
	 * Toggles between starting and pausing; Common.isPlaying picks the branch.
	 */
	public void act_imageViewPlay(){
			
		// An empty list blocks only starting; pausing stays possible while something plays.
		if(listView1.getCount()==0 && Common.isPlaying()==false){
			Toast.makeText(mThis, getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
			return;
		}

		// The Wi-Fi-only check also applies only to starting, so playback can be paused without
		// Wi-Fi.
		if(Common.cloudYn.equals("Y")){
			if(switchWifi.isChecked() && !Common.isWifiConnected(this) && !Common.isPlaying()){
				LinearLayoutOption.setVisibility(View.VISIBLE);
				Toast.makeText(this, R.string.s_wifi_check, Toast.LENGTH_LONG).show();
				return;
			}
		}

		CDialog.showLoading2(mThis);
		try {
			if (Common.isPlaying()==false) {
				CDialog.showLoading2(mThis);
				imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this,  R.drawable.pause));
		        
				Intent intent = new Intent(getBaseContext(), MP3Service.class);
				intent.putExtra("type", 1);
				getBaseContext().stopService(new Intent(getBaseContext(), MP3Service.class));

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					getBaseContext().startForegroundService(intent);
				}else{
					getBaseContext().startService(intent);
				}

			} else {
				// The pause branch hides the loading dialog at once because no service start
				// follows.
				CDialog.hideLoading();
				imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this,  R.drawable.play));
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
                    if (MP3Service.mThis != null && MP3Service.mThis.mBuilder != null)
                        MP3Service.mThis.mBuilder.build().actions[1] = new Notification.Action(R.drawable.baseline_play_arrow_24, "Play", MediaButtonReceiver.buildMediaButtonPendingIntent(MP3Service.mThis, PlaybackStateCompat.ACTION_PLAY));
                }
				// Pausing goes straight to the bound service, so mService must already be
				// connected.
				mService.pausePlayer();
				
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the checked rows through the service and then reloads; with nothing checked, only a
	 * toast is shown.
	 */
	private void act_imageViewRemove(){
		if(alCheck.size()==0){
			Toast.makeText(mThis, getResources().getString(R.string.s1), Toast.LENGTH_LONG).show();
			return;
		}
		mService.removeList(alCheck);
		getMp3Media();
	}

	/**
	 * Request code for the document picker opened in goCloud, matched in onActivityResult.
	 */
	int PICK_FILES_REQUEST_CODE=3;
	/**
	 * Tells onRequestPermissionsResult what to do after the shared REQUEST_PERMISSION request. 1
	 * means add local folders (goListFolder), 3 means pick cloud files (goCloud), and 5 means the
	 * notification permission asked in onCreate.
	 */
	int permissionAct=1;

	/**
	 * Cloud add is blocked without Wi-Fi when Wi-Fi-only is on. Otherwise it records permissionAct
	 * 3 and asks for audio permission; a grant then opens the picker.
	 */
	private void act_imageViewCloudAdd(){
		if(switchWifi.isChecked() && !Common.isWifiConnected(this)){
			LinearLayoutOption.setVisibility(View.VISIBLE);
			Toast.makeText(this, R.string.s_wifi_check, Toast.LENGTH_LONG).show();
			return;
		}

		permissionAct=3;
		CPermission.checkMPermissionAudio(mThis);
	}
	/**
	 * Records permissionAct 1, so a granted audio permission leads to ListFolder.
	 */
	private void act_imageViewAdd(){
		permissionAct=1;
		CPermission.checkMPermissionAudio(mThis);
	}

	/**
	 * Binds on every start; BIND_AUTO_CREATE creates the service if needed, and the connection
	 * arrives asynchronously in mConnection.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Bind to MP3Service
		Intent intent = new Intent(this, MP3Service.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		// alCheck is static and getMp3Media assigns it synchronously, so this reload runs only
		// while no earlier load has set it.
		if(alCheck==null){
			getMp3Media();
		}
	}

	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
									   IBinder service) {
			// We've bound to MP3Service, cast the IBinder and get the MP3Service instance
			MP3Service.LocalBinder binder = (MP3Service.LocalBinder) service;
			// From here on, the handlers in this class can call mService directly.
			mService = binder.getService();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only mBound is cleared; mService keeps the last instance.
			mBound = false;
		}
	};
	/**
	 * Cancelling polling here stops seek-bar updates while the activity is not visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(mTimerA != null) mTimerA.cancel();
		if(taskA != null) taskA.cancel();
	}

	/**
	 * Resets the checked rows, shows the loading dialog and posts the rebuild to handlerGetList
	 * after 1000 ms; every call creates its own one-shot Timer.
	 */
	public void getMp3Media() {
		CDialog.showLoading2(this);
		alCheck = new HashMap<>();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try{
					handlerGetList.sendMessage(handlerGetList.obtainMessage());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		new Timer().schedule(task, 1000);
	}
	/**
	 * Runs on the main looper so the adapter and list view can be touched. If the service is not
	 * bound yet, nothing is rebuilt.
	 */
	final Handler handlerGetList   = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			if (mService != null) {
				// initArray empties the service's arrays before either loader fills them; the
				// cloud loader calls it once more itself.
				mService.initArray();
				if(Common.cloudYn.equals("N")){
					handleLocalMusic();
				} else {
					handleCloudMusic();
				}
				// The adapter is built from the service's own title list, so row positions match
				// the service indices used by alCheck keys and listSeq.
				List<String> list = mService.getArrListTitle();
				adapter = new ListPlayAdapter(mThis, R.layout.listitem, list);
				listView1.setAdapter(adapter);
				CDialog.hideLoading();
				checkBoxAll.setChecked(false);
				// After the list changes, the service is re-prepared with initSetMP3 and
				// setReadyPlay, then the repeat and shuffle icons are refreshed for this playlist.
				mService.initSetMP3();
				if (mService != null) {
					mService.setReadyPlay();
					setReImg(mService.getReType(Common.titleId));
					setRandomImg(mService.getRandom(Common.titleId));
				}
			}
		}
	};

	/**
	 * Cloud loader; reads this playlist's stored rows in insertion (_id) order.
	 */
	private void handleCloudMusic(){
		if(mService==null) return;

		String search = searchText.getText().toString();
		mService.initArray();
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// The selected columns line up with the local MediaStore projection: path stands for both
		// data and title, '0' for album id, '' for artist and mediaId for the id. This is the row
		// shape both loaders hand to addArrayList and addArrayListBm.
		Cursor c = db.rawQuery("SELECT path, path, '0', '', mediaId FROM FolderMusicList WHERE f1 = ? ORDER BY _id",new String[]{""+Common.titleId});
		while ( c.moveToNext()) {
			String name = c.getString(c.getColumnIndexOrThrow("path"));
			if(search.length()>0){
				// A US collator with PRIMARY strength is built for each row and passed to
				// Common.containsHanja with the path and search text; rows for which it returns
				// false are skipped.
				Collator col = Collator.getInstance(Locale.US);
				col.setStrength(Collator.PRIMARY); // Ignore case and accent
				if(!Common.containsHanja(name,search,col)) {
					continue;
				}
			}
			mService.addArrayList(c);
			mService.addArrayListBm(c);
		}
		if (c != null) c.close();

	}

	/**
	 * Local loader; resolves this playlist's stored media ids against MediaStore audio rows.
	 */
	private void handleLocalMusic() {
		String search = searchText.getText().toString();
		ContentResolver resolver = getContentResolver();
		// 1. DB에서 mediaId 목록 가져오기
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT mediaId, path FROM FolderMusicList WHERE f1 = ? ORDER BY _id",new String[]{""+Common.titleId});
		List<String> mediaIds = new ArrayList<>();
		while (c.moveToNext()) {
			mediaIds.add(c.getString(c.getColumnIndexOrThrow("mediaId")));
		}
		c.close();
		// An empty playlist leaves the service arrays empty, as initArray left them.
		if (mediaIds.isEmpty()) {
			return;
		}

		// Builds a quoted id list for an IN clause; ids 12 and 15 give "'12', '15'".
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < mediaIds.size(); i++) {
			if (i > 0) builder.append(", ");
			builder.append("'").append(mediaIds.get(i)).append("'");
		}

		String[] projection = new String[] {
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media._ID,
		};

		String selection = MediaStore.Audio.Media._ID + " IN (" + builder.toString() + ")";
		// Rows come back sorted by album, track and title, not in the order they were added to the
		// database.
		String sortOrder = "album ASC, track ASC, title ASC";
		String[] selectionArgs = null;
		// The search text is matched with LIKE against path, title and artist, wrapped in % on
		// both sides; "rain" becomes "%rain%" for each of the three placeholders.
		if(search.length()>0) {
			selection += " AND ( " +
					MediaStore.Audio.AudioColumns.DATA + " LIKE ?  OR " +
					MediaStore.Audio.AudioColumns.TITLE + " LIKE ?  OR " +
					MediaStore.Audio.AudioColumns.ARTIST + " LIKE ? )";
			selectionArgs = new String[]{"%" + search + "%", "%" + search + "%", "%" + search + "%"};
		}

		// 2. Query MediaStore
		Cursor cursor =
				resolver.query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						projection,
						selection,
						selectionArgs,
						sortOrder);
		// A null cursor leaves the list empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mService.addArrayList(cursor);
				mService.addArrayListBm(cursor);
			}
			cursor.close();
		}
	}

	/**
	 * Every focus change stops polling. On regaining focus while playing, the pause icon, polling
	 * and the scroll to the current track (listSeq) are restored.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		isFocus = hasFocus;

		if (mThis.mTimerA !=null) mThis.mTimerA.cancel();
		if (mThis.taskA !=null) mThis.taskA.cancel();
		// If mService is still null, the exception is caught and nothing is restarted.
		try {
		if(hasFocus && mService.mediaPlayer != null && mService.mediaPlayer.isPlaying()){
			imageViewPlay.setImageDrawable(ContextCompat.getDrawable(mThis,  R.drawable.pause));
			startPrograssBar();
			listView1.smoothScrollToPosition(mService.listSeq);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onWindowFocusChanged(hasFocus);
	}
	

	/**
	 * Opens the folder screen; onRequestPermissionsResult calls it when audio permission is
	 * granted with permissionAct 1.
	 */
	public void goListFolder(){
		Intent it= new Intent(this, ListFolder.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(it); 
	}
	/**
	 * Opens the system document picker for audio with multi-select and persistable read access;
	 * the result returns to onActivityResult.
	 */
	private void goCloud(){
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.setType("audio/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		startActivityForResult(intent, PICK_FILES_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		if (requestCode == PICK_FILES_REQUEST_CODE && resultCode == RESULT_OK) {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			if(resultData!=null) {
				// Multiple picked files arrive in ClipData; a single pick may arrive only through
				// getData.
				if(resultData.getClipData() != null){
					int count = resultData.getClipData().getItemCount();
					for (int i = 0; i < count; i++) {
						Uri mediaUri = resultData.getClipData().getItemAt(i).getUri();

						String fileName = Common.getFileNameFromUri2(mThis, mediaUri);

						// The read grant is made persistable so the URI stays readable after
						// restarts. The URI string is stored as the media id with the name from
						// Common.getFileNameFromUri2. A file that fails is logged and skipped, and
						// the rest are still stored.
						try {
							getContentResolver().takePersistableUriPermission(mediaUri,
									Intent.FLAG_GRANT_READ_URI_PERMISSION);
							mDBHelper.putMediaIdDataUri(db,"" + mediaUri, fileName);
						}catch (Exception e){
							Log.d("Exception===" + i+"===="+fileName,""+e.toString());
						}

					}
				}else if(resultData.getData() != null) {
					// A single pick is stored the same way, by its URI string and its name from
					// Common.getFileNameFromUri2.
					Uri mediaUri = resultData.getData();
					getContentResolver().takePersistableUriPermission(mediaUri,
							Intent.FLAG_GRANT_READ_URI_PERMISSION);
					String fileName = Common.getFileNameFromUri2(mThis, mediaUri);
					mDBHelper.putMediaIdDataUri(db,"" + mediaUri, fileName);
				}
			}
			// The database is closed before the reload, which reads it again through new
			// connections.
			db.close();
			CDialog.hideLoading();
			getMp3Media();

		}
	}
    /**
     * Handles the REQUEST_PERMISSION result shared by the audio and notification requests;
     * permissionAct decides which explanation dialog to show and what to open after a grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION: {
				// An empty result array, which Android returns when the request is interrupted, is
				// treated as a denial.
				if (grantResults.length <= 0) {
					if(permissionAct==5){
						CPermissionNotification.createDialog(CPermissionNotification.PERMISSION, mThis).show();
					}else{
						CPermission.createDialogAudio(CPermission.PERMISSION, mThis).show();
					}
					break;
				}
                boolean isAllow = true;
                // The first denied entry shows the dialog once and ends the scan.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						if(permissionAct==5){
							CPermissionNotification.createDialog(CPermissionNotification.PERMISSION, mThis).show();
						}else{
							CPermission.createDialogAudio(CPermission.PERMISSION, mThis).show();
						}
						isAllow=false;
						break;
                    }
                }
				// After a full grant, permissionAct 5 opens nothing further.
				if(isAllow){
					if(permissionAct==1) {
						goListFolder();
					}
					if(permissionAct==3) {
						goCloud();
					}
				}
                break;
            }
        }
    }
    /**
     * No items are added, so the options menu stays empty.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	
		switch (item.getItemId()) 
		{
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}


     /**
      * Row taps are not handled here.
      */
     @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
     { 
     } 
	
	/**
	 * Highlights one row by clearing every color flag and then setting the flag at position;
	 * position must be below the length of adapter.color.
	 */
	public void setSelectColor(int position){
	
		if(adapter==null) return;
	     
	      for(int i=0; i<adapter.getCount(); i++) {
	               
	               adapter.color[i] = false;
	               
	      }
        
	      adapter.color[position] = true;
	        
	      adapter.setNotifyOnChange(true); 
	             
	      adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Maps the repeat mode to its icon. Null or empty shows the "1" icon (re_no), and any other
	 * unknown value leaves the icon unchanged.
	 */
	public void setReImg(String reType){
		if(reType==null || reType.equals("")) reType="1";
		if(reType.equals("1")){
			imageViewRe.setImageDrawable(ContextCompat.getDrawable(this,  R.drawable.re_no));
		}else if(reType.equals("2")){
			imageViewRe.setImageDrawable(ContextCompat.getDrawable(this,  R.drawable.re_all));
		}else if(reType.equals("3")){
			imageViewRe.setImageDrawable(ContextCompat.getDrawable(this,  R.drawable.re_1));
		}
	}
	/**
	 * Maps the shuffle mode to its icon. Null or empty shows random_off, and unknown values leave
	 * the icon unchanged.
	 */
	public void setRandomImg(String randomType){
		if(randomType==null ||  randomType.equals("")) randomType="1";
		if(randomType.equals("1")){
			imageViewRandom.setImageDrawable(ContextCompat.getDrawable(this,  R.drawable.random_off));
		}else if(randomType.equals("2")){
			imageViewRandom.setImageDrawable(ContextCompat.getDrawable(this,  R.drawable.random_on));
		}
	}
	
	//서비스를 바인딩 해제하기 위해서 onDestroy()를 재정의
	@Override
	public void onDestroy() {
		// unbindService throws when no binding exists; the exception is logged and teardown goes
		// on.
		try {
			if (mConnection != null) {
				unbindService(mConnection);
			}
		} catch (Exception e) {
			Log.d("onDestroy===>",e.toString());
		}
		// Removes the network callback registered in onCreate, under the same API check.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			connectivityManager.unregisterNetworkCallback(networkCallback);
		}

		super.onDestroy();
	}
	@Override 
	public void onPause(){    
		   super.onPause();
	}	
	@Override 
	public void onResume(){
        super.onResume();
	}	

	
	/**
	 * Hides the shared loading dialog; other classes can call this through an instance.
	 */
	public void hideLoading2(){
		CDialog.hideLoading();
	}

	/**
	 * Static, so callers without an instance reference can start polling; it works through mThis,
	 * so an activity must already exist. Any running timer and task are cancelled first, so only
	 * one timer polls at a time.
	 */
	public static void startPrograssBar(){
			if (mThis.mTimerA !=null)  mThis.mTimerA.cancel();
			if (mThis.taskA !=null)  mThis.taskA.cancel();
             // The task reads mService.getPos on the Timer's thread and sets it as the bar's
             // progress, which drives onProgressChanged's time text.
             mThis.taskA = new TimerTask() {
                 @Override
                 public void run() {
                     try {
                         if (mThis.mService != null) {
                             mThis.seekBar1.setProgress(mThis.mService.getPos());
                         }
                     }catch(Exception e){
                         e.printStackTrace();
                     }
                 }
             };
             mThis.mTimerA = new Timer();
			// The first poll runs at once, then every 3 s in cloud mode and every 1 s locally.
			if(Common.cloudYn.equals("Y")){
				mThis.mTimerA.schedule(mThis.taskA, 0, 3000);
			}else {
				mThis.mTimerA.schedule(mThis.taskA, 0, 1000);
			}
	}

	/**
	 * While music plays, back sends the task to the background and keeps this activity. Otherwise
	 * it opens ListTitle and lets the default handling finish this screen.
	 */
	@Override
	public void onBackPressed() {
		if(listView1.getCount()!=0 && mService.mediaPlayer != null && mService.mediaPlayer.isPlaying()) {
			moveTaskToBack(true);
		}else{
			Intent it= new Intent(this, ListTitle.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(it);
			super.onBackPressed();
		}


	}
	
}
