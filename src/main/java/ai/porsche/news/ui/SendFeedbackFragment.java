/*
 * Lets the user write a feedback message, optionally attach a photo from the camera or the
 * gallery, and send it. A chosen photo is loaded through Glide, compressed to JPEG and
 * base64-encoded on a background task into base64_img, and the floating button switches between
 * adding and removing it. The send menu item checks the text and the network, disables the form
 * and queues a Volley GsonRequest built from a SendFeedback object. The outcome comes back as a
 * bus Event in onEvent, which re-enables the form and clears it on success. mCurrentPhotoPath is
 * kept in the saved-instance bundle so a camera result can still find its file after the fragment
 * is recreated.
 */
package ai.porsche.news.ui;

import ai.porsche.news.LoginActivity;
import ai.porsche.news.R;
import ai.porsche.news.events.Event;
import ai.porsche.news.events.LoginExpired;
import ai.porsche.news.events.RequestFailed;
import ai.porsche.news.events.RequestSuccesfull;
import ai.porsche.news.events.ServerError;
import ai.porsche.news.remoting.response.LoginResponse;
import ai.porsche.news.remoting.sync.FeedbackSync;
import ai.porsche.news.remoting.sync.SendFeedback;
import ai.porsche.news.remoting.sync.SendFeedbackListener;
import ai.porsche.news.ui.base.BaseFragment;
import ai.porsche.news.util.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ngl.dialogs.SelectDialog;
import ngl.remoting.GsonRequest;
import ngl.utils.AnalyticsManager;

public class SendFeedbackFragment extends BaseFragment implements SelectDialog.SelectClickListener
{
	/**
	 * The tag carries the creation time in milliseconds, so each fragment instance logs under its
	 * own tag.
	 */
	private String TAG = SendFeedbackFragment.class.getSimpleName() + System.currentTimeMillis();

	/**
	 * Absolute path of the temporary JPEG the camera writes to. It is set before the camera
	 * starts, read when the result arrives, and reset to null after the background task deletes
	 * the file.
	 */
	private String mCurrentPhotoPath = null;

	private EditText feedback_txt;

	private FloatingActionButton fab;

	private NestedScrollView scrollView;

	private ImageView image;

	/**
	 * A null value means no photo is attached. The floating button checks this to choose between
	 * picking and clearing a photo.
	 */
	private String base64_img;

	/**
	 * Set once a send has been queued and cleared by any incoming Event; while it is set, the send
	 * menu item does nothing.
	 */
	private boolean is_sending = false;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Makes the host call onCreateOptionsMenu, which adds the send item.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		// onEvent receives bus events until onDestroy, so a send that ends while the screen is
		// stopped still unlocks the form.
		EventBus.getDefault().register(this);

