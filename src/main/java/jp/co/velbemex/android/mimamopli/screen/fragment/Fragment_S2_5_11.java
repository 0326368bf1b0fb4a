/*
 * Shows one family member's profile: avatar, name, email, time of the last position update,
 * coordinates, and the ON/OFF state of the app-lock and call-blocking settings. The host
 * S2_5_8_Activity registers this fragment as its FragmentListener, and onSuccess stores the member
 * in mimamoUser, which every redraw reads. updateViewForUserInFragment rebuilds all views and
 * re-binds the button listeners on the UI thread; onResume calls it and then applies any avatar
 * path handed back through onActivityResult. The buttons lead to profile editing (own profile
 * only), PIN-guarded settings, the map with routing, and a server fetch of the member's latest
 * position.
 */
package jp.co.velbemex.android.mimamopli.screen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.callback.FragmentListener;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.screen.S2_5_20_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_3_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_8_Activity;
import jp.co.velbemex.android.mimamopli.util.BitmapUtils;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.util.Utils;
import jp.co.velbemex.android.mimamopli.widget.CircularImageView;

import org.json.JSONObject;

public class Fragment_S2_5_11 extends Fragment implements View.OnClickListener, FragmentListener {
	/**
	 * Request code used when the edit button opens S2_5_3_Activity, and the only code
	 * onActivityResult accepts.
	 */
	private static final int S11_S3_RESULT = 113;
	private View view;

	private CircularImageView avatar_s11;

	private TextView user_name_s11;

	private TextView email_address_s11;
	private Button edit_s11_to_s3;
	private TextView time_ago_s11;
	private Button refresh_s11;
	private TextView longitude_s11;
	private TextView latitude_s11;
	private Button come_here_s11;

	/**
	 * Member on screen; null until onSuccess supplies one, and while it is null a redraw changes
	 * nothing.
	 */
	private MimamoUser mimamoUser = null;

	/**
	 * Rotation loaded in onCreateView and played on the refresh button while a position request is
	 * pending.
	 */
	private Animation animation;
	private RelativeLayout s11_my_setting_app;

	private Button edit_s11_to_s19;

	private TextView on_off_setting_app_s11;

	private TextView on_off_setting_call_s11;

	/**
	 * Avatar path returned by the edit screen, waiting to be applied in onResume; empty means
	 * nothing is pending.
	 */
	private String imagePath = "";
	/**
	 * The host activity, taken in onCreateView once the fragment is attached.
	 */
	private Context mContext;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result leaves imagePath unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == S11_S3_RESULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// Only stored here; onResume loads the bitmap and then resets the path.
				imagePath = extras.getString("ImagePath");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registering lets the host push member data into onSuccess; under any other host this
		// registration is skipped.
		if (getActivity() instanceof S2_5_8_Activity) {
			S2_5_8_Activity topActivity = (S2_5_8_Activity) getActivity();
			topActivity.setFragmentListener(this);
		}
		mContext = getActivity();
		view = inflater.inflate(GeneralLayout.getLayout(R.array.layout_s2_5_11), container, false);

		avatar_s11 = (CircularImageView) view.findViewById(R.id.avatar_s11);

		user_name_s11 = (TextView) view.findViewById(R.id.user_name_s11);

		email_address_s11 = (TextView) view.findViewById(R.id.email_address_s11);
		edit_s11_to_s3 = (Button) view.findViewById(R.id.edit_s11_to_s3);

		time_ago_s11 = (TextView) view.findViewById(R.id.time_ago_s11);

		refresh_s11 = (Button) view.findViewById(R.id.refresh_s11);

		longitude_s11 = (TextView) view.findViewById(R.id.longitude_s11);

		latitude_s11 = (TextView) view.findViewById(R.id.latitude_s11);

