package obvatia.models.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Component;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Table model of WearerInventory rows: changes per week, circ inv cog, circ inv lease, circ
 * inventory, date active, date in active, decrease inventory, dispense credit, dummy flag decrease
 * start date, dummy flag start date, system user, timestamp.
 */
public class WorkOrderProcessingStockRoomTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");

	@Override
	public int getColumnCount() {
		return 12;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colChangesPerWeek");
		case 1:
			return res.getString("colCircInvCOG");
		case 2:
			return res.getString("colCircInvLease");
		case 3:
			return res.getString("colCircInventory");
		case 4:
			return res.getString("colDateActive");
		case 5:
			return res.getString("colDateInActive");
		case 6:
			return res.getString("colDecreaseInventory");
		case 7:
			return res.getString("colDispenseCredit");
		case 8:
			return res.getString("colDummyFlagDecreaseStartDate");
		case 9:
			return res.getString("colDummyFlagStartDate");
		case 10:
			return res.getString("colSystemUser");
		case 11:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return Integer.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			return Date.class;
		case 5:
			return Date.class;
		case 6:
			return Integer.class;
		case 7:
			return Integer.class;
		case 8:
			return Date.class;
		case 9:
			return Date.class;
		case 10:
			return String.class;
		case 11:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof WearerInventory)) {
			return null;
		}
		WearerInventory wearerInventory = (WearerInventory) getObjectAt(row);
		switch (col) {
		case 0:
			return wearerInventory.getChangesPerWeek();
		case 1:
			return wearerInventory.getCircInvCOG();
		case 2:
			return wearerInventory.getCircInvLease();
		case 3:
			return wearerInventory.getCircInventory();
		case 4:
			return wearerInventory.getDateActive();
		case 5:
			return wearerInventory.getDateInActive();
		case 6:
			return wearerInventory.getDecreaseInventory();
		case 7:
			return wearerInventory.getDispenseCredit();
		case 8:
			return wearerInventory.getDummyFlagDecreaseStartDate();
		case 9:
			return wearerInventory.getDummyFlagStartDate();
		case 10:
			return ProxyAppServer.getInstance().getSysUserName(wearerInventory.getSystemUserID());
		case 11:
			return wearerInventory.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "changesPerWeek";
		case 1:
			return "circInvCOG";
		case 2:
			return "circInvLease";
		case 3:
			return "circInventory";
		case 4:
			return "dateActive";
		case 5:
			return "dateInActive";
		case 6:
			return "decreaseInventory";
		case 7:
			return "dispenseCredit";
		case 8:
			return "dummyFlagDecreaseStartDate";
		case 9:
			return "dummyFlagStartDate";
		default:
			return null;
		}
	}

	/** The dialog the table sits on. */
	private ABSSelectionDialog parentDialog;

	/** True once the stockroom list is the one of the customer found by the extended wearer search. */
	private boolean calledFromExtendedWearerSearch;

	public void setParentDialog(ABSSelectionDialog parentDialog) {
		this.parentDialog = parentDialog;
	}

	public void setCalledFromExtendedWearerSearch(boolean calledFromExtendedWearerSearch) {
		this.calledFromExtendedWearerSearch = calledFromExtendedWearerSearch;
	}

	/**
	 * The stockrooms serving the customer's default business unit when called from the extended
	 * wearer search, else those serving the current business unit; empty when the lookup fails.
	 */
	public static ArrayList getStockroomList(boolean calledFromExtendedWearerSearch, Customer customer) {
		BusinessUnit bu = ABSSettings.getCurrentBusinessUnit();
		if (calledFromExtendedWearerSearch && customer != null && customer.getDefaultBU() != null) {
			bu = customer.getDefaultBU();
		}
		try {
			return ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomsServicedByBUForCombo(bu, false, true);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return new ArrayList();
		}
	}

	/** A combo of the stockrooms serving the current business unit. */
	public static JABSComboBox createStockroomComboBox() {
		StockRoomComboModel cmbModel = new StockRoomComboModel();
		cmbModel.setDataArray(getStockroomList(false, null));
		return new JABSComboBox(cmbModel);
	}

	public static TableCellRenderer createStockroomRenderer(IABSTableModel model) {
		return createStockroomRenderer(model, false, null);
	}

	/**
	 * Shows a stockroom cell as code and name; a stockroom ID is looked up in the stockroom list of
	 * the given search.
	 */
	public static TableCellRenderer createStockroomRenderer(IABSTableModel model, boolean calledFromExtendedWearerSearch,
			Customer customer) {
		final ArrayList stockrooms = getStockroomList(calledFromExtendedWearerSearch, customer);
		return new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
					int row, int col) {
				StockRoom sr = null;
				if (value instanceof StockRoom) {
					sr = (StockRoom) value;
				} else if (value instanceof Long && stockrooms != null) {
					for (Object o : stockrooms) {
						if (((StockRoom) o).getID() == ((Long) value).longValue()) {
							sr = (StockRoom) o;
						}
					}
				}
				String text = sr != null ? sr.getCode() + " | " + sr.getName() : (value instanceof Long || value == null ? "" : value.toString());
				return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, col);
			}
		};
	}
}
