/* Stand-in for the support library's AlertDialog under its shrunk name c (builder c.a): hands on to android.app.AlertDialog. */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class c extends android.app.AlertDialog {
    protected c(Context context) { super(context); }

    public static class a {
        private final Context context;
        private CharSequence message;
        private View view;
        private DialogInterface.OnClickListener positive;
        private DialogInterface.OnClickListener negative;
        private DialogInterface.OnCancelListener cancelListener;

        public a(Context context) { this.context = context; }
        /** Makes the dialog cancelable, which an AlertDialog already is (its callers set an OnCancelListener and show their own title in the view). */
        public a a() { return this; }
        /** setView. */
        public a a(View view) { this.view = view; return this; }
        /** Positive (OK) button. */
        public a a(DialogInterface.OnClickListener listener) { positive = listener; return this; }
        /** setOnCancelListener. */
        public a a(DialogInterface.OnCancelListener listener) { cancelListener = listener; return this; }
        /** Negative (Cancel) button. */
        public a b(DialogInterface.OnClickListener listener) { negative = listener; return this; }
        /** setMessage. */
        public a b(String message) { this.message = message; return this; }
        /** create. */
        public c b() {
            c dialog = new c(context);
            if (message != null) {
                dialog.setMessage(message);
            }
            if (view != null) {
                dialog.setView(view);
            }
            if (positive != null) {
                dialog.setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), positive);
            }
            if (negative != null) {
                dialog.setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), negative);
            }
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }
    }
}
