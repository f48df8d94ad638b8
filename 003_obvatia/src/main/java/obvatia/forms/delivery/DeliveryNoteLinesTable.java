package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The lines of a delivery (packing) note: product, size, standard, variation, delivered and
 * ordered quantities. Model column 5 is the delivered quantity, 13 the ordered one and 14 the
 * packing sequence.
 */
public class DeliveryNoteLinesTable extends JABSTablePanel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");
	private boolean fromBulkForm;
	private boolean editable = true;
	private Customer customer;
	private Department department;
	private BusinessUnit invoiceBU;

	public DeliveryNoteLinesTable(JABSPresentationObject parent, boolean mainTable) {
		this(parent, mainTable, false);
	}

	public DeliveryNoteLinesTable(JABSPresentationObject parent, boolean mainTable, boolean overview) {
		super(mainTable, 97);
		setTitle(res.getString("titleDeliveryNoteLines"));
		if (parent != null) {
			setAccessLevel(parent.getAccessLevel());
			setParentPresentationObject(parent);
		}
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new DeliveryNoteLinesTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		int[] widths = { 70, 200, 70, 60, 60, 60, 60, 60, 60, 70, 70, 100, 80, 60 };
		for (int i = 0; i < widths.length; i++) {
			tcm.addColumn(new TableColumn(i, widths[i]));
		}
		return tcm;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The lines are edited in the grid itself.
		return null;
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(conditions, PackingNoteLine.class);
	}

	/** Loads the lines of the selection as they come, without sorting; editable says whether they may be changed. */
	public void populateNoSort(SelectionCriteria sc, boolean editable) {
		this.editable = editable;
		populate(sc);
	}

	public void setFromBulkFrom(boolean fromBulkForm) {
		this.fromBulkForm = fromBulkForm;
	}

	public void setRedisplayFields(Customer customer, Department department, BusinessUnit invoiceBU, boolean refresh) {
		this.customer = customer;
		this.department = department;
		this.invoiceBU = invoiceBU;
		if (refresh) {
			populate();
		}
	}

	/** Hook for subclasses that show the lines read-only: hides the standard toolbar buttons. */
	protected void disableToolbarButtons() {
		adjustToolbarButtons(true, 1);
	}

	/**
	 * Adds qty to the delivered quantity of the selected line and returns that line, or null when
	 * no line is selected. reverseSelectedPackingNoteLine takes it back.
	 */
	public PackingNoteLine getSelectedPackingNoteLine(int qty) {
		int viewRow = table.getSelectedRow();
		if (viewRow < 0) {
			return null;
		}
		int row = table.convertViewRowToModelRow(viewRow);
		PackingNoteLine pnl = (PackingNoteLine) tableModel.getObjectAt(row);
		pnl.setDeliveredAmount(pnl.getDeliveredAmount() + qty);
		((DeliveryNoteLinesTableModel) tableModel).fireTableRowsUpdated(row, row);
		return pnl;
	}

	public void reverseSelectedPackingNoteLine(int qty) {
		getSelectedPackingNoteLine(-qty);
	}

	/**
	 * Checks the on-site inventory of the line's distribution point for qty more pieces; returns the
	 * message to show, or null when the quantity may be delivered.
	 */
	public String checkOnSiteInventoryForMultiScan(PackingNoteLine pnl, int qty) {
		return checkOnSiteInventory(pnl, qty, "msgOnSiteInventoryExceeded");
	}

	/** As checkOnSiteInventoryForMultiScan, for the third on-site inventory setting (the normal stock level). */
	public String checkOnSiteInventory3ForMultiScan(PackingNoteLine pnl, int qty) {
		return checkOnSiteInventory(pnl, qty, "msgNormStockLevelExceeded");
	}

	private String checkOnSiteInventory(PackingNoteLine pnl, int qty, String msgKey) {
		if (pnl == null || pnl.getNormStockLevel() <= 0) {
			return null;
		}
		return pnl.getDeliveredAmount() > pnl.getNormStockLevel() ? res.getString(msgKey) : null;
	}

	private static final String[] COLUMN_KEYS = { "colProduct", "colDescription", "colSize", "colStandard",
			"colVariation", "colDelivered", "colExtra", "colNoDelivery", "colReason", "colPrice", "colAmount",
			"colReference", "colLocation", "colOrdered", "colSequence" };

	public class DeliveryNoteLinesTableModel extends ABSPOTableModel {

		@Override
		public int getColumnCount() {
			return 15;
		}

		@Override
		public String getColumnName(int col) {
			// called from the panel's constructor, before the field res is set
			return col < COLUMN_KEYS.length ? ABSResourceBundle.getBundle("DeliveryNote_Res").getString(COLUMN_KEYS[col]) : "";
		}

		@Override
		public Class getColumnClass(int col) {
			switch (col) {
			case 0: case 1: case 2: case 8: case 11: case 12:
				return String.class;
			case 9: case 10:
				return Double.class;
			default:
				return Integer.class;
			}
		}

		public void setIsAnythingEdited(boolean edited) {
			isAnythingEdited = edited;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return editable && getAccessLevel() == 0 && (col == 5 || col == 6);
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			PackingNoteLine o = (PackingNoteLine) getObjectAt(row);
			int v = value == null ? 0 : ((Number) value).intValue();
			if (col == 5) {
				o.setDeliveredAmount(v);
			} else if (col == 6) {
				o.setExtraDelivery(v);
			}
			isAnythingEdited = true;
			fireTableRowsUpdated(row, row);
		}

		@Override
		public Object getValueAt(int row, int col) {
			if (!(getObjectAt(row) instanceof PackingNoteLine)) {
				return null;
			}
			PackingNoteLine o = (PackingNoteLine) getObjectAt(row);
			switch (col) {
			case 0:
				return o.getProduct() == null ? null : o.getProduct().getCode();
			case 1:
				return o.getProduct() == null ? null : o.getProduct().getDescription();
			case 2:
				return o.getSizeDefinition() == null ? null : o.getSizeDefinition().getCode();
			case 3:
				return o.getStandardAmount();
			case 4:
				return o.getVariationAmount();
			case 5:
				return o.getDeliveredAmount();
			case 6:
				return o.getExtraDelivery();
			case 7:
				return o.getNoDeliveryAmount();
			case 8:
				return o.getReasonCode() == null ? null : o.getReasonCode().getCode();
			case 9:
				return o.getPrice();
			case 10:
				return o.getAmount();
			case 11:
				return o.getReference();
			case 12:
				return o.getLocation();
			case 13:
				return o.getToBeDeliveredAmount();
			case 14:
				return o.getPackingSequence();
			default:
				return null;
			}
		}
	}
}
