/*
 * A base page that inflates the subclass's layout, and once the view exists, registers for
 * EventBus events and binds BusinessService through the application context; onDestroyView undoes
 * both. When the binder arrives it is kept in businessServiceBind and handed to
 * businessServiceBindSuccess. After that, each DeviceFindStatus event reads the list from
 * getRemoteConnectDevice again and passes it to updateDevices. Subclasses override these two
 * hooks, which do nothing here.
 */
package com.velnotra.sshare.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.type.DeviceFindStatus;
import com.velnotra.sshare.service.BusinessService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * A page bound to {@link BusinessService} that is told when the list of found devices changes.
 */
public abstract class BusinessFragment extends Fragment {

    protected BusinessService.BusinessServiceBind businessServiceBind;
    /**
     * Unbinding must use the same context that bound, so it is kept here rather than read again
     * when the fragment may already be detached.
     */
    private Context boundContext;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast without a check, so the bound service must return a
            // BusinessServiceBind.
            businessServiceBind = (BusinessService.BusinessServiceBind) service;
            businessServiceBindSuccess(businessServiceBind);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    protected abstract int getLayoutID();

    protected abstract void initView(View rootView);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutID(), container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        boundContext = requireContext().getApplicationContext();
        boundContext.bindService(new Intent(boundContext, BusinessService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        boundContext.unbindService(serviceConnection);
    }

    protected void businessServiceBindSuccess(BusinessService.BusinessServiceBind businessServiceBind) {
    }

    protected void updateDevices(List<DeviceInfo> devices) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceFindStatus(DeviceFindStatus status) {
        // Events that arrive before the binder connects are dropped; the list is first read on the
        // next event after that.
        if (businessServiceBind != null) {
            updateDevices(businessServiceBind.getRemoteConnectDevice());
        }
    }
}
