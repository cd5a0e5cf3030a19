/*
 * An EditText that reports typed input to one listener while still passing every event on to
 * normal text handling. onCreateInputConnection wraps the input method's connection. Composed text
 * is remembered and reported when composition ends, committed text is reported at once, and each
 * character deleted before the cursor becomes one backspace report. Key events are handled
 * separately in onKeyDown. report drops null or empty strings and does nothing without a listener.
 */
package com.velnotra.sshare.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import com.velnotra.sshare.data.type.KeyboardType;

/**
 * An input field that reports what is typed into it, for forwarding to the peer: words the input
 * method commits as ASSOCIATED_WORDS, single keys (backspace, enter, hardware characters) as
 * SINGLE.
 */
public class KeyboardEditText extends AppCompatEditText {

    public interface KeyboardListener {
        void onKeyboard(KeyboardType type, String str);
    }

    /**
     * Holds one listener at most; addKeyboardListener replaces any earlier one, and passing null
     * turns reporting off.
     */
    private KeyboardListener keyboardListener;

    public KeyboardEditText(Context context) {
        super(context);
    }

    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    private void report(KeyboardType type, String str) {
        if (keyboardListener != null && str != null && !str.isEmpty()) {
            keyboardListener.onKeyboard(type, str);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The parent returns null when the view takes no text input, and then there is nothing to
        // wrap.
        InputConnection target = super.onCreateInputConnection(outAttrs);
        if (target == null) {
            return null;
        }
        // The second argument, true, makes the wrapper mutable, so its target can later be swapped
        // with setTarget.
        return new InputConnectionWrapper(target, true) {
            private CharSequence composing;

            @Override
            public boolean setComposingText(CharSequence text, int newCursorPosition) {
                // Each call replaces the stored text rather than appending to it, because the
                // input method resends the whole current composition every time.
                composing = text;
                return super.setComposingText(text, newCursorPosition);
            }

            @Override
            public boolean finishComposingText() {
                // Some input methods commit a word by ending its composition instead of commitText.
                if (composing != null) {
                    report(KeyboardType.ASSOCIATED_WORDS, composing.toString());
                    composing = null;
                }
                return super.finishComposingText();
            }

            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Clearing first stops a later finishComposingText from reporting the same word a
                // second time.
                composing = null;
                report(KeyboardType.ASSOCIATED_WORDS, text.toString());
                return super.commitText(text, newCursorPosition);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // For example, beforeLength 3 gives three backspace reports; characters deleted
                // after the cursor (afterLength) are not reported.
                for (int i = 0; i < beforeLength; i++) {
                    report(KeyboardType.SINGLE, "backspace");
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    /**
     * Keys sent as key events, by a hardware keyboard or by the input method.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events are reported, so a held key reports again on each auto-repeat. Keys
        // with no character, such as arrows, report nothing.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            report(KeyboardType.SINGLE, "backspace");
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            report(KeyboardType.SINGLE, "enter");
        } else if (event.getUnicodeChar() != 0) {
            report(KeyboardType.SINGLE, String.valueOf((char) event.getUnicodeChar()));
        }
        return super.onKeyDown(keyCode, event);
    }
}
