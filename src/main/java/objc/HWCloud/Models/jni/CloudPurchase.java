/*
 * CloudBaseObject subclass whose class initialization runs native configure once; its public
 * constructor takes its native object from its own init.
 */
package objc.HWCloud.Models.jni;

public class CloudPurchase extends CloudBaseObject {

    /**
     * Never assigned in this Java code, so these stay null until set.
     */
    public static String PurchasePropTypeTransactionID;
    public static String PurchasePropTypeProductName;
    public static String PurchasePropTypeTransactionData;

    protected native static void configure();
    protected native static long init();

    static {
        configure();
    }

    public CloudPurchase() {
        super(init());
    }

    protected CloudPurchase(long nativePointer) {
        super(nativePointer);
    }
}
