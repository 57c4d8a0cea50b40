/* Stand-in for the support library's AlertDialog under its shrunk name c (builder c.a): hands on to android.app.AlertDialog. */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class c extends android.app.AlertDialog {
    protected c(Context context) { super(context); }

    public static class a {
        public a(Context context) { throw new UnsupportedOperationException("SKELETON"); }
        /** Sets the default title. */
        public a a() { throw new UnsupportedOperationException("SKELETON"); }
        /** setView. */
        public a a(View view) { throw new UnsupportedOperationException("SKELETON"); }
        /** Positive (OK) button. */
        public a a(DialogInterface.OnClickListener listener) { throw new UnsupportedOperationException("SKELETON"); }
        /** setOnCancelListener. */
        public a a(DialogInterface.OnCancelListener listener) { throw new UnsupportedOperationException("SKELETON"); }
        /** Negative (Cancel) button. */
        public a b(DialogInterface.OnClickListener listener) { throw new UnsupportedOperationException("SKELETON"); }
        /** setMessage. */
        public a b(String message) { throw new UnsupportedOperationException("SKELETON"); }
        /** create. */
        public c b() { throw new UnsupportedOperationException("SKELETON"); }
    }
}
