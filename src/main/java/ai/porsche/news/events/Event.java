/*
 * Abstract base for events; subclasses fill in the name that getName returns.
 */
package ai.porsche.news.events;

abstract public class Event {
    protected String name;

    public Event() {
    }

    public final String getName() {
        return name;
    }
}
