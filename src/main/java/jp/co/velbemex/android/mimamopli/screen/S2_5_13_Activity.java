/*
 * Registers a new family member in two steps on one screen, an input layout and a confirmation
 * layout, which are swapped in place and tracked by isS2_5_13_1. Name and email can arrive
 * prefilled from the launching intent. When a contact id is passed, onResume loads that contact's
 * photo and keeps it, compressed, in out; a photo picked through ImagePicker replaces it. The
 * first register button validates the fields and checks for stored group and user ids before
 * showing the confirmation, and the second passes the edit fields, imagePath and out to
 * CallServerAPI.
 */
package jp.co.velbemex.android.mimamopli.screen;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.util.FormUtils;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.ImagePicker;
import jp.co.velbemex.android.mimamopli.util.TextUtil;
import jp.co.velbemex.android.mimamopli.widget.CircularImageView;

/**
 * S2_5_13:家族のメンバー新規登録画面
 * - S2_5_13_1:入力画面
 * - S2_5_13_2:確認画面
 */
public class S2_5_13_Activity extends BaseActivity implements View.OnClickListener {
	// ボタン
	private Button btnBack, btnRegister1, btnRegister2, btnCancel;
	// テキストボックス
	private TextView tvLastName, tvFirstName, tvEmail;
	// アバター
	private CircularImageView imageAvatar;
	private TextView tvChangeAvatar;
	// 入力フォーム
	private EditText edtFirstName, edtLastName, edtTextEmail;
	
	
	// true:  S2_5_13_1画面が表示されている
        // false: S2_5_13_2画面が表示されている
	private boolean isS2_5_13_1 = true;
	// 画像パス
	private String imagePath = "";
	// ImagePickerから取得したOutputStream
	private ByteArrayOutputStream out = null;
	
	// レイアウト
	private RelativeLayout layoutS2_5_13_1 = null;
	private RelativeLayout layoutS2_5_13_2 = null;
	
