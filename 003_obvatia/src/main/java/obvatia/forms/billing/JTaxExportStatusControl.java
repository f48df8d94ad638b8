/*
 * Swing filter form for tracking invoice-header tax exports. It offers a status choice (pending,
 * errors, exported), an invoice date range and an optional customer range, and shows the matching
 * rows in a TaxExportStatusControlTable. The table reads the filter through getConditions and
 * getSelection. The grid reloads when the table gains focus, but only if validateObject passes and
 * the criteria differ from the last loaded ones. The date listeners keep the from date no later
 * than the to date.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeaderTaxExport;
import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Date;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Form to control invoice header tax exportation.
 */
public class JTaxExportStatusControl extends JABSPresentationObject {
	/** internationalization resource bundle */
	transient private ABSResourceBundle res;

	/** type of selection */
	private JLabel selectionLabel;
	/**
	 * Its selected value is one of the SelectionRBModel constants, which the table receives
	 * through actionRbSelection and getSelection.
	 */
	private ABSRBBtnGroup rbSelection;
	private JCheckBox cbAllCustomers;

	/** filter for from customers */
	private JLabel fromCustomerLabel;
	private JLabel toCustomerLabel;
	/**
	 * Both customer fields search debtors only and include inactive customers; they are disabled
	 * and cleared while cbAllCustomers is checked.
	 */
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;

	/** filter for from date */
	private JLabel fromInvoiceDateLabel;
	private JLabel toInvoiceDateLabel;
	private JABSDateField dfFromInvoiceDate;
	private JABSDateField dfToInvoiceDate;

	/** grid to display information */
	protected TaxExportStatusControlTable table;

	/** previous selection criteria */
	private SelectionCriteria prevSc;

	/**
	 * default class constructor
	 */
	public JTaxExportStatusControl() {
		super();

		// fillDefaultValues uses the components created in jbInit, so they must already exist when
		// it runs here.
		setCurrentObject(new InvoiceHeaderTaxExport());

		fillDefaultValues();
	}

