/*
 * Single-entry vendor and product id lists, read by CarLinkNmeaListener.isSpecialDevice for its
 * two-part match.
 */
package app.carlink;

import kotlin.collections.CollectionsKt;
import java.util.List;


public abstract class UsbIdLists {
    public static final List VENDOR_IDS = CollectionsKt.listOf(1452);
    public static final List PRODUCT_IDS = CollectionsKt.listOf(4776);
}
