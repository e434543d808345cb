/*
 * Static helpers that check whether a package is installed, open its store page, and persist three
 * small settings. saveData and loadData share one private preferences file named after the package
 * plus "_preferences". They map the kind codes 0, 1 and 2 to the keys gemkind, gempad and
 * position, and the kind also fixes the value type.
 */
package net.privavel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class Util {
	public final static String mAssetsPath = "file:///android_asset/";
	public final static String mExternalStorage = Environment
			.getExternalStorageDirectory().toString();

	/**
	 * Gathers the name of every installed package (flags 0 requests no extra details), then checks
	 * whether the list contains the requested name. If the package manager returns null, the
	 * answer is false.
	 */
	public static boolean isPackageAvilible(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager
				.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);
	}

	public static void startMarket(Activity activity, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
				"market://details?id=%s", packageName)));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static final String GEM_KIND = "gemkind";
	public static final int GEM_KIND_NUM = 0;
	public static final String GEM_PAD = "gempad";
	public static final int GEM_PAD_NUM = 1;
	public static final String ICON_POSITION = "position";
	public static final int ICON_POSITION_NUM = 2;

	/**
	 * ob must match the kind: an Integer for kinds 0 and 2, a String for kind 1, otherwise the
	 * cast throws. An unknown kind writes nothing but still commits, and commit writes
	 * synchronously.
	 */
	public static void saveData(Context context, int kind, Object ob) {
		String name = context.getPackageName() + "_preferences";
		SharedPreferences sharedPreferences = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (kind) {
		case GEM_KIND_NUM:
			editor.putInt(GEM_KIND, (Integer) ob);
			break;
		case GEM_PAD_NUM:
			editor.putString(GEM_PAD, (String) ob);
			break;
		case ICON_POSITION_NUM:
			editor.putInt(ICON_POSITION, (Integer) ob);
			break;
		default:
			break;
		}
		editor.commit();
	}

	public static Object loadData(Context context, int kind) {
		Object ob = null;
		String name = context.getPackageName() + "_preferences";
		SharedPreferences sharedPreferences = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		if (sharedPreferences == null) {
			// This path returns the Integer 0, not null.
			return 0;
		}
		// Unset keys give 0 or an empty string, and an unknown kind returns null. Callers cast the
		// result according to the kind they asked for.
		switch (kind) {
		case GEM_KIND_NUM:
			ob = sharedPreferences.getInt(GEM_KIND, 0);
			break;
		case GEM_PAD_NUM:
			ob = sharedPreferences.getString(GEM_PAD, "");
			break;
		case ICON_POSITION_NUM:
			ob = sharedPreferences.getInt(ICON_POSITION, 0);
			break;

		default:
			break;
		}
		return ob;
	}

}
