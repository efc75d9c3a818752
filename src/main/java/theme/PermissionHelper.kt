/*
 * Keeps one boolean per permission name in private preferences, shared through a single instance.
 */
package theme

import android.content.Context

/**
 * Remembers the permissions that the user denied, so the next launch explains them instead of
 * asking again.
 */
class PermissionHelper private constructor() {

    /**
     * apply() writes to disk asynchronously, but a later read in the same process already sees the
     * value.
     */
    fun markDenied(context: Context, permission: String) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(permission, true).apply()

    /** True when the permission was marked denied before. */
    fun hasPermission(context: Context, permission: String) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(permission, false)

    companion object {
        private const val PREFS = "permission_denied"

        // The private constructor makes this the only instance; @JvmField exposes it to Java as a
        // static field.
        @JvmField
        val instance = PermissionHelper()
    }
}
