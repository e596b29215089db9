/*
 * Hosts four tab fragments in one container and switches between them with hide and show rather
 * than replace. Each fragment is created the first time its tab is chosen and is kept in a field.
 * onAttachFragment fills those fields from fragments the system re-attaches, so setSelection does
 * not add duplicates. currentFragment tracks the visible tab for back-key handling: Back first
 * leaves the shelf's edit mode, and otherwise needs two presses within three seconds to finish. At
 * start the activity also requests missing runtime permissions and, unless a stored flag is set,
 * starts a category load.
 */
package com.obmeria.zdmfxs.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.network.ApiRequests;
import com.obmeria.zdmfxs.ui.fragment.BookSelfFragment;
import com.obmeria.zdmfxs.ui.fragment.BookStoreFragment;
import com.obmeria.zdmfxs.ui.fragment.CategoryFragment;
import com.obmeria.zdmfxs.ui.fragment.ShuJiFragment;
import com.obmeria.zdmfxs.utils.PermissionHelper;
import com.obmeria.zdmfxs.utils.SettingsStore;
import com.obmeria.zdmfxs.utils.ToastUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Matched in onRequestPermissionsResult to pick out the answer to this request.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1;
    /**
     * Requested together as one batch whenever any of them is missing.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public ImageView shelfTab;
    public ImageView storeTab;
    public ImageView categoryTab;
    public ImageView collectionTab;
    private BookSelfFragment bookSelfFragment;
    private BookStoreFragment bookStoreFragment;
    private CategoryFragment categoryFragment;
    private ShuJiFragment collectionFragment;
    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    private PermissionHelper permissionHelper;
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        shelfTab = (ImageView) findViewById(R.id.iv_shujia);
        storeTab = (ImageView) findViewById(R.id.iv_shucheng);
        categoryTab = (ImageView) findViewById(R.id.iv_fenlei);
        collectionTab = (ImageView) findViewById(R.id.iv_shuji);
        fragmentManager = getSupportFragmentManager();
        // Shows the shelf tab at launch; setSelection changes only fragments, not the tab icons.
        setSelection(0);
        shelfTab.setOnClickListener(this);
        storeTab.setOnClickListener(this);
        categoryTab.setOnClickListener(this);
        collectionTab.setOnClickListener(this);

        // The runtime request runs only from API level M on, and only when at least one entry in
        // PERMISSIONS is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper == null) {
                permissionHelper = new PermissionHelper(this);
            }
            if (permissionHelper.lacksPermissions(PERMISSIONS)) {
                ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS,
                        REQUEST_CODE_PERMISSIONS);
            }
        }

        // The flag defaults to false, so a setting that was never saved also triggers the load.
        if (!SettingsStore.getInstance().getBoolean("isRecommend", false)) {
            ApiRequests.loadCategories();
        }
        Log.d("BaiduMobStat", "Test DeviceId : " + StatService.getTestDeviceId(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                // Only grantResults[0], the answer for the first entry of PERMISSIONS, decides
                // whether the toast appears; an empty array, as from a cancelled request, counts
                // as refused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //已授权，无需处理
                } else {
                    //有权限没有通过，需要解决开启
                    ToastUtils.show("请开启手机相关权限");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // All four icons are reset to default first, so only the tapped tab ends up with the
        // checked icon.
        shelfTab.setImageResource(R.drawable.tabbar_shujia_default);
        storeTab.setImageResource(R.drawable.tabbar_shucheng_default);
        categoryTab.setImageResource(R.drawable.tabbar_fenlei_default);
        collectionTab.setImageResource(R.drawable.tabbar_shuji_default);
        switch (v.getId()) {
            case R.id.iv_shujia:
                shelfTab.setImageResource(R.drawable.tabbar_shujia_checked);
                setSelection(0);
                break;
            case R.id.iv_shucheng:
                storeTab.setImageResource(R.drawable.tabbar_shucheng_checked);
                setSelection(1);
                break;
            case R.id.iv_fenlei:
                categoryTab.setImageResource(R.drawable.tabbar_fenlei_checked);
                setSelection(2);
                break;
            case R.id.iv_shuji:
                collectionTab.setImageResource(R.drawable.tabbar_shuji_checked);
                setSelection(3);
                break;
        }
    }

    /**
     * Index 0 to 3 selects the shelf, store, category or collection fragment; any other index only
     * hides them all. Each call hides every fragment that exists, then adds the chosen one on
     * first use or shows it afterwards, and commits once.
     */
    private void setSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (bookSelfFragment == null) {
                    bookSelfFragment = new BookSelfFragment();
                    transaction.add(R.id.fl_container, bookSelfFragment);
                } else {
                    transaction.show(bookSelfFragment);
                }
                // currentFragment must follow the visible tab, because onKeyDown decides the Back
                // behaviour from it.
                currentFragment = bookSelfFragment;
                break;
            case 1:
                if (bookStoreFragment == null) {
                    bookStoreFragment = new BookStoreFragment();
                    transaction.add(R.id.fl_container, bookStoreFragment);
                } else {
                    transaction.show(bookStoreFragment);
                }
                currentFragment = bookStoreFragment;
                break;

            case 2:
                if (categoryFragment == null) {
                    categoryFragment = new CategoryFragment();
                    transaction.add(R.id.fl_container, categoryFragment);
                } else {
                    transaction.show(categoryFragment);
                }
                currentFragment = categoryFragment;
                break;
            case 3:
                if (collectionFragment == null) {
                    collectionFragment = new ShuJiFragment();
                    transaction.add(R.id.fl_container, collectionFragment);
                } else {
                    transaction.show(collectionFragment);
                }
                currentFragment = collectionFragment;
                break;
        }
        // commit is asynchronous; the hide, show and add steps take effect when the fragment
        // manager runs the transaction.
        transaction.commit();
    }

    /**
     * Null checks skip tabs that have not been created yet.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (bookSelfFragment != null) {
            transaction.hide(bookSelfFragment);
        }
        if (bookStoreFragment != null) {
            transaction.hide(bookStoreFragment);
        }
        if (categoryFragment != null) {
            transaction.hide(categoryFragment);
        }
        if (collectionFragment != null) {
            transaction.hide(collectionFragment);
        }
    }


    /**
     * After recreation the fragment manager re-attaches the fragments it saved while these fields
     * start out null; without this, setSelection would add a second copy. The null checks keep any
     * reference already held.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (bookSelfFragment == null && fragment instanceof BookSelfFragment) {
            bookSelfFragment = (BookSelfFragment) fragment;
        } else if (bookStoreFragment == null && fragment instanceof BookStoreFragment) {
            bookStoreFragment = (BookStoreFragment) fragment;
        } else if (categoryFragment == null && fragment instanceof CategoryFragment) {
            categoryFragment = (CategoryFragment) fragment;
        } else if (collectionFragment == null && fragment instanceof ShuJiFragment) {
            collectionFragment = (ShuJiFragment) fragment;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In shelf edit mode, Back only leaves edit mode and is consumed without starting the
            // exit timer.
            if (currentFragment instanceof BookSelfFragment && ((BookSelfFragment) currentFragment).isEditMode()) {
                ((BookSelfFragment) currentFragment).exitEditMode();
                return true;
            } else {
                // Presses at t=0 and t=2500 ms finish the activity; presses at t=0 and t=3500 ms
                // only show the toast again and restart the three-second window.
                if (System.currentTimeMillis() - lastBackPressTime < 3000) {
                    finish();
                } else {
                    Toast.makeText(this, "再按下返回键退出程序", Toast.LENGTH_LONG).show();
                    lastBackPressTime = System.currentTimeMillis();
                }
                return true;
            }

        } else {
            // Keys other than Back get the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }
}
