/*
 * Lists the business units linked to one stockroom's logistical scheme, loaded from the stockroom
 * manager for the stockroom passed to populate(StockRoom). The grid shows model columns 0 and 1
 * and then 4 through 10, and the seven numeric columns are edited in place with one shared number
 * editor.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.models.garment.StockRoomLogisticalSchemeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StockRoomLogisticalSchemeTable extends JABSTablePanel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");

    StockRoom stockroom;

    public StockRoomLogisticalSchemeTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 96);
        
        setParentPresentationObject(parentDataEntryForm);
        setTitle(res.getString("title_LogisticalScheme"));
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return null;
    }

    public void deleteRecord(long id) throws Exception
    {
    }

    protected IABSTableModel initTableModel()
    {
        return new StockRoomLogisticalSchemeTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 250));
        // Model columns 2 and 3 are not shown.
        tcm.addColumn(new TableColumn(4, 40));
        tcm.addColumn(new TableColumn(5, 40));
        tcm.addColumn(new TableColumn(6, 40));
        tcm.addColumn(new TableColumn(7, 40));
        tcm.addColumn(new TableColumn(8, 40));
        tcm.addColumn(new TableColumn(9, 40));
        tcm.addColumn(new TableColumn(10, 40));

        return tcm;
    }

    protected void configureTable() {
        // One editor instance serves all seven columns from 4 to 10.
        NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(2, true, null, Long.valueOf(14));
        
        table.setCellEditor(4, nce);
        table.setCellEditor(5, nce);
        table.setCellEditor(6, nce);
        table.setCellEditor(7, nce);
        table.setCellEditor(8, nce);
        table.setCellEditor(9, nce);
        table.setCellEditor(10, nce);
        
        // Stopping an edit keeps the selection on the same row instead of moving to the next one.
        table.setNextRowWhenStopEdit(false);
    }
    
    /**
     * Stores the stockroom that getCollection reads, then runs the inherited populate.
     */
    public void populate(StockRoom stockroom)
    {
        this.stockroom = stockroom;
        super.populate();
    }
    
    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        // only a saved stockroom that is not being added or copied has a scheme to load
        if(stockroom!=null && stockroom.getID()>0 && getParentPresentationObject().getMode() != 1 && 
                 getParentPresentationObject().getMode() != 4 )
        {
            Collection col = ProxyAppServer.getInstance().getStockRoomMgr().getAllBusinessUnits(stockroom.getID());
            return col;
        }
        else
        {
            // Returning null here is the case for a missing or unsaved stockroom, or a parent form
            // in mode 1 or 4.
            return null;
        }
    }
}
