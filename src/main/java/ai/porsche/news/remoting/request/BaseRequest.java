/*
 * Subclasses only declare fields: toString turns the runtime object into JSON with Gson, and
 * getParams puts that JSON under the single key "request".
 */
package ai.porsche.news.remoting.request;

import com.google.gson.Gson;

import java.util.HashMap;

public class BaseRequest
{
    @Override
    public String toString()
    {
        return new Gson().toJson(this);
    }

    public HashMap<String, String> getParams()
    {
        HashMap<String, String> hashParams = new HashMap<>();
        hashParams.put("request", toString());
        return hashParams;
    }
}
