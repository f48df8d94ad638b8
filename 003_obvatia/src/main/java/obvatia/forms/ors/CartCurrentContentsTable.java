/*
 * Table panel listing the current contents of the cart its parent form shows. The Modify button
 * opens a details dialog and the Delete button unloads an item. Rows come from the ORS manager's
 * getCurrentContents for the parent object's ID. Deleting a row calls unloadFromCart and, when the
 * panel sits in a JCart inside a CartDialog, repopulates that dialog's parent table.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.models.ors.CartCurrentContentsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CartCurrentContentsTable extends JABSTablePanel {

	ABSResourceBundle res=ABSResourceBundle.getBundle("Cart_Res");

	public CartCurrentContentsTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 118);
		
		ABSResourceBundle resButtons=ABSResourceBundle.getBundle("Buttons_Res");

		// Each button is relabelled only if the superclass created it: Modify becomes Details with
		// a details icon, and Delete becomes Unload.
		if (btnModify != null) {
			btnModify.setIcon(ABSIconProvider.getInstance()
					.getImageIcon("/obvatia/icons/details.gif"));
			btnModify.setText(resButtons.getString("btnDetails_Text"));
			btnModify.setToolTipText(resButtons.getString("btnDetails_Text"));
			if(ABSSettings.isShowToolbarText()){btnModify.setABSText();}
		}
		if (btnDelete != null) {
			btnDelete.setText(resButtons.getString("btnUnload"));
			btnDelete.setToolTipText(resButtons.getString("btnUnload"));
			if(ABSSettings.isShowToolbarText()){btnDelete.setABSText();}
		}

		setParentPresentationObject(parentDataEntryForm);
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setTitle(res.getString("lblCurrentContents"));
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The details dialog opens with access level 1 and shares this panel's table model.
		return new ORPackStatusControlPackDetailsDialog(
				1, tableModel);
	}
	
	 @Override
	    public void deleteRecord(long row) throws Exception {
		 // row is turned into a model index with getIndexOf before the object is read.
		 PersistentObject po = (PersistentObject) getTableModel().getObjectAt(getTableModel().getIndexOf(row));
	     ProxyAppServer.getInstance().getOrsMgr().unloadFromCart(po.getID() , -1L);
	   
	     // Both instanceof checks must hold; otherwise only the unload happens and no other table
	     // is refreshed.
	     if (getParentPresentationObject() instanceof JCart && getParentPresentationObject().getParentDataEntryForm() instanceof CartDialog)
	     {
	    	((CartDialog)getParentPresentationObject().getParentDataEntryForm()).populateTheParentTable();
	     }
	 }

	@Override
	protected IABSTableModel initTableModel() {
		return new CartCurrentContentsTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 60));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 60));
		tcm.addColumn(new TableColumn(3, 60));

		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {

		try {
			// A null criteria is replaced by an empty one before the query.
			if (sc == null) {
				sc = new SelectionCriteria();
			}
			// Returns null, not an empty collection, when there is no parent object or its ID is
			// zero or negative, and no server call is made.
			if (getParentObject() == null || getParentObject().getID() <= 0) {
				return null;
			}
			return ProxyAppServer.getInstance().getOrsMgr()
					.getCurrentContents(sc,getParentObject().getID());
		} catch (Exception ex) {
			// Errors are reported through ExceptionHandler and also yield null.
			ExceptionHandler.handle(ex);
			return null;
		}
		
	}
	
	 @Override
	 public String getDeleteErrorMessage() {
	        // The delete confirmation uses the unload wording, to match the Unload button.
	        return res.getString("msgAreYouSureYouWanToUnload");
	    }
	 
	 

	

}
