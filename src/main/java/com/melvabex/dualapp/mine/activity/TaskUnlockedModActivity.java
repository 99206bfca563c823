/*
 * Lists the gifts the user can unlock, one server page at a time through ModListLoader, and lets
 * the user tick up to surplusModCount of them before sending the ticked game ids to
 * UnlockModLoader. onCreate wires the views and listeners, then initList reads the cap from the
 * "mod_count" extra and starts the first load. Each page is appended to the shared gifts list that
 * GiftAdapter shows, and the selection is kept on the gift beans themselves. onClick copies the
 * ticked beans into submittedGifts, and the unlock callback removes them from gifts, stores the
 * new remaining count and returns it to the caller with result code 10008.
 */
package com.melvabex.dualapp.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvabex.dualapp.R;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.ImageLoader;
import com.melvabex.dualapp.LogUtils;
import com.melvabex.dualapp.NetworkUtils;
import com.melvabex.dualapp.ModListLoader;
import com.melvabex.dualapp.UnlockModLoader;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.mine.beans.ModListBean;
import com.melvabex.dualapp.mine.beans.UnlockModBean;
import com.melvabex.dualapp.utils.ToastUtils;
import com.melvabex.dualapp.widgets.loadrecyclerview.HeaderFooterAdapter;
import com.melvabex.dualapp.widgets.loadrecyclerview.LoadRecyclerView;
import com.melvabex.library.widgets.pulltorefresh.XRefreshView;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务解锁mod 页面
 */
@RoutePath(path = "TaskUnlockedModActivity")
public class TaskUnlockedModActivity extends BaseActivity implements View.OnClickListener {

    private   XRefreshView refreshView;
    private    TextView unlockedCountView;
    private    ListView modListView;
    private    LinearLayout actionLayout;
    private    int pageNum = 0;
    /**
     * Reads the outer gifts list and surplusModCount directly, so any change to either needs a
     * notifyDataSetChanged call before the rows catch up.
     */
    private     GiftAdapter giftAdapter = new GiftAdapter();
    /**
     * The number of gifts the user may still unlock. It caps the selection, starts from the launch
     * intent and is replaced by the server's value after each successful unlock.
     */
    private     int surplusModCount = 0;
    /**
     * Grows by one page per non-empty list result and shrinks when an unlock succeeds; it backs
     * the ListView through giftAdapter.
     */
    private               List<ModListBean.DataBean.GiftsBean> gifts = new ArrayList<>();
    private   ProgressRelativeLayout loadingLayout;

    /**
     * Its hashCode is the loader id, so the list and unlock loaders get separate ids, and
     * restartLoader drops any list request still pending for this id.
     */
    private   final LoaderManager.LoaderCallbacks<ModListBean> modListCallbacks = new LoaderManager.LoaderCallbacks<ModListBean>() {

        @Override
        public Loader<ModListBean> onCreateLoader(int id, Bundle args) {
            return new ModListLoader(TaskUnlockedModActivity.this, args);

        }

        @Override
        public void onLoadFinished(Loader<ModListBean> loader, ModListBean modListBean) {
            // Runs before any parsing, so the loading view is hidden even when the page is empty
            // or the data fails to parse.
            loadingLayout.showContent();
            //MOD列表回调 做view展示
            try {
                // An empty or missing page leaves pageNum and the list as they are, so the next
                // load-more asks for the same page again.
                if (modListBean == null || modListBean.getData().getGifts() == null || modListBean.getData().getGifts().isEmpty()) {

                } else {
                    modListView.setVisibility(View.VISIBLE);
                    pageNum++;
                    isRefreshing = false;
                    gifts.addAll(modListBean.getData().getGifts());
                    giftAdapter.notifyDataSetChanged();
                    // The format gets two numbers, the ticked count and the remaining cap; for
                    // example 2 ticked with 3 left fills it with 2 and 3.
                    unlockedCountView.setText(String.format(getString(R.string.mine_task_mod_unlocked), giftAdapter.countSelected(), surplusModCount));
                    reportPageSuccess("");
                }
                if (modListBean.getRc() != 0) {
                }
                // The server message is toasted whether the page was empty or not. A null bean or
                // missing data field makes one of these calls throw, which ends in the catch block
                // below.
                if (modListBean.getData().getShowMsg().isIsShow()) {
                    ToastUtils.show(modListBean.getData().getShowMsg().getMsg());
                }
            } catch (Exception e) {
                // 解析数据异常
                if (NetworkUtils.isNetworkAvailable(TaskUnlockedModActivity.this)) {
                    // Shown only while the network is available, so an offline failure leaves just
                    // the stack trace.
                    ToastUtils.show(R.string.str_data_exception);
                }
                e.printStackTrace();
            }
        }

        @Override
        public void onLoaderReset(Loader<ModListBean> loader) {
        }
    };

