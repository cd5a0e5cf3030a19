// Stand-in for EasyPhotos' album screen (com.huantansheng.easyphotos, not served here); views are built in code, no resources.
// Robolectric has no media store, so the album reads the storage folders: external storage and its subfolders.
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.setting.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EasyPhotosActivity extends Activity {
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("webm", "video/webm");
    }

    private final List<Photo> photos = new ArrayList<>();
    private final ArrayList<Photo> selected = new ArrayList<>();
    private Button doneButton;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EasyPhotos' album asks for storage permission before reading and shows a prompt if it is
        // refused. This screen reads the folders at once without asking.
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        // Newest first.
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            Photo photo = new Photo(file.getName(), file.getAbsolutePath(), mimeType(file), file.length());
            photos.add(photo);
        }
        for (Photo chosen : Setting.selectedPhotos) {
            for (Photo photo : photos) {
                if (photo.path.equals(chosen.path)) {
                    selected.add(photo);
                }
            }
        }
        setContentView(buildViews());
        updateDoneButton();
    }

    /** Every shown picture or video under dir; hidden files and folders skipped. */
    private void collect(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                String mimeType = mimeType(child);
                if (mimeType != null && isShown(kind(mimeType))) {
                    out.add(child);
                }
            }
        }
    }

    private static String mimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private static String kind(String mimeType) {
        if (mimeType.startsWith("video/")) {
            return "video";
        }
        return mimeType.equals("image/gif") ? "gif" : "image";
    }

    private static boolean isShown(String kind) {
        if (!Setting.filterTypes.isEmpty()) {
            return Setting.filterTypes.contains(kind);
        }
        return kind.equals("image") || (kind.equals("gif") && Setting.showGif) || (kind.equals("video") && Setting.showVideo);
    }

    private View buildViews() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        bar.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText("相册");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        doneButton = new Button(this);
        doneButton.setOnClickListener(v -> {
            Intent data = new Intent();
            // EasyPhotos' album also puts the chosen paths, as a string list, and the
            // original-size choice into the result. Only the Photo list is put here.
            data.putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, selected);
            setResult(RESULT_OK, data);
            finish();
        });
        bar.addView(doneButton);
        root.addView(bar);
        if (photos.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有可选的文件");
            empty.setGravity(Gravity.CENTER);
            root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            return root;
        }
        ListView list = new ListView(this);
        adapter = new PhotoAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> toggle(photos.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private void toggle(Photo photo) {
        if (selected.remove(photo)) {
            refresh();
            return;
        }
        if (Setting.count == 1) {
            // Choosing one item: a new tap replaces the old choice.
            selected.clear();
        }
        String refusal = refusal(photo);
        if (refusal != null) {
            Toast.makeText(this, refusal, Toast.LENGTH_SHORT).show();
            return;
        }
        selected.add(photo);
        refresh();
    }

    /** Why the photo may not be added to the choice, or null. */
    private String refusal(Photo photo) {
        if (selected.size() >= Setting.count) {
            return "最多只能选择" + Setting.count + "个";
        }
        if (!Setting.complexSelector) {
            return null;
        }
        boolean video = kind(photo.type).equals("video");
        int sameKind = 0;
        for (Photo chosen : selected) {
            if (kind(chosen.type).equals("video") == video) {
                sameKind++;
            }
        }
        if (Setting.complexSingleType && sameKind < selected.size()) {
            return "不能同时选择图片和视频";
        }
        int limit = video ? Setting.complexVideoCount : Setting.complexPictureCount;
        if (sameKind >= limit) {
            return "最多只能选择" + limit + (video ? "个视频" : "张图片");
        }
        return null;
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        doneButton.setText("完成(" + selected.size() + "/" + Setting.count + ")");
        doneButton.setEnabled(!selected.isEmpty());
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Photo getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(EasyPhotosActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(8), dp(4), dp(8), dp(4));
                ImageView thumb = new ImageView(EasyPhotosActivity.this);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(thumb, new LinearLayout.LayoutParams(dp(64), dp(64)));
                TextView label = new TextView(EasyPhotosActivity.this);
                label.setPadding(dp(8), 0, dp(8), 0);
                row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                CheckBox check = new CheckBox(EasyPhotosActivity.this);
                check.setClickable(false);
                check.setFocusable(false);
                row.addView(check);
            }
            Photo photo = photos.get(position);
            ImageView thumb = (ImageView) row.getChildAt(0);
            if (Setting.imageEngine != null) {
                Uri uri = Uri.fromFile(new File(photo.path));
                if (kind(photo.type).equals("gif")) {
                    Setting.imageEngine.loadGifAsBitmap(EasyPhotosActivity.this, uri, thumb);
                } else {
                    Setting.imageEngine.loadPhoto(EasyPhotosActivity.this, uri, thumb);
                }
            }
            ((TextView) row.getChildAt(1)).setText(photo.name + "\n" + Formatter.formatFileSize(EasyPhotosActivity.this, photo.size));
            ((CheckBox) row.getChildAt(2)).setChecked(selected.contains(photo));
            return row;
        }
    }
}
