/*
 * Reads rows of CUSTOMERINTERFACE, keyed by RECNUM, into CustomerInterface objects whose ID is set
 * to that row number. loadInfo, getCollection and readDataIntoObject share the 14-column
 * TABLE_FIELDS order. The generic create and store are refused. The only write here is
 * updatePlantForCustomer, which changes PLANTNUMBER on every row of one customer number.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInterface;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerInterface.
 */
@Repository
public class PDCustomerInterface extends PersistenceDelegate<CustomerInterface> implements IPDCustomerInterface {

	public PDCustomerInterface() {
		TABLENAME = "CUSTOMERINTERFACE";
		TABLE_FIELDS = "RECNUM,PLANTNUMBER,ABSDELTOCUSTNR,CUSTOMERNAME,ADDRESS,ZIPCODE,CITY,COUNTRYCODE,PHONENUMBER,"
				+ "CHAINCODE,CHAINDESC,NATIONALACCOUNTCODE,NATIONALACCOUNTDESC,INSERTSTATUS";
		LOAD = "select " + TABLE_FIELDS + " from CUSTOMERINTERFACE where RECNUM = ?";
	}

	@Override
	public long create(PreparedStatement stmt, CustomerInterface o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("the rows of the CRM interface are only read here and updated by updatePlantForCustomer and CustomerMgr.updateStatusForCRMI");
	}

	@Override
	public void store(PreparedStatement stmt, CustomerInterface o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("the rows of the CRM interface are only read here and updated by updatePlantForCustomer and CustomerMgr.updateStatusForCRMI");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerInterface o) throws Exception {
		ResultSet rs = null;
		try {
			// The row number is used when set, else the ID; since readDataIntoObject copies one
			// into the other, a loaded object has both equal.
			stmt.setLong(1, o.getRecNum() != null ? o.getRecNum() : o.getID());
			rs = stmt.executeQuery();
			// A missing row is raised as an SQLException with the NO_DATA_FOUND vendor code.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the 14 columns from idx on and returns the index after them, so idx 1 returns 15.
	 * INSERTSTATUS is read with getInt, so a null status becomes 0.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerInterface o, int idx) throws SQLException {
		// the row number is the object's ID too
		o.setRecNum(rs.getLong(idx++));
		o.setID(o.getRecNum());
		o.setPlantNumber(rs.getString(idx++));
		o.setAbsDelToCustNr(rs.getString(idx++));
		o.setCustomerName(rs.getString(idx++));
		o.setAddress(rs.getString(idx++));
		o.setZipcode(rs.getString(idx++));
		o.setCity(rs.getString(idx++));
		o.setCountrycode(rs.getString(idx++));
		o.setPhonenumber(rs.getString(idx++));
		o.setChainCode(rs.getString(idx++));
		o.setChainDesc(rs.getString(idx++));
		o.setNationalAccountCode(rs.getString(idx++));
		o.setNationalAccountDesc(rs.getString(idx++));
		o.setInsertStatus(rs.getInt(idx++));
		return idx;
	}

	/**
	 * Rows come back in RECNUM order, and without criteria every row is read. If a failure is
	 * handled without throwing, the list holds the rows read before it.
	 */
	@Override
	public ArrayList<CustomerInterface> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerInterface> list = new ArrayList<CustomerInterface>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from CUSTOMERINTERFACE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by RECNUM");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The object is built with a null argument and then filled entirely from the row.
				CustomerInterface o = new CustomerInterface(null);
				readDataIntoObject(rs, o, 1);
				list.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	@Override
	public void updatePlantForCustomer(String plantCode, long customerNumber) throws ServerArchipelException {
		// the customer's rows for the CRM get the plant of the customer's new default business unit
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update CUSTOMERINTERFACE set PLANTNUMBER = ? where ABSDELTOCUSTNR = ?");
			stmt.setString(1, plantCode);
			// ABSDELTOCUSTNR is bound as text, so customer number 4711 is compared as "4711".
			stmt.setString(2, String.valueOf(customerNumber));
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
