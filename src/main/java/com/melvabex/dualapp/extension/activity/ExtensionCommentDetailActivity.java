/*
 * Shows one comment as a list header, with its replies below, and a reply box at the bottom. Pages
 * are fetched by a loader that reads requestUrl and commentId each time it is restarted. A refresh
 * resets requestUrl to the first-page path and replaces the list, while a load-more uses the
 * next-page URL saved by bindData and appends. Tapping a reply makes it the reply target and puts
 * a "reply to author:" prefix in the box. CommentReplyWatcher keeps that prefix apart from the
 * typed text.
 */
package com.melvabex.dualapp.extension.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvabex.dualapp.CommentDetailLoader;
import com.melvabex.dualapp.ImageLoader;
import com.melvabex.dualapp.NetworkUtils;
import com.melvabex.dualapp.AdEventReporter;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.extension.bean.CommentDetailResponse;
import com.melvabex.dualapp.utils.EmojiTextUtils;
import com.melvabex.dualapp.utils.ToastUtils;
import com.melvabex.dualapp.widgets.ime.Comment;
import com.melvabex.dualapp.widgets.ime.CommentIMELayout;
import com.melvabex.dualapp.widgets.ime.KeyboardRelativeLayout;
import com.melvabex.dualapp.widgets.ime.KeyboardUtil;
import com.melvabex.library.widgets.pulltorefresh.XRefreshView;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;
import com.melvabex.library.widgets.pulltorefresh.smileyloadingview.SmileyHeaderView;

import java.util.ArrayList;
import java.util.List;

@RoutePath(path = "ExtensionCommentDetailActivity")
public class ExtensionCommentDetailActivity extends BaseActivity implements View.OnClickListener, CommentIMELayout.CommentPostListener {
    /**
     * Caches the row's views and the comment bound last. The row's click listener reads it back
     * through the view tag.
     */
    public class CommentViewHolder {
        public ImageView userHeader;
        public TextView userName;
        public TextView postTime;
        public TextView mainComment;
        public LinearLayout subCommentsLayout;
        public View bottomDivider;
        public CommentDetailResponse.CommentsBean comment;
    }

    /**
     * Backed by the activity's comments list, so bindData changes what it shows and then calls
     * notifyDataSetChanged.
     */
    public class CommentAdapter extends BaseAdapter {
        public CommentDetailResponse.CommentsBean getComment(int position) {
            return comments.get(position);
        }

        @Override
        public int getCount() {
            return comments == null ? 0 : comments.size();
        }

