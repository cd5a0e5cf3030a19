package com.garrario.usercenter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the library's fragments: gives them the application context (ToastUtils keeps the first
 * one it gets) and the fragment itself for NavHostFragment.findNavController, both set on attach.
 */
public class BaseFragment extends Fragment {

    protected Context context;

    protected Fragment fragment;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context.getApplicationContext();
        this.fragment = this;
    }
}
