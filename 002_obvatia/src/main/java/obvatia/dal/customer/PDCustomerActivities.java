/*
 * Reads and writes CUSTOMERACTIVITIES rows. Each row is identified by customer, activity and
 * process business unit, and carries invoice and internal business units, a cut-off date, an
 * invoice frequency, sales employees and several Y/N flags. The constructor fills the inherited
 * CREATE, STORE, REMOVE and LOAD statements, and create, store and loadInfo bind or read their
 * placeholders in exactly that column order, so a column added to one statement must also be
 * handled in the matching method. The overridden before-create and before-store hooks, together
 * with removeCustomerActivities and actionsAfterRemovePO, move the INCLUDENOTACTIVITYRELCHARGES
 * flag between a customer's rows when a flagged row is written or deleted. Queries run on the
 * connection from Transaction.getConnection, and many read the session's current business unit or
 * language. Most methods pass caught exceptions to ExceptionHandlerServer.handle and, if it
 * returns, fall back to null, -1, 0 or false.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.plant.IPDInternalBUActivities;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean for customer activity rows. Besides the generic create, store and load
 * plumbing, it offers many single-purpose lookups that resolve a process, internal or invoice
 * business unit, a cut-off date or a plant from a customer combined with a product, activity,
 * weighing category or product list entry.
 */
