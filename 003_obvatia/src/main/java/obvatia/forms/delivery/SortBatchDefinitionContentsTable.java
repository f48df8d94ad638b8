/*
 * Shows the contents of a single sort batch definition in a table panel. Calling populate(long)
 * stores the batch ID in a field and then runs the base refresh. getCollection asks the delivery
 * manager on the application server for that batch's contents, using the stored ID and ignoring
 * the selection criteria it receives. The grid uses a fixed four-column model.
 */
package obvatia.forms.delivery;

import obvatia.models.delivery.SortBatchDefinitionContentsTableModel;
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

public class SortBatchDefinitionContentsTable extends JABSTablePanel
{
    /**
     * Stays -1 until populate(long) assigns it, and getCollection sends whatever value it holds to
     * the server.
     */
    private long batchID         = -1;

    private ABSResourceBundle res       = ABSResourceBundle.getBundle("SortBatchDefinition_Res");
    SortBatchDefinitionContentsTable contentsTable;

    public SortBatchDefinitionContentsTable(JABSPresentationObject parentPresentationObject)
    {
        super(false, 96);
        setParentPresentationObject(parentPresentationObject);
        setTitle(res.getString("titleContents"));

    }

    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        return ProxyAppServer.getInstance().getDeliveryMgr().getAllSortBatchDefinitionsContents(batchID);
    }

    public void populate(long ID) throws Exception
    {

        // getCollection reads this field rather than a parameter, so the ID has to be stored
        // before the refresh starts.
        this.batchID = ID;
        populate();
    }

    public void deleteRecord(long ID) throws Exception
    {

    }

    protected IABSTableModel initTableModel()
    {
        return new SortBatchDefinitionContentsTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {

        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model columns 0 to 3 get preferred widths of 52, 52, 75 and 100 pixels.
        tcm.addColumn(new TableColumn(0, 52));
        tcm.addColumn(new TableColumn(1, 52));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 100));
        return tcm;
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return null;
    }
}
