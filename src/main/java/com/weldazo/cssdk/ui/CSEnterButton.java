package com.weldazo.cssdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldazo.cssdk.main.CSAPIFactory;
import com.weldazo.cssdk.main.IUnReadMessageListener;
import com.weldazo.sdk.qplus.api.R;

/**
 * Shows a draggable floating button as a system-alert overlay, with a badge that shows the unread
 * message count. getInstance creates one process-wide instance on the application context, and its
 * constructor registers it as an unread listener through CSAPIFactory. dispatchTouchEvent tracks
 * each drag: once the finger strays more than FINGER_SHAKINGOFFSET pixels from its start point, it
 * moves the overlay and sets mTouchMoved so the click listener does not open the chat.
 * showQPlusButton attaches the view once, reusing its saved layout params, and hideQPlusButton
 * detaches it.
 */
public class CSEnterButton extends FrameLayout implements IUnReadMessageListener {

	private static CSEnterButton mInstance = null;

	/**
	 * Written by dispatchTouchEvent and read by the click listener; the click arrives after
	 * ACTION_UP, so it still sees the value from the last move.
	 */
	private boolean mTouchMoved = false;
	/**
	 * Measured in raw screen pixels on each axis separately.
	 */
	private static final int FINGER_SHAKINGOFFSET = 2; // 手指抖动偏移量，超出则认为是移动
	Context context;

	private WindowManager wManager;

	private TextView count;

	private WindowManager.LayoutParams wmParams;

	/**
	 * last* is the previous event position, used for per-move deltas; start* is the ACTION_DOWN
	 * position, used for the drag threshold.
	 */
	private int lastX, lastY, startX, startY; // 浮球的X,Y坐标

    private String entryTag = "";

    /**
     * The context is only used on the first call, and the application context is used so the
     * instance holds no reference to an activity.
     */
    public static CSEnterButton getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CSEnterButton(context.getApplicationContext());
		}
		return mInstance;
	}


	private CSEnterButton(Context context) {
		super(context);
		this.context = context;
		super.setBackgroundColor(Color.TRANSPARENT);
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mTouchMoved) {

                    if(entryTag == null){
                        CSAPIFactory.getCSAPI().startCS(context, "");
                    }else{
                        CSAPIFactory.getCSAPI().startCS(context, entryTag);
                    }
				}
			}
		});

		if (wManager == null) {
			wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}

		// Pins the unread badge to the button's top-right corner.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		count = new TextView(context);
		count.setTextColor(Color.WHITE);
		count.setGravity(Gravity.CENTER);
		count.setBackgroundResource(R.drawable.gotye_cs_bg_unread_num);
		// The badge stays hidden until setUnRead receives a nonzero count.
		count.setVisibility(View.GONE);
		this.addView(count, p);

        // Because the button is a singleton, this registration happens once per process.
        CSAPIFactory.getCSAPI().addUnReadMessageListener(this);

		this.setBackgroundResource(R.drawable.gotye_cs_btn_enter_selector);
	}

    /**
     * A null tag is ignored, so the previous tag, initially empty, is kept.
     */
    public void setEntryTag(String tag) {
        if (tag != null) {
            this.entryTag = tag;
        }
    }


	public void showQPlusButton() {
		initView();
	}

	public void hideQPlusButton() {
		try {
			// removeView throws if the view is not attached; swallowing it makes repeated hides
			// harmless.
			wManager.removeView(this);
		} catch (Exception e) {
		}
	}

	private void initView() {
		// The parent check stops a second addView, and because wmParams is created once, a dragged
		// position survives hide and show.
		if (this.getParent() == null) {
			if (wmParams == null) {
				wmParams = new WindowManager.LayoutParams();

				wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 设置window type
				wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明

	  /*
		FLAG_NOT_FOCUSABLE  不能获得按键输入焦点
		FLAG_NOT_TOUCH_MODAL 区不会被周围的点击事件影响
		*/
				wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

				wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗显示的停靠位置为左侧置顶
				wmParams.x = 0; // 以屏幕左上角为原点，设置x、y初始值
				wmParams.y = 0;

				// 设置悬浮窗口长宽数据
				wmParams.width = LayoutParams.WRAP_CONTENT;
				wmParams.height = LayoutParams.WRAP_CONTENT;

			}

			wManager.addView(this, wmParams);
			this.bringToFront();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mTouchMoved = false;
				lastX = (int) ev.getRawX();// 获取触摸事件触摸位置的原始X坐标

				lastY = (int) ev.getRawY();

				startX = lastX;
				startY = lastY;
				break;

			case MotionEvent.ACTION_MOVE:
				// The overlay moves only after an earlier MOVE has crossed the threshold. For
				// example, down at (100,100), then (101,101) stays still, then (104,100) only sets
				// the flag, and then (110,100) adds 6 to x.
				if (mTouchMoved) {
					wmParams.x += (int) ev.getRawX() - lastX;
					wmParams.y += (int) ev.getRawY() - lastY;
					// 刷新
					wManager.updateViewLayout(this, wmParams);
					this.bringToFront();
				}
				lastX = (int) ev.getRawX();
				lastY = (int) ev.getRawY();

				mTouchMoved = Math.abs(lastX - startX) > FINGER_SHAKINGOFFSET || Math.abs(lastY - startY) > FINGER_SHAKINGOFFSET;

				break;
			default:
				break;
		}
		// Events are always passed on so the normal press and click handling still runs.
		return super.dispatchTouchEvent(ev);
	}

    public void setUnRead(int unRead) {
        count.setText("" + unRead);
        // A count of 0 hides the badge, and any other value, negative included, shows it.
        if (unRead == 0) {
            count.setVisibility(View.GONE);
        } else {
            count.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUnReadMessageChanged(int unReadCount) {
        setUnRead(unReadCount);
    }

    @Override
	public void setVisibility(int visibility) {
		// 忽略外部对可见性的修改
	}


}
