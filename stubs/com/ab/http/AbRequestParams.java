/*
 * Stand-in for the com.ab (AndBase) request parameters, written for this project.
 */
package com.ab.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** Form fields and file parts of one POST, in the order they were put. Null values are skipped. */
public class AbRequestParams {

    final Map<String, String> strings = new LinkedHashMap<String, String>();
    final Map<String, File> files = new LinkedHashMap<String, File>();

    public AbRequestParams() {
    }

    public void put(String key, String value) {
        if (value != null) {
            strings.put(key, value);
        }
    }

    /** A file makes the request multipart/form-data; the part is named by key. */
    public void put(String key, File file) {
        if (file != null) {
            files.put(key, file);
        }
    }
}
