/*
 * Downloads the user's feedback threads and mirrors them into the local feedback table through the
 * content resolver. The constructor builds the request parameters from the stored user token once,
 * so this instance keeps that token. start sends a Gson-parsed request to GET_FEEDBACK. A 200
 * reply with results deletes every local row, bulk-inserts one row per item, then posts
 * GetFeedbackRequestSuccesfull. A 401 clears the token and reports login_expired, and other codes
 * report the error code; both are posted as GetFeedbackRequestFailed, while Volley errors go to
 * BaseSync and post ServerError.
 */
package ai.porsche.news.remoting.sync;

import ai.porsche.news.R;
import ai.porsche.news.data.DbContract;
import ai.porsche.news.events.GetFeedbackRequestFailed;
import ai.porsche.news.events.GetFeedbackRequestSuccesfull;
import ai.porsche.news.remoting.model.Feedback;
import ai.porsche.news.remoting.request.FeedbackRequest;
import ai.porsche.news.remoting.response.FeedbackResponse;
import ai.porsche.news.util.PrefUtils;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import java.util.Vector;

import ngl.remoting.GsonRequest;

public class FeedbackSync extends BaseSync {

    public FeedbackSync(Context context) {
        super(context);
        TAG = FeedbackSync.class.getSimpleName();

        // Tagging with this instance groups its requests under one tag in the shared queue.
        requestTag = this;
        crtVersion = 0;
        remoteVersion = 0;
        String userToken = PrefUtils.getUserToken(context);
        FeedbackRequest feedbackRequest = new FeedbackRequest(userToken);
        // Parameters are captured here; start reuses them without rebuilding.
        mParams = feedbackRequest.getParams();
    }

    public final void start() {

        Resources resources = mContext.getResources();
        String baseUrl = resources.getString(R.string.GET_FEEDBACK);

        // A second start while a request is pending is ignored.
        if (!requestRunning) {
            requestRunning = true;
            Response.Listener<FeedbackResponse> listener = new Response.Listener<FeedbackResponse>() {
                @Override
                public final void onResponse(FeedbackResponse response) {
                    // A null reply only shows a toast; no event is posted.
                    if(response == null){
                        Toast.makeText(mContext,
                                R.string.json_null, Toast.LENGTH_SHORT).show();
                    } else {
                        switch (response.code) {
                            case 200:
                                Feedback[] feedbacks = response.results;
                                // Without a results array the reply is reported as an error and the
                                // local table is kept.
                                if (feedbacks == null) {
                                    dispatchError(response.getErrorCode());
                                    break;
                                }

                                // the local feedback table is replaced by the server's list
                                mContext.getContentResolver().delete(
                                        DbContract.FeedbackEntry.CONTENT_URI,
                                        null,
                                        null
                                );

                                // An empty array still leaves the table emptied by the delete
                                // above, and success is still posted.
                                int count = feedbacks.length;
                                if (count > 0) {

                                    // Example: three Feedback items give three ContentValues and
                                    // one bulkInsert of three rows.
                                    Vector<ContentValues> cVVector = new Vector<>(count);

                                    for (Feedback feedback : feedbacks) {
                                        ContentValues feedbackValues = new ContentValues();

                                        // The server id becomes the row _id, so local rows keep
                                        // the server's identifiers.
                                        feedbackValues.put("_id", feedback.id);
                                        feedbackValues.put("text", feedback.feedbackBody);
                                        feedbackValues.put("image", feedback.feedbackImage);
                                        feedbackValues.put("sent_date", feedback.feedbackDate);

                                        // Reply fields go into the reply_ columns of the same row,
                                        // one row per thread.
                                        feedbackValues.put("reply_id", feedback.replyID);
                                        feedbackValues.put("reply_title",feedback.replyTitle);
                                        feedbackValues.put("reply_text", feedback.replyBody);
                                        feedbackValues.put("reply_image", feedback.replyImage);
                                        feedbackValues.put("reply_date", feedback.replyDate);

                                        cVVector.add(feedbackValues);
                                    }


                                    // Always true when count is above zero, since each item adds
                                    // one entry.
                                    if (cVVector.size() > 0) {
                                        ContentValues[] cvArray = new ContentValues[cVVector.size()];
                                        cVVector.toArray(cvArray);
                                        mContext.getContentResolver().bulkInsert(
                                                DbContract.FeedbackEntry.CONTENT_URI,
                                                cvArray);
                                    }
                                }
                                // Posted after the delete and insert return, so receivers read the
                                // refreshed table.
                                eventBus.post(new GetFeedbackRequestSuccesfull("feedback"));
                                break;
                            case 401://login pls

                                // The token is cleared before the event is posted, so receivers
                                // already see it gone.
                                loginExpired();
                                dispatchError(LOGINEXPIRED);
                                break;
                            default://something went wrong
                                dispatchError(response.getErrorCode());
                                break;
                        }
                    }
                    // Reset on every reply path; BaseSync.onErrorResponse resets it for Volley
                    // errors.
                    requestRunning = false;
                }
            };

            GsonRequest<FeedbackResponse> getFeedbackRequest = new GsonRequest<FeedbackResponse>(
                    baseUrl, FeedbackResponse.class,
                    mParams, listener, this);

            getFeedbackRequest.setShouldCache(false);
            // 20-second timeout with Volley's default retries and backoff.
            getFeedbackRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            getFeedbackRequest.setTag(requestTag);
            requestQueue.add(getFeedbackRequest);
        }
    }

    /**
     * Reason posted for a 401 reply.
     */
    final static String LOGINEXPIRED = "login_expired";

    /**
     * Failures reported by reply code reach listeners as GetFeedbackRequestFailed carrying the
     * given text.
     */
    protected final void dispatchError(String error){
        eventBus.post(new GetFeedbackRequestFailed(error));
    }

}
