package com.velnotra.sshare.nsdhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velnotra.sshare.bean.NetworkChangeMessage;
import com.velnotra.sshare.utils.NetStateUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered at runtime for CONNECTIVITY_ACTION; posts a {@link NetworkChangeMessage}: 1 when a
 * network is connected, -1 when none is.
 */
public class NetworkChangeBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This receiver can be handed other actions; only connectivity changes post a message, so
        // subscribers never get a status for anything else.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        EventBus.getDefault().post(new NetworkChangeMessage(NetStateUtil.isConn(context) ? 1 : -1));
    }
}
