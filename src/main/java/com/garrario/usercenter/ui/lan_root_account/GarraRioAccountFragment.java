/*
 * Account screen reached through navigation with close, cancel and submit controls. Close and
 * cancel only pop it off the back stack. Submit pops it and then navigates to a destination id
 * that the caller passed in the fragment arguments under "action".
 */
package com.garrario.usercenter.ui.lan_root_account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.garrario.usercenter.BaseFragment;
import com.garrario.usercenter.databinding.FragmentGarraRioAccountBinding;

public class GarraRioAccountFragment extends BaseFragment {

  private FragmentGarraRioAccountBinding binding;

  private GarraRioAccountViewModel mViewModel;

  public static GarraRioAccountFragment newInstance() {
    return new GarraRioAccountFragment();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Scoped to this fragment, so the same instance is kept across configuration changes while the
    // fragment lives.
    mViewModel = new ViewModelProvider(this).get(GarraRioAccountViewModel.class);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState
  ) {
    // attachToParent is false because the fragment manager adds the returned root to the container
    // itself.
    binding = FragmentGarraRioAccountBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    binding.ivEnd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NavHostFragment.findNavController(fragment)
                .popBackStack();
      }
    });
    binding.tvCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NavHostFragment.findNavController(fragment)
                .popBackStack();
      }
    });
    binding.tvSubmit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Popping first removes this screen, so back from the new destination does not come here.
        // getArguments must be non-null and hold "action", since Bundle.getInt gives 0 for a
        // missing key.
        NavHostFragment.findNavController(fragment).popBackStack();
        NavHostFragment.findNavController(fragment)
                .navigate(getArguments().getInt("action"));
      }
    });
  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping the binding lets the destroyed view hierarchy be collected while the fragment
    // instance may live on.
    binding = null;
  }

}
