/*
 * Robolectric tests of the launch flow: the SplashActivity permission request and its delayed
 * hand-off, the ChooseSexActivity choice, and the MainActivity tabs and back-press exit. Each test
 * sets the state that screens read at start (the SettingsStore "isRecommend" flag,
 * MyApplication.sex, granted permissions) before it launches. It then moves the main looper's
 * clock with idleFor so that posted delays run, and it follows each started intent with
 * followStarted. The timing checks bound the splash delay to more than 1500 ms and at most 2100
 * ms.
 */
package com.obmeria.zdmfxs.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.obmeria.zdmfxs.AppTest;
import com.obmeria.zdmfxs.MyApplication;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.network.ApiRequests;
import com.obmeria.zdmfxs.ui.activity.ChooseSexActivity;
import com.obmeria.zdmfxs.ui.activity.MainActivity;
import com.obmeria.zdmfxs.ui.activity.SplashActivity;
import com.obmeria.zdmfxs.ui.fragment.BookSelfFragment;
import com.obmeria.zdmfxs.ui.fragment.BookStoreFragment;
import com.obmeria.zdmfxs.ui.fragment.CategoryFragment;
import com.obmeria.zdmfxs.ui.fragment.ShuJiFragment;
import com.obmeria.zdmfxs.utils.SettingsStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.os.Looper;
import android.support.v4.app.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash, the reader preference and the main tabs. */
public class LaunchTest extends AppTest {

    /**
     * No permission is granted here, so the splash requests them and the permission screen starts.
     * Denying them shows a toast, yet the splash still moves on once its delay passes.
     */
    @Test
    public void firstRunAsksPermissionsThenOpensPreferenceAfterTwoSeconds() {
        pointSettingsAt("http://127.0.0.1:9/"); // no server reachable
        SplashActivity splash = launch(SplashActivity.class, null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(request);
        // The system's permission screen is the first thing started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        // Four results, all denied, one for each of the four permissions that the splash is
        // expected to request.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请开启手机相关权限", ShadowToast.getTextOfLatestToast());

        // The back key returns true, so the splash consumes it. The checks below show that the
        // press neither finishes the splash nor cancels the hand-off that is pending.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // 1500 ms of looper time is not enough for the hand-off, so nothing has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // 600 ms more makes 2100 ms in all, which passes the delay. The posted start runs and the
        // splash finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Activity next = followStarted(splash);
        assertTrue(next instanceof ChooseSexActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void android6AsksThePermissionsToo() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is set through reflection. The saved value is restored
        // in finally so that later tests see the real level. At level M both the splash and
        // MainActivity request permissions.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            assertNotNull(shadowOf(launch(SplashActivity.class, null)).getLastRequestedPermission());
            assertNotNull(shadowOf(launch(MainActivity.class, null)).getLastRequestedPermission());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void recommendedRunOpensMainActivity() {
        // With "isRecommend" set and all four permissions granted beforehand, the splash requests
        // nothing and after its delay opens MainActivity instead of ChooseSexActivity.
        SettingsStore.getInstance().putBoolean("isRecommend", true);
        shadowOf(MyApplication.getInstance()).grantPermissions(SPLASH_PERMISSIONS);
        SplashActivity splash = launch(SplashActivity.class, null);
        assertNull(shadowOf(splash).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(followStarted(splash) instanceof MainActivity);
    }

    @Test
    public void choosingWomanOpensMainWithSex36() {
        // Starting from "35" means the "36" checked below can only come from the click.
        MyApplication.sex = "35";
        ChooseSexActivity choose = launch(ChooseSexActivity.class, null);
        // A click on layout_tab_nv shows cv_tab_nv and makes cv_tab_nan INVISIBLE, so the two
        // marks keep their space in the layout.
        choose.findViewById(R.id.layout_tab_nv).performClick();
        assertEquals(View.VISIBLE, choose.findViewById(R.id.cv_tab_nv).getVisibility());
        assertEquals(View.INVISIBLE, choose.findViewById(R.id.cv_tab_nan).getVisibility());
        choose.findViewById(R.id.tv_confirm).performClick();
        assertEquals("36", MyApplication.sex);
        assertTrue(followStarted(choose) instanceof MainActivity);
        assertTrue(choose.isFinishing());
    }

    @Test
    public void mainTabsShowTheirFragmentsAndBackTwiceExits() throws Exception {
        final MainActivity main = launch(MainActivity.class, null);
        // Categories are loaded at start while "isRecommend" is false.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final String[] name = {null};
                // An anonymous class can capture only final locals, so the callback writes into a
                // one-element array. The poll returns true only if the name was delivered before
                // call() returned; otherwise waitFor tries again.
                ApiRequests.loadCategoryName("1", new ApiRequests.CategoryNameCallback() {
                    @Override
                    public void onCategoryName(String categoryName) {
                        name[0] = categoryName;
                    }
                });
                return name[0] != null;
            }
        });
        int[] tabs = {R.id.iv_shujia, R.id.iv_shucheng, R.id.iv_fenlei, R.id.iv_shuji};
        int[] checked = {R.drawable.tabbar_shujia_checked, R.drawable.tabbar_shucheng_checked,
                R.drawable.tabbar_fenlei_checked, R.drawable.tabbar_shuji_checked};
        Class<?>[] fragments = {BookSelfFragment.class, BookStoreFragment.class, CategoryFragment.class,
                ShuJiFragment.class};
        // Each pass clicks one tab and then checks all four. Exactly the clicked tab's icon must
        // come from its checked drawable, and only the fragment class at the same index may be
        // visible.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            // Idling lets the fragment transaction and icon updates that the click posted run
            // before anything is checked.
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < tabs.length; j++) {
                ImageView icon = main.findViewById(tabs[j]);
                // The drawable's source resource id is compared, so the check is true only for
                // icon j == i. For example, after clicking iv_fenlei (i = 2) only
                // tabbar_fenlei_checked matches.
                assertEquals(i == j, shadowOf(icon.getDrawable()).getCreatedFromResId() == checked[j]);
            }
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                assertEquals(fragments[i].isInstance(fragment), fragment.isVisible());
            }
        }
        // The first back press is consumed and only shows the toast below. The second press, sent
        // while that toast's window is still open, finishes the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
        assertEquals("再按下返回键退出程序", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /**
     * The order matches the four grant results in the first test. The same four are granted up
     * front so that the splash skips its request.
     */
    private static final String[] SPLASH_PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
}
