package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientRentAdjustmentView;
import obvatia.bl.pwb.ResidentialRent;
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

import org.springframework.stereotype.Repository;

/**
 * Delegate of ResidentialRent (RESIDENTIALRENT).
 */
@Repository
public class PDResidentialRent extends PersistenceDelegate<ResidentialRent> implements IPDResidentialRent {

	private static final String FIELDS = "RESIDENTIALRENT_ID";

	public PDResidentialRent() {
		CREATE = "insert into RESIDENTIALRENT (" + FIELDS + ") values (" + getParams(1) + ")";
		REMOVE = "delete from RESIDENTIALRENT where RESIDENTIALRENT_ID = ?";
		TABLENAME = "RESIDENTIALRENT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from RESIDENTIALRENT where RESIDENTIALRENT_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ResidentialRent o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("not written yet: the table and ResidentialRent do not match");
	}

	@Override
	public void store(PreparedStatement stmt, ResidentialRent o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("not written yet: the table and ResidentialRent do not match");
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ResidentialRent o, long sysUserID) throws SQLException {
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ResidentialRent o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ResidentialRent o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		return idx;
	}

	@Override
	public ArrayList<ResidentialRent> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ResidentialRent> result = new ArrayList<ResidentialRent>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from RESIDENTIALRENT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by RESIDENTIALRENT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ResidentialRent o = new ResidentialRent();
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
	private ArrayList<ResidentialRent> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ResidentialRent> result = new ArrayList<ResidentialRent>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ResidentialRent o = new ResidentialRent();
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
	public boolean hasResidentialRent(long customerID, long productID, long sizeID, long fmID, boolean arg4) throws ServerArchipelException {
		// a rent of the product (and size and finishing method, when given) for the customer, running today
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select 1 from RESIDENTIALRENT where CUSTOMER_ID = ? and PRODUCT_ID = ? and (? <= 0 or SIZEDEFINITION_ID = ?) and (? <= 0 or FINISHINGMETHOD_ID = ?) "
					+ "and nvl(STARTDATE, sysdate) <= sysdate and (ENDDATE is null or ENDDATE >= trunc(sysdate))");
			stmt.setObject(1, customerID);
			stmt.setObject(2, productID);
			stmt.setObject(3, sizeID);
			stmt.setObject(4, sizeID);
			stmt.setObject(5, fmID);
			stmt.setObject(6, fmID);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList loadResidentialRentFinMethodsForProductAndSize(long customerID, Date arg1, long productID, long sizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<ClientRentAdjustmentView> loadResidentialRentForNewClient(long customerID, Date arg1) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList loadResidentialRentProducts(long customerID, Date arg1) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList loadResidentialRentSizeDefinitionsForProduct(long customerID, Date arg1, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Object updateResidentialRentBU(long arg0, long arg1, long arg2) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
