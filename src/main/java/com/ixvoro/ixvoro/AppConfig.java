package com.ixvoro.ixvoro;

public class AppConfig {
  public enum ScanLibrary {ZBAR, ZXING_JOURNEYAPPS}

  /**
   * Mutable static read by code outside this file, so a change here takes effect for every later
   * reader.
   */
  public static ScanLibrary scanLibrary = ScanLibrary.ZXING_JOURNEYAPPS;
  public static boolean enableLogging = false;
  /**
   * Scheme, host and port of the backend; APIHelper puts it in place of those of every URL it
   * calls, and uploads and pictures use it too.
   */
  public static String backendUrl = "https://backend.example";
}
