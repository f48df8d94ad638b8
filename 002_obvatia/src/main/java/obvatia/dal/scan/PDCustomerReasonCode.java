package obvatia.dal.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.CustomerReason;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The reason codes allowed per customer (CUSTOMERREASONCODE): a row per customer and reason code, kept as the rag
 * reasons per customer (CUSTOMERRAGREASON).
 */
@Repository
public class PDCustomerReasonCode extends PersistenceDelegate<CustomerReason> implements IPDCustomerReasonCode {

	private static final String FIELDS = "CUSTOMER_ID,REASONCODE_ID";

	public PDCustomerReasonCode() {
		CREATE = "insert into CUSTOMERREASONCODE (" + FIELDS + ") values (?, ?)";
		TABLENAME = "CUSTOMERREASONCODE";
		TABLE_FIELDS = FIELDS;
	}

	/** the rows of the selection criteria, with their customer and reason code */
	@Override
	public ArrayList<CustomerReason> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<CustomerReason> result = new ArrayList<CustomerReason>();
		for (long[] row : select("select " + FIELDS + " from CUSTOMERREASONCODE", " order by CUSTOMER_ID, REASONCODE_ID", sc)) {
			CustomerReason o = new CustomerReason();
			o.setCustomer(new Customer(row[0]));
			o.setReasonCode(new ReasonCode(row[1]));
			result.add(o);
		}
		return result;
	}

	/** the customers of the rows of the selection criteria, with their numbers and names */
	@Override
	public ArrayList<Customer> getAllCustomersForReasonCode(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Customer> result = new ArrayList<Customer>();
		for (long[] row : select("select distinct CUSTOMER_ID, 0 from CUSTOMERREASONCODE", " order by CUSTOMER_ID", sc)) {
			Object[] customer = obvatia.dal.SqlHelper.row("select CUSTOMERNUMBER, NAME from CUSTOMER where CUSTOMER_ID = ?", row[0]);
			Customer c = new Customer(row[0]);
			if (customer != null) {
				c.setNumber(customer[0] == null ? 0 : ((Number) customer[0]).longValue());
				c.setName((String) customer[1]);
			}
			result.add(c);
		}
		return result;
	}

	/** inserts the rows flagged 'I' and deletes those flagged 'D' */
	@Override
	public void updateCustomerReasonCodes(ArrayList customerReasonCodes) throws ServerArchipelException {
		if (customerReasonCodes == null)
			return;
		for (Object o : customerReasonCodes) {
			CustomerReason cr = (CustomerReason) o;
			if (cr.getDbFlag() == 'I')
				create(cr);
			else if (cr.getDbFlag() == 'D')
				deleteCustomerReasonCodes(cr.getCustomer().getID(), cr.getReasonCode().getID());
		}
	}

	@Override
	public void deleteCustomerReasonCodes(long customerID, long reasonCodeID) throws ServerArchipelException {
		obvatia.dal.SqlHelper.execute("delete from CUSTOMERREASONCODE where CUSTOMER_ID = ? and REASONCODE_ID = ?", customerID, reasonCodeID);
	}

	@Override
	public long create(PreparedStatement stmt, CustomerReason obj, long sysUserID) throws Exception {
		stmt.setLong(1, obj.getCustomer().getID());
		stmt.setLong(2, obj.getReasonCode().getID());
		stmt.execute();
		return obj.getID();
	}

	/** a row has no other column than its keys: it is created or deleted, not changed */
	@Override
	public void store(PreparedStatement stmt, CustomerReason obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("CUSTOMERREASONCODE rows are created or deleted, not changed");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerReason obj) throws Exception {
		throw new UnsupportedOperationException("CUSTOMERREASONCODE rows are read by getCollection");
	}

	/** the two ID columns of the rows of the statement, restricted by the selection criteria */
	private ArrayList<long[]> select(String select, String orderBy, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<long[]> result = new ArrayList<long[]>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(select + (sqlWhere != null ? " where " + sqlWhere : "") + orderBy);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(new long[] { rs.getLong(1), rs.getLong(2) });
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
