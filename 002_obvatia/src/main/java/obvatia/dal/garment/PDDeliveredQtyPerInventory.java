/*
 * Keeps the quantities delivered per wearer inventory line and delivery date in
 * DELIVEREDQTYPERINVENTORY. It works with its own SQL through SqlHelper instead of the base class
 * statements, whose create, store, loadInfo and getCollection paths all throw here. For a customer
 * and date, getDeliveredQuantitiesPerInventoryPerCustomer builds one line per active inventory
 * line, with what was entered for that date and the last earlier delivery.
 * updateDeliveredQuantitiesPerInventory writes edited lines back for a date, checking each against
 * its stored timestamp. setLinesToInvoiced marks the uninvoiced rows up to a date with an invoice
 * header.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.POUpdateInfo;
import obvatia.dal.SqlHelper;
import obvatia.exceptions.RecordChangedException;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.garment.DeliveredQtyPerInventory;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of DeliveredQtyPerInventory: the quantities delivered per wearer inventory line and
 * delivery date (DELIVEREDQTYPERINVENTORY), entered by hand and invoiced.
 */
@Repository
public class PDDeliveredQtyPerInventory extends PersistenceDelegate<PersistentObject> implements IPDDeliveredQtyPerInventory {


	@Override
	public void setLinesToInvoiced(long invoiceHeaderID, Object processedWearerInventoriesForDeliveredQty, Date drivingDate) throws ServerArchipelException {
		// the delivered quantities of the invoiced wearer inventory lines up to the driving date carry the invoice
		if (processedWearerInventoriesForDeliveredQty instanceof Collection) {
			// Anything but a collection is ignored. Each element may be a numeric wearer inventory
			// ID, a DeliveredQtyPerInventory (its wearer inventory ID is used) or another
			// PersistentObject (its own ID).
			for (Object o : (Collection<?>) processedWearerInventoriesForDeliveredQty) {
				long wiID = o instanceof Number ? ((Number) o).longValue() : o instanceof DeliveredQtyPerInventory
						? ((DeliveredQtyPerInventory) o).getWearerInventoryID() : ((PersistentObject) o).getID();
				// Only rows still without an invoice are set, so invoiced rows keep their header
				// and a repeated call leaves them alone; one update runs per element.
				SqlHelper.execute("update DELIVEREDQTYPERINVENTORY set INVOICEHEADER_ID = ? where WEARERINVENTORY_ID = ? and DELIVERYDATE <= ?"
						+ " and INVOICEHEADER_ID is null", invoiceHeaderID, wiID, drivingDate);
			}
		}
	}

	@Override
	public ArrayList<DeliveredQtyPerInventory> getDeliveredQuantitiesPerInventoryPerCustomer(long customerID, Date date) throws ServerArchipelException {
		// per inventory line of the customer's wearers active on the date: the wearer, employment,
		// department, product and size, the inventory, the last delivery before the date and what is
		// entered for the date (null: nothing yet)
		ArrayList<DeliveredQtyPerInventory> al = new ArrayList<DeliveredQtyPerInventory>();
		// Seven parameters in order: the language (-1 without a session language), the date for
		// the last delivery before it, the date of the entered record, the customer, then the date
		// three times for the active check. A missing DATEACTIVE counts as active through NVL, a
		// missing DATEINACTIVE as never ended. Size, distribution point, department and the date's
		// record are outer joined, so lines lacking them still appear with nulls.
		for (Object[] r : SqlHelper.rows("select WI.WEARERINVENTORY_ID, W.WEARERNUMBER, W.FULLNAME, WE.SEQUENCENUMBER, D.DESCRIPTION, P.CODE,"
				+ " (select min(PD.DESCRIPTION) from PRODUCT_DESC PD where PD.PRODUCT_ID = P.PRODUCT_ID and PD.LANGUAGE_ID = ?), SD.CODE, NVL(WI.MAXINVENTORY, 0),"
				+ " (select max(DQ.DELIVERYDATE) from DELIVEREDQTYPERINVENTORY DQ where DQ.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID and DQ.DELIVERYDATE < ?),"
				+ " DQ.DELIVEREDQTY, DQ.SYSTEMUSER_ID, DQ.TIMESTAMP from WEARERINVENTORY WI"
				+ " join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = WE.WEARER_ID"
				+ " join PRODUCT P on P.PRODUCT_ID = WI.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID"
				+ " left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID left join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " left join DELIVEREDQTYPERINVENTORY DQ on DQ.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID and DQ.DELIVERYDATE = ?"
				+ " where W.CUSTOMER_ID = ? and NVL(WI.DATEACTIVE, ?) <= ? and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?)"
				+ " order by W.WEARERNUMBER, WE.SEQUENCENUMBER, P.CODE, SD.CODE", getSession().getCurrentLanguage() == null ? -1 : getSession().getCurrentLanguage().getID(),
				date, date, customerID, date, date, date)) {
			DeliveredQtyPerInventory d = new DeliveredQtyPerInventory();
			d.setWearerInventoryID(((Number) r[0]).longValue());
			// Nullable numeric columns become 0; r[8] needs no check because NVL already turned a
			// missing maximum inventory into 0.
			d.setWearerNumber(r[1] == null ? 0 : ((Number) r[1]).longValue());
			d.setWearerName((String) r[2]);
			d.setEmploymentSequence(r[3] == null ? 0 : ((Number) r[3]).intValue());
			d.setDepartment((String) r[4]);
			d.setProductCode((String) r[5]);
			d.setProductDescription((String) r[6]);
			d.setSizeCode((String) r[7]);
			d.setQuantity(((Number) r[8]).intValue());
			// r[9] is the latest delivery before the date; its quantity costs one extra query for
			// each line that has one.
			if (r[9] != null) {
				d.setLastDeliveryDate(new Date(((java.util.Date) r[9]).getTime()));
				d.setLastDeliveredQty(((Number) SqlHelper.value("select DELIVEREDQTY from DELIVEREDQTYPERINVENTORY where WEARERINVENTORY_ID = ? and DELIVERYDATE = ?",
						d.getWearerInventoryID(), r[9])).intValue());
			}
			// Null here means nothing was entered for the date, which
			// updateDeliveredQuantitiesPerInventory turns into deleting the record.
			d.setDeliveredQty(r[10] == null ? null : ((Number) r[10]).intValue());
			d.setSystemUserID(r[11] == null ? 0 : ((Number) r[11]).longValue());
			// The timestamp of the date's record is kept so the update can see whether someone
			// changed it since.
			d.setTimestamp((Timestamp) r[12]);
			al.add(d);
		}
		return al;
	}

