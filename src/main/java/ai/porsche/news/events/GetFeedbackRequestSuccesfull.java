/*
 * Event subclass that stores its constructor string as the name.
 */
package ai.porsche.news.events;

final public class GetFeedbackRequestSuccesfull extends Event
{

    public GetFeedbackRequestSuccesfull(String s)
    {
        name = s;
    }
}