		// The camera result for request code 1 is read from this path rather than from the
		// returned Intent, so the path has to survive recreation.
		if (savedInstanceState != null)
		{
			mCurrentPhotoPath = savedInstanceState.getString("state_photo_path");
			Log.d(TAG, "restore " + mCurrentPhotoPath + " to mCurrentPhotoPath");
		}
		else
		{
			mCurrentPhotoPath = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_send_feedback, container, false);
		setupActionBar(rootView, true);
		scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);
		feedback_txt = (EditText) scrollView.findViewById(R.id.feedback_txt);
		image = (ImageView) scrollView.findViewById(R.id.image);
		image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Option order matters: onSelected treats index 0 as camera and index 1 as
				// gallery.
				SelectDialog dialog = SelectDialog.newInstance(new String[]{"From camera", "From gallery"});
				dialog.setTargetFragment(SendFeedbackFragment.this, 0);
				dialog.show(getFragmentManager(), "SelectDialog");
			}
		});
		fab = (FloatingActionButton) rootView.findViewById(R.id.add_photo_fab);
		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With no photo attached the button opens the picker; with a photo it removes it.
				if (base64_img == null)
				{
					SelectDialog dialog = SelectDialog.newInstance(new String[]{"From camera", "From gallery"});
					dialog.setTargetFragment(SendFeedbackFragment.this, 0);
					dialog.show(getFragmentManager(), "SelectDialog");
				}
				else
				{
					clearImage();
				}
			}
		});

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_feedback, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			case R.id.send_feedback:
				if (!is_sending)
				{
					String mesaj = feedback_txt.getText().toString();

					// Empty text is checked first, so with no text and no network the user sees
					// the empty-message prompt.
					if (TextUtils.isEmpty(mesaj))
					{
						Snackbar.make(fab, R.string.feedback_completeaza_mesajul, Snackbar.LENGTH_SHORT).setAction("Action", null).show();
					}
					else if (!Utils.networkConnected(getActivity()))
					{
						Snackbar.make(fab, R.string.check_network_settings, Snackbar.LENGTH_LONG).setAction("Action", null).show();
					}
					else
					{
						// The form is disabled before queueing so the text and photo cannot change
						// while the request runs.
						toggleUiEnabled(false);
						SendFeedback feedback = new SendFeedback(getActivity(), mesaj, base64_img);
						String url = feedback.mContext.getResources().getString(R.string.SEND_FEEDBACK);
						// only one request per feedback instance
						if (!feedback.requestRunning)
						{
							feedback.requestRunning = true;
							Request request = new GsonRequest<>(url, LoginResponse.class, feedback.mParams, new SendFeedbackListener(feedback), feedback);
							request.setShouldCache(false);
							request.setTag(feedback.requestTag);
							feedback.requestQueue.add(request);
						}
						is_sending = true;
					}
				}
				handled = true;
				break;

			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// The key is written only when a path exists; on restore, getString then returns null for
		// the missing key.
		if (mCurrentPhotoPath != null)
		{
			Log.d(TAG, "save " + mCurrentPhotoPath + " to mCurrentPhotoPath");
			outState.putString("state_photo_path", mCurrentPhotoPath);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void clearImage()
	{
		base64_img = null;
		fab.setImageResource(R.drawable.b_photo_fb);
		image.setImageBitmap(null);
		image.setVisibility(View.GONE);
		System.gc();
	}

	@Override
	public void onSelected(int idx)
	{
		switch (idx)
		{
			case 0:
				// check if there is a camera
				if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
				{
					Snackbar.make(fab, R.string.no_camera, Snackbar.LENGTH_SHORT).setAction("Action", null).show();
					break;
				}

				final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// is there a camera app?
				if (getActivity().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY).size() <= 0)
				{
					Snackbar.make(fab, R.string.no_camera_app, Snackbar.LENGTH_SHORT).setAction("Action", null).show();
					break;
				}

				File photoFile = null;
				try
				{
					// File.createTempFile adds random characters after the prefix, so two captures
					// in the same second still get distinct files.
					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
					String fileName = "temp_" + timeStamp;
					photoFile = File.createTempFile(fileName, ".jpg", getActivity().getExternalFilesDir(null));
					mCurrentPhotoPath = photoFile.getAbsolutePath();
				}
				catch (IOException ex)
				{
					// On failure photoFile stays null, so the camera is not launched below.
					Snackbar.make(fab, "error creating image file", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
				}

				if (photoFile != null)
				{
					// EXTRA_OUTPUT makes the camera write the full image to this file instead of
					// returning it in the Intent.
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					// Request code 1 marks a camera capture; onActivityResult loads it from
					// mCurrentPhotoPath.
					startActivityForResult(takePictureIntent, 1);
				}

				break;

			case 1:
				Intent browseIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 2 marks a gallery pick; onActivityResult loads the Uri from the
				// returned Intent.
				startActivityForResult(browseIntent, 2);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only OK and CANCELED are handled; any other result code is ignored.
		switch (resultCode)
		{
			case Activity.RESULT_OK:
				// Clears the old preview before Glide loads the new bitmap.
				image.setImageBitmap(null);
				Uri selectedImage;
				switch (requestCode)
				{
					case 1:
						// DiskCacheStrategy.NONE keeps Glide from caching a copy of a file that
						// the background task deletes. override(1536, 1536) sets the target size
						// instead of using the view's size.
						Glide.with(getActivity().getApplicationContext()).load(mCurrentPhotoPath).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).override(1536, 1536).listener(requestListener)
								.into(image);
						break;

					case 2:
						selectedImage = data.getData();
						Glide.with(getActivity().getApplicationContext()).load(selectedImage).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).override(1536, 1536).listener(requestListener)
								.into(image);
						break;
				}
				break;
			case Activity.RESULT_CANCELED:
				// Removes the temp file created for a cancelled capture so it does not remain in
				// the app's external files directory.
				if (!TextUtils.isEmpty(mCurrentPhotoPath))
				{
					Utils.deleteFile(new File(mCurrentPhotoPath));
				}
				break;
		}
	}

	/**
	 * Both callbacks return false, so Glide still puts the bitmap into image while
	 * Bitmap2byteArray encodes it.
	 */
	private final RequestListener<Object, Bitmap> requestListener = new RequestListener<Object, Bitmap>()
	{
		@Override
		public boolean onException(Exception e, Object model, Target<Bitmap> target, boolean isFirstResource)
		{
			Log.e(TAG, "onException: loading " + mCurrentPhotoPath + " failed");
			if (e != null)
			{
				Crashlytics.logException(e);
				Toast.makeText(getContext(), "camera error: " + e.toString(), Toast.LENGTH_LONG).show();

			}
			else
			{
				Crashlytics.log(Log.ERROR, TAG, "error loading image");
				Toast.makeText(getContext(), "camera error", Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		@Override
		public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource)
		{
			new Bitmap2byteArray().execute(resource);
			return false;
		}
	};

	/**
	 * The image and the close icon appear only in onPostExecute, after base64_img is set, so the
	 * button's remove state never shows without an encoded photo.
	 */
	private final class Bitmap2byteArray extends AsyncTask<Bitmap, Void, Void>
	{
		@Override
		protected Void doInBackground(Bitmap... bitmaps)
		{
			// clean up cached file
			if (!TextUtils.isEmpty(mCurrentPhotoPath))
			{
				File f = new File(mCurrentPhotoPath);
				if (f.exists())
				{
					Utils.deleteFile(f);
					// The path is cleared only when the file existed; a missing file leaves it as
					// it was.
					mCurrentPhotoPath = null;
				}
			}

			// compress image to send as base64
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Only the first bitmap is used, compressed as JPEG at quality 80.
			bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 80, stream);
			byte[] byteArray = stream.toByteArray();

			// Base64.DEFAULT breaks the output into lines of 76 characters.
			base64_img = Base64.encodeToString(byteArray, Base64.DEFAULT);
			return null;
		}

		@Override
		protected void onPostExecute(Void voids)
		{
			image.setVisibility(View.VISIBLE);
			fab.setImageResource(R.drawable.b_close_fb);
		}
	}

	/**
	 * Action for the login-expired snackbar; it opens LoginActivity.
	 */
	View.OnClickListener loginExpiredClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent nextIntent = new Intent(getActivity(), LoginActivity.class);
			Utils.openIntent(getActivity(), nextIntent);
		}
	};

	/**
	 * EventBus calls this method by its name for every posted Event or subclass. Success, failure
	 * and server error re-enable the form. LoginExpired leaves the form disabled and shows a
	 * snackbar that stays until the user acts on it.
	 */
	public void onEvent(Event event)
	{
		is_sending = false;

		if (event instanceof RequestSuccesfull)
		{
			AnalyticsManager.sendEvent("Feedback", "Send", "Send");

			feedback_txt.setText("");
			clearImage();
			toggleUiEnabled(true);
			Snackbar.make(fab, R.string.feedback_mesaj_trimis, Snackbar.LENGTH_SHORT).setAction("Action", null).show();

			// Starts a FeedbackSync only after a successful send.
			new FeedbackSync(getContext()).start();
		}
		else if (event instanceof RequestFailed)
		{
			toggleUiEnabled(true);
			Snackbar.make(fab, R.string.feedback_mesajul_netrimis, Snackbar.LENGTH_SHORT).setAction("Action", null).show();
		}
		else if (event instanceof LoginExpired)
		{
			Snackbar.make(fab, R.string.feedback_login_expirat, Snackbar.LENGTH_INDEFINITE).setAction("Login", loginExpiredClick).show();
		}
		else if (event instanceof ServerError)
		{
			toggleUiEnabled(true);
			Snackbar.make(fab, R.string.server_error, Snackbar.LENGTH_LONG).setAction("Action", null).show();
		}
	}

	/**
	 * Only the text, the image and the floating button are toggled; the send menu item is blocked
	 * by is_sending instead.
	 */
	private void toggleUiEnabled(boolean isEnabled)
	{
		feedback_txt.setEnabled(isEnabled);
		image.setEnabled(isEnabled);
		fab.setEnabled(isEnabled);
	}
}
