/*
 * Shows one product's details and lets the user pick a color and size, add that size to the cart
 * or wait list, and mark the color as a favorite. Product data comes either from a product id,
 * fetched by the loader for request 600, or from an offer and a color array passed in the intent;
 * both paths end in onProductInfoLoaded, which fills the color spinner, and each color selection
 * runs onColorChange to refresh images, sizes, prices and the favorite button. Network work starts
 * with requestActionWithInternet, then onInternetAvailable restarts the loader with the same id
 * and onLoadFinished dispatches the result by that id. Cart and wait-list actions by a logged-out
 * user store the sku id in the intent, open the login screen, and are replayed in onResume once
 * the product is loaded.
 */
package com.gallafen.app.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.pelderix.android.support.widget.BasePagerItemAdapter;
import com.gallafen.app.App;
import com.gallafen.app.Constant;
import com.gallafen.app.R;
import com.gallafen.app.adapter.DropDownAdapter;
import com.gallafen.app.adapter.SelectableItemAdapter;
import com.gallafen.app.domain.Color;
import com.gallafen.app.domain.Order;
import com.gallafen.app.domain.Product;
import com.gallafen.app.domain.Session;
import com.gallafen.app.domain.Sku;
import com.gallafen.app.domain.wrapper.OfferWrapper;
import com.gallafen.app.fragment.MessageDialogFragment;
import com.gallafen.app.task.AddFavoriteLoader;
import com.gallafen.app.task.CartAddItemLoader;
import com.gallafen.app.task.FavoritesLoader;
import com.gallafen.app.task.ProductLoader;
import com.gallafen.app.task.RemoveFavoriteLoader;
import com.gallafen.app.task.WaitListAddItemLoader;
import com.gallafen.app.task.WebServiceTaskLoader;
import com.gallafen.app.text.HtmlTagHandler;
import com.gallafen.app.util.EntityUtils;
import com.gallafen.app.widget.DAMImageView;
import com.gallafen.app.widget.ExtSpinner;
import com.nanigans.android.sdk.NanigansEventManager;
import com.nanigans.android.sdk.NanigansEventParameter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Date;

public class ProductActivity extends BaseCartActivity {

	public static final String EXTRA_PRODUCT_ID = "paramProductId";
	public static final String EXTRA_OFFER = "paramOffer";
	public static final String EXTRA_OFFER_COLORS = "paramOfferColors";
	public static final String EXTRA_COLOR_ID = "paramColorId";
	public static final String EXTRA_EVENT_ID = "paramEventId";
	public static final String EXTRA_EVENT_TITLE = "paramEventTitle";
	public static final String EXTRA_EVENT_SUBTITLE = "paramEventSubtitle";
	public static final String EXTRA_EVENT_END_TIME = "paramEventEndTime";
	public static final String EXTRA_REF_SOURCE = "paramRefSource";
	public static final String EXTRA_NO_PARENT = "paramNoParent";

	/**
	 * Private intent extras that hold a sku id across the login screen, so onResume can finish the
	 * add after the user returns logged in.
	 */
	private static final String PARAM_ADD_SKU_TO_CART = "paramAddSkuToCart";
	private static final String PARAM_ADD_SKU_TO_WAIT_LIST = "paramAddSkuToWaitList";

	/**
	 * Fraction of the screen width taken by one image page when there are several, so the next
	 * image shows at the edge; with a 1080 px wide screen each page is round(1080 * 0.7) = 756 px
	 * wide.
	 */
	private static final float IMAGE_VIEW_RATE = 0.7f;

	private ViewPager imagesView;
	private CirclePageIndicator imagesPager;
	private ImageAdapter imageAdapter;

	private View addToCartView;
	private View addToWaitListView;
	private TextView priceNewView;
	private TextView priceOldView;
	private ExtSpinner sizeView;
	private Spinner colorView;

	/**
	 * The color being shown, set by onColorChange; stays null until the first color is selected,
	 * which getSelectedSku and onFavoritesLoaded check.
	 */
	private Color color;
	/**
	 * Same order as the names given to the color spinner, so a spinner position indexes straight
	 * into this array.
	 */
	private Color[] colors;

