package ai.porsche.news.remoting.request;

/**
 * Serialized by field name, so the JSON carries username and password.
 */
public class LoginRequest extends BaseRequest {
    /*
    User login request

    username: username
    password: password
    */

    String username;
    String password;

    public LoginRequest(String user, String pass)
    {
        username = user;
        password = pass;
    }
}
