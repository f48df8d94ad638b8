/*
 * Persists invoice headers in INVOICEHEADER and answers the billing queries built around them:
 * lookups for generation and finalization, route-control totals, selections for printing, sending
 * and export, the extra payment data in INVOICEHEADEREXTRAINFO, an invoice's US tax authorities,
 * and the import of payment files. One header row is written by bindValues and read by
 * readDataIntoObject in the fixed order of COLUMNS, from which the constructor also derives the
 * insert and update statements. Most other methods build SQL around SELECT and run it through the
 * private helpers query, queryOne, queryValue, queryLong, exists, queryLongs and update, which
 * bind with bind and pass database errors to ExceptionHandlerServer. Statuses are found by code
 * through statusID, and every create, store or route change copies the stop's number onto the
 * header.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceHeaderUS;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dto.ra.InvoiceDTO;
import obvatia.dto.ws.taxhu.DTOManageInvoiceRequest;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the invoice headers (INVOICEHEADER). The status of an invoice is of status type IN:
 * code 1 generated (not settled), 2 finalized, 3 cancelled.
 */
@Repository
public class PDInvoiceHeader extends PersistenceDelegate<InvoiceHeader> implements IPDInvoiceHeader {

	/**
	 * Fifty-two columns. CREATE's placeholders, STORE's set list, bindValues and
	 * readDataIntoObject all rely on this order, so adding or moving a column means changing all
	 * four and the count given to getParams.
	 */
	private static final String COLUMNS = "INVOICEHEADER_ID,INVOICEDATE,STATUS_ID,INVOICENUMBER,PAYTHISAMOUNT,TOTALAMOUNTEXCLVAT,STARTDATE,ENDDATE,"
			+ "CONTACTPERSONNAME,DOCUMENTTYPE,DELTOCUSTOMER_LINK_ID,PARENTINVOICEHEADER_ID,DELTOCUSTOMERNUMBER,DELTOCUSTOMERNAME,DELTOSTREET,"
			+ "DELTOSTREET2,DELTOCITY,DELTOCOUNTY,DELTOSTATE,DELTOZIPCODE,INVOICECOMMENTS,SPLITUPCODE,SPLITUPDESCRIPTION,BILLTOCUSTOMERNUMBER,"
			+ "ROUTECONTROL_ID,INVOICEBUSINESSUNIT_ID,STOP_ID,INVOICETYPE,ROUTE_ID,PAIDAMOUNT,CREDITEDINVOICEHEADER_ID,CURRENCY_ID,"
			+ "BILLTOCUSTOMER_LINK_ID,NEXTPERIODSTARTDATE,NEXTPERIODSTARTWEEK,NEXTPERIODENDWEEK,NEXTPERIODNOWEEKS,STARTWEEK,ENDWEEK,CREDITED,"
			+ "INVOICEFREQUENCY_ID,ROUNDINGAMOUNT,PRINTDATE,EMAILSTATUS,SHOWONWEB,PURCHASEORDER,SETTLEMENTREJECTREASON,"
			+ "PREBILLAMOUNT,NETPAYMENTDAYS,CLUSTER_ID,SYSTEMUSER_ID,TIMESTAMP";

	/** the columns with the alias IH, for statements that join other tables, and the fax status that the grids show (read, not stored) */
	private static final String IH_FIELDS = "IH." + COLUMNS.replace(",", ",IH.") + ",IH.FAXSTATUS";

	/**
	 * IH_FIELDS puts the alias before each column (",INVOICEDATE" becomes ",IH.INVOICEDATE") and
	 * adds FAXSTATUS, so SELECT reads 53 columns, one more than bindValues writes. The trailing
	 * space lets callers append a where clause, a join or further tables.
	 */
	private static final String SELECT = "select " + IH_FIELDS + " from INVOICEHEADER IH ";

	/**
	 * Criteria properties and the column expressions they stand for. status_type, status_code and
	 * Client are correlated subqueries, so criteria can filter on a status's type or code, or on
	 * the client, without a join in SELECT.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "id", "IH.INVOICEHEADER_ID" }, { "invoiceDate", "IH.INVOICEDATE" },
			{ "status", "IH.STATUS_ID" }, { "invoiceNumber", "IH.INVOICENUMBER" }, { "documentType", "IH.DOCUMENTTYPE" },
			{ "customer", "IH.DELTOCUSTOMER_LINK_ID" }, { "billToCustomer", "IH.BILLTOCUSTOMER_LINK_ID" },
			{ "routeControl", "IH.ROUTECONTROL_ID" }, { "stop", "IH.STOP_ID" }, { "invoiceBusinessUnit", "IH.INVOICEBUSINESSUNIT_ID" },
			{ "invoiceType", "IH.INVOICETYPE" }, { "invoiceFrequency", "IH.INVOICEFREQUENCY_ID" }, { "splitUpCode", "IH.SPLITUPCODE" },
			{ "parentInvoiceHeaderID", "IH.PARENTINVOICEHEADER_ID" }, { "startDate", "IH.STARTDATE" }, { "endDate", "IH.ENDDATE" },
			{ "currency", "IH.CURRENCY_ID" }, { "credited", "IH.CREDITED" }, { "payThisAmount", "IH.PAYTHISAMOUNT" },
			{ "status_type", "(select S.STATUSTYPE from STATUS S where S.STATUS_ID = IH.STATUS_ID)" },
			{ "status_code", "(select S.CODE from STATUS S where S.STATUS_ID = IH.STATUS_ID)" },
			{ "Client", "(select CL.CLIENT_ID from INVOICEHEADERCLIENT IHC, CLIENT_LINK CL where IHC.INVOICEHEADER_ID = IH.INVOICEHEADER_ID"
					+ " and CL.CLIENT_LINK_ID = IHC.CLIENT_LINK_ID)" } };

	private IPDCustomer pdCustomer;
	private IPDInvoiceFrequency pdInvoiceFrequency;

	public PDInvoiceHeader() {
		TABLENAME = "INVOICEHEADER";
		TABLENAME_ID = "INVOICEHEADER_ID";
		TABLE_FIELDS = IH_FIELDS;
		// One placeholder per column of COLUMNS: the ID at 1 and the 51 that bindValues fills from
		// 2.
		CREATE = "insert into INVOICEHEADER (" + COLUMNS + ") values (" + getParams(52) + ")";
		// Drops the first column (the ID) and turns each remaining comma into " = ?,".
		// "INVOICEDATE,STATUS_ID" becomes "INVOICEDATE = ?,STATUS_ID = ?", so the 51 set columns
		// take parameters 1 to 51 and the ID takes 52.
		STORE = "update INVOICEHEADER set " + COLUMNS.substring(COLUMNS.indexOf(',') + 1).replace(",", " = ?,") + " = ? where INVOICEHEADER_ID = ?";
		// LOAD reads the 53 columns of SELECT, which is what readDataIntoObject expects.
		LOAD = SELECT + "where IH.INVOICEHEADER_ID = ?";
		REMOVE = "delete from INVOICEHEADER where INVOICEHEADER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INVOICEHEADER where INVOICEHEADER_ID = ? for update";
	}

	// ---------------------------------------------------------------- CRUD

	@Override
	public long create(PreparedStatement stmt, InvoiceHeader obj, long sysUserID) throws Exception {
		// The ID is set on the object before the insert; bindValues then fills parameters 2 to 52.
		long id = getTableNextID(Transaction.getConnection(), "INVOICEHEADER");
		obj.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		// Runs after the insert, since the update reads the STOP_ID just stored.
		storeStopNumber(id);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceHeader obj, long sysUserID) throws Exception {
		// bindValues from 1 returns 52, the place of the ID in STORE.
		int idx = bindValues(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the header is gone; the exception also skips the stop number
		// update.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// STOP_ID may have changed with this store, so its stop number is copied again.
		storeStopNumber(obj.getID());
	}

	/** a new invoice keeps its payment terms, due date, pay-by customer and payment type beside it, which the finalization and the AR transactions read */
	@Override
	protected void actionsAfterCreatePO(InvoiceHeader obj, boolean withExtraInfoSet) throws ServerArchipelException {
		// The invoice date argument is null. updateSubsetExtraInfo inserts the extra row the first
		// time and updates it later.
		updateSubsetExtraInfo(obj, null);
	}

