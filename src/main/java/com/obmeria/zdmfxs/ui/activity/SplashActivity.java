/*
 * Shows a launch screen that asks for storage and location permissions on Android 6.0 and up, then
 * loads a full-screen ad into a container and later forwards to the next screen. The ad error,
 * load timeout, skip and countdown-end callbacks each lead to goToNextScreen, as does any onResume
 * after the activity has stopped. goToNextScreen picks MainActivity or ChooseSexActivity from a
 * stored flag and then finishes, and its isFinishing guard stops a second call from opening
 * another screen. A main-looper handler delays the error path, and onDestroy clears it.
 */
package com.obmeria.zdmfxs.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.umeng.message.PushAgent;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.utils.PermissionHelper;
import com.obmeria.zdmfxs.utils.SettingsStore;
import com.obmeria.zdmfxs.utils.ToastUtils;

/**
 * 页面：开始屏页面
 */
public class SplashActivity  extends AppCompatActivity {
    /**
     * Minimum time the launch screen stays up on the error path. It is also passed as the third
     * argument to loadSplashAd as the load timeout.
     */
    private static final int SPLASH_TIMEOUT_MS = 2000;

    //所需权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Holds the ad's view, and onSplashAdLoad clears it before adding the ad so only one ad view
     * is inside.
     */
    private FrameLayout splashContainer;
    /**
     * Created lazily, and only on Android 6.0 and up, to check whether any of PERMISSIONS is still
     * missing.
     */
    private PermissionHelper permissionHelper;
    /**
     * Request code matched in onRequestPermissionsResult, which ignores any other code.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    private TTAdNative adNative;
    /**
     * Set just before the ad request so that onError can measure how long loading took.
     */
    private long startTime = 0;
    /**
     * Bound to the main looper so the delayed navigation posted by onError runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Becomes true on the first onStop and is never reset, so every later onResume tries to move
     * on, for example when the user comes back after leaving this screen.
     */
    public boolean wasStopped = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //统计app激活次数
        PushAgent.getInstance(this).onAppStart();
        splashContainer = (FrameLayout) this.findViewById(R.id.splash_container);

        //管理沉浸式效果
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        // Created before the permission branch because loadSplashAd needs it on every path,
        // including the immediate one.
        adNative = TTAdSdk.getAdManager().createAdNative(this);

        // Runtime permissions exist only from Android 6.0, so older versions load the ad straight
        // away.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(permissionHelper==null){
                permissionHelper = new PermissionHelper(this);
            }

            // If any listed permission is missing, the ad load waits for
            // onRequestPermissionsResult; otherwise it starts at once.
            if(permissionHelper.lacksPermissions(PERMISSIONS)){
                //6.0以上权限申请
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
            }else{
                //已经申请过权限申请。直接进行下一步SDK的加载
                loadSplashAd();
            }

        }else{
            loadSplashAd();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The granted and denied branches both load the ad, so the launch flow continues
            // either way. Only grantResults[0] is checked, and an empty array from a cancelled
            // request takes the denied branch and shows a toast.
            case REQUEST_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadSplashAd();
                } else {
                    ToastUtils.show("请开启手机相关权限");
                    loadSplashAd();
                }
            }
        }
    }

    /**
     * Requests one splash ad with deep links allowed and an accepted image size of 1080x1920. The
     * failure, timeout, skip and time-over callbacks lead to goToNextScreen, while click and show
     * only log.
     */
    private void loadSplashAd() {
        //创建开屏广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("819598636")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        startTime = System.currentTimeMillis();
        //加载开屏广告
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                Log.i("info",message);
                long endTime = System.currentTimeMillis();
                long diffTime = endTime - startTime;
                long timeout;
                // Pads the error path up to SPLASH_TIMEOUT_MS. An error after 500 ms waits 1500 ms
                // more, and one after 2500 ms moves on with no delay.
                if(diffTime>SPLASH_TIMEOUT_MS){
                    timeout = 0;
                }else{
                    timeout = SPLASH_TIMEOUT_MS - diffTime;
                }

                // Posted rather than called directly so the screen stays up for the full minimum
                // time. onDestroy removes the post if the activity goes away first.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        goToNextScreen();
                    }
                },timeout);
            }

            @Override
            @MainThread
            public void onTimeout() {
                //超时失败的时候。更新主屏幕
                Log.d("info","开屏广告加载超时");
                // Moves on at once, without the padding that onError applies.
                goToNextScreen();
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("info","开屏广告请求成功");
                if(ad != null){
                    //获取SplashView
                    View view = ad.getSplashView();
                    splashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    splashContainer.addView(view);
                    //设置SplashView的交互监听器
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {

                        // Only logs. If the user leaves this screen and returns, onStop and
                        // onResume forward through wasStopped.
                        @Override
                        public void onAdClicked(View view, int type) {
                            Log.d("info","onAdClicked");
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            Log.d("info","onAdShow");
                        }

                        // Skip and countdown end both leave the launch screen in the same way.
                        @Override
                        public void onAdSkip() {
                            Log.d("info","onAdSkip");
                            goToNextScreen();
                        }

                        @Override
                        public void onAdTimeOver() {
                            Log.d("info","onAdTimeOver");
                            goToNextScreen();
                        }
                    });
                }
            }

        }, SPLASH_TIMEOUT_MS);
    }

    /**
     * 跳转到下一个屏幕的方法
     */
    private void goToNextScreen() {
        // A second way out (ad timeout or error after onResume) must not open the next screen again.
        if (isFinishing()) {
            return;
        }
        // A missing flag reads as false and sends the user to ChooseSexActivity, while true goes
        // to MainActivity.
        boolean isRecommend = SettingsStore.getInstance().getBoolean("isRecommend", false);

        if(isRecommend){
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
        }else{
            Intent intent = new Intent(SplashActivity.this,ChooseSexActivity.class);
            startActivity(intent);
        }
        // Finishing here makes isFinishing true for every later call, which lets the guard above
        // block a second navigation.
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the same hidden-bar, white, dark-font status bar setup as onCreate each time
        // window focus changes, such as after the permission dialog closes.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).statusBarColor(R.color.white).statusBarDarkFont(true).init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only true after an onStop, so the first onResume after onCreate does nothing here.
        if (wasStopped) {
            goToNextScreen();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        wasStopped = true;
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Activity销毁时关闭掉沉浸式模式
        ImmersionBar.with(this).destroy();

        // A null token removes every pending callback, including the delayed navigation from
        // onError, so it cannot start an activity after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back presses are consumed, and KEYCODE_HOME is claimed as well; every other key gets
            // default handling.
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(keyCode,event);
    }
}
