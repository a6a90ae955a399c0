/*
 * Event subclass whose name is set from its constructor argument.
 */
package ai.porsche.news.events;

final public class RequestFailed extends Event {
    public RequestFailed(String s) {
        name = s;
    }
}
