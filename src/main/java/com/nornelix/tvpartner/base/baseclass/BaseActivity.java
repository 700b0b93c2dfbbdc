/*
 * Base activity for screens that share a title bar with a back frame, a menu frame, their icons
 * and a title text. onCreate removes the window title and caches the input method service, and
 * initData then finds the title bar views in the subclass layout and registers touches on the two
 * frames. widgetClick sends those frames to the onBackClick and onMenuClick hooks. Title bar
 * fields stay null until initData runs, so setTitlebarText, showMenu and showBack must come after
 * it; the activity also forces portrait on resume and hides the keyboard on touch-down.
 */
package com.nornelix.tvpartner.base.baseclass;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzgames.KJActivity;
import cn.hzgames.utils.StringUtils;

import com.nornelix.tvpartner.R;

/**
 * 
 * 描述：基类.<br>
 *
 */
public abstract class BaseActivity extends KJActivity {
	
	private TextView titlebar_txt_title;
	private LinearLayout titlebar_frame_menu;
	private LinearLayout titlebar_frame_back;			
	private ImageView titlebar_img_menu;
	private ImageView titlebar_img_back;
	private Toast toast=null;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		//此句消除头部标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature is requested before super.onCreate because window features must be set
        // before any content view is added.
        super.onCreate(savedInstanceState);
        // Cached once so onTouchEvent can hide the keyboard without a service lookup on every
        // touch.
        mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    public void initData() {
    	// If either frame id is absent from the layout, findViewById returns null and
    	// setOnTouchListener throws; that is rethrown with a message naming the title bar. Missing
    	// image or text views are not caught here and fail later in the setters.
    	try{
			titlebar_frame_back = (LinearLayout) findViewById(R.id.titlebar_frame_back);	
			titlebar_frame_menu = (LinearLayout) findViewById(R.id.titlebar_frame_menu);
			titlebar_img_back = (ImageView) findViewById(R.id.titlebar_img_back);
			titlebar_img_menu = (ImageView) findViewById(R.id.titlebar_img_menu);
			titlebar_txt_title = (TextView) findViewById(R.id.titlebar_txt_title);
			titlebar_frame_back.setOnTouchListener(this);
			titlebar_frame_menu.setOnTouchListener(this);
    	}catch(NullPointerException e){
    		throw new NullPointerException("TitleBar Notfound from Activity layout");
    	}
    	super.initData();
    }
    
    @Override
   	public void widgetClick(View v) {
    	super.widgetClick(v);
   		// Only the two title bar frame ids are handled; any other id falls to default and does
   		// nothing here.
   		switch (v.getId()) {
   	    case R.id.titlebar_frame_back:
   	    	onBackClick();
   	        break;
   	    case R.id.titlebar_frame_menu:
   	        onMenuClick();
   	        break;
   	    default:
   	        break;
   		}
   	}
       
    /**
     * Empty by default; subclasses override the hook they need.
     */
    protected void onBackClick(){
    }
    
    protected void onMenuClick(){
    }
    
	protected void setTitlebarText(String text){
		// Text that StringUtils.isEmpty reports as empty is ignored, so the current title stays.
		if(!StringUtils.isEmpty(text)){
			titlebar_txt_title.setText(text);
		}
	}
	
	protected void showMenu(){
		titlebar_frame_menu.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the menu frame and replaces its icon with the given drawable resource id.
	 */
	protected void showMenu(int resourse){
		titlebar_frame_menu.setVisibility(View.VISIBLE);
		titlebar_img_menu.setImageResource(resourse);
	}
	
	protected void showBack(){
		titlebar_frame_back.setVisibility(View.VISIBLE);
	}
	
	protected void showBack(int resourse){
		titlebar_frame_back.setVisibility(View.VISIBLE);
		titlebar_img_back.setImageResource(resourse);
	}
	
    /**
     * Set in onCreate; read only by onTouchEvent.
     */
    private InputMethodManager mInputMethodManager; 
    @Override 
    public boolean onTouchEvent(MotionEvent event) { 
         // Touch-downs that reach the activity hide the soft keyboard when a focused view with a
         // window token exists; the event still goes on to super.
         if (event.getAction() == MotionEvent.ACTION_DOWN) { 
             if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) { 
                 mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
             } 
         } 
         return super.onTouchEvent(event); 
    }
    
    protected void onResume() {
    	// Every subclass is locked to portrait on each resume, and the request is made only when
    	// the orientation differs.
    	if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
    	}
    	super.onResume();
       }
    
    public void toastShow(Context context,String tip,int time) {
		// One Toast is reused, so later calls change text and duration on the same instance
		// instead of stacking new toasts; it keeps the context from the first call.
		if (toast == null) {
			toast = Toast.makeText(context, tip, time);
		} else {
			toast.setText(tip);
			toast.setDuration(time);
		}
		toast.show();
	}
    
    public void setFragment(final int id,final Fragment fragmnet){
		// Replaces whatever fragment sits in container id; commit schedules the swap for a later
		// pass on the main thread.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(id, fragmnet);
		ft.commit();
	}
    
}
