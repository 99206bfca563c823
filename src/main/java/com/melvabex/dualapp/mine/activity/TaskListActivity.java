/*
 * Shows the user's reward tasks in a pull-to-refresh list and lets them claim rewards or start a
 * task. A task-list loader fills taskList, which TaskListAdapter renders by each entry's show type
 * (0 to 3), with nested RecyclerView adapters for a type's sub-tasks and rewards. A status button
 * click either records pendingTask and taskId and restarts the reward loader, or routes on the
 * task's action type; a successful claim reloads the list. Reloads come from resume, pull-down,
 * the error view's retry, and a timer re-armed after every list result; reloadRequested tells the
 * result handler to replace the rows rather than append to them.
 */
package com.melvabex.dualapp.mine.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvabex.dualapp.ImageLoader;
import com.melvabex.dualapp.JsonParser;
import com.melvabex.dualapp.ConfigStore;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.AdEventReporter;
import com.melvabex.dualapp.PluginAdHelper;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.TaskListLoader;
import com.melvabex.dualapp.TaskRewardLoader;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.mine.beans.TaskListsBean;
import com.melvabex.dualapp.mine.database.AdConfigCache;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.dualapp.mine.task.activity.InviteFriendActivity;
import com.melvabex.dualapp.mine.task.bean.PluinAdConfigBean;
import com.melvabex.dualapp.mine.task.bean.TaskRewardsBean;
import com.melvabex.dualapp.utils.ToastUtils;
import com.melvabex.library.widgets.pulltorefresh.XRefreshView;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;
import com.melvabex.library.widgets.pulltorefresh.smileyloadingview.SmileyHeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Screen reached through the route path below; holds the list state shared by the adapters, the
 * loader callbacks and the auto-refresh timer.
 */
@RoutePath(path = "TaskListActivity")
public class TaskListActivity extends BaseActivity {
    private ListView listView;
    private TaskListAdapter adapter;
    private ProgressRelativeLayout progressLayout;
    private XRefreshView refreshView;

    /**
     * Backing list for TaskListAdapter, in display order: a synthetic show-type-3 login header
     * first when logged out, then the server's entries.
     */
    private List<TaskListsBean.DataBean.TaskListBean> taskList = new ArrayList<>();
    /**
     * Set just before a reload so onTaskListLoaded clears taskList before appending; reset to
     * false after every list result, whether it succeeded or not.
     */
    private boolean reloadRequested;
    /**
     * Comes from the last successful load and is shown in the test tip of type 1 and type 2 rows.
     */
    private String testRewardText;
    /**
     * Task type picked by the last status-2 click; requestTaskReward returns at once while this is
     * null.
     */
    private TaskListsBean.DataBean.TaskListBean pendingTask;
    private LinearLayout modHeaderLayout;
    private TextView modCountView;
    /**
     * Sub-task id sent with a claim. It is set together with pendingTask and emptied after a
     * successful claim; if no sub-task is done and unreceived, the earlier value stays.
     */
    private String taskId;
    /**
     * Replaced each time a type 2 row is bound, so it holds the adapter of the row bound most
     * recently.
     */
    private TaskAdapter taskAdapter;

