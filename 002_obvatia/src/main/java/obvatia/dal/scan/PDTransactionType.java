/*
 * Maps TransactionType objects to rows of TRANSACTIONTYPE, and their texts in each language to
 * TRANSACTIONTYPE_DESC through the DescriptionObjectPDHelper. The constructor fills the inherited
 * statement strings. create, store and loadInfo each get a prepared statement and bind or read it
 * in the column order of FIELDS. Every write in create and store also stores the descriptions, and
 * every read in loadInfo and select loads them, so a transaction type comes with all its
 * languages. Spring calls initialize after construction to point the helper at its description
 * table.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.TransactionType;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.annotation.PostConstruct;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The TransactionType rows of the TRANSACTIONTYPE table.
 */
@Repository
public class PDTransactionType extends PersistenceDelegate<TransactionType> implements IPDTransactionType {
	/**
	 * The order of these columns is the order of the insert parameters and of readDataIntoObject;
	 * changing one means changing both.
	 */
	private static final String FIELDS = "transactiontype_id, factorydescription, legacycode, systemuser_id, timestamp";

	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDTransactionType(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		TABLENAME = "TRANSACTIONTYPE";
		TABLENAME_ID = "TRANSACTIONTYPE_ID";
		TABLE_FIELDS = FIELDS;
		// Five placeholders, the ID first: create binds it at 1 and bind fills 2 to 5. STORE puts
		// the ID last, at the index that bind returns.
		CREATE = "insert into TRANSACTIONTYPE (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update TRANSACTIONTYPE set factorydescription = ?, legacycode = ?, systemuser_id = ?, timestamp = ? where transactiontype_id = ?";
		LOAD = "select " + FIELDS + " from TRANSACTIONTYPE where transactiontype_id = ?";
		REMOVE = "delete from TRANSACTIONTYPE where transactiontype_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from TRANSACTIONTYPE where transactiontype_id = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Runs once after Spring has injected the helper. It must run before any description is
		// read or stored.
		pdDescriptionObject.initialize("TRANSACTIONTYPE_DESC");
	}

	/** sets the descriptions of the object in all languages */
	private void loadDescriptions(TransactionType obj) throws ServerArchipelException {
		try {
			// The descriptions are keyed by the object's ID, so readDataIntoObject must already
			// have set it.
			obj.setAllDescriptions(pdDescriptionObject.loadDescriptions(obj.getID()));
		} catch (SQLException e) {
			// A failure while reading descriptions goes to the server exception handler instead of
			// leaving as an SQLException.
			ExceptionHandlerServer.handle(e);
		}
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, TransactionType obj, long sysUserID) throws SQLException {
		// Called from create, idx starts at 2 and the method returns 6. Called from store, it
		// starts at 1 and returns 5, which is where the where-clause ID goes.
		stmt.setString(idx++, obj.getFactoryDescription());
		stmt.setString(idx++, obj.getLegacyCode());
		stmt.setLong(idx++, sysUserID);
		// The change time is the time of this write, not a value taken from the object.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, TransactionType obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setFactoryDescription(rs.getString(idx++));
		obj.setLegacyCode(rs.getString(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, TransactionType obj, long sysUserID) throws Exception {
		// The ID is drawn before the insert and set on the object, so the descriptions below can
		// be stored under it.
		long id = getTableNextID(Transaction.getConnection(), "TRANSACTIONTYPE");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		pdDescriptionObject.storeDescriptions(id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, TransactionType obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// An update that changes no row means the ID is unknown. It is reported as NO_DATA_FOUND,
		// and the descriptions are then not stored.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		pdDescriptionObject.storeDescriptions(obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TransactionType obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
			loadDescriptions(obj);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<TransactionType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A noCleanUp condition switches to the filtered query. It is removed from the criteria
		// before getSQLWhere runs, so it is not turned into a column condition.
		SelectionCriteria.ConditionObject noCleanUp = sc == null ? null : sc.getConditionForField("noCleanUp");
		if (noCleanUp == null)
			return select("select " + FIELDS + " from TRANSACTIONTYPE where 0 = 0", sc);
		// the types that the plant of the session keeps no scan clean-up for yet, which a new clean-up line offers
		sc.removeCondition(noCleanUp);
		// The plant ID fills the one placeholder of the subquery as parameter 1. select binds the
		// criteria after it.
		return select("select " + FIELDS + " from TRANSACTIONTYPE where not exists (select 1 from CLEANUPSCANCONFIGURATION C "
				+ "where C.TRANSACTIONTYPE_ID = TRANSACTIONTYPE.TRANSACTIONTYPE_ID and C.PLANT_ID = ?)", sc,
				getSession().getCurrentBusinessUnit().getPlant().getID());
	}

	/** the rows of a statement that selects FIELDS with the parameters, narrowed by the selection criteria */
	private ArrayList<TransactionType> select(String sql, SelectionCriteria sc, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// Both base statements already end in a where clause ("where 0 = 0" or the not-exists
			// one), so criteria are appended with "and".
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by transactiontype_id");
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			if (sqlWhere != null)
				doBindVariables(parameters.length + 1, stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<TransactionType> result = new ArrayList<TransactionType>();
			while (rs.next()) {
				TransactionType obj = new TransactionType();
				readDataIntoObject(rs, obj, 1);
				// Each row costs one more query for its descriptions.
				loadDescriptions(obj);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Reached only when the handler returns instead of throwing. The caller then gets
			// null, not an empty list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "TRANSACTIONTYPE.TRANSACTIONTYPE_ID";
		if (property.equals("factoryDescription"))
			return "TRANSACTIONTYPE.FACTORYDESCRIPTION";
		if (property.equals("legacyCode"))
			return "TRANSACTIONTYPE.LEGACYCODE";
		// An unknown property is passed through unchanged and used as a column name.
		return property;
	}
}
