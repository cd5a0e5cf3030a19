/*
 * Wraps the root LinearLayout of the fragment_modify_phone_number layout together with one image
 * view and two text views as typed fields. The inflate overloads inflate the layout and pass the
 * root to bind, which can also bind a view inflated elsewhere. bind finds iv_end, tv_cancel and
 * tv_submit in that order and builds the binding only when all three exist; otherwise it throws
 * naming the first missing id.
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

public final class FragmentModifyPhoneNumberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivEnd;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvSubmit;

  private FragmentModifyPhoneNumberBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivEnd, @NonNull TextView tvCancel, @NonNull TextView tvSubmit) {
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
  public static FragmentModifyPhoneNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentModifyPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and then calling addView means the root is attached at
    // most once, while parent still shapes its layout params.
    View root = inflater.inflate(R.layout.fragment_modify_phone_number, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentModifyPhoneNumberBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the most recent lookup, which is what the code after the block
    // reports when a lookup fails.
    missingId: {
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

      // Casting to LinearLayout means a root of any other type throws ClassCastException.
      return new FragmentModifyPhoneNumberBinding((LinearLayout) rootView, ivEnd, tvCancel,
          tvSubmit);
    }
    // Reached only after a failed lookup; with tv_submit missing, for example, the message ends
    // with that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
