/*
 * Event subclass that keeps the passed string as its name.
 */
package ai.porsche.news.events;

final public class LoginFailed extends Event {
    public LoginFailed(String s) {
        name = s;
    }
}
