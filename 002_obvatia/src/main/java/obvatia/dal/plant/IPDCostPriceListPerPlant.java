/*
 * Declares plant-level cost price list lookups: the active lists and two ways to get a detail.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of CostPriceListPerPlant objects, implemented by PDCostPriceListPerPlant.
 */
public interface IPDCostPriceListPerPlant extends IPersistenceDelegate<CostPriceListPerPlant> {

	/**
	 * Takes a plant, a date and a price type given as an int.
	 */
	public ArrayList<CostPriceListPerPlant> getActiveCostPriceLists(long plantID, Date date, int priceType)
			throws ServerArchipelException;

	/**
	 * Takes the plant and the price type; the overload below takes a list of price lists instead.
	 */
	public CostPriceListDetail getCostPriceListDetail(long plantID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, int priceType)
			throws ServerArchipelException;

	/**
	 * priceLists is a raw ArrayList, so the type of its elements is not checked.
	 */
	public CostPriceListDetail getCostPriceListDetail(ArrayList priceLists, long productID, long sizeDefinitionID, long finishingMethodID, Date date)
			throws ServerArchipelException;
}