	/**
	 * Builds a TaskListLoader from the args passed to restartLoader (null from loadTaskList) and
	 * forwards each result. Its hashCode serves as the loader id.
	 */
	private final LoaderManager.LoaderCallbacks<TaskListsBean> taskListLoaderCallbacks
			= new LoaderManager.LoaderCallbacks<TaskListsBean>() {
		@Override
		public Loader<TaskListsBean> onCreateLoader(int id, Bundle args) {
			return new TaskListLoader(TaskListActivity.this, args);
		}

		@Override
		public void onLoadFinished(Loader<TaskListsBean> loader, TaskListsBean data) {
			onTaskListLoaded(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<TaskListsBean> loader) {
		}
	};

	/**
	 * Same pattern for claims: TaskRewardLoader receives the taskTypeId/taskId bundle and its
	 * result goes to onRewardLoaded.
	 */
	private final LoaderManager.LoaderCallbacks<TaskRewardsBean> rewardLoaderCallbacks =
			new LoaderManager.LoaderCallbacks<TaskRewardsBean>() {
		@Override
		public Loader<TaskRewardsBean> onCreateLoader(int id, Bundle args) {
			return new TaskRewardLoader(TaskListActivity.this, args);
		}

		@Override
		public void onLoadFinished(Loader<TaskRewardsBean> loader, TaskRewardsBean data) {
			onRewardLoaded(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<TaskRewardsBean> loader) {
		}
	};

    /**
     * ListView adapter over taskList. getItemViewType returns the show type directly, so show
     * types must stay within 0..3 to fit the four view types declared.
     */
    private class TaskListAdapter extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            return 3 + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return taskList.get(position).getShowType();
        }

        @Override
        public int getCount() {
            return taskList.size();
        }

        @Override
        public Object getItem(int position) {
            return taskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each branch casts the recycled view's tag to its own holder. This works because the
            // ListView only passes convertView from rows of the same view type.
            final TaskListsBean.DataBean.TaskListBean bean = taskList.get(position);
            View view = convertView;
            switch (bean.getShowType()) {
                case 0: {
                    view = convertView;
                    CashBackViewHolder viewHolder = null;
                    if (view == null) {
                        view = getLayoutInflater().inflate(R.layout.mine_item_task_cash_back, null);
                        viewHolder = new CashBackViewHolder(view);
                        view.setTag(viewHolder);
                    } else {
                        viewHolder = (CashBackViewHolder) view.getTag();
                    }

                    // Opens login only when logged out; for a logged-in user this click does
                    // nothing.
                    viewHolder.cashBack.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!AppUserConfig.getInstance().isAppIsLogin()) {
								LoginActivity.start(TaskListActivity.this);
							}
						}
					});
                    viewHolder.name.setText(bean.getName());
                    viewHolder.tips.setText(Html.fromHtml(bean.getDesc()));
                    // Underlines the cash-back text through its Paint rather than through markup.
                    viewHolder.cashBack.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    viewHolder.cashBack.getPaint().setAntiAlias(true);
                    viewHolder.desc.setText(bean.getDesc());

