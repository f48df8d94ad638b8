/*
 * Child delegate for cost price list details, with a load, a lookup and an existence check.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.CostPriceListDetail;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of CostPriceListDetail objects, implemented by PDCostPriceListDetail.
 */
public interface IPDCostPriceListDetail extends IPDPOChild<CostPriceListDetail> {

	/**
	 * Returns a raw ArrayList, so callers must cast each element.
	 */
	public ArrayList loadAll(long parentID, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes four IDs and a java.sql.Date.
	 */
	public CostPriceListDetail getCostPriceListDetail(long priceListID, long productID, long sizeDefinitionID, long finishingMethodID, java.sql.Date date)
			throws ServerArchipelException;

	/**
	 * Takes only the price list ID.
	 */
	public boolean existsCostPriceListDetail(long priceListID) throws ServerArchipelException;
}
