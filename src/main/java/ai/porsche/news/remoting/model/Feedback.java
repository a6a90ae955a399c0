/*
 * Plain holder pairing a feedback entry with its reply: ids, dates as strings, bodies and images.
 */
package ai.porsche.news.remoting.model;

final public class Feedback
{
    public long id;
    public long replyID;
    public String feedbackDate;
    public String replyDate;
    public String feedbackBody;
    public String replyBody;
    public String feedbackImage;
    public String replyImage;
    public String replyTitle;
}
