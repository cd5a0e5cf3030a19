/*
 * Shows the selected photos as thumbnails loaded with Glide, each with its own delete button,
 * followed by one trailing add item. The item count is the photo count plus one, and
 * getItemViewType marks the last position as the foot type, or every position when there are no
 * photos. onCreateViewHolder and onBindViewHolder switch on that type to pick between the two
 * holder classes. Delete and add taps reach the listener only if one has been set, and the add
 * button is hidden once six photos are selected. setDataList swaps the list and redraws every
 * item.
 */
package com.velnotra.sshare.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.velnotra.sshare.R;

import java.util.ArrayList;

public class SelectPicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and read back in onCreateViewHolder.
     */
    private final int general_type = 0;
    private final int foot_type = 1;
    private ArrayList<Photo> resultPhotos;
    private OnRecyclerViewClickListener mOnRecyclerViewClickListener;
    private Context mContext;
    private final LayoutInflater inflater;

    public void setmOnRecyclerViewClickListener(OnRecyclerViewClickListener mOnRecyclerViewClickListener) {
        this.mOnRecyclerViewClickListener = mOnRecyclerViewClickListener;
    }

    public SelectPicsAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == general_type) {
            View view = inflater.inflate(R.layout.select_pic_item, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view);
        } else if (viewType == foot_type) {
            View view = inflater.inflate(R.layout.feedback_header, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new FootHolder(view);
        } else if (resultPhotos.size() == 0) {
            View view = inflater.inflate(R.layout.feedback_header, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new FootHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Photos fill positions 0 to size-1 and the foot comes last, so position indexes the
            // photo list directly.
            final Photo photo = resultPhotos.get(position);
            Log.d("wangling", "photo==" + photo.path);

            Glide.with(mContext)
                    .load(photo.path)
                    .placeholder(R.drawable.ic_launcher_background)       //占位符   也就是加载中的图片，可放个gif
                    .error(R.drawable.ic_launcher_background)             //错误占位符
                    .into(viewHolder.iv_select_bitmap);

            viewHolder.iv_delete_select_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnRecyclerViewClickListener != null) {
                        // The photo and position are the ones captured at bind time, so the
                        // listener decides what to remove and when to call setDataList.
                        mOnRecyclerViewClickListener.deleteSelectPicClick(photo, position);
                    }
                }
            });
        } else if (holder instanceof FootHolder) {
            FootHolder footHolder = (FootHolder) holder;
            footHolder.iv_select_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnRecyclerViewClickListener != null) {
                        mOnRecyclerViewClickListener.addPicClick();
                    }
                }
            });
            // With 6 photos there are 7 items and the foot's add button is GONE; with 5 it stays
            // visible. The foot item itself is always present.
            if (resultPhotos != null && resultPhotos.size() >= 6) {
                footHolder.iv_select_pic.setVisibility(View.GONE);
            } else {
                footHolder.iv_select_pic.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public int getItemCount() {
        // Example: 3 photos give 4 items, with photos at positions 0–2 and the foot at 3; a null
        // list gives a single foot item.
        return resultPhotos != null ? resultPhotos.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Before setDataList the list is null and the only item is the foot item.
        if (resultPhotos == null || resultPhotos.size() == 0) {
            return foot_type;
        } else if (position == resultPhotos.size())
            return foot_type;
        // Continuing the example of 3 photos, positions 0–2 reach this line and position 3 is the
        // foot.
        return general_type;
    }

    public void setDataList(ArrayList<Photo> resultPhotos) {
        this.resultPhotos = resultPhotos;
        // A full refresh rebinds the foot too, so its add-button visibility is recomputed against
        // the new photo count.
        notifyDataSetChanged();
    }

    public interface OnRecyclerViewClickListener {
        void deleteSelectPicClick(Photo resultPhoto, int position);

        void addPicClick();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        public ImageView iv_delete_select_pic;
        public ImageView iv_select_bitmap;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iv_select_bitmap = itemView.findViewById(R.id.iv_select_bitmap);
            iv_delete_select_pic = itemView.findViewById(R.id.iv_delete_select_pic);
        }
    }

    public class FootHolder extends RecyclerView.ViewHolder {
        private View itemView;
        public ImageView iv_select_pic;

        public FootHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iv_select_pic = itemView.findViewById(R.id.iv_select_pic);
        }
    }
}
