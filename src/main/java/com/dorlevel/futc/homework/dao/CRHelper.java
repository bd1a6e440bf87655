/*
 * Owns the SQLite file cr.db, which holds the single table futcs, and offers an insert and a
 * delete on that table. Each method opens the writable database, runs one statement and closes it
 * again, so callers hold no connection between calls.
 */
package com.dorlevel.futc.homework.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CRHelper extends SQLiteOpenHelper {
	
	
	
	public CRHelper(Context context) {
		// The schema version is fixed at 1, so onUpgrade below only runs if this number is raised.
		super(context, "cr.db", null, 1);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sf=new StringBuffer();
		sf.append("CREATE TABLE futcs (");
		sf.append("_id INTEGER PRIMARY KEY,");
		sf.append("gradeId varchar(100),");
		sf.append("reason varchar(500),");
		sf.append("resourceCredits varchar(100),");
		sf.append("state varchar(50),");
		sf.append("submission varchar(50),");
		sf.append("volumes varchar(50),");
		// tid is unique: inserting a second row with the same tid fails, and SQLiteDatabase.insert
		// reports that as -1 rather than throwing.
		sf.append("tid  varchar(100) unique,");
		sf.append("publishingHouse varchar(500),");
		sf.append("transform varchar(50),");
		sf.append("title  varchar(500),");
		sf.append("cover varchar(500),");
		sf.append("subjectName varchar(500),");
		sf.append("description varchar(5000),");
		sf.append("name varchar(500),");
		sf.append("addDate varchar(500),");
		sf.append("transformFilePath varchar(500),");
		sf.append("visitsCount varchar(100),");
		sf.append("competence varchar(50),");
		sf.append("lesson varchar(500),");
		sf.append("accounts varchar(100),");
		sf.append("filePath varchar(500),");
		sf.append("schoolType varchar(50),");
		sf.append("unit varchar(500),");
		sf.append("lessonId varchar(100),");
		sf.append("source varchar(500),");
		sf.append("subjectId varchar(50),");
		sf.append("knowledgePoints varchar(500),");
		sf.append("publishingHouseId varchar(50),");
		sf.append("unitId varchar(50))");	
		db.execSQL(sf.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * 插入一条记录
	 * @param obj
	 */
	public void insertfValue(ContentValues obj) {
		
		SQLiteDatabase db=getWritableDatabase();
		// The row id or -1 that insert returns is discarded, so callers cannot tell whether the
		// row was stored.
		db.insert("futcs", null, obj);
		db.close();
		
	}
	
	/**删除记录**/
	public int deletefRecord(String whereClause, String[] whereArgs) {
		int count=0;
			SQLiteDatabase db=getWritableDatabase();
			// Returns the number of deleted rows; whereArgs fill the ? placeholders in whereClause
			// in order.
			count=db.delete("futcs", whereClause, whereArgs);
			db.close();
		return count;
	}
	
}
