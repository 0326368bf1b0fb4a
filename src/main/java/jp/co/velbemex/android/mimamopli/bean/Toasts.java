/*
 * Shows short toasts for string resources, reusing one Toast per resource id so repeated calls do
 * not stack copies. clear cancels all of them and forgets them.
 */
package jp.co.velbemex.android.mimamopli.bean;

import android.app.Activity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

public class Toasts
{
	private static Toasts instance = null;
	/**
	 * Keyed by string resource id; show creates each toast on first use, and it is kept until
	 * clear.
	 */
	private HashMap<Integer, Toast> mToasts = new HashMap<Integer, Toast>(); 

	private static Toasts getInstance()
	{
		if(instance == null)
		{
			instance = new Toasts();
		}
		
		return instance;
	}

	private Toasts() {}

	public static void show(int stringId)
	{
		// The context must be an Activity; a null one fails in makeText below and is only logged.
		Activity activity = (Activity) MimamoApplication.getmActivityContext();
		Toasts toasts = getInstance();
		Toast toast = null;
		try{
			toast = toasts.mToasts.get(stringId);
			if(toast == null)
			{
				toast = Toast.makeText(activity, activity.getString(stringId), Toast.LENGTH_SHORT);
				toasts.mToasts.put(stringId, toast);
			}
			// Skips showing while the same toast is still on screen; a toast the system draws has
			// no view of its own.
			if(toast.getView() == null || !toast.getView().isShown()){
				toast.show();
			}
		}catch(Exception e){
			MimamoLog.exception(e);
		}
	}

	/**
	 * Cancels every cached toast and empties the map, so the next show builds fresh ones.
	 */
	public static void clear()
	{
		Toasts toasts = getInstance();
		try{
			for(Map.Entry<Integer, Toast> entry : toasts.mToasts.entrySet()){
				entry.getValue().cancel();
			}
			toasts.mToasts.clear();
		}catch(Exception e){
			MimamoLog.exception(e);
		}
	}
}
