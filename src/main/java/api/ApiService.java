package api;

import ca.zenvitix.mobile.android.data.rest.FeedbackRequestBody;
import ca.zenvitix.mobile.android.data.rest.FeedbackResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The backend's endpoints, relative to LambdaAPI's base URL; Retrofit implements this interface.
 */
public interface ApiService {
    /**
     * Posts the feedback as a JSON body to "feedback" under the base URL.
     */
    @POST("feedback")
    Call<FeedbackResponseBody> sendFeedback(@Body FeedbackRequestBody body);
}
