package com.melvabex.tracker;

public final class R
{
    public static final class string
    {
        public static final int app_name = 0x7f07002d;
    }

    public static final class drawable
    {
        public static final int ic_launcher = com.melvabex.dualapp.R.drawable.ic_launcher;
    }

    public static final class id
    {
        public static final int icon = com.melvabex.dualapp.R.id.icon;
        public static final int tv_name = com.melvabex.dualapp.R.id.tv_name;
    }

    public static final class layout
    {
        public static final int activity_middleware = com.melvabex.dualapp.R.layout.activity_middleware;
    }

}
