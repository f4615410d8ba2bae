// Stand-in for the Amazon IAP SDK 2.0 billing service (the Amazon Appstore is not rebuilt). It answers
// the registered listener at once, on the calling thread, as a sandbox user who has paid for nothing:
// product data comes from the catalog file that the system property amazon.sdktester.json names.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchasingService {
	public static final boolean IS_SANDBOX_MODE = true;
	private static final String CATALOG_PROPERTY = "amazon.sdktester.json";

	private static PurchasingListener sListener;

	private PurchasingService() {
	}

	public static void registerListener(Context context, PurchasingListener listener) {
		sListener = listener;
	}

	/**
	 * These methods return void here, unlike the real SDK, where each returns a RequestId.
	 */
	public static void getUserData() {
		sListener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL,
				new UserData("sandbox-user")));
	}

	public static void getProductData(Set<String> skus) {
		String path = System.getProperty(CATALOG_PROPERTY);
		Map<String, Product> products = new HashMap<String, Product>();
		Set<String> unavailable = new HashSet<String>();
		try {
			if (path == null) {
				throw new IOException("The system property " + CATALOG_PROPERTY + " is not set");
			}
			JSONObject catalog = new JSONObject(
					new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			for (String sku : skus) {
				JSONObject item = catalog.optJSONObject(sku);
				if (item == null) {
					unavailable.add(sku);
					continue;
				}
				products.put(sku, new Product(sku, ProductType.valueOf(item.getString("itemType")),
						item.getString("description"), item.getString("price"),
						item.getString("smallIconUrl"), item.getString("title")));
			}
		} catch (IOException | JSONException | IllegalArgumentException e) {
			sListener.onProductDataResponse(new ProductDataResponse(
					ProductDataResponse.RequestStatus.FAILED, null, null));
			return;
		}
		sListener.onProductDataResponse(new ProductDataResponse(
				ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable));
	}

	/**
	 * Always fails with no receipt and ignores the sku, while the real service starts a purchase
	 * flow.
	 */
	public static void purchase(String sku) {
		sListener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null));
	}

	/**
	 * Ignores reset and always answers with one empty last page; in the real SDK the flag chooses
	 * between all receipts and only new ones.
	 */
	public static void getPurchaseUpdates(boolean reset) {
		sListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
				PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, Collections.<Receipt>emptyList(), false));
	}
}
