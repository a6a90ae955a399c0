/*
 * Request holding only the user token, sent as JSON by BaseRequest.getParams.
 */
package ai.porsche.news.remoting.request;

public class FeedbackRequest extends BaseRequest {
    /*
    request:
    token: user token
   */

    String token;

    public FeedbackRequest(String tok)
    {
        token = tok;
    }
}
