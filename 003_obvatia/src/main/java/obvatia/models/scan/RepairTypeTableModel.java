/*
 * Presents RepairType objects as a read-only, 13-column Swing table: code, localized description,
 * default time and target, flags, last editing user, timestamp, category, selectable ownership,
 * pointer sequence and the two pointer description rows. The constructor asks the application
 * server once whether the current business unit's plant has the VARIABLESERVICES module.
 * isColumnSuposeToShow uses that stored answer to hide or show the category column. Text comes
 * from the RepairType_Res bundle and the language set in ABSSettings, and getColumnProperty
 * supplies property names for the columns that have one.
 */
package obvatia.models.scan;

import obvatia.bl.scan.RepairType;
import obvatia.forms.customer.JGeneralRepairPrice;
import obvatia.forms.scan.JRepairType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

public class RepairTypeTableModel extends ABSPOTableModel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("RepairType_Res");
	/**
	 * False unless the module check in the constructor succeeds and returns true.
	 */
	private boolean hasVariableServices;

	public RepairTypeTableModel(){
		super();
		// Any exception, whether from the server call or from a missing business unit or plant,
		// goes to ExceptionHandler. It leaves hasVariableServices false, so the category column
		// stays hidden.
		try {
			hasVariableServices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"VARIABLESERVICES");
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Method getValueAt.
	 */
	public Object getValueAt(int row, int col) {
		RepairType repairtype = (RepairType)getObjectAt(row);
		switch (col) {
			case 0:
				return repairtype.getCode();
			case 1:
				return repairtype.getDescription(ABSSettings.getCurrentLanguage());
			case 2:
				return repairtype.getDefaultTime();
			case 3:
				return repairtype.getDefaultFor();
			case 4:
				return repairtype.isActive();
			case 5:
				// Each read of this cell calls the application server to turn the stored user ID
				// into a name.
				return ProxyAppServer.getInstance().getSysUserName(repairtype.getSystemUserID());
			case 6:
				return repairtype.getTimestamp();
			case 7:
				return repairtype.isAutoAddRepairScan();
			case 8:
                return repairtype.getCategory();
            case 9:
                return repairtype.getSelectableFor();
            case 10:
                return repairtype.getRepairPointerSequence();
            case 11:
                // Columns 11 and 12 read the row descriptions in the current language only, with
                // no default-language fallback.
                return repairtype.getRow1Description(ABSSettings.getCurrentLanguage());
            case 12:
                return repairtype.getRow2Description(ABSSettings.getCurrentLanguage());
		}
		return null;
	}

	/**
	 * Method setValueAt.
	 */
	public void setValueAt(Object objValue, int row, int col) {
	}

	/**
	 * Method isCellEditable.
	 */
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	/**
	 * Method getColumnCount.
	 */
	public int getColumnCount() {
		// Column indexes 0 to 12 here must stay aligned with getValueAt, getColumnName and
		// getColumnClass.
		return 13;
	}

	/**
	 * Method getColumnName.
	 */
	public String getColumnName(int col) {
		switch (col) {
			case 0:
				return res.getString("colCode");
			case 1:
				return res.getString("colDescription");
			case 2:
				return res.getString("colDefault_Time");
			case 3:
				return res.getString("colDefault_for");
			case 4:
				return res.getString("colActive");
			case 5:
				return res.getString("colSystem_User_ID");
			case 6:
				return res.getString("colTimestamp");
			case 7:
				return res.getString("colAutoAddOnRepairScan");
			case 8:
                return res.getString("lblRepairTypeCateg");
            case 9:
                return res.getString("lblSelectableOwnership");
            case 10:
                return res.getString("colSequence");
            case 11:
                return res.getString("colDescriptionRow1");
            case 12:
                return res.getString("colDescriptionRow2");
				
		}
		return "";
	}

	/**
	 * Method getColumnClass.
	 */
	public Class getColumnClass(int col) {
		switch (col) {
			case 0:
				return String.class;
			case 1:
				return String.class;
			case 2:
				return Integer.class;
			case 3:
				return JRepairType.RepairTypeComboModel.class;
			case 4:
				return Boolean.class;
			case 5:
				return String.class;
			case 6:
				return Timestamp.class;
			case 7:
				return Boolean.class;
			case 8:
                return JGeneralRepairPrice.RepairCategoryComboModel.class;
            case 9:
                return JGeneralRepairPrice.SelectableOwnership.class;
            case 10:
                return Integer.class;
            case 11:
                return String.class;
            case 12:
                return String.class;
		}
		return String.class;
	}

	@Override
	public boolean isColumnSuposeToShow(int column) {
		// Column 8 (category) shows only when the plant has the VARIABLESERVICES module, and every
		// other column always shows.
		if (column == 8)
			return hasVariableServices;
		else return true;
	}

	/**
	 * Method getColumnProperty.
	 */
	public String getColumnProperty(int col) {
		// Columns 1, 5, 6 and 10 to 12 have no property name and give null.
		switch (col) {
			case 0:
				return "code";
			case 1:
				return null;
			case 2:
				return "defaultTime";
			case 3:
				return "defaultFor";
			case 4:
				return "active";
			case 5:
				return null;
			case 6:
				return null;
			case 7:
				return "autoaddonrepairscan";
			case 8:
                return "CATEGORY";
            case 9:
                return "SELECTABLEFOR";
		}
		return null;
	}
}
