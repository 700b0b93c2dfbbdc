/*
 * Stores, counts, marks and reads push notices in the notice table through NoticeDBHelper. Each
 * method opens its own helper and closes it before returning, so no connection is kept between
 * calls. Messages enter as unread through setMessage, getCount counts them while they are unread,
 * markMessage flips them to read, and getMessage reads them back by category.
 */
package com.nornelix.tvpartner.module.notice.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.nornelix.tvpartner.module.notice.entry.JpushMessage;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeUtil {
    private static final String NoticeMessage = "notice";

    /* 通知存储 */
    public void setMessage(String message, Context context, int type) {
        try {
            if (message == null) {
                Log.d("NoticeUtil", "MessageError");
            } else {
                // The payload must be JSON with title, content and publishtime; a missing key
                // throws JSONException, which is logged, and nothing is inserted.
                JSONObject data = new JSONObject(message);
                String title = data.getString("title");
                String content = data.getString("content");
                String publishTime = data.getString("publishtime");
                // Every new message starts unread (0); markMessage later sets it to 1.
                int Unread = 0;

                NoticeDBHelper dbHelper = new NoticeDBHelper(context);
                ContentValues values = new ContentValues();
                values.put("title", title);
                values.put("content", content);
                values.put("publishtime", publishTime);
                values.put("type", type);
                values.put("Unread", Unread);
                dbHelper.insert(NoticeMessage,values);
                dbHelper.close();
                System.out.println("message 保存成功");
            }
        } catch (JSONException e) {
            Log.d("NoticeUtil", "JsonError");
        }
    }

    public  int getCount(Context context){
        int count = 0;
        NoticeDBHelper dbHelper = new NoticeDBHelper(context);
        // Counts rows by stepping through the cursor, so three unread rows give 3 and an empty
        // table gives 0.
        String selectSql = "Unread=0";
        Cursor c = dbHelper.select(NoticeMessage,selectSql);
        while (c.moveToNext()){
           count++;
        }
        c.close();
        dbHelper.close();
        return count;
    }

    // 已查看消息
    public void markMessage(int id, Context context) {
        NoticeDBHelper dbHelper = new NoticeDBHelper(context);
        dbHelper.upadte(NoticeMessage,id,1);
        dbHelper.close();
    }

    /* 获得某一类消息 */
    public ArrayList<JpushMessage> getMessage(Context context,int type){
        NoticeDBHelper dbHelper = new NoticeDBHelper(context);
        // A null filter fetches all rows, and the category check below is done in Java rather than
        // in SQL.
        String selectSql = null;
        Cursor c = dbHelper.select(NoticeMessage,selectSql);
        ArrayList<JpushMessage> list = new ArrayList<JpushMessage>();
        while (c.moveToNext()){
            JpushMessage message = new JpushMessage();
            c.getInt(c.getColumnIndex("type"));
            Log.d("NoticeUtil", "getColumnIndex" + c.getInt(c.getColumnIndex("type")));
            if(c.getInt(c.getColumnIndex("type"))==type){
                Log.d("NoticeUtil", "type" + type);
                message.id = c.getInt(c.getColumnIndex("id"));
                message.title = c.getString(c.getColumnIndex("title"));
                message.content = c.getString(c.getColumnIndex("content"));
                // publishtime is stored as text and must hold a decimal number such as "12345";
                // otherwise Long.valueOf throws and the whole load fails.
                message.publishtime = Long.valueOf(c.getString(c.getColumnIndex("publishtime")));
                message.Unread = c.getInt(c.getColumnIndex("Unread"));
                list.add(message);
            }
        }
        c.close();
        dbHelper.close();
        // The order follows JpushMessage's own comparison.
        Collections.sort(list);
        return list;
    }

}
