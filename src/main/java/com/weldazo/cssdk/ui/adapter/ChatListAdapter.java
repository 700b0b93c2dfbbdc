/*
 * Backs a chat ListView with a list of GotyeMessage objects. Each row comes from one inflated
 * layout that holds a left half for messages from others and a right half for the logged-in user's
 * own messages. getView recycles rows through a ViewHold tag and clears them. It then decides from
 * the previous message whether a timestamp header is shown, and hands the row to other() or self()
 * by sender, which pick text, image or audio display. Image rows use the shared ImageCache and
 * open a full-size viewer on click; audio rows size a bubble by duration and animate the icon of
 * the message the activity reports as playing. The list is shared by reference with the caller, so
 * the add and update methods change it in place before calling notifyDataSetChanged.
 */
package com.weldazo.cssdk.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageStatus;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;
import com.weldazo.cssdk.ui.ClientChatActivity;
import com.weldazo.cssdk.ui.ShowBigImage;
import com.weldazo.sdk.qplus.api.R;
import com.weldazo.sdk.qplus.utils.GraphicsUtil;
import com.weldazo.sdk.qplus.utils.SmileyUtil;
import com.weldazo.sdk.qplus.utils.TimeUtil;

import java.io.File;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {
	
	public static final int MESSAGE_DIRECT_SEND = 0;
	public static final int MESSAGE_DIRECT_RECEIVE = 1;
	
	/**
	 * Display width in pixels, read once at construction; image size limits and voice bubble
	 * lengths are computed as fractions of it.
	 */
	private int width;

	private ClientChatActivity context;
	private List<GotyeMessage> messageList;
	private GotyeAPI api;
	private ImageCache cache;
	/**
	 * Captured once in the constructor; each row's left or right side is decided against this
	 * user's id.
	 */
	private GotyeUser currentLoginUser;
	/**
	 * Created on the thread that constructs the adapter, so change() posts its work onto that
	 * thread's looper.
	 */
	private Handler handler;
	public ChatListAdapter(ClientChatActivity context, List<GotyeMessage> messageList) {
		api = GotyeAPI.getInstance();
		cache = ImageCache.getInstance();
		this.context = context;
		this.messageList = messageList;
		this.currentLoginUser = api.getLoginUser();
		handler=new Handler();
		WindowManager wm = (WindowManager) context
	    	.getSystemService(Context.WINDOW_SERVICE);
	    width = wm.getDefaultDisplay().getWidth();
	}
	
	/**
	 * Replaces the backing list reference wholesale; later add and update calls change this new
	 * list.
	 */
	public void refreshData(List<GotyeMessage> list) {
		this.messageList = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Lookup goes by the message's equals through indexOf: an equal message already in the list is
	 * replaced at its slot, keeping order, and only a new one is appended at the end.
	 */
	public void addMsgToBottom(GotyeMessage msg) {
		int position = messageList.indexOf(msg);
		if (position < 0) {
			messageList.add(msg);
		} else {
			messageList.remove(position);
			messageList.add(position, msg);
		}
		notifyDataSetChanged();
	}

	/**
	 * Unlike addMsgToBottom, a message not found in the list is ignored and no refresh is
	 * triggered.
	 */
	public void updateMessage(GotyeMessage msg) {
		int position = messageList.indexOf(msg);
		if (position >= 0) {
			messageList.remove(position);
			messageList.add(position, msg);
			notifyDataSetChanged();
		}
	}
	/**
	 * Same effect as updateMessage, but it checks presence with contains before the indexOf
	 * lookup, so the list is scanned twice.
	 */
	public void updateChatMessage(GotyeMessage message) {
		if(messageList.contains(message)){
		int index = messageList.indexOf(message);
		messageList.remove(index);
		messageList.add(index, message);
		notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	/**
	 * Ids are plain positions, so they shift when messages are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold holder;
		if (null == convertView) {
			// One layout carries both halves and every content kind; the holder toggles visibility
			// per row instead of inflating a layout per type.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.gotye_cs_layout_session_voice_item, null);
			// Tapping anywhere on a row dismisses the activity's soft keyboard and emoji panel;
			// the listener is set once per inflated view and stays through recycling.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.hideInputMethod();
					context.hideFace();
				}
			});
			holder = new ViewHold();
			RelativeLayout chat_voice_ly_right = (RelativeLayout) convertView.findViewById(R.id.right_layout);
			RelativeLayout chat_voice_ly_left = (RelativeLayout) convertView.findViewById(R.id.left_layout);
			holder.left = chat_voice_ly_left;
			holder.right = chat_voice_ly_right;
			holder.staus_iv=(ImageView) convertView.findViewById(R.id.send_failed);
			holder.right_image=(FrameLayout) holder.right.findViewById(R.id.item_session_my_image);
			holder.progress=(LinearLayout) holder.right_image.findViewById(R.id.progress);
			
			holder.pic_right =(ImageView) holder.right_image.findViewById(R.id.item_session_my_pic);

			Drawable drawable = context.getResources()
					.getDrawable(R.drawable.gotye_cs_bg_msg_text_right_selector);
			holder.pic_right.setBackgroundDrawable(drawable);
			// Image bounds scale with screen width: on a 1080-pixel display the maximum is 432
			// pixels and the minimum 270 pixels on each side.
			holder.pic_right.setMaxHeight((int)(width * 2 / 5.0f));
			holder.pic_right.setMaxWidth((int)(width * 2 / 5.0f));
			holder.pic_right.setMinimumHeight((int)(width * 1 / 4.0f));
			holder.pic_right.setMinimumWidth((int)(width * 1 / 4.0f));
			holder.pic_left=(ImageView) holder.left.findViewById(R.id.item_session_other_pic);
			drawable = context.getResources()
					.getDrawable(R.drawable.gotye_cs_bg_msg_text_selector);
			holder.pic_left.setBackgroundDrawable(drawable);
			holder.pic_left.setMinimumHeight((int)(width * 1 / 4.0f));
			holder.pic_left.setMinimumWidth((int)(width * 1 / 4.0f));
			holder.pic_left.setMaxHeight((int)(width * 2 / 5.0f));
			holder.pic_left.setMaxWidth((int)(width * 2 / 5.0f));
			holder.right_time = (TextView) holder.right.findViewById(R.id.item_my_voice_time);
			holder.left_time = (TextView) holder.left.findViewById(R.id.item_other_voice_time);
			holder.time = (TextView) convertView.findViewById(R.id.item_time_head);
			holder.right_send_state = (TextView) convertView.findViewById(R.id.item_send_state);
			holder.voice_state = (ImageView) holder.left.findViewById(R.id.item_my_voice_state);
			holder.voice_state.setImageResource(R.drawable.gotye_cs_voice_error);
			holder.content_left = (TextView) chat_voice_ly_left.findViewById(R.id.item_session_other_text);
			holder.content_left.setBackgroundResource(R.drawable.gotye_cs_bg_msg_text_selector);
			holder.content_right = (TextView) chat_voice_ly_right.findViewById(R.id.item_session_my_text);
			holder.content_right.setBackgroundResource(R.drawable.gotye_cs_bg_msg_text_right_selector);
			holder.right_voice = (TextView) chat_voice_ly_right.findViewById(R.id.item_session_my_voice_bg);
			holder.right_voice.setBackgroundResource(R.drawable.gotye_cs_bg_msg_text_right_selector);
			holder.left_voice = (TextView) chat_voice_ly_left.findViewById(R.id.item_session_other_voice_bg);
			holder.left_voice.setBackgroundResource(R.drawable.gotye_cs_bg_msg_text_selector);
			
			holder.customer_name = (TextView) chat_voice_ly_left.findViewById(R.id.customer_name);
			holder.downloadProgress=(ProgressBar) chat_voice_ly_left.findViewById(R.id.downloadProgress);
			// Keeping the looked-up views in the tag lets recycled rows skip the findViewById
			// calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
			
		}
		// 先清理所有可见区域，然后再根据情况显示指定区域，防止出现混杂情况
		holder.clear();
		GotyeMessage message=null;
		// A position outside the list returns the row as clear() left it, with both halves hidden.
		try{
			 message = messageList.get(position);
		}catch (Exception e) {
			return convertView;
		}
		
		GotyeMessage pre= null;
		// For position 0, get(-1) throws and pre stays null, so the first row always shows its
		// timestamp.
		try{
			pre = messageList.get(position-1);
		}catch (Exception e) {
			pre=null;
		}

		if(pre!= null){
			long preTime = pre.getDate();
			Log.d("", "pre "+preTime+", this "+message.getDate());
			// Gap to the previous message in getDate's units: with previous 1000 and this 1200 the
			// gap is 200 and the header is hidden; at 1400 it is 400 and shown. A negative gap,
			// from out-of-order dates, also shows it.
			long time = message.getDate() - preTime;
			if(time>300L||time<0){
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(TimeUtil.secondsToStringFromServer(message.getDate(), "yy-MM-dd HH:mm"));
			}else{
				if(time<=300L && time>=0){
					holder.time.setVisibility(View.GONE);
				}
			}
		}else{
			Log.d("", "this "+message.getDate());
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(TimeUtil.secondsToStringFromServer(message.getDate(), "yy-MM-dd HH:mm"));
		}
		// Messages whose sender id differs from the login user's render on the left with the
		// sender's name; the rest render on the right.
		if (message.getSender().getId() != currentLoginUser.getId()) {
			if(message!=null){holder.customer_name.setText(message.getSender().getName());}
			other(holder, convertView, context, message);
		} else {
			self(holder, convertView, context, message);
		}

		return convertView;
	}
	
	/**
	 * Holds one row's views; because rows are recycled, each bind must run clear() and then one
	 * show method, so stale text, listeners and visibility from the previous message do not carry
	 * over.
	 */
	static class ViewHold {
		RelativeLayout left, right;
		TextView customer_name, time, content_left, right_time, left_time, right_send_state,
				content_right, left_voice, right_voice;
		ImageView voice_state, pic_right, pic_left, staus_iv;
		ProgressBar downloadProgress;
		FrameLayout right_image;
		LinearLayout progress;

		/**
		 * Resets texts, drops click listeners and hides both halves, the voice icon and the
		 * download spinner; the voice duration labels fall back to 1''.
		 */
		public void clear() {
			content_right.setText("");
			content_left.setText("");
			time.setText("");
			right_time.setText("1''");
			left_time.setText("1''");
			right_send_state.setText("");
			right_voice.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			left_voice.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			customer_name.setText("");
			pic_right.setOnClickListener(null);
			pic_left.setOnClickListener(null);
			content_right.setOnClickListener(null);
			content_left.setOnClickListener(null);
			right_voice.setOnClickListener(null);
			left_voice.setOnClickListener(null);
			left.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
			voice_state.setVisibility(View.GONE);
			downloadProgress.setVisibility(View.GONE);
		}

		/**
		 * 显示图片消息
		 * 
		 * @param leftright
		 *            true:left false:right
		 */
		public void showPic(boolean leftright) {
			// Each show method makes one half visible and hides the other kinds' widgets in that
			// half; on the right the picture also needs its wrapping frame shown.
			if (leftright) {
				right.setVisibility(View.GONE);
				left.setVisibility(View.VISIBLE);
				content_left.setVisibility(View.GONE);
				left_time.setVisibility(View.GONE);
				left_voice.setVisibility(View.GONE);
				pic_left.setVisibility(View.VISIBLE);
			} else {
				left.setVisibility(View.GONE);
				right.setVisibility(View.VISIBLE);
				content_right.setVisibility(View.GONE);
				right_image.setVisibility(View.VISIBLE);
				right_time.setVisibility(View.GONE);
				right_voice.setVisibility(View.GONE);
				pic_right.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 显示文字消息
		 * 
		 * @param leftright
		 */
		public void showText(boolean leftright) {
			if (leftright) {
				right.setVisibility(View.GONE);
				left.setVisibility(View.VISIBLE);
				pic_left.setVisibility(View.GONE);
				left_time.setVisibility(View.GONE);
				left_voice.setVisibility(View.GONE);
				content_left.setVisibility(View.VISIBLE);
			} else {
				left.setVisibility(View.GONE);
				right.setVisibility(View.VISIBLE);
				right_time.setVisibility(View.GONE);
				pic_right.setVisibility(View.GONE);
				right_image.setVisibility(View.GONE);
				right_voice.setVisibility(View.GONE);
				content_right.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 显示语音消息
		 * 
		 * @param leftright
		 */
		public void showVoice(boolean leftright) {
			if (leftright) {
				right.setVisibility(View.GONE);
				left.setVisibility(View.VISIBLE);
				pic_left.setVisibility(View.GONE);
				content_left.setVisibility(View.GONE);
				left_voice.setVisibility(View.VISIBLE);
				left_time.setVisibility(View.VISIBLE);
			} else {
				left.setVisibility(View.GONE);
				right.setVisibility(View.VISIBLE);
				pic_right.setVisibility(View.GONE);
				right_image.setVisibility(View.GONE);
				content_right.setVisibility(View.GONE);
				right_voice.setVisibility(View.VISIBLE);
				right_time.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 显示邀请消息
		 */
		public void setInvite() {
			// Hides both halves, leaving only the time header for the row.
			left.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
		}
	}

	/**
	 * Right-side rendering for the user's own messages; the failed-send icon is shown only for
	 * status SendingFailed and hidden otherwise, since a recycled row may still show it.
	 */
	private void self(ViewHold holder, View convertView, Context context, final GotyeMessage message) {
		GotyeMessageType type = message.getType();
		if(message.getStatus()==GotyeMessageStatus.GotyeMessageStatusSendingFailed){
			holder.staus_iv.setVisibility(View.VISIBLE);
		}
		else{
			holder.staus_iv.setVisibility(View.GONE);
		}
		switch (type) {
		case GotyeMessageTypeText:{
			holder.showText(false);
			holder.content_right.setText(SmileyUtil.replace(context,context.getResources(), message.getText()));
		}
		break;
		case GotyeMessageTypeImage:
			holder.showPic(false);
			setImageMessage(message, holder.pic_right,holder);
			break;
		case GotyeMessageTypeAudio:
			holder.showVoice(false);
			// Passing right_send_state lets setVoice hide it; pic_right is handed on to the play
			// listener.
			setVoice(message, holder.right_send_state, holder.right_time, holder.right_voice, holder.pic_right);
			break;
		default:
			break;
		}
	}

	/**
	 * Left-side rendering for received messages; there is no send-status handling, so setVoice
	 * gets a null send-state view.
	 */
	private void other(ViewHold holder, View convertView, Context context, final GotyeMessage message) {
		GotyeMessageType type = message.getType();
			switch (type) {
			case GotyeMessageTypeText:{
				holder.showText(true);
				holder.content_left.setText(SmileyUtil.replace(context,context.getResources(), message.getText()));
			}
			break;
			case GotyeMessageTypeImage:
				holder.showPic(true);
				setImageMessage(message, holder.pic_left,holder);
				break;
			case GotyeMessageTypeAudio:
				holder.showVoice(true);
				setVoice(message, null, holder.left_time, holder.left_voice, holder.pic_left);
			default:
				break;
			}
	
	}
	
	
	/**
	 * Lays out an audio bubble and binds its playback click; the send-state view may be null for
	 * received messages.
	 */
	private void setVoice(GotyeMessage message, TextView sendState, TextView time, TextView content,
			ImageView imageView) {
		time.setVisibility(View.INVISIBLE);
		// Bubble width grows linearly with duration: on a 1080-pixel screen a 15000 ms clip gives
		// rate 0.5, so 216 * 0.5 = 108 pixels plus 60 dip; a 30000 ms clip adds the full 216.
		float rate = message.getMedia().getDuration() / 30000.0f;
		int len = (int) (width / 5.0f * rate + GraphicsUtil.dipToPixel(60));
		content.setWidth(len);
		// 更新图标
		Drawable[] drawables = content.getCompoundDrawables();
		// Indexes 0 and 2 of the compound drawables are the left and right drawables; only the one
		// present is animated, and the cast needs it to be an AnimationDrawable.
		AnimationDrawable leftAnima = (AnimationDrawable) drawables[0];
		AnimationDrawable rightAnima = (AnimationDrawable) drawables[2];
		// Playback state comes from the activity's playing id, matched against the message's
		// database id; rows that aren't playing are stopped and reset to the first frame, so
		// recycled views don't keep animating.
		if (context.getPlayingId() == message.getDbId()) {
			if (leftAnima != null) {
				leftAnima.start();
			} else if (rightAnima != null) {
				rightAnima.start();
			}
		} else {
			if (leftAnima != null) {
				leftAnima.stop();
				leftAnima.selectDrawable(0);// 设置成第一张图片
			} else if (rightAnima != null) {
				rightAnima.stop();
				rightAnima.selectDrawable(0);
			}
		}
		// 时长按秒显示，限制在 1 到 60 之间
		int times = message.getMedia().getDuration()/ 1000;
		// A 500 ms clip gives 0 and is raised to 1; a 75000 ms clip gives 75 and is capped at 60.
		if (times <= 0) {
			times = 1;
		} else{
			if(times>60){
				times = 60;
			}
		}
		time.setText("");
		content.setText(" " + times + "''");
		content.setOnClickListener(new GotyeVoicePlayClickPlayListener(message, imageView,
				this, context));
		if (sendState != null) {
			sendState.setVisibility(View.GONE);
		}
		time.setVisibility(View.VISIBLE);
	}
	
	private void setImageMessage(final GotyeMessage msg,
			ImageView msgImageView, ViewHold holder) {
		
		
		// The placeholder is set first, so a recycled row doesn't keep the previous message's
		// picture when no bitmap is found.
		msgImageView.setImageResource(R.drawable.gotye_cs_jiazai);
		// The thumbnail cache is keyed by getPath; a miss decodes from that path with BitmapUtil
		// and stores the result, while a null decode leaves the placeholder.
		Bitmap cacheBm=cache.get(msg.getMedia().getPath());
		if (cacheBm != null) {
			msgImageView.setImageBitmap(cacheBm);
		} else {
			if(msg.getMedia().getPath()!=null){
				Bitmap bm = BitmapUtil.getBitmap(msg.getMedia().getPath() );
				if(bm != null){
					msgImageView.setImageBitmap(bm );
					cache.put(msg.getMedia().getPath(), bm);
				}
			}
		}
		
		// A click opens the full image from getPathEx when that file exists on disk; otherwise it
		// shows a downloading toast and asks the API to download the message's media.
		msgImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowBigImage.class);
				String path = msg.getMedia().getPathEx();
				if(!TextUtils.isEmpty(path) && new File(path).exists()){
					intent.putExtra("uri", Uri.fromFile(new File(path)));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "正在下载...", Toast.LENGTH_SHORT).show();
					api.downloadMediaInMessage(msg);
				}
			}

		});
	}
	/**
	 * Scales a bitmap so its longer side is 100 pixels, keeping the aspect ratio: 200x400 gives
	 * zoom 0.25 and 50x100, and 400x200 gives 100x50. Null in gives null out.
	 */
	private static Bitmap extractThumbnail(Bitmap oldBitmap) {
		if (oldBitmap == null) {
			return null;
		} else {
			int w = 100;
			int h = 100;
			int newW = 100;
			int newH = 100;
			if (oldBitmap.getWidth() < oldBitmap.getHeight()) {
				newH = 100;
				float zoom = (float) h / (float) oldBitmap.getHeight();
				newW = (int) (oldBitmap.getWidth() * zoom);
			} else {
				newW = 100;
				float zoom = (float) w / (float) oldBitmap.getWidth();
				newH = (int) (oldBitmap.getHeight() * zoom);
			}
			return Bitmap.createScaledBitmap(oldBitmap, newW, newH, true);
		}
	}
	/**
	 * Playing id held by the adapter and written by change(); setVoice reads the activity's
	 * getPlayingId instead.
	 */
	private long playingID;

	public long getPlayingID() {
		return playingID;
	}

	public void setPlayingID(long playingID) {
		this.playingID = playingID;
	}
	/**
	 * Posting through the handler lets callers on any thread use this; the id update and the
	 * refresh then run together on the handler's thread.
	 */
	public void change(final long playID) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				setPlayingID(playID);
				notifyDataSetChanged();
			}
		});
	}
}
