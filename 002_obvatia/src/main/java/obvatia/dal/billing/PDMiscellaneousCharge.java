/*
 * Reads and writes miscellaneous charge rows through positional JDBC binding, where the column
 * order of FIELDS is the contract shared by the insert, the update, the load and every select.
 * create and store hand the same bindValues step a start index. create binds a fresh ID in the
 * first slot before it, and store binds the row's ID into the where clause after it.
 * readDataIntoObject reads the same order back, turning null foreign keys into null references and
 * the others into ID-only objects. The billing queries find a customer's charges not yet linked to
 * an invoice and link them by writing INVOICEHEADER_ID, a column that FIELDS does not carry.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.MiscellaneousCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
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
import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of MiscellaneousCharge (MISCELLANEOUSCHARGE).
 */
@Repository
public class PDMiscellaneousCharge extends PersistenceDelegate<MiscellaneousCharge> implements IPDMiscellaneousCharge {

	/**
	 * Nineteen columns, ID first and SYSTEMUSER_ID and TIMESTAMP last. bindValues and
	 * readDataIntoObject walk them by position, so a column added here must be added at the same
	 * place in both methods and in STORE, and the getParams count in CREATE must grow with it.
	 */
	private static final String FIELDS = "MISCELLANEOUSCHARGE_ID,AMOUNT,BUSINESSUNIT_ID,COSTCENTER_ID,CREATIONDATE,CREATIONTIMESTAMP,CUSTOMERREFERENCE,DESCRIPTION,DISCOUNT,PRICE,QUANTITY,REASONCODE_ID,TAXGROUP_ID,TURNOVERGROUP_ID,CUSTOMER_ID,INVOICEBUSINESSUNIT_ID,CHARGESTATUS,SYSTEMUSER_ID,TIMESTAMP";

	public PDMiscellaneousCharge() {
		CREATE = "insert into MISCELLANEOUSCHARGE (" + FIELDS + ") values (" + getParams(19) + ")";
		STORE = "update MISCELLANEOUSCHARGE set AMOUNT = ?, BUSINESSUNIT_ID = ?, COSTCENTER_ID = ?, CREATIONDATE = ?, CREATIONTIMESTAMP = ?, CUSTOMERREFERENCE = ?, DESCRIPTION = ?, DISCOUNT = ?, PRICE = ?, QUANTITY = ?, REASONCODE_ID = ?, TAXGROUP_ID = ?, TURNOVERGROUP_ID = ?, CUSTOMER_ID = ?, INVOICEBUSINESSUNIT_ID = ?, CHARGESTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MISCELLANEOUSCHARGE_ID = ?";
		REMOVE = "delete from MISCELLANEOUSCHARGE where MISCELLANEOUSCHARGE_ID = ?";
		TABLENAME = "MISCELLANEOUSCHARGE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from MISCELLANEOUSCHARGE where MISCELLANEOUSCHARGE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MISCELLANEOUSCHARGE where MISCELLANEOUSCHARGE_ID = ? for update";
	}

