/*
 * Manages the user's licenses: on each resume it loads billing records, lists them for renewal and
 * decides whether the purchase area is shown. A radio group picks the product id for a new
 * purchase and the list selection picks the record to renew. Both feed iabHandler's purchase flow,
 * either directly from the license button or through S2_5_32_Dialog via the OnBuyListener
 * callbacks. The mBilling field is set only by a successful load and is read by doUpdate and
 * doBuy, and purchase results reach the helper only because onActivityResult forwards them.
 */
package jp.co.velbemex.android.mimamopli.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.util.ArrayList;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.adapter.S2_5_31_adapter;
import jp.co.velbemex.android.mimamopli.bean.MimamoBilling;
import jp.co.velbemex.android.mimamopli.bean.MimamoBillingInfo;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoProductInfo;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.bean.Toasts;
import jp.co.velbemex.android.mimamopli.billing.IabResult;
import jp.co.velbemex.android.mimamopli.billing.Inventory;
import jp.co.velbemex.android.mimamopli.billing.iabMimamoHelper;
import jp.co.velbemex.android.mimamopli.callback.SimpleDialogCallback;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

import org.json.JSONObject;

public class S2_5_31_Activity extends BaseActivity implements View.OnClickListener, S2_5_32_Dialog.OnBuyListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Holds the billing rows and the current selection, which doUpdate and onUpdateClick read
	 * back.
	 */
	private S2_5_31_adapter adapter;
	private LinearLayout areaUpdate;
	private LinearLayout areaBuy;
	private ListView listviewUpdate;
	private Button btnUpdate;
	private Button btnLicense;
	private Button btnCoupon;
	private S2_5_32_Dialog licenseDialog;
	/**
	 * Product id for a new purchase, set by onCheckedChanged from the radio group; empty until a
	 * choice is recorded.
	 */
	private String packageId = "";
	private String packageName = "";
	private ArrayList<MimamoBillingInfo> billingInfo = null;
	/**
	 * Latest load result; null until the first successful load, and doUpdate and doBuy dereference
	 * it.
	 */
	private MimamoBilling mBilling = null;
	private S2_5_32_Dialog mUpdateDialog = null;
    private iabHandler iabHandler = new iabHandler(false);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_31));
		initActionBar();
		initLayout();
		licenseDialog = new S2_5_32_Dialog(this);
		licenseDialog.setOnBuy(this);
		// The purchase helper is started with this activity here, before any purchase flow can be
		// launched from a click.
		iabHandler.onCreate(this);
		packageName = getPackageName();
		mUpdateDialog = new S2_5_32_Dialog(this);
		mUpdateDialog.setOnBuy(this);
		Toasts.clear();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The indicator is dismissed by both load callbacks below, on success or failure.
		MimamoApplication.showIndicator(R.string.dialog_title_null, R.string.dialog_msg_wait_load_payment_info, false,
				false);
		// データ読込
		MimamoBilling.get().load(new OnFinish() {

			@Override
			public void onSuccess(Object obj) {
				mBilling = (MimamoBilling) obj;
				MimamoApplication.dismissIndicator();
				// With no records the list is hidden and the purchase area is shown directly,
				// without the UI-thread hop used in the other branch.
				if (mBilling.getSize() <= 0) {
					areaUpdate.setVisibility(View.GONE);
					areaBuy.setVisibility(View.VISIBLE);
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							areaUpdate.setVisibility(View.VISIBLE);
							adapter.setItems(mBilling.getBillingInfo());
							adapter.notifyDataSetChanged();
							listviewUpdate.invalidate();
							// The purchase area ends up hidden only when the user is not on trial,
							// does not need to buy and is not a full user; e.g. trial=false,
							// needToBuy=false, full=true skips the outer branch and shows it,
							// while trial=true always shows it.
							if ((!mBilling.checkNeedToBuy() && !mBilling.isFullUser()) || mBilling.isTrial()) {
								if (mBilling.isTrial()) {
									// buyArea設定
									areaBuy.setVisibility(View.VISIBLE);
								} else {
									areaBuy.setVisibility(View.GONE);
								}
							} else {
								areaBuy.setVisibility(View.VISIBLE);
							}
						}
					});
				}
				// Copies the loaded license type onto the current user's family entry on every
				// successful load, whether or not records exist.
				MimamoFamily.getInstance().getMySelt().setLicenseType(mBilling.getLicenseType());
			}

			// On failure only the indicator is closed; the areas and mBilling keep their previous
			// state.
			@Override
			public void onFaild(Object obj) {
				MimamoApplication.dismissIndicator();
			}
		});
	}

	private void initActionBar() {
		getTopActionbar().getMimamoAbsSimple().setVisibility(View.VISIBLE);
		getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
		getTopActionbar().getMimamoMenuSimple().setVisibility(View.GONE);
		getTopActionbar().getMimamoTitleSimple().setText(getString(R.string.s2_5_18_license_manager));
	}

	/**
	 * layout
	 */
	private void initLayout() {
		// Reset before the default check below so the value comes only from the listener; the
		// listener is attached before that check, so the default rdLite1 choice runs
		// onCheckedChanged and sets packageId to the monthly lite id.
		packageId = "";
		((RadioGroup) findViewById(R.id.groupLicense)).setOnCheckedChangeListener(this);
		((RadioGroup) findViewById(R.id.groupLicense)).check(R.id.rdLite1);
		areaUpdate = (LinearLayout) findViewById(R.id.idAreaUpdate);
		areaBuy = (LinearLayout) findViewById(R.id.idAreaBuy);
		listviewUpdate = (ListView) findViewById(R.id.listViewUpdate);
		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnLicense = (Button) findViewById(R.id.btnLicense);
		btnCoupon = (Button) findViewById(R.id.btnCoupon);
		btnUpdate.setOnClickListener(this);
		btnLicense.setOnClickListener(this);
		btnCoupon.setOnClickListener(this);
		billingInfo = new ArrayList<MimamoBillingInfo>();
		adapter = new S2_5_31_adapter(billingInfo);
		if (listviewUpdate != null) {
			listviewUpdate.setAdapter(adapter);
			// Claims the touch stream on press and releases it on lift, so the list can scroll
			// inside a scrolling parent; the event is still passed to the list itself and reported
			// as consumed.
			listviewUpdate.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
					v.onTouchEvent(event);
					return true;
				}
			});
			listviewUpdate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Marks the row that doUpdate checks and onUpdateClick renews.
					adapter.setSelected(position);
					listviewUpdate.invalidate();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void destroyActivity() {
		if (licenseDialog != null) {
			licenseDialog.destroy();
			licenseDialog = null;
		}
		if (iabHandler != null) {
			iabHandler.onDestroy();
			iabHandler = null;
		}
		GeneralLayout.clearActivity(this, R.id.s2_5_31);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnUpdate:
			// 選択されたラインセスが期限切れ、且つ、仙人であること
			doUpdate();
			break;
		case R.id.btnLicense:
		    try {
		        // データ読み込み
                MimamoApplication.showIndicator(R.string.dialog_title_null,
                        R.string.dialog_msg_wait_load_payment_info, false, false);
                // Reloads billing as onResume does, then starts the purchase only when the
                // refreshed state leaves the purchase area visible.
                MimamoBilling.get().load(new OnFinish() {
        
                    @Override
                    public void onSuccess(Object obj) {
                        mBilling = (MimamoBilling) obj;
                        MimamoApplication.dismissIndicator();
                        if (mBilling.getSize() <= 0) {
                            areaUpdate.setVisibility(View.GONE);
                            areaBuy.setVisibility(View.VISIBLE);
                        } else {
                            runOnUiThread(new Runnable() {
        
                                @Override
                                public void run() {
                                    areaUpdate.setVisibility(View.VISIBLE);
                                    adapter.setItems(mBilling.getBillingInfo());
                                    adapter.notifyDataSetChanged();
                                    listviewUpdate.invalidate();
                                    if ((!mBilling.checkNeedToBuy() && !mBilling.isFullUser()) || mBilling.isTrial()) {
                                        if (mBilling.isTrial()) {
                                            // buyArea設定
                                            areaBuy.setVisibility(View.VISIBLE);
                                        } else {
                                            areaBuy.setVisibility(View.GONE);
                                        }
                                    } else {
                                        areaBuy.setVisibility(View.VISIBLE);
                                    }
                                    // doBuy is reached only from this branch, so with no billing
                                    // records the purchase area is shown but no purchase starts.
                                    if(areaBuy.getVisibility() == View.VISIBLE){
                                    	doBuy();
                                    }
                                }
                            });
                        }
                        MimamoFamily.getInstance().getMySelt().setLicenseType(mBilling.getLicenseType());
                    }
        
                    @Override
                    public void onFaild(Object obj) {
                        MimamoApplication.dismissIndicator();
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while starting the load are logged, and the click does nothing
                // further.
                MimamoLog.exception(e);
            }
			
			break;
		case R.id.btnCoupon:
			doGroupon();
			break;
		default:
			break;
		}
	}

	private void doUpdate() {
		// Requires a successful load first; trial users get a message and nothing is renewed.
		if (mBilling.isTrial()) {
			Toasts.show(R.string.toast_is_trial);
		} else {
			MimamoFamily mFamily = MimamoFamily.getInstance();
			MimamoBillingInfo billing = adapter.getSelectedItem();
			if (billing != null) {
				// Only an expired record owned by the current user opens the renewal dialog;
				// unexpired records and records owned by others get a message.
				if (!billing.isExpiry()) {
					MimamoApplication.toast(R.string.toast_license_not_exprire);
				} else if (billing.getUser_id().equals(mFamily.getMyId())) {
					mUpdateDialog.showDialog();
				} else {
					MimamoApplication.toast(R.string.toast_no_permission_for_update);
					Toasts.show(R.string.toast_no_permission_for_update);
				}
			} else {
				Toasts.show(R.string.toast_no_select_for_update);
			}
		}
	}

	private void doBuy() {
		// Non-buyers get a message; buyers start a purchase for the radio-selected product with a
		// fresh, empty billing record.
		if (mBilling.isBuyer()) {
			MimamoFamily mFamily = MimamoFamily.getInstance();
			MimamoBillingInfo billing = new MimamoBillingInfo();
			MimamoProductInfo productInfo = new MimamoProductInfo();
			productInfo.setPackageName(packageName);
			productInfo.setPackagetId(packageId);
			// Each purchase path stores this package name under package_name in the application
			// store right before launching.
			MimamoApplication.putc("package_name", "com.android.vending");
			iabHandler.launchPurchaseFlow(billing, productInfo, mFamily);
		} else {
			MimamoApplication.toast(R.string.toast_no_permission_for_buy);
		}
	}

	private void doGroupon() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result so the helper receives the outcome of a purchase flow it launched.
		iabHandler.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBuyClick(MimamoProductInfo productInfo) {
		MimamoFamily user = MimamoFamily.getInstance();
		MimamoBillingInfo billing = new MimamoBillingInfo();
		// A new purchase uses a fresh billing record and is skipped when no product or no product
		// id is given.
		if (productInfo != null && productInfo.getPackageId() != null) {
			MimamoApplication.putc("package_name", "com.android.vending");
			iabHandler.launchPurchaseFlow(billing, productInfo, user);
		}
	}

	@Override
	public void onUpdateClick(MimamoProductInfo productInfo) {
		MimamoFamily user = MimamoFamily.getInstance();
		// A renewal passes the row selected in the list, which may be null if nothing was picked.
		MimamoBillingInfo billing = adapter.getSelectedItem();
		if (productInfo != null && productInfo.getPackageId() != null) {
			MimamoApplication.putc("package_name", "com.android.vending");
			iabHandler.launchPurchaseFlow(billing, productInfo, user);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio button to its store product id; any other id leaves packageId unchanged.
		switch (checkedId) {
        case R.id.rdLite1:
            packageId = "jp.co.velbemex.android.familynavi.month_lite2";
            break;
        case R.id.rdLite2:
            packageId = "jp.co.velbemex.android.familynavi.year_lite";

            break;
        case R.id.rdFull1:
            packageId = "jp.co.velbemex.android.familynavi.month_full2";

            break;
        case R.id.rdFull2:
            packageId = "jp.co.velbemex.android.familynavi.year_full";

            break;

        default:
            break;
        }
	}

	/**
	 * Reacts to inventory and transaction events from the purchase helper by closing the wait
	 * indicator or by showing an alert built from the failure payload.
	 */
	class iabHandler extends iabMimamoHelper {

		public iabHandler(boolean debug) {
			super(debug);
		}

		@Override
		public void onQueryInventoryFinished(IabResult mResult, Inventory inventory) {
			super.onQueryInventoryFinished(mResult, inventory);
			boolean resBilling = false;
			// The indicator is closed only for a successful query that finds at least one
			// purchase; an empty or failed query leaves it as it is.
			if (mResult.isSuccess()) {
				if (inventory.getAllPurchases().size() > 0) {
					resBilling = true;
				}
			}

			if (resBilling) {
				MimamoApplication.dismissIndicator();
			}
			MimamoLog.e("onQueryInventoryFinished");
		}

		@Override
		public void onTransactionFinished(boolean success, Object obj) {
			super.onTransactionFinished(success, obj);
			MimamoLog.e("onTransactionFinished");
			if (success) {
				JSONObject json = (JSONObject) obj;
				// A missing action reads as 0 through optInt and falls to the default case, so
				// only action 1 closes the indicator.
				int action = json.optInt("action");
				switch (action) {
				case 1:
					MimamoApplication.dismissIndicator();
					break;
				default:
					break;
				}
			} else if (obj != null) {
				// A failure with a payload shows its title and message, and pressing the agree
				// button opens a loading indicator; a failure with a null payload shows nothing.
				JSONObject json = (JSONObject) obj;
				MimamoApplication.alertDialogSimple(json.optString("title"), json.optString("message"),
						S2_5_31_Activity.this.getString(R.string.button_agree), new SimpleDialogCallback() {

							@Override
							public void onFinish(String stringButton) {
								MimamoApplication.showIndicator(R.string.dialog_title_null,
										R.string.common_waitting_for_loading, true, true);
							}
						});
			}
		}
	}
}
