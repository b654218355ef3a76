// Stand-in for Matisse's com.zhihu.matisse.SelectionCreator: builds the platform picker's Intent and starts it for a result.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.Set;

/**
 * The platform picker has its own screen, so the settings of Matisse's screen (countable,
 * capture, original, theme, capture strategy, orientation, thumbnail scale, image engine) are
 * accepted but change nothing; the mime types and maxSelectable shape the Intent.
 */
public final class SelectionCreator {

    private final Matisse mMatisse;
    private final Set<MimeType> mMimeTypes;
    private int mMaxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        mMatisse = matisse;
        mMimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        mMaxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        return this;
    }

    public SelectionCreator theme(int themeId) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = mMatisse.getActivity();
        if (activity == null) {
            return;
        }
        String[] names = new String[mMimeTypes.size()];
        // One type is asked for as it is; several as "image/*" when they share "image", else "*/*".
        String top = null;
        int i = 0;
        for (MimeType mimeType : mMimeTypes) {
            String name = mimeType.toString();
            names[i++] = name;
            String nameTop = name.substring(0, name.indexOf('/'));
            top = top == null || top.equals(nameTop) ? nameTop : "*";
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(names.length == 1 ? names[0] : (top == null ? "*" : top) + "/*");
        if (names.length > 1) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, names);
        }
        // Only whether more than one may be picked reaches the picker, so unlike Matisse the count
        // is not enforced.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
