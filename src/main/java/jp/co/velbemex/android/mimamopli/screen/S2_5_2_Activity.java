/*
 * Shows a paged tutorial with a dot indicator above an email field and a start button, with the
 * field prefilled from the address held by ScreenRouter. Pressing start rejects an empty or
 * malformed address with an alert anchored to the field. A valid address is written back to
 * ScreenRouter and passed to the server email check, together with the button, the field and this
 * activity.
 */
package jp.co.velbemex.android.mimamopli.screen;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import jp.co.velbemex.android.mimamopli.BaseFragmentActivity;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.adapter.TutorialPagerAdapter;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.ScreenRouter;
import jp.co.velbemex.android.mimamopli.util.TextUtil;
import jp.co.velbemex.android.mimamopli.util.Utils;

public class S2_5_2_Activity extends BaseFragmentActivity implements View.OnClickListener {

    private String email = "";
    private EditText emailEditText;
    private Button btnBegin;
    private TutorialPagerAdapter pageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_2));
        MimamoApplication.clearCache();
        pageAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        ViewPager mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(pageAdapter);
        PageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        TextUtil.setOnFocus(emailEditText);
        btnBegin = (Button) findViewById(R.id.btnBegin);
        btnBegin.setOnClickListener(this);
        MimamoApplication.putc("SHOW_TUTORIAL_SCREEN", true);
        // Restores the address saved when start was last pressed, so a recreated screen keeps what
        // was submitted before.
        email = ScreenRouter.getInputEmail();
        TextUtil.setText(emailEditText,email);
    }
    

    @Override
    public void destroyActivity() {
        GeneralLayout.clearActivity(this, R.id.s2_5_2_main_layout);
        // The null check and reset let this run more than once without freeing the pager adapter
        // twice.
        if (pageAdapter != null) {
            pageAdapter.free();
            pageAdapter = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The normal back handling is followed by killApp, so leaving this screen also goes
        // through the application's shutdown call.
        MimamoApplication.killApp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBegin: {
                String addr = emailEditText.getText().toString();
                // An empty field is checked first, so blank input gets the no-email message rather
                // than the format message; a value of only spaces has a length above zero and goes
                // on to validEmail.
                if (addr.length() <= 0) {
                    emailEditText.requestFocus();
                    MimamoApplication.errorAlert(btnBegin, emailEditText, R.string.toast_s2_5_2_no_email).show();
                } else if (!Utils.validEmail(addr)) {
                    emailEditText.requestFocus();
                    MimamoApplication.errorAlert(btnBegin, emailEditText, R.string.toast_s2_5_2_email_faild).show();
                } else {
                	// The address is saved before the request, so it is kept for prefilling even
                	// when the server check fails.
                	ScreenRouter.setInputEmail(emailEditText.getText().toString());
                    CallServerAPI.requestCheckEmail(btnBegin, emailEditText, this);
                }

            }
                break;
        }
    }

}
