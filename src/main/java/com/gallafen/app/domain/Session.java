/*
 * Holds the in-memory state of the signed-in user: the User itself, favorite color ids, the
 * current cart order, shipping and billing addresses and voucher counts. setUser is the entry
 * point. It detects a change of account and clears per-account state. It saves or removes the
 * session token through PropertiesService, then passes the cart and address arrays to their
 * setters. Change notices are Runnables posted to a Handler on the app's main looper, so listeners
 * run later on the main thread rather than inside the setter. Null fields mean not yet known, and
 * the getters turn them into false, zero or null.
 */
package com.gallafen.app.domain;

import android.content.Intent;
import android.os.Handler;

import com.gallafen.app.App;
import com.gallafen.app.Constant;
import com.gallafen.app.event.OrderChangeEvent;
import com.gallafen.app.event.UserChangeEvent;
import com.gallafen.app.event.UserLoggedChangeEvent;
import com.gallafen.app.service.GCMIntentService;
import com.gallafen.app.service.PropertiesService;

import java.util.HashSet;

public class Session {

	private boolean gcmIdPushed;

	/**
	 * Prefers the token of the in-memory user and falls back to the one persisted by
	 * PropertiesService, which setUser saves on login and removes on logout.
	 */
	public String getSessionToken() {
		return user != null && user.sessionToken != null ? user.sessionToken
				: PropertiesService.getInstance().getSessionToken();
	}

	public boolean isUserLogged() {
		return user != null;
	}

	public boolean isGcmIdPushed() {
		return gcmIdPushed;
	}

	/**
	 * The flag becomes true only while a user is logged in; with no user it is forced back to
	 * false.
	 */
	public void setGcmIdPushed() {
		gcmIdPushed = user != null;
	}

	private User user;

	public User getUser() {
		return user;
	}

	public int getUserId() {
		return user.id;
	}

	public void setUser(User auser) {
		// A change is a login, a logout or a different id. Setting a user with the same id again
		// is not a change, so the stored token, favorites, voucher counts and push flag are kept.
		boolean userChanged = (user == null && auser != null)
				|| (user != null && auser == null)
				|| (user != null && user.id != auser.id);
		user = auser;
		if (userChanged) {
			vouchersCount = null;
			rewardVouchersCount = null;
			gcmIdPushed = false;
			if (user != null) {
				// Only a non-empty token is persisted; an empty or missing one leaves whatever
				// PropertiesService already holds untouched.
				if (user.sessionToken != null && user.sessionToken.length() > 0) {
					PropertiesService.getInstance().setSessionToken(
							user.sessionToken);
				}
			} else {
				PropertiesService.getInstance().removeSessionToken();
			}
			favorites = null;
			postEvent(new UserLoggedChangeEvent(user));
		}
		// UserChangeEvent is posted on every non-null set, including same-id updates, while
		// UserLoggedChangeEvent above fires only when the account changes.
		if (user != null) {
			postEvent(new UserChangeEvent(user));
		}
		// Cart and addresses are refreshed on every call. The address arrays are stored by
		// reference, so in-place updates through updateShippingAddress or updateBillingAddress
		// also show in the User's own arrays.
		setOrder(user != null ? user.currentCart : null);
		setShippingAddresses(user != null ? user.shippingInfo : null);
		setBillingAddresses(user != null ? user.billingInfo : null);
		// start the GCM registration service if the id hasn't been pushed yet
		if (!gcmIdPushed && user != null) {
			App.getInstance().startService(
					new Intent(App.getInstance(), GCMIntentService.class));
		}
	}

	private Handler handler;

	/**
	 * Null until setFavorites or addFavorite runs, which lets isFavoritesLoaded tell not loaded
	 * from empty; removeFavorite never creates the set.
	 */
	private HashSet<Integer> favorites;

	public boolean isFavoritesLoaded() {
		return favorites != null;
	}

	public int getFavoritesCount() {
		return favorites != null ? favorites.size() : 0;
	}

