/*
 * Event subclass that takes its name from the constructor string.
 */
package ai.porsche.news.events;

final public class RequestSuccesfull extends Event
{

    public RequestSuccesfull(String s)
    {
        name = s;
    }
}
