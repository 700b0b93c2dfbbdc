/*
 * Handles JPush broadcasts by reading a numeric category from the JSON extras, storing
 * custom-message payloads through NoticeUtil under that category, and starting a screen chosen by
 * the category when the user opens a notification. type is static and so is shared by all
 * instances, but each onReceive overwrites it before any branch reads it.
 */
package com.nornelix.tvpartner.module.notice.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.nornelix.tvpartner.module.main.activity.MainActivity;
import com.nornelix.tvpartner.module.notice.activity.MaterialActivity;

import org.json.JSONObject;

public class NoticeReceiver extends BroadcastReceiver {
    String message;
    NoticeUtil noticeUtil = new NoticeUtil() ;
    private static int type = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("notice", "onReceive - " + intent.getAction());
        //获取自定义参数key和value
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        System.out.println("收到了自定义消息。消息内容是： "+"extras "+extras);

        try
        {
            JSONObject json=new JSONObject(extras);
            // Expects extras such as {"type":"1"}; any failure, such as null extras, bad JSON, a
            // missing key or a non-numeric value, falls into the catch and sets type to 0.
            String  typeStr = json.getString("type");

            type = Integer.valueOf(typeStr);

            System.out.println("type" + " " + "获取正常 "+"！" + type);

        } catch(Exception e){
            type = 0;
            System.out.println("type" + " " + "获取出现异常"+" ！");
            e.printStackTrace();

        }

        // Both this action and a received custom message store the EXTRA_MESSAGE payload;
        // setMessage only logs a null payload.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

            message = bundle.getString(JPushInterface.EXTRA_MESSAGE);

            noticeUtil.setMessage(message, context , type);

            System.out.println("收到了自定义消息。消息内容是：" + message + "type: " +type);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())){

            message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            noticeUtil.setMessage(message , context , type);
            System.out.println("收到了自定义消息。消息内容是：" + message + "type: " + type);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())){

            System.out.println("收到了通知"+ "type: " + type);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){

            System.out.println("用户点击打开了通知");
            Intent i=null;
            // Category 1 opens MaterialActivity, and every other value, including the fallback 0,
            // opens MainActivity; FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context
            // is not an activity.
            if(type==1){
                i = new Intent(context, MaterialActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            else{
                i = new Intent(context, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);
        } else {
            Log.d("notice", "Unhandled intent - " + intent.getAction());
        }
    }

}
