/*
 * Sends Google Analytics hits through one lazily created tracker that every logging method shares.
 * Only getDefaultTracker is synchronized; the logging methods set fields on the shared tracker,
 * such as the screen name and currency, which persist into later hits.
 */
package com.prilefen.board_game.engine;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsManager
{
	private static Tracker gaTracker = null;

	public synchronized static Tracker getDefaultTracker()
	{
		// Built from gold._staticInstance on first use and reused for all later calls.
		if (gaTracker == null)
			gaTracker = GoogleAnalytics.getInstance(gold._staticInstance).newTracker("UA-XXXXXXXX-X");

		return gaTracker;
	}

	public static void logEvent(String category, String name, String label, long val)
	{
		Tracker gaTracker = getDefaultTracker();
		gaTracker.send(new HitBuilders.EventBuilder().setCategory(category)
				.setAction(name)
				.setLabel(label)
				.setValue(val)
				.build());
	}

	public static void logScreen(String name)
	{
		Tracker gaTracker = getDefaultTracker();
		// The screen name stays set on the tracker, so later event and timing hits also carry it
		// until another screen is logged.
		gaTracker.setScreenName(name);
		gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static void logSocial(String network, String action, String target)
	{
		Tracker gaTracker = getDefaultTracker();
		gaTracker.send(new HitBuilders.SocialBuilder().setNetwork(network)
				.setAction(action)
				.setTarget(target)
				.build());
	}

	public static void logTiming(String category, long loadTime, String name, String label)
	{
		Tracker gaTracker = getDefaultTracker();
		gaTracker.send(new HitBuilders.TimingBuilder().setCategory(category)
				.setValue(loadTime)
				.setVariable(name)
				.setLabel(label)
				.build());
	}

	/**
	 * Sends a transaction hit and an item hit that share one transaction id. Revenue is the unit
	 * price with zero tax and shipping, so quantity 3 at price 1.99 still records revenue 1.99.
	 */
	public static void logStoreTransactions(String transactionId, String productName, String productSKU, String productCategory, long quantity, double price, String currencyCode)
	{
		//Build a transaction
		HitBuilders.TransactionBuilder ga_transaction = new HitBuilders.TransactionBuilder();
		ga_transaction.setTransactionId(transactionId)
			.setAffiliation("In-app Store")
			.setCurrencyCode(currencyCode)
			.setRevenue(price)
			.setTax(0.0)
			.setShipping(0.0);

		//Build a transaction item
		HitBuilders.ItemBuilder ga_item = new HitBuilders.ItemBuilder();
		ga_item.setTransactionId(transactionId)
			.setName(productName)
			.setSku(productSKU)
			.setPrice(price)
			.setCategory(productCategory)
			.setCurrencyCode(currencyCode)
			.setQuantity(quantity);

        // Set on the tracker itself, so the currency also applies to later hits.
        getDefaultTracker().set("&cu", currencyCode);

		Tracker gaTracker = getDefaultTracker();
		// Leaves "transaction" as the tracker's screen name for later hits.
		gaTracker.setScreenName("transaction");

		gaTracker.send(ga_transaction.build());
		gaTracker.send(ga_item.build());
	}
}
