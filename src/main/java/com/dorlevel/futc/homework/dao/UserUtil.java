/*
 * Caches the signed-in user and the app's homework, score, lesson, part and question data in local
 * SQLite tables reached through UserHelper, and reads them back into the model objects. Each
 * public method creates its own UserHelper, and every method that opens a database closes it
 * before returning normally, so no connection is shared between calls. getUser fills the static
 * Const fields, such as accounts and classid, from a matching user_info row, and most later reads
 * and writes filter by Const.accounts or Const.classid, so they only see the current user's or
 * class's rows once it has run. The bulk writers follow one pattern inside a transaction: delete
 * the rows for a key such as subject, course, part or homework id, then insert the new list, so
 * each save replaces that slice instead of merging into it. The readers group rows back by the
 * same key, or by question type 1 to 6, into maps or lists of model objects.
 */
package com.dorlevel.futc.homework.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorlevel.futc.homework.model.UserInfo;
import com.dorlevel.futc.homework.model.mylesson.ExploreInfo;
import com.dorlevel.futc.homework.model.mylesson.ExploreItem;
import com.dorlevel.futc.homework.model.mylesson.HwInfo;
import com.dorlevel.futc.homework.model.mylesson.LessonInfo;
import com.dorlevel.futc.homework.model.mylesson.PartInfo;
import com.dorlevel.futc.homework.model.mylesson.Question;
import com.dorlevel.futc.homework.model.mylesson.QuestionInfo;
import com.dorlevel.futc.homework.model.mylesson.QuestionList;
import com.dorlevel.futc.homework.model.mylesson.ResInfo;
import com.dorlevel.futc.homework.model.mytest.ExamListInfo;
import com.dorlevel.futc.homework.model.mytest.QustionsInfo;
import com.dorlevel.futc.homework.model.mytest.QustionsInfoList;
import com.dorlevel.futc.homework.model.mytest.ScoreInfo;
import com.dorlevel.futc.homework.model.wrong.hw.WQuestion;
import com.dorlevel.futc.homework.model.wrong.hw.WQuestionInfo;
import com.dorlevel.futc.homework.model.wrong.hw.WQuestionList;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ShareData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Holds only static methods and no fields; what the methods share lives in Const, which holds the
 * current account and class, and in the SQLite tables themselves.
 */
public class UserUtil {
    /**
     * Builds one user_info row from ui plus the separate password and hands it to
     * UserHelper.insertUser. UserPosition is always written as the same fixed literal, whatever ui
     * holds.
     */
    public static void add(Context context, UserInfo ui, String pwd) {
        UserHelper helper = new UserHelper(context);

        ContentValues values = new ContentValues();
        values.put("Accounts", ui.accounts);
        values.put("PassWord", pwd);
        values.put("UserName", ui.userName);
        values.put("SchoolId", ui.schoolId);
        values.put("SchoolName", ui.schoolName);
        values.put("SchoolType", ui.schoolType);
        values.put("RoleId", ui.roleId);
        values.put("UserPosition", "班长");
        values.put("ClassId", ui.classId);
        values.put("ClassName", ui.className);

        // UserHelper.insertUser performs the actual write, so this method neither opens nor closes
        // a database itself.
        helper.insertUser(values);
    }

    /**
     * Sets PassWord on every user_info row whose Accounts equals accounts; if no row matches,
     * nothing changes and no error is raised. Both values are bound as parameters, so quotes
     * inside them are stored as typed.
     */
    public static void update(Context context, String pwd, String accounts) {
        UserHelper helper = new UserHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "update user_info SET PassWord = ? WHERE Accounts = ?";
        // the password is masked in the log output
        Log.d("tag", "sql语句是===========" + sql.replace("'" + pwd + "'", "'******'"));
        db.execSQL(sql, new Object[]{pwd, accounts});
        db.close();

    }

    /**
     * Checks accounts and pwd against user_info and returns true when at least one row matches
     * both, false otherwise. On a match it copies that row's columns into the static Const fields,
     * which the other methods here read as the current user and class; with no match Const is left
     * as it was. isRecord must not be null, because it is unboxed inside the loop.
     */
    public static Boolean getUser(Context context, String accounts, String pwd, Boolean isRecord) {
        Boolean exis = false;
        UserHelper helper = new UserHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cur = db.rawQuery("select  * from user_info where  Accounts=? and PassWord=?",
                new String[]{String.valueOf(accounts), String.valueOf(pwd)});
        // If several rows match, each pass overwrites the Const fields, so the values from the
        // last row the cursor returns win.
        while (cur.moveToNext()) {
            // The credentials go to ShareData only when the caller asks for it, and only after a
            // row has matched.
            if (isRecord) {
                ShareData.setShareBooleanData("record", true);
                ShareData.setShareStringData("accounts", accounts);
                ShareData.setShareStringData("pwd", pwd);
            }
            Const.accounts = accounts;
            Const.username = cur.getString(cur.getColumnIndex("UserName"));
            Const.schoolname = cur.getString(cur.getColumnIndex("SchoolName"));
            Const.classname = cur.getString(cur.getColumnIndex("ClassName"));
            Const.classid = cur.getInt(cur.getColumnIndex("ClassId"));
            Const.schooltype = cur.getInt(cur.getColumnIndex("SchoolType"));
            Const.schoolId = cur.getInt(cur.getColumnIndex("SchoolId"));
            Const.roleid = cur.getInt(cur.getColumnIndex("RoleId"));
            Const.password = cur.getString(cur.getColumnIndex("PassWord"));
            exis = true;

        }
        cur.close();
        db.close();
        return exis;
    }

