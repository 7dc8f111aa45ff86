// Part of the stand-in back end: the answers of the in-memory services, as the retrofit calls that
// the real clients return (retrofit-mock).
package uk.co.pelmedor.crm.common.connection;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.mock.Calls;

public final class Answers {

    private Answers() {
    }

    public static <T> Call<T> ok(T body) {
        return Calls.response(body);
    }

    /** An error response with the given HTTP status and message as its body. */
    public static <T> Call<T> error(int code, String message) {
        return Calls.response(Response.error(code, ResponseBody.create(message, MediaType.get("text/plain"))));
    }

    public static <T> Call<T> notFound() {
        return error(404, "Not found");
    }
}
