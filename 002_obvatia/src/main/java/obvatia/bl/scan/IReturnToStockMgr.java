/*
 * Declares the lookups for a unique item going back to stock: its age in weeks, its customer ID,
 * the matching ProductListPerCustomer, a residual value scheme, residual and replacement values,
 * and a default reason code taken from the item. Every method declares ServerArchipelException.
 */
package obvatia.bl.scan;

import obvatia.bl.IGenericManager;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.ReasonCode;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.ServerArchipelException;

/**
 * The return-to-stock services (residual and replacement values of unique items returned to stock) as the
 * client calls them; the client gets it from ProxyAppServer.getInstance().getReturnToStockMgr().
 */
public interface IReturnToStockMgr extends IGenericManager {

	int determineAgeInWeeks(UniqueItem uniqueitem) throws ServerArchipelException;

	long determineCustomerID(UniqueItem ui) throws ServerArchipelException;

	/**
	 * The ProductListPerCustomer returned here is the type that determineReplacementValue,
	 * determineResidualValueForReplPrice and determineResidualValueScheme take. The
	 * ResidualValueScheme from determineResidualValueScheme is in turn what
	 * determineResidualValueForReplPrice takes.
	 */
	ProductListPerCustomer determinePlpcForResidual(UniqueItem ui, long customerId) throws ServerArchipelException;

	double determineReplacementValue(UniqueItem uniqueitem, ProductListPerCustomer plpc, ReasonCode reasonCode,
			double value) throws ServerArchipelException;

	double determineResidualValueForReplPrice(UniqueItem ui, ProductListPerCustomer plpc, ResidualValueScheme rvs)
			throws ServerArchipelException;

	ResidualValueScheme determineResidualValueScheme(ReasonCode reasonCode, ProductListPerCustomer plpc)
			throws ServerArchipelException;

	void fillDeterminedValues(DTOUniqueItemReturnToStock dtoUi) throws ServerArchipelException;

	ReasonCode getDefaultReasonCodeFromFlags(UniqueItem ui) throws ServerArchipelException;

	double getResidualValueForMissingUICust(UniqueItem ui) throws ServerArchipelException;
}
