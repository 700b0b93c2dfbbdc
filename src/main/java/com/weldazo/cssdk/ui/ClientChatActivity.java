/*
 * Runs one customer-service chat screen on top of the shared GotyeAPI instance. onCreate registers
 * mDelegate, builds a GotyeCustomerService from the "GroupId" extra and inflates the layout.
 * initView then wires the widgets and creates the message list and its adapter, and after that the
 * session is activated and loadData fills the list, so initView must run first. User input becomes
 * GotyeMessages that are sent through api and added to ChatListAdapter: typed text, smiley codes,
 * press-and-hold voice, album pictures and camera photos. The delegate callbacks then update that
 * same adapter with send results, incoming messages, downloaded media, finished recordings and
 * logout.
 */
package com.weldazo.cssdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeCustomerService;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMedia;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeUser;
import com.gotye.api.WhineMode;
import com.weldazo.cssdk.main.exception.CSInitialException;
import com.weldazo.cssdk.ui.adapter.ChatListAdapter;
import com.weldazo.cssdk.ui.adapter.SendImageMessageTask;
import com.weldazo.cssdk.ui.adapter.TAvatarAdapter;
import com.weldazo.sdk.qplus.api.R;
import com.weldazo.sdk.qplus.utils.AnimUtil;
import com.weldazo.sdk.qplus.utils.FileUtil;
import com.weldazo.sdk.qplus.utils.GraphicsUtil;
import com.weldazo.sdk.qplus.utils.Log;
import com.weldazo.sdk.qplus.utils.SmileyUtil;
import com.weldazo.sdk.qplus.utils.URIUtil;
import com.weldazo.sdk.qplus.utils.ViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClientChatActivity extends Activity {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult: 1
     * marks an album pick, 2 a camera capture.
     */
    private static final int REQUEST_PIC = 1;
    private static final int REQUEST_CAMERA = 2;

    /**
     * Built in code in initView, not taken from the layout, and added to chat_page between the
     * title bars and the bottom bar.
     */
    private CSListView chatList;

    private GridView faceList;
    private InputMethodManager inputMethodManager;
    private ImageView pictureControl;
    private RelativeLayout botton_layout;

    private ImageView voiceMode;
    private ImageView textMode;

    private EditText textMsgView;
    private TextView textMsgSend;

    private TextView clientName;
    private TextView clientNameLand;

    private Toast shortTast;

    private GotyeUser currentLoginUser;

    private long curCSID = 0;

    /**
     * Read from the "GroupId" intent extra, or -1 when the extra is absent, and passed straight to
     * the GotyeCustomerService constructor.
     */
    private long mGroupId;
    private GotyeCustomerService mCServer;

    /**
     * Created near the end of initView. updateUnReadTip does not use it, but loadData, the
     * delegate callbacks and the image callback all assume it already exists, so they must not run
     * before initView.
     */
    private ChatListAdapter chatListAdapter;
    private int unreadMsg = 0;

    private RelativeLayout chat_page;

    private ProgressDialog loginDialog;
    private AlertDialog netErrorDialog;
    private RelativeLayout layout_chat_msg_ui;

    private TextView msgTip;

    private Button voiceMsgSend;

    /**
     * Recording popup, which showRecordingView creates anew on each press; hidesRecordingView
     * dismisses whichever one was shown last.
     */
    private PopupWindow menuWindow;

    private Button btnBack;

    private View btnBackLand;

    private View btnBackLand2;
    private View gotye_top_tip;
    /**
     * Holds the attachment panel that showPannel showed most recently. It is dismissed before a
     * new one is shown and again in onDestroy.
     */
    private PopupWindow pannelWindow;

    private final static int START_VOICE_ANIM = 55;

    /**
     * Holds the animation that initRecordingView returned for the current recording popup.
     */
    private AnimationDrawable anim;

    /**
     * Process-wide singleton, so the listener added in onCreate must be removed in onDestroy or
     * the API keeps a reference to this activity.
     */
    public GotyeAPI api = GotyeAPI.getInstance();

    private String username;
    private File cameraFile;
    /**
     * Written through setPlayingId, which also redraws the list, and read back through
     * getPlayingId.
     */
    private long playingId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // msgTip is looked up before initView because the touch listener that initView puts on
        // chat_page hides it.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Registered before the session is activated, so callbacks that the calls below trigger
        // reach mDelegate.
        api.addListener(mDelegate);

        mGroupId = intent.getLongExtra("GroupId", -1);
        mCServer = new GotyeCustomerService(mGroupId);

        setContentView(R.layout.gotye_cs_main_activity);
        msgTip = (TextView) findViewById(R.id.new_msg_tip);
        initView();

        api.isOnline();

        currentLoginUser = api.getLoginUser();
        // The session is activated for this customer service before loadData asks the API for its
        // messages.
        api.activeSession(mCServer);
        loadData();

        // 横竖屏
        System.out.println("oncreate----");
        // Applies the portrait or landscape title and tip views for the orientation the activity
        // starts in; onConfigurationChanged repeats this on later rotations.
        checkOrientation(this.getResources().getConfiguration().orientation);
    }

    /**
     * Fills the adapter with the messages the API already holds for this conversation. It passes
     * false, whereas pull-to-refresh passes true to ask for more history. A null result becomes an
     * empty list, so refreshData always gets a list.
     */
    private void loadData() {
        List<GotyeMessage> messages = null;
        if (mCServer != null) {
            messages = api.getMessageList(mCServer, false);
        }

        if (messages == null) {
            messages = new ArrayList<GotyeMessage>();
        }

        chatListAdapter.refreshData(messages);
    }

    /**
     * Finds every widget, installs the click and touch handlers, builds the message list in code
     * and creates the adapter last. Most handlers first hide the smiley grid and keyboard so that
     * only one input surface is open at a time.
     */
    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_chat_back);
        btnBackLand = findViewById(R.id.btn_chat_back_land);
        btnBackLand2 = findViewById(R.id.btn_chat_back_land2);

        clientName = (TextView) findViewById(R.id.chatwith_name);
        clientNameLand = (TextView) findViewById(R.id.chatwith_name_land);
        botton_layout = (RelativeLayout) findViewById(R.id.botton_layout);
        chat_page = (RelativeLayout) findViewById(R.id.chat_page);
        // A touch anywhere on the page hides the new-message tip. Returning false lets the touch
        // carry on to the views underneath.
        chat_page.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                msgTip.setVisibility(View.GONE);
                return false;
            }
        });
        layout_chat_msg_ui = (RelativeLayout) findViewById(R.id.layout_chat_msg_ui);

        pictureControl = (ImageView) findViewById(R.id.layout_chat_control);
        voiceMode = (ImageView) findViewById(R.id.concrol_voice_png);
        textMode = (ImageView) findViewById(R.id.concrol_writing_png);
        textMsgView = (EditText) findViewById(R.id.layout_chat_msg);

        // Tapping the input box closes the smiley grid, raises the keyboard and scrolls to the
        // newest message. Returning false keeps the EditText's own touch handling, such as placing
        // the cursor.
        textMsgView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideFace();
                showInputMethod();
                refreshToTail();
                return false;
            }
        });

        textMsgSend = (TextView) findViewById(R.id.layout_chat_sentMsg);
        voiceMsgSend = (Button) findViewById(R.id.btn_chat_sentVoice);

        pictureControl.setBackgroundResource(R.drawable.gotye_cs_btn_control_press_style);

        faceList = (GridView) findViewById(R.id.chat_face_list);

        botton_layout.setBackgroundResource(R.drawable.gotye_cs_bg_tab_bottom);
        voiceMode.setBackgroundResource(R.drawable.gotye_cs_t_btn_chat_voice_selector);
        textMode.setBackgroundResource(R.drawable.gotye_cs_t_btn_chat_text_selector);
        textMsgSend.setBackgroundResource(R.drawable.gotye_cs_btn_send_text_selector);

        voiceMsgSend.setText("按住发送语音");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        TAvatarAdapter avatarAdapter = new TAvatarAdapter(this, getResources());
        faceList.setAdapter(avatarAdapter);
        // Inserts a smiley code built from the grid position, so position 0 gives "[s1]". The code
        // is inserted at the cursor, or appended when the cursor is at 0 or at the end. The whole
        // text is then rebuilt by SmileyUtil.replace and the cursor is moved past the code. For
        // example, "hi" with the cursor at 2 becomes "hi[s1]" with the cursor at 2 + 4 = 6.
        faceList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                int index = textMsgView.getSelectionStart();
                Editable edit = textMsgView.getEditableText();
                String face = "[s" + (position + 1) + "]";
                if (index <= 0 || index >= edit.length()) {
                    edit.append(face);
                } else {
                    edit.insert(index, face);
                }
                boolean isTextMsgShoudeBeSend = true;
                textMsgView.setText(SmileyUtil.replace(ClientChatActivity.this, getResources(), edit));
                if (isTextMsgShoudeBeSend) {
                    textMsgView.setSelection(face.length() + index);
                } else {
                    textMsgView.setSelection(index);
                }
            }

        });
        // The list shrinks when the keyboard opens. onSizeChanged therefore scrolls to the last
        // message whenever the input method reports itself active, so the newest row stays in
        // view.
        chatList = new CSListView(this) {

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {

                super.onSizeChanged(w, h, oldw, oldh);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm.isActive()) {
                    refreshToTail();
                }

            }
        };

        chatList.setOnItemClickListener(null);
        chatList.setBackgroundResource(R.drawable.gotye_cs_bg_total);
        chatList.setCacheColorHint(Color.TRANSPARENT);
        chatList.setDividerHeight(0);
        chatList.setSelector(android.R.color.transparent);
        chatList.setFadingEdgeLength(5);
        // Touching the list closes both the smiley grid and the keyboard. Returning false lets the
        // list still scroll.
        chatList.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                hideFace();
                hideInputMethod();

                return false;
            }
        });

        // Pull-to-refresh asks the API for older history by passing true. A null result shows a
        // toast instead. In both cases the adapter is notified and onRefreshComplete is called, so
        // the header does not stay in its loading state.
        chatList.setonRefreshListener(new CSListView.OnRefreshListener() {

            @Override
            public void onRefresh() {

                List<GotyeMessage> list = api.getMessageList(mCServer, true);
                if (list != null) {
                    chatListAdapter.refreshData(list);
                } else {
                    Toast.makeText(ClientChatActivity.this, "没有更多历史消息", Toast.LENGTH_SHORT).show();
                }
                chatListAdapter.notifyDataSetChanged();
                chatList.onRefreshComplete();
            }
        });

        // Fills the page below the portrait title, right of the landscape title and above the
        // bottom bar. checkOrientation hides whichever title does not apply.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.BELOW, R.id.chat_title);
        p.addRule(RelativeLayout.RIGHT_OF, R.id.chat_title_land);
        p.addRule(RelativeLayout.ABOVE, R.id.bottom2);
        chat_page.addView(chatList, p);

        // Opens the attachment panel, which offers smiley, album and camera. showPannel already
        // hides the grid and keyboard itself.
        pictureControl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                showPannel(v);

                hideFace();
                hideInputMethod();
            }
        });

        // Switches the bottom bar to the hold-to-talk button and closes the keyboard and the
        // smiley grid.
        voiceMode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                showVoiceMode();

                hideFace();
                hideInputMethod();
            }
        });

        textMode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                hideFace();
                showTextMode();
                showInputMethod();
            }
        });

        // Press and hold records a voice message. ACTION_DOWN changes the button's look, shows the
        // recording popup and starts talking with a limit of 60 * 1000 = 60000 ms. ACTION_UP or
        // ACTION_CANCEL restores the button and calls stopTalk. The recorded message arrives in
        // onStopTalk, and that is where it is sent.
        voiceMsgSend.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        voiceMsgSend.setText("松开结束语音");
                        voiceMsgSend.setTextColor(getResources().getColor(R.color.gotye_cs_text_white));
                        voiceMsgSend.setBackgroundResource(R.drawable.gotye_cs_btn_send_voice_pressed);
                        showRecordingView();
                        int code = api.startTalk(mCServer, WhineMode.DEFAULT, false, 60 * 1000);
                        Log.d("Code", "code=" + code);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        voiceMsgSend.setText("按住发送语音");
                        voiceMsgSend.setTextColor(getResources().getColor(R.color.gotye_cs_voice_send_pressed));
                        voiceMsgSend.setBackgroundResource(R.drawable.gotye_cs_btn_send_voice_normal);
                        hidesRecordingView();
                        api.stopTalk();
                        break;
                }
                return false;
            }
        });

        // The box is cleared after each send attempt. sendTextMessage ignores empty text, so
        // tapping send on an empty box changes nothing.
        textMsgSend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                sendTextMessage(textMsgView.getText().toString());
                textMsgView.setText("");
            }
        });

        // The portrait back button only logs out. The activity finishes later, and only if
        // onLogout reports code 0. The two landscape back buttons below finish at once without
        // logging out.
        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                LogoutCserver();
            }
        });

        btnBackLand.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        btnBackLand2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Raised above its siblings in drawing order so the tip is not hidden behind views added
        // later.
        gotye_top_tip = findViewById(R.id.gotye_top_tip);
        gotye_top_tip.bringToFront();

        voiceMsgSend.setTextColor(getResources().getColor(R.color.gotye_cs_voice_send_pressed));

        // The adapter starts empty; loadData fills it once initView returns.
        chatListAdapter = new ChatListAdapter(this, new ArrayList<GotyeMessage>());
        chatList.setAdapter(chatListAdapter);
        chatList.setSelection(chatListAdapter.getCount());

    }

    /**
     * Deactivates this customer-service session before logging out. The logout code is only
     * logged, and finishing the activity is left to the onLogout callback.
     */
    private void LogoutCserver() {

        api.deactiveSession(mCServer);
        int code = api.logout();
        Log.d("", "code" + code);
    }

    /**
     * Adds the unread message count to the unread notification count. Totals from 1 to 99 are
     * shown as they are, anything from 100 up is shown as 99 (so 120 shows "99"), and 0 or less
     * hides the tip.
     */
    public void updateUnReadTip() {

        int unreadCount = api.getTotalUnreadMessageCount();
        int unreadNotifyCount = api.getUnreadNotifyCount();
        unreadCount += unreadNotifyCount;

        msgTip.setVisibility(View.VISIBLE);
        if (unreadCount > 0 && unreadCount < 100) {
            msgTip.setText(String.valueOf(unreadCount));
        } else if (unreadCount >= 100) {
            msgTip.setText(String.valueOf(99));
        } else {
            msgTip.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty text is ignored. The extra data defaults to a fixed string. If the text
     * contains '#', the piece between the first and second '#' is used instead, so "ask#item42#x"
     * gives "item42", while "ask#" splits into one piece and keeps the default. The message is
     * added to the list at once, and onSendMessage later replaces it with the delivery result.
     */
    private void sendTextMessage(String text) {

        if (!TextUtils.isEmpty(text)) {

            GotyeMessage toSend = GotyeMessage.createTextMessage(currentLoginUser, mCServer, text);
            String extraStr = "http://cs.example/product";
            if (text.contains("#")) {
                String[] temp = text.split("#");

                if (temp.length > 1) {
                    extraStr = temp[1];
                }
            } else if (text.contains("#")) {
                String[] temp = text.split("#");

                if (temp.length > 1) {
                    extraStr = temp[1];
                }
            }
            // The extra string is turned into bytes with the platform default charset.
            if (extraStr != null)
                toSend.putExtraData(extraStr.getBytes());

            // 创建、发送
            Log.d("", String.valueOf(api.sendMessage(toSend)));

            chatListAdapter.addMsgToBottom(toSend);
            refreshToTail();
        }
    }

    public void hideFace() {

        faceList.setVisibility(View.GONE);
    }

    /**
     * Toggles the smiley grid: a visible grid is hidden and a hidden one is shown.
     */
    private void showFace() {

        if (faceList.getVisibility() == View.VISIBLE) {
            faceList.setVisibility(View.GONE);
        } else {
            faceList.setVisibility(View.VISIBLE);
        }
    }

    private boolean isFaceShow() {

        return faceList.getVisibility() == View.VISIBLE;
    }

    /**
     * Picks stack-from-bottom by comparing the span of visible rows with the item count, redraws
     * the list and then selects the last row. The index counts the header views, so 10 messages
     * with 1 header select position 10 + 1 - 1 = 10.
     */
    public void refreshToTail() {

        if (chatListAdapter != null) {
            if (chatList.getLastVisiblePosition() - chatList.getFirstVisiblePosition() <= chatList.getCount()) {
                chatList.setStackFromBottom(false);
            } else {
                chatList.setStackFromBottom(true);
            }

            chatListAdapter.notifyDataSetChanged();

            chatList.setSelection(chatListAdapter.getCount() + chatList.getHeaderViewsCount() - 1);
        }
    }

    public void refreshList() {

        if (chatListAdapter != null) {
            chatListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the hold button and closes the recording popup. It does not call stopTalk, so it only
     * changes the visuals.
     */
    public void stopRecord() {

        voiceMsgSend.setText("按住发送语音");
        voiceMsgSend.setBackgroundResource(R.drawable.gotye_cs_btn_send_voice_normal);
        hidesRecordingView();

    }

    /**
     * Acts only while the text row is hidden. It swaps the mode icons, hides the hold button,
     * shows the text row and focuses the input box.
     */
    private void showTextMode() {

        if (layout_chat_msg_ui.getVisibility() != View.VISIBLE) {
            voiceMode.setVisibility(View.VISIBLE);
            textMode.setVisibility(View.GONE);
            voiceMsgSend.setVisibility(View.GONE);
            textMsgView.setFocusable(true);
            layout_chat_msg_ui.setVisibility(View.VISIBLE);
            textMsgView.requestFocus();
        }

    }

    private void showVoiceMode() {

        layout_chat_msg_ui.setVisibility(View.GONE);
        voiceMode.setVisibility(View.GONE);
        textMode.setVisibility(View.VISIBLE);
        voiceMsgSend.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the keyboard using the input box's window token, then clears focus so the box does not
     * keep the cursor.
     */
    public void hideInputMethod() {

        inputMethodManager.hideSoftInputFromWindow(textMsgView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        textMsgView.clearFocus();
    }

    public void showInputMethod() {

        inputMethodManager.showSoftInput(textMsgView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Opens the image picker on external storage for JPEG images; the chosen image comes back
     * under REQUEST_PIC.
     */
    private void takePic() {

        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        openAlbumIntent.setType("image/jpeg");
        startActivityForResult(openAlbumIntent, REQUEST_PIC);
    }

    private void takePhoto() {
        selectPicFromCamera();
    }

    /**
     * 选择照相
     */
    public void selectPicFromCamera() {
        if (!FileUtil.isExitsSdcard()) {
            Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
            return;
        }

        cameraFile = new File(FileUtil.getAppFIlePath() + System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                REQUEST_CAMERA);
    }

    /**
     * For album picks the returned URI is turned into a file path; a cancelled pick returns no
     * data and sends nothing. For the camera, a picture is sent only on RESULT_OK and only if the
     * file now exists. super is always called afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_PIC) {
            if (data != null) {
                Uri selectedImage = data.getData();

                if (selectedImage != null) {
                    String path = URIUtil.uriToPath(this, selectedImage);
                    sendPicture(path);
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (cameraFile != null && cameraFile.exists()) {
                    sendPicture(cameraFile.getAbsolutePath());
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Image sending runs as an AsyncTask given this activity and the customer service.
     * callBackSendImageMessage is the public entry that adds a finished image message to the list.
     */
    private void sendPicture(String path) {
        new SendImageMessageTask(this, mCServer).execute(path);
    }

    public void callBackSendImageMessage(GotyeMessage msg) {

        chatListAdapter.addMsgToBottom(msg);
        refreshToTail();
    }

    /**
     * Storing the id and then notifying the adapter lets rows redraw against the new value.
     */
    public void setPlayingId(long playingId) {
        this.playingId = playingId;

        chatListAdapter.notifyDataSetChanged();
    }

    public long getPlayingId() {
        return playingId;
    }

    /**
     * Sets the popup's still image and background, and puts the speaking animation, set to its
     * first frame, on the dot view. It returns the animation without starting it.
     */
    private AnimationDrawable initRecordingView(View layout) {
        ImageView speakingBg = (ImageView) layout.findViewById(R.id.background_image);
        Drawable initialBg = getResources().getDrawable(R.drawable.gotye_cs_pop_voice);
        speakingBg.setImageDrawable(initialBg);

        layout.setBackgroundResource(R.drawable.gotye_cs_pls_talk);

        AnimationDrawable anim = AnimUtil.getSpeakBgAnim(getResources());
        anim.selectDrawable(0);

        ImageView dot = (ImageView) layout.findViewById(R.id.speak_tip);

        dot.setBackgroundDrawable(anim);
        return anim;
    }

    /**
     * Cancels any pending toast, then inflates a fresh popup and sizes it to the intrinsic size of
     * the talk background drawable. The popup has no window background of its own. It is shown
     * only while the activity is not finishing, so no window is attached to an activity that is
     * going away.
     */
    private void showRecordingView() {

        if (shortTast != null) {
            shortTast.cancel();
        }

        View view = LayoutInflater.from(ClientChatActivity.this).inflate(R.layout.gotye_cs_audio_recorder_ring, null);
        anim = initRecordingView(view);

        menuWindow = new PopupWindow(ClientChatActivity.this);

        menuWindow.setContentView(view);
        menuWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        Drawable talkBg = getResources().getDrawable(R.drawable.gotye_cs_pls_talk);
        menuWindow.setWidth(talkBg.getIntrinsicWidth());
        menuWindow.setHeight(talkBg.getIntrinsicHeight());
        menuWindow.setBackgroundDrawable(null);

        if (!ClientChatActivity.this.isFinishing())
            menuWindow.showAtLocation(chat_page, Gravity.CENTER, 0, 0);
    }

    /**
     * Dismisses only the most recent popup, and only while the activity is not finishing.
     */
    private void hidesRecordingView() {

        if (menuWindow != null && !ClientChatActivity.this.isFinishing()) {
            menuWindow.dismiss();
        }
    }

    /**
     * Leaving the screen resets the hold button and closes the recording popup, so a press that
     * was in progress is not left showing. The adapter's change is then called with -1.
     */
    @Override
    protected void onPause() {

        super.onPause();

        voiceMsgSend.setText("按住发送语音");
        voiceMsgSend.setBackgroundResource(R.drawable.gotye_cs_btn_send_voice_normal);
        hidesRecordingView();

        if (chatListAdapter != null) {
            chatListAdapter.change(-1);
        }
    }

    /**
     * Refreshes the attachment panel, if one was created, when the activity comes back to the
     * front.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (pannelWindow != null) {
            pannelWindow.update();
        }
    }

    @Override
    protected void onUserLeaveHint() {

        super.onUserLeaveHint();
    }

    /**
     * Removes the listener from the shared API, so no more callbacks reach this activity, and
     * dismisses the attachment panel before the window goes away.
     */
    @Override
    protected void onDestroy() {

        Log.d("", "onDestroy");

        api.removeListener(mDelegate);

        if (pannelWindow != null) {
            pannelWindow.dismiss();
        }

        super.onDestroy();
    }

    /**
     * super finishes the activity first, so this back path closes the screen even if the logout
     * that follows fails, unlike the portrait back button.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        LogoutCserver();
    }

    /**
     * When the smiley grid is open, a back key press only closes the grid and is consumed, so
     * onBackPressed does not run. Otherwise the key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean consumed = false;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (isFaceShow()) {
                showFace();
                consumed = true;
            }
        }

        if (!consumed) {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        Log.d("", "onNewIntent");

    }

    /**
     * Saves username under the key "username" next to the default state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putString("username", username);
        super.onSaveInstanceState(outState);
    }

    /**
     * get app key
     */
    private String checkAppKey(Context context) throws CSInitialException {
        Log.v("", "check app key");
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            throw new CSInitialException("init error : " + e.getMessage());
        }
        CharSequence key = null;
        try {
            key = ai.metaData.get("QPLUS_CS_APP_KEY").toString();
        } catch (Exception e) {
            throw new CSInitialException("init error : 不合法的APP_KEY");
        }
        if (TextUtils.isEmpty(key)) {
            throw new CSInitialException(
                    "init error : meta-data[QPLUS_CS_APP_KEY] in manifest <application> tag is empty or not found");
        }
        Log.v("", "check app key : " + key);
        return key.toString();
    }

    /**
     * Callbacks from GotyeAPI for this screen. Each one updates the shared adapter and list, so
     * they rely on initView having run.
     */
    private GotyeDelegate mDelegate = new GotyeDelegate() {
        // Replaces the row of a sent message with the result the API reports and scrolls to the
        // end.
        public void onSendMessage(int code, GotyeMessage message) {
            Log.d("OnSend", "code= " + code + "message = " + message);
            chatListAdapter.updateMessage(message);
            chatList.setSelection(chatListAdapter.getCount());
        }

        // Only messages that isMyMessage accepts are shown. Their media download is started right
        // away, and the result arrives in onDownloadMediaInMessage.
        public void onReceiveMessage(GotyeMessage message) {
            Log.d("onReceive", "message = " + message);

            if (isMyMessage(message)) {
                chatListAdapter.addMsgToBottom(message);
                chatList.setSelection(chatListAdapter.getCount());

                api.downloadMediaInMessage(message);
            }
        }

        public void onDownloadMediaInMessage(int code, GotyeMessage message) {
            chatListAdapter.updateChatMessage(message);
        };

        // Ignores the list it is handed and rereads the locally held messages, showing a toast if
        // there are none. The list is then invalidated, the refresh header is closed and the last
        // row is selected. The offline-message toast is shown on every call.
        public void onGetMessageList(int code, List<GotyeMessage> list) {
            if (mCServer != null) {
                List<GotyeMessage> listmessages = api.getMessageList(mCServer, false);
                if (listmessages != null) {
                    chatListAdapter.refreshData(listmessages);
                } else {
                    Toast.makeText(ClientChatActivity.this, "没有历史记录", Toast.LENGTH_SHORT).show();

                }
            }

            chatListAdapter.notifyDataSetInvalidated();
            chatList.onRefreshComplete();
            chatList.setSelection(chatListAdapter.getCount() - 1);

            Toast.makeText(ClientChatActivity.this, "您有新的离线消息", Toast.LENGTH_SHORT).show();
        };

        @Override
        public void onStartTalk(int code, boolean isRealTime, int targetType, GotyeChatTarget target) {
            Log.e("player", "onStartTalk:" + isRealTime);
        }

        // A non-zero code or a null message means the recording was rejected, and the same toast
        // covers both. For a recording that is not real-time, the message's non-empty text is
        // attached as extra data. putExtraData is then called again with the fixed string before
        // the message is sent and added to the list.
        public void onStopTalk(int code, GotyeMessage message, boolean isVoiceReal) {
            Log.e("player", "onStopTalk");

            if (code != 0) {
                Toast.makeText(ClientChatActivity.this, "时间太短...", Toast.LENGTH_SHORT).show();
            } else {
                if (message == null) {
                    Toast.makeText(ClientChatActivity.this, "时间太短...", Toast.LENGTH_SHORT).show();
                } else {
                    if (!isVoiceReal) {
                        if (message.getText().length() > 0)
                            message.putExtraData(message.getText().getBytes());
                    }

                    String extraStr = "http://cs.example/product";

                    message.putExtraData(extraStr.getBytes());

                    api.sendMessage(message);

                    chatListAdapter.addMsgToBottom(message);
                    refreshToTail();
                }
            }
        }

        @Override
        public void onPlayStart(int nCode, GotyeMessage message) {

        }

        @Override
        public void onPlaying(int nCode, int nProgress) {

        }

        @Override
        public void onPlayStop(int nCode) {

        }

        public void onRealPlayStart(int code, GotyeRoom room, GotyeUser who) {

        }

        @Override
        public void onGetCustomerService(int code, GotyeUser cs, int onlineStatus, String welcomeMsg) {
            Log.e("player", "onStopTalk");
        }

        @Override
        public void onGetUserDetail(int code, GotyeUser user) {

        }

        @Override
        public void onDownloadMedia(int code, GotyeMedia media) {

        }

        @Override
        public void onReport(int code, GotyeMessage message) {

        }

        @Override
        public void onDecodeMessage(int code, GotyeMessage message) {
            super.onDecodeMessage(code, message);
        }

        @Override
        public void onLogin(int code, GotyeUser user) {

        }

        // Only a successful logout (code 0) closes the screen; any other code leaves it open.
        @Override
        public void onLogout(int code) {
            if (code == 0) {
                finish();
            }
        }

        @Override
        public void onReconnecting(int code, GotyeUser chatTarget) {
        }
    };

    // 显示会话面板
    private void showPannel(View v) {
        hideInputMethod();
        hideFace();

        if (pannelWindow != null && ClientChatActivity.this.isFinishing() == false) {
            pannelWindow.dismiss();
        }

        final View view = LayoutInflater.from(v.getContext()).inflate(R.layout.gotye_cs_pop_chat_pannel, null);

        final PopupWindow window = new PopupWindow(view, ViewHelper.getWidth(view), ViewHelper.getHeight(view));
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        // The vertical offset grows with the height of the input box: 0 or 1 line gives 30dp, 2
        // gives 35dp, 3 gives 40dp and 4 or more give 50dp.
        int lineCount = textMsgView.getLineCount();

        if (lineCount == 0 || lineCount == 1) {
            window.showAsDropDown(v, 0, GraphicsUtil.dipToPixel(30));
        } else if (lineCount == 2) {
            window.showAsDropDown(v, 0, GraphicsUtil.dipToPixel(35));
        } else if (lineCount == 3) {
            window.showAsDropDown(v, 0, GraphicsUtil.dipToPixel(40));
        } else {
            window.showAsDropDown(v, 0, GraphicsUtil.dipToPixel(50));
        }

        View faceSelectBtn = view.findViewById(R.id.gotye_pannel_face);
        faceSelectBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClientChatActivity.this.isFinishing() == false) {
                    window.dismiss();
                }

                // Smiley needs the text row, so text mode is shown first. The grid is then toggled
                // and the keyboard hidden so the grid takes its place.
                showTextMode();
                showFace();
                hideInputMethod();
            }
        });

        View picSelectBtn = view.findViewById(R.id.gotye_pannel_pic);
        picSelectBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClientChatActivity.this.isFinishing() == false) {
                    window.dismiss();
                }

                hideInputMethod();

                takePic();
            }
        });

        View cameraSelectBtn = view.findViewById(R.id.gotye_pannel_camera);
        cameraSelectBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClientChatActivity.this.isFinishing() == false) {
                    window.dismiss();
                }

                hideInputMethod();

                takePhoto();
            }
        });

        pannelWindow = window;
    }

    /**
     * Runs only when the activity handles configuration changes itself; otherwise the activity is
     * recreated and onCreate applies the orientation instead.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        checkOrientation(newConfig.orientation);

    }

    // 横竖屏修改
    private void checkOrientation(int orientation) {

        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:// 竖屏
                findViewById(R.id.chat_title).setVisibility(View.VISIBLE);
                findViewById(R.id.chat_title_land).setVisibility(View.GONE);

                findViewById(R.id.gotye_top_tip).setVisibility(View.VISIBLE);
                findViewById(R.id.gotye_top_tip_land).setVisibility(View.GONE);

                voiceMsgSend.setText("按住发送语音");
                voiceMsgSend.setTextColor(getResources().getColor(R.color.gotye_cs_voice_send_pressed));
                voiceMsgSend.setBackgroundResource(R.drawable.gotye_cs_btn_send_voice_normal);
                hidesRecordingView();

                break;
            case Configuration.ORIENTATION_LANDSCAPE: // 横屏
                findViewById(R.id.chat_title).setVisibility(View.GONE);
                findViewById(R.id.chat_title_land).setVisibility(View.VISIBLE);

                findViewById(R.id.gotye_top_tip).setVisibility(View.GONE);
                findViewById(R.id.gotye_top_tip_land).setVisibility(View.VISIBLE);

                findViewById(R.id.gotye_top_tip_land).bringToFront();
                findViewById(R.id.chat_title_land).bringToFront();

                voiceMsgSend.setText("按住发送语音");
                voiceMsgSend.setTextColor(getResources().getColor(R.color.gotye_cs_voice_send_pressed));
                voiceMsgSend.setBackgroundResource(R.drawable.gotye_cs_btn_send_voice_normal);
                hidesRecordingView();
                break;
        }
    }

    /**
     * Accepts a message only when it has a sender, that sender's id equals the customer service
     * id, and the receiver's name equals the logged-in user's name. This means the user's own
     * echoed messages are not added twice.
     */
    private boolean isMyMessage(GotyeMessage message) {

        if (message.getSender() != null) {
            if (mCServer.getId() == message.getSender().getId()) {
                if (currentLoginUser.getName().equals(message.getReceiver().getName())) {
                    return true;
                }
            }
        }

        return false;
    }
}
