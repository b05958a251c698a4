/*
 * Array adapter whose getView only updates a ViewState kept in the view's tag. It never inflates a
 * view: a null convertView returns null.
 */
package jp.co.solnevan.shiftboard.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * 選択状態を持つViewを利用したシンプルなAdapterです。
 */
public class CheckableArrayAdapter<T> extends ArrayAdapter<T> {

    /**
     * Protected, so only subclasses can create one.
     */
    protected CheckableArrayAdapter(final Context context, final int resource) {
        super(context, resource);
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        if (view == null) {
            return null;
        }

        // The tag must hold a ViewState; any other tag type fails the cast.
        final ViewState state = (ViewState) view.getTag();

        // Binding to the same position clears checked, and a new position sets it. For example,
        // ViewState(3) with getView(3) becomes unchecked, then getView(5) makes it checked at
        // position 5.
        if (state.position == position) {
            state.checked = false;
        } else {
            state.checked = true;
        }
        state.position = position;

        return view;
    }

    /**
     * 選択状態
     */
    public static class ViewState {
        /** チェックされているかどうか */
        private boolean checked = true;
        /** リスト内におけるポジション */
        private int position = -1;

        public ViewState(int position) {
            this.position = position;
        }
    }
}
