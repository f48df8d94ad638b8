/*
 * Edits the other adjustments of an invoice line entirely in memory: getCollection and the
 * presentation object's load, store, create and remove do nothing. Changes reach the parent
 * presentation object only through setSomethingChanged. The parent first sets the invoice date,
 * the default start date and the add criteria. addAction hands all three to
 * JABSAdjustmentReasonChooser. JAdjust reads the same fields when it maps an adjustment to the
 * screen. Each JAdjust save sets the row's db flag by mode, so whoever stores the parent can tell
 * the new rows from the changed ones.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineAdjust;
import obvatia.bl.garment.ReasonCode;
import obvatia.forms.garment.JABSAdjustmentReasonChooser;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The other adjustments of an invoice line for the next invoices: a reason code with a quantity
 * over a period. A new adjustment starts on the default start date of the line, or else on the
 * invoice date; the reason codes offered come from the criteria given for adding.
 */
public class InvoiceLineOtherAdjustmentsTable extends JABSTablePanel {

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("Settlement_Res");
	/**
	 * Fallback start date for a new adjustment, used when defaultStartDate is null; it may be null
	 * itself.
	 */
	private Date invoiceDate;
	private Date defaultStartDate;
	/**
	 * Criteria for the reason codes offered in mode 1; when null, the combo keeps the list it was
	 * created with.
	 */
	private SelectionCriteria selectionCriteriaAtAdd;

	public InvoiceLineOtherAdjustmentsTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 111);
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("titleOtherAdjustments"));
		// Deleting a row must not reach the database: the rows are stored with the parent, so
		// deleteRecord only marks the parent as changed.
		setDelFromDatabase(false);
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public void setDefaultStartDateForInvoiceLineAdjust(Date defaultStartDate) {
		this.defaultStartDate = defaultStartDate;
	}

	public void setSelectionCriteriaAtAdd(SelectionCriteria sc) {
		this.selectionCriteriaAtAdd = sc;
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return null;
	}

	public void deleteRecord(long id) throws Exception {
		getParentPresentationObject().setSomethingChanged(true);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AdjustDialog(getAccessLevel(), tableModel);
	}

	/**
	 * A new adjustment is chosen by its reason code from the reason codes offered for adding; its start and end date
	 * follow from the reason code's inventory trigger (JABSAdjustmentReasonChooser). The adjustment dialog changes it.
	 */
	protected void addAction() {
		JABSAdjustmentReasonChooser chooser = new JABSAdjustmentReasonChooser(getParentFrame(), tableModel, getParentPresentationObject(),
				getAccessLevel());
		// Both dates are passed on as java.sql.Date with the same millisecond value; a null date
		// stays null.
		chooser.setInvoiceDate(invoiceDate == null ? null : new java.sql.Date(invoiceDate.getTime()));
		chooser.setDefaultStartDateForInvoiceLineAdjust(defaultStartDate == null ? null : new java.sql.Date(defaultStartDate.getTime()));
		chooser.setSelectionCriteriaAtAdd(selectionCriteriaAtAdd);
		// The chooser is opened in mode 1, the mode that JAdjust treats as a new adjustment.
		chooser.actionOpen(1, this);
	}

	protected IABSTableModel initTableModel() {
		return new AdjustModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		for (int col = 0; col < 4; col++) {
			tcm.addColumn(new TableColumn(col, 90));
		}
		return tcm;
	}

	private class AdjustDialog extends JDataEntryDialog {

		AdjustDialog(int accessLevel, IABSTableModel model) throws Exception {
			// The third constructor argument is false here, unlike the schedule and jobs tables,
			// which pass true.
			super(accessLevel, model, false);
			setTitleForm(res.getString("titleOtherAdjustments"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JAdjust();
		}

		public boolean actionSave() {
			// The parent is marked as changed only after a successful save, because nothing is
			// written to the database here.
			boolean saved = super.actionSave();
			if (saved) {
				InvoiceLineOtherAdjustmentsTable.this.getParentPresentationObject().setSomethingChanged(true);
			}
			return saved;
		}
	}

	private class JAdjust extends JABSPresentationObject {

		private ReasonCodeComboBox cmbReasonCode;
		private JABSNumberTextField txtQuantity;
		private JABSDateField dfStartDate;
		private JABSDateField dfEndDate;

		JAdjust() {
			// Starts from an empty adjustment, so the form has an object to map before a row is
			// chosen.
			setCurrentObject(new InvoiceLineAdjust());
		}

		protected void mapObjectToScreen(PersistentObject po) {
			InvoiceLineAdjust adjust = (InvoiceLineAdjust) po;
			// Only in mode 1, and only when criteria were given, is the reason code list reloaded
			// before the selection is set. Otherwise the code to be selected might be missing from
			// the list.
			if (getMode() == 1 && selectionCriteriaAtAdd != null) {
				cmbReasonCode.refresh(selectionCriteriaAtAdd);
			}
			cmbReasonCode.setSelectedItem(adjust.getReasonCode());
			txtQuantity.setValue(adjust.getQuantity());
			Date start = adjust.getStartDate();
			// A saved start date is always kept. Example: a new adjustment with no start date, a
			// default start date of null and a set invoice date shows the invoice date. If both
			// dates are set, the default start date wins. In other modes an empty start date stays
			// empty.
			if (start == null && getMode() == 1) {
				start = defaultStartDate != null ? defaultStartDate : invoiceDate;
			}
			dfStartDate.setDate(start);
			dfEndDate.setDate(adjust.getEndDate());
		}

		protected void mapScreenToObject(PersistentObject po) {
			InvoiceLineAdjust adjust = (InvoiceLineAdjust) po;
			adjust.setReasonCode((ReasonCode) cmbReasonCode.getSelectedItem());
			adjust.setQuantity(txtQuantity.getValue());
			adjust.setStartDate(dfStartDate.getSQLDate());
			adjust.setEndDate(dfEndDate.getSQLDate());
			// The flag is chosen by mode. In modes 1 and 4, a row flagged 'U' keeps 'U' and any
			// other flag becomes 'I'. In mode 2, a row flagged 'I' keeps 'I' and any other flag
			// becomes 'U'. This way an unsaved new row is never downgraded by a later edit.
			if ((getMode() == 1 || getMode() == 4) && adjust.getDbFlag() != 'U') {
				adjust.setDbFlag('I');
			}
			if (getMode() == 2 && adjust.getDbFlag() != 'I') {
				adjust.setDbFlag('U');
			}
		}

		public PersistentObject load(long id) throws Exception {
			return null;
		}

		public void store() throws Exception {
		}

		public void create() throws Exception {
		}

		public void remove() throws Exception {
		}

		protected void initialize() {
			cmbReasonCode = ReasonCodeComboBox.createComboBox();
			// The reason code is made a required field.
			cmbReasonCode.setNotNull(true);
			txtQuantity = new JABSNumberTextField();
			dfStartDate = new JABSDateField();
			dfEndDate = new JABSDateField();
		}

		protected void jbInit() {
			// Creates the components first, so that the layout below never adds a null field.
			initialize();
			ABSGridBagPanel panel = new ABSGridBagPanel();
			panel.addComponent(new JLabel(res.getString("colReasonCode")), 1, 1);
			panel.addComponent(cmbReasonCode, 1, 2);
			panel.addComponent(new JLabel(res.getString("colQuantity")), 2, 1);
			panel.addComponent(txtQuantity, 2, 2);
			panel.addComponent(new JLabel(res.getString("colStartDate")), 3, 1);
			panel.addComponent(dfStartDate, 3, 2);
			panel.addComponent(new JLabel(res.getString("colEndDate")), 4, 1);
			panel.addComponent(dfEndDate, 4, 2);
			setLayout(new BorderLayout());
			add(panel, BorderLayout.CENTER);
		}
	}

	private class AdjustModel extends ABSPOTableModel {

		public int getColumnCount() {
			return 4;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return res.getString("colReasonCode");
			case 1:
				return res.getString("colQuantity");
			case 2:
				return res.getString("colStartDate");
			// Every index from 3 up gets the end date header, so there is no empty fallback as in
			// the other tables.
			default:
				return res.getString("colEndDate");
			}
		}

		public Object getValueAt(int row, int col) {
			if (!(getObjectAt(row) instanceof InvoiceLineAdjust)) {
				return null;
			}
			InvoiceLineAdjust adjust = (InvoiceLineAdjust) getObjectAt(row);
			switch (col) {
			case 0:
				return adjust.getReasonCode() == null ? null : adjust.getReasonCode().getCode();
			case 1:
				// The quantity is boxed as a Long.
				return Long.valueOf(adjust.getQuantity());
			case 2:
				return adjust.getStartDate();
			default:
				return adjust.getEndDate();
			}
		}
	}
}
