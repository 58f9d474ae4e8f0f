/*
 * Immutable holder of app-wide settings: Facebook permissions, warning and reminder intervals in
 * seconds, a custom page switch and URL, and reward tiers.
 */
package com.gallafen.app.domain;

public class Config {
	public final String version;
	public final String[] facebookPermissions;
	public final int cartExpirationWarningSeconds;
	public final int upcomingEventReminderSeconds;
	public final boolean enableRatingRequests;
	public final String shippingOptionsEditorialText;
	public final boolean customPageEnabled;
	public final String customPageUrl;
	public final RewardTier[] rewardTiers;

	public Config(String version, String[] facebookPermissions, int cartExpirationWarningSeconds,
			int upcomingEventReminderSeconds, boolean enableRatingRequests,
			String shippingOptionsEditorialText,
			boolean customPageEnabled, String customPageUrl,
			RewardTier[] rewardTiers) {
		this.version = version;
		this.facebookPermissions = facebookPermissions;
		this.cartExpirationWarningSeconds = cartExpirationWarningSeconds;
		this.upcomingEventReminderSeconds = upcomingEventReminderSeconds;
		this.enableRatingRequests = enableRatingRequests;
		this.shippingOptionsEditorialText = shippingOptionsEditorialText;
		this.customPageEnabled = customPageEnabled;
		this.customPageUrl = customPageUrl;
		this.rewardTiers = rewardTiers;
	}
	
	/**
	 * A tier orders by points alone, ascending, so sorting an array of tiers lines them up from
	 * fewest to most points. Value plays no part, and tiers with equal points compare as 0.
	 */
	public static class RewardTier implements Comparable<RewardTier> {
		public final int points;
		public final int value;

		public RewardTier(int points, int value) {
			this.points = points;
			this.value = value;
		}
		public int compareTo(RewardTier another) {
			// Uses comparisons rather than subtraction, so large point values cannot overflow the
			// result.
			return points < another.points ? -1 : (points == another.points ? 0 : 1);
		}
	}
}
