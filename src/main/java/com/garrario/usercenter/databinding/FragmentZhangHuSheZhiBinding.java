/*
 * Wraps the root LinearLayout of the fragment_zhang_hu_she_zhi layout together with twelve
 * TextViews as typed public fields. The inflate overloads inflate the layout and pass its root to
 * bind, which can also bind a view inflated elsewhere. bind resolves the twelve ids one after
 * another in a fixed order, from tv1 to tv_zsby, and constructs the binding only when all of them
 * are found. The first missing id ends the search, and a NullPointerException carrying that id's
 * resource name is thrown, so a layout missing several of these views reports only the earliest in
 * that order.
 */
package com.garrario.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrario.usercenter.R;

public final class FragmentZhangHuSheZhiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tvGl;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvNikeName;

  @NonNull
  public final TextView tvOepnAqyys;

  @NonNull
  public final TextView tvOpenAboutGarraRioAaccount;

  @NonNull
  public final TextView tvOpenAssociatedSccount;

  @NonNull
  public final TextView tvOpenGrzlxx;

  @NonNull
  public final TextView tvOpenHelp;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvTjhfff;

  @NonNull
  public final TextView tvZsby;

  /**
   * Private, and takes all twelve children positionally, so the argument order must match the
   * field order assigned below; bind is the only caller.
   */
  private FragmentZhangHuSheZhiBinding(@NonNull LinearLayout rootView, @NonNull TextView tv1,
      @NonNull TextView tvGl, @NonNull TextView tvLogout, @NonNull TextView tvNikeName,
      @NonNull TextView tvOepnAqyys, @NonNull TextView tvOpenAboutGarraRioAaccount,
      @NonNull TextView tvOpenAssociatedSccount, @NonNull TextView tvOpenGrzlxx,
      @NonNull TextView tvOpenHelp, @NonNull TextView tvPhone, @NonNull TextView tvTjhfff,
      @NonNull TextView tvZsby) {
    this.rootView = rootView;
    this.tv1 = tv1;
    this.tvGl = tvGl;
    this.tvLogout = tvLogout;
    this.tvNikeName = tvNikeName;
    this.tvOepnAqyys = tvOepnAqyys;
    this.tvOpenAboutGarraRioAaccount = tvOpenAboutGarraRioAaccount;
    this.tvOpenAssociatedSccount = tvOpenAssociatedSccount;
    this.tvOpenGrzlxx = tvOpenGrzlxx;
    this.tvOpenHelp = tvOpenHelp;
    this.tvPhone = tvPhone;
    this.tvTjhfff = tvTjhfff;
    this.tvZsby = tvZsby;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentZhangHuSheZhiBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the inflated root is detached and has no container to build layout
    // params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentZhangHuSheZhiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; attach is false so addView below stays the
    // single point where the root joins parent.
    View root = inflater.inflate(R.layout.fragment_zhang_hu_she_zhi, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentZhangHuSheZhiBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup id takes that view's id, so a break leaves it pointing at the failed
    // lookup; with tv_logout and tv_phone both missing, tv_logout is reported because it comes
    // earlier.
    missingId: {
      id = R.id.tv1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv_gl;
      TextView tvGl = ViewBindings.findChildViewById(rootView, id);
      if (tvGl == null) {
        break missingId;
      }

      id = R.id.tv_logout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      // The id is tv_nikeName with a capital N, and the field name is derived from it as
      // tvNikeName.
      id = R.id.tv_nikeName;
      TextView tvNikeName = ViewBindings.findChildViewById(rootView, id);
      if (tvNikeName == null) {
        break missingId;
      }

      id = R.id.tv_oepn_aqyys;
      TextView tvOepnAqyys = ViewBindings.findChildViewById(rootView, id);
      if (tvOepnAqyys == null) {
        break missingId;
      }

      id = R.id.tv_open_aboutGarraRioAaccount;
      TextView tvOpenAboutGarraRioAaccount = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenAboutGarraRioAaccount == null) {
        break missingId;
      }

      id = R.id.tv_open_associated_sccount;
      TextView tvOpenAssociatedSccount = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenAssociatedSccount == null) {
        break missingId;
      }

      id = R.id.tv_open_grzlxx;
      TextView tvOpenGrzlxx = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenGrzlxx == null) {
        break missingId;
      }

      // tv_open_Help keeps its capital H in the id, while the field is tvOpenHelp.
      id = R.id.tv_open_Help;
      TextView tvOpenHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenHelp == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tv_tjhfff;
      TextView tvTjhfff = ViewBindings.findChildViewById(rootView, id);
      if (tvTjhfff == null) {
        break missingId;
      }

      id = R.id.tv_zsby;
      TextView tvZsby = ViewBindings.findChildViewById(rootView, id);
      if (tvZsby == null) {
        break missingId;
      }

      // All twelve lookups succeeded at this point; the cast still throws ClassCastException if
      // the root is not a LinearLayout.
      return new FragmentZhangHuSheZhiBinding((LinearLayout) rootView, tv1, tvGl, tvLogout,
          tvNikeName, tvOepnAqyys, tvOpenAboutGarraRioAaccount, tvOpenAssociatedSccount,
          tvOpenGrzlxx, tvOpenHelp, tvPhone, tvTjhfff, tvZsby);
    }
    // Reached only by a break; getResourceName gives the full resource name of the id left in id,
    // which ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
