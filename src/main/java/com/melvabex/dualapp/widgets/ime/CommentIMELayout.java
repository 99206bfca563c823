/*
 * Runs a comment input bar: it inflates an edit field, a send button and a photo button, checks
 * the typed text against length limits read from string arrays, and posts it through a support
 * LoaderManager. A send click goes through onClick, which either saves a draft and opens login or
 * fills the shared bundle and restarts a loader. CommentCallback then builds a CommentPostLoader
 * and handles its JSON reply. A CommentPostListener must be set before clicks do anything, and the
 * hosting context must be an AppCompatActivity.
 */
package com.melvabex.dualapp.widgets.ime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvabex.dualapp.R;
import com.melvabex.dualapp.ImageLoader;
import com.melvabex.dualapp.NetworkUtils;
import com.melvabex.dualapp.utils.ImagePicker;
import com.melvabex.dualapp.mine.activity.LoginActivity;
import com.melvabex.dualapp.mine.database.AppUserConfig;

import org.json.JSONObject;

/**
 * @description：评论输入框
 */
public class CommentIMELayout extends FrameLayout implements View.OnClickListener {
    /**
     * Request code used when onClick starts LoginActivity for a user who is not logged in.
     */
    public static final int REQUEST_ADD_COMMENT = 3;
    /**
     * Bundle keys read by the loader for the comment text and the id of the post being replied to.
     */
    private static final String COMMENT = "comment";
    private static final String REPLY_ID = "replyId";
    private Context context;
    public EditText mEtNoteContent;
    public EmotionInputPanel emotionPanel;
    /**
     * When true, the send button stays visible even while the input is empty.
     */
    public boolean isCommentDetail;
    CommentPostListener commentPostListener;

    /**
     * One bundle is reused for every send and is cleared only after a successful reply, so values
     * from a failed attempt stay until they are overwritten.
     */
    private Bundle bundle;

    public CommentIMELayout(Context context) {
        this(context, null);
    }

