/*
 * Lets the user write a forum thread with a title, a message and up to three pictures, then
 * uploads it. Each picture slot is an ImageView whose tag holds the chosen File, and an isPic flag
 * records whether the slot is filled. Tapping an empty slot opens a bottom popup that starts the
 * system picker with that slot's request code, and tapping a filled slot clears it. On the post
 * button the text fields are URL-encoded into requestArg, each filled slot's file is downsampled
 * and JPEG-compressed into a stream, and both go out in one request. A success code sets RESULT_OK
 * and finishes.
 */
package com.nornelix.tvpartner.module.hebeibar.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.http.volley.toolbox.RequestParams;
import cn.hzgames.ui.BindView;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.utils.ForumUser;
import com.nornelix.tvpartner.common.utils.ForumUserKeeper;
import com.nornelix.tvpartner.common.utils.GetPathFromUri4kitkat;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.module.hebeibar.entry.ResultPost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostActivity extends BaseActivity {
    @BindView(id = R.id.post_title)
    private EditText edit_title;
    @BindView(id = R.id.post_content)
    private EditText edit_content;
    @BindView(id = R.id.post_addpic1, click = true)
    private ImageView img_add1;
    @BindView(id = R.id.post_addpic2, click = true)
    private ImageView img_add2;
    @BindView(id = R.id.post_addpic3, click = true)
    private ImageView img_add3;
    @BindView(id = R.id.post, touch = true)
    private Button btn_post;

    private TextView tv_album;
    private TextView tv_cancel;

    private ProgressDialog proDialog;

    //Utils
    private AsyncHttp asynchttp = AsyncHttp.getInstance();
    /*popwindow*/
    private PopupWindow mImageMenuWnd = null;
    private View imageMenu = null;

    /*Request code for selecting image from gallery*/
    private static final int REQUEST_PIC1 = 1;
    private static final int REQUEST_PIC2 = 2;
    private static final int REQUEST_PIC3 = 3;

    /**
     * Each flag is true only when the slot's last pick was read into a File tag; request()
     * attaches a slot's picture only while its flag is set.
     */
    private Boolean isPic1 = false;
    private Boolean isPic2 = false;
    private Boolean isPic3 = false;

    //参数与论坛变量
    private int fid = 2;
    /**
     * Rebuilt on every post; putData stores URL-encoded values in it, and the fid field supplies
     * the forum id sent under "fid".
     */
    private Map<String, String> requestArg;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_post);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        showBack();
        initPopWindow();
        setTitlebarText("发表帖子");

        proDialog = new ProgressDialog(this);
        proDialog.setMessage("发送中......");
        proDialog.setCancelable(false);
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.post_addpic1:
                // A filled slot is cleared on tap rather than replaced, so choosing a different
                // picture takes two taps.
                if (isPic1) {
                    img_add1.setImageResource(R.drawable.img_bg_addpic);
                    isPic1 = false;
                } else
                    showPopMenu(REQUEST_PIC1);
                break;
            case R.id.post_addpic2:
                if (isPic2) {
                    img_add2.setImageResource(R.drawable.img_bg_addpic);
                    isPic2 = false;
                } else
                    showPopMenu(REQUEST_PIC2);
                break;
            case R.id.post_addpic3:
                if (isPic3) {
                    img_add3.setImageResource(R.drawable.img_bg_addpic);
                    isPic3 = false;
                } else
                    showPopMenu(REQUEST_PIC3);
                break;
            case R.id.post:
                request();
                break;
            default:
                break;
        }
    }

    /*选择图片的回调*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks change nothing; for a returned pick the flag follows the tag, which
        // addImage leaves null when the picture could not be read.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PIC1:
                    addImage(data, img_add1);
                    isPic1 = img_add1.getTag() != null;
                    break;
                case REQUEST_PIC2:
                    addImage(data, img_add2);
                    isPic2 = img_add2.getTag() != null;
                    break;
                case REQUEST_PIC3:
                    addImage(data, img_add3);
                    isPic3 = img_add3.getTag() != null;
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*添加要上传的图片*/
    private void addImage(Intent data, ImageView img) {
        Uri uri = data.getData();
        String localStr = uri.toString();
        img.setTag(null); // set again only once the picture is read
        try {
            // URIs whose text contains "com." are resolved to a file path through
            // GetPathFromUri4kitkat; other URIs are looked up in MediaStore's DATA column.
            if (!localStr.contains("com.")) {
                try (Cursor cr = this.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                    // An empty cursor leaves the tag null, so the slot stays unfilled.
                    if (cr.moveToFirst()) {
                        File file = new File(cr.getString(cr
                                .getColumnIndex(MediaStore.Images.Media.DATA)));
                        img.setTag(file);
                        img.setImageBitmap(loadImage(img, file));
                    }
                }
            } else {
                File file = new File(GetPathFromUri4kitkat.getPath(this, uri));
                img.setTag(file);
                img.setImageBitmap(loadImage(img, file));
            }
        } catch (Exception e) {
            // Any failure while resolving or decoding clears the tag again, so the caller sees the
            // slot as empty even if a File had already been set.
            img.setTag(null);
        }
    }

    /*创建popwindow*/
    public void initPopWindow() {
        imageMenu = LayoutInflater.from(this).inflate(R.layout.popwindow_head, null);
        mImageMenuWnd = new PopupWindow(imageMenu, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_album = (TextView) imageMenu.findViewById(R.id.pop_album);
        tv_cancel = (TextView) imageMenu.findViewById(R.id.pop_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageMenuWnd.dismiss();
            }
        });
        /* 设置弹出窗体可点击 */
        mImageMenuWnd.setFocusable(true);
        /*点击空白区域窗口消失*/
        mImageMenuWnd.setOutsideTouchable(true);
        /* 设置弹出窗体动画效果 */
        mImageMenuWnd.setAnimationStyle(R.style.ImageSelectMenuStyle);
        /* 实例化一个ColorDrawable颜色为透明 */
        mImageMenuWnd.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        mImageMenuWnd.update();
        // The dimming applied by showPopMenu is undone here, so both the cancel button and a touch
        // outside restore full opacity.
        mImageMenuWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /*更改窗口的背景色*/
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /*显示弹出窗口*/
    private void showPopMenu(final int requestCode) {
        // The album listener is rebound on each call so it captures this slot's request code; the
        // picked image comes back through onActivityResult.
        View contentView = findViewById(R.id.post_root);
        backgroundAlpha(0.5f);
            /* 相册点击监听 */
        tv_album.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mImageMenuWnd.dismiss();
                Intent intent_photo = new Intent(Intent.ACTION_GET_CONTENT)
                        .addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
                startActivityForResult(intent_photo, requestCode);
            }
        });
        mImageMenuWnd.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /*加载要上传的图片显示*/
    private Bitmap loadImage(ImageView imageView, File file) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        option.inJustDecodeBounds = false;
        // The picture is decoded at a reduced scale because it is only a preview, then cropped to
        // a square whose side is the view's measured width.
        option.inSampleSize = 10;
        Bitmap temp = BitmapFactory.decodeFile(file.getAbsolutePath(), option);
        Bitmap bimap = ThumbnailUtils.extractThumbnail(temp,
                imageView.getMeasuredWidth(), imageView.getMeasuredWidth());
        // The intermediate bitmap is recycled once the thumbnail has been cut from it.
        temp.recycle();
        return bimap;
    }

    //发送数据
    private void request() {
        // Without a stored forum token the post is dropped silently; no login screen is opened
        // here.
        ForumUser forumUser = ForumUserKeeper.readAccessToken(this);
        if (forumUser.getToken() == null || forumUser.getToken().isEmpty())
            return;
        if (edit_title.getText().toString() == null || edit_title.getText().toString().equals("")) {
            toastShow(this, "请输入标题", Toast.LENGTH_SHORT);
            return;
        }
        // The message may be empty only when at least one picture is attached.
        if (edit_content.getText().toString() == null || edit_content.getText().toString().equals("")) {
            if (!isPic1 && !isPic2 && !isPic3) {
                toastShow(this, "请输入内容", Toast.LENGTH_SHORT);
                return;
            }
        }

        proDialog.show();
        String url = "http://forum.example:8091/upload/appapi/index.php";
        requestArg = new HashMap<String, String>();
        putData("token", forumUser.getToken());
        putData("uid", forumUser.getUid());
        putData("mod", "post_newthread");
        putData("tags", "");
        putData("fid", fid + "");
        putData("subject", edit_title.getText().toString());
        putData("message", edit_content.getText().toString());

        RequestParams requestParams = new RequestParams();
        List<InputStream> inputStreamList = new ArrayList<InputStream>();

        // Attachments are added in slot order and only filled slots contribute; each tag's File
        // string is its path.
        if (isPic1) {
            inputStreamList.add(getBitmap(img_add1.getTag().toString()));
        }
        if (isPic2) {
            inputStreamList.add(getBitmap(img_add2.getTag().toString()));
        }
        if (isPic3) {
            inputStreamList.add(getBitmap(img_add3.getTag().toString()));
        }

        // All streams share the key "attach[]" so they travel as one array.
        for (InputStream is : inputStreamList) {
            requestParams.putArray("attach[]", is);
        }
        asynchttp.addRequest(new KJStringRequest(url,
                requestArg,
                requestParams,
                new Listener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        proDialog.cancel();
                        ResultPost temp = Parser.getResultPost(response);
                        // "E00000" is treated as success and "E00001" as a user-information error
                        // asking the user to log in again; any other code only asks for a retry
                        // and leaves the form as it is.
                        if ("E00000".equals(temp.errornum)) {
                            toastShow(PostActivity.this, "发送成功", Toast.LENGTH_SHORT);
                            setResult(RESULT_OK);
                            finish();
                        } else if ("E00001".equals(temp.errornum)) {
                            toastShow(PostActivity.this, "用户信息异常，请重新登录", Toast.LENGTH_SHORT);
                        } else {
                            toastShow(PostActivity.this, "请重试", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {
                        // The progress dialog cannot be cancelled by the user, so both callbacks
                        // must close it.
                        proDialog.cancel();
                        toastShow(PostActivity.this, "发送失败，请重试", Toast.LENGTH_SHORT);
                    }
                }));

    }

    //加入数据
    private void putData(String key, String value) {
        try {
            // If encoding fails, the key is left out of the map.
            requestArg.put(key, URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
    }

    //获得压缩后的bitmap
    private InputStream getBitmap(String path) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, option); // bounds only: no pixels, null
        int imgWidth = option.outWidth;
        int imgHeight = option.outHeight;
        // The sample size changes only when the picture exceeds 1280 in height or 720 in width,
        // taking the smaller of the two rounded ratios. For example, a 1440 by 2560 picture gives
        // heightRatio round(2560/720)=4 and widthRatio round(1440/1280)=1, so inSampleSize is 1.
        option.inSampleSize = 1;
        if (imgHeight > 1280 || imgWidth > 720) {
            int heightRatio = Math.round(imgHeight / 720f);
            int widthRatio = Math.round(imgWidth / 1280f);
            // A ratio can round to 0, as with width 100 and height 1300 giving widthRatio
            // round(0.078)=0; BitmapFactory treats a sample size below 1 as 1.
            if (heightRatio <= widthRatio)
                option.inSampleSize = heightRatio;
            else
                option.inSampleSize = widthRatio;
        }
        option.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, option);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 40 gives a smaller upload at the cost of detail; the compressed bytes are kept
        // in memory and returned as a stream so the decoded bitmap can be recycled right away.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
        bitmap.recycle();
        return new ByteArrayInputStream(out.toByteArray());
    }
}
