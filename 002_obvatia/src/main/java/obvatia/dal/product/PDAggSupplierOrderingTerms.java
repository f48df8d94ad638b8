package obvatia.dal.product;

import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.DTOSupplierOrderingTerm;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of AggSupplierOrderingTerms (AGGSUPPLIERORDERINGTERMS).
 */
@Repository
public class PDAggSupplierOrderingTerms extends PersistenceDelegate<AggSupplierOrderingTerms> implements IPDAggSupplierOrderingTerms {

	private static final String FIELDS = "SUPPLIERORDERINGTERMS_ID,STARTDATE";

	public PDAggSupplierOrderingTerms() {
		CREATE = "insert into AGGSUPPLIERORDERINGTERMS (" + FIELDS + ") values (" + getParams(2) + ")";
		STORE = "update AGGSUPPLIERORDERINGTERMS set STARTDATE = ? where SUPPLIERORDERINGTERMS_ID = ?";
		REMOVE = "delete from AGGSUPPLIERORDERINGTERMS where SUPPLIERORDERINGTERMS_ID = ?";
		TABLENAME = "AGGSUPPLIERORDERINGTERMS";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from AGGSUPPLIERORDERINGTERMS where SUPPLIERORDERINGTERMS_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, AggSupplierOrderingTerms o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "AGGSUPPLIERORDERINGTERMS");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, AggSupplierOrderingTerms o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, AggSupplierOrderingTerms o, long sysUserID) throws SQLException {
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AggSupplierOrderingTerms o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, AggSupplierOrderingTerms o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<AggSupplierOrderingTerms> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AggSupplierOrderingTerms> result = new ArrayList<AggSupplierOrderingTerms>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from AGGSUPPLIERORDERINGTERMS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SUPPLIERORDERINGTERMS_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AggSupplierOrderingTerms o = new AggSupplierOrderingTerms(0);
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
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<AggSupplierOrderingTerms> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AggSupplierOrderingTerms> result = new ArrayList<AggSupplierOrderingTerms>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AggSupplierOrderingTerms o = new AggSupplierOrderingTerms(0);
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
	public ArrayList<DTOSupplierOrderingTerm> getSupplierModelOrderingTermsForPurchaseRequisition(long stockroomID, long supplierID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<DTOSupplierOrderingTerm> getSupplierProductOrderingTermsForPurchaseRequisition(long stockroomID, long supplierID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<DTOSupplierOrderingTerm> getSupplierProductSizeOrderingTermsForPurchaseRequisition(long stockroomID, long supplierID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int getTransportChargePercentage(long supplierOrderingTermsID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
