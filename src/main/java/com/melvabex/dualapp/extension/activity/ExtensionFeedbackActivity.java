/*
 * Collects written feedback for one extension and submits it through a loader. onCreate reads the
 * extension id and name from the launching intent and finishes at once when the id is 0; otherwise
 * it fills the header views and wires the listeners. A submit tap copies the text into
 * feedbackContent, sends a tracking event and restarts the loader. onCreateLoader builds a
 * FeedbackSubmitLoader from that field and the id, and the result either closes the screen or
 * leaves it open with a failure toast. Typing updates a character counter shown against 100.
 */
package com.melvabex.dualapp.extension.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvabex.dualapp.AdEventReporter;
import com.melvabex.dualapp.FeedbackSubmitLoader;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.extension.bean.BaseResponseBean;

@RoutePath(path = "ExtensionFeedbackActivity")
public class ExtensionFeedbackActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private ImageView backButton;
    private TextView extensionNameView;
    private TextView extensionIdView;
    private TextView descriptionCountView;
    private EditText descriptionEdit;
    private TextView submitView;

    private int extensionId;
    private String extensionName;

    private String feedbackContent;

    /**
     * Declared with raw types, so onLoadFinished receives a plain Object and casts it before
     * passing it to handleResult.
     */
    private LoaderManager.LoaderCallbacks<BaseResponseBean> loaderCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public Loader<BaseResponseBean> onCreateLoader(int id, Bundle args) {
            // Reads feedbackContent when the loader is created, so the field must already hold the
            // text; submitFeedback sets it before restarting the loader.
            return new FeedbackSubmitLoader(getContext2(), extensionId, feedbackContent);
        }

        public void handleResult(Loader<BaseResponseBean> loader, BaseResponseBean data) {
            // A response code of 0 counts as success. A null response or any other code only shows
            // the failure toast and keeps the text, so the user can submit again.
            if (data != null && data.getRc() == 0) {
                AdEventReporter.trackPageParam("funnel_submit_feedback_success", pageName, extensionId + "");
                Toast.makeText(getContext2(), "反馈成功", Toast.LENGTH_SHORT).show();
                descriptionEdit.setText("");
                finish();
            } else {
                Toast.makeText(getContext2(), "反馈失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (BaseResponseBean) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        extensionNameView = findViewById(R.id.tv_extension_name);
        extensionIdView = findViewById(R.id.tv_extension_id);
        descriptionCountView = findViewById(R.id.tv_description_count_notify);
        descriptionEdit = findViewById(R.id.et_description);
        submitView = findViewById(R.id.tv_submit);

        extensionNameView.setText(extensionName);
        extensionIdView.setText(String.format(getString(R.string.extension_detail_id), extensionId));
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        submitView.setOnClickListener(this);
        descriptionEdit.addTextChangedListener(this);
        // Every touch makes the cursor visible. Returning false leaves the event unconsumed, so
        // the EditText still handles focus and cursor placement itself.
        descriptionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                descriptionEdit.setCursorVisible(true);
                return false;
            }
        });
    }

    private void submitFeedback() {
        feedbackContent = descriptionEdit.getText().toString();
        // Empty text only prompts for input; no tracking event is sent and no loader starts.
        if (TextUtils.isEmpty(feedbackContent)) {
            Toast.makeText(getContext2(), "请输入内容", Toast.LENGTH_SHORT).show();
        } else {
            AdEventReporter.trackPageParam("funnel_submit_feedback_sure", pageName, extensionId + "");
            // restartLoader drops any earlier loader under the same id, so each tap builds a fresh
            // FeedbackSubmitLoader with the current text. The id is the callbacks object's hash
            // code, which stays the same for this activity instance.
            getSupportLoaderManager().restartLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the current length against 100, for example 37/100 after 37 characters typed; this
        // callback only displays the count.
        descriptionCountView.setText(s.length() + "/100");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against the references stored in initViews, not by
        // view id.
        if (v == backButton) {
            finish();
        } else if (v == submitView) {
            submitFeedback();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extension_activity_feedback_layout);

        // A missing extra yields 0, which counts as no extension, so the screen finishes before
        // any view is looked up or any listener is bound.
        extensionId = getIntent().getIntExtra("extid_tag", 0);
        extensionName = getIntent().getStringExtra("ext_name_tag");

        if (extensionId == 0) {
            finish();
            return;
        }

        initViews();
        bindListeners();
    }
}
