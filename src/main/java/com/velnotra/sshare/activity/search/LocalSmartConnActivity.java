/*
 * Hosts two connection pages in a ViewPager paired with a segmented tab bar: page 0 is search and
 * page 1 is QR scanning. Both fragments receive the SOURCE_PATH extra from the launching intent.
 * Moving to the scan page without camera permission requests it and sends the pager back to page
 * 0. The EasyPermissions callbacks then open page 1 once the permission is granted, or offer the
 * app settings screen after a permanent denial; the return from settings checks the permission
 * again before opening page 1. Tab and page are kept in step only while the network status is not
 * NETWORK_NONE.
 */
package com.velnotra.sshare.activity.search;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BusinessActivity;
import com.velnotra.sshare.data.type.NetworkStatus;
import com.velnotra.sshare.fragment.ScanSmartConnFragment;
import com.velnotra.sshare.fragment.SearchSmartConnFragment;
import com.velnotra.sshare.utils.NetUtils;
import com.velnotra.sshare.utils.ViewFindUtils;
import com.velnotra.sshare.widget.CustomNoTitleDialog;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class LocalSmartConnActivity extends BusinessActivity implements EasyPermissions.PermissionCallbacks {
    public String TAG = "LocalSmartConnActivity";
    private SegmentTabLayout mTabLayout;
    /**
     * The order matters: index 0 is search and index 1 is scan, matching mTitles and the position
     * checks below.
     */
    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    private final String[] mTitles = {"搜索智联", "扫码智联"};
    private View mDecorView;
    private ViewPager viewPager;
    //授权扫码
    private static final int SCAN_QR_CODE_REQUEST_CODE = 500;
    private static final int SCAN_QR_CODE_REQUEST_SET_CODE = 501;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_smart_conn;
    }

    @Override
    public void initView() {
        String sourcePath = getIntent().getStringExtra("SOURCE_PATH");
        SearchSmartConnFragment searchSmartConnFragment = SearchSmartConnFragment.getInstance();
        // The fragments are configured before they are added, so each page already has the source
        // path when the adapter hands it out.
        searchSmartConnFragment.setSourcePath(sourcePath);
        ScanSmartConnFragment scanSmartConnFragment = ScanSmartConnFragment.getInstance();
        scanSmartConnFragment.setSourcePath(sourcePath);
        mFragments.add(searchSmartConnFragment);
        mFragments.add(scanSmartConnFragment);

        mDecorView = getWindow().getDecorView();
        mTabLayout = ViewFindUtils.find(mDecorView, R.id.tl_3);
        LinearLayout ll_back = findViewById(R.id.ll_back_main);
        initTabs();
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTabs() {
        viewPager = ViewFindUtils.find(mDecorView, R.id.vp_2);
        // The adapter reads mFragments, so the list must be filled first, as initView does.
        viewPager.setAdapter(new LocalSmartConnActivity.MyPagerAdapter(getSupportFragmentManager()));

        mTabLayout.setTabData(mTitles);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // With no network, tapping a tab leaves the pager where it is.
                if (NetUtils.getNetworkStatus(LocalSmartConnActivity.this) != NetworkStatus.NETWORK_NONE) {
                    viewPager.setCurrentItem(position);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // When offline, swiping still changes the page but the tab bar is not updated to
                // match.
                if (NetUtils.getNetworkStatus(LocalSmartConnActivity.this) != NetworkStatus.NETWORK_NONE) {
                    mTabLayout.setCurrentTab(position);
                }
                // Example: swiping to page 1 without the camera permission shows the request and
                // moves back to page 0. Granting it then calls onPermissionsGranted, which sets
                // page 1, and this check passes.
                if (position == 1) {
                    if (!EasyPermissions.hasPermissions(LocalSmartConnActivity.this, Manifest.permission.CAMERA)) {
                        EasyPermissions.requestPermissions(LocalSmartConnActivity.this, "扫描二维码需要相机权限", SCAN_QR_CODE_REQUEST_CODE, Manifest.permission.CAMERA);
                        viewPager.setCurrentItem(0);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
        // Opens on the search page, so the camera permission check is not triggered at startup.
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on every resume because the system clears SYSTEM_UI_FLAG_HIDE_NAVIGATION after
        // user interaction.
        hideBottomUIMenu(this);
    }

    /**
     * Static, so it needs only the activity whose window is changed.
     */
    public static void hideBottomUIMenu(Activity activity) {

        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {
    }

    /**
     * Serves pages straight from mFragments, with titles taken from mTitles at the same index.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == SCAN_QR_CODE_REQUEST_CODE) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == SCAN_QR_CODE_REQUEST_CODE) {
            // Only a permanent denial shows the settings dialog; an ordinary denial leaves the
            // pager on page 0.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                CustomNoTitleDialog customNoTitleDialog = new CustomNoTitleDialog(this);
                customNoTitleDialog.setMessage("扫描二维码需要相机权限");
                customNoTitleDialog.setSureOnclickListener("前往设置", new CustomNoTitleDialog.onSureOnclickListener() {
                    @Override
                    public void onSureClick() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // The return from settings is handled in onActivityResult under
                        // SCAN_QR_CODE_REQUEST_SET_CODE.
                        startActivityForResult(intent, SCAN_QR_CODE_REQUEST_SET_CODE);
                    }
                });
                customNoTitleDialog.setCancelOnclickListener("取消", new CustomNoTitleDialog.onCancelOnclickListener() {
                    @Override
                    public void onCancelClick() {
                    }
                });
                customNoTitleDialog.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here is what makes EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_QR_CODE_REQUEST_SET_CODE) {
            // The permission is checked again because the user may have left settings without
            // granting it.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                viewPager.setCurrentItem(1);
            }
        }
    }
}
