package jp.co.velbemex.android.mimamopli;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import jp.co.velbemex.android.mimamopli.bean.ChatManager;
import jp.co.velbemex.android.mimamopli.bean.MimamoChatMessage;
import jp.co.velbemex.android.mimamopli.bean.MimamoCircle;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.bean.PlayerSOS;
import jp.co.velbemex.android.mimamopli.gcm.GCMServerUtils;
import jp.co.velbemex.android.mimamopli.gcm.MimamoGCM;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_16;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

import org.json.JSONObject;

/**
 * Service to process the assigned message.
 * Handles chat messages, SOS alerts and new circle information.
 */
public class GCMIntentService extends GCMBaseIntentService {
	
	/** Chat message. */
	public static final int TYPE_MSG_FROM_CHAT		 = 0;
	/** System message. */
	public static final int TYPE_MSG_FROM_SYSTEM	 = 1;
	/** Alert message. */
	public static final int TYPE_MSG_FROM_ALERT	 = 2;
	/** New circle message. */
	public static final int TYPE_MSG_NEW_CIRCLE	 = 3;
	/**
	 * Constructor.
	 */
	public GCMIntentService() {
		// The sender id must match the one the server uses to send, or messages are not delivered.
		super(MimamoGCM.GCM_SENDER_ID);
	}
	
	@Override
	protected void onError(Context context, String errorId) {
		MimamoApplication.toast(R.string.toast_GCMIntentService_onError);
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		
		Bundle bundle = intent.getExtras();
		
		String strType = bundle.getString("type");
		// A missing or non-numeric type throws here and the message is dropped; type 1 and unknown
		// values are ignored.
		int type = Integer.parseInt(strType);
		
		switch (type) {
		case TYPE_MSG_FROM_CHAT:
		{
			this.onReceiveMsgChat(bundle);
			break;
		}
		case TYPE_MSG_FROM_ALERT:{
			this.onReceiverSOS(context, bundle);
			break;
		}
		case TYPE_MSG_NEW_CIRCLE:
		{
			this.onReceiveMsgCircle(bundle);
			break;
		}
		default:
			break;
		}
	}
	/** 
	 * Control incoming chat message.
	 * 
	 * @param b The bundle.
	 */
	private void onReceiveMsgChat(Bundle b) {
		String sendId		= b.getString("senderId");
		// Messages sent by this user come back through the push channel and are skipped, so they
		// are not shown twice.
		if (MimamoApplication.gets("USER_ID").equals(sendId)) {
			return;
		}
		String time			= b.getString("time");
		String message		= b.getString("text_send");
		String textUrl		= b.getString("text_url");
		String listReceive  = b.getString("listReceiverId");
				
		boolean isChatAll = false;
		String strChatAll = b.getString("chat_all");
		// A missing chat_all extra throws here, so the server must always send it.
		if(strChatAll.equals("true")) {
			isChatAll = true;
		}
		
		MimamoChatMessage chatMessage = new MimamoChatMessage(sendId, listReceive, time, message, textUrl, isChatAll);
		ChatManager.get().addMessage(chatMessage);
	}
	
	/** 
	 * Control incoming circle create message.
	 * 
	 * @param bundle The bundle.
	 */
	private void onReceiveMsgCircle(Bundle bundle) {
		String strJson = bundle.getString("circle_info");
		try {
			// Malformed or missing circle JSON is logged and the message is dropped.
			JSONObject object = new JSONObject(strJson);
			MimamoCircle circle = MimamoCircle.fromJSONObject(object);
			
			//Insert into the family arraylist.
			if (circle != null) {
				// Circles with a null parse result are not added to the family list.
				MimamoFamily.getInstance().addCircle(circle, Fragment_S2_5_16.onFinish);
				
				//Check the information of the player.
				MimamoFamily.getInstance().doCheckMeWithAllCircle(null);
			}
		} catch (Exception e) {
			MimamoLog.exception(e);
		}
	}

	/**
	 * SOS handle method which will be called when user receive request of take him come.
	 * 
	 * @param context The context.
	 * @param bundle The bundle.
	 */
	private void onReceiverSOS(Context context, Bundle bundle) {

		// The alarm starts before the sender is looked up, so it still plays if the lookup below
		// fails.
		PlayerSOS.get(context).play(true);
		String sendId		= bundle.getString("senderId");
		MimamoUser sender = MimamoFamily.getInstance().findById(sendId);
		// Throws if the sender is not in any known circle, so no alert is shown in that case.
		String message		= context.getResources().getString(R.string.s2_5_28_sos_message,sender.getFullName());
		
		MimamoApplication.alertMessage(context, message);

	}

	@Override
	protected void onRegistered(Context context, final String stringRegId) {
		
		GCMServerUtils.register(context, stringRegId, new OnFinish() {
			
			@Override
			public void onSuccess(final Object data) {
				// Marked registered only after the app server accepts the id.
				GCMRegistrar.setRegisteredOnServer(context, true);
			}
			
			@Override
			public void onFaild(final Object data) {
				// If the server rejects the id, the device unregisters so a later start registers
				// again.
				GCMRegistrar.unregister(context);
			}
		});
	}

	@Override
	protected void onUnregistered(final Context context, final String stringRegId) {
		// The server result is ignored on both outcomes.
		GCMServerUtils.unregister(context, stringRegId, new OnFinish() {
			@Override
			public void onSuccess(final Object data) {
			}
			
			@Override
			public void onFaild(final Object data) {
			}
		});
	}

}
