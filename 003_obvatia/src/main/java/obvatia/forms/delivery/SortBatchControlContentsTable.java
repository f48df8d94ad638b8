/*
 * A table that lists the contents of one sort batch. The caller sets the batch through
 * populate(long), which stores the id and then reloads. getCollection ignores the selection
 * criteria and asks the delivery manager for that batch's contents. No deleting or data entry is
 * offered: deleteRecord is empty and createDataEntryDialog returns null.
 */
package obvatia.forms.delivery;

import obvatia.models.delivery.SortBatchControlContentsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SortBatchControlContentsTable extends JABSTablePanel {
	
	/**
	 * This stays -1 until populate(long) is called, so a plain populate() before then queries with
	 * -1.
	 */
	private long batchID = -1;
	private ABSResourceBundle res = ABSResourceBundle.getBundle("SortBatchControl_Res");

	SortBatchDefinitionContentsTable contentsTable;
	
	public SortBatchControlContentsTable(JABSPresentationObject parentPresentationObject) {
		super(false, 96);
		
		setParentPresentationObject(parentPresentationObject);

	  setTitle(res.getString("titleContents"));
	}
	
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// The SelectionCriteria argument is not used; the stored batchID alone decides the rows.
		return ProxyAppServer.getInstance().getDeliveryMgr().getContentsPerSortBatch(batchID);
	}
	
	public void populate(long batchID) throws Exception {
		// The id must be stored before populate(), because populate() reaches getCollection, which
		// reads this field.
		this.batchID = batchID;
		populate();
	}

	public void deleteRecord(long id) throws Exception {		
	}
	
	@Override
	protected IABSTableModel initTableModel() {
		return new SortBatchControlContentsTableModel();
	}	
	
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// The five columns map to model indices 0 to 4, each with its own fixed width.
		tcm.addColumn(new javax.swing.table.TableColumn(0, 52)); 
		tcm.addColumn(new javax.swing.table.TableColumn(1, 52)); 
		tcm.addColumn(new javax.swing.table.TableColumn(2, 75)); 
		tcm.addColumn(new javax.swing.table.TableColumn(3, 100)); 
		tcm.addColumn(new javax.swing.table.TableColumn(4, 70)); 
		
		return tcm;
	}	
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}


}
