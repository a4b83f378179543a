/*
 * Issues an HTTP GET for a URI with the shared OkHttp client and returns the response body as a
 * stream. It returns null on a malformed URL, an I/O failure, a non-2xx status, or while internet
 * access is locked.
 */
package n.a.okhttp;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import engine.core.Log2;
import rs.lib.mp.download.InternetAccess;

public class HttpStreamLoader {
    public static InputStream load(Uri uri) {
        log("fromOKHttp: uri=%s", uri);
        try {
            OkHttpClient client = OkHttpClientHolder.getSharedClient();
            URL url = new URL(uri.toString());
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            Request request = builder.build();
            // The lock is checked after the request is built but before any network call is made.
            if (InternetAccess.isLocked()) {
                return null;
            }
            Response response = client.newCall(request).execute();
            if (response == null) {
                log("fromOKHttp: response null");
                return null;
            }
            if (!response.isSuccessful()) {
                log("fromOKHttp: response code=%d, success=%b", response.code(), response.isSuccessful());
                return null;
            }
            // The caller owns the returned stream and must close it so the connection is freed.
            return response.body().byteStream();
        }
        catch (MalformedURLException e) {
            Log2.error(e);
        }
        catch (IOException e) {
            Log2.error(e);
        }
        return null;
    }

    private static void log(String message, Object... args) {
        message = String.format("OkHttpUtil: " + message, args);
        Log2.debug(message);
    }
}
