// Stand-in for the Amazon IAP SDK 2.0 API: one product of the catalog.
package com.amazon.device.iap.model;

public class Product {
	private final String sku;
	private final ProductType productType;
	private final String description;
	private final String price;
	private final String smallIconUrl;
	private final String title;

	public Product(String sku, ProductType productType, String description, String price,
			String smallIconUrl, String title) {
		this.sku = sku;
		this.productType = productType;
		this.description = description;
		this.price = price;
		this.smallIconUrl = smallIconUrl;
		this.title = title;
	}

	public String getSku() {
		return sku;
	}

	public ProductType getProductType() {
		return productType;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public String getSmallIconUrl() {
		return smallIconUrl;
	}

	public String getTitle() {
		return title;
	}
}
