/*
 * Runs the game's order of calls once against the stub service and prints the queued events, then
 * clears the queue and deletes the plug-in.
 */
package plugin.amazonbilling;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity game's part: calls the plug-in as the game's script does and prints each queued
 * event as its ID, a space and its argument. Run it with -Dtest=UnityHostExample (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void PlayAsTheGame(){
		UnityPlayer.currentActivity	= Robolectric.buildActivity(Activity.class).setup().get();
		// Plug-in log lines go to standard output during the calls, ahead of the printed events.
		ShadowLog.stream			= System.out;
		
		AmazonBillingPlugin.Create();
		AmazonBillingPlugin plugin	= AmazonBillingPlugin.GetInstance();
		
		// With no skus property, the empty string splits into one empty name, so skus[0] is empty
		// rather than missing.
		String[] skus	= System.getProperty("skus", "").split(",");
		plugin.QueryInventory(skus);
		plugin.PurchaseProduct(skus[0]);
		plugin.RequestUpdateReceipt();
		
		for(int i=0; i<plugin.GetCallBackEventNum(); i++){
			System.out.println(plugin.GetCallBackEventID(i) + " " + plugin.GetCallBackEventArg(i));
		}
		plugin.ClearCallbackEvent();
		AmazonBillingPlugin.Delete();
	}
}
