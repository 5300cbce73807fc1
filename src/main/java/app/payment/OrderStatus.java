package app.payment;

/**
 * The error reply of an order query.
 */
public class OrderStatus {
}
