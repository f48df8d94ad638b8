package obvatia.dal.customer;

import obvatia.bl.customer.CustomerBudgetInvLineType;
import obvatia.dal.IPDPOChild;

/**
 * Data access of CustomerBudgetInvLineType objects, implemented by PDCustomerBudgetInvLineType.
 */
public interface IPDCustomerBudgetInvLineType extends IPDPOChild<CustomerBudgetInvLineType> {
}
