/*
 * Carries OkHttp's callbacks, which run on OkHttp's threads, back to the task's controller thread.
 * Failures are posted as they arrive. Successful responses have their headers logged and their
 * body read here, and the text is posted. Non-success statuses are turned into failures.
 */
package rs.lib.mp.download;

import java.io.IOException;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

import engine.core.Log2;
import rs.lib.mp.Threads;

public final class ResponseCallback implements Callback {
    final HttpDownloadTask task;

    ResponseCallback(HttpDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        Threads.getThreadController().post(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                HttpDownloadTask.notifyFailure(task, e);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Throwable failure = null;
        try {
            // A non-success status is passed to onFailure as an IOException,
            // so it is handled like a network error.
            if (!response.isSuccessful()) {
                // Returning here still runs the finally block, so the response is closed for error
                // statuses too.
                onFailure(call, new IOException("Unexpected code " + response));
                return;
            }
            Headers headers = response.headers();
            for (String name : headers.names()) {
                Log2.log(name + ", " + headers.get(name));
            }

            ResponseBody body = response.body();
            if (body == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }

            // The whole body is read on the OkHttp thread before posting, so progress callbacks
            // also run on that thread.
            final String text = body.string();

            Threads.getThreadController().post(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    HttpDownloadTask.notifyResult(task, text);
                    return Unit.INSTANCE;
                }
            });
        } catch (Throwable t) {
            failure = t;
            throw t;
        } finally {
            // Closes the response. If closing fails while an exception is already propagating, the
            // close error is added to it as suppressed.
            CloseableKt.closeFinally(response, failure);
        }
    }
}
