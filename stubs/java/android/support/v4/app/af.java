/*
 * Stand-in for the support-v4 library's NotificationCompat.Builder (obfuscated as af), which this build
 * cannot have. It hands each call on to the framework's android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class af {
	private final Notification.Builder builder;

	public af(Context context) {
		builder = new Notification.Builder(context);
	}

	/** setSmallIcon */
	public af a(int icon) {
		builder.setSmallIcon(icon);
		return this;
	}

	/** setOngoing */
	public af a(boolean ongoing) {
		builder.setOngoing(ongoing);
		return this;
	}

	/** setOnlyAlertOnce */
	public af b(boolean onlyAlertOnce) {
		builder.setOnlyAlertOnce(onlyAlertOnce);
		return this;
	}

	/** setAutoCancel */
	public af c(boolean autoCancel) {
		builder.setAutoCancel(autoCancel);
		return this;
	}

	/** setContentIntent */
	public af a(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	/** setContentTitle */
	public af a(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	/** setContentText */
	public af b(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	/** setTicker */
	public af c(CharSequence ticker) {
		builder.setTicker(ticker);
		return this;
	}

	/** setProgress */
	public af a(int max, int progress, boolean indeterminate) {
		builder.setProgress(max, progress, indeterminate);
		return this;
	}

	/** setLargeIcon */
	public af a(Bitmap icon) {
		builder.setLargeIcon(icon);
		return this;
	}

	/** build */
	public Notification a() {
		return builder.build();
	}
}
