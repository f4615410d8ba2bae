/*
 * Drives the plug-in through the static calls a Unity script makes and checks the events it
 * queues. The stub service answers on the test thread, so each event is already queued when the
 * call returns. SetUp creates the singleton, and that creation queues two events, so later events
 * are read from index 2. TearDown deletes the singleton and restores the static debug flag and the
 * catalog property, which would otherwise carry into the next test.
 */
package plugin.amazonbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each job as the Unity game calls it, through the stand-in billing service. */
@RunWith(RobolectricTestRunner.class)
public class AmazonBillingPluginTest {
	private AmazonBillingPlugin mPlugin;

	@Before
	public void SetUp() {
		// Set before Create, so the activity is already in place when the plug-in is built, as in
		// a running game.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		AmazonBillingPlugin.Create();
		mPlugin = AmazonBillingPlugin.GetInstance();
	}

	@After
	public void TearDown() {
		AmazonBillingPlugin.Delete();
		// The debug test turns the flag off, and this turns it back on for the next test.
		AmazonBillingPlugin.msDebug = AmazonBillingPlugin.AMAZON_BILLING_PLUGIN_DEBUG_ON;
		System.clearProperty("amazon.sdktester.json");
	}

	@Test
	public void CreateQueuesBillingSupportThenReceiptsAndKeepsOneInstance() {
		assertNotNull(mPlugin);
		// A second Create keeps the instance and queues nothing more, so the count below stays 2.
		AmazonBillingPlugin.Create();
		assertSame(mPlugin, AmazonBillingPlugin.GetInstance());
		assertEquals(2, mPlugin.GetCallBackEventNum());
		assertEquals(0, mPlugin.GetCallBackEventID(0));
		assertEquals("Success", mPlugin.GetCallBackEventArg(0));
		assertEquals(6, mPlugin.GetCallBackEventID(1));
		assertEquals("{\"count\":0}", mPlugin.GetCallBackEventArg(1));
	}

	@Test
	public void QueryInventoryListsCatalogItemsOrFailsWithoutCatalog() throws Exception {
		System.setProperty("amazon.sdktester.json", "stubs/amazon.sdktester.json");
		// The stub receives a Set, so the repeated remove_ads counts once, and not_sold is not in
		// the catalog and is left out: 4 names give 2 items.
		mPlugin.QueryInventory(new String[] {"remove_ads", "gem_pack_100", "remove_ads", "not_sold"});
		assertEquals(2, mPlugin.GetCallBackEventID(2));
		JSONObject root = new JSONObject(mPlugin.GetCallBackEventArg(2));
		assertEquals(2, root.getInt("count"));
		JSONArray items = root.getJSONArray("itemDatas");
		assertEquals(2, items.length());
		// The stub keeps products in a HashMap, so item order is not fixed and each item is
		// matched by sku.
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.getString("sku").equals("remove_ads")) {
				assertEquals("ENTITLED", item.getString("type"));
				assertEquals("2.99", item.getString("price"));
				assertEquals("Remove Ads", item.getString("title"));
				assertEquals("Plays without ads for good", item.getString("description"));
				assertEquals("http://example.com/icons/remove_ads.png", item.getString("smallIconUrl"));
			} else {
				assertEquals("gem_pack_100", item.getString("sku"));
				assertEquals("CONSUMABLE", item.getString("type"));
			}
		}

		// Without the property the stub answers FAILED with no unavailable set, so nothing follows
		// the colon.
		System.clearProperty("amazon.sdktester.json");
		mPlugin.QueryInventory(new String[] {"remove_ads"});
		assertEquals(3, mPlugin.GetCallBackEventID(3));
		assertEquals("Failed:", mPlugin.GetCallBackEventArg(3));
	}

	@Test
	public void PurchaseProductFailsUnpaid() {
		// The stub fails every purchase, so ID 5 with Failed lands after Create's two events.
		mPlugin.PurchaseProduct("remove_ads");
		assertEquals(5, mPlugin.GetCallBackEventID(2));
		assertEquals("Failed", mPlugin.GetCallBackEventArg(2));
	}

	@Test
	public void RequestUpdateReceiptQueuesReceipts() {
		mPlugin.RequestUpdateReceipt();
		assertEquals(3, mPlugin.GetCallBackEventNum());
		assertEquals(6, mPlugin.GetCallBackEventID(2));
		assertEquals("{\"count\":0}", mPlugin.GetCallBackEventArg(2));
	}

	@Test
	public void QueueReadsPastTheEndAsNoneAndClears() {
		// Reading past the end gives -1 and null rather than an exception.
		assertEquals(-1, mPlugin.GetCallBackEventID(2));
		assertNull(mPlugin.GetCallBackEventArg(2));
		mPlugin.ClearCallbackEvent();
		assertEquals(0, mPlugin.GetCallBackEventNum());
		assertEquals(-1, mPlugin.GetCallBackEventID(0));
	}

	@Test
	public void DeleteDropsTheInstanceAndCreateMakesANewOne() {
		AmazonBillingPlugin.Delete();
		assertNull(AmazonBillingPlugin.GetInstance());
		// The dropped reference still answers, with its queue emptied by Delete.
		assertEquals(0, mPlugin.GetCallBackEventNum());
		assertEquals(-1, mPlugin.GetCallBackEventID(0));
		assertNull(mPlugin.GetCallBackEventArg(0));
		AmazonBillingPlugin.Create();
		assertNotSame(mPlugin, AmazonBillingPlugin.GetInstance());
		assertNotNull(AmazonBillingPlugin.GetInstance());
	}

	@Test
	public void DebugSwitchSilencesAndWritesTheLog() {
		assertFalse(ShadowLog.getLogsForTag("AmazonPlugin").isEmpty());
		AmazonBillingPlugin.Delete();
		// Delete comes first because Create keeps an instance that is already present; the log
		// reset leaves only this Create's lines to check.
		ShadowLog.reset();
		AmazonBillingPlugin.msDebug = AmazonBillingPlugin.AMAZON_BILLING_PLUGIN_DEBUG_OFF;
		AmazonBillingPlugin.Create();
		assertTrue(ShadowLog.getLogsForTag("AmazonPlugin").isEmpty());
	}
}
