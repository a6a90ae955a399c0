/*
 * Event whose name is the string given to its constructor.
 */
package ai.porsche.news.events;

final public class GetFeedbackRequestFailed extends Event
{

    public GetFeedbackRequestFailed(String s)
    {
        name = s;
    }
}
