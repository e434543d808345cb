/*
 * Two diagnostic memory helpers. getTotalMemory logs every line of /proc/meminfo at info level and
 * only prints the stack trace of an I/O error. getAvailMemory asks ActivityManager for available
 * memory and returns it in kilobytes, for example 524288000 bytes becomes 512000.
 */
package net.privavel;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Debuger {
	private static final String TAG = "===Debuger===";

	public static void getTotalMemory() {
		try {
			String path = "/proc/meminfo";
			FileReader fileReader = new FileReader(path);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);

			String memoryLine = "";
			while ((memoryLine = bufferedReader.readLine()) != null) {
				Log.i(TAG, "---" + memoryLine);
			}
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static long getAvailMemory(Activity act) {
		ActivityManager am = (ActivityManager) act
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem / 1024L;
	}
}
