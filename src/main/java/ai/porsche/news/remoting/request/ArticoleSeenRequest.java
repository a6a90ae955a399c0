package ai.porsche.news.remoting.request;

/**
 * Serialized by field name, so the server receives article_id and token.
 */
public class ArticoleSeenRequest extends BaseRequest {
    /*
    marks an article as seen

    request:
    article_id: id of article
    token: user token
    */

    long article_id;
    String token;

    public ArticoleSeenRequest(long art_id, String token)
    {
        article_id = art_id;
        this.token = token;
    }
}