	/**
	 * The next table ID is set on the object before the insert, so the caller holds it even if the
	 * insert fails. It is bound as parameter 1, and the eighteen other columns fill parameters 2
	 * to 19.
	 */
	@Override
	public long create(PreparedStatement stmt, MiscellaneousCharge o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "MISCELLANEOUSCHARGE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	/**
	 * bindValues fills parameters 1 to 18 and returns 19, the slot of the where clause's ID. An
	 * update that touches no row means the ID no longer exists, and that is reported as a
	 * NO_DATA_FOUND SQLException.
	 */
	@Override
	public void store(PreparedStatement stmt, MiscellaneousCharge o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, MiscellaneousCharge o, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, o.getAmount());
		// Each optional reference is bound as a NUMERIC null when absent, so the column holds null
		// rather than an ID of 0. readDataIntoObject turns that null back into a null reference.
		if (o.getBusinessUnit() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getBusinessUnit().getID());
		}
		if (o.getCostCenter() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCostCenter().getID());
		}
		// The creation date and timestamp are copied into java.sql.Timestamp so the time of day is
		// kept in the column; a null value binds SQL null.
		stmt.setTimestamp(idx++, o.getCreationDate() == null ? null : new java.sql.Timestamp(o.getCreationDate().getTime()));
		stmt.setTimestamp(idx++, o.getCreationTimestamp() == null ? null : new java.sql.Timestamp(o.getCreationTimestamp().getTime()));
		stmt.setString(idx++, o.getCustomerReference());
		stmt.setString(idx++, o.getDescription());
		stmt.setDouble(idx++, o.getDiscount());
		stmt.setDouble(idx++, o.getPrice());
		stmt.setInt(idx++, o.getQuantity());
		if (o.getReasonCode() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getReasonCode().getID());
		}
		if (o.getTaxGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getTaxGroup().getID());
		}
		if (o.getTurnoverGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getTurnoverGroup().getID());
		}
		if (o.getCustomer() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomer().getID());
		}
		if (o.getInvoiceBU() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getInvoiceBU().getID());
		}
		stmt.setInt(idx++, o.getChargeStatus());
		stmt.setLong(idx++, sysUserID);
		// The change timestamp is the current time, not the object's, so each create and store
		// stamps the row anew together with the acting user.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * Expects the LOAD statement with its single ID parameter. A missing row raises NO_DATA_FOUND.
	 * Only the result set is closed here; the statement stays with the caller.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, MiscellaneousCharge o) throws Exception {
		ResultSet rs = null;
		try {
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
	public int readDataIntoObject(ResultSet rs, MiscellaneousCharge o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setAmount(rs.getDouble(idx++));
		// wasNull is asked right after each getLong, because getLong gives 0 for a null column;
		// only this way can a null key be told from an ID of 0.
		long businessUnitID = rs.getLong(idx++);
		o.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		long costCenterID = rs.getLong(idx++);
		o.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		o.setCreationDate(rs.getTimestamp(idx++));
		o.setCreationTimestamp(rs.getTimestamp(idx++));
		o.setCustomerReference(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setDiscount(rs.getDouble(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setQuantity(rs.getInt(idx++));
		long reasonCodeID = rs.getLong(idx++);
		o.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		long taxGroupID = rs.getLong(idx++);
		o.setTaxGroup(rs.wasNull() ? null : new TaxGroup(taxGroupID));
		long turnoverGroupID = rs.getLong(idx++);
		o.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
		long customerID = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long invoiceBUID = rs.getLong(idx++);
		o.setInvoiceBU(rs.wasNull() ? null : new BusinessUnit(invoiceBUID));
		o.setChargeStatus(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * When the criteria yield no conditions, every row is read, ordered by ID. If
	 * ExceptionHandlerServer.handle returns instead of throwing, the rows read up to the failure
	 * are returned.
	 */
	@Override
	public ArrayList<MiscellaneousCharge> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MiscellaneousCharge> result = new ArrayList<MiscellaneousCharge>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from MISCELLANEOUSCHARGE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by MISCELLANEOUSCHARGE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MiscellaneousCharge o = new MiscellaneousCharge();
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Criteria properties therefore must be spelled as MISCELLANEOUSCHARGE column names.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<MiscellaneousCharge> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MiscellaneousCharge> result = new ArrayList<MiscellaneousCharge>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound in order with setObject, so the driver picks the SQL type from
			// each Java value; their count must match the statement's placeholders.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MiscellaneousCharge o = new MiscellaneousCharge();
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

	/**
	 * The number is passed on as the charge status and endDate as the invoice date, so the result
	 * is exactly the four-argument query's list.
	 */
	@Override
	public Collection<?> getNotInvoicedLines(long customerID, int number, long invoiceBuId, Date startDate, Date endDate) throws ServerArchipelException {
		return getNotInvoicedLines(customerID, number, invoiceBuId, endDate);
	}

	/**
	 * One column update per charge links it to the invoice header. Every element must be a
	 * MiscellaneousCharge, or the cast throws.
	 */
	@Override
	public void setLinesToInvoiced(ArrayList miscLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		for (Object line : miscLines) {
			updateColumn("MISCELLANEOUSCHARGE", "INVOICEHEADER_ID", ((MiscellaneousCharge) line).getID(), Long.valueOf(invoiceHeader.getID()));
		}
	}

	/**
	 * A single statement links every charge of the header's customer that has status 1 and no
	 * invoice yet. The header must carry its customer, whose ID is bound second.
	 */
	@Override
	public void setCancelledLinesToInvoiced(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update MISCELLANEOUSCHARGE set INVOICEHEADER_ID = ? where CUSTOMER_ID = ? "
					+ "and CHARGESTATUS = 1 and INVOICEHEADER_ID is null");
			stmt.setLong(1, invoiceHeader.getID());
			stmt.setLong(2, invoiceHeader.getCustomer().getID());
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The business unit is bound twice. A value of zero or less drops the unit filter; otherwise
	 * only charges with no invoicing unit or with that unit qualify, so unit 5 picks rows whose
	 * INVOICEBUSINESSUNIT_ID is null or 5, and unit 0 picks all. trunc drops the time of the
	 * creation date, so a charge made late on the invoice date itself still counts.
	 */
	@Override
	public List<?> getNotInvoicedLines(long customerID, int chargeStatus, long currentBusinessUnitID, Date invoiceDate) throws ServerArchipelException {
		// chargeStatus is the charge status asked for (0: open); a charge is invoiced once it names its invoice
		return select("select " + FIELDS + " from MISCELLANEOUSCHARGE where CUSTOMER_ID = ? and CHARGESTATUS = ? and INVOICEHEADER_ID is null "
				+ "and (? <= 0 or INVOICEBUSINESSUNIT_ID is null or INVOICEBUSINESSUNIT_ID = ?) and trunc(CREATIONDATE) <= ? "
				+ "order by MISCELLANEOUSCHARGE_ID", customerID, chargeStatus, currentBusinessUnitID, currentBusinessUnitID, invoiceDate);
	}
}
