/*
 * Sets activity_login as the launcher's content; unlike FeedbackActivity and HomeActivity, it
 * postpones no enter transition.
 */
package ai.porsche.news;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: holds LoginFragment.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }
}
