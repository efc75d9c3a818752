/*
 * A static, non-instantiable provider that returns the given context's package name.
 */
package transport.store;

import android.content.Context;

/**
 * Provides the value that ContextEventStoreFactory hands on: the package name of the context.
 */
final class DatabaseModule {
    private DatabaseModule() {
    }

    static String provideDatabase(Context context) {
        return context.getPackageName();
    }
}
