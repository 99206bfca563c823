/*
 * Tests the extension detail, comment-reply and feedback screens against a BackendServer seeded
 * from SeedApks. Each test reads or edits the server's mutable state JSON to set up a case or to
 * check what was posted. Helpers open a detail page and wait for its first data, mark a package
 * installed on the device through ShadowPackageManager, and render single list rows through the
 * adapter. Logging in is simulated by storing the seed user's token in AppUserConfig. stopServer
 * logs out and deletes the download tasks these tests create.
 */
package com.melvabex.dualapp.extension.activity;

import static com.download.DownloadButtonTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belradex.sandbox.SandboxAppManager;
import com.download.DownloadManager;
import com.download.view.DownloadButton;
import com.melvabex.dualapp.DownloadDao;
import com.melvabex.dualapp.JsonParser;
import com.melvabex.dualapp.LocalPackageRegistry;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.base.WebViewActivity;
import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.download.DownloadHelper;
import com.melvabex.dualapp.extension.bean.UploadHistoryResponse;
import com.melvabex.dualapp.extension.bean.UploadInfoResponseBean;
import com.melvabex.dualapp.mine.activity.LoginActivity;
import com.melvabex.dualapp.mine.beans.UserInfoBean;
import com.melvabex.dualapp.mine.beans.UserInfoWrapper;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.dualapp.widgets.ime.CommentIMELayout;
import com.melvabex.dualapp.packagelauncher.PackageLauncherActivity;
import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;
import com.melvabex.dualapp.server.BackendServer;
import com.melvabex.dualapp.server.SeedApks;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtensionDetailTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(SeedApks.seedDir());
        System.setProperty("dualapp.api.url", server.start());
    }

    @After
    public void stopServer() {
        AppUserConfig.getInstance().loginOut();
        // The download manager outlives a test: another test downloads the same app afresh.
        DownloadManager.getInstance().deleteTask("com.example.puzzle");
        // "301" is the extension that the logged-in download test fetches.
        DownloadManager.getInstance().deleteTask("301");
        server.stop();
        System.clearProperty("dualapp.api.url");
    }

    /** Opens the detail page of an extension and waits for its first page. */
    static ActivityController<ExtensionDetailActivity> openDetail(int extId) throws InterruptedException {
        ActivityController<ExtensionDetailActivity> controller = Robolectric.buildActivity(ExtensionDetailActivity.class,
                new Intent().putExtra("ext_id_tag", extId)).setup();
        TextView name = controller.get().findViewById(R.id.tv_extension_name);
        // The name stays empty until the first response fills it, so a non-empty name marks the
        // page as loaded.
        idleUntil(() -> name.getText().length() > 0);
        return controller;
    }

    static TextView text(ExtensionDetailActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    static void installOnDevice(String pkg) {
        // Registers a minimal package with the shadow package manager, so the app sees pkg as
        // installed on the device, with an apk path under /data/app.
        ShadowPackageManager pm = shadowOf(MyApp.getApp().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 21;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        pm.installPackage(info);
    }

    /** The text of one comment row (position 0 is the header). */
    static CharSequence commentText(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row, so the row can be inspected
        // without laying out the list.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText();
    }

    @Test
    public void theDetailShowsTheExtensionAndItsCommentsPagesOnScrollAndReflectsTheLocalDownload() throws Exception {
        ExtensionDetailActivity detail = openDetail(101).get();
        assertEquals("变速器", text(detail, R.id.tv_extension_name).getText().toString());
        assertEquals("ID：101", text(detail, R.id.tv_extension_id).getText().toString());
        assertEquals("拼图工坊", text(detail, R.id.tv_user_name).getText().toString());
        assertEquals("下载", text(detail, R.id.tv_extension_download).getText().toString());
        ListView list = detail.findViewById(R.id.lv_comment);
        // The header plus the first page of ten comments, newest first.
        assertEquals(1 + 10, list.getAdapter().getCount());
        CharSequence newest = commentText(list, 1, R.id.tv_main_comment);
        assertEquals("第12条评论，好用[赞]", newest.toString());
        // The [赞] code renders as one ImageSpan, while toString still gives the raw code.
        assertEquals(1, ((Spanned) newest).getSpans(0, newest.length(), ImageSpan.class).length);

        // Scrolling to the end loads the second page, which holds the oldest comment and its replies.
        list.setSelection(list.getAdapter().getCount() - 1);
        // The seed holds twelve comments, so the second page adds the remaining two.
        idleUntil(() -> list.getAdapter().getCount() == 1 + 12);
        View oldest = list.getAdapter().getView(12, null, list);
        assertEquals("第1条评论，好用[赞]", ((TextView) oldest.findViewById(R.id.tv_main_comment)).getText().toString());
        android.widget.LinearLayout replies = oldest.findViewById(R.id.ll_sub_comments);
        // Three replies are shown, plus a row linking to all four, so the fourth reply appears
        // only on the comment's own page.
        assertEquals(3 + 1, replies.getChildCount());
        assertEquals("小刚: 同意", ((TextView) replies.getChildAt(0).findViewById(R.id.tv_comment_content)).getText().toString());
        assertEquals("查看全部4条回复", ((TextView) replies.getChildAt(3).findViewById(R.id.tv_comment_author)).getText().toString());

        // A finished download of the extension reads as downloaded; a paid one shows its price.
        DownloadDao.insertTask(detail, "101", 1, "变速器", server.fileUrl("x.apk"), "", "{}");
        DownloadDao.updateStatus(detail, "101", 5);
        assertEquals("已下载", text(openDetail(101).get(), R.id.tv_extension_download).getText().toString());
        // Extension 102 is not downloaded and costs 50 points, so its button shows the price.
        assertEquals("50积分", text(openDetail(102).get(), R.id.tv_extension_download).getText().toString());
    }

    @Test
    public void theTargetAppBlockOffersWhatTheStateAllowsAndEachWorks() throws Exception {
        String pkg = "com.example.puzzle";
        // An app the server doesn't offer is found in the app market.
        JsonElement puzzle = server.state.getAsJsonArray("apps").remove(1);
        ExtensionDetailActivity elsewhere = openDetail(101).get();
        TextView market = elsewhere.findViewById(R.id.tv_description);
        assertEquals("前往应用市场", market.getText().toString());
        market.performClick();
        // The market link names the target package.
        assertEquals(Uri.parse("market://details?id=" + pkg), shadowOf(elsewhere).getNextStartedActivity().getData());
        server.state.getAsJsonArray("apps").add(puzzle);

        ActivityController<ExtensionDetailActivity> controller = openDetail(101);
        ExtensionDetailActivity detail = controller.get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_app_download_layout).getVisibility());
        assertEquals("拼图", text(detail, R.id.tv_app_name).getText().toString());

        // Not anywhere yet: the app is downloaded from the server, then offered for installing.
        DownloadButton button = detail.findViewById(R.id.download_btn);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        // The button moves to 安装 only after the download has finished on a background thread.
        idleUntil(() -> "安装".equals(button.getText().toString()));
        button.performClick();
        Intent install = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the file that DownloadDao recorded for the package.
        assertEquals(Uri.fromFile(new java.io.File(DownloadDao.queryTask(detail, pkg).getPath())), install.getData());

        // Installed on the device: it can be added to the box.
        installOnDevice(pkg);
        // Pausing and resuming makes the page check the installed state again.
        controller.pause().resume();
        TextView add = detail.findViewById(R.id.tv_description);
        assertEquals("添加至自由空间", add.getText().toString());
        // INVISIBLE hides the button while keeping its place in the layout.
        assertEquals(View.INVISIBLE, button.getVisibility());
        add.performClick();
        // Adding installs the package into the sandbox for the current virtual user and registers
        // it in LocalPackageRegistry.
        assertTrue(SandboxAppManager.isInstalled(detail, MyApp.getApp().getCurrentVUid(), pkg));
        assertNotNull(LocalPackageRegistry.getPackage(pkg));
        assertEquals("拼图安装完成", ShadowToast.getTextOfLatestToast());

        // In the box: it opens the app's page.
        assertEquals("打开", button.getText().toString());
        button.performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(PackageLauncherActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(pkg, ((LocalPackageInfo) page.getSerializableExtra("local_package_info_tag")).getPackageName());
    }

    @Test
    public void downloadingTheExtensionLoggedInGoesThroughTheServiceIntoTheLocalRecords() throws Exception {
        ExtensionDetailActivity detail = openDetail(301).get();
        TextView download = text(detail, R.id.tv_extension_download);
        download.performClick();
        // The first tap is refused because the target app is not in the box. Installing it on the
        // device, in the sandbox and in the registry gets past that check, and the next tap asks
        // for a login.
        assertEquals("对应的应用没有安装", ShadowToast.getTextOfLatestToast());
        installOnDevice("com.example.notepad");
        SandboxAppManager.installApp(detail, 0, "com.example.notepad");
        LocalPackageRegistry.savePackage(new LocalPackageInfo("com.example.notepad", System.currentTimeMillis()));
        download.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        logIn();
        download.performClick();
        Intent action = null;
        // Every queued service start is scanned and the last one with action code 3 is kept, since
        // other starts may be queued alongside it.
        for (Intent next; (next = shadowOf(MyApp.getApp()).getNextStartedService()) != null; ) {
            if (next.getIntExtra("perform_action_code", 0) == 3) {
                action = next;
            }
        }
        assertEquals("301", action.getBundleExtra("extra_data").getString("extId"));
        // A fresh service runs the recorded intent, as the system would.
        Robolectric.buildService(CommonService.class, action).create().startCommand(0, 1);
        idleUntil(() -> "已下载".equals(download.getText().toString()));
        assertEquals(5, DownloadHelper.getTask("301").getStatus());
        // Once the download finishes, the extension is registered as a plugin of its host package,
        // with version code 1.
        idleUntil(() -> LocalPackageRegistry.getPluginInfo("com.example.notepad", "com.example.notepad.sync") != null);
        assertEquals(1, LocalPackageRegistry.getPluginInfo("com.example.notepad", "com.example.notepad.sync").getPluginVercode());
    }

    @Test
    public void theStatementLinkOpensTheWebPage() throws Exception {
        ExtensionDetailActivity detail = openDetail(101).get();
        text(detail, R.id.tv_extension_description).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The statement page is served by the test server.
        assertEquals(server.fileUrl("statement.html"), web.getStringExtra("requestUrl"));
    }

    /** Logged in as the seed's user 双开用户, with the token the server gave at an earlier login. */
    private void logIn() {
        // The bean is empty on purpose: the name 双开用户 that later shows on a post comes from the
        // server, which knows the token.
        AppUserConfig.getInstance().updateUserInfo(new UserInfoWrapper("seed-token-13800138000", new UserInfoBean()));
    }

    @Test
    public void postingACommentLoggedInStoresItAndTheListShowsItWithEmoji() throws Exception {
        logIn();
        ExtensionDetailActivity detail = openDetail(101).get();
        CommentIMELayout input = detail.findViewById(R.id.cime_layout);
        input.mEtNoteContent.setText("好插件");
        // Cursor after the three typed characters, so the emoji code is appended at the end.
        input.mEtNoteContent.setSelection(3);
        // The emoji panel puts the first emoji's code at the cursor.
        detail.findViewById(R.id.iv_emoji).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_emotion_dashboard).getVisibility());
        ViewPager pager = detail.findViewById(R.id.vp_emotion_dashboard);
        // The pager builds its pages asynchronously, so the test waits for the first grid before
        // tapping it.
        idleUntil(() -> pager.getChildCount() > 0);
        ((GridView) pager.getChildAt(0)).performItemClick(null, 0, 0);
        assertEquals("好插件[微笑]", input.mEtNoteContent.getText().toString());

        detail.findViewById(R.id.iv_send).performClick();
        ListView list = detail.findViewById(R.id.lv_comment);
        // The new comment appears at the top of the list (position 1), under the name the server
        // gives for the token.
        idleUntil(() -> "双开用户".contentEquals(commentText(list, 1, R.id.tv_user_name)));
        CharSequence posted = commentText(list, 1, R.id.tv_main_comment);
        assertEquals("好插件[微笑]", posted.toString());
        assertEquals(1, ((Spanned) posted).getSpans(0, posted.length(), ImageSpan.class).length);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // A successful post clears the input box.
        assertEquals("", input.mEtNoteContent.getText().toString());
    }

    @Test
    public void postingWhileLoggedOutKeepsTheDraftAndOpensLogin() throws Exception {
        ExtensionDetailActivity detail = openDetail(101).get();
        CommentIMELayout input = detail.findViewById(R.id.cime_layout);
        input.mEtNoteContent.setText("先存草稿");
        detail.findViewById(R.id.iv_send).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The draft survives in the CommentDraft preferences under the key CommentDraft-1.
        assertEquals("先存草稿", detail.getSharedPreferences("CommentDraft", 0).getString("CommentDraft-1", null));
        assertEquals(detail.getString(R.string.save_content_and_please_login_first), ShadowToast.getTextOfLatestToast());
        // The seed holds twelve comments plus four replies, so a count of twelve after subtracting
        // four means nothing was posted.
        assertEquals(12, server.state.getAsJsonArray("extComments").size() - 4);
    }

    @Test
    public void aCommentShowsItsRepliesAndAReplyToAReplyPostsWithItsPrefix() throws Exception {
        logIn();
        ExtensionDetailActivity detail = openDetail(101).get();
        ListView list = detail.findViewById(R.id.lv_comment);
        // Row 1 is the newest comment, 1012, and tapping it opens its reply page with the comment
        // and extension ids.
        list.getAdapter().getView(1, null, list).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(ExtensionCommentDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1012, open.getIntExtra("comment_id_tag", 0));
        assertEquals(101, open.getIntExtra("ext_id_tag", 0));

        ExtensionCommentDetailActivity comment = Robolectric.buildActivity(ExtensionCommentDetailActivity.class,
                new Intent(open).putExtra("comment_id_tag", 1001)).setup().get();
        ListView replies = comment.findViewById(R.id.lv_comment);
        // The header plus four replies.
        idleUntil(() -> replies.getAdapter().getCount() == 1 + 4);
        assertEquals("第1条评论，好用[赞]", ((TextView) comment.findViewById(R.id.tv_main_comment)).getText().toString());
        assertEquals("我也觉得[微笑]", commentText(replies, 2, R.id.tv_main_comment).toString());

        // Tapping 阿花's reply puts the prefix into the box; the reply is sent with it.
        replies.getAdapter().getView(2, null, replies).performClick();
        CommentIMELayout input = comment.findViewById(R.id.cime_layout);
        // Tapping 阿花's reply puts the 回复阿花: prefix into the box.
        assertEquals("回复阿花:", input.mEtNoteContent.getText().toString());
        input.mEtNoteContent.append("同感");
        assertEquals("回复阿花:同感", input.mEtNoteContent.getText().toString());
        comment.findViewById(R.id.iv_send).performClick();
        idleUntil(() -> replies.getAdapter().getCount() == 1 + 5);
        assertEquals("回复阿花:同感", commentText(replies, 5, R.id.tv_main_comment).toString());
        assertEquals("双开用户", commentText(replies, 5, R.id.tv_user_name).toString());
        // Index 16 is the first entry after the sixteen seed entries. rootId is the top comment,
        // and sourceAuthor is the author of the reply being answered.
        JsonObject stored = server.state.getAsJsonArray("extComments").get(16).getAsJsonObject();
        assertEquals(1001, stored.get("rootId").getAsInt());
        assertEquals("阿花", stored.get("sourceAuthor").getAsString());
        assertEquals("", input.mEtNoteContent.getText().toString());
    }

    /** Opens the replies of the seed's comment 1001 and waits for them. */
    private ExtensionCommentDetailActivity openReplies() throws InterruptedException {
        ExtensionCommentDetailActivity comment = Robolectric.buildActivity(ExtensionCommentDetailActivity.class,
                new Intent().putExtra("comment_id_tag", 1001).putExtra("ext_id_tag", 101)).setup().get();
        ListView replies = comment.findViewById(R.id.lv_comment);
        idleUntil(() -> replies.getAdapter().getCount() == 1 + 4);
        return comment;
    }

    @Test
    public void aReplyCarryingItsTargetsMarkerIsStyledAndOneNamingItsOwnAuthorIsShownWhole() throws Exception {
        // The seed replies are edited before the page opens, so the server serves the changed
        // content.
        for (JsonElement stored : server.state.getAsJsonArray("extComments")) {
            JsonObject reply = stored.getAsJsonObject();
            if (reply.get("commentId").getAsInt() == 2003) {
                reply.addProperty("content", "我是@大伟");
            } else if (reply.get("commentId").getAsInt() == 2004) {
                reply.addProperty("content", "@阿花:确实");
            }
        }
        ListView replies = openReplies().findViewById(R.id.lv_comment);
        // Content with @大伟 inside it is shown unchanged, while content that starts with @阿花: is
        // shown with 回复 in front.
        assertEquals("我是@大伟", commentText(replies, 3, R.id.tv_main_comment).toString());
        assertEquals("回复@阿花:确实", commentText(replies, 4, R.id.tv_main_comment).toString());
    }

    @Test
    public void switchingTheReplyTargetKeepsTheTypedText() throws Exception {
        ExtensionCommentDetailActivity comment = openReplies();
        ListView replies = comment.findViewById(R.id.lv_comment);
        EditText box = ((CommentIMELayout) comment.findViewById(R.id.cime_layout)).mEtNoteContent;
        replies.getAdapter().getView(2, null, replies).performClick();
        box.append("同感");
        // Tapping the top comment makes the root the target again, which removes the prefix but
        // keeps the typed text.
        comment.findViewById(R.id.rl_comment_item).performClick();
        assertEquals("同感", box.getText().toString());
        replies.getAdapter().getView(3, null, replies).performClick();
        // The new target's prefix goes in front of the kept text.
        assertEquals("回复大伟:同感", box.getText().toString());
    }

    @Test
    public void aNewIntentForAnotherExtensionPostsItsCommentsThere() throws Exception {
        logIn();
        ActivityController<ExtensionDetailActivity> controller = openDetail(101);
        controller.newIntent(new Intent().putExtra("ext_id_tag", 102));
        ExtensionDetailActivity detail = controller.get();
        // newIntent switches the page to extension 102 without recreating it, so the test waits
        // for the new id to show.
        idleUntil(() -> "ID：102".contentEquals(text(detail, R.id.tv_extension_id).getText()));
        CommentIMELayout input = detail.findViewById(R.id.cime_layout);
        input.mEtNoteContent.setText("第二个插件");
        detail.findViewById(R.id.iv_send).performClick();
        idleUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray stored = server.state.getAsJsonArray("extComments");
        // The last stored comment belongs to 102, so posting follows the switched extension.
        assertEquals(102, stored.get(stored.size() - 1).getAsJsonObject().get("extId").getAsInt());
    }

    @Test
    public void aFailedLoadMoreKeepsTheShownPageAndTheNextScrollLoadsIt() throws Exception {
        ExtensionDetailActivity detail = openDetail(101).get();
        ListView list = detail.findViewById(R.id.lv_comment);
        View refresh = detail.findViewById(R.id.srl_comment);
        // With the server stopped, the load-more request fails.
        server.stop();
        list.setSelection(list.getAdapter().getCount() - 1);
        // The test waits for whichever comes first, an error toast or the refresh view leaving the
        // screen; the asserts below then require the view to still be visible.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || refresh.getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // The failure leaves the shown page as it was: the header plus ten comments.
        assertEquals(1 + 10, list.getAdapter().getCount());

        // The restarted server may listen on a new address, so the property is set again.
        System.setProperty("dualapp.api.url", server.start());
        // The user scrolls back down by hand.
        list.setSelection(0);
        // A touch-scroll state reaches the list before the next scroll to the end, which then
        // loads the second page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.setSelection(list.getAdapter().getCount() - 1);
        idleUntil(() -> list.getAdapter().getCount() == 1 + 12);
    }

    @Test
    public void uploadAnswersWithTipsCanBeSerialized() throws Exception {
        // Java serialization of both responses, each carrying a tips object, must complete without
        // throwing.
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        out.writeObject(JsonParser.fromJson("{\"rc\":0,\"tips\":{}}", UploadHistoryResponse.class));
        out.writeObject(JsonParser.fromJson("{\"rc\":0,\"tips\":{}}", UploadInfoResponseBean.class));
    }

    @Test
    public void feedbackWithTextIsStoredAndClosesAndEmptyFeedbackIsRefused() throws Exception {
        Intent intent = new Intent().putExtra("extid_tag", 101).putExtra("ext_name_tag", "变速器");
        ExtensionFeedbackActivity feedback = Robolectric.buildActivity(ExtensionFeedbackActivity.class, intent).setup().get();
        // The id comes from the extid_tag extra.
        assertEquals("ID：101", ((TextView) feedback.findViewById(R.id.tv_extension_id)).getText().toString());

        // Submitting an empty box is refused with a toast, and the page stays open.
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.et_description)).setText("同步后笔记丢失");
        // The counter shows the typed length against a limit of 100: 同步后笔记丢失 is seven characters.
        assertEquals("7/100", ((TextView) feedback.findViewById(R.id.tv_description_count_notify)).getText().toString());
        feedback.findViewById(R.id.tv_submit).performClick();
        // The page closes only after the server has accepted the feedback, so the test waits for
        // it to finish.
        idleUntil(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        JsonArray stored = server.state.getAsJsonArray("extFeedback");
        // Exactly one feedback entry is stored, holding the extension id and the typed text.
        assertEquals(1, stored.size());
        JsonObject item = stored.get(0).getAsJsonObject();
        assertEquals(101, item.get("extId").getAsInt());
        assertEquals("同步后笔记丢失", item.get("desc").getAsString());
    }
}
