// Stand-in for the Amazon IAP SDK 2.0 API: the signed-in user.
package com.amazon.device.iap.model;

/**
 * Lacks the real marketplace field.
 */
public class UserData {
	private final String userId;

	public UserData(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
