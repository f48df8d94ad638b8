/*
 * Shows a grid of flags filtered by the flag type that a parent form selects, loading, deleting
 * and rendering them through the garment manager. actionFlagTypeChanged is the entry point: it
 * records the chosen type in lastFlagType and either clears the grid or fetches rows for that
 * type. The toolbar, grid refresh and print header all check lastFlagType, so nothing can be
 * added, printed or refetched until a type is chosen. Opening and closing the edit dialog is
 * reported to the parent when the parent is a FlagFormPresentationObject.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.Flag;
import obvatia.models.garment.FlagTableModel;
import obvatia.models.garment.FlagType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FlagTable extends JABSTablePanel
{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Flag_Res");
    FlagTable flagTable;
    /**
     * Static, so every FlagTable instance shares one value; actionFlagTypeChanged sets it from the
     * chosen type's ID.
     */
    private static short flagType;
    /**
     * A null value means no type is chosen, and in that case the add and print buttons are
     * disabled and a refresh empties the grid.
     */
    private FlagType lastFlagType;

    public FlagTable(JABSPresentationObject parent)
    {
        super(true, 111);
        setParentPresentationObject(parent);
        setAccessLevel(parent.getAccessLevel());
        setTitle(res.getString("Flags"));
        // Alias of this, used by actionFlagTypeChanged to clear the table and refresh the toolbar.
        flagTable = this;
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        if(sc == null){
            sc = new SelectionCriteria();
        }

        try
        {
            // The condition is added to the caller's criteria object and removed again in the
            // finally block, so the criteria comes back without it whether the fetch succeeds or
            // throws.
            sc.addCondition("selectAutoFlag", 1, "null" , 9);
            return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, Flag.class);
        }finally{
            sc.removeCondition("selectAutoFlag", 1, "null", 9);
        }
    }

    public void deleteRecord(long nID) throws Exception
    {
        ProxyAppServer.getInstance().getGarmentMgr().genericDelete(nID, Flag.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new FlagDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel()
    {
        return new FlagTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // The view shows model columns 0 to 3 and 7 with these pixel widths; model columns 4 to 6
        // get no view column and stay hidden.
        tcm.addColumn(new TableColumn(0, 52));
        tcm.addColumn(new TableColumn(1, 300));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(7, 100));
        return tcm;
    }

    public ArrayList getHeaderForPrint()
    {
        FlagType ft = lastFlagType;
        ArrayList list = new ArrayList();
        // Prints an empty value when no type has been chosen yet.
        list.add(new ABSPrintGridHeaderRow(res.getString("Type_of_Flag"), ft != null ? ft.getTypeOfFlag() : ""));
        return list;
    }

    /**
     * Builds new criteria holding only the type condition, so each type change replaces the
     * previous filter.
     */
    private void populate(long nFlagType) {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("flagType", 1, Long.valueOf(nFlagType), 9);
        populate(sc);
    }
    public static void setFlagType(short nType) {
        flagType = nType;
    }
    public static short getFlagType() {
        return flagType;
    }

    @Override
    protected void configureTable() {
        // Every cell whose column class is Color is drawn as a solid colour swatch.
        table.setDefaultRenderer(Color.class, new FlagTable.MyColorCellRenderer());
    }

    public static class MyColorCellRenderer extends DefaultTableCellRenderer {
        public MyColorCellRenderer() {
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus,
                int row, int col)
        {
            Color color = (Color)value;
            // Setting the background before the super call makes DefaultTableCellRenderer keep it
            // as the unselected colour, so a selected row shows the selection colour instead; the
            // text passed on is empty, so only the colour appears.
            setBackground(color);
            Component comp = super.getTableCellRendererComponent(table, "",
                    isSelected, hasFocus, row, col);
            return comp;
        }
    }

    private class FlagDialog extends JDataEntryDialog
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("Flag_Res");

        public FlagDialog(int accessType, IABSTableModel myModel) throws Exception
        {
            super(accessType, myModel, true);

            setTitleForm(res.getString("Flag"));
            Dimension myDimension = getSize();
            // The dialog is made 180 pixels taller than its default size.
            myDimension.height = getSize().height + 180;
            setSize(myDimension);
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JFlag();
        }
    }

    public void actionFlagTypeChanged(FlagType ft) {
        lastFlagType = ft;
        
        // A null type empties the grid without contacting the server.
        if(ft == null)
            flagTable.clearTable();
        else {
            // The long ID is narrowed to short for the static field, and the full ID is used as
            // the filter; for example, ID 4 becomes 4 in both.
            setFlagType((short) ft.getID());
            populate(ft.getID());
        }
        flagTable.refreshToolbar();
    }

    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();
        // Adding requires both a chosen type and access level 0; print needs only a chosen type.
        boolean enableAdd = (lastFlagType != null
                && getAccessLevel() == 0);
        if(btnAdd != null)
            btnAdd.setEnabled(enableAdd);
        if(btnPrint != null)
            btnPrint.setEnabled(lastFlagType != null);
    }

    @Override
    public void actionRefreshGrid() {
        // With no type chosen, a refresh empties the grid instead of fetching every flag.
        if(lastFlagType == null)
            tableModel.removeAllRows();
        else
            super.actionRefreshGrid();
    }

    public void dialogOpened() {
        super.dialogOpened();
        
        JABSPresentationObject parent = getParentPresentationObject();
        // The parent is told about the dialog with argument 1 only when it is a
        // FlagFormPresentationObject.
        if(parent != null && parent instanceof FlagFormPresentationObject)
            ((FlagFormPresentationObject) parent).childDialogOpened(1);
    }

    public void dialogClosed() {
        super.dialogClosed();
        
        JABSPresentationObject parent = getParentPresentationObject();
        if(parent != null && parent instanceof FlagFormPresentationObject)
            ((FlagFormPresentationObject) parent).childDialogClosed(1);
    }

    @Override
    protected void openDialogFromExistingRow(int accessLevel) throws Exception {
        int selectedRow = table.getSelectedRow();
        // cancelEditing can move the selection, so the row saved before it is selected again and
        // the dialog opens on the row the user picked; with no selection or an empty table the
        // superclass handles the request.
        if(selectedRow >= 0 && tableModel.getRowCount() > 0){
            cancelEditing();
            if(table.getSelectedRow() != selectedRow)
                table.setRowSelectionInterval(selectedRow, selectedRow);
            openDialog(accessLevel);
        }else
            super.openDialogFromExistingRow(accessLevel);
    }
}
