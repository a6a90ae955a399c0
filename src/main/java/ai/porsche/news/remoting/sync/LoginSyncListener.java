/*
 * Handles the login reply for a LoginSync. On 200 with a token it stores the token and posts
 * LoginSuccesfull. Every other reply posts LoginFailed with a short reason through the sync. It
 * clears the sync's running flag afterwards.
 */
package ai.porsche.news.remoting.sync;

import ai.porsche.news.R;
import ai.porsche.news.events.LoginSuccesfull;
import ai.porsche.news.remoting.response.LoginResponse;
import ai.porsche.news.util.PrefUtils;

import android.widget.Toast;

import com.android.volley.Response;

import android.text.TextUtils;

public final class LoginSyncListener implements Response.Listener<LoginResponse>{

    final LoginSync sync;

    public LoginSyncListener(LoginSync sync){
        this.sync = sync;
    }

    @Override
    public final void onResponse(final LoginResponse response) {
        // A null reply both toasts and posts LoginFailed, so waiting code hears a result.
        if(response == null){
            Toast.makeText(sync.mContext,
                    R.string.json_null, Toast.LENGTH_SHORT).show();
            sync.dispatchLoginFailed("null_response");
        } else {
            switch (response.code) {
                case 200:
                    // Without a results object there is no token, which counts as failure below.
                    String userToken = response.result != null ? response.result.token : null;
                    // A null or empty token counts as failure and wipes any token already stored.
                    if(TextUtils.isEmpty(userToken)){//daca a venit codul 200 dar fara token
                        PrefUtils.setUserToken(sync.mContext, null);
                        sync.dispatchLoginFailed("eroare_token");
                    } else {
                        PrefUtils.setUserToken(sync.mContext, userToken);
                        sync.eventBus.post(new LoginSuccesfull());
                    }
                    break;
                case 401://userul sau parola incorecta
                    // The server's first error message, or no_err_message, becomes the failure
                    // reason; the stored token is left as is.
                    sync.dispatchLoginFailed(response.getError());
                    break;
                default://something went wrong
                    // Shows the code text, for example error_code: 500, then posts a generic
                    // reason.
                    Toast.makeText(sync.mContext, response.getErrorCode(), Toast.LENGTH_SHORT).show();
                    sync.dispatchLoginFailed("eroare_login");
                    break;
            }
        }
        // Cleared after every reply so the same LoginSync can send again.
        sync.requestRunning = false;
    }
}
