package obvatia.models.customer;

/**
 * The rows of the pay-by customer search: customers, with the columns of the customer search.
 */
public class PayByCustomerTableModel extends CustomerTableModel {
}
