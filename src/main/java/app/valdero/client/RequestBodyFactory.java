/*
 * Wraps an InputStream as an OkHttp body that copies the whole stream to the sink when the request
 * is written.
 */
package app.valdero.client;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/** A request body that streams what the input stream holds. */
public class RequestBodyFactory {
	public RequestBody create(final MediaType contentType, final InputStream inputStream) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return contentType;
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				// Closing the Okio source closes the input stream too, so the body's data can be
				// written only once.
				try (Source source = Okio.source(inputStream)) {
					sink.writeAll(source);
				}
			}
		};
	}
}
