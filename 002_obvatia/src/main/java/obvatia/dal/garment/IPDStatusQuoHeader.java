/*
 * Declares data access for StatusQuoHeader records. Four overloads of existsStatusQuoForDate take
 * growing argument lists. Further methods copy lines from one header to another, list years and
 * weeks for a type and fetch the last header of a type.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of StatusQuoHeader objects, implemented by PDStatusQuoHeader.
 */
public interface IPDStatusQuoHeader extends IPersistenceDelegate<StatusQuoHeader> {

	/**
	 * Returns a long rather than a boolean. Each of the four overloads adds parameters to the one
	 * before, ending with a flag for reading status quo types from the database.
	 */
	public long existsStatusQuoForDate(Plant plant, Date date, int frequency, int type, long invoiceBU_id)
			throws ServerArchipelException;

	public long existsStatusQuoForDate(Plant plant, Date date, int frequency, int type, long invoiceBU, long processBU)
			throws ServerArchipelException;

	public long existsStatusQuoForDate(Plant plant, Date date, int frequency, int type, long invoiceBU, long processBU, long sqHeaderID, long subType)
			throws ServerArchipelException;

	public long existsStatusQuoForDate(Plant plant, Date date, int frequency, int type, long invoiceBU, long processBU, long sqHeaderID, long subType, boolean sqTypesFromDB)
			throws ServerArchipelException;

	/**
	 * Copies lines from the header with the old ID to the header with the new ID, limited by type.
	 */
	public void duplicateStatusQuoHeaderLines(long oldId, long newId, int type) throws ServerArchipelException;

	public ArrayList getAllYearsWeeksForSQType(int sqType) throws ServerArchipelException;

	/**
	 * Takes a date range and a raw list of subtypes together with the type and invoice business
	 * unit.
	 */
	public StatusQuoHeader getLastSQForSQType(int sqType, long invoiceBusinessUnitID, Date fromDate, Date toDate, ArrayList subTypes)
			throws ServerArchipelException;
}
