package co.selrania.android.utils;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class StorageUtils {

    private static final String TAG = "StorageUtils";
    private static final OkHttpClient sClient = new OkHttpClient();

    private StorageUtils() {
    }

    /**
     * Downloads the url into the file on a background thread.
     */
    public static void downloadAsync(@NonNull final String url, @NonNull final File target) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, target);
            }
        }).start();
    }

    /**
     * Downloads the url into the file, on the calling thread. The file is written whole or not at
     * all: the download goes to a temporary file first.
     *
     * @return whether the file was written
     */
    public static boolean download(@NonNull String url, @NonNull File target) {
        File part = new File(target.getPath() + ".part");
        try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            if (!part.renameTo(target)) throw new IOException("cannot write " + target);
            return true;
        } catch (IOException | RuntimeException e) {
            part.delete();
            Log.e(TAG, "download failed: " + url, e);
            return false;
        }
    }
}
