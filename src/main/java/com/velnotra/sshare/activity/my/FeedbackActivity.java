/*
 * Collects a feedback message, an optional contact phone and up to six chosen pictures, then sends
 * them in one upload. initView wires the views and keeps the submit button disabled while the
 * message box is empty. addPicClick opens the EasyPhotos album with request code 101.
 * onActivityResult replaces resultPhotos with the returned selection and rebuilds fileList from
 * each photo's path, and deleteSelectPicClick drops one entry from both lists. resultPhotos feeds
 * the grid, while fileList holds what gets uploaded. Submitting checks the text and the total file
 * size before calling NetworkService.lianOuFeedback, and closes the screen only on a zero response
 * code.
 */
package com.velnotra.sshare.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BusinessActivity;
import com.velnotra.sshare.adapter.SelectPicsAdapter;
import com.velnotra.sshare.data.NetworkLianOuBase;
import com.velnotra.sshare.service.NetworkService;
import com.velnotra.sshare.utils.FileUtil;
import com.velnotra.sshare.utils.SharePrefManager;
import com.velnotra.sshare.utils.UploadProgressListener;
import com.velnotra.sshare.widget.GlideEngine;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends BusinessActivity implements SelectPicsAdapter.OnRecyclerViewClickListener  {

    public String TAG = "FeedbackActivity";


    /**
     * Files to upload, one per selected photo path, kept in step with resultPhotos by
     * onActivityResult and deleteSelectPicClick.
     */
    private ArrayList<File> fileList;
    private LinearLayout ll_back_main;

    private TextView submit_feedback;//提交反馈

    private EditText et_user_feedback_context;
    private EditText et_user_phone;

    private String  loginToken;

    private AlbumBuilder albumBuilder;

    /**
     * Current album selection, shown by the grid adapter and handed back to the album so it
     * reopens with these photos already ticked.
     */
    private ArrayList<Photo> resultPhotos ;


    private XRecyclerView pics_xrecy_list;

    private SelectPicsAdapter selectPicsAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void initView() {

        // Starts the keyboard-hiding touch setup at the root of the inflated layout, which is the
        // first child of the window's content frame.
        setupUI(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));

        fileList = new ArrayList<>();

        loginToken = SharePrefManager.getString("LOGIN_TOKEN", "");

        resultPhotos =  new ArrayList<>();
        ll_back_main = findViewById(R.id.ll_back_main);
        ll_back_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_user_feedback_context = findViewById(R.id.et_user_feedback_context);
        et_user_phone = findViewById(R.id.et_user_phone);
        pics_xrecy_list = findViewById(R.id.pics_xrecy_list);
        // Three columns, with pull-to-refresh turned off so dragging the grid down does not
        // trigger a refresh.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        pics_xrecy_list.setLayoutManager(gridLayoutManager);
        pics_xrecy_list.setPullRefreshEnabled(false);
        selectPicsAdapter = new SelectPicsAdapter(this);
        pics_xrecy_list.setAdapter(selectPicsAdapter);
        selectPicsAdapter.setmOnRecyclerViewClickListener(this);


        submit_feedback = findViewById(R.id.submit_feedback);
        // Starts disabled with the inactive background; the text watcher below switches both once
        // the message box has text.
        submit_feedback.setEnabled(false);
        submit_feedback.setBackground(getDrawable(R.drawable.user_phone_unlogin_bg));
        submit_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The phone is optional and is sent as typed after trimming, so it may be empty.
                String userContactPhone = et_user_phone.getText().toString().trim();

                String userFeedbackContext = et_user_feedback_context.getText().toString().trim();


                // Checked on the trimmed text, so a message of only spaces enables the button
                // through the watcher but still stops here with a toast.
                if(TextUtils.isEmpty(userFeedbackContext)){
                    Toast.makeText(FeedbackActivity.this, "请输入反馈信息！",Toast.LENGTH_SHORT).show();
                    return;
                }


                //文件大小
                if (fileList != null && fileList.size() > 0){
                    // The sum in bytes is turned into whole megabytes by integer division, so the
                    // fraction is dropped: 524,288,000 bytes gives exactly 500 and passes, while
                    // 525,336,576 bytes gives 501 and is rejected.
                    long fileListSize = FileUtil.getFilesSize(fileList);
                    long newfileListSize = fileListSize / 1024 / 1024;
                    Log.d(TAG, "fileListSize===" + fileListSize + "==newfileListSize==" + newfileListSize);
                    if (newfileListSize > 500){
                        Toast.makeText(FeedbackActivity.this, "上传的文件大小过大，请重新上传！",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The progress listener is left empty, so no progress is shown during the upload.
                NetworkService.lianOuFeedback(userFeedbackContext,userContactPhone,fileList,new UploadProgressListener() {
                    @Override
                    public void onProgress(long upLoadSize, long totalSize) {

                    }

                }, new NetworkService.LianOuNetworkCallBack<Object>() {
                    @Override
                    public void onResponse(NetworkLianOuBase<Object> response) {

                        // Only code 0 counts as success, and any other code leaves the screen open
                        // with no message; the toast and finish go through runOnUiThread because
                        // they touch views.
                        if(response.getCode() == 0){
                            runOnUiThread(()-> {
                                Toast.makeText(FeedbackActivity.this, "反馈发送成功！感谢您的支持和建议",Toast.LENGTH_SHORT).show();
                                finish();
                            });
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures are only logged, and the form stays filled so the user
                        // can press submit again.
                        Log.e(TAG, e.getMessage(), e);
                    }
                });
            }
        });

        et_user_feedback_context.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every edit, so deleting the last character disables the button again and
                // restores the inactive background.
                if(s.length() == 0){
                    submit_feedback.setEnabled(false);
                    submit_feedback.setBackground(getDrawable(R.drawable.user_phone_unlogin_bg));
                }else{
                    submit_feedback.setEnabled(true);
                    submit_feedback.setBackground(getDrawable(R.drawable.user_phone_login_bg));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if (selectPicsAdapter != null){
            selectPicsAdapter.setDataList(resultPhotos);
        }
    }

    private void uploadFile(ArrayList<File> fileList,String token) {


    }


    @Override
    public void addPicClick() {

        // A new builder is made on each tap. Passing resultPhotos makes the album open with the
        // current picks selected, capped at six, with videos and GIFs excluded. The selection
        // returns through onActivityResult under request code 101, which must match the check
        // there.
        albumBuilder = EasyPhotos.createAlbum(this, false, true, GlideEngine.getInstance());
        albumBuilder   // 参数说明：上下文，是否显示相机按钮，是否使用宽高数据（false时宽高数据为0，扫描速度更快），[配置Glide为图片加载引擎]
                .setFileProviderAuthority("com.huantansheng.easyphotos.demo.fileprovider") // 参数说明：包名 + ".fileprovider"，域名不同须在清单文件中配置
                .setCount(6)  // 参数说明：最大可选数，默认1

                .setSelectedPhotos(resultPhotos)
                .setVideo(false)
                .setGif(false)

                .start(101);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode===" + requestCode + "==resultCode==" + resultCode);

        // Only request code 101 is read, and its photos arrive under the EasyPhotos result key;
        // any other request code goes to the toast in the else branch.
        if (requestCode == 101){
            if (data != null && data.getParcelableArrayListExtra("keyOfEasyPhotosResult") != null) {
                // Replaces the field with the list the album returned rather than merging into the
                // old one.
                resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");

                // An empty result empties fileList too, so no deselected file is uploaded.
                if (resultPhotos != null){

                    Log.d(TAG, "resultPhotos===" + resultPhotos.size());
                    if (selectPicsAdapter != null){
                        selectPicsAdapter.setDataList(resultPhotos);
                    }
                    // 返回的是完整的已选列表，先清空再重建
                    fileList.clear();
                    // Each Photo's path becomes a File; the type is only logged, so every returned
                    // entry is uploaded whatever its type.
                    for (Photo photo:resultPhotos) {

                        String imageUrl = photo.path;
                        String typeStr = photo.type;
                        Log.d(TAG, "imageUrl===" + imageUrl + "==typeStr==" + typeStr);
                        File file = new File(imageUrl);

                        fileList.add(file);
                    }

                }



            }
        }else{
            Toast.makeText(FeedbackActivity.this, "您的手机投屏权限拒绝!",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void deleteSelectPicClick(Photo photo, int position) {
        // Does nothing on an empty selection. The File is matched by File.equals, which compares
        // path names, so it removes the entry built from the same photo.path in onActivityResult.
        if (resultPhotos != null && resultPhotos.size() > 0 ){

            Log.d(TAG, "resultPhotos==111=" + resultPhotos.size());
            if (resultPhotos.contains(photo)){
                resultPhotos.remove(photo);
                fileList.remove(new File(photo.path));
            }
            Log.d(TAG, "resultPhotos==222=" + resultPhotos.size());
            // Rebinds the same list so the grid drops the removed picture.
            if (selectPicsAdapter != null && resultPhotos !=null){
                selectPicsAdapter.setDataList(resultPhotos);
            }
        }
    }


    /**
     * Walks the view tree depth first. Every view that is not an EditText gets a touch listener
     * that hides the keyboard, and each ViewGroup recurses into its children, so tapping outside
     * an input field closes the keyboard. Returning false leaves the touch unconsumed, so clicks
     * still work. setOnTouchListener replaces any listener already set on those views.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText))
        {
            view.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    hideSoftKeyboard(FeedbackActivity.this);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Hides the keyboard using the window token of the focused view; when no view has focus,
     * nothing happens.
     */
    public static void hideSoftKeyboard(Activity activity)
    {
        InputMethodManager inputMethodManager =(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(activity.getCurrentFocus()!=null)
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }


}