	// Parameters
	private String first_name = "";
	private String last_name = "";
	private String email_address = "";
	/**
	 * An empty value means no contact was passed, which makes onResume skip the photo lookup.
	 */
	private String contactId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_13));
		
		getTopActionbar().getMimamoAbsSimple().setVisibility(View.VISIBLE);
		getTopActionbar().getMimamoTitleSimple().setText(
				getString(R.string.s2_5_13_title));
		// メニュー、ヘルプボタン非表示
		getTopActionbar().getMimamoMenuSimple().setVisibility(View.GONE);
		getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
		
		// 引き渡し情報取得
		Bundle bd = getIntent().getExtras();
		// Without extras, all four parameters keep their empty defaults.
		if(bd != null) {
		    first_name = bd.getString("first_name");
		    last_name = bd.getString("last_name");
		    email_address = bd.getString("email_address");
		    contactId = bd.getString("contact_id");
		}
		
		// Must run after the extras are read, because initLayout copies them into the edit fields.
		initLayout();
	}

	/**
	 * 画面レイアウトの初期化
	 */
	private void initLayout() {
		// レイアウト
		layoutS2_5_13_1 = (RelativeLayout) findViewById(R.id.s2_5_13_1);
		layoutS2_5_13_2 = (RelativeLayout) findViewById(R.id.s2_5_13_2);
		// On first creation the flag is true, so the input layout is shown and the confirmation
		// layout is hidden.
		if (isS2_5_13_1) {
			layoutS2_5_13_1.setVisibility(View.VISIBLE);
			layoutS2_5_13_2.setVisibility(View.GONE);
		} else {
			layoutS2_5_13_1.setVisibility(View.GONE);
			layoutS2_5_13_2.setVisibility(View.VISIBLE);
		}
		
		// アバター
		imageAvatar = (CircularImageView) findViewById(R.id.imageAvatar);
		tvChangeAvatar = (TextView) findViewById(R.id.txtChangeAvatar1);
		// 入力欄
		edtFirstName = (EditText) findViewById(R.id.edtFirstName);
		edtLastName = (EditText) findViewById(R.id.edtLastName);
		edtTextEmail = (EditText) findViewById(R.id.editTextEmail);
		// タッチイベント
		TextUtil.setOnFocus(edtFirstName, edtLastName, edtTextEmail);
		// テキストボックス
		tvLastName = (TextView) findViewById(R.id.tvLastName);
		tvFirstName = (TextView) findViewById(R.id.tvFirstName);
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		// ボタン
		btnRegister1 = (Button) findViewById(R.id.btnRegister1);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnRegister2 = (Button) findViewById(R.id.btnRegister2);
		btnBack = (Button) findViewById(R.id.btnBack);
		
		// 引き渡し情報を設定
		edtLastName.setText(last_name);
		edtFirstName.setText(first_name);
		edtTextEmail.setText(email_address);
		// set onClick イベントリスナ
		imageAvatar.setOnClickListener(this);
		tvChangeAvatar.setOnClickListener(this);
		btnRegister1.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnRegister2.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}
	
	/**
	 * Runs on every resume, including the return from the image picker; the contact photo is
	 * loaded only while no image has been taken yet, so a picked one stays.
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    // The contact photo is opened only after a Data query confirms that the contact has a
	    // photo row.
	    if(!contactId.equals("") && out == null) {
		// 連絡先から取得
		boolean checkImageFromContact = true;
		try {
		    Cursor cur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, 
			    ContactsContract.Data.CONTACT_ID + "=? AND " 
			    + ContactsContract.Data.MIMETYPE + "=?",
			    new String[] { contactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE }, null);
		    if (cur != null) {
			    // An empty cursor means the contact has no photo row, so the photo stream is never
			    // opened.
			    if (!cur.moveToFirst()) {
				checkImageFromContact = false;
			    }
		    } else {
			checkImageFromContact = false;
		    }
		    cur.close();
		} catch (Exception e) {
		    e.printStackTrace();
		    // Any failure in the query just leaves the default avatar.
		    checkImageFromContact = false;
		}
		
		if(checkImageFromContact) {
		    // The contact's own uri: the photo lookup appends the photo directory itself.
		    Uri contact = ContentUris
					    .withAppendedId(ContactsContract.Contacts.CONTENT_URI,
							    Long.parseLong(contactId));
		    try {
		        InputStream photo_stream = ContactsContract.Contacts.
				openContactPhotoInputStream(getContentResolver(), contact);
		        
			BufferedInputStream buf = new BufferedInputStream(photo_stream);
			// If the stream cannot be decoded, the bitmap is null and both the avatar and the
			// payload stay as they were.
			Bitmap photo = BitmapFactory.decodeStream(buf);
			if(photo != null) {
			    imageAvatar.setImageBitmap(photo);
			    // Keeps the compressed contact photo as the upload payload, so a contact with a
			    // photo is registered with it even if the user never opens the picker; a
			    // non-empty imagePath is what makes the request send it.
			    out = ImagePicker.compressImage(photo);
			    // The contact uri string takes the place of a file path here, so imagePath is
			    // non-empty for the request.
			    imagePath = contact.toString();
			}
	
			photo_stream.close();
		    }
		    catch (Exception ex) {
		        ex.printStackTrace();
		    }
		}
	    }
	}
	
	/**
	 * アバター選択画面からの戻り処理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for the picker's own request code is handled, so a cancelled
		// pick keeps the current avatar and payload.
		if (resultCode == RESULT_OK
				&& ImagePicker.isImagePickerActivityResult(requestCode)) {
			Bitmap bm = ImagePicker.onImagePickerActivityResult(this,
					resultCode, 152, data);
			if (bm != null) {
				imageAvatar.setImageBitmap(bm);
				// The path is read from ImagePicker's static field, which the result call above
				// fills in.
				imagePath = ImagePicker.pathFile;
				out = ImagePicker.compressImage(bm);
			}
		}
	}
	
	@Override
	public void destroyActivity() {
		// Drops the reference to the compressed image bytes before the layout is cleared.
		if (out != null) out = null;
		GeneralLayout.clearActivity(this, R.id.s2_5_13_main_layout);
	}

	@Override
	public void onClick(View v) {
	    	// The keyboard is hidden before any button action, including the switch between
	    	// layouts.
	    	MimamoApplication.hideSoftKeyboard();
	    	
		switch (v.getId()) {
			case R.id.btnCancel:
				goto_s2_5_12();
				break;
			
			case R.id.imageAvatar:
			case R.id.txtChangeAvatar1:
				ImagePicker.show(this);
				break;
				
			case R.id.btnRegister1:
				if(validateForm()){
					// Without a stored group id and user id, the confirmation step is never
					// reached and an alert is shown instead.
					if (!MimamoApplication.gets("GROUP_ID").isEmpty() && !MimamoApplication.gets("USER_ID").isEmpty()){
                        goto_s2_5_13_2();
					} else {
						MimamoApplication.errorAlert(R.string.string_error_s2_5_13_not_logged_in).show();
					}
				}
				break;
				
			case R.id.btnBack:
				// Returns to input with all entries and the chosen image kept, so the user can
				// edit and confirm again.
				gotoS2_5_13_1();
				break;
				
			case R.id.btnRegister2:
				// The request reads the edit fields themselves; the confirmation labels are only
				// copies of them.
				CallServerAPI.requestFamilyMemberRegistration(
						this, btnRegister1, edtFirstName, edtLastName, edtTextEmail, imagePath, out);
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if(isS2_5_13_1) {
			goto_s2_5_12();
		} else {
			gotoS2_5_13_1();
		}
	}
	
	/**
	 * S2_5_12へ戻る
	 */
	private void goto_s2_5_12() {
		// Finishes this screen and starts a new S2_5_12 instance instead of relying on the back
		// stack.
		finish();
		Intent intent = new Intent(this, S2_5_12_Activity.class);
		startActivity(intent);
	}
	
	/**
	 * 入力画面（S2_5_13_1）へ戻る。
	 */
	private void gotoS2_5_13_1() {
		isS2_5_13_1 = true;
		layoutS2_5_13_1.setVisibility(View.VISIBLE);
		layoutS2_5_13_2.setVisibility(View.GONE);
		
		// Restores the avatar controls that goto_s2_5_13_2 hid or made unclickable, including an
		// avatar hidden because no image was set.
		tvChangeAvatar.setVisibility(View.VISIBLE);
		tvChangeAvatar.setClickable(true);
		imageAvatar.setClickable(true);
		imageAvatar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 確認画面（S2_5_13_2）へ進む。
	 */
	private void goto_s2_5_13_2() {
		// Setting the flag first makes a later back press return here to the input step.
		isS2_5_13_1 = false;
		layoutS2_5_13_1.setVisibility(View.GONE);
		layoutS2_5_13_2.setVisibility(View.VISIBLE);
		tvLastName.setText(edtLastName.getText());
		tvFirstName.setText(edtFirstName.getText());
		tvEmail.setText(edtTextEmail.getText());
		
		tvChangeAvatar.setVisibility(View.GONE);
		tvChangeAvatar.setClickable(false);
		imageAvatar.setClickable(false);

		// With no image payload, the confirmation step hides the avatar entirely instead of
		// showing a default.
		if(out == null){
			imageAvatar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The checks short-circuit in order: last name required, last name at most 64, first name
	 * required, first name at most 64, then email; for example, an empty last name stops at the
	 * first check and nothing after it is validated.
	 */
	private boolean validateForm() {
		return FormUtils.validateZeroLength(btnRegister1, edtLastName, R.string.string_error_s2_5_13_last_name_field_is_required) 
			&& FormUtils.validateMaxLength(btnRegister1, edtLastName, 64, R.string.string_error_max_length_64) 
			&& FormUtils.validateZeroLength(btnRegister1, edtFirstName, R.string.string_error_s2_5_13_first_name_field_is_required) 
			&& FormUtils.validateMaxLength(btnRegister1, edtFirstName, 64, R.string.string_error_max_length_64) 
			&& FormUtils.validateEmailTextField(btnRegister1, edtTextEmail, R.string.string_error_invalid_email);
	}
}
