/*
 * Stores workflows in WORKFLOW and keeps their descriptions in WORKFLOW_DESC through a description
 * helper. It writes the ID, code, user and timestamp, and it also reads the display sequence and
 * the active flag. After a workflow is created or stored, its steps and user groups are saved
 * through the injected step and user-group delegates, and rows flagged as deleted are skipped. The
 * read paths loadInfo, getCollection and select map each row with readDataIntoObject and then load
 * that workflow's descriptions. getWorkflowForWizardMenu builds a workflow that holds only its
 * active steps, in sequence-number order.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.applicationaccess.Workflow;
import obvatia.bl.applicationaccess.WorkflowStep;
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
 * Delegate of Workflow (WORKFLOW).
 */
@Repository
public class PDWorkflow extends PersistenceDelegate<Workflow> implements IPDWorkflow {

	/**
	 * These are the written columns in the order CREATE expects; DISPLAYSEQUENCE and ACTIVE are
	 * read through READ_FIELDS, but neither create nor store writes them.
	 */
	private static final String FIELDS = "WORKFLOW_ID,CODE,SYSTEMUSER_ID,TIMESTAMP";

	/** the columns read into a workflow: FIELDS, then its place on the wizard toolbar and whether it is active */
	private static final String READ_FIELDS = FIELDS + ",DISPLAYSEQUENCE,ACTIVE";

	/**
	 * Saves a workflow's steps after it is stored, and supplies them to getWorkflowForWizardMenu.
	 */
	@Autowired
	private IPDWorkflowStep pdWorkflowStep;

