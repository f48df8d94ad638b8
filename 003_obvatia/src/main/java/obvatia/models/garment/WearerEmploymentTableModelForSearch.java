package obvatia.models.garment;

import obvatia.bl.garment.WearerEmployment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ITableRowHelper;

import java.sql.Timestamp;
import java.util.Date;
import java.util.ArrayList;

/**
 * Search table of WearerEmployment rows. Each row holds the ID (hidden), the shown values and, hidden at its
 * end, the WearerEmployment itself, which getObjectAt hands back.
 */
public class WearerEmploymentTableModelForSearch extends ABSDefaultTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");

	public WearerEmploymentTableModelForSearch() {
		addColumn("COLUMN_0", "ID", Long.class, false, null);
		addColumn("COLUMN_1", res.getString("colSequenceNumber"), Integer.class, true, "sequenceNumber");
		addColumn("COLUMN_2", res.getString("colActualBudget"), Double.class, true, "actualBudget");
		addColumn("COLUMN_3", res.getString("colAnnualBudgetDueDate"), Date.class, true, "annualBudgetDueDate");
		addColumn("COLUMN_4", res.getString("colAnnualBudgetIncrease"), Double.class, true, "annualBudgetIncrease");
		addColumn("COLUMN_5", res.getString("colCardNumber"), String.class, true, "cardNumber");
		addColumn("COLUMN_6", res.getString("colDTODeptPerDistributionPointDescription"), String.class, true, "dTODeptPerDistributionPoint.description");
		addColumn("COLUMN_7", res.getString("colSystemUser"), String.class, true, null);
		addColumn("COLUMN_8", res.getString("colTimestamp"), Timestamp.class, true, null);
		addColumn("COLUMN_9", "OBJECT", Object.class, false, null);
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		WearerEmployment wearerEmployment = (WearerEmployment) obj;
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(wearerEmployment.getID()));
		row.add(Integer.valueOf(wearerEmployment.getSequenceNumber()));
		row.add(wearerEmployment.getActualBudget());
		row.add(wearerEmployment.getAnnualBudgetDueDate());
		row.add(wearerEmployment.getAnnualBudgetIncrease());
		row.add(wearerEmployment.getCardNumber());
		row.add(wearerEmployment.getDTODeptPerDistributionPoint() == null
				? null : wearerEmployment.getDTODeptPerDistributionPoint().getDescription());
		row.add(ProxyAppServer.getInstance().getSysUserName(wearerEmployment.getSystemUserID()));
		row.add(wearerEmployment.getTimestamp());
		row.add(wearerEmployment);
		return row;
	}

	/**
	 * @return the helper that turns a found WearerEmployment into its row, as the search dialog asks for it
	 */
	@Override
	public ITableRowHelper getRowHelper() {
		return this::mapObjectToRow;
	}

	/**
	 * @return the WearerEmployment of the row, or null for a row that is not there
	 */
	@Override
	public Object getObjectAt(int row) {
		ArrayList values = (ArrayList) super.getObjectAt(row);
		return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
	}
}
