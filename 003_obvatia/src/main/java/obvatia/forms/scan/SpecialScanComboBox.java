/*
 * Offers the special scans that a business unit has not got yet, shown in the combo by their
 * transaction type. createComboBox builds the box with its own model and keeps a typed reference
 * to it, which refresh then refills.
 */
package obvatia.forms.scan;

import obvatia.bl.plant.BusinessUnitSpecialScan;
import obvatia.bl.scan.SpecialScan;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo box of the special scans; a special scan is shown by its transaction type.
 */
public class SpecialScanComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private final SpecialScanComboModel model;

	/**
	 * Private, so boxes come from createComboBox, which always pairs one with a new model.
	 */
	private SpecialScanComboBox(SpecialScanComboModel model) {
		super(model);
		this.model = model;
	}

	public static SpecialScanComboBox createComboBox() {
		return new SpecialScanComboBox(new SpecialScanComboModel());
	}

	/** Lists the special scans that the business unit has no product for yet. */
	public void refresh(long businessUnitID) {
		try {
			// Every available special scan is read first, and the ones the business unit already
			// has are taken out below.
			ArrayList<SpecialScan> scans = ProxyAppServer.getInstance().getScanMgr().getAllAvailableTransaction();
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("BUSINESSUNIT_ID", 1, Long.valueOf(businessUnitID), 9);
			// The business unit's own special scans are read with a condition on its ID.
			for (BusinessUnitSpecialScan defined : ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, BusinessUnitSpecialScan.class)) {
				// List.remove uses equals and removes the first equal entry only.
				scans.remove(defined.getSpecialScan());
			}
			// When either read fails, the error is reported and the model keeps its earlier list.
			model.setDataArray(scans);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	private static class SpecialScanComboModel extends ABSPOTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int row, int col) {
			SpecialScan scan = (SpecialScan) getObjectAt(row);
			if (scan == null || scan.getTransactionType() == null) {
				// A missing scan or transaction type leaves the cell empty.
				return null;
			}
			// Column 0 is the transaction type ID as text; the other column is its description in
			// the current language, or the factory description when there is none.
			return col == 0 ? String.valueOf(scan.getTransactionType().getID())
					: scan.getTransactionType().getDescription(ABSSettings.getCurrentLanguage()) == null ? scan.getTransactionType().getFactoryDescription()
							: scan.getTransactionType().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		}
	}
}
