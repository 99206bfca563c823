/*
 * Plays a reward-celebration screen in three steps driven by the state field. onCreate looks up
 * views and reads the intent extras. The first time the window gains focus, onWindowFocusChanged
 * starts an endless pulse on the closed box. A tap on the confirm text or the background then
 * opens the box, starts an endless halo spin and brings in each reward tile from the screen centre
 * one after another, blocking taps until the last one lands. A second tap shrinks every tile
 * toward a point near the bottom-right corner and finishes the activity one second later, while
 * the back key does nothing throughout.
 */
package com.melvabex.dualapp.mine.task.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvabex.dualapp.BitmapFileLoader;
import com.melvabex.dualapp.ImageLoader;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.mine.task.bean.QueryTaskStatusBean;
import com.melvabex.dualapp.mine.task.bean.TaskForcastBean;
import com.melvabex.dualapp.mine.task.bean.TaskRewardsBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RoutePath(path = "TaskFinishActivity")
public class TaskFinishActivity extends BaseActivity implements View.OnClickListener {

    private ImageView gifImage;
    private ImageView halosImage;
    private ImageView starsImage;
    private ImageView headerImage;
    private TextView sureText;
    private TextView gotoDetailText;
    private RelativeLayout rootLayout;
    // 0: not started, 1: closed box pulsing, 2: rewards shown, 3: rewards flying away
    private int state = 0;
    /**
     * Created only in onWindowFocusChanged, in the same step that sets state to 1, so the state-1
     * branch of onClick can cancel it without a null check.
     */
    private AnimatorSet pulseAnimator;
    private int startCode;
    private QueryTaskStatusBean taskStatus;
    /**
     * Holds a reference to the shared CommonService.stringCache map, not a copy of it;
     * addRewardItem looks up a local image file path in it by reward id.
     */
    private Map<String, String> localPicPaths = CommonService.stringCache;

    /**
     * Tile geometry in pixels, filled by readDimensionsAndExtras from dimension resources;
     * addRewardItem and the fly-in and fly-out translations all use these margins.
     */
    private int itemWidth;
    private int itemHeight;
    private int itemSpacing;
    private int itemTopMargin;
    private int bottomMargin;
    private View itemView;
    private ImageView itemTypeImage;
    private TextView itemValueText;
    List<TaskRewardsBean.DataBean.RewardsBean> rewardsList;
    /**
     * Holds the tiles added by the first tap so the second tap can animate the same views out; its
     * size also sets how long taps stay disabled.
     */
    private List<View> flyingViews = new ArrayList<>();
    /**
     * Fly-out target in screen pixels: rightX is the screen width minus an inset and endY the
     * screen height minus an inset, both set in readDimensionsAndExtras.
     */
    private int rightX;
    private int endY;
    private boolean showTips;
    private int rewardCount;
    /**
     * Left margin of the first tile, chosen so the row of rewardCount tiles is centred
     * horizontally.
     */
    private int startX;
    /**
     * Halo spin started by the first tap and cancelled by the second; it is null before the first
     * tap.
     */
    private ObjectAnimator rotation;

    /**
     * Inflates one reward tile, fills its image and text, and adds it to rootLayout at the shared
     * top margin and a left margin stepped by index; the caller does the animating.
     */
    private View addRewardItem(int index, TaskRewardsBean.DataBean.RewardsBean reward) {
        View root = View.inflate(this, R.layout.mine_task_finish_item, null);
        ImageView iv = root.findViewById(R.id.iv_task_finish_type);
        TextView tv = root.findViewById(R.id.tv_task_finish_value);

        // When the cache has a local picture for this reward id, it is shown first; loadImage is
        // still called for picUrl on the same view either way.
        if (localPicPaths.containsKey(reward.getId())) {
            File file = new File(localPicPaths.get(reward.getId()));
            BitmapFileLoader.setBitmapFromFile(this, file, iv);
        }
        ImageLoader.loadImage(this, reward.getPicUrl(), iv);
        tv.setText(reward.getDesc());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        lp.topMargin = itemTopMargin;
        // Each step is one tile plus one gap. With startX 120, itemWidth 240 and itemSpacing 60,
        // index 2 sits at 120 + 2 * 300 = 720.
        lp.leftMargin = startX + (itemWidth + itemSpacing) * index;
        rootLayout.addView(root, lp);
        return root;
    }

