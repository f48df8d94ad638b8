/*
 * Shows the storage locations of one stockroom as a grid, reloading them from the stockroom
 * manager whenever populate() runs and finds the current selection changed. The stockroom is set
 * through setCurrentStockRoom and the optional row and area filters through their setters;
 * populate() turns these into SelectionCriteria and hands them to the inherited populate(sc),
 * which obtains rows through getCollection. Whether the plant uses location areas is read on each
 * load and decides both the area filter and whether model column 12 appears in the grid. A toolbar
 * Copy button opens a CopyStockRoomLocationDialog for the selected row, and
 * stockRoomSelectionAccessLevel switches the Modify button into a view-only button.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.models.garment.StockRoomLocationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StockRoomLocationsTable extends JABSTablePanel
{
    /**
     * Only assigned in getButtonsToolBarSpecial, so that method must have run before the
     * constructors call res.getString for the title.
     */
    ABSResourceBundle res;

    JABSButton btnCopyRow;

    /**
     * Holds the last copy dialog opened, so a new copy or actionDestroy can dispose it first.
     */
    CopyStockRoomLocationDialog dialog;

    ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");

    
    // access level for row selection:
    // selection row criteria "ALL" -> 0 (full access)
    // selection row criteria "PER ITEM LOCATION RANGE" -> 1 (can't edit, but only browse content)
    int stockRoomSelectionAccessLevel = 0;
    /**
     * Stays null until setCurrentStockRoom is called; while null, populate() only clears the grid.
     */
    StockRoom currentStockRoom = null;
    
    String rowLocation = "";
    boolean rowSelection;

    String areaLocation = "";
    boolean areaSelection;

    public StockRoomLocationsTable(Frame f)
    {
        super(true, 111);
        setTitle(res.getString("titleStockroom_Locations"));
        // Field initializers have already run, so currentStockRoom is still null here and this
        // call clears the rows and resets the remembered selection.
        populate();
    }

    /**
     * Embedded variant: takes its access level from the parent form, and loads nothing until
     * populate() is called.
     */
    public StockRoomLocationsTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 111);
        setTitle(res.getString("titleStockroom_Locations"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
    }

    protected ArrayList getButtonsToolBarSpecial()
    {
        res = ABSResourceBundle.getBundle("StockRoomLocation_Res");

        ArrayList listToolBar = new ArrayList();

        btnCopyRow = new JABSButton(true);
        btnCopyRow.setText(res.getString("btnCopyRow_Text"));
        btnCopyRow.setTABTraverseable(false);
        btnCopyRow.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Copy.gif"));
        btnCopyRow.setToolTipText(res.getString("btnCopyRow_ToolTipText"));
        btnCopyRow.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {

                actionCopyRow();
            }
        });

        listToolBar.add(btnCopyRow);

        return listToolBar;
    }

    /**
     * Stores the level so refreshToolbar can restyle the Modify button, and also applies it as the
     * panel's access level.
     */
    public void setAccesLevelBasedOnStockRoomSelection(int accessLevel)
    {
        this.stockRoomSelectionAccessLevel = accessLevel;
        super.setAccessLevel(accessLevel);        
    }    

    /**
     * Copies the selected location with makeCopy, so the dialog edits a separate object rather
     * than the row held by the table model.
     */
    public void actionCopyRow()
    {
        int row = table.convertViewRowToModelRow(table.getSelectedRow());
        StockRoomLocation obj = (StockRoomLocation) ((StockRoomLocation) tableModel.getObjectAt(row)).makeCopy();

        if (dialog != null)
        {
            dialog.dispose();
        }
        // Without a parent frame, this walks up the component ancestors and keeps the owner of the
        // last JDialog it passes; frame stays null if no dialog ancestor is found below the top
        // component.
        if (getParentFrame() == null)
        {
            JFrame frame = null;
            Component comp = this.getParent();
            while (comp.getParent() != null)
            {
                if (comp instanceof JDialog)
                    frame = (JFrame) ((JDialog) comp).getOwner();
                comp = comp.getParent();
            }
            dialog = new CopyStockRoomLocationDialog(frame, obj, this);
        }
        else
        {
            dialog = new CopyStockRoomLocationDialog(getParentFrame(), obj, this);
        }
        dialog.setVisible(true);
        dialog.setVisible(true);
    }

    /**
     * Header controls are toggled only when the panel sits inside a parent form; a standalone
     * panel ignores the call.
     */
    protected void setHeaderControlsEnabled(boolean enabled)
    {
        if (getParentPresentationObject() != null)
        {
            super.setEnabled(enabled);
        }
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // The dialog shares this panel's table model and opens at the panel's current access
        // level.
        return new StockRoomLocationDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long id) throws Exception
    {
        ProxyAppServer.getInstance().getStockRoomMgr().genericDelete(id, StockRoomLocation.class);
    }

    protected IABSTableModel initTableModel()
    {
        return new StockRoomLocationTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        // Shows model columns 0 to 5 in order; area-code column 12 is added or removed later by
        // populate().
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 160));
        tcm.addColumn(new TableColumn(1, 160));
        tcm.addColumn(new TableColumn(2, 120));
        tcm.addColumn(new TableColumn(3, 120));
        tcm.addColumn(new TableColumn(4, 100));
        tcm.addColumn(new TableColumn(5, 100));

        return tcm;
    }

    /**
     * Criteria of the last load, compared by selectionChanged; -1 and null mean nothing has been
     * loaded.
     */
    private long prevStockroomId = -1;
    private boolean prevRowSelection = false;
    private String prevRowLocation = null;
    private boolean prevAreaSelection = false;
    private String prevAreaLocation = null;

    private void resetSelections()
    {
        prevStockroomId = -1;
        prevRowSelection = false;
        prevRowLocation = null;
        prevAreaSelection = false;
        prevAreaLocation = null;
    }

    private boolean selectionChanged()
    {
        // A null stockroom counts as id -1, matching the reset value of prevStockroomId.
        long srId = currentStockRoom == null ? -1 : currentStockRoom.getID();
        // check stockroom selection
        if (prevStockroomId != srId)
        {
            return true;
        }
        if (prevRowSelection == rowSelection)
        {
            return true;
        }
        if (prevAreaSelection == areaSelection)
        {
            return true;
        }
        // Null and non-null on either side count as a change before equals is tried, so the later
        // equals calls never see a null receiver.
        if ((rowLocation == null && prevRowLocation != null) || (rowLocation != null && prevRowLocation == null) || (areaLocation == null && prevAreaLocation != null)
                || (areaLocation != null && prevAreaLocation == null))
        {
            return true;
        }
        if ((rowLocation != null && !rowLocation.equals(prevRowLocation)) || (areaLocation != null && !areaLocation.equals(prevAreaLocation)))
        {
            return true;
        }
        return false;
    }

    public void populate()
    {
        StockRoom sr = currentStockRoom;
        if (sr == null)
        {
            // Resetting the remembered criteria makes the next non-null stockroom always pass the
            // change check.
            resetSelections();
            tableModel.removeAllRows();
            return;
        }

        if (!selectionChanged())
        {
            return;
        }
        // The criteria are recorded before the query runs, so a failed load is not retried until
        // the selection changes again.
        prevStockroomId = sr.getID();
        prevRowSelection = rowSelection;
        prevRowLocation = rowLocation;
        prevAreaSelection = areaSelection;
        prevAreaLocation = areaLocation;

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("stockRoom", 1, Long.valueOf(sr.getID()), 9);
        // A row location of exactly one space selects the value-less condition code instead of an
        // equality match on rowCode.
        if (rowSelection && !" ".equals(rowLocation))
        {
            sc.addCondition("rowCode", 1, rowLocation, 9);
        }
        else if (rowSelection && " ".equals(rowLocation))
        {
            sc.addCondition("rowCode", 13, null, 9);
        }
        // Stays -1 if loading the business unit or the setting fails, so area filtering is skipped
        // and the area column is hidden.
        int useStockRoomLocationArea = -1;
        try {
        BusinessUnit bu = (BusinessUnit)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(sr.getManagedByBU().getID(), BusinessUnit.class);        
        useStockRoomLocationArea = (Integer) ProxyAppServer.getInstance().getSettingValueNoMsg(bu.getPlant(), "USESTOCKROOMLOCATIONAREA");
        } catch (Exception ex)
        {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }
        if (useStockRoomLocationArea == 1)
        {
            // A null or whitespace-only area location is handled like the single-space row case,
            // with a value-less condition.
            if(areaSelection && areaLocation != null && !"".equals(areaLocation.trim()))
                sc.addCondition("sl.areacode", 1, areaLocation, 9);
            else if (areaSelection && (areaLocation == null || "".equals(areaLocation.trim())))
                sc.addCondition("sl.areacode", 13, null, 9); 
        }
        // area code column is shown only when the plant uses stockroom location areas
        if (tableModel.isColumnSuposeToShow(12) && useStockRoomLocationArea != 1)
        {
            try
            {
                // The model index is converted to its view position before lookup, because the
                // user may have reordered columns.
                TableColumnModel tcm = table.getColumnModel();
                TableColumn tc = tcm.getColumn(getTable().convertColumnIndexToView(12));
                if (tc != null)
                    tcm.removeColumn(tc);
                table.setColumnModel(tcm);
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
            }
        }
        if (useStockRoomLocationArea == 1 && !tableModel.isColumnSuposeToShow(12))
        {
            try
            {
                TableColumnModel tcm = table.getColumnModel();
                // Adds the area column at width 160 and moves it to view position 2, right after
                // the first two columns.
                tcm.addColumn(new TableColumn(12, 160));
                tcm.moveColumn(getTable().convertColumnIndexToView(12), 2);
                table.setColumnModel(tcm);
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
            }
        }
        ((StockRoomLocationTableModel) tableModel).setUseStockRoomLocationArea(useStockRoomLocationArea);
        
        populate(sc);
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        return ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll(sc, StockRoomLocation.class);
    }

    protected void refreshToolbar()
    {
        super.refreshToolbar();
        // An unsaved parent stockroom (id 0 or less) cannot take new locations, so Add is
        // disabled.
        StockRoom sr = (StockRoom)getParentObject();
        if (sr == null || sr.getID() <= 0)
        {
            btnAdd.setEnabled(false);
        }
        // Copy needs a selected row just as Modify does, so it mirrors Modify's enabled state.
        btnCopyRow.setEnabled(btnModify.isEnabled());
        if (resButtons == null)
            resButtons = ABSResourceBundle.getBundle("Buttons_Res");
        // At level 1 the Modify button becomes an always-enabled View button; level 0 restores the
        // Modify text and icon, and other levels leave the button untouched.
        if(stockRoomSelectionAccessLevel == 1)
        {
            this.btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
            this.btnModify.setText(resButtons.getString("btnView"));
            this.btnModify.setEnabled(true);
            this.btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
            if (ABSSettings.isShowToolbarText())
                this.btnModify.setABSText();
        }
        else if(stockRoomSelectionAccessLevel == 0)
        {
            this.btnModify.setText(resButtons.getString("btnModify"));
            this.btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
            this.btnModify.setToolTipText(resButtons.getString("btnModify_ToolTipText"));
            if (ABSSettings.isShowToolbarText())
                this.btnModify.setABSText();
        }
    }

    public String getDeleteErrorMessage()
    {
        int row = table.convertViewRowToModelRow(table.getSelectedRow());
        Object obj = tableModel.getObjectAt(row);
        StockRoomLocation st = (StockRoomLocation) obj;

        // Standard check-in, prewash and WMS overflow locations get a stronger warning that names
        // their type; if several flags are set, the first in this order is named.
        String locationType = "";

        if (st.isStandardCheckinLocation())
        {
            locationType = res.getString("cbCheckinLocation");
        }
        else if (st.isStandardPrewashLocation())
        {
            locationType = res.getString("cbPrewashLocation");
        }
        else if (st.isStandardWMSOverflowLocation())
        {
            locationType = res.getString("cbWMSOverflowLocation");
        }

        if (st.isStandardCheckinLocation() || st.isStandardPrewashLocation() || st.isStandardWMSOverflowLocation())
        {
            return res.getString("msgAreYouSure1") + " " + locationType + ". " + res.getString("msgAreYouSure2");
        }
        else
        {
            return res.getString("msgDo_you_want_to_delete");
        }
    }

    protected boolean actionsBeforeDelete(Object obj) throws Exception
    {
        StockRoomLocation st = (StockRoomLocation) obj;

        // The server decides: 1 allows the delete, 2 means stock exists and shows a message, and
        // any other value refuses the delete silently.
        int ret = ProxyAppServer.getInstance().getStockRoomMgr().canDeleteStockRoomLocation(st.getID());
        if (ret == 1)
        {
            return true;
        }
        else if (ret == 2)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgThere_are_stock"));
            return false;
        }
        return false;
    }

    public void setRowLocation(String rowLocation)
    {
        this.rowLocation = rowLocation;
    }

    public String getRowLocation()
    {
        return rowLocation;
    }

    public void setRowSelection(boolean rowSelection)
    {
        this.rowSelection = rowSelection;
    }

    public boolean isRowSelection()
    {
        return rowSelection;
    }

    public void setAreaLocation(String areaLocation)
    {
        this.areaLocation = areaLocation;
    }

    public String getAreaLocation()
    {
        return areaLocation;
    }

    public void setAreaSelection(boolean areaSelection)
    {
        this.areaSelection = areaSelection;
    }

    public boolean isAreaSelection()
    {
        return areaSelection;
    }

    private class StockRoomLocationDialog extends JDataEntryDialog
    {
        public StockRoomLocationDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel);
            setTitleForm(StockRoomLocationsTable.this.res.getString("titleStockroom_Location"));
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JStockRoomLocation();
        }
    }    
    
    /**
     * Disposes any open copy dialog before the panel itself is destroyed.
     */
    public boolean actionDestroy(boolean poolJPO)
    {
        if (dialog != null)
        {
            dialog.dispose();
        }
        return super.actionDestroy(poolJPO);
    }

    public void actionRefreshGrid()
    {
        if (!actionsBeforeRefresh())
            return;
        // Goes through the no-argument populate(), so the remembered-selection check also applies
        // to manual refreshes.
        populate();

        actionsAfterRefresh();
    }

    @Override
    public java.util.ArrayList getHeaderForPrint()
    {
        java.util.ArrayList header = new java.util.ArrayList();

        StockRoom sr = (StockRoom) getParentObject();

        // Prints one header row with the parent stockroom's code and name.
        header.add(new ABSPrintGridHeaderRow("Stockroom", sr.getCode(), sr.getName()));

        return header;
    }
    
    protected void setCurrentStockRoom(StockRoom sr)
    {
        this.currentStockRoom = sr;
    }
         
    @Override
    protected void createHeaderPanel()
    { 
        super.createHeaderPanel();
    }
}
