/*
 * Maps WeighingTicket objects to WEIGHINGTICKET rows and answers the delivery and invoicing
 * queries about them. bindValues and readDataIntoObject share the FIELDS order, and most queries
 * go through select, which binds positional values and reads each row with readDataIntoObject.
 * Criteria that include a status, and the search field queries, are turned into SQL by hand here:
 * status codes of type WN are translated through STATUS, and soil flags become Y or N. The
 * not-invoiced queries share notInvoiced. setInvoiced links tickets to an invoice header by
 * writing INVOICEHEADER_ID, a column that readDataIntoObject never reads and store never writes.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of WeighingTicket (WEIGHINGTICKET).
 */
@Repository
public class PDWeighingTicket extends PersistenceDelegate<WeighingTicket> implements IPDWeighingTicket {

	/**
	 * Fourteen columns, with the ID first and the change stamp last. INVOICEHEADER_ID is not among
	 * them, so within this class only setInvoiced writes it.
	 */
	private static final String FIELDS = "WEIGHINGTICKET_ID,CUSTOMER_ID,DELIVERYDATE,PROCESSBUSINESSUNIT_ID,INVOICEBUSINESSUNIT_ID,INTERNALPROCESSINGBU_ID,ORIGIN,SOILTICKET,STATUS_ID,TICKETNUMBER,WEIGHINGDATE,DELIVERYNOTENUMBER,SYSTEMUSER_ID,TIMESTAMP";

