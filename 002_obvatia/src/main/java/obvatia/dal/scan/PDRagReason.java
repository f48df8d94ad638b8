/*
 * Maps rag reasons to RAGREASON rows and their per-language descriptions to RAGREASON_DESC through
 * a DescriptionObjectPDHelper. The helper is set to its table after construction. Its descriptions
 * are written after each insert or update of the row and read after each load. getCollection turns
 * three special selection conditions (dialog, customer, no descriptions) into extra SQL or into
 * skipped description loads, and passes the rest to the column where clause.
 * getRagReasonForImportShuttleProcess picks, through the private select, the lowest-ID reason
 * linked to the import shuttle dialog.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.RagReason;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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

import javax.annotation.PostConstruct;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of RagReason (RAGREASON), with its descriptions per language (RAGREASON_DESC).
 */
@Repository
public class PDRagReason extends PersistenceDelegate<RagReason> implements IPDRagReason {

	/**
	 * Ten columns in the order that bindValues and readDataIntoObject use; they hold no user or
	 * timestamp column.
	 */
	private static final String FIELDS = "RAGREASON_ID,CHARGERESIDUALINSURANCE,BYPASSCUSTOMERINSURANCE,CODE,ACTIVE,ALLOWREISSUE,CHARGERESIDUALVALUE,"
			+ "DEFAULTREASONUNDORECEIVEPO,ORCONTENTSITEMS,PROCESSLOSTITEMS";

	/**
	 * Reads and writes the descriptions; it works on RAGREASON_DESC once initialize has run.
	 */
	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDRagReason(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		// Ten parameters: the ID at 1, and bindValues fills 2 to 10.
		CREATE = "insert into RAGREASON (" + FIELDS + ") values (" + getParams(10) + ")";
		STORE = "update RAGREASON set CHARGERESIDUALINSURANCE = ?, BYPASSCUSTOMERINSURANCE = ?, CODE = ?, ACTIVE = ?, ALLOWREISSUE = ?, "
				+ "CHARGERESIDUALVALUE = ?, DEFAULTREASONUNDORECEIVEPO = ?, ORCONTENTSITEMS = ?, PROCESSLOSTITEMS = ? where RAGREASON_ID = ?";
		// The nine value columns come before the ID, so store binds them from 1 and puts the ID at
		// 10.
		REMOVE = "delete from RAGREASON where RAGREASON_ID = ?";
		TABLENAME = "RAGREASON";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from RAGREASON where RAGREASON_ID = ?";
	}

