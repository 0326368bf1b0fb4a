package jp.co.velbemex.android.mimamopli.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.ScreenRouter;

/**
 * Login with the password of the stored EMAIL; ScreenRouter.analyseLoginResults picks the next
 * screen from the server's answer.
 */
public class S2_5_5_Activity extends BaseActivity implements View.OnClickListener {

	private Button btnLogin;
	private EditText edtPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_5));
		MimamoApplication.putc("LATEST_SCREEN", "S2_5_5");
		getTopActionbar().getMimamoAbsSimple().setVisibility(View.VISIBLE);
		getTopActionbar().getMimamoTitleSimple().setText(R.string.lbl_s2_5_5_title);
		getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
		getTopActionbar().getMimamoMenuSimple().setVisibility(View.GONE);

		((TextView) findViewById(R.id.txtEmail)).setText(MimamoApplication.gets("EMAIL"));
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		findViewById(R.id.btnForgotPassword).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			CallServerAPI.requestLogin(this, btnLogin, edtPassword);
			break;
		case R.id.btnForgotPassword:
			// S2_5_27 mails the password to the address typed on S2_5_2.
			Intent intent = new Intent(this, S2_5_27_Activity.class);
			intent.putExtra(S2_5_27_Activity.KEY_PREV, S2_5_27_Activity.PREV_PASSWORD);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		ScreenRouter.openScreen_S2_5_2(this);
	}

	@Override
	public void destroyActivity() {
		GeneralLayout.clearActivity(this, R.id.s2_5_5_main_layout);
	}
}
