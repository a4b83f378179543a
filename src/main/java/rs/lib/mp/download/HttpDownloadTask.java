/*
 * Downloads a url as text with OkHttp as an asynchronous task, using its own client whose timeouts
 * come from HttpConfig. Starting records the request with DownloadsMonitor and fails early if
 * internet access is locked or the url cannot be parsed. Otherwise it enqueues the call with a
 * ResponseCallback, which posts results and failures back to the controller thread through
 * notifyResult and notifyFailure. Those finish the task unless it was cancelled. An interceptor
 * wraps every response body so that reads report progress to the task.
 */
package rs.lib.mp.download;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.RsError;
import rs.lib.mp.Threads;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.network.platform.http.config.Connectivity;
import rs.lib.mp.network.platform.http.config.HttpConfig;
import rs.lib.mp.task.AsyncTask;

public final class HttpDownloadTask extends AsyncTask {
    private final String url;
    private final OkHttpClient client;
    /**
     * error, label and manual are only handed to DownloadsMonitor.notifyStart, so they must be set
     * before the task starts.
     */
    private Exception error;
    private String label;
    private boolean manual;
    /**
     * Assigned in doStart once the request is built; doCancel cancels it.
     */
    private Call call;
    private String result;

    /**
     * Delegates type and length to the wrapped body but replaces its source with one that counts
     * bytes as they are read.
     */
    private static final class ProgressResponseBody extends ResponseBody {
        /**
         * Lazy, so the counting source is built once and the same buffered source is returned on
         * every source() call.
         */
        private final Lazy sourceLazy;
        private final HttpDownloadTask host;
        private final ResponseBody responseBody;

        public ProgressResponseBody(HttpDownloadTask host, ResponseBody responseBody) {
            this.host = host;
            this.responseBody = responseBody;
            sourceLazy = LazyKt.lazy(new SourceInitializer());
        }

        @Override
        public MediaType contentType() {
            return this.responseBody.contentType();
        }


        @Override
        public long contentLength() {
            return this.responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            return this.getSource();
        }

        private final Source createWrappedSource(Source source) {
            return new ForwardingSource(source) {
                private int totalRead;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // read returns -1 at the end of the stream. The total grows only for real
                    // reads, but progress is still reported then with the final total. For
                    // example, a 5000-byte body read as 4096 and 904 reports 4096/5000, 5000/5000,
                    // and 5000/5000 again at the end.
                    long bytesRead = super.read(sink, byteCount);
                    if (bytesRead != -1) this.totalRead += (int) bytesRead;
                    // OkHttp gives -1 here when the length is unknown, and that value is passed on
                    // to progress.
                    int contentLength = (int) responseBody.contentLength();
                    host.progress(totalRead, contentLength);
                    return bytesRead;
                }
            };
        }

        private final BufferedSource getSource() {
            return (BufferedSource) sourceLazy.getValue();
        }

        // builds the progress-reporting source on first access
        private final class SourceInitializer extends Lambda<BufferedSource> implements Function0<BufferedSource> {
            SourceInitializer() {
                super(0);
            }

            @Override
            public final BufferedSource invoke() {
                BufferedSource source = responseBody.source();
                return Okio.buffer(createWrappedSource(source));
            }

        }
    }

    /**
     * Each task builds a separate client, so the HttpConfig timeouts are read at construction, all
     * in milliseconds.
     */
    public HttpDownloadTask(String url) {
        this.url = url;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.MILLISECONDS;
        builder.connectTimeout(HttpConfig.Companion.getConnectTimeout(), unit);
        builder.readTimeout(HttpConfig.Companion.getReadTimeout(), unit);
        builder.writeTimeout(HttpConfig.Companion.getWriteTimeout(), unit);
        builder.callTimeout(HttpConfig.Companion.getCallTimeout(), unit);
        // wraps each response body to report download progress
        builder.addInterceptor(new Interceptor() {
            @Override
            public final Response intercept(Interceptor.Chain chain) throws IOException {
                // As an application interceptor, this wrapper is what ResponseCallback receives,
                // so body.string() there drives the progress reports.
                Response response = chain.proceed(chain.request());
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IllegalStateException("Required value was null.".toString());
                }
                Response.Builder responseBuilder = response.newBuilder();
                responseBuilder.body(new ProgressResponseBody(HttpDownloadTask.this, body));
                return responseBuilder.build();
            }
        });
        this.client = builder.build();
    }

    @Override
    protected void doStart() {
        Threads.getThreadController().checkThread();
        // The start is recorded before the lock check, so a locked attempt still counts toward the
        // per-minute limit, and notifyStart may throw from here.
        DownloadsMonitor.notifyStart(url, error, label, manual);
        if (InternetAccess.isLocked()) {
            RsError e = new RsError("internetAccessLocked", "Update error");
            e.setReason("InternetAccessLocked");
            errorFinish(e);
            return;
        }

        Request request;
        // Request.Builder.url throws IllegalArgumentException for a url it cannot parse. That is
        // reported with the url and ends the task as an error instead of propagating.
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            request = builder.build();
        } catch (IllegalArgumentException e) {
            ErrorReporter.setValue("url", url);
            ErrorReporter.report(e);
            errorFinish(new RsError(e, e.getMessage()));
            return;
        }
        this.call = this.client.newCall(request);
        // enqueue runs the call on OkHttp's own threads, which is why the callback posts back to
        // the controller thread before touching the task.
        this.call.enqueue(new ResponseCallback(this));
    }

    /**
     * Called by ResponseCallback from a runnable posted to the controller thread.
     */
    static public final void notifyFailure(HttpDownloadTask task, IOException e) {
        task.handleFailure(e);
    }

    /**
     * Skipped after cancellation, since OkHttp also reports a cancelled call as a failure.
     * Otherwise connectivity at handling time picks the code: noConnection when offline, loadError
     * otherwise, with the IOException message as detail.
     */
    private void handleFailure(IOException e) {
        if (!this.isCancelled()) {
            if (!Connectivity.Companion.isConnected()) {
                this.errorFinish(new RsError("noConnection", LocaleManager.translate("No connection"), e.getMessage()));
                return;
            }
            errorFinish(new RsError("loadError", LocaleManager.translate("Update error"), e.getMessage()));
        }
    }

    @Override
    protected void doCancel() {
        Threads.getThreadController().checkThread();
        this.call.cancel();
    }

    /**
     * A result arriving after cancel is dropped, so done is not reached for a cancelled task.
     */
    private void finishWithResult(String result) {
        if (this.isCancelled()) {
            return;
        }
        this.result = result;
        done();
    }

    static public final void notifyResult(HttpDownloadTask task, String text) {
        task.finishWithResult(text);
    }

    public final void setManual(boolean manual) {
        this.manual = manual;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setError(Exception error) {
        this.error = error;
    }

    public final String getResult() {
        return this.result;
    }
}
