package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.models.garment.PriceCogTableModel;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSExitButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The history of a {@link JABSPriceField}: one row per start date. Added, changed and deleted
 * prices are flagged for the object the field belongs to; save and exit hands them to the field,
 * cancel drops them.
 */
public class JABSPriceTable extends JABSTablePanel {

	protected JABSPresentationObjectGeneric parentDataEntryForm;
	protected JABSPriceField priceField;
	// made in createActionsAndButtons, which runs inside the super constructor
	protected JABSButton btnSaveAndExit;
	protected JABSButton btnCancel;
	protected JABSButton btnExit;
	protected RealCellEditor myRealTextEditor;
	protected AmountCellRenderer acr;
	protected boolean somethingChanged;

	public JABSPriceTable(JABSPresentationObjectGeneric parentDataEntryForm, JABSPriceField priceField) {
		super(false, CONFIG_ADD | CONFIG_DELETE, false, false, false);
		this.parentDataEntryForm = parentDataEntryForm;
		this.priceField = priceField;
		setDelFromDatabase(false);
		setAccessLevel(parentDataEntryForm == null ? 0 : parentDataEntryForm.getAccessLevel());
	}

	protected IABSTableModel initTableModel() {
		return new PriceCogTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 70));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 110));
		return tcm;
	}

	protected void createActionsAndButtons() {
		super.createActionsAndButtons();
		btnSaveAndExit = new JABSSaveAndExitButton(true);
		btnSaveAndExit.addActionListener(e -> actionSaveAndExit());
		btnCancel = new JABSCancelButton(true);
		btnCancel.addActionListener(e -> actionCancel());
		btnExit = new JABSExitButton(true);
		btnExit.addActionListener(e -> actionCancel());
		btnExit.setVisible(false);
	}

	protected ArrayList getButtonsToolBarOthers() {
		ArrayList<JABSButton> list = new ArrayList<JABSButton>();
		list.add(btnSaveAndExit);
		list.add(btnCancel);
		list.add(btnExit);
		return list;
	}

	/** Called by subclasses that listen to their grid: a change of the grid updates the buttons. */
	public void propertyChange(java.beans.PropertyChangeEvent evt) {
		refreshToolbar();
	}

	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		somethingChanged = true;
	}

	/**
	 * @return copies of the field's prices, deleted ones included (the model hides those), so that
	 *         cancel leaves the field's prices as they were
	 */
	public Collection getCollection(obvatia.util.SelectionCriteria conditions) throws Exception {
		ArrayList prices = priceField == null ? null : priceField.getAllPricesToPopulatePriceTable();
		ArrayList copies = new ArrayList();
		if (prices != null) {
			for (Object price : prices) {
				copies.add(price instanceof PersistentObject ? ((PersistentObject) price).makeCopy() : price);
			}
		}
		return copies;
	}

	/** Adds a price of the field's kind, starting today. */
	public void actionAdd() {
		if (priceField == null) {
			return;
		}
		try {
			Object price = priceField.createPriceObject();
			PriceCogTableModel.setStartDate(price, new Date(System.currentTimeMillis()));
			tableModel.addObject(price);
			int viewRow = table.convertModelRowToViewRow(tableModel.getRowCount() - 1);
			if (viewRow >= 0) {
				table.setRowSelectionInterval(viewRow, viewRow);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		refreshToolbar();
	}

	public void actionSaveAndExit() {
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		try {
			PersistentObject parent = priceField.getParentPO();
			priceField.saveAllPrices(parent == null ? 0 : parent.getID(), tableModel.getDataArray());
			somethingChanged = false;
			closeFrame();
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** Drops the changes and closes the history. */
	public void actionCancel() {
		cancelEditing();
		somethingChanged = false;
		closeFrame();
	}

	private void closeFrame() {
		if (priceField != null && priceField.getFrame() != null) {
			priceField.getFrame().setVisible(false);
		}
		priceField.setEnabled(true);
	}
}
