/*
 * Binds a list of DeviceInfo entries to RecyclerView rows, each showing an icon chosen from the
 * device's OS and one line of colored HTML text with the device name and host address. The owner
 * supplies the list through setDataList, which only stores the reference and sends no change
 * notification, so the owner has to trigger a refresh itself. Row taps are forwarded to the
 * listener given to setListener, together with the holder and its bound position.
 */
package com.velnotra.sshare.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnotra.sshare.R;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.type.DeviceOsType;

import java.util.List;

public class SearchDeviceInfoAdapter extends RecyclerView.Adapter<SearchDeviceInfoAdapter.ViewHolder> {
    private List<DeviceInfo> datas;
    private OnRecyclerViewClickListener listener;
    private Context mContext;
    private final LayoutInflater inflater;

    public void setListener(OnRecyclerViewClickListener listener) {
        this.listener = listener;
    }

    public SearchDeviceInfoAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with no parent drops the layout params from the XML root, so the explicit
        // MATCH_PARENT width and WRAP_CONTENT height make each row span the list's full width.
        View view = inflater.inflate(R.layout.search_device_item, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final DeviceInfo deviceInfo = datas.get(position);
        String deviceName = deviceInfo.getDeviceName();
        deviceInfo.getDeviceType();
        DeviceOsType os = deviceInfo.getOs();
        // A device with no OS value gets the same Android icon as an ANDROID device.
        if (os == null) {
            holder.iv_device_image.setImageResource(R.mipmap.device_android);
        } else {
            switch (os) {
                case WINDOWS:
                    //电脑
                    holder.iv_device_image.setImageResource(R.mipmap.device_win);
                    break;
                // IOS has no break and falls through to MACOS, so both show the Apple icon; the
                // default branch sets no image.
                case IOS:
                    //苹果
                case MACOS: //mac
                    holder.iv_device_image.setImageResource(R.mipmap.device_apple);
                    break;
                case ANDROID:
                    //安卓手机
                    holder.iv_device_image.setImageResource(R.mipmap.device_android);
                    break;
                default:
                    break;
            }
        }
        // Only the name is HTML-escaped before it goes into the markup, so a name like "A&B"
        // becomes "A&amp;B" and still displays as "A&B" instead of being read as markup; the host
        // address follows after a space in a second color.
        holder.text.setText(Html.fromHtml("<font color='#4A5269'>" + TextUtils.htmlEncode(deviceName) + "</font><font color='#6E8EBF'> " + deviceInfo.getHostAddress() + "</font>", Html.FROM_HTML_MODE_LEGACY));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed here is the one captured when this row was bound.
                listener.onRecycleItemClick(holder, position);
            }
        });
    }


    @Override
    public int getItemCount() {
        // A list that was never set counts as zero rows.
        return datas != null ? datas.size() : 0;
    }

    public void setDataList(List<DeviceInfo> devices) {
        this.datas = devices;
    }

    public interface OnRecyclerViewClickListener {
        void onRecycleItemClick(ViewHolder holder, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        public TextView text;
        public ImageView iv_device_image;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            text = itemView.findViewById(R.id.text);
            iv_device_image = itemView.findViewById(R.id.iv_device_image);
        }

    }
}
