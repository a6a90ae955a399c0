/*
 * Binds feedback rows from a cursor to card views in a RecyclerView, one ViewHolder per card.
 * onCreateViewHolder inflates the card layout. onBindViewHolder fills the date, the HTML message,
 * the optional image and the optional reply from fixed column indices. The holder's click handler
 * passes the position and a list of shared-element view/name pairs to mItemClickListener.
 * has_image is written on bind and read on click, so the image joins the transition only when the
 * bound row had one.
 */
package ai.porsche.news.ui.account;

import ai.porsche.news.R;
import ai.porsche.news.util.Utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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

import java.util.ArrayList;

import ngl.recyclerView.AbstractCursorAdapter;

public class FeedbackListAdapter extends AbstractCursorAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = FeedbackListAdapter.class
			.getSimpleName();

	public final class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		/**
		 * Set on every bind; it decides whether the image is offered as a shared element on click.
		 */
		boolean has_image;
		final ImageView feedback_image;
		private final TextView feedback_title;
		final TextView feedback_date, feedback_text,
				reply_text, reply_date;
		final ProgressBar progress_bar;
		final View reply;

		// Request Listeners to intercept Glide's Request
		final RequestListener<String, GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>() {
			// Each holder has its own listener, so a finished load hides only that card's spinner.
			// Returning false keeps Glide's default of setting the image or the error drawable.
			@Override
			public final boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
				progress_bar.setVisibility(View.GONE);
				return false;
			}

			@Override
			public final boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
				progress_bar.setVisibility(View.GONE);
				return false;
			}
		};

		public ViewHolder(View v) {
			super(v);
			feedback_image = (ImageView) v.findViewById(R.id.feedback_image);
			feedback_title = (TextView) v.findViewById(R.id.feedback_title);
			feedback_date = (TextView) v.findViewById(R.id.feedback_date);
			feedback_text = (TextView) v.findViewById(R.id.feedback_text);
			progress_bar = (ProgressBar) v.findViewById(R.id.img_progress_bar);
			reply = v.findViewById(R.id.reply_container);
			reply_text = (TextView) reply.findViewById(R.id.reply_text);
			reply_date = (TextView) reply.findViewById(R.id.reply_date);
			// The whole card is the click target.
			v.setOnClickListener(this);
		}

		@Override
		public final void onClick(View v) {
			// notify the click listener with the shared element pairs
			if (mItemClickListener != null) {

				// A new list is built on each click. Below API 21 it stays empty, so the listener
				// still gets a list, just with no shared elements.
				final ArrayList<Pair> pairs = new ArrayList<Pair>();
				// shared element transition only works from API 21
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (has_image) {
						pairs.add(Pair.create(
								feedback_image,
								feedback_image
										.getTransitionName()));
					}
					pairs.add(Pair.create(feedback_title,
							feedback_title.getTransitionName()));
					pairs.add(Pair.create(feedback_date,
							feedback_date.getTransitionName()));
					pairs.add(Pair.create(feedback_text,
							feedback_text.getTransitionName()));
				}
				// FeedbackListFragment moves the adapter's cursor to this position to read the row
				// id.
				mItemClickListener.onItemClick(getPosition(), pairs);
			}
		}
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder,
									   Cursor cursor) {
		// The cast holds because onCreateViewHolder only returns this ViewHolder type.
		final ViewHolder viewHolder = (ViewHolder) holder;

		// DATE
		String date = cursor
				.getString(3);
		// The column indices match FeedbackFragment: 3 is the date, 1 the message, 2 the image, 5
		// the reply and 7 the reply date.
		viewHolder.feedback_date.setText(date);
		// MESSAGE
		String message = cursor
				.getString(1);
		viewHolder.feedback_text.setText(Html.fromHtml(message));

		// IMAGE
		final String image = cursor
				.getString(2);
		// Views are recycled, so both branches set the image visibility. Without that, a card with
		// no image could show a previous row's picture. The spinner is shown again for each new
		// load.
		viewHolder.has_image = image != null;
		if (viewHolder.has_image) {
			viewHolder.progress_bar.setVisibility(View.VISIBLE);
			viewHolder.feedback_image.setVisibility(View.VISIBLE);
			final Context context = viewHolder.feedback_image.getContext();
			final int width = Utils.getWidth(context);
			final String url = Utils.createRemotImagePath(context, image);
			// fitCenter scales the image into a width-by-width square, where width is
			// Utils.getWidth of the context.
			Glide.with(context).load(url)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.override(width, width).fitCenter()
					.listener(viewHolder.requestListener).error(R.drawable.image_placeholder)
					.into(viewHolder.feedback_image);
		} else {
			viewHolder.feedback_image.setVisibility(View.GONE);
		}

		final String reply = cursor.getString(5);
		final String reply_date = cursor
				.getString(7);

		// Only null hides the reply here, so an empty string shows an empty reply block.
		if (reply == null) {
			viewHolder.reply.setVisibility(View.GONE);
		} else {
			// A recycled card may have hidden the reply block for an earlier row, so it is shown
			// again before its text is set.
			if (viewHolder.reply.getVisibility() == View.GONE) {
				viewHolder.reply.setVisibility(View.VISIBLE);
			}
			viewHolder.reply_text.setText(Html.fromHtml(reply));
			viewHolder.reply_date.setText(reply_date);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.card_item_feedback, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	public FeedbackListAdapter() {
		super();
		// Stable ids tell RecyclerView that each item keeps its id across data changes, which ties
		// views and animations to the same row.
		setHasStableIds(true);
	}
}
