/*
 * Stand-in for Google Analytics v2's e-commerce Transaction, with its Builder and its Item, which this
 * build cannot have.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Models an e-commerce order: Builder takes the order id and the total cost in micros, its setters
 * add the optional fields, and build copies them into a Transaction, whose addItem appends Items
 * built the same way by Item.Builder.
 */
public class Transaction {
	final String orderId, affiliation, currency;
	final long totalCostMicros, taxMicros, shippingMicros;
	final List<Item> items = new ArrayList<Item>();

	Transaction(Builder b) {
		orderId = b.orderId;
		affiliation = b.affiliation;
		currency = b.currency;
		totalCostMicros = b.totalCostMicros;
		taxMicros = b.taxMicros;
		shippingMicros = b.shippingMicros;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	@Override
	public String toString() {
		return orderId + " " + affiliation + " " + totalCostMicros + " " + currency + " " + items;
	}

	public static class Builder {
		final String orderId;
		final long totalCostMicros;
		String affiliation, currency;
		long taxMicros, shippingMicros;

		public Builder(String orderId, long totalCostMicros) {
			this.orderId = orderId;
			this.totalCostMicros = totalCostMicros;
		}

		public Builder setAffiliation(String affiliation) {
			this.affiliation = affiliation;
			return this;
		}

		public Builder setTotalTaxInMicros(long taxMicros) {
			this.taxMicros = taxMicros;
			return this;
		}

		public Builder setShippingCostInMicros(long shippingMicros) {
			this.shippingMicros = shippingMicros;
			return this;
		}

		public Builder setCurrencyCode(String currency) {
			this.currency = currency;
			return this;
		}

		public Transaction build() {
			return new Transaction(this);
		}
	}

	public static class Item {
		final String sku, name, category;
		final long priceMicros, quantity;

		Item(Builder b) {
			sku = b.sku;
			name = b.name;
			category = b.category;
			priceMicros = b.priceMicros;
			quantity = b.quantity;
		}

		@Override
		public String toString() {
			return sku + " " + name + " x" + quantity;
		}

		public static class Builder {
			final String sku, name;
			final long priceMicros, quantity;
			String category;

			public Builder(String sku, String name, long priceMicros, long quantity) {
				this.sku = sku;
				this.name = name;
				this.priceMicros = priceMicros;
				this.quantity = quantity;
			}

			public Builder setProductCategory(String category) {
				this.category = category;
				return this;
			}

			public Item build() {
				return new Item(this);
			}
		}
	}
}
