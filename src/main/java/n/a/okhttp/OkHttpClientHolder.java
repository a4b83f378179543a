/*
 * Holds one OkHttpClient, built when the class loads, with 10 second connect, read and write
 * timeouts. Its logging interceptor writes to the debug log. The static getters and the Companion
 * getter all return that same client.
 */
package n.a.okhttp;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import engine.core.Log2;
import app.render.util.SingletonHolder;

public final class OkHttpClientHolder extends SingletonHolder {
    public static final Companion Companion = new Companion();
    private static OkHttpClient client;

    static final class OkHttpLogger implements HttpLoggingInterceptor.Logger {
        public static final OkHttpLogger INSTANCE = new OkHttpLogger();

        OkHttpLogger() {
        }

        @Override
        public final void log(String str) {
            // Each interceptor line gets a fixed prefix and is sent to the debug log.
            String format = String.format("OkHttpClient::request " + str, Arrays.copyOf(new Object[0], 0));
            Log2.debug(format);
        }
    }

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(OkHttpLogger.INSTANCE);
        // Level NONE keeps the interceptor silent. A higher level here would route request lines
        // through OkHttpLogger.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(10L, TimeUnit.SECONDS);
        builder.addInterceptor(interceptor);
        builder.writeTimeout(10L, TimeUnit.SECONDS);
        client = builder.build();
    }

    public static final OkHttpClient getClient() {
        return client;
    }

    public static final OkHttpClient getSharedClient() {
        return client;
    }
    
    public static final class Companion {
        private Companion() {
        }

        public final OkHttpClient getClient() {
            return client;
        }
    }
}
