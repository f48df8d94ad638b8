package obvatia.models.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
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
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Table model of the WearerInventory rows whose work order lines are generated, each with the processing stock room of
 * its work order: product code and description, size and finishing method code, quantity ordered, processing stock
 * room (5, chosen in the grid), quantity picked, grade, max inventory, the wearer's number and name, reason code; the
 * circulating inventory (19) and whether the product is out of service (21), by which the table colours the row.
 * Columns 12 to 18 and 20 are none.
 */
public class WorkOrderProcessingStockRoomTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");

	@Override
	public int getColumnCount() {
		return 22;
	}

	@Override
	public boolean isColumnSuposeToShow(int col) {
		return col <= 11 || col == 19 || col == 21;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return col == 5;
	}

	/** The processing stock room chosen for the row's work order. */
	@Override
	public void setValueAt(Object value, int row, int col) {
		WearerInventory wearerInventory = (WearerInventory) getObjectAt(row);
		if (col != 5 || wearerInventory == null || wearerInventory.getWorkOrder() == null) {
			return;
		}
		wearerInventory.getWorkOrder().setProcessingStockRoom(value instanceof StockRoom ? (StockRoom) value : null);
		isAnythingEdited = true;
		fireTableRowsUpdated(row, row);
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colProductDescription");
		case 2:
			return res.getString("colSizeCode");
		case 3:
			return res.getString("colFinishingMethodCode");
		case 4:
			return res.getString("colQuantityOrdered");
		case 5:
			return res.getString("colProcessingStockRoom");
		case 6:
			return res.getString("colQuantityPicked");
		case 7:
			return res.getString("colGrade");
		case 8:
			return res.getString("colMaxInventory");
		case 9:
			return res.getString("colWearerNumber");
		case 10:
			return res.getString("colWearerName");
		case 11:
			return res.getString("colReasonCode");
		case 19:
			return res.getString("colCircInventory");
		case 21:
			return res.getString("colOOS");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 4:
			return Integer.class;
		case 5:
			return StockRoom.class;
		case 6:
			return Integer.class;
		case 8:
			return Integer.class;
		case 9:
			return Long.class;
		case 19:
			return Integer.class;
		case 21:
			return Boolean.class;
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
		WorkOrderLine line = wearerInventory.getWorkOrder() == null || wearerInventory.getWorkOrder().getAllWorkOrderLines() == null
				|| wearerInventory.getWorkOrder().getAllWorkOrderLines().isEmpty() ? null : wearerInventory.getWorkOrder().getAllWorkOrderLines().get(0);
		switch (col) {
		case 0:
			return wearerInventory.getProduct() == null ? null : wearerInventory.getProduct().getCode();
		case 1:
			return wearerInventory.getProduct() == null || wearerInventory.getProduct().getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : wearerInventory.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return wearerInventory.getSizeDefinition() == null ? null : wearerInventory.getSizeDefinition().getCode();
		case 3:
			return wearerInventory.getFinishingMethod() == null ? null : wearerInventory.getFinishingMethod().getCode();
		case 4:
			return line == null ? null : line.getQuantityOrdered();
		case 5:
			return wearerInventory.getWorkOrder() == null ? null : wearerInventory.getWorkOrder().getProcessingStockRoom();
		case 6:
			return line == null ? null : line.getQuantityPicked();
		case 7:
			return line == null ? null : line.getInstructions();
		case 8:
			return wearerInventory.getMaxInventory();
		case 9:
			return wearer(wearerInventory) == null ? null : wearer(wearerInventory).getWearerNumber();
		case 10:
			return wearer(wearerInventory) == null ? null : wearer(wearerInventory).getFullName();
		case 11:
			return wearerInventory.getWorkOrder() == null || wearerInventory.getWorkOrder().getReasonCode() == null
					? null : wearerInventory.getWorkOrder().getReasonCode().getCode();
		case 19:
			return wearerInventory.getCircInventory();
		case 21:
			return line != null && line.isOutOfServiceProduct();
		default:
			return null;
		}
	}

	/** @return the wearer of the inventory, null for none */
	private static Wearer wearer(WearerInventory wearerInventory) {
		return wearerInventory.getWearerEmployment() == null ? null : wearerInventory.getWearerEmployment().getWearer();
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
