/*
 * Shows a grid of stock-value rows loaded from the application server, filtered by one stockroom
 * or all of them and by one of four radio-selected modes: a product search, all products, a
 * customer or a purchase number. Each filter control's listener repopulates the grid, and
 * getCollection turns the current control state into the server query, returning null while an
 * input required by the chosen mode is missing. The radio group drives actionSelectRB, which
 * enables and requires only the inputs of the chosen mode. btnModify gates a read-only detail
 * dialog, and the amount column is formatted with the invoice decimals of the plant country's
 * default currency.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.StockRoom;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.customer.CustomerTableModel;
import obvatia.models.garment.StockroomValueFifoGeneralTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class StockValueAvgPPTable extends JABSTablePanel {

	/**
	 * Assigned only in createHeaderPanel; the constructor, SelectRBBtnGroup and createAddToolPanel
	 * all read it, so createHeaderPanel must run before any of them.
	 */
	ABSResourceBundle res;
	JLabel lblStockroom;
	StockRoomComboBox cmbStockroom;
	ABSRBBtnGroup rbSelect;
	JABSCustomerSearchField srfCustomer;
	JABSNumberTextField txtPurchaseNr;
	/**
	 * Fraction digits used by AmountCellRenderer; stays 0 if the currency lookup in the
	 * constructor fails, so amounts then show no decimals.
	 */
	int decimals;
	Currency currency;

	String remark;
	JABSCheckBox cbAll;
	JABSCheckBox cbShowDates;
	JABSDateField dfDateFrom;
	JABSDateField dfDateTo;
	JLabel lblAll;
	JLabel lblShow;
	JLabel lblTo;
	JABSOptionsComboBox cmbSearchOption;
	JABSStringTextField txtSearchingFor;

	public StockValueAvgPPTable(Frame f) {
		super(true, 114);

		// TOOLBAR
		btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
		// res and rbSelect are used here right after super, so the header panel must already have
		// been built by this point.
		btnModify.setText(res.getString("btnModify_Text"));
		btnModify.setToolTipText(res.getString("btnModify_ToolTipText"));
		if (ABSSettings.isShowToolbarText()) {
			btnModify.setABSText();
		}

		// Starts in product-search mode and applies that mode's enablement to the filter fields.
		rbSelect.setSelectedValue(1);
		actionSelectRB();

		// ---Currency

		try {
			// The business unit's country is reloaded through the customer manager so that its
			// default currency can be read; any exception leaves decimals and currency unchanged.
			Country country = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry();
			country = (Country) ProxyAppServer.getInstance().getCustomerMgr()
					.genericLoad(country.getID(), Country.class);
			decimals = country.getDefaultCurrency().getInvoiceAmountDecimals();
			currency = country.getDefaultCurrency();
		} catch (Exception ex) {
		}
	}

	public void setTitle(String title) {
		super.setTitle(title);
		setInnerFaddingLabelText(res.getString("Products"));
	}

	protected void refreshToolbar() {
		super.refreshToolbar();
		boolean fullAccess = getAccessLevel() == 0;
		boolean gridFilled = tableModel.getRowCount() != 0;
		// Details can only be opened while the grid has at least one row.
		btnModify.setEnabled(gridFilled);
	}

	protected void setHeaderControlsEnabled(boolean enabled) {
		super.setHeaderControlsEnabled(enabled);
		// Re-applies the radio choice so only the current mode's fields stay editable after the
		// header is enabled.
		if (enabled)
			actionSelectRB();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// A null result makes openDialog skip opening any dialog.
		if (!btnModify.isEnabled())
			return null;
		return new StockroomValueAvgppDialog(getAccessLevel(), tableModel);
	}

	protected void createHeaderPanel() { // Create filter controls
		res = ABSResourceBundle.getBundle("StockValueFifo_Res");

		lblStockroom = new JLabel();
		lblStockroom.setText(res.getString("lblStockroom_Text1"));
		cmbStockroom = StockRoomComboBox.createComboBox();
		cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbStockroom.refreshServicedByBU(ABSSettings.getCurrentBusinessUnit());
		cmbStockroom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selected stockroom becomes the parent object that openDialog later passes to
				// the detail dialog.
				setParentObject((StockRoom) cmbStockroom.getSelectedItem());
				populate(getSelectionCriteriaFromDB());
			}
		});
		// Sets the parent for the initial selection, before the user changes anything.
		setParentObject((StockRoom) cmbStockroom.getSelectedItem());
		lblStockroom.setLabelFor(cmbStockroom);

		// select RB and controls
		rbSelect = new SelectRBBtnGroup().createABSRBBtnGroup();
		rbSelect.addPropertyChangeListener(new SelectChangeListener());

		srfCustomer = new JABSCustomerSearchField();
		// The last two settings narrow which customers the search field offers; their exact
		// meaning lives in JABSCustomerSearchField.
		srfCustomer.setFilterForProcessedBU(true);
		srfCustomer.setFilterForCustomerRelated(1);
		srfCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		srfCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				populate(getSelectionCriteriaFromDB());
			}
		});

		txtPurchaseNr = new JABSNumberTextField();
		txtPurchaseNr.setNoOfChars(18);
		txtPurchaseNr.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtPurchaseNr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				populate(getSelectionCriteriaFromDB());
			}
		});

		lblAll = new JLabel();
		lblAll.setText(res.getString("cbAllStockrooms"));
		cbAll = new JABSCheckBox();
		lblAll.setLabelFor(cbAll);
		cbAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ticking clears and locks the combo and uses StockRoom(-1) as the parent;
				// getCollection then sees an empty combo and queries with stockroom ID -1.
				// Unticking only empties the grid, since with no stockroom chosen getCollection
				// would return null anyway.
				if (cbAll.isSelected()) {
					cmbStockroom.clearField();
					cmbStockroom.setEnabled(false);
					setParentObject(new StockRoom(-1));
					populate(getSelectionCriteriaFromDB());
				} else {
					tableModel.removeAllRows();
					cmbStockroom.setEnabled(true);
				}
			}
		});

		cmbSearchOption = new CustomerTableModel.SearchOptionCmbModel().createComboBox();
		cmbSearchOption.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// Preselects the third search option for product searches.
		cmbSearchOption.setSelectedIndex(2);

		txtSearchingFor = new JABSStringTextField();
		txtSearchingFor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtSearchingFor.setNoOfChars(12);
		txtSearchingFor.setNotNull(false);
		txtSearchingFor.setUppercase(true);
		txtSearchingFor.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Product text is applied on focus loss rather than on each keystroke.
				populate(getSelectionCriteriaFromDB());
			}
		});

		// Panels used in header
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// Row 1 holds the stockroom choice; panel1 below stacks the four radio modes, each with
		// its own input on the same row.
		panel.addComponent(lblStockroom, 1, 1);
		panel.addComponent(cmbStockroom, 1, 2);
		panel.addComponent(lblAll, 1, 4);
		panel.addComponent(cbAll, 1, 5);

		ABSGridBagPanel panel1 = new ABSGridBagPanel();
		panel1.addComponent(rbSelect.getRBButton(SelectRBBtnGroup.VALUE_ONE), 1, 1);
		panel1.addComponent(cmbSearchOption, 1, 2);
		panel1.addComponent(txtSearchingFor, 1, 3);

		panel1.addComponent(rbSelect.getRBButton(SelectRBBtnGroup.VALUE_TWO), 2, 1);

		panel1.addComponent(rbSelect.getRBButton(SelectRBBtnGroup.VALUE_THREE), 3, 1);
		panel1.addComponent(srfCustomer, 3, 2);

		panel1.addComponent(rbSelect.getRBButton(SelectRBBtnGroup.VALUE_FOUR), 4, 1);
		panel1.addComponent(txtPurchaseNr, 4, 2);

		headerPanel = new JPanel(new BorderLayout());
		headerPanel.add(panel, BorderLayout.WEST);
		headerPanel.add(panel1, BorderLayout.SOUTH);

	}

	public void deleteRecord(long id) throws Exception {
	}

	protected IABSTableModel initTableModel() {
		return new StockroomValueFifoGeneralTableModel();
	}

	protected javax.swing.table.TableColumnModel initTableColumnModel() {
		javax.swing.table.TableColumnModel tcm = new javax.swing.table.DefaultTableColumnModel();
		// Five columns by model index with pixel widths; column 4 is the amount column that
		// configureTable renders with AmountCellRenderer.
		tcm.addColumn(new javax.swing.table.TableColumn(0, 80));
		tcm.addColumn(new javax.swing.table.TableColumn(1, 180));
		tcm.addColumn(new javax.swing.table.TableColumn(2, 100));
		tcm.addColumn(new javax.swing.table.TableColumn(3, 100));
		tcm.addColumn(new javax.swing.table.TableColumn(4, 100));
		return tcm;
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// Returns null without calling the server when there is no stockroom and "all" is
		// unticked, when customer mode has no customer, or when purchase mode has no number.
		if ((cmbStockroom.getSelectedItem() == null && !cbAll.isSelected())
				|| (rbSelect.getSelectedValue() == SelectRBBtnGroup.VALUE_THREE && srfCustomer.getSelectedCustomer() == null)
				|| (rbSelect.getSelectedValue() == SelectRBBtnGroup.VALUE_FOUR && !txtPurchaseNr.isFilled()))
			return null;
		// -1 stands for all stockrooms, the case where cbAll has cleared the combo.
		long stockRoomID = -1;
		if (cmbStockroom.getSelectedItem() != null)
			stockRoomID = ((StockRoom) cmbStockroom.getSelectedItem()).getID();

		// Customer and purchase filters are sent as 0 unless their mode is selected. Example:
		// stockroom ID 12 in purchase mode with number 5003 calls the server with (12, 0, 5003,
		// sc).
		long customerID = ((rbSelect.getSelectedValue() == SelectRBBtnGroup.VALUE_THREE) ? (srfCustomer
				.getSelectedCustomer().getID()) : 0L);

		long purchaseNr = (rbSelect.getSelectedValue() == SelectRBBtnGroup.VALUE_FOUR) ? txtPurchaseNr.getValue() : 0L;

		// Product mode needs non-blank text; it adds a condition on svfg_product using the chosen
		// search option and the trimmed text. The other modes pass sc through unchanged, which may
		// be null.
		if (rbSelect.getSelectedValue() == SelectRBBtnGroup.VALUE_ONE) {
			if (txtSearchingFor.getText() == null || "".equals(txtSearchingFor.getText().trim()))
				return null;

			if (sc == null)
				sc = new SelectionCriteria();

			sc.addCondition("svfg_product", cmbSearchOption.getSelectedOption(), txtSearchingFor.getText().trim(),
					9);
		}
		return ProxyAppServer.getInstance().getStockRoomMgr()
				.getAllStockValueAvgppGeneral(stockRoomID, customerID, purchaseNr, sc);
	}

	/**
	 * Detail dialog over the same table model; it is view-only because the save button is hidden.
	 */
	private class StockroomValueAvgppDialog extends JDataEntryDialog {

		public StockroomValueAvgppDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, false);
			// Uses the panel's own title as the dialog title.
			setTitleForm(StockValueAvgPPTable.this.getTableTitle());
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JStockroomValueAvgpp();
		}

		public void refreshToolbar(int accessLevel) {
			super.refreshToolbar(accessLevel);
			// Hidden after super has set up the toolbar, so it stays hidden on every refresh.
			btnSave.setVisible(false);

		}

	}

	public String getTableTitle() {
		return this.getTitle();
	}

	/**
	 * The option values 1 to 4 match the VALUE_ constants that getCollection, actionSelectRB and
	 * getHeaderForPrint switch on.
	 */
	private class SelectRBBtnGroup extends ABSRBBtnGroupModel {
		public static final int VALUE_ONE = 1;
		public static final int VALUE_TWO = 2;
		public static final int VALUE_THREE = 3;
		public static final int VALUE_FOUR = 4;

		SelectRBBtnGroup() {
			optionValues = new int[4];
			optionText = new String[4];

			optionValues[0] = VALUE_ONE;
			optionText[0] = res.getString("Product_Code");

			optionValues[1] = VALUE_TWO;
			optionText[1] = res.getString("All_Products");

			optionValues[2] = VALUE_THREE;
			optionText[2] = res.getString("Related_to_Customer1");

			optionValues[3] = VALUE_FOUR;
			optionText[3] = res.getString("Related_to_Purchase");

		}
	}

	private class SelectChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			// Only changes coming from rbSelect update field enablement and reload the grid.
			if (evt.getSource() == rbSelect) {
				actionSelectRB();
				populate(getSelectionCriteriaFromDB());
			}
		}
	}

	protected void actionSelectRB() { // used also in setHeaderControlsEnabled
		// Each input is enabled and marked required only in its own mode, and is emptied when
		// leaving that mode, so a previous value does not stay on screen in an unrelated mode.
		cmbSearchOption.setEnabled(rbSelect.getSelectedValue() == SelectRBBtnGroup.VALUE_ONE);
		txtSearchingFor.setEnabled(rbSelect.getSelectedValue() == SelectRBBtnGroup.VALUE_ONE);
		if (rbSelect.getSelectedValue() != SelectRBBtnGroup.VALUE_ONE)
			txtSearchingFor.setText("");

		srfCustomer.setEnabled(rbSelect.getSelectedValue() == SelectRBBtnGroup.VALUE_THREE);
		srfCustomer.setNotNull(rbSelect.getSelectedValue() == SelectRBBtnGroup.VALUE_THREE);
		if (rbSelect.getSelectedValue() != SelectRBBtnGroup.VALUE_THREE)
			srfCustomer.setPersistentObject(null);

		txtPurchaseNr.setEnabled(rbSelect.getSelectedValue() == SelectRBBtnGroup.VALUE_FOUR);
		txtPurchaseNr.setNotNull(rbSelect.getSelectedValue() == SelectRBBtnGroup.VALUE_FOUR);
		if (rbSelect.getSelectedValue() != SelectRBBtnGroup.VALUE_FOUR)
			txtPurchaseNr.setText("");
	}

	protected void configureTable() {
		// Renders the amount column, index 4, right-aligned with fixed decimals.
		table.setCellRenderer(4, new AmountCellRenderer());
	}

	class AmountCellRenderer extends javax.swing.table.DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int col) {
			setHorizontalAlignment(SwingConstants.RIGHT);
			Component comp;
			// A null cell shows as blank and clears any tooltip.
			if (value == null) {
				comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
				setToolTipText(null);
				return comp;
			}
			// Cells are expected to hold Double values. With decimals = 2 and an English default
			// locale, 1234.5 renders as "1,234.50", because the minimum and maximum fraction
			// digits are both set to decimals.
			Double amount = (Double) value;
			// A new formatter is made for each cell, so a change to decimals applies on the next
			// repaint.
			java.text.NumberFormat numberFormat = java.text.NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(decimals);
			numberFormat.setMinimumFractionDigits(decimals);
			comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected,
					hasFocus, row, col);
			return comp;
		}
	}

	public java.util.ArrayList getHeaderForPrint() {
		java.util.ArrayList header = new java.util.ArrayList();

		// Reads code and name from the selected stockroom. With "all stockrooms" ticked the combo
		// is cleared, so that choice is printed instead.
		if (cmbStockroom.getSelectedItem() != null)
			header.add(new ABSPrintGridHeaderRow(res.getString("lblStockroom_Text1"),
					((StockRoom) cmbStockroom.getSelectedItem()).getCode(), ((StockRoom) cmbStockroom.getSelectedItem())
							.getName()));
		else
			header.add(new ABSPrintGridHeaderRow(res.getString("lblStockroom_Text1"), res.getString("cbAllStockrooms"), ""));
		// Product-search mode adds no extra print row; the other modes print their criterion, with
		// the customer's number and name or the purchase number.
		switch (rbSelect.getSelectedValue()) {

		case SelectRBBtnGroup.VALUE_TWO:
			header.add(new ABSPrintGridHeaderRow(res.getString("All_products1"), "", ""));
			break;

		case SelectRBBtnGroup.VALUE_THREE:
			header.add(new ABSPrintGridHeaderRow(res.getString("Related_to_customer1"), srfCustomer
					.getSelectedCustomer().getNumber(), srfCustomer.getSelectedCustomer().getName()));
			break;

		case SelectRBBtnGroup.VALUE_FOUR:

			header.add(new ABSPrintGridHeaderRow(res.getString("Related_to_Purchase"), txtPurchaseNr.getValue(), ""));
			break;

		}

		return header;
	}

	public boolean actionDestroy(boolean poolJPO) {
		return super.actionDestroy(poolJPO);
	}

	public void setRemark(String s) {
		remark = s;
	}

	public String getRemark() {
		return remark;
	}

	public void dialogClosed() {
		super.dialogClosed();
		// Remembers the selected row index, reloads the grid and reselects the same index, which
		// can be a different record if the reload changes the rows.
		int row = table.getSelectedRow();
		populate(getSelectionCriteriaFromDB());
		table.getSelectionModel().setSelectionInterval(row, row);
		// Keeps the combo locked while "all stockrooms" stays ticked.
		if (cbAll.isSelected())
			cmbStockroom.setEnabled(false);
	}

	protected void createAddToolPanel() {

		// Set custom toolpanel
		addToolPanel = new JPanel();
		cbShowDates = new JABSCheckBox();
		cbShowDates.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ticking fills both dates with today and makes them required; unticking blanks
				// them, disables them and drops the requirement.
				if (cbShowDates.isSelected()) {
					dfDateFrom.setEnabled(true);
					dfDateTo.setEnabled(true);
					dfDateFrom.setValue(Calendar.getInstance());
					dfDateTo.setValue(Calendar.getInstance());

					dfDateFrom.setNotNull(true);
					dfDateTo.setNotNull(true);
				} else {
					dfDateFrom.setText("");
					dfDateTo.setText("");
					dfDateFrom.setEnabled(false);
					dfDateTo.setEnabled(false);
					dfDateFrom.setNotNull(false);
					dfDateTo.setNotNull(false);
				}
			}
		});
		lblShow = new JLabel();
		lblShow.setText(res.getString("cbShowDates"));

		lblTo = new JLabel();
		lblTo.setText(res.getString("lblTo"));

		dfDateFrom = new JABSDateField();
		dfDateFrom.addDateChangeListener(new DateChangeListener() {
			public void dateChanged(DateChangeEvent e) {
				// While the date range is shown, btnModify is disabled if either date is blank and
				// enabled otherwise. Both fields run the same check, so editing either one updates
				// the button.
				if (cbShowDates.isSelected()
						&& ("".equals(dfDateFrom.getText()) || "".equals(dfDateTo.getText()))) {
					btnModify.setEnabled(false);
				} else {
					btnModify.setEnabled(true);
				}
			}
		});
		dfDateTo = new JABSDateField();
		dfDateTo.addDateChangeListener(new DateChangeListener() {
			public void dateChanged(DateChangeEvent e) {
				if (cbShowDates.isSelected()
						&& ("".equals(dfDateTo.getText()) || "".equals(dfDateFrom.getText()))) {
					btnModify.setEnabled(false);
				} else {
					btnModify.setEnabled(true);
				}
			}
		});

		// The date range starts blank and disabled, matching the unticked checkbox.
		dfDateFrom.setText("");
		dfDateTo.setText("");
		dfDateFrom.setEnabled(false);
		dfDateTo.setEnabled(false);

		addToolPanel.add(lblShow);
		addToolPanel.add(cbShowDates);

		addToolPanel.add(dfDateFrom);

		addToolPanel.add(lblTo);
		addToolPanel.add(dfDateTo);

	}

	protected void openDialog(int mode) throws Exception {
		// When details are disabled, a cached dialog is destroyed so that createDataEntryDialog
		// runs again; it then returns null, and nothing opens.
		if (!btnModify.isEnabled() && dataEntryDialog != null) {
			dataEntryDialog.actionDestroy();
			dataEntryDialog = null;
		}
		if (dataEntryDialog == null) {
			dataEntryDialog = createDataEntryDialog();
		}
		if (dataEntryDialog != null) {
			// Gives the dialog the current stockroom parent, which is StockRoom(-1) when "all" is
			// ticked, and the current access level before opening it in the requested mode.
			dataEntryDialog.setParentObject(getParentObject());
			dataEntryDialog.setAccessLevel(getAccessLevel());
			dataEntryDialog.actionOpen(mode, this, getParentPresentationObject());
		}
	}

}
