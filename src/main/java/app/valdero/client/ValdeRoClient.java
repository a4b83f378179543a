/*
 * Sends a bitmap to the prediction server and returns the image it answers with. The input is
 * JPEG-encoded in memory, posted to the server's "/predict" path through a blocking OkHttp call,
 * and the response body is decoded back into a Bitmap. Every failure path returns null instead of
 * throwing, so callers must handle a null result.
 */
package app.valdero.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import yo.lib.model.server.YoServer;

import engine.core.Log2;

import rs.lib.util.ObjectUtil;

public final class ValdeRoClient {
    public final Bitmap predict(Bitmap bitmap) {
        Log2.debug("ValdeRoWebService", "predict", new Object[0]);
        OkHttpClient okHttpClient = new OkHttpClient();
        MediaType contentType = MediaType.parse("image/jpeg");
        if (contentType == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG loss as small as the encoder allows; a false result means no
        // bytes are usable, so the method stops here.
        boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        ObjectUtil.check(compressed, "Failed to  compress!");
        if (!compressed) {
            return null;
        }
        byte[] bytes = output.toByteArray();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        RequestBody create = new RequestBodyFactory().create(contentType, inputStream);
        Request.Builder builder = new Request.Builder();
        builder.url(YoServer.geti().getPredictServerUrl() + "/predict");
        builder.post(create);
        Request build = builder.build();
        // execute() blocks the calling thread until the server answers; try-with-resources closes
        // the response, and with it the body stream, after decoding.
        try (Response response = okHttpClient.newCall(build).execute()) {
            Log2.info("ValdeRoWebService", "predict: response ok=" + response.isSuccessful());
            if (!response.isSuccessful()) {
                return null;
            }
            ResponseBody body = response.body();
            return BitmapFactory.decodeStream(body != null ? body.byteStream() : null);
        } catch (Exception e) {
            Log2.logException(e);
            return null;
        }
    }
}
