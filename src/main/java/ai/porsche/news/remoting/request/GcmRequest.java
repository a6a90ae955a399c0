package ai.porsche.news.remoting.request;

/**
 * device is always sent as android alongside token and device_token.
 */
public class GcmRequest extends BaseRequest {
    /*
    sends gcm id to the server
    token: user token
    device_token: gcm_id
    */

    String device = "android";
    String token;
    String device_token;

    public GcmRequest(String gcm_id, String token)
    {
        this.token = token;
        this.device_token = gcm_id;
    }
}
