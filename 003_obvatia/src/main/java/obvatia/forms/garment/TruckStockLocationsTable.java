/*
 * A read-only table panel that lists the truck stock locations of one stock room.
 * populate(StockRoom) stores the room and then runs the inherited populate, and getCollection
 * reads that room. getCollection asks the stock room manager for the locations only when the room
 * has a positive ID and the parent form's mode is neither 1 nor 4; otherwise it returns null.
 * There is no data entry dialog, and deleting a record does nothing.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.models.garment.TruckStockLocationsTableModel;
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

public class TruckStockLocationsTable extends JABSTablePanel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");

    /**
     * Set only by populate(StockRoom); it stays null until that call, and getCollection then
     * returns null.
     */
    StockRoom stockroom;

    public TruckStockLocationsTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 96);
        setParentPresentationObject(parentDataEntryForm);
        setTitle(res.getString("titleTruckStockLocations"));
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // With no dialog, rows cannot be opened for editing from this panel.
        return null;
    }

    /**
     * Left empty, so a delete request removes nothing here.
     */
    public void deleteRecord(long id) throws Exception
    {
    }

    protected IABSTableModel initTableModel()
    {
        return new TruckStockLocationsTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        // Six columns, for model indices 0 to 5, with preferred widths in pixels; the second
        // column is the widest.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 85));
        tcm.addColumn(new TableColumn(1, 250));
        tcm.addColumn(new TableColumn(2, 80));
        tcm.addColumn(new TableColumn(3, 80));
        tcm.addColumn(new TableColumn(4, 80));
        tcm.addColumn(new TableColumn(5, 80));
        return tcm;
    }

    public void populate(StockRoom stockroom)
    {
        // The room must be stored before super.populate runs, because getCollection reads this
        // field.
        this.stockroom = stockroom;
        super.populate();
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        // A room with an ID of 0 or less gets no server call, and neither does a parent form in
        // mode 1 or 4.
        if (stockroom != null && stockroom.getID() > 0
                && this.getParentPresentationObject().getMode() != 1
                && this.getParentPresentationObject().getMode() != 4)
            return ProxyAppServer.getInstance().getStockRoomMgr().getTruckStockLocations(
                    stockroom.getID());
        else
            return null;
    }
}
