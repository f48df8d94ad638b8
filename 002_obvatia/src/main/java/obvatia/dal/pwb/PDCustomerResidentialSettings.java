/*
 * Reads and writes a customer's residential settings row, which is keyed by the customer's own ID.
 * It also answers questions about residential customers by joining these settings with clients,
 * customers, items and invoices. The save path binds the two value columns through bindValues and
 * reads the three columns of FIELDS through readDataIntoObject. Each query method runs one
 * statement, through SqlHelper or its own prepared statement, and turns a missing row into a
 * default of false, -1 or null. Other columns of the table, such as PRESORTCUSTOMER and
 * PRINTSTICKERATPACKINGSTATION, are only queried here; CREATE and STORE do not write them.
 */
package obvatia.dal.pwb;

import obvatia.bl.garment.LabelLayout;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerResidentialSettings (CUSTOMERRESIDENTIALSETTINGS).
 */
@Repository
public class PDCustomerResidentialSettings extends PersistenceDelegate<CustomerResidentialSettings> implements IPDCustomerResidentialSettings {

	/**
	 * Only these three columns are loaded and saved, and CUSTOMER_ID serves as the object's ID.
	 */
	private static final String FIELDS = "CUSTOMER_ID,CUSTOMERCLIENTS,RENTFORCLIENTS";

	public PDCustomerResidentialSettings() {
		// There are three placeholders: the customer ID at 1, then the two values that bindValues
		// sets.
		CREATE = "insert into CUSTOMERRESIDENTIALSETTINGS (" + FIELDS + ") values (" + getParams(3) + ")";
		// bindValues, started at 1, fills the two values and returns 3, which is the index of
		// CUSTOMER_ID.
		STORE = "update CUSTOMERRESIDENTIALSETTINGS set CUSTOMERCLIENTS = ?, RENTFORCLIENTS = ? where CUSTOMER_ID = ?";
		REMOVE = "delete from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ?";
		TABLENAME = "CUSTOMERRESIDENTIALSETTINGS";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, CustomerResidentialSettings o, long sysUserID) throws Exception {
		// the residential settings of a customer, with the customer's ID
		long id = o.getID();
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		// sysUserID is passed on, but no user or time column is written for this table.
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerResidentialSettings o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No row for the customer means the settings were never created, and that is reported as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerResidentialSettings o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getCustomerClients());
		stmt.setInt(idx++, o.getRentForClients());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerResidentialSettings o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, CustomerResidentialSettings o, int idx) throws SQLException {
		// The first column, CUSTOMER_ID, becomes the object's ID.
		o.setID(rs.getLong(idx++));
		o.setCustomerClients(rs.getInt(idx++));
		o.setRentForClients(rs.getInt(idx++));
		return idx;
	}

	@Override
	public ArrayList<CustomerResidentialSettings> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list exists before the query. If the handler returns after an error, the caller gets
		// the rows read so far, possibly none, rather than null.
		ArrayList<CustomerResidentialSettings> result = new ArrayList<CustomerResidentialSettings>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without criteria no where clause is added, so every settings row is returned, sorted
			// by customer.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERRESIDENTIALSETTINGS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerResidentialSettings o = new CustomerResidentialSettings();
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerResidentialSettings> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerResidentialSettings> result = new ArrayList<CustomerResidentialSettings>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind in order from index 1, and setObject decides their SQL types.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerResidentialSettings o = new CustomerResidentialSettings();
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
	 * Joins the client to its customer's settings. The answer is false when that customer has no
	 * settings row or when its PRESORTCUSTOMER is anything other than 'Y'.
	 */
	@Override
	public boolean clientHasPresortCustomer(long clientID) throws ServerArchipelException {
		// the client's customer presorts its clients' items
		return SqlHelper.row("select 1 from CLIENT CL, CUSTOMERRESIDENTIALSETTINGS CRS where CRS.CUSTOMER_ID = CL.CUSTOMER_ID "
				+ "and CL.CLIENT_ID = ? and CRS.PRESORTCUSTOMER = 'Y'", clientID) != null;
	}

	/**
	 * The value comes from the settings of the client's customer and is narrowed to int by the
	 * cast.
	 */
	@Override
	public int getClientFilterAssignProduct(long clientId) throws ServerArchipelException {
		// the filter of the client's customer on the products that may be assigned to its clients, -1 when it has none
		return (int) SqlHelper.queryLong(-1, "select CRS.CLIENTFILTERASSIGNPRODUCT from CLIENT CL, CUSTOMERRESIDENTIALSETTINGS CRS "
				+ "where CRS.CUSTOMER_ID = CL.CUSTOMER_ID and CL.CLIENT_ID = ?", clientId);
	}

	/**
	 * isRag chooses the item table and the client column that links it. RAGGEDRESIDENTIALITEM
	 * links through CLIENT_LINK_ID and UNIQUERESIDENTIALITEM through CLIENT_ID, and the one ID
	 * parameter serves both.
	 */
	@Override
	public LabelLayout getCodeLabelLayoutForResidentialItem(long uniqueItemID, boolean isRag) throws ServerArchipelException {
		// the code label layout of the customer of the (ragged) item's client, null when it has none
		long id = SqlHelper.queryLong(-1, "select C.CODELABELLAYOUT_ID from CLIENT CL, CUSTOMER C, "
				+ (isRag ? "RAGGEDRESIDENTIALITEM I where I.RAGGEDRESIDENTIALITEM_ID = ? and CL.CLIENT_ID = I.CLIENT_LINK_ID"
						: "UNIQUERESIDENTIALITEM I where I.UNIQUERESIDENTIALITEM_ID = ? and CL.CLIENT_ID = I.CLIENT_ID")
				+ " and C.CUSTOMER_ID = CL.CUSTOMER_ID", uniqueItemID);
		// Any negative result, the -1 default included, gives no layout. Otherwise the returned
		// LabelLayout carries only the ID.
		return id < 0 ? null : new LabelLayout(id);
	}

	/**
	 * Follows the invoice's deliver-to customer link to the customer, and that customer's settings
	 * must have a non-null ENDUSERPRICELIST_ID.
	 */
	@Override
	public long getCustomerForEndUserPriceListDefined(long invoiceNumber) throws ServerArchipelException {
		// the customer delivered to on the invoice, when it has an end-user price list; -1 otherwise
		return SqlHelper.queryLong(-1, "select CRS.CUSTOMER_ID from INVOICEHEADER IH, CUSTOMER_LINK CL, CUSTOMERRESIDENTIALSETTINGS CRS "
				+ "where IH.INVOICENUMBER = ? and CL.CUSTOMER_LINK_ID = IH.DELTOCUSTOMER_LINK_ID and CRS.CUSTOMER_ID = CL.CUSTOMER_ID "
				+ "and CRS.ENDUSERPRICELIST_ID is not null", invoiceNumber);
	}

	@Override
	public boolean getCustomerPrintStickerAtPackingStation(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select 1 from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ? and PRINTSTICKERATPACKINGSTATION = 'Y'");
			stmt.setObject(1, customerID);
			rs = stmt.executeQuery();
			// The result is true only if the customer has a settings row with the flag 'Y'. A
			// customer with no row counts as false.
			return rs.next();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public boolean isResidentialCustomer(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select 1 from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ?");
			stmt.setObject(1, customerID);
			rs = stmt.executeQuery();
			// Any settings row at all makes the customer residential; the row's values do not
			// matter.
			return rs.next();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// This is reached only if the handler returns, and an error then reads as not
			// residential.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
