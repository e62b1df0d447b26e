/*
 * Stores a grid diary in SQLite across four tables. ENTRIES holds distinct grid titles, each with
 * a show flag. TEMPLATE names layouts of eight entry ids, one of them flagged as default. DIARY
 * rows hold an integer yyyymmdd date, weather, mood and eight pairs of entry id and text. Titles
 * go in through insertEntry or insertEntries, which reuse an existing row with the same text and
 * return its id; those ids are stored in templates and diaries, and reads turn them back into text
 * with queryEntryByID. Most read methods fill collections, arrays or holder objects supplied by
 * the caller and return a count or a success flag.
 */
package com.j.griddiary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * The eight grid slots are fixed columns in DIARY and TEMPLATE rather than rows of a child table,
 * so every method that touches slots repeats its work once per slot, GRID1 through GRID8, and
 * every array passed for slots needs at least eight items.
 */
public class DiaryDB extends SQLiteOpenHelper{
	/**
	 * SQLiteOpenHelper calls onUpgrade when an existing file has a lower version than this, and
	 * onUpgrade drops every table, so raising this value erases all stored diaries, entries and
	 * templates.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "GD_CONTENT";
	/**
	 * One diary in full. titleIds, titles and values are eight-slot arrays with matching indexes:
	 * titleIds[i] is the ENTRIES id of slot i, titles[i] is that entry's text, and values[i] is
	 * what was written in the slot. year, month and day come from the first eight characters of
	 * name.
	 */
	public static class DiaryData
	{
		int titleIds[];
		String titles[];
		String values[];
		String name;
		int year;
		int month;
		int day;
		int weather;
		int mood;
	}
	/**
	 * Parallel arrays filled by getDiarysByTime, where index i of every array describes the same
	 * diary row, in the order the query returned them.
	 */
	public static class DiarysMainInfo
	{
		int ids[];
		String names[];
		int weas[];
		int moods[];
	}
	/**
	 * An ENTRIES row as read back. Which fields are set depends on the reader: queryAllEntries
	 * sets id, entryValue and show, while queryVisibleEntries sets only id and entryValue.
	 */
	public static class EntryData
	{
		int id;
		String entryValue;
		/**
		 * 1 when the entry is offered for selection, 0 when hidden; hidden entries keep their id
		 * so old diaries still resolve their titles.
		 */
		int show;
		/**
		 * Number of grid slots using this entry, set only by getAllEntriesSummery through
		 * getCountByEntryID.
		 */
		int count;
	}
	
	/**
	 * One filled grid slot found by getContentByEntryID: the NAME of the diary it came from and
	 * the slot's text.
	 */
	static class EntryContent
	{
		String name;
		String content;
	}
	//diary table
	private static final String KEY_DIARY_ID = "_ID";
	private static final String KEY_DIARY_NAME = "NAME";
	/**
	 * Text written by editTime in "yyyy-mm-dd hh:mm:ss" form; the latest-per-day queries sort on
	 * it.
	 */
	private static final String KEY_DIARY_EDITTIME = "EDITTIME";
	/**
	 * An integer such as 20240307 for 7 March 2024, built in insertDiary and updateDiary; range
	 * queries compare against strings of the same digits.
	 */
	private static final String KEY_DIARY_DATE = "DATE";
	private static final String KEY_DIARY_WEATHER = "WEATHER";
	private static final String KEY_DIARY_MOOD = "MOOD";
	
	//plan table
	private static final String KEY_PLAN_ID = "_ID";
	private static final String KEY_PLAN_NAME = "NAME";
	private static final String KEY_PLAN_STARTTIME = "STARTTIME";
	private static final String KEY_PLAN_ENDTIME = "ENDTIME";
	private static final String KEY_PLAN_STEPS = "STEPS";//the steps of one plan
	private static final String KEY_PLAN_PRIORITY = "PRIORITY";
	private static final String KEY_PLAN_PROGRESS = "PROGRESS";
	
	/**
	 * Each of these columns holds the _ID of an ENTRIES row, naming the title shown in that slot.
	 */
	private static final String KEY_DIARY_GRID1_ENTRYID = "GRID1ID";
	private static final String KEY_DIARY_GRID2_ENTRYID = "GRID2ID";
	private static final String KEY_DIARY_GRID3_ENTRYID = "GRID3ID";
	private static final String KEY_DIARY_GRID4_ENTRYID = "GRID4ID";
	private static final String KEY_DIARY_GRID5_ENTRYID = "GRID5ID";
	private static final String KEY_DIARY_GRID6_ENTRYID = "GRID6ID";
	private static final String KEY_DIARY_GRID7_ENTRYID = "GRID7ID";
	private static final String KEY_DIARY_GRID8_ENTRYID = "GRID8ID";
	
	/**
	 * The user's text for the matching slot; the GRIDnID and GRIDnVALUE columns with the same n
	 * belong together.
	 */
	private static final String KEY_DIARY_GRID1_CONTENT = "GRID1VALUE";
	private static final String KEY_DIARY_GRID2_CONTENT = "GRID2VALUE";
	private static final String KEY_DIARY_GRID3_CONTENT = "GRID3VALUE";
	private static final String KEY_DIARY_GRID4_CONTENT = "GRID4VALUE";
	private static final String KEY_DIARY_GRID5_CONTENT = "GRID5VALUE";
	private static final String KEY_DIARY_GRID6_CONTENT = "GRID6VALUE";
	private static final String KEY_DIARY_GRID7_CONTENT = "GRID7VALUE";
	private static final String KEY_DIARY_GRID8_CONTENT = "GRID8VALUE";
	
	//entry title table
	private static final String KEY_ENTRY_ID = "_ID";
	/**
	 * Stored from the strings "1" and "0"; the column's INTEGER affinity turns them into numbers,
	 * so SHOW = 1 matches them.
	 */
	private static final String KEY_ENTRY_SHOW = "SHOW";
	/**
	 * The entry text is also its lookup key: checkEntry and setEntryShowState select on this
	 * column, not on _ID.
	 */
	private static final String KEY_ENTRY_CONTENT = "VALUE";
	
	//template table
	private static final String KEY_TEMPLATE_ID = "_ID";
	private static final String KEY_TEMPLATE_NAME = "NAME";
	/**
	 * 1 marks the default template; setDefaultTemplate keeps this at 1 for at most the one named
	 * row.
	 */
	private static final String KEY_TEMPLATE_ISDEFAULT = "ISDEFAULT";
	/**
	 * Each GRIDn column holds the ENTRIES _ID of that slot's title in this template.
	 */
	private static final String KEY_TEMPLATE_GRID1 = "GRID1";
	private static final String KEY_TEMPLATE_GRID2 = "GRID2";
	private static final String KEY_TEMPLATE_GRID3 = "GRID3";
	private static final String KEY_TEMPLATE_GRID4 = "GRID4";
	private static final String KEY_TEMPLATE_GRID5 = "GRID5";
	private static final String KEY_TEMPLATE_GRID6 = "GRID6";
	private static final String KEY_TEMPLATE_GRID7 = "GRID7";
	private static final String KEY_TEMPLATE_GRID8 = "GRID8";
	
    private static final String ENTRY_TABLE_NAME = "ENTRIES";
    
