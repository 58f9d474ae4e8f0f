package com.gallafen.app.util;

import com.gallafen.app.App;
import com.gallafen.app.domain.BillingInfo;
import com.gallafen.app.domain.Config;
import com.gallafen.app.domain.Event;
import com.gallafen.app.domain.LineItem;
import com.gallafen.app.domain.Order;
import com.gallafen.app.domain.ShippingInfo;
import com.gallafen.app.domain.ShippingOption;
import com.gallafen.app.domain.User;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EntityUtils {
	
	private static NumberFormat priceFormatter = NumberFormat.getCurrencyInstance(Locale.US);
	
	
    private EntityUtils() {}

    
    /**
     * Extract reward tier number of points and value config values.
     * 
     * @param source Source string containing these values.
     * @return Reward tier type object containing required values.
     */
    public static Config.RewardTier extractRewardTier(String source) {
        // Expects "points:value", for example "500:10" gives 500 points and value 10; a missing
        // colon or non-numeric part throws.
        int pos = source.indexOf(':');
        assert pos > 0;
        
        return new Config.RewardTier(Integer.parseInt(source.substring(0, pos)), 
                              Integer.parseInt(source.substring(pos + 1)));
    }
    
    /**
     * Wrap reward tier number of points and value config values.
     * 
     * @param source Initialized reward tier type object containing required values.
     * @return Formatted string containing these values.
     */
    public static String wrapRewardTier(Config.RewardTier source) {
    	// Also builds the "points:value" form read by extractRewardTier, so 500 and 10 give
    	// "500:10".
    	assert source != null;
    	
        StringBuilder result = new StringBuilder(32);
        result.append(source.points).append(':').append(source.value);
        
        return result.toString();
    }
    
    /**
     * Clones given order instance for update with provided new Billing Info/Shipping Info.
     * 
     * @param order Source order instance to copy data from to new order instance.
     * @param billingInfo New data.
     * @param shippingInfo New data.
     * @return New order instance with provided new data.
     */
    public static Order cloneForUpdate(Order order, BillingInfo billingInfo, ShippingInfo shippingInfo) {
        // Keeps totals, status and promo data but leaves line items and the other null fields
        // empty, so the copy carries only the new billing and shipping data.
        return new Order(order.id,
                order.credit,
                order.total,
                order.totalSurcharge,
                order.msrp,
                order.taxes, 
                order.voucherDiscount,
                order.rewardDiscount,
                order.expirationDate,
                order.promoMessage,
                order.promoDiscountLabel,
                order.promoDiscountAmount,
                order.couponDiscountAmount,
                order.couponCodeApplied,
                order.couponCodeMayRemove,
                order.shippingLabel,
                order.shippingFee,
                order.status,
                order.placedAt,
                null, 
                billingInfo, 
                shippingInfo, 
                null, 
                null,
                null);
    }
    
    /**
     * Generate user friendly string description of shipping info user entity module for display in UI.
     * 
     * @param entity Shipping info entity to generate display info for.
     * @return Formatted string containing description for display.
     */
    public static String getDisplayValue(ShippingInfo entity) {
        // Null entity gives null; null fields inside it appear as the text "null".
        if (entity != null) {
            StringBuilder result = new StringBuilder(128);
            result.append(entity.addressLine1);
            result.append(", ").append(entity.city);
            result.append(", ").append(entity.state);
            
            return result.toString();
        } else {
            return null;
        }
    }
    
    /**
     * Generate user friendly string description of billing info user entity module for display in UI.
     * 
     * @param entity Billing info entity to generate display info for.
     * @return Formatted string containing description for display.
     */
    public static String getDisplayValue(BillingInfo entity) {
        if (entity != null) {
            StringBuilder result = new StringBuilder(128);
            result.append(entity.addressLine1);
            result.append(", ").append(entity.city);
            result.append(", ").append(entity.state);
            
            return result.toString();
        } else {
            return null;
        }
    }
    
    public static Date getExpirationDate(BillingInfo entity) {
    	Date result = null;
    	
        // Accepts only "M/YYYY" or "MM/YYYY"; anything else, or null, gives null.
        if (entity.expirationDate != null && entity.expirationDate.matches("\\d{1,2}/\\d{4}")) {
    		int dividerPos = entity.expirationDate.indexOf('/');
    		
        	// Time comes from the current moment; the day is set to 1 first, so that on the 29th-31st
        	// a shorter month does not roll over, and "3/2025" gives a date in March 2025.
        	Calendar c = Calendar.getInstance();
        	c.set(Calendar.DAY_OF_MONTH, 1);
        	// Calendar months start at 0, hence the minus one.
        	c.set(Calendar.MONTH, Integer.parseInt(entity.expirationDate.substring(0, dividerPos)) - 1);
        	c.set(Calendar.YEAR, Integer.parseInt(entity.expirationDate.substring(dividerPos + 1)));
        	
        	result = c.getTime();
        }
        
        return result;
    }
    
    /**
     * Gets event start time, using different start times based on user's first row membership.
     * 
     * @param event Event to get displayed start time.
     * @return Start time in milliseconds as read from event.
     */
    public static long getEventStartTime(Event event) {
    	// Without a signed-in user, or for one not in first row, the second-row start time is
    	// used.
    	User user = App.getSession().getUser();
    	
        return ((user != null) && user.firstRow) ? event.firstRowStartTime : event.secondRowStartTime;
    }
    
    public static String getDisplayPrice(int value) {
        // Values are in cents, so 1999 shows as "$19.99".
        return getDisplayPrice(value / 100.0);
    }
    
    public static String getDisplayPrice(int valueMin, int valueMax) {
        return getDisplayPrice(valueMin / 100.0) + " - " + getDisplayPrice(valueMax / 100.0);
    }
    
    /**
     * With the US currency format, "$12.50" stays "$12.50" because at least two decimals are
     * always kept.
     */
    public static String getDisplayPrice(double value) {
    	// drop trailing zeros past the second digit after the decimal point
    	return priceFormatter.format(value).replaceFirst("(\\.\\d\\d+?)0+([\\D]*)$", "$1$2");
    }
    
    public static String getSubtractedDisplayPrice(int value) {
    	return "(" + getDisplayPrice(value / 100.0) + ")";
    }

    public static String getSubtractedDisplayPrice(double value) {
    	return "(" + getDisplayPrice(value) + ")";
    }

    public static String getSubtractedDisplayPrice(String value) {
    	// A value already in parentheses is returned as is, so it is never wrapped twice; an empty
    	// string throws.
    	if (value.charAt(0) == '(') {
    		return value;
    	} else {
    		try {
    			// A numeric string is read as cents; other text is wrapped unchanged.
    			return "(" + getDisplayPrice(Integer.parseInt(value) / 100.0) + ")";
    		} catch (NumberFormatException ex) {
    			return "(" + value + ")";
    		}
    	}
    }

    public static boolean hasPriceValue(String value) {
    	boolean result = false;

    	if ((value != null) && (value.length() > 0)) {
	    	try {
	            // Only the first number in the text counts, so "From $0 to $5" gives false.
	            Matcher priceMatcher = Pattern.compile("\\d+(?:\\.\\d+)?").matcher(value);
	
	            if (priceMatcher.find()) {
	                result = Double.parseDouble(priceMatcher.group()) > 0;
	            }
	    	} catch (NumberFormatException ex) {
	    		// ignore, treated as no price value
	    	}
    	}

        return result;
    }

    public static double getCartSubtotalPrice() {
    	return getOrderSubtotalPrice(App.getSession().getOrder());
    }
    
    public static double getOrderSubtotalPrice(Order order) {
    	// Sums in integer cents to avoid rounding drift; a very large total can overflow int.
    	int result = 0;
    	
    	for (LineItem item: order.lineItems) {
    		// Expired items are left out of the subtotal.
    		if (!item.expired) {
    			result += item.sku.price * item.qty;
    		}
    	}
    	
    	return result / 100.0;
    }

    /**
     * A "$12.34"-style string is read by the currency format; other text falls back to its first
     * plain number; no number gives 0.
     */
    private static double getPriceFromString(String value) {
    	if ((value != null) && (value.length() > 0)) {
	    	try {
	    		// try number format parsing first
	    		return priceFormatter.parse(value).doubleValue();
	    	} catch (ParseException ex) {
		    	try {
		    		// fall back to the first plain number found in the text
		            Matcher priceMatcher = Pattern.compile("\\d+(?:\\.\\d+)?").matcher(value);
		
		            if (priceMatcher.find()) {
		                return Double.parseDouble(priceMatcher.group());
		            }
		    	} catch (NumberFormatException ex2) {
		    		// ignore, non-value text is provided as price string
		    	}
	    	}
    	}
    	
    	return 0;
    }

    /**
     * An item with no shipping options counts as all free.
     */
    public static boolean isAllFreeShippingOptions(LineItem item) {
        for (ShippingOption shippingOption: item.availableShippingOptions) {
            if (shippingOption.isFree == false) {
            	return false;
            }
        }
        
        return true;
    }

    public static ShippingOption getShippingOption(LineItem item) {
    	ShippingOption shippingOption = getShippingOption(item.availableShippingOptions, item.selectedShippingOption);

        // If the selected key does not match, the first option is used; no options gives null.
        if ((shippingOption == null) && (item.availableShippingOptions.length > 0)) {
        	shippingOption = item.availableShippingOptions[0];
        }
        
        return shippingOption;
    }

    public static ShippingOption getShippingOption(ShippingOption[] shippingOptions, String selectedShippingOption) {
    	for (ShippingOption shippingOption: shippingOptions) {
    		// Keys match ignoring case; a null selection never matches.
    		if (shippingOption.key.equalsIgnoreCase(selectedShippingOption)) {
    			return shippingOption;
    		}
    	}
    	return null;
    }
    
}
