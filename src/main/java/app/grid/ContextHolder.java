/*
 * Shows a fixed grid of car logos whose drawable ids are found by adding the position to
 * DrawableRes.car_logo_000. Each bound cell gets that image, its resource name as the label, and a
 * click listener that passes the cell's current adapter position to itemClickListener.
 */
package app.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.carlink.DrawableRes;
import app.carlink.IdRes;
import app.carlink.LayoutRes;

import ui.CarMarkItemListener;

/**
 * The car-logo grid: the 88 drawables car_logo_000..087 (one unbroken run from
 * DrawableRes.car_logo_000), one car_logo_item each. A tap goes to itemClickListener.
 */
public final class ContextHolder extends RecyclerView.Adapter<ContextHolder.LogoHolder> {
    public static final int COUNT = 88;
    public final Context context;
    public CarMarkItemListener itemClickListener;
    /** The name of the logo picked last ("" before any pick). */
    public String selected = "";

    public ContextHolder(Context context) {
        this.context = context;
    }

    /** The drawable name of logo position, e.g. "car_logo_005". */
    public String nameAt(int position) {
        // The id arithmetic only holds if the drawables' resource ids are consecutive. For
        // example, position 5 gives car_logo_000 + 5, whose entry name is then read back from the
        // resources.
        return context.getResources().getResourceEntryName(DrawableRes.car_logo_000 + position);
    }

    @Override
    public LogoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LogoHolder(LayoutInflater.from(context).inflate(LayoutRes.car_logo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LogoHolder holder, int position) {
        ((ImageView) holder.itemView.findViewById(IdRes.item_car_logo)).setImageResource(DrawableRes.car_logo_000 + position);
        ((TextView) holder.itemView.findViewById(IdRes.textView)).setText(nameAt(position));
        // The listener reads getAdapterPosition at tap time, not the bound position. A cell that
        // is no longer attached may report RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // This count must match the length of the drawable run. Any position past the run would
        // point at whatever resource id follows it.
        return COUNT;
    }

    public static final class LogoHolder extends RecyclerView.ViewHolder {
        public LogoHolder(View itemView) {
            super(itemView);
        }
    }
}
