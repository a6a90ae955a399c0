package ai.porsche.news.ui.base;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

/**
 * Loads uri's selected_columns in sort order through a CursorLoader; subclasses set those in
 * onCreate and show the rows in onLoadFinished.
 */
public abstract class CursorLoaderFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	protected static final int LOADER_ID = 0;

	protected String TAG = CursorLoaderFragment.class.getSimpleName();
	protected Uri uri;
	protected String[] selected_columns;
	protected String sort;
	/**
	 * True while a shared element transition runs, so clicks are ignored.
	 */
	protected boolean inTransition = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), uri, selected_columns, null, null, sort);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
