package obvatia.dal.billing;

/**
 * Data access of ARTransactionShadow objects, implemented by PDARTransactionShadow.
 */
public interface IPDARTransactionShadow {
}