	/**
	 * Runs after construction and injection, before the delegate is used, and tells the helper
	 * which description table to use.
	 */
	@PostConstruct
	public void initialize() {
		pdDescr.initialize("RAGREASON_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, RagReason o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "RAGREASON");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// The descriptions are written after the row, under the new ID.
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, RagReason o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// Reached only when the update found the row; when it did not, the exception leaves the
		// descriptions unchanged.
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, RagReason o, long sysUserID) throws SQLException {
		// Numeric column; the other eight are Y or N flags.
		stmt.setInt(idx++, o.getChargeResidualInsurance());
		stmt.setString(idx++, o.isBypassCustomerInsurance() ? "Y" : "N");
		stmt.setString(idx++, o.getCode());
		// The array order must match the column order ACTIVE, ALLOWREISSUE, CHARGERESIDUALVALUE,
		// DEFAULTREASONUNDORECEIVEPO, ORCONTENTSITEMS, PROCESSLOSTITEMS.
		for (boolean flag : new boolean[] { o.isActive(), o.isAllowReIssue(), o.isChargeResidualValue(), o.isDefaultReasonUndoReceivePO(),
				o.isOrContentsItems(), o.isProcessLostItems() })
			stmt.setString(idx++, flag ? "Y" : "N");
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RagReason o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			// The descriptions are read by the ID just taken from the row.
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, RagReason o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setChargeResidualInsurance(rs.getInt(idx++));
		o.setBypassCustomerInsurance("Y".equals(rs.getString(idx++)));
		o.setCode(rs.getString(idx++));
		// ACTIVE is true unless it is N, while the other flags are true only for Y; so NULL reads
		// as active but not as any of the other flags.
		o.setActive(!"N".equals(rs.getString(idx++)));
		o.setAllowReIssue("Y".equals(rs.getString(idx++)));
		o.setChargeResidualValue("Y".equals(rs.getString(idx++)));
		o.setDefaultReasonUndoReceivePO("Y".equals(rs.getString(idx++)));
		o.setOrContentsItems("Y".equals(rs.getString(idx++)));
		o.setProcessLostItems("Y".equals(rs.getString(idx++)));
		return idx;
	}

	/**
	 * The rag reasons of the selection; besides the columns it may name the dialog that offers them (filterForDialog, its
	 * code) and a customer (customerRagReason, its ID) whose own rag reasons are listed with those of no customer; with
	 * doNotLoadDescriptions (JReturnToStock) they come without their descriptions.
	 */
	@Override
	public ArrayList<RagReason> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RagReason> result = new ArrayList<RagReason>();
		try {
			// Works on sc.makeCopy(), or on new empty criteria when sc is null, not on sc itself.
			SelectionCriteria columns = sc == null ? new SelectionCriteria() : sc.makeCopy();
			// The dialog, customer and description conditions are taken out before getSQLWhere, so
			// they do not become column conditions.
			SelectionCriteria.ConditionObject dialog = columns.getAndRemoveCondition("filterForDialog");
			SelectionCriteria.ConditionObject customer = columns.getAndRemoveCondition("customerRagReason");
			// Only whether this condition is present matters; its value is ignored.
			boolean loadDescriptions = columns.getAndRemoveCondition("doNotLoadDescriptions") == null;
			String sqlWhere = getSQLWhere(columns);
			// 1 = 1 keeps the where clause valid when there are no column conditions, so the
			// and-clauses below can always be appended.
			StringBuilder sql = new StringBuilder("select " + FIELDS + " from RAGREASON where " + (sqlWhere != null ? sqlWhere : "1 = 1"));
			if (dialog != null)
				sql.append(" and RAGREASON_ID in (select RD.RAGREASON_ID from RAGREASONDIALOGS RD join DIALOGS D on D.DIALOG_ID = RD.DIALOG_ID where D.CODE = ?)");
			// Keeps the reasons that no customer claims plus those of this customer; reasons
			// linked only to other customers are left out.
			if (customer != null)
				sql.append(" and (RAGREASON_ID not in (select RAGREASON_ID from CUSTOMERRAGREASON) "
						+ "or RAGREASON_ID in (select RAGREASON_ID from CUSTOMERRAGREASON where CUSTOMER_ID = ?))");
			stmt = Transaction.getConnection().prepareStatement(sql.append(" order by RAGREASON_ID").toString());
			if (sqlWhere != null)
				doBindVariables(stmt, columns);
			// Extra parameters follow those doBindVariables used. For example, with two column
			// conditions the dialog code goes to 3 and the customer to 4.
			int idx = columns.getNoOfConditionsUsedToBindVariables() + 1;
			if (dialog != null)
				stmt.setObject(idx++, dialog.value);
			if (customer != null)
				stmt.setObject(idx, customer.value);
			rs = stmt.executeQuery();
			while (rs.next()) {
				RagReason o = new RagReason();
				readDataIntoObject(rs, o, 1);
				// Each reason loaded this way costs one more description query.
				if (loadDescriptions)
					o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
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
	private ArrayList<RagReason> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RagReason> result = new ArrayList<RagReason>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				RagReason o = new RagReason();
				readDataIntoObject(rs, o, 1);
				// Unlike getCollection, select always loads the descriptions.
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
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
	public RagReason getRagReasonForImportShuttleProcess() throws ServerArchipelException {
		// the rag reason given to the dialog of the import shuttle process
		ArrayList<RagReason> result = select("select " + FIELDS + " from RAGREASON where RAGREASON_ID in (select RD.RAGREASON_ID from RAGREASONDIALOGS RD "
				+ "join DIALOGS D on D.DIALOG_ID = RD.DIALOG_ID where D.CODE = ?) order by RAGREASON_ID", "ImportShuttleProcessForm");
		// null when no reason is linked to the dialog; with several, the lowest ID, since the
		// query is ordered by RAGREASON_ID.
		return result.isEmpty() ? null : result.get(0);
	}
}
