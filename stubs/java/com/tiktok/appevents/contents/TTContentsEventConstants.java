/* Stand-in for TikTok's Business SDK: the currencies the app names. */
package com.tiktok.appevents.contents;

public class TTContentsEventConstants {
  public enum Currency { USD, EUR, GBP, TRY }
}