    /**
     * Reads dimensions and intent extras. It must run before any tap, because onClick uses
     * rewardsList and the positions computed here.
     */
    private void readDimensionsAndExtras() {

        itemWidth = getResources().getDimensionPixelOffset(R.dimen.xxdp80);
        itemHeight = getResources().getDimensionPixelOffset(R.dimen.xxdp120);
        itemSpacing = getResources().getDimensionPixelOffset(R.dimen.xxdp20);
        itemTopMargin = getResources().getDimensionPixelOffset(R.dimen.xxdp106);
        bottomMargin = getResources().getDimensionPixelOffset(R.dimen.xxdp40);
        startCode = getIntent().getIntExtra("startActivityCode", 0);
        if (startCode != 0) {
        }
        taskStatus = (QueryTaskStatusBean) getIntent().getSerializableExtra("extrasData");
        showTips = getIntent().getBooleanExtra("showTaskTips", false);
        // The rewards extra is required: the next line calls size() on it, so an intent without it
        // fails inside onCreate.
        rewardsList = (List<TaskRewardsBean.DataBean.RewardsBean>)getIntent().getSerializableExtra("celebrateRewardsData");
        rewardCount = rewardsList.size();
        // Centres the row, whose width is rewardCount tiles plus rewardCount - 1 gaps. Example:
        // screen 1080, three tiles of 240 and spacing 60 give (1080 - 120 - 720) / 2 = 120, so the
        // row spans 120 to 960. A row wider than the screen makes startX negative and places the
        // outer tiles partly off screen.
        startX = (MyApp.systemWidth - (rewardCount - 1) * itemSpacing - rewardCount * itemWidth) / 2;
        rightX = MyApp.systemWidth - getResources().getDimensionPixelOffset(R.dimen.xxdp20);
        endY = MyApp.systemHeight - getResources().getDimensionPixelOffset(R.dimen.xxdp40);
    }

