package com.melvabex.dualapp;
public class MyApp extends android.app.Application { static MyApp app; public static MyApp getApp(){return app;} public int getCurrentVUid(){return 0;} public static int systemWidth, systemHeight; }
