/*
 * A read-only view of a purchase order header that is waiting for import, showing its order number
 * and customer name above a table of its lines. mapObjectToScreen fills both text fields and then
 * repopulates the table. Nothing is written back or persisted, and load only returns the object
 * already held.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Read-only view of a contract purchase order waiting for import: its order number and customer,
 * and its lines.
 */
public class JContractPOLinesAwaitingImport extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private JABSRedisplayField txtOrderNumber;
	private JABSRedisplayField txtCustomer;
	private ContractPOLinesAwaitingImportTable linesTable;

	protected void mapObjectToScreen(PersistentObject po) {
		// A null header leaves both fields empty instead of throwing.
		DTOEDI_I_ContractPOHeader header = (DTOEDI_I_ContractPOHeader) po;
		txtOrderNumber.setText(header != null ? header.getUspsOrderNumber() : "");
		txtCustomer.setText(header != null ? header.getImportCustomerName() : "");
		// The table fills itself after the header fields are set.
		linesTable.populate();
	}

	/**
	 * The view edits nothing, so there is nothing to copy back.
	 */
	protected void mapScreenToObject(PersistentObject po) {
	}

	public PersistentObject load(long oID) throws Exception {
		// No server call is made; the object handed to the view is returned as it is.
		return getObject();
	}

	/**
	 * store, create and remove do nothing, so this view never changes any data.
	 */
	public void store() throws Exception {
	}

	public void create() throws Exception {
	}

	public void remove() throws Exception {
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ContractPOAwaitingImport_Res");
		txtOrderNumber = new JABSRedisplayField();
		txtOrderNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linesTable = new ContractPOLinesAwaitingImportTable(this);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblOrderNumber")), 1, 1);
		panel.addComponent(txtOrderNumber, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblCustomer")), 2, 1);
		panel.addComponent(txtCustomer, 2, 2);
		// The lines table takes row 3 across both columns, below the two label and field rows.
		panel.addFilledComponent(linesTable, 3, 1, 2, 1, 1);
		add(panel, BorderLayout.CENTER);
	}
}
