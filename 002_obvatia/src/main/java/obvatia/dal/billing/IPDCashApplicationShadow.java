package obvatia.dal.billing;

/**
 * Data access of its objects, implemented by PDCashApplicationShadow.
 */
public interface IPDCashApplicationShadow {
}
