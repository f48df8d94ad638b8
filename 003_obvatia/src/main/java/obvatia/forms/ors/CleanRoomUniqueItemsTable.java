/*
 * Lists the unique items linked to one product, size and finishing-method combination within a
 * sterilization run, shown inside a JProductsCleanRoom, and offers a Disconnect action.
 * populateTable stores the run and three IDs, populate turns them into four conditions, and
 * getCollection fetches the rows and stores them on the run. Disconnect asks the ORS manager to
 * unlink the selected item. It then either reloads the list and lowers the parent's piece count,
 * or, for the last piece, removes the parent record and closes its dialog.
 */
package obvatia.forms.ors;

import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.ors.UniqueItemsPerSterilizationRun;
import obvatia.models.ors.CleanRoomUniqueItemsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CleanRoomUniqueItemsTable extends JABSTablePanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("SterilizationRunStatusControl_Res");
	JProductsCleanRoom parent;
	private SterilizationRun sterilizationRun;
	long sterilizationRunID;
	long productID;
	long sizeID;
	long fmID;
	
	public CleanRoomUniqueItemsTable(JProductsCleanRoom parent) {

		super(false, 112, false, true, false);
		setAccessLevel(0);
		
		setTitle(res.getString("uniqueItems"));
		this.parent=parent;
		// sterilizationRunID is still 0 here, so this loads nothing until populateTable supplies a
		// run.
		populate();
	}
	
	protected ArrayList getButtonsToolBarOthers() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("SterilizationRunStatusControl_Res");

		ArrayList al=super.getButtonsToolBarOthers();
		
		btnDisconnect=new JABSButton();
		btnDisconnect.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Delete.gif"));
		btnDisconnect.setText(res.getString("btnDisconnect"));
		btnDisconnect.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// With no row selected the click is ignored.
				UniqueItemsPerSterilizationRun item=(UniqueItemsPerSterilizationRun) getSelectedObject();
				if(item==null)
					return;
				
				try {
					ProxyAppServer.getInstance().getOrsMgr().disconnectUniqueItem(item.getSterilizationRun().getID(), item.getUniqueItem().getID(), item.getProduct().getID(), item.getSizeDefinition().getID(), item.getFinishingMethod().getID());
				} catch (Exception ex) {

					// The server error is shown and the steps below are skipped, so the parent's
					// piece count stays as it was when the disconnect failed.
					ExceptionHandler.handle(ex);
					return;
				}
				
				// last connected piece: remove the product record and close its dialog
				if(parent.getConnectedPieces()<=1) {
					
					try {
						parent.remove();
					} catch (Exception e1) {

						ExceptionHandler.handle(e1);
						return;
					}
					parent.setSomethingChanged(false);
					// The change flag is cleared first, then the dialog that holds the parent is
					// closed.
					parent.getParentDataEntryForm().actionClose();
					
				}
				else {
					// Example: with 3 connected pieces, the list is reloaded with the stored IDs
					// and the parent's count drops to 2.
					populateTable(item.getSterilizationRun(),productID, sizeID,fmID);
					parent.decreasePieces();
				}
				
			}
		});
		al.add(btnDisconnect);
		return al;
	}

	protected void enableDisableToolbarButtons() {
		super.enableDisableToolbarButtons();
		
		boolean fullAccess= this.getAccessLevel()==0;
		// Disconnect is enabled only at access level 0 with at least one row; the null check
		// covers calls made before the toolbar creates the button.
		boolean gridFilled= this.tableModel.getRowCount()!=0;
		
		if(btnDisconnect!=null)
			btnDisconnect.setEnabled(fullAccess && gridFilled);
	}	
	
	protected void refreshToolbar() {
		super.refreshToolbar();
		this.enableDisableToolbarButtons();
	}	
	private JABSButton btnDisconnect;
	
	public void setBtnDisconnect(JABSButton btnDisconnect) {
		this.btnDisconnect = btnDisconnect;
	}

	public JABSButton getBtnDisconnect() {
		return btnDisconnect;
	}
	
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // No data entry dialog is offered, so rows are not edited here; they are only
        // disconnected.
        return null;
    }

	protected IABSTableModel initTableModel() {
		return new CleanRoomUniqueItemsTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		tcm.addColumn(new TableColumn(0, 250));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 150));
		
		return tcm;
	}
	
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (conditions != null) {
			ArrayList list = null;
			list = ProxyAppServer.getInstance().getOrsMgr().genericGetAll(conditions, UniqueItemsPerSterilizationRun.class);
			// The list replaces the run's unique items, so populateTable must have set a non-null
			// run first.
			sterilizationRun.setAllUniqueItems(list);
			return list;
		}
		return null;
	}	

	public void deleteRecord(long id) throws Exception {
	}
	
	public void populateTable(SterilizationRun sr, long productID, long sizeID, long fmID) {
		this.sterilizationRun = sr;
		if(sr!=null)
			this.sterilizationRunID=sr.getID();
		
		this.sizeID = sizeID;
		this.productID=productID;
		this.fmID = fmID;
		populate();
	}	

	public void populate() {
		
		SelectionCriteria sc = new SelectionCriteria();
		// Nothing loads while the run ID is 0 or less; the other three IDs are added with their
		// stored values, even when 0.
		if (sterilizationRunID > 0) {
			sc.addCondition("sterilizationrun", 1, sterilizationRunID, 9);
			sc.addCondition("product", 1, productID, 9);
			sc.addCondition("sizedefinition", 1, sizeID, 9);
			sc.addCondition("finishingmethod", 1, fmID, 9);

			populate(sc);			
		}
	}		
	

}