	/**
	 * Linear scan in which each element is unboxed and compared to id; false when favorites have
	 * not been loaded.
	 */
	public boolean isFavorite(int id) {
		if (favorites != null) {
			for (Integer f : favorites) {
				if (f == id) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * colors must not be null. An existing set is cleared and refilled rather than replaced, and
	 * duplicate ids collapse into one entry.
	 */
	public void setFavorites(Color[] colors) {
		if (favorites == null) {
			favorites = new HashSet<Integer>(colors.length);
		} else {
			favorites.clear();
		}
		for (Color color : colors) {
			favorites.add(color.id);
		}
	}

	public void addFavorite(int id) {
		if (favorites == null) {
			favorites = new HashSet<Integer>();
		}
		favorites.add(id);
	}

	public void removeFavorite(int id) {
		if (favorites != null) {
			favorites.remove(id);
		}
	}

	private Order order;
	/**
	 * Time of the last effective setOrder call, used by isOrderDirty to tell whether the cart
	 * expired after it was received.
	 */
	private long orderUpdateTime;
	private boolean showExpireDialog;

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order aorder) {
		// Does nothing when both the old and new order are null, so no redundant OrderChangeEvent
		// is posted. Any other call, even with the same order, restamps the time and posts an
		// event.
		if (aorder != null || order != null) {
			order = aorder;
			orderUpdateTime = System.currentTimeMillis();
			// True only if the notify window before expiry has not started yet. With expiry at
			// 10000 ms and a window of 3000, a call at 6000 sets it and a call at 8000 clears it.
			showExpireDialog = order != null && order.expirationDate - Constant.CART_EXPIRE_NOTIFY_TIME > System.currentTimeMillis();
			postEvent(new OrderChangeEvent(order));
		}
	}

	/**
	 * Dirty when there is no order, or when the cart was still valid at the last setOrder and has
	 * since expired. Updated at 1000, expiring at 5000 and checked at 6000 gives true; an order
	 * already expired when it was set stays clean.
	 */
	public boolean isOrderDirty() {
		return order == null
				|| (order.expirationDate > orderUpdateTime && System
						.currentTimeMillis() > order.expirationDate);
	}
	
	/**
	 * showExpireDialog can only be true after setOrder stored a non-null order, so order is not
	 * null when it is read here. The result turns false once the cart has expired.
	 */
	public boolean shouldShowExpireDialog() {
		return showExpireDialog && order.expirationDate > System.currentTimeMillis();
	}
	
	public boolean canShowExpireDialog() {
		return showExpireDialog;
	}
	
	/**
	 * The flag stays cleared until the next setOrder recomputes it.
	 */
	public void setShowedExpireDialog() {
		showExpireDialog = false;
	}

	private ShippingInfo[] shippingAddresses;

	public ShippingInfo getShippingAddress(int id) {
		if (shippingAddresses != null) {
			for (ShippingInfo si : shippingAddresses) {
				if (si.id == id) {
					return si;
				}
			}
		}
		return null;
	}

	/**
	 * Returns an empty array instead of null, unlike getBillingAddresses, which returns its field
	 * as is.
	 */
	public ShippingInfo[] getShippingAddresses() {
		return shippingAddresses != null ? shippingAddresses
				: new ShippingInfo[0];
	}

	public void setShippingAddresses(ShippingInfo[] shippingAddresses) {
		this.shippingAddresses = shippingAddresses;
	}

	/**
	 * Replaces the first entry with the same id in place and keeps the array reference. It does
	 * nothing if no addresses are loaded or none match.
	 */
	public void updateShippingAddress(ShippingInfo shippingAddress) {
		if (shippingAddresses != null) {
			for (int i = 0; i < shippingAddresses.length; i++) {
				if (shippingAddresses[i].id == shippingAddress.id) {
					shippingAddresses[i] = shippingAddress;
					break;
				}
			}
		}
	}

	/**
	 * Builds a new array one slot longer and appends at the end, so a null list becomes a
	 * one-element array.
	 */
	public void addShippingAddress(ShippingInfo shippingAddress) {
		int length = shippingAddresses != null ? shippingAddresses.length : 0;
		ShippingInfo[] array = new ShippingInfo[length + 1];
		if (this.shippingAddresses != null && this.shippingAddresses.length > 0) {
			System.arraycopy(this.shippingAddresses, 0, array, 0, length);
		}
		array[length] = shippingAddress;
		this.shippingAddresses = array;
	}

	/**
	 * Removes only the first entry with the id by copying the parts before and after it into a
	 * shorter array. Removing index 1 of three copies element 0, then moves element 2 into slot 1.
	 */
	public void removeShippingAddress(int id) {
		if (shippingAddresses != null) {
			for (int i = 0; i < shippingAddresses.length; i++) {
				if (shippingAddresses[i].id == id) {
					ShippingInfo[] array = new ShippingInfo[shippingAddresses.length - 1];
					if (i > 0) {
						System.arraycopy(shippingAddresses, 0, array, 0, i);
					}
					if (i < shippingAddresses.length - 1) {
						System.arraycopy(shippingAddresses, i + 1, array, i,
								shippingAddresses.length - i - 1);
					}
					shippingAddresses = array;
					break;
				}
			}
		}
	}

	private BillingInfo[] billingAddresses;

	public BillingInfo getBillingAddress(int id) {
		if (billingAddresses != null) {
			for (BillingInfo bi : billingAddresses) {
				if (bi.id == id) {
					return bi;
				}
			}
		}
		return null;
	}

	public BillingInfo[] getBillingAddresses() {
		return billingAddresses;
	}

	public void setBillingAddresses(BillingInfo[] billingAddresses) {
		this.billingAddresses = billingAddresses;
	}

	/**
	 * Same in-place replacement as updateShippingAddress, applied to billing addresses.
	 */
	public void updateBillingAddress(BillingInfo billingAddress) {
		if (billingAddresses != null) {
			for (int i = 0; i < billingAddresses.length; i++) {
				if (billingAddresses[i].id == billingAddress.id) {
					billingAddresses[i] = billingAddress;
					break;
				}
			}
		}
	}

	public void addBillingAddress(BillingInfo billingAddress) {
		int length = billingAddresses != null ? billingAddresses.length : 0;
		BillingInfo[] array = new BillingInfo[length + 1];
		if (billingAddresses != null
				&& billingAddresses.length > 0) {
			System.arraycopy(billingAddresses, 0, array, 0, length);
		}
		array[length] = billingAddress;
		billingAddresses = array;
	}

	/**
	 * Same first-match removal as removeShippingAddress; an unknown id leaves the array untouched.
	 */
	public void removeBillingAddress(int id) {
		if (billingAddresses != null) {
			for (int i = 0; i < billingAddresses.length; i++) {
				if (billingAddresses[i].id == id) {
					BillingInfo[] array = new BillingInfo[billingAddresses.length - 1];
					if (i > 0) {
						System.arraycopy(billingAddresses, 0, array, 0, i);
					}
					if (i < billingAddresses.length - 1) {
						System.arraycopy(billingAddresses, i + 1, array, i,
								billingAddresses.length - i - 1);
					}
					billingAddresses = array;
					break;
				}
			}
		}
	}

	/**
	 * Null means the count is unknown. setUser resets it to null on a change of account, and
	 * hasVouchers treats null as none.
	 */
	private Integer vouchersCount;

	public boolean hasVouchers() {
		return vouchersCount != null && vouchersCount > 0;
	}

	public Integer getVouchersCount() {
		return vouchersCount;
	}

	public void setVouchersCount(int vouchersCount) {
		this.vouchersCount = vouchersCount;
	}

	private Integer rewardVouchersCount;

	public boolean hasRewardVouchers() {
		return rewardVouchersCount != null && rewardVouchersCount > 0;
	}

	public Integer getRewardVouchersCount() {
		return rewardVouchersCount;
	}

	public void setRewardVouchersCount(int rewardVouchersCount) {
		this.rewardVouchersCount = rewardVouchersCount;
	}

	public void resetVouchers() {
		vouchersCount = null;
		rewardVouchersCount = null;
	}

	// utils

	private void postEvent(Runnable r) {
		// The Handler is created lazily on the main looper at first use. Posted events run
		// asynchronously on the main thread, not inside the caller.
		if (handler == null) {
			handler = new Handler(App.getInstance().getMainLooper());
		}
		handler.post(r);
	}
}
