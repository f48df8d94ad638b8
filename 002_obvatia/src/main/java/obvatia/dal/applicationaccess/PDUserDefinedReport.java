package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UserDefinedReport;
import obvatia.dal.PDSimpleTable;
import obvatia.dal.SqlHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the reports that users add (table USERDEFINEDREPORT): description, report file and
 * whether it may be an invoice appendix, listed by description. The user groups that may run a report
 * stand in USERGROUPPERUSERDEFINEDRPT.
 */
@Repository
public class PDUserDefinedReport extends PDSimpleTable<UserDefinedReport> implements IPDUserDefinedReport {

	public PDUserDefinedReport() {
		super("USERDEFINEDREPORT", "DESCRIPTION", "DESCRIPTION", "RPTFILENAME", "USEASINVOICEAPPENDIX");
	}

	@Override
	protected UserDefinedReport newObject() {
		return new UserDefinedReport();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, UserDefinedReport o) throws SQLException {
		stmt.setString(idx++, o.getDescription());
		stmt.setString(idx++, o.getRptFileName());
		stmt.setString(idx++, o.isUseAsInvoiceAppendix() ? "Y" : "N");
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, UserDefinedReport o) throws SQLException {
		o.setDescription(rs.getString(idx++));
		o.setRptFileName(rs.getString(idx++));
		o.setUseAsInvoiceAppendix("Y".equals(rs.getString(idx++)));
		return idx;
	}

	/** the condition "usergroup" (the ID of a user group) keeps the reports that the group may run */
	@Override
	public ArrayList<UserDefinedReport> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		SelectionCriteria.ConditionObject userGroup = sc == null ? null : sc.getAndRemoveCondition("usergroup");
		ArrayList<UserDefinedReport> reports = super.getCollection(sc);
		if (userGroup != null) {
			ArrayList<Long> allowed = SqlHelper.longs("select USERDEFINEDREPORT_ID from USERGROUPPERUSERDEFINEDRPT where USERGROUP_ID = ?", userGroup.value);
			reports.removeIf(report -> !allowed.contains(report.getID()));
		}
		return reports;
	}
}