@Repository
public class PDCustomerActivities extends PersistenceDelegate<CustomerActivities> implements IPDCustomerActivities {

/**
 * Used only by getProcessBUForProduct, which takes from it the workstation with the session
 * workstation's code and compares that workstation's business unit with the candidate rows.
 */
private IPDWorkstation pdWorkstation;

/**
 * Used only by actionsBeforeCreatePO, which asks it for the internal processing business unit
 * mapped to an activity and process business unit when the INTERNALCALC module is present.
 */
private IPDInternalBUActivities pdInternalBUActivities;

/**
 * Builds the four inherited statements. CREATE gets 17 placeholders from getParams(17), one per
 * listed column, and create binds them in the listed order: customer, activity, invoice unit,
 * process unit, user, timestamp and so on up to internalprocessingbu_id.
 */
public PDCustomerActivities() {
	CREATE = "insert into CUSTOMERACTIVITIES "
	    + "(customer_id, activity_id, invoicebusinessunit_id, processbusinessunit_id, systemuser_id, timestamp "
	    + "\t, cutoffdate, finalinvoicecreated , invoicefrequency_id, separateinvoice, includenotactivityrelcharges, "
	    + "fromdateinadvance, todateinadvance  , SALESEMPLOYEE1_ID, SALESEMPLOYEE2_ID, ACTIVITYREFERENCE, internalprocessingbu_id ) values ("
	    + getParams(17) + ")";
	// STORE sets 14 columns and then matches on activity, customer and process business unit, in
	// that order. This differs from REMOVE and LOAD, which take the customer first, so store binds
	// its last three values in this WHERE order.
	STORE = "update CUSTOMERACTIVITIES set "
	    + "invoicebusinessunit_id = ?, systemuser_id = ?, "
	    + "\ttimestamp = ?, cutoffdate = ?, finalinvoicecreated = ?, invoicefrequency_id = ? , separateinvoice = ? ,   includenotactivityrelcharges = ? ,  fromdateinadvance = ? ,  todateinadvance = ?, SALESEMPLOYEE1_ID = ?, SALESEMPLOYEE2_ID = ?, ACTIVITYREFERENCE = ?  , internalprocessingbu_id = ? "
	    + "  where activity_id = ?" + " and customer_id = ?" + " and processbusinessunit_id = ? ";
	// The key order here is customer, activity, process business unit, which is the order
	// removeCustomerActivities binds its three arguments in.
	REMOVE =
	    "delete from CUSTOMERACTIVITIES where customer_id = ? and activity_id = ? and processbusinessunit_id = ? ";
	// The three key columns come first in the select list, so column 4 is invoicebusinessunit_id.
	// loadInfo depends on this, because its running index reaches 4 right after binding the three
	// key placeholders.
	LOAD =
	    "select customer_id, activity_id, processbusinessunit_id, invoicebusinessunit_id, systemuser_id, timestamp "
	        + "\t, cutoffdate, finalinvoicecreated , invoicefrequency_id, separateinvoice, includenotactivityrelcharges, "
	        + "fromdateinadvance, todateinadvance , SALESEMPLOYEE1_ID, SALESEMPLOYEE2_ID, ACTIVITYREFERENCE, internalprocessingbu_id from CUSTOMERACTIVITIES "
	        + "where customer_id = ? and " + "activity_id = ? and " + "processbusinessunit_id = ? ";

}

/**
 * Actions before createPO.
 *
 * @param obj
 * @throws ServerArchipelException
 */
@Override
protected void actionsBeforeCreatePO(CustomerActivities obj) throws ServerArchipelException {

	// A failed module lookup is treated as if the module were absent, so the internal business
	// unit mapping below is skipped rather than failing the insert.
	boolean hasINTERNALCALC = false;

	try {
		hasINTERNALCALC = AppServer.getInstance().hasModule("INTERNALCALC");
	} catch (Exception e) {
		hasINTERNALCALC = false;
	}

	CustomerActivities custAct = (CustomerActivities) obj;

	// Set actual internal processing business unit mapped to the customer activity
	if (hasINTERNALCALC && custAct.getInternalProcessingBU() == null) {
		// The mapping is looked up by the activity id and the process business unit object.
		// Whatever comes back, null included, becomes the row's internal processing business unit,
		// which create later binds or writes as NULL.
		BusinessUnit internalBU = pdInternalBUActivities.getInternalBUForCustomerActivity(
		    custAct.getActivity().getID(), custAct.getProcessBusinessUnit());

		custAct.setInternalProcessingBU(internalBU);
	}

	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	// Counts the customer's rows that already carry the flag. The customer id is a long
	// concatenated into the text. The row being created is not in the table yet, so it is never
	// part of this count.
	String sql = " SELECT count(*) "
	    + " FROM CUSTOMERACTIVITIES " + " WHERE CUSTOMER_ID = "
	    + custAct.getCustomer().getID()
	    + " AND INCLUDENOTACTIVITYRELCHARGES = 'Y' ";

	// ABSUtil.toInt falls back to -1. A -1 matches neither the zero branch nor the positive branch
	// below, so in that case the object's own flag is inserted unchanged.
	int nrRows = ABSUtil.toInt(selectOneColumnGeneric(sql), -1);

	// A customer with no flagged row gets its new row flagged whatever the caller asked for. For
	// example, the first activity created for a customer is stored with Y even if the object said
	// N.
	if (nrRows == 0) {
		// No one Activity with Include not activity related charges = Y
		custAct.setIncludeNotActivityRelCharges(true);
		return;
	}

	// When rows are already flagged and the new row asks for the flag, every existing row of the
	// customer is reset to N first, so after the insert the new row is the only one with Y. A new
	// row with N leaves the existing flag where it is.
	try {

		// if more than one Customer Activities  with INCLUDENOTACTIVITYRELCHARGES = 'Y' 
		// only one Customer Activity should have INCLUDENOTACTIVITYRELCHARGES to Y

		if (nrRows > 0 && custAct.isIncludeNotActivityRelCharges()) {
			sql =
			    "UPDATE CUSTOMERACTIVITIES SET INCLUDENOTACTIVITYRELCHARGES = 'N' WHERE CUSTOMER_ID = ? ";

			stmt = con.prepareStatement(sql);
			stmt.setLong(1, custAct.getCustomer().getID());

			stmt.executeUpdate();

			stmt.close();

			custAct.setIncludeNotActivityRelCharges(true);

		}
		// First or One and include is N , leave as is

	} catch (Exception e) { // ArchipelException, SQLException
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(stmt);
	}

}

/**
 * Binds the 17 CREATE placeholders from the object and the caller's system user id, then executes.
 * The table has no generated key: id is never assigned, so this always returns 0.
 */
@Override
public long create(PreparedStatement stmt, CustomerActivities obj, long sysUserID) throws Exception {

	CustomerActivities custAct = (CustomerActivities) obj;
	// Stays 0 because nothing below assigns it; the key of a row is the customer, activity and
	// process unit triple the caller already holds.
	long id = 0;
	int idx = 1;

	// Customer, activity, invoice unit and process unit must all be set on the object, since their
	// ids are read directly. They fill the first four CREATE columns in this order.
	stmt.setLong(idx++, custAct.getCustomer().getID());

	stmt.setLong(idx++, custAct.getActivity().getID());
	stmt.setLong(idx++, custAct.getInvoiceBusinessUnit().getID());
    stmt.setLong(idx++, custAct.getProcessBusinessUnit().getID());
    stmt.setLong(idx++, sysUserID);
	// The timestamp is the application server's clock at bind time. Every insert and update in
	// this class stamps the time this way, except updateCutOffDateForCustomerActivities, which
	// binds a java.sql.Date.
	stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
	// Nullable columns all follow this pattern: a null value binds SQL NULL of the column's type.
	// That keeps the number and order of placeholders fixed, so idx stays aligned with the CREATE
	// column list.
	if (custAct.getCutOffDate() == null) {
		stmt.setNull(idx++, Types.DATE);
	} else {
		stmt.setDate(idx++, custAct.getCutOffDate());
	}

	// Booleans are written as the text Y or N. loadInfo and getCollection read them back by
	// comparing with Y.
	stmt.setString(idx++, custAct.isFinalInvoiceCreated() ? "Y" : "N");

	// Without an explicit frequency, the customer's default from getDefaultInvoiceFrequency is
	// used; that default may already have been swapped for the plant's lowest frequency. When even
	// that yields nothing, NULL is stored.
	if (custAct.getInvoiceFrequency() == null) {
		InvoiceFrequency invoiceFreq =
		    getDefaultInvoiceFrequency(Transaction.getConnection(), custAct.getCustomer().getID());

		if (invoiceFreq != null) {
			stmt.setLong(idx++, invoiceFreq.getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}

	} else {
		stmt.setLong(idx++, custAct.getInvoiceFrequency().getID());
	}

	stmt.setString(idx++, custAct.isSeparateInvoice() ? "Y" : "N");

	stmt.setString(idx++, custAct.isIncludeNotActivityRelCharges() ? "Y" : "N");

	if (custAct.getFromDateInAdvance() == null) {
		stmt.setNull(idx++, Types.DATE);
	} else {
		stmt.setDate(idx++, custAct.getFromDateInAdvance());
	}
	if (custAct.getToDateInAdvance() == null) {
		stmt.setNull(idx++, Types.DATE);
	} else {
		stmt.setDate(idx++, custAct.getToDateInAdvance());
	}
	if (custAct.getSalesEmployee1() == null) {
		stmt.setNull(idx++, Types.NUMERIC);
	} else {
		stmt.setLong(idx++, custAct.getSalesEmployee1().getID());
	}
	if (custAct.getSalesEmployee2() == null) {
		stmt.setNull(idx++, Types.NUMERIC);
	} else {
		stmt.setLong(idx++, custAct.getSalesEmployee2().getID());
	}

	stmt.setString(idx++, custAct.getActivityReference());

	// The internal processing business unit is the last CREATE column, so this binding has to stay
	// last.
	if (custAct.getInternalProcessingBU() != null) {
		stmt.setLong(idx++, custAct.getInternalProcessingBU().getID());
	} else {
		stmt.setNull(idx++, Types.NUMERIC);
	}

	stmt.execute();

	return id;
}

/**
 * Actions before storePO.
 *
 * @param obj
 * @throws ServerArchipelException
 */
@Override
protected void actionsBeforeStorePO(CustomerActivities obj) throws ServerArchipelException {

	CustomerActivities custAct = (CustomerActivities) obj;
	// if this one is INCLUDENOTACTIVITYRELCHARGES set previous to N
	if (custAct.isIncludeNotActivityRelCharges()) {

		// The reset covers every row of the customer, including the row about to be stored. store
		// then writes Y back for this row, so it ends up as the only flagged row. Storing a row
		// with N changes no other row, so a customer can be left with no flagged row at all.
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;

		try {
			String sqlStatement =
			    "UPDATE CUSTOMERACTIVITIES SET INCLUDENOTACTIVITYRELCHARGES = 'N' WHERE CUSTOMER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, custAct.getCustomer().getID());

			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

}

/**
 * Binds the 14 SET values of STORE and then the three key values. Unlike create, it never changes
 * customer, activity or process business unit; those only select the row. A key that matches no
 * row raises an SQLException.
 */
@Override
public void store(PreparedStatement stmt, CustomerActivities obj, long sysUserID) throws Exception {

	boolean hasInvoicePerActivity = false;

	try {
		// As in actionsBeforeCreatePO, a failed module lookup is treated as the module being
		// absent. Here that means the customer default frequency is always written.
		hasInvoicePerActivity = AppServer.getInstance().hasModule("INVOICEPERACTIVITY");
	} catch (Exception e) {
		hasInvoicePerActivity = false;
	}

	CustomerActivities custAct = (CustomerActivities) obj;
	int idx = 1;

	// The invoice business unit is required and comes first, matching the SET order of STORE.
	stmt.setLong(idx++, custAct.getInvoiceBusinessUnit().getID());
	stmt.setLong(idx++, sysUserID);
	stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
	if (custAct.getCutOffDate() == null) {
		stmt.setNull(idx++, Types.DATE);
	} else {
		stmt.setDate(idx++, custAct.getCutOffDate());
	}
	stmt.setString(idx++, custAct.isFinalInvoiceCreated() ? "Y" : "N");

	InvoiceFrequency invoiceFreq = null;

	// The object's frequency is kept only when INVOICEPERACTIVITY is installed and the customer
	// splits invoices per activity. Otherwise the customer default replaces it on every store. For
	// example, an object carrying frequency 7 for a customer whose default is 3 is saved with 3.
	if (hasInvoicePerActivity && custAct.getCustomer().isSplitInvoicesPerActivity()) {

		invoiceFreq = custAct.getInvoiceFrequency();
	} else {
		invoiceFreq =
		    getDefaultInvoiceFrequency(Transaction.getConnection(), custAct.getCustomer().getID());
	}

	if (invoiceFreq != null) {
		stmt.setLong(idx++, invoiceFreq.getID());
	} else {
		stmt.setNull(idx++, Types.NUMERIC);
	}

	stmt.setString(idx++, custAct.isSeparateInvoice() ? "Y" : "N");

	stmt.setString(idx++, custAct.isIncludeNotActivityRelCharges() ? "Y" : "N");

	if (custAct.getFromDateInAdvance() == null) {
		stmt.setNull(idx++, Types.DATE);
	} else {
		stmt.setDate(idx++, custAct.getFromDateInAdvance());
	}
	if (custAct.getToDateInAdvance() == null) {
		stmt.setNull(idx++, Types.DATE);
	} else {
		stmt.setDate(idx++, custAct.getToDateInAdvance());
	}
	if (custAct.getSalesEmployee1() == null) {
		stmt.setNull(idx++, Types.NUMERIC);
	} else {
		stmt.setLong(idx++, custAct.getSalesEmployee1().getID());
	}
	if (custAct.getSalesEmployee2() == null) {
		stmt.setNull(idx++, Types.NUMERIC);
	} else {
		stmt.setLong(idx++, custAct.getSalesEmployee2().getID());
	}

	stmt.setString(idx++, custAct.getActivityReference());

	if (custAct.getInternalProcessingBU() != null) {
		stmt.setLong(idx++, custAct.getInternalProcessingBU().getID());
	} else {
		stmt.setNull(idx++, Types.NUMERIC);
	}

	// The key values go last, in the WHERE order of STORE: activity, customer, process business
	// unit. Swapping any two would update a different row or none.
	stmt.setLong(idx++, custAct.getActivity().getID());

	stmt.setLong(idx++, custAct.getCustomer().getID());

	stmt.setLong(idx++, custAct.getProcessBusinessUnit().getID());

	int rows = stmt.executeUpdate();
	// Zero updated rows means the key matched nothing. This is reported as an SQLException whose
	// vendor code is ExceptionHandlerServer.NO_DATA_FOUND.
	if (rows == 0) {
		throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}
}

/**
 * Binds the three key placeholders of LOAD from the object and copies the row's remaining columns
 * into the same object. When no row matches, an SQLException with NO_DATA_FOUND is thrown.
 */
@Override
public void loadInfo(PreparedStatement stmt, CustomerActivities obj) throws Exception {
	ResultSet rs = null;
	try {
		CustomerActivities customerActivity = (CustomerActivities) obj;
		int idx = 1;

		stmt.setLong(idx++, customerActivity.getCustomer().getID());
		stmt.setLong(idx++, customerActivity.getActivity().getID());
		stmt.setLong(idx++, customerActivity.getProcessBusinessUnit().getID());

		rs = stmt.executeQuery();

		if (rs.next()) {

			// idx is not reset after binding. It is 4 after the three setLong calls, which is
			// exactly the position of invoicebusinessunit_id, the first non-key column of LOAD.
			// From here each read advances it through column 17.
			BusinessUnit invoiceBusinessUnit = new BusinessUnit(rs.getLong(idx++));
			customerActivity.setInvoiceBusinessUnit(invoiceBusinessUnit);

			customerActivity.setSystemUserID(rs.getLong(idx++));

			customerActivity.setTimestamp(rs.getTimestamp(idx++));

			customerActivity.setCutOffDate(rs.getDate(idx++));

			// Only an exact Y counts as true. N, NULL or any other text reads as false.
			customerActivity.setFinalInvoiceCreated("Y".equals(rs.getString(idx++)));

			// getLong returns 0 for NULL, so the wasNull test that follows decides between a
			// reference object and null. The same pattern is used for both sales employees and the
			// internal business unit.
			long idInvoiceFrequency = rs.getLong(idx++);
			customerActivity.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(idInvoiceFrequency));

			customerActivity.setSeparateInvoice("Y".equals(rs.getString(idx++)));

			customerActivity.setIncludeNotActivityRelCharges("Y".equals(rs.getString(idx++)));

			customerActivity.setFromDateInAdvance(rs.getDate(idx++));

			customerActivity.setToDateInAdvance(rs.getDate(idx++));

			long emplId = rs.getLong(idx++);
			customerActivity.setSalesEmployee1(rs.wasNull() ? null : new Employee(emplId));

			emplId = rs.getLong(idx++);
			customerActivity.setSalesEmployee2(rs.wasNull() ? null : new Employee(emplId));

			customerActivity.setActivityReference(rs.getString(idx++));

			long internalProcessBU = rs.getLong(idx++);
			if (rs.wasNull()) {
				customerActivity.setInternalProcessingBU(null);
			} else {
				customerActivity.setInternalProcessingBU(new BusinessUnit(internalProcessBU));
			}

		} else {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	} finally {
		// Only the result set is closed here; the statement is the caller's to close.
		DbUtils.close(rs);
	}
}

/**
 * Completes the referenced objects that loadInfo left holding only ids, using genericLoadInfo.
 * Activity, customer and both business units are loaded unconditionally. The two sales employees
 * and the internal unit are loaded only when present, because loadInfo sets them to null for NULL
 * columns.
 */
@Override
public void loadDetails(CustomerActivities obj) throws ServerArchipelException {
	CustomerActivities customerActivity = obj;

	genericLoadInfo(customerActivity.getActivity());

	genericLoadInfo(customerActivity.getCustomer());

	genericLoadInfo(customerActivity.getProcessBusinessUnit());

	genericLoadInfo(customerActivity.getInvoiceBusinessUnit());

	if (customerActivity.getSalesEmployee1() != null) {
		genericLoadInfo(customerActivity.getSalesEmployee1());
	}

	if (customerActivity.getSalesEmployee2() != null) {
		genericLoadInfo(customerActivity.getSalesEmployee2());
	}

	if (customerActivity.getInternalProcessingBU() != null) {
		genericLoadInfo(customerActivity.getInternalProcessingBU());
	}
}

/**
 * Delegates with no separate-invoice filter. Each overload in this chain adds one default argument
 * until the six-argument form builds the criteria.
 */
@Override
public ArrayList getAllActivitiesInvoicedByBU(long customerID, long invoiceBusinessUnitID)
    throws ServerArchipelException {
	return getAllActivitiesInvoicedByBU(customerID, invoiceBusinessUnitID, null);
}

@Override
public ArrayList getAllActivitiesInvoicedByBU(long customerID, long invoiceBusinessUnitID,
    Boolean separateInvoices) throws ServerArchipelException {
	// -1 as invoice header id adds no header filter, because only values above 0 add one.
	return getAllActivitiesInvoicedByBU(customerID, invoiceBusinessUnitID, separateInvoices, -1L);
}

@Override
public ArrayList getAllActivitiesInvoicedByBU(long customerID, long invoiceBusinessUnitID,
    Boolean separateInvoices, long invoiceHeaderID) throws ServerArchipelException {
	// -1 as frequency id adds no frequency filter, because the frequency condition needs a value
	// above 0.
	return getAllActivitiesInvoicedByBU(customerID, invoiceBusinessUnitID, separateInvoices,
	    invoiceHeaderID, -1L);
}

@Override
public ArrayList getAllActivitiesInvoicedByBU(long customerID, long invoiceBusinessUnitID,
    Boolean separateInvoices, long invoiceHeaderID, long frecuencyId) throws ServerArchipelException {
	// false keeps the default ordering in getCollection: flagged row first, then cut-off date,
	// then process unit code.
	return getAllActivitiesInvoicedByBU(customerID, invoiceBusinessUnitID, separateInvoices,
	    invoiceHeaderID, frecuencyId, false);
}

/**
 * Builds SelectionCriteria for getCollection. Only customer and invoice business unit are filtered
 * in every case. The names invoiceperactivity, filterPerActivitiesPerInvoice and orderByCutOFFDate
 * are markers, not columns: getCollection takes them out of the criteria and turns them into SQL
 * text or ordering before the rest becomes a WHERE clause.
 */
@Override
public ArrayList getAllActivitiesInvoicedByBU(long customerID, long invoiceBusinessUnitID,
    Boolean separateInvoices, long invoiceHeaderID, long frecuencyId, boolean orderByCutOffDate)
    throws ServerArchipelException {
	SelectionCriteria sc = new SelectionCriteria();
	// Property names must be those getDBColumnByProperty knows. customer_id maps to A.CUSTOMER_ID,
	// and invoicebusinessunit, without an _id suffix, maps to A.INVOICEBUSINESSUNIT_ID.
	sc.addCondition("customer_id", 1, Long.valueOf(customerID), 9);
	sc.addCondition("invoicebusinessunit", 1, Long.valueOf(invoiceBusinessUnitID), 9);

	if (separateInvoices != null) {
		// null leaves rows with both Y and N in SEPARATEINVOICE. A Boolean adds a condition on
		// that column.
		sc.addCondition("separateinvoice", 1, separateInvoices, 9);
	}

	if (frecuencyId > 0) {
		// this condition is used to filter activities which have invoice frecuency id equals to the one
		// received.
		sc.addCondition("invoiceperactivity", 1, Long.valueOf(frecuencyId), 9);
	}

	if (invoiceHeaderID > 0) {
		// this condition is used to filter activities which were created per customer using activity but
		// not in the invoice header received.
		sc.addCondition("filterPerActivitiesPerInvoice", 1, Long.valueOf(invoiceHeaderID), 9);
	}

	if (orderByCutOffDate) {
		// this condition is used to order by cut off date
		sc.addCondition("orderByCutOFFDate", 1, Boolean.valueOf(true), 10);
	}

	return getCollection(sc);
}

/**
 * Return the collection according to the selection criteria
 *
 * @param sc The selection criteria. If <code>null</code> or if no condition has been added to it,
 *     all the records are retrieved
 * @return java.util.ArrayList
 * @throws ServerArchipelException
 */
@Override
public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
	// sc may be null. Then the marker handling is skipped, getSQLWhere is asked for a clause for
	// null criteria, and no variables are bound unless it returns a clause.
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList al = null;

	try {

		long filterFrecuencyId = -1;

		long filterPerActivitiesPerInvoiceID = -1;

		boolean orderByCutOffDate = false;

		SelectionCriteria.ConditionObject co = null;
		// The three markers are read and then removed from the caller's own SelectionCriteria
		// object. If the same object is passed in a second time, it no longer carries them.
		if (sc != null) {

			co = sc.getConditionForField("filterPerActivitiesPerInvoice");

			if (co != null) {
				// The value is cast to long, so it must be a Long, as getAllActivitiesInvoicedByBU
				// adds it. A null value keeps the -1 default, which disables the filter.
				filterPerActivitiesPerInvoiceID = co.value != null ? (long) co.value : -1;
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("invoiceperactivity");

			if (co != null) {
				filterFrecuencyId = co.value != null ? (long) co.value : -1;
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("orderByCutOFFDate");

			if (co != null) {
				orderByCutOffDate = co.value != null ? (boolean) co.value : false;
				sc.removeCondition(co);
			}

		}

		// The loop reads columns by a running index. Positions are: 1-2 customer and activity; 3-5
		// process unit id, code and description; 6-8 the same for the invoice unit; 9-17 the plain
		// row values; 18-20 and 21-23 each sales employee's id, number and name; 24 the reference;
		// 25-27 the internal unit's id, code and description. Employees and the internal unit are
		// left outer joins, so rows without them are kept. B and C are inner joins.
		String sqlStatement = "select" + " A.CUSTOMER_ID,"
		    + "A.ACTIVITY_ID,"
		    + "A.PROCESSBUSINESSUNIT_ID," + "B.CODE," + "B.DESCRIPTION, "

		    + "A.INVOICEBUSINESSUNIT_ID," + "C.CODE," + "C.DESCRIPTION, "

		    + "A.SYSTEMUSER_ID, A.TIMESTAMP, A.CUTOFFDATE, A.FINALINVOICECREATED , "
		    + "A.INVOICEFREQUENCY_ID, " + "A.SEPARATEINVOICE, " + "A.INCLUDENOTACTIVITYRELCHARGES,"
		    + " A.FROMDATEINADVANCE, A.TODATEINADVANCE ," + " A.SALESEMPLOYEE1_ID,"
		    + " E1.EMPLOYEENUMBER, E1.NAME , A.SALESEMPLOYEE2_ID, E2.EMPLOYEENUMBER, E2.NAME ,"
		    + " A.ACTIVITYREFERENCE ," + " A.INTERNALPROCESSINGBU_ID, D.CODE, D.DESCRIPTION"

		    + " from CUSTOMERACTIVITIES A           left outer join employee e1 on a.salesemployee1_id = e1.employee_id           left outer join employee e2 on a.salesemployee2_id = e2.employee_id           left outer join BUSINESSUNIT D on A.INTERNALPROCESSINGBU_ID = D.BUSINESSUNIT_ID      , "
		    + "BUSINESSUNIT B, BUSINESSUNIT C"
		    + " where A.PROCESSBUSINESSUNIT_ID = B.BUSINESSUNIT_ID"
		    + " and A.INVOICEBUSINESSUNIT_ID = C.BUSINESSUNIT_ID ";

		// Keeps a row when its customer does not split invoices per activity, or when
		// ACTIVITYPERINVOICE links the row's activity to the given invoice header. The header id
		// is a long concatenated into the text, not a bound variable.
		if (filterPerActivitiesPerInvoiceID > 0) {
			sqlStatement +=
			    " AND (   (select cu.splitinvoicesperactivity from customer cu where cu.customer_id = a.customer_id) = 'N'     OR   ( EXISTS (SELECT 1 FROM ACTIVITYPERINVOICE API \n "
			        + "                  WHERE API.INVOICEHEADER_ID = "
			        + (filterPerActivitiesPerInvoiceID
			            + " AND \n                         API.ACTIVITY_ID = A.ACTIVITY_ID)    )  )");
		}

		// Rows with a NULL frequency never equal the given id, so this filter drops them.
		if (filterFrecuencyId > 0) {
			sqlStatement += " AND (A.INVOICEFREQUENCY_ID = " + filterFrecuencyId + ")";
		}

		// The base text ends with a space, so the generated clause is appended as "and ..." after
		// it. A null result means there is no other condition and nothing to bind.
		String sqlWhere = getSQLWhere(sc);

		if (sqlWhere != null) {
			sqlStatement = sqlStatement.concat("and " + sqlWhere);
		}

		// The default order puts flagged rows first, because Y sorts after N and the order is
		// descending. Then comes the earliest cut-off date, then the process unit code. With the
		// orderByCutOFFDate marker only the cut-off date orders the rows, so ties come back in
		// whatever order the database chooses.
		sqlStatement = !orderByCutOffDate ? sqlStatement
		    .concat("order by A.INCLUDENOTACTIVITYRELCHARGES desc"
		        + ", A.CUTOFFDATE asc"
		        + ", B.CODE asc")
		    : sqlStatement.concat("order by A.CUTOFFDATE asc");

		stmt = con.prepareStatement(sqlStatement);

		// The marker filters were concatenated as literals, so the only variables to bind belong
		// to the generated clause.
		if (sqlWhere != null) {
			doBindVariables(stmt, sc);
		}

		rs = stmt.executeQuery();

		// The fetch size only sets the list's starting capacity; the list grows with the rows
		// read.
		al = new ArrayList(rs.getFetchSize());

		while (rs.next()) {

			int idx = 1;

			long id = rs.getLong(idx++);
			CustomerActivities custAct = new CustomerActivities();
			Customer cust = new Customer(id);
			// Each row triggers a customer load through genericLoadInfo and an activity load
			// through genericLoad, so the number of extra lookups grows with the number of rows
			// returned.
			genericLoadInfo(cust);
			custAct.setCustomer(cust);

			Activity activity = new Activity();
			activity.setID(rs.getLong(idx++));
			genericLoad(activity);
			custAct.setActivity(activity);

			BusinessUnit processedBU = new BusinessUnit();
			processedBU.setID(rs.getLong(idx++));
			processedBU.setCode(rs.getString(idx++));
			processedBU.setDescription(rs.getString(idx++));
			custAct.setProcessBusinessUnit(processedBU);

			BusinessUnit invoicedBU = new BusinessUnit();
			invoicedBU.setID(rs.getLong(idx++));
			invoicedBU.setCode(rs.getString(idx++));
			invoicedBU.setDescription(rs.getString(idx++));
			custAct.setInvoiceBusinessUnit(invoicedBU);

			custAct.setSystemUserID(rs.getLong(idx++));

			custAct.setTimestamp(rs.getTimestamp(idx++));

			custAct.setCutOffDate(rs.getDate(idx++));

			custAct.setFinalInvoiceCreated("Y".equals(rs.getString(idx++)));

			long idInvoiceFrequency = rs.getLong(idx++);
			custAct.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(idInvoiceFrequency));

			custAct.setSeparateInvoice("Y".equals(rs.getString(idx++)));

			custAct.setIncludeNotActivityRelCharges("Y".equals(rs.getString(idx++)));

			custAct.setFromDateInAdvance(rs.getDate(idx++));

			custAct.setToDateInAdvance(rs.getDate(idx++));

			long emplId = rs.getLong(idx++);
			custAct.setSalesEmployee1(rs.wasNull() ? null : new Employee(emplId));
			// When the employee id is NULL, its number and name columns are skipped with two
			// increments so the index still lands on SALESEMPLOYEE2_ID at 21. Without the skip,
			// every later column would be read from the wrong position.
			if (custAct.getSalesEmployee1() != null) {
				custAct.getSalesEmployee1().setEmployeeNumber(rs.getLong(idx++));
				custAct.getSalesEmployee1().setName(rs.getString(idx++));
			} else {
				idx++;
				idx++;
			}

			emplId = rs.getLong(idx++);
			custAct.setSalesEmployee2(rs.wasNull() ? null : new Employee(emplId));
			if (custAct.getSalesEmployee2() != null) {
				custAct.getSalesEmployee2().setEmployeeNumber(rs.getLong(idx++));
				custAct.getSalesEmployee2().setName(rs.getString(idx++));
			} else {
				idx++;
				idx++;
			}

			custAct.setActivityReference(rs.getString(idx++));

			long internalProcessingBUID = rs.getLong(idx++);
			// The internal unit's code and description are the last two columns, so when its id is
			// NULL nothing needs skipping and the field stays unset.
			if (!rs.wasNull()) {
				BusinessUnit internalProcessingBU = new BusinessUnit(internalProcessingBUID);
				internalProcessingBU.setCode(rs.getString(idx++));
				internalProcessingBU.setDescription(rs.getString(idx++));
				custAct.setInternalProcessingBU(internalProcessingBU);
			}

			al.add(custAct);

		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}
	// If the handler returns after a failure, the caller gets null when the query never ran, or
	// the rows collected before the failure.
	return al;
}

/**
 * Deletes one row by its key. When that row carried the not-activity-related-charges flag, the
 * flag is passed on to another row of the same customer and process business unit.
 */
@Override
public void removeCustomerActivities(long id, long activity_id, long processbusinessunit_id)
    throws ServerArchipelException {

	// Read before the delete, because the row, and with it the flag, is gone afterwards.
	boolean doActionsAfterRemove =
	    isPreviousIncludeNotactivityRelCharges(id, activity_id, processbusinessunit_id);

	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;
	try {

		// Bound in REMOVE order: customer, activity, process business unit.
		stmt = con.prepareStatement(REMOVE);
		stmt.setLong(1, id);
		stmt.setLong(2, activity_id);
		stmt.setLong(3, processbusinessunit_id);

		int rows = stmt.executeUpdate();

		// Zero deleted rows raises NO_DATA_FOUND. The catch below hands it to the handler, and
		// actionsAfterRemovePO is skipped.
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		if (doActionsAfterRemove) {
			// if record that should be deleted includes not activity related charges set new Include to
			// Y
			actionsAfterRemovePO(id, processbusinessunit_id);

		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(stmt);
	}
}

/**
 * Returns whether the given customer activity includes the not activity related charges.
 */
public boolean isPreviousIncludeNotactivityRelCharges(long id, long activity_id,
    long processbusinessunit_id) throws ServerArchipelException {
	// The three key values are longs concatenated into the text and match the row REMOVE deletes.
	// A missing row reads as not flagged, as the comment below says.
	String sql =
	    " SELECT INCLUDENOTACTIVITYRELCHARGES "
	        + " FROM CUSTOMERACTIVITIES "
	        + " WHERE CUSTOMER_ID = "
	        + id
	        + " AND ACTIVITY_ID = "
	        + activity_id
	        + " AND PROCESSBUSINESSUNIT_ID = "
	        + processbusinessunit_id;

	// A missing row makes selectOneColumnGeneric return no value, which is read as not flagged.
	return "Y".equals(selectOneColumnGeneric(sql));
}

/**
 * Flags the remaining row with the highest activity id for the customer and process business unit.
 * For example, with activities 12 and 40 left, the row for 40 gets Y. If no row remains, the MAX
 * subquery yields NULL, the update matches nothing and the logged count is 0. Flags on the
 * customer's other rows are left as they are.
 */
public void actionsAfterRemovePO(long id, long processbusinessunit_id) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	try {
		String sqlStatement =

		    " UPDATE CUSTOMERACTIVITIES SET INCLUDENOTACTIVITYRELCHARGES = 'Y' "
		        + " WHERE CUSTOMER_ID = ? "
		        + " AND PROCESSBUSINESSUNIT_ID = ? "
		        + " AND ACTIVITY_ID = ( SELECT MAX(CA.ACTIVITY_ID) "
		        + " FROM CUSTOMERACTIVITIES CA "
		        + " WHERE CA.CUSTOMER_ID = ? "
		        + " AND CA.PROCESSBUSINESSUNIT_ID =? )";

		stmt = con.prepareStatement(sqlStatement);
		// Customer and process unit are each bound twice: once for the outer update and once for
		// the MAX subquery, following placeholder order.
		stmt.setLong(1, id);
		stmt.setLong(2, processbusinessunit_id);
		stmt.setLong(3, id);
		stmt.setLong(4, processbusinessunit_id);
		int rows = stmt.executeUpdate();

		if (logger.isDebugEnabled()) {
			logger.debug("UPDATE CUSTOMERACTIVITIES SET INCLUDENOTACTIVITYRELCHARGES = 'Y' for "
			    + rows + " rows");
		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(stmt);
	}

}

/**
 * Maps criteria property names to the aliased columns of the query in getCollection: A for the
 * customer activity, E1 and E2 for the joined sales employees. Matching is exact and
 * case-sensitive. For example, processbusinessunit maps but processbusinessunit_id does not, and
 * the employee names must be upper case. Any other name, including the markers getCollection
 * strips, throws IllegalArgumentException.
 */
@Override
public String getDBColumnByProperty(String property) {

	if (property.equals("customer_id")) {
		return "A.CUSTOMER_ID";
	}
	if (property.equals("activity_id")) {
		return "A.ACTIVITY_ID";
	}
	if (property.equals("processbusinessunit")) {
		return "A.PROCESSBUSINESSUNIT_ID";
	}
	if (property.equals("invoicebusinessunit")) {
		return "A.INVOICEBUSINESSUNIT_ID";
	}
	if (property.equals("cutoffdate")) {
		return "A.CUTOFFDATE";
	}
	if (property.equals("finalinvoicecreated")) {
		return "A.FINALINVOICECREATED";
	}
	if (property.equals("invoicefrequency_id")) {
		return "A.INVOICEFREQUENCY_ID";
	}
	if (property.equals("separateinvoice")) {
		return "A.SEPARATEINVOICE";
	}
	if (property.equals("includenotactivityrelcharges")) {
		return "A.INCLUDENOTACTIVITYRELCHARGES";
	}
	if (property.equals("includenotactivityrelcharges")) {
		return "A.INCLUDENOTACTIVITYRELCHARGES";
	}
	if (property.equals("fromdateinadvance")) {
		return "A.FROMDATEINADVANCE";
	}
	if (property.equals("todateinadvance")) {
		return "A.TODATEINADVANCE";
	}
	if (property.equals("SALESEMPLOYEE1_ID")) {
		return "A.SALESEMPLOYEE1_ID";
	}
	if (property.equals("SALESEMPLOYEE1_NUMBER")) {
		return "E1.EMPLOYEENUMBER";
	}
	if (property.equals("SALESEMPLOYEE1_NAME")) {
		return "E1.NAME";
	}
	if (property.equals("SALESEMPLOYEE2_ID")) {
		return "A.SALESEMPLOYEE2_ID";
	}
	if (property.equals("SALESEMPLOYEE2_NUMBER")) {
		return "E2.EMPLOYEENUMBER";
	}
	if (property.equals("SALESEMPLOYEE2_NAME")) {
		return "E2.NAME";
	}
	throw new IllegalArgumentException("Wrong property : " + property);
}

/**
 * Takes the customer's row whose activity has the lowest ACTIVITY code and fills it through the
 * inherited loadInfo. Returns null when the customer has no rows. When that activity exists under
 * several process units, the database decides which of them comes first.
 */
@Override
public CustomerActivities getFirstCustomerActivities(long customerID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	try {
		String sqlStatement =

		    "select A.ACTIVITY_ID, A.PROCESSBUSINESSUNIT_ID "
		        + "from CUSTOMERACTIVITIES A, ACTIVITY B "
		        + "where A.ACTIVITY_ID = B.ACTIVITY_ID AND A.CUSTOMER_ID = ? "
		        + "ORDER BY B.CODE ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);
		rs = stmt.executeQuery();

		if (!rs.next()) {
			return null;
		}

		CustomerActivities customerActivities = new CustomerActivities();
		customerActivities.setCustomer(new Customer(customerID));
		customerActivities.setActivity(new Activity(rs.getLong(1)));
		customerActivities.setProcessBusinessUnit(new BusinessUnit(rs.getLong(2)));
		loadInfo(customerActivities);

		return customerActivities;

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return null;
}

/**
 * Returns Activity objects, not CustomerActivities, for the customer's rows whose activity is
 * active, ordered by activity code. There is no DISTINCT, so an activity under two process units
 * appears twice.
 */
@Override
public ArrayList getAllActiveActivitiesPerCustomer(long customerID, long languageID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList al = null;

	try {

		String sqlStatement =

		    "select A.ACTIVITY_ID, B.CODE, "
		        + PersistenceDelegate.getCFsDescriptionSubSelect("A.ACTIVITY_ID", "ACTIVITY")
		        + " from CUSTOMERACTIVITIES A, ACTIVITY B "
		        + "where A.ACTIVITY_ID = B.ACTIVITY_ID AND A.CUSTOMER_ID = ? AND B.ACTIVE='Y' "
		        + "ORDER BY B.CODE ";

		stmt = con.prepareStatement(sqlStatement);
		// The description subselect holds the first placeholder, filled with languageID, and the
		// customer id fills the second; the binding order must follow the text order.
		stmt.setLong(1, languageID);
		stmt.setLong(2, customerID);
		rs = stmt.executeQuery();

		al = new ArrayList(rs.getFetchSize());

		while (rs.next()) {
			rs.getLong(1);

			Activity activity = new Activity(rs.getLong(1));
			activity.setCode(rs.getString(2));

			// When no description exists in languageID, DescriptionObjectPDHelper supplies one in
			// the session's current language, not in languageID.
			String description = rs.getString(3);
			if (description == null) {
				description =
				    DescriptionObjectPDHelper.getDescription("ACTIVITY", activity.getID(),
				        getSession().getCurrentLanguage().getID(), getSession().getLocale());
			}

			// The description is attached with kind 'X' and no language object, whichever language
			// it actually came from.
			activity.addDescription(new DescriptionObject('X', null, description));

			al.add(activity);

		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		return null;
	} finally {
		DbUtils.close(rs, stmt);
	}
	return al;
}

/**
 * Returns the distinct active activities of several customers, with one description chosen from
 * two languages. A null or empty id list returns null before any query runs.
 */
@Override
public ArrayList<Activity> getAllActiveActivitiesPerCustomers(ArrayList<Long> customerIDs,
    long webUserlanguageId, long plantLanguageId) throws ServerArchipelException {

	if ((customerIDs == null) || (customerIDs.size() == 0)) {
		return null;
	}

	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList al = null;

	try {

		// The same description subselect appears twice, so placeholders 1 and 2 take the web
		// user's and the plant's language, and the customer ids follow from placeholder 3.
		// DISTINCT applies to all four columns.
		String sqlStatement =

		    "select distinct A.ACTIVITY_ID, B.CODE, "
		        + PersistenceDelegate.getCFsDescriptionSubSelect("A.ACTIVITY_ID", "ACTIVITY")
		        + " , "
		        + PersistenceDelegate.getCFsDescriptionSubSelect("A.ACTIVITY_ID", "ACTIVITY")
		        + "  from CUSTOMERACTIVITIES A, ACTIVITY B "
		        + "where A.ACTIVITY_ID = B.ACTIVITY_ID AND A.CUSTOMER_ID in ("
		        + getParams(customerIDs.size()) + ") AND B.ACTIVE='Y' " + "ORDER BY B.CODE ";
		int idx = 1;
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(idx++, webUserlanguageId);
		stmt.setLong(idx++, plantLanguageId);
		for (Long l : customerIDs) {
			stmt.setLong(idx++, l);
		}
		rs = stmt.executeQuery();

		al = new ArrayList(rs.getFetchSize());

		while (rs.next()) {

			Activity activity = new Activity(rs.getLong(1));
			activity.setCode(rs.getString(2));

			String description = rs.getString(3);
			String description2 = rs.getString(4);
			String desc = "";
			// The web user's text wins unless it is null or empty. For example, a null first text
			// together with a plant text yields the plant text, which may itself be null.
			if (description != null && !"".equals(description)) {
				desc = description;
			} else {
				desc = description2;
			}

			activity.addDescription(new DescriptionObject('X', null, desc));

			al.add(activity);

		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		return null;
	} finally {
		DbUtils.close(rs, stmt);
	}
	return al;
}

/**
 * Lists the customer's activities, active or not, with code and description in the session
 * language. There is one entry per row, so an activity under two process units appears twice.
 */
@Override
public ArrayList getAllCustomerActivities(long customerID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList al = null;

	try {

		String sqlStatement =

		    "select A.ACTIVITY_ID, B.CODE, "
		        + PersistenceDelegate.getCFsDescriptionSubSelect("A.ACTIVITY_ID", "ACTIVITY")
		        + " from CUSTOMERACTIVITIES A, ACTIVITY B "
		        + "where A.ACTIVITY_ID = B.ACTIVITY_ID AND A.CUSTOMER_ID = ? "
		        + "ORDER BY B.CODE ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, getSession().getCurrentLanguage().getID());
		stmt.setLong(2, customerID);
		rs = stmt.executeQuery();

		al = new ArrayList(rs.getFetchSize());

		while (rs.next()) {

			Activity activity = new Activity(rs.getLong(1));
			activity.setCode(rs.getString(2));

			// There is no fallback here: a missing translation stays null in the description
			// object.
			activity.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(),
			    rs.getString(3)));

			al.add(activity);

		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		return null;
	} finally {
		DbUtils.close(rs, stmt);
	}
	return al;
}

/**
 * Distinct activities of all the given customers, active or not, with the description in the web
 * user's language.
 */
@Override
public ArrayList<Activity> getAllCustomerActivitiesForWeb(ArrayList<Long> customerIDs,
    long webUserLanguageId) throws ServerArchipelException {

	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList<Activity> al = null;

	try {

		// getParams adds one placeholder per customer id. The web user's language fills
		// placeholder 1 for the description subselect, and the ids follow in list order.
		String sqlStatement =

		    "select DISTINCT A.ACTIVITY_ID, B.CODE, \n"
		        + PersistenceDelegate.getCFsDescriptionSubSelect("A.ACTIVITY_ID", "ACTIVITY")
		        + " \n"
		        + "from CUSTOMERACTIVITIES A, ACTIVITY B \n"
		        + "where A.ACTIVITY_ID = B.ACTIVITY_ID \n      AND A.CUSTOMER_ID in ("
		        + getParams(customerIDs.size()) + ") \n" + "ORDER BY B.CODE ";

		stmt = con.prepareStatement(sqlStatement);

		int idx = 1;

		stmt.setLong(idx++, webUserLanguageId);
		for (long id : customerIDs) {
			stmt.setLong(idx++, id);
		}

		rs = stmt.executeQuery();

		al = new ArrayList(rs.getFetchSize());

		while (rs.next()) {

			Activity activity = new Activity(rs.getLong(1));
			activity.setCode(rs.getString(2));

			// The fallback description uses the session's current language, not webUserLanguageId.
			String description = rs.getString(3);
			if (description == null) {
				description =
				    DescriptionObjectPDHelper.getDescription("ACTIVITY", activity.getID(),
				        getSession().getCurrentLanguage().getID(), getSession().getLocale());
			}

			activity.addDescription(new DescriptionObject('X', null, description));

			al.add(activity);

		}
	} catch (Exception e) {

		// On failure the list is dropped before the handler runs, so no partial result is
		// returned.
		al = null;

		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}
	return al;
}

/**
 * Lists the customer's rows that currentBUID processes either directly or as internal processing
 * unit, with code, description and plant of the process unit and of the internal unit. Ordered by
 * process unit code.
 */
@Override
public ArrayList getAllCustomerActivities(long customerID, long currentBUID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList al = null;

	try {

		// Column positions: 1 activity; 2-5 process unit id, code, description and plant; 6-9 the
		// same four for the internal unit, which come from a left outer join and may be NULL.
		String sqlStatement =

		    "select A.ACTIVITY_ID, A.PROCESSBUSINESSUNIT_ID, B.CODE, B.DESCRIPTION, B.PLANT_ID,      A.INTERNALPROCESSINGBU_ID, D.CODE, D.DESCRIPTION, D.PLANT_ID"
		        + "  from CUSTOMERACTIVITIES A   left outer join BUSINESSUNIT D on A.INTERNALPROCESSINGBU_ID = D.BUSINESSUNIT_ID   , BUSINESSUNIT B"
		        + " where A.PROCESSBUSINESSUNIT_ID = B.BUSINESSUNIT_ID "
		        + "AND A.CUSTOMER_ID = ? "
		        + "AND (A.PROCESSBUSINESSUNIT_ID = ? OR A.INTERNALPROCESSINGBU_ID = ?) "
		        + "ORDER BY B.CODE ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);
		stmt.setLong(2, currentBUID);
		stmt.setLong(3, currentBUID);

		rs = stmt.executeQuery();

		al = new ArrayList(rs.getFetchSize());

		while (rs.next()) {

			int idx = 1;

			CustomerActivities custAct = new CustomerActivities();

			Customer cust = new Customer(customerID);
			// The same customer is loaded again for every row, since each row creates its own
			// Customer object.
			genericLoadInfo(cust);
			custAct.setCustomer(cust);

			Activity activity = new Activity();
			activity.setID(rs.getLong(idx++));
			genericLoad(activity);
			custAct.setActivity(activity);

			BusinessUnit processedBU = new BusinessUnit();
			processedBU.setID(rs.getLong(idx++));
			processedBU.setCode(rs.getString(idx++));
			processedBU.setDescription(rs.getString(idx++));
			custAct.setProcessBusinessUnit(processedBU);

			custAct.getProcessBusinessUnit().setPlant(new Plant(rs.getLong(idx++)));

			long internalProcessingBUID = rs.getLong(idx++);
			if (!rs.wasNull()) {
				BusinessUnit internalProcessingBU = new BusinessUnit(internalProcessingBUID);
				internalProcessingBU.setCode(rs.getString(idx++));
				internalProcessingBU.setDescription(rs.getString(idx++));
				custAct.setInternalProcessingBU(internalProcessingBU);
				custAct.getInternalProcessingBU().setPlant(new Plant(rs.getLong(idx++)));
			} else {
				idx++;
				idx++;

				idx++;
			}

			al.add(custAct);

		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		return null;
	} finally {
		DbUtils.close(rs, stmt);
	}
	return al;
}

/**
 * -1 as activity and false mean all the customer's rows with no business unit restriction.
 */
@Override
public ArrayList getAllCustomerActivitiesExtraInfo(long customerID) throws ServerArchipelException {

	return getAllCustomerActivitiesExtraInfo(customerID, -1, false);

}

/**
 * Loads lightweight CustomerActivities: the activity with code and description, the ids and codes
 * of the three business units, and descriptions for the process and internal units. activityID
 * above 0 restricts the result to one activity. checkDefaultBU keeps only rows where the session's
 * business unit is the process, internal or invoice unit.
 */
@Override
public ArrayList getAllCustomerActivitiesExtraInfo(long customerID, long activityID,
    boolean checkDefaultBU) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList al = null;

	// Read before the try, so a failure while reading the session's business unit is not passed to
	// the handler by this method.
	long currentBUID = getSession().getCurrentBusinessUnit().getID();

	try {

		// Inside the scalar subselects the alias B is declared again for BUSINESSUNIT. It hides
		// the outer ACTIVITY B, so those subselects read business unit codes and descriptions.
		String sqlStatement =

		    "select A.ACTIVITY_ID, B.CODE, "
		        + PersistenceDelegate.getCFsDescriptionSubSelect("A.ACTIVITY_ID", "ACTIVITY")
		        + ", A.PROCESSBUSINESSUNIT_ID, A.INVOICEBUSINESSUNIT_ID, A.INTERNALPROCESSINGBU_ID, BU.CODE as BUCODE, BU.DESCRIPTION,"
		        + " (SELECT B.CODE FROM BUSINESSUNIT B WHERE A.INTERNALPROCESSINGBU_ID = B.BUSINESSUNIT_ID) INTERNALBUCODE "
		        + ",(SELECT B.DESCRIPTION FROM BUSINESSUNIT B WHERE A.INTERNALPROCESSINGBU_ID = B.BUSINESSUNIT_ID) INTERNALBUDESC, (SELECT B.CODE FROM BUSINESSUNIT B WHERE A.INVOICEBUSINESSUNIT_ID = B.BUSINESSUNIT_ID) INVOICEBUCODE "
		        + "from CUSTOMERACTIVITIES A, ACTIVITY B, BUSINESSUNIT BU "
		        + "where A.ACTIVITY_ID = B.ACTIVITY_ID and "
		        + "A.PROCESSBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and "
		        + "A.CUSTOMER_ID = ? "
		        + (activityID > 0 ? " and A.ACTIVITY_ID = ? " : "")
		        + (checkDefaultBU ? " and (a.processbusinessunit_id = ? or a.internalprocessingbu_id = ? "
		            + "or a.invoicebusinessunit_id = ?) " : "")
		        + "ORDER BY B.CODE ";

		stmt = con.prepareStatement(sqlStatement);

		// Placeholders are: 1 the language for the description subselect, 2 the customer, then the
		// optional activity, then the session's business unit three times. The if blocks must
		// mirror the conditional pieces of the SQL text.
		int idx = 1;

		stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
		stmt.setLong(idx++, customerID);

		if (activityID > 0) {
			stmt.setLong(idx++, activityID);
		}

		if (checkDefaultBU) {
			stmt.setLong(idx++, currentBUID);
			stmt.setLong(idx++, currentBUID);
			stmt.setLong(idx++, currentBUID);
		}

		rs = stmt.executeQuery();

		al = new ArrayList(rs.getFetchSize());

		while (rs.next()) {

			CustomerActivities custActivity = new CustomerActivities();

			Activity activity = new Activity(rs.getLong(1));
			activity.setCode(rs.getString(2));
			activity.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(),
			    rs.getString(3)));
			custActivity.setActivity(activity);
			custActivity.setProcessBusinessUnit(new BusinessUnit(rs.getLong(4)));
			custActivity.setInvoiceBusinessUnit(new BusinessUnit(rs.getLong(5)));

			// Column 6 is read once only so that wasNull can be tested, then read again for the
			// id.
			rs.getLong(6);
			if (!rs.wasNull()) {
				custActivity.setInternalProcessingBU(new BusinessUnit(rs.getLong(6)));
			} else {
				custActivity.setInternalProcessingBU(null);
			}

			custActivity.getProcessBusinessUnit().setCode(rs.getString(7));
			custActivity.getProcessBusinessUnit().setDescription(rs.getString(8));

			if (custActivity.getInternalProcessingBU() != null) {
				custActivity.getInternalProcessingBU().setCode(rs.getString(9));
				custActivity.getInternalProcessingBU().setDescription(rs.getString(10));
			}

			// Only the invoice unit's code is selected, so its description stays unset.
			custActivity.getInvoiceBusinessUnit().setCode(rs.getString(11));

			al.add(custActivity);

		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		return null;
	} finally {
		DbUtils.close(rs, stmt);
	}
	return al;
}

/**
 * Finds the process unit of the customer's row for the product's activity, preferring the
 * workstation's business unit. While caching is on, the answer is cached per customer and product
 * in cache 5 of the transaction's cache manager, under a key built from the class and both ids.
 */
@Override
public long getProcessBUForProduct(long customerID, long productID) throws ServerArchipelException {

	// Retrieve value from cache
	Object cacheKey =
	    "#" + PDCustomerActivities.class + "#" + customerID + "#" + productID + "#";
	// Cache failures are only logged and the query runs anyway. A cached -1 is returned like any
	// other value.
	try {
		if (Transaction.isCaching()
		    && AppServer.getCurrentTransaction().getCacheManager().getCache(5)
		        .isCached(cacheKey)) {

			Long retValue =
			    (Long) AppServer.getCurrentTransaction().getCacheManager()
			        .getCache(5).get(cacheKey);
			return retValue;
		}
	} catch (Exception ex) {
		ExceptionHandlerServer.addToLogOnly(ex.toString());
	}

	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	long processingBUId = -1;

	try {
		Workstation workstation = getSession().getWorkstation();

		// An empty workstation code keeps the session's workstation object. Otherwise the object
		// pdWorkstation returns for that code is used for the comparison below.
		if (!getSession().getWorkstation().getCode().equals("")) {
			workstation =
			    (Workstation) pdWorkstation.getWorkstation(getSession().getWorkstation().getCode());
		}
		String sqlStatement =

		    "select CA.PROCESSBUSINESSUNIT_ID from PRODUCT P, PRODUCTGROUP PG, CUSTOMERACTIVITIES CA "
		        + "where P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and PG.ACTIVITY_ID = CA.ACTIVITY_ID and "
		        + "CA.CUSTOMER_ID = ? and P.PRODUCT_ID = ? ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);
		stmt.setLong(2, productID);

		rs = stmt.executeQuery();
		// Prefer the business unit of the workstation when several rows match
		while (rs.next()) {
			// The first row sets the result, and later rows replace it only when they equal the
			// workstation's business unit. For example, rows 7 then 9 give 9 when the workstation
			// is on 9, and 7 when it is on 3. With no rows the result stays -1.
			if (processingBUId < 1
			    || workstation.getBusinessUnit().getID() == rs.getLong(1)) {
				processingBUId = rs.getLong(1);
			}
		}
		try {
			// Set value to cache
			if (Transaction.isCaching()) {
				// -1 is cached too, so a later call with the same customer and product returns it
				// without querying for as long as the cache holds it.
				AppServer.getCurrentTransaction().getCacheManager()
				    .getCache(5).addToCache(cacheKey, processingBUId);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLogOnly(ex.toString());
		}

		return processingBUId;

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return -1;
}

/**
 * Finds the lowest product id among the customer's product list entries whose type of merchandise
 * is 5, then returns getProcessBUForProduct for that product. Returns -1 when there is no such
 * product or the search failed.
 */
@Override
public long getProcessBUForPWBProduct(long customerID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	long productID = -1;

	try {
		// Find the minimum id of product for weighted barcode that a customer has asociated in plpc
		String sqlStatement =
		    "select MIN(p.product_id) \n"
		        + "from productlistpercustomer plpc, product p \n"
		        + "where plpc.product_id = p.product_id \n"
		        + "      and p.typeofmerchandise = ? \n"
		        + "      and plpc.customer_id = ? ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setInt(1, 5);
		stmt.setLong(2, customerID);

		rs = stmt.executeQuery();

		// MIN over no rows still returns one row holding NULL, so wasNull, not next, detects an
		// empty match.
		if (rs.next()) {
			productID = rs.getLong(1);
			if (rs.wasNull()) {
				productID = -1;
			}
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		productID = -1;
	} finally {
		DbUtils.close(rs, stmt);
	}

	if (productID < 0) {
		return -1;
	} else {
		// Return the processed business unit for the product
		return getProcessBUForProduct(customerID, productID);
	}

}

/**
 * Lists the activities the customer has processed by fromBUID for which toBUID has no
 * BUSINESSUNITACTIVITIES row, ordered by code. Placeholders are language, customer, fromBUID,
 * toBUID.
 */
@Override
public ArrayList getActivitiesNotProcessedByNewBU(long customerID, long fromBUID, long toBUID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList al = null;

	try {

		String sqlStatement =

		    "select fromCA.ACTIVITY_ID, B.CODE, "
		        + getCFsDescriptionSubSelect("fromCA.ACTIVITY_ID", "ACTIVITY")
		        + " from CUSTOMERACTIVITIES fromCA, ACTIVITY B "
		        + "where fromCA.ACTIVITY_ID = B.ACTIVITY_ID AND fromCA.CUSTOMER_ID = ? and  "
		        + "fromCA.PROCESSBUSINESSUNIT_ID = ? AND fromCA.ACTIVITY_ID not in ("
		        + "select toBUA.ACTIVITY_ID from BUSINESSUNITACTIVITIES toBUA  where  "
		        + "toBUA.BUSINESSUNIT_ID = ?" + ")  order by B.CODE ";

		stmt = con.prepareStatement(sqlStatement);

		int index = 1;
		stmt.setLong(index++, getSession().getCurrentLanguage().getID());

		stmt.setLong(index++, customerID);
		stmt.setLong(index++, fromBUID);

		stmt.setLong(index++, toBUID);

		rs = stmt.executeQuery();

		al = new ArrayList(rs.getFetchSize());

		while (rs.next()) {

			Activity activity = new Activity(rs.getLong(1));
			activity.setCode(rs.getString(2));

			activity.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(),
			    rs.getString(3)));

			al.add(activity);

		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		return null;
	} finally {
		DbUtils.close(rs, stmt);
	}
	return al;
}

/**
 * Lists the customer's rows invoiced by fromBUID whose cut-off date is on or before the day seven
 * days back. Each entry holds the activity with code and description plus the cut-off date. Rows
 * with a NULL cut-off date never match the comparison.
 */
@Override
public ArrayList getActivitiesNotInvoicedYet(long customerID, long fromBUID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList al = null;

	// Only activities whose cut-off date is at least one week old
	Date oneWeekAgo = ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), -7);

	try {

		String sqlStatement =

		    "select CA.ACTIVITY_ID, B.CODE, "
		        + getCFsDescriptionSubSelect("CA.ACTIVITY_ID", "ACTIVITY") + ", CA.CUTOFFDATE "
		        + "from CUSTOMERACTIVITIES CA, ACTIVITY B "
		        + "where CA.ACTIVITY_ID = B.ACTIVITY_ID AND CA.CUSTOMER_ID = ? and  "
		        + "CA.INVOICEBUSINESSUNIT_ID = ? AND CA.CUTOFFDATE <= ? "
		        + "order by B.CODE ";

		stmt = con.prepareStatement(sqlStatement);

		int index = 1;
		stmt.setLong(index++, getSession().getCurrentLanguage().getID());

		stmt.setLong(index++, customerID);
		stmt.setLong(index++, fromBUID);

		// For example, a run on day D compares against day D-7, so a row with cut-off D-7 is
		// included and one with D-6 is not.
		stmt.setDate(index++, oneWeekAgo);

		rs = stmt.executeQuery();

		al = new ArrayList(rs.getFetchSize());

		while (rs.next()) {

			CustomerActivities ca = new CustomerActivities();

			ca.setActivity(new Activity(rs.getLong(1)));
			ca.getActivity().setCode(rs.getString(2));
			ca.getActivity().addDescription(
			    new DescriptionObject('X', getSession().getCurrentLanguage(), rs
			        .getString(3)));
			ca.setCutOffDate(rs.getDate(4));

			al.add(ca);

		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		return null;
	} finally {
		DbUtils.close(rs, stmt);
	}
	return al;
}

/**
 * Moves every row of the customer invoiced by fromBUID to toBUID, stamping the current system user
 * and time. Rows invoiced by other units are untouched. The update count is not checked, so
 * finding no matching row is not an error.
 */
@Override
public void updateInvoiceBU(long customerID, long fromBUID, long toBUID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	try {

		String sqlStatement =

		    "update CUSTOMERACTIVITIES set "
		        + "INVOICEBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?,  TIMESTAMP = ? "
		        + "where CUSTOMER_ID = ? and INVOICEBUSINESSUNIT_ID = ? ";

		stmt = con.prepareStatement(sqlStatement);

		int index = 1;
		stmt.setLong(index++, toBUID);
		stmt.setLong(index++, getSysUserID());
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		stmt.setLong(index++, customerID);
		stmt.setLong(index++, fromBUID);

		stmt.executeUpdate();

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(stmt);
	}

}

/**
 * Moves the customer's rows from process unit fromBUID to toBUID in three statements. Returns the
 * activities the customer already had under toBUID before the move, whether or not they also
 * existed under fromBUID. For example, with A and B under fromBUID and B and C under toBUID, the
 * result is B and C, A is moved, and the fromBUID row for B is deleted.
 */
@Override
public ArrayList updateProcessBU(long customerID, long fromBUID, long toBUID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList al = null;

	try {

		// Step 1 reads the rows already under toBUID. The language placeholder of the description
		// subselect comes first.
		String sqlStatement =

		    "select CA.ACTIVITY_ID, B.CODE, "
		        + getCFsDescriptionSubSelect("CA.ACTIVITY_ID", "ACTIVITY") + ", CA.CUTOFFDATE "
		        + "from CUSTOMERACTIVITIES CA, ACTIVITY B "
		        + "where CA.ACTIVITY_ID = B.ACTIVITY_ID AND CA.CUSTOMER_ID = ? and  "
		        + "CA.PROCESSBUSINESSUNIT_ID = ?  ";

		stmt = con.prepareStatement(sqlStatement);

		int index = 1;
		stmt.setLong(index++, getSession().getCurrentLanguage().getID());

		stmt.setLong(index++, customerID);
		stmt.setLong(index++, toBUID);

		rs = stmt.executeQuery();

		al = new ArrayList(rs.getFetchSize());

		while (rs.next()) {

			CustomerActivities ca = new CustomerActivities();

			ca.setActivity(new Activity(rs.getLong(1)));
			ca.getActivity().setCode(rs.getString(2));
			ca.getActivity().addDescription(
			    new DescriptionObject('X', getSession().getCurrentLanguage(), rs
			        .getString(3)));
			ca.setCutOffDate(rs.getDate(4));

			al.add(ca);

		}

		stmt.close();

		// Step 2 moves only the activities not already under toBUID. Moving the others would give
		// two rows with the same customer, activity and process unit, the triple that LOAD, STORE
		// and REMOVE use as the key.
		String sqlStatement1 =

		    "update CUSTOMERACTIVITIES set "
		        + "PROCESSBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?,  TIMESTAMP = ? "
		        + "where CUSTOMER_ID = ? and PROCESSBUSINESSUNIT_ID = ? AND  ACTIVITY_ID NOT IN (SELECT CA2.ACTIVITY_ID FROM CUSTOMERACTIVITIES CA2  WHERE CA2.CUSTOMER_ID = ? AND CA2.PROCESSBUSINESSUNIT_ID = ?)";

		index = 1;
		stmt = con.prepareStatement(sqlStatement1);
		stmt.setLong(index++, toBUID);
		stmt.setLong(index++, getSysUserID());
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		stmt.setLong(index++, customerID);
		stmt.setLong(index++, fromBUID);

		stmt.setLong(index++, customerID);
		stmt.setLong(index++, toBUID);
		stmt.executeUpdate();
		stmt.close();

		// Step 3 deletes what is still under fromBUID. After step 2 these are exactly the
		// activities that already existed under toBUID, so their fromBUID settings are dropped,
		// not merged.
		sqlStatement =

		    "delete from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and PROCESSBUSINESSUNIT_ID = ?";

		stmt = con.prepareStatement(sqlStatement);

		index = 1;
		stmt.setLong(index++, customerID);

		stmt.setLong(index++, fromBUID);

		stmt.executeUpdate();

		return al;

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}
	// Reached only when the handler returns after a failure.
	return null;
}

/**
 * True when at least one activity of the customer has no INTERNALBUACTIVITIES row with toBUID as
 * business unit. A customer with no rows gives false.
 */
@Override
public boolean existsInvalidActivityForTransfer(long customerID, long toBUID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
		String sqlStatement =
		    "select 1\n"
		        + "  from ACTIVITY A\n"
		        + "  join CUSTOMERACTIVITIES CA\n"
		        + "    on CA.ACTIVITY_ID = A.ACTIVITY_ID\n"
		        + " where CA.CUSTOMER_ID = ?\n"
		        + "   and not exists (select 1\n          from INTERNALBUACTIVITIES IBA\n         where IBA.BUSINESSUNIT_ID = ?\n           and IBA.ACTIVITY_ID = A.ACTIVITY_ID)";

		stmt = con.prepareStatement(sqlStatement);

		int index = 1;

		stmt.setLong(index++, customerID);
		stmt.setLong(index++, toBUID);

		rs = stmt.executeQuery();

		return rs.next();
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return false;
}

/**
 * For each activity of the customer, picks a new internal processing unit from the
 * INTERNALBUACTIVITIES rows of toBUID. It writes that unit to all of the customer's rows for the
 * activity, whatever their process unit.
 */
@Override
public boolean updateInternalProcessBU(long customerID, long toBUID, boolean hasInternalCalc)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	List<Long> customerActivityIDs = new ArrayList<Long>();

	long newBUForInternal = -1;

	try {
		// Retrieve all ids for each customer activity for the current customer
		String sqlStatement =
		    "select CA.ACTIVITY_ID from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ?";
		// One id per row, so an activity under two process units is handled twice, and both passes
		// write the same result.
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);
		rs = stmt.executeQuery();

		while (rs.next()) {
			customerActivityIDs.add(Long.valueOf(rs.getLong(1)));
		}

		// Closed here because the loop reuses rs and stmt for its own statements.
		DbUtils.close(rs, stmt);

		for (Long customerActivityID : customerActivityIDs) {
			int index = 1;
			newBUForInternal = -1;

			// Ranking: DEFAULTVALUE descending first, then the row whose internal unit equals the
			// row's own business unit (DECODE gives 1) ahead of the others (2), then the lowest
			// INTERNALBUACTIVITIES_ID. ROWNUM = 1 on the ordered inline view keeps the top row.
			// For example, with equal DEFAULTVALUE and candidates toBUID and 12, toBUID wins.
			sqlStatement =
			    "select X.INTERNALPROCESSINGBU_ID\r\n"
			        + "  from (select T.INTERNALPROCESSINGBU_ID,\r\n"
			        + "               DECODE(T.INTERNALPROCESSINGBU_ID, T.BUSINESSUNIT_ID, 1, 2) CURRENTPROCESSING\r\n"
			        + "          from INTERNALBUACTIVITIES T\r\n"
			        + "         where T.BUSINESSUNIT_ID = ?\r\n"
			        + "           and T.ACTIVITY_ID = ?\r\n"
			        + "         order by T.DEFAULTVALUE            desc,\r\n"
			        + "                  CURRENTPROCESSING         asc,\r\n"
			        + "                  T.INTERNALBUACTIVITIES_ID asc) X\r\n"
			        + " where ROWNUM = 1";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(index++, toBUID);
			stmt.setLong(index++, customerActivityID);
			rs = stmt.executeQuery();

			// Without a candidate, the method returns false at once when hasInternalCalc is set;
			// updates already written here for earlier activities are not undone. Without
			// hasInternalCalc, the activity's internal unit is set to NULL.
			if (rs.next()) {
				newBUForInternal = rs.getLong(1);
			} else if (hasInternalCalc) {

				return false;
			}
			DbUtils.close(rs, stmt);

			index = 1;

			sqlStatement =
			    "update CUSTOMERACTIVITIES CA\r\n"
			        + "   set CA.INTERNALPROCESSINGBU_ID = ?, CA.SYSTEMUSER_ID = ?, CA.TIMESTAMP = ?\r\n"
			        + " where CA.CUSTOMER_ID = ? and CA.ACTIVITY_ID = ?";

			stmt = con.prepareStatement(sqlStatement);

			// Only a positive id is written. Otherwise NULL, so a chosen id of 0 also clears the
			// column.
			if (newBUForInternal > 0) {
				stmt.setLong(index++, newBUForInternal);
			} else {
				stmt.setNull(index++, Types.NUMERIC);
			}
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

			stmt.setLong(index++, customerID);
			stmt.setLong(index++, customerActivityID);

			stmt.executeUpdate();
			stmt.close();
		}

		return true;
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}
	// A failure passed to the handler also ends with true if the handler returns.
	return true;

}

/**
 * Chooses an invoice unit for the customer's product from three ranked sources and returns the
 * first found. Rank 1 is the customer's row for the product's activity processed by the session's
 * business unit. Rank 2 is the customer's default invoice unit. Rank 3 is the invoicing unit
 * BUSINESSUNITACTIVITIES gives for the activity under the session's business unit. Returns 0 when
 * nothing matches.
 */
@Override
public long getInvoiceBUForProduct(long customerID, long productID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	try {
		String sqlStatement =

		    "select 1,a.invoicebusinessunit_id from customeractivities a , productgroup b, product c "
		        + "where a.customer_id = ? and a.processbusinessunit_id = ? and a.activity_id = b.activity_id and "
		        + "b.productgroup_id = c.productgroup_id and c.product_id = ? "
		        + "union select 2,cust.defaultinvoicebusinessunit_id from customer cust where cust.customer_id = ? "
		        + "union select 3,d.invoicedbybusinessunit_id from businessunitactivities d, productgroup e, product f "
		        + "where d.businessunit_id = ? and d.activity_id = e.activity_id and e.productgroup_id = f.productgroup_id and "
		        + "f.product_id = ? order by 1";

		stmt = con.prepareStatement(sqlStatement);

		stmt.setLong(1, customerID);
		stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());

		stmt.setLong(3, productID);
		stmt.setLong(4, customerID);
		stmt.setLong(5, getSession().getCurrentBusinessUnit().getID());

		stmt.setLong(6, productID);

		rs = stmt.executeQuery();

		// Rank 2 returns a row whenever the customer exists, even with a NULL default, and getLong
		// turns that NULL into 0. So rank 3 is reached only when no customer has that id.
		if (!rs.next()) {
			return 0;
		}

		return rs.getLong(2);

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return 0;
}

/**
 * Distinct invoice unit ids of the customer's rows, as Long. The list is created on the first row,
 * so a customer without rows gets null, not an empty list.
 */
@Override
public ArrayList getAllInvoiceBUForCustomer(long customerID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList al = null;

	try {

		String sqlStatement =

		    "select distinct a.invoicebusinessunit_id from customeractivities a  "
		        + "where a.customer_id = ? ";

		stmt = con.prepareStatement(sqlStatement);

		stmt.setLong(1, customerID);

		rs = stmt.executeQuery();

		while (rs.next()) {
			if (al == null) {
				al = new ArrayList();
			}
			al.add(Long.valueOf(rs.getLong(1)));

		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		return null;
	} finally {
		DbUtils.close(rs, stmt);
	}
	return al;
}

/**
 * Invoice unit of the customer's row whose activity owns the weighing category, or -1 when there
 * is none. There is no ORDER BY, so when the activity exists under several process units, the
 * database decides which row is used.
 */
@Override
public long getInvoiceBUForWeighingCategory(long customerID, long weighingCategoryID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	long result = -1;

	try {

		stmt =

		    con.prepareStatement(
		        "select ca.invoicebusinessunit_id \n"
		            + "from weighingcategory w, customeractivities ca \n"
		            + "where w.activity_id = ca.activity_id and \n"
		            + "\t\t\tca.customer_id = ? and \n" + "\t\t\tw.weighingcategory_id = ?");

		stmt.setLong(1, customerID);
		stmt.setLong(2, weighingCategoryID);

		rs = stmt.executeQuery();

		if (rs.next()) {
			result = rs.getLong(1);
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return result;
}

/**
 * Internal processing unit of the customer's row for the weighing category's activity under the
 * given process unit. Returns -1 when there is no row or the column is NULL.
 */
@Override
public long getInternalBUForWeighingCategory(long processingBusinessUnitId, long customerID,
    long weighingCategoryID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	long result = -1;

	try {

		String sqlStatement =

		    "select CA.INTERNALPROCESSINGBU_ID from CUSTOMERACTIVITIES CA, WEIGHINGCATEGORY W where CA.CUSTOMER_ID = ? "
		        + "      and CA.ACTIVITY_ID = W.ACTIVITY_ID "
		        + "      and W.WEIGHINGCATEGORY_ID = ? "
		        + " and CA.PROCESSBUSINESSUNIT_ID = ? ";

		stmt = con.prepareStatement(sqlStatement);

		int idx = 1;

		stmt.setLong(idx++, customerID);
		stmt.setLong(idx++, weighingCategoryID);
		stmt.setLong(idx++, processingBusinessUnitId);

		rs = stmt.executeQuery();

		if (rs.next()) {
			result = rs.getLong(1);

			if (rs.wasNull()) {
				result = -1;
			}
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return result;
}

/**
 * Invoice unit of the customer's row for the activity, or -1 when there is none. With several
 * process units, the first row the database returns is used.
 */
@Override
public long getInvoiceBUForActivity(long customerID, long activityID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	long result = -1;

	try {

		stmt =

		    con.prepareStatement("select ca.invoicebusinessunit_id \n"
		        + "from customeractivities ca \n" + "where ca.customer_id = ? and \n"
		        + "     ca.activity_id = ?");

		stmt.setLong(1, customerID);
		stmt.setLong(2, activityID);

		rs = stmt.executeQuery();

		if (rs.next()) {
			result = rs.getLong(1);
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return result;
}

/**
 * Picks one invoice unit for the customer by rank: 1, any row invoiced by the session's business
 * unit; 2, any of the customer's rows; 3, the customer's default. For example, rows invoiced by 4
 * and 6 give 6 while the session is on 6; with the session on 9 they give 4 or 6, whichever the
 * database lists first.
 */
@Override
public long getInvoiceBUForCustomer(long customerID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	long result = -1;

	try {

		stmt =

		    con.prepareStatement("select 1, ca.invoicebusinessunit_id \n"
		        + "from customeractivities ca where ca.customer_id = ? and ca.invoicebusinessunit_id = ?\n"
		        + "union all \n"
		        + "select 2, ca.invoicebusinessunit_id \n"
		        + "from customeractivities ca where ca.customer_id = ? \n"
		        + "union all \n"
		        + "select 3, c.defaultinvoicebusinessunit_id \n"
		        + "from customer c where c.customer_id = ? \n" + "order by 1");

		stmt.setLong(1, customerID);
		stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
		stmt.setLong(3, customerID);
		stmt.setLong(4, customerID);

		rs = stmt.executeQuery();

		// A customer with no rows and a NULL default gets 0 from getLong. -1 remains only when the
		// customer id matches nothing.
		if (rs.next()) {
			result = rs.getLong(2);
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return result;
}

/**
 * Process unit of the customer activity behind a product list entry, joined through the entry's
 * product group activity and its customer. Returns -1 when nothing matches, and the first row when
 * several do.
 */
@Override
public long getProcessBUForPLPC(long plpcID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	try {

		String sqlStatement =

		    "select ca.processbusinessunit_id \n "
		        + "from productlistpercustomer plpc, product p, productgroup pg, customeractivities ca \n "
		        + "where plpc.productlistpercustomer_id = ? \n "
		        + "       and plpc.product_id = p.product_id \n "
		        + "       and p.productgroup_id = pg.productgroup_id \n "
		        + "       and plpc.customer_id = ca.customer_id \n "
		        + "       and pg.activity_id = ca.activity_id ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, plpcID);

		rs = stmt.executeQuery();

		if (!rs.next()) {

			return -1;

		} else {

			return rs.getLong(1);
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return -1;
}

/**
 * Latest cut-off date among the customer's rows whose final invoice was created, optionally
 * limited to rows invoiced by the session's business unit. MAX returns one row even without
 * matches, so no match gives null through getDate rather than through the empty branch.
 */
@Override
public Date getLastCutOffDate(long customerID, boolean checkOnBU) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	try {

		String sqlStatement =

		    " select max(CUSTOMERACTIVITIES.CUTOFFDATE) "
		        + " from CUSTOMERACTIVITIES "
		        + " where CUSTOMER_ID = ? and FINALINVOICECREATED = ? "
		        + (checkOnBU ? " and INVOICEBUSINESSUNIT_ID = ? " : "");

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);
		stmt.setString(2, "Y");
		if (checkOnBU) {
			stmt.setLong(3, getSession().getCurrentBusinessUnit().getID());
		}
		rs = stmt.executeQuery();
		if (!rs.next()) {
			return null;
		}
		return rs.getDate(1);

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return null;
}

/**
 * Latest cut-off date over all the customer's rows. It is null when the customer has no rows or
 * only NULL dates, since MAX still returns one row.
 */
@Override
public Date getMaxCutOffDate(long customerID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	Date maxDate = null;

	try {

		String sqlStatement =

		    " select max(CUSTOMERACTIVITIES.CUTOFFDATE) "
		        + " from CUSTOMERACTIVITIES " + " where CUSTOMER_ID = ? ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);

		rs = stmt.executeQuery();
		if (rs.next()) {
			maxDate = rs.getDate(1);
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return maxDate;
}

/**
 * True when every row of the customer has the same cut-off date and the same invoice unit as the
 * first row read, and false at the first row that differs in either. A customer with no rows or a
 * single row gives true. Dates are compared with ABSUtil.compareSQLDates.
 */
@Override
public boolean sameCutOffDate(long customerID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	Date maxDate = null;

	long invoiceBU_ID = -1;

	try {

		String sqlStatement =

		    " select CUSTOMERACTIVITIES.CUTOFFDATE, CUSTOMERACTIVITIES.INVOICEBUSINESSUNIT_ID "
		        + " from CUSTOMERACTIVITIES " + " where CUSTOMER_ID = ? ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);

		rs = stmt.executeQuery();
		if (rs.next()) {
			maxDate = rs.getDate(1);
			invoiceBU_ID = rs.getLong(2);
		}
		// Continues from the second row, since the first row's values are the reference.
		while (rs.next()) {
			if (ABSUtil.compareSQLDates(maxDate, rs.getDate(1)) != 0
			    || invoiceBU_ID != rs.getLong(2)) {
				return false;
			}
		}
		return true;
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return true;
}

/**
 * Invoice unit of the customer's row for the product's activity. buID -1 drops the process unit
 * filter, and any other value requires that process unit. Returns -1 when no row matches.
 */
@Override
public long getInvoiceBUForCustProduct(long customerID, long productID, long buID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	try {

		String sqlStatement;

		if (buID != -1) {
			sqlStatement =

			    "select CA.INVOICEBUSINESSUNIT_ID from PRODUCT P, PRODUCTGROUP PG, CUSTOMERACTIVITIES CA "
			        + "where P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and PG.ACTIVITY_ID = CA.ACTIVITY_ID and "
			        + "CA.CUSTOMER_ID = ? and P.PRODUCT_ID = ? and CA.PROCESSBUSINESSUNIT_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			stmt.setLong(3, buID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				return rs.getLong(1);
			} else {

				return -1;
			}
		} else {
			sqlStatement =

			    "select CA.INVOICEBUSINESSUNIT_ID from PRODUCT P, PRODUCTGROUP PG, CUSTOMERACTIVITIES CA "
			        + "where P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and PG.ACTIVITY_ID = CA.ACTIVITY_ID and "
			        + "CA.CUSTOMER_ID = ? and P.PRODUCT_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);

			rs = stmt.executeQuery();
			if (!rs.next()) {

				return -1;
			} else {

				return rs.getLong(1);
			}

		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return -1;
}

/**
 * Copies rows of activity prevActivID to activity activID for each customer linked to the product
 * group who has no activID row yet. One copy is made per process unit the customer has for
 * prevActivID, with all other values taken from the loaded old row.
 */
@Override
public boolean addNotDefinedCustActiv(long productGroupID, long activID, long prevActivID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;
	PreparedStatement stmtCustActiv = null;
	ResultSet rs = null;
	ResultSet rsCustActiv = null;

	boolean addedCust = false;
	try {

		// The left join together with nvl(activity_id, 0) = 0 keeps only the product group's
		// customers without an activID row.
		String sqlStatement = "select PGC.CUSTOMER_ID, CA.ACTIVITY_ID \n"
		    + "   from  PRODUCTGROUPPERCUSTOMER PGC\n"
		    + "   LEFT OUTER JOIN \n" + "        CUSTOMERACTIVITIES CA "
		    + "ON PGC.CUSTOMER_ID = CA.CUSTOMER_ID AND CA.ACTIVITY_ID = ? \n"
		    + "   where PGC.PRODUCTGROUP_ID = ? and nvl(ca.activity_id, 0) = 0  ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, activID);
		stmt.setLong(2, productGroupID);

		rs = stmt.executeQuery();
		String sqlStatementCUSTACTIV =
		    "select processbusinessunit_id from customeractivities ca where ca.customer_id = ? and ca.activity_id = ?   ";
		// Prepared once, outside the loop. Position 2 is bound to prevActivID here, and position 1
		// is bound per customer inside the loop.
		stmtCustActiv = con.prepareStatement(sqlStatementCUSTACTIV);
		stmtCustActiv.setLong(2, prevActivID);

		while (rs.next()) {

			long custID = rs.getLong(1);
			rs.getLong(2);
			if (rs.wasNull()) {
				// insert for this customer
				stmtCustActiv.setLong(1, custID);
				// The previous customer's result set is closed before the statement is executed
				// again.
				if (rsCustActiv != null) {
					rsCustActiv.close();
				}

				rsCustActiv = stmtCustActiv.executeQuery();
				while (rsCustActiv.next()) {
					CustomerActivities caOldActiv = new CustomerActivities();
					caOldActiv.setActivity(new Activity(prevActivID));
					caOldActiv.setCustomer(new Customer(custID));
					caOldActiv.setProcessBusinessUnit(new BusinessUnit(rsCustActiv.getLong(1)));
					// load fills the old row by its key. Then only the activity is switched, so
					// the inherited create inserts the same settings under activID.
					load(caOldActiv);
					caOldActiv.setActivity(new Activity(activID));
					try {
						// Set before create is tried, so the result is true once any copy was
						// attempted, even if it failed. Failures are only logged, and the loop
						// goes on with the next row.
						addedCust = true;
						create(caOldActiv);
					} catch (Exception e) {
						ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
					}

				}
			}
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		try {
			DbUtils.close(rs, stmt);

			if (rsCustActiv != null) {
				rsCustActiv.close();
			}

			if (stmtCustActiv != null) {
				stmtCustActiv.close();
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	return addedCust;
}

/**
 * Sets the frequency on every row of the customer whose frequency is NULL or different. Rows
 * already on it keep their user and timestamp. The frequency id is bound twice: as the new value
 * and in the inequality.
 */
@Override
public void updateInvoiceFrequencyForCustomer(long customerID, long invoiceFrequencyID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	try {

		String sqlStatement =

		    " UPDATE CUSTOMERACTIVITIES "
		        + "    SET INVOICEFREQUENCY_ID = ?, SYSTEMUSER_ID = ?,  TIMESTAMP = ? "
		        + "  WHERE CUSTOMER_ID = ? "
		        + "    AND (INVOICEFREQUENCY_ID IS NULL OR INVOICEFREQUENCY_ID <> ?) ";

		stmt = con.prepareStatement(sqlStatement);

		int index = 1;
		stmt.setLong(index++, invoiceFrequencyID);
		stmt.setLong(index++, getSysUserID());
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		stmt.setLong(index++, customerID);
		stmt.setLong(index++, invoiceFrequencyID);

		stmt.executeUpdate();

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(stmt);
	}

}

/**
 * Counts the customer's other rows, meaning all rows except the one with the given process unit
 * and activity, that share the invoice unit and frequency, are not invoiced separately and have a
 * different cut-off date. The activity is combinable when the count is 0. For example, two such
 * rows with the given cut-off date give true, and one with another date gives false. Rows with a
 * NULL cut-off date or frequency fail the comparisons and never block.
 */
@Override
public boolean isActivitiyPerCustomerCombinable(long customerID, long processBusinessUnitID,
    long activityID, long invoiceBUId, long invoiceFrequencyID, Date cutOffDate)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	try {

		String sqlStatement =

		    " SELECT COUNT(A.ACTIVITY_ID) FROM CUSTOMERACTIVITIES A"
		        + "  WHERE A.CUSTOMER_ID = ? "
		        + " AND A.INVOICEBUSINESSUNIT_ID = ? AND A.INVOICEFREQUENCY_ID = ? AND A.CUTOFFDATE <> ? "
		        + " AND (A.CUSTOMER_ID, A.PROCESSBUSINESSUNIT_ID, A.ACTIVITY_ID) NOT IN   "
		        + " ( SELECT CA.CUSTOMER_ID, CA.PROCESSBUSINESSUNIT_ID, CA.ACTIVITY_ID FROM CUSTOMERACTIVITIES CA"
		        + "      WHERE CA.CUSTOMER_ID = ?" + "      AND CA.PROCESSBUSINESSUNIT_ID = ? "
		        + "     AND  CA.ACTIVITY_ID = ? )"
		        + "      AND A.SEPARATEINVOICE='N' ";

		stmt = con.prepareStatement(sqlStatement);
		int index = 1;
		stmt.setLong(index++, customerID);
		stmt.setLong(index++, invoiceBUId);
		stmt.setLong(index++, invoiceFrequencyID);
		stmt.setDate(index++, cutOffDate);
		stmt.setLong(index++, customerID);
		stmt.setLong(index++, processBusinessUnitID);
		stmt.setLong(index++, activityID);

		rs = stmt.executeQuery();

		if (!rs.next()) {
			return false;
		}

		return rs.getInt(1) == 0 ? true : false;

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return false;
}

/**
 * Returns the customer's invoice frequency, replacing 0 and 200 with the lowest other frequency of
 * the session's plant for document type 1. Returns null when no usable value is found.
 */
@Override
public InvoiceFrequency getDefaultInvoiceFrequency(Connection conn, long customerID)
    throws ServerArchipelException {
	String sql = " SELECT C.INVOICEFREQUENCY_ID FROM CUSTOMER C WHERE C.CUSTOMER_ID = "
	    + customerID;

	// ABSUtil.toInt falls back to -1, which ends in null below. The customer id is concatenated
	// into the text.
	long invoiceFrequencyID = ABSUtil.toInt(selectOneColumnGeneric(conn, sql), -1);

	// For frequencies 0 and 200 fall back to the lowest other frequency of the plant
	if (invoiceFrequencyID == 0 || invoiceFrequencyID == 200) {
		sql =
		    "SELECT MIN(PIF.INVOICEFREQUENCY_ID) FROM PLANTINVOICEFREQUENCY PIF "
		        + " WHERE PLANT_ID= "
		        + getSession().getCurrentBusinessUnit().getPlant().getID()
		        + " AND PIF.DOCUMENTTYPE =  "
		        + 1
		        + " AND PIF.INVOICEFREQUENCY_ID <> "
		        + 0
		        + " AND PIF.INVOICEFREQUENCY_ID <> " + 200;
		long plantInvoiceFrequencyID = ABSUtil.toInt(selectOneColumnGeneric(conn, sql), -1);
		// The plant value replaces the customer's only when one is found. For example, customer
		// 200 with plant frequencies 3 and 7 gives 3. With no plant frequencies, MIN is NULL,
		// toInt gives -1, and the 200 stays and is returned.
		invoiceFrequencyID = plantInvoiceFrequencyID > -1 ? plantInvoiceFrequencyID : invoiceFrequencyID;
	}

	// 0 counts as usable here, so a customer on 0 with no plant alternative gets an
	// InvoiceFrequency with id 0.
	if (invoiceFrequencyID > -1) {
		return new InvoiceFrequency(invoiceFrequencyID);
	}

	return null;
}

/**
 * With INVOICEPERACTIVITY installed, returns the cut-off date of the first row
 * getAllActivitiesInvoicedByBU returns for the customer and unit, limited to rows not invoiced
 * separately. That row is the flagged one if any, otherwise the one with the earliest cut-off
 * date, and its date may be null. Without the module, when no such row exists, or after a handled
 * failure, returns the day before today.
 */
public Date getDefaultCutOffDate(long customerID, long businessUnitID)
    throws ServerArchipelException {
	boolean hasInvoicePerActivity = false;

	try {
		hasInvoicePerActivity = AppServer.getInstance().hasModule("INVOICEPERACTIVITY");
	} catch (Exception e) {
		hasInvoicePerActivity = false;
	}

	try {
		if (hasInvoicePerActivity) {
			// Boolean false selects rows with SEPARATEINVOICE N. Header and frequency filters stay
			// off, and the default ordering applies.
			ArrayList al = getAllActivitiesInvoicedByBU(customerID, businessUnitID, Boolean.valueOf(false));

			if (al != null && al.size() > 0) {
				Iterator it = al.iterator();
				if (it.hasNext()) {
					CustomerActivities ca = (CustomerActivities) it.next();

					return ca.getCutOffDate();
				}
			}
		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	}

	// Built from the server clock: today's date shifted by -1 day.
	return ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), -1);
}

/**
 * True when the customer has a row whose process unit belongs to plantID. The check is limited to
 * activityId when it is above 0, and excludes process unit prBUID when that is above 0. The bind
 * order follows the same two conditions.
 */
@Override
public boolean isDefinedCustomerActivityPerPlant(long custId, long activityId, long prBUID,
    long plantID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	try {

		String sqlStatement = "select CA.customer_id from CUSTOMERACTIVITIES CA , BUSINESSUNIT BU, PLANT P  \n"
		    + " where CA.customer_id = ?  "
		    + (activityId > 0 ? "   and CA.activity_id = ?  " : "")
		    + "   and CA.processbusinessunit_id = BU.businessunit_id AND "
		    + "    BU.PLANT_ID = ? "
		    + (prBUID > 0 ? "AND CA.processbusinessunit_id <> ? " : "");

		stmt = con.prepareStatement(sqlStatement);

		int idx = 1;
		stmt.setLong(idx++, custId);
		if (activityId > 0) {
			stmt.setLong(idx++, activityId);
		}
		stmt.setLong(idx++, plantID);
		if (prBUID > 0) {
			stmt.setLong(idx++, prBUID);
		}

		rs = stmt.executeQuery();

		if (rs.next()) {
			return true;
		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return false;
}

/**
 * True when a row exists for the customer and process unit, optionally also matching the activity
 * and the internal unit when each is above 0. checkDefaultBU further requires the session's
 * business unit to be the row's process, internal or invoice unit.
 */
@Override
public boolean isDefinedCustomerActivity(long custId, long activityId, long prBUId, long intBUId,
    boolean checkDefaultBU) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	long currentBUID = getSession().getCurrentBusinessUnit().getID();

	try {

		String sqlStatement = "select 1 from CUSTOMERACTIVITIES \n" + " where customer_id = ? \n"
		    + (activityId > 0 ? "   and activity_id = ? \n" : "") + "   and processbusinessunit_id = ? \n"
		    + (intBUId > 0 ? "   and internalprocessingbu_id = ? \n" : "") + (checkDefaultBU ?
		        " and (processbusinessunit_id = ? or internalprocessingbu_id = ? or invoicebusinessunit_id = ?) "
		        : "");

		stmt = con.prepareStatement(sqlStatement);

		int idx = 1;
		stmt.setLong(idx++, custId);

		if (activityId > 0) {
			stmt.setLong(idx++, activityId);
		}

		stmt.setLong(idx++, prBUId);

		if (intBUId > 0) {
			stmt.setLong(idx++, intBUId);
		}

		if (checkDefaultBU) {
			stmt.setLong(idx++, currentBUID);
			stmt.setLong(idx++, currentBUID);
			stmt.setLong(idx++, currentBUID);
		}

		rs = stmt.executeQuery();

		if (!rs.next()) {
			return false;
		} else {
			return true;
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return false;
}

/**
 * Same existence check as the other overload, with the invoice unit as optional third filter in
 * place of the session business unit test.
 */
@Override
public boolean isDefinedCustomerActivity(long custId, long activityId, long prBUId, long intBUId,
    long invBUId) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	try {

		String sqlStatement = "select 1 from CUSTOMERACTIVITIES "
		    + " where customer_id = ? "
		    + (activityId > 0 ? "   and activity_id = ? " : "")
		    + "   and processbusinessunit_id = ? "
		    + (intBUId > 0 ? "   and internalprocessingbu_id = ? " : "")
		    + (invBUId > 0 ? "   and invoicebusinessunit_id = ? " : "");

		stmt = con.prepareStatement(sqlStatement);

		int idx = 1;
		stmt.setLong(idx++, custId);
		if (activityId > 0) {
			stmt.setLong(idx++, activityId);
		}

		stmt.setLong(idx++, prBUId);

		if (intBUId > 0) {
			stmt.setLong(idx++, intBUId);
		}

		if (invBUId > 0) {
			stmt.setLong(idx++, invBUId);
		}

		rs = stmt.executeQuery();

		if (!rs.next()) {
			return false;
		} else {
			return true;
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return false;

}

/**
 * True when the customer has a row for the activity whose invoice unit is not invBUID. When prBUID
 * is not -1, only rows under other process units are considered. False when all matching rows are
 * invoiced by invBUID or there are none.
 */
@Override
public boolean isInvoicedIntoOneInvBU(long custId, long activityId, long invBUID, long prBUID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	try {

		String sqlStatement =
		    "  select CA.customer_id from CUSTOMERACTIVITIES CA "
		        + "   where CA.customer_id = ? "
		        + "   and CA.activity_id = ? "
		        + "   and CA.invoicebusinessunit_id <> ? ";
		if (prBUID != -1) {
			sqlStatement = sqlStatement + " and CA.PROCESSBUSINESSUNIT_ID <> ? ";
		}
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, custId);
		stmt.setLong(2, activityId);
		stmt.setLong(3, invBUID);

		if (prBUID != -1) {
			stmt.setLong(4, prBUID);
		}

		rs = stmt.executeQuery();

		if (!rs.next()) {
			return false;
		} else {
			return true;
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return false;
}

/**
 * Sets the cut-off date to invoiceDate for the listed customers' rows invoiced by currentBU_ID
 * whose cut-off date is not after invoiceDate. The ids must be Long objects. They are sent in
 * chunks of at most 900 per statement, which stays below Oracle's limit of 1000 expressions in an
 * IN list.
 */
@Override
public void updateCustomerActivities(ArrayList customersIDs, Date invoiceDate, long currentBU_ID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	try {

		if (customersIDs != null && customersIDs.size() > 0) {
			String sqlStatement1 =
			    "update customeractivities cua set cua.cutoffdate = ?, SYSTEMUSER_ID = ?,"
			        + " TIMESTAMP = ? \n"
			        + "where cua.invoicebusinessunit_id = ? "
			        + "and cua.cutoffdate <= ? "
			        + "and       cua.customer_id in (? ";

			String sqlStatement = null;

			int j;
			// itVar only counts how many placeholders a chunk needs, and itValue walks the same
			// list to bind them. Both advance by the same number of ids per chunk.
			Iterator itVar = customersIDs.iterator();
			Iterator itValue = customersIDs.iterator();
			// Update in chunks of at most 900 customer ids per statement
			for (int k = 0; k <= customersIDs.size() / 900; k++) {
				sqlStatement = sqlStatement1;
				// With 1900 ids the loop runs for k 0, 1 and 2, with 900, 900 and 100 ids. With
				// exactly 900 ids the second pass finds itVar exhausted and stops.
				if (!itVar.hasNext()) {
					break;
				}
				// The first id of a chunk is covered by the "(?" already in the base text. Each
				// further id adds ",?", up to 900 placeholders in all.
				itVar.next();
				j = 1;
				StringBuilder sb = new StringBuilder(sqlStatement);
				while ((itVar.hasNext()) && (j < 900)) {
					itVar.next();
					j++;
					ABSUtil.concatenateStringsToStringBuilder(sb, new String[] { ",?" });
				}
				ABSUtil.concatenateStringsToStringBuilder(sb, new String[] { ")" });

				sqlStatement = sb.toString();
				if (logger.isDebugEnabled()) {
					logger.debug("sqlStatement = " + sqlStatement);
				}

				stmt = con.prepareStatement(sqlStatement);

				// Placeholders 1 to 5 are fixed: the new date, user, timestamp, unit and the date
				// bound. The customer ids start at 6.
				stmt.setDate(1, invoiceDate);
				stmt.setLong(2, getSysUserID());
				stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(4, currentBU_ID);
				stmt.setDate(5, invoiceDate);

				int i = 6;
				for (j = 0; (itValue.hasNext()) && (j < 900); j++) {
					long customerID = ((Long) itValue.next()).longValue();
					stmt.setLong(i, customerID);
					i++;
				}

				stmt.executeUpdate();
				stmt.close();
			}
		}
	} catch (Exception e) {
		// Unlike most methods here, failures are rethrown as ServerArchipelException carrying only
		// the original message.
		throw new ServerArchipelException(e.getMessage());
	} finally {
		DbUtils.close(stmt);
	}
}

/**
 * Lowest invoice unit id among the customer's rows for the given process unit. The conditions go
 * through SelectionCriteria using raw column names, and ABSUtil.toInt falls back to -1.
 */
@Override
public long getInvoicedBUForPrintQueueResidentialLabels(long customerID,
    long processBusinessUnitID) throws ServerArchipelException {

	long invoicedBusinessUnitID = -1;

	String sqlString = " select min(A.INVOICEBUSINESSUNIT_ID) "
	    + " from CUSTOMERACTIVITIES A "
	    + " WHERE 1 = 1 ";

	SelectionCriteria sc = new SelectionCriteria();

	// Customer ID
	sc.addCondition("A.CUSTOMER_ID ", 1, Long.valueOf(customerID), 9);

	// PROCESS BUSINESS UNIT ID
	sc.addCondition("A.PROCESSBUSINESSUNIT_ID ", 1, Long.valueOf(processBusinessUnitID), 9);

	invoicedBusinessUnitID =
	    ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), -1);
	return invoicedBusinessUnitID;
}

/**
 * Returns the id (Long) and code (String) of the process unit of the first row matching the
 * customer and the product's activity, as a two-element list. Returns null when nothing matches.
 */
@Override
public ArrayList getProcessBUCodeForProduct(long customerID, long productID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList al = null;

	try {

		String sqlStatement =

		    "select BU.BUSINESSUNIT_ID, BU.CODE from PRODUCT P, PRODUCTGROUP PG, CUSTOMERACTIVITIES CA, BUSINESSUNIT BU "
		        +
		        "where P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and PG.ACTIVITY_ID = CA.ACTIVITY_ID and "
		        + "CA.PROCESSBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and CA.CUSTOMER_ID = ? and P.PRODUCT_ID = ? ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);
		stmt.setLong(2, productID);

		rs = stmt.executeQuery();

		if (rs.next()) {
			al = new ArrayList(2);
			al.add(0, Long.valueOf(rs.getLong(1)));
			al.add(1, rs.getString(2));
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		return null;
	} finally {
		DbUtils.close(rs, stmt);
	}

	return al;
}

/**
 * Process unit of the customer's row for the weighing category's activity, or -1 when there is
 * none. With several rows, the database's first row is used.
 */
@Override
public long getProcessBUForWeighingCategory(long customerID, long weighingCategoryID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	long result = -1;

	try {

		stmt =

		    con.prepareStatement(
		        "select ca.processbusinessunit_id from weighingcategory w, customeractivities ca "
		            + "where w.activity_id = ca.activity_id and "
		            + "     ca.customer_id = ? and "
		            + "     w.weighingcategory_id = ?");

		stmt.setLong(1, customerID);
		stmt.setLong(2, weighingCategoryID);

		rs = stmt.executeQuery();

		if (rs.next()) {
			result = rs.getLong(1);
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return result;
}

/**
 * True when any row of the customer is invoiced by a unit other than invBUID. Rows with a NULL
 * invoice unit fail the comparison and do not count.
 */
@Override
public boolean isInvoicedByDifferentBU(long custId, long invBUID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	try {

		String sqlStatement =
		    "select 1 from customeractivities ca where "
		        + "ca.customer_id = ? and ca.invoicebusinessunit_id <> ? ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, custId);
		stmt.setLong(2, invBUID);

		rs = stmt.executeQuery();

		if (!rs.next()) {
			return false;
		} else {
			return true;
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return false;
}

/**
 * Returns the customer's flagged row, fully loaded through the inherited loadInfo, or null when
 * there is none. If several rows carry the flag, the first one the database returns is used.
 */
@Override
public CustomerActivities getCustomerActivityIncludeNotRelated(long customerID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	try {

		String sqlStatement =

		    "select activity_id, processbusinessunit_id "
		        + " from CUSTOMERACTIVITIES " + " where customer_id = ? and INCLUDENOTACTIVITYRELCHARGES = 'Y'";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);

		rs = stmt.executeQuery();

		if (!rs.next()) {
			return null;
		}

		CustomerActivities customerActivities = new CustomerActivities();
		customerActivities.setCustomer(new Customer(customerID));
		customerActivities.setActivity(new Activity(rs.getLong(1)));
		customerActivities.setProcessBusinessUnit(new BusinessUnit(rs.getLong(2)));
		loadInfo(customerActivities);

		return customerActivities;

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}
	return null;
}

/**
 * -1 means no process unit restriction, because the three-argument form filters only on values
 * above 0.
 */
@Override
public BusinessUnit getInternalBUForProduct(long customerID, long productID)
    throws ServerArchipelException {

	return getInternalBUForProduct(customerID, productID, -1);
}

/**
 * Internal processing unit, with code and description, of the customer's row for the product's
 * activity. Returns null when no row exists or its internal unit is NULL. Without a process unit
 * filter and with several matching rows, the first row returned decides.
 */
@Override
public BusinessUnit getInternalBUForProduct(long customerID, long productID, long processBUID)
    throws ServerArchipelException {

	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	try {
		String sqlStatement =
		    "select CA.INTERNALPROCESSINGBU_ID, "
		        + "(select B1.CODE from BUSINESSUNIT B1 where B1.BUSINESSUNIT_ID = CA.INTERNALPROCESSINGBU_ID) BUCODE,"
		        + "(select B1.DESCRIPTION from BUSINESSUNIT B1 where B1.BUSINESSUNIT_ID = CA.INTERNALPROCESSINGBU_ID) BUDESC "
		        + " from PRODUCT P, PRODUCTGROUP PG, CUSTOMERACTIVITIES CA "
		        + " where P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and "
		        + " PG.ACTIVITY_ID = CA.ACTIVITY_ID and "
		        + " CA.CUSTOMER_ID = ? and "
		        + " P.PRODUCT_ID = ? ";

		// Restrict to the process business unit when one is given
		if (processBUID > 0) {
			sqlStatement += " and CA.PROCESSBUSINESSUNIT_ID = ?  ";
		}

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);
		stmt.setLong(2, productID);

		if (processBUID > 0) {
			stmt.setLong(3, processBUID);
		}

		rs = stmt.executeQuery();

		if (!rs.next()) {
			return null;
		}

		long id = rs.getLong(1);
		if (rs.wasNull()) {
			return null;
		}

		BusinessUnit bu = new BusinessUnit(id);

		bu.setCode(rs.getString(2));
		bu.setDescription(rs.getString(3));

		return bu;

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return null;
}

/**
 * Returns the internal and invoice units, in that order and each with code and description, for
 * the customer's row under processBUID for the product's activity. Returns null when nothing
 * matches. getLong gives 0 for NULL, so a NULL internal unit comes back as a BusinessUnit with id
 * 0 and a null code.
 */
@Override
public ArrayList<BusinessUnit> getInternalAndInvBUForProduct(long customerID, long productID,
    long processBUID) throws ServerArchipelException {

	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList<BusinessUnit> al = null;

	try {
		String sqlStatement =
		    "select CA.INTERNALPROCESSINGBU_ID, "
		        + "(select B1.CODE from BUSINESSUNIT B1 where B1.BUSINESSUNIT_ID = CA.INTERNALPROCESSINGBU_ID) BUCODE,"
		        + "(select B1.DESCRIPTION from BUSINESSUNIT B1 where B1.BUSINESSUNIT_ID = CA.INTERNALPROCESSINGBU_ID) BUDESC, "
		        + "CA.INVOICEBUSINESSUNIT_ID, (select B1.CODE from BUSINESSUNIT B1 where B1.BUSINESSUNIT_ID = CA.INVOICEBUSINESSUNIT_ID) BUICODE, "
		        + " (select B1.DESCRIPTION from BUSINESSUNIT B1 where B1.BUSINESSUNIT_ID = CA.INVOICEBUSINESSUNIT_ID) BUIDESC "
		        + " from PRODUCT P, PRODUCTGROUP PG, CUSTOMERACTIVITIES CA "
		        + " where P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and "
		        + " PG.ACTIVITY_ID = CA.ACTIVITY_ID and " + " CA.CUSTOMER_ID = ? and "
		        + " CA.PROCESSBUSINESSUNIT_ID = ? and " + " P.PRODUCT_ID = ? ";

		stmt = con.prepareStatement(sqlStatement);

		stmt.setLong(1, customerID);
		stmt.setLong(2, processBUID);
		stmt.setLong(3, productID);

		rs = stmt.executeQuery();

		int i = 1;
		if (rs.next()) {

			al = new ArrayList<BusinessUnit>(2);

			BusinessUnit bu = new BusinessUnit(rs.getLong(i++));

			bu.setCode(rs.getString(i++));
			bu.setDescription(rs.getString(i++));

			al.add(bu);

			BusinessUnit buInv = new BusinessUnit(rs.getLong(i++));

			buInv.setCode(rs.getString(i++));
			buInv.setDescription(rs.getString(i++));

			al.add(buInv);

		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return al;
}

/**
 * Cut-off date (Date, possibly null) and invoice unit id (Long) of the customer's first row in
 * database order. Returns null when the customer has no rows.
 */
@Override
public ArrayList getCutOffDateAndInvoicingBU(long customerID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList cutOffDateAndInvoicingBU = null;

	try {

		String sqlStatement =

		    " select CUSTOMERACTIVITIES.CUTOFFDATE, CUSTOMERACTIVITIES.INVOICEBUSINESSUNIT_ID "
		        + " from CUSTOMERACTIVITIES " + " where CUSTOMER_ID = ? ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);

		rs = stmt.executeQuery();
		if (rs.next()) {
			cutOffDateAndInvoicingBU = new ArrayList();
			cutOffDateAndInvoicingBU.add(rs.getDate(1));
			cutOffDateAndInvoicingBU.add(Long.valueOf(rs.getLong(2)));

		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return cutOffDateAndInvoicingBU;
}

/**
 * Process, internal and invoice units, each with code and description, from the customer's first
 * row for the product's activity where buID is the process or internal unit. Returns null when
 * there is no row. A NULL internal unit gives id 0.
 */
@Override
public ArrayList getAllBUForGeneralPoolItem(long customerID, long productID, long buID)
    throws ServerArchipelException {

	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList<BusinessUnit> al = null;

	try {
		String sqlStatement =
		    "select CA.PROCESSBUSINESSUNIT_ID, (select B1.CODE from BUSINESSUNIT B1 where B1.BUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID) BUPCODE,"
		        + "(select B1.DESCRIPTION from BUSINESSUNIT B1 where B1.BUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID) BUPDESC, "
		        + "CA.INTERNALPROCESSINGBU_ID, (select B1.CODE from BUSINESSUNIT B1 where B1.BUSINESSUNIT_ID = CA.INTERNALPROCESSINGBU_ID) BUINTCODE,"
		        + "(select B1.DESCRIPTION from BUSINESSUNIT B1 where B1.BUSINESSUNIT_ID = CA.INTERNALPROCESSINGBU_ID) BUINTDESC, "
		        + "CA.INVOICEBUSINESSUNIT_ID, (select B1.CODE from BUSINESSUNIT B1 where B1.BUSINESSUNIT_ID = CA.INVOICEBUSINESSUNIT_ID) BUINVCODE, "
		        + " (select B1.DESCRIPTION from BUSINESSUNIT B1 where B1.BUSINESSUNIT_ID = CA.INVOICEBUSINESSUNIT_ID) BUINVDESC "
		        + " from PRODUCT P, PRODUCTGROUP PG, CUSTOMERACTIVITIES CA "
		        + " where P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and "
		        + " PG.ACTIVITY_ID = CA.ACTIVITY_ID and "
		        + " CA.CUSTOMER_ID = ? and "
		        + " (CA.PROCESSBUSINESSUNIT_ID = ?  OR CA.INTERNALPROCESSINGBU_ID = ?) and "
		        + " P.PRODUCT_ID = ? ";

		stmt = con.prepareStatement(sqlStatement);

		stmt.setLong(1, customerID);
		stmt.setLong(2, buID);
		stmt.setLong(3, buID);
		stmt.setLong(4, productID);

		rs = stmt.executeQuery();

		int i = 1;
		if (rs.next()) {

			al = new ArrayList<BusinessUnit>(3);

			BusinessUnit buP = new BusinessUnit(rs.getLong(i++));

			buP.setCode(rs.getString(i++));
			buP.setDescription(rs.getString(i++));

			al.add(buP);

			BusinessUnit buInt = new BusinessUnit(rs.getLong(i++));

			buInt.setCode(rs.getString(i++));
			buInt.setDescription(rs.getString(i++));

			al.add(buInt);

			BusinessUnit buInv = new BusinessUnit(rs.getLong(i++));

			buInv.setCode(rs.getString(i++));
			buInv.setDescription(rs.getString(i++));

			al.add(buInv);

		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return al;
}

/**
 * Maps the products of the packing note lines to their activities, then returns the earliest
 * cut-off date among the customer's rows for those activities. Returns null when no activity is
 * found or no such row has a date.
 */
@Override
public Date getMinCutOffDateForPackingNote(ArrayList packingNoteLines, long custID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList activities = new ArrayList();

	try {

		// One placeholder per line, and each element must be a PackingNoteLine with a product. The
		// activity list gets one entry per returned row, duplicates included, which the second IN
		// list accepts.
		String sqlStatement =

		    "select a.activity_id\n" + "from product p, productgroup pg, activity a\n"
		        + "where p.productgroup_id = pg.productgroup_id\n"
		        + "and pg.activity_id = a.activity_id\n" + "and p.product_id in ("
		        + getParams(packingNoteLines.size()) + ")";

		stmt = con.prepareStatement(sqlStatement);
		Iterator it = packingNoteLines.iterator();
		int idx = 1;
		while (it.hasNext()) {
			stmt.setLong(idx++, ((PackingNoteLine) it.next()).getProduct().getID());
		}

		rs = stmt.executeQuery();

		int i = 1;

		while (rs.next()) {
			i = 1;

			Long id = Long.valueOf(rs.getLong(i++));

			activities.add(id);
		}
		rs.close();
		stmt.close();

		// No activity found means there is nothing to compare, so the second query is not run.
		if (activities.size() == 0) {
			return null;
		}

		sqlStatement =

		    "select min(ca.cutoffdate)\n" + "from customeractivities ca\n"
		        + "where ca.customer_id = ? \n" + "and ca.activity_id in ("
		        + getParams(activities.size()) + ")";

		stmt = con.prepareStatement(sqlStatement);

		Iterator it2 = activities.iterator();
		idx = 1;

		stmt.setLong(idx++, custID);

		while (it2.hasNext()) {
			stmt.setLong(idx++, ((Long) it2.next()).longValue());

		}

		rs = stmt.executeQuery();

		i = 1;

		// MIN returns one row even without matches, so the no-match case comes back as a null date
		// from getDate.
		if (!rs.next()) {
			return null;
		}else {
			return rs.getDate(i);
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}
	return null;
}

/**
 * Returns the processing business unit of the customer activity for the product, preferring the
 * activity processed by the current business unit over the one that uses it as internal
 * processing business unit.
 *
 * @param customerID
 * @param productID
 * @return the processing business unit, or <code>null</code> if none is found
 * @throws ServerArchipelException
 */
@Override
public BusinessUnit getProductProcessingBUforInternal(long customerID, long productID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	BusinessUnit processingBU = null;
	try {

		// Priority 1 rows have the session's business unit as process unit, and priority 2 rows
		// have it as internal unit. Ordering by PRIORITY puts a direct process match first. The
		// same process unit can appear once in each branch, because the differing priority keeps
		// UNION from merging the two rows.
		String sqlStatement = " SELECT 1 PRIORITY, CA.PROCESSBUSINESSUNIT_ID  FROM CUSTOMERACTIVITIES CA, PRODUCTGROUP PG, PRODUCT P "
		    + " WHERE P.PRODUCTGROUP_ID  = PG.PRODUCTGROUP_ID "
		    + "    AND CA.ACTIVITY_ID = PG.ACTIVITY_ID "
		    + "    AND CA.CUSTOMER_ID = ? "
		    + "    AND CA.PROCESSBUSINESSUNIT_ID = ? "
		    + "     AND P.PRODUCT_ID = ? "
		    + " UNION "
		    + " SELECT 2 PRIORITY, CA.PROCESSBUSINESSUNIT_ID FROM CUSTOMERACTIVITIES CA, PRODUCTGROUP PG, PRODUCT P "
		    + " WHERE P.PRODUCTGROUP_ID  = PG.PRODUCTGROUP_ID "
		    + "    AND CA.ACTIVITY_ID = PG.ACTIVITY_ID "
		    + "    AND CA.CUSTOMER_ID = ? "
		    + "    AND CA.INTERNALPROCESSINGBU_ID = ? "
		    + "    AND P.PRODUCT_ID = ?"
		    + " ORDER BY PRIORITY ";

		stmt = con.prepareStatement(sqlStatement);

		int i = 1;
		stmt.setLong(i++, customerID);
		stmt.setLong(i++, getSession().getCurrentBusinessUnit().getID());
		stmt.setLong(i++, productID);
		stmt.setLong(i++, customerID);
		stmt.setLong(i++, getSession().getCurrentBusinessUnit().getID());
		stmt.setLong(i++, productID);

		rs = stmt.executeQuery();

		if (rs.next()) {
			processingBU = new BusinessUnit(rs.getLong(2));

			// The unit is created from the id and then completed by genericLoadInfo.
			genericLoadInfo(processingBU);
		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return processingBU;
}

/**
 * Distinct process units of the customer's rows where buID is the process or internal unit.
 * Returns an empty list, not null, when there are none.
 */
@Override
public ArrayList getAllInternalRelatedBU(long buID, long customerID)
    throws ServerArchipelException {

	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList<BusinessUnit> al = new ArrayList<BusinessUnit>();
	try {
		String sqlStatement =
		    "SELECT DISTINCT CA.PROCESSBUSINESSUNIT_ID  FROM CUSTOMERACTIVITIES CA  WHERE "
		        + "CA.CUSTOMER_ID = ? AND  (CA.PROCESSBUSINESSUNIT_ID = ?  OR CA.INTERNALPROCESSINGBU_ID = ? )";

		stmt = con.prepareStatement(sqlStatement);

		stmt.setLong(1, customerID);
		stmt.setLong(2, buID);
		stmt.setLong(3, buID);

		rs = stmt.executeQuery();

		while (rs.next()) {
			BusinessUnit buP = new BusinessUnit(rs.getLong(1));
			al.add(buP);
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}
	return al;
}

/**
 * Distinct process units of the customer activities behind the customer's product list entries
 * that are active on the given date (dateactive on or before it, dateinactive after it), with soil
 * count method 1 or 3 and straight even exchange N. Returns an empty list when none match.
 */
@Override
public ArrayList getAllProcessingBUForCustomerSoiledPLPC(Date date, long customerID)
    throws ServerArchipelException {

	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList<BusinessUnit> al = new ArrayList<BusinessUnit>();
	try {

		String sqlStatement =
		    "   select distinct ca.processbusinessunit_id\n"
		        + "    from productlistpercustomer plpc,\n"
		        + "         product                p,\n"
		        + "         productgroup           pg,\n"
		        + "         customeractivities     ca,\n"
		        + "         customer               c\n"
		        + "   where plpc.product_id = p.product_id\n"
		        + "     and p.productgroup_id = pg.productgroup_id\n"
		        + "     and plpc.customer_id = ca.customer_id\n"
		        + "     and pg.activity_id = ca.activity_id\n"
		        + "     and c.customer_id = ca.customer_id\n" + "     and plpc.dateactive <= ?\n"
		        + "     and plpc.dateinactive > ?\n" + "     and plpc.soilcountmethod in (1, 3)\n"
		        + "     and plpc.straightevenexchange = 'N'\n" + "     and c.customer_id = ?\n";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setDate(1, date);
		stmt.setDate(2, date);
		stmt.setLong(3, customerID);
		rs = stmt.executeQuery();

		while (rs.next()) {
			BusinessUnit buP = new BusinessUnit(rs.getLong(1));
			al.add(buP);
		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		try {
			DbUtils.close(rs);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		DbUtils.close(stmt);
	}
	return al;
}

@Override
public BusinessUnit getProcessingBUFOrWebLabelPrinter(long plantID, long customerID)
    throws ServerArchipelException {
	// select only the b.u. from the Customer Activity Setup that is assigned to the given plant.

	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;

	try {
		String sqlStatement =
		    "select ca.processbusinessunit_id,\n"
		        + "       bu.code\n"
		        + "  from customeractivities ca, businessunit bu\n"
		        + " where ca.processbusinessunit_id = bu.businessunit_id\n"
		        + " and bu.plant_id = ?\n" + " and ca.customer_id = ?\n"
		        + " order by bu.code asc";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, plantID);
		stmt.setLong(2, customerID);

		rs = stmt.executeQuery();

		// The lowest business unit code in the plant wins. genericLoad fills the unit. Returns
		// null when the customer has no row in that plant.
		if (rs.next()) {
			BusinessUnit bu = new BusinessUnit(rs.getLong(1));
			genericLoad(bu);

			return bu;
		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}
	return null;
}

/**
 * Default plant department of the lowest plant id among the internal processing units of the
 * customer's rows for the product's activity. Without an internal unit the subquery gives NULL, no
 * department matches, and null is returned. With several default departments in that plant, the
 * first row returned is used.
 */
@Override
public PlantDepartment getCustProductPlantDepartForInternal(long productID, long customerID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	try {

		String sqlStatement =

		    "select pd.plantdepartment_id\n"
		        + "  from plantdepartment pd\n"
		        + " where pd.defaultplantdepartment = 'Y'\n"
		        + "   and pd.plant_id = ( select min(bu.plant_id)\n"
		        + "                        from product            p,\n"
		        + "                             productgroup       pg,\n"
		        + "                             customeractivities ca,\n"
		        + "                             customer           c,\n"
		        + "                             businessunit       bu\n"
		        + "                       where p.productgroup_id = pg.productgroup_id\n"
		        + "                         and pg.activity_id = ca.activity_id\n"
		        + "                         and c.customer_id = ca.customer_id\n"
		        + "                         and ca.internalprocessingbu_id = bu.businessunit_id\n"
		        + "                         and p.product_id = ?\n"
		        + "                         and c.customer_id = ? )";

		stmt = con.prepareStatement(sqlStatement);

		stmt.setLong(1, productID);
		stmt.setLong(2, customerID);

		rs = stmt.executeQuery();

		if (!rs.next()) {
			return null;
		}else {
			PlantDepartment plantDepartment = new PlantDepartment(rs.getLong(1));
			return plantDepartment;
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}
	return null;
}

/**
 * True when the customer has a row with exactly this process and internal unit pair. toInt falls
 * back to 0, so an unreadable count gives false.
 */
@Override
public boolean hasCustomerActivitiesProcessedAndInternal(long customerID, long processbusinessunitID,
    long internalprocessingbuID) throws ServerArchipelException {

	long count = 0;

	String sqlString = " select count(1) from customeractivities ca \n"
	    + ", customer c\n"
	    + "where c.customer_id=ca.customer_id\n";

	SelectionCriteria sc = new SelectionCriteria();

	sc.addCondition("c.customer_id", 1, Long.valueOf(customerID), 9);
	sc.addCondition("ca.processbusinessunit_id", 1, Long.valueOf(processbusinessunitID), 9);
	sc.addCondition("ca.internalprocessingbu_id", 1, Long.valueOf(internalprocessingbuID), 9);

	count =
	    ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), 0);

	return count > 0;
}

/**
 * Collects the plants of the process units tied to the product list entry. Returns the session
 * business unit's plant when it is among them, otherwise the first one collected, and -1 when
 * there are none.
 */
@Override
public long getPlantIDForProcessingBUForPLPC(long plpcID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;

	try {
		String sqlStatement =
		    "select p.plant_id \n"
		        + "  from plant p, businessunit bu \n"
		        + " where bu.plant_id = p.plant_id \n"
		        + "   and bu.businessunit_id in \n"
		        + "       (select ca.processbusinessunit_id \n"
		        + "          from productlistpercustomer plpc, \n"
		        + "               product                p, \n"
		        + "               productgroup           pg, \n"
		        + "               customeractivities     ca \n"
		        + "         where plpc.productlistpercustomer_id = ? \n"
		        + "           and plpc.product_id = p.product_id \n"
		        + "           and p.productgroup_id = pg.productgroup_id \n"
		        + "           and plpc.customer_id = ca.customer_id \n"
		        + "           and pg.activity_id = ca.activity_id) ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, plpcID);

		rs = stmt.executeQuery();

		ArrayList al = new ArrayList();

		while (rs.next()) {
			al.add(Long.valueOf(rs.getLong(1)));
		}

		if (al.size() <= 0) {
			return -1;
		}
		// contains boxes the long plant id to a Long, which compares equal to the Long values
		// stored in the list.
		if (al.contains(getSession().getCurrentBusinessUnit().getPlant().getID())) {
			return getSession().getCurrentBusinessUnit().getPlant().getID();
		}else {
			return (Long) al.get(0);
		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}
	return -1;
}

/**
 * Same choice as getPlantIDForProcessingBUForPLPC, over the plants of all the customer's process
 * units. Returns the session's plant if present, otherwise the first one, and -1 when the customer
 * has no rows.
 */
@Override
public long getPlantIDForProcessingBUForCustomer(long customerID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;

	try {
		String sqlStatement =
		    "select p.plant_id \n"
		        + "  from plant p, businessunit bu \n"
		        + " where bu.plant_id = p.plant_id \n"
		        + "   and bu.businessunit_id in \n"
		        + "       (select ca.processbusinessunit_id \n"
		        + "          from customeractivities ca \n"
		        + "         where ca.customer_id = ?) ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);

		rs = stmt.executeQuery();

		ArrayList al = new ArrayList();

		while (rs.next()) {
			al.add(Long.valueOf(rs.getLong(1)));
		}

		if (al.size() <= 0) {
			return -1;
		}
		if (al.contains(getSession().getCurrentBusinessUnit().getPlant().getID())) {
			return getSession().getCurrentBusinessUnit().getPlant().getID();
		}else {
			return (Long) al.get(0);
		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}
	return -1;
}

/**
 * Looks at the customers linked to the product group who have no row for newActivityID yet (the
 * same customers addNotDefinedCustActiv copies rows for) and at the process units of their
 * oldActivityID rows. Returns true when each of those units has newActivityID in
 * BUSINESSUNITACTIVITIES, by comparing two distinct counts. For example, 3 units of which 2 have
 * the activity give false. With no such customers both counts are 0, giving true.
 */
@Override
public boolean doesAllBUinUsedHaveNewActivity(long productGroupID, long newActivityID,
    long oldActivityID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	long bu_That_Have_Activty = -1;
	long existing_BU = -2;

	try {
		String sqlStatement =
		    "SELECT COUNT(DISTINCT A.BUSINESSUNIT_ID) BU_That_Have_Activty\n"
		        + "  FROM (SELECT BUA.BUSINESSUNIT_ID\n"
		        + "          FROM BUSINESSUNITACTIVITIES BUA\n"
		        + "         WHERE BUA.ACTIVITY_ID = ?\n"
		        + "           AND BUA.BUSINESSUNIT_ID IN\n"
		        + "               (SELECT DISTINCT CA_OLD.PROCESSBUSINESSUNIT_ID PROCESSBU_ID\n"
		        + "                  FROM CUSTOMERACTIVITIES CA_OLD\n"
		        + "                 WHERE CA_OLD.CUSTOMER_ID IN\n"
		        + "                       (SELECT PGPC.CUSTOMER_ID\n"
		        + "                          FROM PRODUCTGROUPPERCUSTOMER PGPC\n"
		        + "                         WHERE PGPC.PRODUCTGROUP_ID = ?\n"
		        + "                           AND PGPC.CUSTOMER_ID NOT IN\n"
		        + "                               (SELECT CA_NEW.CUSTOMER_ID\n"
		        + "                                  FROM CUSTOMERACTIVITIES CA_NEW\n"
		        + "                                 WHERE CA_NEW.ACTIVITY_ID = ?))\n"
		        + "                   AND CA_OLD.ACTIVITY_ID = ?)) A";

		stmt = con.prepareStatement(sqlStatement);

		stmt.setLong(1, newActivityID);
		stmt.setLong(2, productGroupID);
		stmt.setLong(3, newActivityID);
		stmt.setLong(4, oldActivityID);

		rs = stmt.executeQuery();

		if (rs.next()) {
			bu_That_Have_Activty = rs.getLong(1);
		}

		sqlStatement =

		    "SELECT count(DISTINCT CA_OLD.PROCESSBUSINESSUNIT_ID) PROCESSBU_ID\n"
		        + "          FROM CUSTOMERACTIVITIES CA_OLD\n"
		        + "         WHERE CA_OLD.CUSTOMER_ID IN\n"
		        + "               (SELECT PGPC.CUSTOMER_ID\n"
		        + "                  FROM PRODUCTGROUPPERCUSTOMER PGPC\n"
		        + "                 WHERE PGPC.PRODUCTGROUP_ID = ?\n"
		        + "                   AND PGPC.CUSTOMER_ID NOT IN\n"
		        + "                       (SELECT CA_NEW.CUSTOMER_ID\n"
		        + "                          FROM CUSTOMERACTIVITIES CA_NEW\n"
		        + "                         WHERE CA_NEW.ACTIVITY_ID = ?))\n"
		        + "           AND CA_OLD.ACTIVITY_ID = ?";

		// The first statement and result set are closed before the variables are reused for the
		// second count.
		DbUtils.close(rs, stmt);

		stmt = con.prepareStatement(sqlStatement);

		stmt.setLong(1, productGroupID);
		stmt.setLong(2, newActivityID);
		stmt.setLong(3, oldActivityID);

		rs = stmt.executeQuery();

		if (rs.next()) {
			existing_BU = rs.getLong(1);
		}

		if (bu_That_Have_Activty != existing_BU) {
			return false;
		}

		return true;

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}
	return false;
}

/**
 * Moves the rent business unit from oldProcessingBU to newProcessingBU for the customer's product
 * list entries and residential rents whose product belongs to the activity. Entries on any other
 * rent unit are left alone.
 */
@Override
public void updateRentBusinessUnit(long newProcessingBU, long customerID, long activityID,
    long oldProcessingBU) throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	try {

		// The subquery has no plpc table of its own: plpc refers to the row being updated. So each
		// row is tested on its own product, customer and current rent unit.
		String sqlStatement =

		    "update productlistpercustomer plpc\n"
		        + "   set plpc.rentbusinessunit_id = ? \n"
		        + " where plpc.productlistpercustomer_id in\n"
		        + "       (select plpc.productlistpercustomer_id\n"
		        + "          from product pro, productgroup pg\n"
		        + "         where pro.productgroup_id = pg.productgroup_id\n"
		        + "           and pro.product_id = plpc.product_id\n"
		        + "           and plpc.customer_id= ?\n"
		        + "           and pg.activity_id = ?\n"
		        + "           and plpc.rentbusinessunit_id = ? \n"
		        + "        )";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, newProcessingBU);
		stmt.setLong(2, customerID);
		stmt.setLong(3, activityID);
		stmt.setLong(4, oldProcessingBU);
		stmt.executeUpdate();

		stmt.close();

		// Same correlated pattern for residential rents, where rr refers to the row being updated.
		sqlStatement =

		    "update residentialrent rr\n" + "   set rr.businessunit_id = ?\n"
		        + " where rr.residentialrent_id in\n" + "       (select rr.residentialrent_id\n"
		        + "          from product pro, productgroup pg\n" + "         where pro.productgroup_id = pg.productgroup_id\n"
		        + "           and pro.product_id = rr.product_id\n" + "           and rr.customer_id = ?\n"
		        + "           and pg.activity_id = ?\n" + "           and rr.businessunit_id = ?)";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, newProcessingBU);
		stmt.setLong(2, customerID);
		stmt.setLong(3, activityID);
		stmt.setLong(4, oldProcessingBU);
		stmt.executeUpdate();
		stmt.close();

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(stmt);
	}
}

/**
 * Returns the process unit only when exactly one of the customer's rows matches the product's
 * activity. None or several give -1.
 */
@Override
public long getCustActivityBURentForCustomerAndProduct(long customerID, long productID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	try {

		String sqlStatement =

		    "select ca.processbusinessunit_id \n"
		        + "  from customeractivities ca, productgroup pg, product p \n"
		        + " where ca.activity_id = pg.activity_id\n"
		        + "   and pg.productgroup_id = p.productgroup_id \n"
		        + "   and ca.customer_id = ? \n" + "   and p.product_id = ? ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);
		stmt.setLong(2, productID);

		rs = stmt.executeQuery();

		ArrayList al = new ArrayList();

		while (rs.next()) {
			al.add(Long.valueOf(rs.getLong(1)));
		}

		if (al.size() != 1) {
			return -1;
		}else {
			return ((Long) al.get(0)).longValue();
		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return -1;
}

/**
 * Runs the same product search as getProcessBUForPWBProduct, then calls getInternalBUForProduct
 * with no process unit filter. Returns null when no product is found or the search failed.
 */
@Override
public BusinessUnit getInternalProcessBUForPWBProduct(long customerID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	long productID = -1;

	try {
		// Find the minimum id of product for weighted barcode that a customer has asociated in plpc
		String sqlStatement =
		    "select MIN(p.product_id) \n"
		        + "from productlistpercustomer plpc, product p \n"
		        + "where plpc.product_id = p.product_id \n"
		        + "      and p.typeofmerchandise = ? \n"
		        + "      and plpc.customer_id = ? ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setInt(1, 5);
		stmt.setLong(2, customerID);

		rs = stmt.executeQuery();

		if (rs.next()) {
			productID = rs.getLong(1);
			if (rs.wasNull()) {
				productID = -1;
			}
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		productID = -1;
	} finally {
		DbUtils.close(rs, stmt);
	}

	if (productID < 0) {
		return null;
	}else {
		// Return the internal business unit for the product
		return getInternalBUForProduct(customerID, productID);
	}
}

/**
 * Earliest cut-off date of the customer's rows for the product's activity. coalesce turns no
 * match, or only NULL dates, into the database's sysdate, so null comes back only through the
 * failure path.
 */
@Override
public Date getCutOffDateForProduct(long customerID, long productID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList cutOffDateAndInvoicingBU = null;

	try {

		String sqlStatement =

		    " select coalesce(min(ca.cutoffdate), sysdate) "
		        + " from customer c, customeractivities ca, product p, productgroup pg "
		        + " where p.productgroup_id = pg.productgroup_id "
		        + " and pg.activity_id = ca.activity_id "
		        + " and ca.customer_id = c.customer_id "
		        + " and p.product_id = ? "
		        + " and c.customer_id = ? ";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, productID);
		stmt.setLong(2, customerID);

		rs = stmt.executeQuery();
		if (!rs.next()) {
			return null;
		}

		return rs.getDate(1);

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return null;
}

/**
 * Distinct process units, each with its plant, of the customer's rows whose activity has at least
 * one product of merchandise type 5, ordered by unit code. BU.CODE is in the select list because
 * DISTINCT with ORDER BY requires it there; its value is not read.
 */
@Override
public ArrayList<BusinessUnit> getCustomerActivitiesBUsForResidential(long customerID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList<BusinessUnit> al = new ArrayList<BusinessUnit>();

	try {
		String sqlStatement =

		    "SELECT DISTINCT CA.PROCESSBUSINESSUNIT_ID, BU.PLANT_ID, BU.CODE "
		        + "                          FROM CUSTOMERACTIVITIES CA, BUSINESSUNIT BU "
		        + "                       WHERE CA.CUSTOMER_ID = ? "
		        + "                            AND CA.PROCESSBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID "
		        + "                            AND CA.ACTIVITY_ID IN (SELECT DISTINCT PG.ACTIVITY_ID "
		        + "                                                       FROM PRODUCTGROUP PG, PRODUCT P "
		        + "                                                    WHERE PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID "
		        + "                                                        AND P.TYPEOFMERCHANDISE = ?) "
		        + "                            ORDER BY BU.CODE";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);
		stmt.setInt(2, 5);

		rs = stmt.executeQuery();
		while (rs.next()) {
			BusinessUnit bu = new BusinessUnit(rs.getLong(1));
			bu.setPlant(new Plant(rs.getLong(2)));
			al.add(bu);
		}

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return al;
}

/**
 * Inserts a row for the product's activity for the destination customer. It uses the customer's
 * default business unit as process unit, the default invoice unit, the customer's own invoice
 * frequency, final invoice N and the given user. Nothing is inserted if the customer already has a
 * row for that activity under any process unit. Columns not listed, such as the flag and the
 * cut-off date, get the table's defaults or NULL. SQLException goes straight to the caller, and
 * only the statement is closed.
 */
@Override
public void createCustomerActivitiesForDestinationPLPC(ProductListPerCustomer destPlpc,
    long systemUserID) throws SQLException {

	Connection conn = null;
	PreparedStatement stmtInsertCA = null;

	try {
		conn = Transaction.getConnection();

		stmtInsertCA =
		    conn.prepareStatement("insert into customeractivities (customer_id, activity_id, "
		        + "processbusinessunit_id, invoicebusinessunit_id, "
		        + "                                finalinvoicecreated, "
		        + "INVOICEFREQUENCY_ID, systemuser_id, timestamp) "
		        + "select distinct c.customer_id, pgd.activity_id, c.DEFAULTBUSINESSUNIT_ID, "
		        + "c.DEFAULTINVOICEBUSINESSUNIT_ID,  'N', c.INVOICEFREQUENCY_ID, ?, ? "
		        + "  from product p, productgroup pgd, customer c "
		        + "  where p.product_id = ? and "
		        + "        p.productgroup_id = pgd.productgroup_id and "
		        + "        c.customer_id = ? and "
		        + "        not exists (select cad.customer_id from customeractivities cad "
		        + "                    where cad.activity_id = pgd.activity_id and "
		        + "                           cad.customer_id = c.customer_id)");
		stmtInsertCA.setLong(1, systemUserID);
		stmtInsertCA.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		stmtInsertCA.setLong(3, destPlpc.getProduct().getID());
		stmtInsertCA.setLong(4, destPlpc.getCustomer().getID());
		stmtInsertCA.executeUpdate();

	} finally {
		if (stmtInsertCA != null) {
			stmtInsertCA.close();
		}
	}
}

/**
 * Rows invoiced by buId with a cut-off date on or before the period close date, with customer
 * number and name and activity code. Returns null, not an empty list, when there are none.
 */
@Override
public ArrayList<CustomerActivities> getCustomerActivitiesNotInvoced(long buId,
    Date invoicePeriodCloseDate) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	ArrayList<CustomerActivities> custActiv = new ArrayList<CustomerActivities>();

	try {
		String sqlStatement =
		    "select CA.CUSTOMER_ID, \n       C.CUSTOMERNUMBER, \n       C.NAME, \n       CA.ACTIVITY_ID, \n       A.CODE, \n       "
		        + "CA.CUTOFFDATE, \n       CA.PROCESSBUSINESSUNIT_ID \n  from CUSTOMERACTIVITIES CA, CUSTOMER C, ACTIVITY A \n"
		        + " where CA.INVOICEBUSINESSUNIT_ID = ?\n   and CA.CUTOFFDATE <= ? \n   and CA.CUSTOMER_ID = C.CUSTOMER_ID \n   and "
		        + "CA.ACTIVITY_ID = A.ACTIVITY_ID";
		stmt = con.prepareStatement(sqlStatement);
		int index = 1;
		stmt.setLong(index++, buId);
		stmt.setDate(index++, invoicePeriodCloseDate);

		rs = stmt.executeQuery();
		if (!rs.next()) {
			return null;
		}

		// do-while because the emptiness check has already moved to the first row, which must be
		// read before calling next again.
		do {
			CustomerActivities ca = new CustomerActivities();

			Customer c = new Customer(rs.getLong(1));
			c.setNumber(rs.getLong(2));
			c.setName(rs.getString(3));
			ca.setCustomer(c);

			Activity a = new Activity(rs.getLong(4));
			a.setCode(rs.getString(5));
			ca.setActivity(a);

			ca.setCutOffDate(rs.getDate(6));
			ca.setProcessBusinessUnit(new BusinessUnit(rs.getLong(7)));
			ca.setInvoiceBusinessUnit(new BusinessUnit(buId));

			custActiv.add(ca);
		} while (rs.next());
		return custActiv;
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}
	return null;
}

/**
 * Same filter as getCustomerActivitiesNotInvoced, answered with a count instead of the rows.
 */
@Override
public boolean areThereCustomerActivitiesNotInvoced(long buId, Date invoicePeriodCloseDate)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	try {
		String sqlStatement =
		    "SELECT COUNT(1) FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ? AND CA.CUTOFFDATE <= ? ";
		stmt = con.prepareStatement(sqlStatement);
		int index = 1;
		stmt.setLong(index++, buId);
		stmt.setDate(index++, invoicePeriodCloseDate);
		rs = stmt.executeQuery();
		if (!rs.next()) {
			return false;
		}
		return rs.getLong(1) > 0;
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return false;
}

/**
 * Raises the cut-off date to the given date for rows invoiced by buID whose non-null cut-off date
 * is earlier; later or NULL dates stay as they are. The user comes from the session's system user
 * profile, and the timestamp column is bound as a java.sql.Date of now. try-with-resources closes
 * the statement, and only SQLException is caught.
 */
@Override
public void updateCutOffDateForCustomerActivities(Date date, long buID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	String sql = "UPDATE CUSTOMERACTIVITIES CA\r\n" + "   SET CA.CUTOFFDATE    = ?,\r\n"
	    + "       CA.SYSTEMUSER_ID = ?,\r\n" + "       CA.TIMESTAMP     = ?\r\n"
	    + " WHERE CA.INVOICEBUSINESSUNIT_ID = ?\r\n" + "   AND CA.CUTOFFDATE IS NOT NULL\r\n"
	    + "   AND CA.CUTOFFDATE < ?";
	try (PreparedStatement stmt = con.prepareStatement(sql)) {
		int index = 1;
		stmt.setDate(index++, date);
		stmt.setLong(index++, getSession().getSysUserProfile().getID());
		stmt.setDate(index++, new Date(System.currentTimeMillis()));
		stmt.setLong(index++, buID);
		stmt.setDate(index++, date);
		stmt.executeUpdate();
	} catch (SQLException e) {
		ExceptionHandlerServer.handle(e);
	}
}

/**
 * Earliest non-null cut-off date among rows invoiced by the session's business unit, converted by
 * ABSUtil.fromDateToLong. Returns -999 when no row comes back, or after a handled failure.
 */
@Override
public long getMinimumCutOffDateForCurrentBusinessUnit() throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	String sql = "SELECT MIN(CA.CUTOFFDATE)\r\n" + "  FROM CUSTOMERACTIVITIES CA\r\n"
	    + " WHERE CA.INVOICEBUSINESSUNIT_ID = ?\r\n" + "   AND CA.CUTOFFDATE IS NOT NULL";

	try {
		stmt = con.prepareStatement(sql);
		stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
		rs = stmt.executeQuery();

		if (!rs.next()) {
			return -999L;
		}

		return ABSUtil.fromDateToLong(rs.getDate(1));
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return -999L;

}

/**
 * Returns the process unit with its plant id, the internal unit and the invoice unit of the
 * customer's first row for the weighing category's activity, or null when there is none. getLong
 * gives 0 for NULL, so a NULL internal unit becomes id 0.
 */
@Override
public CustomerActivities getCustomerActivityForWeighingCategory(long customerID,
    long weighingCategoryID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
		String sqlStatement =
		    "select CA.PROCESSBUSINESSUNIT_ID, \t\t\t\t(select BU.PLANT_ID from BUSINESSUNIT "
		        + "BU where BU.BUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID), \t\t\t\tCA.INTERNALPROCESSINGBU_ID, "
		        + "\t\t\t\tCA.INVOICEBUSINESSUNIT_ID "
		        + "  from WEIGHINGCATEGORY W, CUSTOMERACTIVITIES CA  where W.ACTIVITY_ID = CA.ACTIVITY_ID "
		        + "   and CA.CUSTOMER_ID = ? "
		        + "   and W.WEIGHINGCATEGORY_ID = ?";
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);
		stmt.setLong(2, weighingCategoryID);

		int idx = 1;
		rs = stmt.executeQuery();
		if (!rs.next()) {
			return null;
		}
		idx = 1;
		CustomerActivities customerActivities = new CustomerActivities();
		customerActivities.setProcessBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
		customerActivities.getProcessBusinessUnit().setPlant(new Plant(rs.getLong(idx++)));
		customerActivities.setInternalProcessingBU(new BusinessUnit(rs.getLong(idx++)));
		customerActivities.setInvoiceBusinessUnit(new BusinessUnit(rs.getLong(idx++)));

		return customerActivities;

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}
	return null;
}

/**
 * True when any row of the customer carries the flag; only the first row is fetched.
 */
@Override
public boolean existsCAIncludeNotActivityRelCharges(long customerID) throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	String sql = " select * from customeractivities ca \n"
	    + "where ca.customer_id = ? and ca.includenotactivityrelcharges = 'Y' \n";

	try {
		stmt = con.prepareStatement(sql);
		stmt.setLong(1, customerID);

		rs = stmt.executeQuery();

		if (!rs.next()) {
			return false;
		}

		return true;

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(rs, stmt);
	}

	return false;
}

/**
 * Flags the customer's rows for the activity only when no row of the customer is flagged yet. All
 * process units of that activity are flagged together. For example, with activity 5 under two
 * process units and no flag set, both rows get Y; with any flagged row, nothing changes.
 */
@Override
public void setIncludeNotActivityRelCharges(long customerID, long activityID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	try {

		String sqlStatement =

		    "update CUSTOMERACTIVITIES set "
		        + "includenotactivityrelcharges = 'Y', SYSTEMUSER_ID = ?,  TIMESTAMP = ? "
		        + "where CUSTOMER_ID = ? and ACTIVITY_ID = ? "
		        + " and not exists (select 1 from CUSTOMERACTIVITIES ca\r\n "
		        + "where ca.customer_id = ? and ca.includenotactivityrelcharges = 'Y')";

		stmt = con.prepareStatement(sqlStatement);

		int index = 1;
		stmt.setLong(index++, getSysUserID());
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		stmt.setLong(index++, customerID);
		stmt.setLong(index++, activityID);
		stmt.setLong(index++, customerID);
		stmt.executeUpdate();

	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	} finally {
		DbUtils.close(stmt);
	}
}

/**
 * Distinct process units of the customer as BusinessUnit objects. Returns null, not an empty list,
 * when the customer has no rows.
 */
@Override
public List<BusinessUnit> getAllProcessingBUForCustomer(long customerID)
    throws ServerArchipelException {
	Connection con = Transaction.getConnection();

	PreparedStatement stmt = null;

	ResultSet rs = null;

	List<BusinessUnit> al = null;

	try {

		String sqlStatement = "select distinct CA.PROCESSBUSINESSUNIT_ID\n"
		    + "  from CUSTOMERACTIVITIES CA\n" + " where CA.CUSTOMER_ID = ?";

		stmt = con.prepareStatement(sqlStatement);

		stmt.setLong(1, customerID);

		rs = stmt.executeQuery();

		while (rs.next()) {
			if (al == null) {
				al = new ArrayList();
			}
			al.add(new BusinessUnit(Long.valueOf(rs.getLong(1)).longValue()));
		}
	} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		return null;
	} finally {
		DbUtils.close(rs, stmt);
	}
	return al;
}
}
