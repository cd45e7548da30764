/*
 * Static helpers that each take a SupportMenuItem and hand a CharSequence to that item's own
 * setter of the same name.
 */
package androidx.core.internal.view;

import android.view.MenuItem;

import com.android.tools.r8.annotations.SynthesizedClassV2;

@SynthesizedClassV2(kind = 8, versionHash = "243627d9d8f22fba98645e5e6b879a983456ce8084cd9fca186e6ad8c4044209")
public final /* synthetic */ class SupportMenuItem$_CC {
    /**
     * The MenuItem that the item's setter returns is passed straight back, so callers can keep
     * chaining setter calls on it.
     */
    public static MenuItem $default$setContentDescription(SupportMenuItem menuItem, CharSequence charSequence) {
        return menuItem.setContentDescription(charSequence);
    }

    public static MenuItem $default$setTooltipText(SupportMenuItem menuItem, CharSequence charSequence) {
        return menuItem.setTooltipText(charSequence);
    }
}
