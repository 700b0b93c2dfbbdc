/*
 * Reads the gateway network settings from a JSON file on external storage and tracks the gateway
 * address, running as an Android service. onCreate sets the file path, copies the file there
 * through FileUtils, starts LibUDRM, reads the local and link multicast URIs into fields, and only
 * then starts GetIPThread. That thread puts the link in auto mode and polls the native library
 * until the link is ready. It then reads the link URI, saves the config and posts the URI to the
 * handler, which broadcasts it and stores gateway URLs in SharedPreferences. onDestroy clears the
 * shared polling flag, saves the config again and ends the native multicast thread.
 */
package com.quarolix.udrm.util;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class GateWayConfigService extends Service {
    private LibUDRM mLibUDRM;
    private GetIPThread getIPThread;
    
    private String pcNetworkPath;
    private String fileName;
	
	private String localUri;
	private String linkMulticast;
	
	private String linkUri_old = null;
	
	private String pcNetworkFilePath = pcNetworkPath + "/" + fileName;
	
	/**
	 * Written by onDestroy and read by GetIPThread on each pass of its loop. Because it is
	 * volatile the thread sees the change, but only at its next check, which can come after a
	 * sleep of up to three seconds.
	 */
	volatile boolean polling = true;
	
	private String ip = "192.168.218.168";
	private String ip_old = null;
	
	private int MODE_AUTO = 2; //自动
	
	/**
	 * Runs on the thread whose Looper was current when the service was built. It acts only on what
	 * 100, which GetIPThread posts with the link URI as obj.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			Intent intent = new Intent();
			intent.setAction("android.intent.action.RECEIVER");
			
			switch (msg.what) {
			
			case 100:
					String ip = (String)msg.obj;
					// Skips blank values and repeats. The thread posts the same URI every three
					// seconds while the link is ready, but only the first post of each new value
					// sends a broadcast and writes preferences.
					if (!StringUtil.isBlank(ip) && !ip.equals(ip_old)) {
						intent.putExtra("IP_broadcast", ip);
						GateWayConfigService.this.sendBroadcast(intent);
						// ip_old is read and written only here on the handler's thread, so the
						// background thread never touches it.
						ip_old = ip;
						System.out.println("ip---->"+ip);
						
						SharedPreferences preference = getSharedPreferences("setting_ip", MODE_PRIVATE);
						String gatewayip = "http://"+ ip + ":6666";
						String gatewayplayip = "http://"+ ip + ":8088";
						SharedPreferences.Editor editor = preference.edit();
						editor.putString("gateway", gatewayip);
						editor.putString("gatewayip", ip);
						editor.putString("gatewayplayip", gatewayplayip);
						editor.commit();
					}
					break;
				default:
					break;
				}
		}
	};
    @Override
    public void onCreate() {
    	// The field initializer built pcNetworkFilePath while both parts were still null, so the
    	// full path is built again below once they are set.
    	pcNetworkPath = "mnt/sdcard/DVBCache";
        fileName = "network.json";
        pcNetworkFilePath = pcNetworkPath + "/" + fileName;
        FileUtils.execute(GateWayConfigService.this, fileName,pcNetworkPath,fileName);
        // A LibUDRMException is only printed, so the config read and the polling thread still go
        // ahead after a failed start.
        try {
            LibUDRM.useIOMX(this);
            mLibUDRM = LibUDRM.getInstance();
            LibUDRM.useIOMX(true);
        } catch (LibUDRMException e) {
            e.printStackTrace();
        }
        // 读取网关配置信息
        getUDRMNetWorkAdminConfigRead();
        
        getIPThread = new GetIPThread();
        getIPThread.start();
    }
    
    /**
     * Setting polling to false does not interrupt GetIPThread; the thread ends at its next loop
     * check. The config is saved to the same path the thread saves to.
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	getIPThread = null;
    	polling=false;
        // 保存网关配置信息
    		LibUDRM.UDRMNetworkAdminConfigSave(pcNetworkFilePath);
    		LibUDRM.UDRMNetworkAdminMulticastThreadExit();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    // 读取网关配置信息
    private void getUDRMNetWorkAdminConfigRead() {
        int CustomUrilength[] = new int[2];
        byte pcCustomUri[] = new byte[24];
        CustomUrilength[0] = pcCustomUri.length;

        int LocalUrilength[] = new int[2];
        byte pcLocalUri[] = new byte[24];
        LocalUrilength[0] = pcLocalUri.length;

        
        int MulticastUrilength[] = new int[2];
        byte pcMulticastUri[] = new byte[24];
        MulticastUrilength[0] = pcMulticastUri.length;

        int LinkMulticastlength[] = new int[2];
        byte pcLinkMulticast[] = new byte[24];
        LinkMulticastlength[0] = pcLinkMulticast.length;
        
        LibUDRM.UDRMNetWorkAdminConfigRead(pcNetworkFilePath, pcCustomUri, CustomUrilength, pcLocalUri, 
        		LocalUrilength, pcMulticastUri, MulticastUrilength, pcLinkMulticast, LinkMulticastlength);
        // If slot 1 stays 0 the string is empty. If it is above 24 or negative, the String
        // constructor throws IndexOutOfBoundsException. Bytes are decoded with the platform
        // default charset.
        String customUri = new String(pcCustomUri, 0, CustomUrilength[1]);
        String multicastUri = new String(pcMulticastUri, 0, MulticastUrilength[1]);
        String localUri = new String(pcLocalUri, 0, LocalUrilength[1]);
        String linkMulticast = new String(pcLinkMulticast, 0, LinkMulticastlength[1]);
        this.localUri = localUri;
        this.linkMulticast = linkMulticast;
    }

    
    //获取IP地址
    private class GetIPThread extends Thread {
        @Override
        public void run() {
            super.run();
            //获取IP语句
            int setmod = MODE_AUTO;
            int linkset = -1;
            // This uses linkMulticast from the config read, so onCreate must read the config
            // before starting this thread.
            linkset = LibUDRM.UDRMNetworkAdminLinkSet(setmod, null, linkMulticast);
            //获取IP
            System.out.println("linkset:" + linkset);
            Message message = new Message();
            while(polling){
            // Runs until onDestroy clears polling. -1 ends the thread for good. 1 means the link is
            // ready. Any other value waits 1 s and asks again.
            int linkmode = LibUDRM.UDRMNetworkAmdinLinkIsMCReady();
            System.out.println("linkmode:---------------->"+linkmode);
            if(linkmode == -1){
            return;
            		}
            if (linkmode != 1) {
                try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            } else if (linkmode == 1) {
                // Uses the same capacity-in, length-out convention as the config read, with a
                // 24-byte buffer.
                int u32Linklength[] = new int[2];
                byte pcLinkUri[] = new byte[24];
                u32Linklength[0] = pcLinkUri.length;
                LibUDRM.UDRMNetworkAdminLinkGet(pcLinkUri, u32Linklength);
                String linkUri = new String(pcLinkUri, 0, u32Linklength[1]);
                // 获取IP
                //并存起来
                LibUDRM.UDRMNetworkAdminConfigSave(pcNetworkFilePath);

                // obtainMessage reuses a pooled Message. The handler drops repeats of the same
                // URI, so sending on every pass is harmless.
                message = handler.obtainMessage(100, linkUri);
                handler.sendMessage(message);

	            // 间隔三秒再取
	            try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            }
        }
    }
}
