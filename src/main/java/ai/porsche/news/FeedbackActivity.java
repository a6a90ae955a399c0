package ai.porsche.news;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Holds FeedbackFragment, which reads the extra "article_id" and releases the postponed enter
 * transition once loaded.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportPostponeEnterTransition();
        setContentView(R.layout.activity_feedback);
    }
}
