/*
 * Opens the local NoticeDB SQLite database at version 1 and wraps insert, query, delete and
 * read-flag update calls on it. The constructor opens a writable connection at once, which runs
 * onCreate to create the notice table on first use. Every method reuses that one connection until
 * close.
 */
package com.nornelix.tvpartner.module.notice.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NoticeDBHelper extends SQLiteOpenHelper {

    private static final String NoticeMessage = "notice";
    private SQLiteDatabase db;



    public NoticeDBHelper(Context context) {
        super(context, "NoticeDB", null, 1);
        db = getWritableDatabase();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("dbhelper oncreate");
        // SQLite assigns id itself; type and Unread get integer affinity because their declared
        // type name contains INT, while publishtime is kept as text.
        String sql = "create table notice(id INTEGER PRIMARY KEY AUTOINCREMENT,title text,content text,publishtime text,type interger,Unread interger)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void insert(String tabname, ContentValues values) {
        db.insert(tabname, null, values);
    }

    public Cursor select(String tabname, String wheresql) {

        // A null wheresql returns every row; the caller must close the returned cursor.
        return db.query(tabname, null, wheresql, null, null, null, null, null);
    }

    public void delete(String tabname, String deletesql) {

        db.delete(tabname, deletesql, null);
    }

    /**
     * 更新单条消息的已读状态
     *
     * @param tabname
     * @param id
     * @param Unread
     */
    public void upadte(String tabname,int id, int Unread) {
        String sql = "update " + tabname + " set Unread='" + Unread + "' where id=" + id;
        db.execSQL(sql);
    }

}