	private static final String DIARY_TABLE_NAME = "DIARY";
    /**
     * Only NAME, EDITTIME, DATE, WEATHER and MOOD are NOT NULL; the sixteen grid columns may be
     * empty. Each slot's id column declares a foreign key to ENTRIES(_ID).
     */
    private static final String DIARY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + DIARY_TABLE_NAME + " (" + 
    		KEY_DIARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_DIARY_NAME + " TEXT NOT NULL, " + KEY_DIARY_EDITTIME + " TEXT NOT NULL, " + KEY_DIARY_DATE + " INTEGER NOT NULL, " 
    		+ KEY_DIARY_WEATHER + " INTEGER NOT NULL, " + KEY_DIARY_MOOD+ " INTEGER NOT NULL, "  
    		+ KEY_DIARY_GRID1_ENTRYID + " INTEGER, " + KEY_DIARY_GRID1_CONTENT + " TEXT, " 
    		+ KEY_DIARY_GRID2_ENTRYID + " INTEGER, " + KEY_DIARY_GRID2_CONTENT + " TEXT, " 
    		+ KEY_DIARY_GRID3_ENTRYID + " INTEGER, " + KEY_DIARY_GRID3_CONTENT + " TEXT, " 
    		+ KEY_DIARY_GRID4_ENTRYID + " INTEGER, " + KEY_DIARY_GRID4_CONTENT + " TEXT, "
    		+ KEY_DIARY_GRID5_ENTRYID + " INTEGER, " + KEY_DIARY_GRID5_CONTENT + " TEXT, "
    		+ KEY_DIARY_GRID6_ENTRYID + " INTEGER, " + KEY_DIARY_GRID6_CONTENT + " TEXT, "
    		+ KEY_DIARY_GRID7_ENTRYID + " INTEGER, " + KEY_DIARY_GRID7_CONTENT + " TEXT, "
    		+ KEY_DIARY_GRID8_ENTRYID + " INTEGER, " + KEY_DIARY_GRID8_CONTENT + " TEXT, "
            + "FOREIGN KEY(" + KEY_DIARY_GRID1_ENTRYID + ") REFERENCES " + ENTRY_TABLE_NAME + "(" + KEY_ENTRY_ID + "), "
            + "FOREIGN KEY(" + KEY_DIARY_GRID2_ENTRYID + ") REFERENCES " + ENTRY_TABLE_NAME + "(" + KEY_ENTRY_ID + "), "
            + "FOREIGN KEY(" + KEY_DIARY_GRID3_ENTRYID + ") REFERENCES " + ENTRY_TABLE_NAME + "(" + KEY_ENTRY_ID + "), "
            + "FOREIGN KEY(" + KEY_DIARY_GRID4_ENTRYID + ") REFERENCES " + ENTRY_TABLE_NAME + "(" + KEY_ENTRY_ID + "), "
            + "FOREIGN KEY(" + KEY_DIARY_GRID5_ENTRYID + ") REFERENCES " + ENTRY_TABLE_NAME + "(" + KEY_ENTRY_ID + "), "
            + "FOREIGN KEY(" + KEY_DIARY_GRID6_ENTRYID + ") REFERENCES " + ENTRY_TABLE_NAME + "(" + KEY_ENTRY_ID + "), "
            + "FOREIGN KEY(" + KEY_DIARY_GRID7_ENTRYID + ") REFERENCES " + ENTRY_TABLE_NAME + "(" + KEY_ENTRY_ID + "), "
            + "FOREIGN KEY(" + KEY_DIARY_GRID8_ENTRYID + ") REFERENCES " + ENTRY_TABLE_NAME + "(" + KEY_ENTRY_ID + ")); ";

    private static final String DIARY_TABLE_DELETE = "DROP TABLE IF EXISTS " + DIARY_TABLE_NAME;
    
    /**
     * VALUE is UNIQUE NOT NULL, so a given text has at most one row; insertEntry relies on this to
     * return the existing id instead of adding a second row.
     */
    private static final String ENTRY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + ENTRY_TABLE_NAME + " ("
    		+ KEY_ENTRY_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_ENTRY_SHOW + " INTEGER NOT NULL, " + KEY_ENTRY_CONTENT + " TEXT UNIQUE NOT NULL);"; 
    
    private static final String ENTRY_TABLE_DELETE = "DROP TABLE IF EXISTS " + ENTRY_TABLE_NAME;
    
    private static final String TEMPLATE_TABLE_NAME = "TEMPLATE";
    /**
     * NAME is UNIQUE, so a name matches zero or one rows, which the count == 1 checks in
     * getNamedTemplateInfor and checkNamedTemplate depend on.
     */
    private static final String TEMPLATE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TEMPLATE_TABLE_NAME + " (" + KEY_TEMPLATE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    		+ KEY_TEMPLATE_NAME + " TEXT UNIQUE," + KEY_TEMPLATE_ISDEFAULT + " INTEGER," + KEY_TEMPLATE_GRID1 + " INTEGER," + KEY_TEMPLATE_GRID2 + " INTEGER," + KEY_TEMPLATE_GRID3 + " INTEGER," + KEY_TEMPLATE_GRID4 + " INTEGER,"
    		+ KEY_TEMPLATE_GRID5 + " INTEGER," + KEY_TEMPLATE_GRID6 + " INTEGER," + KEY_TEMPLATE_GRID7 + " INTEGER," + KEY_TEMPLATE_GRID8 + " INTEGER,"
    		+ "FOREIGN KEY(" + KEY_TEMPLATE_GRID1 + ") REFERENCES " + ENTRY_TABLE_NAME + "(" + KEY_ENTRY_ID + "), "
            + "FOREIGN KEY(" + KEY_TEMPLATE_GRID2 + ") REFERENCES " + ENTRY_TABLE_NAME + "(" + KEY_ENTRY_ID + "), "
            + "FOREIGN KEY(" + KEY_TEMPLATE_GRID3 + ") REFERENCES " + ENTRY_TABLE_NAME + "(" + KEY_ENTRY_ID + "), "
            + "FOREIGN KEY(" + KEY_TEMPLATE_GRID4 + ") REFERENCES " + ENTRY_TABLE_NAME + "(" + KEY_ENTRY_ID + "), "
            + "FOREIGN KEY(" + KEY_TEMPLATE_GRID5 + ") REFERENCES " + ENTRY_TABLE_NAME + "(" + KEY_ENTRY_ID + "), "
            + "FOREIGN KEY(" + KEY_TEMPLATE_GRID6 + ") REFERENCES " + ENTRY_TABLE_NAME + "(" + KEY_ENTRY_ID + "), "
            + "FOREIGN KEY(" + KEY_TEMPLATE_GRID7 + ") REFERENCES " + ENTRY_TABLE_NAME + "(" + KEY_ENTRY_ID + "), "
            + "FOREIGN KEY(" + KEY_TEMPLATE_GRID8 + ") REFERENCES " + ENTRY_TABLE_NAME + "(" + KEY_ENTRY_ID + ")); ";
    private static final String TEMPLATE_TABLE_DELETE = "DROP TABLE IF EXISTS " + TEMPLATE_TABLE_NAME;
    
    private static final String PLAN_TABLE_NAME = "PLAN";
    /**
     * This class only creates and drops PLAN; none of its methods read or write PLAN rows.
     */
    private static final String PLAN_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + PLAN_TABLE_NAME + " (" + 
    	KEY_PLAN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_PLAN_NAME + " TEXT UNIQUE NOT NULL, " + 
    	KEY_PLAN_STARTTIME + " TEXT, " + KEY_PLAN_ENDTIME + " TEXT, " + KEY_PLAN_STEPS + " INTEGER, " + KEY_PLAN_PRIORITY + " INTEGER, " + KEY_PLAN_PROGRESS + " INTEGER, VALUE TEXT);";
    private static final String PLAN_TABLE_DELETE = "DROP TABLE IF EXISTS " + PLAN_TABLE_NAME;
    /**
     * Kept from the constructor for onCreate, which seeds them only when the database file is
     * first built.
     */
    private final String[] mDefaultEntries;
    private final String mDefaultTemplate;
    