    private boolean isRefreshing;

    /**
     * Pull-to-refresh is turned off, so after this first load new pages arrive only through the
     * load-more listener. The cap is read before the first load so the first rendered counter
     * already uses it.
     */
    private void initList() {
        refreshView.setPullRefreshEnable(false);
        surplusModCount = getIntent().getIntExtra("mod_count", 0);
        modListView.setAdapter(giftAdapter);
        loadData(true);
    }

       /**
        * Opens the screen for a result with request code 10009, passing the current cap as
        * "mod_count". A successful unlock sends the new count back under the same key with result
        * code 10008.
        */
       public static void start(Activity context, int modCount){
        Intent intent = new Intent(context,TaskUnlockedModActivity.class);
        intent.putExtra("mod_count", modCount);
        context.startActivityForResult(intent,10009);
    }

    /**
     * Only the first load passes true. Load-more passes false, so the list stays on screen while
     * the next page is fetched.
     */
    private void loadData(boolean isShowLoading) {
       if(isShowLoading){
           loadingLayout.showLoading();
       }

        Bundle bundle = new Bundle();
        // The page sent is 1 while isRefreshing is set, otherwise the current pageNum. pageNum
        // starts at 0 and goes up once per non-empty result, so a load-more asks for the next page.
        bundle.putInt("pageNum", isRefreshing ? 1 : pageNum);
        // The "pageNum" bundle reaches ModListLoader through onCreateLoader. Restarting with new
        // args replaces the earlier loader for this id.
        getSupportLoaderManager().restartLoader(modListCallbacks.hashCode(), bundle, modListCallbacks);
    }

    /**
     * Comma-joined ids of the ticked gifts, built in onClick; for example ids 12 and 34 give
     * "12,34".
     */
    private String selectedGameIds = "";
    private List<ModListBean.DataBean.GiftsBean> submittedGifts = new ArrayList<>();