    /**
     * Saves the homework lists and the score lists for the current account in one transaction, so
     * both tables are written together. Each map key is a subject id: that subject's rows for
     * Const.accounts are deleted before its list is inserted, so a subject missing from the map
     * keeps its old rows, while a subject mapped to an empty list ends up with none. Example: keys
     * "2" and "5" replace only subjects 2 and 5.
     */
    public static void addList(Context context, Map<String, List<ExamListInfo>> list, Map<String, List<ScoreInfo>> listScore) {
        UserHelper helper = new UserHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        for (Entry<String, List<ExamListInfo>> entry : list.entrySet()) {
            // The delete runs before the inserts of the same subject, so saving the same list
            // twice leaves one copy, not two.
            db.delete("homework_info", " SubjectId = ? and Accounts  = ?  ", new String[]{entry.getKey(), Const.accounts});
            for (ExamListInfo eli : entry.getValue()) {

                ContentValues values = new ContentValues();
                values.put("Title", eli.title);
                values.put("Description", eli.description);
                values.put("Accounts", Const.accounts);
                // GradeName is always the same fixed literal; no field of the ExamListInfo is used
                // for it.
                values.put("GradeName", "一年级");
                values.put("SubjectId", entry.getKey());
                values.put("SubjectName", eli.subjectName);
                values.put("SubmitEndDate", eli.submitEndDate);
                values.put("WhetherScore", eli.whetherScore);
                values.put("ScoreType", eli.scoreType);
                values.put("AutoScore", eli.autoScore);
                values.put("ReleaseTime", eli.releaseTime);
                values.put("Type", eli.type);
                values.put("hwId", eli.hwId);
                values.put("submit", eli.submit);
                db.insert("homework_info", null, values);
            }
        }
        // Scores are written on the same db while the transaction is still open, so they commit or
        // are discarded together with the homework rows.
        addScore(listScore, db);
        // Marking success before endTransaction is what commits; endTransaction without this mark
        // would roll back every delete and insert above.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

    }

    /**
     * Reads every homework_info row of Const.accounts and groups the rows by SubjectId, the
     * reverse of addList. Keys sit in a HashMap, so their order is unspecified, while rows within
     * one subject keep cursor order. An account with no rows yields an empty map, never null.
     */
    public static Map<String, List<ExamListInfo>> getlist(Context context) {
        UserHelper helper = new UserHelper(context);
        Map<String, List<ExamListInfo>> list = new HashMap<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cur = db.rawQuery("select  * from homework_info where  Accounts= ?", new String[]{String.valueOf(Const.accounts)});
        while (cur.moveToNext()) {
            String subjectid = cur.getString(cur.getColumnIndex("SubjectId"));
            // A new list is made for each row but swapped for the existing one when the subject
            // was already seen, and put then stores that same list again. Example: rows with
            // SubjectId 3, 3, 7 give {3: [a, b], 7: [c]}.
            List<ExamListInfo> listt = new ArrayList<ExamListInfo>();
            if (list.get(subjectid) != null)
                listt = list.get(subjectid);
            ExamListInfo eli = new ExamListInfo();
            eli.title = cur.getString(cur.getColumnIndex("Title"));
            eli.description = cur.getString(cur.getColumnIndex("Description"));
            eli.subjectName = cur.getString(cur.getColumnIndex("SubjectName"));
            eli.submitEndDate = cur.getString(cur.getColumnIndex("SubmitEndDate"));
            eli.whetherScore = cur.getString(cur.getColumnIndex("WhetherScore"));
            eli.scoreType = cur.getString(cur.getColumnIndex("ScoreType"));
            eli.autoScore = cur.getString(cur.getColumnIndex("AutoScore"));
            eli.releaseTime = cur.getString(cur.getColumnIndex("ReleaseTime"));
            eli.type = cur.getString(cur.getColumnIndex("Type"));
            eli.hwId = cur.getString(cur.getColumnIndex("hwId"));
            eli.submit = cur.getString(cur.getColumnIndex("submit"));
            listt.add(eli);
            list.put(subjectid, listt);
        }
        cur.close();
        db.close();
        return list;
    }

    /**
     * Writes the score lists on a database and transaction owned by the caller, so it neither
     * begins, commits nor closes anything. As in addList, each subject key first deletes that
     * subject's rows for Const.accounts and then inserts its list.
     */
    private static void addScore(Map<String, List<ScoreInfo>> listScore, SQLiteDatabase db) {
        for (Entry<String, List<ScoreInfo>> entry : listScore.entrySet()) {
            db.delete("score_info", " SubjectId = ? and Accounts  = ?  ", new String[]{entry.getKey(), Const.accounts});
            // Inserts run in list order for each subject; an empty list only clears that subject.
            for (int i = 0, len = entry.getValue().size(); i < len; i++) {
                ScoreInfo info = entry.getValue().get(i);
                ContentValues values = new ContentValues();
                values.put("Title", info.title);
                values.put("name", info.name);
                values.put("Accounts", Const.accounts);
                values.put("SubjectId", entry.getKey());
                values.put("id", info.id);
                values.put("ReleaseTime", info.releaseTime);
                values.put("Type", info.type);
                values.put("hwId", info.hwId);
                values.put("scores", info.scores);
                db.insert("score_info", null, values);
            }
        }
    }

    /**
     * Reads every score_info row of Const.accounts and groups the rows by SubjectId the same way
     * getlist does; no rows give an empty map.
     */
    public static Map<String, List<ScoreInfo>> getScore(Context context) {
        UserHelper helper = new UserHelper(context);
        Map<String, List<ScoreInfo>> list = new HashMap<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cur = db.rawQuery("select  * from score_info where  Accounts= ?", new String[]{String.valueOf(Const.accounts)});
        while (cur.moveToNext()) {
            String subjectid = cur.getString(cur.getColumnIndex("SubjectId"));
            List<ScoreInfo> listt = new ArrayList<ScoreInfo>();
            if (list.get(subjectid) != null)
                listt = list.get(subjectid);
            ScoreInfo eli = new ScoreInfo();
            eli.title = cur.getString(cur.getColumnIndex("Title"));
            eli.name = cur.getString(cur.getColumnIndex("name"));
            eli.id = cur.getString(cur.getColumnIndex("id"));
            eli.scores = cur.getString(cur.getColumnIndex("scores"));
            eli.releaseTime = cur.getString(cur.getColumnIndex("ReleaseTime"));
            eli.type = cur.getString(cur.getColumnIndex("Type"));
            eli.hwId = cur.getString(cur.getColumnIndex("hwId"));
            listt.add(eli);
            list.put(subjectid, listt);
        }
        cur.close();
        db.close();
        return list;
    }

