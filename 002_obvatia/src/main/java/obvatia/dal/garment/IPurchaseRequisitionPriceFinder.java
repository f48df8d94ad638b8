package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.product.DTOSupplierOrderingTerm;
import obvatia.exceptions.ServerArchipelException;

/**
 * Finds the supplier price terms of a purchase requisition; PurchaseRequisitionPriceFinderFactory
 * hands out the implementation that the price terms priority setting asks for.
 */
public interface IPurchaseRequisitionPriceFinder {

	/** sets the price terms, the purchase price and the delivery days of the requisition */
	void fillPrice(PurchaseRequisition pReq) throws ServerArchipelException;

	/** sets the aggregate price and delivery term of the DTO for the summed quantity */
	void fillPrice(DTOSupplierOrderingTerm dto, int aggregateQtySum) throws ServerArchipelException;

	/** sets the aggregate price of the requisition for the summed quantity, keeping its own price */
	void recalculatePrice(int aggregateQtySum, PurchaseRequisition pReq) throws ServerArchipelException;

	/** sets the purchase price of the DTO from the default price terms of the level and parent id */
	void fillDefaultPrice(DTOSupplierOrderingTerm dto, int level, long id) throws ServerArchipelException;
}
