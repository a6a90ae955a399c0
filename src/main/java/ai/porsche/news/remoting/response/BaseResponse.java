/*
 * Holds the status code and error messages Gson reads from each reply, with helpers that turn them
 * into text.
 */
package ai.porsche.news.remoting.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    public int code;
    @SerializedName("error_message")
    public String[] errors;

    public String getErrorCode() {
        return "error_code: " + code;
    }

    public String getError() {
        // A null or empty array gives no_err_message; otherwise only the first message is
        // returned.
        int arrayLength = errors != null ? errors.length : 0;
        return arrayLength >0?errors[0]:"no_err_message";
    }


}
