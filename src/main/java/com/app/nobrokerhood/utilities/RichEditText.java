/*
 * Lets a soft keyboard commit images (PNG, GIF, JPEG or WebP) into a mentions text field. When an
 * input connection is made, the field declares those MIME types and wraps the connection. Each
 * committed item goes to the KeyboardInputCallback set through setKeyBoardInputCallbackListener.
 * When the keyboard's flags ask for it, read permission on the item's URI is requested first. With
 * no callback set, every commit is refused.
 */
package com.app.nobrokerhood.utilities;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.linkedin.android.spyglass.ui.MentionsEditText;

/**
 * The message input of the chat and forum screens: a mentions text field that also takes the
 * images and GIFs a keyboard commits, handing them to the screen's KeyboardInputCallback.
 */
public class RichEditText extends MentionsEditText {

    public interface KeyboardInputCallback {
        void onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts);
    }

    /**
     * Stays null until setKeyBoardInputCallbackListener is called; while null, every commit is
     * declined.
     */
    private KeyboardInputCallback keyboardInputCallback;

    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyBoardInputCallbackListener(KeyboardInputCallback callback) {
        keyboardInputCallback = callback;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        // When the superclass gives no connection, nothing is wrapped and no MIME types are
        // declared.
        if (connection == null) {
            return null;
        }
        EditorInfoCompat.setContentMimeTypes(editorInfo, new String[]{"image/png", "image/gif", "image/jpeg", "image/webp"});
        // The lambda's boolean is the commit's answer: true once the callback has the content,
        // false when there is no callback or the permission request throws.
        return InputConnectionCompat.createWrapper(connection, editorInfo, (info, flags, opts) -> {
            if (keyboardInputCallback == null) {
                return false;
            }
            // The keyboard's temporary read grant must be taken with requestPermission before the
            // URI can be read; if it throws, the content is not passed on.
            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    info.requestPermission();
                } catch (Exception e) {
                    return false;
                }
            }
            keyboardInputCallback.onCommitContent(info, flags, opts);
            return true;
        });
    }
}
