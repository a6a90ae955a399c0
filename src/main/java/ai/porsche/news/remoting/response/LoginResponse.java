/*
 * Reply for login, mapping JSON results onto one Login object; the feedback-send and seen-marking
 * replies are also read as this type.
 */
package ai.porsche.news.remoting.response;

import ai.porsche.news.remoting.model.Login;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends BaseResponse {
    @SerializedName("results")
    public Login result;
}
