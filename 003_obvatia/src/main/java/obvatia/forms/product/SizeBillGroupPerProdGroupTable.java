/*
 * Table panel listing the size billing groups attached to one product group; rows are loaded and
 * deleted through the product manager using the parent object's ID. The caller supplies the full
 * list of groups through setSizeGroupingCodeList. Before the edit dialog is built or opened, that
 * list is reduced to the codes not yet in the table, so the dialog offers only unused ones. A
 * delete shows a warning when the server reports the group in use within the product group. Every
 * table change flags the parent form as modified.
 */
package obvatia.forms.product;

import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeBillGroupPerProdGroup;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.models.product.SizeBillGroupPerProductGroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SizeBillGroupPerProdGroupTable extends JABSTablePanel{

	private ABSResourceBundle res = ABSResourceBundle.getBundle("SizeBillingGroups_Res");
	/**
	 * One edit dialog at a time; createDataEntryDialog rebuilds it and openDialog refreshes its
	 * choices.
	 */
	private SizeBillingGroupPerProductGroupDialog sizeGroupPerProductGroupDialog;
	/**
	 * Full list of size billing groups, set by the caller. It must be set before a dialog is
	 * built, because the available list is derived from it.
	 */
	private ArrayList<SizeBillingGroup> sizeBillingGroupList;	
	private ArrayList<SizeBillingGroup> availableSizeBillingGroupList;
	
	public SizeBillGroupPerProdGroupTable(JABSPresentationObject parent) {
		super(true, 103);
		setParentPresentationObject(parent);
		setDelFromDatabase(true);
		setTitle(res.getString("titleSizeBillingGroupPerProductGroup"));
	}
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Disposes the previous dialog before replacing it, so only one edit window stays alive.
		if (sizeGroupPerProductGroupDialog != null) {
			sizeGroupPerProductGroupDialog.dispose();
			sizeGroupPerProductGroupDialog = null;
		}
		JABSPresentationObjectGeneric<?> presentationProductGroup = getParentPresentationObjectGeneric();
		// The parent presentation object is cast to JProductGroup to reach the product group the
		// new dialog is bound to.
		ProductGroup productGroup = ((JProductGroup)presentationProductGroup).getObject(); 	
		sizeGroupPerProductGroupDialog = new SizeBillingGroupPerProductGroupDialog(getAccessLevel(), tableModel);	
		ArrayList<SizeBillingGroup> availableSizeBillingGroupList = calculateAvailableSizeGroupingCode(sizeBillingGroupList);
		sizeGroupPerProductGroupDialog.setAvailableSizeBillingGroupList(availableSizeBillingGroupList);
		sizeGroupPerProductGroupDialog.setParentObject(productGroup);
		return sizeGroupPerProductGroupDialog;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new SizeBillGroupPerProductGroupTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 300));
		tcm.addColumn(new TableColumn(2, 100));
		return tcm;
	}
	
	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		// Any model event, including a reload, marks the parent as changed, so the parent form
		// sees edits made in this table.
		getParentPresentationObject().setSomethingChanged(true);
	}

	@Override
	public Collection<SizeBillGroupPerProdGroup> getCollection(SelectionCriteria conditions)
			throws Exception {
		// Loads only rows linked to the parent object's ID; the conditions argument is not used.
		return (Collection<SizeBillGroupPerProdGroup>) ProxyAppServer.getInstance().getProductMgr().genericLoadAll(getParentObject().getID(), SizeBillGroupPerProdGroup.class);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getProductMgr().genericDelete(id, SizeBillGroupPerProdGroup.class);
	}

	/**
	 * Keeps each group whose code matches no row in the table, comparing code strings. Example: a
	 * full list of A, B and C with table rows for A and C yields only B. The flag starts true and
	 * any match clears it, so a code that appears in several rows is still excluded.
	 */
	private ArrayList<SizeBillingGroup> calculateAvailableSizeGroupingCode(ArrayList<SizeBillingGroup> sizeGroupingCodeList) {
		List<SizeBillingGroup> sizeBillingGroupAvailableList  = new ArrayList<>();
		for (SizeBillingGroup sgcFromDb : sizeGroupingCodeList) {
			boolean found = true;	
			for (SizeBillGroupPerProdGroup sgpg : (ArrayList<SizeBillGroupPerProdGroup>)getTableModel().getDataArray()) {
				if(sgcFromDb.getCode().equals(sgpg.getSizeBillingGroup().getCode())){
					found = false;
				}
			}
			if(found){
				sizeBillingGroupAvailableList.add(sgcFromDb);
			}
		}
		return (ArrayList<SizeBillingGroup>) sizeBillingGroupAvailableList;
	}

	public List<SizeBillingGroup> getSizeGroupingCodeList() {
		return sizeBillingGroupList;
	}

	public void setSizeGroupingCodeList(ArrayList<SizeBillingGroup> sizeBillingGroupList) {
		this.sizeBillingGroupList = sizeBillingGroupList;
	}
	
	@Override
	protected void openDialog(int mode) throws Exception {
		// refresh list of available size grouping codes
		if(sizeGroupPerProductGroupDialog != null){
			ArrayList<SizeBillingGroup> availableSizeBillingGroupList = calculateAvailableSizeGroupingCode(sizeBillingGroupList);
			sizeGroupPerProductGroupDialog.setAvailableSizeBillingGroupList(availableSizeBillingGroupList);
		}
		super.openDialog(mode);
	}
	
	@Override
	protected boolean actionsBeforeDelete(Object obj) throws Exception{
		// The server is asked only when the inherited check passes. When it reports the group in
		// use within this product group, a warning is shown and false is returned.
		boolean result = super.actionsBeforeDelete(obj);
		if(result){			
			JABSPresentationObjectGeneric<?> presentationProductGroup = getParentPresentationObjectGeneric();
			ProductGroup productGroup = ((JProductGroup)presentationProductGroup).getObject();
			result = ProxyAppServer.getInstance().getProductMgr().isSizeBillingGroupAlreadyInUseWithinProductGroup(((SizeBillGroupPerProdGroup)obj).getID(), productGroup.getID());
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
