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
  private static final int DATABASE_VERSION = 2;
  private static final String KEY_CONFIGURE_EXPORTDIR = "EXPORTDIR";
  private static final String KEY_CONFIGURE_EXPORTMAIL = "EXPORTMAIL";
  private static final String KEY_CONFIGURE_PASSWORD = "PASSWORD";
  
  ConfigureDB(Context context)
  {
    super(context, "GD_CONFIGURE", null, 2);
  }
  
  public void onCreate(SQLiteDatabase db)
  {
    db.execSQL("CREATE TABLE IF NOT EXISTS SETTING (PASSWORD TEXT, EXPORTMAIL TEXT, EXPORTDIR TEXT);");
  }
  
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    String sql = "DROP TABLE IF EXISTS SETTING";
    db.execSQL(sql);
    onCreate(db);
  }
  
  public configure getConfigure()
  {
    Cursor cursor = getReadableDatabase().query("SETTING", null, null, null, null, null, null);
    configure conf = new configure();
    if (cursor.moveToFirst())
    {
      conf.password = cursor.getString(cursor.getColumnIndex("PASSWORD"));
      conf.exportMail = cursor.getString(cursor.getColumnIndex("EXPORTMAIL"));
      conf.exportDir = cursor.getString(cursor.getColumnIndex("EXPORTDIR"));
    }
    else
    {
      conf.password = "";
      conf.exportMail = "";
      conf.exportDir = DiaryViewActivity.getDefaultExportPath();
      SQLiteDatabase wdb = getWritableDatabase();
      ContentValues cv = new ContentValues();
      cv.put("PASSWORD", conf.password);
      cv.put("EXPORTMAIL", conf.exportMail);
      cv.put("EXPORTDIR", conf.exportDir);
      wdb.insert("SETTING", null, cv);
    }
    cursor.close();
    return conf;
  }
  
  public void savePassword(String newPwd)
  {
    SQLiteDatabase db = getWritableDatabase();
    
    ContentValues cv = new ContentValues();
    
    cv.put("PASSWORD", newPwd);
    
    db.update("SETTING", cv, null, null);
  }
  
  public void saveDefaultMailAddr(String mailAddr)
  {
    SQLiteDatabase db = getWritableDatabase();
    
    ContentValues cv = new ContentValues();
    
    cv.put("EXPORTMAIL", mailAddr);
    
    db.update("SETTING", cv, null, null);
  }
  
  public void saveExportDir(String dir)
  {
    SQLiteDatabase db = getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put("EXPORTDIR", dir);
    db.update("SETTING", cv, null, null);
  }
  
  public static class configure
  {
    public String exportDir;
    public String exportMail;
    public String password;
  }
}