	/** the header keeps the number of its stop beside the stop, as the driver departure's spare routes join them */
	private void storeStopNumber(long id) throws ServerArchipelException {
		// The correlated subquery sets STOPNUMBER to null when the header has no stop or the stop
		// row is missing.
		update("update INVOICEHEADER set STOPNUMBER = (select S.STOPNUMBER from STOP S where S.STOP_ID = INVOICEHEADER.STOP_ID) where INVOICEHEADER_ID = ?", id);
	}

	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		// A null reference becomes a NUMERIC null, which readDataIntoObject reads back as null
		// through wasNull.
		if (po == null)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, po.getID());
	}

	/** binds the columns after the ID; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, InvoiceHeader o, long sysUserID) throws SQLException {
		// The order here must follow COLUMNS from INVOICEDATE on; each line binds one column.
		stmt.setDate(idx++, o.getInvoiceDate());
		setID(stmt, idx++, o.getStatus());
		stmt.setLong(idx++, o.getInvoiceNumber());
		stmt.setDouble(idx++, o.getPayThisAmount());
		stmt.setDouble(idx++, o.getTotalAmountExclVAT());
		stmt.setDate(idx++, o.getStartDate());
		stmt.setDate(idx++, o.getEndDate());
		// Only the contact person's name is stored; readDataIntoObject rebuilds a contact person
		// that carries only that name.
		stmt.setString(idx++, o.getContactPerson() == null ? null : o.getContactPerson().getName());
		stmt.setInt(idx++, o.getDocumentType());
		Customer c = o.getCustomer();
		setID(stmt, idx++, c);
		// A parent ID of 0 or less is stored as null, and getLong reads that null back as 0.
		if (o.getParentInvoiceHeaderID() > 0)
			stmt.setLong(idx++, o.getParentInvoiceHeaderID());
		else
			stmt.setNull(idx++, Types.NUMERIC);
		// The delivery customer's number and name are copied onto the header as they are when it
		// is written. The print selections filter on this copied number.
		stmt.setObject(idx++, c == null ? null : Long.valueOf(c.getNumber()), Types.NUMERIC);
		stmt.setString(idx++, c == null ? null : c.getName());
		// The address fields are copied too; without an address all six columns are null.
		Address a = o.getDeliveryAddress();
		stmt.setString(idx++, a == null ? null : a.getStreet());
		stmt.setString(idx++, a == null ? null : a.getStreet2());
		stmt.setString(idx++, a == null ? null : a.getCity());
		stmt.setString(idx++, a == null ? null : a.getCounty());
		stmt.setString(idx++, a == null ? null : a.getState());
		stmt.setString(idx++, a == null ? null : a.getZipCode());
		stmt.setString(idx++, o.getInvoiceComments());
		stmt.setString(idx++, o.getSplitUpCode());
		stmt.setString(idx++, o.getSplitUpDesc());
		// the bill-to customer is the invoice's debtor, which the generations and the finalization set; statements and consolidated
		// invoices set the bill-to customer
		Customer billTo = o.getDebtor() != null ? o.getDebtor() : o.getBillToCustomer();
		// billTo supplies both the customer number copied here and the link ID bound further down
		// as BILLTOCUSTOMER_LINK_ID.
		stmt.setObject(idx++, billTo == null ? null : Long.valueOf(billTo.getNumber()), Types.NUMERIC);
		setID(stmt, idx++, o.getRouteControl());
		setID(stmt, idx++, o.getInvoiceBusinessUnit());
		setID(stmt, idx++, o.getStop());
		stmt.setInt(idx++, o.getInvoiceType());
		// ROUTE_ID comes from the route control's route; readDataIntoObject puts it back on the
		// route control only when there is one.
		setID(stmt, idx++, o.getRouteControl() == null ? null : o.getRouteControl().getRoute());
		// The paid amount may be null, which setObject with NUMERIC stores as a null, distinct
		// from 0.
		stmt.setObject(idx++, o.getPaidAmount(), Types.NUMERIC);
		setID(stmt, idx++, o.getCreditedInvoiceHeader());
		setID(stmt, idx++, o.getCurrency());
		setID(stmt, idx++, billTo);
		stmt.setDate(idx++, o.getNextPeriodStartDate());
		stmt.setInt(idx++, o.getNextPeriodStartWeek());
		stmt.setInt(idx++, o.getNextPeriodEndWeek());
		stmt.setInt(idx++, o.getNextPeriodNoWeeks());
		stmt.setInt(idx++, o.getStartWeek());
		stmt.setInt(idx++, o.getEndWeek());
		stmt.setInt(idx++, o.getCredited());
		setID(stmt, idx++, o.getInvoiceFrequency());
		stmt.setDouble(idx++, o.getRoundingAmount());
		stmt.setDate(idx++, o.getPrintDate());
		stmt.setInt(idx++, o.getEmailStatus());
		stmt.setInt(idx++, o.getShowOnWeb());
		stmt.setString(idx++, o.getPurchaseOrder());
		stmt.setInt(idx++, o.getSettlementRejectReason());
		stmt.setDouble(idx++, o.getPreBilledAmount());
		stmt.setInt(idx++, o.getNetPaymentDays());
		setID(stmt, idx++, o.getCluster());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// From 2 this returns 53 (create); from 1 it returns 52 (store).
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceHeader obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// LOAD selects SELECT's columns from the first one, so reading starts at 1.
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the 53 columns of SELECT in order from idx and returns idx + 53. Each reference column
	 * goes through wasNull, since getLong returns 0 for a null.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, InvoiceHeader o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setInvoiceDate(rs.getDate(idx++));
		long id = rs.getLong(idx++);
		o.setStatus(rs.wasNull() ? null : new Status(id));
		o.setInvoiceNumber(rs.getLong(idx++));
		o.setPayThisAmount(rs.getDouble(idx++));
		o.setTotalAmountExclVAT(rs.getDouble(idx++));
		o.setStartDate(rs.getDate(idx++));
		o.setEndDate(rs.getDate(idx++));
		String contactName = rs.getString(idx++);
		// Without a stored name no contact person is set, so the object keeps any earlier one.
		if (contactName != null) {
			ContactPerson cp = new ContactPerson();
			cp.setName(contactName);
			o.setContactPerson(cp);
		}
		o.setDocumentType(rs.getInt(idx++));
		id = rs.getLong(idx++);
		// The customer exists only when its link column is not null; its number and name come from
		// the copied columns read next.
		Customer customer = rs.wasNull() ? null : new Customer(id);
		o.setParentInvoiceHeaderID(rs.getLong(idx++));
		long number = rs.getLong(idx++);
		String name = rs.getString(idx++);
		if (customer != null) {
			customer.setNumber(number);
			customer.setName(name);
		}
		o.setCustomer(customer);
		// An address is always set, with null fields when none was stored.
		Address a = new Address();
		a.setStreet(rs.getString(idx++));
		a.setStreet2(rs.getString(idx++));
		a.setCity(rs.getString(idx++));
		a.setCounty(rs.getString(idx++));
		a.setState(rs.getString(idx++));
		a.setZipCode(rs.getString(idx++));
		o.setDeliveryAddress(a);
		o.setInvoiceComments(rs.getString(idx++));
		o.setSplitUpCode(rs.getString(idx++));
		o.setSplitUpDesc(rs.getString(idx++));
		// In COLUMNS the bill-to number comes before the route control but the bill-to link comes
		// later, so the number is held until the link is read.
		long billToNumber = rs.getLong(idx++);
		id = rs.getLong(idx++);
		RouteControl rc = rs.wasNull() ? null : new RouteControl(id);
		o.setRouteControl(rc);
		id = rs.getLong(idx++);
		o.setInvoiceBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(idx++);
		o.setStop(rs.wasNull() ? null : new Stop(id));
		o.setInvoiceType(rs.getInt(idx++));
		id = rs.getLong(idx++);
		// The route is attached only when both the route column and the route control are present.
		if (!rs.wasNull() && rc != null)
			rc.setRoute(new Route(id));
		double paid = rs.getDouble(idx++);
		// A null paid amount stays null rather than becoming 0.
		o.setPaidAmount(rs.wasNull() ? null : Double.valueOf(paid));
		id = rs.getLong(idx++);
		o.setCreditedInvoiceHeader(rs.wasNull() ? null : new InvoiceHeader(id));
		id = rs.getLong(idx++);
		o.setCurrency(rs.wasNull() ? null : new Currency(id));
		id = rs.getLong(idx++);
		Customer billTo = rs.wasNull() ? null : new Customer(id);
		if (billTo != null)
			billTo.setNumber(billToNumber);
		o.setBillToCustomer(billTo);
		// the bill-to customer is the invoice's debtor
		o.setDebtor(billTo == null ? null : new Debtor(id));
		if (billTo != null)
			o.getDebtor().setNumber(billToNumber);
		o.setNextPeriodStartDate(rs.getDate(idx++));
		o.setNextPeriodStartWeek(rs.getInt(idx++));
		o.setNextPeriodEndWeek(rs.getInt(idx++));
		o.setNextPeriodNoWeeks(rs.getInt(idx++));
		o.setStartWeek(rs.getInt(idx++));
		o.setEndWeek(rs.getInt(idx++));
		o.setCredited(rs.getInt(idx++));
		id = rs.getLong(idx++);
		o.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(id));
		// with its descriptions, which the invoice grids show
		if (o.getInvoiceFrequency() != null)
			try {
				// Loads the whole frequency, which costs one more query per header read. Its
				// ServerArchipelException is wrapped as a SQLException to fit this method's
				// signature.
				pdInvoiceFrequency.loadInfo(o.getInvoiceFrequency());
			} catch (ServerArchipelException e) {
				throw new SQLException(e);
			}
		o.setRoundingAmount(rs.getDouble(idx++));
		o.setPrintDate(rs.getDate(idx++));
		o.setEmailStatus(rs.getInt(idx++));
		o.setShowOnWeb(rs.getInt(idx++));
		o.setPurchaseOrder(rs.getString(idx++));
		o.setSettlementRejectReason(rs.getInt(idx++));
		o.setPreBilledAmount(rs.getDouble(idx++));
		o.setNetPaymentDays(rs.getInt(idx++));
		id = rs.getLong(idx++);
		o.setCluster(rs.wasNull() ? null : new Cluster(id));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// FAXSTATUS, the 53rd column, exists only in SELECT; bindValues never writes it.
		o.setFaxStatus(rs.getInt(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, InvoiceHeader o, int idx, boolean loadAll) throws SQLException {
		// Reads the same columns whatever loadAll is.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// The first match wins; an unknown property is used as the column text unchanged.
		for (String[] pc : PROPERTY_COLUMNS)
			if (pc[0].equals(property))
				return pc[1];
		return property;
	}

	@Override
	public ArrayList<InvoiceHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The plain collection orders by invoice number and adds no further condition.
		return getCollection(sc, "IH.INVOICENUMBER", false);
	}

	// ---------------------------------------------------------------- helpers

	private static void bind(PreparedStatement stmt, int start, Object... params) throws SQLException {
		// Parameters fill the placeholders from start, in order. A null is bound as a VARCHAR
		// null, a plain java.util.Date as a java.sql.Date, a Boolean as "Y" or "N", and anything
		// else with setObject. java.sql.Date and Timestamp both extend java.util.Date, so the
		// check excludes them and they reach setObject unchanged.
		for (int i = 0; i < params.length; i++) {
			Object p = params[i];
			if (p == null)
				stmt.setNull(start + i, Types.VARCHAR);
			else if (p instanceof java.util.Date && !(p instanceof Date) && !(p instanceof Timestamp))
				stmt.setDate(start + i, new Date(((java.util.Date) p).getTime()));
			else if (p instanceof Boolean)
				stmt.setString(start + i, ((Boolean) p) ? "Y" : "N");
			else
				stmt.setObject(start + i, p);
		}
	}

	/** @return the first column of the first row, or null when there is no row */
	private Object queryValue(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, 1, params);
			rs = stmt.executeQuery();
			// Only the first column of the first row is read; any further rows are ignored.
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	private long queryLong(String sql, long ifNone, Object... params) throws ServerArchipelException {
		Object v = queryValue(sql, params);
		// No row and a null value both give ifNone; any other value must be a number.
		return v == null ? ifNone : ((Number) v).longValue();
	}

	private boolean exists(String sql, Object... params) throws ServerArchipelException {
		// True when the first row's first column is not null, so callers select a constant such as
		// 1. An aggregate like max would return a row even when nothing matches.
		return queryValue(sql, params) != null;
	}

	/** @return the values of the first column of every row */
	private ArrayList<Long> queryLongs(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Long> result = new ArrayList<Long>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, 1, params);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(rs.getLong(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private int update(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, 1, params);
			// Returns the number of rows changed, or 0 when the handler returns after an error.
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** @return the headers that SELECT followed by the rest of the statement selects */
	private ArrayList<InvoiceHeader> query(String rest, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceHeader> result = new ArrayList<InvoiceHeader>();
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + rest);
			bind(stmt, 1, params);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// rest must begin with something that can follow "from INVOICEHEADER IH ": a where
				// clause, a join, or ", " with further tables and a where clause, as the pay-by
				// selection uses.
				InvoiceHeader ih = new InvoiceHeader(rs.getLong(1));
				readDataIntoObject(rs, ih, 1);
				result.add(ih);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private InvoiceHeader queryOne(String rest, Object... params) throws ServerArchipelException {
		ArrayList<InvoiceHeader> list = query(rest, params);
		// Every matching row is read, and the order by in rest decides which header is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	/** @return the headers selected by the criteria (and an extra condition, or null) in the given order */
	private ArrayList<InvoiceHeader> select(SelectionCriteria sc, String extraWhere, String orderBy) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceHeader> result = new ArrayList<InvoiceHeader>();
		try {
			String where = sc == null ? null : getSQLWhere(sc);
			// "where 1 = 1" lets the criteria and the extra condition each be added with " and".
			// Without an order, the headers come by invoice number.
			String sql = SELECT + "where 1 = 1" + (where == null ? "" : " and " + where) + (extraWhere == null ? "" : " and " + extraWhere)
					+ " order by " + (orderBy == null ? "IH.INVOICENUMBER" : orderBy);
			stmt = Transaction.getConnection().prepareStatement(sql);
			if (where != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceHeader ih = new InvoiceHeader(rs.getLong(1));
				readDataIntoObject(rs, ih, 1);
				result.add(ih);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private long statusID(String code) throws ServerArchipelException {
		// The status of type IN with the given code, looked up on every call for the session's
		// locale; the codes are those in the class comment.
		return AppServer.getInstance().getStatusID("IN", code, getSession().getLocale());
	}

	/** " and IH.INVOICEBUSINESSUNIT_ID = ?" when buID is a business unit (above 0), else "" */
	private static String buFilter(long buID) {
		// The ID goes into the SQL text and needs no parameter; 0 or less gives no condition. For
		// example, 7 gives " and IH.INVOICEBUSINESSUNIT_ID = 7".
		return buID > 0 ? " and IH.INVOICEBUSINESSUNIT_ID = " + buID : "";
	}

	/** the condition that the invoice has one of the activities of the list (ids or objects with an ID); "" for none */
	private static String activityFilter(ArrayList activities) {
		if (activities == null || activities.isEmpty())
			return "";
		StringBuilder ids = new StringBuilder();
		for (Object o : activities) {
			// Elements may be numbers or persistent objects. [3, an activity with ID 9] gives "in
			// (3,9)", with the IDs written into the SQL text.
			long id = o instanceof Number ? ((Number) o).longValue() : ((PersistentObject) o).getID();
			ids.append(ids.length() == 0 ? "" : ",").append(id);
		}
		return " and exists (select 1 from ACTIVITYPERINVOICE API where API.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and API.ACTIVITY_ID in (" + ids + "))";
	}

	private static String idList(List<? extends Object> objects) {
		StringBuilder ids = new StringBuilder();
		for (Object o : objects) {
			long id = o instanceof Number ? ((Number) o).longValue() : ((PersistentObject) o).getID();
			ids.append(ids.length() == 0 ? "" : ",").append(id);
		}
		// An empty list gives "-1", so "in (-1)" stays valid SQL where "in ()" would not.
		return ids.length() == 0 ? "-1" : ids.toString();
	}

	// ---------------------------------------------------------------- generated invoices

	@Override
	public InvoiceHeader getGeneratedInvoiceInAdvance(long customerID, long id, Date fromDateInAdvance, Date toDateInAdvance, ArrayList list)
			throws ServerArchipelException {
		// Returns the latest generated header (status code 1) of the customer whose next period
		// starts between the two dates. The parameters follow the placeholders: customer, status,
		// from, to.
		return queryOne("where IH.DELTOCUSTOMER_LINK_ID = ? and IH.STATUS_ID = ? and IH.NEXTPERIODSTARTDATE >= ? and IH.NEXTPERIODSTARTDATE <= ?"
				+ buFilter(id) + activityFilter(list) + " order by IH.INVOICEDATE desc", customerID, statusID("1"), fromDateInAdvance, toDateInAdvance);
	}

	@Override
	public ArrayList getGeneratedInvoicesInAdvance(long customerID, long id, Date nextPeriodStartDate, Date nextPeriodEndDate, ArrayList list, boolean flag)
			throws ServerArchipelException {
		// With flag true the status test takes any header that is not cancelled; with false it
		// keeps only the generated ones.
		return query("where IH.DELTOCUSTOMER_LINK_ID = ? and IH.STATUS_ID " + (flag ? "<>" : "=") + " ? and IH.NEXTPERIODSTARTDATE >= ? and IH.NEXTPERIODSTARTDATE <= ?"
				+ buFilter(id) + activityFilter(list) + " order by IH.INVOICEDATE", customerID, flag ? statusID("3") : statusID("1"),
				nextPeriodStartDate, nextPeriodEndDate);
	}

	@Override
	public ArrayList getGeneratedInvoicesInAdvance(long customerID, long id, Date nextPeriodStartDate, Date nextPeriodEndDate, ArrayList list)
			throws ServerArchipelException {
		return getGeneratedInvoicesInAdvance(customerID, id, nextPeriodStartDate, nextPeriodEndDate, list, false);
	}

	@Override
	public InvoiceHeader getPreviousGeneratedInvoice(long customerID, long invoiceHeaderID, String splitUpCode, boolean withoutSplitUpCode, long businessUnitID, ArrayList custActivities, boolean onlyFinalized)
			throws ServerArchipelException {
		// Parameters are added in the order their placeholders are appended to where, so the two
		// must change together.
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(customerID);
		params.add(statusID("3"));
		String where = "where IH.DELTOCUSTOMER_LINK_ID = ? and IH.STATUS_ID <> ? and IH.DOCUMENTTYPE = 1";
		if (invoiceHeaderID > 0) {
			where += " and IH.INVOICEHEADER_ID <> ?";
			params.add(invoiceHeaderID);
		}
		// A given split-up code wins; withoutSplitUpCode applies only when no code is given.
		if (splitUpCode != null) {
			where += " and IH.SPLITUPCODE = ?";
			params.add(splitUpCode);
		} else if (withoutSplitUpCode) {
			where += " and IH.SPLITUPCODE is null";
		}
		// Together with the not-cancelled test, this keeps only finalized headers.
		if (onlyFinalized) {
			where += " and IH.STATUS_ID = ?";
			params.add(statusID("2"));
		}
		// The latest end date comes first, with ties broken by the highest ID.
		return queryOne(where + buFilter(businessUnitID) + activityFilter(custActivities) + " order by IH.ENDDATE desc, IH.INVOICEHEADER_ID desc", params.toArray());
	}

	@Override
	public InvoiceHeader getPreviousGeneratedInvoice(long customerID, long invoiceHeaderID, String splitUpCode, boolean withoutSplitUpCode, long businessUnitID, ArrayList custActivities)
			throws ServerArchipelException {
		return getPreviousGeneratedInvoice(customerID, invoiceHeaderID, splitUpCode, withoutSplitUpCode, businessUnitID, custActivities, false);
	}

	@Override
	public InvoiceHeader getPreviousGeneratedInvoice(long customerID, long invoiceHeaderID, String splitUpCode, boolean withoutSplitUpCode, long businessUnitID) throws ServerArchipelException {
		return getPreviousGeneratedInvoice(customerID, invoiceHeaderID, splitUpCode, withoutSplitUpCode, businessUnitID, null, false);
	}

	@Override
	public InvoiceHeader getPreviousFinalInvoice(long customerID, Date nextInAdvanceStartDate, long previousInvoiceID) throws ServerArchipelException {
		// the customer's last final invoice ending before the date, other than the previous (in advance) invoice itself
		return queryOne("where IH.DELTOCUSTOMER_LINK_ID = ? and IH.STATUS_ID = ? and IH.ENDDATE < ? and IH.INVOICEHEADER_ID <> ?"
				+ " order by IH.ENDDATE desc, IH.INVOICEHEADER_ID desc", customerID, statusID("2"), nextInAdvanceStartDate, previousInvoiceID);
	}

	/** @return the number of a generated invoice of the customer whose period meets the one given, or -1 */
	@Override
	public long existsGeneratedInvoice(long customerID, long currentBusinessUnitID, Date startDate, Date dateLastDayOfWeek, ArrayList custActivities)
			throws ServerArchipelException {
		// An overlap test. A header from day 1 to day 7 meets a week from day 5 to day 11, since 1
		// <= 11 and 7 >= 5; that is why the last day is bound before the first. Returns -1 when no
		// header overlaps or its number is null.
		return queryLong("select IH.INVOICENUMBER from INVOICEHEADER IH where IH.DELTOCUSTOMER_LINK_ID = ? and IH.STATUS_ID <> ? and IH.DOCUMENTTYPE = 1"
				+ " and IH.STARTDATE <= ? and IH.ENDDATE >= ?" + buFilter(currentBusinessUnitID) + activityFilter(custActivities),
				-1, customerID, statusID("3"), dateLastDayOfWeek, startDate);
	}

	@Override
	public long existsGeneratedInvoice(long customerID, long currentBusinessUnitID, Date dateFirstDayOfWeek, Date dateLastDayOfWeek)
			throws ServerArchipelException {
		return existsGeneratedInvoice(customerID, currentBusinessUnitID, dateFirstDayOfWeek, dateLastDayOfWeek, null);
	}

	@Override
	public boolean existsGeneratedInvoice(long customerID, long currentBusinessUnitID, long routeControlID) throws ServerArchipelException {
		// Any header of the customer on the route control counts, as long as it is not cancelled.
		return exists("select 1 from INVOICEHEADER IH where IH.DELTOCUSTOMER_LINK_ID = ? and IH.ROUTECONTROL_ID = ? and IH.STATUS_ID <> ?"
				+ buFilter(currentBusinessUnitID), customerID, routeControlID, statusID("3"));
	}

	@Override
	public boolean existsGeneratedInvoiceInPeriod(long billingInfoID, Date lastStatementDate, Date invoiceDate, long delToCustomerID)
			throws ServerArchipelException {
		// Takes the headers billed to the account with an invoice date after the last statement
		// and up to the invoice date. A delivery customer above 0 narrows the search and goes into
		// the SQL text.
		return exists("select 1 from INVOICEHEADER IH where IH.BILLTOCUSTOMER_LINK_ID = ? and IH.INVOICEDATE > ? and IH.INVOICEDATE <= ?"
				+ " and IH.STATUS_ID <> ?" + (delToCustomerID > 0 ? " and IH.DELTOCUSTOMER_LINK_ID = " + delToCustomerID : ""),
				billingInfoID, lastStatementDate, invoiceDate, statusID("3"));
	}

	@Override
	public boolean existsGeneratedSampleInvoice(long customerID, long businessUnitID, Date invoiceDate) throws ServerArchipelException {
		// a sample invoice (a number below 0) of the customer for the date that is not cancelled
		return exists("select 1 from INVOICEHEADER IH where IH.DELTOCUSTOMER_LINK_ID = ? and IH.INVOICENUMBER < 0 and IH.INVOICEDATE = ?"
				+ " and (IH.STATUS_ID is null or IH.STATUS_ID <> ?)" + buFilter(businessUnitID), customerID, invoiceDate, statusID("3"));
	}

	@Override
	public boolean existsInvoice(SelectionCriteria sc) throws ServerArchipelException {
		// Without conditions, any header at all makes this true.
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select 1 from INVOICEHEADER IH" + (where == null ? "" : " where " + where));
			if (where != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public boolean existsInvoice(long invoiceHeaderID) throws ServerArchipelException {
		return exists("select 1 from INVOICEHEADER where INVOICEHEADER_ID = ?", invoiceHeaderID);
	}

	@Override
	public boolean existsCreditedRestoreInvWithUnsettledCredit(long customerID, long invoiceBusinessUnitID) throws ServerArchipelException {
		// a credit note of the customer (of the invoice business unit, -1 for all) that is not finalized yet
		return exists("select 1 from INVOICEHEADER IH where IH.DELTOCUSTOMER_LINK_ID = ? and IH.CREDITEDINVOICEHEADER_ID is not null and IH.STATUS_ID = ?"
				+ buFilter(invoiceBusinessUnitID), customerID, statusID("1"));
	}

	@Override
	public boolean existsInvoiceFinalized(ArrayList invoiceHeaderIDs) throws ServerArchipelException {
		// An empty or null list returns false without a query.
		if (invoiceHeaderIDs == null || invoiceHeaderIDs.isEmpty())
			return false;
		return exists("select 1 from INVOICEHEADER IH where IH.STATUS_ID = ? and IH.INVOICEHEADER_ID in (" + idList(invoiceHeaderIDs) + ")", statusID("2"));
	}

	@Override
	public boolean existsInvoiceWithEndDateBiggerThanCutOffDate(Date date, long customerID, long invoiceFreqID, long buID) throws ServerArchipelException {
		// A frequency above 0 goes into the SQL text; 0 or less checks every frequency.
		return exists("select 1 from INVOICEHEADER IH where IH.DELTOCUSTOMER_LINK_ID = ? and IH.ENDDATE > ? and IH.STATUS_ID <> ?"
				+ (invoiceFreqID > 0 ? " and IH.INVOICEFREQUENCY_ID = " + invoiceFreqID : "") + buFilter(buID), customerID, date, statusID("3"));
	}

	@Override
	public boolean existsInvoicePerActivWithEndDateBiggerThanCutOffDate(Date date, long customerID, long activityID, long buID)
			throws ServerArchipelException {
		ArrayList<Long> activities = new ArrayList<Long>();
		// The single activity is wrapped in a list so that activityFilter can build its condition.
		activities.add(activityID);
		return exists("select 1 from INVOICEHEADER IH where IH.DELTOCUSTOMER_LINK_ID = ? and IH.ENDDATE > ? and IH.STATUS_ID <> ?"
				+ activityFilter(activities) + buFilter(buID), customerID, date, statusID("3"));
	}

	@Override
	public boolean isLastGeneratedInvoice(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// True when no other header of the same delivery customer and document type, not
		// cancelled, starts later than this one.
		return !exists("select 1 from INVOICEHEADER IH, INVOICEHEADER O where O.INVOICEHEADER_ID = ? and IH.DELTOCUSTOMER_LINK_ID = O.DELTOCUSTOMER_LINK_ID"
				+ " and IH.DOCUMENTTYPE = O.DOCUMENTTYPE and IH.STATUS_ID <> ? and IH.STARTDATE > O.STARTDATE", invoiceHeader.getID(), statusID("3"));
	}

	@Override
	public ArrayList getNotFinalizedInvoices(long customerID, long fromBUID) throws ServerArchipelException {
		return getNotFinalizedInvoices(customerID, fromBUID, -1);
	}

	@Override
	public ArrayList getNotFinalizedInvoices(long customerID, long fromBUID, long invoiceFrequencyID) throws ServerArchipelException {
		// Headers still generated (code 1), by invoice date. A frequency of 0 or less adds no
		// frequency condition.
		return query("where IH.DELTOCUSTOMER_LINK_ID = ? and IH.STATUS_ID = ?" + buFilter(fromBUID)
				+ (invoiceFrequencyID > 0 ? " and IH.INVOICEFREQUENCY_ID = " + invoiceFrequencyID : "") + " order by IH.INVOICEDATE",
				customerID, statusID("1"));
	}

	@Override
	public boolean getNotFinalizedInvoicesPerActivity(long customerID, long fromBUID, long activityID) throws ServerArchipelException {
		ArrayList<Long> activities = new ArrayList<Long>();
		activities.add(activityID);
		return exists("select 1 from INVOICEHEADER IH where IH.DELTOCUSTOMER_LINK_ID = ? and IH.STATUS_ID = ?" + buFilter(fromBUID)
				+ activityFilter(activities), customerID, statusID("1"));
	}

	/** per table checked before a customer moves to another business unit: the rows (as T), the customer's and the business unit's column */
	private static final Map<String, String[]> NOT_INVOICED_TABLES = new HashMap<String, String[]>();
	static {
		// Only the tables named as keys here can be checked. Each entry gives the from clause with
		// alias T, the customer column and the business unit column.
		NOT_INVOICED_TABLES.put("EMBLEMHISTORY", new String[] { "EMBLEMHISTORY T", "T.CUSTOMER_ID", "T.BUSINESSUNIT_ID" });
		// Garment sales reach their customer and business unit through the work order, via the
		// sale's own work order line or its emblem's.
		NOT_INVOICED_TABLES.put("GARMENTSALESHISTORY", new String[] { "GARMENTSALESHISTORY T left join WORKORDERLINEEMBLEM E on E.WORKORDERLINEEMBLEM_ID = T.WORKORDERLINEEMBLEM_ID"
				+ " join WORKORDERLINE WOL on WOL.WORKORDERLINE_ID = NVL(T.WORKORDERLINE_ID, E.WORKORDERLINE_ID) join WORKORDER WO on WO.WORKORDER_ID = WOL.WORKORDER_ID",
				"WO.CUSTOMER_LINK_ID", "WO.INVOICEBUSINESSUNIT_ID" });
		NOT_INVOICED_TABLES.put("ISSUEHISTORY", new String[] { "ISSUEHISTORY T", "T.CUSTOMER_LINK_ID", "T.FORBUSINESSUNIT_ID" });
		NOT_INVOICED_TABLES.put("PRINTQUEUE", new String[] { "PRINTQUEUE T", "T.CUSTOMER_LINK_ID", "T.BUSINESSUNIT_ID" });
		NOT_INVOICED_TABLES.put("MISCELLANEOUSCHARGE", new String[] { "MISCELLANEOUSCHARGE T", "T.CUSTOMER_ID", "T.BUSINESSUNIT_ID" });
		NOT_INVOICED_TABLES.put("OUTOFCIRCULATIONHISTORY", new String[] { "OUTOFCIRCULATIONHISTORY T", "T.CUSTOMER_LINK_ID", "T.FORBUSINESSUNIT_ID" });
		NOT_INVOICED_TABLES.put("REPAIRHISTORY", new String[] { "REPAIRHISTORY T", "T.CUSTOMER_ID", "T.BUSINESSUNIT_ID" });
	}

	/**
	 * whether the table holds charges of the customer in the business unit that its invoicing has not finished: with notInvoiced (the check that
	 * blocks the customer's transfer) those on no invoice yet, else (the warning) those on an invoice still generated, not finalized; onlyCharged
	 * counts only the rows with an amount, for the tables that also record what is free. The last flag is false at every caller.
	 */
	@Override
	public boolean existsNotInvoicedInfo(String table, long customerID, long businessUnitID, boolean notInvoiced, boolean onlyCharged, boolean arg5) throws ServerArchipelException {
		String[] t = NOT_INVOICED_TABLES.get(table);
		// An unknown table name raises an exception instead of reaching the SQL.
		if (t == null)
			throw new ServerArchipelException("No not-invoiced check for " + table, "");
		// onlyCharged relies on T.AMOUNT, so it suits only tables whose alias T has that column.
		String sql = "select 1 from " + t[0] + " where " + t[1] + " = ? and " + t[2] + " = ?" + (onlyCharged ? " and NVL(T.AMOUNT, 0) <> 0" : "");
		if (notInvoiced)
			return exists(sql + " and T.INVOICEHEADER_ID is null", customerID, businessUnitID);
		// A charge counts when the header it points to is still generated (status code 1).
		return exists(sql + " and T.INVOICEHEADER_ID in (select INVOICEHEADER_ID from INVOICEHEADER where STATUS_ID = ?)", customerID, businessUnitID, statusID("1"));
	}

	@Override
	public boolean hasTestInvoices(long customerID) throws ServerArchipelException {
		// A number below 0 marks a test invoice.
		return exists("select 1 from INVOICEHEADER IH where IH.DELTOCUSTOMER_LINK_ID = ? and IH.INVOICENUMBER < 0", customerID);
	}

	@Override
	public boolean checkInvoicesForPayByCustomer(long customerID) throws ServerArchipelException {
		return exists("select 1 from INVOICEHEADEREXTRAINFO where PAYBYCUSTOMER_LINK_ID = ?", customerID);
	}

	/** @return 1 when the number belongs to an invoice of the customer, 0 when to another customer's, -1 when to none */
	@Override
	public int checkInvoiceNumber(long invoiceNumber, long customerID) throws ServerArchipelException {
		// Takes max over the rows. Any row of the customer gives 1, rows of other customers only
		// give 0, and no row gives a null max, which becomes -1.
		Object v = queryValue("select max(case when DELTOCUSTOMER_LINK_ID = ? or BILLTOCUSTOMER_LINK_ID = ? then 1 else 0 end) from INVOICEHEADER where INVOICENUMBER = ?",
				customerID, customerID, invoiceNumber);
		return v == null ? -1 : ((Number) v).intValue();
	}

	@Override
	public boolean hasCreditedInvoiceLines(long parentInvoiceID, boolean useForPartialCrediting) throws ServerArchipelException {
		// A line of the invoice counts when another line names it as the line it credits.
		return exists("select 1 from INVOICELINE IL, INVOICELINE CL where IL.INVOICEHEADER_ID = ? and CL.CREDITINVOICELINE_ID = IL.INVOICELINE_ID",
				parentInvoiceID);
	}

	@Override
	public long getNoOfCreditedChildrenForConsolidatedInvoices(long parentInvoiceID) throws ServerArchipelException {
		// count(*) always returns a row, so 0 is returned when no child is credited.
		return queryLong("select count(*) from INVOICEHEADER where PARENTINVOICEHEADER_ID = ? and CREDITED <> 0", 0, parentInvoiceID);
	}

	@Override
	public int getInvoiceCredited(long invoiceHeaderID) throws ServerArchipelException {
		// Returns 0 when the header does not exist.
		return (int) queryLong("select CREDITED from INVOICEHEADER where INVOICEHEADER_ID = ?", 0, invoiceHeaderID);
	}

	// ---------------------------------------------------------------- updates

	/** gives the invoice the next number of the sequence named sequencePrefix followed by the code of its invoicing business unit (the session's when it has none) and stores it */
	@Override
	public void updateInvoiceNumber(InvoiceHeader invoiceHeader, String sequencePrefix) throws ServerArchipelException {
		// The invoicing business unit decides the sequence; without one, the session's current
		// business unit is used.
		long buID = invoiceHeader.getInvoiceBusinessUnit() != null ? invoiceHeader.getInvoiceBusinessUnit().getID()
				: getSession().getCurrentBusinessUnit().getID();
		// The sequence name is the prefix followed by the unit's code; prefix "P" and code "B1"
		// give "PB1". The number is set on the object before it is stored.
		invoiceHeader.setInvoiceNumber(getSequenceNextVal(sequencePrefix + businessUnitCode(buID)));
		// Only the number, user and time are written; the rest of the row stays as it is.
		update("update INVOICEHEADER set INVOICENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEHEADER_ID = ?",
				invoiceHeader.getInvoiceNumber(), getSysUserID(), new Timestamp(System.currentTimeMillis()), invoiceHeader.getID());
	}

	@Override
	public void updateSampleInvoiceNumber(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		update("update INVOICEHEADER set INVOICENUMBER = ? where INVOICEHEADER_ID = ?", invoiceHeader.getInvoiceNumber(), invoiceHeader.getID());
	}

	@Override
	public void updateAcceptGiroReference(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		update("update INVOICEHEADER set ACCEPTGIROREFERENCE = ? where INVOICEHEADER_ID = ?", invoiceHeader.getAcceptGiroReference(), invoiceHeader.getID());
	}

	@Override
	public void updateFinalizationSystemUserAndTimestamp(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// The finalizing user and time are kept separately from the user and time of the row's
		// last change.
		update("update INVOICEHEADER set FINALIZATIONSYSTEMUSER_ID = ?, FINALIZATIONTIMESTAMP = ? where INVOICEHEADER_ID = ?", getSysUserID(), now,
				invoiceHeader.getID());
	}

	@Override
	public void updateEmailStatus(long ihID, int number) throws ServerArchipelException {
		update("update INVOICEHEADER set EMAILSTATUS = ? where INVOICEHEADER_ID = ?", number, ihID);
	}

	@Override
	public void updateInvoicesForSettlementRejectReason(ArrayList invHeaders, int settlementRejectReason) throws ServerArchipelException {
		if (invHeaders == null || invHeaders.isEmpty())
			return;
		// Nothing happens for an empty list; otherwise one statement covers all the IDs.
		update("update INVOICEHEADER set SETTLEMENTREJECTREASON = ? where INVOICEHEADER_ID in (" + idList(invHeaders) + ")", settlementRejectReason);
	}

	@Override
	public void updateInvoiceHeaderRouteControl(InvoiceHeader invoice, RouteControl newRouteControl, Stop stop) throws ServerArchipelException {
		// A null route control or stop stores null. The route column follows the route control's
		// route.
		update("update INVOICEHEADER set ROUTECONTROL_ID = ?, STOP_ID = ?, ROUTE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEHEADER_ID = ?",
				newRouteControl == null ? null : newRouteControl.getID(), stop == null ? null : stop.getID(),
				newRouteControl == null || newRouteControl.getRoute() == null ? null : newRouteControl.getRoute().getID(), getSysUserID(),
				new Timestamp(System.currentTimeMillis()), invoice.getID());
		// The stop number is refreshed after the new stop is stored. The object changes only after
		// both statements.
		storeStopNumber(invoice.getID());
		invoice.setRouteControl(newRouteControl);
		invoice.setStop(stop);
	}

	@Override
	public void disconnectIHFromRC(InvoiceHeader ih, boolean alsoRoute) throws ServerArchipelException {
		// alsoRoute also clears ROUTE_ID; without it the header keeps its route.
		update("update INVOICEHEADER set ROUTECONTROL_ID = null, STOP_ID = null" + (alsoRoute ? ", ROUTE_ID = null" : "") + " where INVOICEHEADER_ID = ?",
				ih.getID());
		storeStopNumber(ih.getID());
		ih.setRouteControl(null);
		ih.setStop(null);
	}

	@Override
	public void updateInvoiceHeaderForCancelStop(ArrayList stopList) throws ServerArchipelException {
		if (stopList == null || stopList.isEmpty())
			return;
		// Only the headers of the stops that are still generated become cancelled; finalized ones
		// stay as they are.
		update("update INVOICEHEADER set STATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STATUS_ID = ? and STOP_ID in (" + idList(stopList) + ")",
				statusID("3"), getSysUserID(), new Timestamp(System.currentTimeMillis()), statusID("1"));
	}

	/** recomputes the amounts of the header from its lines: the total excluding VAT, the amount to pay and the rounding */
	@Override
	public void updateInvoiceHeaderAmounts(InvoiceHeader invoiceHeader, boolean flag, boolean flag2, boolean flag3, boolean updateCreditSqueezeAmount)
			throws ServerArchipelException {
		// the extended lines, each with its adjusted amount where it is adjusted or has no amount (as PDInvoiceLine.getSumOfAmountsOrAdjustments
		// reads them), the taxes (type 18) not in the total without VAT, as the generation totals them
		Object[] sums = SqlHelper.row("select sum(L.A), sum(case when L.INVOICELINETYPE_ID <> 18 then L.A else 0 end) from (select INVOICELINETYPE_ID, case when"
				+ " AMOUNT = 0 or ADJUSTMENTREASON_ID is not null then ADJUSTEDAMOUNT else AMOUNT end A from INVOICELINE where INVOICEHEADER_ID = ? and EXTEND = 'Y') L",
				invoiceHeader.getID());
		// With no extended lines the sums are null and the totals are 0. For example, extended
		// lines of 100 (type 1) and 20 (type 18) give a total of 120, 100 without VAT, and an
		// amount to pay of 120 plus the rounding amount.
		double total = sums == null || sums[0] == null ? 0 : ((Number) sums[0]).doubleValue();
		invoiceHeader.setPreBilledAmount(total);
		invoiceHeader.setTotalAmountExclVAT(sums == null || sums[1] == null ? 0 : ((Number) sums[1]).doubleValue());
		invoiceHeader.setPayThisAmount(total + invoiceHeader.getRoundingAmount());
		// The object is set first, so the statement writes the same values the caller now holds.
		update("update INVOICEHEADER set PREBILLAMOUNT = ?, TOTALAMOUNTEXCLVAT = ?, PAYTHISAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEHEADER_ID = ?",
				invoiceHeader.getPreBilledAmount(), invoiceHeader.getTotalAmountExclVAT(), invoiceHeader.getPayThisAmount(), getSysUserID(),
				new Timestamp(System.currentTimeMillis()), invoiceHeader.getID());
	}

	@Override
	public void updateInvoiceForCompleteSettlement(InvoiceHeader invoice) throws ServerArchipelException {
		// A null status stores a null status column.
		update("update INVOICEHEADER set STATUS_ID = ?, PAIDAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEHEADER_ID = ?",
				invoice.getStatus() == null ? null : invoice.getStatus().getID(), invoice.getPaidAmount(), getSysUserID(),
				new Timestamp(System.currentTimeMillis()), invoice.getID());
	}

	@Override
	public void updateInvoicesForPaidAmount(ArrayList invoices) throws ServerArchipelException {
		if (invoices == null)
			return;
		// Runs one update per invoice.
		for (Object o : invoices) {
			InvoiceHeader ih = (InvoiceHeader) o;
			update("update INVOICEHEADER set PAIDAMOUNT = ? where INVOICEHEADER_ID = ?", ih.getPaidAmount(), ih.getID());
		}
	}

	@Override
	public void updatePrintDate(ArrayList invoiceHeaders, boolean updateExternalRUN) throws ServerArchipelException {
		if (invoiceHeaders == null || invoiceHeaders.isEmpty())
			return;
		// The flag picks the column; both columns get the current date.
		update("update INVOICEHEADER set " + (updateExternalRUN ? "EXTERNALPRINTDATE" : "PRINTDATE") + " = ? where INVOICEHEADER_ID in ("
				+ idList(invoiceHeaders) + ")", new Date(System.currentTimeMillis()));
	}

	@Override
	public void updateInvoiceJob(ArrayList invoiceHeadersID, long invoiceJobSchedID) throws ServerArchipelException {
		if (invoiceHeadersID == null || invoiceHeadersID.isEmpty())
			return;
		update("update INVOICEHEADER set INVOICEJOBSCHEDULE_ID = ? where INVOICEHEADER_ID in (" + idList(invoiceHeadersID) + ")", invoiceJobSchedID);
	}

	@Override
	public ArrayList getInvoiceHeadersForSchedule(long invoiceJobSchedID, long businessUnitID, boolean flag) throws ServerArchipelException {
		// With flag, only the headers still generated are kept; the status ID goes into the SQL
		// text.
		return query("where IH.INVOICEJOBSCHEDULE_ID = ?" + buFilter(businessUnitID) + (flag ? " and IH.STATUS_ID = " + statusID("1") : "")
				+ " order by IH.INVOICENUMBER", invoiceJobSchedID);
	}

	@Override
	public void updateInvoiceHeadersForShowOnWeb(ArrayList<InvoiceHeader> invoiceHeaders) throws ServerArchipelException {
		if (invoiceHeaders != null)
			for (InvoiceHeader ih : invoiceHeaders)
				updateInvoiceHeadersForShowOnWeb(ih);
	}

	@Override
	public void updateInvoiceHeadersForShowOnWeb(InvoiceHeader ih) throws ServerArchipelException {
		// Records who changed the web visibility and when, separately from the row's last change.
		update("update INVOICEHEADER set SHOWONWEB = ?, SHOWONWEBSYSTEMUSER_ID = ?, SHOWONWEBTIMESTAMP = ? where INVOICEHEADER_ID = ?", ih.getShowOnWeb(),
				getSysUserID(), new Timestamp(System.currentTimeMillis()), ih.getID());
	}

	/** the payment terms text of an invoice generated without a number shows "[INV-NO]" where the number goes: it gets the number given at finalization */
	@Override
	public void updateInvHeaderPaymentTermsDescWithInvoiceNo(long ihAuxID, long invoiceNumber) throws ServerArchipelException {
		// For invoice number 123, the text "[INV-NO]" becomes "[123]". A description without the
		// marker stays as it is.
		update("update INVOICEHEADEREXTRAINFO set PAYMENTTERMSDESCRIPTION = replace(PAYMENTTERMSDESCRIPTION, '[INV-NO]', ?) where INVOICEHEADER_ID = ?",
				"[" + invoiceNumber + "]", ihAuxID);
	}

	@Override
	public String getInvoiceHeaderReference(long invoiceNumber) throws ServerArchipelException {
		// When several headers share the number, only the first row's reference is returned; null
		// when there is none.
		return (String) queryValue("select REFERENCE from INVOICEHEADER where INVOICENUMBER = ?", invoiceNumber);
	}

	@Override
	public void updateReferenceForRUS(InvoiceHeader ihAux) throws ServerArchipelException {
		update("update INVOICEHEADER set REFERENCE = ? where INVOICEHEADER_ID = ?", ihAux.getReference(), ihAux.getID());
	}

	@Override
	public void updateInvoiceForFinalizeInvoices(InvoiceHeader ihAux) throws ServerArchipelException {
		// Writes the values set during finalization in one statement, with the user and time of
		// this call.
		update("update INVOICEHEADER set STATUS_ID = ?, INVOICENUMBER = ?, INVOICEDATE = ?, PAYTHISAMOUNT = ?, TOTALAMOUNTEXCLVAT = ?, ROUNDINGAMOUNT = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEHEADER_ID = ?",
				ihAux.getStatus() == null ? null : ihAux.getStatus().getID(), ihAux.getInvoiceNumber(), ihAux.getInvoiceDate(), ihAux.getPayThisAmount(),
				ihAux.getTotalAmountExclVAT(), ihAux.getRoundingAmount(), getSysUserID(),
				new Timestamp(System.currentTimeMillis()), ihAux.getID());
	}

	@Override
	public void updateInvoiceExtraPayCustForFinalizeInvoices(InvoiceHeader ihAux) throws ServerArchipelException {
		// Writes only these three extra fields; discount days, discount, terms description and
		// payment type keep their stored values.
		update("update INVOICEHEADEREXTRAINFO set PAYBYCUSTOMER_LINK_ID = ?, FORMLAYOUTCODE = ?, PAYMENTTERMSDUEDATE = ? where INVOICEHEADER_ID = ?",
				ihAux.getPayByCustomer() == null ? null : ihAux.getPayByCustomer().getID(), ihAux.getFormLayoutCode(), ihAux.getPaymentTermsDueDate(),
				ihAux.getID());
	}

	@Override
	public void updateSubsetExtraInfo(InvoiceHeader invoiceHeader, Date invoiceDate) throws ServerArchipelException {
		// Inserts the extra row the first time and updates it afterwards; the check and the write
		// are separate statements.
		if (!exists("select 1 from INVOICEHEADEREXTRAINFO where INVOICEHEADER_ID = ?", invoiceHeader.getID()))
			update("insert into INVOICEHEADEREXTRAINFO (INVOICEHEADER_ID, PAYBYCUSTOMER_LINK_ID, FORMLAYOUTCODE, PAYMENTTERMSDUEDATE, DISCOUNTDAYS,"
					+ " PAYMENTDISCOUNT, PAYMENTTERMSDESCRIPTION, PAYMENTTYPE) values (?, ?, ?, ?, ?, ?, ?, ?)", invoiceHeader.getID(),
					invoiceHeader.getPayByCustomer() == null ? null : invoiceHeader.getPayByCustomer().getID(), invoiceHeader.getFormLayoutCode(),
					invoiceHeader.getPaymentTermsDueDate(), invoiceHeader.getPaymentDiscountDays(), invoiceHeader.getPaymentDiscount(),
					invoiceHeader.getPaymentTermsDescription(), invoiceHeader.getPaymentType());
		else
			update("update INVOICEHEADEREXTRAINFO set PAYBYCUSTOMER_LINK_ID = ?, FORMLAYOUTCODE = ?, PAYMENTTERMSDUEDATE = ?, DISCOUNTDAYS = ?,"
					+ " PAYMENTDISCOUNT = ?, PAYMENTTERMSDESCRIPTION = ?, PAYMENTTYPE = ? where INVOICEHEADER_ID = ?", invoiceHeader.getPayByCustomer() == null ? null
							: invoiceHeader.getPayByCustomer().getID(), invoiceHeader.getFormLayoutCode(), invoiceHeader.getPaymentTermsDueDate(),
					invoiceHeader.getPaymentDiscountDays(), invoiceHeader.getPaymentDiscount(), invoiceHeader.getPaymentTermsDescription(),
					invoiceHeader.getPaymentType(), invoiceHeader.getID());
	}

	@Override
	public void getDiscountInfoFromIHEI(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PAYMENTDISCOUNT, DISCOUNTDAYS from INVOICEHEADEREXTRAINFO where INVOICEHEADER_ID = ?");
			stmt.setLong(1, invoiceHeader.getID());
			rs = stmt.executeQuery();
			// Without an extra row, the header keeps its discount and discount days.
			if (rs.next()) {
				invoiceHeader.setPaymentDiscount(rs.getDouble(1));
				invoiceHeader.setPaymentDiscountDays(rs.getInt(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void getInvoiceExtraInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select PAYBYCUSTOMER_LINK_ID, FORMLAYOUTCODE, PAYMENTTERMSDUEDATE, DISCOUNTDAYS, PAYMENTDISCOUNT, PAYMENTTERMSDESCRIPTION, PAYMENTTYPE from INVOICEHEADEREXTRAINFO"
					+ " where INVOICEHEADER_ID = ?");
			stmt.setLong(1, invoiceHeader.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				// A null pay-by link gives no pay-by customer. A missing row leaves all of these
				// fields as they were.
				invoiceHeader.setPayByCustomer(rs.wasNull() ? null : new Customer(id));
				invoiceHeader.setFormLayoutCode(rs.getString(2));
				invoiceHeader.setPaymentTermsDueDate(rs.getDate(3));
				invoiceHeader.setPaymentDiscountDays(rs.getInt(4));
				invoiceHeader.setPaymentDiscount(rs.getDouble(5));
				invoiceHeader.setPaymentTermsDescription(rs.getString(6));
				invoiceHeader.setPaymentType(rs.getInt(7));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** removes what only a generated invoice has beside its header: its activities and its extra information */
	@Override
	public void cleanAdditionalInfo(long invoiceID) throws ServerArchipelException {
		// Both the activities and the extra row are removed; the header and its lines stay.
		update("delete from ACTIVITYPERINVOICE where INVOICEHEADER_ID = ?", invoiceID);
		update("delete from INVOICEHEADEREXTRAINFO where INVOICEHEADER_ID = ?", invoiceID);
	}

	@Override
	public void cleanAdditionalInfo(ArrayList<InvoiceHeader> addInvoices, boolean flag) throws ServerArchipelException {
		if (addInvoices != null)
			for (InvoiceHeader ih : addInvoices)
				cleanAdditionalInfo(ih.getID());
	}

	@Override
	public void removeInvoiceHeaders(ArrayList<InvoiceHeader> addInvoices) throws ServerArchipelException {
		if (addInvoices == null)
			return;
		for (InvoiceHeader ih : addInvoices) {
			// Lines are deleted before their header, so no line is left pointing to a deleted
			// header.
			update("delete from INVOICELINE where INVOICEHEADER_ID = ?", ih.getID());
			update("delete from INVOICEHEADER where INVOICEHEADER_ID = ?", ih.getID());
		}
	}

	@Override
	public void removeAllSampleInvoices() throws ServerArchipelException {
		// The lines of all sample headers (numbers below 0) go first, then the headers themselves.
		update("delete from INVOICELINE where INVOICEHEADER_ID in (select INVOICEHEADER_ID from INVOICEHEADER where INVOICENUMBER < 0)");
		update("delete from INVOICEHEADER where INVOICENUMBER < 0");
	}

	@Override
	public List<Long> getSampleInvoicesForRouteControls(List<RouteControl> routeControls) throws ServerArchipelException {
		// Returns the IDs of the route controls' sample headers; an empty list gives "in (-1)".
		return queryLongs("select INVOICEHEADER_ID from INVOICEHEADER where INVOICENUMBER < 0 and ROUTECONTROL_ID in (" + idList(routeControls) + ")");
	}

	/**
	 * Changes only the activities of the credited invoice's customer whose cut-off date is on or
	 * after the invoice's start date; each gets the day before that start date. Both placeholders
	 * take the credited invoice's ID.
	 */
	@Override
	public void restoreCutOffDate(long creditedInvoiceHeaderID) throws ServerArchipelException {
		// the customer's activities of the credited invoice are invoiced again from its start date: their cut-off date goes back to the day before
		update("update CUSTOMERACTIVITIES CA set CUTOFFDATE = (select IH.STARTDATE - 1 from INVOICEHEADER IH where IH.INVOICEHEADER_ID = ?)"
				+ " where exists (select 1 from INVOICEHEADER IH, ACTIVITYPERINVOICE API where IH.INVOICEHEADER_ID = ? and API.INVOICEHEADER_ID = IH.INVOICEHEADER_ID"
				+ " and CA.CUSTOMER_ID = IH.DELTOCUSTOMER_LINK_ID and CA.ACTIVITY_ID = API.ACTIVITY_ID and IH.STARTDATE is not null and CA.CUTOFFDATE >= IH.STARTDATE)",
				creditedInvoiceHeaderID, creditedInvoiceHeaderID);
	}

	/**
	 * The excess amounts are found through the lines of the credited invoice.
	 */
	@Override
	public void updateInvoiceLineExcessAmountForCredit(long creditedInvoiceHeaderID) throws ServerArchipelException {
		// the excess amounts that were invoiced to the customer on the credited invoice are no longer invoiced to him
		update("update INVOICELINEEXCESSAMOUNT set CUSTOMERINVOICELINE_ID = null, INVOICEDTOCUSTOMER_YN = 'N' where CUSTOMERINVOICELINE_ID in"
				+ " (select INVOICELINE_ID from INVOICELINE where INVOICEHEADER_ID = ?)", creditedInvoiceHeaderID);
	}

	/** the goods put up (delivery note lines) for an invoice that is cancelled are freed from it, to be invoiced again with a next delivery */
	@Override
	public void restorePutUpForInvoice(long invoiceID) throws ServerArchipelException {
		update("update PACKINGNOTELINE set INVOICEHEADER_ID = null where INVOICEHEADER_ID = ?", invoiceID);
	}

	@Override
	public void updateDeliveredAmountForInvoice(long invoiceID, long productID, long sizeDefinitionID, long finishingMethodID, double adjustmentBilledQty)
			throws ServerArchipelException {
		// coalesce makes a null delivered quantity start at 0; a negative adjustment lowers it.
		update("update INVOICELINEPRODUCT set DELIVEREDQTY = coalesce(DELIVEREDQTY, 0) + ? where PRODUCT_LINK_ID = ? and SIZEDEFINITION_LINK_ID = ?"
				+ " and FINISHINGMETHOD_ID = ? and INVOICELINE_ID in (select INVOICELINE_ID from INVOICELINE where INVOICEHEADER_ID = ?)",
				adjustmentBilledQty, productID, sizeDefinitionID, finishingMethodID, invoiceID);
	}

	/**
	 * records on the invoice of a billing day, for the customer audit reports, the changes of the customer and of its wearers (their employments at
	 * the customer's distribution points) since the changes recorded last for the customer (INVOICECUSTOMERCHANGES, a null wearer for the customer)
	 */
	@Override
	public void updateChanges_Customer_Wearer(long invoiceHeaderID, long customerID) throws ServerArchipelException {
		// One time is shared by both inserted parts, so the next call sees this time as the latest
		// recorded.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Only changes after the latest time recorded for the customer count. With nothing
		// recorded yet, the fallback timestamp in the text lets every change through.
		String since = " > NVL((select max(RECORDED) from INVOICECUSTOMERCHANGES where CUSTOMER_ID = ?), TIMESTAMP '1900-01-01 00:00:00')";
		// The invoice ID is cast so that both parts of the union have the same column type.
		String values = "select cast(? as NUMBER(19)), ";
		// Parameters follow the two parts: invoice, time, customer and customer for the customer
		// row, then the same four for the wearers.
		update("insert into INVOICECUSTOMERCHANGES (INVOICEHEADER_ID, CUSTOMER_ID, WEAREREMPLOYMENT_ID, CHANGED, RECORDED) " + values + "C.CUSTOMER_ID,"
				+ " cast(null as NUMBER(19)), C.TIMESTAMP, cast(? as TIMESTAMP) from CUSTOMER C where C.CUSTOMER_ID = ? and C.TIMESTAMP" + since + " union all "
				+ values + "D.CUSTOMER_ID, WE.WEAREREMPLOYMENT_ID, WE.TIMESTAMP, cast(? as TIMESTAMP) from WEAREREMPLOYMENT WE, DISTRIBUTIONPOINT DP, DEPARTMENT D"
				+ " where DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ? and WE.TIMESTAMP" + since,
				invoiceHeaderID, now, customerID, customerID, invoiceHeaderID, now, customerID, customerID);
	}

	// ---------------------------------------------------------------- route controls

	/** stores on the route control the pre-billed and to-pay totals of its invoices, for the cash-on-delivery customers (payment type 1) and the charge customers (2) */
	@Override
	public void updateRCPrebillAndPayThisAmount(long currentRouteControlID) throws ServerArchipelException {
		// totals holds the cash-on-delivery pre-billed and to-pay amounts at 0 and 1, and the
		// charge amounts at 2 and 3.
		double[] totals = routeControlTotals(currentRouteControlID);
		update("update ROUTECONTROL set TOTALCODPREBILLED = ?, TOTALCODPAYTHISAMNT = ?, TOTALCHARGEPREBILLED = ?, TOTALCHARGEPAYTHISAMNT = ? where ROUTECONTROL_ID = ?",
				totals[0], totals[1], totals[2], totals[3], currentRouteControlID);
	}

	@Override
	public void updateRCPrebillAndPayThisAmount(RouteControl routeControl) throws ServerArchipelException {
		updateRCPrebillAndPayThisAmount(routeControl.getID());
	}

	@Override
	public void updateRCPrebillAndPayThisAmount(ArrayList<InvoiceHeader> addInvoices) throws ServerArchipelException {
		// Headers without a route control are skipped; a route control that appears twice is
		// updated twice.
		if (addInvoices != null)
			for (InvoiceHeader ih : addInvoices)
				if (ih.getRouteControl() != null)
					updateRCPrebillAndPayThisAmount(ih.getRouteControl().getID());
	}

	@Override
	public RouteControl fillRouteControlTotalAmountsFromInvoiceHeader(RouteControl rc) throws ServerArchipelException {
		return fillRouteControlTotalAmountsFromInvoiceHeader(Transaction.getConnection(), rc);
	}

	/** sets on the route control the pre-billed and to-pay totals of its invoices (cash on delivery and charge); @return it */
	@Override
	public RouteControl fillRouteControlTotalAmountsFromInvoiceHeader(Connection connection, RouteControl routecontrol) throws ServerArchipelException {
		// Computes the same totals as updateRCPrebillAndPayThisAmount, but only sets them on the
		// object.
		double[] totals = routeControlTotals(routecontrol.getID());
		routecontrol.setTotalCodPreBilled(totals[0]);
		routecontrol.setTotalCodPayThisAmnt(totals[1]);
		routecontrol.setTotalChargePreBilled(totals[2]);
		routecontrol.setTotalChargePayThisAmnt(totals[3]);
		return routecontrol;
	}

	@Override
	public void updateRouteControlTotalAmountsFromInvoiceHeader(ArrayList routeControls) throws ServerArchipelException {
		// Each element must be a RouteControl.
		for (Object o : routeControls)
			updateRCPrebillAndPayThisAmount(((RouteControl) o).getID());
	}

	/** sets the invoice status of the route controls of the invoices back to "not generated" when none of their invoices is left */
	@Override
	public void resetRCInvoiceStatus(ArrayList<InvoiceHeader> addInvoices) throws ServerArchipelException {
		if (addInvoices == null)
			return;
		// The status is reset only when no header at all, of any status, still points to the route
		// control.
		for (InvoiceHeader ih : addInvoices)
			if (ih.getRouteControl() != null)
				update("update ROUTECONTROL set INVOICESGENERATED = 0 where ROUTECONTROL_ID = ? and not exists (select 1 from INVOICEHEADER"
						+ " where ROUTECONTROL_ID = ?)", ih.getRouteControl().getID(), ih.getRouteControl().getID());
	}

	@Override
	public int getNumberOfInvoicesForRoutes(ArrayList<RouteControl> routeControlList) throws ServerArchipelException {
		// An empty list gives "in (-1)" and a count of 0.
		return (int) queryLong("select count(*) from INVOICEHEADER where ROUTECONTROL_ID in (" + idList(routeControlList) + ")", 0);
	}

	@Override
	public void lockInvoiceHeadersAndLines(long currentRouteControlID) throws ServerArchipelException {
		// select for update locks the rows for the transaction, and the IDs are discarded. Headers
		// are locked before their lines.
		queryLongs("select INVOICEHEADER_ID from INVOICEHEADER where ROUTECONTROL_ID = ? for update", currentRouteControlID);
		queryLongs("select INVOICELINE_ID from INVOICELINE where INVOICEHEADER_ID in (select INVOICEHEADER_ID from INVOICEHEADER where ROUTECONTROL_ID = ?)"
				+ " for update", currentRouteControlID);
	}

	@Override
	public void lockInvoiceHeaders(ArrayList invoices) throws ServerArchipelException {
		// Nothing is locked for an empty or null list.
		if (invoices != null && !invoices.isEmpty())
			queryLongs("select INVOICEHEADER_ID from INVOICEHEADER where INVOICEHEADER_ID in (" + idList(invoices) + ") for update");
	}

	@Override
	public void loadWithLock(InvoiceHeader ih) throws ServerArchipelException {
		lockAndGetUpdateInfo(ih);
		load(ih);
	}

	@Override
	public ArrayList getGeneratedInvoiceHeaders(long rcID) throws ServerArchipelException {
		// Generated headers with a stop; getManualInvoiceHeaders takes those without one.
		return query("where IH.ROUTECONTROL_ID = ? and IH.STATUS_ID = ? and IH.STOP_ID is not null order by IH.INVOICENUMBER", rcID, statusID("1"));
	}

	@Override
	public ArrayList getManualInvoiceHeaders(long rcID) throws ServerArchipelException {
		return query("where IH.ROUTECONTROL_ID = ? and IH.STATUS_ID = ? and IH.STOP_ID is null order by IH.INVOICENUMBER", rcID, statusID("1"));
	}

	@Override
	public ArrayList getGeneratedInvoiceHeaders(long rcID, Date drivingDate, boolean flag) throws ServerArchipelException {
		// flag true takes every header that is not cancelled; false takes only those still
		// generated.
		return query("where IH.ROUTECONTROL_ID = ? and IH.INVOICEDATE = ? and IH.STATUS_ID " + (flag ? "<>" : "=") + " ? and IH.STOP_ID is not null"
				+ " order by IH.INVOICENUMBER", rcID, drivingDate, flag ? statusID("3") : statusID("1"));
	}

	@Override
	public ArrayList getManualInvoiceHeaders(long rcID, Date drivingDate, boolean flag) throws ServerArchipelException {
		return query("where IH.ROUTECONTROL_ID = ? and IH.INVOICEDATE = ? and IH.STATUS_ID " + (flag ? "<>" : "=") + " ? and IH.STOP_ID is null"
				+ " order by IH.INVOICENUMBER", rcID, drivingDate, flag ? statusID("3") : statusID("1"));
	}

	@Override
	public ArrayList getRedelivInvoiceHeaders(long rcID, Date drivingDate) throws ServerArchipelException {
		// Generated headers dated before the driving date that are still open on the route
		// control.
		return query("where IH.ROUTECONTROL_ID = ? and IH.INVOICEDATE < ? and IH.STATUS_ID = ? order by IH.INVOICENUMBER", rcID, drivingDate, statusID("1"));
	}

	@Override
	public Date getInvoiceDateForRouteControlAndCustomer(long routeControlID, long customerID) throws ServerArchipelException {
		// max gives null when there is no header.
		return (Date) queryValue("select max(INVOICEDATE) from INVOICEHEADER where ROUTECONTROL_ID = ? and DELTOCUSTOMER_LINK_ID = ?", routeControlID,
				customerID);
	}

	@Override
	public ArrayList getInvoiceNumbersForRouteControls(ArrayList routeControls) throws ServerArchipelException {
		return queryLongs("select INVOICENUMBER from INVOICEHEADER where ROUTECONTROL_ID in (" + idList(routeControls) + ") order by INVOICENUMBER");
	}

	@Override
	public ArrayList getInvoicesToPrintForRouteControls(ArrayList routeControls, boolean orderByStopNrAsc) throws ServerArchipelException {
		// The left join keeps headers without a stop. Headers sort by route control, then stop
		// number in the chosen direction, then invoice number.
		return query("left outer join STOP S on S.STOP_ID = IH.STOP_ID where IH.ROUTECONTROL_ID in (" + idList(routeControls) + ") and IH.STATUS_ID <> ?"
				+ " order by IH.ROUTECONTROL_ID, S.STOPNUMBER " + (orderByStopNrAsc ? "asc" : "desc") + ", IH.INVOICENUMBER", statusID("3"));
	}

	@Override
	public ArrayList getInvoicesToPrintForDeliveryNotes(ArrayList deliveryNotes) throws ServerArchipelException {
		return query("where IH.INVOICEHEADER_ID in (select PNL.INVOICEHEADER_ID from PACKINGNOTELINE PNL where PNL.PACKINGNOTE_ID in ("
				+ idList(deliveryNotes) + ")) order by IH.INVOICENUMBER");
	}

	// ---------------------------------------------------------------- single invoices

	@Override
	public Customer getCustomerInfoForPrint(PersistentObject invoiceHeader) throws ServerArchipelException {
		InvoiceHeader ih = (InvoiceHeader) invoiceHeader;
		// -1 when the header is missing or has no delivery customer; then null is returned and the
		// header is left alone.
		long customerID = queryLong("select DELTOCUSTOMER_LINK_ID from INVOICEHEADER where INVOICEHEADER_ID = ?", -1, ih.getID());
		if (customerID < 0)
			return null;
		Customer customer = new Customer(customerID);
		pdCustomer.loadCustomerInfoForInvoice(customer);
		// the printing and sending of the invoice follow the billing info of the account billed
		customer.setCustomerBillingInfo(customer.getDebtor().getCustomerBillingInfo());
		// The header gets the loaded customer and its debtor, replacing what readDataIntoObject
		// set.
		ih.setCustomer(customer);
		ih.setDebtor(customer.getDebtor());
		return customer;
	}

	@Override
	public InvoiceHeader getInvoiceHeaderByNumber(long invoiceNumber) throws ServerArchipelException {
		// Invoice numbers need not be unique here; the header with the highest ID is returned.
		return queryOne("where IH.INVOICENUMBER = ? order by IH.INVOICEHEADER_ID desc", invoiceNumber);
	}

	@Override
	public InvoiceHeader getDocumentHeaderByNumber(long nr, int number) throws ServerArchipelException {
		return queryOne("where IH.INVOICENUMBER = ? and IH.DOCUMENTTYPE = ? order by IH.INVOICEHEADER_ID desc", nr, number);
	}

	@Override
	public long getCustomerInvoiceByNumberAndType(int invoiceType, long invoiceNumber) throws ServerArchipelException {
		// Returns -1 when no header has that type and number.
		return queryLong("select INVOICEHEADER_ID from INVOICEHEADER where INVOICETYPE = ? and INVOICENUMBER = ?", -1, invoiceType, invoiceNumber);
	}

	@Override
	public long getPayByCustomerFromInvoiceNumberAndType(int invoiceType, long invoiceNumber) throws ServerArchipelException {
		// The pay-by customer of the extra row, else the bill-to customer. The outer join keeps
		// headers without an extra row.
		return queryLong("select coalesce(E.PAYBYCUSTOMER_LINK_ID, IH.BILLTOCUSTOMER_LINK_ID) from INVOICEHEADER IH left outer join INVOICEHEADEREXTRAINFO E"
				+ " on E.INVOICEHEADER_ID = IH.INVOICEHEADER_ID where IH.INVOICETYPE = ? and IH.INVOICENUMBER = ?", -1, invoiceType, invoiceNumber);
	}

	@Override
	public Customer getCustInfoForFinancialDetails(long invoiceNumber) throws ServerArchipelException {
		InvoiceHeader ih = getInvoiceHeaderByNumber(invoiceNumber);
		// Returns null when no header has the number.
		return ih == null ? null : getCustomerInfoForPrint(ih);
	}

	@Override
	public Customer getCustomerFromInvoiceNumber(long invoiceNr, long currentBusinessUnitID) throws ServerArchipelException {
		// The customer carries only the ID, number and name copied onto the header.
		InvoiceHeader ih = queryOne("where IH.INVOICENUMBER = ?" + buFilter(currentBusinessUnitID), invoiceNr);
		return ih == null ? null : ih.getCustomer();
	}

	@Override
	public Date getInvoiceDateFromInvoiceLine(long invoiceLineID) throws ServerArchipelException {
		return (Date) queryValue("select IH.INVOICEDATE from INVOICEHEADER IH, INVOICELINE IL where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID"
				+ " and IL.INVOICELINE_ID = ?", invoiceLineID);
	}

	@Override
	public Date getMinInvoiceDate() throws ServerArchipelException {
		return (Date) queryValue("select min(INVOICEDATE) from INVOICEHEADER");
	}

	@Override
	public Date getLastCustomerStatementDate(long customerID) throws ServerArchipelException {
		// The latest statement (document type 2) on which the customer is billed or delivered to;
		// null when there is none.
		return (Date) queryValue("select max(INVOICEDATE) from INVOICEHEADER where DOCUMENTTYPE = 2 and (BILLTOCUSTOMER_LINK_ID = ? or DELTOCUSTOMER_LINK_ID = ?)",
				customerID, customerID);
	}

	@Override
	public void loadOnlyDebtorAndSplitUpCode(InvoiceHeader ihNext) throws ServerArchipelException {
		// Only the bill-to customer, debtor and split-up code are copied; the rest of ihNext
		// stays.
		InvoiceHeader ih = queryOne("where IH.INVOICEHEADER_ID = ?", ihNext.getID());
		if (ih != null) {
			ihNext.setBillToCustomer(ih.getBillToCustomer());
			ihNext.setDebtor(ih.getDebtor());
			ihNext.setSplitUpCode(ih.getSplitUpCode());
		}
	}

	@Override
	public void loadMinInfo(InvoiceHeader creditedInvoiceHeader) throws ServerArchipelException {
		load(creditedInvoiceHeader);
	}

	@Override
	public BusinessUnit getProcessBUForARTransaction(long invoiceID, boolean flag, long defaultBUID) throws ServerArchipelException {
		// Takes the highest processing business unit of the lines. With no lines, or only nulls,
		// the header's invoicing unit is taken, and defaultBUID when that is missing. A value
		// below 0 gives null.
		long buID = queryLong("select max(PROCESSINGBUSINESSUNIT_ID) from INVOICELINE where INVOICEHEADER_ID = ?", -1, invoiceID);
		if (buID < 0)
			buID = queryLong("select INVOICEBUSINESSUNIT_ID from INVOICEHEADER where INVOICEHEADER_ID = ?", defaultBUID, invoiceID);
		return buID < 0 ? null : new BusinessUnit(buID);
	}

	@Override
	public ArrayList getChildsOfConsolidatedInvoice(long originalInvoiceHeaderID) throws ServerArchipelException {
		return query("where IH.PARENTINVOICEHEADER_ID = ? order by IH.INVOICENUMBER", originalInvoiceHeaderID);
	}

	@Override
	public ArrayList<InvoiceHeader> getChildrenForConsolidatedInvoices(long parentInvoiceID) throws ServerArchipelException {
		// The same query as getChildsOfConsolidatedInvoice.
		return query("where IH.PARENTINVOICEHEADER_ID = ? order by IH.INVOICENUMBER", parentInvoiceID);
	}

	@Override
	public ArrayList<InvoiceHeader> getChildrenForConsolidatedInvoicesForWeb(long parentInvoiceID) throws ServerArchipelException {
		return query("where IH.PARENTINVOICEHEADER_ID = ? and IH.SHOWONWEB = 1 order by IH.INVOICENUMBER", parentInvoiceID);
	}

	@Override
	public ArrayList<InvoiceHeader> getBrothersPartofConsolidatedInvoice(long id, String text) throws ServerArchipelException {
		// Headers with the same parent, leaving this one out. A split-up code goes into the SQL
		// text with each quote doubled, so O'B becomes 'O''B'. The ID is bound twice.
		return query("where IH.PARENTINVOICEHEADER_ID = (select PARENTINVOICEHEADER_ID from INVOICEHEADER where INVOICEHEADER_ID = ?)"
				+ " and IH.INVOICEHEADER_ID <> ?" + (text == null ? "" : " and IH.SPLITUPCODE = '" + text.replace("'", "''") + "'")
				+ " order by IH.INVOICENUMBER", id, id);
	}

	@Override
	public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long minInvoiceID, long customerID, Date invoiceDate, long invoiceFrequencyID, long invoiceBusinessUnitID)
			throws ServerArchipelException {
		// Checks the invoice date and adds no status or zero-number condition.
		return getAddSplitUpInvoices(minInvoiceID, customerID, invoiceDate, invoiceFrequencyID, invoiceBusinessUnitID, 0, null, true, false);
	}

	@Override
	public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long id, long customerID, Date invoiceDate, long invoiceFrequencyID, long invoiceBusinessUnitID,
			int number, String text) throws ServerArchipelException {
		return getAddSplitUpInvoices(id, customerID, invoiceDate, invoiceFrequencyID, invoiceBusinessUnitID, number, text, true, false);
	}

	/** the other invoices split up from the same run: the customer's invoices with a split-up code, of the same date, frequency and business unit */
	@Override
	public ArrayList getAddSplitUpInvoices(long invoiceHeaderID, long delToCustomerID, Date invoiceDate, long invoiceFrequencyID, long invoiceBusinessUnitID,
			int actionType, String statusCode, boolean checkInvoiceDate, boolean ignoreInvoiceNumberZero) throws ServerArchipelException {
		// Parameters are added in step with the placeholders; the frequency and business unit go
		// into the SQL text.
		ArrayList<Object> params = new ArrayList<Object>();
		String where = "where IH.DELTOCUSTOMER_LINK_ID = ? and IH.INVOICEHEADER_ID <> ? and IH.SPLITUPCODE is not null";
		params.add(delToCustomerID);
		params.add(invoiceHeaderID);
		if (checkInvoiceDate) {
			where += " and IH.INVOICEDATE = ?";
			params.add(invoiceDate);
		}
		if (invoiceFrequencyID > 0)
			where += " and IH.INVOICEFREQUENCY_ID = " + invoiceFrequencyID;
		if (statusCode != null) {
			where += " and IH.STATUS_ID = ?";
			// The status code is turned into its ID for the session's locale.
			params.add(statusID(statusCode));
		}
		if (ignoreInvoiceNumberZero)
			where += " and IH.INVOICENUMBER <> 0";
		return query(where + buFilter(invoiceBusinessUnitID) + " order by IH.INVOICENUMBER", params.toArray());
	}

	@Override
	public InvoiceHeader getInvoiceInfoForExport(InvoiceHeader minInvoice) throws ServerArchipelException {
		return getInvoiceInfoForExport(minInvoice, false);
	}

	@Override
	public InvoiceHeader getInvoiceInfoForExport(InvoiceHeader ih, boolean flag) throws ServerArchipelException {
		// The header is read again, then its extra row and its customer and debtor are loaded onto
		// it.
		InvoiceHeader result = queryOne("where IH.INVOICEHEADER_ID = ?", ih.getID());
		if (result != null) {
			getInvoiceExtraInfo(result);
			getCustomerInfoForPrint(result);
		}
		return result;
	}

	@Override
	public InvoiceHeader getClientInvoiceInfoForExport(InvoiceHeader ih) throws ServerArchipelException {
		return getInvoiceInfoForExport(ih, false);
	}

	@Override
	public InvoiceHeader getInvoiceInfoForPrinting(long ihAuxID, int number) throws ServerArchipelException {
		return getInvoiceInfoForExport(new InvoiceHeader(ihAuxID), false);
	}

	@Override
	public String getEmailAddressForInvoiceHeader(long invoiceHeaderID) throws ServerArchipelException {
		return (String) queryValue("select EMAILADDRESS from INVOICEHEADER where INVOICEHEADER_ID = ?", invoiceHeaderID);
	}

	/** what the special order form reads again after its lines changed: the timestamp, the total excluding VAT, the pre-billed amount and the amount to pay */
	@Override
	public ArrayList getInvoiceInfoAfterUpdateOfSpecialOrder(long invoiceID) throws ServerArchipelException {
		InvoiceHeader ih = queryOne("where IH.INVOICEHEADER_ID = ?", invoiceID);
		// The list positions are what the special order form reads: 0 the timestamp, 1 the total
		// excluding VAT, 2 the pre-billed amount, 3 the amount to pay.
		return new ArrayList<Object>(List.of(ih.getTimestamp(), ih.getTotalAmountExclVAT(), ih.getPreBilledAmount(), ih.getPayThisAmount()));
	}

	@Override
	public Map<Long, Long> getContractCustomersForCustomerID(long customerID) throws ServerArchipelException {
		// the customer's running contract customers without an install date (as existsActiveContractCustomerWithoutInstallDate), each with its contract
		Map<Long, Long> contractCustomers = new LinkedHashMap<Long, Long>();
		// The linked map keeps the rows' order by contract customer ID; a missing contract is kept
		// as a null value.
		for (Object[] row : SqlHelper.rows("select CONTRACTCUSTOMER_ID, CONTRACT_ID from CONTRACTCUSTOMER where CUSTOMER_LINK_ID = ? and INSTALLDATE is null"
				+ " and ENDDATE > sysdate order by CONTRACTCUSTOMER_ID", customerID))
			contractCustomers.put(((Number) row[0]).longValue(), row[1] == null ? null : ((Number) row[1]).longValue());
		return contractCustomers;
	}

	@Override
	public Map<Long, InvoiceHeader> loadInvoicesForEBiz(List<Long> invoiceNumberList) throws ServerArchipelException {
		Map<Long, InvoiceHeader> result = new HashMap<Long, InvoiceHeader>();
		if (invoiceNumberList == null || invoiceNumberList.isEmpty())
			return result;
		// Keyed by invoice number. When two headers share a number, the one read later replaces
		// the first.
		for (InvoiceHeader ih : query("where IH.INVOICENUMBER in (" + idList(invoiceNumberList) + ")"))
			result.put(ih.getInvoiceNumber(), ih);
		return result;
	}

	/** sets the next invoice number of the business unit that finalizes (sequence SEQ_INVOICE_ + its code) on the invoice; the finalization stores it */
	@Override
	public void getInvoiceNumber(InvoiceHeader ihAux, BusinessUnit startBusinessUnit) throws ServerArchipelException {
		// Only the object gets the number here.
		ihAux.setInvoiceNumber(getSequenceNextVal("SEQ_INVOICE_" + businessUnitCode(startBusinessUnit.getID())));
	}

	// ---------------------------------------------------------------- collections

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean flag) throws ServerArchipelException {
		return select(sc, null, null);
	}

	/**
	 * thenByColumn is appended after "IH.", so it must be a column of INVOICEHEADER.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc, String routeStopProperty, boolean paramSortASCOnRouteStop, String thenByColumn, boolean flag, boolean flag2)
			throws ServerArchipelException {
		// the route stop ("routeStop") is the invoice's stop number, ascending or descending as chosen, then the column
		return select(sc, null, "IH.STOPNUMBER " + (paramSortASCOnRouteStop ? "asc" : "desc") + ", IH." + thenByColumn);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, String orderByColumn, Boolean missingPrice) throws ServerArchipelException {
		// A null column orders by invoice number.
		return select(sc, null, orderByColumn);
	}

	@Override
	public ArrayList getCollectionMemoryImprov(SelectionCriteria sc, String orderByColumn, Boolean missingPrice) throws ServerArchipelException {
		// Goes through dynamicGetCollection with number 3, so no route-control condition is added.
		return dynamicGetCollection(sc, orderByColumn, true, null, true, 3, false, null, true);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, String orderByColumn, boolean filterForRouteControlNotNull) throws ServerArchipelException {
		// With the flag, only headers on a route control are kept.
		return select(sc, filterForRouteControlNotNull ? "IH.ROUTECONTROL_ID is not null" : null, orderByColumn);
	}

	@Override
	public ArrayList getCollectionMemoryImprov(SelectionCriteria sc, String orderByColumn, boolean filterForRouteControlNotNull)
			throws ServerArchipelException {
		return getCollection(sc, orderByColumn, filterForRouteControlNotNull);
	}

	@Override
	public ArrayList getSimpleCollection(SelectionCriteria sc, long customer_id, boolean allBu) throws ServerArchipelException {
		// The customer ID and, unless allBu is set, the session's business unit go into the SQL
		// text.
		return select(sc, "IH.DELTOCUSTOMER_LINK_ID = " + customer_id + (allBu ? "" : buFilter(getSession().getCurrentBusinessUnit().getID())), null);
	}

	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc, String orderByColumn, boolean flag, String text, boolean flag2, int number, boolean flag3,
			String text2, Boolean missingPrice) throws ServerArchipelException {
		// the grids of the invoices form read the headers with their invoicing business unit's code and description, and their debtor with its
		// billing info, which the form's print reads; number 1 keeps those of a route control
		ArrayList<InvoiceHeader> result = getCollection(sc, orderByColumn, number == 1);
		IPDCustomerBillingInfo pdBillingInfo = getPD(IPDCustomerBillingInfo.class);
		for (InvoiceHeader ih : result) {
			if (ih.getInvoiceBusinessUnit() != null) {
				// Runs one query per header for its business unit's code and description.
				Object[] bu = SqlHelper.row("select CODE, DESCRIPTION from BUSINESSUNIT where BUSINESSUNIT_ID = ?", ih.getInvoiceBusinessUnit().getID());
				if (bu != null) {
					ih.getInvoiceBusinessUnit().setCode((String) bu[0]);
					ih.getInvoiceBusinessUnit().setDescription((String) bu[1]);
				}
			}
			if (ih.getDebtor() != null) {
				// Every debtor gets a billing info object with its own ID, filled only when a
				// billing info row exists.
				ih.getDebtor().setCustomerBillingInfo(new CustomerBillingInfo(ih.getDebtor().getID()));
				if (pdBillingInfo.existsCBIForCustomer(ih.getDebtor().getID()))
					pdBillingInfo.loadInfo(ih.getDebtor().getCustomerBillingInfo(), false);
			}
		}
		return result;
	}

	/**
	 * sendEmail picks both the header's status column (EMAILSTATUS or FAXSTATUS) and the billing
	 * info flag (SENDINVOICEBYEMAIL or SENDINVOICEBYFAX). directInvoice keeps the headers with a
	 * stop, otherwise those without one. Only finalized headers of the plant's business units are
	 * taken.
	 */
	@Override
	public ArrayList<InvoiceHeader> getInvoicesReadyToSend(long plantID, int documentType, boolean directInvoice, boolean sendEmail)
			throws ServerArchipelException {
		// to send (e-mail status 1, or for the fax run fax status 1), of debtors who get their invoices by e-mail or, for the fax run, by fax
		return query("where IH.DOCUMENTTYPE = ? and IH.STATUS_ID = ? and IH." + (sendEmail ? "EMAIL" : "FAX") + "STATUS = 1 and IH.INVOICEBUSINESSUNIT_ID in (select BUSINESSUNIT_ID"
				+ " from BUSINESSUNIT where PLANT_ID = ?) and IH.STOP_ID is " + (directInvoice ? "not " : "") + "null and exists (select 1 from CUSTOMERBILLINGINFO CBI"
				+ " where CBI.CUSTOMER_ID = IH.BILLTOCUSTOMER_LINK_ID and CBI.SENDINVOICEBY" + (sendEmail ? "EMAIL" : "FAX") + " = 'Y') order by IH.INVOICENUMBER",
				documentType, statusID("2"), plantID);
	}

	/**
	 * The route control ID is bound twice: once for the -1 test and once for the match.
	 */
	@Override
	public ArrayList<InvoiceHeader> getInvoicesToExportToPDF(long currentRouteControlID, boolean directInvoices) throws ServerArchipelException {
		// -1 (the PDF export run) takes the invoices of any route control
		return query("where (? = -1 or IH.ROUTECONTROL_ID = ?) and IH.STATUS_ID = ? and IH.STOP_ID is " + (directInvoices ? "not " : "") + "null order by IH.INVOICENUMBER",
				currentRouteControlID, currentRouteControlID, statusID("2"));
	}

	@Override
	public ArrayList<InvoiceHeader> getClientInvoicesToExportToPDF() throws ServerArchipelException {
		// Finalized client invoices whose e-mail status is still 0.
		return query("where IH.STATUS_ID = ? and IH.EMAILSTATUS = 0 and exists (select 1 from INVOICEHEADERCLIENT C where C.INVOICEHEADER_ID = IH.INVOICEHEADER_ID)"
				+ " order by IH.INVOICENUMBER", statusID("2"));
	}

	@Override
	public ArrayList<Long> getStatementsForExportToPDF(long plantID, int documentType, boolean directInvoice, boolean sendEmail, int number)
			throws ServerArchipelException {
		// Returns invoice numbers, not headers, and applies no status condition.
		return queryLongs("select IH.INVOICENUMBER from INVOICEHEADER IH where IH.DOCUMENTTYPE = ? and IH.EMAILSTATUS = ? and IH.INVOICEBUSINESSUNIT_ID in"
				+ " (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?) order by IH.INVOICENUMBER", documentType, number, plantID);
	}

	@Override
	public ArrayList<InvoiceHeader> getConsolidatedInvoicesToPrint(Date invoiceDate, long clusterID, long frequencyID, long minCustomerNumber,
			long maxCustomerNumber, long invoiceNumber, long toInvoiceNumber, Date fromInvoiceDate, Date toInvoiceDate, long statusID,
			boolean excludeCustomersInCluster, boolean includeExternalInvoices, boolean includePayByInvoices, boolean finalizeRevenueInvoices,
			boolean emailInvoiceProcess, long invoiceBusinessUnitId) throws ServerArchipelException {
		// the consolidated invoices (a parent invoice names itself as its parent) of the status and selection, by number
		ArrayList<Object> params = new ArrayList<Object>();
		// selection fills params first. The parent condition adds no parameter, and the invoice
		// date, when given, adds its placeholder last, after all of selection's.
		String where = selection(params, statusID, clusterID, excludeCustomersInCluster, frequencyID, minCustomerNumber, maxCustomerNumber, invoiceNumber,
				toInvoiceNumber, fromInvoiceDate, toInvoiceDate, invoiceBusinessUnitId)
				+ " and IH.PARENTINVOICEHEADER_ID = IH.INVOICEHEADER_ID";
		if (invoiceDate != null) {
			where += " and IH.INVOICEDATE = ?";
			params.add(invoiceDate);
		}
		return query(where + " order by IH.INVOICENUMBER", params.toArray());
	}

	/**
	 * the conditions (after "where") on the invoices (not the statements, document type 2) of the status: of the customers of the
	 * cluster (above 0) or of no cluster, of the invoice frequency (above 0), in the customer number range (from 0), the invoice
	 * number range (above 0) and the invoice date range (when given), of the invoice business unit (above 0)
	 */
	private static String selection(ArrayList<Object> params, long statusID, long clusterID, boolean excludeCustInACluster, long frequencyID,
			long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, Date fromDate, Date toDate, long businessUnitID) {
		// A null document type counts as 1, so such headers stay in.
		StringBuilder where = new StringBuilder("where IH.STATUS_ID = ? and NVL(IH.DOCUMENTTYPE, 1) <> 2");
		params.add(statusID);
		// A cluster above 0 takes its customers; otherwise excludeCustInACluster drops every
		// customer that is in any cluster.
		if (clusterID > 0) {
			where.append(" and IH.DELTOCUSTOMER_LINK_ID in (select CUSTOMER_ID from CUSTOMERSPERCLUSTER where CLUSTER_ID = ?)");
			params.add(clusterID);
		} else if (excludeCustInACluster) {
			where.append(" and IH.DELTOCUSTOMER_LINK_ID not in (select CUSTOMER_ID from CUSTOMERSPERCLUSTER)");
		}
		addCondition(where, params, frequencyID > 0, " and IH.INVOICEFREQUENCY_ID = ?", frequencyID);
		// A customer bound of 0 still applies; -1 means no bound, which allCustomers uses.
		addCondition(where, params, minCustomerNr >= 0, " and IH.DELTOCUSTOMERNUMBER >= ?", minCustomerNr);
		addCondition(where, params, maxCustomerNr >= 0, " and IH.DELTOCUSTOMERNUMBER <= ?", maxCustomerNr);
		addCondition(where, params, minInvoiceNr > 0, " and IH.INVOICENUMBER >= ?", minInvoiceNr);
		addCondition(where, params, maxInvoiceNr > 0, " and IH.INVOICENUMBER <= ?", maxInvoiceNr);
		// a date of the callers' "none" (-999) is not given
		addCondition(where, params, fromDate != null && fromDate.getTime() > 0, " and IH.INVOICEDATE >= ?", fromDate);
		// Only a date whose time value is above 0 adds a condition.
		addCondition(where, params, toDate != null && toDate.getTime() > 0, " and IH.INVOICEDATE <= ?", toDate);
		addCondition(where, params, businessUnitID > 0, " and IH.INVOICEBUSINESSUNIT_ID = ?", businessUnitID);
		return where.toString();
	}

	private static void addCondition(StringBuilder where, ArrayList<Object> params, boolean applies, String condition, Object value) {
		// The condition and its value are added together, so placeholders and parameters stay in
		// step.
		if (applies) {
			where.append(condition);
			params.add(value);
		}
	}

	/**
	 * the customers' (or with pwbClients the clients', in their number range unless allClients; with pwbCustomers too both) invoices of
	 * the selection; allCustomers drops the customer number range
	 */
	private static String clientSelection(ArrayList<Object> params, boolean pwbCustomers, boolean pwbClients, boolean allClients, long minClientNo,
			long maxClientNo) {
		// A customer's invoice is one without a client row.
		String customers = "not exists (select 1 from INVOICEHEADERCLIENT C where C.INVOICEHEADER_ID = IH.INVOICEHEADER_ID)";
		if (!pwbClients)
			return " and " + customers;
		// With both flags, either kind matches; with pwbClients alone, only client invoices match,
		// narrowed by client number unless allClients. A range of 10 to 20 adds "C.CLIENTNUMBER >=
		// ?" and "C.CLIENTNUMBER <= ?" inside the exists.
		StringBuilder where = new StringBuilder(" and (" + (pwbCustomers ? customers + " or " : "")
				+ "exists (select 1 from INVOICEHEADERCLIENT C where C.INVOICEHEADER_ID = IH.INVOICEHEADER_ID");
		addCondition(where, params, !allClients && minClientNo >= 0, " and C.CLIENTNUMBER >= ?", minClientNo);
		addCondition(where, params, !allClients && maxClientNo >= 0, " and C.CLIENTNUMBER <= ?", maxClientNo);
		return where.append("))").toString();
	}

	@Override
	public ArrayList getConsolidatedInvoicesToPrint(Date invoiceDate, long clusterID, long frequencyID, long minCustomerNumber, long maxCustomerNumber,
			long fromInvoiceNumber, long toInvoiceNumber, Date fromInvoiceDate, Date toInvoiceDate, long statusID, boolean excludeCustomersInCluster,
			boolean includeExternalInvoices, boolean includePayByInvoices, boolean finalizeRevenueInvoices) throws ServerArchipelException {
		// The short form does not e-mail and takes every business unit (-1).
		return getConsolidatedInvoicesToPrint(invoiceDate, clusterID, frequencyID, minCustomerNumber, maxCustomerNumber, fromInvoiceNumber, toInvoiceNumber,
				fromInvoiceDate, toInvoiceDate, statusID, excludeCustomersInCluster, includeExternalInvoices, includePayByInvoices, finalizeRevenueInvoices,
				false, -1);
	}

	@Override
	public ArrayList getInvoicesToPrint(long clusterID, long invoiceFrequencyID, long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr,
			Date fromDate, Date toDate, long statusID, boolean checkConsolidatedInvoice, boolean consolidatedInvoice, boolean sortByDelToCustomerNumber,
			boolean flag, boolean excludeCustInACluster, boolean excludeManualInvoices, boolean pwbCustomers, int pwbSelection, boolean allCustomers,
			boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo, boolean includeExternalInvoices, boolean includePayByInvoices,
			int actionType, long startBusinessUnitID, boolean finalizeRevenueInvoices, boolean downPaymentInvoices) throws ServerArchipelException {
		// the invoices of the status and selection; checkConsolidatedInvoice keeps those whose debtor is (consolidatedInvoice) or is not
		// invoiced consolidated, excludeManualInvoices drops the manual invoices (invoice type 2)
		ArrayList<Object> params = new ArrayList<Object>();
		// allCustomers turns both customer bounds into -1, which selection treats as no bound. The
		// client conditions add their parameters after selection's.
		String where = selection(params, statusID, clusterID, excludeCustInACluster, invoiceFrequencyID, allCustomers ? -1 : minCustomerNr,
				allCustomers ? -1 : maxCustomerNr, minInvoiceNr, maxInvoiceNr, fromDate, toDate, startBusinessUnitID)
				+ clientSelection(params, pwbCustomers, pwbClients, allClients, minClientNo, maxClientNo);
		// The consolidation test looks at the billing info of the bill-to customer.
		if (checkConsolidatedInvoice)
			where += " and " + (consolidatedInvoice ? "" : "not ") + "exists (select 1 from CUSTOMERBILLINGINFO CBI where CBI.CUSTOMER_ID = IH.BILLTOCUSTOMER_LINK_ID"
					+ " and CBI.CONSOLIDATEDINVOICE = 'Y')";
		// A null invoice type counts as 0, so such headers are kept.
		if (excludeManualInvoices)
			where += " and NVL(IH.INVOICETYPE, 0) <> 2";
		// Sorts by delivery customer number first when asked.
		return query(where + " order by " + (sortByDelToCustomerNumber ? "IH.DELTOCUSTOMERNUMBER, " : "") + "IH.INVOICENUMBER", params.toArray());
	}

	@Override
	public ArrayList getInvoicesToDelete(int actionType, long clusterID, long invoiceFrequencyID, long minCustomerNr, long maxCustomerNr, long minInvoiceNr,
			long maxInvoiceNr, Date fromDate, Date toDate, boolean excludeCustInACluster, boolean pwbCustomers, int pwbSelection, boolean allCustomers,
			boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo, boolean flag) throws ServerArchipelException {
		// action 1 and 2: the test invoices (status 1) of the selection, from the generation date on; action 3: the final invoices
		// (status 2) up to toDate
		ArrayList<Object> params = new ArrayList<Object>();
		// Action 3 picks finalized headers and drops the start date; other actions pick generated
		// headers. There is no business unit condition (-1).
		String where = selection(params, statusID(actionType == 3 ? "2" : "1"), clusterID, excludeCustInACluster, invoiceFrequencyID,
				allCustomers ? -1 : minCustomerNr, allCustomers ? -1 : maxCustomerNr, minInvoiceNr, maxInvoiceNr, actionType == 3 ? null : fromDate, toDate, -1)
				+ clientSelection(params, pwbCustomers, pwbClients, allClients, minClientNo, maxClientNo);
		return query(where + " order by IH.INVOICENUMBER", params.toArray());
	}

	/** the direct invoices of the batches: those that hold the lines of the batches' client delivery notes, by number, with their customers */
	@Override
	public ArrayList getInvoicesToPrintForBatches(ArrayList batches) throws ServerArchipelException {
		// No batches returns an empty list without a query.
		if (batches == null || batches.isEmpty())
			return new ArrayList();
		ArrayList<InvoiceHeader> result = query("where IH.INVOICEHEADER_ID in (select IL.INVOICEHEADER_ID from INVOICELINE IL, CLIENTDELIVERYNOTE CDN"
				+ " where IL.INVOICELINE_ID = CDN.INVOICELINE_ID and CDN.BATCH_ID in (" + idList(batches) + ")) order by IH.INVOICENUMBER");
		// Each header gets its customers loaded, one more lookup per header.
		for (InvoiceHeader ih : result)
			getCustomerInfoForPrint(ih);
		return result;
	}

	/**
	 * the final invoices of the dates (null for none) paid by another customer (the pay-by customer) whose number is in the range, of the invoicing
	 * business units whose codes are in the range (blank for none), by pay-by customer and number; each with its customers and its pay-by customer
	 */
	@Override
	public ArrayList getInvoiceInfoFromPayByListForPrinting(long minCustomerNo, long maxCustomerNo, Date date, Date date2, String minBUName, String maxBUName)
			throws ServerArchipelException {
		// The business unit range applies only when both names are given and not blank; the
		// parameter array then has two more entries.
		boolean buRange = minBUName != null && minBUName.trim().length() > 0 && maxBUName != null && maxBUName.trim().length() > 0;
		// Each date is bound twice, for the null test and for the comparison, so a null date sets
		// no limit.
		ArrayList<InvoiceHeader> result = query(", INVOICEHEADEREXTRAINFO E, CUSTOMER PB where E.INVOICEHEADER_ID = IH.INVOICEHEADER_ID"
				+ " and PB.CUSTOMER_ID = E.PAYBYCUSTOMER_LINK_ID and IH.STATUS_ID = ? and PB.CUSTOMERNUMBER >= ? and PB.CUSTOMERNUMBER <= ?"
				+ " and (cast(? as date) is null or IH.INVOICEDATE >= ?) and (cast(? as date) is null or IH.INVOICEDATE <= ?)"
				+ (buRange ? " and IH.INVOICEBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where CODE >= ? and CODE <= ?)" : "")
				+ " order by PB.CUSTOMERNUMBER, IH.INVOICENUMBER", buRange ? new Object[] { statusID("2"), minCustomerNo, maxCustomerNo, date, date, date2,
						date2, minBUName, maxBUName } : new Object[] { statusID("2"), minCustomerNo, maxCustomerNo, date, date, date2, date2 });
		for (InvoiceHeader ih : result) {
			getCustomerInfoForPrint(ih);
			getInvoiceExtraInfo(ih);
			// The pay-by customer is loaded through the customer delegate, like the other
			// customers.
			pdCustomer.loadCustomerInfoForInvoice(ih.getPayByCustomer());
		}
		return result;
	}

	@Override
	public ArrayList<InvoiceHeader> getEUInvoicesForWeb(Date date, long custID, boolean isCustomerOwnDebtor) throws ServerArchipelException {
		// isCustomerOwnDebtor matches the bill-to column, otherwise the delivery column. Parts of
		// a consolidated invoice are left out, so only parents and ordinary invoices show.
		return query("where IH." + (isCustomerOwnDebtor ? "BILLTOCUSTOMER_LINK_ID" : "DELTOCUSTOMER_LINK_ID") + " = ? and IH.INVOICEDATE >= ?"
				+ " and IH.STATUS_ID = ? and IH.SHOWONWEB = 1 and (IH.PARENTINVOICEHEADER_ID is null or IH.PARENTINVOICEHEADER_ID = IH.INVOICEHEADER_ID)"
				+ " order by IH.INVOICEDATE desc", custID, date, statusID("2"));
	}

	@Override
	public ArrayList<InvoiceHeader> getInvoicesNotExported(String exportName, long plantID, long masterAccountID, Date fromDate, Date toDate)
			throws ServerArchipelException {
		// Each date is bound twice, so a null sets no limit. A master account of -1 gives no
		// condition; any other value goes into the SQL text.
		ArrayList<InvoiceHeader> result = query("where IH.STATUS_ID = ? and IH.INVOICEBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)"
				+ " and not exists (select 1 from INVOICEHEADEREXPORT X where X.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and X.EXPORTNAME = ?)"
				+ " and (? is null or IH.INVOICEDATE >= ?) and (? is null or IH.INVOICEDATE <= ?)"
				+ (masterAccountID == -1 ? "" : " and IH.DELTOCUSTOMER_LINK_ID in (select CUSTOMER_ID from CUSTOMER where MASTERACCOUNT_ID = " + masterAccountID + ")")
				+ " order by IH.INVOICENUMBER", statusID("2"), plantID, exportName, fromDate, fromDate, toDate, toDate);
		for (InvoiceHeader ih : result)
			getCustomerInfoForPrint(ih);
		return result;
	}

	@Override
	public void markInvoiceExported(long invoiceHeaderID, String exportName) throws ServerArchipelException {
		// Adds one export row per call; callers check beforehand whether the invoice is already
		// marked.
		update("insert into INVOICEHEADEREXPORT (INVOICEHEADER_ID, EXPORTNAME, EXPORTDATE) values (?, ?, ?)", invoiceHeaderID, exportName,
				new Timestamp(System.currentTimeMillis()));
	}

	// ---------------------------------------------------------------- appendixes, layouts, taxes

	/** the appendix type of the accept giro, printed only once with the original invoice */
	private static final int APPENDIX_ACCEPT_GIRO = 18;

	/** the appendix types that are delivery notes (without, with and compressed with prices), printed with direct invoices */
	static final String DN_APPENDIX_TYPES = "11,12,23";

	/**
	 * the appendixes (INVOICEAPPENDIX) of the types that the invoice's delivery customer has (CUSTOMERINVOICEAPPENDIX); a type above 0 keeps only
	 * that type, one below 0 drops it; exceptAcceptGiro drops the accept giro, onlyDirect keeps the delivery notes of direct invoices; the criteria
	 * (or null) name INVOICEAPPENDIX's columns. The accept giro of a reprint stays: its callers leave it out on a copy themselves.
	 */
	private ArrayList<InvoiceAppendix> customerAppendixes(long invoiceID, int appendixType, SelectionCriteria sc, boolean exceptAcceptGiro,
			boolean onlyDirect) throws ServerArchipelException {
		// Criteria conditions are bound from index 2, after the invoice ID at 1.
		String where = sc == null ? null : getSQLWhere(sc);
		// appendixType 5 keeps type 5, -5 drops type 5, and 0 keeps all. The types come from the
		// invoice's delivery customer.
		String sql = "select IA.INVOICEAPPENDIX_ID, IA.CODE, IA.DESCRIPTION, IA.INVOICEAPPENDIXTYPE, IA.REPORTNAME, IA.REPORTTYPE from INVOICEAPPENDIX IA"
				+ " where IA.INVOICEAPPENDIXTYPE in (select D.INVOICEAPPENDIXTYPE from INVOICEHEADER IH, CUSTOMERINVOICEAPPENDIX CIA, INVOICEAPPENDIXDEFINITION D"
				+ " where IH.INVOICEHEADER_ID = ? and CIA.CUSTOMER_ID = IH.DELTOCUSTOMER_LINK_ID and D.INVOICEAPPENDIXDEFINITION_ID = CIA.INVOICEAPPENDIXDEFINITION_ID)"
				+ (appendixType > 0 ? " and IA.INVOICEAPPENDIXTYPE = " + appendixType : "")
				+ (appendixType < 0 ? " and IA.INVOICEAPPENDIXTYPE <> " + -appendixType : "")
				+ (exceptAcceptGiro ? " and IA.INVOICEAPPENDIXTYPE <> " + APPENDIX_ACCEPT_GIRO : "")
				+ (onlyDirect ? " and IA.INVOICEAPPENDIXTYPE in (" + DN_APPENDIX_TYPES + ")" : "") + (where == null ? "" : " and " + where)
				+ " order by IA.INVOICEAPPENDIXTYPE, IA.CODE";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceAppendix> result = new ArrayList<InvoiceAppendix>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, invoiceID);
			if (where != null)
				doBindVariables(2, stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceAppendix ia = new InvoiceAppendix();
				ia.setID(rs.getLong(1));
				ia.setCode(rs.getString(2));
				ia.setDescription(rs.getString(3));
				ia.setInvoiceAppendixType(rs.getInt(4));
				ia.setReportName(rs.getString(5));
				ia.setReportType(rs.getInt(6));
				result.add(ia);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public ArrayList getAppendixesToPrintForInvoice(long invoiceID, int number, boolean reprint, boolean exceptAcceptGiro, boolean onlyDirect)
			throws ServerArchipelException {
		return customerAppendixes(invoiceID, number, null, exceptAcceptGiro, onlyDirect);
	}

	@Override
	public ArrayList getAppendixesToPrintForInvoice(long invoiceID, int appendixType, boolean reprint, boolean exceptAcceptGiro) throws ServerArchipelException {
		return getAppendixesToPrintForInvoice(invoiceID, appendixType, reprint, exceptAcceptGiro, false);
	}

	@Override
	public ArrayList<InvoiceAppendix> getAppendixesToPrintForInvoiceWithSC(long invoiceId, SelectionCriteria sc, boolean reprint, boolean exceptAcceptGiro,
			boolean onlyDirect) throws ServerArchipelException {
		// Type 0 adds no type condition.
		return customerAppendixes(invoiceId, 0, sc, exceptAcceptGiro, onlyDirect);
	}

	/**
	 * the final invoices of the selection, each followed by those of the chosen appendixes that its customer has; the customers' appendixes keep no
	 * frequency of their own, so applyAppendixFrequency has none to apply
	 */
	@Override
	public ArrayList getInvoiceAppendixesToPrint(long clusterID, long invoiceFrequencyID, long minCustomerNr, long maxCustomerNr, long minInvoiceNr,
			long maxInvoiceNr, Date fromDate, Date toDate, ArrayList appendixes, boolean excludeCustInACluster, boolean applyAppendixFrequency)
			throws ServerArchipelException {
		ArrayList<Object> params = new ArrayList<Object>();
		String where = selection(params, statusID("2"), clusterID, excludeCustInACluster, invoiceFrequencyID, minCustomerNr, maxCustomerNr, minInvoiceNr,
				maxInvoiceNr, fromDate, toDate, -1);
		// Finalized headers only, by delivery customer number and then invoice number.
		return getInvoiceAppendixesToPrint(appendixes, query(where + " order by IH.DELTOCUSTOMERNUMBER, IH.INVOICENUMBER", params.toArray()));
	}

	/** each invoice (read again) followed by those of the chosen appendixes that its customer has; an invoice with none of them is left out */
	@Override
	public ArrayList getInvoiceAppendixesToPrint(ArrayList appendixes, ArrayList invoiceHeaders) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		if (appendixes == null || invoiceHeaders == null)
			return result;
		for (Object o : invoiceHeaders) {
			// Each header is read again by ID; a header that no longer exists is skipped.
			InvoiceHeader ih = queryOne("where IH.INVOICEHEADER_ID = ?", ((InvoiceHeader) o).getID());
			if (ih == null)
				continue;
			ArrayList<Object> chosen = new ArrayList<Object>();
			// Appendixes are matched by ID. If the customer's types give appendixes 4 and 7 and
			// the chosen list holds 7 and 9, only 7 follows the header.
			for (InvoiceAppendix ia : customerAppendixes(ih.getID(), 0, null, false, false))
				for (Object a : appendixes)
					if (((InvoiceAppendix) a).getID() == ia.getID())
						chosen.add(ia);
			if (!chosen.isEmpty()) {
				result.add(ih);
				// The result is flat: a header followed by its appendixes, then the next header.
				result.addAll(chosen);
			}
		}
		return result;
	}

	@Override
	public String getConsolidatedInvoiceLayout(long invoiceID) throws ServerArchipelException {
		return getInvoiceLayout(invoiceID);
	}

	@Override
	public String getInvoiceLayout(long invoiceID) throws ServerArchipelException {
		// Returns null when the invoice has no extra row.
		return (String) queryValue("select FORMLAYOUTCODE from INVOICEHEADEREXTRAINFO where INVOICEHEADER_ID = ?", invoiceID);
	}

	@Override
	public int getPaymenttypeForPayByCustomer(long payByCustID) throws ServerArchipelException {
		// the payment type of the pay-by customer (5: paid with an accept giro)
		return (int) queryLong("select PAYMENTTYPE from CUSTOMER where CUSTOMER_ID = ?", 0, payByCustID);
	}

	/**
	 * sets on the invoice the US tax authorities it is taxed with (INVOICEHEADERUS: state, city and county); an invoice without them yet takes
	 * and keeps those of its delivery customer
	 */
	@Override
	public void loadUSInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		long id = invoiceHeader.getID();
		// An insert from a select: when the delivery customer cannot be found nothing is inserted,
		// and the invoice gets an empty US object.
		if (!exists("select 1 from INVOICEHEADERUS where INVOICEHEADER_ID = ?", id))
			update("insert into INVOICEHEADERUS (INVOICEHEADER_ID, STATES_ID, CITYTAXAUTHORITY_ID, COUNTYTAXAUTHORITY_ID) select IH.INVOICEHEADER_ID,"
					+ " C.STATES_ID, C.CITYTAXAUTHORITY_ID, C.COUNTYTAXAUTHORITY_ID from INVOICEHEADER IH, CUSTOMER C where IH.INVOICEHEADER_ID = ?"
					+ " and C.CUSTOMER_ID = IH.DELTOCUSTOMER_LINK_ID", id);
		Object[] r = SqlHelper.row("select STATES_ID, CITYTAXAUTHORITY_ID, COUNTYTAXAUTHORITY_ID from INVOICEHEADERUS where INVOICEHEADER_ID = ?", id);
		InvoiceHeaderUS us = new InvoiceHeaderUS();
		if (r != null) {
			if (r[0] != null) {
				Object[] st = SqlHelper.row("select CODE, NAME, TAXAUTHORITYCODE, TURNOVERGROUP_ID from STATES where STATES_ID = ?", r[0]);
				States state = new States(((Number) r[0]).longValue());
				state.setCode((String) st[0]);
				state.setName((String) st[1]);
				state.setTaxAuthorityCode((String) st[2]);
				state.setTurnoverGroup(st[3] == null ? null : new TurnoverGroup(((Number) st[3]).longValue()));
				us.setTaxStates(state);
			}
			us.setTaxCity(cityCounty(r[1]));
			us.setTaxCounty(cityCounty(r[2]));
		}
		// Always sets an object, which may hold nothing.
		invoiceHeader.setInvoiceHeaderUS(us);
	}

	/** the city or county tax authority of the ID, or null */
	private static CityCounty cityCounty(Object id) throws ServerArchipelException {
		if (id == null)
			return null;
		Object[] r = SqlHelper.row("select NAME, TAXAUTHORITYCODE, TURNOVERGROUP_ID, TYPE from CITYCOUNTY where CITYCOUNTY_ID = ?", id);
		CityCounty cc = new CityCounty();
		cc.setID(((Number) id).longValue());
		cc.setName((String) r[0]);
		cc.setTaxAuthorityCode((String) r[1]);
		cc.setTurnoverGroup(r[2] == null ? null : new TurnoverGroup(((Number) r[2]).longValue()));
		// A null type reads as 0.
		cc.setType(r[3] == null ? 0 : ((Number) r[3]).intValue());
		return cc;
	}

	/** the invoice's US tax authorities as the tax lines read them: the state, the city and the county (each null when none) */
	@Override
	public ArrayList getTaxAuthorities(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Loads the US data once when it is missing. Callers read the state at 0, the city at 1
		// and the county at 2.
		if (invoiceHeader.getInvoiceHeaderUS() == null)
			loadUSInfo(invoiceHeader);
		InvoiceHeaderUS us = invoiceHeader.getInvoiceHeaderUS();
		ArrayList result = new ArrayList();
		result.add(us.getTaxStates());
		result.add(us.getTaxCity());
		result.add(us.getTaxCounty());
		return result;
	}

	/** the price per unit of the customer's budget (0 when it has none), for a budget valid in the invoice's period */
	@Override
	public double callBudgetPrice(long customerID, CustomerBudgetDefinition custBudget, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Each date is bound twice, so a null date removes its test. A budget counts when it
		// starts by the invoice's end and ends on or after its start; open ends always match.
		// Returns 0 when no budget matches.
		Object v = queryValue("select PRICE from CUSTOMERBUDGETDEFINITION where CUSTOMERBUDGETDEFINITION_ID = ? and CUSTOMER_ID = ?"
				+ " and (STARTDATE is null or cast(? as date) is null or STARTDATE <= ?) and (ENDDATE is null or cast(? as date) is null or ENDDATE >= ?)",
				custBudget.getID(), customerID, invoiceHeader.getEndDate(), invoiceHeader.getEndDate(), invoiceHeader.getStartDate(),
				invoiceHeader.getStartDate());
		return v == null ? 0 : ((Number) v).doubleValue();
	}

	@Override
	public long getWashBilledQuantity(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, boolean bySize, Date startUnderUse,
			Date endUnderUse, long firstCostCenterID, boolean flag2) throws ServerArchipelException {
		// Parameters follow washBilled's placeholders: cost center, customer, product, finishing
		// method, cancelled status, start, end. A sum over no rows is null, which NVL turns into
		// 0.
		return queryLong("select NVL(sum(CRI.QUANTITY), 0)" + washBilled(bySize, sizeDefinitionID), 0, firstCostCenterID, customerID, productID, finishingMethodID,
				statusID("3"), startUnderUse, endUnderUse);
	}

	/**
	 * the cost center's quantities (CRI) of the customer's wash lines (invoice line type 2) of the product, finishing method and, with bySize,
	 * size whose period lies in the underuse period, on invoices that are not cancelled (parameters: cost center, customer, product,
	 * finishing method, cancelled status, start, end)
	 */
	private static String washBilled(boolean bySize, long sizeDefinitionID) {
		// NVL(..., -1) lets -1 match lines with no finishing method or no size. The size ID goes
		// into the SQL text only with bySize.
		return " from INVOICELINE IL join INVOICELINEPRODUCT ILP on ILP.INVOICELINE_ID = IL.INVOICELINE_ID join COSTREPORTINFO CRI on CRI.INVOICELINE_ID = "
				+ "IL.INVOICELINE_ID and CRI.COSTCENTER_LINK_ID = ?"
				+ " join INVOICEHEADER IH on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID where IH.DELTOCUSTOMER_LINK_ID = ? and ILP.PRODUCT_LINK_ID = ?"
				+ " and NVL(ILP.FINISHINGMETHOD_ID, -1) = ?" + (bySize ? " and NVL(ILP.SIZEDEFINITION_LINK_ID, -1) = " + sizeDefinitionID : "")
				+ " and IL.INVOICELINETYPE_ID = 2 and NVL(IH.STATUS_ID, -1) <> ? and ILP.STARTDATE >= ? and ILP.ENDDATE <= ?";
	}

	@Override
	public Hashtable getWashBilledQuantityPerYearWeek(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, boolean bySize,
			Date startUnderUse, Date endUnderUse, long firstCostCenterID, Hashtable delQtysPerYearWeek) throws ServerArchipelException {
		// the quantities of the wash lines of getWashBilledQuantity added to the given ones per year and week (year * 100 + ISO week) of their start
		Hashtable<Long, Long> perYearWeek = delQtysPerYearWeek != null ? delQtysPerYearWeek : new Hashtable<Long, Long>();
		// Reads the same lines as getWashBilledQuantity, one row at a time.
		for (Object[] row : SqlHelper.rows("select ILP.STARTDATE, CRI.QUANTITY" + washBilled(bySize, sizeDefinitionID), firstCostCenterID, customerID, productID,
				finishingMethodID, statusID("3"), startUnderUse, endUnderUse)) {
			java.time.LocalDate start = new Date(((java.util.Date) row[0]).getTime()).toLocalDate();
			// Uses the ISO week-based year and week: week 3 of week-based year Y gives Y * 100 +
			// 3. Days early in a calendar year can belong to the last week of the year before.
			long yearWeek = start.get(java.time.temporal.IsoFields.WEEK_BASED_YEAR) * 100L + start.get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR);
			// A null quantity counts as 0; 2.6 rounds to 3.
			long quantity = row[1] == null ? 0 : Math.round(((Number) row[1]).doubleValue());
			// The map passed in is filled and returned, so the caller's quantities and these add
			// up under the same key.
			perYearWeek.put(yearWeek, (perYearWeek.containsKey(yearWeek) ? perYearWeek.get(yearWeek) : 0L) + quantity);
		}
		return perYearWeek;
	}

	@Override
	public ArrayList getSpecChargeCodes(long invoiceHeaderID) throws ServerArchipelException {
		// the special charge codes of the invoice's lines, each once
		ArrayList codes = new ArrayList();
		// distinct gives each code once, in sorted order.
		for (Object[] row : SqlHelper.rows("select distinct SIL.SPECIALCHARGECODE from SPECIALCHARGEPERINVLINE SIL, INVOICELINE IL"
				+ " where IL.INVOICEHEADER_ID = ? and SIL.INVOICELINE_ID = IL.INVOICELINE_ID order by SIL.SPECIALCHARGECODE", invoiceHeaderID))
			codes.add(row[0]);
		return codes;
	}

	/** the stop's invoices that are not of the status cancelledStatusID, for the handheld */
	@Override
	public List getInvoiceDTOsForPDAStop(Stop stop, long cancelledStatusID) throws ServerArchipelException {
		List<InvoiceDTO> dtos = new ArrayList<InvoiceDTO>();
		// Headers with a null status are kept, as well as those whose status is not
		// cancelledStatusID.
		for (InvoiceHeader ih : query("where IH.STOP_ID = ? and (IH.STATUS_ID is null or IH.STATUS_ID <> ?) order by IH.INVOICENUMBER", stop.getID(), cancelledStatusID)) {
			InvoiceDTO dto = new InvoiceDTO();
			dto.setOriginal_id(ih.getID());
			dto.setInvoiceNumber(ih.getInvoiceNumber());
			dto.setInvoiceDate(ABSUtil.fromDateToLong(ih.getInvoiceDate()));
			// 0 stands for no delivery customer.
			dto.setCustomerID(ih.getCustomer() != null ? ih.getCustomer().getID() : 0);
			dto.setPrebilledAmount(ih.getPreBilledAmount());
			dto.setStop(stop);
			dtos.add(dto);
		}
		return dtos;
	}

	@Override
	public ArrayList getInvoicesForPDAStop(Stop stop, long cancelledStatusID) throws ServerArchipelException {
		// The cancelled status is found by code; a null status fails the <> test, so such headers
		// drop out.
		return query("where IH.STOP_ID = ? and IH.STATUS_ID <> ? order by IH.INVOICENUMBER", stop.getID(), statusID("3"));
	}

	/**
	 * the cost specification per distribution point of the invoices of the route control (DPCOSTSPECIFICATION, made anew): the quantity and amount
	 * (price less discount) of the delivery note lines on each invoice, by the delivery notes' distribution points; the log job of the run is kept
	 * with them. @return whether there is any
	 */
	@Override
	public boolean generateDpCostSpecification(long routeControlID, long absLogProcessJobID) throws ServerArchipelException {
		// The old rows go first, so a rerun replaces them instead of adding to them.
		update("delete from DPCOSTSPECIFICATION where ROUTECONTROL_ID = ?", routeControlID);
		// Amount is quantity times price times (100 minus discount) / 100, so 10 delivered at 2
		// with a discount of 25 gives 15. A log job of 0 or less is stored as null. Returns true
		// when the insert added any row.
		return update("insert into DPCOSTSPECIFICATION (ROUTECONTROL_ID, INVOICEHEADER_ID, DISTRIBUTIONPOINT_ID, QUANTITY, AMOUNT, ABSLOGPROCESSJOB_ID, TIMESTAMP)"
				+ " select ?, IH.INVOICEHEADER_ID, PN.DISTRIBUTIONPOINT_ID, sum(NVL(PNL.DELIVEREDAMOUNT, 0)),"
				+ " sum(NVL(PNL.DELIVEREDAMOUNT, 0) * NVL(PNL.PRICE, 0) * (100 - NVL(PNL.DISCOUNT, 0)) / 100), ?, ?"
				+ " from INVOICEHEADER IH, PACKINGNOTELINE PNL, PACKINGNOTE PN where IH.ROUTECONTROL_ID = ? and IH.STATUS_ID <> ?"
				+ " and PNL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID and PN.DISTRIBUTIONPOINT_ID is not null"
				+ " group by IH.INVOICEHEADER_ID, PN.DISTRIBUTIONPOINT_ID", routeControlID, absLogProcessJobID > 0 ? Long.valueOf(absLogProcessJobID) : null,
				new Timestamp(System.currentTimeMillis()), routeControlID, statusID("3")) > 0;
	}

	/** the EDI fields of the invoice's delivery customer: EDI method, EDI group, accounting string, requisition number, contact person */
	private static final String CUSTOMER_EDI = "select CE.EDIMETHOD, CE.EDIGROUP, CE.ACCOUNTINGSTRING, CE.REQUISITIONNUMBER, CE.CONTACTPERSON_ID"
			+ " from CUSTOMEREDIINFO CE, INVOICEHEADER IH where IH.INVOICEHEADER_ID = ? and CE.CUSTOMER_ID = IH.DELTOCUSTOMER_LINK_ID";

	/**
	 * for an invoice of a customer invoiced by EDI (an EDI method above 0), the names of the customer's EDI fields that are empty, separated by
	 * ", "; "" when none is missing or the customer is not invoiced by EDI
	 */
	@Override
	public String getIncompleteEDIInformation(InvoiceHeader ih) throws ServerArchipelException {
		Object[] r = SqlHelper.row(CUSTOMER_EDI, ih.getID());
		// No EDI row, a null method, or a method of 0 or less all give "".
		if (r == null || r[0] == null || ((Number) r[0]).intValue() <= 0)
			return "";
		// Index 0 is the method itself and has no name; the other names follow the order of
		// CUSTOMER_EDI's columns.
		String[] names = { null, "EDI group", "accounting string", "requisition number", "contact person" };
		StringBuilder missing = new StringBuilder();
		// A blank group and a null contact give "EDI group, contact person".
		for (int i = 1; i < names.length; i++)
			if (r[i] == null || r[i].toString().trim().isEmpty())
				missing.append(missing.length() == 0 ? "" : ", ").append(names[i]);
		return missing.toString();
	}

	@Override
	public boolean existsEDIInfo(InvoiceHeader ih) throws ServerArchipelException {
		return exists("select 1 from INVOICEEDIINFO where INVOICEHEADER_ID = ?", ih.getID());
	}

	/** keeps with the finalized invoice the EDI fields of its delivery customer as they are now (INVOICEEDIINFO) */
	@Override
	public void createEDIInfo(InvoiceHeader ih) throws ServerArchipelException {
		// CUSTOMER_EDI becomes "select IH.INVOICEHEADER_ID, CE.EDIMETHOD, ..., ?, ? from ...", so
		// the user and time come before the invoice ID in the parameter order. With no EDI row,
		// nothing is inserted.
		update("insert into INVOICEEDIINFO (INVOICEHEADER_ID, EDIMETHOD, EDIGROUP, ACCOUNTINGSTRING, REQUISITIONNUMBER, CONTACTPERSON_ID, SYSTEMUSER_ID, TIMESTAMP) "
				+ CUSTOMER_EDI.replace("select ", "select IH.INVOICEHEADER_ID, ").replace(" from ", ", ?, ? from "), getSysUserID(),
				new Timestamp(System.currentTimeMillis()), ih.getID());
	}

	// ---------------------------------------------------------------- exports and imports

	@Override
	public List<DTOManageInvoiceRequest> getInvoicesForSchedulerHUTaxExport(PlantProcess plantprocess, int kind) throws ServerArchipelException {
		// the finalized invoices of the plant's business units of the kind (see HU_KINDS) not reported to the tax authority yet (no
		// INVOICEHEADERTAXEXPORT row, whose ID is the invoice's)
		return huTaxInvoices(kind, "IH.INVOICEBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?) and not exists (select 1 "
				+ "from INVOICEHEADERTAXEXPORT T where T.INVOICEHEADERTAXEXPORT_ID = IH.INVOICEHEADER_ID)", plantprocess.getPlant().getID());
	}

	/**
	 * No IDs gives an empty list without a query.
	 */
	@Override
	public List<DTOManageInvoiceRequest> getInvoicesForResendHUTaxExport(int kind, List<Long> invoiceIDsList) throws ServerArchipelException {
		// the chosen finalized invoices of the kind (see HU_KINDS), to report again
		return invoiceIDsList == null || invoiceIDsList.isEmpty() ? new ArrayList<DTOManageInvoiceRequest>() : huTaxInvoices(kind, "IH.INVOICEHEADER_ID in ("
				+ idList(invoiceIDsList) + ")");
	}

	/**
	 * The conditions of the kinds of invoices reported to the Hungarian tax authority: 1 regular (no credit invoice, no consolidated invoice nor
	 * a part of one), 2 consolidated (other invoices name it as their parent), 3 credit invoices (they name the invoice they credit).
	 */
	private static final String[] HU_KINDS = { "IH.CREDITEDINVOICEHEADER_ID is null and NVL(IH.PARENTINVOICEHEADER_ID, IH.INVOICEHEADER_ID) in (-999, "
			+ "IH.INVOICEHEADER_ID) and not exists (select 1 from INVOICEHEADER CH where CH.PARENTINVOICEHEADER_ID = IH.INVOICEHEADER_ID and "
			+ "CH.INVOICEHEADER_ID <> IH.INVOICEHEADER_ID)", "IH.CREDITEDINVOICEHEADER_ID is null and exists (select 1 from INVOICEHEADER CH where "
			+ "CH.PARENTINVOICEHEADER_ID = IH.INVOICEHEADER_ID and CH.INVOICEHEADER_ID <> IH.INVOICEHEADER_ID)", "IH.CREDITEDINVOICEHEADER_ID is not null" };

	/** The finalized invoices of the kind and the condition, by number, as the tax export's requests: amounts, currency, the credited invoice. */
	private List<DTOManageInvoiceRequest> huTaxInvoices(int kind, String where, Object... params) throws ServerArchipelException {
		List<DTOManageInvoiceRequest> result = new ArrayList<DTOManageInvoiceRequest>();
		// where follows FINALIZED and the kind's condition, so params bind only where's
		// placeholders. kind must be 1 to 3, since it indexes HU_KINDS at kind - 1.
		for (Object[] r : SqlHelper.rows("select IH.INVOICEHEADER_ID, IH.INVOICENUMBER, CU.CODE, NVL(CU.INVOICEAMOUNTDECIMALS, 2), IH.TOTALAMOUNTEXCLVAT, "
				+ "IH.PAYTHISAMOUNT, IH.ROUNDINGAMOUNT, CR.INVOICEHEADER_ID, CR.INVOICENUMBER from INVOICEHEADER IH left join CURRENCY CU on CU.CURRENCY_ID = "
				+ "IH.CURRENCY_ID left join INVOICEHEADER CR on CR.INVOICEHEADER_ID = IH.CREDITEDINVOICEHEADER_ID where " + FINALIZED + " and "
				+ HU_KINDS[kind - 1] + " and " + where + " order by IH.INVOICENUMBER", params)) {
			DTOManageInvoiceRequest ih = new DTOManageInvoiceRequest();
			ih.setInvoiceHeaderID(((Number) r[0]).longValue());
			ih.setInvoiceNumber(r[1] == null ? null : ((Number) r[1]).longValue());
			ih.setCurrencyCode((String) r[2]);
			// A currency without its number of decimals reads as 2 through NVL.
			ih.setInvoiceCurrencyDecimals(((Number) r[3]).intValue());
			// Null amounts read as 0.
			ih.setTotalAmountExclVAT(r[4] == null ? 0 : ((Number) r[4]).doubleValue());
			ih.setPayThisAmount(r[5] == null ? 0 : ((Number) r[5]).doubleValue());
			ih.setRoundingAmount(r[6] == null ? 0 : ((Number) r[6]).doubleValue());
			// Only credit invoices have a credited header, which carries just its ID and number.
			if (r[7] != null) {
				DTOManageInvoiceRequest credited = new DTOManageInvoiceRequest();
				credited.setInvoiceHeaderID(((Number) r[7]).longValue());
				credited.setInvoiceNumber(r[8] == null ? null : ((Number) r[8]).longValue());
				ih.setCreditedInvoiceInfo(credited);
			}
			result.add(ih);
		}
		return result;
	}

	@Override
	public ArrayList getInvoicesForAvenanceExport(long masterAccountID, Date fromDate, Date toDate) throws ServerArchipelException {
		// the finalized invoices of the master account's customers in the invoice date range, by number, with their customer and debtor and the
		// plant (its name) of their business unit, which the Avenance records carry
		ArrayList<InvoiceHeader> result = query("where " + FINALIZED + " and IH.DELTOCUSTOMER_LINK_ID in (select CUSTOMER_ID from CUSTOMER where "
				+ "MASTERACCOUNT_ID = ?) and IH.INVOICEDATE >= NVL(?, IH.INVOICEDATE) and IH.INVOICEDATE <= NVL(?, IH.INVOICEDATE) order by IH.INVOICENUMBER",
				masterAccountID, fromDate, toDate);
		// Each header gets its customers, the debtor's name, and the plant of its business unit
		// with the plant's name, at the cost of extra queries per header.
		for (InvoiceHeader ih : result) {
			getCustomerInfoForPrint(ih);
			if (ih.getDebtor() != null)
				ih.getDebtor().setName((String) SqlHelper.value("select NAME from CUSTOMER where CUSTOMER_ID = ?", ih.getDebtor().getID()));
			if (ih.getInvoiceBusinessUnit() != null) {
				Object[] plant = SqlHelper.row("select P.PLANT_ID, P.NAME from BUSINESSUNIT B, PLANT P where P.PLANT_ID = B.PLANT_ID and "
						+ "B.BUSINESSUNIT_ID = ?", ih.getInvoiceBusinessUnit().getID());
				if (plant != null) {
					Plant p = PDGenericInvoiceHeaderForExport.plant(((Number) plant[0]).longValue());
					p.setName((String) plant[1]);
					ih.getInvoiceBusinessUnit().setPlant(p);
				}
			}
		}
		return result;
	}

	@Override
	public ArrayList getExportResendPostingToAxapta(long ihID) throws ServerArchipelException {
		// the invoice, when finalized, whose posting goes to Axapta
		return query("where IH.INVOICEHEADER_ID = ? and " + FINALIZED, ihID);
	}

	/**
	 * The minimum number is bound twice, for the -1 test and for the range; between includes both
	 * ends. A null date leaves that side open through NVL.
	 */
	@Override
	public ArrayList getExportResendPostingToAxapta(long minInvoiceNr, long maxInvoiceNr, Date date, Date date2) throws ServerArchipelException {
		// the finalized invoices of the number range (-1 both: all) and the invoice date range whose postings are sent to Axapta again
		return query("where " + FINALIZED + " and (? = -1 or IH.INVOICENUMBER between ? and ?) and IH.INVOICEDATE >= NVL(?, IH.INVOICEDATE) "
				+ "and IH.INVOICEDATE <= NVL(?, IH.INVOICEDATE) order by IH.INVOICENUMBER", minInvoiceNr, minInvoiceNr, maxInvoiceNr, date, date2);
	}

	/** The invoice is finalized (IN 2). */
	private static final String FINALIZED = "IH.STATUS_ID in (select STATUS_ID from STATUS where STATUSTYPE = 'IN' and CODE = '2')";

	@Override
	public void export_AxaptaDK(InvoiceHeader ihexp) throws ServerArchipelException {
		// the posting of the invoice to Axapta: a file AXAPTAINV_number of the folder of EXPDIRAXAPTA of the plant of the invoice's business unit
		// (as the customers go to Axapta; the posting layout is defined nowhere in the project, the plainest form), then marked exported under AXAPTA
		List<Object[]> invoice = SqlHelper.rows(PDGenericInvoiceHeaderForExport.INVOICE_FIELDS + "from INVOICEHEADER IH where IH.INVOICEHEADER_ID = ?", ihexp.getID());
		// With no row for the ID, nothing is written and nothing is marked.
		if (invoice.isEmpty())
			return;
		// -1 when the invoice has no business unit.
		Plant plant = PDGenericInvoiceHeaderForExport.plant(SqlHelper.queryLong(-1, "select B.PLANT_ID from INVOICEHEADER IH, BUSINESSUNIT B where "
				+ "B.BUSINESSUNIT_ID = IH.INVOICEBUSINESSUNIT_ID and IH.INVOICEHEADER_ID = ?", ihexp.getID()));
		// The file is named after the second selected column of the row.
		PDGenericInvoiceHeaderForExport.write(plant, "EXPDIRAXAPTA", "AXAPTAINV_" + invoice.get(0)[1], PDGenericInvoiceHeaderForExport.INVOICE_HEADER, invoice);
		// The invoice is marked only once; a later resend writes the file again without adding
		// another export row.
		if (!exists("select 1 from INVOICEHEADEREXPORT where INVOICEHEADER_ID = ? and EXPORTNAME = 'AXAPTA'", ihexp.getID()))
			markInvoiceExported(ihexp.getID(), "AXAPTA");
	}

	@Override
	public PersistentObject getStatementInfoForExport(long statementNo) throws ServerArchipelException {
		// Statements are document type 2; the first one found gets its customers loaded.
		InvoiceHeader ih = queryOne("where IH.INVOICENUMBER = ? and IH.DOCUMENTTYPE = 2", statementNo);
		if (ih != null)
			getCustomerInfoForPrint(ih);
		return ih;
	}

	@Override
	public InvoiceHeader getInvoiceHeaderInfoForStralfors(long invoiceHeader_id, Language language) throws ServerArchipelException {
		return getInvoiceInfoForExport(new InvoiceHeader(invoiceHeader_id), false);
	}

	@Override
	public boolean existNotExportedInvStralfors(long oldDebtorID) throws ServerArchipelException {
		return existsNotExported(oldDebtorID, "STRALFORS");
	}

	@Override
	public boolean existNotExportedInvItella(long oldDebtorID) throws ServerArchipelException {
		return existsNotExported(oldDebtorID, "ITELLA");
	}

	private boolean existsNotExported(long debtorID, String exportName) throws ServerArchipelException {
		// Finalized headers billed to the debtor that have no export row of the given name.
		return exists("select 1 from INVOICEHEADER IH where IH.BILLTOCUSTOMER_LINK_ID = ? and IH.STATUS_ID = ? and not exists (select 1 from"
				+ " INVOICEHEADEREXPORT X where X.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and X.EXPORTNAME = ?)", debtorID, statusID("2"), exportName);
	}

	@Override
	public void importReconciliationFile(String remark, long dialog_id) throws ServerArchipelException {
		// the bank's reconciled payments, files RECONCILIATION*.txt of FINIMPORTDIRECTORY (INVOICENUMBER;PAYMENTDATE;AMOUNT;REFERENCE, a header line
		// first; layout defined nowhere in the project, the plainest form), each a new payment transaction of the invoice's customer with the invoice
		// as its detail, for the payment transactions form to process
		importPayments(remark, dialog_id, "RECONCILIATION", true);
	}

	@Override
	public void importNotReconciliatedPayments(String remark, long dialog_id) throws ServerArchipelException {
		// the bank's payments without an invoice, files PAYMENTS*.txt of FINIMPORTDIRECTORY (CUSTOMERNUMBER;PAYMENTDATE;AMOUNT;REFERENCE), each a new
		// payment transaction of the customer
		importPayments(remark, dialog_id, "PAYMENTS", false);
	}

	/**
	 * Reads the lines of the import files (oldest name first, each renamed to .done once read) into payment transactions (status 0 new, 2 error
	 * when the invoice or customer is unknown or the amount unreadable; origin the remark of the import), logged in a new job of the dialog.
	 */
	private void importPayments(String remark, long dialogID, String prefix, boolean reconciled) throws ServerArchipelException {
		long userID = getSysUserID();
		Plant plant = PDGenericInvoiceHeaderForExport.sessionPlant();
		// Creates one job for the dialog and one part in it, named after the prefix, where line
		// errors and the final count are logged.
		long partID = PDGenericInvoiceHeaderForExport.logPart(PDGenericInvoiceHeaderForExport.logJob(dialogID, plant.getID(), userID), "Import" + prefix, userID);
		java.io.File[] files = PDGenericInvoiceHeaderForExport.folder(plant, "FINIMPORTDIRECTORY").listFiles((d, name) -> name.toUpperCase().startsWith(prefix)
				&& name.toLowerCase().endsWith(".txt"));
		// Files are sorted by path, so names that sort first are read first.
		java.util.Arrays.sort(files);
		// All payments of one run share this batch number, the current time in seconds.
		long batch = System.currentTimeMillis() / 1000;
		int count = 0;
		for (java.io.File f : files) {
			List<String> lines;
			try {
				lines = java.nio.file.Files.readAllLines(f.toPath(), java.nio.charset.StandardCharsets.UTF_8);
			} catch (java.io.IOException e) {
				// A file that cannot be read stops the run; files before it have already been
				// renamed.
				throw new ServerArchipelException("Cannot read the import file " + f.getPath() + ": " + e.getMessage(), "");
			}
			// The first line is skipped as a header, and an empty file gives no lines.
			for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
				if (line.trim().isEmpty())
					continue;
				// Appending ";;;" and splitting with -1 gives at least four fields even on a short
				// line: "123;x" gives "123", "x", "", "", "".
				String[] fld = (line + ";;;").split(";", -1);
				// A reconciled line looks up the invoice by number, any other line the customer by
				// number. target holds the invoice ID, customer, business unit and currency.
				Object[] target = reconciled ? SqlHelper.row("select IH.INVOICEHEADER_ID, IH.BILLTOCUSTOMER_LINK_ID, IH.INVOICEBUSINESSUNIT_ID, IH.CURRENCY_ID "
						+ "from INVOICEHEADER IH where IH.INVOICENUMBER = ?", number(fld[0].trim()))
						: SqlHelper.row("select null, C.CUSTOMER_ID, C.DEFAULTBUSINESSUNIT_ID, null from CUSTOMER C where C.CUSTOMERNUMBER = ?", number(fld[0].trim()));
				Double amount = amount(fld[2].trim());
				java.util.Date paymentDate = date(fld[1].trim());
				// Each line gets a new ID from the sequence.
				long id = SqlHelper.queryLong(-1, "select SEQ_PAYMENTTRANSACTION.NEXTVAL from DUAL");
				// Status 2 when the target or the amount is missing; an unreadable date alone
				// leaves status 0 with a null date.
				int status = target == null || amount == null ? 2 : 0;
				SqlHelper.execute("insert into PAYMENTTRANSACTION (PAYMENTTRANSACTION_ID, BATCHNUMBER, PAYMENTDATE, BUSINESSUNIT_ID, CUSTOMER_LINK_ID, AMOUNT, "
						+ "STATUS, REFERENCE, ORIGIN, CURRENCY_ID, IMPORTTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, batch,
						paymentDate, target == null ? null : target[2], target == null ? null : target[1], amount, status, fld[3].trim(), remark,
						target == null ? null : target[3], new Timestamp(System.currentTimeMillis()), userID, new Timestamp(System.currentTimeMillis()));
				// Only a reconciled line with a found invoice gets a detail, for the same amount.
				if (reconciled && target != null)
					SqlHelper.execute("insert into PAYMENTTRANSACTIONDETAIL (PAYMENTTRANSACTIONDETAIL_ID, PAYMENTTRANSACTION_ID, INVOICEHEADER_ID, AMOUNT, SYSTEMUSER_ID, "
							+ "TIMESTAMP) values (SEQ_PAYMENTTRANSACTIONDETAIL.NEXTVAL, ?, ?, ?, ?, ?)", id, target[0], amount, userID, new Timestamp(System.currentTimeMillis()));
				if (status == 2)
					PDGenericInvoiceHeaderForExport.log(partID, 1, f.getName() + ": " + (target == null ? (reconciled ? "no invoice " : "no customer ") + fld[0]
							: "no amount") + " (" + line + ")", userID);
				// count covers every non-blank line, errors included.
				count++;
			}
			// The four-character ".txt" ending is replaced with ".done", so the file is not listed
			// again.
			f.renameTo(new java.io.File(f.getPath().substring(0, f.getPath().length() - 4) + ".done"));
		}
		// Logs the total of lines and files with code 0.
		PDGenericInvoiceHeaderForExport.log(partID, 0, count + " payments imported from " + files.length + " files", userID);
	}

	private static Long number(String s) {
		try {
			// An empty or unreadable number gives null.
			return s.isEmpty() ? null : Long.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Double amount(String s) {
		try {
			// A comma decimal is accepted: "12,50" gives 12.5.
			return s.isEmpty() ? null : Double.valueOf(s.replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static java.util.Date date(String s) {
		try {
			// Dates are read as yyyy-MM-dd; text that fails to parse gives null.
			return s.isEmpty() ? null : new java.text.SimpleDateFormat("yyyy-MM-dd").parse(s);
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	@Override
	public long exportCustomerData(long dialog_id, boolean notexported, String minbucode, String maxbucode, long mincustomer, long maxcustomer, Date date,
			Date date2) throws ServerArchipelException {
		// the bill-to customers of the invoices that the invoice data export after it takes (file CUSTOMERDATA in the folder of EXPDIRCSV; layout
		// defined nowhere in the project, the plainest form), logged in a new job of the dialog, whose ID the invoice data export logs into
		long userID = getSysUserID();
		Plant plant = PDGenericInvoiceHeaderForExport.sessionPlant();
		long jobID = PDGenericInvoiceHeaderForExport.logJob(dialog_id, plant.getID(), userID);
		long partID = PDGenericInvoiceHeaderForExport.logPart(jobID, "ExportCustomerData", userID);
		// Selects the customers billed on the invoices that the data export selects, by customer
		// number; the parameters come from the same helper as that selection.
		List<Object[]> customers = SqlHelper.rows(PDGenericInvoiceHeaderForExport.CUSTOMER_FIELDS + "where C.CUSTOMER_ID in (select IH.BILLTOCUSTOMER_LINK_ID "
				+ PDGenericInvoiceHeaderForExport.DATA_INVOICES + ") order by C.CUSTOMERNUMBER",
				PDGenericInvoiceHeaderForExport.dataParams(notexported, minbucode, maxbucode, mincustomer, maxcustomer, date, date2));
		java.io.File file = PDGenericInvoiceHeaderForExport.write(plant, "EXPDIRCSV", "CUSTOMERDATA", "CUSTOMERNUMBER;NAME;STREET;ZIPCODE;CITY;PHONENO", customers);
		PDGenericInvoiceHeaderForExport.log(partID, 0, customers.size() + " customers exported to " + file.getPath(), userID);
		// Returns the new job's ID so the following export can log into it.
		return jobID;
	}

	@Override
	public Map<Integer, Object> callAccPacExport(long absLogProcessJobPartID) throws ServerArchipelException, SQLException {
		// the finalized invoices of the plant of the log job (its business units) not exported to AccPac yet (file ACCPAC in FINEXPORTDIRECTORY, as
		// the caller's log; layout defined nowhere in the project, the plainest form), each marked exported under ACCPAC; the status under 5 (0 done),
		// the error under 4, the file under 6 and the number of invoices under 7
		Map<Integer, Object> result = new HashMap<Integer, Object>();
		try {
			Plant plant = PDGenericInvoiceHeaderForExport.plantOfLogPart(absLogProcessJobPartID);
			// The export name is the first parameter and the plant ID the second.
			List<Object[]> invoices = SqlHelper.rows(PDGenericInvoiceHeaderForExport.INVOICE_FIELDS + PDGenericInvoiceHeaderForExport.NOT_EXPORTED
					+ "and IH.INVOICEBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?) order by IH.INVOICENUMBER", "ACCPAC", plant.getID());
			java.io.File file = PDGenericInvoiceHeaderForExport.write(plant, "FINEXPORTDIRECTORY", "ACCPAC", PDGenericInvoiceHeaderForExport.INVOICE_HEADER, invoices);
			// Invoices are marked after the file is written, so a failed write leaves no invoice
			// marked.
			for (Object[] ih : invoices)
				markInvoiceExported(((Number) ih[0]).longValue(), "ACCPAC");
			PDGenericInvoiceHeaderForExport.log(absLogProcessJobPartID, 0, invoices.size() + " invoices exported to " + file.getPath(), getSysUserID());
			result.put(5, 0);
			result.put(6, file.getPath());
			result.put(7, invoices.size());
		} catch (ServerArchipelException e) {
			// A ServerArchipelException becomes status 1 with its message under 4; other
			// exceptions pass to the caller.
			result.put(5, 1);
			result.put(4, e.getMessage());
		}
		return result;
	}

	/** the losses of the pool items of the plant process's plant, by the procedure PACK_LOSSFORPOOL.LOSSFORPOOLPROCESS; @return its result (0 when done) */
	@Override
	public int processLossForPoolItems(long plantProcessId) throws SQLException {
		// Out parameter 1 is the function's result, and the plant process ID is argument 2.
		java.sql.CallableStatement stmt = Transaction.getConnection().prepareCall("{? = call PACK_LOSSFORPOOL.LOSSFORPOOLPROCESS(?)}");
		try {
			stmt.registerOutParameter(1, Types.INTEGER);
			stmt.setLong(2, plantProcessId);
			stmt.execute();
			return stmt.getInt(1);
		} finally {
			// The statement is closed whether or not the call succeeds.
			DbUtils.close(stmt);
		}
	}

	/**
	 * plant processes 92 and 93 (module WMUWEBSALES): 92 imports the sales orders of the outside web module, 93 exports to it, by the web
	 * module's package PACK_WMUWEBSALES.PROCESSWEBSALES(import Y or N, plant process); @return its result (0 when done)
	 */
	@Override
	public int processWmuWebSales(boolean isImportProcess, long plantProcessId) throws SQLException {
		java.sql.CallableStatement stmt = Transaction.getConnection().prepareCall("{? = call PACK_WMUWEBSALES.PROCESSWEBSALES(?, ?)}");
		try {
			stmt.registerOutParameter(1, Types.INTEGER);
			// "Y" for import, "N" for export.
			stmt.setString(2, isImportProcess ? "Y" : "N");
			stmt.setLong(3, plantProcessId);
			stmt.execute();
			return stmt.getInt(1);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * the generic purge of the plant: of each table that the plant's purge configuration names (PURGETABLE's description is the table), the rows
	 * last changed (TIMESTAMP) before the weeks to keep are deleted. @return 0, or 1 when a configured name is no table name
	 */
	@Override
	public int genericPurge(long plantId, long plantProcessId) throws ServerArchipelException {
		int result = 0;
		for (Object[] r : SqlHelper.rows("select PT.DESCRIPTION, PPC.NUMBEROFWEEKSTOKEEP from PURGEPLANTCONFIG PPC, PURGETABLE PT"
				+ " where PT.PURGETABLE_ID = PPC.PURGETABLE_ID and PPC.PLANT_ID = ?", plantId)) {
			// A null description becomes "", which fails the check below.
			String table = r[0] == null ? "" : r[0].toString().trim().toUpperCase();
			// Only names made of letters, digits and underscores, starting with a letter, reach
			// the SQL text. Other names are logged and make the result 1, while the remaining
			// tables are still purged.
			if (!table.matches("[A-Z][A-Z0-9_]*")) {
				ExceptionHandlerServer.handleWithLogOnly(new ServerArchipelException("Generic purge: " + r[0] + " is no table name", ""), "");
				result = 1;
				continue;
			}
			// When no number of weeks is set, 0 is used, which makes the cutoff now.
			int weeks = r[1] == null ? 0 : ((Number) r[1]).intValue();
			// With 4 weeks, rows newer than now minus 4 × 7 × 24 × 3600 × 1000 = 2,419,200,000 ms
			// are kept; the 7L makes the product a long.
			update("delete from " + table + " where TIMESTAMP < ?", new Timestamp(System.currentTimeMillis() - weeks * 7L * 24 * 3600 * 1000));
		}
		return result;
	}

	private String businessUnitCode(long businessUnitID) throws ServerArchipelException {
		// Returns null when the business unit does not exist.
		return (String) queryValue("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businessUnitID);
	}

	/**
	 * The totals of the not cancelled invoices of the route control: pre-billed and to pay of the customers who pay cash on delivery
	 * (payment type 1), then those of the customers who are charged (payment type 2).
	 */
	private double[] routeControlTotals(long routeControlID) throws ServerArchipelException {
		double[] totals = new double[4];
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select C.PAYMENTTYPE, sum(IH.PREBILLAMOUNT), sum(IH.PAYTHISAMOUNT) from INVOICEHEADER IH"
					+ " join CUSTOMER C on C.CUSTOMER_ID = IH.DELTOCUSTOMER_LINK_ID where IH.ROUTECONTROL_ID = ? and IH.STATUS_ID <> ? group by C.PAYMENTTYPE");
			stmt.setLong(1, routeControlID);
			// Cancelled headers are left out of the sums.
			stmt.setLong(2, statusID("3"));
			rs = stmt.executeQuery();
			while (rs.next()) {
				int paymentType = rs.getInt(1);
				// Payment types other than 1 and 2 are ignored: type 1 fills 0 and 1, type 2 fills
				// 2 and 3. With no rows, all four stay 0.
				if (paymentType == 1 || paymentType == 2) {
					// getDouble gives 0 for a null sum.
					totals[(paymentType - 1) * 2] = rs.getDouble(2);
					totals[(paymentType - 1) * 2 + 1] = rs.getDouble(3);
				}
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return totals;
	}
}
