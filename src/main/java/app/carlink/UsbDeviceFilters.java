/*
 * Two fixed, read-only integer lists built by listOf, named vendorIds and extraIds.
 */
package app.carlink;

import kotlin.collections.CollectionsKt;
import java.util.List;

public abstract class UsbDeviceFilters {
    public static final List extraIds = CollectionsKt.listOf(new Integer[]{11520, 11521});
    public static final List vendorIds = CollectionsKt.listOf(new Integer[]{6353, 1256, 8888, 2996, 4100});
}
