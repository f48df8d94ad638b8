/*
 * Declares the UniqueItemLoss persistence delegate. It extends the generic IPersistenceDelegate
 * operations with returned-date updates, selection and marking of invoiced lines, and a
 * lost-and-found query by date.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemLoss;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.rest.LostAndFoundDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data access of UniqueItemLoss objects, implemented by PDUniqueItemLoss.
 */
public interface IPDUniqueItemLoss extends IPersistenceDelegate<UniqueItemLoss> {

	public void updateReturnedDateForInscan(long uniqueItemId, Date returnedDate) throws ServerArchipelException;

	/**
	 * The map is raw, so only the implementation sets its key and value types.
	 */
	public HashMap getUniqueItemLossToInvoice(long customerID, Date startDate, Date endDate, int lossForPoolMethod)
			throws ServerArchipelException;

	public void setLinesInvoiced(ArrayList uilist, long invoiceHeaderID, boolean loss) throws ServerArchipelException;

	public List<LostAndFoundDTO> getLostAndFoundInfo(Date date) throws ServerArchipelException;

	public void updateUniqueItemLossReturnedDate(long uniqueItemID) throws ServerArchipelException;
}
