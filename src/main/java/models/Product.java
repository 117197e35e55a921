/*
 * Holds a plan's SKU and whole price; the purchase screen divides the price by the plan's months
 * to get a per-month figure.
 */
package models;

/**
 * A subscription plan: its store SKU and its whole price in tomans.
 */
public final class Product {
    private String sku;
    private int price;

    public final String getSku() {
        return this.sku;
    }

    public final int getPrice() {
        return this.price;
    }
}
