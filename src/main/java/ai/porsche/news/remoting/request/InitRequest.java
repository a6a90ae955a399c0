/*
 * Carries only the token; BaseRequest serializes it into the "request" parameter.
 */
package ai.porsche.news.remoting.request;

public class InitRequest extends BaseRequest {
    /*
    request:
    token: user token
    */

    String token;

    public InitRequest(String tok)
    {
        token = tok;
    }
}
