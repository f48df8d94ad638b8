/*
 * Stores the steps of a workflow in WORKFLOWSTEP as children keyed by their workflow's ID, with
 * their descriptions in WORKFLOWSTEP_DESC through a description helper. create and store bind the
 * ID and the parent ahead of the shared bindValues columns, then write the descriptions. Each read
 * path maps a row with readDataIntoObject and then loads that step's descriptions. loadAll returns
 * a workflow's steps in SEQUENCENUMBER order.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workflow;
import obvatia.bl.applicationaccess.WorkflowStep;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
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
 * Delegate of WorkflowStep (WORKFLOWSTEP).
 */
@Repository
public class PDWorkflowStep extends PDPOChild<WorkflowStep> implements IPDWorkflowStep {

	private static final String FIELDS = "WORKFLOWSTEP_ID,WORKFLOW_ID,STEPTYPE,ACTIVE,SEQUENCENUMBER,SYSTEMUSER_ID,TIMESTAMP";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDWorkflowStep(DescriptionObjectPDHelper pdDescriptionObject) {
		// Seven placeholders for create: the ID, the workflow ID, then the five columns of
		// bindValues; store binds those five first and the step ID sixth.
		super("insert into WORKFLOWSTEP (" + FIELDS + ") values (" + getParams(7) + ")",
				"update WORKFLOWSTEP set STEPTYPE = ?, ACTIVE = ?, SEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKFLOWSTEP_ID = ?",
				"delete from WORKFLOWSTEP where WORKFLOWSTEP_ID = ?");
		TABLENAME = "WORKFLOWSTEP";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WORKFLOWSTEP where WORKFLOWSTEP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKFLOWSTEP where WORKFLOWSTEP_ID = ? for update";
		this.pdDescr = pdDescriptionObject;
	}

	@PostConstruct
	public void initialize() {
		// Runs after injection, so the helper knows its table before any description is read or
		// written.
		pdDescr.initialize("WORKFLOWSTEP_DESC");
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, WorkflowStep o, long sysUserID) throws Exception {
		// The new ID is set on the step before the insert, so the descriptions stored afterwards
		// key on it.
		long id = getTableNextID(Transaction.getConnection(), "WORKFLOWSTEP");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The parent column is bound only on create; the update statement never moves a step to
		// another workflow.
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, WorkflowStep o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No row updated means the step ID is gone; this raises NO_DATA_FOUND, and the step's
		// descriptions are not written.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WorkflowStep o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getStepType());
		// ACTIVE is written as Y or N, which matches the "Y" test in readDataIntoObject.
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setShort(idx++, o.getSequenceNumber());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WorkflowStep o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, WorkflowStep o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The workflow is an object that holds only its ID, not a loaded workflow.
		o.setWorkflow(new Workflow(rs.getLong(idx++)));
		o.setStepType(rs.getInt(idx++));
		// Only "Y" reads as active; NULL or any other value is inactive.
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setSequenceNumber(rs.getShort(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Expects the step to hold its workflow, since the parent ID is taken from that object.
		return ((WorkflowStep) po).getWorkflow().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "WorkflowStep " + po.getID();
	}

	@Override
	public ArrayList<WorkflowStep> loadAll(long parentID) throws ServerArchipelException {
		// Sequence-number order is the same order that getWorkflowForWizardMenu keeps for the
		// active steps.
		return select("select " + FIELDS + " from WORKFLOWSTEP where WORKFLOW_ID = ? order by SEQUENCENUMBER", parentID);
	}

	@Override
	public ArrayList<WorkflowStep> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkflowStep> result = new ArrayList<WorkflowStep>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WORKFLOWSTEP"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WORKFLOWSTEP_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkflowStep o = new WorkflowStep();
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<WorkflowStep> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkflowStep> result = new ArrayList<WorkflowStep>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// setObject binds each parameter by its Java type, in the order of the ? marks,
				// starting at 1.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkflowStep o = new WorkflowStep();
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
}
