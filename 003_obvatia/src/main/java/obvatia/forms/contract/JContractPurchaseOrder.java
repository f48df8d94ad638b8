/*
 * Edits one purchase order of a contract, covering its number, start and expiration dates, value,
 * two flags, the invoice line types it is limited to and its lines, with tabs for the customers
 * that buy under it and the invoices that used it. mapObjectToScreen fills every field and table,
 * and it also resets the usage tab to this order's ID. mapScreenToObject writes back the fields,
 * the line type table and the lines table, and it links the order to the parent contract if it has
 * none. Persistence goes through the contract manager, with a dedicated call for deletion.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Screen for one purchase order of a contract: number, validity, value, its lines and the invoice
 * line types it is limited to, and in tabs the customers that buy under it and the invoices that used it. The number of a stored purchase order changes only when the dialog
 * is opened to replace it.
 */
public class JContractPurchaseOrder extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private JABSTextField txtPurchaseOrderNumber;
	private JABSDateField dfStartDate;
	private JABSDateField dfExpirationDate;
	private JABSRealTextField txtValue;
	private JABSCheckBox cbSingleCustomerPO;
	private JABSCheckBox cbOnlyInvLineTypeBellow;
	private ContractPOInvoiceLineTypesTable invoiceLineTypesTable;
	private ContractPurchaseOrderLinesTable linesTable;
	private ContractPOCustomersTable customersTable;
	private ContractPurchaseOrderUsageTable usageTable;
	/**
	 * Set by the caller before the object is shown; together with mode 1 it decides whether the
	 * number field is editable.
	 */
	private boolean replacePONumber;

	public JContractPurchaseOrder(int mode, int accessLevel, DataEntryFormIC dataEntryFormIC) {
		super(mode, accessLevel, dataEntryFormIC);
		setCurrentObject(new ContractPurchaseOrder());
	}

	/** Whether the dialog is opened to give a stored purchase order a new number. */
	public void setReplacePONumber(boolean replacePONumber) {
		this.replacePONumber = replacePONumber;
	}

	/** Ticks "only the invoice line types below", as the line types grid does when it changes. */
	public void setOnlyInvLineTypeBellowChecked(boolean checked) {
		cbOnlyInvLineTypeBellow.setSelected(checked);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ContractPurchaseOrder cpo = (ContractPurchaseOrder) po;
		txtPurchaseOrderNumber.setText(cpo.getPurchaseOrderNumber());
		// The number can be typed only in mode 1 or when the dialog was opened to replace it;
		// otherwise a stored number stays as it is.
		txtPurchaseOrderNumber.setEnabled(getMode() == 1 || replacePONumber);
		dfStartDate.setDate(cpo.getStartDate());
		dfExpirationDate.setDate(cpo.getExpirationDate());
		txtValue.setValue(cpo.getValue());
		cbSingleCustomerPO.setSelected(cpo.isSingleCustomerPO());
		cbOnlyInvLineTypeBellow.setSelected(cpo.isInvoiceLineTypesPerPo());
		// A null list becomes an empty one, so the table is cleared instead of keeping the
		// previous order's rows.
		invoiceLineTypesTable.populate(cpo.getContractPOInvoiceLineTypes() != null
				? cpo.getContractPOInvoiceLineTypes() : new ArrayList());
		linesTable.populate(cpo.getContractPurchaseOrderLines() != null ? cpo.getContractPurchaseOrderLines() : new ArrayList());
		customersTable.populate(cpo.getContractPOCustomers() != null ? cpo.getContractPOCustomers() : new ArrayList());
		// a new purchase order was used by no invoice: the rows of the one shown before go
		usageTable.getTableModel().removeAllRows();
		// Points the usage table at this order's ID, so what it loads belongs to the order now
		// shown.
		usageTable.setContractPurchaseOrderID(cpo.getID());
	}

	protected void mapScreenToObject(PersistentObject po) {
		ContractPurchaseOrder cpo = (ContractPurchaseOrder) po;
		// The parent contract is attached only when the order has no contract yet and the parent
		// really is a Contract, so an existing link is never replaced.
		if (cpo.getContract() == null && getParentObject() instanceof Contract) {
			cpo.setContract((Contract) getParentObject());
		}
		cpo.setPurchaseOrderNumber(txtPurchaseOrderNumber.getText());
		// The dates are stored as SQL dates; the optional expiration date may come back empty.
		cpo.setStartDate(dfStartDate.getSQLDate());
		cpo.setExpirationDate(dfExpirationDate.getSQLDate());
		cpo.setValue(txtValue.getValue());
		cpo.setSingleCustomerPO(cbSingleCustomerPO.isSelected());
		cpo.setInvoiceLineTypesPerPo(cbOnlyInvLineTypeBellow.isSelected());
		// The line types and lines are taken from their table models; the customers and usage tabs
		// are only shown and are not copied here.
		cpo.setContractPOInvoiceLineTypes(invoiceLineTypesTable.getTableModel().getDataArray());
		cpo.setContractPurchaseOrderLines(linesTable.getTableModel().getDataArray());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getContractMgr().genericLoad(oID, ContractPurchaseOrder.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID returned by the create call is stored on the order, so later updates and deletes
		// address this record.
		po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
	}

	public void remove() throws Exception {
		// Removal uses the manager's purchase order delete call instead of a generic delete.
		ProxyAppServer.getInstance().getContractMgr().deleteContractPurchaseOrder(getCurrentObject().getID());
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
		txtPurchaseOrderNumber = new JABSStringTextField();
		// The purchase order number is mandatory and limited to 30 characters.
		txtPurchaseOrderNumber.setNotNull(true);
		txtPurchaseOrderNumber.setNoOfChars(30);
		txtPurchaseOrderNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		dfStartDate = new JABSDateField();
		// The start date is mandatory, while the expiration date may stay empty.
		dfStartDate.setNotNull(true);
		dfExpirationDate = new JABSDateField();
		txtValue = new JABSRealTextField();
		txtValue.setFractionDigits(2);
		txtValue.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cbSingleCustomerPO = new JABSCheckBox(res.getString("colSingleCustomerPO"));
		cbOnlyInvLineTypeBellow = new JABSCheckBox(res.getString("cbOnlyInvLineTypeBellow"));
		invoiceLineTypesTable = new ContractPOInvoiceLineTypesTable(this);
		linesTable = new ContractPurchaseOrderLinesTable(this);
		customersTable = new ContractPOCustomersTable(this);
		usageTable = new ContractPurchaseOrderUsageTable(this);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(res.getString("ContractInUseBy"), customersTable);
		tabs.addTab(res.getString("ContractPurchaseOrderUsageTable"), usageTable);

		ABSGridBagPanel panel = new ABSGridBagPanel();
		// line runs from 1: number, start date, expiration date and value take rows 1 to 4, the
		// two checkboxes rows 5 and 6 in column 2, the two tables rows 7 and 8, and the tabs row
		// 9.
		int line = 1;
		panel.addComponent(new JLabel(res.getString("lblPurchaseOrderNumber")), line, 1);
		panel.addComponent(txtPurchaseOrderNumber, line++, 2);
		panel.addComponent(new JLabel(res.getString("lblStartDate")), line, 1);
		panel.addComponent(dfStartDate, line++, 2);
		panel.addComponent(new JLabel(res.getString("lblPurchaseOrderExpirationDate")), line, 1);
		panel.addComponent(dfExpirationDate, line++, 2);
		panel.addComponent(new JLabel(res.getString("lblPurchaseOrderValue")), line, 1);
		panel.addComponent(txtValue, line++, 2);
		panel.addComponent(cbSingleCustomerPO, line++, 2);
		panel.addComponent(cbOnlyInvLineTypeBellow, line++, 2);
		panel.addFilledComponent(invoiceLineTypesTable, line++, 1, 2, 1, 1);
		panel.addFilledComponent(linesTable, line++, 1, 2, 1, 1);
		panel.addFilledComponent(tabs, line, 1, 2, 1, 1);
		add(panel, BorderLayout.CENTER);
	}
}
