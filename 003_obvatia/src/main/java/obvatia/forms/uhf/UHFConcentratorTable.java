/*
 * Shows UHF concentrators in a table panel whose rows come from the scan manager's genericGetAll,
 * filtered by the given SelectionCriteria. Deletion goes through the same manager by record id.
 * Editing opens UHFConcentratorDialog, which wraps a JUHFConcentrator presentation object around
 * the shared tableModel. The constructor sets the localized title and then calls populate.
 */
package obvatia.forms.uhf;

import obvatia.bl.uhf.UHFConcentrator;
import obvatia.models.uhf.UHFConcentratorTableModel;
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
 * DataEntryTable for UHF concentrator.
 */
public class UHFConcentratorTable extends JABSTablePanel
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("UHFConcentrator_Res");
	
	
	public UHFConcentratorTable(Frame f)
	{
	    super(true, 111);
	    setTitle(res.getString("titleUHFConcentrators"));
	    populate();
	}
	
	/**
	 * This method returns all UHF Concentrators matching the conditions
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		return ProxyAppServer.getInstance().getScanMgr().genericGetAll(conditions, UHFConcentrator.class);
	}
	
	/**
	 * This method used to delete a UHF concentrator
	 */
	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getScanMgr().genericDelete(id, UHFConcentrator.class);
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// The dialog receives this panel's access level and its tableModel, so it works on the
		// same model the table displays.
		return new UHFConcentratorDialog(getAccessLevel(), tableModel);
	}
	
	/**
	 * This method initialize UHF concentrator table model
	 */
	protected IABSTableModel initTableModel()
	{
	    return new UHFConcentratorTableModel();
	}
	
	protected TableColumnModel initTableColumnModel()
	{
	    TableColumnModel tcm = new DefaultTableColumnModel();
	    // Nine columns for model indexes 0 to 8; the second argument is each column's initial
	    // width, for example 175 for column 1.
	    tcm.addColumn(new TableColumn(0,75)); 
	    tcm.addColumn(new TableColumn(1,175));
	    tcm.addColumn(new TableColumn(2,75));
	    tcm.addColumn(new TableColumn(3,200));
	    tcm.addColumn(new TableColumn(4,150));
	    tcm.addColumn(new TableColumn(5,130));
	    tcm.addColumn(new TableColumn(6,100));
	    tcm.addColumn(new TableColumn(7,100));
	    tcm.addColumn(new TableColumn(8,150));
	    
	    return tcm;
	}
	
	/**
	 * Inner (non-static) class so that it can read the enclosing table's res bundle through
	 * UHFConcentratorTable.this.
	 */
	public class UHFConcentratorDialog extends JDataEntryDialog
	{
      public UHFConcentratorDialog(int accessLevel, IABSTableModel myModel) throws Exception
	  {
        super(accessLevel, myModel, true);
        setTitleForm(UHFConcentratorTable.this.res.getString("titleUHFConcentrator"));
	  }
      
      protected JABSPresentationObjectGeneric<UHFConcentrator> createPresentationObject() 
      {
  		return new JUHFConcentrator();
  	  }
	}
}
