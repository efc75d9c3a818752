/*
 * Keeps one current value of type T that is shared by a set of listeners, and starts or stops
 * tracking as that set becomes non-empty or empty. When the first listener is added, the tracker
 * reads the value from getInitialState and then calls startTracking. Every newly added listener
 * gets the current value at once. Subclasses report changes through setState, which stores the
 * value and posts the change to the main-thread executor. When the last listener is removed,
 * removeListener calls stopTracking. The listener set and state are always changed under the same
 * lock.
 */
package app.constraints;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import androidx.work.Logger;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 *
 * Tracks the state of some type (T) and notifies listeners of state changes
 */
public abstract class StateTracker<T> {

    private static final String TAG = Logger.tagWithPrefix("ConstraintTracker");
    protected final Context context;
    protected final TaskExecutor taskExecutor;

    private final Object lock = new Object();

    /**
     * Insertion order sets the notification order, and adding a listener that is already present
     * is ignored, so that listener gets no second callback.
     */
    private final Set<ConstraintListener<T>> listeners = new LinkedHashSet<>();
    /**
     * Stays null until the first listener is added, unless setState ran earlier.
     */
    T state;

    /**
     *
     * @param context A context whose application context the tracker keeps
     * @param taskExecutor The executor provider to use for the tracker
     */
    StateTracker(Context context, TaskExecutor taskExecutor) {
        // Only the application context is kept, so the tracker does not hold the caller's
        // shorter-lived context.
        this.context = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    public void addListener(ConstraintListener<T> listener) {
        synchronized (lock) {
            if (listeners.add(listener)) {
                // The value is read only when the set grows from zero to one, so adding two
                // listeners calls getInitialState once.
                if (listeners.size() == 1) {
                    state = getInitialState();
                    Logger.get().debug(TAG, String.format("%s: initial state = %s",
                            getClass().getSimpleName(), state));
                    startTracking();
                }

                // Runs under the lock on the caller's thread, unlike setState notifications, which
                // run on the main-thread executor.
                listener.onConstraintChanged(state);
            }
        }
    }

    //Returns the initial state for the tracker
    public abstract T getInitialState();

    public void removeListener(ConstraintListener<T> listener) {
        synchronized (lock) {
            // Removing a listener that is not in the set changes nothing and never calls
            // stopTracking.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                stopTracking();
            }
        }
    }

    public void setState(final T newState) {
        synchronized (lock) {
            // The identity check skips null-to-null updates. A change from null to a value passes
            // through the state == null branch, and a change from a value to null passes because
            // equals(null) is false.
            if (state != newState && (state == null || !state.equals(newState))) {
                state = newState;
                // The snapshot keeps adds or removes made later from changing this batch while it
                // is iterated on the main thread.
                final List<ConstraintListener<T>> listenersCopy = new ArrayList<>(listeners);
                taskExecutor.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (ConstraintListener<T> listener : listenersCopy) {
                            // Reads the field at run time rather than newState, so if two setState
                            // calls land before this runs, listeners see the later value.
                            listener.onConstraintChanged(state);
                        }
                    }
                });
            }
        }
    }

    public abstract void startTracking();

    public abstract void stopTracking();
}
