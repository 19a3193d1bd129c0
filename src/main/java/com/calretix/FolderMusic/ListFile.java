/*
 * Lists the media-store audio files whose path starts with the realPath intent extra, shows each
 * one with album art and artist through ListFileAdapter, and adds the checked ones to the title
 * Common.titleId. Query results go into static lists filled in the same order, so one row index
 * addresses the same track in every list and in the adapter. Loading and saving both show a
 * loading dialog, then let a Timer post a message to a main-looper handler that does the work and
 * hides the dialog. Saving stores each checked media id through MyDBHelper, clears the title's
 * listSeq and CurrentPosition, reloads ListPlay if it is open and finishes ListFolder.
 */
package com.calretix.FolderMusic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ListFile extends Activity implements AdapterView.OnItemClickListener {
	static ListFile mThis;
	static MyDBHelper mDBHelper;
	ListView listView1;
	ImageButton imageButtonSave, imageButtonCancel;
	CheckBox checkBoxAll;
	/**
	 * Checked rows, keyed and valued by the row index as a string (for example "3" maps to "3");
	 * ListFileAdapter writes to it as boxes are toggled.
	 */
	static HashMap<String, String> alCheck;
	String sdcardDir = "";
	/**
	 * Parallel lists indexed by list row; ListFileAdapter reads arrListBm and arrListArt directly
	 * by position.
	 */
	static List<Bitmap> arrListBm;
	static List<String> arrListNm,arrListArt,arrListFullPath;
	static List<Uri> arrListUri;
	static List<Long> arrListAlbumId,arrListMId;
	View ViewTemp;
	String realPath;
	ListFileAdapter adapter;
	private AdView adView;
	private String banner_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listfolder);

		adView = AdAdmob.loadBanner(ListFile.this, banner_id);

		mThis = this;
		mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		// Path prefix that the media query matches against.
		realPath = getIntent().getStringExtra("realPath");

	    String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath(); 
		} else {
			sdcardDir = "unmounted";
		}

		imageButtonSave = findViewById(R.id.imageButtonSave);
		imageButtonSave.setOnClickListener(v -> act_imageButtonSave());
		imageButtonCancel = findViewById(R.id.imageButtonCancel);
		imageButtonCancel.setOnClickListener(v -> act_imageButtonCancel());
		listView1 = findViewById(R.id.launcherList);

		checkBoxAll = findViewById(R.id.checkBoxAll);
		checkBoxAll.setOnClickListener(v -> act_checkBoxAll());
		ViewTemp = findViewById(R.id.ViewTemp);
		getMp3Media();

		//광고 관련 Setting

		getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// When the window's width or height changes, the current banner is paused and a
				// new one is loaded for the new size.
				if ( (right != oldRight) || (bottom != oldBottom)) {
					//광고 배너가 있는 경우 일시정지하고 다시 불러온다.
					if(adView != null){
						AdAdmob.adPause(adView);
						adView = AdAdmob.loadBanner(mThis, banner_id);
					}
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	/**
	 * Clears every list before the query so indexes stay aligned. The query itself runs 100 ms
	 * later on the main looper through handlerGetList; the Timer thread only posts the message.
	 */
	public void getMp3Media() {
		CDialog.showLoading(ListFile.this);
		alCheck = new HashMap<String, String>();
		arrListNm = new ArrayList<String>();
		arrListFullPath = new ArrayList<String>();
		arrListUri = new ArrayList<Uri>();
		arrListBm = new ArrayList<Bitmap>();
		arrListArt = new ArrayList<String>();
		arrListAlbumId = new ArrayList<Long>();
		arrListMId = new ArrayList<Long>();

		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				try {
					Message msg = handlerGetList.obtainMessage();
					handlerGetList.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Timer timer = new Timer();
		timer.schedule(tt, 100);
	}

	final Handler handlerGetList = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			ContentResolver resolver = getContentResolver();
			Cursor cursor;
			String rPath;
			// From Android Q the media store offers RELATIVE_PATH instead of the absolute DATA
			// path, so realPath is matched against whichever column the platform provides.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				rPath = MediaStore.Audio.Media.RELATIVE_PATH;
			} else {
				rPath = MediaStore.Audio.Media.DATA;
			}

			String[] projection = {rPath, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media._ID };
			// Doubling quotes keeps the prefix inside the SQL literal: a realPath of Music/Rock's/
			// becomes like 'Music/Rock''s/%'.
			String where = rPath + " like  '" + realPath.replaceAll("'", "''") + "%'";
			cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, null, MediaStore.Audio.Media.DISPLAY_NAME);
			if (cursor == null) return;
			String nm = "";
			String fullPath = "";
			Long albumId;
			Uri albumArtUri;
			Bitmap bitmap = null;
			Long mId;

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Column indexes follow the order of the projection array.
				fullPath = cursor.getString(0);
				nm = cursor.getString(1);
				albumId = cursor.getLong(2);
				String artistName = cursor.getString(3);
				mId = cursor.getLong(4);
				arrListFullPath.add(fullPath);
				arrListNm.add(nm);
				arrListArt.add(artistName);
				arrListAlbumId.add(albumId);
				arrListMId.add(mId);

				// Album art is addressed by appending the album id to the albumart content URI, so
				// album 42 ends in /albumart/42. A failed decode still adds a null, which keeps
				// arrListBm aligned with the other lists.
				albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
				arrListUri.add(albumArtUri);
				try {
					bitmap = decodeUri(albumArtUri);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					bitmap = null;
				}
				arrListBm.add(bitmap);
				cursor.moveToNext();
			}
			cursor.close();

			// The adapter holds arrListNm itself, so its row count equals the number of tracks
			// found.
			adapter = new ListFileAdapter(mThis, R.layout.listitem, arrListNm);
			listView1.setAdapter(adapter);
			CDialog.hideLoading();
		}
	};

	/**
	 * An inSampleSize of 8 keeps every eighth pixel in each dimension, so 800x800 art becomes
	 * 100x100. Any failure, including missing art, returns null, which the adapter shows as the
	 * placeholder image.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
		Bitmap bitmap=null;
		BitmapFactory.Options o = new BitmapFactory.Options();

		// Decode at 1/8 of the original size
		int scale = 8;
		o.inSampleSize = scale;

		try (InputStream in = ListFile.this.getContentResolver().openInputStream(selectedImage)) {
			bitmap = BitmapFactory.decodeStream(in, null, o);
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void act_checkBoxAll() {
		if (adapter == null) return;

		// Every row is cleared first and then, only if the box is now checked, all rows are
		// marked, so adapter.checked and alCheck agree afterwards.
		for (int c=0; c<adapter.getCount(); c++) {
			adapter.checked[c] = false;
			alCheck.remove("" + c);
		}

		if (checkBoxAll.isChecked()) {
			for (int c=0; c<adapter.getCount(); c++) {
				adapter.checked[c] = true;
				alCheck.put("" + c, "" + c);
			}
		}

		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged(); 
	}

	private void act_imageButtonCancel() {
		finish();
	}


	private void act_imageButtonSave() {

		// With nothing checked, the user is told and the screen stays open.
		if( alCheck.size() == 0){
			Toast.makeText(mThis, getResources().getString(R.string.s3), Toast.LENGTH_LONG).show();
			return;
		}
		CDialog.showLoading(ListFile.this);
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				try {
					Message msg = handlerSave.obtainMessage();
					handlerSave.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Timer timer = new Timer();
		// The 10 ms delay lets the loading dialog appear before the save runs on the main thread.
		timer.schedule(tt, 10);
	}

	final Handler handlerSave = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// Each value is a row index, which arrListMId maps to the media id that gets stored.
			Iterator<Map.Entry<String, String>> it = alCheck.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> e = it.next();
				int rIndex = Integer.parseInt(e.getValue());
				Long mId = arrListMId.get(rIndex);
				mDBHelper.putMediaIdData(db, mId+"");
			}

			// After the new media ids are added, the title's listSeq and CurrentPosition are
			// emptied.
			db.execSQL("update FolderTitleList set  listSeq = '' where _id ='" + Common.titleId + "'");
			db.execSQL("update FolderTitleList set  CurrentPosition = '' where _id ='" + Common.titleId + "'");
			db.close();
			CDialog.hideLoading();
			if (ListPlay.mThis != null) ListPlay.mThis.getMp3Media();
			if (ListFolder.mThis != null) ListFolder.mThis.finish();
			finish();
		}
	};

	@Override
	public void onPause() {
		// The banner follows the activity lifecycle: it is paused here, resumed in onResume and
		// destroyed in onDestroy.
		AdAdmob.adPause(adView);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		AdAdmob.adResume(adView);
	}

	@Override
	public void onDestroy() {
		AdAdmob.adDestroy(adView);
		super.onDestroy();
	}

}
