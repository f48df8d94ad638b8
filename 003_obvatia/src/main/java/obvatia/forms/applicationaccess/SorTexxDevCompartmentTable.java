/*
 * Shows the compartments of one SorTexx device configuration in a table panel. The rows come from
 * the configuration object held in memory, while deletes go to the application server. A caller
 * passes a configuration to populate(config), which stores it and reloads. Until then the table is
 * empty and the print header has a blank address and description. Editing opens a
 * JDataEntryDialog, built on the shared tableModel, whose form is JSorTexxDevCompartment.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.SorTexxDevCompartment;
import obvatia.bl.applicationaccess.SorTexxDeviceConfig;
import obvatia.models.applicationaccess.SorTexxDevCompartmentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SorTexxDevCompartmentTable extends JABSTablePanel {
	/**
	 * Resource bundle used for the panel title, the print header and the inner dialog's title;
	 * transient, so Java serialization skips it.
	 */
	private transient ABSResourceBundle res;
	
	/**
	 * Configuration whose compartments fill the table; it is null until populate(config) is first
	 * called.
	 */
	private SorTexxDeviceConfig sorTexxDeviceConfig;
	
	public SorTexxDevCompartmentTable(JABSPresentationObjectGeneric parentDataEntryForm) {
		super(false, 111);
		setParentPresentationObject(parentDataEntryForm);
		// The bundle is loaded only when the field is still unset, so a bundle assigned earlier is
		// kept.
		if(res == null){
			res = ABSResourceBundle.getBundle("SortexxDeviceConfiguration_Res");
		}		
		setTitle(res.getString("titleSorTexxDevCompartments"));
		// No configuration is set yet at this point, so this first load produces an empty table.
		populate();
	}	
	
	public void populate(SorTexxDeviceConfig sorTexxDeviceConfig) {
		// Stored before populate() runs, so the reload reads the new configuration rather than the
		// previous one.
		this.sorTexxDeviceConfig = sorTexxDeviceConfig;
		populate();
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		if(sorTexxDeviceConfig==null){
			return Collections.emptyList();
		}		
		// Rows come straight from the configuration object; no server call is made for reading.
		return this.sorTexxDeviceConfig.getCompartments();
	}
	
	@Override
	public void deleteRecord(long id) throws Exception {
		// Deletes on the server by id and entity class; the configuration's in-memory compartment
		// collection is not changed here.
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, SorTexxDevCompartment.class);		
	}
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {		
		return new SorTexxDevCompartmentDialog(getAccessLevel(), tableModel);
	}
	
	@Override
	protected IABSTableModel initTableModel() {
		return new SorTexxDevCompartmentTableModel();
	}
	
	@Override
	protected TableColumnModel initTableColumnModel() {
		// Shows model columns 0, 1 and 2 with initial widths of 75, 88 and 127.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 88));
		tcm.addColumn(new TableColumn(2, 127));		
		return tcm;
	}
	
	@Override
	public ArrayList<ABSPrintGridHeaderRow> getHeaderForPrint() {
		ArrayList<ABSPrintGridHeaderRow> header = new ArrayList<ABSPrintGridHeaderRow>();
		if (sorTexxDeviceConfig != null) {
			header.add(new ABSPrintGridHeaderRow(res.getString("titleSortexxDeviceConfigurationDlg"), sorTexxDeviceConfig.getIpNumber() + ":" + sorTexxDeviceConfig.getPort(), sorTexxDeviceConfig.getDescription()));
		} else {
			// Without a configuration the header keeps the same title but leaves address and
			// description empty.
			header.add(new ABSPrintGridHeaderRow(res.getString("titleSortexxDeviceConfigurationDlg"), "", ""));
		}
		return header;
	}	
	
	/**
	 * The inner class reads the outer panel's bundle, so it needs res to be loaded before it is
	 * built.
	 */
	private class SorTexxDevCompartmentDialog extends JDataEntryDialog {
		public SorTexxDevCompartmentDialog(int accessLevel, IABSTableModel myModel) throws Exception{
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleSorTexxDevCompartmentDlg") );			
		}
		
		protected JABSPresentationObjectGeneric createPresentationObject() {
			return new JSorTexxDevCompartment();
		}
	}
	
}
