/*
 * Account record for a user: identity, tokens, credit and reward numbers, promo links, the current
 * cart and saved billing and shipping addresses. Session.setUser reads id, sessionToken,
 * currentCart, billingInfo and shippingInfo from it.
 */
package com.gallafen.app.domain;

public class User extends Entity {
	
	public final String facebookAuthToken;
	public final String apnsDeviceToken;
	public final String email;
	public final String username;
	public final String firstName;
	public final String lastName;
	public final int storeCredit;
	public final int rewardPoints;
	public final int pendingRewardPoints;
	public final boolean rewardsEnrolled;
	public final boolean firstRow;
	public final String userAuthenticationToken;
	public final String sessionToken;
	public final String promoImageUrl;
	public final String promoTargetUrl;
	/**
	 * The only non-final field, so the cart can be replaced on an existing User; Session.setUser
	 * passes it to setOrder on each call.
	 */
	public Order currentCart;
	/**
	 * The array references are final but their elements are not. Session keeps these same arrays,
	 * and its in-place address updates write into them.
	 */
	public final BillingInfo[] billingInfo;
	public final ShippingInfo[] shippingInfo;

	/**
	 * All arguments are stored as given; the arrays and the cart are not copied.
	 */
	public User(int id, String facebookAuthToken, String apnsDeviceToken,
			String email, String username, String firstName, String lastName, 
			int storeCredit, int rewardPoints, int pendingRewardPoints,
			boolean rewardsEnrolled, boolean firstRow, String userAuthenticationToken, 
			String sessionToken, String promoImageUrl, String promoTargetUrl,
			Order currentCart, BillingInfo[] billingInfo, ShippingInfo[] shippingInfo) {
		super(id);
		this.facebookAuthToken = facebookAuthToken;
		this.apnsDeviceToken = apnsDeviceToken;
		this.email = email;
		this.username = username;
		this.firstName = firstName;
		this.lastName = lastName;
		this.storeCredit = storeCredit;
		this.rewardPoints = rewardPoints;
		this.pendingRewardPoints = pendingRewardPoints;
		this.rewardsEnrolled = rewardsEnrolled;
		this.firstRow = firstRow;
		this.userAuthenticationToken = userAuthenticationToken;
		this.sessionToken = sessionToken;
		this.promoImageUrl = promoImageUrl;
		this.promoTargetUrl = promoTargetUrl;
		this.currentCart = currentCart;
		this.billingInfo = billingInfo;
		this.shippingInfo = shippingInfo;
	}
}
