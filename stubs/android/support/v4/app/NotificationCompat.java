/* Stand-in for the Android support library's NotificationCompat: hands on to android.app.Notification.Builder. */
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {
    public static final String CATEGORY_SERVICE = Notification.CATEGORY_SERVICE;

    public static class Builder {
        public Builder(Context context, String channelId) { throw new UnsupportedOperationException("SKELETON"); }
        public Builder setContentTitle(CharSequence title) { throw new UnsupportedOperationException("SKELETON"); }
        public Builder setContentText(CharSequence text) { throw new UnsupportedOperationException("SKELETON"); }
        public Builder setCategory(String category) { throw new UnsupportedOperationException("SKELETON"); }
        public Builder setSmallIcon(int icon) { throw new UnsupportedOperationException("SKELETON"); }
        public Builder setTicker(CharSequence ticker) { throw new UnsupportedOperationException("SKELETON"); }
        public Builder setOnlyAlertOnce(boolean onlyAlertOnce) { throw new UnsupportedOperationException("SKELETON"); }
        public Builder setOngoing(boolean ongoing) { throw new UnsupportedOperationException("SKELETON"); }
        public Builder setShowWhen(boolean showWhen) { throw new UnsupportedOperationException("SKELETON"); }
        public Builder setProgress(int max, int progress, boolean indeterminate) { throw new UnsupportedOperationException("SKELETON"); }
        public Notification build() { throw new UnsupportedOperationException("SKELETON"); }
    }
}
