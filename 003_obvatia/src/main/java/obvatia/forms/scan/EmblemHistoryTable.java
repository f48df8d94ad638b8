/*
 * Provides a table panel for viewing emblem history records. Rows come from the scan manager's
 * emblem history query, filtered by the selection criteria the panel passes in, and
 * EmblemHistoryTableModel supplies the values for eleven fixed-width columns. Deleting does
 * nothing and no detail dialog is created, so the panel only displays records.
 */
package obvatia.forms.scan;

import obvatia.models.scan.EmblemHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EmblemHistoryTable extends JABSTablePanel   
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainGarmentCharges_Res");
 
    public EmblemHistoryTable(JABSPresentationObject parentDataEntryForm)
    {
        // Defaults fetchOnePage to false.
        this(parentDataEntryForm, false);
    }

    public EmblemHistoryTable(JABSPresentationObject parentDataEntryForm, boolean fetchOnePage)
    {
        super(false, 96, true, true, false, fetchOnePage);
        setTitle(res.getString("titleEmblems"));

        // Takes its access level and parent from the embedding form.
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(false);
        setParentPresentationObject(parentDataEntryForm);
    }

    /**
     * return all records that are filtered by conditions from database
     * 
     * @param conditions
     * @return
     * @throws Exception =>
     *             DBException
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception
    {
        return ProxyAppServer.getInstance().getScanMgr().getAllEmblemHistorys(conditions);
    }


    /**
     * emblem history records are not deleted
     *  
     * @param id
     * @throws Exception
     */
    public void deleteRecord(long id) throws Exception
    {}

    /**
     * no detail dialog is available for emblem history records
     *  
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return null;
    }


    protected IABSTableModel initTableModel()
    {
        return new EmblemHistoryTableModel();
    }


    protected TableColumnModel initTableColumnModel()
    {
        // Model indexes 0 to 10 map the model's columns in order; the second argument is each
        // column's initial width.
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 70));
        tcm.addColumn(new TableColumn(1, 65));
        tcm.addColumn(new TableColumn(2, 86));
        tcm.addColumn(new TableColumn(3, 117));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));
        tcm.addColumn(new TableColumn(6, 98));
        tcm.addColumn(new TableColumn(7, 53));
        tcm.addColumn(new TableColumn(8, 90));
        tcm.addColumn(new TableColumn(9, 91));
        tcm.addColumn(new TableColumn(10, 83));
        
        return tcm;
    }
  
    private class EmblemHistoryDialog extends JDataEntryDialog
    {
        public EmblemHistoryDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, false);
            setTitleForm("EmblemHistory");
        }
        protected JABSPresentationObject createPresentationObject()
        {
                // Returns no presentation object, so this dialog has no form to show.
                return null; //does not yet exist !
        }
    }
}
