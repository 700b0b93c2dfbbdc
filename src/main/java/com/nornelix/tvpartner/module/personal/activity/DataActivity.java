/*
 * Shows the signed-in user's avatar, nickname and gender and lets the user change them. An avatar
 * change goes through a bottom popup that opens the system image picker. The picked image is
 * resolved to a file path, shrunk, JPEG-encoded and uploaded, and on success the local file is
 * shown. Nickname and gender are edited in InfoActivity, after which onActivityResult re-reads the
 * stored Account and refreshes the labels. Uploads share the requestArg map, which putData fills
 * and each response callback clears.
 */
package com.nornelix.tvpartner.module.personal.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.http.volley.toolbox.RequestParams;
import cn.hzgames.ui.BindView;
import cn.hzgames.utils.FileUtils;
import cn.hzgames.widget.RoundImageView;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.base.baseclass.BaseApplication;
import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.utils.Account;
import com.nornelix.tvpartner.common.utils.AccountKeeper;
import com.nornelix.tvpartner.common.utils.AuthenticToken;
import com.nornelix.tvpartner.common.utils.AuthenticTokenKeeper;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.module.personal.entry.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class DataActivity extends BaseActivity {
    @BindView(id = R.id.data_img_head)
    private RoundImageView iv_head;
    @BindView(id = R.id.data_head, touch = true)
    private LinearLayout ryt_head;
    @BindView(id = R.id.data_nickname, touch = true)
    private LinearLayout ryt_nickname;
    @BindView(id = R.id.data_sex, touch = true)
    private LinearLayout ryt_sex;
    private AsyncHttp asynchttp = AsyncHttp.getInstance();
    /**
     * Built once in initPopWindow and reused for every avatar change; changeHead shows it, and the
     * album and cancel buttons dismiss it.
     */
    private PopupWindow mImageMenuWnd = null;
    private View imageMenu = null;

    public static final int REQUEST_CAPTURE_IMAGE = 0;
    public static final int REQUEST_AREA = 1;
    public static final int REQUEST_DATA = 2;

    @BindView(id = R.id.pop_album, click = true)
    private TextView tv_album;
    private TextView tv_cancel;
    @BindView(id = R.id.data_txt_nickname)
    private TextView tv_nickname;
    @BindView(id = R.id.data_txt_sex)
    private TextView tv_sex;

    /**
     * Form fields for the next profile request, shared by putData, getHeadIcon and the response
     * callbacks. It is cleared after every response so one request's keys do not carry into the
     * next.
     */
    private Map<String, String> requestArg = new HashMap<String, String>();
    /**
     * Key of the field last sent through getDataRequest. Its success callback switches on it, so
     * it must be non-null before that request is made.
     */
    private String tempKey = null;
    private String tempValue = null;

    private UserInfo userInfo = null;
    private Account account = null;
    /**
     * Cache copy of a picked image whose content has no file path. The name is fixed, so each such
     * pick overwrites the previous copy.
     */
    private File mCaptureFile = null;
    private BaseApplication application = BaseApplication.getInstance();
    private AuthenticToken authenticToken;
    private ProgressDialog proDialog;
    private String url = null;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_data);
    }

    @Override
    public void initData() {
        super.initData();
        // The Account is stored per user id, so the id is taken from the saved access token. Both
        // are re-read in onActivityResult as well.
        account = AccountKeeper.readAccount(this, AuthenticTokenKeeper.readAccessToken(this).getUid());
        authenticToken = AuthenticTokenKeeper.readAccessToken(this);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        showBack();
        setTitlebarText("个人资料");
        // The popup must exist before any click can reach changeHead, and the refresh calls need
        // the Account loaded in initData.
        initPopWindow();
        refreshHeadicon();
        refreshNickName();
        refreshSex();
        // Not cancelable, so it stays up until a response callback cancels it.
        proDialog = new ProgressDialog(this);
        proDialog.setMessage("保存中...");
        proDialog.setCancelable(false);
    }

    public void initPopWindow() {
        // 加载popupWindow的布局文件
        imageMenu = LayoutInflater.from(this).inflate(R.layout.popwindow_head, null);
        // 打开相册
        tv_album = (TextView) imageMenu.findViewById(R.id.pop_album);
        tv_album.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 关闭PopupWindow
                mImageMenuWnd.dismiss();
                // 打开手机相册
                // 调用手机中设置的图片浏览器来 浏览图片
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
                startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
            }
        });

        tv_cancel = (TextView) imageMenu.findViewById(R.id.pop_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mImageMenuWnd.dismiss();
            }
        });

        mImageMenuWnd = new PopupWindow(imageMenu, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mImageMenuWnd.setFocusable(true); // 使其聚集
        // 设置允许在外点击消失
        mImageMenuWnd.setOutsideTouchable(true);
        mImageMenuWnd.setAnimationStyle(R.style.ImageSelectMenuStyle);

        // A background drawable is set so that outside touches dismiss the popup, and transparent
        // keeps the popup layout's own look.
        mImageMenuWnd.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mImageMenuWnd.update();
        // 添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
        mImageMenuWnd.setOnDismissListener(new poponDismissListener());
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Nickname and gender open the same InfoActivity screen, told apart only by the "title"
        // extra, which must match the strings InfoActivity switches on.
        switch (v.getId()) {
            case R.id.data_head:
                changeHead();
                break;
            case R.id.data_nickname:
                Intent iNickname = new Intent(DataActivity.this, InfoActivity.class);
                iNickname.putExtra("title", "昵称");
                DataActivity.this.startActivityForResult(iNickname, REQUEST_DATA);
                break;
            case R.id.data_sex:
                Intent iSex = new Intent(DataActivity.this, InfoActivity.class);
                iSex.putExtra("title", "性别");
                DataActivity.this.startActivityForResult(iSex, REQUEST_DATA);
                break;
            default:

        }
    }

    private void changeHead() {
        View contentView = findViewById(R.id.data_root);
        // Dims the whole window to half opacity while the popup is up. poponDismissListener
        // restores 1.0 however the popup closes, whether by a button or an outside touch.
        backgroundAlpha(0.5f); // 设置popupWindow弹出窗体时背景变暗
        mImageMenuWnd.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);// 设置popupWindow弹出窗体时背景染色消失
        }
    }

    /**
     * The alpha applies to the activity's entire window, in the range 0.0 to 1.0.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // (0.0-1.0)
        getWindow().setAttributes(lp);
    }

    /**
     * Adds the URL-encoded token and one field to requestArg. If encoding throws, that entry is
     * left out and the request is still sent.
     */
    private void putData(String key, String value) {
        try {
            requestArg.put("token", URLEncoder.encode(authenticToken.getToken(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        } // 上传authenticToken

        try {
            requestArg.put(key, URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        } // 上传key和value

    }

    /**
     * Token-only variant used for the avatar upload, whose image travels in RequestParams instead.
     */
    private void putData() {
        try {
            requestArg.put("token", URLEncoder.encode(authenticToken.getToken(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        } // 上传authenticToken
    }

    /**
     * Posts mArgs to url. On success the parsed Account replaces the in-memory one and is written
     * to storage under its id, and the label matching tempKey is refreshed; a key such as "area"
     * refreshes no label. Both paths clear mArgs, which is requestArg.
     */
    private void getDataRequest(String url, final Map<String, String> mArgs) {
        proDialog.show();
        asynchttp.addRequest(new KJStringRequest(url, mArgs, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                userInfo = Parser.getUserInfo(response); // 按照UserInfo数据类型放入解析
                account = userInfo.data;
                switch (tempKey) {
                    case "nickname":
                        refreshNickName();
                        break;
                    case "gender":
                        refreshSex();
                        break;
                    default:
                        break;
                }
                proDialog.cancel();
                AccountKeeper.writeAccount(DataActivity.this, account, account.id);
                toastShow(DataActivity.this, "保存成功", Toast.LENGTH_SHORT);
                mArgs.clear();
            }

            @Override
            public void onError(VolleyError error) {
                proDialog.cancel();
                toastShow(DataActivity.this, "设置失败，请检查网络后重试", Toast.LENGTH_SHORT);
                mArgs.clear();
            }
        }));
    }

    private void getHeadIcon(String localPath) {
        // An expired token sends the user to login instead, and the picked image is not uploaded.
        if (AuthenticTokenKeeper.readAccessToken(this).isExpired()) {
            application.relogin(this);
        } else {
            String url = "http://api.tvpartner.example:8080/tvpartner/account2/avatar";
            final RequestParams requestParams = new RequestParams();
            // The image goes as a multipart "avatar" part built by getBitmap, while the token goes
            // in the plain form fields.
            requestParams.put("avatar", getBitmap(localPath));
            putData();
            headRequest(url, requestArg, requestParams, localPath);
        }

    }

    /**
     * On success the avatar view shows the local file that was just sent rather than reloading
     * from the server, and the returned Account is stored. Either way the popup is dismissed and
     * requestArg cleared.
     */
    private void headRequest(String url, final Map<String, String> mArgs, RequestParams requestParams, final String localPath) {
        proDialog.show();
        asynchttp.addRequest(new KJStringRequest(url, mArgs, requestParams, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                proDialog.cancel();
                mImageMenuWnd.dismiss();
                userInfo = Parser.getUserInfo(response); // 按照UserInfo数据类型放入解析
                account = userInfo.data;
                refreshHeadicon(localPath);
                AccountKeeper.writeAccount(DataActivity.this, account, account.id);
                requestArg.clear();
            }

            @Override
            public void onError(VolleyError error) {
                proDialog.cancel();
                mImageMenuWnd.dismiss();
                toastShow(DataActivity.this, "设置失败，请检查网络后重试", Toast.LENGTH_SHORT);
                requestArg.clear();
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloaded on every return because InfoActivity writes the updated Account to storage
        // before finishing.
        account = AccountKeeper.readAccount(this, AuthenticTokenKeeper.readAccessToken(this).getUid());
        authenticToken = AuthenticTokenKeeper.readAccessToken(this);
        //以相册的方式上传图片
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAPTURE_IMAGE) {
            ContentResolver cr = getContentResolver();
            // Asks the provider for the file path column. If the query throws, for example because
            // the provider returns no cursor, control moves to the cache-file fallback below. An
            // empty cursor uploads nothing.
            try (Cursor cursor = cr.query(data.getData(), new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    getHeadIcon(path);
                }
            } catch (Exception e) {
                // 没有文件路径的文档: 图片先存入缓存文件
                mCaptureFile = new File(getCacheDir(), "head.png");
                // Decodes the stream and writes it to the cache file. Any failure deletes the
                // file, so the exists check below decides whether an upload happens.
                try {
                    if (!FileUtils.bitmapToFile(BitmapFactory.decodeStream(cr.openInputStream(data.getData())), mCaptureFile.getAbsolutePath()))
                        mCaptureFile.delete();
                } catch (Exception e1) {
                    mCaptureFile.delete();
                }
                if (mCaptureFile != null && mCaptureFile.exists()) {
                    String path = mCaptureFile.getAbsolutePath();
                    getHeadIcon(path);
                }
            }
        }
        //地区选择返回
        if (resultCode == RESULT_OK && requestCode == REQUEST_AREA) {
            // Area is sent straight from here. tempKey is set first because the success callback
            // switches on it.
            tempKey = "area";
            tempValue = data.getStringExtra("area");
            url = "http://api.tvpartner.example:8080/tvpartner/account2/area";
            putData(tempKey, tempValue);
            getDataRequest(url, requestArg);
        }
        /**昵称、性别 返回 **/
        if (resultCode == RESULT_OK && requestCode == REQUEST_DATA) {
            // InfoActivity has already saved the change, so only the labels need refreshing from
            // the Account re-read above.
            refreshNickName();
            refreshSex();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shrinks the image to the avatar view's size, encodes it as JPEG at quality 40 and returns
     * the bytes as an in-memory stream. The scaled bitmap is recycled once encoded.
     */
    private InputStream getBitmap(String localPath) {
        Bitmap tBitmap = loadBitmap(iv_head, localPath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        tBitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        tBitmap.recycle();
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * Decodes the full file, then center-crops it to a square whose side is the view's measured
     * width, used for both dimensions. For a 3000x2000 photo and a 200-pixel-wide view, the result
     * is 200x200. The full-size bitmap is recycled at once to free its memory.
     */
    private Bitmap loadBitmap(ImageView imageView, String localPath) {
        Bitmap tBitmap = BitmapFactory.decodeFile(localPath);
        Bitmap localBitmap = ThumbnailUtils.extractThumbnail(tBitmap, imageView.getMeasuredWidth(), imageView.getMeasuredWidth());
        tBitmap.recycle();
        return localBitmap;
    }

    /**
     * Loads the server avatar URL only when one is set; otherwise the layout's default image
     * stays.
     */
    public void refreshHeadicon() {
        if (account.avatar != null && !"".equals(account.avatar)) {
            asynchttp.setImageUri(iv_head, account.avatar);
        }
    }

    public void refreshHeadicon(String localPath) {
        File localFile = new File(localPath);
        // Tags the view with the file now shown.
        iv_head.setTag(localFile);
        iv_head.setImageBitmap(loadBitmap(iv_head, localPath));
    }

    public void refreshSex() {
        // Gender codes match what InfoActivity sends: 1 shows "女", 0 shows "男", and any other
        // value shows "未设置".
        if (account.gender == 1) {
            tv_sex.setText("女");
        } else if (account.gender == 0) {
            tv_sex.setText("男");
        } else {
            tv_sex.setText("未设置");
        }
    }

    public void refreshNickName() {
        // A null or empty nickname shows "未设置".
        if (account.nickname == null || account.nickname.equals("")) {
            tv_nickname.setText("未设置");
        } else {
            tv_nickname.setText(account.nickname);
        }
    }
}