	@Override
	public void updateDeliveredQuantitiesPerInventory(ArrayList<DeliveredQtyPerInventory> lines, Date date) throws ServerArchipelException {
		// writes the entered quantity of each line for the date; a line without a quantity loses the
		// date's record; a record another user changed since it was read is refused
		for (DeliveredQtyPerInventory d : lines) {
			// Reads the current record of the line for the date before anything is written for it.
			Object[] cur = SqlHelper.row("select SYSTEMUSER_ID, TIMESTAMP from DELIVEREDQTYPERINVENTORY where WEARERINVENTORY_ID = ? and DELIVERYDATE = ?",
					d.getWearerInventoryID(), date);
			// A stored record whose timestamp differs from the one the line was read with, or one
			// that exists while the line was read without it, raises RecordChangedException with
			// the current user and time. Lines earlier in the list have already been written by
			// then. Example: a line read with no record (timestamp null) is refused once another
			// user has entered 3 for that date.
			if (cur != null && cur[1] != null && (d.getTimestamp() == null || !d.getTimestamp().equals(cur[1]))) {
				throw new RecordChangedException(new POUpdateInfo(((Number) cur[0]).longValue(), (Timestamp) cur[1]));
			}
			if (d.getDeliveredQty() == null) {
				// Invoiced records are kept even when the quantity is cleared.
				SqlHelper.execute("delete from DELIVEREDQTYPERINVENTORY where WEARERINVENTORY_ID = ? and DELIVERYDATE = ? and INVOICEHEADER_ID is null",
						d.getWearerInventoryID(), date);
			} else if (cur == null) {
				// No record yet: a new one is written with the current user and time.
				SqlHelper.execute("insert into DELIVEREDQTYPERINVENTORY (WEARERINVENTORY_ID, DELIVERYDATE, DELIVEREDQTY, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)",
						d.getWearerInventoryID(), date, d.getDeliveredQty(), getSysUserID(), new Timestamp(System.currentTimeMillis()));
			} else {
				// An existing record gets the new quantity, user and time.
				SqlHelper.execute("update DELIVEREDQTYPERINVENTORY set DELIVEREDQTY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ? and DELIVERYDATE = ?",
						d.getDeliveredQty(), getSysUserID(), new Timestamp(System.currentTimeMillis()), d.getWearerInventoryID(), date);
			}
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// The generic statement paths of the base class are not supported here.
		throw new UnsupportedOperationException("PDDeliveredQtyPerInventory reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDDeliveredQtyPerInventory reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDDeliveredQtyPerInventory reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveredQtyPerInventory reads and writes with its own queries");
	}
}
