/*
 * Table panel of all size billing groups; it loads itself on construction and edits rows through
 * SizeBillingGroupDialog. Rows are fetched and deleted through the product manager by class. The
 * toolbar caps the list at five entries, and a delete shows a warning when the server reports the
 * group in use.
 */
package obvatia.forms.product;

import obvatia.bl.product.SizeBillingGroup;
import obvatia.models.product.SizeBillingGroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SizeBillingGroupTable extends JABSTablePanel{

	private ABSResourceBundle res = ABSResourceBundle.getBundle("SizeBillingGroups_Res");
	
	public SizeBillingGroupTable(Frame f) {
		super(true, 111);
		setTitle(res.getString("titleSizeBillingGroups"));
		// Rows are loaded at construction; the Frame argument is not used.
		populate();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// A null criteria is replaced by an empty one before the fetch.
		if (conditions == null)
			conditions = new SelectionCriteria();
		return ProxyAppServer.getInstance().getProductMgr().genericGetAll(conditions, SizeBillingGroup.class);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getProductMgr().genericDelete(id, SizeBillingGroup.class);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new SizeBillingGroupDialog(getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new SizeBillingGroupTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 300));
		return tcm;
	}

	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();
		// Add and duplicate stay enabled only while there are fewer than five rows: with 4 rows
		// both are on, and with 5 both turn off. The check reruns whenever the toolbar refreshes.
		btnAdd.setEnabled(tableModel.getRowCount() < 5);
		btnDuplicate.setEnabled(tableModel.getRowCount() < 5);
	}
	
	/**
	 * Before deleting a Size Billing Group, check if it is already in use
	 */
	@Override
	protected boolean actionsBeforeDelete(Object obj) throws Exception{
		// The server is asked only when the inherited check passes. When it reports the group in
		// use, a warning is shown and false is returned.
		boolean result = super.actionsBeforeDelete(obj);
		if(result){
			result = ProxyAppServer.getInstance().getProductMgr().isSizeBillingGroupAlreadyInUse(((SizeBillingGroup) obj).getID());
			if(result){
				JOptionPane.showMessageDialog(this,
						res.getString("msgSizeBillingGroupIsAlreadyInUse"),
						res.getString("msgWarning"),
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}		
		return result;
	}
}
