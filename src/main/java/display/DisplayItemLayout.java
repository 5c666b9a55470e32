/*
 * Callers need only display(); how each entry draws itself is up to the implementation.
 */
package display;

/**
 * One entry of a product's "payment_display" list, as a view that shows itself once bound.
 */
public interface DisplayItemLayout {
    void display();
}
