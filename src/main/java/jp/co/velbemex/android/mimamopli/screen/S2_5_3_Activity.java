/*
 * Runs a two-step profile form, used both for new registration and for editing the current user.
 * Step 1 collects name, email, password and an optional avatar; step 2 shows the same values
 * read-only for confirmation, and isS2_5_3_1 records which step is visible. A non-empty "activity"
 * extra switches to edit mode: the fields are prefilled from MimamoFamily's own user, the title
 * changes, and leaving returns RESULT_CANCELED instead of routing to S2_5_2. Avatar picking goes
 * through ImagePicker, whose result in onActivityResult supplies the image path and compressed
 * bytes passed to CallServerAPI on final submit.
 */
package jp.co.velbemex.android.mimamopli.screen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.util.FormUtils;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.ImagePicker;
import jp.co.velbemex.android.mimamopli.util.JapaneseUtils;
import jp.co.velbemex.android.mimamopli.util.ScreenRouter;
import jp.co.velbemex.android.mimamopli.util.TextUtil;
import jp.co.velbemex.android.mimamopli.util.Utils;
import jp.co.velbemex.android.mimamopli.widget.CircularImageView;

public class S2_5_3_Activity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout layoutS2_5_3_1;
	private RelativeLayout layoutS2_5_3_2;

	private CircularImageView imageAvatar;
	private TextView txtChangeAvatar;

	private EditText edtFirstName;
	private EditText edtLastName;
	private EditText edtEmail;
	private EditText edtTextPassword1;
	private EditText edtTextPassword2;

	private TextView tvFirstName;
	private TextView tvLastName;
	private TextView tvEmail;
	private TextView tvPassword;

	private Button btnCancel;
	private Button btnRegister1;
	private Button btnBack;
	private Button btnRegister2;

	private CheckBox chkShowPassword;

	/**
	 * Set only when the picker returns a bitmap; otherwise it stays empty and out stays null.
	 */
	private String imagePath = "";
	private ByteArrayOutputStream out = null;
	/**
	 * Empty means new registration, non-empty means edit mode; every mode check uses isEmpty.
	 */
	private String edit = "";
	private String email = "";

	private boolean isS2_5_3_1 = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			edit = extra.getString("activity");
		}
		// getString gives null when the key is missing, so this normalisation keeps the isEmpty
		// checks from failing.
		if (edit == null) {
			edit = "";
		}

		email = ScreenRouter.getInputEmail();

		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_3));

		initTopbar();
		initLayout();
	}

	public void initLayout() {
		layoutS2_5_3_1 = (RelativeLayout) findViewById(R.id.s2_5_13_1);
		layoutS2_5_3_2 = (RelativeLayout) findViewById(R.id.s2_5_13_2);
		// In onCreate isS2_5_3_1 is still true, so the form always opens on step 1.
		if (isS2_5_3_1) {
			layoutS2_5_3_1.setVisibility(View.VISIBLE);
			layoutS2_5_3_2.setVisibility(View.GONE);
		} else {
			layoutS2_5_3_1.setVisibility(View.GONE);
			layoutS2_5_3_2.setVisibility(View.VISIBLE);
		}

		imageAvatar = (CircularImageView) findViewById(R.id.imageAvatar);
		txtChangeAvatar = (TextView) findViewById(R.id.txtChangeAvatar);

		edtLastName = (EditText) findViewById(R.id.edtLastName);
		edtFirstName = (EditText) findViewById(R.id.edtFirstName);
		edtEmail = (EditText) findViewById(R.id.editTextEmail);
		edtTextPassword1 = (EditText) findViewById(R.id.editTextPassword1);
		// The default typeface keeps the password fields in the same font as the other text
		// fields.
		edtTextPassword1.setTypeface(Typeface.DEFAULT);

		edtTextPassword2 = (EditText) findViewById(R.id.editTextPassword2);
		edtTextPassword2.setTypeface(Typeface.DEFAULT);

		TextUtil.setOnFocus(edtFirstName, edtLastName, edtEmail,
				edtTextPassword1, edtTextPassword2);

		tvLastName = (TextView) findViewById(R.id.tvLastName);
		tvFirstName = (TextView) findViewById(R.id.tvFirstName);
		tvEmail = (TextView) findViewById(R.id.tvTextEmail);
		tvPassword = (TextView) findViewById(R.id.tvTextPassword1);

		btnRegister1 = (Button) findViewById(R.id.btnRegister1);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		btnRegister2 = (Button) findViewById(R.id.btnRegister2);
		btnBack = (Button) findViewById(R.id.btnBack);

		chkShowPassword = (CheckBox) findViewById(R.id.chkShowPassword);

		imageAvatar.setOnClickListener(this);
		txtChangeAvatar.setOnClickListener(this);
		chkShowPassword.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnRegister1.setOnClickListener(this);
		btnRegister2.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		if (!email.isEmpty())
			edtEmail.setText(email);

		// In edit mode this runs after the routed email is set, so the user's stored email
		// replaces it.
		if (!edit.isEmpty()) {
			MimamoUser mySelf = MimamoFamily.getInstance().getMySelt();
			if (imageAvatar != null)
				imageAvatar.setImageBitmap(mySelf.getUserAvatar());
			if (edtLastName != null)
				edtLastName.setText(mySelf.getLastName());
			if (edtFirstName != null)
				edtFirstName.setText(mySelf.getFirstName());
			if (edtEmail != null)
				edtEmail.setText(mySelf.getEmail());
			if (edtTextPassword1 != null)
				edtTextPassword1.setText(mySelf.getPassword());
			if (edtTextPassword2 != null)
				edtTextPassword2.setText(mySelf.getPassword());
		}
	}

	public void initTopbar() {
		getTopActionbar().getMimamoAbsSimple().setVisibility(View.VISIBLE);
		if (edit.isEmpty())
			getTopActionbar().getMimamoTitleSimple().setText(
					R.string.s2_5_3_title);
		else
			getTopActionbar().getMimamoTitleSimple().setText(
					R.string.s2_5_3_edit_profile_title);
		getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
		getTopActionbar().getMimamoMenuSimple().setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (ImagePicker.isImagePickerActivityResult(requestCode)) {
				// On success, the path and the compressed bytes are kept for upload, and the
				// chosen image replaces the one on screen.
				Bitmap bm = ImagePicker.onImagePickerActivityResult(
						S2_5_3_Activity.this, resultCode,
						152,
						data);

				if (bm != null) {
					imageAvatar.setImageBitmap(bm);
					imagePath = ImagePicker.pathFile;
					out = ImagePicker.compressImage(bm);
				}
			}
		}

		// The avatar controls are re-enabled whatever the result; onClick disabled them so that a
		// second tap could not open another picker.
		imageAvatar.setEnabled(true);
		imageAvatar.setClickable(true);
		txtChangeAvatar.setEnabled(true);
		txtChangeAvatar.setClickable(true);
	}

	@Override
	public void onBackPressed() {
		// In new registration the back key steps from confirmation to the form, and from the form
		// to S2_5_2.
		if (!edit.isEmpty()) {
			Intent returnIntent = new Intent();
			setResult(RESULT_CANCELED, returnIntent);
			finish();
		} else {
			if (isS2_5_3_1) {
				ScreenRouter.openScreen_S2_5_2(this);
			} else {
				gotoS2_5_3_1();
			}
		}
	}

	@Override
	public void destroyActivity() {
		// Drops the reference to the compressed avatar bytes.
		if (out != null) {
			out = null;
		}

		GeneralLayout.clearActivity(this, R.id.s2_5_3_main_layout);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before every click is handled, including the checkbox.
		MimamoApplication.hideSoftKeyboard();
		switch (v.getId()) {
		case R.id.btnCancel:
			if (!edit.isEmpty()) {
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			} else {
				ScreenRouter.openScreen_S2_5_2(this);
			}
			break;

		case R.id.imageAvatar:
		case R.id.txtChangeAvatar:
			imageAvatar.setEnabled(false);
			imageAvatar.setClickable(false);
			txtChangeAvatar.setEnabled(false);
			txtChangeAvatar.setClickable(false);
			ImagePicker.show(this);
			break;

		case R.id.btnRegister1:
			// Validation alerts appear only from step 1; if it fails, the form stays on the
			// current step.
			if (validateForm() && isS2_5_3_1) {
				gotoS2_5_3_2();
			}
			break;

		case R.id.btnBack:
			gotoS2_5_3_1();
			break;

		case R.id.btnRegister2:
			// Submitting is possible only from the confirmation step. The new-user path disables
			// btnRegister2 first, so a second tap cannot send a duplicate request.
			if (!isS2_5_3_1) {
				if (!edit.isEmpty()) {
					CallServerAPI.registerEditUser(S2_5_3_Activity.this,
							btnRegister1, edtFirstName, edtLastName, edtEmail,
							edtTextPassword1, imagePath, out);
				} else {
					btnRegister2.setClickable(false);
					CallServerAPI.registerNewUser(S2_5_3_Activity.this,
							btnRegister2, edtFirstName, edtLastName, edtEmail,
							edtTextPassword1, imagePath, out);
				}
			}
			break;

		case R.id.chkShowPassword:
			// Taking focus from touch before switching the input types moves focus off the
			// password fields while their visibility changes.
			chkShowPassword.requestFocusFromTouch();
			FormUtils.setVisiblePassword(chkShowPassword.isChecked(),
					edtTextPassword1, edtTextPassword2);
			break;
		}
	}

	private void gotoS2_5_3_1() {
		isS2_5_3_1 = true;
		imageAvatar.setEnabled(true);
		imageAvatar.setClickable(true);
		imageAvatar.setVisibility(View.VISIBLE);
		layoutS2_5_3_1.setVisibility(View.VISIBLE);
		txtChangeAvatar.setVisibility(View.VISIBLE);
		layoutS2_5_3_2.setVisibility(View.GONE);
		// Restores the step-1 title for the current mode, replacing the confirmation title set by
		// gotoS2_5_3_2.
		getTopActionbar().getMimamoTitleSimple().setText(edit.isEmpty()
				? R.string.s2_5_3_title : R.string.s2_5_3_edit_profile_title);
	}

	private void gotoS2_5_3_2() {
		isS2_5_3_1 = false;
		layoutS2_5_3_1.setVisibility(View.GONE);
		layoutS2_5_3_2.setVisibility(View.VISIBLE);
		txtChangeAvatar.setVisibility(View.GONE);

		//  アバター変更のエリアタッチを無効化
		imageAvatar.setEnabled(false);
		imageAvatar.setClickable(false);
		// The avatar is hidden on confirmation when no image was picked in this session, including
		// edit mode where the stored avatar was shown.
		if (out == null)
			imageAvatar.setVisibility(View.GONE);

		tvLastName.setText(edtLastName.getText());
		tvFirstName.setText(edtFirstName.getText());
		tvEmail.setText(edtEmail.getText());
		getTopActionbar().getMimamoTitleSimple().setText(
				R.string.s2_5_3_2_title);

		// The masked password has one asterisk per character; for example, an 8-character password
		// shows "********".
		String pass = "";
		for (int i = 0; i < edtTextPassword1.length(); i++)
			pass += "*";
		tvPassword.setText(pass);
	}

	/**
	 * The checks run in order and stop at the first failure, which shows an alert tied to
	 * btnRegister1 and the faulty field. Names and email are trimmed, but passwords are not, so
	 * spaces count. Lengths are measured with JapaneseUtils.lenJIS: names must be 1 to 63 and
	 * passwords 1 to 31, so a name measuring 64 is rejected. The password fields must also match
	 * exactly.
	 */
	private boolean validateForm() {
		String firstName = edtFirstName.getText().toString().trim();
		String lastName = edtLastName.getText().toString().trim();
		String email = edtEmail.getText().toString().trim();
		String pass1 = edtTextPassword1.getText().toString();
		String pass2 = edtTextPassword2.getText().toString();
		boolean valid = false;

		if (JapaneseUtils.lenJIS(lastName) <= 0) {
			MimamoApplication.errorAlert(btnRegister1, edtLastName,
					R.string.toast_s2_5_3_no_last_name).show();
		} else if (JapaneseUtils.lenJIS(lastName) >= 64) {
			MimamoApplication.errorAlert(btnRegister1, edtLastName,
					R.string.toast_s2_5_3_last_name_length).show();

		} else if (JapaneseUtils.lenJIS(firstName) <= 0) {
			MimamoApplication.errorAlert(btnRegister1, edtFirstName,
					R.string.toast_s2_5_3_no_first_name).show();
		} else if (JapaneseUtils.lenJIS(firstName) >= 64) {
			MimamoApplication.errorAlert(btnRegister1, edtFirstName,
					R.string.toast_s2_5_3_first_name_length).show();
		} else if (JapaneseUtils.lenJIS(email) <= 0) {
			MimamoApplication.errorAlert(btnRegister1, edtEmail,
					R.string.toast_s2_5_3_no_email).show();
		} else if (!Utils.validEmail(email)) {
			MimamoApplication.errorAlert(btnRegister1, edtEmail,
					R.string.toast_s2_5_3_email_faild).show();
		} else if (JapaneseUtils.lenJIS(pass1) <= 0) {
			MimamoApplication.errorAlert(btnRegister1, edtTextPassword1,
					R.string.toast_s2_5_3_no_password).show();
		} else if (JapaneseUtils.lenJIS(pass1) >= 32) {
			MimamoApplication.errorAlert(btnRegister1, edtTextPassword1,
					R.string.toast_s2_5_3_password_length).show();
		} else if (!pass1.equals(pass2)) {
			MimamoApplication.errorAlert(btnRegister1, edtTextPassword2,
					R.string.toast_s2_5_3_password_confirm_faild).show();
		} else {
			valid = true;
		}

		return valid;
	}

}
