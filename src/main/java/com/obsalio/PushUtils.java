/*
 * Static helpers the push code uses to query device and app state: permissions, location settings,
 * installed packages, notification enablement and night mode. It also resolves named drawable and
 * raw resources to ids or URIs with fallbacks, derives notification channel ids from the package
 * name, and builds the intents and push objects that notification handling relies on. The class
 * holds no state and its constructor is private.
 */
package com.obsalio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

final class PushUtils {

	private PushUtils() {
	}

	static boolean hasVibratePermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Either fine or coarse location permission is enough for a true result.
	 */
	static boolean doesHaveLocationPermission(Context context) {
		int fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
		int coarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
		return fineLocation == PackageManager.PERMISSION_GRANTED || coarseLocation == PackageManager.PERMISSION_GRANTED;
	}

	static boolean doesHaveWebContentReceiver(Context context) {
		// Action a web-content receiver must declare in its intent filter for this check to find
		// it.
		Intent intent = new Intent("com.obsalio.web.content.SHOW");
		// Restricting the query to this app's own package means receivers in other apps do not
		// count.
		intent.setPackage(context.getPackageName());
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
		// Null and empty both count as no receiver; one or more matches gives true.
		return null != receivers && !receivers.isEmpty();
	}

	static boolean isGooglePlayLocationLibraryAvailable() {
		try {
			// Only checks that the class can be loaded, meaning the location library is on the
			// classpath; it says nothing about whether location services work at runtime.
			Class.forName("com.google.android.gms.location.LocationServices");
			return true;
		} catch (Exception ignored) {
			return false;
		}
	}

	static boolean isLocationSettingOn(Context context) {
		// From KitKat on, the location mode setting is read; older versions check the
		// allowed-providers string, where any non-empty value counts as on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
				return locationMode != Settings.Secure.LOCATION_MODE_OFF;
			} catch (Exception e) {
				return false;
			}
		} else {
			try {
				String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				return !TextUtils.isEmpty(locationProviders);
			} catch (Exception e) {
				return false;
			}
		}
	}

	static int getSmallIconId(Context context, String smallIconName) {
		// An empty or null name, or a name with no matching drawable, falls back to the
		// application icon.
		if (TextUtils.isEmpty(smallIconName)) {
			return context.getApplicationInfo().icon;
		}
		int resID = getDrawableResId(context, smallIconName);
		return resID == 0 ? context.getApplicationInfo().icon : resID;
	}

	/**
	 * Same lookup as the small icon, but falling back to a transparent action icon so the button
	 * shows no image.
	 */
	static int getActionIconId(Context context, String actionIconName) {
		if (TextUtils.isEmpty(actionIconName)) {
			return R.drawable.obsalio_ic_action_transparent;
		}
		int resID = getDrawableResId(context, actionIconName);
		return resID == 0 ? R.drawable.obsalio_ic_action_transparent : resID;
	}

	static int getDrawableResId(Context context, String resName) {
		// getIdentifier returns 0 when no drawable of that name exists in the app package, which
		// callers treat as not found.
		return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
	}

	static CharSequence getAppName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
	}

	static Uri getSoundUri(Context context, String soundName) {
		String pkgName = context.getPackageName();

		int res = context.getResources().getIdentifier(soundName, "raw", pkgName);
		return res == 0 ? null : Uri.parse("android.resource://" + pkgName + "/raw/" + soundName);
	}

	static Intent getLauncherActivityIntent(Context context) {
		// Takes the launcher component's class name and rebuilds an explicit intent for it; the
		// result is null when the package has no launch intent or the class cannot be loaded.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent != null) {
			String className = launchIntent.getComponent().getClassName();
			try {
				Class<?> activity = Class.forName(className);
				return new Intent(context, activity);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}
		return null;
	}

	static boolean isNotificationEnabled(Context context) {
		// Reflects the user's app-level notification switch as reported by
		// NotificationManagerCompat.
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	/**
	 * Looks the package up with flags 0; NameNotFoundException is the only signal of absence.
	 */
	static boolean isApplicationInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	static boolean isNotificationChannelSupported() {
		// Notification channels exist from Android O (API 26) on.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	/**
	 * Channel ids are the package name plus a suffix; for package p these give p.default,
	 * p.sdxsilent and p.vibrate.
	 */
	static String getDefaultChannelId(Context context) {
		return context.getPackageName() + ".default";
	}

	static String getSilentChannelId(Context context) {
		return context.getPackageName() + ".sdxsilent";
	}

	static String getVibrateChannelId(Context context) {
		return context.getPackageName() + ".vibrate";
	}

	/**
	 * Sound channels reuse the sound resource name, so each distinct sound gets its own channel
	 * id, e.g. p.chime for a sound named chime.
	 */
	static String getChannelId(Context context, String soundName) {
		return context.getPackageName() + "." + soundName;
	}

	static String getChannelName() {
		return "default";
	}

	static boolean isDarkMode(Context context) {
		// Masks the night bits of uiMode; only an explicit night-yes value counts, so an undefined
		// mode reads as light.
		return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
	}

	/**
	 * Taps on a notification or its buttons go to the SDK's invisible activity, which hands them to NMPushActionUtil.
	 */
	static Intent getOpenIntent(ObsalioPushObject pushObject, Context context) {
		return ObsalioActivityPushDoNothing.newIntent(context);
	}

	static Intent getActionIntent(ObsalioInteractiveAction action, Context context) {
		// Button taps get the same intent as a tap on the notification body.
		return ObsalioActivityPushDoNothing.newIntent(context);
	}

	static ObsalioPushObject getPushObject(Bundle bundle) {
		// Bundle parsing is left entirely to PushObjectParser.
		return PushObjectParser.parse(bundle);
	}

}
