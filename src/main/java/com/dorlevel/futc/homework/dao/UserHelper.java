/*
 * Owns the SQLite file futc.db, with its schema version taken from Keys.sqliteVersion, and offers
 * an insert into user_info and a delete from Service_Info. On a fresh install onCreate builds
 * every table. When the stored version is older, onUpgrade drops only Part_Info and the two
 * question tables and reuses onCreate to rebuild them, switched by the initialCreate field. All
 * other tables and their rows survive an upgrade, so a column change in any of them does not reach
 * devices that already have the database. Each public method opens the writable database, runs one
 * statement and closes it.
 */
package com.dorlevel.futc.homework.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorlevel.futc.homework.global.Keys;

/**
 * 访问本地数据表
 */
public class UserHelper extends SQLiteOpenHelper {
	
	/**
	 * With value 1, onCreate builds every table. onUpgrade sets it to 2 so that onCreate rebuilds
	 * only Part_Info, Hw_Question_Info and WHw_Question_Info.
	 */
	private int initialCreate = 1;
	public UserHelper(Context context) {
		// SQLiteOpenHelper compares this version with the one stored in the file. A higher value
		// triggers onUpgrade on the next getWritableDatabase or getReadableDatabase call, not at
		// construction.
		super(context, "futc.db", null,Keys.sqliteVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Value 1 is the fresh-install path. onUpgrade sets 2 so this block is skipped, since
		// these tables already exist and CREATE TABLE without IF NOT EXISTS would fail on them.
		if(initialCreate==1){
			
		
		Log.d("tag", "-------------------------本地数据库1111111111111111");
		StringBuffer sb=new StringBuffer();
		// Per-user login profile; insertUser below writes here with whatever columns the caller's
		// ContentValues name.
		sb.append("CREATE TABLE user_info (");
		sb.append("_id INTEGER PRIMARY KEY,");
		sb.append("Accounts varchar(50),");
		sb.append("PassWord varchar(50),");
		sb.append("UserName varchar(30),");
		sb.append("SchoolId INTEGER,");
		sb.append("SchoolName varchar(50),");
		sb.append("SchoolType INTEGER,");
		sb.append("SchoolUrl  varchar(200),");
		sb.append("RoleId INTEGER,");
		sb.append("UserPosition varchar(40),");
		sb.append("ClassId INTEGER,");
		sb.append("ClassName varchar(50))");
		db.execSQL(sb.toString());
		StringBuffer sb2=new StringBuffer();
		sb2.append("CREATE TABLE homework_info (");
		sb2.append("_id INTEGER PRIMARY KEY,");
		sb2.append("Title varchar(200),");
		sb2.append("Description varchar(200),");
		sb2.append("Accounts  varchar(60),");
		sb2.append("GradeName varchar(20),");
		sb2.append("SubjectId varchar(20),");
		sb2.append("SubjectName  varchar(60),");
		sb2.append("SubmitEndDate varchar(30),");
		sb2.append("WhetherScore varchar(20),");
		sb2.append("ScoreType varchar(20),");
		sb2.append("AutoScore varchar(20),");
		sb2.append("ReleaseTime varchar(30),");
		sb2.append("Type varchar(20),");
		sb2.append("hwId varchar(20),");
		sb2.append("submit varchar(20))");
		db.execSQL(sb2.toString());
		StringBuffer sb3=new StringBuffer();
		sb3.append("CREATE TABLE score_info (");
		sb3.append("_id INTEGER PRIMARY KEY,");
		sb3.append("Title varchar(200),");
		sb3.append("Accounts  varchar(60),");
		sb3.append("name varchar(200),");
		sb3.append("SubjectId varchar(20),");
		sb3.append("id  varchar(20),");
		sb3.append("ReleaseTime varchar(30),");
		sb3.append("Type varchar(20),");
		sb3.append("hwId varchar(20),");
		sb3.append("scores varchar(20))");
		db.execSQL(sb3.toString());
		StringBuffer sb4=new StringBuffer();
		sb4.append("CREATE TABLE question_info (");
		sb4.append("_id INTEGER PRIMARY KEY,"); 
		sb4.append("Title varchar(6000),");
		sb4.append("Accounts  varchar(60),");
		sb4.append("QuestionsType INTEGER,");
		sb4.append("Answer varchar(6000),");
		sb4.append("SubjectId varchar(20),");
		// id is unique here and declared with length 4, but SQLite does not enforce varchar
		// lengths, so longer ids are stored intact.
		sb4.append("id  varchar(4) unique,");
		sb4.append("Content  varchar(6000),");
		sb4.append("standardanswer varchar(6000),");
		sb4.append("note varchar(6000),");
		sb4.append("Type varchar(20),");
		sb4.append("HwId varchar(4),");
		sb4.append("scores varchar(20),");
		sb4.append("filePath varchar(50),");
		sb4.append("answerType varchar(10),");
		sb4.append("Transform varchar(10),");
		sb4.append("transformFilePath varchar(50),");
		sb4.append("upFileName varchar(50))");
		db.execSQL(sb4.toString());
		StringBuffer sb5=new StringBuffer();
		sb5.append("CREATE TABLE Course_Base_Info (");//课程
		sb5.append("_id INTEGER PRIMARY KEY,");
		sb5.append("Title varchar(300),");
		sb5.append("ClassId INTEGER,");
		sb5.append("PublishingHouse varchar(100),");
		sb5.append("Unit varchar(300),");
		sb5.append("Id INTEGER,");
		sb5.append("SubjectId varchar(20),");
		sb5.append("Lesson varchar(300),");
		sb5.append("Picture varchar(200),");
		sb5.append("AddDate varchar(30),");
		sb5.append("SubjectName varchar(50),");
		// versionNumber also appears in Mutual_Info, Res_Info and Hw_Info; all four tables are
		// kept across upgrades, so their stored values persist.
		sb5.append("versionNumber INTEGER)");//版本号
		db.execSQL(sb5.toString());
		
		StringBuffer sb7=new StringBuffer();
		// Holds server name and ip pairs; deleteService removes rows from it.
		sb7.append("CREATE TABLE Service_Info (");//服务器IP
		sb7.append("_id INTEGER PRIMARY KEY,");
		sb7.append("name varchar(200),");
		sb7.append("ip varchar(100))");
		db.execSQL(sb7.toString());
		
		StringBuffer sb8=new StringBuffer();
		sb8.append("CREATE TABLE Mutual_Info (");
		sb8.append("_id INTEGER PRIMARY KEY,");
		sb8.append("courseid varchar(20),");
		sb8.append("partid varchar(40),");
		sb8.append("key varchar(20),");
		sb8.append("title  varchar(300),");
		sb8.append("adTime varchar(30),");
		sb8.append("id varchar(20),");
		sb8.append("versionNumber INTEGER)");//版本号
		db.execSQL(sb8.toString());
		
		StringBuffer sb9=new StringBuffer();//资源
		sb9.append("CREATE TABLE Res_Info (");
		sb9.append("_id INTEGER PRIMARY KEY,");
		sb9.append("courseid varchar(20),");
		sb9.append("partid varchar(40),");
		sb9.append("key varchar(20),");
		sb9.append("title  varchar(300),");
		sb9.append("adTime varchar(30),");
		sb9.append("id INTEGER,");
		sb9.append("cover varchar(200),");
		sb9.append("filePath varchar(200),");
		sb9.append("fileType INTEGER,");
		sb9.append("versionNumber INTEGER,");//版本号
		sb9.append("transformFilePath varchar(20))");
		db.execSQL(sb9.toString());
		
		StringBuffer sb10=new StringBuffer();//作业
		sb10.append("CREATE TABLE Hw_Info (");
		sb10.append("_id INTEGER PRIMARY KEY,");
		sb10.append("courseid varchar(20),");
		sb10.append("partid varchar(40),");
		sb10.append("key varchar(20),");
		sb10.append("title  varchar(300),");
		sb10.append("ReleaseTime varchar(30),");
		sb10.append("id INTEGER,");
		sb10.append("GradeName varchar(20),");
		sb10.append("SubjectName varchar(60),");
		sb10.append("Description varchar(200),");
		sb10.append("ScoreType INTEGER,");
		sb10.append("versionNumber INTEGER)");
		db.execSQL(sb10.toString());
		
		StringBuffer sb11=new StringBuffer();//作业点评
		sb11.append("CREATE TABLE Answer_Info (");
		sb11.append("_id INTEGER PRIMARY KEY,");
        sb11.append("riid varchar(20),");
		sb11.append("id varchar(20),");
		sb11.append("parentid varchar(20),");
		sb11.append("Accounts  varchar(60),");
		sb11.append("adTime varchar(30),");
		sb11.append("name varchar(20),");
		sb11.append("commentContent varchar(200),");
		sb11.append("content  varchar(300))");
		db.execSQL(sb11.toString());
		
		StringBuffer sb12=new StringBuffer();//作业批改
		sb12.append("CREATE TABLE Mutual_item_Info (");
		sb12.append("_id INTEGER PRIMARY KEY,");
        sb12.append("id INTEGER,");
        sb12.append("classid INTEGER,");
		sb12.append("Accounts  varchar(60),");
		sb12.append("Accounts1  varchar(60),");
		sb12.append("answerTime varchar(30),");
		sb12.append("name varchar(20),");
		sb12.append("comment varchar(200),");
		sb12.append("commentAccounts  varchar(60),");
		
		sb12.append("commentname varchar(20),");
		sb12.append("title  varchar(300),");
		sb12.append("issueContent  varchar(6000),");
		sb12.append("issueid INTEGER,");
		sb12.append("transformFilePath varchar(20),");
		sb12.append("filePath varchar(20),");
		sb12.append("filePath1 varchar(20),");
		sb12.append("answerType INTEGER,");
		sb12.append("scores INTEGER,");
		sb12.append("answer varchar(200),");
		sb12.append("upFileName varchar(20),");
		sb12.append("upFileName1 varchar(20))");
		
		// Mutual_item_Info is the last table of the fresh-install block; any table added inside
		// this block will not be created on devices that upgrade.
		db.execSQL(sb12.toString());
		}
		
		// 升级时会被删除,因此每次都要重建
		StringBuffer sb6=new StringBuffer();
		// Part_Info and the two question tables below are built on every call, fresh install or
		// upgrade, so none of their stored rows outlive a version change.
		sb6.append("CREATE TABLE Part_Info (");//课程子目录
		sb6.append("_id INTEGER PRIMARY KEY,");
		sb6.append("Id INTEGER,");
		sb6.append("CourseId varchar(20),");
		sb6.append("Type INTEGER,");
		sb6.append("Name varchar(200),");
		sb6.append("ShowHidden INTEGER,");
		sb6.append("Release INTEGER,");
		sb6.append("Count INTEGER )");
		db.execSQL(sb6.toString());
		
		StringBuffer sb13=new StringBuffer();//当前试题表
		sb13.append("CREATE TABLE Hw_Question_Info (");
		sb13.append("_id INTEGER PRIMARY KEY,");
		// id is unique, so inserting a second question with the same id fails instead of creating
		// a duplicate.
		sb13.append("id varchar(4) unique,");
		sb13.append("HwId varchar(4),");//作业ID
		sb13.append("Accounts  varchar(60),");
		sb13.append("Answer  varchar(6000),");
		sb13.append("FilePath varchar(150),");
		sb13.append("QuestionsType INTEGER,");
		sb13.append("Title varchar(6000),");
		sb13.append("Content  varchar(6000),");
		sb13.append("standardanswer varchar(6000),");//标准答案
		sb13.append("answerType varchar(4),");
		sb13.append("review varchar(4),");//是否点评过
		sb13.append("upFileName varchar(20),");
		sb13.append("prompt varchar(6000),");
		sb13.append("problemSolutions varchar(6000),");
		sb13.append("submit varchar(50),");// ---(是提交还是暂存)
		sb13.append("scores varchar(50),");//---(得了几分)
		sb13.append("standardScores varchar(50),");//---题总分
		sb13.append("Questitle varchar(50))");
		// sb13 runs twice: here as is, then with the table name swapped for WHw_Question_Info. No
		// column name contains that text, so only the table name changes.
		db.execSQL(sb13.toString());
		// 错题本的错题表：与作业试题表同列，分开存放，互不覆盖
		db.execSQL(sb13.toString().replace("Hw_Question_Info", "WHw_Question_Info"));
		
		// Resets the switch so a later onCreate on this same instance takes the full path again.
		initialCreate=1;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // Must be set before onCreate is called below, or onCreate would try to recreate tables
		 // that already exist.
		 initialCreate = 2;//升级时只重建部分表
		// Both drops must run before onCreate, because its CREATE TABLE statements have no IF NOT
		// EXISTS and would fail on existing tables. Every upgrade therefore discards all stored
		// rows of these tables.
		db.execSQL("DROP TABLE IF EXISTS Hw_Question_Info");//删除当前试题表
		db.execSQL("DROP TABLE IF EXISTS WHw_Question_Info");
		// Part_Info is dropped too, since onCreate rebuilds it unconditionally alongside the
		// question tables.
		db.execSQL("DROP TABLE IF EXISTS Part_Info");
		
		
		Log.d("tag", "-------------------------\u672c\u5730\u6570\u636e\u5e933333333333333333333333333333333");
		
		// Runs inside the transaction that SQLiteOpenHelper opens for an upgrade, so a failing
		// CREATE rolls back the drops as well.
		onCreate(db);
	}
	
	
	
	
	/**
	 * Inserts one user_info row from cv; a failed insert returns -1 from SQLiteDatabase.insert,
	 * which is not passed back.
	 */
	public void insertUser(ContentValues cv)
	{
		SQLiteDatabase database = this.getWritableDatabase();
		database.insert("user_info", null, cv);
		database.close();
	}
	
	
	
	/**
	 * Deletes matching Service_Info rows and returns their count; a null where deletes every row,
	 * as SQLiteDatabase.delete does.
	 */
	public int deleteService(String where,String[] args)
	{
		int re;
		SQLiteDatabase db = this.getWritableDatabase();
		re = db.delete("Service_Info",where, args);
		db.close();
		return re;
	}
	
}
