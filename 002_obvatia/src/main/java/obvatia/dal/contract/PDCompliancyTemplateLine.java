/*
 * Persists the lines of a compliancy template, one row per template and contract attribute holding
 * an integer rule, with the template as parent ID in PDPOChild. A line has no ID of its own:
 * create, readDataIntoObject and the key bindings all use the attribute's ID, and no user or
 * timestamp column is written. Lines are read only in bulk, through getCollection by criteria or
 * loadAll by template, which also loads each attribute; loadInfo refuses single loads.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.bl.contract.ContractAttribute;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.SqlHelper;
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
 * Delegate of the lines of a compliancy template (COMPLIANCYTEMPLATELINE): per contract attribute
 * the rule that the template suggests. A line is known by its template and attribute; its ID is
 * the ID of the attribute.
 */
@Repository
public class PDCompliancyTemplateLine extends PDPOChild<CompliancyTemplateLine> implements IPDCompliancyTemplateLine {

	/**
	 * Column order shared by the insert and by readDataIntoObject: attribute, template, rule.
	 */
	private static final String FIELDS = "CONTRACTATTRIBUTE_ID,COMPLIANCYTEMPLATE_ID,COMPLIANCYRULE";

	/**
	 * The update sets the rule keyed by attribute and template; the delete uses the same key
	 * order.
	 */
	public PDCompliancyTemplateLine() {
		super("insert into COMPLIANCYTEMPLATELINE (" + FIELDS + ") values (" + getParams(3) + ")",
				"update COMPLIANCYTEMPLATELINE set COMPLIANCYRULE = ? where CONTRACTATTRIBUTE_ID = ? and COMPLIANCYTEMPLATE_ID = ?",
				"delete from COMPLIANCYTEMPLATELINE where CONTRACTATTRIBUTE_ID = ? and COMPLIANCYTEMPLATE_ID = ?");
		TABLENAME = "COMPLIANCYTEMPLATELINE";
		TABLE_FIELDS = FIELDS;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CompliancyTemplateLine o, long sysUserID) throws Exception {
		// The attribute must be set, or a NullPointerException follows; the line's ID is set from
		// it only after execute, so a failed insert leaves the ID unchanged.
		stmt.setLong(1, o.getContractAttribute().getID());
		stmt.setLong(2, parentID);
		stmt.setInt(3, o.getCompliancyRule());
		stmt.execute();
		o.setID(o.getContractAttribute().getID());
		return o.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CompliancyTemplateLine o, long sysUserID) throws Exception {
		stmt.setInt(1, o.getCompliancyRule());
		stmt.setLong(2, o.getContractAttribute().getID());
		stmt.setLong(3, parentID);
		// Zero rows means this template has no line for this attribute.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** a line is loaded with its template (loadAll) */
	@Override
	public void loadInfo(PreparedStatement stmt, CompliancyTemplateLine o) throws Exception {
		throw new UnsupportedOperationException("PDCompliancyTemplateLine loads its lines only by template (loadAll)");
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CompliancyTemplateLine o, int idx) throws SQLException {
		// Both related objects carry only their IDs; loadAll fills in the attribute afterwards.
		ContractAttribute ca = new ContractAttribute();
		ca.setID(rs.getLong(idx++));
		o.setID(ca.getID());
		o.setContractAttribute(ca);
		o.setCompliancyTemplate(new CompliancyTemplate(rs.getLong(idx++)));
		o.setCompliancyRule(rs.getInt(idx++));
		return idx;
	}

	@Override
	public ArrayList<CompliancyTemplateLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Rows sort by template, then attribute; attributes stay ID-only here, unlike loadAll. On
		// a handled failure the list holds the rows read so far.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CompliancyTemplateLine> result = new ArrayList<CompliancyTemplateLine>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from COMPLIANCYTEMPLATELINE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by COMPLIANCYTEMPLATE_ID, CONTRACTATTRIBUTE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CompliancyTemplateLine o = new CompliancyTemplateLine();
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
	public ArrayList<CompliancyTemplateLine> loadAll(long compliancyTemplateID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CompliancyTemplateLine> result = new ArrayList<CompliancyTemplateLine>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from COMPLIANCYTEMPLATELINE"
					+ " where COMPLIANCYTEMPLATE_ID = ? order by CONTRACTATTRIBUTE_ID");
			stmt.setLong(1, compliancyTemplateID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CompliancyTemplateLine o = new CompliancyTemplateLine();
				readDataIntoObject(rs, o, 1);
				// genericLoadInfo is called for each line's attribute, which readDataIntoObject
				// left with only its ID; a failure there ends the loop and returns the lines read
				// so far.
				genericLoadInfo(o.getContractAttribute());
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
	public boolean getNonContractSuggestedRulesForTemplate(long templateID) throws ServerArchipelException {
		// whether the template has a rule other than suggested (0) or not in the contract (999): one a user group maintains
		return SqlHelper.value("select 1 from COMPLIANCYTEMPLATELINE where COMPLIANCYTEMPLATE_ID = ? and COMPLIANCYRULE not in (0, 999)", templateID) != null;
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, CompliancyTemplateLine o) throws SQLException {
		// Attribute before template, the order of the delete's WHERE.
		stmt.setLong(1, o.getContractAttribute().getID());
		stmt.setLong(2, parentID);
		if (stmt.executeUpdate() < 1) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		CompliancyTemplate template = ((CompliancyTemplateLine) po).getCompliancyTemplate();
		// Without a template the parent ID is -1.
		return template == null ? -1 : template.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		CompliancyTemplateLine line = (CompliancyTemplateLine) po;
		// With no line or attribute the message is only the class name.
		return "CompliancyTemplateLine " + (line == null || line.getContractAttribute() == null ? "" : line.getContractAttribute().getInternalName());
	}
}
