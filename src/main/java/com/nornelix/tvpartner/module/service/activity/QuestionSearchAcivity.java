/*
 * Lets the user type a keyword and shows the matching questions in a QuestionFragment placed below
 * the search box. A text watcher swaps the confirm and cancel labels so that only one shows:
 * confirm while the box holds text, cancel while it is empty. Confirm loads a fresh fragment of
 * type search with the keyword. Cancel and back close the screen, and the clear icon empties the
 * box.
 */
package com.nornelix.tvpartner.module.service.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzgames.ui.BindView;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.module.service.fragment.QuestionFragment;

public class QuestionSearchAcivity extends BaseActivity {

    private String type = "search";
    @BindView(id = R.id.search_txt_cancel, touch = true)
    private TextView tv_no;
    @BindView(id = R.id.search_img_clear, touch = true)
    private ImageView img_clear;
    @BindView(id = R.id.search_txt_ok, touch = true)
    private TextView tv_ok;
    @BindView(id = R.id.search_edit_data)
    private EditText edit_data;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_questionsearch);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        showBack();
        setTitlebarText("问题搜索");
        edit_data.setHint("请输入搜索的内容");
        edit_data.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Checks the field's whole text, not just the changed span. Typing one character
                // into an empty box shows confirm, and deleting the last character hides it again.
                if(edit_data.getText() != null && !edit_data.getText().toString().equals("")){
                    tv_ok.setVisibility(View.VISIBLE);
                    tv_no.setVisibility(View.GONE);
                }else{
                    tv_ok.setVisibility(View.GONE);
                    tv_no.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.search_txt_ok:
                onSearchClick();
                break;
            case R.id.search_txt_cancel:
                onSearchCancel();
                break;
            case R.id.search_img_clear:
                edit_data.getText().clear();
                // Clearing also fires the watcher, which sets the same visibilities, so setting
                // them here keeps the two labels in step either way.
                tv_ok.setVisibility(View.GONE);
                tv_no.setVisibility(View.VISIBLE);
                break;
        }
    }
    protected void onSearchCancel() {
        finish();
    }

    protected void onSearchClick() {
        if(edit_data.getText().toString() != null && !edit_data.getText().toString().equals("")) {
            QuestionFragment newFragment = QuestionFragment.newInstance(type,edit_data.getText().toString());
            // Each search replaces whatever fragment sat in that container with a new one, so only
            // the results for the latest keyword are shown.
            setFragment(R.id.search_fragment,newFragment);
        }else{
            toastShow(this,"请输入要搜索的关键字",Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        finish();
    }
}
