/*
 * Loads modification rows from the application server's product manager into a table-backed combo
 * box. Each refresh variant builds one list and replaces the model's data array with it: all
 * modifications, those of one group, or those of a product at a modification sequence number. Some
 * variants first filter or patch the list, dropping rows by inactive date, swapping in a caller's
 * current modification, or falling back to wearer inventory modifications. refreshFromProduct
 * keeps a one-entry cache keyed on product and sequence number. A nested renderer, installed by
 * setColoredStandard, paints inactive or moved-from-group modifications orange.
 */
package obvatia.forms.product;

import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.product.Modification;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSTable;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ModificationComboBox extends JABSComboBox {
    /**
     * The same model instance is handed to the superclass; it is kept here so the refresh methods
     * and the renderer can read and replace its data array.
     */
    protected POCodeMLDescriptionTableModel model;
    /**
     * While true, backgroundColorForTextEditor skips the inherited coloring, so colors come only
     * from the cell renderer.
     */
    private boolean needsColoring = true;

    public ModificationComboBox(POCodeMLDescriptionTableModel model) {
        super(model);

        this.model =  model;
            }

    /**
     * The model starts empty; the box shows nothing until one of the refresh methods is called.
     */
    public static ModificationComboBox createComboBox() {
        POCodeMLDescriptionTableModel model = new POCodeMLDescriptionTableModel();

        return new ModificationComboBox(model);
    }

    public void refresh() {
        ArrayList lines = null;
        try
        {
            lines = ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, Modification.class);
        }
        catch(Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        finally {
            // This runs in finally, so a failed fetch still reaches it with lines null, clearing
            // the box instead of keeping stale rows.
            model.setDataArray(lines);
        }
    }

    /**
     * Same flow as refresh(), limited to the modifications of one group; a failure also leaves the
     * model with null.
     */
    public void refresh(long modificationGroupID) {
        ArrayList lines = null;
        try
        {
            lines = ProxyAppServer.getInstance().getProductMgr().getAllModificationsPerGroup(modificationGroupID);
        }
        catch(Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        finally {
            model.setDataArray(lines);
        }

    }

    public void refreshForWorkOrder(long productID, int productModificationSeqNr, WearerInventory wearerinventory) {
        ArrayList lines = null;
        try
        {
            lines = ProxyAppServer.getInstance().getProductMgr().getModificationsOfProduct(productID, productModificationSeqNr,false,-1);
        }
        catch(Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        // The fallback applies only when an inventory is given and the server returned nothing; a
        // non-empty server list is used unchanged even if the inventory has matching entries.
        if (wearerinventory != null) {
            if (lines == null || lines.size() == 0) {
                // Empty box: fall back to the wearer inventory
                if (lines == null) lines = new ArrayList();
                ArrayList modifications = wearerinventory.getAllModifications();
                if (modifications != null) {
                    for(Iterator it1 = modifications.iterator(); it1.hasNext();){
                        WearerInventoryModification wim = (WearerInventoryModification) it1.next();
                        // Matches on the decimal text of both sequence numbers, so an inventory
                        // modification with sequence number 3 is kept when
                        // productModificationSeqNr is 3.
                        if(String.valueOf(wim.getSequenceNumber()).equals(String.valueOf(productModificationSeqNr)))
                        {
                            lines.add(wim);
                        }
                    }
                }
            }
        }
        // This is outside any finally but after the catch, so it runs on success, on failure and
        // after the fallback; lines may be null here.
        model.setDataArray(lines);
    }


    /**
     * Loads the product's modifications for the sequence number, then drops rows by their inactive
     * date before showing them.
     */
    public void refreshForWorkOrderLine(long productID, int productModificationSeqNr) {
        ArrayList lines = null;
        Date date = new Date();
        try
        {
            lines = ProxyAppServer.getInstance().getProductMgr().getModificationsOfProduct(productID, productModificationSeqNr,false, -1);
            for(Iterator iter = lines.iterator(); iter.hasNext();){
                Modification modification = (Modification) iter.next();
                // Rows for which compareSQLDates(dateInactive, now) returns -1 are removed through
                // the iterator, because removing through the list while iterating would throw
                // ConcurrentModificationException.
                if(ABSUtil.compareSQLDates(modification.getDateInactive(),date)==-1)
                {
                    iter.remove();
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        // This runs after the catch, so if the loop fails partway the box shows whatever rows
        // remain in lines at that point.
        model.setDataArray(lines);
    }

    /**
     * Fetches the product's list, removes the server row whose ID equals wolm's, filters by
     * inactive date, then appends wolm at the end. It returns true when no server row had wolm's
     * ID, that is, when wolm was not already among the product's modifications.
     */
    public boolean refreshForWorkOrder(long productID, int productModificationSeqNr, WorkOrderLineModification wolm, int dummy) {
        ArrayList lines = null;
        Date date = new Date();
        boolean deletedItem=false;
        try
        {
             lines = ProxyAppServer.getInstance().getProductMgr().getModificationsOfProduct(productID, productModificationSeqNr,false, -1);
        for (int i=0;i<lines.size(); i++)
            if (wolm != null && ((Modification) lines.get(i)) != null)
                if ((((Modification) lines.get(i)).getID()==wolm.getID())) {
                    lines.remove(i);
                    deletedItem = true;
                    // Only the first row with a matching ID is removed; breaking right away also
                    // avoids stepping past the element that shifts into index i.
                    break;

                }
        }
        catch(Exception ex)
        {
            ExceptionHandler.handle(ex);
            // An empty list lets the filter and the append below still run after a failed fetch,
            // so the box then holds only wolm.
            if (lines == null) lines = new ArrayList();
        }
        for(Iterator iter = lines.iterator(); iter.hasNext();){
            Modification modification = (Modification) iter.next();
            if(ABSUtil.compareSQLDates(modification.getDateInactive(),date)==-1)
            {
                iter.remove();
            }
        }

        // wolm is appended after filtering, so it stays in the list even when its own inactive
        // date would have removed it.
        lines.add(wolm);
        model.setDataArray(lines);

        return (!deletedItem);
    }

    /**
     * Selects the first entry whose class is exactly WearerInventoryModification and whose
     * sequence number equals seqnr. Subclasses are not matched, and the selection is unchanged
     * when nothing matches or the data is null.
     */
    public void setDefaultValueForWorkOrder(int seqnr) {
        ArrayList data = model.getDataArray();
        if (data != null) {
            for(Iterator it = data.iterator(); it.hasNext();){
                Object obj = it.next();
                if (obj.getClass() == WearerInventoryModification.class)  {
                    if (((WearerInventoryModification)obj).getSequenceNumber() == seqnr) {
                        setSelectedItem(obj);
                        return;
                    }
                }
            }



        }
    }


    // Cache of the last product lookup, reused when the same product and sequence number are requested again
    private long lastProductID = -999;
    /**
     * Both keys start at -999 and lastSelectedLines starts at null, so the first lookup always
     * goes to the server.
     */
    private int lastProductModificationSeqNr = -999;
    /**
     * This is the list handed to the model on the last successful lookup; it is null after a
     * failed one, which turns off the cache hit.
     */
    private ArrayList lastSelectedLines;

    public void refreshFromProduct(long uniqueItemID, long productID, int productModificationSeqNr) {
        // On a cache hit validLines is not touched, so it keeps the copy made by the lookup that
        // filled the cache.
        if ((productID==lastProductID)&&(productModificationSeqNr==lastProductModificationSeqNr)&&(lastSelectedLines!=null))
        {
              model.setDataArray(lastSelectedLines);

            return;
        }


        ArrayList lines = null;
        lastProductID = productID;
        // The key is stored before the fetch, but lastSelectedLines is cleared on failure, so a
        // failed fetch is never served from the cache.
        lastProductModificationSeqNr = productModificationSeqNr;
        try
        {
            lines = ProxyAppServer.getInstance().getProductMgr().getModificationsOfProduct(productID, productModificationSeqNr, false,-1);
            // ArrayList.clone is shallow: adding or removing rows in lines later does not change
            // validLines, but the Modification objects are shared.
            this.setValidLines((ArrayList)lines.clone());
            lastSelectedLines = lines;

        }
        catch(Exception ex)
        {
            ExceptionHandler.handle(ex);
            lastSelectedLines = null;
            // The finally block still runs after this return, so the model receives lines, which
            // is null when the fetch itself failed.
            return;
        }
        finally {

            model.setDataArray(lines);
        }
    }

    public void refreshFromProduct(long productID, int productModificationSeqNr) {
        // This overload goes through the same cache as the three-argument version.
        refreshFromProduct(-1, productID, productModificationSeqNr);
    }

    /**
     * Replaces the server row that has currentMod's ID with currentMod itself, placed at the end
     * of the list. When currentMod is null it returns before touching the model. Unlike the
     * work-order variants there is no inactive-date filtering, and the cache is bypassed.
     */
    public void refreshFromProduct(long productID, int productModificationSeqNr,  Object currentMod) {
        ArrayList lines = null;
        Modification mod = (Modification) currentMod;
        if (mod == null) return;
        try
        {
            lines = ProxyAppServer.getInstance().getProductMgr().getModificationsOfProduct(productID, productModificationSeqNr, false, -1);
            for (int i=0;i<lines.size(); i++)
                if ( ((Modification)lines.get(i)) != null)
                    if ((((Modification)lines.get(i)).getID()==mod.getID())) {
                        lines.remove(i);
                        break;
                    }
            lines.add(mod);
        }
        catch(Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        finally {
            model.setDataArray(lines);
        }
    }



    public JABSTable getTable() {
        // The table comes from the superclass; the renderer uses it to map view rows to model
        // rows.
        return table;
    }

    public void setColoredStandard() {
            // Each of the first two columns gets its own renderer instance; other columns keep
            // their current renderer.
            table.setCellRenderer(0, new ColorCellRenderer());
            table.setCellRenderer(1, new ColorCellRenderer());
    }

    /**
     * As an inner class it reads the enclosing box's model and calls its isMovedFromGroup.
     */
    public class ColorCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int col) {


                // The renderer component is reused for every cell, so the background is reset
                // first; otherwise orange from one row would carry over to the next. A null
                // background makes unselected cells fall back to the table's own background.
                setBackground(null);
                // Null cells render as an empty string and are never colored.
                if (value==null) {
                    Component comp = super.getTableCellRendererComponent(
                    table, "", isSelected, hasFocus, row, col);
                    return comp;
                }
                // The row index is mapped to the model first, so sorting or filtering in the view
                // does not color the wrong entry.
                int modelRow = getTable().convertViewRowToModelRow(row);
                if (modelRow > 0) {

                    Object oob = model.getDataArray().get(modelRow);
                    // A row turns orange when it is a Modification with a positive ID that reports
                    // not active, or when isMovedFromGroup is true for that row.
                    if ((oob != null && oob instanceof Modification
                            && (((Modification)oob).getID() > 0) && (!((Modification)oob).isActive()))
                            || (isMovedFromGroup(modelRow)))
                        setBackground(Color.ORANGE);
                }
                // DefaultTableCellRenderer records setBackground as its unselected background, so
                // this call shows orange only on unselected cells; selected cells get the table's
                // selection color.
                Component comp = super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, col);

                setOpaque(true);

            return comp;
        }
    }

    /**
     * Returns false when the data is null or empty, and also on any exception, such as a row that
     * is not a Modification or an index out of range, after passing the exception to the handler.
     */
    public boolean isMovedFromGroup(int row){
        try {
            if (model.getDataArray() == null || model.getDataArray().size() == 0) return false;
            Modification m = (Modification) model.getDataArray().get(row);
            return m.isMovedFromGroup();
        }catch(Exception ex){
            ExceptionHandler.handle(ex);
            return false;
        }
    }

    public void setNeedsColoring(boolean needsColoring) {
        this.needsColoring = needsColoring;
    }

    public boolean isNeedsColoring() {
        return needsColoring;
    }

    public void backgroundColorForTextEditor() {
        //if Modification, dan moet kleurzetten gebeuren via colorrenderer
        //dus bij text editor mag dit niet gebeuren
        if (needsColoring) return;
        super.backgroundColorForTextEditor();
    }
    /**
     * A copy of the list from the last successful refreshFromProduct fetch; no other refresh
     * method updates it.
     */
    private ArrayList validLines;

    public void setValidLines(ArrayList validLines) {
        this.validLines = validLines;
    }

    public ArrayList getValidLines() {
        return validLines;
    }

}
