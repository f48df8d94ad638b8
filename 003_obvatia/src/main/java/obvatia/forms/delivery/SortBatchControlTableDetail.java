package obvatia.forms.delivery;

import obvatia.bl.delivery.SortBatch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * The sort batches of one stage: type 0 lists the new batches (status 0), type 1 those in
 * production (status 1). Model column 14 is the mark with which batches are chosen for the
 * customer view and for reprocessing.
 */
public class SortBatchControlTableDetail extends JABSTablePanel {

	protected ABSResourceBundle res;
	private final int type;
	private SelectionCriteria filter;
	private final Set<Long> marked = new HashSet<Long>();
	protected JABSButton btnCustomer;
	protected JABSButton btnReprocess;
	protected boolean settingsRead;
	/** SORTBATCHINTERFACE: 0 when no sorting system takes the batches, so there is nothing to reprocess. */
	protected int settingSortBatchInterface;

	public SortBatchControlTableDetail(JABSPresentationObject parent, int type) {
		super(false, 96);
		this.type = type;
		setParentPresentationObject(parent);
		setTitle(res.getString(type == 0 ? "titleNew" : "titleProduction"));
	}

	protected void readSystemSettings() {
		try {
			settingSortBatchInterface = ProxyAppServer.getInstance().getIntegerSettingValue("SORTBATCHINTERFACE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		settingsRead = true;
	}

	/** The customer filter; null shows all batches of this stage. */
	public void setSelectionCriteria(SelectionCriteria sc) {
		this.filter = sc;
	}

	public void refreshAll() {
		marked.clear();
		populate(filter);
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		SelectionCriteria conditions = sc == null ? new SelectionCriteria() : sc;
		conditions.addCondition("STATUS", 1, Integer.valueOf(type), 9);
		return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(conditions, SortBatch.class);
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	protected IABSTableModel initTableModel() {
		// the first hook of the table panel's constructor: the model's column names read the bundle
		res = ABSResourceBundle.getBundle("SortBatchControl_Res");
		return new SortBatchDetailModel();
	}

	/** The batches marked in column 14. */
	public ArrayList<SortBatch> getSelectedBatches() {
		ArrayList<SortBatch> batches = new ArrayList<SortBatch>();
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			SortBatch sb = (SortBatch) tableModel.getObjectAt(i);
			if (marked.contains(sb.getID())) {
				batches.add(sb);
			}
		}
		return batches;
	}

	/** Shows the contents (customers and garments) of the selected batch. */
	protected void actionCustomers() {
		Object selected = getSelectedObject();
		if (!(selected instanceof SortBatch)) {
			return;
		}
		try {
			SortBatchControlContentsTable contents = new SortBatchControlContentsTable(getParentPresentationObject());
			contents.setPreferredSize(new Dimension(700, 400));
			contents.populate(((SortBatch) selected).getID());
			JOptionPane.showMessageDialog(this, contents, res.getString("titleContents"), JOptionPane.PLAIN_MESSAGE);
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
		}
	}

	/** Sends the marked batches to the sorting system again. */
	protected void actionReprocess() {
		ArrayList<SortBatch> batches = getSelectedBatches();
		if (batches.isEmpty()) {
			return;
		}
		try {
			// each batch is exported again as its own target, with nothing merged into it
			for (SortBatch sb : batches) {
				sb.setExportTime(new java.sql.Timestamp(System.currentTimeMillis()));
				ProxyAppServer.getInstance().getDeliveryMgr().exportSortBatches(new ArrayList<SortBatch>(), sb, false);
			}
			JOptionPane.showMessageDialog(this, res.getString("msgExportfinished"));
			refreshAll();
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
		}
	}

	private class SortBatchDetailModel extends ABSPOTableModel {

		private final String[] keys = { "colCustomer", "colBatchNumber", "colColor", "colDescription", "colQtyExpected",
				"colQtyReal", "colMeasurement1", "colMeasurement2", "colMeasurement3", "colMeasurement4", "colDate",
				"colExportTime", "colOutscanTime", "colGarmentsInScan", "colSelect" };

		public int getColumnCount() {
			return keys.length;
		}

		public String getColumnName(int col) {
			return res.getString(keys[col]);
		}

		public Class getColumnClass(int col) {
			return col == 14 ? Boolean.class : col == 4 || col == 5 || col == 13 || col == 1 ? Long.class : Object.class;
		}

		public boolean isCellEditable(int row, int col) {
			return col == 14;
		}

		public void setValueAt(Object value, int row, int col) {
			long id = ((SortBatch) getObjectAt(row)).getID();
			if (Boolean.TRUE.equals(value)) {
				marked.add(id);
			} else {
				marked.remove(id);
			}
			fireTableCellUpdated(row, col);
		}

		public Object getValueAt(int row, int col) {
			if (!(getObjectAt(row) instanceof SortBatch)) {
				return null;
			}
			SortBatch sb = (SortBatch) getObjectAt(row);
			switch (col) {
			case 1:
				return sb.getBatchNumber();
			case 2:
				return sb.getColor();
			case 3:
				return sb.getDescription();
			case 4:
				return sb.getNumberOfGarmentsTotal();
			case 5:
				return sb.getNumberOfGarmentsInscan();
			case 10:
				return sb.getBatchDate();
			case 11:
				return sb.getExportTime();
			case 12:
				return sb.getOutscanTime();
			case 13:
				return sb.getNumberOfGarments();
			case 14:
				return Boolean.valueOf(marked.contains(sb.getID()));
			default:
				return null;
			}
		}
	}
}
