/*
 * Shows one feedback entry, with its optional reply and image, from the first row of a cursor
 * whose URI onCreate builds from the "article_id" extra of the hosting activity's intent.
 * onCreateView binds the widgets and onLoadFinished fills them, so the views must exist before the
 * first load finishes. Each path through onLoadFinished releases the activity's postponed enter
 * transition: directly when there is no row or no image, or through the Glide listener once the
 * image loads or fails.
 */
package ai.porsche.news.ui.account;

import ai.porsche.news.R;
import ai.porsche.news.data.ContentResolverHelper;
import ai.porsche.news.data.DbContract;
import ai.porsche.news.ui.base.CursorLoaderFragment;
import ai.porsche.news.util.Utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class FeedbackFragment extends CursorLoaderFragment {

	/**
	 * reply holds the reply text and date and is hidden when the row has no reply; image_container
	 * holds the image and its spinner and is made visible only when the row has an image.
	 */
	private View reply, image_container;
	private ProgressBar progress_bar;
	private TextView feedback_date, feedback_text, reply_text, reply_date,
			empty_text;
	private ImageView feedback_image;

	// Request Listeners to intercept Glide's Request
	private final RequestListener<String, GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>() {
		// Both callbacks return false, so Glide still does its default work of setting the loaded
		// image or the error placeholder. The listener only hides the spinner and releases the
		// postponed transition.
		@Override
		public final boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
			progress_bar.setVisibility(View.GONE);
			getActivity().supportStartPostponedEnterTransition();
			return false;
		}

		@Override
		public final boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
			progress_bar.setVisibility(View.GONE);
			getActivity().supportStartPostponedEnterTransition();
			return false;
		}
	};

	// if no data found, show the empty text
	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Only the first row is used. Columns are read by index: 3 is the date, 1 the text, 2 the
		// image, 5 the reply HTML and 7 the reply date.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			feedback_date.setText(cursor
					.getString(3));
			feedback_text.setText(cursor
					.getString(1));

			// REPLY
			if (TextUtils.isEmpty(cursor
					.getString(5))) {
				// A null or empty reply hides the whole reply block; any other value is rendered
				// as HTML.
				reply.setVisibility(View.GONE);
			} else {
				reply_text
						.setText(Html
								.fromHtml(cursor
										.getString(5)));
				reply_date
						.setText(cursor
								.getString(7));
			}

			// IMAGE
			String image = cursor
					.getString(2);
			// Only null skips the image and releases the transition at once; any other value,
			// including an empty one, is loaded and left to the listener.
			if (image == null) {
				getActivity().supportStartPostponedEnterTransition();
			} else {
				image_container.setVisibility(View.VISIBLE);
				final Context context = feedback_image.getContext();
				int width = Utils.getWidth(context);
				String url = Utils.createRemotImagePath(context, image);
				// The image is requested as a square whose side is Utils.getWidth of the context,
				// with the source data cached on disk. On failure Glide shows image_placeholder.
				Glide.with(context).load(url)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.override(width, width).error(R.drawable.image_placeholder).listener(requestListener)
						.into(feedback_image);
			}
		} else {
			// With no row, the empty text appears and the transition is released here, since no
			// image load will do it.
			empty_text.setVisibility(View.VISIBLE);
			getActivity().supportStartPostponedEnterTransition();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = FeedbackFragment.class.getSimpleName();
		super.onCreate(savedInstanceState);
		// prepare new data query us given id
		final long id = getActivity().getIntent().getExtras().getLong(
				"article_id");
		// The id is the "article_id" long extra, which FeedbackListFragment fills with column 0 of
		// the clicked row. The intent must carry extras, because getExtras() is used without a
		// check.
		uri = DbContract.FeedbackEntry.buildUri(id);
		selected_columns = ContentResolverHelper.FEEDBACK.SELECTED_COLUMNS;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle instance) {
		View v = inflater.inflate(R.layout.fragment_feedback, container, false);
		super.setupActionBar(v,true);

		empty_text = (TextView) v.findViewById(R.id.empty_text);

		image_container = v.findViewById(R.id.image_container);
		// The spinner and the image are found inside image_container, so they show and hide with
		// it.
		progress_bar = (ProgressBar) image_container
				.findViewById(R.id.img_progress_bar);
		feedback_image = (ImageView) image_container
				.findViewById(R.id.article_image);
		feedback_date = (TextView) v.findViewById(R.id.date);
		feedback_text = (TextView) v.findViewById(R.id.feedback_text);

		reply = v.findViewById(R.id.reply_container);
		reply_text = (TextView) reply.findViewById(R.id.reply_text);
		reply_date = (TextView) reply.findViewById(R.id.reply_date);

		return v;
	}
}
