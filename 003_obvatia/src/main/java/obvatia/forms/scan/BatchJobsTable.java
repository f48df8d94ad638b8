/*
 * Lists the open batch jobs of the current plant department, loading them from the scan manager
 * with the criteria that populate() builds.
 */
package obvatia.forms.scan;

import obvatia.models.scan.BatchJobsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BatchJobsTable extends JABSTablePanel{
	/**
	 * Loaded when the field is initialized, so the title set in the constructor can use it.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
	
	public BatchJobsTable(){
		super(false, 0);
		setTitle(res.getString("Open_Batches"));		
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getScanMgr().getAllBatchJobs(sc);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new BatchJobsTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));				
		tcm.addColumn(new TableColumn(1, 100));		
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 100));
		
		return tcm;
	}
	
	/**
	 * Replaces the inherited no-argument populate, so each refresh filters by the current plant
	 * department and by status values 1 and 2, using the operator codes passed to addCondition.
	 */
	public void populate(){
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plantDepartment", 1, Long.valueOf(ABSSettings.getCurrentPlantDepartment().getID()), 9);
		sc.addCondition("status", 4, Integer.valueOf(1), 9);
		sc.addCondition("status", 5, Integer.valueOf(2), 9);		
		populate(sc);
}

}
