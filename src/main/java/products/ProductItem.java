/*
 * Pairs a ticket product with an item count; both are fixed at construction.
 */
package products;

import results.TicketProduct;

/**
 * One product of a purchase with the number of its items.
 */
public class ProductItem {
    private final TicketProduct product;
    private final int count;

    public ProductItem(TicketProduct product, int count) {
        this.product = product;
        this.count = count;
    }
}
