/*
 * Runs the app's main screen: a navigation drawer beside a tabbed pager of channels, both fed by a
 * chain of loaders keyed by numeric ids. After creation it loads the configuration (100). The
 * first successful config load starts reminders (125) and then either a user load (102), when a
 * session token is stored but no user is logged in, or the channels load (105) directly; a loaded
 * user also leads to the channels load. Loaded channels fill the pager and rebuild the drawer, and
 * a search filters load (107) adds categories to the drawer. While resumed, a handler message
 * refreshes the visible channel (106) every 60 seconds, and each refresh also reloads the config.
 * Retry, close, rate, login and reminder events arrive through the event bus and either restart a
 * loader, finish the activity or update stored properties.
 */
package com.gallafen.app.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.pelderix.android.util.DeviceUtils;
import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.domain.Channel;
import com.gallafen.app.domain.Config;
import com.gallafen.app.domain.EventReminder;
import com.gallafen.app.domain.SearchCategory;
import com.gallafen.app.domain.SearchFilters;
import com.gallafen.app.domain.User;
import com.gallafen.app.event.DialogRateEvent;
import com.gallafen.app.event.ReminderSetEvent;
import com.gallafen.app.event.RemindersLoadEvent;
import com.gallafen.app.event.UserLoggedChangeEvent;
import com.gallafen.app.exception.UnauthorisedWebServiceException;
import com.gallafen.app.fragment.MainChannelViewFragment;
import com.gallafen.app.fragment.RateDialogFragment;
import com.gallafen.app.service.GCMIntentService;
import com.gallafen.app.service.PropertiesService;
import com.gallafen.app.task.ChannelLoader;
import com.gallafen.app.task.ChannelsLoader;
import com.gallafen.app.task.ConfigLoader;
import com.gallafen.app.task.EventReminderLoader;
import com.gallafen.app.task.FavoritesLoader;
import com.gallafen.app.task.SearchFiltersLoader;
import com.gallafen.app.task.UserLoader;
import com.gallafen.app.task.WebServiceTaskLoader;
import com.gallafen.app.util.EntityUtils;
import com.nanigans.android.sdk.NanigansEventManager;
import com.newrelic.agent.android.NewRelic;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.WordUtils;

public class MainActivity extends BaseCartActivity {
	
	
	/**
	 * Message `what` code for the periodic refresh of the visible channel. It is handled in
	 * handleMessage and cleared in onPause and onDestroy.
	 */
	private static final int MESSAGE_UPDATE_CHANNEL = 10001;
	
	/**
	 * Delay in milliseconds (60 000) between refreshes of the visible channel, counted from the
	 * last success, failure or page change.
	 */
	private static final int CHANNEL_UPDATE_INTERVAL = 60 * 1000;
	
	
	
	/**
	 * Pager adapter holding the channel array. Its items array is also read when the drawer is
	 * rebuilt and when the refresh picks the current channel id.
	 */
	private ChannelAdapter channelsAdapter;
	private ViewPager channelsView;
	private SmartTabLayout tabsView;
	
	private DrawerLayout drawerView;
	private ActionBarDrawerToggle drawerToggle;
	private NavigationAdapter navigationAdapter;
	
	private ArrayList<SearchCategory> categories;
	/**
	 * Stays true until the first non-empty channel list arrives, so the tab strip is bound to the
	 * pager only once.
	 */
	private boolean shouldAttachChannelsAdapter = true;
	/**
	 * Null until the reminders loader (125) delivers, and reset to null while a reload started by
	 * onReminderSet is running.
	 */
	private List<EventReminder> reminders;
	private boolean configLoaded = false;
	
	
	
	
	/**
	 * New Relic is started before super.onCreate, so the agent is running before anything the
	 * superclass does during creation.
	 */
	@Override
	protected void onCreate(Bundle savedState) {
		
		// Initialize New Relic
		NewRelic.withApplicationToken(getString(R.string.newrelic_app_token)).start(getApplication());
		
		super.onCreate(savedState);
		
	}

	
	
