/*
 * Runs shell commands: through su for root commands and display size changes, or directly with the
 * output logged. Each call starts its own process and waits for it to exit.
 */
package com.velnotra.sshare.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class AdbShellUtils {
    private static final String TAG = "ComUtility";

    /**
     * 获取root权限
     */
    public static boolean rootCommand(String command) {
        Process process = null;
        DataOutputStream os = null;
        try {
            // The command and then exit are fed to su's standard input, so the command runs in the
            // root shell; the result is true only when su exits with 0, and any exception gives
            // false.
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            if (process.waitFor() != 0) {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "获取root权限失败： " + e.getMessage());
            return false;
        }
        Log.d(TAG, "获取root权限成功");
        return true;
    }

    public static void execCommand(String command) throws IOException {
        // Runtime.exec(String) splits on whitespace and starts the program without a shell, so
        // pipes, redirects and quotes are not interpreted.
        Process proc = Runtime.getRuntime().exec(command); //这句话就是shell与高级语言间的调用
        // 如果有参数的话可以用另外一个被重载的exec方法
        // 实际上这样执行时启动了一个子进程,它没有父进程的控制台
        // 也就看不到输出,所以我们需要用输出流来得到shell执行后的输出
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    proc.getInputStream()));
            StringBuffer stringBuffer = new StringBuffer();
            String line = null;
            while ((line = in.readLine()) != null) {
                stringBuffer.append(line + "-");
            }
            // Output lines are joined with '-'; a nonzero exit or an interrupted wait is only
            // logged, and only an IOException from starting the process reaches the caller.
            Log.d(TAG, "****" + stringBuffer.toString());
            // 先读完输出再等待退出，否则输出填满管道时子进程与这里互相等待
            if (proc.waitFor() != 0) {
                Log.d(TAG, "exit value = " + proc.exitValue());
            }
        } catch (InterruptedException e) {
            Log.d(TAG, "InterruptedException==" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     *
     *  wm size 768x1280    // 设置分辨率
     *
     * @param isReSet 是否复位
     */
    public static void setSize(String newWidth, String newHeight, boolean isReSet) {
        Runtime runtime = Runtime.getRuntime();
        Process proc = null;
        try {
            // Width 768 and height 1280 send 'wm size 768x1280'; the exit code is only logged and
            // IOExceptions are printed, not thrown.
            proc = runtime.exec("su");
            DataOutputStream os = new DataOutputStream(proc.getOutputStream());
            if (!isReSet) {
                // 1.设置分辨率
                String sizeCmd = "wm size " + newWidth + "x" + newHeight+" \n";
                os.writeBytes(sizeCmd);
            } else {
                // 2.恢复分辨率
                String sizeCmd = "wm size reset \n";
                os.writeBytes(sizeCmd);
            }
            os.writeBytes("exit \n");
            os.flush();
            try {
                int value = proc.waitFor();
                Log.d(TAG, "value===" + value);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
