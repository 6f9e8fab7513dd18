package ui;

import android.os.Handler;
import android.os.Looper;

import app.grid.ContextHolder;

import com.valdetra.carlink.fragment.CarMarkFragment;

/**
 * A tap on the logo grid: the tapped logo becomes the selection, and ThemeApplyTask saves it (when
 * it changed) and returns to the settings screen.
 */
public final class CarMarkItemListener {
    public final CarMarkFragment fragment;
    public final ContextHolder holder;

    public CarMarkItemListener(CarMarkFragment fragment, ContextHolder holder) {
        this.fragment = fragment;
        this.holder = holder;
    }

    public void onItemClick(int position) {
        String current = holder.selected;
        String picked = holder.nameAt(position);
        holder.selected = picked;
        new Handler(Looper.getMainLooper()).post(new ThemeApplyTask(current, picked, holder, fragment));
    }
}
