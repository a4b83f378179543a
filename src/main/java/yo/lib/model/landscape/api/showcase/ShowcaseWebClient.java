/*
 * Fetches the showcase description from the landscape server's /api/ endpoint through Retrofit on
 * a shared OkHttp client. requestShowcase returns the raw response text together with its
 * Gson-parsed ServerShowcaseInfo. requestShowcaseVersion instead lets Retrofit's Gson converter
 * parse the body of getShowcase(true). Both methods pass the same checks in order: mock flag,
 * internet-access lock, online state, then a blocking execute. Each refusal or caught failure ends
 * in null rather than a thrown exception.
 */
package yo.lib.model.landscape.api.showcase;

import android.content.Context;

import com.google.android.gms.common.util.IOUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.ResponseBody;

import engine.core.App;
import engine.core.Log2;
import n.a.okhttp.OkHttpClientHolder;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.download.InternetAccess;
import rs.lib.util.ObjectUtil;

import yo.lib.model.landscape.api.showcase.model.ServerShowcaseInfo;
import yo.lib.model.server.YoServer;

public class ShowcaseWebClient {
    public static final String LOG_TAG = "ShowcaseWebClient";

    /**
     * Taken from the App singleton when the client is built; read only to open the mock asset.
     */
    private Context myContext = App.getInstance().getContext();
    private final ShowcaseWebService myShowcaseWebService;
    /**
     * When true, both request methods skip the network and return data parsed from the bundled
     * asset.
     */
    private boolean myTestIsUsingMock = false;

    public ShowcaseWebClient() {
        Retrofit.Builder builder = new Retrofit.Builder();
        // The base ends in "/api/" so that Retrofit resolves the service's relative paths beneath
        // it.
        builder.baseUrl(YoServer.geti().getLandscapeServerUrl() + "/api/");
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(OkHttpClientHolder.getSharedClient());
        Retrofit retrofit = builder.build();
        myShowcaseWebService = retrofit.create(ShowcaseWebService.class);
    }

    /**
     * Reads assets/showcase/showcase.json and pairs the text with its parsed form; returns null if
     * the asset cannot be read.
     */
    private ShowcaseResponseWrapper buildMockShowcase() {
        try {
            byte[] bytes = IOUtils.toByteArray(myContext.getAssets().open("showcase/showcase.json"));
            String responseString = new String(bytes);
            ServerShowcaseInfo serverShowcase = new Gson().fromJson(responseString, ServerShowcaseInfo.class);
            return new ShowcaseResponseWrapper(responseString, serverShowcase);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the whole body at once, decodes it as UTF-8 and parses it with Gson, keeping both the
     * text and the object.
     */
    private ShowcaseResponseWrapper buildShowcaseWrapper(ResponseBody body) throws IOException {
        byte[] bytes = body.bytes();
        String responseString = new String(bytes, "utf-8");
        ServerShowcaseInfo showcase = new Gson().fromJson(responseString, ServerShowcaseInfo.class);
        ObjectUtil.requireNonNull(showcase, "Showcase null");
        // On a null result the raw text is stored under showcaseString, so the error report
        // carries it. The thrown IOException is caught in requestShowcase, which then returns
        // null.
        if (showcase == null) {
            ErrorReporter.setValue("showcaseString", responseString);
            ErrorReporter.report(new IllegalStateException("Showcase null"));
            throw new IOException("Showcase null");
        }
        return new ShowcaseResponseWrapper(responseString, showcase);
    }

    /**
     * The call is built before any check so its URL is logged even when no request is sent.
     */
    public ShowcaseResponseWrapper requestShowcase() {
        Call<ResponseBody> call = myShowcaseWebService.getShowcase();
        // call.request() only builds the request; nothing goes over the network until execute().
        Log2.debug(LOG_TAG, "requestShowcase: %s", call.request().url());
        if (myTestIsUsingMock) {
            return buildMockShowcase();
        }
        if (InternetAccess.isLocked()) {
            Log2.info(LOG_TAG, "requestShowcase: InternetAccessLock");
            return null;
        }
        if (!App.getInstance().isOnline()) {
            Log2.info(LOG_TAG, "requestShowcase: NOT connected");
            return null;
        }

        try {
            // Blocks the calling thread until the response arrives; Android does not allow this on
            // the main thread.
            Response<ResponseBody> response = call.execute();
            Log2.debug(LOG_TAG, "requestShowcase: resp code=%d", response.code());
            // Non-2xx codes skip the body and fall through to return null.
            if (response.isSuccessful()) {
                Log2.info(LOG_TAG, "requestShowcase: resp body");
                ResponseBody body = response.body();
                // A successful response can still carry no body, which is treated like a failure.
                if (body == null) return null;
                return buildShowcaseWrapper(body);
            }
        } catch (JsonSyntaxException e) {
            // Gson reports malformed JSON as this unchecked exception, so it needs its own catch.
            Log2.info(LOG_TAG, "requestShowcase: NON-json response body");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            Log2.error(e);
        }
        return null;
    }

    /**
     * Reuses the same endpoint with the true flag. Its Call is typed as ServerShowcaseInfo, so
     * Retrofit parses the body and no raw text is kept. In mock mode the parsed asset is returned.
     */
    public ServerShowcaseInfo requestShowcaseVersion() {
        Call<ServerShowcaseInfo> call = myShowcaseWebService.getShowcase(true);
        Log2.debug(LOG_TAG, "requestShowcaseVersion: %s", call.request().url());
        if (myTestIsUsingMock) {
            return buildMockShowcase().getServerShowcase();
        }
        if (InternetAccess.isLocked()) {
            Log2.info(LOG_TAG, "requestShowcaseVersion: InternetAccessLock");
            return null;
        }
        if (!App.getInstance().isOnline()) {
            Log2.info(LOG_TAG, "requestShowcaseVersion: NOT connected");
            return null;
        }

        try {
            Response<ServerShowcaseInfo> response = call.execute();
            Log2.debug(LOG_TAG, "requestShowcaseVersion: resp code=%d", response.code());
            if (response.isSuccessful()) {
                // May be null, for example on a 204 response, and is passed on as it is.
                return response.body();
            }
        } catch (JsonSyntaxException e) {
            Log2.info(LOG_TAG, "requestShowcaseVersion: NON-json response body");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            Log2.error(e);
        }
        return null;
    }
}
