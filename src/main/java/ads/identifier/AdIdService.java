/*
 * Client-side contract for a remote advertising-ID service: read the ID, and read or set the
 * limit-tracking flag.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdIdService extends IInterface {
    boolean setAdTrackingLimited(boolean limited) throws RemoteException;
    String getId() throws RemoteException;
    boolean isAdTrackingLimited() throws RemoteException;
}