		// Only this button gets its listener here; the others are bound in
		// updateViewForUserInFragment, because their handlers read mimamoUser.
		come_here_s11 = (Button) view.findViewById(R.id.come_here_s11);

		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);

		s11_my_setting_app = (RelativeLayout) view.findViewById(R.id.s11_my_setting_app);

		edit_s11_to_s19 = (Button) view.findViewById(R.id.edit_s11_to_s19);

		on_off_setting_app_s11 = (TextView) view.findViewById(R.id.on_off_setting_app_s11);

		on_off_setting_call_s11 = (TextView) view.findViewById(R.id.on_off_setting_call_s11);

		// set event
		come_here_s11.setOnClickListener(this);

		return view;
	}

	/**
	 * Does nothing if the fragment is detached or no member is set. runOnUiThread runs the block
	 * at once when called on the UI thread and posts it otherwise, so onSuccess callbacks can call
	 * this from any thread. Each call re-binds the button listeners and makes them clickable
	 * again.
	 */
	private void updateViewForUserInFragment() {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (mimamoUser != null) {
					// update top bar
					if (getActivity() instanceof S2_5_8_Activity) {
						S2_5_8_Activity topActivity = (S2_5_8_Activity) getActivity();
						topActivity.getTopActionbar().getMimamoTitleSimple().setText(mimamoUser.getFullName());
					}

					if (avatar_s11 != null) {
						// update avatar
						avatar_s11.setImageBitmap(mimamoUser.getUserAvatar());
					}

					if (user_name_s11 != null) {
						// update username
						user_name_s11.setText(mimamoUser.getFullName());
					}

					if (email_address_s11 != null) {
						// update email address
						email_address_s11.setText(mimamoUser.getEmail());
					}

					if (time_ago_s11 != null) {
						// Without an update time the previous text stays.
						if (mimamoUser.getLastestTimeUpdate() != null) {
							time_ago_s11.setText(Utils.PrettyTimeConvert(mimamoUser.getLastestTimeUpdate()));
						}
					}

					// Editing is offered only when the shown member's id equals the device owner's
					// id in MimamoFamily.
					if (mimamoUser.getId().equals(MimamoFamily.getInstance().getMyId())) {
						edit_s11_to_s3.setVisibility(View.VISIBLE);
						if (edit_s11_to_s3 != null) {
							// set event
							edit_s11_to_s3.setClickable(true);
							edit_s11_to_s3.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Stays unclickable until the next redraw, so a second tap
									// cannot open the edit screen twice.
									edit_s11_to_s3.setClickable(false);

									Intent intent = new Intent(getActivity(), S2_5_3_Activity.class);
									intent.putExtra("activity", "s11");
									getActivity().startActivityForResult(intent, S11_S3_RESULT);
								}
							});
						}
					} else {
						// hide button
						edit_s11_to_s3.setVisibility(View.GONE);
					}

					// Hidden first and shown again only for the owner, so moving from the owner to
					// another member hides the settings block.
					if (s11_my_setting_app != null) {
						s11_my_setting_app.setVisibility(View.GONE);
					}

					if (mimamoUser.getId().equals(MimamoFamily.getInstance().getMyId())) {
						// open app setting
						if (s11_my_setting_app != null) {
							s11_my_setting_app.setVisibility(View.VISIBLE);
						}
					}

					// update location info
					if (longitude_s11 != null) {
						// Formats the double's text: it is split at the decimal point, the
						// fraction is cut to at most four digits, and the degree symbol is
						// appended. For example, 139.76712 gives "139" and "76712", then
						// "139.7671°"; 35.5 gives "35.5°".
						if (mimamoUser.getPosition() != null) {
							String longitude = "" + mimamoUser.getPosition().longitude;
							String[] arr = longitude.split("\\.");
							longitude = arr[0];
							if (!arr[1].equals("")) {
								longitude += ("." + arr[1].substring(0, arr[1].length() >= 4 ? 4 : arr[1].length()));
							}
							longitude += getString(R.string.degree_symbol);
							longitude_s11.setText(longitude);
						} else {
							longitude_s11.setText("Unknow");
						}
					}
					if (latitude_s11 != null) {
						if (mimamoUser.getPosition() != null) {
							String latitude = "" + mimamoUser.getPosition().latitude;
							String[] arr = latitude.split("\\.");
							latitude = arr[0];
							if (!arr[1].equals("")) {
								latitude += ("." + arr[1].substring(0, arr[1].length() < 4 ? arr[1].length() : 4));
							}
							latitude += getString(R.string.degree_symbol);
							latitude_s11.setText(latitude);
						} else {
							latitude_s11.setText("Unknow");
						}
					}

					// set event for refresh button
					if (refresh_s11 != null) {
						// Clears any spin left from an unfinished request before the listener is
						// bound again.
						refresh_s11.setClickable(true);
						refresh_s11.clearAnimation();
						refresh_s11.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The button stays disabled and spinning until onSuccess or
								// onFaild re-enables it.
								refresh_s11.setClickable(false);
								refresh_s11.clearAnimation();
								refresh_s11.startAnimation(animation);
								// call server
								CallServerAPI.getLastestPositionInAreaHistory(mimamoUser.getId(), new OnFinish() {
									@Override
									public void onSuccess(Object obj) {
										refresh_s11.clearAnimation();
										refresh_s11.setClickable(true);
										if (obj instanceof String) {
											String json = (String) obj;
											JSONObject res = (JSONObject) Utils.getObjFromJson(json);
											// A value of 1 means a position exists. result_detail
											// is itself a JSON string holding insert_date and a
											// nested location JSON string with longitude and
											// latitude. Any other value only shows a toast.
											int value = Utils.getIntFromJson(res, "value");
											if (value == 1) {
												String resStr = Utils.getStringFromJson(res, "result_detail");
												JSONObject objData = (JSONObject) Utils.getObjFromJson(resStr);
												String locationStr = Utils.getStringFromJson(objData, "location");
												JSONObject objLocation = (JSONObject) Utils.getObjFromJson(locationStr);
												double longitude = Utils.getFloatFromJson(objLocation, "longitude");
												double latitude = Utils.getFloatFromJson(objLocation, "latitude");
												// A parse failure of insert_date is swallowed and
												// the old time text is kept, but the coordinates
												// below are still updated.
												try {
													Date dateUpdate = Utils.toDate(Utils.getStringFromJson(objData, "insert_date"));
													// update
													if (time_ago_s11 != null) {
														if ( dateUpdate != null) {
															time_ago_s11.setText(Utils.PrettyTimeConvert(dateUpdate));
														}
													}
												} catch (ParseException e) {
												}
												// Same four-digit format as the redraw. The degree
												// symbol comes from MimamoApplication rather than
												// the fragment, so the lookup does not depend on the
												// fragment still being attached when the reply
												// arrives.
												if (longitude_s11 != null) {
													if (mimamoUser.getPosition() != null) {
														String longitude_str = "" + longitude;
														String[] arr_longitude = longitude_str.split("\\.");
														longitude_str = arr_longitude[0];
														if (!arr_longitude[1].equals("")) {
															longitude_str += ("." + arr_longitude[1].substring(0, arr_longitude[1].length() >= 4 ? 4 : arr_longitude[1].length()));
														}
														longitude_str += MimamoApplication.app().getString(R.string.degree_symbol);
														longitude_s11.setText(longitude_str);
													} else {
														longitude_s11.setText("Unknow");
													}
												}
												if (latitude_s11 != null) {
													if (mimamoUser.getPosition() != null) {
														String latitude_str = "" + latitude;
														String[] latitude_arr = latitude_str.split("\\.");
														latitude_str = latitude_arr[0];
														if (!latitude_arr[1].equals("")) {
															latitude_str += ("." + latitude_arr[1].substring(0,
																	latitude_arr[1].length() >= 4 ? 4 : latitude_arr[1].length()));
														}
														latitude_str += MimamoApplication.app().getString(R.string.degree_symbol);
														latitude_s11.setText(latitude_str);
													} else {
														latitude_s11.setText("Unknow");
													}
												}
											} else {
												MimamoApplication.toast(R.string.toast_s2_5_11_there_is_no_location_information);
											}
										}
										// Uses the same rule as the redraw: the map button works
										// only while the stored member has a position.
										if (come_here_s11 != null) {
											if (mimamoUser.getPosition() != null) {
												come_here_s11.setClickable(true);
											} else {
												come_here_s11.setClickable(false);
											}
										}
									}

									@Override
									public void onFaild(Object obj) {
										// On failure the shown values stay as they were, and only
										// the button is restored.
										MimamoApplication.toast(R.string.toast_s2_5_11_connect_to_server_faild);
										refresh_s11.clearAnimation();
										refresh_s11.setClickable(true);
									}
								});
							}
						});
					}
					if (come_here_s11 != null) {
						if (mimamoUser.getPosition() != null) {
							come_here_s11.setClickable(true);
						} else {
							come_here_s11.setClickable(false);
						}
					}

					// update edit button
					if (edit_s11_to_s19 != null) {
						edit_s11_to_s19.setClickable(true);
						edit_s11_to_s19.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Disabled until the next redraw re-binds it.
								edit_s11_to_s19.setClickable(false);
								if (getActivity() instanceof S2_5_8_Activity) {
									S2_5_8_Activity topActivity = (S2_5_8_Activity) getActivity();
									// The unlock flag is cleared before it is read below.
									topActivity.setUnlockS21(false);
									if (topActivity.getStackId() != null) {
										// Pushes FRAGMENT_S21 onto the host's back stack before
										// navigating, so that back returns here.
										topActivity.getStackId().push(S2_5_8_Activity.FRAGMENT_S21);
										// With a stored PIN, the flag chooses fragment s19 or s21;
										// with no PIN, S2_5_20_Activity opens instead.
										if (!MimamoDb.getUserSettingTable().getPin().equals("")) {
											if (!topActivity.isUnlockS21()) {
												topActivity.start_fragment_s19();
											} else {
												topActivity.start_fragment_s21();
											}
										} else {
											Intent i = new Intent(getActivity(), S2_5_20_Activity.class);
											i.putExtra("activity", "s11");
											getActivity().startActivityForResult(i, 1926);
										}

									}
								}
							}
						});
					}
					// show current settings: lock apps & call ignored

					// update status for setting lock apps
					if (on_off_setting_app_s11 != null) {
						// Shows ON only when the locked-app table reports on and
						// MimamoApplication.isLocked() is also true; if either is false, it shows
						// OFF.
						boolean on_off = MimamoDb.getAppLockedTable().checkOnOff();
						boolean on_off_time = MimamoApplication.isLocked();
						if (on_off && on_off_time) {
							on_off_setting_app_s11.setText("ON");
							on_off_setting_app_s11.setTextColor(getResources().getColor(R.color.s11_on));
						} else {
							on_off_setting_app_s11.setText("OFF");
							on_off_setting_app_s11.setTextColor(getResources().getColor(R.color.s11_off));
						}
					}

					// update status for setting ignore calls
					if (on_off_setting_call_s11 != null) {
						boolean is_block_everything_incoming = MimamoApplication.isSettingBlockIncomingCall();
						boolean is_block_everything_outgoing = MimamoApplication.isSettingBlockOutgoingCall();
						// Shows ON when blocking is set for either direction, incoming or
						// outgoing.
						if (is_block_everything_incoming || is_block_everything_outgoing) {
							on_off_setting_call_s11.setText("ON");
							on_off_setting_call_s11.setTextColor(getResources().getColor(R.color.s11_on));
						} else {
							on_off_setting_call_s11.setText("OFF");
							on_off_setting_call_s11.setTextColor(getResources().getColor(R.color.s11_off));
						}
					}
				}// end if
			}
		});
	}

	@Override
	public void onResume() {
		MimamoLog.d("s11 onResume");
		// onResume runs on the UI thread, so this redraw finishes first and the pending avatar
		// below overwrites the bitmap it set.
		updateViewForUserInFragment();
		// update avatar if user change
		try {
			if (avatar_s11 != null) {
				if (mimamoUser != null) {
					Bitmap mBitmap = BitmapUtils.getBitmap(imagePath);
					if (mBitmap != null) {
						avatar_s11.setImageBitmap(mBitmap);
						// Also stored on the owner's record in MimamoFamily, which is the only
						// profile that can be edited.
						MimamoFamily.getInstance().getMySelt().setUserAvatar(mBitmap);
						// Applied once: a later resume on another member keeps that member's avatar.
						imagePath = "";
					}
				}
			}
			// Inside the try block, so a failure here or in the bitmap load is logged and
			// super.onResume still runs.
			MimamoUser.userBitmapCallBack.onSuccess(mimamoUser);
		} catch (Exception e) {
			MimamoLog.exception(e);
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		try {
			super.onDestroyView();
			if (refresh_s11 != null) {
				// Stops a refresh spin that is still running when the view is torn down.
				refresh_s11.clearAnimation();
			}
			// Cast of the host activity taken in onCreateView. A failure is caught and logged.
			GeneralLayout.clearActivity((Activity) mContext, R.id.s2_5_11);
		} catch (Exception e) {
			MimamoLog.exception(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.come_here_s11:
			// route to this user unless it is me
			if (!mimamoUser.getId().equals(MimamoFamily.getInstance().getMyId())) {
				MimamoFamily.getInstance().routeWithUser(mimamoUser);
			}

			// move to the map screen
			if (getActivity() instanceof S2_5_8_Activity) {
				S2_5_8_Activity topActivity = (S2_5_8_Activity) getActivity();
				if (topActivity.getStackId() != null) {
					// Pushes FRAGMENT_MAP so the host's back navigation knows this screen came
					// before the map.
					topActivity.getStackId().push(S2_5_8_Activity.FRAGMENT_MAP);
				}
				topActivity.start_fragment_maps();
				// Cleared on the host after the map fragment starts.
				topActivity.setOnclickS11(false);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(Object obj) {
		MimamoFamily mf;
		if (obj instanceof MimamoUser) {
			// A user replaces the member shown. A family is used to look up the current member
			// again by id, so fresh data is drawn; with no member selected, nothing is drawn.
			mimamoUser = (MimamoUser) obj;
			updateViewForUserInFragment();
		} else if (obj instanceof MimamoFamily) {
			mf = (MimamoFamily) obj;
			if (mimamoUser != null) {
				mimamoUser = mf.findById(mimamoUser.getId());
			}

			updateViewForUserInFragment();
		}
	}

	/**
	 * Failures are ignored, and the views keep their last state.
	 */
	@Override
	public void onFaild(Object obj) {
	}
}
