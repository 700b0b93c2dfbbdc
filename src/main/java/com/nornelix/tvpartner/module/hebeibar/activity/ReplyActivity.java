/*
 * Lets a signed-in user write a reply to the Post passed in through the intent, with up to three
 * pictures picked from the gallery, and sends it as one multipart request. Each picture slot uses
 * the same cycle: widgetClick opens the shared popup, the album entry starts a picker under the
 * slot's request code, and onActivityResult calls addImage, which stores the chosen File in the
 * ImageView's tag. The slot's isPic flag then follows that tag. request() reads the flags and
 * tags, re-encodes each picture through getBitmap and posts everything, finishing with RESULT_OK
 * only when the server reports success.
 */
package com.nornelix.tvpartner.module.hebeibar.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.nornelix.tvpartner.module.hebeibar.entry.Post;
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

public class ReplyActivity extends BaseActivity{
	@BindView(id = R.id.reply, touch = true) private Button btn_reply;
	@BindView(id = R.id.reply_content) private EditText edit_content;
	/**
	 * Each image slot toggles between the placeholder drawable and a picked picture.
	 */
	@BindView(click = true, id = R.id.reply_addpic1) private ImageView img_add1;
	@BindView(click = true, id = R.id.reply_addpic2) private ImageView img_add2;
	@BindView(click = true, id = R.id.reply_addpic3) private ImageView img_add3;
	/**
	 * The request codes double as slot numbers, so onActivityResult knows which ImageView receives
	 * the returned picture.
	 */
	private static final int REQUEST_PIC1 = 1;
	private static final int REQUEST_PIC2 = 2;
	private static final int REQUEST_PIC3 = 3;
	