                    bindStatusButton(bean, viewHolder.status, viewHolder.countDown);
				}
                    break;

                case 1: {
                    view = convertView;
                    NewUserViewHolder viewHolder = null;
                    if (view == null) {
                        view = getLayoutInflater().inflate(R.layout.mine_item_task_new_user_training, null);
                        viewHolder = new NewUserViewHolder(view);
                        view.setTag(viewHolder);
                    } else {
                        viewHolder = (NewUserViewHolder) view.getTag();
                    }
					// Every level is null-checked, so a missing config hides the tip instead of
					// throwing.
					if (ConfigStore.getConfig() != null
							&& ConfigStore.getConfig().getData() != null
							&& ConfigStore.getConfig().getData().isTest())
					{
						viewHolder.testTip.setVisibility(View.VISIBLE);
						viewHolder.testTip.setText(testRewardText);
					} else {
						viewHolder.testTip.setVisibility(View.GONE);
					}
					viewHolder.name.setText(bean.getName());
					viewHolder.desc.setText(bean.getDesc());
					// A new layout manager and RewardsAdapter are set on every bind. Only the
					// first sub-task's rewards are shown, so this row type expects at least one
					// entry in getTasks(); layout type 1 selects mine_item_rewards_item.
					viewHolder.rewardsList.setLayoutManager(new LinearLayoutManager(TaskListActivity.this));
					viewHolder.rewardsList.setAdapter(
							new RewardsAdapter(bean.getTasks().get(0).getRewards(), 1));
					bindStatusButton(bean, viewHolder.status, viewHolder.countDown);
				}
                    break;

                case 2: {
                    view = convertView;
                    TaskWithListViewHolder viewHolder = null;
                    if (view == null) {
                        view = getLayoutInflater().inflate(R.layout.mine_item_task_with_list, null);
                        viewHolder = new TaskWithListViewHolder(view);
                        view.setTag(viewHolder);
                    } else {
                        viewHolder = (TaskWithListViewHolder) view.getTag();
                    }
					// The tip is hidden first so a recycled view does not keep it. If the config
					// or its data is missing, the exception is caught and the tip stays hidden.
					try {
						viewHolder.testTip.setVisibility(View.GONE);
						// 测试版本的话【显示】
						if (ConfigStore.getConfig().getData().isTest()) {
							viewHolder.testTip.setVisibility(View.VISIBLE);
							viewHolder.testTip.setText(testRewardText);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					viewHolder.name.setText(bean.getName());
					viewHolder.tips.setText(Html.fromHtml(bean.getDesc()));
					// An empty description hides the tips line so it takes no space.
					viewHolder.tips.setVisibility(TextUtils.isEmpty(bean.getDesc()) ? View.GONE : View.VISIBLE);
					viewHolder.desc.setText(bean.getDesc());

					bindStatusButton(bean, viewHolder.status, viewHolder.countDown);

					// Vertical scrolling is turned off so the nested list does not scroll on its
					// own inside the ListView row.
					LinearLayoutManager layoutManager = new LinearLayoutManager(TaskListActivity.this){
						@Override
						public boolean canScrollVertically() {
							return false;
						}
					};
					layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

					viewHolder.tasksList.setLayoutManager(layoutManager);
					final List<TaskListsBean.DataBean.TaskListBean.TasksBean> tasks = bean.getTasks();

					//更多隐藏滑动任务
					List<TaskListsBean.DataBean.TaskListBean.TasksBean> tasksCopy = new ArrayList<>();
					for (int i = 0; i < tasks.size(); i++) {
						if (i == 0 && (tasks.get(0).isReceived() || !tasks.get(0).isDone())) {
							for (int j = 0; j < tasks.size(); j++) {
								if (!tasks.get(j).isDone()) {
									tasksCopy.add(tasks.get(j));
									break;
								}
							}
							break;
						} else if (i == 0 && tasks.get(0).isDone()) {
							tasksCopy.add(tasks.get(0));
							break;
						}
					}
					// The expanded state is kept on the bean, so it survives rebinding even though
					// a new TaskAdapter is created each time.
					taskAdapter = new TaskAdapter(bean.isMoreTask() ? tasks : tasksCopy);

					viewHolder.tasksList.setAdapter(taskAdapter);
					// An up arrow marks the expanded state and a down arrow the collapsed state.
					viewHolder.moreIcon.setImageResource(bean.isMoreTask() ? R.drawable.sandbox_game_launch_arrow_up
							: R.drawable.sandbox_game_launch_arrow_down);

					// Final copy so the click listener can reach this row's views.
					final TaskWithListViewHolder holder = viewHolder;
					// Toggles the bean's expanded flag and swaps in a new adapter: all sub-tasks
					// when expanded, or the same single-item selection as above when collapsed.
					viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 切换点击状态
							bean.setMoreTask(!bean.isMoreTask());
							holder.moreIcon.setImageResource(bean.isMoreTask() ? R.drawable.sandbox_game_launch_arrow_up
									: R.drawable.sandbox_game_launch_arrow_down);
							if(bean.isMoreTask()) {
								holder.tasksList.setAdapter(new TaskAdapter(bean.getTasks()));
							} else {
								//更多隐藏滑动任务
								List<TaskListsBean.DataBean.TaskListBean.TasksBean> tasksCopy = new ArrayList<>();
								for (int i = 0; i < tasks.size(); i++) {
									if (i == 0 && (tasks.get(0).isReceived() || !tasks.get(0).isDone())) {
										for (int j = 0; j < tasks.size(); j++) {
											if (!tasks.get(j).isDone()) {
												tasksCopy.add(tasks.get(j));
												break;
											}
										}
										break;
									} else if (i == 0 && tasks.get(0).isDone()) {
										tasksCopy.add(tasks.get(0));
										break;
									}
								}
								holder.tasksList.setAdapter(new TaskAdapter(tasksCopy));
							}
						}
					});
				}
                    break;

                case 3: {
                    view = convertView;
                    LoginViewHolder viewHolder = null;
                    if (view == null) {
                        // Header row added by onTaskListLoaded only when logged out; its button
                        // opens login.
                        view = getLayoutInflater().inflate(R.layout.mine_item_task_header, null);
                        viewHolder = new LoginViewHolder(view);
                        view.setTag(viewHolder);
                    } else {
                        viewHolder = (LoginViewHolder) view.getTag();
                    }
					viewHolder.loginButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LoginActivity.start(TaskListActivity.this);
						}
					});
				}
                    break;

                default:
                    break;
            }
            return view;
        }

        private class NewUserViewHolder {
            private TextView name;
            private TextView status;
            private TextView desc;
            private TextView countDown;
            private RecyclerView rewardsList;
			private TextView testTip;
			NewUserViewHolder(View view) {
                name = (TextView) view.findViewById(R.id.txtId_task_name);
                status = (TextView) view.findViewById(R.id.txtId_task_status);
                desc = (TextView) view.findViewById(R.id.txtId_task_desc);
                rewardsList = (RecyclerView) view.findViewById(R.id.listId_rewards);
                countDown = (TextView) view.findViewById(R.id.txtId_task_count_down);
				testTip = (TextView) view.findViewById(R.id.tv_test_tip);
			}
        }

        private class CashBackViewHolder {
            private TextView name;
            private TextView tips;
            private TextView status;
            private TextView desc;
            private TextView countDown;
            private TextView cashBack;
            CashBackViewHolder(View view) {
                name = (TextView) view.findViewById(R.id.txtId_task_name);
                status = (TextView) view.findViewById(R.id.txtId_task_status);
                desc = (TextView) view.findViewById(R.id.txtId_task_desc);
				tips = (TextView) view.findViewById(R.id.txtId_task_tips);
				cashBack = (TextView) view.findViewById(R.id.txtId_cash_back);
                countDown = (TextView) view.findViewById(R.id.txtId_task_count_down);
			}
        }

        private class TaskWithListViewHolder {
            private TextView name;
            private TextView tips;
            private TextView status;
            private TextView desc;
            private TextView countDown;
            private RecyclerView tasksList;
            private LinearLayout moreLayout;
			private ImageView moreIcon;
			private TextView testTip;

			TaskWithListViewHolder(View view) {
                name = (TextView) view.findViewById(R.id.txtId_task_name);
                status = (TextView) view.findViewById(R.id.txtId_task_status);
                tips = (TextView) view.findViewById(R.id.txtId_task_tips);
                desc = (TextView) view.findViewById(R.id.txtId_task_desc);
                countDown = (TextView) view.findViewById(R.id.txtId_task_count_down);
                tasksList = (RecyclerView) view.findViewById(R.id.list_tasks);
				moreLayout = (LinearLayout) view.findViewById(R.id.ll_task_more_item);
				moreIcon = (ImageView) view.findViewById(R.id.iv_task_more_item);
				testTip = (TextView) view.findViewById(R.id.tv_test_tip);
			}
        }

        private class LoginViewHolder {
            private TextView loginButton;
            LoginViewHolder(View view) {
                loginButton = (TextView) view.findViewById(R.id.btn_login);
            }
        }

        /**
         * Status 6 hides the button and shows a countdown instead. Statuses 1 to 5 set the
         * button's text, text colour and background; any other value only sets visibility.
         */
        private void bindStatusButton(final TaskListsBean.DataBean.TaskListBean bean,
                                      TextView statusView,
                                      TextView countDownView)
        {
            if (bean.getStatus() == 6) {
                statusView.setVisibility(View.GONE);
                countDownView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.VISIBLE);
                countDownView.setVisibility(View.GONE);
            }

            switch (bean.getStatus()) {
                case 1:
                    statusView.setText("进行中...");
                    statusView.setTextColor(getResources().getColor(R.color.app_main));
                    statusView.setBackgroundColor(Color.WHITE);
                    break;
                case 2:
                    statusView.setText("可领取");
                    statusView.setTextColor(Color.WHITE);
                    statusView.setBackground(getResources()
							.getDrawable(R.drawable.mine_selector_task_status_receive_btn));
                    break;
                case 3:
                    statusView.setText("已完成");
                    statusView.setBackgroundColor(Color.WHITE);
                    statusView.setTextColor(getResources().getColor(R.color.c_999999));
                    break;
                case 4:
                    statusView.setText("已结束");
                    statusView.setBackgroundColor(Color.WHITE);
                    statusView.setTextColor(getResources().getColor(R.color.c_999999));
                    break;
                case 5:
                    statusView.setText("去完成");
                    statusView.setTextColor(getResources().getColor(R.color.app_main));
                    statusView.setBackground(getResources()
							.getDrawable(R.drawable.mine_selector_task_status_do_task_btn));
                    break;
                case 6:
                    // The countdown text is rendered as HTML, so the server may send markup in it.
                    countDownView.setText(Html.fromHtml(bean.getCountDown()));
                    break;
            }
            // The status is read at click time, not bind time. Status 2 starts a claim and 5 runs
            // the task's action; 1, 3, 4 and other values do nothing.
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (bean.getStatus()) {
                        case 2:
                            pendingTask = bean;
                            // The claim names the type's first done task not yet paid.
                            for (TaskListsBean.DataBean.TaskListBean.TasksBean task : bean.getTasks()) {
                                if (task.isDone() && !task.isReceived()) {
                                    taskId = String.valueOf(task.getTaskId());
                                    break;
                                }
                            }
                            // pendingTask and taskId must both be set before this call, because
                            // requestTaskReward reads them.
                            requestTaskReward();
                            break;
                        case 5:
                            handleTaskAction(bean);
                            break;
                        case 3:
                        case 4:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Opens login and returns when logged out; otherwise it routes on the task's action type, and
     * unknown types do nothing.
     */
    private void handleTaskAction(TaskListsBean.DataBean.TaskListBean bean) {
		// 必须登录
		if(!AppUserConfig.getInstance().isAppIsLogin()) {
			LoginActivity.start(TaskListActivity.this);
			return;
		}

        switch (bean.getActionType()) {
            // Action type 123 opens the profile editor and reports a jump event under this page's
            // name.
            case 123:
                if(!AppUserConfig.getInstance().isAppIsLogin())
                {
                    LoginActivity.start(this);
					AdEventReporter.trackPage("jump_LoginActivity", pageName);
                }
                else
                {
                    PersonalEditActivity.start(this);
					AdEventReporter.trackPage("jump_PersonalEditActivity", pageName);
                }
                break;

            case 124:
                InviteFriendActivity.start(TaskListActivity.this);
				AdEventReporter.trackPage("jump_InviteFriendActivity", pageName);
                break;

            case 125:
                LoginActivity.start(this);
				AdEventReporter.trackPage("jump_LoginActivity", pageName);
                break;

            // Action type 100 closes this screen with result code 1001 for the caller to handle.
            case 100:
                setResult(1001);
                finish();
                break;

            // When the plugin is enabled for the current virtual user and package, it starts an ad
            // task only if a cached ad-extend config exists. Otherwise CommonService action 12
            // runs. The jump event follows either branch and is skipped only if something earlier
            // threw.
            case 10000: {
                try {
                    if (PluginAdHelper.isPluginEnabled(this,
                            MyApp.getApp().getCurrentVUid(), bean.getPkgName()))
                    {
                        PluinAdConfigBean.DataBean.AdExtendBean adExtend
								= AdConfigCache.getAdExtend(bean.getPkgName());
                        if (adExtend != null) {
                            // Converts the bean to JSON text and parses it into a JSONObject so
                            // extra keys can be added. The first sub-task's reward description and
                            // id are then added.
                            String extendStr = JsonParser.toJson(adExtend);
                            JSONObject adJson = new JSONObject(extendStr);
                            adJson.put("rewardDesc",
									bean.getTasks().get(0).getRewardDesc());
							adJson.put("taskId",
									bean.getTasks().get(0).getTaskId());
							PluginAdHelper.startAdTask(this, bean.getPkgName(), adJson.toString());
						}
					} else {
						CommonService.startAction(12);
					}
					// The package name is appended directly with no separator, e.g. package a.b
					// gives plugin-ada.b.
					AdEventReporter.trackPageParam("jump_ADTaskActivity", pageName, "plugin-ad" + bean.getPkgName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

            default:
                break;
		}
	}
	/**
	 * Order matters here. initRefreshView assigns listView, which must happen before setAdapter,
	 * and progressLayout must be set before loadTaskList(true) shows the loading state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_activity_task_list);
		initTitleBar();

		progressLayout = (ProgressRelativeLayout) findViewById(R.id.progressLayId);
		initRefreshView();

		adapter = new TaskListAdapter();
		listView.setAdapter(adapter);
		loadTaskList(true);
	}

    private void initTitleBar() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText(R.string.mine_task_default);

		// This page_success event fires on every create; onTaskListLoaded reports it again
		// whenever it fills an empty list.
		AdEventReporter.trackPage("page_success", "TaskListActivity");
	}

	/**
	 * An empty list means nothing has loaded yet or the load failed, so no reload is started here.
	 * Otherwise the list is reloaded silently and replaced, which also re-arms the auto refresh
	 * that onPause cancelled.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 列表数量大于0的时候进行刷新页面
		if(taskList.size() > 0) {
			reloadRequested = true;
			loadTaskList(false);
		}
	}

    private void initRefreshView() {
        // init listview
        listView = (ListView) findViewById(R.id.listId_content);
        refreshView = (XRefreshView) findViewById(R.id.xf_refresh);
        // enable pull down
        refreshView.setEnabled(true);
        refreshView.setPullRefreshEnable(true);
        refreshView.setCustomHeaderView(new SmileyHeaderView(this));
		// Pull-down reloads without the loading overlay and replaces the rows; load-more only
		// defers to the superclass.
		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onLoadMore(boolean state) {
				super.onLoadMore(state);
			}

			@Override
			public void onRefresh(boolean state) {
				// pull down to refresh
				super.onRefresh(state);
				reloadRequested = true;
				loadTaskList(false);
			}
		});
    }

    /**
     * restartLoader with the same id supersedes any load in progress, so only the latest request
     * reaches onTaskListLoaded.
     */
    private void loadTaskList(boolean showProgress) {
        if (showProgress) {
            progressLayout.showLoading();
        }
        getSupportLoaderManager().restartLoader(
                taskListLoaderCallbacks.hashCode(), null, taskListLoaderCallbacks);
    }

    /**
     * Always shows the content and re-arms the auto refresh first, even on failure. With rc 0 it
     * fills taskList and the mod header; a null bean or data throws into the catch, which shows
     * the error view only when nothing is listed. The refresh flag and both spinners are reset on
     * every path.
     */
    private void onTaskListLoaded(Loader<TaskListsBean> loader, TaskListsBean bean) {
        int rc = -1;
        progressLayout.showContent();
        scheduleAutoRefresh();
        try {
            rc = bean.getRc();
            if (rc == 0) {
                // Without this flag a result would be appended after the existing rows. For
                // example, 5 shown rows plus a 5-row result would give 10. Only the first load and
                // the error-view retry leave it false, and both start from an empty list.
                if(reloadRequested) {
                    taskList.clear();
                }
                // The login header and the event are added only when starting from an empty list,
                // so the header appears once, at position 0.
                if (taskList.size() == 0){
                    if(!AppUserConfig.getInstance().isAppIsLogin()) // 未登录状态添加头部
                    {
                        TaskListsBean.DataBean.TaskListBean headerBean = new TaskListsBean.DataBean.TaskListBean();
                        headerBean.setShowType(3); // 登录按钮头部
                        taskList.add(headerBean);
                    }

                    AdEventReporter.trackPage("page_success", "TaskListActivity");
                }
				testRewardText = bean.getData().getTestRewardText();
				taskList.addAll(bean.getData().getTaskList());
				adapter.notifyDataSetChanged();

				// Login state is read again here, so logging in or out between loads changes the
				// header on the next result.
				updateModHeader(bean.getData().getModCount(),
						AppUserConfig.getInstance().isAppIsLogin());
			} else {
                showNetworkError();
            }

			// Runs for any rc, so a server message is shown with an error code too. In that case
			// missing data throws into the catch and the error view appears.
			if(bean.getData().getShowMsg().isIsShow()) {
				ToastUtils.show(bean.getData().getShowMsg().getMsg());
			}
		} catch (Exception ex) {
			showNetworkError();
			ex.printStackTrace();
		}

		// Both spinners are stopped whichever way the load ended.
		reloadRequested = false;
		refreshView.stopLoadMore(false);
		refreshView.stopRefresh();
	}

	/**
	 * The error page replaces the content only when nothing is listed. With rows present, a failed
	 * refresh keeps them and shows nothing. Retry shows the loading state again.
	 */
	private void showNetworkError() {
		if(taskList.size() == 0){
			progressLayout.showError(R.drawable.common_no_net_connect,
					getResources().getString(R.string.progressActivityErrorButton),
					getResources().getString(R.string.common_no_net),
					getResources().getString(R.string.progressActivityErrorButton),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadTaskList(true);
						}
					});
		}
	}

    /**
     * Shows a blocking dialog that stays until onRewardLoaded. It sends the pending type id and
     * the chosen sub-task id, which may be null or empty if no sub-task matched.
     */
    private void requestTaskReward() {
        if (pendingTask == null) {
            return;
        }

        Bundle args = new Bundle();
        showLoadingDialog();

        args.putInt("taskTypeId", pendingTask.getTaskTypeId());
        args.putString("taskId", taskId);

        getSupportLoaderManager().restartLoader(
                rewardLoaderCallbacks.hashCode(), args, rewardLoaderCallbacks);
    }

    /**
     * On rc 0 it reloads and replaces the list, empties taskId, and passes the whole reward bean
     * to CommonService action 1 as the serializable "params" extra. Other codes toast the server
     * message if flagged, and a missing body shows the generic data-error toast.
     */
    private void onRewardLoaded(Loader<TaskRewardsBean> loader, TaskRewardsBean rewardBean) {
        dismissLoadingDialog();
        int rc = -1;

        try {
            rc = rewardBean.getRc();
            if (rc == 0) {
				// 重新加载并刷新页面
				reloadRequested = true;
				loadTaskList(false);

				if (!TextUtils.isEmpty(taskId)) {
					//清空记录
                    taskId = "";
				}

				Bundle bundle = new Bundle();
				bundle.putSerializable("params", rewardBean);

				CommonService.startAction1WithData(bundle);
			} else {
				if(rewardBean.getData().getShowMsg().isIsShow()) {
					ToastUtils.show(rewardBean.getData().getShowMsg().getMsg());
				}
			}
		} catch (Exception ex) {
			ToastUtils.show(R.string.str_data_exception);
			ex.printStackTrace();
		}
	}

    /**
     * Adapter for a type 2 row's sub-tasks. It keeps the list it is given by reference, either the
     * bean's own list or the collapsed copy.
     */
    private class TaskAdapter extends RecyclerView.Adapter {

        List<TaskListsBean.DataBean.TaskListBean.TasksBean> tasks = new ArrayList<>();

        /**
         * Marks the first not-done sub-task as doing on the shared beans, and never clears the
         * flag. Example: [done, not done, not done] marks index 1, and the flag stays set across
         * later rebuilds.
         */
        public TaskAdapter(List<TaskListsBean.DataBean.TaskListBean.TasksBean> tasksBeen) {
            tasks = tasksBeen;

			// 第一个未完成的任务标记为进行中
			for (int i = 0; i < tasksBeen.size(); i++) {
				if (!tasksBeen.get(i).isDone()) {
					tasksBeen.get(i).setDoing(true);
					break;
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
			return createTaskViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			bindTaskViewHolder((TaskItemViewHolder)holder, position);
		}

		@Override
		public int getItemCount() {
			return tasks.size();
		}

		public TaskItemViewHolder createTaskViewHolder(ViewGroup parent, int viewType) {
			View view = getLayoutInflater()
					.inflate(R.layout.mine_item_task_list_item, parent, false);
			return new TaskItemViewHolder(view);
		}

		public void bindTaskViewHolder(TaskItemViewHolder holder, int position) {
			final TaskListsBean.DataBean.TaskListBean.TasksBean bean = tasks.get(position);

			// 任务icon
			if(bean.isDone()) {
				holder.icon.setImageResource(bean.isReceived() ? R.drawable.mine_icon_task_received
						: R.drawable.mine_icon_task_receive);
			} else {
				holder.icon.setImageResource(R.drawable.mine_icon_task_no_rewards);
			}
			holder.tips.setText(bean.getDesc());
			// A null reward description is formatted as an empty string, not the text "null".
			holder.rewardDesc.setText(String.format(getString(R.string.mine_task_reward_desc),
					bean.getRewardDesc() != null ? bean.getRewardDesc() : ""));
			// The label's text is replaced only when a schedule is present; otherwise it keeps its
			// earlier text.
			holder.doingLabel.setVisibility(bean.isDoing() ? View.VISIBLE : View.GONE);

			// 任务进度
			if(!TextUtils.isEmpty(bean.getCurrentSchedule())) {
				holder.doingLabel.setText(Html.fromHtml(bean.getCurrentSchedule()));
			}
		}

		private class TaskItemViewHolder extends RecyclerView.ViewHolder {
			ImageView icon;
			TextView tips;
			LinearLayout giftLayout;
			TextView doingLabel;
			TextView rewardDesc;
			public TaskItemViewHolder(View itemView) {
				super(itemView);
				icon = (ImageView) itemView.findViewById(R.id.iv_icon);
				tips = (TextView) itemView.findViewById(R.id.txtId_task_tips);
				doingLabel = (TextView) itemView.findViewById(R.id.tv_task_doing);
				giftLayout = (LinearLayout) itemView.findViewById(R.id.layId_task_gift);
				rewardDesc = (TextView) itemView.findViewById(R.id.tv_task_reward_desc);
			}
		}
	}

    /**
     * Shared by both reward layouts, so each must define the iv_task_rewards_icon and
     * txtId_task_tips ids.
     */
    private class RewardViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView tips;
        public RewardViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_task_rewards_icon);
            tips = (TextView) itemView.findViewById(R.id.txtId_task_tips);
        }
    }

    /**
     * Reward list for a row. layoutType chooses the item layout: 0 for the vertical item, any
     * other value for mine_item_rewards_item.
     */
    private class RewardsAdapter extends RecyclerView.Adapter {

        private List<TaskListsBean.DataBean.TaskListBean.TasksBean.RewardsBean> rewards = new ArrayList<>();
        private int layoutType;

        public RewardsAdapter(List<TaskListsBean.DataBean.TaskListBean.TasksBean.RewardsBean> rewards, int layoutType) {
            this.rewards = rewards;
            this.layoutType = layoutType;
        }

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
			return createRewardViewHolder(parent, i);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
			bindRewardViewHolder((RewardViewHolder)holder, i);
		}

		@Override
		public int getItemCount() {
			return rewards.size();
		}

		public RewardViewHolder createRewardViewHolder(ViewGroup parent, int i) {
			int layoutId = layoutType == 0 ? R.layout.mine_item_rewards_vertical_item
					: R.layout.mine_item_rewards_item;
			return new RewardViewHolder(getLayoutInflater().inflate(layoutId, parent, false));
		}

		public void bindRewardViewHolder(RewardViewHolder holder, int position) {
			TaskListsBean.DataBean.TaskListBean.TasksBean.RewardsBean bean = rewards.get(position);
			// ImageLoader fetches the reward picture from its URL into the icon view.
			ImageLoader.loadImage(TaskListActivity.this, bean.getPicUrl(), holder.icon);
			holder.tips.setText(bean.getDesc());
		}
	}

	// 每隔一段时间刷新一次列表
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Posted on a main-looper handler, so the refresh and loader restart run on the UI thread. It
	 * goes through refreshListener, which requests a silent replacing reload.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			refreshListener.onRefresh(true);
		}
	};

    /**
     * Any pending run is removed first, so at most one is queued. The config delay is in seconds,
     * e.g. 30 gives 30000 ms. Because every list result calls this, refreshing repeats for as long
     * as loads keep finishing.
     */
    private void scheduleAutoRefresh() {
        handler.removeCallbacks(refreshRunnable);
		long delayMillis = AdConfigCache.getListRefreshDelayTime() * 1000;
		handler.postDelayed(refreshRunnable, delayMillis);
	}

    /**
     * Cancels the queued auto refresh so no reload fires while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Looks up the header views on each call and keeps them in fields for onActivityResult. The
     * header shows only when logged in with a non-zero count, and its click passes the current
     * count to the unlocked-MOD page.
     */
    private void updateModHeader(int modCount, boolean isLogin) {
		modHeaderLayout = (LinearLayout) findViewById(R.id.ll_mine_task_mod_header);
		modHeaderLayout.setVisibility(isLogin && modCount != 0 ? View.VISIBLE : View.GONE);
		modHeaderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转至已解锁的MOD界面
				TaskUnlockedModActivity.start(TaskListActivity.this, modCount);
			}
		});
		modCountView = (TextView) findViewById(R.id.tv_task_mod_count);
		modCountView.setText(String.format(getString(R.string.mine_task_mod_count_prompt),
				String.valueOf(modCount)));
	}

	// 接收已解锁的MOD列表返回的已解锁MOD总数
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an unlock returns data (result 10008); leaving the MOD page without one returns none.
		// updateModHeader has run already, so modCountView and modHeaderLayout are set. A
		// returned count of 0 hides the header.
		if (requestCode == 10009 && resultCode == 10008 && data != null) {
			int modCount = data.getIntExtra("mod_count", 0);
			if (modCount != 0) {
				modCountView.setText(String.format(getString(R.string.mine_task_mod_count_prompt),
						String.valueOf(modCount)));
			} else {
				modHeaderLayout.setVisibility(View.GONE);
			}
		}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Used only by refreshRunnable; refreshView has its own listener. A refresh here behaves like
     * a pull-down: reloadRequested is set and no loading overlay is shown.
     */
    private XRefreshView.SimpleXRefreshListener refreshListener = new XRefreshView.SimpleXRefreshListener() {
		@Override
		public void onLoadMore(boolean pullToRefresh) {
			super.onLoadMore(pullToRefresh);
		}

		@Override
		public void onRefresh(boolean pullToRefresh) {
			super.onRefresh(pullToRefresh);
			reloadRequested = true;
			loadTaskList(false);
		}
	};
}
