/*
 * Checks AdIdServiceProxy against a local Binder that plays the remote service, so each proxy
 * call's transaction code, argument and reply parsing can be seen. The fake keeps the last code
 * and argument for the assertions.
 */
package ads.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdIdServiceProxyTest {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** Answers like the remote service: code 1 the id, 2 and 6 a flag; records the request. */
    static final class FakeService extends Binder {
        int code;
        int argument = -1;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            this.code = code;
            // Throws if the proxy did not write the same interface token first.
            data.enforceInterface(DESCRIPTOR);
            if (code == 2) argument = data.readInt();
            reply.writeNoException();
            if (code == 1) reply.writeString("ad-id-42");
            else reply.writeInt(code == 2 ? 1 : 0);
            // Returning true marks the transaction as handled, so the proxy reads the reply.
            return true;
        }
    }

    @Test
    public void writesEachCallAndReadsTheReply() throws Exception {
        FakeService service = new FakeService();
        AdIdServiceProxy proxy = new AdIdServiceProxy(service);
        assertEquals("ad-id-42", proxy.getId());
        assertEquals(1, service.code);
        assertTrue(proxy.setAdTrackingLimited(false));
        assertEquals(2, service.code);
        // false travels to the service as the int 0.
        assertEquals(0, service.argument);
        assertEquals(false, proxy.isAdTrackingLimited());
        assertEquals(6, service.code);
    }
}
