package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of LabelLayoutPrice objects.
 */
public interface IPDLabelLayoutPrice extends IPersistenceDelegate<PersistentObject> {

	IPOPrice getActualPrice(long codeLabelLayoutID, Date endDate) throws ServerArchipelException;

	/** @return all prices of the layout, by start date */
	java.util.ArrayList<obvatia.bl.garment.LabelLayoutPrice> getAllPrices(long labelLayoutID) throws ServerArchipelException;

	/** Writes the layout's prices after their flags. */
	void storeAll(obvatia.bl.garment.LabelLayout labelLayout) throws ServerArchipelException;
}