	public PDWeighingTicket() {
		// getParams(14): create binds the ID at 1 and bindValues fills 2 to 14.
		CREATE = "insert into WEIGHINGTICKET (" + FIELDS + ") values (" + getParams(14) + ")";
		// The same order as bindValues with the ID last; bindValues started at 1 returns 14 for
		// the where clause.
		STORE = "update WEIGHINGTICKET set CUSTOMER_ID = ?, DELIVERYDATE = ?, PROCESSBUSINESSUNIT_ID = ?, INVOICEBUSINESSUNIT_ID = ?, INTERNALPROCESSINGBU_ID = ?, ORIGIN = ?, SOILTICKET = ?, STATUS_ID = ?, TICKETNUMBER = ?, WEIGHINGDATE = ?, DELIVERYNOTENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEIGHINGTICKET_ID = ?";
		REMOVE = "delete from WEIGHINGTICKET where WEIGHINGTICKET_ID = ?";
		TABLENAME = "WEIGHINGTICKET";
		TABLENAME_ID = "WEIGHINGTICKET_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEIGHINGTICKET where WEIGHINGTICKET_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEIGHINGTICKET where WEIGHINGTICKET_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, WeighingTicket o, long sysUserID) throws Exception {
		// The ID is taken before the insert, set on the ticket and returned.
		long id = getTableNextID(Transaction.getConnection(), "WEIGHINGTICKET");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WeighingTicket o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An update that changes no row becomes a SQLException with vendor code NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WeighingTicket o, long sysUserID) throws SQLException {
		// Each absent reference is bound as SQL NULL, which readDataIntoObject reads back as null.
		if (o.getCustomer() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomer().getID());
		}
		stmt.setDate(idx++, o.getDeliveryDate());
		if (o.getProcessBU() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProcessBU().getID());
		}
		if (o.getInvoiceBU() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getInvoiceBU().getID());
		}
		if (o.getInternalProcessingBu() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getInternalProcessingBu().getID());
		}
		stmt.setInt(idx++, o.getOrigin());
		// The soil flag is stored as Y or N, and every query in this class that filters on it
		// converts its boolean the same way.
		stmt.setString(idx++, o.isSoilTicket() ? "Y" : "N");
		if (o.getStatus() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getStatus().getID());
		}
		stmt.setLong(idx++, o.getTicketNumber());
		stmt.setDate(idx++, o.getWeighingDate());
		stmt.setLong(idx++, o.getDeliveryNoteNumber());
		// The caller's user ID and the current time form the change stamp.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WeighingTicket o) throws Exception {
		ResultSet rs = null;
		try {
			// A missing row for the ID raises the NO_DATA_FOUND SQLException; the result set is
			// closed in any case.
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, WeighingTicket o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// wasNull, checked right after getLong, tells a NULL key from ID 0, so absent references
		// stay null.
		long customerID = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		o.setDeliveryDate(rs.getDate(idx++));
		long processBUID = rs.getLong(idx++);
		o.setProcessBU(rs.wasNull() ? null : new BusinessUnit(processBUID));
		long invoiceBUID = rs.getLong(idx++);
		o.setInvoiceBU(rs.wasNull() ? null : new BusinessUnit(invoiceBUID));
		long internalProcessingBuID = rs.getLong(idx++);
		o.setInternalProcessingBu(rs.wasNull() ? null : new BusinessUnit(internalProcessingBuID));
		o.setOrigin(rs.getInt(idx++));
		// Only "Y" gives true; "N", any other text and NULL all give false.
		o.setSoilTicket("Y".equals(rs.getString(idx++)));
		long statusID = rs.getLong(idx++);
		o.setStatus(rs.wasNull() ? null : new Status(statusID));
		o.setTicketNumber(rs.getLong(idx++));
		o.setWeighingDate(rs.getDate(idx++));
		o.setDeliveryNoteNumber(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<WeighingTicket> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A status criterion holds WN status codes rather than a column value, so such criteria
		// are built by getCollectionOfSelection. All others go through the generic where text and
		// are ordered by ID rather than by ticket number.
		if (sc != null && sc.getConditionForField("status") != null)
			return getCollectionOfSelection(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WeighingTicket> result = new ArrayList<WeighingTicket>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WEIGHINGTICKET"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WEIGHINGTICKET_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WeighingTicket o = new WeighingTicket();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// After the handler has seen an exception, the rows read so far, possibly none, are
			// returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * the tickets of the maintain form's selection: the customer, the status codes (of type WN), the invoice state, the soil
	 * flag and a day or a first day of the creation, delivery or processing
	 */
	private ArrayList<WeighingTicket> getCollectionOfSelection(SelectionCriteria sc) throws ServerArchipelException {
		StringBuilder where = new StringBuilder();
		ArrayList<Object> values = new ArrayList<Object>();
		// Each condition appends " and ..." after the fixed "where 1 = 1" and adds its values to
		// values in the order of its placeholders; select then binds them by position.
		for (int i = 0; i < sc.getNoConditions(); i++) {
			String field = sc.getField(i);
			Object value = sc.getValue(i);
			where.append(" and ");
			if (field.equals("customer")) {
				where.append("CUSTOMER_ID = ?");
				values.add(value);
			} else if (field.equals("status")) {
				where.append("STATUS_ID in (select STATUS_ID from STATUS where STATUSTYPE = 'WN' and CODE in (-1");
				// The leading -1 keeps the IN list non-empty, so an empty collection of codes
				// still gives valid SQL. Two codes, for example, give CODE in (-1, ?, ?).
				for (Object code : (java.util.Collection<?>) value) {
					where.append(", ?");
					values.add(code);
				}
				where.append("))");
			} else if (field.equals("notInvoiced")) {
				where.append("INVOICEHEADER_ID is null");
			} else if (field.equals("testInvoiced") || field.equals("finalInvoiced")) {
				where.append("INVOICEHEADER_ID in (select INVOICEHEADER_ID from INVOICEHEADER where FINALIZATIONTIMESTAMP is ")
						.append(field.equals("testInvoiced") ? "null)" : "not null)");
			} else if (field.equals("invoiceNumber")) {
				where.append("INVOICEHEADER_ID in (select INVOICEHEADER_ID from INVOICEHEADER where INVOICENUMBER = ?)");
				values.add(value);
			} else if (field.equals("soilTicket")) {
				where.append("SOILTICKET = ?");
				// Anything but Boolean.TRUE, including null, becomes N and selects clean tickets.
				values.add(Boolean.TRUE.equals(value) ? "Y" : "N");
			} else {
				// CREATIONTIMESTAMP, DELIVERYDATE, PROCESSEDTIMESTAMP: on the day (1) or from the day (4)
				where.append(sc.getRelOperator(i) == 1 ? "TRUNC(" + field + ") = ?" : field + " >= ?");
				// The field name itself is placed in the SQL as the column. Any relational
				// operator other than 1 takes the >= form, not only 4.
				values.add(value);
			}
		}
		// Results on this path are ordered by ticket number.
		return select("select " + FIELDS + " from WEIGHINGTICKET where 1 = 1" + where + " order by TICKETNUMBER", values.toArray());
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<WeighingTicket> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WeighingTicket> result = new ArrayList<WeighingTicket>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Values are bound by position with setObject. Callers pass them in placeholder order,
			// with booleans already turned into Y or N.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WeighingTicket o = new WeighingTicket();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void loadDetailsForMaintain(WeighingTicket wt) throws ServerArchipelException {
		// The maintain form's details are only the ticket's own columns, reloaded through load.
		load(wt);
	}

	@Override
	public long getDeliveryNoteNumber(long wtID) throws ServerArchipelException {
		// Reads the whole ticket to return one column; an unknown ID gives 0.
		ArrayList<WeighingTicket> list = select("select " + FIELDS + " from WEIGHINGTICKET where WEIGHINGTICKET_ID = ?", wtID);
		return list.isEmpty() ? 0 : list.get(0).getDeliveryNoteNumber();
	}

	@Override
	public ArrayList getNotInvoicedTickets(long customerID, long statusPrinted, boolean soil, long invoiceBU_ID, Date startDate, Date endDate, boolean tgForecastGen, ArrayList<CustomerActivities> customerActivities) throws ServerArchipelException {
		// Both dates bound the period, and the customer's activities narrow it by weighing
		// category.
		return notInvoiced(customerID, statusPrinted, soil, invoiceBU_ID, startDate, endDate, customerActivities);
	}

	@Override
	public ArrayList getNotInvoicedTickets(long customerID, long statusWNoteInProgressID, boolean soil, long invoiceBU_ID, Date startDate, Date endDate, boolean directEU) throws ServerArchipelException {
		// The same query as the overload above, without an activity filter.
		return notInvoiced(customerID, statusWNoteInProgressID, soil, invoiceBU_ID, startDate, endDate, null);
	}

	/** the not invoiced tickets of the origin (2: corrections) of the customer before the start date */
	@Override
	public ArrayList getOldNotInvoicedTickets(long customerID, long statusPrinted, boolean soil, long invoiceBU_ID, Date startDate, int origin) throws ServerArchipelException {
		// The start date bound is strict, so a ticket delivered on that day is not returned here.
		// A business unit above 0 is written into the SQL as a number; otherwise any unit matches.
		return select("select " + FIELDS + " from WEIGHINGTICKET where CUSTOMER_ID = ? and STATUS_ID = ? and SOILTICKET = ? and INVOICEHEADER_ID is null"
				+ " and DELIVERYDATE < ? and ORIGIN = ?" + (invoiceBU_ID > 0 ? " and INVOICEBUSINESSUNIT_ID = " + invoiceBU_ID : "") + " order by DELIVERYDATE, TICKETNUMBER",
				customerID, statusPrinted, soil ? "Y" : "N", startDate, origin);
	}

	/** links the tickets (a list of tickets) to the invoice that charged them */
	@Override
	public void setWeighingTicketsToInvoiced(Object ccSoilTickets, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		setInvoiced(ccSoilTickets, invoiceHeader);
	}

	@Override
	public void setTransferWeighingTicketsToInvoiced(Object transferDeliveryNotes, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Transfer tickets are linked exactly as the tickets of setWeighingTicketsToInvoiced are.
		setInvoiced(transferDeliveryNotes, invoiceHeader);
	}

	@Override
	public ArrayList<?> getNotInvoicedTickets(long customerID, long statusWTicketID, boolean soil, long currentBusinessUnitID, Date invoiceDate, boolean isDIRECTinvoiceGeneration) throws ServerArchipelException {
		// There is no lower bound: every matching ticket up to and including the invoice date is
		// returned.
		return notInvoiced(customerID, statusWTicketID, soil, currentBusinessUnitID, null, invoiceDate, null);
	}

	/**
	 * the soil and (or) clean tickets (both when neither is asked for) that are processed, in progress or cancelled, as asked for,
	 * delivered up to the date
	 */
	@Override
	public ArrayList<WeighingTicket> getCollectionForCleanUp(boolean flag, boolean flag2, boolean flag3, boolean flag4, boolean flag5, Date date) throws ServerArchipelException {
		// A choice that is not wanted binds "-" in its place, which no stored Y or N equals. Soil:
		// flag true and flag2 false bind Y and "-", so only soil tickets; both false bind Y and N.
		// Status: flag3, flag4 and flag5 bind codes 30, 20 and 40, so with only flag4 set the list
		// is ("-", 20, "-").
		return select("select " + FIELDS + " from WEIGHINGTICKET where (SOILTICKET = ? or SOILTICKET = ?) and STATUS_ID in (select STATUS_ID from STATUS"
				+ " where STATUSTYPE = 'WN' and CODE in (?, ?, ?)) and DELIVERYDATE <= ? order by TICKETNUMBER", flag || !flag2 ? "Y" : "-",
				flag2 || !flag ? "N" : "-", flag3 ? "30" : "-", flag4 ? "20" : "-", flag5 ? "40" : "-", date);
	}

	/** the customer's tickets of the process business unit that are neither processed nor cancelled */
	@Override
	public ArrayList getOutstandingTickets(long customerID, long businessUnitID) throws ServerArchipelException {
		// A ticket with a NULL STATUS_ID is left out as well, since NOT IN is never true for NULL.
		return select("select " + FIELDS + " from WEIGHINGTICKET where CUSTOMER_ID = ? and PROCESSBUSINESSUNIT_ID = ? and STATUS_ID not in"
				+ " (select STATUS_ID from STATUS where STATUSTYPE = 'WN' and CODE in ('30', '40')) order by TICKETNUMBER", customerID, businessUnitID);
	}

	/** the customer's processed tickets of the invoicing business unit that no invoice took */
	@Override
	public ArrayList getOutstandingNotInvoicedTickets(long customerID, long businessUnitID) throws ServerArchipelException {
		// Filters on the invoicing unit, where getOutstandingTickets filters on the process unit.
		return select("select " + FIELDS + " from WEIGHINGTICKET where CUSTOMER_ID = ? and INVOICEBUSINESSUNIT_ID = ? and INVOICEHEADER_ID is null"
				+ " and STATUS_ID in (select STATUS_ID from STATUS where STATUSTYPE = 'WN' and CODE = '30') order by TICKETNUMBER", customerID, businessUnitID);
	}

	/** the soil or clean tickets of the period, customer numbers and ticket numbers, by ticket number */
	@Override
	public ArrayList getWeighingTicketsForSelection(boolean soil, Date fromDate, Date toDate, long minCustomerNr, long maxCustomerNr, long minTicket, long maxTicket, boolean onlyZeroWeights) throws ServerArchipelException {
		// replace puts "W." after every comma, and "select W." covers the first column; for
		// example "WEIGHINGTICKET_ID,CUSTOMER_ID" becomes "W.WEIGHINGTICKET_ID,W.CUSTOMER_ID".
		// This qualifying keeps CUSTOMER_ID unambiguous in the join with CUSTOMER. All ranges
		// include their bounds. With onlyZeroWeights, a ticket that has no lines at all also
		// qualifies.
		return select("select W." + FIELDS.replace(",", ",W.")
				+ " from WEIGHINGTICKET W join CUSTOMER C on C.CUSTOMER_ID = W.CUSTOMER_ID where W.SOILTICKET = ? and W.DELIVERYDATE >= ? and W.DELIVERYDATE <= ?"
				+ " and C.CUSTOMERNUMBER >= ? and C.CUSTOMERNUMBER <= ? and W.TICKETNUMBER >= ? and W.TICKETNUMBER <= ?"
				+ (onlyZeroWeights ? " and not exists (select 1 from WEIGHINGTICKETLINE L where L.WEIGHINGTICKET_ID = W.WEIGHINGTICKET_ID and L.GROSSWEIGHT <> 0)" : "")
				+ " order by W.TICKETNUMBER", soil ? "Y" : "N", fromDate, toDate, minCustomerNr, maxCustomerNr, minTicket, maxTicket);
	}

	/** @return whether the customer has a ticket delivered after the date, not cancelled nor invoiced, with a line of the weighing category */
	@Override
	public boolean existsNotInvoicedWeighingTicket(long customerID, long weighingCategoryID, Date date, int invoiceMethod) throws ServerArchipelException {
		// DELIVERYDATE > ? excludes tickets delivered on the date itself. A ticket with several
		// lines of the category still counts once, and count(*) > 0 gives the answer.
		return SqlHelper.queryLong(0, "select count(*) from WEIGHINGTICKET W where W.CUSTOMER_ID = ? and W.INVOICEHEADER_ID is null and W.DELIVERYDATE > ?"
				+ " and W.STATUS_ID not in (select STATUS_ID from STATUS where STATUSTYPE = 'WN' and CODE = '40') and exists (select 1"
				+ " from WEIGHINGTICKETLINE L where L.WEIGHINGTICKET_ID = W.WEIGHINGTICKET_ID and L.WEIGHINGCATEGORY_ID = ?)", customerID, date,
				weighingCategoryID) > 0;
	}

	/** the tickets of the search field's criteria and status codes (WN) and origins (all when empty), with the customer's number and name */
	@Override
	public ArrayList getAllWeighingTicketsForSearchField(Object value, SelectionCriteria sc, ArrayList<String> possibleStatuses, ArrayList possibleOrigins) throws ServerArchipelException {
		StringBuilder where = new StringBuilder();
		ArrayList<Object> values = new ArrayList<Object>();
		StringBuilder origins = new StringBuilder();
		// sc may be null, in which case only the origin and status lists narrow the search.
		for (int i = 0; sc != null && i < sc.getNoConditions(); i++) {
			String field = sc.getField(i);
			Object v = sc.getValue(i);
			// the search dialog's date, left blank, selects any date
			if (field.equals("weighingDate") && v == null)
				continue;
			// Origins from the criteria and from possibleOrigins are gathered into one list of
			// integers that is written into the SQL rather than bound; origins 1 and 2, for
			// example, give ORIGIN in (1, 2).
			if (field.equals("origin")) {
				origins.append(origins.length() == 0 ? "" : ", ").append(((Number) v).intValue());
				continue;
			}
			// A combined business unit field needs its value once per column: 3 for process,
			// invoice or internal processing, 2 for process or invoice, and 1 for every other
			// field.
			int times = field.equals("BUSSINESSUNIT_ID_Proc_or_Inv_or_Intern") ? 3 : field.equals("BUSSINESSUNIT_ID_Proc_or_Inv") ? 2 : 1;
			where.append(" and ").append(field.equals("ticketNumber") ? "TICKETNUMBER = ?" : field.equals("soilTicket") ? "SOILTICKET = ?"
					: field.equals("processBU") ? "PROCESSBUSINESSUNIT_ID = ?" : field.equals("intenalProcessingBU") ? "INTERNALPROCESSINGBU_ID = ?"
					: field.equals("customer") ? "CUSTOMER_ID = ?" : field.equals("weighingDate") ? "trunc(WEIGHINGDATE) " + getRelationalOperator(sc.getRelOperator(i)) + " ?" : times == 3
					? "(PROCESSBUSINESSUNIT_ID = ? or INVOICEBUSINESSUNIT_ID = ? or INTERNALPROCESSINGBU_ID = ?)"
					: "(PROCESSBUSINESSUNIT_ID = ? or INVOICEBUSINESSUNIT_ID = ?)");
			// A persistent object is bound by its ID, the soil flag as Y or N, and any other value
			// as given.
			Object bound = field.equals("soilTicket") ? (Boolean.TRUE.equals(v) ? "Y" : "N") : v instanceof PersistentObject ? ((PersistentObject) v).getID() : v;
			// The same value is added as many times as its clause has placeholders.
			for (int t = 0; t < times; t++)
				values.add(bound);
		}
		if (possibleOrigins != null)
			for (Object origin : possibleOrigins)
				origins.append(origins.length() == 0 ? "" : ", ").append(((Number) origin).intValue());
		// With no origin at all the ORIGIN filter is omitted, so every origin is returned.
		if (origins.length() > 0)
			where.append(" and ORIGIN in (").append(origins).append(")");
		// A null or empty status list adds no status filter; the -1 keeps the IN list valid in
		// every other case.
		if (possibleStatuses != null && !possibleStatuses.isEmpty()) {
			where.append(" and STATUS_ID in (select STATUS_ID from STATUS where STATUSTYPE = 'WN' and CODE in (-1");
			for (Object code : possibleStatuses) {
				where.append(", ?");
				values.add(code);
			}
			where.append("))");
		}
		ArrayList<WeighingTicket> tickets = select("select " + FIELDS + " from WEIGHINGTICKET where 1 = 1" + where + " order by TICKETNUMBER", values.toArray());
		for (WeighingTicket wt : tickets) {
			// Each ticket with a customer costs one more query to fill in the customer's number
			// and name. A NULL number becomes 0, and a customer row that is not found leaves the
			// reference unchanged.
			Object[] row = wt.getCustomer() == null ? null : SqlHelper.row("select CUSTOMERNUMBER, NAME from CUSTOMER where CUSTOMER_ID = ?", wt.getCustomer().getID());
			if (row != null) {
				wt.getCustomer().setNumber(row[0] == null ? 0 : ((Number) row[0]).longValue());
				wt.getCustomer().setName((String) row[1]);
			}
		}
		return tickets;
	}

	/** the search field's table: as above, with the status codes that its dialog sets */
	@Override
	public ArrayList getAllWeighingTicketsSearchFieldTable(SelectionCriteria sc, ArrayList possibleStatusCodes, ArrayList possibleOrigins) throws ServerArchipelException {
		return getAllWeighingTicketsForSearchField(null, sc, possibleStatusCodes, possibleOrigins);
	}

	/** the customer's tickets with the status, soil or clean, of the invoicing business unit (above 0) and period (a null bound is open) that no invoice took */
	private ArrayList<WeighingTicket> notInvoiced(long customerID, long statusID, boolean soil, long invoiceBUID, Date startDate, Date endDate,
			ArrayList<CustomerActivities> customerActivities) throws ServerArchipelException {
		// Values are gathered in placeholder order: customer, status and soil flag first.
		ArrayList<Object> params = new ArrayList<Object>(java.util.Arrays.asList(customerID, statusID, soil ? "Y" : "N"));
		// A null date leaves that side of the period open and adds no value, keeping params in
		// step with the placeholders.
		if (startDate != null)
			params.add(startDate);
		if (endDate != null)
			params.add(endDate);
		// of the customer's activities (when given): with a line of a weighing category of one of them
		String ofActivities = PDWeighingTicketLine.activityFilter("L.WEIGHINGCATEGORY_ID", customerActivities, params);
		// params reaches activityFilter after the dates, so any values it appends follow them,
		// matching the fragment's place at the end of the where clause. The business unit is
		// written in as a literal and needs no value. WEIGHINGTICKET.WEIGHINGTICKET_ID ties the
		// line subquery to the outer ticket.
		return select("select " + FIELDS + " from WEIGHINGTICKET where CUSTOMER_ID = ? and STATUS_ID = ? and SOILTICKET = ? and INVOICEHEADER_ID is null"
				+ (invoiceBUID > 0 ? " and INVOICEBUSINESSUNIT_ID = " + invoiceBUID : "") + (startDate == null ? "" : " and DELIVERYDATE >= ?")
				+ (endDate == null ? "" : " and DELIVERYDATE <= ?") + (ofActivities.isEmpty() ? "" : " and exists (select 1 from WEIGHINGTICKETLINE L where "
				+ "L.WEIGHINGTICKET_ID = WEIGHINGTICKET.WEIGHINGTICKET_ID" + ofActivities + ")") + " order by DELIVERYDATE, TICKETNUMBER", params.toArray());
	}

	/**
	 * Writes the invoice header's ID into each ticket of the collection with one update per
	 * ticket, reusing one prepared statement. Anything that is not a Collection is ignored, and
	 * each element is cast to WeighingTicket.
	 */
	private void setInvoiced(Object tickets, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!(tickets instanceof java.util.Collection))
			return;
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update WEIGHINGTICKET set INVOICEHEADER_ID = ? where WEIGHINGTICKET_ID = ?");
			for (Object o : (java.util.Collection) tickets) {
				stmt.setLong(1, invoiceHeader.getID());
				stmt.setLong(2, ((WeighingTicket) o).getID());
				stmt.executeUpdate();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
