// Stand-in for the ess file picker's BaseFileFragment (com.ess.filepicker, not served here): a pager page that loads its list when first shown.
package com.ess.filepicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFileFragment extends Fragment {
    /** True until lazyLoad has run for the current view. */
    protected boolean isFirstLoad = true;
    private boolean isPrepared;

    public abstract int getFragmentLayout();

    /** Runs once per view, when the view exists and the page is shown. */
    protected abstract void lazyLoad();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getFragmentLayout(), container, false);
        initUI(root);
        return root;
    }

    /** Subclasses set up their views, then call this last. */
    protected void initUI(View root) {
        isPrepared = true;
        loadIfShown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfShown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPrepared = false;
        isFirstLoad = true;
    }

    private void loadIfShown() {
        if (isPrepared && getUserVisibleHint() && isFirstLoad) {
            isFirstLoad = false;
            lazyLoad();
        }
    }
}
