/*
 * Builds the request parameters for sending a question and a Base64 image with the stored user
 * token, tagged with this instance; SendFeedbackListener reads its replies.
 */
package ai.porsche.news.remoting.sync;

import ai.porsche.news.remoting.request.SendFeedbackRequest;
import ai.porsche.news.util.PrefUtils;

import android.content.Context;

public class SendFeedback extends BaseSync{

    public SendFeedback(Context context, String question, String imageB64) {
        super(context);
        TAG = SendFeedback.class.getSimpleName();
        requestTag = this;

        String userToken = PrefUtils.getUserToken(context);

        SendFeedbackRequest request = new SendFeedbackRequest(question,imageB64, userToken);
        mParams = request.getParams();
    }
}
