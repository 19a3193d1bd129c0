/*
 * Edits one row of the FolderTitleList table. When Common.titleId is 0 it creates a new row from
 * the typed title and a cloud/folder flag; otherwise it renames the row with that _id, or deletes
 * it after the user confirms. onCreate builds the form from Common.titleId, Common.cloudYn and
 * Common.sTitle, and the two switches write the chosen flag back into Common.cloudYn. Save and
 * delete each open a writable database through MyDBHelper, run one statement, close it and finish
 * the activity.
 */
package com.calretix.FolderMusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

public class EditTitle extends Activity {
	MyDBHelper mDBHelper;
	/**
	 * Static reference to the current instance, used by the delete dialog's listener to finish
	 * this activity.
	 */
	public static EditTitle mThis;
	ImageButton buttonDel,buttonSave, buttonCancel;
	ImageView imageViewCloud,imageViewFolder;
	EditText tv1;
	SwitchCompat switchFolder,switchCloud;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_title);
		mThis = this;
		mDBHelper = new MyDBHelper(EditTitle.this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		buttonSave = findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(v -> actButtonSave());
		buttonCancel = findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(v -> actButtonCancel());
		buttonDel = findViewById(R.id.buttonDel);
		buttonDel.setOnClickListener(v -> actButtonDel());

		imageViewCloud = findViewById(R.id.imageViewCloud);
		imageViewFolder = findViewById(R.id.imageViewFolder);
		switchFolder = findViewById(R.id.switchFolder);
		switchFolder.setOnClickListener(v -> act_switchFolder());
		switchCloud = findViewById(R.id.switchCloud);
		switchCloud.setOnClickListener(v -> act_switchCloud());

		// A titleId of 0 means a new entry, so delete is hidden and the switches stay usable; for
		// an existing entry the switches are disabled and hidden, and only the icon that matches
		// its stored cloudYn remains.
		if(Common.titleId==0L) buttonDel.setVisibility(View.INVISIBLE);
		else {
			switchFolder.setEnabled(false);
			switchCloud.setEnabled(false);

			switchFolder.setVisibility(View.GONE);
			switchCloud.setVisibility(View.GONE);
			if(Common.cloudYn.equals("Y")) imageViewFolder.setVisibility(View.GONE);
			else imageViewCloud.setVisibility(View.GONE);
		}
		if(Common.cloudYn.equals("Y")) { 
			switchFolder.setChecked(false);
			switchCloud.setChecked(true);
		} else {
			switchFolder.setChecked(true);
			switchCloud.setChecked(false);
		}
		tv1 = findViewById(R.id.editText1);
		tv1.setText(Common.sTitle);

		// Posted so it runs after the view is laid out, when focus and the soft keyboard can take
		// effect; a new entry has its whole text selected, while an existing one gets the cursor
		// at the end.
		tv1.post(() ->  {
			tv1.setFocusableInTouchMode(true);
			tv1.requestFocus();
			InputMethodManager lManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			lManager.showSoftInput(tv1, 0);
			if(Common.titleId==0) tv1.setSelection(0, tv1.getText().length());
			else tv1.setSelection(tv1.getText().length());
		});
	}

	/**
	 * The two switches stay opposite; setChecked on the other switch does not fire its click
	 * listener, so the two handlers never call each other.
	 */
	private void act_switchFolder() {
		if (switchFolder.isChecked()) {
			Common.cloudYn = "N";
			switchCloud.setChecked(false);
		} else {
			Common.cloudYn = "Y";
			switchCloud.setChecked(true);
		}
	}

	private void act_switchCloud() {
		if (switchCloud.isChecked()) {
			Common.cloudYn = "Y";
			switchFolder.setChecked(false);
		} else {
			Common.cloudYn = "N";
			switchFolder.setChecked(true);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private void actButtonCancel(){
		finish();
	}
	
	private void actButtonSave(){
		String sTemp = tv1.getText().toString();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(tv1.getWindowToken(), 0); 

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String sql = null;
		// Single quotes become backticks so the title cannot close the quoted SQL literal; an
		// update changes only the title and leaves cloudYN as stored.
		if(Common.titleId==0L) {
			sql = "insert into FolderTitleList (title , cloudYN) values ('" + sTemp.replaceAll("'","`") + "' , '" + Common.cloudYn + "') ";
		} else {
			sql = "update  FolderTitleList  set title = '" + sTemp.replaceAll("'","`") + "' where _id ='" + Common.titleId + "' ";
		}
		db.execSQL(sql);

		db.close();
		finish();
	}

	private void actButtonDel(){
		createDialog(1).show();
	}
	
	public Dialog createDialog(int number){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(number==1){
			builder.setTitle("Notice");
			builder.setMessage(getResources().getString(R.string.s7));
			// The positive slot is labelled NO and only cancels, while the negative slot is
			// labelled YES and performs the delete.
			builder.setPositiveButton("NO",
					(dialog, id) -> dialog.cancel());
			builder.setNegativeButton("YES",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							SQLiteDatabase db = mDBHelper.getWritableDatabase();
							db.execSQL("delete  from FolderTitleList  where _id ='" + Common.titleId + "' ");
							db.close();
							mThis.finish();
						}
					});
		}
		return builder.create();
	}
}
