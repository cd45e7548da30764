/*
 * Holds the SDK's runtime state in memory and its lasting values in Storage under short keys. The
 * constructor reads the api key and base URL from string resources. It creates and saves a device
 * id and the resource sender id only when Storage has none, so both survive restarts. Popup and
 * in-app message listeners are parked here and later posted to the main thread by
 * showPendingContent. The one-second clears also run on the main looper.
 */
package com.obsalio;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The SDK's state: its settings (api key, base URL, sender id from res/values/obsalio.xml; the base URL can be
 * overridden by the system property obsalio.baseUrl), the session, the stored push values and what is on screen.
 */
public class StateManager {
    /**
     * These are the Storage keys. KEY_NOTIFICATION_STATE is a prefix with the source number
     * appended, so sources 0 and 1 are kept under "ns0" and "ns1".
     */
    private static final String KEY_DEVICE_ID = "did";
    private static final String KEY_PUSH_TOKEN = "ptk";
    private static final String KEY_PUSH_SENDER_ID = "psi";
    private static final String KEY_LAST_SHOWN_PUSH_ID = "lsp";
    private static final String KEY_WAITING_PUSH_OBJECT = "wpo";
    private static final String KEY_PERMISSION_REQUEST_COUNT = "prc";
    private static final String KEY_NOTIFICATION_STATE = "ns";

    private final Storage storage;
    private final Gson gson;
    private final String apiKey;
    private final String baseUrl;
    private final Identifiers identifiers;
    /**
     * Each add, remove or contains call locks the set itself, so single calls need no outer lock.
     */
    private final Set<Integer> activeNotifications = Collections.synchronizedSet(new HashSet<>());
    /**
     * Delayed clears and the listeners' show() calls all run on the main thread, whichever thread
     * requested them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * It starts as an empty config with version 0, and setAppConfig ignores null, so
     * getAppConfigVersion never reads a null config.
     */
    private AppConfig appConfig = new AppConfig();
    private String pushId;
    private String pushInstanceId;
    private Popup popup;
    private PopupListener popupListener;
    private InAppMessageListener inAppMessageListener;
    private Activity obsalioWebViewPopupActivity;
    private boolean forcePopupActive;
    private boolean sdkStarted;

    StateManager(Context context, Storage storage, Gson gson) {
        this.storage = storage;
        this.gson = gson;
        apiKey = context.getString(R.string.obsalio_api_key);
        // When the property is unset, System.getProperty returns the resource value.
        baseUrl = System.getProperty("obsalio.baseUrl", context.getString(R.string.obsalio_base_url));
        String deviceId = storage.get(KEY_DEVICE_ID);
        // A random UUID is saved on the first run and reused afterwards, so the device id stays
        // the same for as long as storage keeps it.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            storage.put(KEY_DEVICE_ID, deviceId);
        }
        identifiers = new Identifiers(null, deviceId);
        // The resource value is written only when nothing is stored, so a sender id set through
        // setPushSenderId is kept across restarts.
        if (storage.get(KEY_PUSH_SENDER_ID) == null) {
            storage.put(KEY_PUSH_SENDER_ID, context.getString(R.string.obsalio_sender_id));
        }
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Map<String, String> getHeadersMap() {
        // A new map is built on each call, so a caller that adds headers does not change later
        // results.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Api-Key", apiKey);
        return headers;
    }

    public Identifiers getIdentifiers() {
        return identifiers;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        // Null is ignored, which keeps the previous config when a response carries none.
        if (appConfig != null) {
            this.appConfig = appConfig;
        }
    }

    public int getAppConfigVersion() {
        return appConfig.getVersion();
    }

    public boolean isSDKStarted() {
        return sdkStarted;
    }

    public void setSDKStarted(boolean sdkStarted) {
        this.sdkStarted = sdkStarted;
    }

    public String getPushSenderId() {
        return storage.get(KEY_PUSH_SENDER_ID);
    }

    public void setPushSenderId(String senderId) {
        storage.put(KEY_PUSH_SENDER_ID, senderId);
    }

    public String getPushToken() {
        return storage.get(KEY_PUSH_TOKEN);
    }

    public void setPushToken(String token) {
        storage.put(KEY_PUSH_TOKEN, token);
    }

    public String getLastShownPushId() {
        return storage.get(KEY_LAST_SHOWN_PUSH_ID);
    }

    public void setLastShownPushId(String pushId) {
        storage.put(KEY_LAST_SHOWN_PUSH_ID, pushId);
    }

    public String getPushId() {
        return pushId;
    }

    public String getPushInstanceId() {
        return pushInstanceId;
    }

    public void updatePushIdAndPushInstanceId(String pushId, String pushInstanceId) {
        this.pushId = pushId;
        this.pushInstanceId = pushInstanceId;
    }

    public boolean getUsePushInstanceId() {
        return false;
    }

    public boolean isAppActive() {
        return AppLifecycleTracker.isAppInForeground();
    }

    public boolean getAllowUIPresentation() {
        return true;
    }

