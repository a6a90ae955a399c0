package ai.porsche.news.remoting.request;

/**
 * All four fields are serialized; image carries base64 text, and device is always android.
 */
public class SendFeedbackRequest extends BaseRequest
{
    /*
    request: all fields;
    text -  text body
    image -  image base64
    token -  token
    device - android
    */

    String text;
    String image;
    String token;
    String device;

    public SendFeedbackRequest(String tex, String base64_img, String tok) {
        text = tex;
        image = base64_img;
        token = tok;
        device = "android";
    }
}
