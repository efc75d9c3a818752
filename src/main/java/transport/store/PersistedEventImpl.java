/*
 * Immutable value holding a persisted event's ID, transport context and event. A null context or
 * event is rejected at construction. Equality and hashing both cover all three fields, so equal
 * instances hash alike.
 */
package transport.store;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

final class PersistedEventImpl extends PersistedEvent {
  private final long id;
  private final TransportContext transportContext;
  private final EventInternal event;

  PersistedEventImpl(long id, TransportContext transportContext, EventInternal event) {
    this.id = id;
    // The context is checked first, so when both are null the message names transportContext.
    if (transportContext == null) {
      throw new NullPointerException("Null transportContext");
    } else {
      this.transportContext = transportContext;
      if (event == null) {
        throw new NullPointerException("Null event");
      } else {
        this.event = event;
      }
    }
  }

  @Override
  public EventInternal getEvent() {
    return this.event;
  }

  @Override
  public long getId() {
    return this.id;
  }

  @Override
  public TransportContext getTransportContext() {
    return this.transportContext;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (!(o instanceof PersistedEvent)) {
      return false;
    } else {
      PersistedEvent that = (PersistedEvent) o;
      return this.id == that.getId() && this.transportContext.equals(that.getTransportContext())
              && this.event.equals(that.getEvent());
    }
  }

  @Override
  public int hashCode() {
    long h = this.id;
    // Folds the 64-bit ID into an int by XOR of its high and low halves, then mixes each field in
    // by XOR and multiplication by 1000003. For example, id 1 gives (1 ^ 1000003) * 1000003 before
    // the context hash is mixed in.
    int h1 = (((int) (h ^ h >>> 32)) ^ 1000003) * 1000003;
    h1 ^= this.transportContext.hashCode();
    h1 *= 1000003;
    return h1 ^ this.event.hashCode();
  }

  @Override
  public String toString() {
    return "PersistedEvent{id="
            + this.id
            + ", transportContext="
            + this.transportContext
            + ", event="
            + this.event
            + "}";
  }
}