	/**
	 * Restored from saved state and matched once the product is loaded: the color by its name, the
	 * sku by its id.
	 */
	private String selectedColor = null;
	private Integer selectedSkuId = null;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	    // The color is saved by its displayed name because the color spinner's items are plain
	    // name strings.
	    outState.putInt("imageIndex", imagesView.getCurrentItem());
	    outState.putString("selectedColor", (String)colorView.getSelectedItem());

	    Sku selectedSku = (Sku)sizeView.getSelectedItem();
	    if (selectedSku != null) {
	    	// Only saved when a size is selected, so on restore a missing key becomes a null
	    	// selectedSkuId and onColorChange falls back to the first available size.
	    	outState.putInt("selectedSkuId", selectedSku.id);
	    }
	}

	@Override
	protected void initContentView(Bundle savedState) {
		setContentView(R.layout.product);

		imagesView = (ViewPager) findViewById(R.id.product_images);
		// 1.4203911 is the product image height to width ratio
		imagesView.getLayoutParams().height = Math.round(getResources().getDisplayMetrics().widthPixels
				* Constant.IMAGE_PRODUCT_RATE * IMAGE_VIEW_RATE);
		// The page adapter is given the same 0.7 screen-width size that getPageWidth uses, so
		// image views line up with their pages.
		imagesView.setAdapter(imageAdapter = new ImageAdapter(Math.round(getResources().getDisplayMetrics().widthPixels
				* IMAGE_VIEW_RATE)));
		imagesPager = (CirclePageIndicator) findViewById(R.id.product_images_pager);
		imagesPager.setSnap(true);
		imagesPager.setViewPager(imagesView);

		addToCartView = findViewById(R.id.product_add_to_cart);
		addToWaitListView = findViewById(R.id.product_add_to_wait_list);
		priceNewView = (TextView) findViewById(R.id.product_price_new);
		priceOldView = (TextView) findViewById(R.id.product_price_old);
		// The old price is drawn struck through, next to the new price.
		priceOldView.setPaintFlags(priceOldView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		sizeView = (ExtSpinner) findViewById(R.id.product_size);
		sizeView.setAdapter(new SizesAdapter());
		sizeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((SelectableItemAdapter<Sku>)parent.getAdapter()).setSelection(position);

				Sku sku = (Sku)parent.getItemAtPosition(position);

				// Available sizes show the add-to-cart button and unavailable ones the wait-list
				// button, never both.
				addToCartView.setVisibility(sku.available ? View.VISIBLE : View.GONE);
				addToWaitListView.setVisibility(sku.available ? View.GONE : View.VISIBLE);
				priceNewView.setText(sku.price > 0 ? EntityUtils.getDisplayPrice(sku.price) : null);
				// The old price only appears when it is positive and differs from the price; with
				// msrp 50 and price 50 it is cleared.
				priceOldView.setText(sku.msrp > 0 && sku.msrp != sku.price ? EntityUtils.getDisplayPrice(sku.msrp) : null);

				boolean loggedUser = App.getSession().isUserLogged();
				// The array gets a third slot only for a logged-in user, which holds the user id,
				// so the sku and quantity always sit at slots 0 and 1.
				NanigansEventParameter[] eventParams = new NanigansEventParameter[loggedUser ? 3 : 2];
				if (loggedUser) {
					eventParams[2] = new NanigansEventParameter("user_id", App.getSession().getUserId());
				}
				eventParams[0] = new NanigansEventParameter("sku", new String[] { Integer.toString(sku.id) });
				eventParams[1] = new NanigansEventParameter("qty", new Double[] { 1.0 });

				NanigansEventManager.getInstance().trackNanigansEvent(NanigansEventManager.TYPE.USER, "product_view",
						eventParams);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		colorView = (Spinner) findViewById(R.id.product_color);
		colorView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((SelectableItemAdapter<Object>)parent.getAdapter()).setSelection(position);
				// The adapter's positions match the colors array because both come from the same
				// loop in onProductInfoLoaded.
				onColorChange(colors[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// A fresh start shows the first image and size; a restore keeps the selections in fields
		// because the product data is not loaded yet.
		if (savedState == null || savedState.isEmpty()) {
			imagesPager.setCurrentItem(0);
			sizeView.setSelection(0);
		} else {
			imagesPager.setCurrentItem(savedState.getInt("imageIndex"));
			selectedSkuId = savedState.containsKey("selectedSkuId") ? savedState.getInt("selectedSkuId") : null;
			selectedColor = savedState.getString("selectedColor");
		}

		// Registered so dialog retry and close events reach this activity; unregistered in
		// onDestroy.
		EventBus.register(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (getIntent().hasExtra(EXTRA_PRODUCT_ID)) {
			// The product is fetched by id; the offer path below uses data already in the intent
			// and makes no request.
			requestActionWithInternet(600, ProductLoader.createArguments(
					getIntent().getIntExtra(EXTRA_PRODUCT_ID, 0)));
		} else {
			OfferWrapper offerWrapper = getIntent().getParcelableExtra(EXTRA_OFFER);
			Parcelable[] colorsWrapper = getIntent().getParcelableArrayExtra(EXTRA_OFFER_COLORS);
			Color[] colors = new Color[colorsWrapper.length];
			for (int i = 0; i < colorsWrapper.length; i++) {
				colors[i] = (Color)colorsWrapper[i];
			}
			onProductInfoLoaded(getIntent().getStringExtra(EXTRA_EVENT_TITLE),
					getIntent().getStringExtra(EXTRA_EVENT_SUBTITLE), offerWrapper.category, offerWrapper.brand,
					offerWrapper.description, offerWrapper.returnable, offerWrapper.sizeChartUrl, colors);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Pending cart or wait-list adds wait until product info has arrived, which
		// onProductInfoLoaded marks by setting colors.
		if (colors == null) return;

		if (App.getSession().isUserLogged()) {
			if (getIntent().hasExtra(PARAM_ADD_SKU_TO_CART)) {
				// A pending cart add is sent only while the event is still running, but the extra
				// is removed either way so it is never replayed twice.
				if (isEventRunning()) {
					requestActionWithInternet(615,
							CartAddItemLoader.createArguments(0, getIntent().getIntExtra(EXTRA_EVENT_ID, 0),
									getIntent().getIntExtra(PARAM_ADD_SKU_TO_CART, 0), 1,
									getIntent().getStringExtra(EXTRA_REF_SOURCE)));
				}
				getIntent().removeExtra(PARAM_ADD_SKU_TO_CART);
			} else if (getIntent().hasExtra(PARAM_ADD_SKU_TO_WAIT_LIST)) {
				requestActionWithInternet(620,
						WaitListAddItemLoader.createArguments(getIntent().getIntExtra(EXTRA_EVENT_ID, 0),
						getIntent().getIntExtra(PARAM_ADD_SKU_TO_WAIT_LIST, 0)));
				getIntent().removeExtra(PARAM_ADD_SKU_TO_WAIT_LIST);
			}
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		// When opened without a parent screen but with an event id, the event's product list is
		// started first, so going up lands on that list.
		if (getIntent().getBooleanExtra(EXTRA_NO_PARENT, false) && getIntent().hasExtra(EXTRA_EVENT_ID)) {
			Intent eventIntent = new Intent(this, ProductListActivity.class);
			eventIntent.putExtra(EXTRA_EVENT_ID, getIntent().getIntExtra(EXTRA_EVENT_ID, 0));
			startActivity(eventIntent);
		}
		return super.onSupportNavigateUp();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.unregister(this);
	}

	@Override
	protected void onConfigureActionBar(ActionBar actionBar) {
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setLogo(android.R.color.transparent);

		super.onConfigureActionBar(actionBar);
	}

	@Override
	protected void onInternetAvailable(int requestId, Bundle arguments) {
		switch (requestId) {
		case 600:
		case 602:
		case 605:
		case 610:
		case 615:
		case 620:
			showPreloader();
			// restartLoader replaces any earlier loader with the same id, so each request runs
			// with its new arguments.
			getSupportLoaderManager().restartLoader(requestId, arguments, this);
			break;
		}
	}

	@Override
	protected void onInternetRequestCancel(int requestId, Bundle arguments) {
		switch (requestId) {
		// Without the product there is nothing to show, so cancelling the product request closes
		// the screen; other cancels leave it open.
		case 600:
			finish();
			break;
		}
	}

	@Override
	public Loader onCreateLoader(int loaderId, Bundle args) {
		switch (loaderId) {
		case 600:
			return new ProductLoader(this, args);
		case 602:
			return new FavoritesLoader(this, args);
		case 605:
			return new AddFavoriteLoader(this, args);
		case 610:
			return new RemoveFavoriteLoader(this, args);
		case 615:
			return new CartAddItemLoader(this, args);
		case 620:
			return new WaitListAddItemLoader(this, args);
		}
		throw new IllegalArgumentException("Unsupported loader: " + loaderId);
	}

	@Override
	public void onLoadFinished(Loader<TaskLoaderResult> loader, TaskLoaderResult data) {
		hidePreloader();
		// The finished loader is destroyed so its result is not delivered again; the preloader is
		// hidden even when the activity is no longer valid.
		getSupportLoaderManager().destroyLoader(loader.getId());
		if (isActivityValid()) {
			if (data.isSuccess()) {
				switch (loader.getId()) {
				case 600:
					Product product = (Product)data.getData();
					// The category may be absent, in which case the analytics hit gets a null
					// category.
					onProductInfoLoaded(getIntent().getStringExtra(EXTRA_EVENT_TITLE),
							getIntent().getStringExtra(EXTRA_EVENT_SUBTITLE), product.category != null ?
							product.category.name : null, product.brand, product.description,
							product.returnable, product.sizeChartUrl, product.colors);
					break;
				case 602:
					onFavoritesLoaded((Color[])data.getData());
					break;
				case 605:
					onFavoriteAdded((Integer)data.getData());
					break;
				case 610:
					onFavoriteRemoved((Integer)data.getData());
					break;
				case 615:
					onCartItemAdded((Order)data.getData());
					break;
				case 620:
					onWaitListItemAdded();
					break;
				}
			} else {
				processLoaderError((WebServiceTaskLoader)loader, data);
			}
		}
	}

	@Subscribe
	public void onDialogRetry(DialogRetryEvent event) {
		// match filters out events from dialogs of other screens; the retry reuses the arguments
		// carried by the event.
		if (event.match(this)) {
			switch (event.getId()) {
			case 600:
			case 602:
			case 605:
			case 610:
			case 615:
			case 620:
				showPreloader();
				getSupportLoaderManager().restartLoader(event.getId(), event.getArguments(), this);
				break;
			}
		}
	}

	@Subscribe
	public void onDialogClose(DialogCloseEvent event) {
		// Closing the error dialog of the product request leaves the screen, since no product data
		// could be shown.
		if (event.match(this, 600)) {
			finish();
		}
	}

	public void onSizeChartClick(View view) {
		Intent chartIntent = new Intent(this, SizeChartActivity.class);
		// The link was stored as the view's tag in onProductInfoLoaded.
		chartIntent.putExtra(SizeChartActivity.EXTRA_LINK, (String)view.getTag());
		startActivity(chartIntent);
	}

	public void onFavoriteClick(View view) {
		// Toggles by current session state: a favorite color sends the remove request 610, any
		// other the add request 605.
		if (App.getSession().isFavorite(color.id)) {
			requestActionWithInternet(610,
					RemoveFavoriteLoader.createArguments(color));
		} else {
			requestActionWithInternet(605,
					AddFavoriteLoader.createArguments(color));
		}
	}

	public void onAddToCartClick(View view) {
		Sku sku = getSelectedSku();
		// An add needs a selected size and a running event; otherwise the unavailable dialog is
		// shown.
		if (sku != null && isEventRunning()) {
			if (App.getSession().isUserLogged()) {
				requestActionWithInternet(615,
						CartAddItemLoader.createArguments(0, getIntent().getIntExtra(EXTRA_EVENT_ID, 0),
								sku.id, 1, getIntent().getStringExtra(EXTRA_REF_SOURCE)));
			} else {
				// The sku id is kept in this activity's intent so onResume can add it after login.
				getIntent().putExtra(PARAM_ADD_SKU_TO_CART, sku.id);
				startActivity(new Intent(this, LoginActivity.class));
			}
		} else {
			MessageDialogFragment.createDialog(getString(R.string.product_item_unavailable_title),
					getString(R.string.product_item_unavailable)).show(getSupportFragmentManager(), "unavailable");
		}
	}

	public void onAddToWaitListClick(View view) {
		Sku sku = getSelectedSku();
		addToWaitList(sku);
	}

	public void onReturnClick(View view) {
		MessageDialogFragment.createDialog(null, null, null, getString(R.string.product_return_message), true).show(
				getSupportFragmentManager(), "returnInfo");
	}

	/**
	 * Refreshes everything that depends on the chosen color: availability, subtitle, images,
	 * sizes, prices, favorite button and shipment text.
	 */
	private void onColorChange(Color color) {
		this.color = color;

		findViewById(R.id.product_unavailable).setVisibility(color.available ? View.GONE : View.VISIBLE);
		((TextView)findViewById(R.id.product_subtitle)).setText(color.subTitle);

		imageAdapter.clearAndAddAll(color.images);
		imagesPager.notifyDataSetChanged();
		// The page indicator is hidden when there is one image or none.
		imagesPager.setVisibility(color.images.length > 1 ? View.VISIBLE : View.GONE);

		((SizesAdapter)sizeView.getAdapter()).clearAndAddAll(color.skus);
		// The size spinner is disabled when there is at most one size.
		sizeView.setEnabled(color.skus.length > 1);

		Sku selectedSku = null;
		// First tries the saved sku id; if this color has no sku with that id, the id is dropped
		// and the first available size is chosen, and when no size is available the prices stay
		// blank.
		if (selectedSkuId != null) {
			for (int i = 0; i < color.skus.length; i++) {
				if (color.skus[i].id == selectedSkuId) {
					selectedSku = color.skus[i];
					// The false argument skips the selection animation.
					sizeView.setSelection(i, false);
					break;
				}
			}
		}
		if (selectedSku == null) {
			selectedSkuId = null;
			for (int i = 0; i < color.skus.length; i++) {
				if (color.skus[i].available) {
					selectedSku = color.skus[i];
					sizeView.setSelection(i, false);
					break;
				}
			}
		}
		if (selectedSku != null) {
			priceNewView.setText(selectedSku.price > 0 ? EntityUtils.getDisplayPrice(selectedSku.price) : null);
			priceOldView.setText(selectedSku.msrp > 0 && selectedSku.msrp != selectedSku.price ?
					EntityUtils.getDisplayPrice(selectedSku.msrp) : null);
		} else {
			priceNewView.setText(null);
			priceOldView.setText(null);
		}

		// The favorite button is shown only after the session has loaded favorites; otherwise
		// onFavoritesLoaded shows it later.
		if (App.getSession().isFavoritesLoaded()) {
			ImageButton favoriteView = (ImageButton)findViewById(R.id.product_favorite);
			favoriteView.setVisibility(View.VISIBLE);
			favoriteView.setImageResource(App.getSession().isFavorite(color.id) ? R.drawable.favorite_remove_selector :
				R.drawable.favorite_add_selector);
		} else {
			findViewById(R.id.product_favorite).setVisibility(View.GONE);
		}

		((TextView)findViewById(R.id.product_shipment)).setText(color.skus.length > 0 && color.skus[0].shippingDate > 0L
				? getString(R.string.product_shipment, new Date(color.skus[0].shippingDate),
				new Date(color.skus[0].shippingDateEnd)) : null);
	}

	private void onProductInfoLoaded(String title, String subTitle, String category, String brand, String description,
			boolean returnable, String sizeChartUrl, Color[] colors) {
		// Setting colors here also lets onResume replay pending cart or wait-list adds.
		this.colors = colors;

		if (title != null) {
			getSupportActionBar().setTitle(title);
		} else {
			getSupportActionBar().setTitle(R.string.product_title);
		}

		((TextView)findViewById(R.id.product_brand)).setText(brand);

		String[] colorsNames = new String[colors.length];
		for (int i = 0; i < colors.length; i++) {
			colorsNames[i] = colors[i].name;
		}

		// Stays -1 when nothing matches; the spinner then gets no explicit selection and the
		// analytics detail hit is skipped.
		int colorIndex = -1;
		// A saved color name wins over the intent's color id; a color id of 0 means none was
		// given.
		if (selectedColor != null) {
			for (int i = 0; i < colors.length; i++) {
				if (colors[i].name.equals(selectedColor)) {
					colorIndex = i;
					break;
				}
			}
		} else {
			int colorId = getIntent().getIntExtra(EXTRA_COLOR_ID, 0);
			if (colorId != 0) {
				for (int i = 0; i < colors.length; i++) {
					if (colors[i].id == colorId) {
						colorIndex = i;
						break;
					}
				}
			}
		}
		colorView.setAdapter(new DropDownAdapter(R.layout.dropdown_view, R.layout.dropdown_item, colorsNames));
		// The color spinner is disabled when there is at most one color.
		colorView.setEnabled(colorsNames.length > 1);
		if (colorIndex != -1) {
			colorView.setSelection(colorIndex);
		}

		View sizeChartView = findViewById(R.id.product_size_chart);
		sizeChartView.setTag(sizeChartUrl);
		sizeChartView.setVisibility(sizeChartUrl != null ? View.VISIBLE : View.GONE);

		findViewById(R.id.product_returnable).setVisibility(returnable ? View.VISIBLE : View.GONE);

		((TextView)findViewById(R.id.product_details)).setText(Html.fromHtml(description, null, new HtmlTagHandler()));

		Session session = App.getSession();
		// Favorites are fetched once per session for a logged-in user; their result updates the
		// favorite button.
		if (session.isUserLogged() && !session.isFavoritesLoaded()) {
			requestActionWithInternet(602, null);
		}

		if (colorIndex != -1) {
			// Sends a product detail view for the matched color, with an id of the form "color:"
			// plus the color id.
			App.getGATracker().send(new HitBuilders.ScreenViewBuilder()
					.addProduct(new com.google.android.gms.analytics.ecommerce.Product()
						.setId("color:" + colors[colorIndex].id)
						.setName(colors[colorIndex].title)
						.setCategory(category)
						.setBrand(brand)
						.setVariant(colors[colorIndex].name))
					.setProductAction(new ProductAction(ProductAction.ACTION_DETAIL))
					.build());
		}
	}

	private void onFavoritesLoaded(Color[] colors) {
		// Nothing to update before a color is selected; onColorChange sets the button itself once
		// favorites are loaded.
		if (color != null) {
			ImageButton favoriteView = (ImageButton)findViewById(R.id.product_favorite);
			favoriteView.setVisibility(View.VISIBLE);
			favoriteView.setImageResource(App.getSession().isFavorite(color.id) ? R.drawable.favorite_remove_selector :
				R.drawable.favorite_add_selector);
		}
	}

	private void onFavoriteAdded(int colorId) {
		App.getSession().addFavorite(colorId);
		// The icon changes only if the user still views the color the request was for; the session
		// is updated in either case.
		if (color.id == colorId) {
			((ImageButton)findViewById(R.id.product_favorite)).setImageResource(R.drawable.favorite_remove_selector);
		}
		showToast(R.string.product_favorite_added, Toast.LENGTH_SHORT);
	}

	private void onFavoriteRemoved(int colorId) {
		App.getSession().removeFavorite(colorId);
		if (color.id == colorId) {
			((ImageButton)findViewById(R.id.product_favorite)).setImageResource(R.drawable.favorite_add_selector);
		}
		showToast(R.string.product_favorite_removed, Toast.LENGTH_SHORT);
	}

	private void onCartItemAdded(Order order) {
		showToast(R.string.product_cart_added, Toast.LENGTH_LONG);
	}

	private void onWaitListItemAdded() {
		showToast(R.string.product_wait_list_added, Toast.LENGTH_LONG);
	}

	private boolean isEventRunning() {
		// Without an end-time extra the limit is Long.MAX_VALUE, so the event counts as running.
		return System.currentTimeMillis() < getIntent().getLongExtra(EXTRA_EVENT_END_TIME, Long.MAX_VALUE);
	}

	private Sku getSelectedSku() {
		// Returns null when no color is selected or the color has no sizes, which makes both add
		// actions show the unavailable dialog.
		return color == null || color.skus == null || color.skus.length == 0 ? null :
			(Sku)sizeView.getSelectedItem();
	}

	/**
	 * Shared by the wait-list button and the wait-list link inside the size drop-down.
	 */
	private void addToWaitList(Sku sku) {
		if (sku != null) {
			if (App.getSession().isUserLogged()) {
				requestActionWithInternet(620,
						WaitListAddItemLoader.createArguments(getIntent().getIntExtra(EXTRA_EVENT_ID, 0), sku.id));
			} else {
				getIntent().putExtra(PARAM_ADD_SKU_TO_WAIT_LIST, sku.id);
				startActivity(new Intent(this, LoginActivity.class));
			}
		} else {
			MessageDialogFragment.createDialog(getString(R.string.product_item_unavailable_title),
					getString(R.string.product_item_unavailable)).show(getSupportFragmentManager(), "unavailable");
		}
	}

	/**
	 * Backs the size spinner: the closed spinner shows just the size, while the drop-down rows
	 * also mark unavailable sizes and offer a wait-list link.
	 */
	private class SizesAdapter extends SelectableItemAdapter<Sku> implements View.OnClickListener {

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.dropdown_view_size_unavailable, parent, false);
				// The click listener is attached only once per inflated row; recycled rows keep it
				// and just get a new position tag below.
				convertView.findViewById(R.id.dropdown_view_size_unavailable_waitlist).setOnClickListener(this);
			}

			Sku item = getItem(position);

			TextView sizeView = (TextView)convertView.findViewById(R.id.dropdown_view_size_unavailable);
			sizeView.setText(getItem(position).size);
			sizeView.setEnabled(item.available);
			// Highlights the row recorded by setSelection in the spinner's item listener.
			sizeView.setSelected(getSelection() == position);

			View waitListView = convertView.findViewById(R.id.dropdown_view_size_unavailable_waitlist);
			waitListView.setVisibility(item.available ? View.GONE : View.VISIBLE);
			// The tag holds the row position so onClick can find the sku even in a recycled row.
			waitListView.setTag(position);

			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.dropdown_view, parent, false);
			}
			((TextView)convertView.findViewById(android.R.id.text1)).setText(getItem(position).size);
			return convertView;
		}

		@Override
		public void onClick(View view) {
			// Closes the drop-down before the wait-list request or login screen starts.
			sizeView.hideDropDown();
			addToWaitList(getItem((Integer)view.getTag()));
		}
	}

	/**
	 * Pages through the current color's image URLs and opens a full-screen viewer on tap.
	 */
	private class ImageAdapter extends BasePagerItemAdapter<String> implements View.OnClickListener {

		private final int imageWidth;
		private final DisplayImageOptions imageOptions;

		private ImageAdapter(int imageWidth) {
			this.imageWidth = imageWidth;
			// Images are cached on disk but not in memory and fade in over 400 ms.
			imageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.displayer(new FadeInBitmapDisplayer(400))
					.build();
		}

		@Override
		public float getPageWidth(int position) {
			// A single image fills the whole page; with several, each page is 0.7 of the width so
			// the next one is partly visible.
			return getCount() <= 1 ? 1f : IMAGE_VIEW_RATE;
		}

		@Override
		protected View createItemView(ViewGroup container, int position) {
			String imageUrl = getItem(position);
			View imageView = getLayoutInflater().inflate(R.layout.product_image_item, container, false);

			DAMImageView imageItemView = (DAMImageView)imageView.findViewById(R.id.product_image_item);
			// The fixed width is set only when pages are narrower than the pager, matching
			// getPageWidth.
			if (getCount() > 1) {
				imageItemView.getLayoutParams().width = imageWidth;
			}
			imageItemView.loadImage(imageUrl, Constant.IMAGE_PRODUCT_WIDTH, Constant.IMAGE_PRODUCT_HEIGHT,
					imageOptions);

			imageView.setTag(position);
			imageView.setOnClickListener(this);

			return imageView;
		}

		@Override
		public void onClick(View view) {
			Intent imageIntent = new Intent(ProductActivity.this, ImageActivity.class);
			// The viewer gets every image URL of the current color plus the index of the tapped
			// page.
			imageIntent.putExtra(ImageActivity.EXTRA_IMAGES, getItems().toArray(new String[getCount()]));
			imageIntent.putExtra(ImageActivity.EXTRA_IMAGE_INDEX, (Integer)view.getTag());
			startActivity(imageIntent);
		}
	}
}