    public CommentIMELayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentIMELayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bundle = new Bundle();
        isCommentDetail = false;
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.common_layout_forum_ime, this);
        mEtNoteContent = (EditText) findViewById(R.id.et_input);
        mEtNoteContent.addTextChangedListener(new CommentTextWatcher());
        emotionPanel = new EmotionInputPanel(this, mEtNoteContent);
        mTvSendMessage = (TextView) findViewById(R.id.iv_send);
        sendMsgClickable(true);
        mTvSendMessage.setOnClickListener(this);
        mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
        mIvPhoto.setOnClickListener(this);

        commentCallback = new CommentCallback();
        mContext = context;
        // Throws ClassCastException unless the view is inflated with an AppCompatActivity context.
        loaderManager = ((AppCompatActivity) getContext()).getSupportLoaderManager();

        // Lifting a finger on the text field closes the emotion dashboard. Returning false lets
        // the EditText still handle the touch, for cursor placement and the keyboard.
        mEtNoteContent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (emotionPanel != null)
                        emotionPanel.hideDashboard();
                }
                return false;
            }
        });
    }

    /**
     * Shows a toast and returns false for blank, too-long or too-short text. Only text inside both
     * limits returns true.
     */
    private boolean checkSendContent(String info) {
        boolean valid = false;
        if (TextUtils.isEmpty(info.trim())) {
            Toast.makeText(mContext, mContext.getString(R.string.str_comment_null), Toast.LENGTH_SHORT).show();
        } else {
            // Counts UTF-16 chars, so a character outside the basic plane counts as two.
            int length = info.toCharArray().length;

            String[] str_comment_str_more = getResources().getStringArray(R.array.str_comment_str_more);
            // Each limit array holds the toast message at index 0 and the number at index 1. An
            // unparsable number becomes 0, which makes every non-blank text count as too long.
            if (length > getInt(str_comment_str_more[1])) {
                Toast.makeText(mContext, str_comment_str_more[0], Toast.LENGTH_SHORT).show();
            } else {
                String[] str_comment_str_less = getResources().getStringArray(R.array.str_comment_str_less);
                if (length < getInt(str_comment_str_less[1])) {
                    Toast.makeText(mContext, str_comment_str_less[0], Toast.LENGTH_SHORT).show();
                } else valid = true;
            }
        }
        return valid;
    }

    /**
     * Removes every occurrence of the reply prefix plus author plus colon, so only the user's own
     * words are measured. A null author is joined as the text "null".
     */
    private String getEtNoteContent(String replyAuthor) {
        String noteEdit = getContext().getString(R.string.str_comment_reply) + replyAuthor + ":";
        return mEtNoteContent.getText().toString().replace(noteEdit, "");
    }

    /**
     * Sets clickability and colour together: app_main when enabled, bg_gray when disabled.
     */
    private void sendMsgClickable(boolean enabled) {
        mTvSendMessage.setClickable(enabled);
        mTvSendMessage.setTextColor(enabled ? getResources().getColor(R.color.app_main) : getResources().getColor(R.color.bg_gray));
    }

    /**
     * Opens the image picker only for request code 1104 when the first permission is granted.
     * Other codes and denials are ignored.
     */
    public void activityPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1104) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (context != null) {
                    ImagePicker.openPicker(context);
                }
            }
        }
    }

    /**
     * 解析数字字符串（忽略下划线），失败时返回 0
     */
    public int getInt(String text) {
        // Underscores are removed before parsing, so "1_000" gives 1000. Text that is still not a
        // number logs the error and gives 0.
        int realInt = 0;
        try {
            realInt = Integer.valueOf(text.replace("_", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return realInt;
    }

    public int getReplyPostID() {
        return replyPostID;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are ignored entirely.
        if (commentPostListener == null) return;
        switch (v.getId()) {
            case R.id.iv_send:
                commentPostListener.prepareComment();
                String edit = mEtNoteContent.getText().toString();
                if (AppUserConfig.getInstance().isAppIsLogin()) {
                    // The button is disabled before validation. It is re-enabled either by the
                    // delayed runnable below or by handleCommentResult.
                    sendMsgClickable(false);
                    boolean result = checkSendContent(edit);
                    if (result) {
                        // Both ids are sent as strings. A reply id never set through
                        // setReplyPostID goes out as "-1".
                        bundle.putString("extId", extId + "");
                        bundle.putString(REPLY_ID, replyPostID + "");
                        bundle.putString(COMMENT, edit);
                        mTvSendMessage.setEnabled(false);
                        // The GET_QINIU_TOKEN loader gets null args, so the comment fields reach
                        // it only through the shared bundle field. restartLoader drops any earlier
                        // load with the same id.
                        if (imgUri != null)
                            loaderManager.restartLoader(GET_QINIU_TOKEN, null, commentCallback);//去获取上传图片的token
                        else
                            loaderManager.restartLoader(REPLY_COMMENT, bundle, commentCallback);
                    } else {
                        // After rejected text, the button comes back only after 3000 ms, which
                        // stops repeated taps from stacking toasts.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendMsgClickable(true);
                            }
                        }, 3000);
                    }
                } else {
                    // Logged-out users get their text kept as a draft under replyPostID. The
                    // context must be an Activity for the login screen to be started for a result.
                    CommentDraftStore.saveDraft(getContext(), replyPostID, edit);
                    Toast.makeText(mContext, mContext.getString(R.string.save_content_and_please_login_first), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, REQUEST_ADD_COMMENT);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 展示发送按钮
     *
     * @param visibility
     */
    public void sendStaus(int visibility) {
        mTvSendMessage.setVisibility(visibility);
    }

    public void setCommentPostListener(CommentPostListener commentPostListener) {
        this.commentPostListener = commentPostListener;
        // The listener's showsPhotoButton result decides whether the photo button shows. A null
        // listener throws here.
        if (commentPostListener.showsPhotoButton()) {
            if (mIvPhoto.getVisibility() != View.VISIBLE) {
                mIvPhoto.setVisibility(View.VISIBLE);
            }
        } else {
            if (mIvPhoto.getVisibility() == View.VISIBLE) {
                mIvPhoto.setVisibility(View.GONE);
            }
        }
    }

    public void setExtId(int extId) {
        this.extId = extId;
    }

    public void setReplyAuthor(String replyAuthor) {
        this.replyAuthor = replyAuthor;
    }

    public void setReplyPostID(int replyPostID) {
        this.replyPostID = replyPostID;
    }

    /**
     * Restores the photo button to its 24dp insert-picture icon with an 8dp right margin. The cast
     * requires the button's parent to be a LinearLayout.
     */
    public void showDefautView() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIvPhoto.getLayoutParams();

        params.width = (int) NetworkUtils.dpToPx(getContext(), 24);
        params.height = (int) NetworkUtils.dpToPx(getContext(), 24);
        params.rightMargin = (int) NetworkUtils.dpToPx(getContext(), 8);

        mIvPhoto.setLayoutParams(params);

        mIvPhoto.setImageResource(R.drawable.community_btn_insert_pics);
    }

    /**
     * Enlarges the photo button to 36dp with a 13dp right margin and loads the chosen image into
     * it as a preview.
     */
    public void showLocalImg(Uri uri) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIvPhoto.getLayoutParams();

        params.width = (int) NetworkUtils.dpToPx(getContext(), 36);
        params.height = (int) NetworkUtils.dpToPx(getContext(), 36);
        params.rightMargin = (int) NetworkUtils.dpToPx(getContext(), 13);

        mIvPhoto.setLayoutParams(params);
        ImageLoader.loadImage(getContext(), uri.toString(), mIvPhoto);

    }

    /**
     * Focuses the field and shows the keyboard. The hint names the author, or falls back to a
     * plain comment prompt when the author is empty or null.
     */
    public void openCommentInput(String replyAuthor) {
        mEtNoteContent.setFocusable(true);
        mEtNoteContent.setFocusableInTouchMode(true);
        mEtNoteContent.requestFocus();
        KeyboardUtil.showKeyboard(mEtNoteContent.getContext());

        if (!TextUtils.isEmpty(replyAuthor)) {
            mEtNoteContent.setHint("回复" + replyAuthor + ":");
        } else {
            mEtNoteContent.setHint("我要评论");
        }
    }

    /**
     * Same focus steps, but the hint names the floor number. The author is checked only for
     * emptiness, to choose between a floor reply and a reply to the thread starter.
     */
    public void openCommentInput(String replyAuthor, int replyFloor) {
        mEtNoteContent.setFocusable(true);
        mEtNoteContent.setFocusableInTouchMode(true);
        mEtNoteContent.requestFocus();
        KeyboardUtil.showKeyboard(mEtNoteContent.getContext());

        if (!TextUtils.isEmpty(replyAuthor)) {
            mEtNoteContent.setHint("回复" + replyFloor + "楼...");
        } else {
            mEtNoteContent.setHint("回复楼主...");
        }
    }

    /**
     * Host callbacks: whether the photo button shows, notice after a successful post, and a hook
     * called at the start of every send click.
     */
    public interface CommentPostListener {

        boolean showsPhotoButton();

        void onCommentPosted();

        Comment prepareComment();
    }

    private class CommentTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // The send button is visible when there is text, or when either isCommentDetail or
                // hideCommentCount is true.
                if (s != null && s.length() > 0) {
                    sendStaus(View.VISIBLE);
                } else {
                    if (isCommentDetail) {
                        sendStaus(View.VISIBLE);
                    } else if (hideCommentCount) {
                        sendStaus(View.VISIBLE);
                    } else {
                        sendStaus(View.GONE);
                    }
                }
                // Clickability follows the length after the reply prefix is stripped. For example,
                // with a minimum of 5 and author Tom, text made of the prefix, "Tom:" and "abc"
                // measures 3, so send is disabled.
                String noteEdit = getEtNoteContent(replyAuthor);
                int length = noteEdit.toCharArray().length;
                String[] str_comment_str_less = getResources().getStringArray(R.array.str_comment_str_less);
                if (length < getInt(str_comment_str_less[1]))
                    sendMsgClickable(false);
                else
                    sendMsgClickable(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Serves both loader ids. onCreateLoader ignores the id and always builds a CommentPostLoader
     * from whatever args were passed.
     */
    private class CommentCallback implements LoaderManager.LoaderCallbacks {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            return new CommentPostLoader(getContext(), args);
        }

        /**
         * Runs on every finished load. It re-enables the button and hides the keyboard before
         * parsing, so the bar recovers even when the response is bad.
         */
        public void handleCommentResult(Loader<String> loader, String response) {
            mTvSendMessage.setEnabled(true);
            KeyboardUtil.hideKeyboard(getContext(), mEtNoteContent);
            try {
                JSONObject json = new JSONObject(response);
                String message = json.optString("msg");
                int ret = json.optInt("rc");
                // An rc of 0, or strictly between 15000 and 20000, counts as success. Either way
                // the server's msg is shown as a toast.
                if (ret == 0 || ret > 15000 && ret < 20000) {
                    bundle.clear();
                    imgUri = null;
                    showDefautView();
                    //评论成功则干掉草稿
                    CommentDraftStore.saveDraft(mContext, replyPostID, "");
                    commentPostListener.onCommentPosted();
                    emotionPanel.dismissDashboard();
                }
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                // A null or non-JSON response ends up here and shows the no-network message
                // instead.
                Toast.makeText(mContext, mContext.getString(R.string.common_no_net), Toast.LENGTH_SHORT).show();
            } finally {
                sendMsgClickable(true);
            }

        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleCommentResult(loader, (String) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * Loader ids. restartLoader with the same id replaces the previous load of that kind.
     */
    private static final int GET_QINIU_TOKEN = 1;
    private static final int REPLY_COMMENT = 2;


    private CommentCallback commentCallback;
    private Context mContext;
    private LoaderManager loaderManager;
    private TextView mTvSendMessage;
    private boolean hideCommentCount = true;
    private int extId;
    /**
     * -1 until a caller sets a reply target. It also serves as the draft key.
     */
    private int replyPostID = -1;
    private ImageView mIvPhoto;
    private Uri imgUri;
    private String replyAuthor;
}
