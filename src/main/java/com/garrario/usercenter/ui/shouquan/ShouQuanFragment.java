package com.garrario.usercenter.ui.shouquan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrario.usercenter.BaseFragment;
import com.garrario.usercenter.databinding.FragmentShouquanBinding;

/**
 * Authorisation page (destination ShouQuanFragment), opened from the login page; it only shows its
 * layout.
 */
public class ShouQuanFragment extends BaseFragment {

    private FragmentShouquanBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentShouquanBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
