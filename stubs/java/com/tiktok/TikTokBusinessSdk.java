/*
 * Stand-in for TikTok's Business SDK (not served by any registry here): only the members the app calls.
 * It sends nothing; it keeps the configuration it was started with and records every event it is given.
 */
package com.tiktok;

import android.content.Context;
import com.tiktok.appevents.contents.TTPurchaseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TikTokBusinessSdk {
  private static TTConfig config;
  private static final List<TTPurchaseEvent> events = Collections.synchronizedList(new ArrayList<>());

  public static void initializeSdk(TTConfig ttConfig) {
    config = ttConfig;
  }

  public static boolean isInitialized() {
    return config != null;
  }

  public static void trackTTEvent(TTPurchaseEvent event) {
    events.add(event);
  }

  /** What was tracked so far, oldest first. */
  public static List<TTPurchaseEvent> getTrackedEvents() {
    return new ArrayList<>(events);
  }

  public static class TTConfig {
    public final Context context;
    public final String accessToken;
    public String appId;
    public String ttAppId;
    public boolean debug;

    public TTConfig(Context context, String accessToken) {
      this.context = context;
      this.accessToken = accessToken;
    }

    public TTConfig setAppId(String appId) {
      this.appId = appId;
      return this;
    }

    public TTConfig setTTAppId(String ttAppId) {
      this.ttAppId = ttAppId;
      return this;
    }

    public TTConfig openDebugMode() {
      debug = true;
      return this;
    }
  }
}
