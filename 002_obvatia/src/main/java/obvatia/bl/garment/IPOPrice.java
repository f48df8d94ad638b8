package obvatia.bl.garment;

import java.sql.Date;

/**
 * A price that starts on a date (wearer inventory, emblem, locker, label layout prices...).
 */
public interface IPOPrice {

	void setDbFlag(char dbFlag);

	void setID(long id);

	double getPrice();

	void setPrice(double price);

	Date getStartDate();

	void setStartDate(java.util.Date startDate);

	/** Links the price to the object it prices. */
	void setParentPriceObject(obvatia.bl.PersistentObject parentPriceObject);

	void setSystemUserID(long systemUserID);

	void setTimestamp(java.sql.Timestamp timestamp);
}
