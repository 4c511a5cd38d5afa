/* Stand-in for Google Analytics v4's HitBuilders: build hit maps keyed by Measurement Protocol parameters. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders that collect hit parameters in a map keyed by Measurement Protocol names, with the hit
 * type put under &t at construction; build returns a copy, so later set calls do not change maps
 * already built.
 */
public class HitBuilders
{
	protected static class HitBuilder<T extends HitBuilder<T>>
	{
		private final Map<String, String> map = new HashMap<String, String>();

		HitBuilder(String hitType)
		{
			map.put("&t", hitType);
		}

		@SuppressWarnings("unchecked")
		public final T set(String name, String value)
		{
			map.put(name, value);
			return (T) this;
		}

		public Map<String, String> build()
		{
			return new HashMap<String, String>(map);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder>
	{
		public AppViewBuilder()
		{
			super("screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder>
	{
		public EventBuilder()
		{
			super("event");
		}

		public EventBuilder setCategory(String category)
		{
			return set("&ec", category);
		}

		public EventBuilder setAction(String action)
		{
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label)
		{
			return set("&el", label);
		}
	}

	public static class TransactionBuilder extends HitBuilder<TransactionBuilder>
	{
		public TransactionBuilder()
		{
			super("transaction");
		}

		public TransactionBuilder setTransactionId(String transactionId)
		{
			return set("&ti", transactionId);
		}

		public TransactionBuilder setAffiliation(String affiliation)
		{
			return set("&ta", affiliation);
		}

		public TransactionBuilder setRevenue(double revenue)
		{
			return set("&tr", Double.toString(revenue));
		}

		public TransactionBuilder setTax(double tax)
		{
			return set("&tt", Double.toString(tax));
		}

		public TransactionBuilder setShipping(double shipping)
		{
			return set("&ts", Double.toString(shipping));
		}

		public TransactionBuilder setCurrencyCode(String currencyCode)
		{
			return set("&cu", currencyCode);
		}
	}

	public static class ItemBuilder extends HitBuilder<ItemBuilder>
	{
		public ItemBuilder()
		{
			super("item");
		}

		public ItemBuilder setTransactionId(String transactionId)
		{
			return set("&ti", transactionId);
		}

		public ItemBuilder setName(String name)
		{
			return set("&in", name);
		}

		public ItemBuilder setSku(String sku)
		{
			return set("&ic", sku);
		}

		public ItemBuilder setCategory(String category)
		{
			return set("&iv", category);
		}

		public ItemBuilder setPrice(double price)
		{
			return set("&ip", Double.toString(price));
		}

		public ItemBuilder setQuantity(long quantity)
		{
			return set("&iq", Long.toString(quantity));
		}

		public ItemBuilder setCurrencyCode(String currencyCode)
		{
			return set("&cu", currencyCode);
		}
	}
}
