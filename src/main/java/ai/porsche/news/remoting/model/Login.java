/*
 * Model holding a single token string in a public field.
 */
package ai.porsche.news.remoting.model;

final public class Login
{
    public String token;

}
