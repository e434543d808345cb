package net.privavel.puzzlegamesimulator;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app in the foreground, with an ongoing notification, while the board is on screen.
 */
public class ForegroundService extends Service {
	private static final int NOTIFICATION_ID = 1;
	private static ForegroundService mInstance;

	/** The running service, or null. */
	public static ForegroundService getInstance() {
		return mInstance;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.ic_menu_view)
				.setContentTitle(getString(R.string.app_name))
				.setOngoing(true)
				.build();
		startForeground(NOTIFICATION_ID, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void stopService() {
		stopForeground(true);
		stopSelf();
	}

	@Override
	public void onDestroy() {
		mInstance = null;
		super.onDestroy();
	}
}
