/*
 * Lists the folders on external storage that hold audio, lets the user tick some, and on save
 * stores every audio item under the ticked folders in the local database. getMp3Media queries
 * MediaStore and fills three static, position-aligned lists that feed ListFolderAdapter. The
 * adapter's checkboxes write positions into the static alCheck map. Save starts a one-shot timer
 * that posts to handlerSave on the main looper. handlerSave queries MediaStore once per ticked
 * folder, stores each media id, empties the saved order and position of the list in
 * Common.titleId, refreshes ListPlay and closes this screen.
 */
package com.calretix.FolderMusic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ListFolder extends Activity implements AdapterView.OnItemClickListener{
	/**
	 * Static so that ListFolderAdapter can reach this activity for its inflater and for
	 * startListFile.
	 */
	static ListFolder mThis;
	static MyDBHelper mDBHelper;
	static List<String> arrListNm;
	ListFolderAdapter adapter;
	/**
	 * arrListPath holds the shown folder with sdcardDir removed, while arrListRealPath holds the
	 * folder as stored by MediaStore. Both stay aligned with arrListNm by index as long as each
	 * real folder maps to a distinct shown folder.
	 */
	static List<String> arrListPath;
	static List<String> arrListRealPath;
	/**
	 * Key and value are both the row position as a decimal string, for example "3" -> "3".
	 * handlerSave parses the value back into an index into arrListRealPath.
	 */
	static HashMap<String, String> alCheck;
	CheckBox checkBoxAll;
	ImageButton imageButtonSave;
	ImageButton imageButtonCancel;
	private AdView adView;
	private String banner_id = "ca-app-pub-0000000000000000/0000000000";
	String sdcardDir = "";
	//----------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listfolder);    	
		mThis = this;
		adView = AdAdmob.loadBanner(this,banner_id);
		mDBHelper = new MyDBHelper(mThis,MyDBHelper.dbNm,null,MyDBHelper.dbVer);
		
		// When storage is not mounted, the placeholder "unmounted" is stripped from paths instead,
		// which normally leaves the paths unchanged.
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
			sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		else
			sdcardDir = "unmounted";

		alCheck					= new HashMap<String, String>();
		
		imageButtonSave			= findViewById(R.id.imageButtonSave);
		imageButtonSave.setOnClickListener(bnt -> act_imageButtonSave());
		imageButtonCancel		= findViewById(R.id.imageButtonCancel);
		imageButtonCancel.setOnClickListener(btn -> act_imageButtonCancel());
		checkBoxAll				= findViewById(R.id.checkBoxAll);
        checkBoxAll.setOnClickListener(chk -> act_checkBoxAll());	
        
        getMp3Media();
        
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, 
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change in width or height reloads the banner, so a pure move of the
                // window does not.
                if (right != oldRight || bottom != oldBottom) {
                    // 화면 크기에서 변경된 경우 호출 되는 함수
                	if (adView != null) {
                		AdAdmob.adPause(adView);
                		adView = AdAdmob.loadBanner(mThis,banner_id);
                	}
                }
            }
        });
        
	}

	/**
	 * Rebuilds all three lists from scratch and binds a new adapter, so any earlier tick state in
	 * the adapter is dropped.
	 */
	public void getMp3Media(){
		ListView listView1;
		
		arrListNm	= new ArrayList<String>();
		arrListPath	= new ArrayList<String>();
		arrListRealPath	= new ArrayList<String>();
		
		ContentResolver cr = this.getContentResolver();
		String path = "_data";
		// From Android Q on, the full file path in _data is replaced by RELATIVE_PATH, a folder
		// path within the volume such as "Music/Rock/".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			path = MediaStore.MediaColumns.RELATIVE_PATH;
		}		
		String [] proj={
				path,
				MediaStore.MediaColumns.DISPLAY_NAME,
				};
		// Excludes audio whose path contains com.google.
		String where = path.concat("  NOT LIKE '%com.google%' ");
		Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, where, null,MediaStore.MediaColumns.DISPLAY_NAME);
        
		if(cur==null)return;
	    while( cur.moveToNext()){
	    	String spath = cur.getString(0);
	    	String sNm = cur.getString(1);
	    	
	    	if(spath==null || sdcardDir==null)continue;
	    	// Turns a file path into its folder, for example "/storage/emulated/0/Music/a.mp3"
	    	// with name "a.mp3" becomes "/storage/emulated/0/Music/". RELATIVE_PATH values usually
	    	// contain no file name, so they pass through as they are.
	    	spath = spath.replace(sNm, "");
	    	
	    	// Remove-then-add keeps one entry per folder and moves it to the end. Because rows
	    	// arrive sorted by display name, a folder lands where its last file sorts.
	    	arrListRealPath.remove(spath);
			arrListRealPath.add(spath);
	    	
			// 화면상 보이는 디렉토리
			String temp = spath.replaceAll(sdcardDir, "");
			// The same dedupe step runs on the shown path so that the three lists keep equal
			// length and order.
			arrListPath.remove(temp);
			arrListNm.remove(temp);
			arrListPath.add(temp);
			arrListNm.add(temp);
	    }
	    cur.close();
    	
		// The adapter sizes its checked array from arrListNm here, so the lists must be complete
		// first.
		adapter = new ListFolderAdapter( this, R.layout.listitem, arrListNm);
		listView1 = findViewById(R.id.launcherList);
		listView1.setAdapter(adapter);		
	}
	
	private void act_checkBoxAll(){
		if(adapter==null) return;
		// Clears every row first, so that unticking "all" leaves nothing selected.
		for(int i=0;i<adapter.getCount();i++){
			adapter.checked[i]=false;
			alCheck.remove(""+i);
		}
		
		if(checkBoxAll.isChecked()){
			for(int i=0;i<adapter.getCount();i++){
				adapter.checked[i]=true;
				alCheck.put(""+i, ""+i);
			}
		}
		
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
	}
	
	private void act_imageButtonCancel(){
		finish();
	}
	private void act_imageButtonSave(){
		// An empty selection shows a message and saves nothing.
		if(alCheck.size()==0){
			Toast.makeText(mThis, getResources().getString(R.string.s3), Toast.LENGTH_LONG).show();
			return;
		}
		// The 10 ms timer hands the work to handlerSave on the main thread after the loading
		// dialog has been requested.
		CDialog.showLoading(this);
		final Timer timer = new Timer();
		final TimerTask task = new TimerTask() {
			  @Override
			  public void run() {
			    try {
			        final Message msg = handlerSave.obtainMessage();
			        handlerSave.sendMessage(msg);            	
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
			    // The one task is done, so the timer's thread ends.
			    timer.cancel();
			  }
		};
		long delay        = 10;
		timer.schedule(task, delay);		    	
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	final Handler handlerSave = new Handler(Looper.getMainLooper()) {
	    public void handleMessage(Message msg) { 
	    	SQLiteDatabase db = mDBHelper.getWritableDatabase();
			Iterator<Map.Entry<String, String>> iterator = alCheck.entrySet().iterator();
			while(iterator.hasNext()){				
				Map.Entry<String, String> c = iterator.next();					
				// The value is the row position stored by the adapter or by act_checkBoxAll.
				int i = Integer.parseInt(c.getValue());

				String sPath	= arrListRealPath.get(i);

		        String path = "_data";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					path = MediaStore.MediaColumns.RELATIVE_PATH;
				}				
				
				// Prefix match on the folder, with single quotes doubled for SQL. For example,
				// "Music/It's/" becomes like 'Music/It''s/%', which also matches its subfolders.
				String selectQuery = path + " like  '"+sPath.replaceAll("'", "''")+"%'  ";
				ContentResolver cr = getContentResolver();
				String [] proj={
						path,
						MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.ALBUM_ID,
						MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media._ID
						};
				Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, selectQuery, null,MediaStore.MediaColumns.DISPLAY_NAME);
				// A null cursor returns at once and skips the closing steps below.
				if(cur==null)return;
			    while( cur.moveToNext()){
			    	String mediaId	= cur.getString(4);
			    	
	    			// Column 4 is _ID in proj.
	    			mDBHelper.putMediaIdData(db,mediaId+"");					
			    }
			    cur.close();
			}
			// Empties the saved play order and current position of the list identified by
			// Common.titleId.
			db.execSQL("update FolderTitleList set  listSeq = '' where _id ='"+Common.titleId+"'");
			db.execSQL("update FolderTitleList set  CurrentPosition = '' where _id ='"+Common.titleId+"'");
			db.close();
			// Reloads an open ListPlay so that it shows the added items.
			if(ListPlay.mThis != null){
				ListPlay.mThis.getMp3Media();
			}
			
			CDialog.hideLoading();
			
			if(ListFile.mThis != null) ListFile.mThis.finish();
			finish();
	    }
	};
	//-------------------------- 
	public static void startListFile(String realPath){
		CDialog.showLoading(mThis);
		
		if(ListFile.mThis != null) ListFile.mThis.finish();
		
		Intent intent = new Intent(mThis, ListFile.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("realPath", realPath);
		
		mThis.startActivity(intent);		
		
	}		
	//-------------------------
    @Override
    public void onPause() {
    	// Pauses the banner before the activity pauses; onResume resumes it only after the
    	// activity resumes.
    	AdAdmob.adPause(this.adView);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdAdmob.adResume(this.adView);
    }

    @Override
    public void onDestroy() {
    	AdAdmob.adDestroy(this.adView);
        super.onDestroy();
    }
    //-------------------------
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    }	
}
