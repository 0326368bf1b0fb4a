/*
 * Extends TransformationMethodCompat with a switch saying whether the transformation may change
 * the text length.
 */
package jp.co.velbemex.android.mimamopli.text.method;

public interface TransformationMethodCompat2 extends TransformationMethodCompat {
    public void setLengthChangesAllowed(boolean allowLengthChanges);
}
