/*
 * Shows one extension's detail page: a list header with author, title, screenshots, description, a
 * download control for the extension and a block for its companion app, followed by a paged
 * comment list. A loader fetches one response per request holding base info and a page of
 * comments, and its result goes through handleResult to bindData. bindData fills the header on
 * refreshes, appends comments, and keeps the next-page path in commentUrl. The refreshing and
 * firstLoad flags, set before each restartLoader call, decide whether a result replaces or extends
 * the list and how failures are shown. Download state is worked out again from local records, the
 * download system and the sandbox whenever the header is bound, the page resumes or a download
 * finishes.
 */
package com.melvabex.dualapp.extension.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.download.DownloadManager;
import com.download.task.DownloadListener2;
import com.download.task.DownloadTask;
import com.download.view.DownloadButton;
import com.melvabex.dualapp.AdEventReporter;
import com.melvabex.dualapp.DownloadDao;
import com.melvabex.dualapp.ExtensionDetailLoader;
import com.melvabex.dualapp.ImageLoader;
import com.melvabex.dualapp.LocalPackageRegistry;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.NetworkUtils;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.base.WebViewActivity;
import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.download.DownloadHelper;
import com.melvabex.dualapp.extension.bean.ExtensionDetailInfoResponse;
import com.melvabex.dualapp.mine.activity.LoginActivity;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.dualapp.packagelauncher.PackageLauncherActivity;
import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;
import com.melvabex.dualapp.sandbox.beans.LocalScriptInfo;
import com.melvabex.dualapp.utils.EmojiTextUtils;
import com.melvabex.dualapp.utils.ToastUtils;
import com.melvabex.dualapp.widgets.ime.Comment;
import com.melvabex.dualapp.widgets.ime.CommentIMELayout;
import com.melvabex.library.widgets.pulltorefresh.XRefreshView;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;
import com.melvabex.library.widgets.pulltorefresh.smileyloadingview.SmileyHeaderView;
import com.belradex.sandbox.SandboxAppManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 拓展的详情页
 */
@RoutePath(path = "ExtensionDetailActivity")
public class ExtensionDetailActivity extends BaseActivity implements View.OnClickListener, CommentIMELayout.CommentPostListener {

    //头视图
    private ImageView authorAvatar, backToTopButton, appIcon;
    /**
     * Views found in headerView belong to the list header, and the rest come from the activity
     * layout; initViews looks up both.
     */
    private ImageView emptyIcon, backButton, feedbackButton;
    private TextView authorName, uploadTime, extensionName, extensionIdText, downloadText, contentText, statementText;
    private TextView emptyText, appNameText, appDescText;
    private ListView screenshotList, commentList;
    private RelativeLayout appLayout;
    private XRefreshView refreshLayout;
    private CommentIMELayout commentLayout;
    private CommentAdapter commentAdapter;
    private DownloadButton downloadButton;
    private View headerView;
    private ProgressRelativeLayout progressLayout;

    /**
     * Header data of the last successful refresh. It is null until the first result is bound, so
     * code that can run earlier checks it for null before reading it.
     */
    private ExtensionDetailInfoResponse.DataBean.BaseInfoBean baseInfo;
    private PackageManager packageManager;

    //数据准备
    private int extId;
    /**
     * refreshing makes the next loader result replace the list and rebind the header rather than
     * append to it. firstLoad stays true until one result is bound, and while it is true a failure
     * replaces the whole page with an error or empty view.
     */
    private boolean refreshing = true, firstLoad = true;
    private List<ExtensionDetailInfoResponse.DataBean.CommentsBean> comments = new ArrayList<>();
    /**
     * Path of the comment page the next load will ask for. It starts at the first page, is reset
     * to it on every refresh, and is replaced by the server's next-page path after each success.
     */
    private String commentUrl = "/freespace/comment/get_list";
    /**
     * Extension ids in this set show as downloaded in refreshDownloadState without any local
     * record or task being consulted; onCreate fills it.
     */
    private Set<Integer> downloadedIds = new HashSet<>();
    /**
     * Follows the extension's own download, keyed by extId; removed when the page is destroyed.
     */
    private DownloadListener2 downloadListener;

