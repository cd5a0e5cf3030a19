/*
 * Lets the signed-in user see and change their avatar, open SignOutActivity, and log out. initView
 * reads the phone from the launching intent and the stored login token, then fetches the profile
 * to draw the avatar as a circle. Picking a photo returns to onActivityResult under request code
 * 101, which Base64-encodes the file and uploads it with the token. A code-0 reply to the upload
 * calls updateUserInfo again to reload the avatar. Logout is confirmed in a dialog; only a code-0
 * reply removes the token, posts "LOGIN_OUT_SUCCESS" on the default EventBus and closes the
 * screen.
 */
package com.velnotra.sshare.activity.my;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BaseActivity;
import com.velnotra.sshare.data.NetworkLianOuBase;
import com.velnotra.sshare.data.User;
import com.velnotra.sshare.service.NetworkService;
import com.velnotra.sshare.utils.SharePrefManager;
import com.velnotra.sshare.widget.GlideEngine;
import com.velnotra.sshare.widget.LoginOutTipsDialog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import okhttp3.Call;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class UserUpdateInfoActivity extends BaseActivity {
    public String TAG = "UserUpdateInfoActivity";
    private ImageView iv_user_headimg;
    /**
     * Read once in initView and passed to every network call here; it is an empty string when no
     * token is stored.
     */
    private String loginToken;
    private String userName;

    /**
     * Used only to build the logout confirmation dialog.
     */
    private String userPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_update_info;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void initView() {
        userName = getIntent().getStringExtra("USER_NAME");
        userPhone = getIntent().getStringExtra("USER_PHONE");
        // loginOut and the upload path skip their request when this is blank or empty, while
        // updateUserInfo sends it as it is.
        loginToken = SharePrefManager.getString("LOGIN_TOKEN", "");
        iv_user_headimg = findViewById(R.id.iv_user_headimg);
        // Runs after iv_user_headimg is found, because the asynchronous reply loads the avatar
        // into that field.
        updateUserInfo();

        findViewById(R.id.ll_back_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.rl_change_userhead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the album picker for one photo, with video and GIF excluded; the result
                // comes back to onActivityResult under 101, which must match the check there.
                EasyPhotos.createAlbum(UserUpdateInfoActivity.this, false, true, GlideEngine.getInstance())
                        .setFileProviderAuthority("com.huantansheng.easyphotos.demo.fileprovider")
                        .complexSelector(true, 1, 1)
                        .setCount(1)
                        .setVideo(false)
                        .setGif(false)
                        .start(101);
            }
        });

        findViewById(R.id.rl_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserUpdateInfoActivity.this, SignOutActivity.class);
                startActivity(intent);
                // Finishing after the start removes this screen from the back stack, so returning
                // from SignOutActivity does not land here.
                finish();
            }
        });

        findViewById(R.id.tv_login_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginOutTipsDialog loginOutTipsDialog = new LoginOutTipsDialog(UserUpdateInfoActivity.this, userPhone);
                loginOutTipsDialog.setmLoginOutTipsTipsCallBack(new LoginOutTipsDialog.LoginOutTipsTipsCallBack() {
                    @Override
                    public void onCloseUI() {
                        loginOutTipsDialog.dismiss();
                    }

                    @Override
                    public void onGotoUI() {
                        // loginOut is asynchronous, so the dialog closes at once while the screen
                        // stays open until a code-0 reply arrives.
                        loginOut();
                        loginOutTipsDialog.dismiss();
                    }
                });
                loginOutTipsDialog.show();
            }
        });
    }

    /**
     * Sends the logout request only for a non-blank token. A non-zero code does nothing and a
     * network error is only logged, so the user stays on this screen in both cases.
     */
    private void loginOut() {
        if (StringUtils.isNotBlank(loginToken)) {
            NetworkService.lianOuLogOut(loginToken, new NetworkService.LianOuNetworkCallBack<Object>() {
                @Override
                public void onResponse(NetworkLianOuBase<Object> response) {
                    if (response.getCode() == 0) {
                        Toast.makeText(UserUpdateInfoActivity.this, "退出成功！", Toast.LENGTH_SHORT).show();
                        SharePrefManager.remove("LOGIN_TOKEN");
                        // The event is a plain String, so only subscribers that take a String
                        // receive it.
                        EventBus.getDefault().post("LOGIN_OUT_SUCCESS");
                        finish();
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e(TAG, e.getMessage(), e);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode===" + requestCode + "==resultCode==" + resultCode);
        if (requestCode == 101) {
            ArrayList<Photo> resultPhotos;
            // Returns when the picker was cancelled without data or the result list is missing.
            if ((data == null || (resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult")) == null)) {
                return;
            }
            resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");

            if (resultPhotos != null && resultPhotos.size() > 0) {
                Log.d(TAG, "resultPhotos===" + resultPhotos.size());
                // The picker is limited to one photo, but each listed photo would be uploaded
                // separately and each success would trigger its own avatar reload.
                for (Photo photo : resultPhotos) {

                    try {
                        String imageBase64 = "";
                        String imageUrl = photo.path;
                        String typeStr = photo.type;
                        Log.d(TAG, "imageUrl===" + imageUrl + "==typeStr==" + typeStr);
                        FileInputStream fis = new FileInputStream(imageUrl);
                        // Reads the file into memory in one read and Base64-encodes it, which
                        // turns every 3 bytes into 4 characters; a 300 KB image becomes about 400
                        // KB of text.
                        byte[] buffer = new byte[fis.available()];
                        fis.read(buffer);
                        imageBase64 = Base64.encodeBase64String(buffer);
                        if (!TextUtils.isEmpty(loginToken)) {
                            // Sends the picker's type string with the encoded image; the avatar is
                            // not redrawn locally but refetched from the profile after a code-0
                            // reply.
                            NetworkService.updateLianOUUserInfo(loginToken, imageBase64, photo.type, new NetworkService.LianOuNetworkCallBack<Object>() {

                                @Override
                                public void onResponse(NetworkLianOuBase<Object> response) {
                                    Log.i(TAG, response.getMessage());
                                    if (response.getCode() == 0) {
                                        updateUserInfo();
                                    }
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Log.e(TAG, e.getMessage(), e);
                                }
                            });
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
        } else {
            // Any request code other than 101 reaches this toast.
            Toast.makeText(this, "您的手机投屏权限拒绝!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the profile with the current token and shows its avatar URL as a circle-cropped
     * image; it is called on startup and after each successful upload.
     */
    private void updateUserInfo() {
        NetworkService.getLianOuUserInfo(loginToken, new NetworkService.LianOuNetworkCallBack<User>() {

            @Override
            public void onResponse(NetworkLianOuBase<User> response) {
                // A screen left before the reply has nothing to load the avatar into.
                if (response.getCode() == 0 && !isDestroyed()) {
                    User lianOuUserInfo = response.getData();
                    RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
                    // R.mipmap.default_image is shown while the image loads and again if the load
                    // fails.
                    Glide.with(UserUpdateInfoActivity.this)
                            .load(lianOuUserInfo.getAvatarUrl())
                            .placeholder(R.mipmap.default_image)
                            .error(R.mipmap.default_image)
                            .apply(requestOptions)
                            .into(iv_user_headimg);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

}
