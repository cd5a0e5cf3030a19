/*
 * Holds typed references to the root LinearLayout and to the three label TextViews and three
 * WheelView wheels of the date picker layout, so callers avoid repeated view lookups. Callers
 * either go through inflate, which always ends in bind, or pass an already inflated root straight
 * to bind. bind looks up each child by ID in a fixed order and builds the binding only when all
 * six are found; otherwise it throws, naming the first ID that was not found. The fields are final
 * and are set once in the private constructor.
 */
package com.garrario.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrario.usercenter.R;
import com.garrario.usercenter.whell.WheelView;

/**
 * 日期选择布局的 ViewBinding 类
 * 用于绑定 wheel_picker_date.xml 布局中的视图组件
 */
public final class WheelPickerDateBinding implements ViewBinding {
    
    // 布局根视图
    @NonNull
    private final LinearLayout rootView;
    
    // 日标签文本视图
    @NonNull
    public final TextView tvDayLabel;
    
    // 月标签文本视图
    @NonNull
    public final TextView tvMonthLabel;
    
    // 年标签文本视图
    @NonNull
    public final TextView tvYearLabel;
    
    // 日期滚轮视图
    @NonNull
    public final WheelView wheelViewDay;
    
    // 月份滚轮视图
    @NonNull
    public final WheelView wheelViewMonth;
    
    // 年份滚轮视图
    @NonNull
    public final WheelView wheelViewYear;

    /**
     * Private so that instances come only from bind, which has already checked that every view is
     * non-null.
     */
    private WheelPickerDateBinding(@NonNull LinearLayout rootView,
            @NonNull TextView tvDayLabel, @NonNull TextView tvMonthLabel,
            @NonNull TextView tvYearLabel, @NonNull WheelView wheelViewDay,
            @NonNull WheelView wheelViewMonth, @NonNull WheelView wheelViewYear) {
        this.rootView = rootView;
        this.tvDayLabel = tvDayLabel;
        this.tvMonthLabel = tvMonthLabel;
        this.tvYearLabel = tvYearLabel;
        this.wheelViewDay = wheelViewDay;
        this.wheelViewMonth = wheelViewMonth;
        this.wheelViewYear = wheelViewYear;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    // 兼容 ViewBinding 的静态方法
    public static WheelPickerDateBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout_ attributes on the XML root are not applied, and the returned
        // root is not attached to anything.
        return inflate(inflater, null, false);
    }

    public static WheelPickerDateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here so that the inflated root, not the parent, is returned and
        // passed to bind; attaching is then done by hand below, which requires a non-null parent
        // whenever attachToParent is true.
        View root = inflater.inflate(R.layout.wheel_picker_date, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WheelPickerDateBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block is a shared failure exit: each lookup stores its ID in id before
        // searching, so a break leaves id holding the first view that was not found. For example,
        // if tvMonthLabel is absent, id is R.id.tvMonthLabel when the block exits, and that name
        // is reported below.
        missing: {
            id = R.id.tvDayLabel;
            TextView tvDayLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvDayLabel == null) {
                break missing;
            }

            id = R.id.tvMonthLabel;
            TextView tvMonthLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvMonthLabel == null) {
                break missing;
            }

            id = R.id.tvYearLabel;
            TextView tvYearLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvYearLabel == null) {
                break missing;
            }

            id = R.id.wheelViewDay;
            WheelView wheelViewDay = ViewBindings.findChildViewById(rootView, id);
            if (wheelViewDay == null) {
                break missing;
            }

            id = R.id.wheelViewMonth;
            WheelView wheelViewMonth = ViewBindings.findChildViewById(rootView, id);
            if (wheelViewMonth == null) {
                break missing;
            }

            id = R.id.wheelViewYear;
            WheelView wheelViewYear = ViewBindings.findChildViewById(rootView, id);
            if (wheelViewYear == null) {
                break missing;
            }

            // The cast requires the layout's root to be a LinearLayout; any other root type throws
            // ClassCastException here.
            return new WheelPickerDateBinding((LinearLayout) rootView, tvDayLabel, tvMonthLabel,
                    tvYearLabel, wheelViewDay, wheelViewMonth, wheelViewYear);
        }

        // Reached only through a break; getResourceName turns the numeric ID into its
        // package:type/name form for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