	/**
	 * The helper opens nothing here; SQLiteOpenHelper opens or creates the file on the first
	 * getReadableDatabase or getWritableDatabase call, and onCreate then uses entries and template
	 * as seed data.
	 */
	public DiaryDB(Context context, String entries[], String template)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mDefaultEntries = entries;
		mDefaultTemplate = template;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// ENTRIES is created first because the other tables declare foreign keys to it.
		db.execSQL(ENTRY_TABLE_CREATE);
		db.execSQL(TEMPLATE_TABLE_CREATE);
		db.execSQL(DIARY_TABLE_CREATE);
		db.execSQL(PLAN_TABLE_CREATE);
		//initial entries
		if(queryEntriesCount(db) == 0)
		{
			// Seeding happens only when ENTRIES is empty, so a table that already existed keeps
			// its rows because of IF NOT EXISTS.
			insertEntries(db, mDefaultEntries);
			// In a fresh ENTRIES table, AUTOINCREMENT gives the first inserted rows ids 1, 2, 3
			// and so on in insert order. With eight distinct seed texts, ids 1 to 8 are exactly
			// those entries, so the seeded template, flagged default with isDefault 1, points at
			// them in order.
			int defaultEntryIds[] = {1,2,3,4,5,6,7,8};
			insertTemplate(db, mDefaultTemplate, 1, defaultEntryIds);
		}
	}

    private final String DEBUGTAG = "GridDiary";
    
	/**
	 * Whatever the old and new versions are, all data is discarded and the schema is rebuilt by
	 * running onCreate again, which also reseeds the default entries and template.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//simply delete all the table and rebuild
		db.execSQL(PLAN_TABLE_DELETE);
		// Tables that reference ENTRIES are dropped before ENTRIES itself.
		db.execSQL(DIARY_TABLE_DELETE);
		db.execSQL(TEMPLATE_TABLE_DELETE);
		db.execSQL(ENTRY_TABLE_DELETE);
        onCreate(db);
	}

	/**
	 * Takes the database as a parameter because onCreate calls it while the helper is still
	 * opening, and calling getReadableDatabase from inside onCreate would be a recursive open.
	 * Returns the number of ENTRIES rows, hidden ones included.
	 */
	public int queryEntriesCount(SQLiteDatabase db)
	{
        Cursor cursor = db.query(ENTRY_TABLE_NAME, null, null, null, null, null, null);
        int cnt = cursor.getCount();
        
        cursor.close();
        
        return cnt;		
	}
	/**
	 * Appends one EntryData per ENTRIES row, visible or hidden, to data, and returns the number of
	 * rows read. Items already in data are kept.
	 */
	public int queryAllEntries(Collection<EntryData> data)
	{
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(ENTRY_TABLE_NAME, null, null, null, null, null, null);
        
        EntryData d;
        while(cursor.moveToNext())
        {
        	d = new EntryData();
        	d.id = cursor.getInt(cursor.getColumnIndex(KEY_ENTRY_ID));
            d.entryValue = cursor.getString(cursor.getColumnIndex(KEY_ENTRY_CONTENT));
            d.show = cursor.getInt(cursor.getColumnIndex(KEY_ENTRY_SHOW));
        	data.add(d);
        }
        int cnt = cursor.getCount();
        
        cursor.close();
        
        return cnt;
	}

	/**
	 * Appends only entries whose SHOW equals 1 and returns how many were added. SHOW is not
	 * selected, so show stays 0 in these objects even though they are visible.
	 */
	public int queryVisibleEntries(Collection<EntryData> data)
	{	
        SQLiteDatabase db = getReadableDatabase();
        String clms[] = {KEY_ENTRY_ID, KEY_ENTRY_CONTENT};
        String selectArgs[] = {"1"};
        Cursor cursor = db.query(ENTRY_TABLE_NAME, clms, KEY_ENTRY_SHOW + " = ?", selectArgs, null, null, null);
        
        EntryData d;
        while(cursor.moveToNext())
        {
            d = new EntryData();
            d.id = cursor.getInt(cursor.getColumnIndex(KEY_ENTRY_ID));
            d.entryValue = cursor.getString(cursor.getColumnIndex(KEY_ENTRY_CONTENT));
        	data.add(d);
        }
        int cnt = cursor.getCount();
        
        cursor.close();
        
        return cnt;
	}
	
	/**
	 * Returns the text of the entry with this id, or "" when no row has it, so a slot pointing at
	 * a missing entry reads as empty text.
	 */
	private String queryEntryByID(SQLiteDatabase db, int id)
	{
		String str = "";
        String clms[] = {KEY_ENTRY_CONTENT};
        String selectArgs[] = {Integer.toString(id)};
        Cursor cursor = db.query(ENTRY_TABLE_NAME, clms, KEY_ENTRY_ID + " = ?", selectArgs, null, null, null);
        
        // _ID is the primary key, so the loop runs at most once.
        while(cursor.moveToNext())
        	str = cursor.getString(cursor.getColumnIndex(KEY_ENTRY_CONTENT));
        
        cursor.close();
        
        return str;
	}
	
	/**
	 * Returns the id for this text, adding a row only when the text is new. An existing hidden
	 * entry is switched back to shown, so reusing a title makes it visible again. For a new row
	 * the id is whatever db.insert returns, which is -1 if the insert fails.
	 */
	public long insertEntry(String value)
	{
        SQLiteDatabase db = getWritableDatabase();
        
        long rowId;
        EntryData en = checkEntry(db, value);
		if(en != null)
		{
			// setEntryShowState opens its own writable database handle rather than using db.
			if(en.show == 0)
				setEntryShowState(value, 1);
			rowId = en.id;
		}
		else
		{	
	        ContentValues cv = new ContentValues();
	        cv.put(KEY_ENTRY_CONTENT, value);
	        cv.put(KEY_ENTRY_SHOW, "1");
			// New entries always start visible.
			rowId = db.insert(ENTRY_TABLE_NAME, null, cv);
		}
		
		return rowId;
	}	
	/**
	 * Same per-text logic as insertEntry but on the given database handle and without returning
	 * ids. onCreate uses it for the seed list; a text repeated in value is inserted once, because
	 * the second pass finds the first row.
	 */
	public void insertEntries(SQLiteDatabase db,String value[])
	{
		EntryData en;
		for(String v : value)
		{
			// Looked up again on every pass, so a row inserted earlier in this loop is seen.
			en = checkEntry(db,v);
			if(en != null)
			{
				if(en.show == 0)
					setEntryShowState(v, 1);
			}
			else
			{
		        ContentValues cv = new ContentValues();
		        cv.put(KEY_ENTRY_CONTENT, v);
		        cv.put(KEY_ENTRY_SHOW, "1");
		        db.insert(ENTRY_TABLE_NAME, null, cv);
			}
		}
	}
	
	/**
	 * Returns id and show for the row whose VALUE equals value exactly, or null when none.
	 * entryValue and count are left unset.
	 */
	private EntryData checkEntry(SQLiteDatabase db,String value)
	{
        String clms[] = {KEY_ENTRY_ID, KEY_ENTRY_SHOW};
        String selectArgs[] = {value};
        Cursor cursor = db.query(ENTRY_TABLE_NAME, clms, KEY_ENTRY_CONTENT + " = ?", selectArgs, null, null, null);
        EntryData data = null;
        // VALUE is UNIQUE, so at most one row comes back.
        while(cursor.moveToNext())
        {
        	data = new EntryData();
        	data.id = cursor.getInt(cursor.getColumnIndex(KEY_ENTRY_ID));
        	data.show = cursor.getInt(cursor.getColumnIndex(KEY_ENTRY_SHOW));
        }
        cursor.close();
        return data;
	}
	
	/**
	 * True when some entry, shown or hidden, has exactly this text.
	 */
	public boolean checkEntryByContent(String value)
	{
        SQLiteDatabase db = this.getReadableDatabase(); 
        EntryData entry = checkEntry(db, value);
        if(entry != null)
        	return true;
        return false;
	}
	
	/**
	 * Matches by text, so it changes at most one row and does nothing when the text is absent.
	 * Hiding with 0 keeps the row and its id for diaries that already use it.
	 */
	public void setEntryShowState(String value,int show)
	{
        SQLiteDatabase db = this.getWritableDatabase(); 
        String args[] = {value};
        ContentValues cv = new ContentValues();
        cv.put(KEY_ENTRY_SHOW, Integer.toString(show));
        db.update(ENTRY_TABLE_NAME, cv, KEY_ENTRY_CONTENT + " = ?", args);
	}

	/**
	 * entryIds needs eight items, one per slot in order. The row is added as given: isDefault 1
	 * does not clear other defaults, and a repeated name breaks the UNIQUE constraint, so
	 * db.insert adds nothing.
	 */
	public void insertTemplate(SQLiteDatabase db,String templateName,int isDefault,int entryIds[])
	{
		ContentValues cv = new ContentValues();
		cv.put(KEY_TEMPLATE_NAME, templateName);
		cv.put(KEY_TEMPLATE_ISDEFAULT, isDefault);

		cv.put(KEY_TEMPLATE_GRID1, entryIds[0]);
		cv.put(KEY_TEMPLATE_GRID2, entryIds[1]);
		cv.put(KEY_TEMPLATE_GRID3, entryIds[2]);
		cv.put(KEY_TEMPLATE_GRID4, entryIds[3]);
		cv.put(KEY_TEMPLATE_GRID5, entryIds[4]);
		cv.put(KEY_TEMPLATE_GRID6, entryIds[5]);
		cv.put(KEY_TEMPLATE_GRID7, entryIds[6]);
		cv.put(KEY_TEMPLATE_GRID8, entryIds[7]);
		db.insert(TEMPLATE_TABLE_NAME, null, cv);
	}
	
	/**
	 * Wrapper for callers outside onCreate that opens the writable database itself.
	 */
	public void insertTemplate(String templateName,int isDefault,int entryIds[])
	{
        SQLiteDatabase db = this.getWritableDatabase();
        insertTemplate(db, templateName, isDefault, entryIds);
	}

	/**
	 * Fills entryIds with the default template's eight entry ids and templateEntries with their
	 * texts, then returns true. Both arrays need room for eight items.
	 */
	public boolean getDefaultTemplateInfor(String templateEntries[],int entryIds[])
	{
		boolean res = false;
		
		SQLiteDatabase db = this.getReadableDatabase();
        String where = KEY_TEMPLATE_ISDEFAULT + " = ?";
        String[] selectArgs = {"1"};
        Cursor cursor = db.query(TEMPLATE_TABLE_NAME, null, where, selectArgs, null, null, null);
        // Requires exactly one default row. With none, or with several, it returns false and
        // leaves both arrays untouched.
        if(cursor.getCount() == 1)
        {
        	cursor.moveToFirst();
    		entryIds[0] = cursor.getInt(cursor.getColumnIndex(KEY_TEMPLATE_GRID1));
    		entryIds[1] = cursor.getInt(cursor.getColumnIndex(KEY_TEMPLATE_GRID2));
    		entryIds[2] = cursor.getInt(cursor.getColumnIndex(KEY_TEMPLATE_GRID3));
    		entryIds[3] = cursor.getInt(cursor.getColumnIndex(KEY_TEMPLATE_GRID4));
    		entryIds[4] = cursor.getInt(cursor.getColumnIndex(KEY_TEMPLATE_GRID5));
    		entryIds[5] = cursor.getInt(cursor.getColumnIndex(KEY_TEMPLATE_GRID6));
    		entryIds[6] = cursor.getInt(cursor.getColumnIndex(KEY_TEMPLATE_GRID7));
    		entryIds[7] = cursor.getInt(cursor.getColumnIndex(KEY_TEMPLATE_GRID8));
        	
    		templateEntries[0] = queryEntryByID(db, entryIds[0]);
    		templateEntries[1] = queryEntryByID(db, entryIds[1]);
    		templateEntries[2] = queryEntryByID(db, entryIds[2]);
    		templateEntries[3] = queryEntryByID(db, entryIds[3]);
    		templateEntries[4] = queryEntryByID(db, entryIds[4]);
    		templateEntries[5] = queryEntryByID(db, entryIds[5]);
    		templateEntries[6] = queryEntryByID(db, entryIds[6]);
    		templateEntries[7] = queryEntryByID(db, entryIds[7]);
 
    		res = true;
        }
        cursor.close();

        return res;
	}
	
	/**
	 * First clears ISDEFAULT on every other name, then sets it on this name, leaving at most one
	 * default. If no template has this name, the second update matches nothing and no template is
	 * default, so getDefaultTemplateInfor then returns false.
	 */
	public void setDefaultTemplate(String templateName)
	{
        SQLiteDatabase db = this.getWritableDatabase();
        String[] args = {templateName};
        ContentValues noDefault= new ContentValues();
        noDefault.put(KEY_TEMPLATE_ISDEFAULT, 0);
        // Rows with a NULL NAME are not matched by != and keep their flag.
        db.update(TEMPLATE_TABLE_NAME, noDefault, KEY_TEMPLATE_NAME+"!=?",args);
        ContentValues isDefault= new ContentValues();
        isDefault.put(KEY_TEMPLATE_ISDEFAULT, 1);
        db.update(TEMPLATE_TABLE_NAME, isDefault, KEY_TEMPLATE_NAME+"=?",args);
	}
	
	/**
	 * Same fill as getDefaultTemplateInfor, but selects the row by name. NAME is UNIQUE, so the
	 * result is false only when the name is absent, and the arrays are then left as they were.
	 */
	public boolean getNamedTemplateInfor(String templateName,String templateEntries[],int entryIds[])
	{
		boolean res = false;
		
		SQLiteDatabase db = this.getReadableDatabase();
        String where = KEY_TEMPLATE_NAME + " = ?";
        String[] selectArgs = {templateName};
        Cursor cursor = db.query(TEMPLATE_TABLE_NAME, null, where, selectArgs, null, null, null);
        if(cursor.getCount() == 1)
        {
        	cursor.moveToFirst();
    		entryIds[0] = cursor.getInt(cursor.getColumnIndex(KEY_TEMPLATE_GRID1));
    		entryIds[1] = cursor.getInt(cursor.getColumnIndex(KEY_TEMPLATE_GRID2));
    		entryIds[2] = cursor.getInt(cursor.getColumnIndex(KEY_TEMPLATE_GRID3));
    		entryIds[3] = cursor.getInt(cursor.getColumnIndex(KEY_TEMPLATE_GRID4));
    		entryIds[4] = cursor.getInt(cursor.getColumnIndex(KEY_TEMPLATE_GRID5));
    		entryIds[5] = cursor.getInt(cursor.getColumnIndex(KEY_TEMPLATE_GRID6));
    		entryIds[6] = cursor.getInt(cursor.getColumnIndex(KEY_TEMPLATE_GRID7));
    		entryIds[7] = cursor.getInt(cursor.getColumnIndex(KEY_TEMPLATE_GRID8));
        	
    		templateEntries[0] = queryEntryByID(db, entryIds[0]);
    		templateEntries[1] = queryEntryByID(db, entryIds[1]);
    		templateEntries[2] = queryEntryByID(db, entryIds[2]);
    		templateEntries[3] = queryEntryByID(db, entryIds[3]);
    		templateEntries[4] = queryEntryByID(db, entryIds[4]);
    		templateEntries[5] = queryEntryByID(db, entryIds[5]);
    		templateEntries[6] = queryEntryByID(db, entryIds[6]);
    		templateEntries[7] = queryEntryByID(db, entryIds[7]);
 
    		res = true;
        }
        cursor.close();

        return res;
	}
	
	/**
	 * True when a template with this exact name exists.
	 */
	public boolean checkNamedTemplate(String templateName)
	{
		boolean res = false;
		
		SQLiteDatabase db = this.getReadableDatabase();
        String where = KEY_TEMPLATE_NAME + " = ?";
        String[] selectArgs = {templateName};
        Cursor cursor = db.query(TEMPLATE_TABLE_NAME, null, where, selectArgs, null, null, null);
        if(cursor.getCount() == 1)
        {
        	res = true;
        }
        cursor.close();

        return res;
	}
	
	/**
	 * Appends every template name to templates, in the order the table returns them, and returns
	 * how many were added.
	 */
	public int queryAllTemplate(Collection<String> templates)
	{
        SQLiteDatabase db = getReadableDatabase();
        
        String[] clms = {KEY_TEMPLATE_NAME};
        Cursor cursor = db.query(TEMPLATE_TABLE_NAME, clms, null, null, null, null, null);
        
        while(cursor.moveToNext())
        	templates.add(cursor.getString(cursor.getColumnIndex(KEY_TEMPLATE_NAME)));
        
        int cnt = cursor.getCount();
        
        cursor.close();
        
        return cnt;
	}
	
	/**
	 * time is a yyyymmdd string such as "20240307"; SQLite turns the digit text into a number to
	 * compare it with the integer DATE column. Returns how many diaries carry that date.
	 */
	public int getDiaryCountByDay(String time)
	{
		int cnt = 0;
        SQLiteDatabase db = getReadableDatabase();
        
        String[] clms = {"COUNT("+KEY_DIARY_ID+")"};
        String[] selectArgs = {String.valueOf(time)};
        
        Cursor cursor = db.query(DIARY_TABLE_NAME, clms, KEY_DIARY_DATE+"=?", selectArgs, null, null, null);
        if(cursor.moveToFirst())
        	cnt = cursor.getInt(cursor.getColumnIndex(clms[0]));
        
        cursor.close();
        
        return cnt;		
	}
	
	/**
	 * With several diaries on the same date, the one with the greatest EDITTIME, meaning the last
	 * written, decides the result; 0 is returned when the date has no diary.
	 */
	public int getLatestDiaryWeatherByDay(String time)
	{
		int wea = 0;
        SQLiteDatabase db = getReadableDatabase();
        
        String[] clms = {KEY_DIARY_WEATHER};
        String[] selectArgs = {String.valueOf(time)};
        
        Cursor cursor = db.query(DIARY_TABLE_NAME, clms, KEY_DIARY_DATE+"=?", selectArgs, null, null, KEY_DIARY_EDITTIME+" DESC");//get the latest one
        
        if(cursor.moveToFirst())
        	wea = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_WEATHER));
        
        cursor.close();
        
        return wea;		
	}
	
	/**
	 * Mood counterpart of getLatestDiaryWeatherByDay, with the same latest-edit rule and 0 when
	 * the date has none.
	 */
	public int getLatestDiaryMoodByDay(String time)
	{
		int mood = 0;
        SQLiteDatabase db = getReadableDatabase();
        
        String[] clms = {KEY_DIARY_MOOD};
        String[] selectArgs = {String.valueOf(time)};
        
        Cursor cursor = db.query(DIARY_TABLE_NAME, clms, KEY_DIARY_DATE+"=?", selectArgs, null, null, KEY_DIARY_EDITTIME+" DESC");//get the latest one
        if(cursor.moveToFirst())
        	mood = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_MOOD));
        
        cursor.close();
        
        return mood;		
	}
	
	/**
	 * Returns 0 both when the date has no diary and when it has more than one, so callers cannot
	 * tell those two cases apart. Diary ids start at 1, so 0 is never a real id.
	 */
	public int getDiaryIDByDay(String time)
	{
		int id = 0;
        SQLiteDatabase db = getReadableDatabase();
        
        String[] clms = {KEY_DIARY_ID};
        String[] selectArgs = {String.valueOf(time)};
        
        Cursor cursor = db.query(DIARY_TABLE_NAME, clms, KEY_DIARY_DATE+"=?", selectArgs, null, null, null);//the id is returned only when the day has exactly one diary
        int count = cursor.getCount();
        if(count == 1)
        {
     		cursor.moveToFirst();
     		id = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_ID));
     		cursor.close();
        }
        cursor.close();
        
        return id;		
	}
	
	/**
	 * Returns the largest diary id below id, which steps backward through diaries in insert order,
	 * not date order.
	 */
	public int getPrevDiaryID(int id)
	{
		int pid = 0;
        SQLiteDatabase db = getReadableDatabase();
        
        String[] clms = {"MAX("+KEY_DIARY_ID+")"};
        String[] selectArgs = {Integer.toString(id)};
        
        Cursor cursor = db.query(DIARY_TABLE_NAME, clms, KEY_DIARY_ID+"<?", selectArgs, null, null, null);
        // An aggregate query yields exactly one row even when nothing matches, so this check
        // always passes; when no smaller id exists that row's value is SQL NULL.
        if(cursor.getCount() > 0)
        {
        	cursor.moveToFirst();
     		pid = cursor.getInt(cursor.getColumnIndex(clms[0]));
        }
        
        cursor.close();
        
        return pid;		
	}
	
	/**
	 * Mirror of getPrevDiaryID: the smallest id above id, with the same one-row aggregate result
	 * and a NULL value when there is no later diary.
	 */
	public int getNextDiaryID(int id)
	{
		int nid = 0;
        SQLiteDatabase db = getReadableDatabase();
        
        String[] clms = {"MIN("+KEY_DIARY_ID+")"};
        String[] selectArgs = {Integer.toString(id)};
        
        Cursor cursor = db.query(DIARY_TABLE_NAME, clms, KEY_DIARY_ID+">?", selectArgs, null, null, null);
        if(cursor.getCount() > 0)
        {
        	cursor.moveToFirst();
     		nid = cursor.getInt(cursor.getColumnIndex(clms[0]));
        }
        
        cursor.close();
        
        return nid;		
	}
	
	/**
	 * Removes only the DIARY row; the entries and templates it referred to remain.
	 */
	public void deleteDiaryByID(int id)
	{
		SQLiteDatabase db = getWritableDatabase();
        String[] whereArgs = {Integer.toString(id)};
        db.delete(DIARY_TABLE_NAME, KEY_DIARY_ID+"=?", whereArgs);
	}
	
	/**
	 * Three cases based on which bounds are given: both bounds select an inclusive DATE range,
	 * startTime alone selects that single date, and neither returns every diary. Results are
	 * ordered by DATE. Only endTime without startTime returns 0 with no query. For March 2024,
	 * pass "20240301" and "20240331".
	 */
	public int getDiarysByTime(String startTime,String endTime,DiarysMainInfo info)
	{
		SQLiteDatabase db = getReadableDatabase();
		String[] clms = {KEY_DIARY_NAME,KEY_DIARY_ID,KEY_DIARY_WEATHER,KEY_DIARY_MOOD};
        Cursor cursor;
        if(startTime!= null && endTime!= null)//both are not null
        {
        	String[] timeArgs = {startTime, endTime};
        	cursor = db.query(DIARY_TABLE_NAME, clms, KEY_DIARY_DATE+">=? and " +KEY_DIARY_DATE +"<=?", timeArgs, null, null, KEY_DIARY_DATE);
        }
        else if(startTime!= null && endTime== null)// startTime is not null,end == null
        {
        	String[] timeArgs = {startTime};
        	cursor = db.query(DIARY_TABLE_NAME, clms, KEY_DIARY_DATE+"=?", timeArgs, null, null, KEY_DIARY_DATE);
        }
        else if(startTime == null&& endTime == null)//start = null,end == null
        {
        	cursor = db.query(DIARY_TABLE_NAME, clms, null, null, null, null, KEY_DIARY_DATE);
        }
        else return 0;
        
        int cnt = cursor.getCount();
        // The four arrays are allocated at exactly cnt items and replace any earlier ones in info.
        // With no match they are not touched, so a reused info may still hold old arrays; the
        // return value is the count to trust.
        if(cnt > 0)
        {
        	info.names = new String[cnt];
        	info.ids = new int[cnt];
        	info.weas = new int[cnt];
        	info.moods = new int[cnt];
        	int i=0;
            // The cursor starts before the first row, so moveToNext reaches row 0 on the first
            // pass and i stays in step with the arrays.
            while(cursor.moveToNext())
            {
            	info.names[i] = cursor.getString(cursor.getColumnIndex(KEY_DIARY_NAME));
            	info.ids[i] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_ID));
            	info.weas[i] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_WEATHER));
            	info.moods[i] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_MOOD));
            	i++;
            }
        }
        
        cursor.close();
        
        return cnt;
	}
	
	/**
	 * Same three bound cases as getDiarysByTime, but returns COUNT(_ID) instead of the rows.
	 */
	public int getDiarysCountByTime(String startTime,String endTime)
	{
		SQLiteDatabase db = getReadableDatabase();
		String[] clms = {"COUNT("+KEY_DIARY_ID+")"};
        Cursor cursor;
        if(startTime!= null && endTime!= null)//both are not null
        {
        	String[] timeArgs = {startTime, endTime};
        	cursor = db.query(DIARY_TABLE_NAME, clms, KEY_DIARY_DATE+">=? and " +KEY_DIARY_DATE +"<=?", timeArgs, null, null, null);
        }
        else if(startTime!= null && endTime== null)// startTime is not null,end == null
        {
        	String[] timeArgs = {startTime};
        	cursor = db.query(DIARY_TABLE_NAME, clms, KEY_DIARY_DATE+"=?", timeArgs, null, null, null);
        }
        else if(startTime == null&& endTime == null)//start = null,end == null
        {
        	cursor = db.query(DIARY_TABLE_NAME, clms, null, null, null, null, null);
        }
        else return 0;
        
        // The COUNT query returns one row, so this row count is 1; the real count comes from that
        // row's value on the next line.
        int cnt = cursor.getCount();
        if(cnt > 0)
        {
            cursor.moveToFirst();
        	cnt = cursor.getInt(cursor.getColumnIndex(clms[0]));
        }
        
        cursor.close();
        
        return cnt;
	}
	/**
	 * The current time as "yyyy-mm-dd hh:mm:ss", the EDITTIME of every write, so the
	 * latest-diary queries sort this text in time order.
	 */
	private static String editTime()
	{
		// %tF prints the date as yyyy-mm-dd, and %<tT prints hh:mm:ss from the same Calendar
		// argument, so both halves come from one instant.
		return String.format("%tF %<tT", Calendar.getInstance());
	}

	//insert a new diary to the database
	public void insertDiary(String name, int year, int month, int day, int weather,int mood, int entryIDs[], String values[]) {
		// entryIDs and values need eight items each. An empty or null name leaves the NAME as just
		// the date digits.
		SQLiteDatabase db = this.getWritableDatabase(); 
		ContentValues cv = new ContentValues();
		
		// For year 2024, month 3, day 7 this gives "20240307". The year needs four digits: %4d
		// pads a shorter year with spaces, and Integer.parseInt rejects those.
		String dateStr = String.format("%4d%02d%02d", year, month, day);
		String diaryName = dateStr;
		// With name "trip" the stored NAME becomes "20240307[trip]"; the first eight characters
		// are always the date, which getDiaryInforByID parses back.
		if(name != null && name.length() > 0)
			diaryName = String.format("%s[%s]", dateStr ,name);
		cv.put(KEY_DIARY_NAME, diaryName);
		int theDay = Integer.parseInt(dateStr);
		cv.put(KEY_DIARY_DATE, theDay);//the date as yyyymmdd, the name is yyyymmdd or yyyymmdd[name]
		
		cv.put(KEY_DIARY_EDITTIME, editTime());
		
		cv.put(KEY_DIARY_WEATHER, weather);
		cv.put(KEY_DIARY_MOOD, mood);
		
		cv.put(KEY_DIARY_GRID1_ENTRYID, entryIDs[0]);
		cv.put(KEY_DIARY_GRID1_CONTENT, values[0]);
		
		cv.put(KEY_DIARY_GRID2_ENTRYID, entryIDs[1]);
		cv.put(KEY_DIARY_GRID2_CONTENT, values[1]);

		cv.put(KEY_DIARY_GRID3_ENTRYID, entryIDs[2]);
		cv.put(KEY_DIARY_GRID3_CONTENT, values[2]);

		cv.put(KEY_DIARY_GRID4_ENTRYID, entryIDs[3]);
		cv.put(KEY_DIARY_GRID4_CONTENT, values[3]);

		cv.put(KEY_DIARY_GRID5_ENTRYID, entryIDs[4]);
		cv.put(KEY_DIARY_GRID5_CONTENT, values[4]);

		cv.put(KEY_DIARY_GRID6_ENTRYID, entryIDs[5]);
		cv.put(KEY_DIARY_GRID6_CONTENT, values[5]);

		cv.put(KEY_DIARY_GRID7_ENTRYID, entryIDs[6]);
		cv.put(KEY_DIARY_GRID7_CONTENT, values[6]);

		cv.put(KEY_DIARY_GRID8_ENTRYID, entryIDs[7]);
		cv.put(KEY_DIARY_GRID8_CONTENT, values[7]);

		db.insert(DIARY_TABLE_NAME, null, cv);
	}
	
	/**
	 * Used only by restoreAllDiary. It keeps infor.name as given and turns each title text into an
	 * entry id through insertEntry, so restored diaries point at current entries whatever ids they
	 * had before. EDITTIME becomes the restore time.
	 */
	private void insertDiary(DiaryData infor)
	{
		SQLiteDatabase db = this.getWritableDatabase(); 
		ContentValues cv = new ContentValues();
		
		cv.put(KEY_DIARY_NAME, infor.name);
		cv.put(KEY_DIARY_DATE, Integer.parseInt(String.format("%4d%02d%02d", infor.year, infor.month, infor.day)));//the date as yyyymmdd
		
		cv.put(KEY_DIARY_EDITTIME, editTime());
		
		cv.put(KEY_DIARY_WEATHER, infor.weather);
		cv.put(KEY_DIARY_MOOD, infor.mood);
		
		// insertEntry may add a title missing from ENTRIES or make a hidden one visible again; the
		// returned id is stored in the slot.
		long entryId = insertEntry(infor.titles[0]);
		cv.put(KEY_DIARY_GRID1_ENTRYID, entryId);
		cv.put(KEY_DIARY_GRID1_CONTENT, infor.values[0]);
		
		entryId = insertEntry(infor.titles[1]);
		cv.put(KEY_DIARY_GRID2_ENTRYID, entryId);
		cv.put(KEY_DIARY_GRID2_CONTENT, infor.values[1]);
		entryId = insertEntry(infor.titles[2]);
		cv.put(KEY_DIARY_GRID3_ENTRYID, entryId);
		cv.put(KEY_DIARY_GRID3_CONTENT, infor.values[2]);
		entryId = insertEntry(infor.titles[3]);
		cv.put(KEY_DIARY_GRID4_ENTRYID, entryId);
		cv.put(KEY_DIARY_GRID4_CONTENT, infor.values[3]);
		entryId = insertEntry(infor.titles[4]);
		cv.put(KEY_DIARY_GRID5_ENTRYID, entryId);
		cv.put(KEY_DIARY_GRID5_CONTENT, infor.values[4]);
		entryId = insertEntry(infor.titles[5]);
		cv.put(KEY_DIARY_GRID6_ENTRYID, entryId);
		cv.put(KEY_DIARY_GRID6_CONTENT, infor.values[5]);
		entryId = insertEntry(infor.titles[6]);
		cv.put(KEY_DIARY_GRID7_ENTRYID, entryId);
		cv.put(KEY_DIARY_GRID7_CONTENT, infor.values[6]);
		entryId = insertEntry(infor.titles[7]);
		cv.put(KEY_DIARY_GRID8_ENTRYID, entryId);
		cv.put(KEY_DIARY_GRID8_CONTENT, infor.values[7]);

		db.insert(DIARY_TABLE_NAME, null, cv);
	}
	
	/**
	 * NAME's yyyymmdd prefix is rewritten to the new date and its [suffix] kept, since
	 * getDiaryInforByID reads year, month and day from that prefix. entryIDs and values need
	 * eight items each.
	 */
	public void updateDiary(int id, int year, int month, int day, int weather,int mood, int entryIDs[], String values[]) {
		SQLiteDatabase db = this.getWritableDatabase(); 
		ContentValues cv = new ContentValues();
		
		// The same yyyymmdd string is used twice: as the integer DATE, and as the new prefix for
		// NAME in the statement after the update.
		String dateStr = String.format("%4d%02d%02d", year, month, day);
		cv.put(KEY_DIARY_DATE,  Integer.parseInt(dateStr));
		
		cv.put(KEY_DIARY_EDITTIME, editTime());
		
		cv.put(KEY_DIARY_WEATHER, weather);
		cv.put(KEY_DIARY_MOOD, mood);
		
		cv.put(KEY_DIARY_GRID1_ENTRYID, entryIDs[0]);
		cv.put(KEY_DIARY_GRID1_CONTENT, values[0]);
		
		cv.put(KEY_DIARY_GRID2_ENTRYID, entryIDs[1]);
		cv.put(KEY_DIARY_GRID2_CONTENT, values[1]);
		cv.put(KEY_DIARY_GRID3_ENTRYID, entryIDs[2]);
		cv.put(KEY_DIARY_GRID3_CONTENT, values[2]);
		cv.put(KEY_DIARY_GRID4_ENTRYID, entryIDs[3]);
		cv.put(KEY_DIARY_GRID4_CONTENT, values[3]);
		cv.put(KEY_DIARY_GRID5_ENTRYID, entryIDs[4]);
		cv.put(KEY_DIARY_GRID5_CONTENT, values[4]);
		cv.put(KEY_DIARY_GRID6_ENTRYID, entryIDs[5]);
		cv.put(KEY_DIARY_GRID6_CONTENT, values[5]);
		cv.put(KEY_DIARY_GRID7_ENTRYID, entryIDs[6]);
		cv.put(KEY_DIARY_GRID7_CONTENT, values[6]);
		cv.put(KEY_DIARY_GRID8_ENTRYID, entryIDs[7]);
		cv.put(KEY_DIARY_GRID8_CONTENT, values[7]);
        String[] selectArgs = {Integer.toString(id)};
		db.update(DIARY_TABLE_NAME, cv, KEY_DIARY_ID+"=?", selectArgs);
		// substr is 1-based, so substr(NAME, 9) is everything after the eight date digits.
		// Example: NAME "20240307[trip]" with new date 2024-03-09 becomes "20240309" || "[trip]" =
		// "20240309[trip]". A NAME of only the date gets an empty suffix.
		db.execSQL("UPDATE " + DIARY_TABLE_NAME + " SET " + KEY_DIARY_NAME + "=?||substr(" + KEY_DIARY_NAME + ",9) WHERE " + KEY_DIARY_ID + "=?",
				new Object[]{dateStr, id});
	}
	
	/**
	 * Fills infor from the diary with this id and returns true, or returns false when no row has
	 * it and leaves infor untouched. Each of the eight titles needs its own lookup in ENTRIES.
	 */
	public boolean getDiaryInforByID(int id, DiaryData infor)
	{
		boolean res = false;
		
		SQLiteDatabase db = this.getReadableDatabase();
        String[] selectArgs = {Integer.toString(id)};
        Cursor cursor = db.query(DIARY_TABLE_NAME, null, KEY_DIARY_ID+"=?", selectArgs, null, null, null);
        // _ID is the primary key, so at most one row matches.
        if(cursor.getCount() > 0)
        {
        	cursor.moveToFirst();
        	infor.titleIds = new int[8];
        	infor.titles = new String[8];
        	infor.values = new String[8];
        	
     		infor.name = cursor.getString(cursor.getColumnIndex(KEY_DIARY_NAME));
     		// The date fields come from the NAME prefix, not from DATE. "20240307[trip]" gives
     		// year 2024, month 3, day 7. A NAME shorter than eight characters or without leading
     		// digits throws here.
     		infor.year = Integer.parseInt(infor.name.substring(0, 4));
     		infor.month = Integer.parseInt(infor.name.substring(4, 6));
     		infor.day = Integer.parseInt(infor.name.substring(6, 8));
     		infor.weather = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_WEATHER));
     		infor.mood = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_MOOD));
     		
        	infor.titleIds[0] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_GRID1_ENTRYID));
     		infor.titles[0] = queryEntryByID(db, infor.titleIds[0]);
        	infor.titleIds[1] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_GRID2_ENTRYID));
     		infor.titles[1] = queryEntryByID(db, infor.titleIds[1]);

        	infor.titleIds[2] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_GRID3_ENTRYID));
     		infor.titles[2] = queryEntryByID(db, infor.titleIds[2]);
     		
        	infor.titleIds[3] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_GRID4_ENTRYID));
     		infor.titles[3] = queryEntryByID(db, infor.titleIds[3]);

        	infor.titleIds[4] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_GRID5_ENTRYID));
     		infor.titles[4] = queryEntryByID(db, infor.titleIds[4]);

        	infor.titleIds[5] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_GRID6_ENTRYID));
     		infor.titles[5] = queryEntryByID(db, infor.titleIds[5]);

        	infor.titleIds[6] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_GRID7_ENTRYID));
     		infor.titles[6] = queryEntryByID(db, infor.titleIds[6]);

        	infor.titleIds[7] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_GRID8_ENTRYID));
     		infor.titles[7] = queryEntryByID(db, infor.titleIds[7]);
        	
        	infor.values[0] = cursor.getString(cursor.getColumnIndex(KEY_DIARY_GRID1_CONTENT));
        	infor.values[1] = cursor.getString(cursor.getColumnIndex(KEY_DIARY_GRID2_CONTENT));
        	infor.values[2] = cursor.getString(cursor.getColumnIndex(KEY_DIARY_GRID3_CONTENT));
        	infor.values[3] = cursor.getString(cursor.getColumnIndex(KEY_DIARY_GRID4_CONTENT));
        	infor.values[4] = cursor.getString(cursor.getColumnIndex(KEY_DIARY_GRID5_CONTENT));
        	infor.values[5] = cursor.getString(cursor.getColumnIndex(KEY_DIARY_GRID6_CONTENT));
        	infor.values[6] = cursor.getString(cursor.getColumnIndex(KEY_DIARY_GRID7_CONTENT));
        	infor.values[7] = cursor.getString(cursor.getColumnIndex(KEY_DIARY_GRID8_CONTENT));
 
     		res = true;
        }
        cursor.close();

        return res;
	}

	/**
	 * Builds one full DiaryData per DIARY row, in the order the table returns them, with the same
	 * NAME parsing and eight title lookups as getDiaryInforByID. This is what restoreAllDiary
	 * expects back.
	 */
	public int getAllDiaryInfor(List<DiaryData> data)
	{
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(DIARY_TABLE_NAME, null, null, null, null, null, null);
        
        DiaryData infor;
        while(cursor.moveToNext())
        {
        	infor = new DiaryData();
        	
        	infor.titleIds = new int[8];
        	infor.titles = new String[8];
        	infor.values = new String[8];
        	
     		infor.name = cursor.getString(cursor.getColumnIndex(KEY_DIARY_NAME));
     		infor.year = Integer.parseInt(infor.name.substring(0, 4));
     		infor.month = Integer.parseInt(infor.name.substring(4, 6));
     		infor.day = Integer.parseInt(infor.name.substring(6, 8));
     		infor.weather = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_WEATHER));
     		infor.mood = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_MOOD));
     		
        	infor.titleIds[0] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_GRID1_ENTRYID));
     		infor.titles[0] = queryEntryByID(db, infor.titleIds[0]);
        	infor.titleIds[1] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_GRID2_ENTRYID));
     		infor.titles[1] = queryEntryByID(db, infor.titleIds[1]);

        	infor.titleIds[2] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_GRID3_ENTRYID));
     		infor.titles[2] = queryEntryByID(db, infor.titleIds[2]);
     		
        	infor.titleIds[3] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_GRID4_ENTRYID));
     		infor.titles[3] = queryEntryByID(db, infor.titleIds[3]);

        	infor.titleIds[4] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_GRID5_ENTRYID));
     		infor.titles[4] = queryEntryByID(db, infor.titleIds[4]);

        	infor.titleIds[5] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_GRID6_ENTRYID));
     		infor.titles[5] = queryEntryByID(db, infor.titleIds[5]);

        	infor.titleIds[6] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_GRID7_ENTRYID));
     		infor.titles[6] = queryEntryByID(db, infor.titleIds[6]);

        	infor.titleIds[7] = cursor.getInt(cursor.getColumnIndex(KEY_DIARY_GRID8_ENTRYID));
     		infor.titles[7] = queryEntryByID(db, infor.titleIds[7]);
        	
        	infor.values[0] = cursor.getString(cursor.getColumnIndex(KEY_DIARY_GRID1_CONTENT));
        	infor.values[1] = cursor.getString(cursor.getColumnIndex(KEY_DIARY_GRID2_CONTENT));
        	infor.values[2] = cursor.getString(cursor.getColumnIndex(KEY_DIARY_GRID3_CONTENT));
        	infor.values[3] = cursor.getString(cursor.getColumnIndex(KEY_DIARY_GRID4_CONTENT));
        	infor.values[4] = cursor.getString(cursor.getColumnIndex(KEY_DIARY_GRID5_CONTENT));
        	infor.values[5] = cursor.getString(cursor.getColumnIndex(KEY_DIARY_GRID6_CONTENT));
        	infor.values[6] = cursor.getString(cursor.getColumnIndex(KEY_DIARY_GRID7_CONTENT));
        	infor.values[7] = cursor.getString(cursor.getColumnIndex(KEY_DIARY_GRID8_CONTENT));
        	
        	data.add(infor);
        }
        cursor.close();
        // Returns the list size, which includes any items data held before the call.
        return data.size();
	}

	/**
	 * Collects every grid slot in the time range that uses entry id, together with its diary's
	 * NAME. Because an entry can sit in any of the eight slot columns, eight queries run, one per
	 * column. Results are grouped by slot, GRID1 matches first, not by date, and are appended
	 * after anything already in contents.
	 */
	public int getContentByEntryID(List<EntryContent>contents,int id, String startTime, String endTime)
	{
        SQLiteDatabase db = getReadableDatabase();
        String idStr = Integer.toString(id);
        String[] whereArgs = {idStr};
        // whereArgs is rebuilt to match the time clause: only the id with no bounds, id plus one
        // date for a single day, or id plus two dates for a range. Bounds work as in
        // getDiarysByTime.
        String timePart = "";
        if(startTime!= null && endTime!= null)//both are not null
        {
            timePart = " and " + KEY_DIARY_DATE+">=? and " +KEY_DIARY_DATE +"<=?";
            whereArgs = new String[]{idStr, startTime, endTime};
        }
        else if(startTime!= null && endTime== null)// startTime is not null,end == null
        {
        	timePart = " and "+KEY_DIARY_DATE+"=?";
        	whereArgs = new String[]{idStr, startTime};
        }
        else if(startTime == null&& endTime == null)//start = null,end == null
        {
        }
        else return 0;
        
        final String[] clms1 = {KEY_DIARY_NAME, KEY_DIARY_GRID1_CONTENT};
        // In '?' the quotes make it a one-character text literal, not a bound parameter, so it
        // takes no item from whereArgs. Slots whose text is exactly ? are skipped. A NULL text is
        // skipped too, because NULL != '?' is not true in SQL.
        Cursor cursor = db.query(DIARY_TABLE_NAME, clms1,KEY_DIARY_GRID1_ENTRYID+"=? and "+KEY_DIARY_GRID1_CONTENT+"!='?'" + timePart, whereArgs, null, null, null);
        EntryContent oneData;
        while(cursor.moveToNext())
        {
        	oneData = new EntryContent();
        	oneData.name = cursor.getString(cursor.getColumnIndex(clms1[0]));
        	oneData.content = cursor.getString(cursor.getColumnIndex(clms1[1]));
        	contents.add(oneData);
        }
        cursor.close();
        
        final String[] clms2 = {KEY_DIARY_NAME, KEY_DIARY_GRID2_CONTENT};
        cursor = db.query(DIARY_TABLE_NAME, clms2,KEY_DIARY_GRID2_ENTRYID+"=? and "+KEY_DIARY_GRID2_CONTENT+"!='?'" + timePart, whereArgs, null, null, null);
        while(cursor.moveToNext())
        {
        	oneData = new EntryContent();
        	oneData.name = cursor.getString(cursor.getColumnIndex(clms2[0]));
        	oneData.content = cursor.getString(cursor.getColumnIndex(clms2[1]));
        	contents.add(oneData);
        }
        cursor.close();
        
        final String[] clms3 = {KEY_DIARY_NAME, KEY_DIARY_GRID3_CONTENT};
        cursor = db.query(DIARY_TABLE_NAME, clms3,KEY_DIARY_GRID3_ENTRYID+"=? and "+KEY_DIARY_GRID3_CONTENT+"!='?'" + timePart, whereArgs, null, null, null);
        while(cursor.moveToNext())
        {
        	oneData = new EntryContent();
        	oneData.name = cursor.getString(cursor.getColumnIndex(clms3[0]));
        	oneData.content = cursor.getString(cursor.getColumnIndex(clms3[1]));
        	contents.add(oneData);
        }
        cursor.close();
        
        final String[] clms4 = {KEY_DIARY_NAME,KEY_DIARY_GRID4_CONTENT};
        cursor = db.query(DIARY_TABLE_NAME, clms4,KEY_DIARY_GRID4_ENTRYID+"=? and "+KEY_DIARY_GRID4_CONTENT+"!='?'" + timePart, whereArgs, null, null, null);
        while(cursor.moveToNext())
        {
        	oneData = new EntryContent();
        	oneData.name = cursor.getString(cursor.getColumnIndex(clms4[0]));
        	oneData.content = cursor.getString(cursor.getColumnIndex(clms4[1]));
        	contents.add(oneData);
        }
        cursor.close();
        
        final String[] clms5 = {KEY_DIARY_NAME, KEY_DIARY_GRID5_CONTENT};
        cursor = db.query(DIARY_TABLE_NAME, clms5,KEY_DIARY_GRID5_ENTRYID+"=? and "+KEY_DIARY_GRID5_CONTENT+"!='?'" + timePart, whereArgs, null, null, null);
        while(cursor.moveToNext())
        {
        	oneData = new EntryContent();
        	oneData.name = cursor.getString(cursor.getColumnIndex(clms5[0]));
        	oneData.content = cursor.getString(cursor.getColumnIndex(clms5[1]));
        	contents.add(oneData);
        }
        cursor.close();
        
        final String[] clms6 = {KEY_DIARY_NAME, KEY_DIARY_GRID6_CONTENT};
        cursor = db.query(DIARY_TABLE_NAME, clms6,KEY_DIARY_GRID6_ENTRYID+"=? and "+KEY_DIARY_GRID6_CONTENT+"!='?'" + timePart, whereArgs, null, null, null);
        while(cursor.moveToNext())
        {
        	oneData = new EntryContent();
        	oneData.name = cursor.getString(cursor.getColumnIndex(clms6[0]));
        	oneData.content = cursor.getString(cursor.getColumnIndex(clms6[1]));
        	contents.add(oneData);
        }
        cursor.close();
        
        final String[] clms7 = {KEY_DIARY_NAME, KEY_DIARY_GRID7_CONTENT};
        cursor = db.query(DIARY_TABLE_NAME, clms7,KEY_DIARY_GRID7_ENTRYID+"=? and "+KEY_DIARY_GRID7_CONTENT+"!='?'" + timePart, whereArgs, null, null, null);
        while(cursor.moveToNext())
        {
        	oneData = new EntryContent();
        	oneData.name = cursor.getString(cursor.getColumnIndex(clms7[0]));
        	oneData.content = cursor.getString(cursor.getColumnIndex(clms7[1]));
        	contents.add(oneData);
        }
        cursor.close();
        
        final String[] clms8 = {KEY_DIARY_NAME, KEY_DIARY_GRID8_CONTENT};
        cursor = db.query(DIARY_TABLE_NAME, clms8,KEY_DIARY_GRID8_ENTRYID+"=? and "+KEY_DIARY_GRID8_CONTENT+"!='?'" + timePart, whereArgs, null, null, null);
        while(cursor.moveToNext())
        {
        	oneData = new EntryContent();
        	oneData.name = cursor.getString(cursor.getColumnIndex(clms8[0]));
        	oneData.content = cursor.getString(cursor.getColumnIndex(clms8[1]));
        	contents.add(oneData);
        }
        cursor.close();
        
        // The return is the size of the whole list, including items the caller passed in.
        return contents.size();
	}
	
	/**
	 * Adds up COUNT over the same eight per-slot conditions as getContentByEntryID, so it counts
	 * slots, not diaries. Example: an entry in GRID1 of two diaries and in GRID5 of one gives 2 +
	 * 1 = 3, and a diary using the entry in two slots counts twice.
	 */
	private int getCountByEntryID(int id,String startTime,String endTime)
	{
		int cnt = 0;
		
        SQLiteDatabase db = getReadableDatabase();
        
        String[] clms = {"COUNT("+KEY_DIARY_ID+")"};
        String idStr = Integer.toString(id);
        String[] whereArgs = {idStr};
        
        String timePart = "";
        if(startTime!= null && endTime!= null)//both are not null
        {
            timePart = " and " + KEY_DIARY_DATE+">=? and " +KEY_DIARY_DATE +"<=?";
            whereArgs = new String[]{idStr, startTime, endTime};
        }
        else if(startTime!= null && endTime== null)// startTime is not null,end == null
        {
        	timePart = " and "+KEY_DIARY_DATE+"=?";
        	whereArgs = new String[]{idStr, startTime};
        }
        else if(startTime == null&& endTime == null)//start = null,end == null
        {
        }
        else return 0;
        
        // The quoted '?' is text, not a placeholder, so whereArgs holds only the id and the time
        // bounds, as in getContentByEntryID.
        Cursor cursor = db.query(DIARY_TABLE_NAME, clms,KEY_DIARY_GRID1_ENTRYID+"=? and "+KEY_DIARY_GRID1_CONTENT+"!='?'" + timePart, whereArgs, null, null, null);
        if(cursor.moveToFirst())
        	cnt += cursor.getInt(cursor.getColumnIndex(clms[0]));
        
        cursor.close();
        
        cursor = db.query(DIARY_TABLE_NAME, clms,KEY_DIARY_GRID2_ENTRYID+"=? and "+KEY_DIARY_GRID2_CONTENT+"!='?'" + timePart, whereArgs, null, null, null);
        if(cursor.moveToFirst())
        	cnt += cursor.getInt(cursor.getColumnIndex(clms[0]));
        
        cursor.close();
        
        cursor = db.query(DIARY_TABLE_NAME, clms,KEY_DIARY_GRID3_ENTRYID+"=? and "+KEY_DIARY_GRID3_CONTENT+"!='?'" + timePart, whereArgs, null, null, null);
        if(cursor.moveToFirst())
        	cnt += cursor.getInt(cursor.getColumnIndex(clms[0]));
        
        cursor.close();
        
        cursor = db.query(DIARY_TABLE_NAME, clms,KEY_DIARY_GRID4_ENTRYID+"=? and "+KEY_DIARY_GRID4_CONTENT+"!='?'" + timePart, whereArgs, null, null, null);
        if(cursor.moveToFirst())
        	cnt += cursor.getInt(cursor.getColumnIndex(clms[0]));
        
        cursor.close();
        
        cursor = db.query(DIARY_TABLE_NAME, clms,KEY_DIARY_GRID5_ENTRYID+"=? and "+KEY_DIARY_GRID5_CONTENT+"!='?'" + timePart, whereArgs, null, null, null);
        if(cursor.moveToFirst())
        	cnt += cursor.getInt(cursor.getColumnIndex(clms[0]));
        
        cursor.close();
        
        cursor = db.query(DIARY_TABLE_NAME, clms,KEY_DIARY_GRID6_ENTRYID+"=? and "+KEY_DIARY_GRID6_CONTENT+"!='?'" + timePart, whereArgs, null, null, null);
        if(cursor.moveToFirst())
        	cnt += cursor.getInt(cursor.getColumnIndex(clms[0]));
        
        cursor.close();
        
        cursor = db.query(DIARY_TABLE_NAME, clms,KEY_DIARY_GRID7_ENTRYID+"=? and "+KEY_DIARY_GRID7_CONTENT+"!='?'" + timePart, whereArgs, null, null, null);
        if(cursor.moveToFirst())
        	cnt += cursor.getInt(cursor.getColumnIndex(clms[0]));
        
        cursor.close();
        
        cursor = db.query(DIARY_TABLE_NAME, clms,KEY_DIARY_GRID8_ENTRYID+"=? and "+KEY_DIARY_GRID8_CONTENT+"!='?'" + timePart, whereArgs, null, null, null);
        if(cursor.moveToFirst())
        	cnt += cursor.getInt(cursor.getColumnIndex(clms[0]));
        
        cursor.close();
        
        // Returns 0 without any query when only endTime is given.
        return cnt;
	}
	/**
	 * Replaces all diaries with the given list. Rows are added one at a time with new ids and
	 * fresh EDITTIME values.
	 */
	public void restoreAllDiary(List<DiaryData> diaries)
	{
        SQLiteDatabase db = this.getWritableDatabase();
        // Every existing diary is deleted before inserting. No transaction is opened here, so a
        // failure partway through leaves only the diaries inserted so far.
        db.delete(DIARY_TABLE_NAME, null, null);
		for(int i=0;i<diaries.size();i++)
		{
			DiaryData data = diaries.get(i);
			// Each insert runs insertEntry for all eight titles, so entries named in the list that
			// are missing or hidden are added or shown again.
			insertDiary(data);
		}
	}
	
	/**
	 * Fills data with every entry and sets each item's count to the number of slots using that
	 * entry within the bounds. Bounds work as in getDiarysByTime. Each entry costs eight count
	 * queries.
	 */
	public int getAllEntriesSummery(List<EntryData> data,String startTime,String endTime)
	{
		// cnt is the number of ENTRIES rows appended, not the final size of data.
		int cnt = queryAllEntries(data);
		EntryData en;
        // The loop covers all of data, so items the caller passed in also get their count set from
        // their id.
        for(int i=0;i<data.size();i++)
        {
        	en = data.get(i);
        	en.count = getCountByEntryID(en.id, startTime, endTime);
        }
		return cnt;
	}
}
