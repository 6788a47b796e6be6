package com.norremex.android.editing;

import com.norremex.android.BaseActivity;
import com.norremex.android.editing.undo.UndoManager;

public class EditingActivity extends BaseActivity {
    public static VideoProject currentProject = null;
    public static UndoManager undoManager = new UndoManager();

    public void showLoading() {
    }

    public void hideLoading() {
    }
}
