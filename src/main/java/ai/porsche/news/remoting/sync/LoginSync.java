/*
 * Logs a user in with email and password: the constructor turns them into request parameters,
 * start posts them to LOGIN through BaseSync.send, and LoginSyncListener reads the reply.
 */
package ai.porsche.news.remoting.sync;

import ai.porsche.news.R;
import ai.porsche.news.events.LoginFailed;
import ai.porsche.news.remoting.request.LoginRequest;
import ai.porsche.news.remoting.response.LoginResponse;

import android.content.Context;

public class LoginSync extends BaseSync {

    public final static String TAG = LoginSync.class.getSimpleName();

    public LoginSync(Context context, String email, String password){
        super(context);
        requestTag = this;

        LoginRequest request = new LoginRequest(email,password);
        mParams = request.getParams();
    }

    /**
     * LoginSyncListener handles the answer.
     */
    public final void start() {
        send(R.string.LOGIN, LoginResponse.class, new LoginSyncListener(this));
    }

    /**
     * Package-private so LoginSyncListener can report failures as LoginFailed events.
     */
    final void dispatchLoginFailed(String error){
        eventBus.post(new LoginFailed(error));
    }
}
