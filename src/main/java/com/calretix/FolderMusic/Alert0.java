package com.calretix.FolderMusic;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

/**
 * The agreement screen ListTitle opens until agreePermissions is "Y": it tells what the app reads
 * and why, and agreeing stores the answer and opens the title list.
 */
public class Alert0 extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert0);
		findViewById(R.id.buttonAgree).setOnClickListener(v -> act_buttonAgree());
	}

	private void act_buttonAgree() {
		MyDBHelper dbHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		dbHelper.putKeyData(db, "agreePermissions", "Y");
		db.close();
		Intent intent = new Intent(this, ListTitle.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
