/*
 * Callback receiving the path of a file once it has loaded.
 */
package com.ixvoro.ixvoro.utils;

public interface FileHandler {
    void onFileLoaded(String filePath);
}
