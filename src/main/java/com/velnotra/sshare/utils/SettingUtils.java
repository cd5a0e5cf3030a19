/*
 * Opens a settings screen picked from the device model or the CPU name read from /proc/cpuinfo,
 * falling back to the general system settings page, and judges whether the screen is tablet-sized.
 * enterWhiteListSetting builds its intent through getSettingIntent, which checks the cached CPU
 * name first and the model second.
 */
package com.velnotra.sshare.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;

public class SettingUtils {

    /**
     * Cache for getCpuName; an empty value means not yet read, so a read that yields nothing is
     * tried again on the next call.
     */
    private static String cpuName = "";

    /**
     * 设置白名单
     *
     * @param context
     */
    public static void enterWhiteListSetting(Context context) {
        // On models whose name contains this string no screen is opened; a short toast asks the
        // user to make the setting in system settings instead.
        if (Build.MODEL.contains("MiBOX")) {
            Toast.makeText(context, "请到系统设置页面中设置", Toast.LENGTH_SHORT).show();
        } else {
            try {
                //跳转白名单设置页面
                context.startActivity(getSettingIntent(context));
            } catch (Exception e) {//抛出异常就直接打开设置页面
                // Any exception from starting the chosen component, such as the target activity
                // not being installed, falls back to the general settings screen; NEW_TASK lets a
                // non-Activity context start it.
                context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    private static Intent getSettingIntent(Context context) {
        String cpu = SettingUtils.getCpuName();
        ComponentName componentName = null;
        // The CPU checks come before the model check, and the first match wins; with no match the
        // intent opens the general settings screen.
        if (cpu.contains("MT9950")) {
            componentName = new ComponentName("com.skyworth.setting",
                    "com.skyworth.setting.module.network.NetWorkActivity");
        } else if (cpu.contains("MT5872")) {
            componentName = new ComponentName("com.skyworth.lightsetting",
                    "com.skyworth.lightsetting.module.network.NetWorkActivity");
        } else if (android.os.Build.MODEL.contains("E55CB")){
            componentName = new ComponentName("com.cvte.maxhub.settings",
                    "com.cvte.maxhub.settings.entrance.Settings");
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (componentName != null) {
            intent.setComponent(componentName);
        } else {
            intent.setAction(Settings.ACTION_SETTINGS);
        }
        return intent;
    }

    private static String getCpuName() {
        // 取 /proc/cpuinfo 最后一行冒号后的内容
        if (cpuName.length() == 0)
            try {
                FileReader fr = new FileReader("/proc/cpuinfo");
                BufferedReader reader = new BufferedReader(fr);
                String line = "";
                String lastLine = "";
                while ((line = reader.readLine()) != null) {
                    lastLine = line;
                }
                // The limit of 2 splits only at the first colon followed by whitespace: a last
                // line Hardware\t: MT9950 gives Hardware\t and MT9950. A last line without such a
                // colon leaves the name empty.
                String[] result = lastLine.split(":\\s+", 2);
                if (result.length == 2) {
                    cpuName = result[1];
                }
            } catch (Exception e) {
                cpuName = "";
            }
        return cpuName;
    }


    /**
     * 屏幕布局为large及以上，或屏幕对角线不小于7英寸
     *
     * @param context
     * @return
     */
    public static boolean isPad(Context context) {
        boolean isLargeLayout = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        // Example below the large layout: 1920 by 1080 pixels at 320 dpi on both axes is 6 by
        // 3.375 inches, a diagonal of about 6.88, so the result is false.
        if (!isLargeLayout) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
            double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
            double screenInches = Math.sqrt(x + y);// 屏幕尺寸
            return screenInches >= 7.0;
        }
        return true;
    }

}
