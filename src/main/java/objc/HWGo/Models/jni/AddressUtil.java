/*
 * Loads and saves Address objects through native code, on top of the generic database helper. Each
 * public method registers its Java callback and passes the returned handle, with plain ints or a
 * native pointer, to a private native method; the result arrives later through the callback. The
 * static block pairs each callback interface with Address as soon as the class is initialized.
 */
package objc.HWGo.Models.jni;

import java.util.List;

public class AddressUtil extends BaseObjectUtil<Address> {

    static {
        registerCallbackClass(AddressCallback.class, Address.class);
        registerCallbackClass(AddressACallback.class, Address.class);
    }

    protected AddressUtil(long ptr) {
        super(ptr);
    }

    public AddressUtil() {
        super(init());
    }

    public final static String CommonDataContextKey = "AddressUtil";

    protected native static long init();

    // FavoritesAddresses

    private native void loadFavoritesAddresses(int limit, long callback);

    public void loadFavoriteAddresses(int limit, AddressUtil.AddressACallback callback) {
        loadFavoritesAddresses(limit, registerCallback(callback));
    }

    public interface AddressACallback extends BaseObjectACallback<Address> {
        @Override
        void onCall(List<Address> addresses);
    }

    public interface AddressCallback extends BaseObjectCallback<Address> {
        void onCall(Address address);
    }

    // HistoryAddresses

    private native void loadHistoryAddresses(int filter, int limit, long callback);

    public void loadHistoryAddresses(int filter, int limit, AddressUtil.AddressACallback callback) {
        loadHistoryAddresses(filter, limit, registerCallback(callback));
    }

    // saveAndCheckAddress

    private native void saveAndCheckAddress(long address, int limit, long callback);

    public void saveAndCheckAddress(Address address, int limit, JNIVoidCallback callback) {
        // A null address throws NullPointerException from getNativePtr before the callback is
        // registered or native code is reached.
        saveAndCheckAddress(address.getNativePtr(), limit, registerCallback(callback));
    }
}