    /**
     * Opens the store details page for the package through a market: URI; if no activity can
     * handle it, the exception is printed and nothing else happens.
     */
    public static void openMarket(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param extId   拓展的id
     */
    public static void start(Context context, int extId) {
        Intent intent = new Intent(context, ExtensionDetailActivity.class);
        // The key must match the one read in onCreate and onNewIntent; an id of 0 makes the page
        // finish at once.
        intent.putExtra("ext_id_tag", extId);
        // NEW_TASK lets callers start the page from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Row holder kept as the row view's tag. comment is set again on every bind, so a click on a
     * recycled row opens the comment it shows now, not the one the view was first made for.
     */
    public class CommentViewHolder {
        public ExtensionDetailInfoResponse.DataBean.CommentsBean comment;
        public ImageView authorAvatar;
        public TextView authorName, postTime, contentText;
        public LinearLayout repliesContainer;
        public View divider;
    }

    /**
     * Feeds the screenshot ListView inside the header, sizing every row to a box twice as wide as
     * it is tall.
     */
    public class ImageAdapter extends BaseAdapter {

        private List<String> pictures;

        public ImageAdapter(List<String> imgUrls) {
            pictures = imgUrls;
        }

        class ImageViewHolder {
            public ImageView image;

            public ImageViewHolder(View view) {
                image = (ImageView) view.findViewById(R.id.iv_detail);
                // The width is the screen width less the xxdp30 margin and the height is half of
                // it; for a 1080 px screen and a 90 px margin that gives 990 by 495.
                int screenWith = MyApp.systemWidth - getResources().getDimensionPixelOffset(R.dimen.xxdp30);
                int imgHeight = screenWith / 2;
                view.setLayoutParams(new AbsListView.LayoutParams(screenWith, imgHeight));
            }
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows; otherwise the size is returned as is, so 4 URLs
            // give 4 rows.
            return pictures == null ? 0 : pictures.size() > 0 ? pictures.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext2());
                convertView = inflater.inflate(R.layout.extension_detail_img_list_item, parent, false);
                // The holder is created only when a view is inflated; recycled views reuse their
                // tag, so the row size is applied once per view.
                holder = new ImageViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            //设置数据
            ImageLoader.load(getContext2(), pictures.get(position), holder.image, R.drawable.common_place_bg, R.drawable.common_place_bg);
            return convertView;
        }
    }

    /**
     * Reads the activity's comments list directly, so bindData must call notifyDataSetChanged
     * after changing it. Positions here exclude the header view that ListView puts in front.
     */
    public class CommentAdapter extends BaseAdapter {
        public ExtensionDetailInfoResponse.DataBean.CommentsBean getComment(int position) {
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
            CommentViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(ExtensionDetailActivity.this, R.layout.extension_activity_detail_comment_item_layout, null);
                holder = new CommentViewHolder();
                holder.authorAvatar = (ImageView) convertView.findViewById(R.id.iv_user_header);
                holder.authorName = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.postTime = (TextView) convertView.findViewById(R.id.tv_post_time);
                holder.contentText = (TextView) convertView.findViewById(R.id.tv_main_comment);
                holder.repliesContainer = (LinearLayout) convertView.findViewById(R.id.ll_sub_comments);
                holder.divider = convertView.findViewById(R.id.v_bottom_horizontal);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            //设置数据
            ExtensionDetailInfoResponse.DataBean.CommentsBean data = getComment(position);
            ImageLoader.loadAvatar(getContext2(), data.getAuthorIcon(), holder.authorAvatar, R.drawable.common_place_bg, R.drawable.common_place_bg);
            holder.authorName.setText(data.getAuthor());
            holder.postTime.setText(data.getShowTime());
            holder.contentText.setText(EmojiTextUtils.parse(getContext2(), holder.contentText, data.getContent()));
            //添加子评论
            holder.repliesContainer.removeAllViews();
            List<ExtensionDetailInfoResponse.DataBean.CommentsBean.RepliesBean> childComment = data.getReplies();
            // With no replies the divider marks the end of the row; with replies the container
            // takes its place and the divider is hidden.
            if (childComment == null || childComment.size() == 0) {
                holder.repliesContainer.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.repliesContainer.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);
                //最多显示三个回复
                int childCommentCount = childComment.size() > 3 ? 3 : childComment.size();
                for (int i = 0; i < childCommentCount; i++) {
                    ExtensionDetailInfoResponse.DataBean.CommentsBean.RepliesBean childCommentItem = childComment.get(i);
                    View subView = View.inflate(ExtensionDetailActivity.this, R.layout.extension_detail_sub_comment_item, null);
                    TextView replyContentView = (TextView) subView.findViewById(R.id.tv_comment_content);//显示回复的内容
                    String author = childCommentItem.getAuthor() + ": ";
                    // Only the author prefix carries the theme colour: the span covers the builder
                    // before the content is appended, and SPAN_EXCLUSIVE_EXCLUSIVE keeps appended
                    // text outside it.
                    SpannableStringBuilder ssb = new SpannableStringBuilder(author);
                    ForegroundColorSpan span = new ForegroundColorSpan(getContext2().getResources().getColor(R.color.app_main));  //主题色
                    ssb.setSpan(span, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    replyContentView.setText(ssb);
                    replyContentView.append(EmojiTextUtils.parse(getContext2(), replyContentView, childCommentItem.getContent()));
                    holder.repliesContainer.addView(subView);
                }
                // With 5 replies the loop above adds 3 rows and this block adds a row counting all
                // 5; with 2 replies the loop adds 2 and this block adds nothing.
                if (childComment.size() > 3) {
                    View subView = View.inflate(ExtensionDetailActivity.this, R.layout.extension_detail_sub_comment_item, null);
                    // The summary row reuses the reply layout but writes into its author view
                    // instead of the content view.
                    TextView more = (TextView) subView.findViewById(R.id.tv_comment_author);
                    more.setText("查看全部" + childComment.size() + "条回复");
                    holder.repliesContainer.addView(subView);
                }
            }
            holder.comment = data;
            // The listener reads the holder from the clicked view's tag instead of capturing data,
            // so it always follows the comment currently bound to that row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentViewHolder holder = (CommentViewHolder) v.getTag();
                    if (holder != null && holder.comment != null) {
                        openCommentDetail(holder.comment);
                    }
                }
            });
            return convertView;
        }
    }


    /**
     * 加载拓展详情数据的回调
     */
    private LoaderManager.LoaderCallbacks<ExtensionDetailInfoResponse> loaderCallbacks = new LoaderManager.LoaderCallbacks<ExtensionDetailInfoResponse>() {
        // Nothing is cleared on reset; the list keeps what it has already bound.
        @Override
        public void onLoaderReset(Loader loader) {
        }

        // Runs on each restartLoader call and reads extId and commentUrl at that moment, so
        // callers must set both before restarting.
        @Override
        public Loader<ExtensionDetailInfoResponse> onCreateLoader(int id, Bundle args) {
            return new ExtensionDetailLoader(getContext2(), extId, commentUrl);
        }

        @Override
        public void onLoadFinished(Loader<ExtensionDetailInfoResponse> loader, ExtensionDetailInfoResponse data) {
            handleResult(loader, data);
        }

        private void handleResult(Loader<ExtensionDetailInfoResponse> loader, ExtensionDetailInfoResponse data) {
            // The loading view is hidden first, so the error path and the success path both start
            // from the content view.
            progressLayout.showContent();
            // A null response and a nonzero rc are handled the same way. Before the first page,
            // an error with a retry button is shown when offline, and an empty state with no retry
            // when online.
            if (data == null || data.getRc() != 0) {
                String errTitle;
                //标题处理 根据是否联网选择标题
                if (NetworkUtils.isNetworkAvailable(getContext2())) {
                    errTitle = getResources().getString(R.string.progressActivityEmptyTitlePlaceholder);
                } else {
                    errTitle = getResources().getString(R.string.common_no_net);
                }
                //图片处理 如果联网显示“没有内容图片”
                int errImgRes;
                if (NetworkUtils.isNetworkAvailable(getContext2())) {
                    errImgRes = R.drawable.game_launcher_no_content;
                } else {
                    errImgRes = R.drawable.common_no_net_connect;
                }
                //错误按钮文字处理
                String errDesc;
                if (NetworkUtils.isNetworkAvailable(getContext2())) {
                    errDesc = "";
                } else {
                    errDesc = getResources().getString(R.string.progressActivityErrorButton);
                }
                // Once a page is shown, a failed refresh or load-more stops its indicator and keeps
                // the page. A failed refresh has reset commentUrl, so only a refresh may follow.
                if (!firstLoad) {
                    if (refreshing) {
                        refreshLayout.stopRefresh();
                        refreshLayout.setPullLoadEnable(false);
                    } else {
                        refreshLayout.stopLoadMore(false);
                    }
                    ToastUtils.show(errTitle);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(getContext2())) {
                    progressLayout.showError(errImgRes, "", errTitle, errDesc, retryListener);
                } else {
                    progressLayout.showEmpty(errImgRes, null, errTitle);
                }
            } else {
                // Only a response with rc 0 reaches bindData.
                bindData(data.getData());
            }
        }
    };

    /**
     * Restarts the same loader with the flags unchanged, so firstLoad is still true and the result
     * is handled as the first page again; unlike loadComments, it records no refresh event.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            progressLayout.showLoading();
            //loaderManager重新加载
            getSupportLoaderManager().restartLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
        }
    };

    /**
     * baseInfo is stored before the two download blocks are refreshed at the end, because both of
     * them read that field.
     */
    private void bindBaseInfo(ExtensionDetailInfoResponse.DataBean.BaseInfoBean info) {
        baseInfo = info;
        ImageLoader.loadAvatar(getContext2(), info.getAuthorIcon(), authorAvatar, R.drawable.mine_account_default, R.drawable.mine_account_default);
        authorName.setText(info.getAuthor());
        uploadTime.setText(info.getShowTime());
        extensionName.setText(info.getTitle());
        extensionIdText.setText(getString(R.string.extension_detail_id, info.getExtId()));
        // The screenshot list is shown only when there is at least one URL, and a new adapter is
        // made on each refresh.
        if (info.getPics() != null && info.getPics().size() > 0) {
            screenshotList.setVisibility(View.VISIBLE);
            screenshotList.setAdapter(new ImageAdapter(info.getPics()));
        } else {
            screenshotList.setVisibility(View.GONE);
        }
        contentText.setText(info.getContent());
        statementText.setText(info.getStatement());
        // The statement link becomes clickable only once its text is bound; onClick opens its URL.
        statementText.setOnClickListener(this);
        refreshDownloadState();
        refreshAppState();
    }

    /**
     * Passes the comment id and the extension id to the comment detail page.
     */
    private void openCommentDetail(ExtensionDetailInfoResponse.DataBean.CommentsBean data) {
        Intent intent = new Intent(ExtensionDetailActivity.this, ExtensionCommentDetailActivity.class);
        intent.putExtra("comment_id_tag", data.getCommentId());
        intent.putExtra("ext_id_tag", extId);
        startActivity(intent);
    }


    private void bindData(ExtensionDetailInfoResponse.DataBean data) {
        // From here on, failures keep the page and only show a toast; see handleResult.
        if (firstLoad) {
            firstLoad = false;
        }
        reportPageSuccess(extId + "");
        // A refresh stops the pull indicator, drops the old comments and rebinds the header; a
        // load-more only stops its footer and keeps the list to append to.
        if (refreshing) {
            refreshLayout.stopRefresh();
            refreshing = false;
            comments.clear();
            // This undoes the disable that a failed refresh set; the final value comes from the
            // next-page path at the end of this method.
            refreshLayout.setPullLoadEnable(true);
            bindBaseInfo(data.getBaseInfo());
        } else {
            refreshLayout.stopLoadMore(true);
        }
        // The empty marker is judged before appending. After a refresh the list is empty, so a
        // first page with no comments shows the marker; a later empty page leaves it hidden
        // because earlier comments remain.
        if (comments.isEmpty() && data.getComments().size() == 0) {
            emptyIcon.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyIcon.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
        comments.addAll(data.getComments());
        commentAdapter.notifyDataSetChanged();
        // An empty or null next path means there are no more pages, so load-more is turned off; a
        // last page returning "" disables the footer.
        commentUrl = data.getNextPageUrl();
        refreshLayout.setPullLoadEnable(!TextUtils.isEmpty(commentUrl));
    }

    /**
     * Looks the package up in the system package manager; getPackageInfo throws for an unknown
     * package, which is caught and leaves the result false.
     */
    private boolean isPackageInstalled(String packageName) {
        boolean installed = false;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                installed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * Must run after setContentView and after extId is read, because it passes extId to the
     * comment input and calls refreshDownloadState.
     */
    private void initViews() {
        packageManager = getPackageManager();
        //头布局
        headerView = View.inflate(this, R.layout.extension_activity_detail_header_layout, null);
        authorAvatar = (ImageView) headerView.findViewById(R.id.iv_user_header);
        authorName = (TextView) headerView.findViewById(R.id.tv_user_name);
        uploadTime = (TextView) headerView.findViewById(R.id.tv_upload_time);
        extensionName = (TextView) headerView.findViewById(R.id.tv_extension_name);
        extensionIdText = (TextView) headerView.findViewById(R.id.tv_extension_id);
        downloadText = (TextView) headerView.findViewById(R.id.tv_extension_download);
        screenshotList = (ListView) headerView.findViewById(R.id.lv_extension_show);
        contentText = (TextView) headerView.findViewById(R.id.tv_extension_content_description);
        statementText = (TextView) headerView.findViewById(R.id.tv_extension_description);
        statementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        emptyIcon = (ImageView) headerView.findViewById(R.id.iv_empty);
        emptyText = (TextView) headerView.findViewById(R.id.tv_empty);
        //app下载布局
        appLayout = (RelativeLayout) headerView.findViewById(R.id.rl_app_download_layout);
        appIcon = (ImageView) headerView.findViewById(R.id.iv_app_icon);
        appNameText = (TextView) headerView.findViewById(R.id.tv_app_name);
        appDescText = (TextView) headerView.findViewById(R.id.tv_description);
        downloadButton = (DownloadButton) headerView.findViewById(R.id.download_btn);
        //控件
        progressLayout = (ProgressRelativeLayout) findViewById(R.id.rl_progress);
        backButton = (ImageView) findViewById(R.id.iv_back);
        feedbackButton = (ImageView) findViewById(R.id.iv_feed_back);
        refreshLayout = (XRefreshView) findViewById(R.id.srl_comment);
        commentList = (ListView) findViewById(R.id.lv_comment);
        // The header is added before the adapter is set, the order ListView expects. It then
        // scrolls with the comments as list item 0.
        commentList.addHeaderView(headerView);//给listView添加头布局
        backToTopButton = (ImageView) findViewById(R.id.iv_backToTop);
        commentLayout = (CommentIMELayout) findViewById(R.id.cime_layout);
        commentLayout.setCommentPostListener(this);
        commentLayout.setExtId(extId);
        commentAdapter = new CommentAdapter();
        commentList.setAdapter(commentAdapter);
        //根据下载id获取状态
        refreshDownloadState();
    }

    /**
     * Needs the views from initViews and the id from onCreate, which it uses as the download
     * listener's key.
     */
    private void initListeners() {
        backButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        backToTopButton.setOnClickListener(this);
        refreshLayout.setPullRefreshEnable(true);// 设置是否可以下拉刷新
        refreshLayout.setAutoLoadMore(true);// 设置是否自动加载更多
        refreshLayout.setCustomHeaderView(new SmileyHeaderView(this));// 设置自定义的下拉刷新头部

        // Load-more keeps commentUrl, which already holds the next-page path, while a refresh
        // resets it to the first page. Both set refreshing before loading because the result
        // handler reads it.
        refreshLayout.setXRefreshViewListener(new XRefreshView.XRefreshListener() {
            @Override
            public void onLoadMore(boolean isSilence) {
                refreshing = false;
                loadComments();
            }

            @Override
            public void onRefresh(boolean isPullDown) {
                refreshing = true;
                commentUrl = "/freespace/comment/get_list";
                loadComments();
            }
        });
        refreshLayout.setOnAbsListViewScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            // The header counts as an item: with the first visible position at 4 and 6 items
            // visible the sum is 10, so the button shows.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //滑过前10项时显示回到顶部按钮，否则隐藏。
                if (firstVisibleItem + visibleItemCount < 10) {
                    backToTopButton.setVisibility(View.INVISIBLE);
                } else {
                    backToTopButton.setVisibility(View.VISIBLE);
                }
            }
        });
        downloadText.setOnClickListener(this);
        // The listener is kept in downloadListener so onNewIntent and onDestroy can remove it; it
        // is keyed by the extension id as a string.
        DownloadHelper.addListener(extId + "", downloadListener = new DownloadListener2() {
            @Override
            public void onStart(DownloadTask task) {
                super.onStart(task);
                downloadText.setText("下载中");
                AdEventReporter.trackPageParam("funnel_download_extension_app_begin", pageName, task.getId() + "");
            }

            @Override
            public void onComplete(DownloadTask task, String filePath) {
                super.onComplete(task, filePath);
                downloadText.setText("已下载");
                // The label is set first, then refreshDownloadState runs again, which finds the
                // finished task and disables the label.
                refreshDownloadState();
                AdEventReporter.trackPageParam("funnel_download_extension_app_success", pageName, task.getId() + "");
            }
        });
    }

    @Override
    public boolean showsPhotoButton() {
        return false;
    }

    /**
     * The full-page loader shows only before the first success; later loads rely on the pull
     * indicators. Callers set refreshing and commentUrl before calling, because the loader reads
     * them when it is created.
     */
    private void loadComments() {
        if (firstLoad) {
            progressLayout.showLoading();
        }
        if (refreshing) {
            AdEventReporter.trackPage("click_refresh", pageName);
        }
        //loaderManager重新加载
        getSupportLoaderManager().restartLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
    }

    /**
     * 刷新应用下载布局的状态
     */
    private void refreshAppState() {
        // Does nothing until base info is bound; a blank app package hides the whole block and
        // stops here.
        if (baseInfo != null) {
            if (!TextUtils.isEmpty(baseInfo.getAppPkgName())) {
                appLayout.setVisibility(View.VISIBLE);
            } else {
                appLayout.setVisibility(View.GONE);
                return;
            }
            ImageLoader.load(getContext2(), baseInfo.appIcon, appIcon,
                    R.drawable.common_place_bg, R.drawable.common_place_bg);
            appNameText.setText(baseInfo.appName);
            final String packageName = baseInfo.getAppPkgName();
            // The app's download record is looked up by package name; a status of 5 is what this
            // method treats as downloaded.
            DownloadTask task = DownloadDao.queryTask(getContext2(), packageName);
            boolean isDownloaded = false;
            if (task != null && task.getStatus() == 5) {
                isDownloaded = true;
            }
            // The checks below go in order of precedence. If the app is installed in the sandbox
            // for the current user, the button says Open. If it is installed only on the system,
            // an add-to-space link shows. Otherwise the download record and isMarketApp choose
            // between Install, the DownloadButton and a store link.
            boolean installed = isPackageInstalled(packageName);
            boolean boxInstalled = SandboxAppManager.isInstalled(getContext2(), MyApp.getApp().getCurrentVUid(), packageName);
            boolean isMarketApp = baseInfo.isMarketApp;
            if (boxInstalled) {//已经安装
                // 安装到了自由空间,进入打开逻辑
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText("打开");
                appDescText.setVisibility(View.INVISIBLE);
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext2(), PackageLauncherActivity.class);
                        // The launcher receives the registry entry for this package.
                        intent.putExtra("local_package_info_tag", LocalPackageRegistry.getPackage(baseInfo.getAppPkgName()));
                        ExtensionDetailActivity.this.startActivity(intent);
                    }
                });
            } else {
                if (installed) {//未安装到自由空间 但是安装到系统中
                    downloadButton.setVisibility(View.INVISIBLE);
                    appDescText.setVisibility(View.VISIBLE);
                    appDescText.setText("添加至自由空间");
                    appDescText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Installs the system copy into the sandbox, then checks again instead
                            // of relying on the call. On success the package is recorded with the
                            // current time and the block is worked out again, which now takes the
                            // Open branch.
                            SandboxAppManager.installApp(ExtensionDetailActivity.this, MyApp.getApp().getCurrentVUid(), packageName);
                            if (SandboxAppManager.isInstalled(ExtensionDetailActivity.this, MyApp.getApp().getCurrentVUid(), packageName)) {
                                AdEventReporter.trackPageParam("funnel_install_package_success", pageName, packageName);
                                LocalPackageRegistry.savePackage(new LocalPackageInfo(packageName, System.currentTimeMillis()));
                                ToastUtils.show(baseInfo.appName + "安装完成");
                                refreshAppState();
                            } else {
                                ToastUtils.show(baseInfo.appName + "安装失败");
                            }
                        }
                    });
                } else {//未安装到系统中
                    if (isDownloaded) {//如果已经下载
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setText("安装");
                        appDescText.setVisibility(View.INVISIBLE);
                        downloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Hands the downloaded APK to the system installer through a file
                                // URI built from the task path.
                                intent.setDataAndType(Uri.fromFile(new File(task.getPath())), "application/vnd.android.package-archive");
                                startActivity(intent);
                            }
                        });
                    } else {
                        if (isMarketApp) {  // 市场应用,可直接下载
                            downloadButton.setVisibility(View.VISIBLE);

                            // appIcon goes into the extra JSON passed to the DownloadButton; if
                            // put fails, the error is printed and the object is sent without it.
                            JSONObject object = new JSONObject();
                            try {
                                object.put("appIcon", baseInfo.appIcon);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The button runs the download itself and calls onInstall when the
                            // user asks to install.
                            downloadButton.setDownloadInfo(baseInfo.getAppPkgName(), baseInfo.appName, 2,
                                    baseInfo.appDownloadUrl, object.toString(), new DownloadButton.InstallCallback() {
                                        @Override
                                        public void onInstall() {
                                            // The task is looked up now: it was downloaded after this row was bound.
                                            DownloadTask downloadTask = DownloadDao.queryTask(getContext2(), packageName);
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.fromFile(new File(downloadTask.getPath())), "application/vnd.android.package-archive");
                                            startActivity(intent);
                                        }
                                    });
                            appDescText.setVisibility(View.INVISIBLE);
                        } else { //跳转到应用市场
                            downloadButton.setVisibility(View.INVISIBLE);
                            appDescText.setVisibility(View.VISIBLE);
                            appDescText.setText("前往应用市场");
                            appDescText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openMarket(getContext2(), baseInfo.getAppPkgName());
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the extension's download label by the first match: an id in downloadedIds, a local
     * script record whose file exists, or a download task with status 5. Each of these shows the
     * label as downloaded and disables it.
     */
    private void refreshDownloadState() {
        if (downloadedIds.contains(extId)) {
            downloadText.setText("已下载");
            downloadText.setEnabled(false);
        } else {
            // Before base info exists nothing else can be checked, so the label keeps the text it
            // already has.
            if (baseInfo != null) {
                // The lookup uses the app package, the extension id as a string and the server's
                // version code.
                LocalScriptInfo lsi = LocalPackageRegistry.getScriptInfo(baseInfo.getAppPkgName(), extId + "", baseInfo.getVerCode());
                if (lsi != null && new File(lsi.getFilePath()).exists()) {// 本地有记录并且文件是存在的
                    downloadText.setText("已下载");
                    downloadText.setEnabled(false);
                } else {    // 下载系统中记录的任务是否已完成
                    DownloadTask task = DownloadHelper.getTask(extId + "");
                    if (task != null && task.getStatus() == 5) {// 下载任务已完成
                        downloadText.setText("已下载");
                        downloadText.setEnabled(false);
                    } else {
                        //设置未下载状态
                        downloadText.setText("下载");
                        downloadText.setEnabled(true);
                        //设置积分状态
                        if (baseInfo.getPrice() > 0 && !baseInfo.isHasBought()) {
                            downloadText.setText(baseInfo.getPrice() + "积分");
                        } else {//是否更新
                            LocalPluginInfo lpi = LocalPackageRegistry.getPluginInfo(baseInfo.getAppPkgName(), baseInfo.getTitle());
                            if (lpi != null && lpi.getPluginVercode() > baseInfo.getVerCode()) {
                                downloadText.setText("更新");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Guards run in order: base info is bound, the app is installed in the sandbox for the current
     * user, and the user is logged in. A missing login opens LoginActivity and stops.
     */
    private void startDownload() {
        if (baseInfo != null) {
            if (!SandboxAppManager.isInstalled(getContext2(), MyApp.getApp().getCurrentVUid(), baseInfo.getAppPkgName())) {
                ToastUtils.show("对应的应用没有安装");
            } else {
                if (!AppUserConfig.getInstance().isAppIsLogin()) {
                    LoginActivity.start(getContext2());
                    ToastUtils.show("您需要重新登录");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("extId", extId + "");
                bundle.putInt("verCode", baseInfo.getVerCode());
                bundle.putString("name", baseInfo.getTitle());
                // downloadType is 3 when extCType is 1, and 1 for any other value.
                bundle.putInt("downloadType", baseInfo.getExtCType() == 1 ? 3 : 1);
                bundle.putString("appPkgName", baseInfo.getAppPkgName());
                PackageInfo pi = SandboxAppManager.getInstalledPackageInfo(getContext2(), baseInfo.getAppPkgName());
                // The bundle is sent only when the sandbox returns the app's package info, whose
                // version code goes along as appVerCode; with no package info nothing is sent and
                // no toast appears.
                if (pi != null) {
                    bundle.putInt("appVerCode", pi.versionCode);
                    bundle.putString("pageName", pageName);
                    bundle.putInt("status", baseInfo.getStatus());
                    bundle.putInt("authLevel", baseInfo.getAuthLevel());
                    bundle.putString("desc", baseInfo.getContent());
                    bundle.putInt("isBuy", baseInfo.isHasBought() ? 1 : 0);
                    bundle.putInt("isTrial", 0);
                    bundle.putInt("price", baseInfo.getPrice());
                    bundle.putString("author", baseInfo.getAuthor());
                    bundle.putSerializable("imgs", (Serializable) baseInfo.getPics());
                    CommonService.startAction3WithData(bundle);
                    AdEventReporter.trackPageParam("click_goto_download_extension_in_extension_detail", pageName, extId + "");
                }
            }
        }
    }

    /**
     * Works before base info is loaded, in which case the name extra is null.
     */
    private void openFeedback() {
        Intent intent = new Intent(this, ExtensionFeedbackActivity.class);
        intent.putExtra("extid_tag", extId);
        intent.putExtra("ext_name_tag", baseInfo == null ? null : baseInfo.getTitle());
        startActivity(intent);
        AdEventReporter.trackPageParam("click_goto_feed_back", pageName, extId + "");
    }

    /**
     * A missing id extra reads as 0 and closes the page at once. Otherwise views, then listeners,
     * then the first load run in that order, since each step uses what the one before set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extension_activity_detail_layout);
        extId = getIntent().getIntExtra("ext_id_tag", 0);
        if (extId == 0) {
            finish();
        } else {
            // Ids 1, 2 and 3 are put in downloadedIds, so refreshDownloadState always shows those
            // extensions as downloaded.
            downloadedIds.add(1);
            downloadedIds.add(2);
            downloadedIds.add(3);
            initViews();
            initListeners();
            loadComments();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The reused instance switches to the new id and reloads from the first page as a refresh,
        // which also rebinds the header. Comments and the download listener follow the new id.
        extId = intent.getIntExtra("ext_id_tag", 0);
        if (extId == 0) {
            finish();
        } else {
            commentLayout.setExtId(extId);
            // The same listener object is removed and then added under the new id's key, so it
            // follows only the new extension's download.
            DownloadManager.getInstance().removeListener(downloadListener);
            DownloadHelper.addListener(extId + "", downloadListener);
            refreshing = true;
            commentUrl = "/freespace/comment/get_list";
            loadComments();
        }
    }

    @Override
    protected void onResume() {
        // Works out the app block again on each return, picking up installs or downloads finished
        // in other screens; before the first result baseInfo is null and the call does nothing.
        super.onResume();
        refreshAppState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the download listener, which refers to this page's views.
        DownloadManager.getInstance().removeListener(downloadListener);
    }


    /**
     * Reloads from the first page as a refresh so the new comment shows, then clears the input
     * field and restores its hint.
     */
    @Override
    public void onCommentPosted() {
        refreshing = true;
        commentUrl = "/freespace/comment/get_list";
        loadComments();
        commentLayout.mEtNoteContent.setText("");
        commentLayout.mEtNoteContent.setHint(getString(R.string.str_comment_hint));
        AdEventReporter.trackPageParam("funnel_send_comment_success", pageName, extId + "");
    }

    @Override
    public Comment prepareComment() {
        // Records the send event for this extension.
        AdEventReporter.trackPageParam("click_goto_send_comment", pageName, extId + "");
        return null;
    }

    /**
     * One handler serves all clickable views, matched by identity; while base info is unset, the
     * statement link passes a null URL.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == feedbackButton) {
            openFeedback();
        } else if (v == downloadText) {
            startDownload();
        } else if (v == backToTopButton) {
            // Position 0 is the header view, so this scrolls back to the top of the page.
            commentList.smoothScrollToPosition(0);
        } else if (v == statementText) {
            WebViewActivity.launch(this, baseInfo == null ? null : baseInfo.getStatementUrl(),"权利声明");
        }
    }
}
