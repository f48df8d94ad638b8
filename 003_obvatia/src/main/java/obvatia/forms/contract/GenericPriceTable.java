package obvatia.forms.contract;

import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.IPriceParent;
import obvatia.forms.customer.JGenericPriceField;
import obvatia.models.customer.GenericPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSDetailTablePanel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.sql.Date;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The price history of a price field (JGenericPriceField), shown in the field's dialog: one row
 * per GenericPrice. Rows are added, changed and deleted here and saved through the field. The
 * ratification columns and editors exist only when the plant has the price ratification module.
 * Subclasses give the price kinds their own model, columns, editors and checks.
 */
public class GenericPriceTable extends JABSDetailTablePanel {

	protected ABSResourceBundle res = ABSResourceBundle.getBundle("Prices_Res");

	/** The field this table is the history of. */
	protected JGenericPriceField field;

	protected IPriceParent parentPO;

	/** Whether the price ratification module is active for the current plant. */
	protected boolean hasPriceRatification;

	/** Optional panel with extra controls, see {@link #createAddToolPanel()}. */
	protected JPanel addToolPanel;

	protected JCheckBox cbOnlyShowActive;

	protected AmountCellRenderer acr;

	public GenericPriceTable(JDialog f, JGenericPriceField field) {
		super(f, field.type);
		this.field = field;
		hasPriceRatification = readPriceRatificationModule();
		// The super constructor built the columns before the module was known; with the module
		// they are built again so the ratification columns appear.
		if (hasPriceRatification) {
			table.setColumnModel(initTableColumnModel());
			configureTable();
		}
		createAddToolPanel();
		if (addToolPanel != null) {
			add(addToolPanel, BorderLayout.SOUTH);
		}
	}

	private static boolean readPriceRatificationModule() {
		try {
			return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");
		} catch (Exception ex) {
			// A failed lookup only leaves the ratification columns out.
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
			return false;
		}
	}

	/** Hook: fills {@link #addToolPanel}; none by default. */
	protected void createAddToolPanel() {
	}

	@Override
	protected IABSTableModel initTableModel(int priceType) {
		return new GenericPriceTableModel(priceType);
	}

