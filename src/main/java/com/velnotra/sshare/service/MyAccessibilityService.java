/*
 * Carries out touches and system keys sent by a peer on this device, using the accessibility
 * gesture API. Once the system connects this accessibility service, it binds to BusinessService
 * and registers itself through the returned binder, so the business side can call controlScreen
 * and systemEvent. Unbinding deregisters it. Touches arrive as separate DOWN, MOVE and UP events.
 * The strokes map links them so each event dispatches a short segment that continues the previous
 * stroke of the same pointer id.
 */
package com.velnotra.sshare.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Path;
import android.os.Build;
import android.os.IBinder;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.RequiresApi;

import com.velnotra.sshare.data.PointerChangeInfo;
import com.velnotra.sshare.data.TouchInfo;
import com.velnotra.sshare.data.TouchInfoAndStrokeDescriptionInfo;
import com.velnotra.sshare.data.type.TouchType;

import java.util.HashMap;
import java.util.Map;

/**
 * 反向控制：把对端发来的触摸和系统按键在本机执行
 */
public class MyAccessibilityService extends AccessibilityService {

    /**
     * Non-null only between a completed binding to BusinessService and unbind or disconnect.
     */
    private BusinessService.BusinessServiceBind businessServiceBind;

    /**
     * 每个手势（按 PointerChangeInfo.id）最近一次的触摸和笔画，后续的 MOVE、UP 接着这一笔继续
     */
    private final Map<Integer, TouchInfoAndStrokeDescriptionInfo> strokes = new HashMap<>();

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on BusinessService's binder being a BusinessServiceBind;
            // registration happens here rather than in onServiceConnected() below, because the
            // binder only exists once this callback runs.
            businessServiceBind = (BusinessService.BusinessServiceBind) service;
            businessServiceBind.addAccessibilityService(MyAccessibilityService.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            businessServiceBind = null;
        }
    };

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // BIND_AUTO_CREATE starts BusinessService if it is not already running.
        bindService(new Intent(this, BusinessService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Deregistering and unbinding happen only if a binder was received; if the binding was
        // requested but never connected, both are skipped.
        if (businessServiceBind != null) {
            businessServiceBind.removeAccessibilityService();
            unbindService(serviceConnection);
            businessServiceBind = null;
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * 执行一次触摸：DOWN 开始一笔，MOVE 接着画，UP 结束这一笔
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void controlScreen(TouchInfo touchInfo) {
        PointerChangeInfo pointer = touchInfo.getPointerChangeInfo();
        // A DOWN always starts a new stroke, even if an earlier stroke for the same id was never
        // ended by an UP. A MOVE or UP with no stored stroke also starts fresh.
        TouchInfoAndStrokeDescriptionInfo last = touchInfo.getTouchType() == TouchType.DOWN ? null : strokes.get(pointer.getId());
        Path path = new Path();
        // A fresh stroke lasts 1 ms. A continuation lasts the time since the previous event, e.g.
        // previous 120 and current 150 give 30 ms. It is clamped to at least 1 because
        // StrokeDescription rejects durations that are not positive.
        long duration = 1;
        if (last == null) {
            // A fresh stroke is a segment from the point to itself, so a lone DOWN marks a single
            // spot.
            path.moveTo(pointer.getX(), pointer.getY());
        } else {
            PointerChangeInfo from = last.getTouchInfo().getPointerChangeInfo();
            // continueStroke needs the new path to start where the previous segment ended, so the
            // path begins at the stored point.
            path.moveTo(from.getX(), from.getY());
            duration = Math.max(1, pointer.getDuration() - from.getDuration());
        }
        path.lineTo(pointer.getX(), pointer.getY());
        // DOWN and MOVE leave the stroke open so the next event can continue it; only UP closes
        // it.
        boolean willContinue = touchInfo.getTouchType() != TouchType.UP;
        GestureDescription.StrokeDescription stroke = last == null
                ? new GestureDescription.StrokeDescription(path, 0, duration, willContinue)
                : last.getStrokeDescription().continueStroke(path, 0, duration, willContinue);
        // UP drops the entry, so the same pointer id can start a new stroke later.
        if (willContinue) {
            strokes.put(pointer.getId(), new TouchInfoAndStrokeDescriptionInfo(touchInfo, stroke));
        } else {
            strokes.remove(pointer.getId());
        }
        // Each event is dispatched as its own one-stroke gesture, with no result callback, so a
        // rejected gesture goes unnoticed.
        dispatchGesture(new GestureDescription.Builder().addStroke(stroke).build(), null, null);
    }

    /**
     * 系统按键：0 主页，1 返回，2 最近任务
     */
    public void systemEvent(Integer event) {
        // Unboxing the Integer means a null event throws NullPointerException; values other than
        // 0, 1 and 2 do nothing.
        switch (event) {
            case 0:
                performGlobalAction(GLOBAL_ACTION_HOME);
                break;
            case 1:
                performGlobalAction(GLOBAL_ACTION_BACK);
                break;
            case 2:
                performGlobalAction(GLOBAL_ACTION_RECENTS);
                break;
            default:
                break;
        }
    }
}
