/*
 * Shows an on-screen PIN pad that slides up over its host and types digits into an EditText chosen
 * with setEditText. Each digit goes into a DataTag kept as that EditText's tag, which holds the
 * real digits and a masked copy side by side, and TextUtil.showTextPin redraws the field from it.
 * The cancel key deletes the last digit, or calls OnAction.onCancelClick when nothing is typed,
 * and the unlock key calls onUnlockClick. A status value moves through HIDE, UP, SHOW and DOWN as
 * the slide animations run; those animations are built only after the first layout pass, and keys
 * are disabled while the pad moves.
 */
package jp.co.velbemex.android.mimamopli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.util.TextUtil;

public class PinKeyboardWidget extends RelativeLayout implements
		View.OnClickListener {

	/** Status */
	private final int HIDE = 0;
	private final int UP = 1;
	private final int SHOW = 2;
	private final int DOWN = 3;

	/** Resource */
	private String strCancel;

	/** Layout */
	private EditText mInput;
	private View mLayoutKeyboard;

	/** Variable */
	private boolean showPassword = false;
	private int status = HIDE;

	/** Button */
	private ImageView imgBackspace;
	/**
	 * Key buttons in ascending view id order, the order SparseArray.keyAt returns; indexCancel and
	 * indexUnlock are positions in this list.
	 */
	private ArrayList<Button> buttons;
	private int indexCancel = 0;
	private int indexUnlock = 0;

	/** Animation */
	private int keyboardHeight;
	private Animation goUp;
	private Animation goDown;
	private OnFinish onFinishGoUp;
	private OnFinish onFinishGoDown;

	/** Action */
	private OnAction onAction;
	public interface OnAction {
		public void onUnlockClick();
		public void onCancelClick();
	}
	private DataTag mData;
	/**
	 * Input state stored as an EditText's tag, so it stays with the field when the pad is bound to
	 * it again. realString holds the digits and passString one mask character per digit; append
	 * and delLast keep both the same length.
	 */
	public static class DataTag{
		StringBuilder realString;
		StringBuilder passString;
		public DataTag(){
			realString = new StringBuilder();
			passString = new StringBuilder();
		}
		public DataTag(StringBuilder realString, StringBuilder passString){
			this.realString = realString;
			this.passString = passString;
		}
		
		private void append(String text){
			realString.append(text);
			passString.append("\u25cf");
		}
		/**
		 * Removes the last character of both builders. passString is trimmed first, while
		 * getLength still reads realString's old length, so both calls use the same index. It
		 * throws on empty input, so callers check the length first.
		 */
		private void delLast(){
			passString.deleteCharAt(getLength()-1);
			realString.deleteCharAt(getLength()-1);
		}
		
		public StringBuilder getRealString(){
			return realString;
		}
		public StringBuilder getPassString(){
			return passString;
		}
		
		public int getLength(){
			return realString.length();
		}
		/**
		 * Returns the field's digits, trimmed, or an empty string when the view or its tag is
		 * null.
		 */
		public static String getRealText(TextView mInput){
			String strPin = "";
			if (mInput != null && mInput.getTag() != null) {
				DataTag mData = (DataTag) mInput.getTag();
				strPin = mData.getRealString().toString().trim();
			}
			return strPin;
		}
	}

	private SparseArray<String> sparseArrayKey;

	public PinKeyboardWidget(Context context) {
		super(context);
		init(context);
	}

	public PinKeyboardWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Inflates the pad, maps each key id to the text it types, wires every key to onClick, and
	 * registers the layout listener that builds the animations.
	 */
	private void init(Context context) {
		// Layout
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutKeyboard = (RelativeLayout) inflater.inflate(GeneralLayout
				.getLayout(R.array.layout_widget_keyboard), null);

		// Resource
		strCancel = context.getResources().getString(R.string.s2_5_26_text_cancel);

		// Button
		imgBackspace = (ImageView) mLayoutKeyboard.findViewById(R.id.imgBackspace);

		buttons = new ArrayList<Button>();
		sparseArrayKey = new SparseArray<String>();
		sparseArrayKey.put(R.id.kb0, "0");
		sparseArrayKey.put(R.id.kb1, "1");
		sparseArrayKey.put(R.id.kb2, "2");
		sparseArrayKey.put(R.id.kb3, "3");
		sparseArrayKey.put(R.id.kb4, "4");
		sparseArrayKey.put(R.id.kb5, "5");
		sparseArrayKey.put(R.id.kb6, "6");
		sparseArrayKey.put(R.id.kb7, "7");
		sparseArrayKey.put(R.id.kb8, "8");
		sparseArrayKey.put(R.id.kb9, "9");
		sparseArrayKey.put(R.id.kbCancel, "");
		sparseArrayKey.put(R.id.kbUnlock, "Unlock");
		Button button;
		int key = 0;
		int count = -1;
		// Keys are visited in id order, so count equals each button's index in buttons; this
		// records where cancel and unlock sit for later lookups.
		for (int i = 0; i < sparseArrayKey.size(); i++) {
			count++;
			key = sparseArrayKey.keyAt(i);
			button = (Button) mLayoutKeyboard.findViewById(key);
			button.setOnClickListener(this);
			buttons.add(button);
			if(key == R.id.kbCancel) indexCancel = count;
			else if(key == R.id.kbUnlock) indexUnlock = count;
		}

		initAnimation();

		addView(mLayoutKeyboard);
	}

	/**
	 * Re-enables keys after the slide up; the last button in the list is enabled only when the
	 * field already has text.
	 */
	private void allButtonEnable() {
		if (buttons != null && buttons.size() > 0) {
			int size = buttons.size() - 1;
			for (int i = 0; i <= size; i++) {
				if (i < size) {
					buttons.get(i).setEnabled(true);
				} else {
					if (mInput.getText().toString().length() > 0) {
						buttons.get(i).setEnabled(true);
					}
				}
			}
		}
	}

	private void allButtonDisable() {
		if (buttons != null && buttons.size() > 0) {
			for (Button button : buttons) {
				button.setEnabled(false);
			}
		}
	}

	/**
	 * Acts only when a field is bound and empty: it hides backspace, shows the cancel label and
	 * disables unlock.
	 */
	private void initEditText(EditText input) {
		if (mInput != null && mInput.getText().toString().isEmpty()) {
			imgBackspace.setVisibility(View.GONE);
			buttons.get(indexCancel).setText(strCancel);
			buttons.get(indexUnlock).setEnabled(false);
		}
	}

	private void doShowHideKeyboard() {
		if (status == HIDE) {
			goUp();
		} else if (status == SHOW) {
			goDown();
		}
	}

	public void doShowKeyboard() {
		if (status == HIDE) {
			goUp();
		}
	}

	public void doHideKeyboard() {
		if (status == SHOW) {
			goDown();
		}
	}

	/**
	 * Binds the pad to a field and starts the slide up. It reuses the field's existing DataTag or
	 * attaches a new one, so digits typed earlier for the same field are kept. The cancel key
	 * shows its label only when the field text is blank; otherwise the label is empty and the
	 * backspace image shows.
	 */
	public void setEditText(EditText input) {
		mInput = input;
		initEditText(mInput);
		doShowKeyboard();
		if (mInput != null) {
			DataTag dataTag = (DataTag) mInput.getTag();
			if(dataTag == null){
				dataTag = new DataTag();
				mInput.setTag(dataTag);
				mData = (DataTag) mInput.getTag();
			}
			else{
				mData = dataTag;
			}
			if(mInput.getText().toString().trim().length() > 0){
				imgBackspace.setVisibility(View.VISIBLE);
				buttons.get(indexCancel).setText("");
			}
			else{
				imgBackspace.setVisibility(View.GONE);
				buttons.get(indexCancel).setText(strCancel);
			}
		}
	}

	public void setOnFinishAnimation(OnFinish onFinishUp, OnFinish onFinishDown) {
		this.onFinishGoUp = onFinishUp;
		this.onFinishGoDown = onFinishDown;
	}

	/**
	 * The animations are built only once layout has given this view a height; before that, goUp
	 * and goDown are null and the keyboard is not moved.
	 */
	public void initAnimation() {
		ViewTreeObserver vto = this.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				keyboardHeight = getHeight();
				// Starts one full view height below its place, e.g. 300 px down for a 300 px high
				// view, and slides to 0 over 500 ms.
				goUp = new TranslateAnimation(0, 0, keyboardHeight, 0);
				goUp.setDuration(500);
				goUp.setInterpolator(new AccelerateInterpolator());
				goUp.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						// Keys stay disabled from the start to the end of the slide, so taps
						// during the motion do nothing.
						status = SHOW;
						allButtonEnable();
						if (onFinishGoUp != null) {
							onFinishGoUp.onSuccess(null);
						}
					}

					public void onAnimationRepeat(Animation animation) {
						MimamoLog.i("Test", "Animation Up: "
								+ animation.getRepeatCount());
					}

					public void onAnimationStart(Animation animation) {
						status = UP;
						allButtonDisable();
						setVisibility(View.VISIBLE);
					}
				});

				goDown = new TranslateAnimation(0, 0, 0, keyboardHeight);
				goDown.setDuration(500);
				goDown.setInterpolator(new AccelerateInterpolator());
				goDown.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						status = HIDE;
						setVisibility(View.INVISIBLE);
						if (onFinishGoDown != null) {
							onFinishGoDown.onSuccess(null);
						}
					}

					public void onAnimationRepeat(Animation animation) {
						MimamoLog.i("Test", "Animation Up: "
								+ animation.getRepeatCount());
					}

					public void onAnimationStart(Animation animation) {
						allButtonDisable();
						status = DOWN;
					}
				});
			}

		});
	}

	/**
	 * Clears any running animation first. It slides up only from HIDE, and only once the layout
	 * listener has built goUp.
	 */
	private void goUp() {
		if (this.getAnimation() != null) {
			this.clearAnimation();
		}
		if (status == HIDE && goUp != null) {
			this.setVisibility(View.VISIBLE);
			this.startAnimation(goUp);
		}
	}

	private void goDown() {
		if(this.getAnimation() != null) {
			this.clearAnimation();
		}
		if (status == SHOW) {
			this.startAnimation(goDown);
		}
	}
	
	public PinKeyboardWidget setAction(OnAction onAction){
		this.onAction = onAction;
		return this;
	}

	@Override
	public void onClick(View v) {
		// Keys act only while the inflated pad is visible.
		if (mLayoutKeyboard.getVisibility() == View.VISIBLE) {
			switch (v.getId()) {
			case R.id.kb0:
			case R.id.kb1:
			case R.id.kb2:
			case R.id.kb3:
			case R.id.kb4:
			case R.id.kb5:
			case R.id.kb6:
			case R.id.kb7:
			case R.id.kb8:
			case R.id.kb9:
				// Accepts at most 16 digits; a 17th press is ignored. Any digit enables unlock and
				// swaps the cancel label for the backspace image.
				if(mInput != null && mData.getLength() < 16){
					mData.append(sparseArrayKey.get(v.getId()));
					TextUtil.showTextPin(mInput, showPassword);
					buttons.get(indexUnlock).setEnabled(true);
					buttons.get(indexCancel).setText("");
					imgBackspace.setVisibility(View.VISIBLE);
					mInput.setTag(mData);
				}
				break;
			case R.id.kbCancel:
				if(mInput != null){
					// Cancel doubles as backspace: with no digits it reports cancel, otherwise it
					// drops one digit. Once the input is empty, unlock is disabled, the cancel
					// label returns and backspace hides.
					if(mData.getLength() <= 0){
						if(onAction != null){
							onAction.onCancelClick();
						}
					}
					else{
						mData.delLast();
						TextUtil.showTextPin(mInput, showPassword);
					}
					mInput.setTag(mData);
					
					if (mData.getLength() <= 0) {
						buttons.get(indexUnlock).setEnabled(false);
						buttons.get(indexCancel).setText(strCancel);
						imgBackspace.setVisibility(View.GONE);
					}
				}
				break;
			case R.id.kbUnlock:
				if (onAction != null) {
					onAction.onUnlockClick();
				}
				break;
			}
		}
	}

	public EditText getEditText() {
		return mInput;
	}

	public void setShowPassword(boolean showPassword) {
		this.showPassword = showPassword;
	}
	
	/**
	 * Cancels both animations and drops the references to the field, layout, keys and animations.
	 * onClick and the show and hide calls read these fields, so this belongs at the end of the
	 * widget's use.
	 */
	public void free() {
		if (mInput != null) {
			mInput = null;
		}
		if (mLayoutKeyboard != null) {
			mLayoutKeyboard.setBackgroundResource(0);
			mLayoutKeyboard.destroyDrawingCache();
			mLayoutKeyboard = null;
		}
		if (sparseArrayKey != null) {
			sparseArrayKey.clear();
			sparseArrayKey = null;
		}
		if (buttons != null) {
			buttons.clear();
			buttons = null;
		}
		if (goUp != null) {
			goUp.cancel();
			goUp = null;
		}
		if (goDown != null) {
			goDown.cancel();
			goDown = null;
		}
	}
}
