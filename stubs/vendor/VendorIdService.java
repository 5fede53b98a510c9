package vendor;

import android.os.Binder;
import android.os.Parcel;

/**
 * Stand-in for a device vendor's advertising-id service (a system service of the phone): it checks
 * the caller's interface token and answers every call with the id that it was given.
 */
public class VendorIdService extends Binder {
    private final String descriptor;
    private final String id;

    public VendorIdService(String descriptor, String id) {
        this.descriptor = descriptor;
        this.id = id;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(descriptor);
        reply.writeNoException();
        reply.writeString(id);
        return true;
    }
}
