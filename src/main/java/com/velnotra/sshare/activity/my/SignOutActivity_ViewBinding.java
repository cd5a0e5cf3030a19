/*
 * Assigns SignOutActivity's two view fields by id from a source view, by default the window's
 * decor view. unbind clears them again.
 */
package com.velnotra.sshare.activity.my;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velnotra.sshare.R;

public class SignOutActivity_ViewBinding implements Unbinder {
  private SignOutActivity target;

  public SignOutActivity_ViewBinding(SignOutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SignOutActivity_ViewBinding(SignOutActivity target, View source) {
    this.target = target;

    target.signOutCheckBox = Utils.findRequiredViewAsType(source, R.id.sign_out_checkBox, "field 'signOutCheckBox'", CheckBox.class);
    target.tvSignOut = Utils.findRequiredViewAsType(source, R.id.tv_sign_out, "field 'tvSignOut'", TextView.class);
  }

  @Override
  public void unbind() {
    SignOutActivity target = this.target;
    // Calling unbind a second time throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to these views once unbinding is done.
    target.signOutCheckBox = null;
    target.tvSignOut = null;
  }
}
