/*
 * Persists the transport articles assigned to a customer, each row naming one transport article
 * and whether it is the customer's default. create and store share bindValues for the flag, the
 * user and the timestamp, while loadInfo and select turn rows into objects through
 * readDataIntoObject in the order of FIELDS. loadAll lists a customer's rows and then loads each
 * referenced transport article.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerTransportArticle;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.TransportArticle;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerTransportArticle (CUSTOMERTRANSPORTARTICLE).
 */
@Repository
public class PDCustomerTransportArticle extends PDPOChild<CustomerTransportArticle> implements IPDCustomerTransportArticle {

	/**
	 * Column order here is the order in which create binds and readDataIntoObject reads, and its
	 * count of six is passed to getParams.
	 */
	private static final String FIELDS = "CUSTOMERTRANSPORTARTICLE_ID,CUSTOMER_ID,TRANSPORTARTICLE_ID,DEFAULTTRANSPORTARTICLE,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerTransportArticle() {
		super("insert into CUSTOMERTRANSPORTARTICLE (" + FIELDS + ") values (" + getParams(6) + ")",
				"update CUSTOMERTRANSPORTARTICLE set DEFAULTTRANSPORTARTICLE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERTRANSPORTARTICLE_ID = ?",
				"delete from CUSTOMERTRANSPORTARTICLE where CUSTOMERTRANSPORTARTICLE_ID = ?");
		TABLENAME = "CUSTOMERTRANSPORTARTICLE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERTRANSPORTARTICLE where CUSTOMERTRANSPORTARTICLE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERTRANSPORTARTICLE where CUSTOMERTRANSPORTARTICLE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerTransportArticle o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERTRANSPORTARTICLE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// The article ID is bound without a null check, so the object must carry a transport
		// article. store never rewrites this column.
		stmt.setLong(idx++, o.getTransportArticle().getID());
		// Trace: bindValues fills 4 to 6 (default flag 4, user 5, timestamp 6) and returns 7,
		// matching the six columns.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerTransportArticle o, long sysUserID) throws Exception {
		// bindValues fills 1 to 3 and returns 4, the position of the where clause's ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerTransportArticle o, long sysUserID) throws SQLException {
		// The flag is stored as "Y" or "N"; readDataIntoObject treats only "Y" as true.
		stmt.setString(idx++, o.isDefaultTransportArticle() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerTransportArticle o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, CustomerTransportArticle o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCustomer(new Customer(rs.getLong(idx++)));
		long articleID = rs.getLong(idx++);
		// wasNull tells a NULL article column apart from an ID of 0, which getLong returns for
		// both.
		o.setTransportArticle(rs.wasNull() ? null : new TransportArticle(articleID));
		// "N", any other text and NULL all read back as false.
		o.setDefaultTransportArticle("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The object must carry a customer, otherwise this dereference throws a
		// NullPointerException.
		return ((CustomerTransportArticle) po).getCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerTransportArticle " + po.getID();
	}

	@Override
	public ArrayList<CustomerTransportArticle> loadAll(long parentID) throws ServerArchipelException {
		ArrayList<CustomerTransportArticle> articles = select("select " + FIELDS + " from CUSTOMERTRANSPORTARTICLE where CUSTOMER_ID = ? "
				+ "order by CUSTOMERTRANSPORTARTICLE_ID", parentID);
		// The articles are loaded only after select has closed its result set and statement, so
		// each load runs on its own statement.
		for (CustomerTransportArticle article : articles)
			loadInfoOf(article.getTransportArticle());
		return articles;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerTransportArticle> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerTransportArticle> result = new ArrayList<CustomerTransportArticle>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerTransportArticle o = new CustomerTransportArticle();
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
}
