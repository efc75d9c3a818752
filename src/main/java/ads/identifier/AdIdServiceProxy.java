package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdIdServiceProxy extends AdIdBinderProxy implements AdIdService {
    AdIdServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean setAdTrackingLimited(boolean limited) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelUtils.writeBoolean(newRequestParcel, limited);
        // Codes 1, 2 and 6 select the remote method, so they must match the remote service's
        // numbering or the wrong method runs.
        Parcel transactAndRead = transactAndRead(2, newRequestParcel);
        boolean readBoolean = ParcelUtils.readBoolean(transactAndRead);
        // The reply belongs to this method and is recycled once the result has been read.
        transactAndRead.recycle();
        return readBoolean;
    }

    @Override
    public final String getId() throws RemoteException {
        // The request carries only the interface token, and the reply holds a single string.
        Parcel transactAndRead = transactAndRead(1, newRequestParcel());
        String readString = transactAndRead.readString();
        transactAndRead.recycle();
        return readString;
    }

    @Override
    public final boolean isAdTrackingLimited() throws RemoteException {
        Parcel transactAndRead = transactAndRead(6, newRequestParcel());
        boolean readBoolean = ParcelUtils.readBoolean(transactAndRead);
        transactAndRead.recycle();
        return readBoolean;
    }
}
