/*
 * Wraps the root LinearLayout of the fragment_security_privacy layout together with one image view
 * and three text views as typed public fields. The inflate overloads inflate the layout and hand
 * the root to bind, which also serves views inflated elsewhere. bind resolves iv_end,
 * tv_open_aqpmsd, tv_open_fingerprint and tv_open_quanxian in that order and constructs the
 * binding only when every one is present. Otherwise it throws a NullPointerException naming the
 * first id that was not found.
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

public final class FragmentSecurityPrivacyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivEnd;

  @NonNull
  public final TextView tvOpenAqpmsd;

  @NonNull
  public final TextView tvOpenFingerprint;

  @NonNull
  public final TextView tvOpenQuanxian;

  /**
   * Private, so an instance only exists after bind has found every child.
   */
  private FragmentSecurityPrivacyBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivEnd, @NonNull TextView tvOpenAqpmsd,
      @NonNull TextView tvOpenFingerprint, @NonNull TextView tvOpenQuanxian) {
    this.rootView = rootView;
    this.ivEnd = ivEnd;
    this.tvOpenAqpmsd = tvOpenAqpmsd;
    this.tvOpenFingerprint = tvOpenFingerprint;
    this.tvOpenQuanxian = tvOpenQuanxian;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSecurityPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSecurityPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false so the root is added at most once, by addView below, while parent
    // still supplies its layout params.
    View root = inflater.inflate(R.layout.fragment_security_privacy, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSecurityPrivacyBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the missing view; with
    // tv_open_fingerprint and tv_open_quanxian both absent, tv_open_fingerprint is reported
    // because it is checked first.
    missingId: {
      id = R.id.iv_end;
      ImageView ivEnd = ViewBindings.findChildViewById(rootView, id);
      if (ivEnd == null) {
        break missingId;
      }

      id = R.id.tv_open_aqpmsd;
      TextView tvOpenAqpmsd = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenAqpmsd == null) {
        break missingId;
      }

      id = R.id.tv_open_fingerprint;
      TextView tvOpenFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenFingerprint == null) {
        break missingId;
      }

      id = R.id.tv_open_quanxian;
      TextView tvOpenQuanxian = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenQuanxian == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a LinearLayout.
      return new FragmentSecurityPrivacyBinding((LinearLayout) rootView, ivEnd, tvOpenAqpmsd,
          tvOpenFingerprint, tvOpenQuanxian);
    }
    // Reached only after a break; the numeric id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
