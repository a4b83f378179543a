package yo.lib.model.landscape.api.showcase;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import yo.lib.model.landscape.api.showcase.model.ServerShowcaseInfo;

/** The landscape server's showcase api, under BASE/api/. */
public interface ShowcaseWebService {
	/** The whole showcase; the body is kept raw for the cache. */
	@GET("showcase")
	Call<ResponseBody> getShowcase();

	/** With versionOnly, only the version timestamp and the group count. */
	@GET("showcase")
	Call<ServerShowcaseInfo> getShowcase(@Query("versionOnly") boolean versionOnly);
}
