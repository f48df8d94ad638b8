/*
 * Turns each CostPriceListPerPlant row into nine columns, indexed 0 to 8 in the same way by every
 * method. getColumnName takes headers from the PlantCostPriceDefinition_Res bundle, getColumnClass
 * gives the cell types and getValueAt reads the row. The numeric price type becomes text through
 * getPriceTypeText, and the system user ID becomes a name through the application server proxy.
 * getColumnProperty names a bean property for six columns only.
 */
package obvatia.models.plant;

import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Table model of CostPriceListPerPlant rows: plant, price type, price list code and description,
 * priority, start and end date, system user, timestamp.
 */
public class CostPriceListPerPlantTableModel extends ABSPOTableModel {

	/**
	 * Transient, so it is left out when the model is serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PlantCostPriceDefinition_Res");

	@Override
	public int getColumnCount() {
		// Must stay equal to the cases 0 to 8 handled in getColumnName, getColumnClass and
		// getValueAt.
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPlant");
		case 1:
			return res.getString("Price_Type");
		case 2:
			return res.getString("Price_List");
		case 3:
			return res.getString("colPriceListDescription");
		case 4:
			return res.getString("Priority");
		case 5:
			return res.getString("Start_Date");
		case 6:
			return res.getString("End_Date");
		case 7:
			return res.getString("colSystemUser");
		case 8:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		// Matches the Integer.valueOf boxing of the priority in getValueAt.
		case 4:
			return Integer.class;
		case 5:
		case 6:
			return Date.class;
		case 8:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row fails the instanceof test too, so it gives an empty cell rather than a failed
		// cast.
		if (!(getObjectAt(row) instanceof CostPriceListPerPlant)) {
			return null;
		}
		CostPriceListPerPlant cpp = (CostPriceListPerPlant) getObjectAt(row);
		switch (col) {
		case 0:
			return cpp.getPlant() == null ? null : cpp.getPlant().getCode();
		case 1:
			return getPriceTypeText(cpp.getPriceType());
		case 2:
			return cpp.getCostPriceList() == null ? null : cpp.getCostPriceList().getCode();
		case 3:
			return cpp.getCostPriceList() == null ? null : cpp.getCostPriceList().getDescription();
		case 4:
			return Integer.valueOf(cpp.getPriority());
		case 5:
			return cpp.getStartDate();
		case 6:
			return cpp.getEndDate();
		case 7:
			// The name is looked up from the stored ID each time this cell is read.
			return ProxyAppServer.getInstance().getSysUserName(cpp.getSystemUserID());
		case 8:
			return cpp.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * @return the text of the price type, as the price list per plant form names types 1 to 4
	 */
	private String getPriceTypeText(int priceType) {
		// A price type of 0 or 5, or any other value outside 1 to 4, gives an empty string.
		switch (priceType) {
		case 1:
			return res.getString("merchPriceList");
		case 2:
			return res.getString("procePriceList");
		case 3:
			return res.getString("standardPriceList");
		case 4:
			return res.getString("standardPriceListCIW");
		default:
			return "";
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The description, system user and timestamp columns fall through to null.
		switch (col) {
		case 0:
			return "plant";
		case 1:
			return "priceType";
		case 2:
			return "costPriceList";
		case 4:
			return "priority";
		case 5:
			return "startDate";
		case 6:
			return "endDate";
		default:
			return null;
		}
	}
}