	/**
	 * Loads and saves the user groups linked to a workflow.
	 */
	@Autowired
	private IPDUserGroupPerWorkflow pdUserGroupPerWorkflow;

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDWorkflow(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		// Four placeholders: the ID first, then the three columns that bindValues fills.
		CREATE = "insert into WORKFLOW (" + FIELDS + ") values (" + getParams(4) + ")";
		// bindValues fills the first three placeholders, and store binds the workflow ID as the
		// fourth.
		STORE = "update WORKFLOW set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKFLOW_ID = ?";
		REMOVE = "delete from WORKFLOW where WORKFLOW_ID = ?";
		TABLENAME = "WORKFLOW";
		TABLE_FIELDS = READ_FIELDS;
		LOAD = "select " + READ_FIELDS + " from WORKFLOW where WORKFLOW_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKFLOW where WORKFLOW_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Runs after injection, so the helper knows its table before any description is read or
		// written.
		pdDescr.initialize("WORKFLOW_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, Workflow o, long sysUserID) throws Exception {
		// The ID is taken before the insert and set on the object, so the descriptions stored
		// after execute can key on it.
		long id = getTableNextID(Transaction.getConnection(), "WORKFLOW");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Binds CODE, SYSTEMUSER_ID and TIMESTAMP at indexes 2 to 4, which fills all four
		// placeholders of CREATE.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Workflow o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero rows updated means the workflow ID no longer exists, which is reported as
		// NO_DATA_FOUND; descriptions are stored only once the row is known to be there.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, Workflow o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Workflow o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row raises NO_DATA_FOUND instead of leaving the object half filled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** the user groups that run the workflow */
	@Override
	public void loadDetails(Workflow o) throws ServerArchipelException {
		o.setUserGroups(pdUserGroupPerWorkflow.loadAll(o.getID()));
	}

	@Override
	protected void actionsAfterCreatePO(Workflow o) throws ServerArchipelException {
		// A new workflow's steps and user groups are saved the same way as on store.
		actionsAfterStorePO(o);
	}

	/** the steps and user groups that the workflow's form added or changed are stored with it, as their flags say */
	@Override
	protected void actionsAfterStorePO(Workflow o) throws ServerArchipelException {
		pdWorkflowStep.storeAll(o.getID(), notDeleted(o.getWorkflowSteps()));
		pdUserGroupPerWorkflow.storeAll(o.getID(), notDeleted(o.getUserGroups()));
	}

	/** @return the rows but those flagged 'D': their grids delete a row at once (deleteRecord) */
	private static <T extends IPOChild> ArrayList<T> notDeleted(ArrayList<T> rows) {
		ArrayList<T> result = new ArrayList<T>();
		if (rows != null)
			for (T row : rows)
				if (row.getDbFlag() != 'D')
					result.add(row);
		return result;
	}

	/** reads the columns of READ_FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, Workflow o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		o.setDisplaySequence(rs.getInt(idx++));
		// Any value other than "N", including NULL, reads as active.
		o.setActive(!"N".equals(rs.getString(idx++)));
		return idx;
	}

	@Override
	public ArrayList<Workflow> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Workflow> result = new ArrayList<Workflow>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + READ_FIELDS + " from WORKFLOW"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WORKFLOW_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Workflow o = new Workflow();
				readDataIntoObject(rs, o, 1);
				// Descriptions are loaded per row, once the row's ID has been read.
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects READ_FIELDS, with the parameters */
	private ArrayList<Workflow> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Workflow> result = new ArrayList<Workflow>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind in order from placeholder 1, so they must match the ? marks of
				// the statement one to one.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Workflow o = new Workflow();
				readDataIntoObject(rs, o, 1);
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
	public ArrayList<Workflow> getAllWorkflowsForToolbar(long businessUnitID, long userGroupID) throws ServerArchipelException {
		// Selects only active workflows that belong to the given business unit or to none and that
		// are linked to the user group, ordered for the toolbar; businessUnitID binds the first ?
		// and userGroupID the second.
		return select("select " + READ_FIELDS + " from WORKFLOW where ACTIVE = 'Y' and (BUSINESSUNIT_ID is null or BUSINESSUNIT_ID = ?)"
				+ " and exists (select 1 from USERGROUPPERWORKFLOW U where U.WORKFLOW_ID = WORKFLOW.WORKFLOW_ID and U.USERGROUP_ID = ?)"
				+ " order by DISPLAYSEQUENCE", businessUnitID, userGroupID);
	}

	@Override
	public int getMaxDisplaySequenceForWorkflow() throws ServerArchipelException {
		// NVL turns the max of an empty table into 0; the null check and the Number cast cover
		// whatever value and numeric type selectOneColumnGeneric hands back.
		Object max = selectOneColumnGeneric("select NVL(max(DISPLAYSEQUENCE), 0) from WORKFLOW");
		return max == null ? 0 : ((Number) max).intValue();
	}

	@Override
	public Workflow getWorkflowForWizardMenu(long workflowID) throws ServerArchipelException {
		Workflow workflow = new Workflow();
		workflow.setID(workflowID);
		// Fills the code, the flags and the descriptions through the superclass's loadInfo before
		// the steps are added.
		loadInfo(workflow);
		// the active steps, in their order
		ArrayList<Long> activeIDs = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select WORKFLOWSTEP_ID from WORKFLOWSTEP where WORKFLOW_ID = ? and ACTIVE = 'Y' order by SEQUENCENUMBER");
			stmt.setLong(1, workflowID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				activeIDs.add(rs.getLong(1));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		ArrayList<WorkflowStep> activeSteps = new ArrayList<WorkflowStep>();
		ArrayList<WorkflowStep> steps = pdWorkflowStep.loadAll(workflowID);
		// Walks the active IDs in sequence order and picks the matching loaded step, so inactive
		// steps drop out; for example, active IDs [4, 9] taken from steps 4, 6 and 9 give steps 4
		// and 9 in that order.
		for (Long id : activeIDs) {
			for (WorkflowStep step : steps) {
				if (step.getID() == id) {
					activeSteps.add(step);
				}
			}
		}
		// The workflow gets only the active steps, not the full list that loadAll returned.
		workflow.setWorkflowSteps(activeSteps);
		return workflow;
	}
}
