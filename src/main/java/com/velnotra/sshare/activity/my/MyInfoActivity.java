/*
 * Shows the profile hub: either a login button or the user's name, UID and avatar, plus rows
 * leading to the settings, account security, privacy, feedback and about screens. onResume reads
 * the stored login token each time the screen returns. With a token it fetches the profile through
 * NetworkService.getLianOuUserInfo; without one it shows the login button. Two EventBus
 * subscribers update the same views when a logout string or a login response is posted. The phone
 * field, filled by updateUserInfo(User, String), is what the account security and profile edit
 * screens receive.
 */
package com.velnotra.sshare.activity.my;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BusinessActivity;
import com.velnotra.sshare.data.NetworkLianOuBase;
import com.velnotra.sshare.data.User;
import com.velnotra.sshare.data.UserLoginResponse;
import com.velnotra.sshare.service.NetworkService;
import com.velnotra.sshare.utils.SharePrefManager;
import com.velnotra.sshare.widget.UserLoginDialog;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的界面
 */
public class MyInfoActivity extends BusinessActivity {

    public String TAG = "MyInfoActivity";


    private LinearLayout ll_back_main;
    private ImageView iv_user_headimg;
    private RelativeLayout rl_accountsecurity;
    private TextView tv_login;//登录
    private LinearLayout ll_user_info;
    private TextView tv_user_name;
    private TextView tv_user_uid;
    /**
     * Set only when a profile is shown; until then it is null, and the extras sent with it carry
     * null.
     */
    private String phone;
    private String username;
    /**
     * Read from preferences in each onResume and used by the profile fetch, including inside its
     * success callback.
     */
    private String  loginToken;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_info;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取本地存储的登录令牌
        loginToken = SharePrefManager.getString("LOGIN_TOKEN", "");
        // Resets to the default avatar on every resume, so no earlier picture stays after a
        // logout; a successful fetch then replaces it with the loaded avatar.
        iv_user_headimg.setImageResource(R.mipmap.default_image);

