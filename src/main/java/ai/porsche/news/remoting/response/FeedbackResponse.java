/*
 * Reply body for the feedback list: BaseResponse fields plus a Feedback array.
 */
package ai.porsche.news.remoting.response;

import ai.porsche.news.remoting.model.Feedback;

public class FeedbackResponse extends BaseResponse {
    public Feedback[] results;
}
