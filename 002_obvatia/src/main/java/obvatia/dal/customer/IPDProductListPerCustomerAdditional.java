package obvatia.dal.customer;

/**
 * Data access of persistent objects, implemented by ProductListPerCustomerPDAdditional.
 */
public interface IPDProductListPerCustomerAdditional {
}
