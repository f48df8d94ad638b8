/*
 * Grid of email settings for the current business unit's plant. The constructor loads it at once
 * through populate, which adds a PLANT_ID condition. getCollection passes its criteria to a
 * generic server load of EmailSetting records, and deleteRecord deletes one by ID.
 * createDataEntryDialog opens an EmailSettingDialog with the panel's access level and the shared
 * table model, which shows a JEmailSetting panel.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.models.applicationaccess.EmailSettingTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EmailSettingTable extends JABSTablePanel{
	/**
	 * Package-private. The inner dialog declares its own res from the same bundle, which shadows
	 * this one inside the dialog.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("EmailSetting_Res"); 
	
	public EmailSettingTable(Frame f){
		super(true, 111);
		setTitle(res.getString("Email_Settings"));
		// Loads rows as soon as the panel is built.
		populate();
	}
	
	public Collection getCollection(SelectionCriteria conditions)throws Exception{
		// Conditions are passed through unchanged, so any plant filter must already be in them.
		// The no-argument populate adds it.
		return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(conditions, EmailSetting.class);
	}
	
	public void populate(){
		SelectionCriteria sc = new SelectionCriteria();
		// The plant ID is read from the current business unit on each call and wrapped as a Long.
		sc.addCondition("PLANT_ID", 1, new Long(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
		populate(sc);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, EmailSetting.class);
	}

	protected IABSTableModel initTableModel() {
		return new EmailSettingTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
        // Three columns map to model indices 0 to 2.
        tcm.addColumn(new TableColumn(0,100));
        tcm.addColumn(new TableColumn(1,150));
        tcm.addColumn(new TableColumn(2,200));

        return tcm;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception{
		return new EmailSettingDialog(getAccessLevel(), tableModel);
	}
	
	public class EmailSettingDialog extends JDataEntryDialog {
		 ABSResourceBundle res = ABSResourceBundle.getBundle("EmailSetting_Res"); 

		 public EmailSettingDialog(int accessLevel, IABSTableModel myModel) throws Exception
		 {
			super(accessLevel, myModel, true);
			// Uses the dialog's own res field rather than the outer panel's.
			setTitleForm(res.getString("Email_Setting"));
		 }

		protected JABSPresentationObjectGeneric<?> createPresentationObject() {
			return new JEmailSetting();
		}

	}

}
