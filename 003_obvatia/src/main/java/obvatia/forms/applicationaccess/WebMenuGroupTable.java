/*
 * Shows all web menu groups in a reorderable table, loading them with null criteria. At
 * construction it first asks the server to deactivate menu dialogs that lack a license, warns with
 * their count, then populates. Row swaps set the somethingChanged flag, which enables the extra
 * Save and Cancel toolbar buttons. Save sends the whole row order to the server and Cancel
 * discards it; both then reload and clear the flag. Deleting a group is refused while it still has
 * menu dialogs.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.forms.POSequenceTable;
import obvatia.models.applicationaccess.WebMenuGroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WebMenuGroupTable 
extends POSequenceTable	 {
	
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("WebMenuGroupDlg_Res");
	private JABSButton btnCancel;
	private JABSButton btnSave;
	
	
	/**
	 * True from a row swap until Save or Cancel, and it drives the enabled state of both buttons.
	 */
	private boolean somethingChanged;
	
	public WebMenuGroupTable(Frame frame)
	{
		super(true, 111, 
					 true,
					 false);	
		//deactivate menu dialogs without a license and warn about them
		int notLicensedDialogs = 0;
		try {
			// A failure is handled here and leaves the count at 0, so no warning is shown.
			notLicensedDialogs = ProxyAppServer.getInstance().getApplicationAccessMgr().setInactiveWebMenuDialogs();
		}
		catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		if(notLicensedDialogs >0){
			JOptionPane.showMessageDialog(this, 
					res.getString("msgMissingLicense1") + " " + notLicensedDialogs+ " " + res.getString("msgMissingLicense2"), 
					res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
		}
		
		populate();
		
	}
	
	
		
	
	public void deleteRecord(long id)
	throws Exception
	{ 		
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, WebMenuGroup.class);		 
	}
	
	protected boolean actionsBeforeDelete(Object obj)throws Exception{
		cancelEditing();
		// The group is fetched again from the server by ID and its dialog list is checked; any
		// dialog blocks the delete with an error message.
		WebMenuGroup wmg = (WebMenuGroup)ProxyAppServer.getInstance().getApplicationAccessMgr().getWebMenuGroup(
				((PersistentObject)obj).getID());
		if(!wmg.getAllMenuDialogs().isEmpty()){
			JOptionPane.showMessageDialog(this, res.getString("msgLinkedRecords"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	protected DataEntryFormIC createDataEntryDialog()
		throws Exception
	{
		return new WebMenuGroupDialog(getAccessLevel(), tableModel);
	}
	
	
	
	protected IABSTableModel initTableModel(){
		return new WebMenuGroupTableModel();
	}
	
	public Collection getCollection(SelectionCriteria conditions)throws Exception{		
			// Conditions are ignored and null is passed as the criteria.
			return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(
					null, WebMenuGroup.class);		
	}
	
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 200));
		tcm.addColumn(new TableColumn(1, 100));			
		tcm.addColumn(new TableColumn(2, 200));		
		return tcm;
	}
	
	private void actionSave(){
		// The full data array is sent in its current order. Even when the call fails, the table is
		// reloaded and the flag cleared, so the unsaved order disappears from view.
		ArrayList all = getTableModel().getDataArray();
		try {
			ProxyAppServer.getInstance().getApplicationAccessMgr().updateAllWebMenuGroupsSequences(all);
		}
		catch (Exception e){
			ExceptionHandler.handle(e);
		}
		//refresh table		
		populate();
		
		setSomethingChanged(false);
	}
	
	private void actionCancel(){		
		// Reloads from the server, dropping any row order not yet saved.
		populate();
		setSomethingChanged(false);		
	}	
	
	
	protected ArrayList getButtonsToolBarSpecial(){
		ArrayList listToolBar = super.getButtonsToolBarSpecial();
	
		btnSave = new JABSSaveButton(true);
		btnSave.setFocusPainted(false);		
		btnSave.setTABTraverseable(false);
		
		btnSave.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				actionSave();
			}	
		});
		
		AbstractAction saveAction = new AbstractAction("save") {
			public void actionPerformed(ActionEvent e) {
				actionSave();
			}
		};		
		// F10, on key release, triggers save anywhere in the focused window. The input map key
		// must match the action name registered on the next line.
		btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(
				KeyEvent.VK_F10, 0, true), "save");
		btnSave.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);
		
		listToolBar.add(btnSave);
		
		btnCancel = new JABSCancelButton(true);
		btnCancel.setFocusPainted(false);		
		btnCancel.setTABTraverseable(false);
		
		btnCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				actionCancel();
			}	
		});
		
		AbstractAction cancelAction = new AbstractAction("cancel") {
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}
		};		
		// Escape, on key release, does the same for cancel.
		btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(
			KeyEvent.VK_ESCAPE, 0, true), "cancel");
		btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
	
		listToolBar.add(btnCancel);
		
		return listToolBar;
	}

	
	protected void refreshToolbar(){
		super.refreshToolbar();
		// Null checks are needed because the buttons exist only after getButtonsToolBarSpecial has
		// run.
		if(btnSave!=null){
			btnSave.setEnabled(somethingChanged);
		}
		if(btnCancel!=null){
			btnCancel.setEnabled(somethingChanged);
		}
	}
	
	
	
	/**
	 * Must only be called once getButtonsToolBarSpecial has created both buttons, since both are
	 * used without a null check.
	 */
	public void setSomethingChanged(boolean somethingChanged){
		this.somethingChanged = somethingChanged;
		btnSave.setEnabled(this.somethingChanged);
		btnCancel.setEnabled(this.somethingChanged);
	}
	
	/**
	 * Any swap marks the order as unsaved.
	 */
	protected void actionBeforeSwapRows(){
		setSomethingChanged(true);			
	}
	
	
	private class WebMenuGroupDialog 
	extends JDataEntryDialog{
		
	
		public WebMenuGroupDialog(int accessLevel, IABSTableModel myModel)
		throws Exception{		
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleWebPortalMenuDefinition"));	
			
		}
	
		protected JABSPresentationObject createPresentationObject()
		{
			JABSPresentationObject abs = new JWebMenuGroup();		
			return abs;	
		}
	}
	

}
