/*
 * Shows whether four permission groups are granted: camera, storage read/write, fine location and
 * audio recording. It also sends the user to the system app-details settings page to change them.
 * initView binds the four status labels and the rows, then calls initPermissionsState, which
 * requests every missing group and writes each label. onResume rewrites the labels whenever the
 * screen comes back to the foreground, so a change made in system settings or a permission dialog
 * shows on return. A group counts as missing when any one of its permissions is denied.
 */
package com.velnotra.sshare.activity.my;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BaseActivity;

public class RightsListControlActivity extends BaseActivity {
    public String TAG = RightsListControlActivity.class.getSimpleName();

    private LinearLayout ll_back_main;

    /**
     * tv_value1 to tv_value4 show camera, storage, location and microphone status in that order,
     * matching the group each is checked against in initPermissionsState and onResume.
     */
    private TextView tv_value1, tv_value2
            , tv_value3, tv_value4;

    private static final int RC_APP_PERM = 125;
    private static final String[] APP_PERMISSION = {
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_LOGS,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    public void initView() {

        ll_back_main = findViewById(R.id.ll_back_main);
        ll_back_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_value1 = findViewById(R.id.tv_value1);
        tv_value2 = findViewById(R.id.tv_value2);
        tv_value3 = findViewById(R.id.tv_value3);
        tv_value4 = findViewById(R.id.tv_value4);

        // All four rows open the same app-details page, and the user picks the permission to
        // change on that system page. The rows differ only in where they sit in the layout.
        findViewById(R.id.rl_goto_camera_right_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                toSelfSetting(RightsListControlActivity.this);
            }
        });

        findViewById(R.id.rl_goto_storage_right_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                toSelfSetting(RightsListControlActivity.this);
            }
        });

        findViewById(R.id.rl_goto_localtion_right_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                toSelfSetting(RightsListControlActivity.this);
            }
        });

        findViewById(R.id.rl_goto_mic_right_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                toSelfSetting(RightsListControlActivity.this);
            }
        });


        // Runs after the four labels are bound, because it writes to them; calling it earlier
        // would dereference null fields.
        initPermissionsState();

    }

    /**
     * Both storage permissions sit in one group. For example, if READ_EXTERNAL_STORAGE is granted
     * but WRITE_EXTERNAL_STORAGE is denied, lacksPermissions returns true, a request for both is
     * issued and tv_value2 shows "去设置".
     */
    public String[] permissionsREAD = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public String[] permissionsCAMERA = {
            Manifest.permission.CAMERA
    };


    public String[] permissionsLOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    public String[] permissionsAUDIO = {
            Manifest.permission.RECORD_AUDIO,
    };






    /**
     * Every group that is missing is requested right away, all with request code 0, and its label
     * is set to "去设置".
     */
    private void initPermissionsState(){

        // No result callback is handled in this class, so the outcome of these requests appears
        // only when onResume next recomputes the labels.
        if (lacksPermissions(RightsListControlActivity.this, permissionsREAD)) {
            ActivityCompat.requestPermissions(RightsListControlActivity.this,permissionsREAD , 0);
            tv_value2.setText("去设置");
            // Black marks a missing group. Granted groups use #80000000, which is black at about
            // half alpha, so they look dimmed.
            tv_value2.setTextColor(Color.parseColor("#000000"));
        } else {
            tv_value2.setText("已开启");
            tv_value2.setTextColor(Color.parseColor("#80000000"));
        }

        if (lacksPermissions(RightsListControlActivity.this, permissionsAUDIO)) {
            ActivityCompat.requestPermissions(RightsListControlActivity.this,permissionsAUDIO , 0);
            tv_value4.setText("去设置");
            tv_value4.setTextColor(Color.parseColor("#000000"));
        } else {
            tv_value4.setText("已开启");
            tv_value4.setTextColor(Color.parseColor("#80000000"));
        }

        if (lacksPermissions(RightsListControlActivity.this, permissionsLOCATION)) {
            ActivityCompat.requestPermissions(RightsListControlActivity.this,permissionsLOCATION , 0);
            tv_value3.setText("去设置");
            tv_value3.setTextColor(Color.parseColor("#000000"));
        } else {
            tv_value3.setText("已开启");
            tv_value3.setTextColor(Color.parseColor("#80000000"));
        }

        if (lacksPermissions(RightsListControlActivity.this, permissionsCAMERA)) {
            ActivityCompat.requestPermissions(RightsListControlActivity.this,permissionsCAMERA , 0);
            tv_value1.setText("去设置");
            tv_value1.setTextColor(Color.parseColor("#000000"));
        } else {
            tv_value1.setText("已开启");
            tv_value1.setTextColor(Color.parseColor("#80000000"));
        }
    }







    /**
     * FLAG_ACTIVITY_NEW_TASK lets this static helper start the settings page from any Context, not
     * only an Activity. The "package" URI built from this app's package name selects the details
     * page for this app.
     */
    public static void toSelfSetting(Context context) {
        Intent mIntent = new Intent();
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        mIntent.setData(Uri.fromParts("package", context.getPackageName(), null));

        context.startActivity(mIntent);
    }


    /**
     * Returns true at the first denied entry and false only when every entry is granted. An empty
     * array therefore counts as fully granted.
     */
    public boolean lacksPermissions(Context context, String[] myPermissions) {
        for (String permission : myPermissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean lacksPermission(Context context, String permission) {
        // 检测该权限是否已经获取，PERMISSION_DENIED 表示无权限
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }


    @Override
    protected void initData() {

    }



    /**
     * Repeats the label logic of initPermissionsState without issuing requests. Returning from the
     * settings page or a permission dialog therefore only refreshes the display and never asks
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume====");

        if (lacksPermissions(RightsListControlActivity.this, permissionsCAMERA)) {
            tv_value1.setText("去设置");
            tv_value1.setTextColor(Color.parseColor("#000000"));
        } else {
            tv_value1.setText("已开启");
            tv_value1.setTextColor(Color.parseColor("#80000000"));
        }

        if (lacksPermissions(RightsListControlActivity.this, permissionsREAD)) {
            tv_value2.setText("去设置");
            tv_value2.setTextColor(Color.parseColor("#000000"));
        } else {
            tv_value2.setText("已开启");
            tv_value2.setTextColor(Color.parseColor("#80000000"));
        }

        if (lacksPermissions(RightsListControlActivity.this, permissionsLOCATION)) {
            tv_value3.setText("去设置");
            tv_value3.setTextColor(Color.parseColor("#000000"));
        } else {
            tv_value3.setText("已开启");
            tv_value3.setTextColor(Color.parseColor("#80000000"));
        }

        if (lacksPermissions(RightsListControlActivity.this, permissionsAUDIO)) {
            tv_value4.setText("去设置");
            tv_value4.setTextColor(Color.parseColor("#000000"));
        } else {
            tv_value4.setText("已开启");
            tv_value4.setTextColor(Color.parseColor("#80000000"));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rights_list_control;
    }

}
