/*
 * Shows the sales general price lists through GenericPriceListTable and edits a row in a
 * JDataEntryDialog holding a JGeneralPriceListSales form. Every selection change reloads the
 * selected list from the server and sets the row buttons. A list tied to a contract price list
 * cannot be deleted or duplicated. On the BNL database, the list with code "1" cannot be modified,
 * deleted or duplicated either.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.dto.customer.DTOGeneralPriceList;
import obvatia.dto.customer.DTOGeneralPriceListAssembler;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class GeneralPriceListSalesTable extends GenericPriceListTable implements ListSelectionListener {
	ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
	
	private boolean isCustomerBNL;
	private int parentAccessLevel;

	public GeneralPriceListSalesTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm, 4);
		setTitle(res.getString("titlePrice_Lists_Sales"));
		
		isCustomerBNL = false;
		parentAccessLevel = parentDataEntryForm.getAccessLevel();
		
		
		// A failed database code lookup is not reported here; the flag just stays false, so the
		// BNL rule is off.
		try {
			isCustomerBNL =  CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception e) {
			isCustomerBNL = false;
		}
		// The listener is added after isCustomerBNL is set, since valueChanged leads to
		// refreshButtonsForContract, which reads the flag.
		table.getSelectionModel().addListSelectionListener(this);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new GeneralPriceListDialog(getAccessLevel(), tableModel);
	}

	private class GeneralPriceListDialog extends JDataEntryDialog {
		public GeneralPriceListDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(GeneralPriceListSalesTable.this.res.getString("titleGeneral_Price_ListSales"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JGeneralPriceListSales();
		}
	}
	
	public void setAccessLevel(int accessLevel) {
		super.setAccessLevel(accessLevel);
	}
	
	protected void refreshButtonsForContract() {
		// Nothing changes unless the access level is 0 and the model has at least one row.
		if (getAccessLevel() != 0 || tableModel.getRowCount() == 0)
			return;
		
		int row = table.getSelectedRow();
		int modelRow = table.convertViewRowToModelRow(row);
		if (modelRow == -1)
			return;
		
		Object obj = getTableModel().getObjectAt(modelRow);
		
		DTOGeneralPriceList dtoGpl = null;
		// An entity row is converted to a DTO so the ID lookup below works for both row types.
		if (obj instanceof GeneralPriceList) {
			dtoGpl = DTOGeneralPriceListAssembler.createDTOGeneralPriceList((GeneralPriceList)obj);
		}else {
			dtoGpl = (DTOGeneralPriceList)obj;
		}
		
		GeneralPriceList gpl = null;
		try {
			gpl = (GeneralPriceList)ProxyAppServer.getInstance().getContractMgr().genericLoad(dtoGpl.getID(), GeneralPriceList.class);
		} catch (Exception e) {
			// Without the list, a contract link cannot be ruled out, so delete and duplicate stay off.
			if (btnDelete != null)
				btnDelete.setEnabled(false);
			if (btnDuplicate != null)
				btnDuplicate.setEnabled(false);
			return;
		}
		
		// -1 stands for no linked contract price list. With a link, for example ID 17, delete and
		// duplicate are disabled; without one, both are enabled at access level 0.
		long cplID = (gpl != null && gpl.getContractPriceList() != null ? gpl.getContractPriceList().getID() : -1);
		
		if (cplID != -1) {
			if (btnDelete != null)
				btnDelete.setEnabled(false);
			if (btnDuplicate != null)
				btnDuplicate.setEnabled(false);
		} else {
			if (btnDelete != null)
				btnDelete.setEnabled(getAccessLevel() == 0);
			if (btnDuplicate != null)
				btnDuplicate.setEnabled(getAccessLevel() == 0);
		}
		
		// With code "1" on BNL, enable is true and modify, delete and duplicate are all switched
		// off. For any other code, modify is on and the other two keep the state chosen above.
		if (isCustomerBNL) {
			boolean enable = isCustomerBNL && gpl != null && gpl.getCode().equals("1");
			btnModify.setEnabled(!enable);
			btnDelete.setEnabled(!enable && btnDelete.isEnabled());
			btnDuplicate.setEnabled(!enable && btnDuplicate.isEnabled());
		}
	}
	
	
	public void valueChanged(ListSelectionEvent e) {
		refreshButtonsForContract();
	}
	
}
