package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.SortingColor;
import obvatia.bl.scan.CustomerProcessList;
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
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerProcessList (CUSTOMERPROCESSLIST).
 */
@Repository
public class PDCustomerProcessList extends PersistenceDelegate<CustomerProcessList> implements IPDCustomerProcessList {

	private static final String FIELDS = "CUSTOMERPROCESSLIST_ID";

	public PDCustomerProcessList() {
		CREATE = "insert into CUSTOMERPROCESSLIST (" + FIELDS + ") values (" + getParams(1) + ")";
		REMOVE = "delete from CUSTOMERPROCESSLIST where CUSTOMERPROCESSLIST_ID = ?";
		TABLENAME = "CUSTOMERPROCESSLIST";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERPROCESSLIST where CUSTOMERPROCESSLIST_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, CustomerProcessList o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("not written yet: the table and CustomerProcessList do not match");
	}

	@Override
	public void store(PreparedStatement stmt, CustomerProcessList o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("not written yet: the table and CustomerProcessList do not match");
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerProcessList o, long sysUserID) throws SQLException {
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerProcessList o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, CustomerProcessList o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		return idx;
	}

	@Override
	public ArrayList<CustomerProcessList> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerProcessList> result = new ArrayList<CustomerProcessList>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERPROCESSLIST"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERPROCESSLIST_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerProcessList o = new CustomerProcessList();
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
	private ArrayList<CustomerProcessList> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerProcessList> result = new ArrayList<CustomerProcessList>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerProcessList o = new CustomerProcessList();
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
	public SortingColor getSortingColorOfBJC(long bjcID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void deleteCPLForBatchJobContent(long bjcID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public boolean existsAnotherCPL(long departmentID, long bjcID, long cpldID, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<SortingColor> getUsedSortingColors() throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public boolean existsColorPerWorkstation(PersistentObject po, boolean bCreateOrStore) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public CustomerProcessList getCustomerProcessList(long depID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
