/*
 * Event subclass; its constructor argument becomes the name getName returns.
 */
package ai.porsche.news.events;

final public class LoginExpired extends Event {
    public LoginExpired(String s) {
        name = s;
    }
}