    public ObsalioPushObject getWaitingPushObject() {
        String json = storage.get(KEY_WAITING_PUSH_OBJECT);
        // Null when nothing is stored; otherwise the JSON is read back with the same Gson that
        // setWaitingPushObject used to write it.
        return json == null ? null : gson.fromJson(json, ObsalioPushObject.class);
    }

    public void setWaitingPushObject(ObsalioPushObject pushObject) {
        // A null push object writes a null value instead of JSON.
        storage.put(KEY_WAITING_PUSH_OBJECT, pushObject == null ? null : gson.toJson(pushObject));
    }

    public void clearWaitingPushObjectDelayedOneSec() {
        // The clear runs at least one second later on the main looper and is never cancelled, so a
        // push object stored within that second is cleared too.
        handler.postDelayed(() -> setWaitingPushObject(null), 1000);
    }

    public void clearWaitingCarouselObjectIndexDelayedOneSec() {
        // "wci" and "wia" are cleared the same way, under literal keys rather than the constants
        // above.
        handler.postDelayed(() -> storage.put("wci", null), 1000);
    }

    public void clearWaitingInteractiveActionIndexDelayedOneSec() {
        handler.postDelayed(() -> storage.put("wia", null), 1000);
    }

    /**
     * Popup reads and writes use the same lock as the listener fields in putPopup and
     * showPendingContent.
     */
    public synchronized Popup getPopup() {
        return popup;
    }

    public synchronized void putPopup(Popup popup) {
        this.popup = popup;
    }

    /**
     * Stores the popup; it is shown now when the app is on screen or it may show over the home screen, else when
     * an activity of the app next resumes.
     */
    public void putPopup(Popup popup, PopupListener listener) {
        // Only the assignment is done under the lock; the display check and showPendingContent run
        // after it is released.
        synchronized (this) {
            this.popup = popup;
            popupListener = listener;
        }
        // A popup allowed on the home screen is shown even when no activity is on screen.
        // Otherwise it waits for the next showPendingContent call, and a newer putPopup before
        // then replaces it.
        if (isAppActive() || popup.canPopupOnHome()) {
            showPendingContent();
        }
    }

    public synchronized void removePopup() {
        popup = null;
    }

    public void putInAppMessage(InAppMessage inAppMessage, InAppMessageListener listener) {
        synchronized (this) {
            inAppMessageListener = listener;
        }
        // In-app messages have no home-screen case, so while the app is not active they wait for a
        // later showPendingContent call.
        if (isAppActive()) {
            showPendingContent();
        }
    }

    /**
     * Shows the stored popup or in-app message, if one waits (AppLifecycleTracker calls it when an activity resumes).
     */
    void showPendingContent() {
        final PopupListener popupToShow;
        final InAppMessageListener messageToShow;
        // Both listeners are taken and cleared under the lock, so concurrent calls show each one
        // at most once.
        synchronized (this) {
            popupToShow = popupListener;
            messageToShow = inAppMessageListener;
            popupListener = null;
            inAppMessageListener = null;
        }
        if (popupToShow != null) {
            // show() runs on the main thread after this method returns; with both pending, the
            // popup is posted first and so runs first.
            handler.post(popupToShow::show);
        }
        if (messageToShow != null) {
            handler.post(messageToShow::show);
        }
    }

    public Activity getObsalioWebViewPopupActivity() {
        return obsalioWebViewPopupActivity;
    }

    public void setObsalioWebViewPopupActivity(Activity activity) {
        obsalioWebViewPopupActivity = activity;
    }

    public boolean isForcePopupActive() {
        return forcePopupActive;
    }

    public void setForcePopupActive(boolean forcePopupActive) {
        this.forcePopupActive = forcePopupActive;
    }

    public boolean isNotificationActive(int id) {
        return activeNotifications.contains(id);
    }

    public void putActiveNotification(int id) {
        activeNotifications.add(id);
    }

    public void removeActiveNotification(int id) {
        activeNotifications.remove(id);
    }

    /**
     * How many more times the system dialog may be asked for; at zero the settings screen is opened instead.
     */
    public int getNotificationPermissionRequestCount() {
        String count = storage.get(KEY_PERMISSION_REQUEST_COUNT);
        // With no stored value the count is 1, which allows one system request.
        return count == null ? 1 : Integer.parseInt(count);
    }

    public void setNotificationPermissionRequestCount(int count) {
        storage.put(KEY_PERMISSION_REQUEST_COUNT, String.valueOf(count));
    }

    public void decreasePermissionRequestCount() {
        // Example: with nothing stored, 1 - 1 stores "0"; another call stores "-1", since no floor
        // is applied.
        setNotificationPermissionRequestCount(getNotificationPermissionRequestCount() - 1);
    }

    public void putNotificationState(int source, boolean enabled) {
        // Example: source 0 with enabled true stores "true" under "ns0".
        storage.put(KEY_NOTIFICATION_STATE + source, String.valueOf(enabled));
    }
}
