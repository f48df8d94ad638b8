package obvatia.dal.customer;

import obvatia.bl.customer.CustomerLockerPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of CustomerLockerPrice objects, implemented by PDCustomerLockerPrice.
 */
public interface IPDCustomerLockerPrice {

	public IPOPrice getActualPrice(long customerID, Date date, int arg3) throws ServerArchipelException;

	public ArrayList loadAll(long customerID, int arg2) throws ServerArchipelException;
}
