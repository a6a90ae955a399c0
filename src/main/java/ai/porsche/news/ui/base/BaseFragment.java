package ai.porsche.news.ui.base;

import ai.porsche.news.R;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class BaseFragment extends Fragment {

	/**
	 * Makes the layout's Toolbar the activity's action bar, with the Up arrow if homeAsUp.
	 */
	protected void setupActionBar(View rootView, boolean homeAsUp) {
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		activity.setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}
}
