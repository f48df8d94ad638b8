/*
 * Read-only list of the workstations that use the UHF concentrator held by the parent presentation
 * object. Rows come from the scan manager by the parent object's id, and the given selection
 * criteria are ignored. No data entry dialog is created and deleteRecord does nothing. A sixth
 * column is added only when the current plant has the module with code "KNT".
 */
package obvatia.forms.uhf;

import obvatia.bl.uhf.UHFConcentrator;
import obvatia.models.uhf.WorkstationsInUseByUHFConcentratorTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WorkstationsInUseByUHFConcentratorTable extends JABSTablePanel
{

    private ABSResourceBundle res = ABSResourceBundle.getBundle("UHFConcentrator_Res");
    
    /**
     * Set only in initTableColumnModel; false when the module lookup throws.
     */
    boolean hasContainer;

    public WorkstationsInUseByUHFConcentratorTable(JABSPresentationObjectGeneric<UHFConcentrator> parentPresentationObject)
    {
        super(false, 0);
        setParentPresentationObject(parentPresentationObject);
        setTitle(res.getString("titleWorkstationsInUseByUHFConcentrator"));
    }

    
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return null;
    }

    
    protected IABSTableModel initTableModel()
    {
        return new WorkstationsInUseByUHFConcentratorTableModel();
    }

    
    public Collection getCollection(SelectionCriteria conditions) throws Exception
    {
        // The parent object must already be set, which the constructor does, because its id
        // selects the rows.
        return ProxyAppServer.getInstance().getScanMgr().getWorkstationsInUseByUHFConcentrator(getParentObject().getID());
    }

    
    /**
     * Left empty, so no record is ever deleted from this panel.
     */
    public void deleteRecord(long id) throws Exception
    {
    }

    
    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(2, 130));
        tcm.addColumn(new TableColumn(3, 100));
        tcm.addColumn(new TableColumn(4, 130));
        
        try
        {
            // The module check uses the plant code of the current business unit; any exception
            // counts as the module being absent.
            hasContainer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KNT");
        } catch (Exception e)
        {
            hasContainer = false;
        }
	    //--Add container------------------------------------------------------------------
        if (hasContainer) {
        	// Model column 5 is shown only when the module check succeeded.
        	tcm.addColumn(new TableColumn(5, 130));
        }
        
        return tcm;
    }

}