	private Post post;
	private ProgressDialog proDialog;
	private Map<String, String> requestArg;
	private AsyncHttp asynchttp = AsyncHttp.getInstance();
	private PopupWindow mImageMenuWnd = null;
	private TextView tv_album,tv_cancel;
	private View imageMenu = null;
	/**
	 * Each flag records whether its slot holds a usable file. request() relies on the flags both
	 * to choose the attachments and to allow an empty message.
	 */
	private Boolean isPic1 = false;
	private Boolean isPic2 = false;
	private Boolean isPic3 = false;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_reply);
	}
	@Override
	public void initData() {
		super.initData();
		// The post must arrive as the Serializable extra "post", because its fid, tid and pid are
		// sent with the reply. If the intent has no extras at all, this line throws.
		post=(Post)getIntent().getExtras().getSerializable("post");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		showBack();
		// The popup is built only once here, and showPopMenu reuses it for every slot.
		initPopWindow();
		setTitlebarText("发表帖子");
		proDialog= new ProgressDialog(this);
        proDialog.setMessage("发送中......");
        // The dialog cannot be cancelled by the user, so it stays up until the network callback in
        // request() closes it.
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
		// Tapping a filled slot only resets the drawable and the flag; its tag stays set but is
		// ignored because request() checks the flag. Tapping an empty slot opens the picker menu.
		switch (v.getId()) {
		case R.id.reply_addpic1:
			if(isPic1){
				img_add1.setImageResource(R.drawable.img_bg_addpic);
				isPic1 = false;
			} else 
				showPopMenu(REQUEST_PIC1);
			break;
		case R.id.reply_addpic2:
			if(isPic2){
				img_add2.setImageResource(R.drawable.img_bg_addpic);
				isPic2 = false;
			} else 
				showPopMenu(REQUEST_PIC2);
			break;
		case R.id.reply_addpic3:
			if(isPic3){
				img_add3.setImageResource(R.drawable.img_bg_addpic);
				isPic3 = false;
			} else 
				showPopMenu(REQUEST_PIC3);
			break;
		case R.id.reply:
			request();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A cancelled pick leaves the slot exactly as it was.
	    if (resultCode == RESULT_OK) {
	        switch (requestCode) {
	            case REQUEST_PIC1:
	            	addImage(data,img_add1);
	            	// The flag follows the tag, and addImage sets the tag only once a file path is
	            	// resolved. A failed read therefore leaves the slot counted as empty.
	            	isPic1= img_add1.getTag() != null;
	                break;
	            case REQUEST_PIC2:
	            	addImage(data,img_add2);
	            	isPic2= img_add2.getTag() != null;
	                break;
	            case REQUEST_PIC3:
	            	addImage(data,img_add3);
	            	isPic3= img_add3.getTag() != null;
	                break;
	        }
	    } 
	    super.onActivityResult(requestCode, resultCode, data);
	}

	private void addImage(Intent data,ImageView imageView) {
    	Uri uri=data.getData();
        String img_path = uri.toString();
        imageView.setTag(null); // set again only once the picture is read
		try {
			// A URI whose string contains "com." is resolved through GetPathFromUri4kitkat. Any
			// other URI is queried directly for its MediaStore DATA column.
			if(!img_path.contains("com.")){
				try (Cursor cr = getContentResolver().query(uri, 
			            new String[] { MediaStore.Images.Media.DATA }, null,
			            null,
			            null)) {
					// An empty cursor leaves the tag null, so the slot stays unused.
					if(cr.moveToFirst()){
						File file = new File(cr.getString(cr
					            .getColumnIndex(MediaStore.Images.Media.DATA)));
						imageView.setTag(file);
						imageView.setImageBitmap(loadImage(imageView,file));
					}
				}
		    }else {
		    	File file = new File(GetPathFromUri4kitkat.getPath(this, uri));
		    	imageView.setTag(file);
		    	imageView.setImageBitmap(loadImage(imageView,file));
		    }
		} catch ( Exception e){
			imageView.setTag(null);
		}
	}
	
	public void initPopWindow() {
		imageMenu = LayoutInflater.from(this).inflate(R.layout.popwindow_head, null);
		mImageMenuWnd = new PopupWindow(imageMenu,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tv_album = (TextView) imageMenu.findViewById(R.id.pop_album);
		tv_cancel = (TextView) imageMenu.findViewById(R.id.pop_cancel);
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mImageMenuWnd.dismiss();
			}
		});
		// Focusable, outside-touchable and the transparent background together let a touch outside
		// the popup dismiss it.
		mImageMenuWnd.setFocusable(true);
		mImageMenuWnd.setOutsideTouchable(true);
		mImageMenuWnd.setAnimationStyle(R.style.ImageSelectMenuStyle);
		mImageMenuWnd.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mImageMenuWnd.update();
		mImageMenuWnd.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Restores the full window opacity that showPopMenu dimmed, whichever way the
				// popup closes.
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * 设置添加屏幕的背景透明度
	 * @param bgAlpha
	 */
	private void backgroundAlpha(float bgAlpha)
	{
	  WindowManager.LayoutParams lp = getWindow().getAttributes();
	  lp.alpha = bgAlpha; //0.0-1.0
	  getWindow().setAttributes(lp);
	}

	private void showPopMenu(final int requestCode) {
		View contentView = findViewById(R.id.reply_root);
		backgroundAlpha(0.5f);
		// The album listener is rebound on every call so that the picker result carries this
		// slot's request code.
		tv_album.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mImageMenuWnd.dismiss();
				// 从相册中选择图片
		    	Intent intent =new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
		    	startActivityForResult(intent,requestCode);
			}
		});
		mImageMenuWnd.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Builds the slot preview. The file is decoded at roughly one tenth of each dimension in
	 * RGB_565, then cropped to a square whose side is the view's measured width. For example, a
	 * 4000x3000 photo decodes to about 400x300 and is cropped to 200x200 for a 200-pixel-wide
	 * view.
	 */
	private Bitmap loadImage(ImageView imageView,File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Config.RGB_565;
		options.inJustDecodeBounds = false;
		options.inSampleSize = 10;
		Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	    Bitmap bt = ThumbnailUtils.extractThumbnail(bm, imageView.getMeasuredWidth(), imageView.getMeasuredWidth());
        // Only the thumbnail is shown, so the larger decode is released at once.
        bm.recycle(); 
		return bt;
	}
	
 
	/**
	 * 发帖
	 */
	private void request() {
		ForumUser user = ForumUserKeeper.readAccessToken(this);
		// Without a stored token the method returns silently, with no message.
		if (user.getToken()!=null&&!user.getToken().isEmpty()) {
			// A reply needs either some text or at least one picture.
			if((edit_content.getText().toString()==null||edit_content.getText().toString().equals(""))&&!isPic1&&!isPic2&&!isPic3){
				toastShow(this, "请输入内容", Toast.LENGTH_SHORT);
				return;
			}
			proDialog.show();
			String url = "http://forum.example:8091/upload/appapi/index.php";
			// A fresh map is created for each send, and putData writes into it, so it must exist
			// before the putData calls.
			requestArg= new HashMap<String, String>();
			putData("token", user.getToken());
			putData("uid", user.getUid());
			putData("mod", "post_reply");
			putData("fid", post.fid+"");
			putData("tid", post.tid+"");
			putData("pid", post.pid+"");
			putData("message",edit_content.getText().toString());
			RequestParams requestParams = new RequestParams();
			
			// Pictures are attached in slot order, each as its own "attach[]" entry. The tag's
			// toString gives the File's path, which getBitmap re-encodes into memory.
			List<InputStream> inputs = new ArrayList<InputStream>();
			if(isPic1){
				inputs .add(getBitmap(img_add1.getTag().toString()));
			}
			if(isPic2){
				inputs .add(getBitmap(img_add2.getTag().toString()));
			}
			if(isPic3){
				inputs .add(getBitmap(img_add3.getTag().toString()));
			}
			for (InputStream is : inputs) {
				requestParams.putArray("attach[]", is);
			}
			asynchttp.addRequest(new KJStringRequest(url, requestArg, requestParams , new Listener<String>() {
				
				@Override
				public void onSuccess(String object) {
					proDialog.cancel();
					ResultPost re = Parser.getResultPost(object);
					// E00000 reports success and closes the screen with RESULT_OK. E00001 asks the
					// user to log in again. Any other code only closes the dialog, leaving the
					// text in place for another try.
					if ("E00000".equals(re.errornum)) {
						toastShow(ReplyActivity.this, "发送成功", Toast.LENGTH_SHORT);
						setResult(RESULT_OK);
						finish();
					} else if ("E00001".equals(re.errornum)){
						toastShow(ReplyActivity.this, "用户信息异常，请重新登录", Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onError(VolleyError error) {
					proDialog.cancel();
					toastShow(ReplyActivity.this, "发送失败，请重试", Toast.LENGTH_SHORT);
				}

			}));
		} 
	}

	/**
	 * Values are URL-encoded as UTF-8 before they go into requestArg. UTF-8 is always available in
	 * Java, so the empty catch is not expected to run.
	 */
	private void putData(String tag, String str) {
		try {
			requestArg.put(tag, URLEncoder.encode(str, "UTF-8"));
		}catch (UnsupportedEncodingException e) {
		}
	}
	
	private InputStream getBitmap(String path) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// This first pass reads only the image's dimensions into newOpts without allocating
		// pixels.
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap=BitmapFactory.decodeFile(path, newOpts); // bounds only: no pixels, null
        
        int w = newOpts.outWidth;    
        int h = newOpts.outHeight;    
        newOpts.inSampleSize = 1; 
            // When the image is taller than 1280 or wider than 720, the smaller of the two rounded
            // ratios becomes the sample size. For example, with w=1440 and h=2560,
            // hs=round(3.56)=4 and ws=round(1.125)=1, so 1 is used.
            if (h > 1280 || w > 720) {
        	int hs = Math.round((float) h / 720);
        	int ws = Math.round((float) w / 1280);
        	if(hs>=ws){
        		newOpts.inSampleSize = ws;
        	}else {
        		newOpts.inSampleSize = hs;
        	}
            
        }
        newOpts.inJustDecodeBounds = false;
        bitmap=BitmapFactory.decodeFile(path, newOpts);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The picture is compressed to JPEG at quality 40 and kept wholly in memory, then handed
        // back as a stream for the multipart body.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        bitmap.recycle();

        return new ByteArrayInputStream(baos.toByteArray());

	}
	
}
