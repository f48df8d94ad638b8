/*
 * Lists SorTexx device configurations from the application server. By default the list is limited
 * to the current business unit's plant, and a tool-panel checkbox shows all plants. On every load
 * getCollection rewrites the criteria: it drops any incoming PLANT_ID condition and adds its own
 * only while the box is unchecked. Toggling the box reloads using criteria from
 * getSelectionCriteriaFromDB. When the edit dialog closes or the panel is destroyed, the device
 * connection held by the dialog's JSortexxDeviceConfiguration is closed first, and then the base
 * behaviour runs.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.SorTexxDeviceConfig;
import obvatia.models.applicationaccess.SortexxDeviceConfigurationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SortexxDeviceConfigurationTable extends JABSTablePanel {
	
	/**
	 * Assigned in createAddToolPanel when still null; the title, the checkbox text and the dialog
	 * title all read it.
	 */
	private transient ABSResourceBundle res;
	/**
	 * Created in createAddToolPanel and read by getCollection on every load, so it has to exist
	 * before any populate call.
	 */
	private JABSCheckBox cbShowAllPlants;	
	
	public SortexxDeviceConfigurationTable(Frame f) {
		super(true, 111);		
		setTitle(res.getString("titleSortexxDeviceConfigurations"));
		populate();
	}
	
	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		SelectionCriteria.ConditionObject co = null;
		// Any PLANT_ID condition already present is removed, so the plant filter is never doubled
		// and unchecking really clears it.
		if(sc != null){
			co = sc.getConditionForField("PLANT_ID");
			if(co != null){
				sc.removeCondition(co);
			}
		}
		if(!cbShowAllPlants.isSelected()){
			// A fresh criteria object is created when none was passed, so the plant filter still
			// applies.
			if(sc == null){
				sc = new SelectionCriteria();
			}
			// Adds a PLANT_ID condition holding the ID of the current business unit's plant.
			sc.addCondition("PLANT_ID", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
		}
		return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, SorTexxDeviceConfig.class);
	}
	
	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, SorTexxDeviceConfig.class);		
	}
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {		
		return new SortexxDeviceConfigurationDialog(getAccessLevel(), tableModel);
	}
	
	@Override
	protected IABSTableModel initTableModel() {
		return new SortexxDeviceConfigurationTableModel();
	}
	
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Only model columns 0, 2, 3, 4, 15 and 17 are shown; the other model columns stay hidden.
		tcm.addColumn(new TableColumn(0, 62));		
		tcm.addColumn(new TableColumn(2, 88));
		tcm.addColumn(new TableColumn(3, 54));
		tcm.addColumn(new TableColumn(4, 93));
		tcm.addColumn(new TableColumn(15, 74));
		tcm.addColumn(new TableColumn(17, 75));		
		return tcm;
	}
	
	@Override
	protected void createAddToolPanel() {
		if(res == null){
			res = ABSResourceBundle.getBundle("SortexxDeviceConfiguration_Res");
		}
		cbShowAllPlants = new JABSCheckBox();
		cbShowAllPlants.setText(res.getString("cbShowAllPlants_Text"));
		// Each toggle reloads, and getCollection then adds or leaves out the plant filter
		// according to the new state.
		cbShowAllPlants.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				populate(getSelectionCriteriaFromDB());
			}
		});
		// Replaces the base class's addToolPanel with a panel holding just the checkbox.
		this.addToolPanel = new JPanel();
		this.addToolPanel.add(cbShowAllPlants);
	}
	
	public void dialogClosed() {
		// The device link is closed before the base class handles the dialog closing.
		closeReaderInPresentationObject();
		super.dialogClosed();
	}
	
	public boolean actionDestroy(boolean poolJPO) {
		// Same cleanup on destruction; the base method's result is returned unchanged.
		closeReaderInPresentationObject();
		return super.actionDestroy(poolJPO);
	}
	
	/**
	 * Metoda koja zatvara konekciju sa uredjajem
	 */
	private void closeReaderInPresentationObject(){
		DataEntryFormIC ic = getDataEntryFormIC();
		// When no dialog has been created yet, there is no connection to close.
		if(ic != null){
			// The casts rely on createDataEntryDialog in this class, which always builds a
			// SortexxDeviceConfigurationDialog with a JSortexxDeviceConfiguration form.
			JABSPresentationObjectGeneric abs = ((SortexxDeviceConfigurationDialog)ic).getPresentationObjectGeneric();
			if(abs != null){
				((JSortexxDeviceConfiguration)abs).closeConnectionWithTheDevice();
			}
		}
	}
	
	private class SortexxDeviceConfigurationDialog extends JDataEntryDialog {
		public SortexxDeviceConfigurationDialog(int accessLevel, IABSTableModel myModel) throws Exception{
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleSortexxDeviceConfigurationDlg") );			
		}
		
		/**
		 * The form built here holds the device connection that closeReaderInPresentationObject
		 * closes.
		 */
		protected JABSPresentationObjectGeneric createPresentationObject() {
			return new JSortexxDeviceConfiguration();
		}
	}
	
}
