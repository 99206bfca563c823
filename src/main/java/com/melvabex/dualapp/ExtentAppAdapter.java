/*
 * Fills a RecyclerView list of extension plugins, one row per ExtentAppInfo, and starts plugin
 * downloads from the rows. RecyclerView calls onCreateViewHolder and onBindViewHolder, which pass
 * to inflateViewHolder and bindItem. A download click first checks login and whether the target
 * app is installed in the sandbox. It then packs the plugin's fields into a Bundle through
 * startAppDownload or startScriptDownload and hands it to CommonService. The shared pageName goes
 * into every bundle and every tracked event.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.download.DownloadHelper;
import com.melvabex.dualapp.extension.activity.ExtensionDetailActivity;
import com.melvabex.dualapp.mine.activity.LoginActivity;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.dualapp.packagelauncher.bean.ExtentAppInfo;
import com.melvabex.dualapp.packagelauncher.bean.ScriptInfo;
import com.melvabex.dualapp.utils.ToastUtils;
import com.belradex.sandbox.SandboxAppManager;

import java.io.Serializable;
import java.util.List;

/**
 * The adapter is declared with a raw type, so onBindViewHolder casts each holder to
 * ExtentAppViewHolder.
 */
public class ExtentAppAdapter extends RecyclerView.Adapter {

	/**
	 * The list is used as given, and it may be null; getItemCount then reports zero rows.
	 */
	private List<ExtentAppInfo> apps;

	private Context context;
	private String pageName;
	private ExtentAppInfo selectedApp;

	public ExtentAppAdapter(Context context,String pageName,List<ExtentAppInfo> apps) {
		this.context = context;
		this.pageName = pageName;
		this.apps = apps;
	}

	// 应用插件放在downloadType为1
	private void startAppDownload(final ExtentAppInfo info) {
		// Builds the download request for an app-type plugin, whose downloadType is 1. isTrial is
		// always 0 here, and isBuy comes from the hasBought flag.
		Bundle bundle = new Bundle();
		bundle.putString("extId", info.extId + "");
		bundle.putInt("verCode",info.verCode);
		bundle.putString("name", info.name);

		bundle.putInt("downloadType", 1); // 表示应用插件
		bundle.putString("appPkgName", info.appPkgName);
		// The installed version of the target app is looked up inside the sandbox and sent as
		// appVerCode alongside the plugin's own verCode.
		PackageInfo packageInfo = SandboxAppManager.getInstalledPackageInfo(MyApp.getApp(), info.appPkgName);

		// 没有安装目标应用，就不下载
		if (packageInfo != null) {
			bundle.putInt("appVerCode",packageInfo.versionCode);
		} else {
			// If the target app is not installed, it returns before anything is sent and without
			// reporting an event.
			return;
		}

		bundle.putString("pageName", pageName);
		bundle.putInt("authLevel", info.authLevel);

		bundle.putInt("price",info.price);
		bundle.putInt("status",info.status);
		bundle.putSerializable("imgs",(Serializable)info.imgs);
		bundle.putString("desc",info.description);
		bundle.putInt("isBuy", info.hasBought? 1 : 0);
		bundle.putInt("isTrial", 0);
		bundle.putString("author", info.author);

		// CommonService is called only after every key is set, so the receiver gets a complete
		// bundle.
		CommonService.startAction3WithData(bundle);

		// 事件上报
		AdEventReporter.trackPageParam("click_download_extension_app", pageName, info.extId + "");
	}

	// 脚本插件放在downloadType为3
	private void startScriptDownload(final ScriptInfo info) {
		// Does the same as startAppDownload for a script plugin, with downloadType 3. It also
		// takes isBuy and isTrial straight from ScriptInfo, and it sends no imgs.
		Bundle bundle = new Bundle();
		bundle.putString("extId", info.extId + "");
		bundle.putInt("verCode",info.verCode);
		bundle.putString("name", info.name);
		bundle.putInt("downloadType", 3); // 表示脚本插件
		bundle.putString("appPkgName", info.appPkgName);
		PackageInfo packageInfo = SandboxAppManager.getInstalledPackageInfo(context, info.appPkgName);
		// 没有安装目标应用，就不下载
		if (packageInfo != null) {
			bundle.putInt("appVerCode", packageInfo.versionCode);
		} else {
			return;
		}
		bundle.putString("pageName", pageName);
		bundle.putInt("authLevel", info.authLevel);

		bundle.putInt("status",info.status);
		bundle.putString("desc",info.description);
		bundle.putInt("isBuy", info.isBuy);
		bundle.putInt("isTrial", info.isTrial);
		bundle.putInt("price", info.price);
		bundle.putString("author", info.author);

		CommonService.startAction3WithData(bundle);
		// 事件上报
		AdEventReporter.trackPageParam("click_download_extension_app", pageName, info.extId + "");
	}


	public ExtentAppViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		// The view is inflated with a null parent, so it is not attached here; RecyclerView adds
		// it to the list itself.
		final View convertView = View.inflate(context, R.layout.extension_more_extent_info_item_layout, null);
		final ExtentAppViewHolder holder = new ExtentAppViewHolder(convertView);

