/*
 * Shows a list of string options in a dialog and reports the tapped position back to the fragment
 * set as this dialog's target. newInstance stores a fixed title resource and the options in the
 * arguments. onCreate binds the target fragment as the listener. onCreateDialog then reads the
 * arguments back to build the AlertDialog. The target fragment has to implement
 * SelectClickListener.
 */
package ngl.dialogs;

import ai.porsche.news.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class SelectDialog extends DialogFragment {

    public interface SelectClickListener {
        public void onSelected(final int option);
    }

    private SelectClickListener callback;

    public static SelectDialog newInstance(final String[] options) {
        final SelectDialog fragment = new SelectDialog();
        final Bundle args = new Bundle();
        // The title is stored as a resource id, not text, so setTitle(int) resolves it when the
        // dialog is built.
        args.putInt("title", R.string.alege_imagine_popup_title);
        args.putStringArray("items", options);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        try {
            // A target that does not implement the interface fails here and is rethrown with a
            // clearer message.
            this.callback = (SelectClickListener) getTargetFragment();
        } catch (final ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement SelectClickListener interface");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final int title = getArguments().getInt("title");
        final String[] items = getArguments().getStringArray("items");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // which is the zero-based index into items, so tapping the second option passes 1.
                callback.onSelected(which);
            }
        });
        return builder.create();
    }
}
