/*
 * Start screen that lists the saved play lists from the FolderTitleList table and routes to
 * playing, editing or creating them. onCreate opens Alert0 and quits unless the stored key
 * "agreePermissions" is "Y". onStart calls getTitleList, which resets the static lists and,
 * through a 100 ms timer, posts to handlerGetList on the main looper, which reads the rows and
 * binds ListTitleAdapter. Choosing a list stores its id, title and cloud flag in Common before
 * ListPlay or EditTitle starts. Below Android Q, the move to ListPlay waits for the audio
 * permission result. The banner loads once, in afterLoadBanner, only when AdAdmob allows requests.
 */
package com.calretix.FolderMusic;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListTitle extends Activity implements AdapterView.OnItemClickListener{
	static ListTitle mThis;
	static MyDBHelper mDBHelper;
	
	/**
	 * Each of these lists holds one entry per table row, in the order of handlerGetList, so the
	 * same position picks id, title and cloud flag alike.
	 */
	static List<Long> arrListId;
	static List<Bitmap> arrListBm;
	static List<String> arrListTitle;
	static List<String> arrCloudYn;
	ListView listView1;	
	ListTitleAdapter adapter;
	ImageView b_menu;
	ImageView imageViewAdd;
	ImageView imageViewCloud;
	String sdcardDir = "";
	private AdView adView;
	private String banner_id = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * Makes afterLoadBanner load the banner at most once per activity.
	 */
	private boolean bannerLoaded = false;

	String realPath;
	int iPosition = 0;
	/**
	 * Value 5 is set on Android 13 and later at startup, and onRequestPermissionsResult ignores
	 * results while it holds. moveListPlay sets 1, after which a fully granted result proceeds to
	 * goNextPage.
	 */
	int permissionAct = 1;
	//----------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listtitle);    	
		mThis = this;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			permissionAct = 5;
			CPermissionNotification.checkMPermissionNotification(mThis);
		}		
		mDBHelper = new MyDBHelper(this,MyDBHelper.dbNm,null,MyDBHelper.dbVer);
    	SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String value = mDBHelper.getKeyData(db,"agreePermissions");
		db.close();
		// A missing key counts the same as any value other than "Y": the agreement screen opens
		// and this activity ends.
		if(value==null || !value.equals("Y")){
			Intent intent = new Intent(this, Alert0.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);		
			finish();
			return;
		}
		
        b_menu				= findViewById(R.id.b_menu);
        b_menu.setOnClickListener(btn -> act_b_menu());
        
        imageViewAdd	= findViewById(R.id.imageViewAdd);
		imageViewAdd.setOnClickListener(img -> act_imageViewAdd());
		imageViewCloud	= findViewById(R.id.imageViewCloud);
		imageViewCloud.setOnClickListener(img -> act_imageViewCloud());
		
		mDBHelper = new MyDBHelper(mThis,MyDBHelper.dbNm,null,MyDBHelper.dbVer);
		Intent oIntent = getIntent();
		realPath = oIntent.getStringExtra("realPath");
		
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
			sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		else
			sdcardDir = "unmounted";
		
		listView1 = findViewById(R.id.launcherList);
		
        AdAdmob.AdPrivacy(this);

	}

	public void afterLoadBanner(){
    	// Returns early if the banner is already loaded or if ad requests are not allowed yet.
    	if (this.bannerLoaded || !AdAdmob.canRequestAds()) return;
		AdAdmob.initAdmob(this);
		this.adView = AdAdmob.loadBanner(this,this.banner_id);
		this.bannerLoaded = true;
    }	
	
	public void visibleMenu() {
		b_menu.setVisibility(View.VISIBLE);
	}
    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every start lets lists changed in EditTitle appear on return.
        getTitleList();
    }	
    
    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    public void getTitleList(){
    	CDialog.showLoading(this);
    	
    	// Fresh lists are created at once, but they stay empty until handlerGetList runs about 100
    	// ms later.
    	arrListTitle= new ArrayList<String>();
    	arrListBm	= new ArrayList<Bitmap>();
        arrListId	= new ArrayList<Long>();
        arrCloudYn	= new ArrayList<String>();

		final Timer timer = new Timer();
        final TimerTask task = new TimerTask() {
			  @Override
			  public void run() {
			    try {
			        final Message msg = handlerGetList.obtainMessage();
				    handlerGetList.sendMessage(msg);            	
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
			    // The one task is done, so the timer's thread ends.
			    timer.cancel();
			  }
		};
		long delay        = 100;
		timer.schedule(task, delay); 
        
    }
    
    private void act_imageViewAdd(){
    	// Clears the shared selection to id 0 with a default title and cloud flag "N" before
    	// EditTitle opens.
    	Common.titleId=0;
    	Common.sTitle="Play list";
    	Common.cloudYn="N";
    	Intent intent = new Intent(this, EditTitle.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);

    }
    private void act_b_menu(){
    	PopupMenu popup = new PopupMenu(this, b_menu);
    	MenuInflater inf = getMenuInflater();
    	inf.inflate(R.menu.activity_main, popup.getMenu());
    	// The privacy item shows only when AdAdmob.privacy_menu_visiable is true.
    	popup.getMenu().findItem(R.id.menu_app_privacy).setVisible(AdAdmob.privacy_menu_visiable);
    	popup.setOnMenuItemClickListener((item) -> {
    		clickMenu(item);
			return true;
		});
		popup.show();
    }
    public void clickMenu(MenuItem m){
		switch(m.getItemId()){

		case R.id.menu_app_recommand:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			// Shares a store link built from this app's package name.
			intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
			startActivity(Intent.createChooser(intent, ""));
			break;
		case R.id.menu_app_privacy:
			AdAdmob.presentForm(this);
			break;
		case R.id.menu_app_apps:
			intent = new Intent(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
		    startActivity(intent);
			break;
		}	
	}
    /**
     * Records the chosen position so that goNextPage, which may run later from the permission
     * callback, still knows the row.
     */
    public void moveListPlay(int p){
    	iPosition = p;
    	permissionAct = 1;
		Common.cloudYn = arrCloudYn.get(iPosition);
		
		// Below Android Q the audio permission is requested first, and goNextPage runs only from
		// onRequestPermissionsResult.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
			// 권한 결과는 onRequestPermissionsResult 에서 처리
			CPermission.checkMPermissionAudio(mThis);
		}else{
			goNextPage();
		}

    }
    private void act_imageViewCloud(){
    	NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
		mNM.cancelAll();		
    	
    	Common.titleId=0;
    	Common.sTitle="Cloud list";
    	Common.cloudYn="Y";
    	Intent intent = new Intent(this, EditTitle.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);

    }

	public void goNextPage(){

		Intent intent = new Intent(this, ListPlay.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// A stale position, for example one from before the lists were refilled, ends this
		// activity instead of opening ListPlay.
		try {
			Common.titleId=arrListId.get(iPosition);
	    	Common.sTitle=arrListTitle.get(iPosition);
	    	Common.cloudYn=arrCloudYn.get(iPosition);
			startActivity(intent);
		} catch (java.lang.IndexOutOfBoundsException e) {
			e.printStackTrace();
			finish();
		}
	}
    public void moveEditTite(int p) {
    	Common.titleId=arrListId.get(p);
    	Common.sTitle=arrListTitle.get(p);
    	Common.cloudYn=arrCloudYn.get(p);
    	Intent intent = new Intent(this, EditTitle.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
    }
    
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Ignores results until moveListPlay has set permissionAct back to 1.
		if(permissionAct==5) return;
		switch (requestCode) {
		case CPermission.PERMISSION: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 ){
				// A single denied permission is enough to show the dialog and stop.
				for(int i=0;i<grantResults.length;i++){
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						CPermission.createDialogAudio(CPermission.PERMISSION,mThis).show();
						return;
					}
				}
				if(permissionAct==1){
					goNextPage();
					return;
				}
			}else {
				CPermission.createDialogAudio(CPermission.PERMISSION,mThis).show();
				return;
			}
		return;
		}
		default:
		}
	}	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	
	final Handler handlerGetList = new Handler(Looper.getMainLooper()) {
	    public void handleMessage(Message msg) {   
	    	SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// Newest id first, for example ids 1, 3 and 2 list as 3, 2, 1. The _id > -1 condition
			// leaves out rows with negative ids.
			String selectQuery = "SELECT * FROM FolderTitleList where _id >-1 order by _id desc";
	    	Cursor cursor = db.rawQuery(selectQuery, null);
	    	while(cursor.moveToNext()){
		    	long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		   		String sTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		   		String cloudYn = cursor.getString(cursor.getColumnIndexOrThrow("cloudYn"));
		   	    
			    arrListId.add(id);
			    arrListTitle.add(sTitle);
			    arrCloudYn.add(cloudYn);
				
	    	}
	    	cursor.close();
	    	
	    	db.close();
	    	// The adapter is bound only after the lists are filled, and it keeps a reference to
	    	// arrListTitle.
	    	adapter = new ListTitleAdapter( mThis, R.layout.list_title_item,arrListTitle);
			listView1.setAdapter(adapter);
			
			CDialog.hideLoading();
	    }
	};
}
