/*
 * Checks two parts of the transport event store: PersistedEventImpl's equals and hashCode, and the
 * factory whose supplier yields a value from the application Context. The helpers build a
 * TransportContext and an EventInternal that differ only in the given backend or transport name.
 * Each inequality assertion therefore changes exactly one of id, context and event.
 */
package transport.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransportStoreTest {
    private static TransportContext context(String backend) {
        return TransportContext.builder().setBackendName(backend).setPriority(Priority.DEFAULT).build();
    }

    private static EventInternal event(String name) {
        return EventInternal.builder().setTransportName(name).setEventMillis(1).setUptimeMillis(2)
                .setEncodedPayload(new EncodedPayload(Encoding.of("proto"), new byte[]{1})).build();
    }

    @Test
    public void persistedEventEqualityCoversIdContextAndEvent() {
        PersistedEventImpl a = new PersistedEventImpl(7, context("b"), event("t"));
        assertEquals(a, new PersistedEventImpl(7, context("b"), event("t")));
        assertEquals(a.hashCode(), new PersistedEventImpl(7, context("b"), event("t")).hashCode());
        assertNotEquals(a, new PersistedEventImpl(8, context("b"), event("t")));
        assertNotEquals(a, new PersistedEventImpl(7, context("c"), event("t")));
        assertNotEquals(a, new PersistedEventImpl(7, context("b"), event("u")));
    }

    @Test
    public void factoryGivesThePackageName() {
        Context app = RuntimeEnvironment.getApplication();
        // The factory wraps the Context supplier; get here yields the app's package name.
        assertEquals("com.valledex.musicplayer", ContextEventStoreFactory.create(() -> app).get());
    }
}
