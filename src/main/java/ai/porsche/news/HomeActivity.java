package ai.porsche.news;

import ai.porsche.news.gcm.GcmActivity;

import android.os.Bundle;

/**
 * The feedback list and the send-feedback form on one screen; as a GcmActivity it registers the
 * device for push. The fragments release the postponed enter transition once loaded.
 */
public class HomeActivity extends GcmActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportPostponeEnterTransition();
        setContentView(R.layout.activity_home);
    }
}
