/*
 * Reports one article as seen. The constructor builds parameters from the article id and the
 * stored token. start posts them to SET_SEEN through BaseSync.send, and the reply is read as a
 * LoginResponse.
 */
package ai.porsche.news.remoting.sync;

import ai.porsche.news.R;
import ai.porsche.news.remoting.request.ArticoleSeenRequest;
import ai.porsche.news.remoting.response.LoginResponse;
import ai.porsche.news.util.PrefUtils;

import android.content.Context;

public class SetSeenSync extends BaseSync{

    public SetSeenSync(Context context, long articolID) {
        super(context);

        TAG = SetSeenSync.class.getSimpleName();

        requestTag = this;

        String userToken = PrefUtils.getUserToken(context);

        ArticoleSeenRequest request = new ArticoleSeenRequest(articolID, userToken);
        mParams = request.getParams();
    }

    /**
     * SetSeenSyncListener handles the answer.
     */
    public final void start() {
        send(R.string.SET_SEEN, LoginResponse.class, new SetSeenSyncListener(this));
    }
}
