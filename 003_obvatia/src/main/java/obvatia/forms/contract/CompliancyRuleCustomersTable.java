/*
 * Shows, for one contract field, which customers comply with the contract's compliancy rule, and
 * lets the user push the contract's value onto selected customers or onto all of them, or open a
 * details dialog. The parent form sets up this panel with setContract, setContractHistory,
 * setCompliancyyLabel, setFieldValue and setCurrentFieldName, then calls populate. A selection
 * change makes valueChanged re-evaluate which toolbar buttons are enabled. The enforce buttons
 * build a DTO list and pass it to enforceContractCustomers. That method runs the operation that
 * ContractFieldsOperationsFactory returns for the field, marks each row compliant, then refreshes
 * the label, the parent's rule radio group and the table.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.customer.CompliancyRuleCustomersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel registers itself as the listener on its own table selection, so the toolbar state
 * follows the selected rows.
 */
public class CompliancyRuleCustomersTable extends JABSTablePanel implements ListSelectionListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Loaded in both the constructor and createActionsAndButtons, because the buttons may be built
	 * before the constructor body runs.
	 */
	private ABSResourceBundle res;
	
	public JABSButton btnEnforceSelected;
	public JABSButton btnEnforceAll;
	public JABSButton btnDetails;
	/**
	 * Decides which enforce operation runs, which details dialog opens, and whether column 6 gets
	 * an amount editor.
	 */
	public String currentFieldName;
	
	/**
	 * The value that enforcement writes onto each customer. Setting it is the parent's job; this
	 * panel never derives it.
	 */
	private Object fieldValue;
	/**
	 * Only setDisabledEnforceButtons changes this flag, and nothing here sets it back to false.
	 */
	private boolean isDisabledEnforceButtons = false;
	private Contract contract;
	/**
	 * Passed both to the enforce operation and to the details dialog, so both see the same history
	 * list.
	 */
	private List<DTOContractCompliancyDetails> contractCompliancyHistory;
	private JABSCompliancyLabel label;
	/**
	 * Both dialogs are created on first use and then reused, with their contract and attribute
	 * refreshed before each opening.
	 */
	private ContractCompliancyDetailsDialog contractCompliancyDetailsDlg;
	private ProductCompliancyStatusDialog productCompliancyStatusDlg;
	
	public CompliancyRuleCustomersTable(JABSPresentationObject parentPresentationObject) {
		super(false, 102);
		
		res = ABSResourceBundle.getBundle("ContractComponents_Res");
		
		setAccessLevel(parentPresentationObject.getAccessLevel());
		setParentPresentationObject(parentPresentationObject);
		setDelFromDatabase(true);
		
		// Multiple-interval selection lets the enforce-selected button act on rows that are not
		// next to each other.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		table.getSelectionModel().addListSelectionListener(this);
		
		setTitle(res.getString("titleCustomers"));
	}

	@Override
	protected void createActionsAndButtons() {
		super.createActionsAndButtons();
		
		// This method can run before the constructor body has assigned res, so the bundle is
		// loaded here when it is still null.
		if (res == null)
			res = ABSResourceBundle.getBundle("ContractComponents_Res");
		
		btnEnforceSelected = new JABSButton(true);
		btnEnforceSelected.setName("btnEnforceSelected");
		btnEnforceSelected.setTABTraverseable(false);
		btnEnforceSelected.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/thunderbolt.png"));
		btnEnforceSelected.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// With no row selected the click does nothing, although the button is normally
				// disabled in that case.
				int[] selectedRows = table.getSelectedRows();
				if (selectedRows == null || selectedRows.length == 0)
					return;

				List<DTOCustomerContractCompliancy> list = new ArrayList<>();
				for (int i = 0; i < selectedRows.length; i++) {
					// View indexes are converted to model indexes so that a sorted view still
					// picks the right DTO.
					DTOCustomerContractCompliancy ccc = (DTOCustomerContractCompliancy) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
					list.add(ccc);
				}
				enforceContractCustomers(currentFieldName, list);
			}
		});
		
		btnEnforceAll = new JABSButton(true);
		btnEnforceAll.setName("btnEnforceAll");
		btnEnforceAll.setTABTraverseable(false);
		btnEnforceAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
		// Passes the model's whole data array, so every listed customer is enforced, not only the
		// selected ones.
		btnEnforceAll.addActionListener((ev)->enforceContractCustomers(currentFieldName, tableModel.getDataArray()));
		
		btnDetails = new JABSButton(true);
		btnDetails.setName("btnDetails");
		btnDetails.setText( res.getString("btnDetails"));
		btnDetails.setTABTraverseable(false);
		btnDetails.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
		btnDetails.addActionListener((ev)->actionShowDetails());
	}
	
	protected void actionShowDetails() {
		// A group field opens the product status dialog; any other field opens the contract
		// details dialog for the selected row.
		if(isGroupAttribute())
			actionShowDetailsGroupAttribute();
		else
			actionShowDetailsAttribute();
	}

	protected void actionShowDetailsGroupAttribute() {
		if (productCompliancyStatusDlg == null) {
			try {
				// If construction throws, the error is reported and the field stays null, so the
				// dialog is not opened.
				productCompliancyStatusDlg = new ProductCompliancyStatusDialog(1, tableModel);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return;
			}
		}
		((JProductCompliancyStatus) productCompliancyStatusDlg.getPresentationObject()).setGroupAttribute(currentFieldName);
		((JProductCompliancyStatus) productCompliancyStatusDlg.getPresentationObject()).setContract(contract);
		
		// TOOLKIT_EXCLUDE keeps the dialog from being blocked by other modal dialogs.
		productCompliancyStatusDlg.setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
		productCompliancyStatusDlg.actionOpen(2, this);		
	}

	protected void actionShowDetailsAttribute() {
		// The dialog is built once with the field name current at that moment; setAttribute below
		// keeps it in step when the field changes.
		if (contractCompliancyDetailsDlg == null) {
			contractCompliancyDetailsDlg = new ContractCompliancyDetailsDialog(getParentFrame(), getAccessLevel(), currentFieldName);
		}
		
		contractCompliancyDetailsDlg.setAttribute(currentFieldName);		
		contractCompliancyDetailsDlg.setContract(contract);
		
		// getSelectedRow returns the first selected row. When several rows are selected, only that
		// one is shown.
		DTOCustomerContractCompliancy dto = (DTOCustomerContractCompliancy)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
		contractCompliancyDetailsDlg.populate(dto, contractCompliancyHistory);
		
		contractCompliancyDetailsDlg.setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
		contractCompliancyDetailsDlg.setVisible(true);
	}

	/** 
	 * Call operations that will update the corresponding component of Customers with value from fieldValue
	 * @param fieldName
	 * @param list
	 */
	private void enforceContractCustomers(String fieldName, List<DTOCustomerContractCompliancy> list) {
		try {
			// The dirty flag is read before enforcing and restored on the parent at the end, so
			// the refresh does not leave the form marked as changed.
			boolean isSomethingChanged = label.isSomethingChangedOnPresObj();
			// The operation is looked up again for each DTO. If the factory has none for the
			// field, the IllegalArgumentException reaches the catch below, and DTOs already
			// processed keep their changes. An empty list skips the loop but still refreshes.
			for (DTOCustomerContractCompliancy dto : list) {
				((EnforceRuleForField) ContractFieldsOperationsFactory.getOperation(fieldName)
						.orElseThrow(() -> new IllegalArgumentException("Invalid Operator")))
						.enforceContractCustomers(fieldName, dto, fieldValue, contractCompliancyHistory, contract.getID());
				// Marks the row compliant locally after the operation succeeds, so the refreshed
				// table shows the new status without reloading it.
				dto.getFieldCompliancy().put(fieldName, true);
			}
			// The rule radio selection is saved because refreshCompliancy may change it, and it is
			// restored just after.
			int selectedCompliancyRule = ((JContractCompliancyRule) getParentPresentationObject()).rbCompliancyRule.getSelectedValue();
			label.refreshCompliancy();
			((JContractCompliancyRule) getParentPresentationObject()).rbCompliancyRule.setSelectedValue(selectedCompliancyRule);
			
			// getCollection returns the model's own data array, so the refresh shows the DTOs
			// updated above rather than fetching them again.
			actionRefresh();
			((JContractCompliancyRule) getParentPresentationObject()).setSomethingChanged(isSomethingChanged);
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Sets the toolbar order: details, enforce selected, enforce all.
	 */
	protected ArrayList<JABSButton> getButtonsToolBarStandard() {
		ArrayList<JABSButton> tbList = new ArrayList<JABSButton>();
		tbList.add(btnDetails);
		tbList.add(btnEnforceSelected);
		tbList.add(btnEnforceAll);		
		return tbList;
	}
	
	/**
	 * Ignores the criteria and returns the rows already in the model; no server call is made.
	 */
	public Collection<?> getCollection(SelectionCriteria sc) throws Exception {
		return tableModel.getDataArray();
	}

	/**
	 * Rows are never deleted, added or edited through this panel, so these overrides do nothing
	 * and no data entry dialog exists.
	 */
	@Override
	public void deleteRecord(long id) throws Exception {
		// nothing
	}

	@Override
	protected void openDialog(int mode) throws Exception {
		// nothing	
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CompliancyRuleCustomersTableModel();
	}
	
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();

		// The view shows model columns 0, 1, 6 and 7; columns 2 to 5 stay in the model but are
		// hidden.
		tcm.addColumn(new TableColumn(0, 100)); // Customer
		tcm.addColumn(new TableColumn(1, 200)); // Description	
		tcm.addColumn(new TableColumn(6, 100)); // New Value	
		tcm.addColumn(new TableColumn(7, 100)); // Status	

		return tcm;
	}

	@Override
	protected void enableDisableToolbarButtons() {
		super.enableDisableToolbarButtons();

		int[] selectedRows = table.getSelectedRows();
		boolean isSelectedRow = !(selectedRows == null || selectedRows.length == 0);
		// Enforcing requires access level 0 and a mode other than 3. Enforce-all also requires
		// that the buttons were not disabled, and enforce-selected also needs at least one
		// selected row.
		boolean hasAccess = getAccessLevel() == 0 && getMode() != 3;
		
		boolean enabled1 = hasAccess && !isDisabledEnforceButtons;
		btnEnforceSelected.setEnabled(enabled1 && isSelectedRow);
		btnEnforceAll.setEnabled(enabled1);
		// Details is offered only for the prep charge price field or a group field, and only while
		// a row is selected.
		btnDetails.setEnabled(isSelectedRow && (IContractFields.FIELDS.txtPrepChargePrice.getName().equals(currentFieldName) || isGroupAttribute()) );
	}

	public void setDisabledEnforceButtons() {
		isDisabledEnforceButtons = true;
		enableDisableToolbarButtons();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		enableDisableToolbarButtons();		
	}

	public void populate(List<DTOCustomerContractCompliancy> allCustomers) {
		tableModel.populate(allCustomers);
	}
	
	@Override
	protected void configureTable() {
		// Column 7 (model index) holds the status text, which the renderer below colours.
		table.setCellRenderer(7, new MyColorCellRenderer());
	}
	
	private class MyColorCellRenderer extends DefaultTableCellRenderer
	{
		/**
		 * Constructor
		 */
		public MyColorCellRenderer()
		{}
		
		/* (non-Javadoc)
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			// The renderer instance is reused for every cell, so colours and alignment are reset
			// first; otherwise one cell's colours would carry over to the next.
			setBackground(null);
			setForeground(null);
			setHorizontalAlignment(SwingConstants.LEADING);
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			if(value != null && res != null)
			{
				if(comp instanceof JLabel)
				((JLabel)comp).setHorizontalAlignment(SwingConstants.CENTER);
			
				// Matches the cell text against the localized compliant label. Every other
				// non-null value, whatever its text, is shown in red.
				if(value.equals(res.getString("lblCompliant")))
				{
					comp.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
					comp.setForeground(Color.WHITE);
				}	
				else
				{
					comp.setBackground(ABSStyleProperties.NEW_RED_COLOR);
					comp.setForeground(Color.WHITE);
				}
			}
			return comp;
		}
	}

	/**
	 * Change EditableCellEditor based on field name
	 * @param internalName
	 */
	public void setCurrentFieldName(String internalName) {
		currentFieldName = internalName;
		// Only the prep charge price field installs a decimal editor and an amount renderer on
		// column 6.
		if(internalName.equals(IContractFields.FIELDS.txtPrepChargePrice.getName())) {
			RealCellEditor myRealTextEditor = RealCellEditor.createRealCellEditor(10, 5);			
			table.setCellEditor(6, myRealTextEditor);			
			
			AmountCellRenderer acr = new AmountCellRenderer();
			table.setCellRenderer(6, acr);			
			
			// Reads the contract, so setContract must be called before this method when the field
			// is the price field. For a currency with 2 decimals, both the editor and the renderer
			// use 2 fraction digits.
			Currency currency = getContractCurrency(contract);
			if(currency != null) {
				myRealTextEditor.setNoOfDecimals(currency.getDecimals());
				acr.setFractionDigits(currency.getDecimals());
			}
		}
	}
	
	/**
	 * Sources are tried in order: the master agreement's country, the contract's country, the
	 * master agreement's customer link, then the contract's customer. The first one present
	 * supplies the currency, and the result is null when none applies.
	 */
	public static Currency getContractCurrency(Contract contract) {
		Currency currency = null;
		if(contract.getMasterAgreement()!=null && contract.getMasterAgreement().getCountry()!=null) {
			Country c = contract.getMasterAgreement().getCountry();
			try {
				// The country is reloaded from the server so that its default currency is
				// available. If the load fails, the error is only logged and the country already
				// on the contract is used.
				c = (Country) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(c.getID(), Country.class);
			} catch (ServerArchipelException e) {
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}
			currency = c.getDefaultCurrency();
			
		} else if(contract.getCountry()!=null) {
			Country c = contract.getCountry();
			try {
				c = (Country) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(c.getID(), Country.class);
			} catch (ServerArchipelException e) {
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}
			currency = c.getDefaultCurrency();
		} else if(contract.getMasterAgreement()!=null && contract.getMasterAgreement().getCustomerLink()!=null) {
			try {
				// If this call fails, the error is logged and the currency stays null, so the
				// caller keeps the editor's default decimals.
				currency = ProxyAppServer.getInstance().getCustomerMgr().getCustomerCurrency(contract.getMasterAgreement().getCustomerLink().getID());
			} catch (ServerArchipelException e) {
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}
		} else if (contract.getCustomer()!=null) {
			currency = contract.getCustomer().getCurrency();
		}
		return currency;
	}

	public void setFieldValue(Object fieldValue) {
		this.fieldValue = fieldValue;		
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public void setContractHistory(List<DTOContractCompliancyDetails> contractCompliancyHistory) {
		this.contractCompliancyHistory = contractCompliancyHistory;		
	}

	public void setCompliancyyLabel(JABSCompliancyLabel label) {
		this.label=label;		
	}

	/**
	 * True for any of six group fields. A null currentFieldName yields false.
	 */
	private boolean isGroupAttribute() {
		return IContractFields.FIELDS.billingGroup.getName().equals(currentFieldName)
				|| IContractFields.FIELDS.pricingGroup.getName().equals(currentFieldName)
				|| IContractFields.FIELDS.logisticsGroup.getName().equals(currentFieldName)
				|| IContractFields.FIELDS.miscellaneousGroup.getName().equals(currentFieldName)
				|| IContractFields.FIELDS.budgetProtectionGroup.getName().equals(currentFieldName)
				|| IContractFields.FIELDS.imageCareGroup.getName().equals(currentFieldName);
	}
}
