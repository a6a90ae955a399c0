/*
 * Lists all feedback entries, highest _id first, through the base cursor-loader fragment and a
 * FeedbackListAdapter in a RecyclerView. onLoadFinished swaps the adapter's cursor. With no rows
 * it shows the empty text and starts a FeedbackSync, and with a closed cursor it restarts the
 * loader. Pull-to-refresh also starts a FeedbackSync, and any Event on the EventBus stops the
 * refresh spinner. Tapping a card opens FeedbackActivity with the row's id and a scene transition
 * built from the views the adapter passes.
 */
package ai.porsche.news.ui.account;

import ai.porsche.news.FeedbackActivity;
import ai.porsche.news.R;
import ai.porsche.news.data.ContentResolverHelper;
import ai.porsche.news.data.DbContract;
import ai.porsche.news.events.Event;
import ai.porsche.news.remoting.sync.FeedbackSync;
import ai.porsche.news.ui.base.CursorLoaderFragment;
import ai.porsche.news.util.Utils;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import ngl.recyclerView.AbstractCursorAdapter;

public class FeedbackListFragment extends CursorLoaderFragment {

	private FeedbackListAdapter mAdapter;
	private TextView empty_text;
	private SwipeRefreshLayout swipeContainer;

	// if no data found: show the empty text
	// and trigger sync
	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A closed cursor can't be given to the adapter, so the loader is restarted to get a fresh
		// one.
		if (cursor.isClosed()) {
			getLoaderManager().restartLoader(LOADER_ID, null, this);
		} else {
			if (cursor.getCount() > 0) {
				mAdapter.changeCursor(cursor);
				empty_text.setVisibility(View.GONE);
			} else {
				// changeCursor(null) clears the list. An empty table starts a FeedbackSync, so
				// data is fetched without a manual refresh.
				mAdapter.changeCursor(null);
				empty_text.setVisibility(View.VISIBLE);
				new FeedbackSync(getContext()).start();
			}
		}
		// Called on every path, so the postponed enter transition is released even when there is
		// no data.
		getActivity().supportStartPostponedEnterTransition();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = FeedbackListFragment.class.getSimpleName();
		super.onCreate(savedInstanceState);
		uri = DbContract.FeedbackEntry.CONTENT_URI;
		selected_columns = ContentResolverHelper.FEEDBACK.SELECTED_COLUMNS;
		// youngest to oldest
		sort = "_id DESC";

		// setup adapter and new click listener for moving to the detail view
		mAdapter = new FeedbackListAdapter();
		// clickListener is set by a field initializer, so it is already non-null when onCreate
		// hands it to the adapter.
		mAdapter.mItemClickListener = clickListener;
		// Registered until onDestroy, so a sync that ends while the screen is stopped still stops
		// the refresh spinner.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 final Bundle instance) {
		View v = inflater
				.inflate(R.layout.fragment_feedback_list, container, false);
		super.setupActionBar(v,true);

		// setup empty text
		empty_text = (TextView) v.findViewById(R.id.empty_text);

		swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
		swipeContainer
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Each pull starts a new FeedbackSync, and the spinner keeps turning until
						// onEvent receives an Event.
						FeedbackSync currentTask = new FeedbackSync(getContext());
						currentTask.start();
					}
				});
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		RecyclerView mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		// The adapter is created in onCreate, so the same instance is attached again when the view
		// is recreated.
		mRecyclerView.setAdapter(mAdapter);

		return v;
	}

	// open the detail activity for the clicked feedback
	AbstractCursorAdapter.OnItemClickListener clickListener = new AbstractCursorAdapter.OnItemClickListener() {
		@Override
		public final void onItemClick(int position,
									  final ArrayList<Pair> pairs) {
			// Clicks that arrive while the base class's inTransition flag is set are ignored.
			if (!inTransition) {
				final Cursor cursor = mAdapter.getCursor();
				// The adapter's cursor is moved to the clicked position and column 0 is read as
				// the id, which FeedbackFragment reads back as "article_id".
				cursor.moveToPosition(position);
				long id = cursor.getLong(0);
				// start new activity
				final Bundle args = new Bundle();
				args.putLong("article_id", id);
				final Intent intent = new Intent(getActivity(),
						FeedbackActivity.class);
				intent.putExtras(args);
				// The pairs may be empty below API 21, which gives a scene transition with no
				// shared elements.
				final ActivityOptionsCompat options = ActivityOptionsCompat
						.makeSceneTransitionAnimation(getActivity(),
								pairs.toArray(new Pair[pairs.size()]));
				Utils.openIntent(getActivity(), intent, options);
			}
		}
	};

	@Override
	public void onDestroy() {
		// Ends the registration made in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Takes every Event posted on the default bus, whatever its kind, and only stops the refresh
	 * spinner.
	 */
	public void onEvent(Event event) {
		swipeContainer.setRefreshing(false);
	}
}