        if(!TextUtils.isEmpty(loginToken)){
            rl_accountsecurity.setVisibility(View.VISIBLE);
        }else{
            rl_accountsecurity.setVisibility(View.GONE);
        }
        // A token only starts the fetch; the login button and info block are switched later, in
        // updateUserInfo(User, String) or onLoginMessage, once the response is in.
        if(!TextUtils.isEmpty(loginToken)){
            updateUserInfo();
        }else{
            tv_login.setVisibility(View.VISIBLE);
            ll_user_info.setVisibility(View.GONE);
        }

    }

    @Override
    public void initView() {
        ll_back_main = findViewById(R.id.ll_back_main);
        ll_back_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_user_headimg = findViewById(R.id.iv_user_headimg);

        findViewById(R.id.rl_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyInfoActivity.this, SettingsActivity.class));
            }
        });
        // The field is kept so its visibility can be changed later; the listener below is attached
        // by looking the same id up again.
        rl_accountsecurity = findViewById(R.id.rl_accountsecurity);
        //账号与安全
        findViewById(R.id.rl_accountsecurity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyInfoActivity.this, AccountSecurityActivity.class);
                intent.putExtra("USER_PHONE",phone);
                startActivity(intent);
            }
        });
        //隐私设置
        findViewById(R.id.rl_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyInfoActivity.this, PrivacyActivity.class));
            }
        });
        findViewById(R.id.rl_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyInfoActivity.this, FeedbackActivity.class));

            }
        });

        findViewById(R.id.rl_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyInfoActivity.this, AboutActivity.class));
            }
        });
        tv_login = findViewById(R.id.tv_login);

        ll_user_info = findViewById(R.id.ll_user_info);


        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is created on each tap and can be closed by touching outside it.
                UserLoginDialog loginDialog = new UserLoginDialog(MyInfoActivity.this);
                loginDialog.setCanceledOnTouchOutside(true);
                loginDialog.show();
            }
        });

        iv_user_headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isLogin reads the stored token again instead of the loginToken field, so a login
                // completed since the last onResume already counts here.
                if(isLogin()){
                    Intent intent = new Intent(MyInfoActivity.this,UserUpdateInfoActivity.class);
                    intent.putExtra("USER_NAME",username);
                    intent.putExtra("USER_PHONE",phone);
                    startActivity(intent);
                }else{
                    UserLoginDialog loginDialog = new UserLoginDialog(MyInfoActivity.this);
                    loginDialog.setCanceledOnTouchOutside(true);
                    loginDialog.show();
                }

            }
        });


        tv_user_name = findViewById(R.id.tv_user_name);
        tv_user_uid = findViewById(R.id.tv_user_uid);

        findViewById(R.id.goto_user_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same branch as the avatar tap: the profile edit screen when a token is stored,
                // the login dialog otherwise.
                if(isLogin()){
                    Intent intent = new Intent(MyInfoActivity.this,UserUpdateInfoActivity.class);
                    intent.putExtra("USER_NAME",username);
                    intent.putExtra("USER_PHONE",phone);
                    startActivity(intent);
                }else{
                    UserLoginDialog loginDialog = new UserLoginDialog(MyInfoActivity.this);
                    loginDialog.setCanceledOnTouchOutside(true);
                    loginDialog.show();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginMessage(String loginMessage){
        if(!TextUtils.isEmpty(loginMessage)){
            if("LOGIN_OUT_SUCCESS".equals(loginMessage)){
                tv_login.setVisibility(View.VISIBLE);
                ll_user_info.setVisibility(View.GONE);
                rl_accountsecurity.setVisibility(View.GONE);
            }
        }
    }


   /**
    * Fills the logged-in layout from user and stores its phone for the account screens; token only
    * decides whether the account security row shows.
    */
   private void updateUserInfo(User user,String token) {

       String nickname = user.getNickname();
       String userid = user.getUserId();
       phone = user.getPhone();

       tv_login.setVisibility(View.GONE);
       ll_user_info.setVisibility(View.VISIBLE);
       // An 11-character nickname is masked as a phone number: three, four and four digits become
       // the first three, four asterisks and the last four, so 13812345678 shows as 138****5678.
       // An 11-character name that is not all digits does not match the pattern and is shown
       // unchanged.
       if(!TextUtils.isEmpty(nickname) && nickname.length() == 11){
           try {
               nickname = nickname.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
           } catch (Exception e) {
               Log.e(TAG, "隐藏手机号错误:" + nickname);
           }
       }
       tv_user_name.setText(nickname);
       tv_user_uid.setText("UID:" + userid);
       // Tapping the UID label copies its whole text to the clipboard, so the copied text starts
       // with UID: before the id.
       tv_user_uid.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Context context= MyInfoActivity.this;
               ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
               // 创建普通字符型ClipData
               ClipData mClipData = ClipData.newPlainText(null, tv_user_uid.getText());
               // 将ClipData内容放到系统剪贴板里。
               clipboard.setPrimaryClip(mClipData);
               Toast.makeText(MyInfoActivity.this, "复制成功！",Toast.LENGTH_SHORT).show();
           }
       });

       if(!TextUtils.isEmpty(token)){
           rl_accountsecurity.setVisibility(View.VISIBLE);
       }else{
           rl_accountsecurity.setVisibility(View.GONE);
       }

       //头像显示
       String avatarUrl = user.getAvatarUrl();
       // Glide.with throws on a destroyed activity, so a response that arrives after the screen
       // closes skips the avatar load; a failed load shows the default image.
       if (!isDestroyed()) {
           Glide.with(MyInfoActivity.this).load(avatarUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).
                   error(R.mipmap.default_image
                   ).into(iv_user_headimg);
       }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginUserInfoMessage(UserLoginResponse userLoginResponse){
        // The handler already runs on the main thread, and runOnUiThread runs the update at once
        // when called there. Both the user and the token come from the posted login response.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUserInfo(userLoginResponse.getUser(),userLoginResponse.getToken());
            }
        });

    }

    /**
     * True exactly when the stored token is non-empty.
     */
    private boolean isLogin(){
        String loginToken = SharePrefManager.getString("LOGIN_TOKEN", "");
        if(TextUtils.isEmpty(loginToken)){
            return false;
        }
        return true;
    }

    /**
     * 获取用户信息
     */
    private void updateUserInfo() {

        // Code 0 passes the returned user and the token used for the request to the display
        // method. Any other code deletes the stored token and reuses the logout handler, so a
        // non-zero reply puts the screen into its logged-out state. Transport errors change
        // nothing and leave the screen as onResume set it.
        NetworkService.getLianOuUserInfo(loginToken,new NetworkService.LianOuNetworkCallBack<User>() {
            @Override
            public void onResponse(NetworkLianOuBase<User> response) {
                if (response.getCode() == 0) {
                    //获取用户信息成功
                    User user = response.getData();
                    updateUserInfo(user,loginToken);
                } else {
                    SharePrefManager.remove("LOGIN_TOKEN");
                    onLoginMessage("LOGIN_OUT_SUCCESS");
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

}
