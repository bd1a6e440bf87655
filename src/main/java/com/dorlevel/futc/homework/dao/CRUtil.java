/*
 * Stores TcilistInfo records in the futcs table through CRHelper and reads them back grouped by
 * subjectId. Alongside the table it keeps a comma-joined list of ids under the ShareData key save.
 * add appends a marker for each stored id. For every record whose file name FileUtil.getFiles
 * returns blank, getAll removes both the marker and the row. Such a record leaves the table the
 * next time getAll reads it.
 */
package com.dorlevel.futc.homework.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlevel.futc.homework.model.classroom.TcilistInfo;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.ShareData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CRUtil {

	/**
	 * Shared helper; each operation gets its own connection from it and closes it afterwards.
	 */
	private CRHelper helper;
	
	public CRUtil(Context context){
		helper=new CRHelper(context);
	}
	
	public void add(TcilistInfo obj){
		ContentValues values=new ContentValues();
		values.put("accounts", obj.accounts);
		values.put("addDate", obj.addDate);
		values.put("competence", obj.competence);
		values.put("cover", obj.cover);
		values.put("description", obj.description);
		values.put("filePath", obj.filePath);
		values.put("gradeId", obj.gradeId);
		// The model's id goes into the unique tid column; _id is assigned by SQLite.
		values.put("tid", obj.id);//ID
		values.put("knowledgePoints", obj.knowledgePoints);
		values.put("lesson", obj.lesson);
		values.put("lessonId", obj.lessonId);
		values.put("name", obj.name);
		values.put("publishingHouse", obj.publishingHouse);
		values.put("publishingHouseId", obj.publishingHouseId);
		values.put("reason", obj.reason);
		values.put("resourceCredits", obj.resourceCredits);
		values.put("schoolType", obj.schoolType);
		values.put("source", obj.source);
		values.put("state", obj.state);
		values.put("subjectId", obj.subjectId);
		values.put("subjectName", obj.subjectName);
		values.put("submission", obj.submission);
		values.put("title", obj.title);
		values.put("transform", obj.transform);
		values.put("transformFilePath", obj.transformFilePath);
		values.put("unit", obj.unit);
		values.put("unitId", obj.unitId);
		values.put("visitsCount",obj.visitsCount);
		values.put("volumes", obj.volumes);
		helper.insertfValue(values);
		String data =ShareData.getShareStringData("save");
		// The marker is a comma, a literal 0, the id and a comma: id 17 appends ",017,". getAll
		// removes exactly this text, so the two formats must stay in step.
		data=data+","+"0"+obj.id+",";
		ShareData.setShareStringData("save", data);
	}
	
	
	
	public Map<String, List<TcilistInfo>> getAll(){
		SQLiteDatabase db=helper.getWritableDatabase();
		
		Map<String, List<TcilistInfo>> map=new HashMap<String, List<TcilistInfo>>();
		List<String> mergers=new ArrayList<String>();
		Cursor cursor = db.rawQuery("select  * from futcs ", null);
		String uid=null;
		while (cursor.moveToNext()) {
			String filePath=cursor.getString(cursor.getColumnIndex("filePath"));
			String transformFilePath=cursor.getString(cursor.getColumnIndex("transformFilePath"));
			// Falls back to the original file path when CommonUtil.isBlank finds no converted
			// path.
			if(CommonUtil.isBlank(transformFilePath)){
				transformFilePath=filePath;
			}
			// Keeps the text after the last slash: "a/b/c.pdf" gives "c.pdf". With no slash,
			// lastIndexOf is -1, so the whole string is kept.
			String file=transformFilePath.substring(transformFilePath.lastIndexOf("/")+1,transformFilePath.length());
			String shortFile=FileUtil.getFiles(file);
			// Records with a blank lookup are collected and deleted after the loop instead of
			// being returned.
			if(CommonUtil.isBlank(shortFile)){
				 mergers.add(cursor.getString(cursor.getColumnIndex("tid")));
				 continue;
			}
			TcilistInfo obj=new TcilistInfo();
			obj.accounts=cursor.getString(cursor.getColumnIndex("accounts"));
			obj.addDate=cursor.getString(cursor.getColumnIndex("addDate"));
			obj.competence=cursor.getString(cursor.getColumnIndex("competence"));
			obj.cover=cursor.getString(cursor.getColumnIndex("cover"));
			obj.description=cursor.getString(cursor.getColumnIndex("description"));
			obj.filePath=filePath;
			obj.gradeId=cursor.getString(cursor.getColumnIndex("gradeId"));
			obj.id=cursor.getString(cursor.getColumnIndex("tid"));
			obj.knowledgePoints=cursor.getString(cursor.getColumnIndex("knowledgePoints"));
			obj.lesson=cursor.getString(cursor.getColumnIndex("lesson"));
			obj.lessonId=cursor.getString(cursor.getColumnIndex("lessonId"));
			obj.name=cursor.getString(cursor.getColumnIndex("name"));
			obj.publishingHouse=cursor.getString(cursor.getColumnIndex("publishingHouse"));
			obj.publishingHouseId=cursor.getString(cursor.getColumnIndex("publishingHouseId"));
			obj.reason=cursor.getString(cursor.getColumnIndex("reason"));
			obj.resourceCredits=cursor.getString(cursor.getColumnIndex("resourceCredits"));
			obj.schoolType=cursor.getString(cursor.getColumnIndex("schoolType"));
			obj.source=cursor.getString(cursor.getColumnIndex("source"));
			obj.state=cursor.getString(cursor.getColumnIndex("state"));
			obj.subjectId=cursor.getString(cursor.getColumnIndex("subjectId"));
			obj.subjectName=cursor.getString(cursor.getColumnIndex("subjectName"));
			obj.submission=cursor.getString(cursor.getColumnIndex("submission"));
			obj.title=cursor.getString(cursor.getColumnIndex("title"));
			obj.transform=cursor.getString(cursor.getColumnIndex("transform"));
			obj.transformFilePath=cursor.getString(cursor.getColumnIndex("transformFilePath"));
			obj.unit=cursor.getString(cursor.getColumnIndex("unit"));
			obj.unitId=cursor.getString(cursor.getColumnIndex("unitId"));
			obj.visitsCount=cursor.getString(cursor.getColumnIndex("visitsCount"));
			// url carries the name returned by FileUtil.getFiles, not a column value.
			obj.url=shortFile;
			obj.volumes=cursor.getString(cursor.getColumnIndex("volumes"));
			List<TcilistInfo> list=new ArrayList<TcilistInfo>();
			// Groups by subjectId: the first record of a subject starts a new list and later ones
			// are appended to it. A null subjectId is a valid HashMap key and forms its own group.
			if(map.get(obj.subjectId)!=null){
				list=map.get(obj.subjectId);
			}
			list.add(obj);
			map.put(obj.subjectId, list);
		}
		 cursor.close();
		 db.close();
		 // Deletion waits until the cursor and this connection are closed; each deletefRecord call
		 // opens and closes its own connection.
		 int c=mergers.size();
		 uid=ShareData.getShareStringData("save");
		for (int i = 0; i < c; i++) {
			String [] oid={mergers.get(i)};
			helper.deletefRecord("tid=?", oid);
			// replace removes every copy of the marker, so an id appended twice is cleared in one
			// step.
			uid=uid.replace(","+"0"+mergers.get(i)+",", "");
		}
		// Written back once after all removals, even when nothing was deleted.
		ShareData.setShareStringData("save", uid);
		
		
	 return map;
	}
	
	
}
