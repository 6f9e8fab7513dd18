/*
 * Runnable that applies a logo choice from a CarMarkFragment and then returns to settings. When
 * the selected name differs from the current one and is non-empty, it opens the drawable resource
 * of that name from the app package and hands the stream to t.b_2.saveCarLogo; in all cases it
 * then switches MainActivity to its settings fragment if both exist.
 */
package ui;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.grid.ContextHolder;

import com.valdetra.carlink.MainActivity;
import com.valdetra.carlink.fragment.CarMarkFragment;
import com.valdetra.carlink.fragment.SettingsFragment;

import java.io.InputStream;

public final class ThemeApplyTask implements Runnable {
    public final String current;
    public final String selected;
    public final ContextHolder contextHolder;
    public final CarMarkFragment fragment;

    @Override
    public final void run() {
        String selectedName = this.selected;
        Intrinsics.checkNotNullParameter(selectedName, "$selected");
        ContextHolder holder = this.contextHolder;
        Intrinsics.checkNotNullParameter(holder, "$this_apply");
        Fragment owner = this.fragment;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        // Only load the drawable when a different, non-empty entry was chosen
        if (!Intrinsics.areEqual(current, selectedName) && selectedName.length() > 0) {
            Context context = holder.context;
            // getIdentifier returns 0 when no drawable has that name, and openRawResource(0) then
            // throws Resources.NotFoundException, so the switch below is skipped.
            int resid = context.getResources().getIdentifier(selectedName, "drawable", context.getPackageName());
            InputStream openRawResource = context.getResources().openRawResource(resid);
            Intrinsics.checkNotNullExpressionValue(openRawResource, "context.resources.openRawResource(resid)");
            t.b_2.saveCarLogo(openRawResource);
        }
        FragmentActivity activity = owner.getActivity();
        MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
        if (mainActivity != null) {
            SettingsFragment settingsFragment = mainActivity.settingsFragment;
            if (settingsFragment != null) {
                mainActivity.switchFragment(settingsFragment);
            }
        }
    }

    /**
     * Arguments are, in order, the current name, the selected name, the holder whose context
     * supplies resources, and the fragment whose activity is switched.
     */
    public ThemeApplyTask(String str, final String str2, ContextHolder contextHolder, CarMarkFragment carMarkFragment) {
        this.current = str;
        this.selected = str2;
        this.contextHolder = contextHolder;
        this.fragment = carMarkFragment;

    }
}
