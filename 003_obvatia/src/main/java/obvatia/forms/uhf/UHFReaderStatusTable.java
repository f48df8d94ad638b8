/*
 * Lists UHF reader status records in a table panel and loads and deletes them through the scan
 * manager. The constructor sets the localized title and calls populate. The data-entry dialog it
 * creates supplies no presentation object and passes false where the concentrator dialog passes
 * true.
 */
package obvatia.forms.uhf;

import obvatia.bl.uhf.UHFReaderStatus;
import obvatia.models.uhf.UHFReaderStatusTableModel;
import obvatia.proxy.ProxyAppServer;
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

/**
 * Stuff to display UHF Reader statuses
 */
public class UHFReaderStatusTable extends JABSTablePanel
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("UHFReaderStatus_Res");
	
	
	public UHFReaderStatusTable(Frame f)
	{
	    super(true, 112);
	    setTitle(res.getString("titleUHFReadersStatus"));
	    populate();
	}
	
	/**
	 * get all UHF reader statuses matching the conditions
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		return ProxyAppServer.getInstance().getScanMgr().genericGetAll(conditions, UHFReaderStatus.class);
	}
	
	/*
	 * deletes a UHF reader status
	 */
	public void deleteRecord(long id) throws Exception
	{
		// Deletion uses the record id together with the UHFReaderStatus class, so the lookup is
		// limited to status records.
		ProxyAppServer.getInstance().getScanMgr().genericDelete(id, UHFReaderStatus.class);
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new UHFReaderStatusDialog(getAccessLevel(), tableModel);
	}
	
	/** this method creates UHFReaderStatusTableModel
	 */
	protected IABSTableModel initTableModel()
	{
	    return new UHFReaderStatusTableModel();
	}
	
	protected TableColumnModel initTableColumnModel()
	{
	    TableColumnModel tcm = new DefaultTableColumnModel();
	    // Four columns for model indexes 0 to 3, with initial widths 75, 163, 115 and 150.
	    tcm.addColumn(new TableColumn(0,75));
	    tcm.addColumn(new TableColumn(1,163));
	    tcm.addColumn(new TableColumn(2,115));
	    tcm.addColumn(new TableColumn(3,150));
	    
	    return tcm;
	}
	
	/** UHF Reader Status dialog class
	 * 
	 */
	private class UHFReaderStatusDialog extends JDataEntryDialog
	{
      public UHFReaderStatusDialog(int accessLevel, IABSTableModel myModel) throws Exception
	  {
        super(accessLevel, myModel, false);
        setTitleForm(UHFReaderStatusTable.this.res.getString("titleUHFReaderStatus"));
	  }
      
      /**
       * no Presentation Object for UHF Reader Status
       */
      protected JABSPresentationObjectGeneric<UHFReaderStatus> createPresentationObject() 
      {
  		return null;
  	  }
	}
}
