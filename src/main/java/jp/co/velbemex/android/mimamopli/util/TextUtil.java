/*
 * Helpers for EditText fields: replacing text by clearing and appending, moving the cursor to the
 * end when a field gains focus, and switching a PIN field between its real and masked text, both
 * kept in a PinKeyboardWidget.DataTag stored as the field's tag.
 */
package jp.co.velbemex.android.mimamopli.util;

import android.view.View;
import android.widget.EditText;

import jp.co.velbemex.android.mimamopli.widget.PinKeyboardWidget;

public class TextUtil {
	public static void setText(EditText input, String string) {
		// A null field or null text leaves the field unchanged.
		if (input != null && string != null) {
			input.setText("");
			input.append(string);
		}
	}

	public static void setText(EditText input, CharSequence string) {
		if (input != null && string != null) {
			input.setText("");
			input.append(string);
		}
	}

	public static void setOnFocus(final EditText input) {
		if (input != null) {
			input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						input.setSelection(input.getText().length());
					} else {
						input.clearFocus();
					}
				}
			});
		}
	}

	public static void setOnFocus(EditText... inputs) {
		if (inputs != null) {
			for (EditText input : inputs) {
				setOnFocus(input);
			}
		}
	}
	
	public static void showTextPin(EditText input, boolean isShowPIN) {
		if (input != null) {
			try {
				// A tag of another type throws ClassCastException, which is caught and logged
				// below; a null tag does nothing.
				PinKeyboardWidget.DataTag mData = (PinKeyboardWidget.DataTag) input.getTag();
				if (mData != null) {
					if (isShowPIN) {
						input.setText("");
						input.append(mData.getRealString());
					} else {
						input.setText("");
						input.append(mData.getPassString());
					}
				}
			} catch (Exception e) {
				MimamoLog.exception(e);
			}
		}
	}
}
