/*
 * Shows a grid of car mark items in a layout chosen from a system property and from the value of
 * CarLink's getFps. onCreateView picks and inflates the layout. onViewCreated sizes the grid
 * columns to the screen width, attaches spacing and a ContextHolder adapter whose item clicks go
 * to a CarMarkItemListener, and wires the back button.
 */
package com.valdetra.carlink.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.MainActivity;

import app.carlink.IdRes;
import app.carlink.LayoutRes;

import app.grid.GridSpacingDecoration;
import app.grid.ContextHolder;

import ui.CarMarkItemListener;
import ui.FragmentClickListener;

import app.reflect.ReflectionHelper;

import kotlin.collections.ArraysKt;

public final class CarMarkFragment extends Fragment {

    public static final int DEFAULT = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int carMarkLayout;
        // The skin choice applies only inside MainActivity; any other host gets the default
        // layout.
        if (getActivity() instanceof MainActivity) {
            int fps = CarLink.me.getFps();
            Class[] proTypes = new Class[]{String.class, boolean.class};
            // SystemProperties is reached by reflection with false as the default, and a null
            // result counts as false.
            Boolean result = (Boolean) ReflectionHelper.invokeStatic("android.os.SystemProperties", null, "getBoolean", proTypes, "sys.carlink.universal_skin", Boolean.FALSE);
            boolean isUniversal = (result == null) ? false : result;
            // The universal skin overrides every fps match: fps 112 or 140 selects the yuf layout,
            // 95 the tzy layout, and anything else the default.
            if (isUniversal) {
                carMarkLayout = LayoutRes.car_logo_layout;
            } else if (ArraysKt.contains(new int[]{112, 140}, fps)) {
                carMarkLayout = LayoutRes.car_logo_layout_yuf;
            } else if (ArraysKt.contains(new int[]{95}, fps)) {
                carMarkLayout = LayoutRes.car_logo_layout_tzy;
            } else {
                carMarkLayout = LayoutRes.car_logo_layout;
            }
        } else {
            carMarkLayout = LayoutRes.car_logo_layout;
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(carMarkLayout, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        // Without a context the grid is left unset, but the back button is still wired.
        if (context != null) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(IdRes.mark_recyclerview);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float displayWidth = displayMetrics.widthPixels;
            float density = displayMetrics.density;
            // Columns of 120dp in the width left after 48dp of margins; drop one when the rest is too small
            int availableWidth = (int) (displayWidth - 48 * density);
            int itemWidth = (int) (120 * density + 0.5F);
            int count = availableWidth / itemWidth;
            // A leftover of less than 3 px per column costs one column. Example at density 1:
            // width 1250 leaves 1202 px, count 10 and leftover 2, below 30, so 9 spans; width 1000
            // leaves 952 px, count 7 and leftover 112, so 7 spans.
            int spanCount = availableWidth % itemWidth < count * 3 ? count - 1 : count;
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
            recyclerView.addItemDecoration(new GridSpacingDecoration());
            ContextHolder adapter = new ContextHolder(context);
            // The listener holds both this fragment and the adapter.
            adapter.itemClickListener = new CarMarkItemListener(this, adapter);
            recyclerView.setAdapter(adapter);
        }
        View view_back = view.findViewById(IdRes.back_iv);
        if (view_back != null) {
            view_back.setOnClickListener(new FragmentClickListener(this, 2));
        }
    }
}
