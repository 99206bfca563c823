/*
 * Declares a routed screen that only shows the invite-friends layout, with no views bound, no
 * listeners and nothing loaded.
 */
package com.melvabex.dualapp.mine.task.activity;

import android.os.Bundle;

import com.melvabex.dualapp.R;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.base.BaseActivity;

@RoutePath(path = "ShareTaskActivity")
public class ShareTaskActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_invitefriends_layout);
    }
}
