/*
 * Asks the server to remove the logged-in user once the user ticks a confirmation checkbox.
 * initData reads the saved login token. initView enables the submit text only while the box is
 * checked, and a tap sends the token through NetworkService.destroyLianOuUser. The callback either
 * clears the saved token and closes the screen, or shows a toast and leaves the user here.
 */
package com.velnotra.sshare.activity.my;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BaseActivity;
import com.velnotra.sshare.data.NetworkLianOuBase;
import com.velnotra.sshare.service.NetworkService;
import com.velnotra.sshare.utils.SharePrefManager;

import okhttp3.Call;

public class SignOutActivity extends BaseActivity {

    /**
     * Assigned by SignOutActivity_ViewBinding, which looks each view up by id and throws if it is
     * absent from the layout.
     */
    @BindView(R.id.sign_out_checkBox)
    CheckBox signOutCheckBox;

    @BindView(R.id.tv_sign_out)
    TextView tvSignOut;


    private String token;
    @Override
    protected void initData() {

        // When no token has been saved, the default "" is read and later sent unchanged.
        token = SharePrefManager.getString("LOGIN_TOKEN","");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sign_out_layout;
    }

    @Override
    public void initView() {
        signOutCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The enabled state and the background change together, so the button looks active
                // only while a tap can act. Until the box is first toggled, both come from the
                // layout.
                tvSignOut.setEnabled(isChecked);
                if (isChecked){
                    tvSignOut.setBackground(getBaseContext().getDrawable(R.drawable.user_phone_login_bg));
                }else{
                    tvSignOut.setBackground(getBaseContext().getDrawable(R.drawable.user_phone_unlogin_bg));
                }
            }
        });

        tvSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkService.destroyLianOuUser(token, new NetworkService.LianOuNetworkCallBack<Object>() {
                    @Override
                    public void onResponse(NetworkLianOuBase<Object> response) {
                        // The saved token is removed and the screen closes only when the server
                        // deleted the account; otherwise its message shows and the user stays here.
                        if (response.getCode() == 0) {
                            SharePrefManager.remove("LOGIN_TOKEN");
                            finish();
                        } else {
                            Toast.makeText(SignOutActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A request or response failure shows a generic retry message. The token
                        // is kept and the screen stays open, so the user can tap again.
                        Toast.makeText(SignOutActivity.this, "服务请求错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
