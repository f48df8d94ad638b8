package obvatia.forms.contract;

import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.IPriceParent;
import obvatia.models.customer.GenericDiscountTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSDetailTablePanel;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Detail table of generic discounts for one contract field; rows are GenericDiscount objects and
 * the ratification columns and editors only exist when the plant has the price ratification
 * module.
 */
public class GenericContractDiscountTable extends JABSDetailTablePanel {

	ABSResourceBundle res;

	protected IPriceParent parentPO;

	/** The field this detail is in. */
	private JGenericContractDiscountField field;

	/** Whether the price ratification module is active for the current plant. */
	private boolean hasPriceRatification;

	/**
	 * Creates a new discount table.
	 * 
	 * @param f
	 *            The parent of this panel.
	 * @param field
	 *            The field this table is in.
	 */
	GenericContractDiscountTable(JDialog f, JGenericContractDiscountField field) {
		// The field's type is passed on as the price type used to build the table model.
		super(f, field.type);

		res = ABSResourceBundle.getBundle("Prices_Res");

		// Must run before the column model and editors are read elsewhere, since both depend on
		// hasPriceRatification.
		initializeSettingsAndModules();

		this.field = field;

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				actionSelectionChanged();
			}
		});
	}

	/**
	 * Reads whether the price ratification module is active; stays false if that cannot be determined.
	 */
	private void initializeSettingsAndModules() {
		try {
			hasPriceRatification = ProxyAppServer.getInstance()
					.hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");
		} catch (Exception ex) {
			// A failed lookup is only logged, so the panel opens without ratification columns
			// instead of failing.
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}
	}

	/** Called when the selected row changes in the table. */
	private void actionSelectionChanged() {
		// Selection events also fire when the selection is cleared; the row is converted from view
		// to model order so sorting does not pick the wrong object.
		int row = table.convertViewRowToModelRow(table.getSelectedRow());
		GenericDiscount discount = (GenericDiscount) getTableModel().getObjectAt(row);
		// No object behind the row, for example an empty selection, leaves the buttons as they
		// are.
		if (discount == null) {
			return;
		}
		if (isRatificationUser()) {
			Date today = new Date(System.currentTimeMillis());
			switch (currentUser.getRatificationAuthorization()) {
			case 1:
			case 3:
				// Authorization 1 or 3 may delete only discounts whose start date is today or
				// later; older rows keep their delete button disabled.
				btnDelete.setEnabled(ABSUtil.compareSQLDates(discount.getStartDate(), today) >= 0);
				break;
			case 2:
				// Authorization 2 is read-only for this table, matching refreshToolbar.
				btnAdd.setEnabled(false);
				btnDelete.setEnabled(false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Enables or disables the button controls based on the user ratification authorisation.
	 */
	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();
		// Applied after the base class has set the buttons, so the read-only rule for
		// authorization 2 overrides the default enabling.
		if (hasPriceRatification && currentUser != null
				&& currentUser.getRatificationAuthorization() == 2) {
			btnAdd.setEnabled(false);
			btnDelete.setEnabled(false);
		}
	}

	public void setParentPO(IPriceParent parentPO) {
		this.parentPO = parentPO;
	}

	public void sortOnDate() {
		// Column 0 is the start date.
		table.addSortCriteria(0, false, false);
		table.sort();
	}

	/**
	 * Validate the rows in this table: the discount must not be negative, the start date must lie within the period of
	 * the parent, the start date must be filled in, and no two rows may have the same start date.
	 * 
	 * @return True if all rows are valid. False otherwise.
	 */
	@Override
	protected boolean validateRows() {
		int rowCount = tableModel.getRowCount();
		for (int viewRow = 0; viewRow < rowCount; viewRow++) {
			GenericDiscount discount = getGenericDiscountForRow(viewRow);
			// Checks stop at the first invalid row, so at most one error message is shown per
			// validation.
			if (!isAValidDiscount(discount)) {
				return false;
			}
			if (!isAValidStartDate(discount)) {
				return false;
			}
			if (discount.getStartDate() == null) {
				handleMustBeFilledError(viewRow, table.convertColumnIndexToView(0));
				return false;
			}
			// Each pair is compared once by starting the inner loop after the outer row; the later
			// row of a duplicate pair is selected and the message names the earlier row by its
			// 1-based number.
			for (int viewRow1 = viewRow + 1; viewRow1 < rowCount; viewRow1++) {
				// PERFORM CHECK ONLY ONCE
				GenericDiscount discount1 = getGenericDiscountForRow(viewRow1);
				if (!checkOverlap(discount, discount1)) {
					table.setRowSelectionInterval(viewRow1, viewRow1);
					table.setColumnSelectionInterval(0, 0);
					JOptionPane.showMessageDialog(parentFrame, res.getString("This_row_overlaps_row1") + (viewRow + 1),
							res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Checks that the two given discounts do not overlap, i.e. do not have the same start date.
	 * 
	 * @param discount1
	 *            GenericDiscount object to check
	 * @param discount2
	 *            GenericDiscount object to check against
	 * @return True if the two discounts are not overlapping, false otherwise.
	 */
	private boolean checkOverlap(GenericDiscount discount1, GenericDiscount discount2) {
		// 0 is the same. -1, discount1 is earlier and 1 , it is later
		return (ABSUtil.compareSQLDates(discount1.getStartDate(), discount2.getStartDate()) != 0);
	}

	/**
	 * Checks that the discount of the given row is not negative; shows an error message otherwise.
	 * 
	 * @param discount
	 *            The discount row to be checked.
	 * @return True if the checks succeed, false otherwise.
	 */
	private boolean isAValidDiscount(GenericDiscount discount) {
		boolean valid = true;
		if (discount.getDiscount() < 0) {
			JOptionPane.showMessageDialog(parentFrame, res.getString("Discount_should_be"), res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			valid = false;
		}
		return valid;
	}

	/**
	 * Checks that the start date of the given discount lies within the active period of the parent, when both the
	 * parent's from and until dates are set; shows an error message otherwise.
	 * 
	 * @param discount
	 *            The discount row to be checked.
	 * @return True if the checks succeed, false otherwise.
	 */
	private boolean isAValidStartDate(GenericDiscount discount) {
		boolean valid = true;

		// if there is a from and until date on the price then the discount should be inbetween
		if (discount.getStartDate() != null && parentPO.getDateActive() != null && parentPO.getDateInactive() != null) {

			// Both bounds are inclusive: a start date equal to the parent's active or inactive
			// date is accepted.
			if (ABSUtil.compareSQLDates(parentPO.getDateActive(), discount.getStartDate()) > 0
					|| ABSUtil.compareSQLDates(parentPO.getDateInactive(), discount.getStartDate()) < 0) {
				JOptionPane.showMessageDialog(parentFrame,
						res.getString("StartDate_should_be_in") + " "
								+ ABSUtil.getDefaultDateFormat().format(parentPO.getDateActive()) + "-"
								+ ABSUtil.getDefaultDateFormat().format(parentPO.getDateInactive()),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);

				valid = false;
			}
		}
		return valid;

	}

	/**
	 * Utility method to return the GenericDiscount object at the view index
	 * 
	 * @param viewRow
	 *            The row index in the view.
	 * @return The discount shown at that row.
	 */
	private GenericDiscount getGenericDiscountForRow(int viewRow) {
		int modelRow = table.convertViewRowToModelRow(viewRow);
		return (GenericDiscount) tableModel.getObjectAt(modelRow);
	}

	/**
	 * Creates a new GenericDiscount object for a newly inserted row in this table.
	 */
	@Override
	protected Object createNewRow() {
		GenericDiscount discount = field.createNewDiscountObject();
		if (isRatificationUser()) {
			// Ratification users get the maximum date as start date, so a new row is not in effect
			// until it is given a real date, while the ratification start date records today.
			discount.setStartDate(ABSUtil.getABSMaxDate());
			discount.setRatificationStartDate(new Date(System.currentTimeMillis()));
		}
		discount.setPriority(field.specificPriority);
		discount.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
		discount.setTimestamp(new Timestamp(System.currentTimeMillis()));
		discount.setCreationUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
		discount.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
		// 'I' marks the row as a new insert for the save.
		discount.setDbFlag('I');
		return discount;
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		int columnNumber = 0;
		// Six base columns in model order 0 to 5; with ratification three more follow as 6 to 8,
		// which is why the ratification date editor in configureTable is on column 6.
		TableColumn col = new TableColumn(columnNumber++, 130);
		tcm.addColumn(col);
		tcm.addColumn(new TableColumn(columnNumber++, 115));
		tcm.addColumn(new TableColumn(columnNumber++, 135));
		tcm.addColumn(new TableColumn(columnNumber++, 210));
		tcm.addColumn(new TableColumn(columnNumber++, 135));
		tcm.addColumn(new TableColumn(columnNumber++, 210));
		// ratification columns
		if (hasPriceRatification) {
			tcm.addColumn(new TableColumn(columnNumber++, 130));
			tcm.addColumn(new TableColumn(columnNumber++, 135));
			tcm.addColumn(new TableColumn(columnNumber++, 210));
		}
		return tcm;
	}

	@Override
	protected IABSTableModel initTableModel(int priceType) {
		return new GenericDiscountTableModel(priceType);
	}

	@Override
	protected void saveChanges() throws Exception {
		field.saveChanges(tableModel.getDataArray());
	}

	@Override
	protected void cancelChanges() throws Exception {
		// Nothing is undone here; the field is only flagged so it reloads its data.
		field.shouldRefresh = true;
	}

	@Override
	protected void deleteRow(int modelIndex) throws Exception {
		// The field is told about the delete before the row leaves the model, while the object can
		// still be read at modelIndex.
		field.deleteDiscount((GenericDiscount) tableModel.getObjectAt(modelIndex));
		tableModel.removeRow(modelIndex);
	}

	protected boolean isRatificationUser() {
		// Authorization 0 means no ratification rights, even when the module is active.
		return hasPriceRatification && currentUser != null
				&& currentUser.getRatificationAuthorization() != 0;
	}

	@Override
	protected void configureTable() {
		// Keeps a cell in edit mode when focus moves to another component, such as a toolbar
		// button.
		table.putClientProperty("terminateEditOnFocusLost", false);

		// start date
		DateCellEditor dateEditor = new DateCellEditor(new JABSDateField());
		table.setCellEditor(0, dateEditor);

		// Discount column editor; the arguments set the allowed size and the 2 decimal places of
		// the value.
		RealCellEditor nce = RealCellEditor.createRealCellEditor(5, 2);
		table.setCellEditor(1, nce);

		// ratification start date
		if (hasPriceRatification) {
			DateCellEditor ratificationDateEditor = new DateCellEditor(new JABSDateField());
			table.setCellEditor(6, ratificationDateEditor);
		}
	}
}
