/*
 * Reply body for the article list: BaseResponse fields plus an Articol array.
 */
package ai.porsche.news.remoting.response;

import ai.porsche.news.remoting.model.Articol;

public class ArticoleResponse extends BaseResponse {
    public Articol[] results;
}
