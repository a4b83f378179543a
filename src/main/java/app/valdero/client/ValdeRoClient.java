package app.valdero.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import l.a0;
import l.b0;
import l.c0;
import l.d0;
import l.v;
import l.x;

import engine.core.Log2;

import rs.lib.util.ObjectUtil;

public final class ValdeRoClient {
    public final Bitmap predict(Bitmap bitmap) {
        Log2.debug("ValdeRoWebService", "predict", new Object[0]);
        x okHttpClient = new x();
        v contentType = v.b("image/jpeg");
        if (contentType == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        ObjectUtil.check(compressed, "Failed to  compress!");
        if (!compressed) {
            return null;
        }
        byte[] bytes = output.toByteArray();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        b0 create = new RequestBodyFactory().create(contentType, inputStream);
        a0.a builder = new a0.a();
        builder.b("http://valdero.example:1111/predict");
        builder.c(create);
        a0 build = builder.a();
        try {
            c0 response = okHttpClient.a(build).execute();
            Log2.info("ValdeRoWebService", "predict: response ok=" + response.r());
            if (!response.r()) {
                return null;
            }
            d0 body = response.a();
            return BitmapFactory.decodeStream(body != null ? body.a() : null);
        } catch (Exception e) {
            Log2.logException(e);
            return null;
        }
    }
}
