/*
 * Runs a background thread that posts a message every 500 ms to a Handler, which reads the play
 * state from LibUDRM and broadcasts it with action android.intent.action.MY_RECEIVER and extra
 * "state" only when it differs from the last value. The thread starts in onCreate only if a
 * LibUDRM instance was obtained, and ends once onDestroy clears isStateThread. onBind returns
 * null, so clients cannot bind to it.
 */
package com.quarolix.udrm.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.quarolix.udrm.dvb.phone.ui.VideoPlayerActivity;

public class VideoService extends Service{
	private LibUDRM mLibUDRM;
	private boolean isStateThread = true;
	/**
	 * Last broadcast play state; it starts at 0, so a first reading of 0 sends no broadcast.
	 */
	private int mstate  = 0;
	private int mdrmStage = 0;
	private static int[] u32StageMsgLength = new int[2];
	private static byte [] pchStageMsg = new byte[1024];
	/**
	 * Built without a Looper argument, so it attaches to the thread that constructs the service,
	 * the main thread, and handleMessage and the LibUDRM call run there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Intent i= new Intent();   
			i.setAction("android.intent.action.MY_RECEIVER");   
			switch (msg.what) {
			case 1:{
				// broadcast the play state only when it changes
				int state = mLibUDRM.UDRMAgentOTTGetPlayState();
				if(state!=mstate){
					mstate = state;
					i.putExtra("state", mstate);
					sendBroadcast(i); 
				}
				break;
			}
			
			default:
				break;		
			}
		}
	};
	private Thread thread = new Thread(){
		public void run() {
			while (!Thread.currentThread().isInterrupted()&&isStateThread) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					// Clears the interrupt status, so polling goes on until isStateThread is
					// false.
					Thread.interrupted();
				}
			}	
		}
	};
	VideoPlayerActivity activity;
	
	@Override
	public void onCreate() {
		
		try {
			LibUDRM.useIOMX(this);
			mLibUDRM = LibUDRM.getInstance();
			LibUDRM.useIOMX(true);
			
		} catch (LibUDRMException e) {
			e.printStackTrace();
		}
		
		// If getInstance threw, mLibUDRM stays null and no polling starts, so handleMessage never
		// runs against a null instance.
		if (mLibUDRM != null)
			thread.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isStateThread = false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	

}
