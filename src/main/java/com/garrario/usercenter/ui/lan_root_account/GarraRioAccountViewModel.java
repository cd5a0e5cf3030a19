/*
 * Empty ViewModel obtained by the account fragment; it holds no state.
 */
package com.garrario.usercenter.ui.lan_root_account;

import androidx.lifecycle.ViewModel;

public class GarraRioAccountViewModel extends ViewModel {

  public GarraRioAccountViewModel() {
  }

}
