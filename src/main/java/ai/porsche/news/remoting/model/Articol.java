/*
 * Article model read from JSON, with SerializedName mapping the article_* keys onto the fields.
 */
package ai.porsche.news.remoting.model;

import com.google.gson.annotations.SerializedName;

final public class Articol
{
    @SerializedName("article_id")
    public long id;

    @SerializedName("article_image")
    public String image;

    @SerializedName("article_body")
    public String text_html;

    @SerializedName("article_title")
    public String title;

    /**
     * These two carry no annotation, so Gson matches them by field name; the getters below turn
     * them into 1 or 0.
     */
    boolean seen;
    boolean is_sticky;

    public final int getSticky()
    {
        return is_sticky ? 1 : 0;
    }

    public final int getSeen()
    {
        return seen ? 1 : 0;
    }

}
