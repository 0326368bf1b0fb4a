/*
 * Builds a renewal dialog once, from a layout with four radio buttons that each set the product id
 * on a single shared MimamoProductInfo. The buy button hands that object to the listener's
 * onUpdateClick and closes the dialog; cancel only closes it. showDialog resets the selection to
 * the first option each time, and destroy tears down the dialog and its views.
 */
package jp.co.velbemex.android.mimamopli.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoProductInfo;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;

public class S2_5_32_Dialog extends AlertDialog.Builder implements CompoundButton.OnCheckedChangeListener {

	private View view;
	private RadioButton rdLite1;
	private RadioButton rdLite2;
	private RadioButton rdFull1;
	private RadioButton rdFull2;
	private String package_name = "";
	/**
	 * One instance is reused and passed by reference to the listener on every buy press, so later
	 * selections change the same object.
	 */
	private MimamoProductInfo productInfo = new MimamoProductInfo();
	private OnBuyListener onBuy = null;
	private Dialog dialog;
	private LayoutInflater mInflater;

	public S2_5_32_Dialog(Context context) {
		super(context);

		setTitle(R.string.s2_5_32_title);
		initView(context);

		// The listener is read at click time, so setOnBuy may be called after construction; with
		// no listener set, the dialog just closes.
		setNegativeButton(R.string.s2_5_32_btnBuy, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onBuy != null) {
					onBuy.onUpdateClick(productInfo);
				}
				dismiss();
			}

		});

		setPositiveButton(R.string.s2_5_32_btnCancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
		// Built once here so that showDialog and dismiss act on the same dialog.
		dialog = create();
		// The package name is only copied into productInfo in showDialog, so it stays unset until
		// the dialog is first shown.
		package_name = MimamoApplication.getmAppContext().getPackageName();
	}

	public void showDialog() {
		if (dialog == null)
			dialog = create();
		if (!dialog.isShowing())
			dialog.show();
		// Reset after every show; the id is set explicitly because setChecked(true) on an already
		// checked rdLite1 fires no change event.
		productInfo.setPackageName(package_name);
		productInfo.setPackagetId("jp.co.velbemex.android.familynavi.month_lite2");
		rdLite1.setChecked(true);
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void initView(Context context) {
		mInflater = LayoutInflater.from(context);
		// Inflated with no parent so the view can be handed to the builder through setView.
		view = mInflater.inflate(GeneralLayout.getLayout(R.array.layout_s2_5_32), null);
		rdLite1 = (RadioButton) view.findViewById(R.id.rdLite1);
		rdLite2 = (RadioButton) view.findViewById(R.id.rdLite2);
		rdFull1 = (RadioButton) view.findViewById(R.id.rdFull1);
		rdFull2 = (RadioButton) view.findViewById(R.id.rdFull2);
		rdLite1.setOnCheckedChangeListener(this);
		rdLite2.setOnCheckedChangeListener(this);
		rdFull1.setOnCheckedChangeListener(this);
		rdFull2.setOnCheckedChangeListener(this);
		rdLite1.setChecked(true);
		setView(view);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.rdLite1:
			// Only the newly checked button writes the id; the unchecked callback is ignored, so
			// the order of the two events does not matter.
			if (isChecked) {
				productInfo.setPackagetId("jp.co.velbemex.android.familynavi.month_lite2");
			}
			break;
		case R.id.rdLite2:
			if (isChecked) {
				productInfo.setPackagetId("jp.co.velbemex.android.familynavi.year_lite");
			}
			break;
		case R.id.rdFull1:
			if (isChecked) {
				productInfo.setPackagetId("jp.co.velbemex.android.familynavi.month_full2");
			}
			break;
		case R.id.rdFull2:
			if (isChecked) {
				productInfo.setPackagetId("jp.co.velbemex.android.familynavi.year_full");
			}
			break;
		default:
			break;
		}
	}

	public interface OnBuyListener {
		public void onBuyClick(MimamoProductInfo productInfo);

		public void onUpdateClick(MimamoProductInfo productInfo);
	}

	public void destroy() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		mInflater = null;
		// Views are unbound after the dialog is dismissed and released; a later showDialog finds
		// dialog null and creates a new one from the builder.
		GeneralLayout.unbindViewReferences(view);
		GeneralLayout.unbindViewReferences(rdLite1);
		GeneralLayout.unbindViewReferences(rdLite2);
		GeneralLayout.unbindViewReferences(rdFull1);
		GeneralLayout.unbindViewReferences(rdFull2);
	}

	public void setOnBuy(OnBuyListener onBuy) {
		this.onBuy = onBuy;
	}
}
