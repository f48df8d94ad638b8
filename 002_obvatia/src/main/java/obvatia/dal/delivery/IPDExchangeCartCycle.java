/*
 * Declares ExchangeCartCycle reads keyed by exchange cart id, alongside void update methods that
 * take ids, amounts and java.sql.Date values. All of it sits on the generic persistence delegate
 * typed to ExchangeCartCycle.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.ExchangeCartCycle;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.List;

/**
 * Data access of ExchangeCartCycle objects, implemented by PDExchangeCartCycle.
 */
public interface IPDExchangeCartCycle extends IPersistenceDelegate<ExchangeCartCycle> {

	public List<ExchangeCartCycle> getProductsLinkedToExchangeCart(long exchangecartId) throws ServerArchipelException;

	/**
	 * Returns a double, while the other reads here return lists or a long.
	 */
	public double getCalculatedWeight(long exchangecartId) throws ServerArchipelException;

	public List<ExchangeCartCycle> getCyclesForExchangeCart(long exchangecartId, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * Answers with a long rather than a boolean for the passed cycle object.
	 */
	public long existExchangeCartCycle(ExchangeCartCycle ecc) throws ServerArchipelException;

	public void updateExchangeCartCycleForPNL(long exchangeCartCycleId, long pnlToBeDeliveredAmount, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * fm and par are passed as they stand, next to the product, size and exchange cart ids. par is
	 * the only int among them.
	 */
	public void updateExchangeCartCycleForScannedProducts(long productId, long sizeId, long fm, long exchangeCartid, int par)
			throws ServerArchipelException;

	public void updateExchangeCartCycleForCancelledPackingNote(long packingNoteID) throws ServerArchipelException;
}
