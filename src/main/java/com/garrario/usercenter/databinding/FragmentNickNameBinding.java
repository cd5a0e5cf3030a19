/*
 * Wraps the root LinearLayout of the fragment_nick_name layout together with an EditText and two
 * TextViews as typed fields. Either inflate overload inflates the layout and passes the root on to
 * bind, which a caller may also use directly on an existing view. bind looks up et_nick_name,
 * tv_end and tv_save in that order, builds the binding when all three are found, and otherwise
 * throws naming the first id it could not find.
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

public final class FragmentNickNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * An EditText, so the nickname typed by the user can be read and changed through it.
   */
  @NonNull
  public final EditText etNickName;

  @NonNull
  public final TextView tvEnd;

  @NonNull
  public final TextView tvSave;

  private FragmentNickNameBinding(@NonNull LinearLayout rootView, @NonNull EditText etNickName,
      @NonNull TextView tvEnd, @NonNull TextView tvSave) {
    this.rootView = rootView;
    this.etNickName = etNickName;
    this.tvEnd = tvEnd;
    this.tvSave = tvSave;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNickNameBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root comes back detached and without container-based layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNickNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; attaching is done by the addView call below when
    // requested.
    View root = inflater.inflate(R.layout.fragment_nick_name, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNickNameBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup lets the break carry the failing id out of the block; if
    // et_nick_name and tv_save are both absent, et_nick_name is reported.
    missingId: {
      id = R.id.et_nick_name;
      EditText etNickName = ViewBindings.findChildViewById(rootView, id);
      if (etNickName == null) {
        break missingId;
      }

      id = R.id.tv_end;
      TextView tvEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvEnd == null) {
        break missingId;
      }

      id = R.id.tv_save;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new FragmentNickNameBinding((LinearLayout) rootView, etNickName, tvEnd, tvSave);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
