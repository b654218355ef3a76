package com.echo.keepwatch.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Undo and redo for an EditText. Every change of its text is recorded, whether typed, pasted or
 * made in code; a new change after an undo drops the redo steps.
 */
public class PerformEdit {
    private final EditText mEditText;
    /**
     * Neither stack has a size limit; each text change adds one entry.
     */
    private final Deque<Action> mUndoStack = new ArrayDeque<>();
    private final Deque<Action> mRedoStack = new ArrayDeque<>();
    /**
     * Set while undo or redo changes the text, so that change is not recorded.
     */
    private boolean mIsUndoOrRedo = false;

    public PerformEdit(EditText editText) {
        mEditText = editText;
        // Stored positions match the text only while every change passes through this watcher.
        mEditText.addTextChangedListener(new Watcher());
    }

    public void undo() {
        if (mUndoStack.isEmpty()) return;
        Action action = mUndoStack.pop();
        mRedoStack.push(action);
        // Typing b after a records Action(1, "", "b"); undo then replaces one char at 1 with
        // nothing.
        replace(action.start, action.after.length(), action.before);
    }

    public void redo() {
        if (mRedoStack.isEmpty()) return;
        Action action = mRedoStack.pop();
        mUndoStack.push(action);
        replace(action.start, action.before.length(), action.after);
    }

    /**
     * Puts text in place of length chars at start and moves the cursor to its end.
     */
    private void replace(int start, int length, String text) {
        // Must be set before the replace, because the watcher fires during it and would record the
        // undo and clear redo.
        mIsUndoOrRedo = true;
        Editable editable = mEditText.getText();
        editable.replace(start, start + length, text);
        mEditText.setSelection(start + text.length());
        mIsUndoOrRedo = false;
    }

    /**
     * One change: at start, before was replaced by after.
     */
    private static class Action {
        final int start;
        final String before;
        final String after;

        Action(int start, String before, String after) {
            this.start = start;
            this.before = before;
            this.after = after;
        }
    }

    private class Watcher implements TextWatcher {
        private String mBefore;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mIsUndoOrRedo) return;
            // Kept for onTextChanged, which the EditText calls right after this.
            mBefore = s.subSequence(start, start + count).toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mIsUndoOrRedo) return;
            String after = s.subSequence(start, start + count).toString();
            // A change that leaves the text the same, such as replacing a span with identical
            // text, is not recorded.
            if (mBefore.equals(after)) return;
            mUndoStack.push(new Action(start, mBefore, after));
            mRedoStack.clear();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
