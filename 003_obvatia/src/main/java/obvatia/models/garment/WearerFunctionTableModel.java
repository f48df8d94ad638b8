/*
 * Maps each WearerFunction row onto fifteen columns, with headers from the WearerFunction_Res
 * bundle. The name, class, value and property switches share indexes 0 to 14, so adding a column
 * means adding a case to each of them and raising the count. Three columns show the code of a
 * referenced grade or label layout and are blank when that reference is absent. The system user
 * column is turned from an ID into a name through the application server proxy whenever it is
 * read.
 */
package obvatia.models.garment;

import obvatia.bl.garment.WearerFunction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of WearerFunction rows: allow ordering via web, allow ordering via web mode, code,
 * export gd code, description, default dispense credit, special minimum grade code, special
 * maximum grade code, code label layout code, ean number, initial wearer budget, annual wearer
 * budget, add annual budget, system user, timestamp.
 */
public class WearerFunctionTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WearerFunction_Res");

	@Override
	public int getColumnCount() {
		// This count equals the last case index, 14, plus one.
		return 15;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colAllowOrderingViaWeb");
		case 1:
			return res.getString("colAllowOrderingViaWebMode");
		case 2:
			return res.getString("colCode");
		case 3:
			return res.getString("colExportGDCode");
		case 4:
			return res.getString("colDescription");
		case 5:
			return res.getString("colDefaultDispenseCredit");
		case 6:
			return res.getString("colSpecialMinimumGradeCode");
		case 7:
			return res.getString("colSpecialMaximumGradeCode");
		case 8:
			return res.getString("colCodeLabelLayoutCode");
		case 9:
			return res.getString("colEANNumber");
		case 10:
			return res.getString("colInitialWearerBudget");
		case 11:
			return res.getString("colAnnualWearerBudget");
		case 12:
			return res.getString("colAddAnnualBudget");
		case 13:
			return res.getString("colSystemUser");
		case 14:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// The two web ordering columns are Integer rather than Boolean, so a default table shows
		// them as numbers. The EAN number and the budget columns 10 to 12 are Integer as well.
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return Integer.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return Integer.class;
		case 6:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return String.class;
		case 9:
			return Integer.class;
		case 10:
			return Integer.class;
		case 11:
			return Integer.class;
		case 12:
			return Integer.class;
		case 13:
			return String.class;
		case 14:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Any row that is not a WearerFunction, null included, gives an empty cell.
		if (!(getObjectAt(row) instanceof WearerFunction)) {
			return null;
		}
		WearerFunction wearerFunction = (WearerFunction) getObjectAt(row);
		switch (col) {
		case 0:
			return wearerFunction.getAllowOrderingViaWeb();
		case 1:
			return wearerFunction.getAllowOrderingViaWebMode();
		case 2:
			return wearerFunction.getCode();
		case 3:
			return wearerFunction.getExportGDCode();
		case 4:
			return wearerFunction.getDescription();
		case 5:
			return wearerFunction.getDefaultDispenseCredit();
		case 6:
			// Special minimum grade, special maximum grade and code label layout each show their
			// code, or an empty cell when the reference is not set.
			return wearerFunction.getSpecialMinimumGrade() == null
					? null : wearerFunction.getSpecialMinimumGrade().getCode();
		case 7:
			return wearerFunction.getSpecialMaximumGrade() == null
					? null : wearerFunction.getSpecialMaximumGrade().getCode();
		case 8:
			return wearerFunction.getCodeLabelLayout() == null
					? null : wearerFunction.getCodeLabelLayout().getCode();
		case 9:
			return wearerFunction.getEANNumber();
		case 10:
			return wearerFunction.getInitialWearerBudget();
		case 11:
			return wearerFunction.getAnnualWearerBudget();
		case 12:
			return wearerFunction.getAddAnnualBudget();
		case 13:
			// The row holds only the system user ID, so the name is looked up on every read.
			return ProxyAppServer.getInstance().getSysUserName(wearerFunction.getSystemUserID());
		case 14:
			return wearerFunction.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "allowOrderingViaWeb";
		case 1:
			return "allowOrderingViaWebMode";
		case 2:
			return "code";
		case 3:
			return "exportGDCode";
		case 4:
			return "description";
		case 5:
			return "defaultDispenseCredit";
		case 6:
			return "specialMinimumGrade.code";
		case 7:
			return "specialMaximumGrade.code";
		case 8:
			return "codeLabelLayout.code";
		case 9:
			return "eANNumber";
		case 10:
			return "initialWearerBudget";
		case 11:
			return "annualWearerBudget";
		case 12:
			return "addAnnualBudget";
		default:
			return null;
		}
	}
}
