// Stand-in for the Amazon IAP SDK 2.0 API: the kinds of product.
package com.amazon.device.iap.model;

public enum ProductType {
	CONSUMABLE, ENTITLED, SUBSCRIPTION
}
