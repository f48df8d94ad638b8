/*
 * Lists the menu dialogs of one web menu group so they can be edited, reordered and deleted.
 * getCollection loads only the dialogs of the group given to setWebMenuGroup, so that setter must
 * run before the table is populated. Deletes and row swaps are reported to the parent
 * JWebMenuGroup form through its active, changed and update-sequences flags. After a successful
 * save in WebMenuDialogDialog, ActionWebMenuDialog asks for a follow-up action. The choice either
 * adds the dialog to web users on the server at once or is stored on the record.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.POSequenceTable;
import obvatia.models.applicationaccess.WebMenuDialogTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WebMenuDialogTable 
extends POSequenceTable	 {
	ABSResourceBundle res = ABSResourceBundle.getBundle("WebMenuDialogDlg_Res");
	WebMenuGroup webMenuGroup;
		
	public WebMenuDialogTable(JABSPresentationObject parentDataEntryForm)
	{
		super(false, 111, 
					 true,
					 false);	
		
		this.setAccessLevel(parentDataEntryForm.getAccessLevel());
		this.setDelFromDatabase(true);		
		
		// The parent must be a JWebMenuGroup, because deleteRecord and actionAfterSwapRows cast it
		// to that type.
		this.setParentPresentationObject(parentDataEntryForm);
	}
	
	
	public void deleteRecord(long id)
	throws Exception
	{
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, WebMenuDialog.class);
		// The server row is already deleted at this point. A data array of exactly one row means
		// the group's only dialog was removed, so the parent group is set inactive and marked as
		// changed.
		if(getTableModel().getDataArray().size() == 1){
			//last row deleted
			((JWebMenuGroup)getParentPresentationObject()).setActive(false);
			((JWebMenuGroup)getParentPresentationObject()).setSomethingChanged(true);
		}
		
	}
	
				
	protected void actionAfterSwapRows(){
		((JWebMenuGroup)getParentPresentationObject()).setUpdateSequences(true);
	}
	
	protected boolean actionsBeforeDelete(Object obj)throws Exception{
		cancelEditing();		
		// Counts the web users that have this dialog. With none, the delete goes ahead; otherwise
		// the user's answer decides. For example, 3 users give the text msgDialogInMenu1 3
		// msgDialogInMenu2.
		ArrayList webUsers = ProxyAppServer.getInstance().getApplicationAccessMgr().getWebUsersPerWebDialog(
				((WebMenuDialog)obj).getID(), false);
		if(webUsers.size()>0){
			boolean ok = JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, res.getString("msgDialogInMenu1") + " " + 
					webUsers.size() + " " + res.getString("msgDialogInMenu2"),
					res.getString("msgWarning"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			return ok;
		}
		return true;
	}
	
	protected DataEntryFormIC createDataEntryDialog()
		throws Exception
	{
		return new WebMenuDialogDialog(getAccessLevel(), tableModel);
	}
	
	
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 250));		
		tcm.addColumn(new TableColumn(1, 100));		
		return tcm;
	}
	
	
	protected IABSTableModel initTableModel(){
		return new WebMenuDialogTableModel();
	}
	
	public Collection getCollection(SelectionCriteria conditions)throws Exception{
		// The passed conditions are not used; a fresh criteria limits the result to the current
		// group's ID.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("webMenuGroup", 1, 
				Long.valueOf(webMenuGroup.getID()), 9);
		return ProxyAppServer.getInstance().getOrsMgr().genericGetAll(sc, WebMenuDialog.class);
	}
	
	public void setWebMenuGroup(WebMenuGroup webMenuGroup){
		this.webMenuGroup = webMenuGroup;
	}
	
	public WebMenuGroup getWebMenuGroup(){
		return webMenuGroup;
	}
	
	
	private class WebMenuDialogDialog 
	extends JDataEntryDialog{
		
		public WebMenuDialogDialog(int accessLevel, IABSTableModel myModel)
		throws Exception{
			
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleWebMenuDialogTable"));	
		}
		
		protected JABSPresentationObject createPresentationObject()
		{
			JABSPresentationObject abs = new JWebMenuDialog();
			abs.setParentPresentationObject(this);
			return abs;
		}
		
		/**
		 * Runs the normal save first and asks for the follow-up action only on success. The return
		 * value is always that of the save, even when adding to web users fails.
		 */
		public boolean saveCurrentRecord(){
			boolean ok = super.saveCurrentRecord();
			if(ok){
				WebMenuDialog wmd = (WebMenuDialog)getPresentationObject().getCurrentObject();
				ActionWebMenuDialog dlg =new ActionWebMenuDialog(
						this,
						res.getString("titleActionSubdialog"));
				dlg.setVisible(true);			
				// Stays 0 when actionOk never ran, which, like choice 1, adds nothing. Choices 2
				// and 3 both add, and only 3 passes true as the last argument.
				int selectedAction = dlg.getSelectedAction();
				dlg.dispose();			
				if(selectedAction > 1){ //addition requested
					// Both IDs above zero mean the group and the dialog already exist on the
					// server, so the addition happens now; otherwise the choice is kept on the
					// record.
					if(wmd.getWebMenuGroup().getID()>0 && wmd.getID() > 0){
						try{
							ProxyAppServer.getInstance().getApplicationAccessMgr().addDialogToWebUsers(
									wmd.getWebMenuGroup().getID(),
									wmd.getID(),
									selectedAction == 3);
						}catch(Exception e){
							ExceptionHandler.handleWithDialog(e, "");
						}
					}
					else{
						wmd.setActionAutoAddToWebUsers(selectedAction);
					}
				}
			}				
			return ok;		
		}	
	
	}
	
	public static class ActionWebMenuDialog
	extends ABSSelectionDialog
	{
		private transient ABSResourceBundle res;
		
		private JLabel lblAction;
		private ABSRBBtnGroup rbActionAdd;
		
		
		private int selectedAction;
		
	
		public ActionWebMenuDialog(){
			this(MainFrame.getInstance(), "");
		}
		
		/**
		 * Constructor for the dialog
		 * @param dialog the parent we want the dialog relative to
		 * @param title the title for the dialog
		 */
		public ActionWebMenuDialog(JFrame dialog, String title)
		{
			super(dialog, false, true, title);
			setTitle(title);
			
			// rbActionAdd is only built in initializeMainPanel, so this line relies on the
			// superclass constructor having run it. An initializer on that field would reset it
			// after super returns.
			rbActionAdd.setSelectedValue(1);
			// With Cancel hidden, OK is the button left for closing the dialog and storing the
			// choice.
			btnCancel.setVisible(false);
			pack();
		}
		
		
		public void initializeMainPanel() 
		throws Exception
		{
			res = ABSResourceBundle.getBundle("WebMenuDialogDlg_Res");
			
			lblAction = new JLabel();			
			lblAction.setText(res.getString("lblAction"));
			
			rbActionAdd = new JWebMenuDialog.ActionAddRBBtnGroup().createABSRBBtnGroup();		
						
			int line = 1;
			mainPanel = new ABSGridBagPanel();
			// first column
			mainPanel.addComponent(lblAction, line, 1);
			mainPanel.addComponent(rbActionAdd.getRBButton(1), line, 2, 4,1);			
			line ++;
			mainPanel.addComponent(rbActionAdd.getRBButton(2), line, 2, 4,1);			
			line ++;	
			mainPanel.addComponent(rbActionAdd.getRBButton(3), line, 2, 4,1);			
			line ++;	
			
		}
		
		public void actionCancel(){
			super.actionCancel();
			
		}
		
		public boolean actionOk()
		{			
			selectedAction = rbActionAdd.getSelectedValue();				
			return true;
		}
		
		
		public int getSelectedAction(){
			return selectedAction;
		}
		
	
	}
	
}
