package com.ixvoro.ixvoro;

public class AppConfig {
  public enum ScanLibrary {ZBAR, ZXING_JOURNEYAPPS}

  /**
   * Mutable static read by code outside this file, so a change here takes effect for every later
   * reader.
   */
  public static ScanLibrary scanLibrary = ScanLibrary.ZXING_JOURNEYAPPS;
  public static boolean enableLogging = false;
}
