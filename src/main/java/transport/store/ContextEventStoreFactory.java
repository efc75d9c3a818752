/*
 * Dagger factory that produces a String by passing a Context from the injected provider to
 * DatabaseModule.provideDatabase. get resolves the Context and calls the module again on every
 * call, with no caching in this class.
 */
package transport.store;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextEventStoreFactory implements Factory<String> {
    private final Provider<Context> contextProvider;

    public ContextEventStoreFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static ContextEventStoreFactory create(Provider<Context> contextProvider) {
        return new ContextEventStoreFactory(contextProvider);
    }

    public static String provideEventStore(Context context) {
        // A null result from provideDatabase becomes a NullPointerException with this message
        // instead of being returned.
        return Preconditions.checkNotNull(
                DatabaseModule.provideDatabase(context),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public String get() {
        return provideEventStore(contextProvider.get());
    }
}
