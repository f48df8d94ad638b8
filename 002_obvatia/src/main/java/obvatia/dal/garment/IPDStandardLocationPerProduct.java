/*
 * Declares data access for StandardLocationPerProduct records, extending IPDPOChild. It offers a
 * filtered collection query and a check of whether a location is set as standard and active.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of StandardLocationPerProduct objects.
 */
public interface IPDStandardLocationPerProduct extends IPDPOChild<StandardLocationPerProduct> {

	ArrayList getCollection(SelectionCriteria sc, boolean onlyActive, long customerID, boolean onlyCustomerOwned) throws ServerArchipelException;

	/**
	 * The result depends on seven inputs, including the UniqueItem and QualityGrade objects, which
	 * are passed whole rather than by ID.
	 */
	boolean isLocationDefinedAsStandardAndActive(long toStockRoomLocationID, boolean stockCustomerRelated, long stockRelatedCustomerID, boolean stockCustomerOwned, boolean flag, UniqueItem uniqueItem, QualityGrade qualityGrade)
			throws ServerArchipelException;
}