        @Override
        public Object getItem(int position) {
            return getComment(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder = null;
            // A recycled row keeps its holder in the tag, so findViewById runs only when a row is
            // first inflated.
            if (convertView == null) {
                convertView = View.inflate(ExtensionCommentDetailActivity.this, R.layout.extension_activity_detail_comment_item_layout, null);
                holder = new CommentViewHolder();
                holder.userHeader = (ImageView) convertView.findViewById(R.id.iv_user_header);
                holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.postTime = (TextView) convertView.findViewById(R.id.tv_post_time);
                holder.mainComment = (TextView) convertView.findViewById(R.id.tv_main_comment);
                holder.subCommentsLayout = (LinearLayout) convertView.findViewById(R.id.ll_sub_comments);
                holder.bottomDivider = convertView.findViewById(R.id.v_bottom_horizontal);

                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }

            CommentDetailResponse.CommentsBean comment = getComment(position);
            ImageLoader.loadImage(getContext2(), comment.getAuthorIcon(), holder.userHeader, R.drawable.common_place_bg, R.drawable.common_place_bg);
            holder.userName.setText(comment.getAuthor());
            holder.postTime.setText(comment.getShowTime());
            holder.mainComment.setText(comment.getContent());
            // When the content carries "@sourceAuthor:", it is drawn as a grey "回复", a coloured
            // "@sourceAuthor:", and then the text after that marker.
            if (!comment.getContent().contains("@" + comment.getSourceAuthor() + ":")) {
                holder.mainComment.setText(EmojiTextUtils.toSpannable(getContext2(), holder.mainComment, comment.getContent()));
            } else {
                int replyColor = getContext2().getResources().getColor(R.color.c_999999);
                SpannableStringBuilder tmp = new SpannableStringBuilder("回复");
                tmp.setSpan(new ForegroundColorSpan(replyColor), 0, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mainComment.setText(tmp);
                String replyAuthor = "@" + comment.getSourceAuthor() + ":";
                tmp = new SpannableStringBuilder(replyAuthor);
                tmp.setSpan(new ForegroundColorSpan(getContext2().getResources().getColor(R.color.app_main)), 0, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mainComment.append(tmp);
                // Only the text after the first "@author:" is kept. For content "x @Ann:hi",
                // restPosition is 2 and the marker is 5 long, so the shown rest is "hi" and the
                // leading "x " is not drawn.
                String restContent = comment.getContent();
                int restPosition = comment.getContent().indexOf(replyAuthor);
                restContent = restContent.substring(restPosition + replyAuthor.length());
                holder.mainComment.append(EmojiTextUtils.toSpannable(getContext2(), holder.mainComment, restContent));
            }

            // Recycled rows may still hold state from a previous comment, so the sub-comment area
            // is cleared and hidden and the divider is shown on every bind.
            holder.subCommentsLayout.removeAllViews();
            holder.subCommentsLayout.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.VISIBLE);

            // Refreshed on every bind so that a click on a recycled row targets the comment it now
            // shows, not an earlier one.
            holder.comment = comment;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentViewHolder holder = (CommentViewHolder) v.getTag();
                    if (holder == null || holder.comment == null) {
                        return;
                    }


                    // Points the reply at this reply's id and author, then setPrefix rewrites the
                    // box as the reply label plus author plus ":", followed by any text already
                    // typed.
                    imeLayout.setReplyPostID(holder.comment.getCommentId());
                    imeLayout.setReplyAuthor(holder.comment.getAuthor());
                    String replyPrefix = getString(R.string.str_comment_reply) + holder.comment.getAuthor() + ":";
                    replyWatcher.setPrefix(replyPrefix);
                    imeLayout.mEtNoteContent.setFocusable(true);
                    imeLayout.mEtNoteContent.setFocusableInTouchMode(true);
                    imeLayout.mEtNoteContent.requestFocus();
                    // The keyboard is opened only when the flag is set. It is cleared here, then
                    // set again when the keyboard layout reports state -2, and cleared on state
                    // -3.
                    if (showKeyboardOnReply) {
                        KeyboardUtil.showSoftInput(imeLayout.mEtNoteContent.getContext());
                        showKeyboardOnReply = false;
                    }
                }
            });

