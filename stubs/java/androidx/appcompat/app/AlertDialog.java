/*
 * Stand-in for androidx.appcompat's AlertDialog (AndroidX is not served by the registries here).
 * Its Builder is the platform's dialog builder.
 */
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {

    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
