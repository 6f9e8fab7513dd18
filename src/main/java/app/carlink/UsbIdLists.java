package app.carlink;

import java.util.List;

import t.b_2;

public abstract class UsbIdLists {
    /**
     * Single-entry lists, so exactly one vendor id and one product id match.
     */
    public static final List VENDOR_IDS = b_2.q(1452);
    public static final List PRODUCT_IDS = b_2.q(4776);
}
