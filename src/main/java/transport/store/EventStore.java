/*
 * Declares persistence of events keyed by TransportContext. persist stores an event and returns it
 * as a PersistedEvent. loadEvents and hasEvents query a single context, while loadActiveContexts
 * lists contexts. markEventsSent and recordFailedEvents take batches of persisted events, and
 * deleteExpired returns an int. Being Closeable, an implementation must be closed when done.
 */
package transport.store;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

import java.io.Closeable;

/**
 * Collection of EventInternals persisted.
 */
public interface EventStore extends Closeable {

    Iterable<PersistedEvent> loadEvents(TransportContext transportContext);

    long getLastEventId(TransportContext transportContext);

    void setNextCallTime(TransportContext transportContext, long nextCallTimeInMillis);

    PersistedEvent persist(TransportContext transportContext , EventInternal event);
    
    int deleteExpired();

    void markEventsSent(final Iterable<PersistedEvent> events);

    void recordFailedEvents(Iterable<PersistedEvent> events);

    boolean hasEvents(TransportContext transportContext);

   Iterable<TransportContext> loadActiveContexts();
}
