package com.garrario.usercenter.ui.zhang_hu_she_zhi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrario.usercenter.BaseFragment;
import com.garrario.usercenter.databinding.FragmentZhangHuSheZhiBinding;

/**
 * Account settings page (destination zhangHuSheZhiFragment), where a login ends; it only shows its
 * layout.
 */
public class ZhangHuSheZhiFragment extends BaseFragment {

    private FragmentZhangHuSheZhiBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentZhangHuSheZhiBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
