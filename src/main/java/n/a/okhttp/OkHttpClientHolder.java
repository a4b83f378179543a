package n.a.okhttp;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import l.x;

import engine.core.Log2;
import app.render.util.SingletonHolder;

/**
 * Holds one client built once in the static initializer; getClient, getSharedClient and
 * Companion.getClient all return that same instance.
 */
public final class OkHttpClientHolder extends SingletonHolder {
    public static final Companion Companion = new Companion();
    private static x client;

    static final class OkHttpLogger implements e.a.f.a.b {
        public static final OkHttpLogger INSTANCE = new OkHttpLogger();

        OkHttpLogger() {
        }

        @Override
        public final void a(String str) {
            String format = String.format("OkHttpClient::request " + str, Arrays.copyOf(new Object[0], 0));
            Log2.debug(format);
        }
    }

    static {
        x.b builder = new x.b();
        e.a.f.a interceptor = new e.a.f.a(OkHttpLogger.INSTANCE);
        // The logging interceptor is attached at level NONE, so it writes nothing unless that
        // level is raised.
        interceptor.a(e.a.f.a.a_2.NONE);
        // Each of the three timeouts is ten seconds, so a stalled call gives up after that long
        // instead of blocking the loader.
        builder.b(10L, TimeUnit.SECONDS);
        builder.c(10L, TimeUnit.SECONDS);
        builder.a(interceptor);
        builder.d(10L, TimeUnit.SECONDS);
        client = builder.a();
    }

    public static final x getClient() {
        return client;
    }

    public static final x getSharedClient() {
        return client;
    }
    
    public static final class Companion {
        private Companion() {
        }

        public final x getClient() {
            return client;
        }
    }
}
