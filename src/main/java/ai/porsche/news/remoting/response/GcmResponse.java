/*
 * Standalone reply shape with a code and a single-string error_message, unlike the array in
 * BaseResponse; the getters return the raw fields.
 */
package ai.porsche.news.remoting.response;

import com.google.gson.annotations.SerializedName;

public class GcmResponse {
    public int code;
    @SerializedName("error_message")
    public String errors;

    public int getCode(){
        return code;
    }

    public String getError(){
        return errors;
    }
}
