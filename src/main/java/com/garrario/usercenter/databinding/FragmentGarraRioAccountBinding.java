/*
 * Wraps the root LinearLayout of the fragment_lan_root_account layout together with three child
 * views, one image view and two text views, so callers reach them as typed fields instead of
 * looking them up again. A caller either inflates the layout through one of the inflate overloads,
 * both of which end in bind, or passes an already inflated view straight to bind. bind looks up
 * each child by id in a fixed order and builds the instance only when all three are found;
 * otherwise it throws with the resource name of the first id it could not find.
 */
package com.garrario.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrario.usercenter.R;

public final class FragmentGarraRioAccountBinding implements ViewBinding{
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivEnd;

    @NonNull
    public final TextView tvCancel;

    @NonNull
    public final TextView tvSubmit;

    private FragmentGarraRioAccountBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivEnd,
                                          @NonNull TextView tvCancel, @NonNull TextView tvSubmit) {
        this.rootView = rootView;
        this.ivEnd = ivEnd;
        this.tvCancel = tvCancel;
        this.tvSubmit = tvSubmit;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentGarraRioAccountBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the new root is left detached and the inflater has no
        // container to build layout params from.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentGarraRioAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while attachToParent is false lets the inflater create layout params for
        // the root from parent, and leaves the attaching to the explicit addView below.
        View root = inflater.inflate(R.layout.fragment_lan_root_account, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentGarraRioAccountBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup, so when a lookup returns null the break leaves id
        // holding exactly the id that was not found.
        missingId:
        {
            id = R.id.iv_end;
            ImageView ivEnd = ViewBindings.findChildViewById(rootView, id);
            if (ivEnd == null) {
                break missingId;
            }

            id = R.id.tv_cancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            id = R.id.tv_submit;
            TextView tvSubmit = ViewBindings.findChildViewById(rootView, id);
            if (tvSubmit == null) {
                break missingId;
            }

            // The cast requires the bound root to be a LinearLayout; any other root type throws
            // ClassCastException.
            return new FragmentGarraRioAccountBinding((LinearLayout) rootView, ivEnd, tvCancel, tvSubmit);
        }
        // Reached only through a break; getResourceName turns the numeric id into its resource
        // name, so a missing tv_cancel is reported by that name rather than as a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
