/*
 * Read-only grid of the boxes in one garment batch. populate(long) stores the batch ID, and
 * getCollection loads that batch's boxes from the garment manager. There is no edit dialog and no
 * delete.
 */
package obvatia.forms.garment;

import obvatia.models.garment.GarmentBatchBoxesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GarmentBatchBoxesTable extends JABSTablePanel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle( "GarmentBatch_Res" );
    /**
     * Zero until populate(long) sets it.
     */
    long garmentBatchID;

    public GarmentBatchBoxesTable() {
        super(false, 96);
        setTitle(res.getString("titleBoxes"));
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // No edit dialog, so rows cannot be opened for editing.
        return null;
    }

    public void deleteRecord(long nID) throws Exception
    {
    }

    protected IABSTableModel initTableModel()
    {
        return new GarmentBatchBoxesTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 80));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 100));
        tcm.addColumn(new TableColumn(4, 80));
        tcm.addColumn(new TableColumn(5, 100));
        return tcm;
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        // Only positive IDs are queried; zero or negative yields null, and the criteria argument
        // is not used.
        if(garmentBatchID > 0)
            return ProxyAppServer.getInstance().getGarmentMgr()
                    .getBoxesInGarmentBatch(garmentBatchID);
        
        return null;
    }

    public void populate(long garmentBatchID)
    {
        // Stored before super.populate runs, so any call it makes to getCollection uses the new
        // batch.
        this.garmentBatchID = garmentBatchID;
        super.populate();
    }
}