	/**
	 * Start date, price, system user and timestamp columns, then creation user and timestamp;
	 * with ratification also the ratification date, user and timestamp.
	 */
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 130));
		tcm.addColumn(new TableColumn(1, 115));
		tcm.addColumn(new TableColumn(2, 135));
		tcm.addColumn(new TableColumn(3, 210));
		tcm.addColumn(new TableColumn(4, 135));
		tcm.addColumn(new TableColumn(5, 210));
		if (hasPriceRatification) {
			tcm.addColumn(new TableColumn(6, 130));
			tcm.addColumn(new TableColumn(7, 135));
			tcm.addColumn(new TableColumn(8, 210));
		}
		return tcm;
	}

	@Override
	protected void configureTable() {
		// Keeps a cell in edit mode when focus moves to a toolbar button.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.FALSE);
		table.setCellEditor(0, new DateCellEditor(new JABSDateField()));
		table.setCellEditor(1, RealCellEditor.createRealCellEditor(10, 2));
		if (hasPriceRatification) {
			table.setCellEditor(6, new DateCellEditor(new JABSDateField()));
		}
	}

	public void setParentPO(IPriceParent parentPO) {
		this.parentPO = parentPO;
	}

	/** Shows the prices with the given number of decimals. */
	public void setNoOfDecimals(int noOfDecimals) {
		if (acr == null) {
			acr = new AmountCellRenderer(noOfDecimals);
			table.setCellRenderer(1, acr);
		} else {
			acr.setFractionDigits(noOfDecimals);
		}
		table.repaint();
	}

	public void setOnlyActive(boolean onlyActive) {
		if (cbOnlyShowActive != null) {
			cbOnlyShowActive.setSelected(onlyActive);
		}
	}

	public void sortOnDate() {
		// Column 0 is the start date.
		table.addSortCriteria(0, false, false);
		table.sort();
	}

	/** Places the dialog of the table relative to the component. */
	public void setLocationRelativeTo(Component c) {
		if (parentFrame != null) {
			parentFrame.setLocationRelativeTo(c);
		}
	}

	protected boolean isRatificationUser() {
		// Authorization 0 means no ratification rights, even when the module is active.
		return hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0;
	}

	/**
	 * Ratification users may delete only prices that start today or later; authorization 2 is
	 * read only.
	 */
	public void actionSelectionChanged() {
		int row = table.convertViewRowToModelRow(table.getSelectedRow());
		GenericPrice price = (GenericPrice) getTableModel().getObjectAt(row);
		if (price == null || !isRatificationUser()) {
			return;
		}
		switch (currentUser.getRatificationAuthorization()) {
		case 1:
		case 3:
			btnDelete.setEnabled(btnDelete.isEnabled()
					&& ABSUtil.compareSQLDates(price.getStartDate(), new Date(System.currentTimeMillis())) >= 0);
			break;
		case 2:
			btnAdd.setEnabled(false);
			btnDelete.setEnabled(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();
		if (isRatificationUser() && currentUser.getRatificationAuthorization() == 2) {
			btnAdd.setEnabled(false);
			btnDelete.setEnabled(false);
		}
	}

	/** Checks every row, see {@link #validateRow(int)}. */
	@Override
	protected boolean validateRows() {
		for (int viewRow = 0; viewRow < tableModel.getRowCount(); viewRow++) {
			if (!validateRow(viewRow)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The start date of the row must be filled, lie within the period of the parent when that is
	 * set, and differ from the start dates of the other rows (as the field judges overlap).
	 */
	protected boolean validateRow(int viewRow) {
		if (viewRow < 0 || viewRow >= tableModel.getRowCount()) {
			return true;
		}
		GenericPrice price = getGenericPriceForRow(viewRow);
		if (price.getStartDate() == null) {
			handleMustBeFilledError(viewRow, table.convertColumnIndexToView(0));
			return false;
		}
		if (parentPO != null && parentPO.getDateActive() != null && parentPO.getDateInactive() != null
				&& !isRatificationUser()
				&& (ABSUtil.compareSQLDates(parentPO.getDateActive(), price.getStartDate()) > 0
						|| ABSUtil.compareSQLDates(parentPO.getDateInactive(), price.getStartDate()) < 0)) {
			JOptionPane.showMessageDialog(parentFrame,
					res.getString("StartDate_should_be_in") + " "
							+ ABSUtil.getDefaultDateFormat().format(parentPO.getDateActive()) + "-"
							+ ABSUtil.getDefaultDateFormat().format(parentPO.getDateInactive()),
					res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		for (int other = 0; other < tableModel.getRowCount(); other++) {
			if (other != viewRow && !field.checkOverlap(price, getGenericPriceForRow(other))) {
				table.setRowSelectionInterval(viewRow, viewRow);
				table.setColumnSelectionInterval(0, 0);
				JOptionPane.showMessageDialog(parentFrame, res.getString("This_row_overlaps_row1") + (other + 1),
						res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/** @return whether the selected row may be deleted; always by default */
	protected boolean validateDelete() {
		return true;
	}

	private GenericPrice getGenericPriceForRow(int viewRow) {
		return (GenericPrice) tableModel.getObjectAt(table.convertViewRowToModelRow(viewRow));
	}

	@Override
	protected Object createNewRow() {
		return field.createPriceObject();
	}

	@Override
	protected void deleteRow(int modelIndex) throws Exception {
		if (!validateDelete()) {
			return;
		}
		// The field is told first, while the price can still be read at modelIndex.
		field.deletePrice((GenericPrice) tableModel.getObjectAt(modelIndex));
		tableModel.removeRow(modelIndex);
	}

	@Override
	protected void saveChanges() throws Exception {
		field.saveChanges(tableModel.getDataArray());
	}

	@Override
	protected void cancelChanges() throws Exception {
		// Nothing is undone here; the field reloads its prices on the next open.
		field.shouldRefresh = true;
	}
}
