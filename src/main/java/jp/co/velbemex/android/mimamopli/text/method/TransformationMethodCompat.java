/*
 * Declares the two callbacks of the platform TransformationMethod: mapping source text to what a
 * view shows, and reacting to focus changes.
 */
package jp.co.velbemex.android.mimamopli.text.method;

import android.graphics.Rect;
import android.view.View;

public interface TransformationMethodCompat {
    public CharSequence getTransformation(CharSequence source, View view);
    public void onFocusChanged(View view, CharSequence sourceText,
            boolean focused, int direction, Rect previouslyFocusedRect);
}
