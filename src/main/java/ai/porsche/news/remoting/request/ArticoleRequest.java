package ai.porsche.news.remoting.request;

/**
 * Serialized by field name into the request JSON as category and token.
 */
public class ArticoleRequest extends BaseRequest {
    /*
    category: the category
    token: user token
    */

    int category;
    String token;

    public ArticoleRequest(int categ, String tok)
    {
        category = categ;
        token = tok;
    }
}
