/*
 * Stand-in for androidx.core's ContextCompat (AndroidX is not served by the registries here).
 * Only the member the project calls, on the platform's own call.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
