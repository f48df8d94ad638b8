/*
 * Declares the ExchangeCart queries layered on the generic persistence delegate typed to
 * ExchangeCart. Lookups are keyed by customer, container, exchange cart or distribution point ids,
 * or by a SelectionCriteria. They return entity lists, DTOs, primitive ids or booleans. Every
 * method can throw ServerArchipelException, so each call site must handle or declare it.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.scan.MultiReadExchangeCartCleanReturn;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.dto.delivery.DTOCustomerPerExchangeCarts;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.List;

/**
 * Data access of ExchangeCart objects, implemented by PDExchangeCart.
 */
public interface IPDExchangeCart extends IPersistenceDelegate<ExchangeCart> {

	public List<ExchangeCart> getExchangeCartsForCustomer(long customerId) throws ServerArchipelException;

	/**
	 * The result comes back wrapped in a DTONumber, not as a primitive. The pickup date is a
	 * java.sql.Date and the stay is an int.
	 */
	public DTONumber getCountedInAndScannedInExchangeCartsForDistrPoint(long distrPointId, Date pickupaDate, int exchangeCartStay)
			throws ServerArchipelException;

	public List<ExchangeCart> getCollectionForExchangeCart(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The result is a primitive long, so this signature cannot report a missing cart as null.
	 */
	public long getExchangeCartId(long containerId) throws ServerArchipelException;

	/**
	 * Takes the same container id as getExchangeCartId but answers only yes or no.
	 */
	public boolean alreadyExistsExchangeCartForContainer(long containerID) throws ServerArchipelException;

	/**
	 * The action is passed as a long beside the criteria. The clean-return variant further down
	 * takes the criteria alone.
	 */
	public List<ExchangeCart> getExchangeCartsForCustomerAndDay(SelectionCriteria sc, long exchangeCartAction)
			throws ServerArchipelException;

	/**
	 * Besides the criteria and action, it takes a dialog name as a plain String.
	 */
	public List<DTOCustomerPerExchangeCarts> getCustomersForDate(SelectionCriteria sc, long exchangeCartAction, String dialogName)
			throws ServerArchipelException;

	public List<MultiReadExchangeCartCleanReturn> getProductsForExchangeCartCleanReturn(long containerId)
			throws ServerArchipelException;

	/**
	 * Has the same two parameters, container id then exchange cart id, as
	 * isExchangeCartSwappedForContainer.
	 */
	public boolean isExchangeCartNotReplacedWithContainer(long containerID, long exchangeCartID)
			throws ServerArchipelException;

	public long getReplacementForExchangeCart(long exchangeCartID) throws ServerArchipelException;

	public boolean isExchangeCartSwappedForContainer(long containerID, long exchangeCartID) throws ServerArchipelException;

	public List<ExchangeCart> getExchangeCartsForCustomerAndDayCleanReturn(SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * Has no public modifier, yet it is public like every interface method.
	 */
	boolean isDeliverySchemeInUseForExchangeCart(long deliverySchemeId, long customerID) throws ServerArchipelException;
}
