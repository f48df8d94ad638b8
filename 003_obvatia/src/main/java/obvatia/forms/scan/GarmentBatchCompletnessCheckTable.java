/*
 * Lists the completeness-check rows for one garment batch, fetched from the scan manager, in a
 * table panel headed by a read-only batch number field. setCurrentGarmentBatch must be called
 * before the table is filled, printed or opened, because getCollection, getHeaderForPrint and the
 * details action all read currentBatch. The Modify button is relabelled as Details, and both
 * clicking it and pressing F2 open a CompletnessCheckDialog for the customer in the selected row.
 * That dialog's default date is fixed to the batch delivery date. Column 5 is coloured red or
 * green by the to-do quantity held at element 6 of each row.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.GarmentBatch;
import obvatia.models.scan.GarmentBatchCompletnessCheckTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class GarmentBatchCompletnessCheckTable extends JABSTablePanel
{
    /**
     * res is loaded in createHeaderPanel, and the constructor's setTitle reads it, so that method
     * must have run before the title is set.
     */
    private transient ABSResourceBundle res;
    public GarmentBatch currentBatch;
    public JLabel lblBatchNumber;
    public JTextField txtBatchNumber;
    protected Frame parentFrame;
    CompletnessCheckDialog completnessCheckDialog;

    public GarmentBatchCompletnessCheckTable(JFrame parent)
    {
        super(true, 114, false, true, true, false);
        parentFrame = parent;
        this.setTitle(res.getString( "TitleGarmentBatch" ));
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return null;
    }
    
   protected void openDialog(int mode) throws Exception
   {
        
    }
   protected IABSTableModel initTableModel()
   {
        return new GarmentBatchCompletnessCheckTableModel();
   }
    
   public void deleteRecord(long row) throws Exception
   {
        
   }
    
   public Collection getCollection( SelectionCriteria sc )
   {
        try
        {
            // If the fetch fails, the exception is reported through ExceptionHandler and null is
            // returned in place of a collection.
            return ProxyAppServer.getInstance().getScanMgr().getCollectionForGarmentBatchCompletnessCheck( currentBatch.getID(), sc );
        }
        catch( Exception ex ) 
        {
            ExceptionHandler.handle(ex ); 
            return null;
        }
   }
   public ArrayList getHeaderForPrint()
    {
        ArrayList header = new ArrayList();
        // The printout gets a single header row: the batch-number label paired with the current
        // batch number as a Long.
        header.add(new ABSPrintGridHeaderRow(res.getString( "lblBatchNumber" ), Long.valueOf(currentBatch.getGarmentBatchNumber())));
        
        return header;
    } 
   
    protected void refreshToolbar()
    {
        super.refreshToolbar();
        // After the base toolbar refresh, the Modify button takes the details icon and the Details
        // text from Buttons_Res.
        btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
        btnModify.setText( ABSResourceBundle.getBundle("Buttons_Res").getString( "btnDetails_Text" ));
        btnModify.setABSText();
    }
    
    protected void jbInit()
    {
        super.jbInit();
        AbstractAction detailsAction = new AbstractAction( "details" ) 
        {

            public void actionPerformed(ActionEvent e) 
            {
                actionOpenCompletnessCheck();
            }
        };
 
        // The binding is active whenever the window has focus, not only the button. The final true
        // makes F2 fire on key release.
        btnModify.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), "details");
        btnModify.getActionMap().put(detailsAction.getValue(Action.NAME), detailsAction);
      
        // A click runs the same handler as F2, so both routes open the same dialog.
        btnModify.addActionListener(new ActionListener()
        {        
             public void actionPerformed(ActionEvent e)
             {
                 actionOpenCompletnessCheck();
             }
         });
    }
    
    public void actionOpenCompletnessCheck()
    {
        try
        {
            // The wait cursor is restored in the finally block, so it is cleared even when
            // building the dialog throws.
            setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            if (completnessCheckDialog != null)
            {
                // Any dialog opened earlier is disposed first, so at most one completeness dialog
                // stays open. This happens even when no row is selected and no new dialog follows.
                completnessCheckDialog.dispose();
            }
            Customer cust = null;
            int row = table.getSelectedRow();
            if (row >= 0 && tableModel.getRowCount() > 0)
            {
                // The view row is converted to a model row so that sorting does not pick the wrong
                // data. Elements 0, 1 and 2 of the row list are read as the customer id, the
                // customer number and the customer name.
                ArrayList rowElem = (ArrayList)getTableModel().getObjectAt(table.convertViewRowToModelRow(row));
                cust = new Customer(((Long)rowElem.get(0)).longValue());
                cust.setNumber((Long)rowElem.get(1));
                cust.setName((String)rowElem.get(2));
            }
            
            if (cust != null)
            {
            // The three boolean flags come from the OUTSCANCONFIRM settings for customer,
            // department and route changes. The overridden setDefaultDate makes the dialog default
            // to the batch delivery date.
            completnessCheckDialog = new CompletnessCheckDialog(getParentFrame(),
                                                                null,
                                                                cust,
                                                                null,
                                                                null,
                                                                ProxyAppServer.getInstance().getBooleanSettingValue("OUTSCANCONFIRMCUSTCHANGE"),
                                                                ProxyAppServer.getInstance().getBooleanSettingValue("OUTSCANCONFIRMDEPTCHANGE"),
                                                                ProxyAppServer.getInstance().getBooleanSettingValue("OUTSCANCONFIRMROUTECHANGE"),
                                                                currentBatch.getDeliveryDate(),
                                                                true,
                                                                false, 
                                                                null, 
                                                                2, // dialog mode
                                                                true) 
                { @Override public void setDefaultDate() {setDate(currentBatch.getDeliveryDate());} };
            }
        }
        catch (Exception ex) 
        {
            ExceptionHandler.handleWithDialog( ex, ex.toString(),getParentFrame());
        }
        finally
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }
    @Override
    protected void createHeaderPanel() 
    {
        this.res = ABSResourceBundle.getBundle( "CompletenessCheck_Res" );
        this.headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        lblBatchNumber = new JLabel();
        lblBatchNumber.setText(res.getString("lblBatchNumber"));
        
        // The batch number field is disabled, so it only shows the value set by
        // setCurrentGarmentBatch.
        txtBatchNumber = new JABSTextField();
        txtBatchNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        txtBatchNumber.setEnabled(false);
        
        lblBatchNumber.setLabelFor(txtBatchNumber);
        this.headerPanel.add(lblBatchNumber);
        this.headerPanel.add(txtBatchNumber);
    }

    public void setCurrentGarmentBatch(GarmentBatch gb)
    {
        currentBatch = gb;
        txtBatchNumber.setText(currentBatch.getGarmentBatchNumber() + "");
    }

    @Override
    protected TableColumnModel initTableColumnModel() 
    {
    	// Six model columns, 0 to 5, are shown, with column 1 wider at 150. Row element 6 has no
    	// column of its own and is read only by the renderer.
    	TableColumnModel tcm = new DefaultTableColumnModel();  
        TableColumn col = null;
        col = new TableColumn(0, 100);
        tcm.addColumn(col);
        col = new TableColumn(1, 150);
        tcm.addColumn(col);
        col = new TableColumn(2, 100);
        tcm.addColumn(col);
        col = new TableColumn(3, 100);
        tcm.addColumn(col);
        col = new TableColumn(4, 100);
        tcm.addColumn(col);
        col = new TableColumn(5, 100);
        tcm.addColumn(col);
        return tcm;
    }

    protected void configureTable()
    {
        // Only column 5 gets the colouring renderer. The other columns use the table's default
        // rendering.
        table.setCellRenderer( 5, new MyColorCellRenderer());
    }
    
    private class MyColorCellRenderer extends DefaultTableCellRenderer 
    {

        public MyColorCellRenderer()
        {

        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) 
        {
            // The renderer instance is reused for every cell, so the background is reset to null
            // first. Without this, a red or green colour would carry over into cells with no
            // value. The colour set here becomes the unselected background that the super call
            // applies, so selected cells still show the selection colour.
            this.setBackground(null);
            if( value != null )
            {
                JABSTable absTable = (JABSTable) table;
                int column = absTable.convertColumnIndexToModel(col);
                int modelRow = ((JABSTable) table).convertViewRowToModelRow(row);
                ArrayList rowElem = (ArrayList)((ABSPOTableModel) getTableModel()).getObjectAt(modelRow);
                // The view column is mapped to its model index, so the colour still follows column
                // 5 after the user reorders columns.
                if(column == 5)
                {
                    // red while quantity is still to do, green otherwise
                    Integer todoQty = (Integer) rowElem.get(6);
                    // A to-do quantity of 3 turns the cell red. A quantity of 0 or less turns it
                    // green.
                    if(todoQty.longValue() > 0)
                        this.setBackground(ABSStyleProperties.NEW_RED_COLOR);
                    else
                        this.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
                }
            }
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            return comp;
        }
    }
}
