/*
 * Stores the app's settings (a password, a default export mail address and an export directory) as
 * one row of a SQLite table. getConfigure reads the first row, and when the table is empty it
 * inserts a default row. So getConfigure must run before any save method: each save updates with
 * no where clause, which changes every row but changes nothing while the table is still empty.
 */
package com.j.griddiary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConfigureDB
  extends SQLiteOpenHelper
{
  private static final String CONFIGURE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS SETTING (PASSWORD TEXT, EXPORTMAIL TEXT, EXPORTDIR TEXT);";
  private static final String CONFIGURE_TABLE_NAME = "SETTING";
  private static final String DATABASE_NAME = "GD_CONFIGURE";
  /**
   * Raising this version triggers onUpgrade, which drops and recreates the table, so saved
   * settings are lost until getConfigure writes defaults again.
   */
  private static final int DATABASE_VERSION = 2;
  private static final String KEY_CONFIGURE_EXPORTDIR = "EXPORTDIR";
  private static final String KEY_CONFIGURE_EXPORTMAIL = "EXPORTMAIL";
  private static final String KEY_CONFIGURE_PASSWORD = "PASSWORD";
  
  ConfigureDB(Context context)
  {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }
  
  public void onCreate(SQLiteDatabase db)
  {
    db.execSQL(CONFIGURE_TABLE_CREATE);
  }
  
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    String sql = "DROP TABLE IF EXISTS " + CONFIGURE_TABLE_NAME;
    db.execSQL(sql);
    onCreate(db);
  }
  
  public configure getConfigure()
  {
    // Null columns and selection read every column of every row; only the first row is used.
    Cursor cursor = getReadableDatabase().query(CONFIGURE_TABLE_NAME, null, null, null, null, null, null);
    configure conf = new configure();
    if (cursor.moveToFirst())
    {
      conf.password = cursor.getString(cursor.getColumnIndex(KEY_CONFIGURE_PASSWORD));
      conf.exportMail = cursor.getString(cursor.getColumnIndex(KEY_CONFIGURE_EXPORTMAIL));
      conf.exportDir = cursor.getString(cursor.getColumnIndex(KEY_CONFIGURE_EXPORTDIR));
    }
    else
    {
      // With no row yet, password and mail default to empty strings and the directory to
      // DiaryViewActivity's default path, and the same values are inserted so later updates have a
      // row to change.
      conf.password = "";
      conf.exportMail = "";
      conf.exportDir = DiaryViewActivity.getDefaultExportPath();
      SQLiteDatabase wdb = getWritableDatabase();
      ContentValues cv = new ContentValues();
      cv.put(KEY_CONFIGURE_PASSWORD, conf.password);
      cv.put(KEY_CONFIGURE_EXPORTMAIL, conf.exportMail);
      cv.put(KEY_CONFIGURE_EXPORTDIR, conf.exportDir);
      wdb.insert(CONFIGURE_TABLE_NAME, null, cv);
    }
    cursor.close();
    return conf;
  }
  
  public void savePassword(String newPwd)
  {
    SQLiteDatabase db = getWritableDatabase();
    
    ContentValues cv = new ContentValues();
    
    cv.put(KEY_CONFIGURE_PASSWORD, newPwd);
    
    // A null where clause writes the new value into every row of the table.
    db.update(CONFIGURE_TABLE_NAME, cv, null, null);
  }
  
  public void saveDefaultMailAddr(String mailAddr)
  {
    SQLiteDatabase db = getWritableDatabase();
    
    ContentValues cv = new ContentValues();
    
    cv.put(KEY_CONFIGURE_EXPORTMAIL, mailAddr);
    
    db.update(CONFIGURE_TABLE_NAME, cv, null, null);
  }
  
  public void saveExportDir(String dir)
  {
    SQLiteDatabase db = getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put(KEY_CONFIGURE_EXPORTDIR, dir);
    db.update(CONFIGURE_TABLE_NAME, cv, null, null);
  }
  
  /**
   * Holder returned by getConfigure, one field per table column.
   */
  public static class configure
  {
    public String exportDir;
    public String exportMail;
    public String password;
  }
}
