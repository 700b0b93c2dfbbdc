/*
 * Wraps one static social-share controller. initShareData puts a text line and a remote image on
 * it, and shareTo posts that content to a chosen platform, reporting progress with toasts. The
 * controller is static and shared, so the content one caller sets is what the next shareTo sends.
 */
package com.nornelix.tvpartner.module.personal.share;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class ShareUtil {
    final static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    public static void share() {
    }

    public static void initShareData(Activity activity){
        //设置分享内容
        mController.setShareContent("友盟社会化组件（SDK）让移动应用快速整合社交分享功能，http://www.umeng.com/social");
        mController.setShareMedia(new UMImage(activity, "http://www.umeng.com/images/pic/banner_module_social.png"));
    }

    public static void shareTo(final Context context, SHARE_MEDIA share_media) {
        //调用直接分享的功能
        mController.postShare(context, share_media,  new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                Toast.makeText(context, "开始分享.", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
                // Code 200 counts as success. Any other code goes into the failure toast, and -101
                // also adds an authorization message, so that case reads as the code followed by
                // that text.
                if (eCode == 200) {
                    Toast.makeText(context, "分享成功.", Toast.LENGTH_SHORT).show();
                } else {
                    String eMsg = "";
                    if (eCode == -101){
                        eMsg = "没有授权";
                    }
                    Toast.makeText(context, "分享失败[" + eCode + "] " + eMsg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