		return holder;
	}

	public void bindItem(final ExtentAppViewHolder holder, int position) {
		// A row is bound from the item at the same position in apps.
		final ExtentAppInfo info = apps.get(position);
		holder.titleView.setText(info.name);

        // The badge shows official production for authLevel 2, certification for authLevel 1, and
        // the no-certification icon for any other value.
        int drawableId = R.drawable.game_launcher_no_certification;
        if (info.authLevel == 2) {
            drawableId = R.drawable.game_launcher_offictial_production;
        } else if (info.authLevel == 1) {
            drawableId = R.drawable.game_launcher_offictial_certification;
        }
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For authLevel 1, the toast text says the plugin passed checking only when status
                // is also 1; otherwise it falls back to unknown source.
                String content = context.getResources().getString(R.string.game_launcher_unknown_source);
                if (info.authLevel == 2) {
                    content = context.getResources().getString(R.string.game_launcher_example_applet);
                } else if (info.authLevel == 1 && info.status ==1) {
                    content = context.getResources().getString(R.string.game_launcher_pass_checked);
                }
                ToastUtils.show(content);
            }
        });

		if (info.isDownload) {  // 是否下载过
			// For a plugin already downloaded, the file path is read again from its download task,
			// and the button is disabled.
			info.filePath = DownloadHelper.getTask(info.extId + "").getPath(); // 重新获取任务的filePath
			holder.downloadButton.setEnabled(false);
		} else {
			holder.downloadButton.setEnabled(true);
			holder.downloadButton.setTag(info);
		}

		// Example: price 50 and not bought gives "50积分", price 0 gives "下载", and a downloaded
		// plugin gives "已下载" whatever its price.
		holder.downloadButton.setText(info.isDownload ? "已下载" :((info.price != 0 && !info.hasBought) ? info.price +"积分" : "下载"));

		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断是否登录
				if (!AppUserConfig.getInstance().isAppIsLogin()) {
					// A user who is not logged in is sent to LoginActivity, and no download
					// starts.
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else if (SandboxAppManager.getInstalledPackageInfo(context, info.appPkgName) == null) {
					// The download methods start nothing for an app missing from the sandbox.
					ToastUtils.show("对应的应用没有安装");
				} else {
					ToastUtils.show(" 正在下载,请稍后...");
					// The button is disabled to block repeated taps while the request is being
					// handed off.
					holder.downloadButton.setEnabled(false); // 设置不可用, 并且设置文本
					holder.downloadButton.setText("下载中");

					// After 1500 ms the button is enabled again, but its text stays "下载中" until
					// the row is bound again.
					holder.downloadButton.postDelayed(new Runnable() {
						@Override
						public void run() {
							holder.downloadButton.setEnabled(true);
						}
					}, 1500);

					selectedApp = info;
					if (info.type == ExtentAppInfo.TYPE_MOD) { // 应用插件
						startAppDownload(info);
					} else { // 脚本插件
						// A script-type plugin downloads only the first entry of scriptList.
						startScriptDownload(info.scriptList.get(0));
					}
				}
			}
		});


		// 应用截图列表不显示
		holder.picsList.setVisibility(View.GONE);

		holder.descriptionView.setText(info.description);

		ImageLoader.loadImage(context, info.author_url, holder.avatarView,
				R.drawable.mine_account_default, R.drawable.mine_account_default);
		if (TextUtils.isEmpty(info.author)) {
			// INVISIBLE is used instead of GONE so the author line keeps its space in the row
			// layout.
			holder.authorView.setVisibility(View.INVISIBLE);
		} else {
			holder.authorView.setVisibility(View.VISIBLE);
			holder.authorView.setText(Html.fromHtml(String.format(context.getString(R.string.game_launcher_extent_app_author), info.author)));
		}

		holder.detailButton.setText(info.status == 1 ? "查看详情" : "已下架");
		holder.detailButton.setTextColor(info.status == 1 ? 0xFF7EAEFF : 0xFFBCBCBC);
		// When status is not 1, the listener is set to null, which also clears a listener left on
		// a recycled holder from an earlier row.
		holder.detailButton.setOnClickListener(info.status == 1 ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExtensionDetailActivity.start(context, info.extId);

				AdEventReporter.trackPageParam("jump_extension_detail", pageName, info.extId + "");
			}
		} : null);  // 如果下架Listener就是null
	}



	@Override
	public int getItemCount() {
		return apps == null ? 0 : apps.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever makes ExtentAppViewHolder instances.
		bindItem((ExtentAppViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}



	/**
	 * Looks up each child view once, when the holder is built, so binding can reuse them without
	 * searching the layout again.
	 */
	public static class ExtentAppViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView; // 标题
		public TextView downloadButton;  //下载
		public RecyclerView picsList; // 图片列表
		public TextView descriptionView; // 描述
		public ImageView avatarView;  // 头像
		public TextView authorView;   // 作者

		public TextView detailButton; // 详情


		// 构造函数
		public ExtentAppViewHolder(View convertView) {
			super(convertView);

			// 初始化视图
			titleView = (TextView)convertView.findViewById(R.id.tv_extent_app_title);
			downloadButton = (TextView)convertView.findViewById(R.id.tv_plugin_download);
			picsList = (RecyclerView)convertView.findViewById(R.id.rv_plugin_pics);
			descriptionView = (TextView)convertView.findViewById(R.id.tv_plugin_description);
			avatarView = (ImageView)convertView.findViewById(R.id.iv_avator);
			authorView = (TextView)convertView.findViewById(R.id.tv_plugin_author);
			detailButton = (TextView) convertView.findViewById(R.id.tv_plugin_detail);
		}
	}
}
