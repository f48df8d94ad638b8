/*
 * Table panel of OR label counts per product. The parent form stores the filter values in the
 * setters before each refresh. getCollection adds an optional customer selection condition, reads
 * the sterile flag from the parent and passes everything to getORLabelsInfo. LabelsTableModel
 * shows nine columns, and opening a row shows a read-only ShowOrdersDialog built on the same table
 * model.
 */
package obvatia.forms.ors;

import obvatia.bl.customer.DeliveryPoint;
import obvatia.dto.ors.DTOORPackStatusControlLabels;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.sql.Date;
import java.util.Collection;

/**
 * The OR labels per product of the pack status control: how many are ordered, labelled,
 * assembled and sterilized, for the dates, business units, delivery point and customer selection
 * the form sets before each refresh.
 */
public class ORPackStatusControlLabelsTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/** the colour of sterile values in the OR grids */
	public static final Color LIGHT_BLUE = new Color(173, 216, 230);

	/**
	 * The business units, the selection field and the operator default to -1. A selection field of
	 * -1 adds no customer condition, and the business unit values are passed on as they are.
	 */
	private int showLabels;
	private long procBusinessUnitId = -1;
	private long intBusinessUnitId = -1;
	private Date dateFrom;
	private Date dateTo;
	private int dateType;
	private int selectionField = -1;
	private int operator = -1;
	private String value;
	private DeliveryPoint deliverypoint;

	public ORPackStatusControlLabelsTable(JORPackStatusControl parent, String title) {
		// The table can open, refresh, print and choose columns.
		super(false, CONFIG_MODIFY | CONFIG_REFRESH | CONFIG_PRINT | CONFIG_SHOW_COLUMNS);
		setTitle(title);
		setParentPresentationObject(parent);
	}

	public void setShowLabels(int showLabels) {
		this.showLabels = showLabels;
	}

	public void setProcBusinessUnitId(long procBusinessUnitId) {
		this.procBusinessUnitId = procBusinessUnitId;
	}

	public void setIntBusinessUnitId(long intBusinessUnitId) {
		this.intBusinessUnitId = intBusinessUnitId;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public void setDateType(int dateType) {
		this.dateType = dateType;
	}

	public void setSelectionField(int selectionField) {
		this.selectionField = selectionField;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDeliverypoint(DeliveryPoint deliverypoint) {
		this.deliverypoint = deliverypoint;
	}

	protected IABSTableModel initTableModel() {
		return new LabelsTableModel();
	}

	/** A row opens read only, with the orders of its product. */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog gets this table's access level and model.
		return new ShowOrdersDialog(getAccessLevel(), tableModel);
	}

	protected void openDialogFromExistingRow(int mode) throws Exception {
		// Existing rows always open read only, whatever mode is passed.
		openDialogReadOnly(false, mode);
	}

	/** The counts of a label row and the open orders of its product, size and finishing method. */
	private static class ShowOrdersDialog extends JDataEntryDialog {

		private static final long serialVersionUID = 1L;

		ShowOrdersDialog(int accessLevel, IABSTableModel model) throws Exception {
			super(accessLevel, model, false);
			setTitleForm(ABSResourceBundle.getBundle("ORPackStatusControl_Res").getString("titleShowOrders"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JORPackStatusControlShowOrders();
		}
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// The table works only under a JORPackStatusControl; otherwise it returns null, and the
		// cast below is never reached.
		if (!(getParentPresentationObject() instanceof JORPackStatusControl)) {
			return null;
		}
		// A null criteria object is replaced so that the condition below can be added.
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		if (selectionField >= 0) {
			// Index 0 selects by customer number, 1 by MACC number, 2 by cluster code and 3 by
			// chain. Any higher index falls back to customer number, so 5 gives
			// CustomerNumberSelection.
			String[] names = { "CustomerNumberSelection", "MaccNumberSelection", "ClusterCodeSelection", "ChainSelection" };
			sc.addCondition(selectionField < names.length ? names[selectionField] : names[0], operator, value, 9);
		}
		// The sterile flag is read from the parent at each refresh rather than stored here.
		int sterile = ((JORPackStatusControl) getParentPresentationObject()).getSterile();
		// The fourth argument is always 0. A missing delivery point is sent as 0, and both dates
		// are converted with ABSUtil.fromDateToLong.
		return ProxyAppServer.getInstance().getOrsMgr().getORLabelsInfo(sc, sterile, showLabels, 0,
				deliverypoint == null ? 0 : deliverypoint.getID(), procBusinessUnitId, intBusinessUnitId, dateType,
				ABSUtil.fromDateToLong(dateFrom), ABSUtil.fromDateToLong(dateTo));
	}

	/** Product, size and finishing method with their counts. */
	private static class LabelsTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;
		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");

		public int getColumnCount() {
			return 9;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("colProductCode");
			case 1: return res.getString("colProductDescription");
			case 2: return res.getString("colSize");
			case 3: return res.getString("colFinishingMethod");
			case 4: return res.getString("colOrdered");
			case 5: return res.getString("colMinimumStock");
			case 6: return res.getString("colLabels");
			case 7: return res.getString("colAssembled");
			case 8: return res.getString("colSterilized");
			default: return "";
			}
		}

		public Class getColumnClass(int col) {
			// Columns 4 to 8 are counts and report Integer, so JTable renders them as numbers;
			// columns 0 to 3 are text.
			return col >= 4 ? Integer.class : String.class;
		}

		public Object getValueAt(int row, int col) {
			// Every row object is a DTOORPackStatusControlLabels, and each column reads one of its
			// getters.
			DTOORPackStatusControlLabels dto = (DTOORPackStatusControlLabels) getObjectAt(row);
			switch (col) {
			case 0: return dto.getProductCode();
			case 1: return dto.getProductDescription();
			case 2: return dto.getProductSizeCode();
			case 3: return dto.getProductFinishingMethodCode();
			case 4: return dto.getOrdered();
			case 5: return dto.getMinimumActiveStockLevel();
			case 6: return dto.getLabels();
			case 7: return dto.getAssembled();
			case 8: return dto.getSterilized();
			default: return null;
			}
		}
	}
}
