/*
 * Collects a username and password, starts a LoginSync when both are non-empty, and reacts to the
 * result through EventBus events. The inputs and button are disabled while a login runs.
 * LoginFailed and ServerError re-enable them after a delay and show a Snackbar. LoginSuccesfull
 * starts SyncService and opens HomeActivity in a new task that replaces the current one.
 */
package ai.porsche.news.ui.account;

import ai.porsche.news.HomeActivity;
import ai.porsche.news.R;
import ai.porsche.news.events.Event;
import ai.porsche.news.events.LoginFailed;
import ai.porsche.news.events.LoginSuccesfull;
import ai.porsche.news.events.ServerError;
import ai.porsche.news.remoting.sync.LoginSync;
import ai.porsche.news.remoting.sync.SyncService;
import ai.porsche.news.ui.base.BaseFragment;
import ai.porsche.news.util.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import de.greenrobot.event.EventBus;

public class LoginFragment extends BaseFragment {

	private EditText username, password;
	private Button login_bt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);

		username = (EditText) view.findViewById(R.id.username);
		password = (EditText) view.findViewById(R.id.password);
		login_bt = (Button) view.findViewById(R.id.button);
		login_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Check and get username and password
				boolean abort = false;
				// username
				String user = username.getText().toString();
				// Both fields are checked before aborting, so each empty field gets its own error.
				if (TextUtils.isEmpty(user)) {
					username.setError(getString(R.string.login_username_error));
					abort = true;
				}
				// password
				String pass = password.getText().toString();
				if (TextUtils.isEmpty(pass)) {
					password.setError(getString(R.string.login_passowrd_error));
					abort = true;
				}
				// If arguments ok, start login
				if (!abort) {
					// lock UI
					username.setEnabled(false);
					password.setEnabled(false);
					login_bt.setEnabled(false);
					// The inputs stay locked until an event arrives; only the failure and
					// server-error paths unlock them.
					LoginSync task = new LoginSync(getActivity(), user, pass);
					task.start();
				}
			}
		});
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered until onDestroy, so a login that ends while the screen is stopped is not missed.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/*
 Triggered Event
  */
	public void onEvent(Event event) {
		if (event instanceof LoginSuccesfull) {
			// Start syncservice
			getActivity()
					.startService(
							new Intent(getActivity(),
									SyncService.class));
			// Start HomeActivity
			Intent intent = new Intent(getActivity(),
					HomeActivity.class);
			// NEW_TASK with CLEAR_TASK clears the existing task, so pressing Back from the home
			// screen does not return to login.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Utils.openIntent(getActivity(), intent);
		} else if (event instanceof LoginFailed) {
			unlockUI();
			// Only the names INVALID_LOGIN and ALREADY_LOGGED_IN get a message; a LoginFailed with
			// any other name only unlocks the inputs.
			if (event.getName().equals("INVALID_LOGIN")) {
				// show error
				Snackbar
						.make(login_bt, R.string.login_failed_toast,
								Snackbar.LENGTH_SHORT).setAction("Action", null)
						.show();
			}
			if (event.getName().equals("ALREADY_LOGGED_IN")) {
				// show error
				Snackbar.make(login_bt, R.string.login_locked,
						Snackbar.LENGTH_LONG).setAction("Action", null).show();
				
			}
		} else if (event instanceof ServerError) {
			unlockUI();
			// show error
			Snackbar.make(login_bt, R.string.server_error,
					Snackbar.LENGTH_SHORT).setAction("Action", null).show();
		}
	}

	/**
	 * Unlock UI after some time so user to unterstand that not logged in
	 */
	private void unlockUI() {
		// The Handler posts to the looper of the thread that calls unlockUI and re-enables all
		// three inputs 2000 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				username.setEnabled(true);
				password.setEnabled(true);
				login_bt.setEnabled(true);
			}
		}, 2000);
	}
}
