/*
 * Feeds the listener responses built by hand (a paid purchase, paged receipts and each failure
 * status) and checks the single event each one queues. JUnit makes a new instance for each test,
 * so every test starts with an empty listener queue.
 */
package plugin.amazonbilling;

import static org.junit.Assert.assertEquals;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The listener's branches that the unpaid stand-in never takes, fed responses built here. */
@RunWith(RobolectricTestRunner.class)
public class AmazonPurchasingListenerTest {
	private final AmazonPurchasingListener mListener = new AmazonPurchasingListener();

	/**
	 * Clears after checking, so the next call in the same test is again expected to queue exactly
	 * one event.
	 */
	private void AssertOnlyEvent(int inEventID, String inArg) {
		assertEquals(1, mListener.GetCallBackEventNum());
		assertEquals(inEventID, mListener.GetCallBackEventID(0));
		assertEquals(inArg, mListener.GetCallBackEventArg(0));
		mListener.ClearCallBackEvent();
	}

	@Test
	public void PaidPurchaseQueuesTheReceipt() {
		mListener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL,
				new Receipt("r1", "remove_ads", ProductType.ENTITLED)));
		AssertOnlyEvent(4, "{\"type\":\"ENTITLED\",\"id\":\"r1\",\"sku\":\"remove_ads\"}");
	}

	@Test
	public void ReceiptPagesReachTheEventOnlyFromTheLastPage() {
		// Registered because a page with hasMore asks the service for the next page, and the stub
		// answers only the registered listener.
		PurchasingService.registerListener(RuntimeEnvironment.getApplication(), mListener);
		mListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
				PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
				Arrays.asList(new Receipt("r0", "gem_pack_100", ProductType.CONSUMABLE)), true));
		// The next page, asked of the stand-in, is the last and holds no receipts.
		AssertOnlyEvent(6, "{\"count\":0}");

		mListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
				PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
				Arrays.asList(new Receipt("r1", "remove_ads", ProductType.ENTITLED),
						new Receipt("r2", "vip_monthly", ProductType.SUBSCRIPTION)), false));
		// With receipts, the list goes under reciptDatas; with none, as above, only count is
		// written.
		AssertOnlyEvent(6, "{\"count\":2,\"reciptDatas\":["
				+ "{\"type\":\"ENTITLED\",\"id\":\"r1\",\"sku\":\"remove_ads\"},"
				+ "{\"type\":\"SUBSCRIPTION\",\"id\":\"r2\",\"sku\":\"vip_monthly\"}]}");
	}

	@Test
	public void FailedAnswersQueueTheirFailureEvents() {
		mListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
				PurchaseUpdatesResponse.RequestStatus.FAILED, null, false));
		AssertOnlyEvent(7, "failed");
		mListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
				PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED, null, false));
		AssertOnlyEvent(7, "failed");

		// A user data failure gives lowercase failed, while a product data failure below gives
		// Failed: with a colon.
		mListener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.FAILED, null));
		AssertOnlyEvent(1, "failed");

		mListener.onProductDataResponse(new ProductDataResponse(
				ProductDataResponse.RequestStatus.FAILED, null, null));
		AssertOnlyEvent(3, "Failed:");
		// NOT_SUPPORTED is handled like FAILED, and the unavailable set's own text is appended
		// after Unavailable Skus.
		mListener.onProductDataResponse(new ProductDataResponse(
				ProductDataResponse.RequestStatus.NOT_SUPPORTED, null, Collections.singleton("not_sold")));
		AssertOnlyEvent(3, "Failed:Unavailable Skus[not_sold]");
	}
}
