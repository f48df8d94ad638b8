/*
 * Persists the special charges attached to a client invoice category in
 * CLIENTINVOICECATEGORYCHARGE, where a row is keyed by category ID and special charge ID. Writes
 * go through bind, which fills the eight non-key columns for both insert and update. Reads go
 * through read, which first loads the special charge itself through the injected IPDSpecialCharge
 * delegate and then lays the row's own values over it. The list queries share select, which binds
 * positional parameters before any selection-criteria variables.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.pwb.ClientInvoiceCategoryCharge;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The special charges of a client invoice category. The ID of a charge is the ID of its special
 * charge; an overruled charge has its own start date and amounts in place of the special
 * charge's.
 */
@Repository
public class PDClientInvoiceCategoryCharge extends PersistenceDelegate<ClientInvoiceCategoryCharge> implements IPDClientInvoiceCategoryCharge {

	/**
	 * read uses fixed positions 1 to 10 in this order, so each statement that feeds it must select
	 * exactly these columns in this order.
	 */
	private static final String FIELDS = "clientinvoicecategory_id,specialcharge_id,overruled,startdate,oldamount,newamount,invoiceto,priceondelnote,systemuser_id,timestamp";

	/**
	 * Category first, then special charge; store, loadInfo and removeClientInvoiceCategoryCharge
	 * bind the two values in this order.
	 */
	private static final String KEY = "clientinvoicecategory_id = ? and specialcharge_id = ?";

	@Autowired
	private IPDSpecialCharge pdSpecialCharge;

	public PDClientInvoiceCategoryCharge() {
		TABLENAME = "CLIENTINVOICECATEGORYCHARGE";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into CLIENTINVOICECATEGORYCHARGE (" + FIELDS + ") values (" + getParams(10) + ")";
		// Only non-key columns change: bind fills positions 1 to 8 and the key takes 9 and 10.
		STORE = "update CLIENTINVOICECATEGORYCHARGE set overruled = ?, startdate = ?, oldamount = ?, newamount = ?, invoiceto = ?, "
				+ "priceondelnote = ?, systemuser_id = ?, timestamp = ? where " + KEY;
		LOAD = "select " + FIELDS + " from CLIENTINVOICECATEGORYCHARGE where " + KEY;
	}

	/** binds the columns after the key; returns the next index */
	private int bind(PreparedStatement stmt, int idx, ClientInvoiceCategoryCharge obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.isOverruled() ? "Y" : "N");
		stmt.setDate(idx++, obj.getStartDate());
		stmt.setDouble(idx++, obj.getOldAmount());
		stmt.setDouble(idx++, obj.getNewAmount());
		stmt.setInt(idx++, obj.getInvoiceTo());
		stmt.setDouble(idx++, obj.getPriceondelnote());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** reads a row of FIELDS into the charge, after the special charge's own data */
	private void read(ResultSet rs, ClientInvoiceCategoryCharge obj) throws Exception {
		// The row's special charge ID becomes the charge's own ID before loadInfo, since the
		// special charge delegate loads by that ID into this same object.
		obj.setClientInvoiceCategory(new ClientInvoiceCategory(rs.getLong(1)));
		obj.setID(rs.getLong(2));
		// Order matters: the special charge data is loaded first, so the overruled values read
		// next replace it; when not overruled, start date and amounts stay as the special charge
		// left them.
		pdSpecialCharge.loadInfo(obj);
		obj.setOverruled("Y".equals(rs.getString(3)));
		if (obj.isOverruled()) {
			obj.setStartDate(rs.getDate(4));
			obj.setOldAmount(rs.getDouble(5));
			obj.setNewAmount(rs.getDouble(6));
		}
		obj.setInvoiceTo(rs.getInt(7));
		obj.setPriceondelnote(rs.getDouble(8));
		obj.setSystemUserID(rs.getLong(9));
		obj.setTimestamp(rs.getTimestamp(10));
	}

	@Override
	public long create(PreparedStatement stmt, ClientInvoiceCategoryCharge obj, long sysUserID) throws Exception {
		// No generated ID: the key is category plus special charge, and the special charge ID is
		// returned as the ID.
		stmt.setLong(1, obj.getClientInvoiceCategory().getID());
		stmt.setLong(2, obj.getID());
		bind(stmt, 3, obj, sysUserID);
		stmt.executeUpdate();
		return obj.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ClientInvoiceCategoryCharge obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx++, obj.getClientInvoiceCategory().getID());
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientInvoiceCategoryCharge obj) throws Exception {
		stmt.setLong(1, obj.getClientInvoiceCategory().getID());
		stmt.setLong(2, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			read(rs, obj);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** the charges of the rows of the statement, which selects FIELDS */
	private ArrayList<ClientInvoiceCategoryCharge> select(String sqlStatement, SelectionCriteria sc, Object... parameters)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			int idx = 1;
			for (Object parameter : parameters)
				stmt.setObject(idx++, parameter);
			// Criteria variables start at the index after the positional parameters, e.g. after
			// one parameter they begin at 2.
			if (sc != null)
				doBindVariables(idx, stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<ClientInvoiceCategoryCharge> charges = new ArrayList<ClientInvoiceCategoryCharge>();
			while (rs.next()) {
				ClientInvoiceCategoryCharge charge = new ClientInvoiceCategoryCharge();
				read(rs, charge);
				charges.add(charge);
			}
			return charges;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList<ClientInvoiceCategoryCharge> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// The criteria are passed on only when they produced a where part, so otherwise select
		// binds no variables.
		return select("select " + FIELDS + " from CLIENTINVOICECATEGORYCHARGE where 0 = 0" + (sqlWhere != null ? " and " + sqlWhere : ""),
				sqlWhere != null ? sc : null);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// id and specialCharge both mean the special charge column, as a charge's ID is its
		// special charge ID; unknown names pass through unchanged.
		if (property.equals("id") || property.equals("specialCharge"))
			return "SPECIALCHARGE_ID";
		if (property.equals("clientInvoiceCategory"))
			return "CLIENTINVOICECATEGORY_ID";
		return property;
	}

	/** @return the charges of the invoice category */
	@Override
	public ArrayList loadAll(long idInvoiceCategory) throws ServerArchipelException {
		return select("select " + FIELDS + " from CLIENTINVOICECATEGORYCHARGE where clientinvoicecategory_id = ? order by specialcharge_id", null,
				idInvoiceCategory);
	}

	/** @return the charges of the invoice category, which its clients are invoiced */
	@Override
	public List<?> getLinesToInvoice(long invoiceCategoryID) throws ServerArchipelException {
		// Every charge of the category counts as a line to invoice; no further filter is applied.
		return loadAll(invoiceCategoryID);
	}

	@Override
	public void removeClientInvoiceCategoryCharge(long clientInvoiceCategoryID, long specialChargeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from CLIENTINVOICECATEGORYCHARGE where " + KEY);
			stmt.setLong(1, clientInvoiceCategoryID);
			stmt.setLong(2, specialChargeID);
			// The update count is not checked, so removing a pair that does not exist changes
			// nothing and raises nothing.
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
