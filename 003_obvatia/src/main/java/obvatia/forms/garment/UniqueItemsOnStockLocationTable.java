/*
 * A table panel used in stock correction that lists the unique items at one stock location.
 * Callers pass the filter through populate, which stores it in fields and reloads. getCollection
 * sends those fields, the hide-scanned checkbox state and stockRoomId to the stock room manager.
 * actionsBeforeDelete returns false on every path; instead, after a reason-code check and a
 * confirmation, it opens a RagIDCodeDialog for the item and reloads on OK. Rows open in
 * UniqueItemDialog, which closes the parent form's comports before opening and reopens them after
 * closing. Cell renderers paint scanned rows green, and with the PSPOOS module they paint
 * out-of-stock cells red.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.dto.scan.DTOUniqueItemInfoForCorrection;
import obvatia.forms.scan.JUniqueItem;
import obvatia.forms.scan.RagIDCodeDialog;
import obvatia.models.garment.UniqueItemsOnStockLocationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.BooleanColorRenderer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class UniqueItemsOnStockLocationTable extends JABSTablePanel
{
    private static final long serialVersionUID = 1L;

    // initialised in createAddToolPanel(), which runs during the super constructor
    private transient ABSResourceBundle res;
    
    /**
     * Created in createAddToolPanel during the super constructor. Like res, it must keep no
     * initializer, or the field assignment that follows super() would reset it to null.
     */
    JABSCheckBox cbHideScanned;
    Product product;
    SizeDefinition size;
    Customer customer;
    Boolean customerOwned;
    QualityGrade grade;
    StockRoomLocation stockRoomLocation;
    /**
     * Holds the primary ID of the last row passed to actionsBeforeDelete; other object types leave
     * the earlier value in place.
     */
    String idCode;
    /**
     * Kept so that a previous dialog can be disposed before a new one opens, and again in
     * actionDestroy.
     */
    RagIDCodeDialog ragDialog;
    /**
     * Passed to the server as is; the six-argument populate resets this and useDTO to false.
     */
    boolean excludeStockInventoryScan = false;
    boolean useDTO = false;
    /**
     * Stays 0 until setStockRoomId is called, and is sent as the last argument of the server
     * query.
     */
    private long stockRoomId;
   
    /**
     * Set in configureTable, and decides whether the out-of-stock renderers are installed.
     */
    private boolean hasPSPOOS;
    
    public UniqueItemsOnStockLocationTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 102);
        // res can be used here because createAddToolPanel has already assigned it, and its
        // declaration has no initializer to overwrite it.
        setTitle(res.getString("titleUnique_Items_on_Stock"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        btnDelete.setText(res.getString("btnDelete_Text"));
        if (ABSSettings.isShowToolbarText())
        {
            btnDelete.setABSText();
        }
        btnModify.setText(res.getString("btnModify_Text"));
        if (ABSSettings.isShowToolbarText())
        {
            btnModify.setABSText();
        }
    }

    protected void createAddToolPanel()
    {
        res =ABSResourceBundle.getBundle("StockCorrectionUnique_Res");
        addToolPanel = new JPanel();
        cbHideScanned = new JABSCheckBox();
        cbHideScanned.setText(res.getString("cbHideScanned_Text"));
        // Selected by default, so scanned items start hidden and isRowScanned reports no row as
        // scanned.
        cbHideScanned.setSelected(true);
        cbHideScanned.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                // Toggling reloads with the stored filter, so the server returns or drops the
                // scanned items.
                populate();
            }
        });
        addToolPanel.add(cbHideScanned);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // The dialog gets this panel's table model, so it works on the rows shown here.
        return new UniqueItemDialog(getAccessLevel(), tableModel);
    }
    
    public void deleteRecord(long id) throws Exception
    {
    }
    
    protected IABSTableModel initTableModel()
    {
        return new UniqueItemsOnStockLocationTableModel();
    }
    
    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Only model columns 0, 5, 6, 7 and 8 are shown; the other columns stay in the model but
        // get no view column.
        tcm.addColumn(new TableColumn(0, 90));
        
        tcm.addColumn(new TableColumn(5, 90));
        tcm.addColumn(new TableColumn(6, 90));
        tcm.addColumn(new TableColumn(7, 90));
        
        tcm.addColumn(new TableColumn(8, 100));
        return tcm;
    }
    
    public Collection getCollection(SelectionCriteria sc)
            throws Exception
    {
        // With no product, nothing is loaded. Otherwise size, grade and stockRoomLocation are
        // dereferenced, so populate must supply them with the product. A null customer is sent as
        // -1.
        if (product == null)
            return null;
        else 
            return ProxyAppServer.getInstance().getStockRoomMgr().getUniqueItemsForCorrection(
                    product.getID(), size.getID(),
                    customer == null ? -1 : customer.getID(),
                    customerOwned != null ? customerOwned : null,
                    grade.getID(),
                    stockRoomLocation.getID(),
                    cbHideScanned.isSelected(),
                    excludeStockInventoryScan,
                    useDTO,getStockRoomId());
    }
  
    public ArrayList getHeaderForPrint()
    {
        // No header rows are given for printing.
        return null;
    }
    
    private class UniqueItemDialog extends JDataEntryDialog
    {

        public UniqueItemDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel);
            setTitleForm(UniqueItemsOnStockLocationTable.this.res.getString("titleUnique_Item"));
        }

        protected JABSPresentationObject createPresentationObject()
        {
            // Editing is turned off whenever isOpenedFromStockInventory returns true. In this
            // class it returns false, so JUniqueItem's own rule applies.
            JUniqueItem presentationObj = new JUniqueItem()
                {
                    protected boolean enableEditing(boolean justForStock){
                        if (isOpenedFromStockInventory())
                                return false;
                        else
                            return super.enableEditing(justForStock);
                    }
                }; 
            return presentationObj; 
        }
        
        public synchronized boolean actionOpen(int mode, 
                JABSTablePanel tablePanel, 
                JABSPresentationObjectGeneric parentPresentationObject)
        {
            // The parent form's comports are closed first, then the parent form takes the dialog's
            // mode, and only then does the dialog open.
            actionBeforeOpenDialog();
            if (getTablePanel() != null && getTablePanel().getParentPresentationObject() != null)
                getTablePanel().getParentPresentationObject().setMode(mode);
            return super.actionOpen(mode, tablePanel, parentPresentationObject);
        }
        
        public boolean actionSave()
        {
            boolean ret = super.actionSave();
            // After a successful save the table reloads with the same filter, so the edited item
            // shows its new state.
            if (ret)
            {
                // The reload keeps the current excludeStockInventoryScan and useDTO values.
                populate(product, size, customer, customerOwned, grade, stockRoomLocation,
                        UniqueItemsOnStockLocationTable.this.excludeStockInventoryScan,
                        UniqueItemsOnStockLocationTable.this.useDTO);
            }
            return ret;
        }
        
        public boolean actionClose()
        {
            // The dialog form's comports are closed before the superclass closes. The parent's
            // comports are reopened even when canClose is false.
            JUniqueItem presObj = (JUniqueItem) getPresentationObject();
            presObj.closeComports();
            boolean canClose = super.actionClose(); 
            actionAfterCloseDialog();
            return canClose;
        }
        
    }
    
    public void populate(Product product, SizeDefinition size, Customer customer, 
            Boolean customerOwned, QualityGrade grade, StockRoomLocation stockRoomLocation)
    {
        // The short form always clears excludeStockInventoryScan and useDTO.
        populate(product, size, customer, customerOwned, grade, stockRoomLocation, false, false);
    }

    public void populate(Product product, SizeDefinition size, Customer customer, 
            Boolean customerOwned, QualityGrade grade, StockRoomLocation stockRoomLocation,
            boolean excludeStockInventoryScan, boolean useDTO)
    {
        // All filter values are stored before populate(), because getCollection reads them from
        // these fields.
        this.product = product;
        this.size = size;
        this.customer = customer;
        this.customerOwned = customerOwned;
        this.grade = grade;
        this.stockRoomLocation = stockRoomLocation;
        this.excludeStockInventoryScan = excludeStockInventoryScan;
        this.useDTO = useDTO;
        populate();
    }    

    
    public boolean isAskPermissionToDelete()
    {
        // No generic delete confirmation appears, because actionsBeforeDelete asks its own
        // question.
        return false;
    }
    
    protected boolean actionsBeforeDelete(Object obj) throws Exception
    {
        if (obj instanceof UniqueItem)
        {
            UniqueItem ui = (UniqueItem) obj;
            idCode = ui.getPrimaryID();
        }
        else if (obj instanceof DTOUniqueItemInfoForCorrection)
        {
            DTOUniqueItemInfoForCorrection uiDTO = (DTOUniqueItemInfoForCorrection) obj;
            idCode = uiDTO.getPrimaryId();
        }
        
        // The cast assumes the parent form is a JStockCorrectionUnique. Without a selected reason
        // code, the user is told to fill it in and nothing else happens.
        if (((JStockCorrectionUnique)getParentPresentationObject()).cmbReasonCode.getSelectedItem() != null)
        {
            int ret = JOptionPane.showConfirmDialog(this, 
                    res.getString("msgAre_you_sure_you_want"), 
                    res.getString("Question"),
                    JOptionPane.YES_NO_OPTION);
            if (ret == JOptionPane.YES_OPTION)
            {
                // Only one rag dialog is kept open; an earlier one is disposed before it is
                // replaced.
                if (ragDialog != null)
                    ragDialog.dispose();
                ragDialog = new RagIDCodeDialog(getParentFrame(), idCode, 
                        (ReasonCode)((JStockCorrectionUnique)getParentPresentationObject()).cmbReasonCode.getSelectedItem()) {
                    public boolean actionOk(){
                        // The table reloads only when the dialog's OK action succeeds, using the
                        // filter stored at the time of the click.
                        boolean ret = super.actionOk();
                        if (ret)
                            populate(product, size, customer, customerOwned, grade, stockRoomLocation,
                                    UniqueItemsOnStockLocationTable.this.excludeStockInventoryScan,
                                    UniqueItemsOnStockLocationTable.this.useDTO);
                        return ret;
                    }
                };
                ragDialog.setVisible(true);
               // The normal delete is always blocked, because the correction goes through the rag
               // dialog instead.
               return false;
            }
            else
                return false;
        }
        else
        {
            JOptionPane.showMessageDialog(this, res.getString("msgReason_code_should_be_filled"));
            return false; 
        }
    }
    
    public boolean actionDestroy(boolean poolJPO)
    {
        // Disposing here keeps an open rag dialog from outliving the panel.
        if (ragDialog != null)
            ragDialog.dispose();
        return super.actionDestroy(poolJPO);
    }
    
    private class MyColorCellRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;
        
        public MyColorCellRenderer(){ }
        
        public Component getTableCellRendererComponent(JTable table, 
                Object value, boolean isSelected, 
                boolean hasFocus, int row, int col)
        {
            // One renderer instance paints many cells, so the colour is set on every call. Without
            // the else branch, a green colour would carry over to the next unscanned row.
            if (isRowScanned(row))
            {
                setForeground(ABSStyleProperties.NEW_GREEN_COLOR.darker());
            }
            else
            {
                if (isSelected)
                {
                    setForeground(table.getSelectionForeground());
                }
                else
                {
                    setForeground(table.getForeground());
                }
            }
            Component comp = super.getTableCellRendererComponent(table, value, 
                                   isSelected, hasFocus, row, col);
            return comp;
        }
    }
    
    private class MyOOSCellRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;
        
        public MyOOSCellRenderer(){ }
        
        public Component getTableCellRendererComponent(JTable table, 
                Object value, boolean isSelected, 
                boolean hasFocus, int row, int col)
        {
            Component comp = super.getTableCellRendererComponent(table, value, 
                                   isSelected, hasFocus, row, col);
            // The OOS flag is read from model column 10 after the view row is converted to a model
            // row. The red background is set after the super call so that it overrides the
            // default.
            JABSTable absTable = table instanceof JABSTable ? (JABSTable) table : null;
            try
            {
                Boolean isOOS = 
                    ((Boolean)tableModel.getValueAt(absTable.convertViewRowToModelRow(row),
                            10));
                // Only cells with a value turn red; any exception is reported and the component is
                // still returned.
                if (value != null && isOOS.booleanValue())
                {
                    comp.setBackground(ABSStyleProperties.NEW_RED_COLOR);
                }
            }
            catch (Exception ex)
            {
                ExceptionHandler.handle(ex);
                ex.printStackTrace();
            }
            return comp;
        }
    }
    
    protected void configureTable()
    {
        // Every index from 0 to 8 gets the scanned-row colouring first.
        for (int i = 0; i <= 8; i++)
        {
            table.setCellRenderer(i, new MyColorCellRenderer());
        }
        
        try {
            // If the module check fails, hasPSPOOS stays false and only the colour renderers
            // remain.
            hasPSPOOS = ProxyAppServer.getInstance().
                hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PSPOOS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!hasPSPOOS) return;
        // With PSPOOS, indices 1, 3 and 4 switch to the out-of-stock renderer, which does no green
        // colouring. Index 10 gets a BooleanColorRenderer.
        table.setCellRenderer(1, new MyOOSCellRenderer());
        table.setCellRenderer(3, new MyOOSCellRenderer());
        table.setCellRenderer(4, new MyOOSCellRenderer());
        table.setCellRenderer(10, new BooleanColorRenderer());
    }
    
    protected boolean isRowScanned(int i)
    {
        // While scanned items are hidden, no row counts as scanned, so nothing is painted green.
        if (cbHideScanned.isSelected())
            return false;
        // Both row types carry the scanned-correction flag; any other type, or a null row, counts
        // as not scanned.
        Object obj = tableModel.getObjectAt(table.convertViewRowToModelRow(i));
        if (obj instanceof UniqueItem)
        {
            UniqueItem ui = (UniqueItem)
                tableModel.getObjectAt(table.convertViewRowToModelRow(i));
            if (ui == null)
                return false;
            if (ui.isScannedCorrection())
                return true;
        }
        else if (obj instanceof DTOUniqueItemInfoForCorrection)
        {
            DTOUniqueItemInfoForCorrection uiDTO = (DTOUniqueItemInfoForCorrection)
                tableModel.getObjectAt(table.convertViewRowToModelRow(i));
            if (uiDTO == null)
                return false;
            if (uiDTO.isScannedCorrection())
                return true;
        }
        return false;
    }

    public void actionAfterCloseDialog()
    {
        // Comports are reopened only for a JStockCorrectionUnique parent, and a failure goes to
        // ExceptionHandler instead of stopping the close.
        if (getParentPresentationObject() instanceof JStockCorrectionUnique)
            {
                try
                {
                    ((JStockCorrectionUnique)getParentPresentationObject()).openComports();
                }
                catch (Exception e)
                {
                    ExceptionHandler.handle(e);
                }
            }
    }

    public void actionBeforeOpenDialog()
    {
        if (getParentPresentationObject() instanceof JStockCorrectionUnique)
            ((JStockCorrectionUnique)getParentPresentationObject()).closeComports();
    }
    
    /**
     * Read by the dialog's presentation object to block editing; here it always returns false.
     */
    public boolean isOpenedFromStockInventory()
    {
        return false;
    }

    public long getStockRoomId()
    {
        return stockRoomId;
    }

    public void setStockRoomId(long stockRoomId)
    {
        this.stockRoomId = stockRoomId;
    }
}
