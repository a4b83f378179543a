/*
 * Retrofit interface: each method only builds a Call, which must be executed or enqueued to reach
 * the server.
 */
package yo.lib.model.landscape.api.common;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import yo.lib.model.landscape.api.common.model.ServerLandscapeInfo;

/**
 * The landscape server's api for one photo landscape, under BASE/api/ (its files are at BASE/l/ID,
 * see LandscapeServer). Each answer is the landscape's counters; cid, the client id, goes as a
 * form field.
 */
public interface LandscapeWebService {
	@GET("l/{id}")
	Call<ServerLandscapeInfo> getInfo(@Path("id") String shortId);

	/**
	 * Like and dislike both send cid in a form-encoded body and differ only in the last segment of
	 * the path.
	 */
	@FormUrlEncoded
	@POST("l/{id}/like")
	Call<ServerLandscapeInfo> postLike(@Field("cid") String cid, @Path("id") String shortId);

	@FormUrlEncoded
	@POST("l/{id}/dislike")
	Call<ServerLandscapeInfo> postDislike(@Field("cid") String cid, @Path("id") String shortId);
}
