/*
 * Keeps an in-memory undo stack that mirrors the provider's stored undo records. A push stores the
 * record before adding it, and a pop removes the newest entry and then deletes its stored record.
 * setActions reloads the stack without writing anything.
 */
package com.norremex.android.editing.undo;

import com.norremex.android.provider.EditProjectProvider;

import java.util.ArrayList;

/**
 * The editor's undo stack; each action is also stored as an undo record of its project.
 */
public class UndoManager {
    private final ArrayList<EditAction> actions = new ArrayList<>();

    public void addAction(EditAction action) {
        EditProjectProvider.addUndoRecord(action);
        actions.add(action);
    }

    /**
     * Replaces the whole stack; a null list leaves it empty.
     */
    public void setActions(ArrayList<EditAction> list) {
        actions.clear();
        if (list != null) {
            actions.addAll(list);
        }
    }

    public EditAction pop() {
        if (actions.isEmpty()) {
            return null;
        }
        EditAction action = actions.remove(actions.size() - 1);
        EditProjectProvider.deleteUndoRecord(action.projectId, action);
        return action;
    }

    public int size() {
        return actions.size();
    }
}
