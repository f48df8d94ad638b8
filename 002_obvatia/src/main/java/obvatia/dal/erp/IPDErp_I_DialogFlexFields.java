package obvatia.dal.erp;

/**
 * Data access of Erp_I_DialogFlexFields objects, implemented by PDErp_I_DialogFlexFields.
 */
public interface IPDErp_I_DialogFlexFields {
}