            return convertView;
        }
    }

    private ImageView backButton;
    private ImageView backToTopButton;
    private XRefreshView refreshLayout;
    private ListView commentListView;
    private KeyboardRelativeLayout keyboardLayout;
    private CommentIMELayout imeLayout;

    private View headerView;
    private RelativeLayout commentItemLayout;
    private ImageView userHeaderView;
    private TextView userNameView;
    private TextView postTimeView;
    private TextView contentView;
    private ImageView emptyIconView;
    private TextView emptyTextView;

    private ProgressRelativeLayout progressLayout;

    /**
     * Read from the "comment_id_tag" extra. It is both the detail request key and the default
     * reply target.
     */
    private int commentId;
    private int extId;
    /**
     * True when the next result should replace the list and the header, and false when it should
     * be appended for a load-more.
     */
    private boolean refreshing = true;
    /**
     * Stays true until the first successful bind. Until then the whole-screen loading, error and
     * empty views are used instead of toasts.
     */
    private boolean firstPage = true;
    private CommentDetailResponse.DataBean responseData;
    private List<CommentDetailResponse.CommentsBean> comments = new ArrayList<>();
    private CommentAdapter commentAdapter;
    private boolean showKeyboardOnReply = true;

    /**
     * Holds the first-page path after a refresh, then the next-page URL from each response. It is
     * empty when no more pages exist.
     */
    private String requestUrl = "/freespace/comment/get_detail";
    /**
     * The loader id is the callbacks' hashCode, so every restartLoader reuses the same id and
     * replaces the previous request with one built from the current requestUrl.
     */
    private LoaderManager.LoaderCallbacks<CommentDetailResponse> loaderCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public Loader<CommentDetailResponse> onCreateLoader(int id, Bundle args) {
            return new CommentDetailLoader(getContext2(), requestUrl, commentId);
        }

        public void onResult(Loader<CommentDetailResponse> loader, CommentDetailResponse data) {
            // The content is shown first, so an error or empty view below replaces it, and a
            // failed later page leaves the list visible.
            progressLayout.showContent();
            // Before the first page, a null result or non-zero rc shows an error with a retry
            // button when offline, and an empty view when online. Connectivity is checked again for
            // each choice.
            if (data == null || data.getRc() != 0) {
                String errorTips = "";
                int errorImage = 0;
                String buttonTips = null;
                if (NetworkUtils.isNetworkAvailable(getContext2())) {
                    errorTips = getResources().getString(R.string.progressActivityEmptyTitlePlaceholder);
                } else {
                    errorTips = getResources().getString(R.string.common_no_net);
                }

                if (NetworkUtils.isNetworkAvailable(getContext2())) {
                    errorImage = R.drawable.game_launcher_no_content;
                } else {
                    errorImage = R.drawable.common_no_net_connect;
                }

                if (NetworkUtils.isNetworkAvailable(getContext2())) {
                    buttonTips = "";
                } else {
                    buttonTips = getResources().getString(R.string.progressActivityErrorButton);
                }

                // Once a page is shown, a failed refresh or load-more stops its indicator and keeps
                // the page. A failed refresh has reset requestUrl, so only a refresh may follow.
                if (!firstPage) {
                    // A failed refresh also disables load-more, because requestUrl now holds only
                    // the first-page path.
                    if (refreshing) {
                        refreshLayout.stopRefresh();
                        refreshLayout.setPullLoadEnable(false);
                    } else {
                        refreshLayout.stopLoadMore(false);
                    }
                    ToastUtils.show(errorTips);
                    return;
                }
                // On the first page, being offline gives a retry button that restarts the same
                // request, and being online gives an empty view with no button.
                if (!NetworkUtils.isNetworkAvailable(getContext2())) {
                    progressLayout.showError(errorImage, "", errorTips, buttonTips, retryListener);
                } else {
                    progressLayout.showEmpty(errorImage, null, errorTips);
                }
            } else {
                // Only a response with rc 0 and non-null data reaches bindData.
                bindData(data.getData());
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            this.onResult(loader, (CommentDetailResponse) data);
        }
    };

    @Override
    public boolean showsPhotoButton() {
        return false;
    }

    /**
     * Loading or refreshing the header resets the reply target to the main comment with no author.
     */
    private void bindHeader(CommentDetailResponse.DataBean.BaseInfoBean baseInfo) {
        ImageLoader.loadImage(getContext2(), baseInfo.getAuthorIcon(), userHeaderView, R.drawable.common_place_bg, R.drawable.common_place_bg);
        userNameView.setText(baseInfo.getAuthor());
        postTimeView.setText(baseInfo.getShowTime());
        contentView.setText(EmojiTextUtils.toSpannable(getContext2(), contentView, baseInfo.getContent()));
        imeLayout.setReplyPostID(commentId);
        imeLayout.setReplyAuthor("");
    }

    /**
     * A refresh of 3 replies with next URL "X" clears the list, adds 3 and enables load-more. A
     * load-more of 0 replies with an empty next URL keeps those 3, hides the empty markers and
     * turns load-more off.
     */
    private void bindData(CommentDetailResponse.DataBean response) {
        responseData = response;
        if (firstPage) {
            firstPage = false;
            // Page success is reported once per activity, on the first successful page.
            reportPageSuccess(commentId + "");
        }
        if (refreshing) {
            refreshLayout.stopRefresh();
            refreshing = false;
            comments.clear();
            refreshLayout.setPullLoadEnable(true);

            bindHeader(response.getBaseInfo());
        } else {
            refreshLayout.stopLoadMore(true);
        }
        // The empty markers show only while no page has brought a reply.
        if (comments.isEmpty() && response.getComments().size() == 0) {
            emptyIconView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyIconView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.GONE);
        }
        // Replies are appended after the empty check, so that check sees only earlier pages, which
        // is none right after a refresh has cleared the list.
        comments.addAll(response.getComments());
        commentAdapter.notifyDataSetChanged();

        // The next page is fetched from this URL by the following load-more. An empty value
        // disables load-more.
        requestUrl = response.getNextPageUrl();
        if (TextUtils.isEmpty(requestUrl)) {
            refreshLayout.setPullLoadEnable(false);
        } else {
            refreshLayout.setPullLoadEnable(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extension_activity_comment_detail_layout);
        // A missing extra reads as 0, and the activity then closes before any view is built or
        // request sent.
        commentId = getIntent().getIntExtra("comment_id_tag", 0);
        extId = getIntent().getIntExtra("ext_id_tag", 0);
        if (commentId == 0) {
            finish();
            return;
        }
        initViews();
        bindListeners();
        loadComments();
    }

    private void initViews() {
        headerView = View.inflate(ExtensionCommentDetailActivity.this, R.layout.extension_activity_comment_detail_header_layout, null);
        commentItemLayout = (RelativeLayout) headerView.findViewById(R.id.rl_comment_item);
        userHeaderView = (ImageView) headerView.findViewById(R.id.iv_user_header);
        userNameView = (TextView) headerView.findViewById(R.id.tv_user_name);
        postTimeView = (TextView) headerView.findViewById(R.id.tv_post_time);
        contentView = (TextView) headerView.findViewById(R.id.tv_main_comment);
        emptyIconView = (ImageView) headerView.findViewById(R.id.iv_empty);
        emptyTextView = (TextView) headerView.findViewById(R.id.tv_empty);

        progressLayout = (ProgressRelativeLayout) findViewById(R.id.rl_progress);
        keyboardLayout = (KeyboardRelativeLayout) findViewById(R.id.krl_content);
        // Keeps showKeyboardOnReply in step with the reported keyboard state, so a row tap opens
        // the keyboard only when it is not already shown.
        keyboardLayout.setOnkbdStateListener(new KeyboardRelativeLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int stateCode) {
                switch (stateCode) {
                    case -3:
                        showKeyboardOnReply = false;
                        break;
                    case -2:
                        showKeyboardOnReply = true;
                        break;
                }
            }
        });

        backButton = (ImageView) findViewById(R.id.iv_back);
        refreshLayout = (XRefreshView) findViewById(R.id.srl_comment);
        commentListView = (ListView) findViewById(R.id.lv_comment);
        commentListView.addHeaderView(headerView);
        backToTopButton = (ImageView) findViewById(R.id.iv_backToTop);
        imeLayout = (CommentIMELayout) findViewById(R.id.cime_layout);
        imeLayout.setCommentPostListener(this);
        // Consumes every touch on the input layout so that taps there do not reach the list
        // beneath it.
        imeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Created once imeLayout exists, because the watcher needs its EditText and the click
        // listener it installs.
        replyWatcher = new CommentReplyWatcher(imeLayout.mEtNoteContent);
        imeLayout.mEtNoteContent.addTextChangedListener(replyWatcher);
        imeLayout.sendStaus(View.VISIBLE);
        imeLayout.setExtId(extId);
        // Until a reply is tapped, a posted comment answers the main comment.
        imeLayout.setReplyPostID(commentId);

        commentAdapter = new CommentAdapter();
        commentListView.setAdapter(commentAdapter);
    }

    /**
     * Holds the text typed after the reply prefix; the box content is kept as prefix + typedText.
     */
    private String typedText = "";
    /**
     * Created in initViews and used by row clicks, the header tap and onCommentPosted, so it is
     * set before any of them can run.
     */
    private CommentReplyWatcher replyWatcher;

    /**
     * Keeps the box as prefix + typedText. Edits inside the prefix either drop the prefix or clear
     * the typed text, and the box is then rewritten with emoji spans.
     */
    private class CommentReplyWatcher implements TextWatcher {
        private String prefix = "";
        private EditText editText;

        public CommentReplyWatcher(EditText editText) {
            this.editText = editText;
            // A tap that puts the cursor inside the prefix moves it to the prefix end. With a
            // 7-character prefix, a cursor at 2 goes to 7.
            this.editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editText.getSelectionStart() < prefix.length()) {
                        editText.setSelection(prefix.length());
                    }
                }
            });
        }

        /**
         * setText runs onTextChanged, and with an empty prefix that stores the whole box text as
         * typedText.
         */
        public void setPrefix(String prefix) {
            this.prefix = prefix;
            this.editText.setText(this.prefix + typedText);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // suppressChange marks the callback caused by this watcher's own setText, which keeps
            // the typed text already stored. With no prefix, the whole text is the user's input.
            if (suppressChange || TextUtils.isEmpty(prefix)) {
                typedText = TextUtils.isEmpty(prefix) ? s.toString() : typedText;
                suppressChange = false;
                return;
            }
            // A negative selection, meaning none, is treated as position 0.
            int selectionStart = editText.getSelectionStart() < 0 ? 0 : editText.getSelectionStart();
            String content = s.toString();
            // Everything after the first ":" counts as typed text. For "Re Ann:hi", tmp[0] is "Re
            // Ann", so typedText is substring(7), which is "hi".
            String[] tmp = content.split(":");
            if (tmp.length > 1) {
                typedText = content.substring((tmp[0].length() + 1), content.length());
            } else {
                //手动删除了replyTo的内容,只保留真实输入的内容
                if (selectionStart != 0 && selectionStart < prefix.length()) {
                    //输入第一个字符的时候不会进该逻辑.
                    typedText = content.substring(prefix.length() - 1, content.length());
                    // If the user deletes the ":" of a 7-character prefix, content is "Re Annhi"
                    // with the cursor at 6, so substring(6) gives "hi". The prefix is then dropped
                    // and later edits take the whole text as typed.
                    prefix = "";
                    start = 0;
                } else {
                    //选择prefix的所有内容，或者prefix内容前插入字符的情况
                    typedText = "";
                }
            }
            // The first setText below runs this callback again, and the flag makes that call
            // return early and clear the flag.
            suppressChange = true;
            content = prefix + typedText;
            editText.setText(content);
            editText.setSelection(start + count);
            // The listener is removed around the second setText, so the emoji-spanned rewrite runs
            // no callback, and the cursor ends at the text's end.
            imeLayout.mEtNoteContent.removeTextChangedListener(this);
            SpannableString spanContent = EmojiTextUtils.toSpannable(getContext2(), editText, content);
            editText.setText(spanContent);
            editText.setSelection(content.length());
            imeLayout.mEtNoteContent.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        /**
         * Set just before this watcher's own setText and cleared by the callback that call
         * produces.
         */
        boolean suppressChange;
    }

    /**
     * Pull-down refresh and automatic load-more both go through loadComments. The refreshing flag
     * tells bindData whether to replace or append.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        commentItemLayout.setOnClickListener(this);
        backToTopButton.setOnClickListener(this);

        refreshLayout.setPullRefreshEnable(true);
        refreshLayout.setAutoLoadMore(true);
        refreshLayout.setCustomHeaderView(new SmileyHeaderView(this));
        refreshLayout.setXRefreshViewListener(new XRefreshView.XRefreshListener() {
            @Override
            public void onLoadMore(boolean isSilence) {
                // requestUrl is left as the next-page URL that bindData saved.
                refreshing = false;
                loadComments();
            }

            @Override
            public void onRefresh(boolean isPullDown) {
                // Restarting from the first-page path makes the loader fetch page one again, and
                // bindData then replaces the list.
                refreshing = true;
                requestUrl = "/freespace/comment/get_detail";
                loadComments();
            }
        });

        refreshLayout.setOnAbsListViewScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            /**
             *    firstVisibleItem 表示在现时屏幕第一个ListItem
             （部分显示的ListItem也算）在整个ListView几个项目中的位置(第一个项目位置为0，第二个项目位置为1……)
             *    visibleItemCount表示在现时屏幕可以见到的ITEM总数(部分显示的ListItem也算),
             因为每个ITEM都有不同的高度，所以这数值可能会因应不同ITEM times而有改变。
             *    totalItemCount表示在ListView的ITEM总数
             *
             */
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The count includes the list header. With first 3 and visible 7 the sum is 10, so
                // the button shows. With first 2 and visible 7 the sum is 9, so it stays hidden.
                if (firstVisibleItem + visibleItemCount < 10) {
                    backToTopButton.setVisibility(View.INVISIBLE);
                } else {
                    backToTopButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The full-screen loading view is used only before the first page arrives. Later loads rely on
     * the refresh view's own indicators.
     */
    private void loadComments() {
        if (firstPage) {
            progressLayout.showLoading();
        }
        if (refreshing) {
            AdEventReporter.trackPage("click_refresh", pageName);
        }
        getSupportLoaderManager().restartLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
    }

    /**
     * Retries with whatever requestUrl and refreshing already hold, without resetting them.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            progressLayout.showLoading();
            getSupportLoaderManager().restartLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
        }
    };

    @Override
    public void onCommentPosted() {
        AdEventReporter.trackPageParam("funnel_send_comment_success", pageName, imeLayout.getReplyPostID() + "");
        refreshing = true;
        requestUrl = "/freespace/comment/get_detail";
        loadComments();
        // setPrefix("") rewrites the box to typedText, which the watcher then stores back. The
        // setText("") that follows makes the box and typedText both empty.
        replyWatcher.setPrefix("");
        imeLayout.mEtNoteContent.setText("");
        imeLayout.mEtNoteContent.setHint(getString(R.string.str_comment_hint));
    }

    @Override
    public Comment prepareComment() {
        AdEventReporter.trackPageParam("click_goto_send_comment", pageName, imeLayout.getReplyPostID() + "");
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == commentItemLayout) {
            imeLayout.setReplyPostID(commentId);
            imeLayout.setReplyAuthor("");
            replyWatcher.setPrefix("");
            imeLayout.mEtNoteContent.setText(typedText);
            imeLayout.mEtNoteContent.setHint(getString(R.string.str_comment_hint));
        } else if (v == backToTopButton) {
            commentListView.smoothScrollToPosition(0);
        }
    }
}
