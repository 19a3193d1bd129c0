/*
 * Manages the app's SQLite database: a key-value config table, a playlist table and a track table
 * in which each track row's f1 holds the id of the playlist it belongs to, usually Common.titleId.
 * onCreate builds the tables, and onUpgrade migrates older versions step by step and then reruns
 * onCreate. The put methods first look for a matching row and insert only when none exists, except
 * putKeyData, which updates an existing key. The get methods return the first column of the first
 * matching row, or null. Every method works on a database the caller has already opened and never
 * closes it.
 */
package com.calretix.FolderMusic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class MyDBHelper extends SQLiteOpenHelper {
    public static String dbNm = "eonFolderMusic.db";
    /**
     * Raising this makes existing installs run onUpgrade, which runs each step from their version
     * up: 1→2, then 2→3.
     */
    public static int dbVer = 3;

    /**
     * SQLiteOpenHelper calls onCreate or onUpgrade on the first getReadableDatabase or
     * getWritableDatabase call, depending on the stored version.
     */
    public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    // Database 테이블을 하나 생성한다.
    public void onCreate(SQLiteDatabase db) {

        // IF NOT EXISTS makes onCreate safe to rerun, which onUpgrade depends on when it calls
        // onCreate at its end.
        db.execSQL("CREATE TABLE  IF NOT EXISTS FolderMusicConfig(_id INTEGER PRIMARY KEY AUTOINCREMENT,  key TEXT, data TEXT  );");
        // A fresh install gets cloudYn here directly, so only upgrades need the ALTER at version
        // 3.
        db.execSQL("CREATE TABLE  IF NOT EXISTS FolderTitleList  (_id INTEGER PRIMARY KEY AUTOINCREMENT,  title varchar(3000),listSeq INTEGER ,reType varchar(10),randomType varchar(10),CurrentPosition varchar(300),delYn char(1),regDt date,upDt date,cloudYn CHAR(1) DEFAULT 'N', cont text);");
        db.execSQL("CREATE TABLE  IF NOT EXISTS FolderMusicList  (_id INTEGER PRIMARY KEY AUTOINCREMENT,  path varchar(3000), albumID varchar(500), mediaId varchar(500),f1 varchar(300),f2 varchar(300),f3 varchar(300),f4 varchar(300),f5 varchar(300),f6 varchar(300),f7 varchar(300),f8 varchar(300),f9 varchar(300),delYn char(1),regDt date,upDt date, cont text);");
    }
    // application이 올라갈 때, 탑재된 apk에 들어있는 버전과 Database의 버전이 달라졌을 때, 자동으로 호출된다.
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs when the install is older than its target, so 1→3 runs both in order.
        if(oldVersion<2 && newVersion>=2) {
            // This version-2 table has no cloudYn column, which step 3 then adds.
            db.execSQL("CREATE TABLE  IF NOT EXISTS FolderTitleList  (_id INTEGER PRIMARY KEY AUTOINCREMENT,  title varchar(3000),listSeq INTEGER ,reType varchar(10),randomType varchar(10),CurrentPosition varchar(300),delYn char(1),regDt date,upDt date, cont text);");
            // Seeds one playlist; in a table that was empty, AUTOINCREMENT gives it _id 1.
            db.execSQL("insert into  FolderTitleList (title) values ('Playlist-1') ");
            // Tracks without a playlist (f1 empty or null) are moved into playlist '1'.
            db.execSQL("update FolderMusicList set f1 = '1' where f1='' or f1 is null");
        }
        if(oldVersion<3 && newVersion>=3) {
            // The DEFAULT fills every existing playlist row with 'N'.
            db.execSQL("ALTER TABLE FolderTitleList ADD COLUMN cloudYn CHAR(1) DEFAULT 'N'");
        }
        // Creates any table that is still missing; the steps above have already shaped the tables
        // that exist.
        onCreate(db);
    }

    // Configuration 정보를 update한다.
    public void putKeyData(SQLiteDatabase db,String key, String data){
        String query = "";
        // Doubling each quote keeps the key inside the literal, so rock'n becomes 'rock''n'.
        Cursor c = db.rawQuery("SELECT data FROM FolderMusicConfig WHERE key='"+key.replaceAll("'", "''")+"'",null);
        // With no row the key is inserted; otherwise every row holding that key gets the new data.
        if(c.getCount() == 0){
            query = "insert into FolderMusicConfig (key ,data) values  ( '"+key.replaceAll("'", "''")+"' , '"+data.replaceAll("'", "''")+"' );";
            db.execSQL(query);
        } else{
            query = "update FolderMusicConfig set data = '"+data.replaceAll("'", "''")+"'  where key ='"+key.replaceAll("'", "''")+"'  ";
            db.execSQL(query);
        }
        c.close();
    }

    // ABLUM ID 정보를 update한다.
    public void putAlbumData(SQLiteDatabase db,String data){
        String query = "";
        Cursor c = db.rawQuery("SELECT albumID FROM FolderMusicList WHERE albumID='"+data.replaceAll("'", "''")+"'",null);
        if(c.getCount() == 0){
            query = "insert into FolderMusicList (albumID) values  ( '"+data.replaceAll("'", "''")+"'  );";
            db.execSQL(query);
        }
        c.close();
    }

    // MEDIA ID 정보를 update한다.
    public void putMediaIdData(SQLiteDatabase db,String data){
        // No constraint makes OR IGNORE skip a track already in the list, so it is looked up first.
        Cursor c = db.rawQuery("SELECT mediaId FROM FolderMusicList WHERE f1 = ? and mediaId = ?", new String[]{Common.titleId + "", data});
        if(c.getCount() == 0){
            // Values are bound rather than concatenated; f1 gets the current playlist id.
            SQLiteStatement stmt = db.compileStatement("INSERT OR IGNORE INTO FolderMusicList (mediaId, f1) VALUES (?, ?)");
            stmt.bindString(1, data);
            stmt.bindLong(2, Common.titleId);
            stmt.execute();
            stmt.close();
        }
        c.close();
    }

    // MEDIA URI ID 정보를 update한다.
    public void putMediaIdDataUri(SQLiteDatabase db,String mediaIdData, String pathData){
        // A mediaId is unique per playlist, so the same id can exist once in each playlist.
        Cursor c = db.rawQuery("SELECT mediaId FROM FolderMusicList WHERE  f1 = '"+Common.titleId+"' and  mediaId='"+mediaIdData.replaceAll("'", "''")+"'",null);
        if(c.getCount() == 0){
            ContentValues values = new ContentValues();
            values.put("mediaId",mediaIdData);
            values.put("f1",Common.titleId+"");
            values.put("f2","");
            values.put("f3","");
            // Every ".mp3" and every '%' are removed from the path, so "a%20b.mp3" is stored as
            // "a20b".
            values.put("path",pathData.replace(".mp3","").replaceAll("%",""));
            db.insert("FolderMusicList", null, values);
        }
        c.close();
    }

    /**
     * Returns the stored path for that playlist and mediaId, or null when no row matches or the
     * path is NULL.
     */
    public static String getFileName(SQLiteDatabase db, long titleId, String mediaIdData){
        String returnData = null;
        Cursor c = db.rawQuery("SELECT path FROM FolderMusicList WHERE  f1 = '"+titleId+"' and  mediaId='"+mediaIdData.replaceAll("'", "''")+"'",null);
        if(c.getCount() == 0){
            c.close();
        } else {
            if(c.moveToNext())
                returnData = c.getString(0);
            c.close();
        }
        return returnData;
    }

    // PATH 정보를 update한다.
    public void putPathData(SQLiteDatabase db,String data){
        String query = "";
        // Matches on path alone, regardless of playlist, and inserts a row with only the path
        // filled.
        Cursor c = db.rawQuery("SELECT path FROM FolderMusicList WHERE path='"+data.replaceAll("'", "''")+"'",null);
        if(c.getCount() == 0){
            query = "insert into FolderMusicList (path) values  ( '"+data.replaceAll("'", "''")+"'  );";
            db.execSQL(query);
        }
        c.close();
    }

    // key값을 기존으로 한 data값을 가져온다.
    public String getKeyData(SQLiteDatabase db,String key){
        // Null also covers a key that exists but has a NULL data value.
        String returnData = null;
        Cursor c = db.rawQuery("SELECT data FROM FolderMusicConfig WHERE key='"+key.replaceAll("'", "''")+"'",null);
        if(c.getCount() == 0){
            c.close();
        } else {
            if(c.moveToNext())
                returnData = c.getString(0);
            c.close();
        }
        return returnData;
    }

    public static void removeMediaData(SQLiteDatabase db,String mediaId){
        // Removes the track from the current playlist only; the same mediaId in other playlists
        // stays.
        String query = "delete from FolderMusicList where  mediaId =   ? and f1 = ?  ;";
        db.execSQL(query, new Object[]{mediaId, Common.titleId + ""});
    }

    public static void removeMediaDataAll(SQLiteDatabase db){
        // Deletes every track row whose playlist id is '-1', in one statement.
        String query = "delete from FolderMusicList where   f1 ='-1'  ;";
        db.execSQL(query);
    }


    public String getTitleListData(SQLiteDatabase db,long _id, String field){
        String returnData = null;
        // field is inserted into the SQL as-is, so callers must pass a column name of
        // FolderTitleList; the value is read as a string whatever its type.
        Cursor c = db.rawQuery("SELECT "+field+" FROM FolderTitleList WHERE _id ='"+_id+"'",null);
        if(c.getCount() == 0){
            c.close();
        } else {
            if(c.moveToNext())
                returnData = c.getString(0);
            c.close();
        }
        return returnData;
    }


}
