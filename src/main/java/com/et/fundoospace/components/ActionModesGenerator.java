/*
 * Builds a contextual action mode whose menu comes from the ActionModes entries given at
 * construction, and reports item taps and mode teardown to one listener. A tap is forwarded and
 * then the mode is finished, so the listener hears the click before the destroy callback. The
 * listener must be set before the mode starts, because both callbacks call it directly.
 */
package com.et.fundoospace.components;

import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.et.fundoospace.vo.ActionModes;

public class ActionModesGenerator implements ActionMode.Callback {
    private ActionModes[] params;
    private SearchView searchView;
    private ActionModeInteractionListener mListener;

    /**
     * @param param pass the ActionModesModel , pass the whole param list as per your requirement.
     */
    public ActionModesGenerator(ActionModes... param) {
        this.params = param;
    }

    public void setOnActionModeInteractionListener(ActionModeInteractionListener actionModeInteractionListener) {
        mListener = actionModeInteractionListener;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        for (ActionModes action : params) {
            // Each entry supplies the item id, title and icon; all items share order 0, so they
            // appear in the order given.
            menu.add(Menu.NONE, action.getItemId(), 0, action.getName()).setIcon(action.getDrawableId()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        mListener.onActionModeClickedListener(menuItem);
        actionMode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        mListener.onActionModeDestroyedListener();
    }

    public interface ActionModeInteractionListener {
        void onActionModeClickedListener(MenuItem menuItem);

        void onActionModeDestroyedListener();
    }
}
