/*
 * Wraps the root LinearLayout of the fragment_login layout together with nine child views, two
 * EditText fields and seven TextViews, as typed public fields. The inflate overloads inflate the
 * layout and hand the root to bind; bind can also be called directly on a view inflated elsewhere.
 * bind resolves every child by id in a fixed order and constructs the binding only when all nine
 * are present; the first missing one stops the search and is reported by its resource name in a
 * NullPointerException.
 */
package com.garrario.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrario.usercenter.R;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView buttonTwo;

  /**
   * EditText, not TextView, so callers can read and change the entered code through the usual
   * editable text methods.
   */
  @NonNull
  public final EditText etCode;

  /**
   * Also an EditText; bind resolves it right after etCode, so a layout missing both reports
   * et_code.
   */
  @NonNull
  public final EditText etPhone;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tv3;

  @NonNull
  public final TextView tv4;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvSendVerifyCode;

  /**
   * Private, so every instance comes from bind, which has already checked that each argument is
   * non-null.
   */
  private FragmentLoginBinding(@NonNull LinearLayout rootView, @NonNull TextView buttonTwo,
      @NonNull EditText etCode, @NonNull EditText etPhone, @NonNull TextView tv1,
      @NonNull TextView tv2, @NonNull TextView tv3, @NonNull TextView tv4, @NonNull TextView tvLogin,
      @NonNull TextView tvSendVerifyCode) {
    this.rootView = rootView;
    this.buttonTwo = buttonTwo;
    this.etCode = etCode;
    this.etPhone = etPhone;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.tv4 = tv4;
    this.tvLogin = tvLogin;
    this.tvSendVerifyCode = tvSendVerifyCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached and with no container to derive layout
    // params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false here, even when attaching is requested, so attaching happens once,
    // through addView below; parent still supplies layout params for the root.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before the lookup, so a break leaves id naming the view that was
    // missing; for example, if et_phone and tv3 are both absent, et_phone is reported, because it
    // is checked first.
    missingId: {
      id = R.id.button_two;
      TextView buttonTwo = ViewBindings.findChildViewById(rootView, id);
      if (buttonTwo == null) {
        break missingId;
      }

      id = R.id.et_code;
      EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.et_phone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.tv1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv2;
      TextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      id = R.id.tv3;
      TextView tv3 = ViewBindings.findChildViewById(rootView, id);
      if (tv3 == null) {
        break missingId;
      }

      id = R.id.tv4;
      TextView tv4 = ViewBindings.findChildViewById(rootView, id);
      if (tv4 == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tv_sendVerifyCode;
      TextView tvSendVerifyCode = ViewBindings.findChildViewById(rootView, id);
      if (tvSendVerifyCode == null) {
        break missingId;
      }

      // The cast makes a non-LinearLayout root fail with ClassCastException even when all nine
      // children are found.
      return new FragmentLoginBinding((LinearLayout) rootView, buttonTwo, etCode, etPhone, tv1,
          tv2, tv3, tv4, tvLogin, tvSendVerifyCode);
    }
    // Only a break reaches here; getResourceName converts the stored id into its readable resource
    // name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