    /**
     * Starts the screen with the extras that readDimensionsAndExtras reads, so the keys must match there.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. startActivityCode is not set
     * here, so startCode stays 0 on this path.
     */
    public static void launch(Context context, QueryTaskStatusBean taskStatus, ArrayList<TaskRewardsBean.DataBean.RewardsBean> rewardsList, boolean isShowTaskTips) {
        Intent intent = new Intent(context, TaskFinishActivity.class);
        intent.putExtra("extrasData", taskStatus);
        // ArrayList is Serializable, so this picks the Serializable overload, which
        // readDimensionsAndExtras reads back with getSerializableExtra.
        intent.putExtra("celebrateRewardsData", rewardsList);
        intent.putExtra("showTaskTips", isShowTaskTips);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * All three views report to onClick, which tells them apart by identity; the background
     * listener lets a tap outside the text count as a confirm.
     */
    private void bindClickListeners() {
        sureText.setOnClickListener(this);
        gotoDetailText.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
    }

    private void findViews() {
        gifImage = findViewById(R.id.iv_gif_show);
        halosImage = findViewById(R.id.iv_halos_bg);
        starsImage = findViewById(R.id.iv_stars_bg);
        headerImage = findViewById(R.id.iv_task_finish_header);
        sureText = findViewById(R.id.tv_task_finish_sure);
        gotoDetailText = findViewById(R.id.tv_task_finish_goto_detail);
        gotoDetailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        rootLayout = findViewById(R.id.root);
        itemView = View.inflate(this, R.layout.mine_task_finish_item, null);
        itemTypeImage = itemView.findViewById(R.id.iv_task_finish_type);
        itemValueText = itemView.findViewById(R.id.tv_task_finish_value);
    }

    /**
     * Empty and without a super call, so the back key does nothing; the screen closes only through
     * the finish posted in the second-tap branch.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // Requires state 1, so this branch ignores taps that come before the window first gains
        // focus, as well as repeated taps.
        if ((v == sureText || (v == rootLayout)) && state == 1) {
            state = 2;
            // The pulse and the pop below both animate gifImage's scaleX and scaleY, so the pulse
            // is cancelled first.
            pulseAnimator.cancel();
            gifImage.setImageResource(R.drawable.mine_task_finish_open);
            AnimatorSet animatorSet= new AnimatorSet();
            // Pops the opened box from nothing to 120 percent and back to full size over 800 ms.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(gifImage, "scaleX", 0.0f, 1.2f, 1.0f);
            scaleX.setDuration(800);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(gifImage, "scaleY", 0.0f, 1.2f, 1.0f);
            scaleY.setDuration(800);
            animatorSet.play(scaleX).with(scaleY);
            animatorSet.start();
            halosImage.setVisibility(View.VISIBLE);
            starsImage.setVisibility(View.VISIBLE);
            headerImage.setVisibility(View.GONE);
            // One full turn every 2800 ms at constant speed, repeating until the second tap
            // cancels it.
            rotation = ObjectAnimator.ofFloat(halosImage, "rotation", 0.0f, 360.0f);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.setRepeatCount(ObjectAnimator.INFINITE);
            rotation.setDuration(2800);
            rotation.start();
            sureText.setText(getString(R.string.mine_task_sure));
            int i = 0;
            for (TaskRewardsBean.DataBean.RewardsBean reward : rewardsList) {
                // Each tile starts scaled to zero, then grows while it slides into place.
                View root = addRewardItem(i, reward);
                root.setVisibility(View.VISIBLE);
                root.setScaleX(0);
                root.setScaleY(0);

                int[] gifLoc = new int[2];
                gifImage.getLocationOnScreen(gifLoc);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) root.getLayoutParams();
                int screenWidth = MyApp.systemWidth;
                int screenHeight = MyApp.systemHeight;
                // Each tile starts offset so its top-left corner sits at the screen centre, then
                // slides to its layout position. Example: screen width 1080 and leftMargin 120
                // give a starting translationX of 540 - 120 = 420.
                final PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat("translationX", screenWidth/2 - lp.leftMargin, 0);
                final PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("translationY", screenHeight/2 - lp.topMargin, 0);
                final PropertyValuesHolder pvhSx = PropertyValuesHolder.ofFloat("scaleX", 0, 1f);
                final PropertyValuesHolder pvhSy = PropertyValuesHolder.ofFloat("scaleY", 0, 1f);

                root.setPivotX(0.5f);
                root.setPivotY(0.5f);
                final ObjectAnimator objectAnimator= ObjectAnimator.ofPropertyValuesHolder(root, pvhx, pvhy, pvhSx, pvhSy);
                // Staggers the tiles 600 ms apart: tile i starts at i * 600 ms and lands 600 ms
                // later, so with three tiles the last one lands at 1800 ms.
                objectAnimator.setDuration(600).setStartDelay(i * 600);
                objectAnimator.start();
                flyingViews.add(root);
                i++;
            }
            // Disabled views report no click, so neither confirm path can fire until the runnable
            // re-enables them. The delay is the tile count times 600 ms, which equals the landing
            // time of the last tile; with no rewards it is zero.
            sureText.setEnabled(false);
            rootLayout.setEnabled(false);
            gotoDetailText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sureText.setEnabled(true);
                    rootLayout.setEnabled(true);
                }
            }, flyingViews.size() * 600);
        } else if ((v == sureText || (v == rootLayout)) && state == 2) {
            // Reached only after the first tap and the later re-enable, so every tile in
            // flyingViews has finished flying in.
            state = 3;
            sureText.setVisibility(View.INVISIBLE);
            halosImage.setVisibility(View.INVISIBLE);
            // The endless halo rotation would otherwise outlive the screen.
            rotation.cancel();
            starsImage.setVisibility(View.INVISIBLE);
            gifImage.setVisibility(View.INVISIBLE);

            // All tiles move at the same time, each from its resting place to (rightX, endY)
            // measured from its own margins, shrinking to zero over 1000 ms.
            for (int j = 0; j < flyingViews.size(); j++) {
                View flyingView = flyingViews.get(j);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flyingView.getLayoutParams();
                // Example: rightX 1060 and leftMargin 720 give a final translationX of 340.
                final PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat("translationX", 0, rightX - lp.leftMargin);
                final PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("translationY", 0, endY - lp.topMargin);
                final PropertyValuesHolder pvhSx = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
                final PropertyValuesHolder pvhSy = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);
                flyingView.setPivotX(0.5f);
                flyingView.setPivotY(0.5f);
                ObjectAnimator objectAnimator= ObjectAnimator.ofPropertyValuesHolder(flyingView, pvhx, pvhy, pvhSx, pvhSy);
                objectAnimator.setDuration(1000);
                objectAnimator.start();
            }

            // The one-second delay matches the fly-out duration, so finish runs as the tiles reach
            // zero size.
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        } else if (v == gotoDetailText && taskStatus != null) {
            TaskForcastBean taskForcastBean = new TaskForcastBean();
            TaskForcastBean.DataBean data = new TaskForcastBean.DataBean();
            data.setGameRecommend(taskStatus.getData().getGameRecommend());
            data.setTasks(taskStatus.getData().getTasks());
            data.setTaskTitle("已完成任务");
            taskForcastBean.setData(data);
        }

    }

    /**
     * findViews must run before bindClickListeners, which attaches to the views it found;
     * readDimensionsAndExtras also runs here, before any tap can reach onClick.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_finish_task_layout);
        findViews();
        readDimensionsAndExtras();

        bindClickListeners();
    }

    /**
     * Starts the closed-box pulse on the first focus gain only: state leaves 0 here and nothing
     * sets it back, so later focus changes do nothing. Each pulse shrinks to 80 percent and back
     * in 500 ms and repeats until the first tap.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && state == 0) {
            state = 1;
            gifImage.setImageResource(R.drawable.mine_task_finish_not_open);
            pulseAnimator = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(gifImage, "scaleX", 1.0f, 0.8f, 1.0f);
            scaleX.setRepeatCount(ObjectAnimator.INFINITE);
            scaleX.setDuration(500);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(gifImage, "scaleY", 1.0f, 0.8f, 1.0f);
            scaleY.setRepeatCount(ObjectAnimator.INFINITE);
            scaleY.setDuration(500);
            pulseAnimator.play(scaleX).with(scaleY);
            pulseAnimator.start();
        }

    }
}