    /**
     * Replaces the stored questions of one homework for the current account: all question_info
     * rows with that HwId and Const.accounts are removed, then every question of every group is
     * written, all inside one transaction.
     */
    public static void addQuestion(Context context, String hwId, List<QustionsInfoList> list) {
        UserHelper helper = new UserHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        // The delete is done once before the loop, so questions from an earlier save that are
        // absent from list disappear as well.
        db.delete("question_info", " HwId = ? and Accounts= ? ", new String[]{hwId, Const.accounts});

        for (QustionsInfoList qil : list) {
            for (QustionsInfo qiio : qil.qInfoList) {

                ContentValues values = new ContentValues();
                values.put("id", qiio.id);
                values.put("HwId", hwId);
                values.put("Accounts", Const.accounts);
                values.put("Answer", qiio.answer);
                values.put("filePath", qiio.filePath);
                values.put("answerType", qiio.answerType);
                values.put("Transform", qiio.transform);
                values.put("transformFilePath", qiio.transformFilePath);
                values.put("upFileName", qiio.upFileName);
                // QuestionsType takes the group's type, shared by all its questions; getQuestion
                // uses this column to rebuild the groups.
                values.put("QuestionsType", qil.type);
                values.put("Title", qiio.title);
                values.put("Content", qiio.content);
                values.put("standardanswer", qiio.standardanswer);
                values.put("scores", qiio.scores);
                values.put("note", qiio.note);
                // replace is used instead of insert: if the table has a unique or primary key that
                // this row collides with, the older row is dropped and this one kept, rather than
                // the write failing.
                db.replace("question_info", null, values);
            }

        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

    }

    /**
     * Rebuilds the question groups of one homework for the current account by sorting rows into
     * six buckets by QuestionsType and returning only the non-empty buckets, always in type order
     * 1 to 6 whatever order the rows came in. Example: rows of types 3, 1, 3 give two groups, type
     * 1 with one question and then type 3 with two. No rows give an empty list.
     */
    public static List<QustionsInfoList> getQuestion(Context context, String hwId) {
        UserHelper helper = new UserHelper(context);
        List<QustionsInfoList> list = new ArrayList<>();

        // One bucket per question type 1 to 6 is created up front; the type is both the grouping
        // key and the value seen in the result.
        QustionsInfoList qi1 = new QustionsInfoList();
        qi1.type = 1;
        QustionsInfoList qi2 = new QustionsInfoList();
        qi2.type = 2;
        QustionsInfoList qi3 = new QustionsInfoList();
        qi3.type = 3;
        QustionsInfoList qi4 = new QustionsInfoList();
        qi4.type = 4;
        QustionsInfoList qi5 = new QustionsInfoList();
        qi5.type = 5;
        QustionsInfoList qi6 = new QustionsInfoList();
        qi6.type = 6;

        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cur = db.rawQuery("select  * from question_info where  HwId =  ? and  Accounts=  ?",
                new String[]{String.valueOf(hwId), String.valueOf(Const.accounts)});
        while (cur.moveToNext()) {

            QustionsInfo qi = new QustionsInfo();
            qi.id = cur.getString(cur.getColumnIndex("id"));
            qi.answer = cur.getString(cur.getColumnIndex("Answer"));
            qi.filePath = cur.getString(cur.getColumnIndex("filePath"));
            qi.answerType = cur.getString(cur.getColumnIndex("answerType"));
            qi.transform = cur.getString(cur.getColumnIndex("Transform"));
            qi.transformFilePath = cur.getString(cur.getColumnIndex("transformFilePath"));
            qi.upFileName = cur.getString(cur.getColumnIndex("upFileName"));
            qi.scores = cur.getString(cur.getColumnIndex("scores"));
            qi.title = cur.getString(cur.getColumnIndex("Title"));
            qi.content = cur.getString(cur.getColumnIndex("Content"));
            qi.standardanswer = cur.getString(cur.getColumnIndex("standardanswer"));
            qi.note = cur.getString(cur.getColumnIndex("note"));
            int type = cur.getInt(cur.getColumnIndex("QuestionsType"));
            // A QuestionsType outside 1 to 6 matches no case, so that question is left out of the
            // result.
            switch (type) {
                case 1:
                    qi1.qInfoList.add(qi);
                    break;
                case 2:
                    qi2.qInfoList.add(qi);
                    break;
                case 3:
                    qi3.qInfoList.add(qi);
                    break;
                case 4:
                    qi4.qInfoList.add(qi);
                    break;
                case 5:
                    qi5.qInfoList.add(qi);
                    break;
                case 6:
                    qi6.qInfoList.add(qi);
                    break;
            }

        }
        // Empty buckets are skipped, so the list has one entry for each distinct type from 1 to 6
        // that occurred.
        if (qi1.qInfoList.size() > 0)
            list.add(qi1);
        if (qi2.qInfoList.size() > 0)
            list.add(qi2);
        if (qi3.qInfoList.size() > 0)
            list.add(qi3);
        if (qi4.qInfoList.size() > 0)
            list.add(qi4);
        if (qi5.qInfoList.size() > 0)
            list.add(qi5);
        if (qi6.qInfoList.size() > 0)
            list.add(qi6);
        cur.close();
        db.close();
        return list;
    }

    /**
     * Replaces the lesson lists of the current class per subject key. Rows are keyed by
     * Const.classid and SubjectId, not by account, so every account of one class shares them.
     * Example: with classid 12 and key "4", the old rows of class 12, subject 4 are deleted and
     * the new list inserted, while other subjects stay.
     */
    public static void addLesson(Context context, Map<String, List<LessonInfo>> list) {
        UserHelper helper = new UserHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        for (Entry<String, List<LessonInfo>> entry : list.entrySet()) {
            // The bound argument must be text, so the int class id is turned into its decimal
            // string.
            db.delete("Course_Base_Info", " ClassId = ? and SubjectId  = ?  ", new String[]{Integer
                    .toString(Const.classid), entry.getKey()});
            for (LessonInfo li : entry.getValue()) {

                ContentValues values = new ContentValues();
                values.put("Title", li.title);
                values.put("ClassId", Const.classid);
                values.put("PublishingHouse", li.publishingHouse);
                values.put("Unit", li.unit);
                values.put("Id", li.id);
                values.put("SubjectName", li.subjectName);
                values.put("SubjectId", entry.getKey());
                values.put("Lesson", li.lesson);
                values.put("Picture", li.picture);
                values.put("AddDate", li.addDate);
                values.put("versionNumber", li.versionNumber);
                db.insert("Course_Base_Info", null, values);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Reads all Course_Base_Info rows of Const.classid and groups them by SubjectId as getlist
     * does; no rows give an empty map.
     */
    public static Map<String, List<LessonInfo>> getLesson(Context context) {
        Map<String, List<LessonInfo>> list = new HashMap<>();
        UserHelper helper = new UserHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only ClassId filters the rows, so the result is the same for any account of that class.
        Cursor cur = db.rawQuery("select  * from Course_Base_Info where  ClassId= ?",
                new String[]{Integer.toString(Const.classid)});
        while (cur.moveToNext()) {
            String subjectid = cur.getString(cur.getColumnIndex("SubjectId"));
            List<LessonInfo> listt = new ArrayList<LessonInfo>();
            if (list.get(subjectid) != null)
                listt = list.get(subjectid);
            LessonInfo eli = new LessonInfo();
            eli.title = cur.getString(cur.getColumnIndex("Title"));
            eli.publishingHouse = cur.getString(cur.getColumnIndex("PublishingHouse"));
            eli.subjectName = cur.getString(cur.getColumnIndex("SubjectName"));
            eli.unit = cur.getString(cur.getColumnIndex("Unit"));
            eli.id = cur.getInt(cur.getColumnIndex("Id"));
            eli.lesson = cur.getString(cur.getColumnIndex("Lesson"));
            eli.picture = cur.getString(cur.getColumnIndex("Picture"));
            eli.addDate = cur.getString(cur.getColumnIndex("AddDate"));
            eli.versionNumber = cur.getInt(cur.getColumnIndex("versionNumber"));
            listt.add(eli);
            list.put(subjectid, listt);
        }
        cur.close();
        db.close();
        return list;
    }

    /**
     * Replaces every Part_Info row of courseid with pis inside one transaction; these rows are
     * tied to no account or class.
     */
    public static void addPart(Context context, List<PartInfo> pis, String courseid) {
        UserHelper helper = new UserHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        // Deleting first makes the call a full replacement: parts missing from pis vanish from the
        // table, and an empty pis just clears the course.
        db.delete("Part_Info", " CourseId = ? ", new String[]{courseid});
        for (PartInfo pi : pis) {
            ContentValues values = new ContentValues();
            values.put("Id", pi.id);
            values.put("CourseId", courseid);
            values.put("Type", pi.type);
            values.put("ShowHidden", pi.showHidden);
            values.put("Release", pi.release);
            values.put("Name", pi.name);
            values.put("Count", pi.count);
            db.insert("Part_Info", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Returns the Part_Info rows of one course in cursor order, or an empty list when there are
     * none.
     */
    public static List<PartInfo> getPart(Context context, String courseid) {
        UserHelper helper = new UserHelper(context);
        List<PartInfo> list = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cur = db.rawQuery("select  * from Part_Info where  CourseId =  ?", new String[]{String.valueOf(courseid)});
        while (cur.moveToNext()) {

            PartInfo pi = new PartInfo();
            pi.id = cur.getInt(cur.getColumnIndex("Id"));
            pi.type = cur.getInt(cur.getColumnIndex("Type"));
            pi.name = cur.getString(cur.getColumnIndex("Name"));
            pi.showHidden = cur.getInt(cur.getColumnIndex("ShowHidden"));
            pi.release = cur.getInt(cur.getColumnIndex("Release"));
            pi.count = cur.getInt(cur.getColumnIndex("Count"));
            list.add(pi);
        }
        cur.close();
        db.close();
        return list;
    }

    /**
     * Stores the contents of one course's parts, where each map key has the form "partId,kind" and
     * the kind picks both the table and the list's element type: 3 means ExploreInfo into
     * Mutual_Info, 2 means HwInfo into Hw_Info, 1 means ResInfo into Res_Info. For each handled
     * key, that table's rows of the course and part are deleted before the list is inserted, all
     * within one transaction.
     */
    public static void addRes(Context context, String courseid, Map<String, List> list) {
        UserHelper helper = new UserHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        for (Entry<String, List> entry : list.entrySet()) {
            // Example: key "15,2" splits into partid "15" and kind "2", so its HwInfo list
            // replaces the Hw_Info rows of part 15.
            String[] arry = entry.getKey().split(",");
            // Keys that do not split into exactly two pieces, such as "15" or "15,2,1", are
            // skipped without any delete, and so are kinds other than 1, 2 or 3.
            if (arry.length == 2) {
                if (arry[1].equals("3")) {
                    db.delete("Mutual_Info", " courseid = ? and partid  = ?  ", new String[]{courseid, arry[0]});
                    // The raw List is cast to the element type the kind implies; an element of
                    // another type throws ClassCastException from this loop.
                    for (ExploreInfo hh : (List<ExploreInfo>) entry.getValue()) {
                        ContentValues values = new ContentValues();
                        values.put("courseid", courseid);
                        values.put("partid", arry[0]);
                        values.put("key", arry[1]);
                        values.put("title", hh.title);
                        // ExploreInfo.addTime is stored under the column adTime, which getMutual
                        // reads back into addTime.
                        values.put("adTime", hh.addTime);
                        values.put("id", hh.id);
                        values.put("versionNumber", hh.versionNumber);

                        db.insert("Mutual_Info", null, values);
                    }
                } else if (arry[1].equals("2")) {
                    // Only Hw_Info rows of this course and part are removed; the course's other
                    // parts remain.
                    db.delete("Hw_Info", " courseid = ? and partid  = ?  ", new String[]{courseid, arry[0]});
                    for (HwInfo hh : (List<HwInfo>) entry.getValue()) {
                        ContentValues values = new ContentValues();
                        values.put("courseid", courseid);
                        values.put("partid", arry[0]);
                        values.put("key", arry[1]);
                        values.put("title", hh.title);
                        values.put("ReleaseTime", hh.releaseTime);
                        values.put("id", hh.id);
                        values.put("GradeName", hh.gradeName);
                        values.put("SubjectName", hh.subjectName);
                        values.put("Description", hh.description);
                        values.put("ScoreType", hh.scoreType);
                        values.put("versionNumber", hh.versionNumber);

                        db.insert("Hw_Info", null, values);
                    }
                } else if (arry[1].equals("1")) {
                    db.delete("Res_Info", " courseid = ? and partid  = ?  ", new String[]{courseid, arry[0]});
                    for (ResInfo ri : (List<ResInfo>) entry.getValue()) {
                        ContentValues values = new ContentValues();
                        values.put("courseid", courseid);
                        values.put("partid", arry[0]);
                        values.put("key", arry[1]);
                        values.put("title", ri.title);
                        // ResInfo.addDate is stored under adTime as well; getRes maps that column
                        // back to addDate.
                        values.put("adTime", ri.addDate);
                        values.put("id", ri.id);
                        values.put("cover", ri.cover);
                        values.put("filePath", ri.filePath);
                        values.put("fileType", ri.fileType);
                        values.put("versionNumber", ri.versionNumber);
                        values.put("transformFilePath", ri.transformFilePath);

                        db.insert("Res_Info", null, values);
                    }
                }
            }

        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

    }

    /**
     * Returns the Mutual_Info rows that addRes wrote for kind 3 of one course and part, or an
     * empty list.
     */
    public static List<ExploreInfo> getMutual(Context context, String courseId, String partId) {
        UserHelper helper = new UserHelper(context);
        List<ExploreInfo> list = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cur = db.rawQuery("select  * from Mutual_Info where  courseid =  ? and partid= ?",
                new String[]{String.valueOf(courseId), String.valueOf(partId)});
        while (cur.moveToNext()) {
            ExploreInfo eti = new ExploreInfo();
            eti.title = cur.getString(cur.getColumnIndex("title"));
            eti.addTime = cur.getString(cur.getColumnIndex("adTime"));
            eti.id = cur.getString(cur.getColumnIndex("id"));
            eti.versionNumber = cur.getInt(cur.getColumnIndex("versionNumber"));
            list.add(eti);
        }
        cur.close();
        db.close();
        return list;
    }

    /**
     * Returns the Hw_Info rows that addRes wrote for kind 2 of one course and part; id and
     * ScoreType are read back as ints.
     */
    public static List<HwInfo> getHw(Context context, String courseId, String partId) {
        UserHelper helper = new UserHelper(context);
        List<HwInfo> list = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cur = db.rawQuery("select  * from Hw_Info where  courseid =  ? and partid= ?",
                new String[]{String.valueOf(courseId), String.valueOf(partId)});
        while (cur.moveToNext()) {
            HwInfo hw = new HwInfo();
            hw.title = cur.getString(cur.getColumnIndex("title"));
            hw.releaseTime = cur.getString(cur.getColumnIndex("ReleaseTime"));
            hw.id = cur.getInt(cur.getColumnIndex("id"));
            hw.gradeName = cur.getString(cur.getColumnIndex("GradeName"));
            hw.subjectName = cur.getString(cur.getColumnIndex("SubjectName"));
            hw.description = cur.getString(cur.getColumnIndex("Description"));
            hw.scoreType = cur.getInt(cur.getColumnIndex("ScoreType"));
            hw.versionNumber = cur.getInt(cur.getColumnIndex("versionNumber"));
            list.add(hw);
        }
        cur.close();
        db.close();
        return list;
    }

    /**
     * Returns the Res_Info rows that addRes wrote for kind 1 of one course and part, or an empty
     * list.
     */
    public static List<ResInfo> getRes(Context context, String courseId, String partId) {
        UserHelper helper = new UserHelper(context);
        List<ResInfo> list = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cur = db.rawQuery("select  * from  Res_Info where  courseid =  ? and partid= ?",
                new String[]{String.valueOf(courseId), String.valueOf(partId)});
        while (cur.moveToNext()) {
            ResInfo res = new ResInfo();
            res.title = cur.getString(cur.getColumnIndex("title"));
            res.addDate = cur.getString(cur.getColumnIndex("adTime"));
            res.id = cur.getInt(cur.getColumnIndex("id"));
            res.cover = cur.getString(cur.getColumnIndex("cover"));

            res.filePath = cur.getString(cur.getColumnIndex("filePath"));
            res.fileType = cur.getInt(cur.getColumnIndex("fileType"));
            res.transformFilePath = cur.getString(cur.getColumnIndex("transformFilePath"));
            res.versionNumber = cur.getInt(cur.getColumnIndex("versionNumber"));
            list.add(res);
        }
        cur.close();
        db.close();
        return list;
    }

    /**
     * Stores one item for the current account and class, replacing any earlier row with the same
     * cii.id; the delete and the insert are separate statements outside a transaction. Fields of
     * the two sub-objects share one row, so clashing names get a suffix: ia.accounts goes to
     * Accounts1 and ia.upFileName to upFileName1, while Accounts and upFileName hold
     * Const.accounts and cii.upFileName. Both ei.cii and ei.ia must be non-null.
     */
    public static void addMutualItem(Context context, ExploreItem ei) {
        UserHelper helper = new UserHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // String concatenation turns the int id and classid into their decimal text for the bound
        // arguments.
        db.delete("Mutual_item_Info", " id =  ? and  classid= ? and Accounts =  ? ", new
                String[]{"" + ei.cii.id, "" + Const.classid, Const.accounts});

        ContentValues values = new ContentValues();
        values.put("id", ei.cii.id);
        values.put("upFileName", ei.cii.upFileName);
        values.put("classid", Const.classid);
        values.put("Accounts", Const.accounts);
        values.put("Accounts1", ei.ia.accounts);
        values.put("answerTime", ei.ia.answerTime);
        values.put("name", ei.ia.name);
        values.put("comment", ei.ia.comment);
        values.put("commentAccounts", ei.ia.commentAccounts);
        values.put("commentname", ei.ia.commentName);
        values.put("title", ei.cii.title);
        values.put("issueContent", ei.cii.issueContent);
        values.put("issueid", ei.cii.issueId);
        values.put("transformFilePath", ei.ia.transformFilePath);
        values.put("filePath", ei.ia.filePath);
        values.put("filePath1", ei.ia.filePath1);
        values.put("answerType", ei.ia.answerType);
        values.put("upFileName1", ei.ia.upFileName);
        values.put("scores", ei.ia.scores);
        values.put("answer", ei.ia.answer);


        db.insert("Mutual_item_Info", null, values);
        db.close();
    }

    /**
     * Looks up the row addMutualItem stored under the current class and account, matching the
     * courseId argument against the id column. A new ExploreItem is returned even when nothing
     * matches, so the result is never null; the code writes into ei.cii and ei.ia, so ExploreItem
     * must create both.
     */
    public static ExploreItem getMutualItem(Context context, String courseId) {
        UserHelper helper = new UserHelper(context);
        ExploreItem ei = new ExploreItem();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cur = db.rawQuery("select * from Mutual_item_Info where id = ? and  classid=  ? and Accounts = ?",
                new String[]{String.valueOf(courseId), "" + Const.classid, String.valueOf(Const.accounts)});
        // Using if rather than while reads only the first matching row; any further rows with the
        // same key are ignored.
        if (cur.moveToNext()) {
            ei.cii.upFileName = cur.getString(cur.getColumnIndex("upFileName"));
            ei.ia.upFileName = cur.getString(cur.getColumnIndex("upFileName1"));
            ei.cii.id = cur.getInt(cur.getColumnIndex("id"));
            ei.ia.answerTime = cur.getString(cur.getColumnIndex("answerTime"));
            ei.ia.name = cur.getString(cur.getColumnIndex("name"));
            ei.ia.accounts = cur.getString(cur.getColumnIndex("Accounts1"));
            ei.ia.comment = cur.getString(cur.getColumnIndex("comment"));
            ei.ia.commentAccounts = cur.getString(cur.getColumnIndex("commentAccounts"));
            ei.ia.commentName = cur.getString(cur.getColumnIndex("commentname"));
            ei.cii.title = cur.getString(cur.getColumnIndex("title"));
            ei.cii.issueContent = cur.getString(cur.getColumnIndex("issueContent"));
            ei.cii.issueId = cur.getInt(cur.getColumnIndex("issueid"));
            ei.ia.filePath = cur.getString(cur.getColumnIndex("filePath"));
            ei.ia.transformFilePath = cur.getString(cur.getColumnIndex("transformFilePath"));
            ei.ia.filePath1 = cur.getString(cur.getColumnIndex("filePath1"));
            ei.ia.answerType = cur.getInt(cur.getColumnIndex("answerType"));
            ei.ia.scores = cur.getInt(cur.getColumnIndex("scores"));
            ei.ia.answer = cur.getString(cur.getColumnIndex("answer"));


        }
        cur.close();
        db.close();
        return ei;
    }

    /**
     * Replaces the stored questions of one homework for the current account, like addQuestion, but
     * for Question groups that also carry a title and a list-wide review value. Every row gets its
     * group's title as Questitle and list.review, so getHwQuestion can restore both, and each
     * question keeps its own submit value.
     */
    public static void addHwQuestion(Context context, String hwId, QuestionList list) {
        UserHelper helper = new UserHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        db.delete("Hw_Question_Info", " HwId = ? and Accounts= ? ", new String[]{hwId, Const.accounts});

        for (Question qil : list.relist) {
            // Before writing, the group's type is taken from its first question when that
            // questionsType is not blank. Example: a first questionsType of "4" sets qil.type to 4
            // for every row of the group, while a blank one keeps the type already set. This
            // changes the caller's Question objects, and a non-numeric value throws
            // NumberFormatException.
            if (qil.questionlist.size() > 0) {
                if (!CommonUtil.isBlank(qil.questionlist.get(0).questionsType))
                    qil.type = Integer.valueOf(qil.questionlist.get(0).questionsType);
            }

            for (QuestionInfo qiio : qil.questionlist) {

                ContentValues values = new ContentValues();
                values.put("id", qiio.id);
                values.put("HwId", hwId);
                values.put("Accounts", Const.accounts);
                values.put("Answer", qiio.answer);
                values.put("FilePath", qiio.filePath);
                values.put("QuestionsType", qil.type);
                values.put("Title", qiio.title);
                values.put("Content", qiio.content);
                values.put("standardanswer", qiio.standardanswer);
                values.put("answerType", qiio.answerType);
                values.put("upFileName", qiio.upFileName);
                // review is the same on every row of one save, so a reader can take it from any
                // row.
                values.put("review", list.review);
                values.put("submit", qiio.submit);
                values.put("scores", qiio.scores);
                values.put("standardScores", qiio.standardScores);
                values.put("prompt", qiio.prompt);
                values.put("problemSolutions", qiio.problemSolutions);
                values.put("Questitle", qil.title);
                db.replace("Hw_Question_Info", null, values);
            }

        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Same steps as the three-argument addHwQuestion, except that every row's submit column gets
     * time instead of each question's own submit value.
     */
    public static void addHwQuestion(Context context, String hwId, QuestionList list, String time) {
        UserHelper helper = new UserHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        db.delete("Hw_Question_Info", " HwId = ? and Accounts= ? ", new String[]{hwId, Const.accounts});

        for (Question qil : list.relist) {
            if (qil.questionlist.size() > 0) {
                if (!CommonUtil.isBlank(qil.questionlist.get(0).questionsType))
                    qil.type = Integer.valueOf(qil.questionlist.get(0).questionsType);
            }

            for (QuestionInfo qiio : qil.questionlist) {

                ContentValues values = new ContentValues();
                values.put("id", qiio.id);
                values.put("HwId", hwId);
                values.put("Accounts", Const.accounts);
                values.put("Answer", qiio.answer);
                values.put("FilePath", qiio.filePath);
                values.put("QuestionsType", qil.type);
                values.put("Title", qiio.title);
                values.put("Content", qiio.content);
                values.put("standardanswer", qiio.standardanswer);
                values.put("answerType", qiio.answerType);
                values.put("upFileName", qiio.upFileName);
                values.put("review", list.review);
                // Every question of this save gets the same submit value, time.
                values.put("submit", time);
                values.put("scores", qiio.scores);
                values.put("standardScores", qiio.standardScores);
                values.put("prompt", qiio.prompt);
                values.put("problemSolutions", qiio.problemSolutions);
                values.put("Questitle", qil.title);
                db.replace("Hw_Question_Info", null, values);
            }

        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Writes the WQuestionList groups of one homework into WHw_Question_Info with the same steps
     * as the four-argument addHwQuestion: delete that homework's rows for Const.accounts, take
     * each group's type from its first question, and store time as submit on every row. The table
     * is separate from Hw_Question_Info, so the two kinds of save never overwrite each other.
     */
    public static void addWHwQuestion(Context context, String hwId, WQuestionList list, String time) {
        UserHelper helper = new UserHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        db.delete("WHw_Question_Info", " HwId = ? and Accounts= ? ", new String[]{hwId, Const.accounts});

        for (WQuestion qil : list.relist) {
            if (qil.questionlist.size() > 0) {
                if (!CommonUtil.isBlank(qil.questionlist.get(0).questionsType))
                    qil.type = Integer.valueOf(qil.questionlist.get(0).questionsType);
            }

            for (WQuestionInfo qiio : qil.questionlist) {

                ContentValues values = new ContentValues();
                values.put("id", qiio.id);
                values.put("HwId", hwId);
                values.put("Accounts", Const.accounts);
                values.put("Answer", qiio.answer);
                values.put("FilePath", qiio.filePath);
                values.put("QuestionsType", qil.type);
                values.put("Title", qiio.title);
                values.put("Content", qiio.content);
                values.put("standardanswer", qiio.standardanswer);
                values.put("answerType", qiio.answerType);
                values.put("upFileName", qiio.upFileName);
                values.put("review", list.review);
                values.put("submit", time);
                values.put("scores", qiio.scores);
                values.put("standardScores", qiio.standardScores);
                values.put("prompt", qiio.prompt);
                values.put("problemSolutions", qiio.problemSolutions);
                values.put("Questitle", qil.title);
                db.replace("WHw_Question_Info", null, values);
            }

        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Rebuilds the WQuestionList of one homework for the current account from WHw_Question_Info,
     * sorting rows into six WQuestion buckets by QuestionsType and adding only the non-empty ones
     * in type order 1 to 6. Rows whose type falls outside that range are dropped.
     */
    public static WQuestionList getWHwQuestion(Context context, String hwid) {
        UserHelper helper = new UserHelper(context);

        WQuestionList list = new WQuestionList();
        WQuestion qi1 = new WQuestion();
        qi1.type = 1;
        WQuestion qi2 = new WQuestion();
        qi2.type = 2;
        WQuestion qi3 = new WQuestion();
        qi3.type = 3;
        WQuestion qi4 = new WQuestion();
        qi4.type = 4;
        WQuestion qi5 = new WQuestion();
        qi5.type = 5;
        WQuestion qi6 = new WQuestion();
        qi6.type = 6;

        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cur = db.rawQuery("select  * from WHw_Question_Info where  HwId =  ? and  Accounts=  ?",
                new String[]{String.valueOf(hwid), String.valueOf(Const.accounts)});
        while (cur.moveToNext()) {

            WQuestionInfo qi = new WQuestionInfo();
            qi.id = cur.getString(cur.getColumnIndex("id"));
            qi.answer = cur.getString(cur.getColumnIndex("Answer"));
            qi.filePath = cur.getString(cur.getColumnIndex("FilePath"));
            qi.title = cur.getString(cur.getColumnIndex("Title"));
            qi.content = cur.getString(cur.getColumnIndex("Content"));
            qi.upFileName = cur.getString(cur.getColumnIndex("upFileName"));
            qi.standardanswer = cur.getString(cur.getColumnIndex("standardanswer"));
            qi.answerType = cur.getString(cur.getColumnIndex("answerType"));
            qi.submit = cur.getString(cur.getColumnIndex("submit"));
            qi.scores = cur.getString(cur.getColumnIndex("scores"));
            qi.standardScores = cur.getString(cur.getColumnIndex("standardScores"));
            qi.prompt = cur.getString(cur.getColumnIndex("prompt"));
            qi.problemSolutions = cur.getString(cur.getColumnIndex("problemSolutions"));
            int type = cur.getInt(cur.getColumnIndex("QuestionsType"));
            // questionsType is rebuilt as the decimal text of the stored int, the form the add
            // methods parse again with Integer.valueOf.
            qi.questionsType = "" + type;
            // Overwriting review on each row keeps the value shared by the rows of one save; with
            // no rows, review is left as the new list set it.
            list.review = cur.getString(cur.getColumnIndex("review"));
            String Questitle = cur.getString(cur.getColumnIndex("Questitle"));
            // Each bucket's title is overwritten by every row of its type, so it ends up as the
            // Questitle of the last such row; the add methods give all rows of one group the same
            // title.
            switch (type) {
                case 1:
                    qi1.questionlist.add(qi);
                    qi1.title = Questitle;
                    break;
                case 2:
                    qi2.questionlist.add(qi);
                    qi2.title = Questitle;
                    break;
                case 3:
                    qi3.questionlist.add(qi);
                    qi3.title = Questitle;
                    break;
                case 4:
                    qi4.questionlist.add(qi);

                    qi4.title = Questitle;
                    break;
                case 5:
                    qi5.questionlist.add(qi);

                    qi5.title = Questitle;
                    break;
                case 6:
                    qi6.questionlist.add(qi);

                    qi6.title = Questitle;
                    break;
            }

        }
        // Only buckets that received rows are added. Example: rows of types 2 and 5 give relist =
        // [group 2, group 5].
        if (qi1.questionlist.size() > 0)
            list.relist.add(qi1);
        if (qi2.questionlist.size() > 0)
            list.relist.add(qi2);
        if (qi3.questionlist.size() > 0)
            list.relist.add(qi3);
        if (qi4.questionlist.size() > 0)
            list.relist.add(qi4);
        if (qi5.questionlist.size() > 0)
            list.relist.add(qi5);
        if (qi6.questionlist.size() > 0)
            list.relist.add(qi6);
        cur.close();
        db.close();
        return list;

    }

    /**
     * Reads Hw_Question_Info the same way getWHwQuestion reads its table, returning a QuestionList
     * with review and group titles restored, the inverse of addHwQuestion. No rows give a list
     * whose relist is empty.
     */
    public static QuestionList getHwQuestion(Context context, String hwid) {
        UserHelper helper = new UserHelper(context);

        QuestionList list = new QuestionList();
        Question qi1 = new Question();
        qi1.type = 1;
        Question qi2 = new Question();
        qi2.type = 2;
        Question qi3 = new Question();
        qi3.type = 3;
        Question qi4 = new Question();
        qi4.type = 4;
        Question qi5 = new Question();
        qi5.type = 5;
        Question qi6 = new Question();
        qi6.type = 6;

        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cur = db.rawQuery("select  * from Hw_Question_Info where  HwId =  ? and  Accounts=  ?",
                new String[]{String.valueOf(hwid), String.valueOf(Const.accounts)});
        while (cur.moveToNext()) {

            QuestionInfo qi = new QuestionInfo();
            qi.id = cur.getString(cur.getColumnIndex("id"));
            qi.answer = cur.getString(cur.getColumnIndex("Answer"));
            qi.filePath = cur.getString(cur.getColumnIndex("FilePath"));
            qi.title = cur.getString(cur.getColumnIndex("Title"));
            qi.content = cur.getString(cur.getColumnIndex("Content"));
            qi.upFileName = cur.getString(cur.getColumnIndex("upFileName"));
            qi.standardanswer = cur.getString(cur.getColumnIndex("standardanswer"));
            qi.answerType = cur.getString(cur.getColumnIndex("answerType"));
            qi.submit = cur.getString(cur.getColumnIndex("submit"));
            qi.scores = cur.getString(cur.getColumnIndex("scores"));
            qi.standardScores = cur.getString(cur.getColumnIndex("standardScores"));
            qi.prompt = cur.getString(cur.getColumnIndex("prompt"));
            qi.problemSolutions = cur.getString(cur.getColumnIndex("problemSolutions"));
            int type = cur.getInt(cur.getColumnIndex("QuestionsType"));
            qi.questionsType = "" + type;
            // review is taken from each row in turn, so the value from the last row read is kept.
            list.review = cur.getString(cur.getColumnIndex("review"));
            String Questitle = cur.getString(cur.getColumnIndex("Questitle"));
            // QuestionsType values outside 1 to 6 match no case, so those questions are not in the
            // result.
            switch (type) {
                case 1:
                    qi1.questionlist.add(qi);
                    qi1.title = Questitle;
                    break;
                case 2:
                    qi2.questionlist.add(qi);
                    qi2.title = Questitle;
                    break;
                case 3:
                    qi3.questionlist.add(qi);
                    qi3.title = Questitle;
                    break;
                case 4:
                    qi4.questionlist.add(qi);

                    qi4.title = Questitle;
                    break;
                case 5:
                    qi5.questionlist.add(qi);

                    qi5.title = Questitle;
                    break;
                case 6:
                    qi6.questionlist.add(qi);

                    qi6.title = Questitle;
                    break;
            }

        }
        // Non-empty groups are appended in the fixed type order 1 to 6, regardless of the order of
        // the rows.
        if (qi1.questionlist.size() > 0)
            list.relist.add(qi1);
        if (qi2.questionlist.size() > 0)
            list.relist.add(qi2);
        if (qi3.questionlist.size() > 0)
            list.relist.add(qi3);
        if (qi4.questionlist.size() > 0)
            list.relist.add(qi4);
        if (qi5.questionlist.size() > 0)
            list.relist.add(qi5);
        if (qi6.questionlist.size() > 0)
            list.relist.add(qi6);
        cur.close();
        db.close();
        return list;

    }
}
