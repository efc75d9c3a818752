/*
 * Base for hand-written binder client proxies. It holds a remote IBinder and an interface
 * descriptor, builds request parcels headed by that descriptor, and sends a transaction that
 * rethrows any exception the remote side wrote into the reply.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class AdIdBinderProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected AdIdBinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(this.descriptor);
        return request;
    }

    /**
     * The request is always recycled. On success the caller owns the returned reply and must
     * recycle it. On a RuntimeException, including one raised by readException, the reply is
     * recycled before the exception is rethrown.
     */
    protected final Parcel transactAndRead(int transactionCode, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(transactionCode, parcel, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }
}
