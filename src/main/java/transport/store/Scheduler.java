/*
 * Declares scheduling with a delay, a LogEventDropped.Reason and a name, plus flush and a getClock
 * accessor returning ClientMetrics.
 */
package transport.store;

import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

public interface Scheduler {
    void schedule(long delay, LogEventDropped.Reason eventPriority, String name);

    ClientMetrics getClock();

    void flush();
}