    /**
     * The loading indicator shown here is hidden again at the start of the unlock callback. The
     * ids travel to UnlockModLoader in the "gameIds" bundle entry.
     */
    private void unlockMods(String gameIds) {
        showLoading();
        Bundle bundle = new Bundle();
        bundle.putString("gameIds", gameIds);
        getSupportLoaderManager().restartLoader(unlockCallbacks.hashCode(), bundle, unlockCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<UnlockModBean> unlockCallbacks = new LoaderManager.LoaderCallbacks<UnlockModBean>() {


        @Override
        public Loader<UnlockModBean> onCreateLoader(int id, Bundle args) {
            return new UnlockModLoader(TaskUnlockedModActivity.this, args);

        }

        @Override
        public void onLoadFinished(Loader<UnlockModBean> loader, UnlockModBean unlockModBean) {
            // Hidden first, so the indicator goes away whatever the response holds or throws.
            hideLoading();
            try {

                // Only rc 0 changes state here. Any other code leaves gifts, submittedGifts and
                // the cap untouched, so the user can tap again and onClick rebuilds the selection.
                if( unlockModBean.getRc() == 0) {
                    LogUtils.log("gameid==%1$s",selectedGameIds);
                    if (!TextUtils.isEmpty(selectedGameIds)) {
                        selectedGameIds = "";
                    }

                    // List.remove(Object) drops the first element equal to each submitted bean,
                    // taking the ticked rows out of the list.
                    for(ModListBean.DataBean.GiftsBean giftsBean:submittedGifts){
                        gifts.remove(giftsBean);
                    }
                    submittedGifts.clear();
                    giftAdapter.notifyDataSetChanged();
                    surplusModCount = unlockModBean.getData().getSurplusModCount();
                    // The ticked count is shown as 0 because every ticked row has just been
                    // removed.
                    unlockedCountView.setText(String.format(getString(R.string.mine_task_mod_unlocked), 0, surplusModCount));
                    // With nothing left to unlock, the action bar is greyed out and stops taking
                    // clicks, so no further unlock request can start from it.
                    if (unlockModBean.getData().getSurplusModCount() == 0) {
                        actionLayout.setBackgroundResource(R.color.c_999999);
                        actionLayout.setClickable(false);
                    }
                    //回传剩余MOD数量
                    Intent intent = new Intent();
                    intent.putExtra("mod_count", unlockModBean.getData().getSurplusModCount());
                    // Each success overwrites the result, so the caller gets the count from the
                    // last successful unlock when the screen finishes.
                    setResult(10008, intent);
                }
                // The server message is toasted whatever rc is, including after a failed unlock.
                if (unlockModBean.getData().getShowMsg().isIsShow()) {
                    ToastUtils.show(unlockModBean.getData().getShowMsg().getMsg());
                }
            } catch (Exception e) {
                ToastUtils.show(R.string.str_data_exception);
                e.printStackTrace();
            }
        }

        @Override
        public void onLoaderReset(Loader<UnlockModBean> loader) {
        }
    };

    private void findViews() {
        refreshView = (XRefreshView) findViewById(R.id.srl_my_topic);
        unlockedCountView = (TextView) findViewById(R.id.tv_unlocked_count);
        modListView = (ListView) findViewById(R.id.rv_unlocked_mod_list);
        actionLayout = (LinearLayout) findViewById(R.id.ll_unlock_mod_action);
        loadingLayout = (ProgressRelativeLayout) findViewById(R.id.loadingview);
    }

    private void setListeners() {
        actionLayout.setOnClickListener(this);
        // stopLoadMore(false) ends the footer's loading state at once, before the request starts.
        // Clearing isRefreshing makes loadData send the current pageNum instead of 1.
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            // 加载更多
            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                isRefreshing = false;
                refreshView.stopLoadMore(false);
                loadData(false);
            }
        });
    }

    private void initTitleBar() {
        TextView textView_title = (TextView) findViewById(R.id.tv_title);
        textView_title.setText(R.string.str_unlocked_mod);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only the unlock action bar is handled here. It gathers the ticked gifts in list order and
     * starts the unlock only when at least one is ticked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_unlock_mod_action:
                List<ModListBean.DataBean.GiftsBean.CommoditiesBean> commodities = new ArrayList<ModListBean.DataBean.GiftsBean.CommoditiesBean>();
                // Selected rows are remembered in submittedGifts so the success callback knows
                // which rows to remove; a retry after a failed unlock starts both anew.
                selectedGameIds = "";
                submittedGifts.clear();
                for (ModListBean.DataBean.GiftsBean giftsBean : gifts) {
                    if (giftsBean.isIsSelected()) {
                        selectedGameIds += giftsBean.getGameId() + ",";
                        submittedGifts.add(giftsBean);
                        commodities.addAll(giftsBean.getCommodities());
                    }
                }
                // Drops the comma left by the loop, so "12,34," becomes "12,34". With nothing
                // ticked the string stays empty.
                if (selectedGameIds.endsWith(",")) {
                    selectedGameIds = selectedGameIds.substring(0,selectedGameIds.length()-1);
                }
                // With nothing ticked a toast asks the user to pick a MOD and no request is sent.
                if (giftAdapter.countSelected() == 0) {
                    ToastUtils.show("请先选择MOD");
                } else {
                    unlockMods(selectedGameIds);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_task_unlocked_mod);
        initTitleBar();
        // findViews runs before setListeners and initList, since both use the view fields
        // it fills.
        findViews();
        setListeners();
        initList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Shows one gift's commodity names in the grid nested in each list row. It keeps the list it
     * is given and reads it at bind time.
     */
    private class CommodityAdapter extends RecyclerView.Adapter<TitleViewHolder> {

        private     List<ModListBean.DataBean.GiftsBean.CommoditiesBean> commodities;

        public CommodityAdapter(List<ModListBean.DataBean.GiftsBean.CommoditiesBean> commodities) {
            this.commodities = commodities;
        }

        @Override
        public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TitleViewHolder(LayoutInflater.from(TaskUnlockedModActivity.this).inflate(R.layout.account_new_user_benefit_adapter_item_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TitleViewHolder holder, int position) {
            ModListBean.DataBean.GiftsBean.CommoditiesBean commoditiesBean = commodities.get(position);
            holder.titleView.setText(commoditiesBean.getCommodityName());
        }

        @Override
        public int getItemCount() {
            return commodities.size();
        }
    }

    /**
     * Holds the title text of one commodity cell, looked up once per inflated cell.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
         TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Selection lives in each bean's isSelected flag, not in the views, so it survives row
     * recycling and is what onClick and the counter read.
     */
    private class GiftAdapter extends BaseAdapter {

         /**
          * Compares the ticked count with the cap. With a cap of 3, two ticked gives true and
          * three gives false; a cap of 0 always gives false.
          */
         boolean canSelectMore() {
            return countSelected() < surplusModCount;
        }

         void clearSelection() {
            for (ModListBean.DataBean.GiftsBean gift : gifts) {
                gift.setIsSelected(false);
            }
        }

         /**
          * A full scan of gifts, run on every tap and every counter refresh.
          */
         int countSelected() {
            int selectedCount = 0;
            for (int i = gifts.size() - 1; i >= 0; --i) {
                if (gifts.get(i).isIsSelected()) {
                    selectedCount++;
                }
            }
            return selectedCount;
        }

        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 最近一次绑定的选中项位置
         */
        private int selectedPosition = 0;

        /**
         * Reuses the recycled row and its cached holder from the view tag, so the layout is only
         * inflated for new rows.
         */
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final GiftItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(TaskUnlockedModActivity.this).inflate(R.layout.account_new_user_benefit_adapter_item, parent, false);
                holder = new GiftItemHolder(convertView);
                convertView.setTag(holder);

            } else {
                holder = (GiftItemHolder) convertView.getTag();
            }
            final ModListBean.DataBean.GiftsBean gift = gifts.get(position);
            ImageLoader.loadImage(TaskUnlockedModActivity.this, gift.getGameIconUrl(), holder.icon);
            if (!TextUtils.isEmpty(gift.getGameName())) {
                holder.nameView.setText(gift.getGameName().trim());
            }

           //设置商品列表
            {
                // The nested grid gets a fresh two-column layout manager and animator on every
                // bind, since a recycled row may have held another gift.
                holder.commodityList.setItemAnimator(new DefaultItemAnimator());
                holder.commodityList.setHasFixedSize(true);
                holder.commodityList.setLayoutManager(  new GridLayoutManager(TaskUnlockedModActivity.this,2));

                // An adapter is only attached when the gift has commodities; a reused row drops the
                // previous gift's one otherwise.
                if(gift.getCommodities() != null && !gift.getCommodities().isEmpty()){
                    CommodityAdapter adapter = new CommodityAdapter(gift.getCommodities());
                    HeaderFooterAdapter headerFooterAdapter = new HeaderFooterAdapter(adapter);
                    holder.commodityList.setAdapter(headerFooterAdapter);
                } else {
                    holder.commodityList.setAdapter(null);
                }
            }

            if (gift.isIsSelected()) {
                selectedPosition = position;
            }
            holder.checkedIcon.setImageResource(gift.isIsSelected() ? R.drawable.mine_gender_selected : R.drawable.mine_gender_default);
            // The listener captures this row's gift bean, so a tap changes that bean even after
            // the row has been rebound elsewhere.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unticking the only ticked gift is refused, so once something is ticked at
                    // least one stays ticked.
                    if (gift.isIsSelected()) {
                        if (countSelected() == 1) {
                            ToastUtils.show("您至少选择一个MOD");
                        } else {
                            gift.setIsSelected(false);
                            notifyDataSetChanged();
                        }
                    } else if (canSelectMore()) {
                        gift.setIsSelected(true);
                        notifyDataSetChanged();
                    } else {
                        // With a cap of 1 and one gift already ticked, a tap on another gift moves
                        // the tick to it instead of refusing.
                        if (countSelected() == 1 && surplusModCount == 1) {
                            clearSelection();
                            gift.setIsSelected(true);
                            notifyDataSetChanged();
                        } else {
                            // A cap of 0 points the user to tasks. Otherwise the cap is already
                            // reached, for example 3 ticked with a cap of 3, and the toast states
                            // the maximum.
                            if(surplusModCount == 0){
                                ToastUtils.show("想要更多MOD就去完成任务吧！");
                            }else{
                                ToastUtils.show("您最多可以勾选" + surplusModCount + "个MOD");
                            }
                        }
                    }
                    // The counter is refreshed after every tap, including refused ones, using the
                    // same format as the list and unlock callbacks.
                    unlockedCountView.setText(String.format(getString(R.string.mine_task_mod_unlocked), giftAdapter.countSelected(), surplusModCount));
                }
            });

            return convertView;
        }
    }


    /**
     * Caches one gift row's views and is stored as the row's tag so that getView can reuse them.
     */
    public class GiftItemHolder {
          LinearLayout itemLayout;
         ImageView checkedIcon;
         ImageView icon;
         TextView nameView;
         LoadRecyclerView commodityList;

        public GiftItemHolder(View view) {
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
            checkedIcon = (ImageView) view.findViewById(R.id.iv_checked);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            commodityList = (LoadRecyclerView) view.findViewById(R.id.loadRecyclerView);
        }

    }
}
