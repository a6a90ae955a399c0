/*
 * Reply for init, mapping the JSON key results onto one Init object rather than an array.
 */
package ai.porsche.news.remoting.response;

import ai.porsche.news.remoting.model.Init;

import com.google.gson.annotations.SerializedName;

public class InitResponse extends BaseResponse {
    @SerializedName("results")
    public Init result;
}
