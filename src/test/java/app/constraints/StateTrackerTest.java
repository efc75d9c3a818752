/*
 * Drives a StateTracker with an executor that runs everything at once on the calling thread, so
 * listener calls and start and stop happen before each assertion. FlagTracker records when
 * tracking starts and stops.
 */
package app.constraints;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateTrackerTest {
    static final class DirectExecutor implements TaskExecutor {
        public void postToMainThread(Runnable runnable) { runnable.run(); }
        public Executor getMainThreadExecutor() { return Runnable::run; }
        public void executeOnBackgroundThread(Runnable runnable) { runnable.run(); }
        public SerialExecutor getBackgroundExecutor() { return null; }
    }

    static final class FlagTracker extends StateTracker<Boolean> {
        final List<String> calls = new ArrayList<>();

        FlagTracker() {
            super(RuntimeEnvironment.getApplication(), new DirectExecutor());
        }

        /**
         * Each newly added listener first hears this false.
         */
        public Boolean getInitialState() { return false; }
        public void startTracking() { calls.add("start"); }
        public void stopTracking() { calls.add("stop"); }
    }

    @Test
    public void tellsListenersTheStateAndStopsWithTheLastOne() {
        FlagTracker tracker = new FlagTracker();
        List<Boolean> first = new ArrayList<>();
        List<Boolean> second = new ArrayList<>();
        ConstraintListener<Boolean> a = first::add;
        ConstraintListener<Boolean> b = second::add;
        tracker.addListener(a);
        tracker.addListener(b);
        tracker.setState(true);
        // Setting the same value again is not passed on, so each list ends with false, then true.
        tracker.setState(true);
        assertEquals(List.of(false, true), first);
        assertEquals(List.of(false, true), second);
        // Tracking starts once, for the first listener, and keeps going while any listener
        // remains; it stops only with the last.
        tracker.removeListener(a);
        assertEquals(List.of("start"), tracker.calls);
        tracker.removeListener(b);
        assertEquals(List.of("start", "stop"), tracker.calls);
    }
}
