/*
 * Document picker activity with five tabs, each a FileSelectTypeListFragment for one file type,
 * paged by a ViewPager tied to a TabLayout. Callers start it with
 * startSelectDocsActivityForResult. A file chosen in a tab comes back when that fragment sets this
 * activity's result with FILE_SELECT_CODE and finishes it. While it is alive, the current instance
 * is reachable through getInstance. The menu item shows the selected-file count against a maximum
 * of 1.
 */
package com.velnotra.sshare.activity.smartscreen.fileselect;

import android.app.Activity;
import android.content.Intent;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ess.filepicker.adapter.FragmentPagerAdapter;
import com.ess.filepicker.model.EssFile;
import com.ess.filepicker.model.FileScanActEvent;
import com.google.android.material.tabs.TabLayout;
import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BusinessActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FileSelectActivity extends BusinessActivity implements ViewPager.OnPageChangeListener {
    public static final int FILE_SELECT_CODE = 8963;
    public static final String RESULT_FILE_SELECT_KEY = "keyOfFileSelectResult";
    public String TAG = "FileSelectActivity";


    /**
     * 所有已经选择好的文件
     */
    private final ArrayList<EssFile> mSelectedFileList = new ArrayList<>();

    /**
     * 已选数量菜单项
     */
    private MenuItem mCountMenuItem;
    /**
     * Static reference set in initView and cleared when that instance is destroyed.
     */
    private static FileSelectActivity mInstance;

    public static void startSelectDocsActivityForResult(Activity activity) {
        Intent intent = new Intent(activity, FileSelectActivity.class);
        activity.startActivityForResult(intent, FILE_SELECT_CODE);
    }

    public static FileSelectActivity getInstance() {
        return mInstance;
    }

    @Override
    public void initView() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Replaces the current thread's policy with one that permits everything; this stays in
        // effect for the thread after this activity ends.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        mInstance = this;

        //ViewPager 设置适配器
        ViewPager vpSelectFileByScan = findViewById(R.id.vp_select_file_scan);
        //设置TabLayout
        TabLayout tablSelectFileScan = findViewById(R.id.tabl_select_file_scan);
        tablSelectFileScan.setTabGravity(TabLayout.GRAVITY_CENTER);
        tablSelectFileScan.setTabMode(TabLayout.MODE_SCROLLABLE);

        findViewById(R.id.ll_back_main).setOnClickListener(v -> finish());

        // The two lists are matched by index. Every fragment gets isSingle true, maxCount 1,
        // sortType 2 and loader id i + 3, so Word is 3 and PDF is 7. Each fragment uses
        // currentItem + 3 to recognise its own tab in sort events.
        List<String> tabTitle = Arrays.asList("Word", "Excel", "PPT", "TXT", "PDF");
        List<String> fileTypeTitle = Arrays.asList("DOCX", "XLSX", "PPT", "TXT", "PDF");
        List<Fragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < fileTypeTitle.size(); i++) {
            fragmentList.add(FileSelectTypeListFragment.newInstance(fileTypeTitle.get(i), true, 1, 2, i + 3));
        }

        vpSelectFileByScan.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), fragmentList, tabTitle));

        tablSelectFileScan.setupWithViewPager(vpSelectFileByScan);
        // With five pages the limit is 4, so every tab fragment stays alive.
        vpSelectFileByScan.setOffscreenPageLimit(fragmentList.size() - 1);
        vpSelectFileByScan.addOnPageChangeListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_file_by_scan;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static is cleared only if it still points at this instance, so a newer picker's
        // reference set in its initView is not wiped when an older one is destroyed.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browse_menu, menu);
        mCountMenuItem = menu.findItem(R.id.browser_select_count);
        // The count title is formatted from the current list size and a fixed maximum of 1, e.g.
        // "0" and "1" on a fresh screen.
        mCountMenuItem.setTitle(
                String.format(getString(R.string.selected_file_count),
                        String.valueOf(mSelectedFileList.size()),
                        String.valueOf(1))
        );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // A tap with an empty list does nothing. Otherwise it sets RESULT_OK with the list under
        // "extra_result_selection" but leaves the activity open.
        if (id == R.id.browser_select_count) {
            if (mSelectedFileList.isEmpty()) {
                return true;
            } else {
                //发送选择结果
                Intent result = new Intent();
                result.putParcelableArrayListExtra("extra_result_selection", mSelectedFileList);

                setResult(Activity.RESULT_OK, result);
            }
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Posts the remaining allowance, 1 minus the selected count; with nothing selected it
        // posts 1.
        EventBus.getDefault().post(new FileScanActEvent(1 - mSelectedFileList.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void updateRemoteDevice() {
        super.updateRemoteDevice();
        finish();
    }


}