	@Override
	protected void initContentView(Bundle savedState) {
		
		// Set layout
		setContentView(R.layout.main);
		
		// Register for events
		EventBus.register(this);
		
		// Initialize layout
		drawerView = (DrawerLayout) findViewById(R.id.main_drawer);
		
		// Both description resource ids are 0. The toggle is also the drawer listener, so the
		// action bar indicator follows the drawer as it opens and closes.
		drawerToggle = new ActionBarDrawerToggle(this, drawerView, 0, 0);
		drawerView.setDrawerListener(drawerToggle);
		
		ListView navigationListView = (ListView) findViewById(R.id.main_navigation);
		navigationListView.setAdapter(navigationAdapter = new NavigationAdapter());
		// A tap selects the drawer entry, then closes the drawer. Title rows report isEnabled
		// false in NavigationAdapter, so a ListView does not deliver clicks for them.
		navigationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				NavigationItem item = (NavigationItem) parent.getItemAtPosition(position);
				onNavigationItemClick(item);
				
				drawerView.closeDrawer(Gravity.START);
				
			}
			
		});
		
		channelsView = (ViewPager) findViewById(R.id.main_channel_content);
		channelsView.setAdapter(channelsAdapter = new ChannelAdapter(getSupportFragmentManager()));
		
		tabsView = (SmartTabLayout) findViewById(R.id.main_channels);
		
		// Each page change restarts the 60-second refresh countdown for the new page, drops the
		// channels loader (105) and moves the drawer highlight to the new channel. The position
		// indexes channelsAdapter.items directly, so the pager and the array must stay in step.
		tabsView.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				handler.removeMessages(MESSAGE_UPDATE_CHANNEL);
				handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_CHANNEL, CHANNEL_UPDATE_INTERVAL);
				
				getSupportLoaderManager().destroyLoader(105); // channels loader
				
				navigationAdapter.selectChannel(channelsAdapter.items[position].id);
				
			}
			
		});
		
		// Runs before any channels or categories are loaded. The drawer then holds only the static
		// "more", help and legal rows, and the account panel shows the login state.
		updateNavigationItems();
		
		// Nanigans SDK initialize
        NanigansEventManager.getInstance().onActivityCreate(getApplicationContext(), getString(R.string.facebook_app_id), getResources().getInteger(R.integer.nanigans_app_id));

        // Track app open event
        NanigansEventManager.getInstance().trackAppLaunch();
		
	}
	
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		
		// syncState sets the drawer indicator to match the drawer's state after any restore. The
		// config request (100) then starts the whole loader chain.
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
		
		// Load app configuration
		requestActionWithInternet(100, null);
		
		// GCM
		startService(new Intent(this, GCMIntentService.class));
		
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		handler.removeMessages(MESSAGE_UPDATE_CHANNEL);
		
	}
	
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		
		// Each resume re-checks the order banner and the rate prompt, starts an immediate channel
		// refresh and, for a logged-in user, shows the favorites counter or loads it (110).
		super.onResume();
		
		// Check if we had completed order
		if(PropertiesService.getInstance().hasCompletedNotConfirmedOrder()) {
			
			findViewById(R.id.main_order_confirmation).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.main_order_confirmation_num)).setText("#" + PropertiesService.getInstance().getLastCompletedOrderId());
			
		}
		
		// Check if rate is required
		if(PropertiesService.getInstance().isRateAppRequired() && getSupportFragmentManager().findFragmentByTag("rateApp") == null) {
			// The "rateApp" tag lookup above keeps repeated resumes from stacking a second rate
			// dialog. Id 150 is the id matched later in onDialogRate and onDialogClose.
			RateDialogFragment.createDialog(150).show(getSupportFragmentManager(), "rateApp");
		}
		
		// reload channel to present up to date information
		handler.sendEmptyMessage(MESSAGE_UPDATE_CHANNEL);
		
		if(App.getSession().isUserLogged()) {
			
			if(App.getSession().isFavoritesLoaded()) {
				onFavoritesLoaded();
			} else {
				requestLoaderActionWithOptionalInternet(110, null); // initialize favorites counter
			}
			
		}
		
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		EventBus.unregister(this);
		handler.removeMessages(MESSAGE_UPDATE_CHANNEL);
		
		GCMRegistrar.onDestroy(getApplicationContext());
		
		// Release Nanigans SDK
		NanigansEventManager.getInstance().onDestroy();
		
	}
	
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
		
	}
	
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
		
	}
	
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onConfigureActionBar(ActionBar actionBar) {
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		
	}
	
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected SearchView createSearchMenuView() {
		
		SearchView view = super.createSearchMenuView();
		
		// On main activity search view takes more space
		view.setMaxWidth(Math.round(getResources().getDisplayMetrics().widthPixels * 0.7F));
		
		// Set proper parameters for search view
		view.setIconifiedByDefault(false);
		view.setIconified(false);
		view.clearFocus();
		
		return view;
		
	}
	
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean handleMessage(Message msg) {
		
		// Only MESSAGE_UPDATE_CHANNEL is handled here; every other message goes to the superclass,
		// and its return value is passed on.
		boolean handled = true;
		
		switch(msg.what) {
			
			case MESSAGE_UPDATE_CHANNEL: {
				
				if(isActivityValid()) {
					
					// No refresh runs and none is rescheduled while no channels are loaded. The
					// chain starts again from onResume or a page change.
					if(channelsAdapter.getCount() > 0) {
						
						// With internet, loader 106 fetches the channel under the pager's current
						// index; its result reschedules the next refresh. Without internet, the
						// check repeats after 30 000 ms instead of the full interval.
						if(isInternetAvailable()) {

							// Request update for the channel
							getSupportLoaderManager().restartLoader(106, ChannelLoader.createArguments(channelsAdapter.items[channelsView.getCurrentItem()].id), this);
							
						} else {
							
							// Update after 30 seconds
							handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_CHANNEL, 30 * 1000);
							
						}
						
					}
					
				}
				
				break;
			}
			
			default: {
				handled = super.handleMessage(msg);
				break;
			}
			
		}
		
		return handled;
		
	}

	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void applyWindowAnimation(boolean open) {
		
		// No window animation on the main screen
		
	}
	
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onInternetAvailable(int loaderId, Bundle args) {
		
		// The cases for 100, 102 and 105 have no break. They show the preloader and then fall into
		// the favorites case, so all four restart their loader, but favorites (110) runs without a
		// preloader. Other ids are ignored.
		switch(loaderId) {
			
			case 100: // config
			case 102: // user
			case 105: { // channels
				
				// Display preloader
				showPreloader();
				
			}
			case 110: { // favorites
				
				getSupportLoaderManager().restartLoader(loaderId, args, this);
				break;
				
			}
			
		}
		
	}
	
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onInternetRequestCancel(int loaderId, Bundle args) {
		
		// Cancelling the internet prompt for config or user ends the activity. For channels it
		// ends only when the pager is still empty, so an already loaded screen stays usable
		// offline.
		switch(loaderId) {
			
			case 100: // config
			case 102: { // user
				finish();
				break;
			}
			
			case 105: { // channels
				
				if(channelsAdapter.getCount() == 0) {
					finish();
				}
				
				break;
				
			}
			
		}
		
	}

	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		
		// Maps each loader id used in this activity to its WebServiceTaskLoader subclass. An id
		// not listed here throws IllegalArgumentException.
		WebServiceTaskLoader loader;
		
		switch(id) {
			
			case 100: {
				loader = new ConfigLoader(this, args);
				break;
			}
			
			case 102: {
				loader = new UserLoader(this, args);
				break;
			}
			
			case 105: {
				loader = new ChannelsLoader(this, args);
				break;
			}
			
			case 106: {
				loader = new ChannelLoader(this, args);
				break;
			}
			
			case 110: {
				loader = new FavoritesLoader(this, args);
				break;
			}
			
			case 107: {
				loader = new SearchFiltersLoader(this, args);
				break;
			}
			
			case 125: {
				loader = new EventReminderLoader(this, args);
				break;
			}
			
			default: {
				throw new IllegalArgumentException("Unsupported loader: " + id);
			}
			
		}
		
		return loader;
		
	}

	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLoadFinished(Loader<TaskLoaderResult> loader, TaskLoaderResult response) {
		
		// The preloader is hidden for every loader except the channel refresh (106) and reminders
		// (125). These two run in the background and never show it.
		int loaderId = loader.getId();
		
		// We handle preloaders (not for channel update and reminders)
		if(loaderId != 106 && loaderId != 125) {
			hidePreloader();
		}
		
		// Results that arrive when isActivityValid is false are dropped, including failures.
		if(isActivityValid()) {
			
			// Process response
			if(response.isSuccess()) {
				
				// Handle specific loaders
				switch(loaderId) {
					
					case 100: { // config
						onConfigLoaded((Config)response.getData());
						break;
					}
					
					// Loader 102 is destroyed once its result is used, so its data is not kept or
					// delivered again.
					case 102: { // user
						onUserLoaded((User)response.getData());
						getSupportLoaderManager().destroyLoader(loaderId);
						break;
					}
					
					case 105: { // channels
						onChannelsLoaded((Channel[])response.getData());
						break;
					}
					
					case 106: { // channel
						onChannelUpdated((Channel)response.getData());
						break;
					}
					
					case 110: { // favorites
						onFavoritesLoaded();
						break;
					}
					
					case 107: { // search filters
						onCategoriesLoaded((SearchFilters)response.getData());
						break;
					}
					
					case 125: { // event reminders
						onRemindersLoaded((List<EventReminder>)response.getData());
						break;
					}
					
				}
				
			} else {
				
				// Handle errors
				switch(loaderId) {
					
					// The failed channels loader is dropped, then the error goes to
					// processLoaderError. Retry and close for id 105 are handled in onDialogRetry
					// and onDialogClose.
					case 105: { // channels
						getSupportLoaderManager().destroyLoader(loaderId);
						processLoaderError((WebServiceTaskLoader)loader, response);
						break;
					}
					
					// A failed refresh shows nothing to the user. It only schedules the next
					// attempt one full interval later.
					case 106: { // channel
						
						// Re-schedule update
						handler.removeMessages(MESSAGE_UPDATE_CHANNEL);
						handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_CHANNEL, CHANNEL_UPDATE_INTERVAL);
						
						break;
					}
					
					// An unauthorised response clears the stored token and continues as a
					// signed-out user by loading channels (105). With or without that branch,
					// control then falls through to the shared break of the favorites and
					// reminders cases.
					case 102: { // user
						
						if(response.getError() instanceof UnauthorisedWebServiceException) {
							
							// We should display information for unauthorized customer
							showToast(R.string.main_session_expired, Toast.LENGTH_SHORT);
							
							// Remove invalid token from properties
							PropertiesService.getInstance().removeSessionToken();
							
							// Load channels now as normal activity
							onInternetAvailable(105, null);
							
						}
						
					}
					
					case 110: // favorites
					case 125: { // event reminders, error is ignored
						break;
					}
					
					// Only config (100) and search filters (107) reach this default error path.
					default: {
						processLoaderError((WebServiceTaskLoader)loader, response);
						break;
					}
					
				}
				
			}
			
		}
		
	}

	
	
	/**
	 * Method for retrying failed request when user taps "Retry" in alert dialog.
	 */
	@Subscribe
	public void onDialogRetry(DialogRetryEvent event) {
		
		// Retries are handled only for ids 100, 102, 105 and 110. The first three show the
		// preloader and then fall into the favorites case, which marks the id as supported. The
		// loader restarts with the arguments carried by the event.
		if(event.match(this)) {
			
			boolean isSupported = false;
			
			// Process loaders
			switch(event.getId()) {
				
				case 100: // config
				case 102: // user
				case 105: { // channels
					
					isSupported = true;
					showPreloader();
					
				}
				case 110: { // favorites
					
					isSupported = true;
					break;
					
				}
				
			}
			
			if(isSupported) {
				getSupportLoaderManager().restartLoader(event.getId(), event.getArguments(), this);
			}
			
		}
		
	}
	
	
	
	/**
	 * Method for closing activity when request failed and dialog is closed. 
	 */
	@Subscribe
	public void onDialogClose(DialogCloseEvent event) {
		
		// Closing an error dialog ends the activity for config, and for channels when the pager is
		// still empty. For user, the session token is dropped and channels load as for a
		// signed-out user. For the rate dialog (150), the prompt is postponed.
		if(event.match(this)) {
			
			switch(event.getId()) {
			
				
				case 100: { // config
					
					// We cannot continue
					finish();
					
					break;
				}
				
				case 102: { // user
					
					// We should remove session data and as normal user load channels
					PropertiesService.getInstance().removeSessionToken();
					requestLoaderActionWithOptionalInternet(105, null);
					
					break;
				}
				
				case 105: { // channels
					
					// If channels has not loaded then we should finish activity
					if(channelsAdapter.getCount() == 0) {
						finish();
					}
					
					break;
				}
				
				case 150: { // rate dialog
					
					// Set that rate should be shown later
					PropertiesService.getInstance().setRateAppLater();
					break;
					
				}
				
			}
			
		}
		
	}
	
	
	
	@Subscribe
	public void onDialogRate(DialogRateEvent event) {
		
		// Either answer marks the rate prompt as answered. Accept opens the app's store page; the
		// market resource is upper-cased and passed to Market.valueOf, so it must match a constant
		// name or valueOf throws.
		if(event.match(this, 150)) {
			
			// Mark that rate dialog was answered
			PropertiesService.getInstance().setRateAppAccepted();
			
			// Rate confirm
			if(event.accept) {
				
				// Open app link in the configured market
				DeviceUtils.openAppLink(this, DeviceUtils.Market.valueOf(getString(R.string.app_market).toUpperCase()));
				
			} else {
				
				// Feedback
				try {
					
					StringBuilder s = new StringBuilder(128);
					// The result is a mailto: URI built from the contact address resource and
					// opened with ACTION_VIEW. Any exception, such as no app handling the intent,
					// is shown as a short toast.
					s.append("mailto:").append(getString(R.string.site_contact_email));
					
					startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(s.toString())));
					
				} catch(Exception e) {
					showToast(e.getMessage(), Toast.LENGTH_SHORT);
				}
				
			}
			
		}
		
	}
	
	
	
	/**
	 * Handle when user logs in and out to update panel
	 */
	@Subscribe
	public void onUserLoggedChange(UserLoggedChangeEvent event) {
		
		// Update navigation
		updateNavigationItems();
		
		// Check if we had completed order
		findViewById(R.id.main_order_confirmation).setVisibility(View.GONE);
		
		// The banner is hidden first and then shown again only while a completed order is still
		// unconfirmed, so a logout or login never leaves a stale banner.
		if(PropertiesService.getInstance().hasCompletedNotConfirmedOrder()) {
			
			findViewById(R.id.main_order_confirmation).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.main_order_confirmation_num)).setText("#" + PropertiesService.getInstance().getLastCompletedOrderId());
			
		}
        
	}
	
	
	
	/**
	 * Reminders become null while the reload runs, so getReminders returns null until loader 125
	 * delivers again.
	 */
	@Subscribe
	public void onReminderSet(ReminderSetEvent event) {
		
		// Load reminders
		reminders = null;
		getSupportLoaderManager().restartLoader(125, null, this);
		
	}
	
	
	
	/**
	 * Returns the last delivered reminder list, or null before the first load and during a reload.
	 */
	public List<EventReminder> getReminders() {
		return reminders;
	}

	
	
	/**
	 * Login button click handler
	 */
	public void onLoginClick(View view) {
		
		// The drawer is closed before the new screen starts, so it is closed when the user
		// returns.
		drawerView.closeDrawer(Gravity.START);
		startActivity(new Intent(this, LoginActivity.class));
		
	}
	
	
	
	/**
	 * Join button click handler
	 */
	public void onJoinClick(View view) {
		
		drawerView.closeDrawer(Gravity.START);
		startActivity(new Intent(this, JoinActivity.class));
		
	}
	
	
	
	/**
	 * Account click handler
	 */
	public void onAccountClick(View view) {
		
		drawerView.closeDrawer(Gravity.START);
		startActivity(new Intent(this, AccountActivity.class));
		
	}
	
	
	
	/**
	 * Orders link click handler
	 */
	public void onOrderManageClick(View view) {
		
		// Remove space for confirmation
		PropertiesService.getInstance().setConfirmCompletedOrder();
		// Opening the orders list counts as confirming the completed order, so the banner is
		// hidden and not shown again on resume.
		findViewById(R.id.main_order_confirmation).setVisibility(View.GONE);
		
		// Open orders
		startActivity(new Intent(this, OrdersActivity.class));
		
	}
	
	
	
	/**
	 * Order confirmation link click handler
	 */
	public void onOrderConfirmationCloseClick(View view) {
		
		// Mark that order should be not longer displayed
		PropertiesService.getInstance().setConfirmCompletedOrder();
		
		// Hide
		findViewById(R.id.main_order_confirmation).setVisibility(View.GONE);
		
	}
	
	
	
	/**
	 * The loaded user is not used here. A successful user load only moves the chain on to the
	 * channels load.
	 */
	private void onUserLoaded(User user) {
		
		// Load channels
		requestLoaderActionWithOptionalInternet(105, null);
		
	}
	
	
	
	/**
	 * With a custom page enabled and a URL set, the activity opens that page and finishes, so no
	 * further loads start. Otherwise, the first config result starts reminders (initLoader, 125)
	 * and either the user load or the channels load.
	 */
	private void onConfigLoaded(Config config) {
		
		// Check for custom landing page
		if(config.customPageEnabled && config.customPageUrl != null) {
			
			// Open custom page
			Intent intent = new Intent(this, WebPageActivity.class);
			intent.putExtra(WebPageActivity.EXTRA_URL, config.customPageUrl);
			
			startActivity(intent);
			finish();
			
		} else {
			
			// Only the first configuration load takes this branch. Later config reloads,
			// triggered after each channel update, skip it, so the reminder, user and channel
			// loads start only once per activity instance.
			if(!configLoaded) {
				
				configLoaded = true;
				
				// Load reminders
				getSupportLoaderManager().initLoader(125, null, this);
				
				// Check if user prev logged as customer and has valid session
				if(!App.getSession().isUserLogged() && PropertiesService.getInstance().getSessionToken() != null) {
					// A stored token with no logged-in user means the session is restored first
					// (102); the channels load (105) follows from onUserLoaded.
					requestActionWithInternet(102, null);
				} else {
					requestLoaderActionWithOptionalInternet(105, null);
				}
				
			}
			
		}
		
	}
	
	
	
	/**
	 * The list is stored for getReminders and also passed to handler.post wrapped in a
	 * RemindersLoadEvent.
	 */
	private void onRemindersLoaded(List<EventReminder> reminders) {
		
		// Store reminders
		this.reminders = reminders;
		
		// Notify that reminders are loaded
		handler.post(new RemindersLoadEvent(reminders));
		
	}
	
	
	
	/**
	 * Shows the favorites counter with the count held by the session. It is called both when
	 * loader 110 succeeds and when the session already has favorites loaded.
	 */
	private void onFavoritesLoaded() {
		
		TextView view = (TextView)findViewById(R.id.main_account_favorites);
		view.setVisibility(View.VISIBLE);
		view.setText(Integer.toString(App.getSession().getFavoritesCount()));
		
	}
	
	
	
	/**
	 * Only the category list is kept. Rebuilding the drawer adds a "categories" title row followed
	 * by one row per category.
	 */
	private void onCategoriesLoaded(SearchFilters filters) {
		
		categories = filters.categories; // we do not need other properties so add only categories
		updateNavigationItems();
		
	}
	
	
	
	/**
	 * Runs after each successful refresh of the current channel. It schedules the next refresh one
	 * interval (60 000 ms) ahead, replaces the channel in the pager and reloads the config. The
	 * config load leaves reminders and channels alone because onConfigLoaded only starts them
	 * on the first configuration load.
	 */
	private void onChannelUpdated(Channel channel) {
		
		// Request update of channel
		handler.removeMessages(MESSAGE_UPDATE_CHANNEL);
		handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_CHANNEL, CHANNEL_UPDATE_INTERVAL);
		
		// Destroy channels loader
		getSupportLoaderManager().destroyLoader(105);
		
		// Update adapter (forces channel update)
		channelsAdapter.updateChannel(channel);
		
		// Reload configuration
		getSupportLoaderManager().restartLoader(100, null, this);
		
	}
	
	
	
	/**
	 * Every channels result replaces the pager contents and rebuilds the drawer, so the "All"
	 * entry follows the new list. Attaching the tabs and highlighting the current channel happen
	 * only once, for the first non-empty list.
	 */
	private void onChannelsLoaded(Channel[] channels) {
		
		// Initialize view
		channelsAdapter.setChannels(channels);
		updateNavigationItems();
		
		// Attach adapter
		if(shouldAttachChannelsAdapter && channels.length > 0) {
			
			shouldAttachChannelsAdapter = false;
			
			// Attach view pager
			tabsView.setViewPager(channelsView);
			
			// Select channel
			navigationAdapter.selectChannel(channels[channelsView.getCurrentItem()].id);
			
		}
		
		// The filters load (107) is started whenever categories are still null, which covers the
		// first channels load and any later ones before filters arrive.
		if(categories == null) {
			
			// Request for filters that are used to display categories
			getSupportLoaderManager().initLoader(107, null, this);
			
		}
		
	}
	
	
	
	private void onNavigationItemClick(NavigationItem item) {
		
		// Tapping the entry that is already selected does nothing.
		if(item.selected == false) {
			
			// Handle navigation item selection
			if(item instanceof NavigationChannelItem) {
				
				// Select channel
				int channelId = ((NavigationChannelItem)item).channelId;
				// For example, channel id 7 stored at pager index 2 returns 2 and the pager moves
				// there. An id no longer in the list returns -1, and the pager stays where it is.
				int channelIndex = channelsAdapter.findChannelPosition(channelId);
				
				// Display channel
				if(channelIndex != -1) {
					channelsView.setCurrentItem(channelIndex);
				}
				
			} else if(item instanceof NavigationCategoryItem) {
				
				// Open activity
				Intent intent = new Intent(this, CategoryActivity.class);
				intent.putExtra(CategoryActivity.EXTRA_SEARCH_CATEGORY, ((NavigationCategoryItem)item).category);
				startActivity(intent);
				
			} else {
				
				// Other rows are matched by title resource. Only help and legal open screens;
				// title rows are disabled and never reach this point.
				switch(item.titleResId) {
					
					case R.string.main_navigation_item_help: {
						startActivity(new Intent(this, HelpActivity.class));
						break;
					}
					
					case R.string.main_navigation_item_legal: {
						startActivity(new Intent(this, LegalActivity.class));
						break;
					}
					
				}
				
			}
			
		}
		
	}
	
	
	
	/**
	 * Rebuilds the drawer list from scratch and keeps the highlight by UID. For example, when
	 * channel 7 is selected its UID "c7" is saved, and after the rebuild the new item for channel
	 * 7 is selected again. If that channel is gone, nothing is selected. The method is
	 * synchronized on the activity.
	 */
	private synchronized void updateNavigationItems() {
		
		// Save current selection
		String uid = navigationAdapter.getSelectionUID();
		
		// Re-fill
		navigationAdapter.items.clear();
		
		// Add "All" channel only
		for(Channel channel : channelsAdapter.items) {
			
			// Only the first channel whose name equals "all" (ignoring case) gets a drawer entry,
			// shown under the fixed "All" title.
			if(channel.name.equalsIgnoreCase("all")) {
				
				navigationAdapter.items.add(new NavigationChannelItem(R.string.main_navigation_item_all, channel.id));
				break;
				
			}
			
		}
		
		// Add categories
		if(categories != null && categories.size() > 0) {
			
			navigationAdapter.items.add(new NavigationItem(R.string.main_navigation_title_categories, false));
			
			for(SearchCategory category : categories) {
				navigationAdapter.items.add(new NavigationCategoryItem(category));
			}
			
		}
		
		// Add static items
		navigationAdapter.items.add(new NavigationItem(R.string.main_navigation_title_more, false));
		navigationAdapter.items.add(new NavigationItem(R.string.main_navigation_item_help, true));
		navigationAdapter.items.add(new NavigationItem(R.string.main_navigation_item_legal, true));
		
		// Restore selection
		navigationAdapter.setSelection(uid);
		
		// Initiate account menu
		boolean isUserLogged = App.getSession().isUserLogged();
		
		// The login panel and the account panel are shown in turn, depending on whether a user is
		// logged in.
		findViewById(R.id.main_login).setVisibility(isUserLogged ? View.GONE : View.VISIBLE);
		findViewById(R.id.main_account).setVisibility(isUserLogged ? View.VISIBLE : View.GONE);
		
		if(isUserLogged) {

			// Display account information
	        User user = App.getSession().getUser();
	        
	        ((TextView)findViewById(R.id.main_account_name)).setText(getString(R.string.main_navigation_account_name, user.firstName));
			((TextView)findViewById(R.id.main_account_credits)).setText(getString(R.string.main_navigation_account_credits, EntityUtils.getDisplayPrice(user.storeCredit)));
			
			boolean favoritesLoaded = App.getSession().isFavoritesLoaded();
			
			TextView view = (TextView)findViewById(R.id.main_account_favorites);
			view.setVisibility(favoritesLoaded ? View.VISIBLE : View.GONE);
			
			view.setText(Integer.toString(App.getSession().getFavoritesCount()));
			
			// The counter stays hidden until favorites are loaded. Loader 110 then shows it
			// through onFavoritesLoaded.
			if(!favoritesLoaded) {
				requestLoaderActionWithOptionalInternet(110, null); // initialize favorites counter
			}
			
		}
		
	}
	
	

	/**
	 * One drawer row. It is titled either by a string resource or by a literal text, and `enabled`
	 * separates tappable rows from title rows.
	 */
	private static class NavigationItem {
		
		private final int titleResId;
		private final String titleValue;
		private final boolean enabled;
		
		/**
		 * Highlight state. It is changed only by NavigationAdapter.selectChannel and setSelection.
		 */
		private boolean selected;
		
		
		
		/**
		 * Resource-titled row. Title rows pass enabled false; help, legal and channel rows pass
		 * true.
		 */
		private NavigationItem(int titleResId, boolean enabled) {
			
			this.titleResId = titleResId;
			this.titleValue = null;
			
			this.enabled = enabled;
			
		}
		
		
		
		/**
		 * Text-titled row with no resource (titleResId 0). It is always tappable and is used for
		 * category names.
		 */
		private NavigationItem(String titleValue) {
			
			this.titleResId = 0;
			this.titleValue = titleValue;
			
			this.enabled = true;
			
		}
		
		
		
		/**
		 * Builds a key used to restore the selection across rebuilds. A resource row gives "ns"
		 * plus the resource id, and a text row gives "nv" plus the text's hashCode, so a category
		 * named "shoes" gives "nv" followed by "shoes".hashCode().
		 */
		public String getUID() {
			
			StringBuilder s = new StringBuilder(32);
			s.append("n");
			
			if(titleResId != 0) {
				s.append("s").append(titleResId);
			}
			
			if(titleValue != null) {
				s.append("v").append(titleValue.hashCode());
			}
			
			return s.toString();
			
		}
		
		
		
	}
	
	
	
	/**
	 * Drawer row that points at a pager channel by id.
	 */
	private static class NavigationChannelItem extends NavigationItem {
		
		
		private int channelId;
	
	
	
		public NavigationChannelItem(int titleResId, int channelId) {
			
			super(titleResId, true);
			this.channelId = channelId;
			
		}
		
		
		
		/**
		 * The key depends only on the channel id (for example "c7" for id 7), so the highlight
		 * survives a rebuild even when the row object is new.
		 */
		@Override
		public String getUID() {

			StringBuilder s = new StringBuilder(32);
			s.append("c").append(channelId);
			
			return s.toString();
			
		}
		
		
		
	}

	
	
	private static class NavigationCategoryItem extends NavigationItem {
	
		
		private final SearchCategory category;
		
		
		
		public NavigationCategoryItem(SearchCategory category) {
			
			// The category name becomes the row text, and the category itself is passed to
			// CategoryActivity on tap.
			super(category.name);
			this.category = category;
			
		}
		
		
		
	}
	

	
	private class NavigationAdapter extends BaseAdapter {
		
		
		/**
		 * Cleared and refilled in place by updateNavigationItems; the adapter reads it on every
		 * call.
		 */
		private final ArrayList<NavigationItem> items = new ArrayList<NavigationItem>(16);
		
		
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getCount() {
			return items.size();
		}

		
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public NavigationItem getItem(int position) {
			return items.get(position);
		}

		
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public long getItemId(int position) {
			// Row ids come from the title resource, so every category row reports id 0.
			return items.get(position).titleResId;
		}

		
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the list consult isEnabled per row, which keeps title rows
			// from being tapped.
			return false;
		}
		
		
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isEnabled(int position) {
			return items.get(position).enabled;
		}

		
		
		/**
		 * Returns the key of the first selected row, or null when none is selected.
		 */
		public String getSelectionUID() {
			
			for(NavigationItem item : items) {
				
				if(item.selected) {
					return item.getUID();
				}
				
			}
			
			return null;
			
		}
		
		
		
		/**
		 * Clears every highlight and then highlights each channel row whose id matches. Category,
		 * help and legal rows end up unselected.
		 */
		public void selectChannel(int channelId) {
			
			for(NavigationItem item : items) {
				
				item.selected = false;
				
				if(item instanceof NavigationChannelItem) {
					item.selected = (((NavigationChannelItem)item).channelId == channelId);
				}
				
			}
			
			notifyDataSetChanged();
			
		}
		
		
		
		/**
		 * A null key clears every highlight.
		 */
		public void setSelection(String uid) {
			
			for(NavigationItem item : items) {
				item.selected = (uid != null && item.getUID().equals(uid));
			}
			
			notifyDataSetChanged();
			
		}
		
		
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getItemViewType(int position) {
			
			// View type 0 is a tappable row and 1 is a title row. Together with a type count of 2,
			// this means a recycled view always comes from the matching layout.
			NavigationItem item = items.get(position);
			return item.enabled ? 0 : 1;
			
		}
		

		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			NavigationItem item = items.get(position);
			
			// A view is inflated only when there is none to recycle. The view type keeps recycled
			// views on the layout that matches the row.
			if(view == null) {
				
				if(item.enabled) {
					view = getLayoutInflater().inflate(R.layout.main_navigation_item, parent, false);
				} else {
					view = getLayoutInflater().inflate(R.layout.main_navigation_title, parent, false);
				}
				
			}
			
			TextView textView = (TextView)view.findViewById(android.R.id.text1);
			
			// Display name
			if(item.titleResId != 0) {
				
				if(item.titleValue != null) {
					textView.setText(getString(item.titleResId, item.titleValue));
				} else {
					textView.setText(item.titleResId);
				}
				
			} else {
				
				// Category names are shown word-capitalized, so "HOME decor" is displayed as "Home
				// Decor".
				textView.setText(WordUtils.capitalizeFully(item.titleValue));
				
			}
			
			// Display state
			if(item.enabled) {
				// Only tappable rows have the active marker. Title rows skip this step.
				view.findViewById(R.id.main_navigation_item_active).setVisibility(item.selected ? View.VISIBLE : View.GONE);
			}
			
			return view;
			
		}
		
		
		
	}
	
	
	
	/**
	 * Pager adapter over the channel array. Each page is a MainChannelViewFragment built from the
	 * channel at that index.
	 */
	private static class ChannelAdapter extends FragmentStatePagerAdapter {

		
		/**
		 * Starts as an empty array, so getCount is 0 and the loops in this class and in
		 * updateNavigationItems work before any channels arrive.
		 */
		private Channel[] items = new Channel[0];
		
		
		
		public ChannelAdapter(FragmentManager fm) {
			super(fm);
		}
		
		
		
		/**
		 * Linear search by id. Returns -1 when no channel has that id.
		 */
		public int findChannelPosition(int channelId) {
			
			for(int i = 0; i < items.length; i ++) {
				
				if(items[i].id == channelId) {
					return i;
				}
				
			}
			
			return -1;
			
		}
		
		
		
		/**
		 * The new array is used as given. notifyDataSetChanged, together with POSITION_NONE,
		 * rebuilds every page.
		 */
		public void setChannels(Channel[] items) {
			
			this.items = items;
			notifyDataSetChanged();
			
		}
		
		
		
		/**
		 * Replaces the first channel with the same id and refreshes the pages. A channel whose id
		 * is not present is ignored without any refresh.
		 */
		public void updateChannel(Channel item) {
			
			for(int i = 0; i < items.length; i ++) {
				
				if(items[i].id == item.id) {
					
					items[i] = item;
					notifyDataSetChanged();
					
					break;
					
				}
				
			}

			
		}
		
		
		
		@Override
		public CharSequence getPageTitle(int position) {
			
			// Tab titles are the channel names in upper case.
			return items[position].name.toUpperCase();
			
		}

		
		
		@Override
		public Fragment getItem(int position) {
			return MainChannelViewFragment.createInstance(items[position]);
		}

		
		
		/**
		 * Every page is rebuilt on notifyDataSetChanged, so an updated channel reaches its page.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		
		
		@Override
		public int getCount() {
			return items.length;
		}

		
		
	}
	

	
}
