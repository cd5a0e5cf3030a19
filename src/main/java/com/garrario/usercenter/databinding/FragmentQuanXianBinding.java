/*
 * Wraps the root LinearLayout of the fragment_quan_xian layout together with its single image
 * view, ivEnd. The inflate overloads inflate the layout and pass the root to bind, which can also
 * bind an existing view. bind builds the binding when iv_end is found and otherwise throws a
 * NullPointerException naming that id.
 */
package com.garrario.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrario.usercenter.R;

public final class FragmentQuanXianBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivEnd;

  private FragmentQuanXianBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivEnd) {
    this.rootView = rootView;
    this.ivEnd = ivEnd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuanXianBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuanXianBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides only layout params here; any attaching is done by addView below, and that
    // call needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_quan_xian, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuanXianBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the only id a failure can report is iv_end.
    missingId: {
      id = R.id.iv_end;
      ImageView ivEnd = ViewBindings.findChildViewById(rootView, id);
      if (ivEnd == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new FragmentQuanXianBinding((LinearLayout) rootView, ivEnd);
    }
    // getResourceName gives the readable name of the missing id for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
