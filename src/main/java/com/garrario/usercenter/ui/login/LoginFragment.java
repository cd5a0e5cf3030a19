/*
 * Phone-and-verification-code login screen wired to LoginViewModel. Edits to either field re-run
 * loginDataChanged, whose LiveData sets the login button's enabled state and alpha. A successful
 * send-code request emits seconds that start a CountDownRunnable on the code button. The LoginData
 * emitted after login replaces the stored token through AccountManager and resets navigation to
 * account settings. onCreateView must create the binding and ViewModel before onViewCreated and
 * onActivityCreated use them.
 */
package com.garrario.usercenter.ui.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.garrario.usercenter.BaseFragment;
import com.garrario.usercenter.R;
import com.garrario.usercenter.data.login.LoginData;
import com.garrario.usercenter.databinding.FragmentLoginBinding;
import com.garrario.usercenter.http.ToastUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginFragment extends BaseFragment {

    private FragmentLoginBinding binding;

    private final String TAG = "LoginFragment";
    private final String ACCOUNT_NAME = "usercenter";
    /**
     * The type must belong to an authenticator this app registers, because AccountManager lets
     * only that app add accounts or set tokens for it.
     */
    private final String ACCOUNT_TYPE = "com.garrario.usercenter";
    private final String AUTH_TOKEN_TYPE = "auth_token_type";
    /**
     * One fixed account, used by every save, read and delete below.
     */
    private Account account = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    private LoginViewModel mViewModel;
    private AccountManager mAccountManager;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentLoginBinding.inflate(inflater, container, false);
        // Created here because onViewCreated and onActivityCreated, which run after this, both use
        // it.
        mViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        mAccountManager = AccountManager.get(getContext());
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Observers use the view lifecycle owner, so they detach when the view is destroyed and do
        // not pile up when it is recreated.
        super.onActivityCreated(savedInstanceState);
        // 提示
        mViewModel.loginToast.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtils.show(context, s);
            }
        });
        // 按钮可否点击
        mViewModel.loginButtonEnable.observe(getViewLifecycleOwner(), binding.tvLogin::setEnabled);
        // 按钮透明
        mViewModel.loginButtonAlpha.observe(getViewLifecycleOwner(), binding.tvLogin::setAlpha);
        // 验证码倒计时
        mViewModel.loginVerifyCodeTime.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer seconds) {
                // Each emitted value gets its own single-thread executor, and shutdown lets the
                // queued countdown finish before the thread ends. LiveData redelivers its latest
                // value to a new observer, so a recreated view starts a fresh countdown from that
                // value.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new CountDownRunnable(binding.tvSendVerifyCode, seconds));
                executor.shutdown();
            }
        });
        // 登录返回结果
        mViewModel.loginResult.observe(getViewLifecycleOwner(), new Observer<LoginData>() {
            @Override
            public void onChanged(LoginData loginData) {
                //重置账号管理页面
                NavHostFragment.findNavController(fragment)
                        .popBackStack();
                // Popping the login screen before navigating keeps back from account settings from
                // returning to login.
                NavHostFragment.findNavController(fragment)
                        .navigate(R.id.zhangHuSheZhiFragment);

                // Removes the previous account and token first, so saveShareData finds no account
                // of this type and re-adds the fixed one before storing the new token.
                deleteShareData();
                saveShareData(loginData.getToken());
                getShareData();
                // Reads the token back and logs only whether it was stored.
                Log.i(TAG, "---------------accounts：" + (getShareData() != null));
            }
        });
    }

    /**
     * 保存登录返回信息
     */
    public void saveShareData(String token) {
        //存入account
        Account[] accounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE);
        //目前没有账户
        if (accounts.length == 0) {
            mAccountManager.addAccountExplicitly(account, null, null);
        }
        // Runs whether or not the account was just added, and overwrites any token of this type.
        mAccountManager.setAuthToken(account, AUTH_TOKEN_TYPE, token);
    }

    /**
     * 获取登录返回信息
     */
    public String getShareData() {
        Account[] accounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            // No account of this type means nothing is stored.
            return null;
        }
        // peekAuthToken returns only the cached token without asking the authenticator, and
        // returns null if none is set.
        return mAccountManager.peekAuthToken(account, AUTH_TOKEN_TYPE);
    }

    /**
     * 删除保存的账号信息
     */
    public void deleteShareData() {
        mAccountManager.removeAccountExplicitly(account);
        mAccountManager.invalidateAuthToken(ACCOUNT_TYPE, mAccountManager.peekAuthToken(account, AUTH_TOKEN_TYPE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重置账号管理页面
                NavHostFragment.findNavController(fragment)
                        .popBackStack();
                NavHostFragment.findNavController(fragment)
                        .navigate(R.id.zhangHuSheZhiFragment);
            }
        });

        binding.buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the navigation action to ShouQuanFragment and leaves login on the back
                // stack.
                NavHostFragment.findNavController(fragment)
                        .navigate(R.id.action_LoginFragment_to_ShouQuanFragment);
            }
        });

        // 发送验证码
        binding.tvSendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so the phone number is sent without surrounding spaces.
                mViewModel.sendVerifyCode(binding.etPhone.getText().toString().trim());
            }
        });
        // 监听两个EditText
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads both fields on every change, so the button state reflects the pair
                // whichever field was edited.
                mViewModel.loginDataChanged(binding.etPhone.getText().toString(),
                        binding.etCode.getText().toString());
            }
        };
        binding.etPhone.addTextChangedListener(textWatcher);
        binding.etCode.addTextChangedListener(textWatcher);
        // Sets the first button state, since the watcher fires only on later edits. With both
        // fields empty the button starts disabled at alpha 0.4.
        mViewModel.loginDataChanged(binding.etPhone.getText().toString(),
                binding.etCode.getText().toString());
        // 登录登录登录！
        binding.tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is a code login, so the view model puts the entered code into the
                // request's fourth argument.
                mViewModel.login(binding.etPhone.getText().toString(), 1,
                        binding.etCode.getText().toString());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

}
