package obvatia.models.garment;

import obvatia.bl.garment.PickList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ITableRowHelper;

import java.sql.Timestamp;
import java.util.Date;
import java.util.ArrayList;

/**
 * Search table of PickList rows. Each row holds the ID (hidden), the shown values and, hidden at its
 * end, the PickList itself, which getObjectAt hands back.
 */
public class PickListTableModelForSearch extends ABSDefaultTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PickList_Res");

	public PickListTableModelForSearch() {
		addColumn("COLUMN_0", "ID", Long.class, false, null);
		addColumn("COLUMN_1", res.getString("colBusinessUnitCode"), String.class, true, "businessUnit.code");
		addColumn("COLUMN_2", res.getString("colPickListType"), Integer.class, true, "pickListType");
		addColumn("COLUMN_3", res.getString("colPicklistNumber"), Long.class, true, "picklistNumber");
		addColumn("COLUMN_4", res.getString("colStatusCode"), String.class, true, "status.code");
		addColumn("COLUMN_5", res.getString("colAreaCode"), String.class, true, "areaCode");
		addColumn("COLUMN_6", res.getString("colCompletionDate"), Date.class, true, "completionDate");
		addColumn("COLUMN_7", res.getString("colCreationTimestamp"), Timestamp.class, true, "creationTimestamp");
		addColumn("COLUMN_8", res.getString("colCreationUserName"), String.class, true, "creationUser.name");
		addColumn("COLUMN_9", res.getString("colInprocessStarted"), Date.class, true, "inprocessStarted");
		addColumn("COLUMN_10", res.getString("colSystemUser"), String.class, true, null);
		addColumn("COLUMN_11", res.getString("colTimestamp"), Timestamp.class, true, null);
		addColumn("COLUMN_12", "OBJECT", Object.class, false, null);
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		PickList pickList = (PickList) obj;
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(pickList.getID()));
		row.add(pickList.getBusinessUnit() == null ? null : pickList.getBusinessUnit().getCode());
		row.add(pickList.getPickListType());
		row.add(pickList.getPicklistNumber());
		row.add(pickList.getStatus() == null ? null : pickList.getStatus().getCode());
		row.add(pickList.getAreaCode());
		row.add(pickList.getCompletionDate());
		row.add(pickList.getCreationTimestamp());
		row.add(pickList.getCreationUser() == null ? null : pickList.getCreationUser().getName());
		row.add(pickList.getInprocessStarted());
		row.add(ProxyAppServer.getInstance().getSysUserName(pickList.getSystemUserID()));
		row.add(pickList.getTimestamp());
		row.add(pickList);
		return row;
	}

	/**
	 * @return the helper that turns a found PickList into its row, as the search dialog asks for it
	 */
	@Override
	public ITableRowHelper getRowHelper() {
		return this::mapObjectToRow;
	}

	/**
	 * @return the PickList of the row, or null for a row that is not there
	 */
	@Override
	public Object getObjectAt(int row) {
		ArrayList values = (ArrayList) super.getObjectAt(row);
		return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
	}
}
