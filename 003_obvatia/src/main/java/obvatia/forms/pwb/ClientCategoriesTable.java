/*
 * Lists and edits the client categories of the customer that is the parent object. Rows are loaded
 * by a CUSTOMER condition, deleted through the server, and edited in a ClientCategoryDialog that
 * shows a JClientCategory. While that dialog is open, the parent JClientCategories form has its
 * customer field disabled, so the customer cannot change under an edit. Adding is disabled when
 * there is no parent customer.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.ClientCategory;
import obvatia.models.pwb.ClientCategoriesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class represents a Client categories table.
 */
public class ClientCategoriesTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");
	/**
	 * Kept so the dialog callbacks can cast it to JClientCategories; any other parent type fails
	 * that cast.
	 */
	private JABSPresentationObject parentDataEntryForm;

	public ClientCategoriesTable(JABSPresentationObject parentDataEntryForm) {
		super(true, 111);

		setTitle(res.getString("titleClientCategories"));
		setParentPresentationObject(parentDataEntryForm);
		this.parentDataEntryForm = parentDataEntryForm;
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		// Loads right away. If no customer is set yet, getCollection returns null.
		populate();

	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		Customer cust = (Customer) getParentObject();
		if (cust != null) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CUSTOMER", 1, Long.valueOf(cust.getID()),
					9);
			return ProxyAppServer.getInstance().getPWBMgr().genericGetAll(sc, ClientCategory.class);
		}
		return null;
	}

	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		Customer cust = (Customer) getParentObject();
		// Expects a parent customer; there is no null check here.
		header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_Text"), "" + cust.getNumber(), cust.getName()));
		return header;
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getPWBMgr().genericDelete(id, ClientCategory.class);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ClientCategoryDialog(getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ClientCategoriesTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 375));
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 80));
		return tcm;
	}

	@Override
	public void dialogClosed() {
		// Calls the base class first, then re-enables the customer field that dialogOpened
		// disabled.
		super.dialogClosed();
		((JClientCategories) parentDataEntryForm).setCustomerFieldEnabled(1, true);
	}

	@Override
	public void dialogOpened() {
		super.dialogOpened();
		((JClientCategories) parentDataEntryForm).setCustomerFieldEnabled(1, false);
	}

	private class ClientCategoryDialog extends JDataEntryDialog {

		public ClientCategoryDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleClientCategory"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JClientCategory();
		}

	}

	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();

		// Runs after the base toolbar logic so that it can override the state of Add.
		if (getParentObject() == null) {
			btnAdd.setEnabled(false);
		}
	}
}
