package jp.co.velbemex.android.mimamopli;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Wraps the device admin grant for the app, which is needed before the screen can be locked.
 */
public class AdminActive
{
	private static ComponentName compName;
	public static final ComponentName compName()
	{
		// Built lazily because the application context is only available once the app has started.
		if (compName == null)
			compName = new ComponentName(MimamoApplication.app(),
				Receiver.class);
		return(compName);
	}
	public static final boolean isActive()
	{
		// Device admin exists only from API level 8, so older devices always report inactive.
		return( (MimamoApplication.MimamoSDK >= Build.VERSION_CODES.FROYO) &&
			MimamoApplication.devpolMan().isAdminActive(compName()) );
	}
	public static final void request(Activity ctx)
	{
		if (MimamoApplication.MimamoSDK >= Build.VERSION_CODES.FROYO)
		{
			Intent i = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			i.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, compName());
			i.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, MimamoApplication.app().getString(
				R.string.admin_explanation));
			// Request code 1 comes back in onActivityResult of the calling activity; the user may
			// decline.
			ctx.startActivityForResult(i, 1);
		}
	}
	public static final void remove()
	{
		ComponentName cn = compName();
		// Locks on the shared cached component so two callers cannot both try to remove the admin.
		synchronized(cn)
		{
			if (isActive())
			{
				try
				{
					// Failures are ignored, so the admin may still be active after this returns.
					MimamoApplication.devpolMan().removeActiveAdmin(cn);
				}
				catch (Exception ignore)
				{
				}
			}
		}
	}
	public static final void lockScreen()
	{
		try
		{
			// Throws if admin is not active; the exception is only printed, so the screen then
			// stays unlocked.
			MimamoApplication.devpolMan().lockNow();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static class Receiver extends DeviceAdminReceiver
	{
		@Override
		public CharSequence onDisableRequested(Context ctx, Intent i)
		{
			return(MimamoApplication.app().getString(R.string.admin_ask_disable));
		}
	}
}
