/*
 * A single-method listener that receives a file result; check for null first.
 */
package com.norvalia.listener;

import java.io.File;

/** Receives the file a receipt request saved, or null when none was saved. */
public interface FileResultListener {

    void onResult(File file);
}