	/**
	 * initiate components
	 */
	@Override
	protected void jbInit() {
		// The bundle field is transient, so it is loaded lazily; it must be set before
		// SelectionRBModel is built, because that inner model reads its labels from it.
		if (res == null) {
			res = ABSResourceBundle.getBundle("TaxExportStatusControl_Res");
		}

		selectionLabel = new JLabel(res.getString("lblShow"));
		rbSelection = new SelectionRBModel().createABSRBBtnGroup();
		rbSelection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionRbSelection();
			}
		});
		selectionLabel.setLabelFor(rbSelection);
		
		cbAllCustomers = new JCheckBox(res.getString("lblAllCustomers"));
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Checking the box disables and empties both customer fields; getConditions then
				// sends only the ALL condition.
				srfFromCustomer.setEnabled(!cbAllCustomers.isSelected());
				srfToCustomer.setEnabled(!cbAllCustomers.isSelected());

				if (cbAllCustomers.isSelected()) {
					srfFromCustomer.setPersistentObject(null);
					srfToCustomer.setPersistentObject(null);
				}
			}
		});		

		fromCustomerLabel = new JLabel(res.getString("lblFromCustomer"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setSearchForDebtor(true);
		srfFromCustomer.setFilterForInvoicedOrDefaultBU(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.getAccessibleContext().setAccessibleName(res.getString("lblFromCustomer"));
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		fromCustomerLabel.setLabelFor(srfFromCustomer);

		toCustomerLabel = new JLabel(res.getString("lblToCustomer"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setSearchForDebtor(true);
		srfToCustomer.setFilterForInvoicedOrDefaultBU(true);
		srfToCustomer.setFilterForActive(false);
		srfToCustomer.getAccessibleContext().setAccessibleName(res.getString("lblToCustomer"));
		srfToCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		toCustomerLabel.setLabelFor(srfToCustomer);

		fromInvoiceDateLabel = new JLabel(res.getString("lblFromDate"));
		dfFromInvoiceDate = new JABSDateField();
		dfFromInvoiceDate.getAccessibleContext().setAccessibleName(res.getString("lblFromDate"));
		dfFromInvoiceDate.addDateChangeListener(new DateChangeListener() {
			public void dateChanged(DateChangeEvent e) {
				// If the from date moves past the to date, the to date is pulled up to match. For
				// example, changing the from date to the 10th while the to date is the 5th sets
				// the to date to the 10th.
				if (ABSUtil.compareSQLDates(dfToInvoiceDate.getSQLDate(),
						dfFromInvoiceDate.getSQLDate()) < 0) {
					dfToInvoiceDate.setDate(ABSUtil.getDatePlusDays(dfFromInvoiceDate.getSQLDate(), 0));
				} 
			}
		});
		fromInvoiceDateLabel.setLabelFor(dfFromInvoiceDate);
		
		toInvoiceDateLabel = new JLabel(res.getString("lblToDate"));
		dfToInvoiceDate = new JABSDateField();
		dfToInvoiceDate.getAccessibleContext().setAccessibleName(res.getString("lblToDate"));
		dfToInvoiceDate.addDateChangeListener(new DateChangeListener() {
			public void dateChanged(DateChangeEvent e) {
				// If the to date moves before the from date, the from date is pulled back to match
				// it, so the range never inverts.
				if (ABSUtil.compareSQLDates(dfToInvoiceDate.getSQLDate(),
						dfFromInvoiceDate.getSQLDate()) < 0) {
					dfFromInvoiceDate.setDate(dfToInvoiceDate.getSQLDate());
				} 
			}
		});
		toInvoiceDateLabel.setLabelFor(dfToInvoiceDate);
		
		table = new TaxExportStatusControlTable(this);
		
		// Focusing the grid is what triggers a reload; refreshGrid skips the query when nothing in
		// the filter changed.
		table.getTable().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				refreshGrid();
			}
		});

		ABSGridBagPanel mainPanel = new ABSGridBagPanel();

		mainPanel.addComponent(selectionLabel, 1, 1);
		mainPanel.addComponent(rbSelection.getRBButton(SelectionRBModel.PENDING), 1, 2);
		mainPanel.addComponent(rbSelection.getRBButton(SelectionRBModel.ERRORS), 2, 2);
		mainPanel.addComponent(rbSelection.getRBButton(SelectionRBModel.EXPORTED), 3, 2);

		mainPanel.addComponent(fromInvoiceDateLabel, 1, 4, 1, 1);
		mainPanel.addComponent(dfFromInvoiceDate, 1, 5, 2, 1);

		mainPanel.addComponent(toInvoiceDateLabel, 1, 8, 1, 1);
		mainPanel.addComponent(dfToInvoiceDate, 1, 9, 2, 1);
				
		mainPanel.addComponent(fromCustomerLabel, 2, 4, 1, 1);
		mainPanel.addComponent(srfFromCustomer, 2, 5, 2, 1);

		mainPanel.addComponent(toCustomerLabel, 2, 8, 1, 1);
		mainPanel.addComponent(srfToCustomer, 2, 9, 2, 1);

		mainPanel.addComponent(cbAllCustomers, 2, 11, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE);
		
		JPanel westPanel = new JPanel(new BorderLayout());
		westPanel.add(mainPanel, BorderLayout.WEST);

		setLayout(new BorderLayout());
		add(westPanel, BorderLayout.NORTH);
		add(table, BorderLayout.CENTER);
	}

	/**
	 * load new information on the grid only when new criterion changes
	 */
	protected void refreshGrid() {
		// Missing dates stop the reload entirely, leaving the previous rows in the grid.
		if (!validateObject()) {
			return;
		}

		SelectionCriteria newSc = getConditions();

		// getConditions always returns a new object, so the null test never skips the comparison.
		// An unchanged filter returns early without querying.
		if (newSc != null
				&& SelectionCriteria.compareSelectionCriteria(newSc, prevSc)) {
			return;
		}

		// A copy is stored rather than the live object, so later comparisons are made against the
		// criteria as they were when the grid was last populated.
		prevSc = (SelectionCriteria) newSc.makeCopy();

		table.populate();
	}
	
	/**
	 * map from object to screen 
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		// we will not use a persistent object here, only a grid
	}

	/**
	 * map from screen to object
	 */
	protected void mapScreenToObject(PersistentObject po) {
		// we will not use a persistent object here, only a grid
	}

	/**
	 * action performed by the selection radio buttons
	 */
	private void actionRbSelection() {
		// The table adjusts its resend button to the chosen status; the grid itself is not
		// reloaded here.
		table.refreshResendButton(rbSelection.getSelectedValue());
	}
	
	/**
	 * fill in default values when object is constructed 
	 */
	public void fillDefaultValues() {
		// Defaults are pending status and all customers. The date range runs from seven days ago
		// to today; for example, on the 15th it is the 8th to the 15th.
		rbSelection.setSelectedValue(SelectionRBModel.PENDING);
		rbSelection.setEnabled(true);
		cbAllCustomers.setSelected(true);
		
		srfFromCustomer.setEnabled(!cbAllCustomers.isSelected());
		srfToCustomer.setEnabled(!cbAllCustomers.isSelected());
		
		// The from date is set before the to date. If the from-date listener pushes the to date
		// forward, the following line still leaves it at today.
		dfFromInvoiceDate.setDate(ABSUtil.getDatePlusDays(new java.sql.Date(
				System.currentTimeMillis()), -7));
		dfToInvoiceDate.setDate(new Date(System.currentTimeMillis()));
	}

	/**
	 * returns criteria for data selection
	 * 
	 * @return object containing the selection criteria
	 */
	public SelectionCriteria getConditions() {
		SelectionCriteria sc = new SelectionCriteria();

		// Every query carries the status and both dates. The customer part is either ALL or a
		// number range.
		sc.addCondition("SELECTION", 1, rbSelection.getSelectedValue(), 9);
		sc.addCondition("FROM_DATE", 4, dfFromInvoiceDate.getSQLDate(), 9);
		sc.addCondition("TO_DATE", 5, dfToInvoiceDate.getSQLDate(), 9);
		if (cbAllCustomers.isSelected()){
			sc.addCondition("ALL", 1, cbAllCustomers.isSelected(), 9);
		}
		else {
			// An empty customer field is sent as -1 instead of being left out, so both customer
			// conditions are always present when the checkbox is clear.
			sc.addCondition("FROM_CUSTOMER", 4, (srfFromCustomer.getPersistentObject() != null ? ((Customer)srfFromCustomer.getPersistentObject()).getNumber() : -1L), 9);
			sc.addCondition("TO_CUSTOMER", 5, (srfToCustomer.getPersistentObject() != null ? ((Customer)srfToCustomer.getPersistentObject()).getNumber() : -1L), 9);
		}
				
		return sc;
	}

	/**
	 * Resets the remembered criteria, then focuses the table. That focus can fire the table's
	 * focus listener and thus refreshGrid, which then compares against the reset criteria rather
	 * than the last query.
	 */
	public void clearPrevSelectionCriteria() {
		if (prevSc != null) {
			prevSc.resetConditions();
		}
		
		if (table != null) {
			table.getTable().requestFocus();
		}
	}

	/**
	 * type of selections
	 */
	public class SelectionRBModel extends ABSRBBtnGroupModel {
		/**
		 * Each constant serves both as its button's value and as its index in the option arrays
		 * below.
		 */
		public static final int PENDING = 0;
		public static final int ERRORS = 1;
		public static final int EXPORTED = 2;

		/**
		 * This is an inner, non-static class, so it reads the enclosing form's bundle; it can only
		 * be built after jbInit has loaded it.
		 */
		public SelectionRBModel() {
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[SelectionRBModel.PENDING] = SelectionRBModel.PENDING;
			optionText[SelectionRBModel.PENDING] = res.getString("lblPending");

			optionValues[SelectionRBModel.ERRORS] = SelectionRBModel.ERRORS;
			optionText[SelectionRBModel.ERRORS] = res.getString("lblErrors");

			optionValues[SelectionRBModel.EXPORTED] = SelectionRBModel.EXPORTED;
			optionText[SelectionRBModel.EXPORTED] = res.getString("lblExported");
		}
	}
	
	/**
	 * validates DateFrom and DateTo are filled and if they are
	 * not available the will prevent the grid to be filled.
	 * 
	 * @return true, if object is valid; otherwise, false
	 */
	@Override
	protected boolean validateObject() {
		// The superclass check always runs first. Its result is returned only when both dates are
		// filled.
		boolean ok = super.validateObject();
		
		if ((dfFromInvoiceDate.getSQLDate() == null) || (dfToInvoiceDate.getSQLDate() == null)){
			return false;
		}
		
		return ok;
	}
	
	/**
	 * sets enabled flag for the panel and restores the default values
	 */	
	public void setEnabled(boolean flag) {
		// Every call, enabling or disabling, also resets the filters to their defaults.
		// fillDefaultValues re-enables the status buttons and recomputes the customer fields'
		// enabled state.
		super.setEnabled(flag);
		
		fillDefaultValues();
	}
	
	/**
	 * Returns one of PENDING, ERRORS or EXPORTED.
	 */
	public int getSelection(){
		return rbSelection.getSelectedValue();
	}
}
