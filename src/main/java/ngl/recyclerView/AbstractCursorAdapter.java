/*
 * Shows a Cursor in a RecyclerView: the item count is the row count, and each id is read from the
 * _id column. Binding moves the cursor to the position before handing it to the subclass.
 * changeCursor swaps in a new cursor and closes the previous one.
 */
package ngl.recyclerView;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A RecyclerView adapter over a Cursor: one item a row, its id the row's _id.
 */
public abstract class AbstractCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, ArrayList<Pair> pairs);
    }

    /**
     * Set by the owner of the adapter and read by subclasses.
     */
    public OnItemClickListener mItemClickListener;

    private Cursor mCursor;

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Shows the new cursor and closes the old one.
     */
    public void changeCursor(Cursor cursor) {
        // Passing the current cursor again does nothing, so it is not closed while still shown.
        if (cursor == mCursor) {
            return;
        }
        Cursor old = mCursor;
        mCursor = cursor;
        // Views are told to rebind to the new cursor before the old one is closed.
        notifyDataSetChanged();
        if (old != null) {
            old.close();
        }
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        if (mCursor != null && mCursor.moveToPosition(position)) {
            // The cursor's projection must include _id, or getColumnIndexOrThrow throws.
            // ContentResolverHelper's columns have it at index 0.
            return mCursor.getLong(mCursor.getColumnIndexOrThrow(BaseColumns._ID));
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position the cursor cannot reach, for example after rows changed without a new cursor,
        // throws instead of binding the wrong row.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("No row at position " + position);
        }
        onBindViewHolder(holder, mCursor);
    }

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor);
}
