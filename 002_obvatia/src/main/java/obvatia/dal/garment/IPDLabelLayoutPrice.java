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
}
