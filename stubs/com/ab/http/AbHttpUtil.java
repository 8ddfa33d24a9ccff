/*
 * Stand-in for the com.ab (AndBase) HTTP helper, written for this project.
 */
package com.ab.http;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide HTTP helper. Requests run with HttpURLConnection on a background executor; every
 * callback is delivered on the main thread: onStart, then onSuccess (2xx) or onFailure, then onFinish.
 * When the system property {@link #SERVER_PROPERTY} is set, it replaces the scheme, host and port of
 * each request URL.
 */
public class AbHttpUtil {

    /** System property with a base address such as http://127.0.0.1:8123. */
    public static final String SERVER_PROPERTY = "zxjy.server";

    private static AbHttpUtil instance;

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "AbHttpUtil");
        thread.setDaemon(true);
        return thread;
    });
    private Context context;

    private AbHttpUtil() {
    }

    public static synchronized AbHttpUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AbHttpUtil();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Replaces scheme, host and port of url with base, keeping path and query.
     * Returns url unchanged when base is null or empty.
     */
    public static String rewriteUrl(String url, String base) {
        int start = url.indexOf("://");
        if (base == null || base.isEmpty() || start < 0) {
            return url;
        }
        int pathStart = start + 3;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        String prefix = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        return prefix + url.substring(pathStart);
    }

    /** POSTs params as a url-encoded form, or as multipart/form-data when a file was put. */
    public void post(final String url, final AbRequestParams params, final AbStringHttpResponseListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        executor.execute(() -> {
            int status = 0;
            String body = null;
            Throwable error = null;
            try {
                HttpURLConnection conn = open(url);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                if (params.files.isEmpty()) {
                    writeForm(conn, params);
                } else {
                    writeMultipart(conn, params);
                }
                status = conn.getResponseCode();
                body = readBody(conn, status);
                if (status / 100 != 2) {
                    error = new IOException("HTTP " + status);
                }
            } catch (Exception e) {
                error = e;
            }
            final int s = status;
            final String b = body;
            final Throwable err = error;
            main.post(() -> {
                if (err == null) {
                    listener.onSuccess(s, b);
                } else {
                    listener.onFailure(s, b, err);
                }
                listener.onFinish();
            });
        });
    }

    /** Downloads url into the listener's file in the download directory, reporting progress. */
    public void get(final String url, final AbFileHttpResponseListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final File file = new File(downloadDir(), listener.fileName);
        main.post(listener::onStart);
        executor.execute(() -> {
            int status = 0;
            String body = null;
            Throwable error = null;
            try {
                HttpURLConnection conn = open(url);
                status = conn.getResponseCode();
                if (status / 100 == 2) {
                    final long total = conn.getContentLengthLong();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long written = 0;
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            written += n;
                            final long w = written;
                            main.post(() -> listener.onProgress(w, total));
                        }
                    }
                } else {
                    body = readBody(conn, status);
                    error = new IOException("HTTP " + status);
                }
            } catch (Exception e) {
                error = e;
            }
            final int s = status;
            final String b = body;
            final Throwable err = error;
            main.post(() -> {
                if (err == null) {
                    listener.onSuccess(s, file);
                } else {
                    listener.onFailure(s, b, err);
                }
                listener.onFinish();
            });
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        // Only this stub reads the zxjy.server system property to redirect every request to
        // another scheme, host and port; AndBase's own helper sends each request to the URL it is
        // given.
        String target = rewriteUrl(url, System.getProperty(SERVER_PROPERTY));
        return (HttpURLConnection) new URL(target).openConnection();
    }

    private File downloadDir() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }

    private static void writeForm(HttpURLConnection conn, AbRequestParams params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.strings.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void writeMultipart(HttpURLConnection conn, AbRequestParams params) throws IOException {
        String boundary = "AbHttpUtil" + System.nanoTime();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            for (Map.Entry<String, String> e : params.strings.entrySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n");
            }
            for (Map.Entry<String, File> e : params.files.entrySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + e.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                try (InputStream in = new FileInputStream(e.getValue())) {
                    copy(in, out);
                }
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
        }
    }

    /** The body of any status as UTF-8, or null when there is none. */
    private static String readBody(HttpURLConnection conn, int status) throws IOException {
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            copy(stream, bytes);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
