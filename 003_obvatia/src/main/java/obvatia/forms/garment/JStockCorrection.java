/*
 * Provides a stock correction screen for one stock room: a stock room selector above two tabs, one
 * listing stock quantities filtered by row, product group and a zero-quantity option, the other
 * listing quantities filtered on counted quantity and stock differences. initialize builds the
 * components and both StockQuantityTable subclasses, whose buildSelectionCriteria methods supply
 * the query conditions. jbInit must run initialize first and then lays out the tabs. Filter
 * changes and tab changes lead into populateTables, which reloads the visible tab's table and
 * enables its buttons only for full access and a non-empty grid. The difference tab's buttons
 * print reports or open correction dialogs for the selected stock room; each dialog is created on
 * first use and then reused.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Presentation object bound to a StockRoom. The tab at index 0 must be the inventory tab and index
 * 1 the difference tab, because populateTables, printStockCorrection and setEnableModifyableThings
 * address the tabs by these indexes.
 */
public class JStockCorrection extends JABSPresentationObject
{
    /**
     * Resource bundle StockCorrection_Res, loaded in initialize and used for every label, tab
     * title and warning text; it is null until initialize runs.
     */
    ABSResourceBundle res;
    JLabel            lblStockroom;
    StockRoomComboBox cmbStockroom;
    
    /**
     * Inventory tab table; its anonymous subclass puts row, product group and zero-quantity
     * filters in its header and turns them into query conditions.
     */
    protected StockQuantityTable   stockInventoryTable; 
    /**
     * Difference tab table; getSelectedStockQuantity reads its selected row, and its table model
     * is handed to both correction dialogs.
     */
    protected StockQuantityTable   stockDifferenceTable; 
    
    /**
     * Tabbed pane created in jbInit. Before that it is null, and populateTables and
     * setEnableModifyableThings check for this and then do nothing.
     */
    protected JTabbedPane     mainPanel; 
    protected JABSButton      btnStockRoomInvCheckList;
    protected JABSButton      btnStockRoomDiffList;
    protected JABSButton      btnCorrectUniqueStock;
    protected JABSButton      btnCorrectNUniqueStock;
    
    protected JPanel  panel;
    protected JPanel  northPanel;
    
    /**
     * Correction dialogs created on first use by the open methods and kept for reuse;
     * actionDestroy destroys whichever of them exist.
     */
    protected JDataEntryDialog correctUniqueStockDialog;
    protected JDataEntryDialog correctNonUniqueStockDialog;
    
    /**
     * Starts with the inventory checklist button disabled; populateTables enables it later only
     * when access is full and the inventory grid has rows.
     */
    public JStockCorrection()
    {
        btnStockRoomInvCheckList.setEnabled(false);
    }

    /**
     * Reloads the tables. Then, if the row combo exists, a stock room is selected and the combo is
     * still empty, it fills the combo with that room's rows and leaves nothing selected, so
     * inventory filtering waits for a row choice.
     */
    protected void mapObjectToScreen(PersistentObject po) 
    {
       StockRoom sr = (StockRoom) po;
       
       populateTables();
       if (   stockInventoryTable.getCmbRow()       != null 
           && cmbStockroom.getSelectedItem()        != null
           && stockInventoryTable.getCmbRow().getItemCount() < 1
          )
       {
           stockInventoryTable.getCmbRow().refreshRows(((StockRoom)cmbStockroom.getSelectedItem()).getID(), true);
           stockInventoryTable.getCmbRow().setSelectedItem(null);
       }
       
    }
    
    /**
     * Default refresh used on tab change and on mapping. With the first flag false, the inventory
     * tab only updates its counter and button, while the difference tab still reloads.
     */
    public void populateTables()
    {
        populateTables(false, true);
    }
    
    /**
     * Acts only on the tab now shown. On the inventory tab it queries or clears the grid according
     * to the header filters, but only when the first flag is true. On the difference tab it
     * reloads every time. In both cases it then updates the counter and the button states.
     */
    public void populateTables(boolean populateStockInventoryTable, boolean populateStockDifferenceTable)
    {
        if(mainPanel == null) return;
            
        // Index 0 is the inventory tab; any other index is treated as the difference tab.
        int index = mainPanel.getSelectedIndex();
            
        if(index == 0)
        { 
            if(populateStockInventoryTable)
            { 
                // Copies the row combo's current choice into the table before deciding whether to
                // query.
                if(stockInventoryTable.getCmbRow().getSelectedItem() != null)
                {
                    stockInventoryTable.setRowLocation((String)stockInventoryTable.getCmbRow().getSelectedItem());
                }
                
                // Clears the grid instead of querying when a ticked filter has no value chosen,
                // for example the row box ticked with no row selected, or the product group box
                // ticked with no group selected. Otherwise populate runs with whatever filters are
                // set.
                if(   (stockInventoryTable.getCbRow().isSelected()
                      && stockInventoryTable.getCmbRow().getSelectedItem() == null)
                      || (stockInventoryTable.getCbProductGroup().isSelected()
                      && stockInventoryTable.getCmbProductGroup().getSelectedItem() == null)
                      || (stockInventoryTable.getCbRow().isSelected()
                      && stockInventoryTable.getCmbRow().getSelectedItem() == null
                      && !stockInventoryTable.getCbProductGroup().isSelected())
                      || (!stockInventoryTable.getCbRow().isSelected() 
                      && stockInventoryTable.getCbProductGroup().isSelected()
                      && stockInventoryTable.getCmbProductGroup().getSelectedItem() == null)
                  )
                {
                    stockInventoryTable.getTableModel().removeAllRows();
                }
                else
                {
                    stockInventoryTable.populate();
                }
            }                
            // The counter is refreshed even when populating was skipped, so it matches the rows
            // left in the grid.
            stockInventoryTable.displayCounter();
                
            // access level 0 is full access
            boolean fullAccess  = getAccessLevel() == 0;
            // The print button needs both full access and at least one row; an empty grid keeps it
            // disabled.
            boolean gridFilled  = stockInventoryTable.getTableModel().getRowCount() != 0;
            
            if(btnStockRoomInvCheckList != null)
                btnStockRoomInvCheckList.setEnabled(fullAccess && gridFilled);  
            
        }
        else
        {
            // The difference table reloads on every call while its tab is shown.
            stockDifferenceTable.populate();
            stockDifferenceTable.displayCounter();
            
            boolean fullAccess  = getAccessLevel() == 0;
            // All three difference-tab buttons follow one rule: full access and a non-empty
            // difference grid.
            boolean gridFilled  = stockDifferenceTable.getTableModel().getRowCount() != 0;
            
            if(btnStockRoomDiffList != null)
                btnStockRoomDiffList.setEnabled(fullAccess && gridFilled);  
            
            if(btnCorrectUniqueStock != null)
                btnCorrectUniqueStock.setEnabled(fullAccess && gridFilled);  
            
            if(btnCorrectNUniqueStock != null)
                btnCorrectNUniqueStock.setEnabled(fullAccess && gridFilled); 
        }


    }
    
    protected void mapScreenToObject(PersistentObject po) 
    {
        StockRoom sr = (StockRoom) po;
    }

    public PersistentObject load(long oID) 
    {
        return null;
    }

    /**
     * Saves pending edits of the inventory table first, then those of the difference table.
     */
    public void store() 
    {
      stockInventoryTable.actionSaveChanges();  
      stockDifferenceTable.actionSaveChanges();        
    }

    public void create()
    {
    }

    public void remove() 
    {
    }

    /**
     * Builds all components and listeners, and must run before jbInit lays them out. The header
     * listeners guard against stockInventoryTable not yet being assigned, since the header is
     * built while that table is being constructed.
     */
    protected void initialize()
    {
        res = ABSResourceBundle.getBundle("StockCorrection_Res");

        panel     = new JPanel();
        northPanel= new JPanel();
        
        panel.setLayout(new BorderLayout());
        northPanel.setLayout(new FlowLayout(FlowLayout.LEFT)); 
        
        lblStockroom = new JLabel();
        lblStockroom.setText(res.getString("cmbStockroom"));
        cmbStockroom = StockRoomComboBox.createComboBox();
        cmbStockroom.setNotNull(true);
        cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        // Limits the stock room list by a managedByBU condition on the current business unit's ID.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("managedByBU", 1, 
                       ABSSettings.getCurrentBusinessUnit().getID(), 
                       9);
        cmbStockroom.refresh(sc);
        
        northPanel.add(lblStockroom);
        northPanel.add(cmbStockroom);
        
        // zero-size dummy field

        JTextField txtDummy = new JTextField();
        txtDummy.setPreferredSize(new Dimension(0,0));
        northPanel.add(txtDummy);        

        // Layout 1 is used for the inventory checklist and layout 2 for the difference list;
        // printStockCorrection passes the number on to the report.
        btnStockRoomInvCheckList = new JABSButton(); 
        btnStockRoomInvCheckList.setText(res.getString("btnStockRoomInvCheckList"));
        btnStockRoomInvCheckList.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    printStockCorrection(1);
                }
            }
        );

        btnStockRoomDiffList = new JABSButton();
        btnStockRoomDiffList.setText(res.getString("btnStockRoomDiffList"));
        btnStockRoomDiffList.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                   printStockCorrection(2);
                }
            }
        );

       // Both correction buttons fetch the selected difference row first; getSelectedStockQuantity
       // shows a warning and returns null when no row is chosen.
       btnCorrectUniqueStock = new JABSButton();
       btnCorrectUniqueStock.setText(res.getString("btnCorrectUniqueStock"));
       btnCorrectUniqueStock.addActionListener(
       new ActionListener()
       {
           public void actionPerformed(ActionEvent e)
           {
               openUniqueStockCorrectionForm(getSelectedStockQuantity());
           }
       }
       );  

      btnCorrectNUniqueStock = new JABSButton();
      btnCorrectNUniqueStock.setText(res.getString("btnCorrectNUniqueStock"));
      btnCorrectNUniqueStock.addActionListener(
      new ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
              openNonUniqueStockCorrectionForm(getSelectedStockQuantity());
          }
      }
      ); 
      
        // Inventory table subclass: its header holds the filter widgets, and its criteria add one
        // condition for each active filter.
        stockInventoryTable = new StockQuantityTable(this, false)
        {
            protected void createHeaderPanel()
            {
                headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final ABSResourceBundle res = ABSResourceBundle.getBundle("StockCorrection_Res");

                RowComboBox cmbRow = new RowComboBox();
                cmbRow.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
                this.setCmbRow(cmbRow);
                this.setCbRow(new JABSCheckBox());
                this.getCbRow().setText(res.getString("lblRow_Text"));
                // The row filter starts ticked with no row chosen, so the grid stays empty until a
                // row is picked.
                this.getCbRow().setSelected(true);
                this.getCmbRow().setSelectedItem(null);
                this.getCmbRow().setNotNull(true);    

                this.getCbRow().addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        if(stockInventoryTable == null) return;

                        // Unticking clears the row location and reloads when the product group
                        // filter is off or already has a group. Ticking clears the grid until a
                        // row is picked.
                        stockInventoryTable.setRowSelection(getCbRow().isSelected());
                        stockInventoryTable.getCmbRow().setNotNull(getCbRow().isSelected());
                        stockInventoryTable.setRowLocation(null);
                        stockInventoryTable.getCmbRow().setSelectedItem(null); 
                        
                        // The combo can be used only while its box is ticked.
                        getCmbRow().setEnabled(getCbRow().isSelected());
                        
                        if(!getCbRow().isSelected())
                        {
                            stockInventoryTable.getCmbRow().setSelectedItem(null);
                            if(   !getCbProductGroup().isSelected()
                                || ( getCbProductGroup().isSelected()
                                   && getCmbProductGroup().getSelectedItem() != null)
                              )
                              populateTables(true, true);
                        }
                        else
                        {
                            stockInventoryTable.setRowLocation(null);
                            stockInventoryTable.getTableModel().removeAllRows();
                        }
                    }
                }
                );

                this.getCmbRow().addActionListener
                (
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // The null check makes a cleared selection, such as the one set after
                            // a stock room change, do nothing here.
                            if(getCmbRow().getSelectedItem() != null)
                            {
                               stockInventoryTable.setRowLocation((String)getCmbRow().getSelectedItem());
                               populateTables(true, true);
                            }
                        }
                    }
                );

                // The group combo starts disabled although its box starts ticked; it lists all
                // product groups.
                this.setCmbProductGroup(ProductGroupComboBox.createComboBox());
                this.getCmbProductGroup().setEnabled(false);
                this.getCmbProductGroup().setNotNull(true);    
                this.getCmbProductGroup().setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);
                this.getCmbProductGroup().refreshForAll();

                this.getCmbProductGroup().addActionListener
                (
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // Only a real group choice stores its ID and reloads; a cleared choice
                            // is ignored.
                            if(getCmbProductGroup().getSelectedItem() != null)
                            {
                                stockInventoryTable.setProductGroupID(((ProductGroup)getCmbProductGroup().getSelectedItem()).getID());
                                populateTables(true, true);
                            }
                        }
                    }
                );



                this.setCbProductGroup(new JABSCheckBox());
                this.getCbProductGroup().setText(res.getString("lblProductGroup_Text"));
                this.getCbProductGroup().setSelected(true);

                this.getCbProductGroup().addActionListener
                (
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            if(stockInventoryTable == null) return;

                            // Mirrors the row box: unticking clears the group and reloads when the
                            // row filter is off or has a row. Ticking resets the group ID to 0 and
                            // clears the grid until a group is chosen.
                            stockInventoryTable.setProductGroupSelection(getCbProductGroup().isSelected());
                            stockInventoryTable.getCmbProductGroup().setNotNull(getCbProductGroup().isSelected());
                            if(!getCbProductGroup().isSelected())
                            {
                                stockInventoryTable.getCmbProductGroup().setSelectedItem(null);                        
                                if(   !getCbRow().isSelected()
                                   || ( getCbRow().isSelected()
                                   && getCmbRow().getSelectedItem() != null)
                                  )
                                   populateTables(true, true);
                            }
                            else
                            {
                                stockInventoryTable.setProductGroupID(0L);
                                stockInventoryTable.getTableModel().removeAllRows();
                            }

                            getCmbProductGroup().setEnabled(getCbProductGroup().isSelected());
                        }
                    }
                );

                this.setCbShowZeroQty(new JABSCheckBox());
                this.getCbShowZeroQty().setText(res.getString("lblShowZeroQty_Text"));
                this.getCbShowZeroQty().addActionListener
                (
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            if( stockInventoryTable != null && 
                                getCbShowZeroQty()  != null
                              ) // check if cb has already been created
                            {
                                // Stores the choice, then reloads the inventory table if its tab
                                // is the one shown.
                                stockInventoryTable.setShowZeroQty(getCbShowZeroQty().isSelected());
                            }
                            populateTables(true, false);
                        }
                    }
                );
                
                headerPanel.add(this.getCbRow());
                headerPanel.add(this.getCmbRow());
                headerPanel.add(this.getCbProductGroup());
                headerPanel.add(this.getCmbProductGroup());
                headerPanel.add(this.getCbShowZeroQty());

            }

            // Returns null when the parent stock room is absent or has no positive ID. Otherwise
            // it builds on a copy of sc, or on fresh criteria when sc is null, adding a stockRoom
            // condition plus one condition for each active filter flag.
            protected SelectionCriteria buildSelectionCriteria(SelectionCriteria sc)
            {
                StockRoom    sr    = (StockRoom)getParentObject();
                SelectionCriteria newSC;
                
                if( (sr != null) && sr.getID() > 0)
                {
                    if(sc!=null)
                    {
                       newSC = (SelectionCriteria)sc.makeCopy(); 
                    }
                    else
                    {
                       newSC = new SelectionCriteria();
                    }
                    
                    newSC.addCondition("stockRoom", 
                                    1, 
                                    sr.getID(), 
                                    9); 
                        
                    if(productGroupSelection) 
                    {
                        newSC.addCondition("productgroup_id", 
                                        1, 
                                        productGroupID, 
                                        9);

                    }
                    
                    if(rowSelection) 
                    {
                        newSC.addCondition("rowCode", 
                                        1, 
                                        rowLocation, 
                                        9);

                    }
                    
                    
                    if(showZeroQty) 
                    {
                        newSC.addCondition("showzeroqty", 
                                        1, 
                                        rowLocation, 
                                        9);

                    }

                    return newSC;
                }
                else
                {
                   return null;
                }
            }
      
            // Installs a number editor on column 15 of the grid; both tables configure that column
            // the same way.
            protected void configureTable() 
            {
                NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(6,
                                                                               true,
                                                                               null, 
                                                                               null, 
                                                                               true); 
                table.setCellEditor(15, nce);
            }
        
        };
        // Both filters start on, matching the ticked boxes in the header.
        stockInventoryTable.setRowSelection(true);
        stockInventoryTable.setProductGroupSelection(true);
        stockInventoryTable.getTable().addFocusListener(new FocusAdapter() 
        {
          public void focusGained(FocusEvent e) 
          {
          }
        });        
        
        stockDifferenceTable = new StockQuantityTable(this)
        {
            // Returns null when there is no saved stock room. Otherwise a copy of sc, or new
            // criteria, gets the stockRoom condition plus conditions on qtyCounted and
            // differencesOnStock, each with code 14 and a null value.
            protected SelectionCriteria buildSelectionCriteria(SelectionCriteria sc)
            {
                StockRoom    sr    = (StockRoom)getParentObject();
                SelectionCriteria newSC;
                
                if( (sr != null) && sr.getID() > 0)
                {
                    if(sc!=null)
                    {
                       newSC = (SelectionCriteria)sc.makeCopy(); 
                    }
                    else
                    {
                       newSC = new SelectionCriteria();
                    }


                    newSC.addCondition("stockRoom", 1, 
                                      sr.getID(), 9); 

                    newSC.addCondition("qtyCounted", 14, 
                                    null, 9);

                    newSC.addCondition("differencesOnStock", 14, 
                                    null, 9);


                    return newSC;
                }
                else
                {
                   return null;
                }                
            }

            protected void configureTable() 
            {
                NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(6,
                                                                               true,
                                                                               null, 
                                                                               null, 
                                                                               true); 
                table.setCellEditor(15, nce);
            }          
        };   
        // The title uses the same resource key as the second tab.
        stockDifferenceTable.setTitle(res.getString("tabStockDiff"));
        

        // On each stock room change the row combo reloads the rows of the new room. Its selection
        // is cleared afterwards, even when no room is selected.
        cmbStockroom.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if( stockInventoryTable.getCmbRow() != null 
                     && cmbStockroom.getSelectedItem() != null   
                      )
                        stockInventoryTable.getCmbRow().refreshRows(((StockRoom)cmbStockroom.getSelectedItem()).getID(), true);
                    stockInventoryTable.getCmbRow().setSelectedItem(null);                     
                }
            }
        );
    }
    
    

    /**
     * Converts the selected view row of the difference grid to a model row before reading the
     * object. When the result is -1 it shows a warning and returns null.
     */
    protected StockQuantity getSelectedStockQuantity()
    {
        int viewRow = stockDifferenceTable.getTable().getSelectedRow();
        int row = stockDifferenceTable.getTable().convertViewRowToModelRow(viewRow);
        if(row == -1)
        {
            JOptionPane.showMessageDialog(
        			getParentFrame(), 
        		    res.getString("msgNo_line_"), 
        		    res.getString("msgWarning"), 
        		    JOptionPane.WARNING_MESSAGE);
        		  
            return null;
        }
        return (StockQuantity)stockDifferenceTable.getTableModel().getObjectAt(row);
    }
    
    /**
     * Returns early before jbInit has created the tab pane. Otherwise it enables or disables the
     * stock room choice and both tabs, and enables the correction buttons only when the difference
     * grid has rows. The two list buttons are left as they are.
     */
    public void setEnableModifyableThings(boolean enableM)
    {
        if( mainPanel == null || cmbStockroom == null)
            return;
         
        cmbStockroom.setEnabled(enableM);
        mainPanel.setEnabled(enableM);
        mainPanel.setEnabledAt(0, enableM);
        mainPanel.setEnabledAt(1, enableM);                       
        btnCorrectUniqueStock.setEnabled(enableM && (stockDifferenceTable.getTableModel().getRowCount() > 0));
        btnCorrectNUniqueStock.setEnabled(enableM && (stockDifferenceTable.getTableModel().getRowCount() > 0));
    }
    
    /**
     * Calls initialize first, since every component placed here is created there. The tab order
     * puts inventory at index 0 and differences at index 1.
     */
    protected void jbInit()
    {
        initialize();

        mainPanel = new JTabbedPane();

        JPanel inventoryPanel    = new JPanel(new BorderLayout());
        JPanel inventoryBtnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        inventoryBtnPanel.add(btnStockRoomInvCheckList);
        inventoryPanel.add(stockInventoryTable,"Center");
        inventoryPanel.add(inventoryBtnPanel,"South");
        
        
        JPanel differencePanel    = new JPanel(new BorderLayout());
        JPanel differenceBtnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        differenceBtnPanel.add(btnStockRoomDiffList);
        differenceBtnPanel.add(btnCorrectUniqueStock);
        differenceBtnPanel.add(btnCorrectNUniqueStock);
        differencePanel.add(stockDifferenceTable,"Center");
        differencePanel.add(differenceBtnPanel,"South");
        
        mainPanel.addTab(res.getString("tabStockInv"), inventoryPanel);
        mainPanel.addTab(res.getString("tabStockDiff"), differencePanel);

        // Every tab switch runs the default refresh for the newly shown tab.
        mainPanel.addChangeListener( 
            new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    populateTables();
                }
            }
        ); 

        panel.add(northPanel, "North");
        panel.add(mainPanel, "Center");
  
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        
        // The row box and combo are disabled after layout, so the row filter stays in its ticked
        // state.
        stockInventoryTable.getCmbRow().setEnabled(false);
        stockInventoryTable.getCbRow().setEnabled(false);
    }
    
    /**
     * Does nothing without a selected stock room. The product group and row filters go to the
     * report only from the inventory tab; on the difference tab both are null. The zero-quantity
     * choice is always taken from the inventory header.
     */
    protected void printStockCorrection(int layout)
    {
        StockRoom stockRoom = (StockRoom)cmbStockroom.getSelectedItem();
        if(stockRoom == null)   return;

        ReportStockCorrectionForm report = null;
        
        try
        {
            report = new ReportStockCorrectionForm(
                         getParentFrame(), 
                         stockRoom,
                         mainPanel.getSelectedIndex() == 0?
                         (ProductGroup)stockInventoryTable.getCmbProductGroup().getSelectedItem():
                         null,
                         mainPanel.getSelectedIndex() == 0? 
                         (String)stockInventoryTable.getCmbRow().getSelectedItem():
                         null,
                         stockInventoryTable.getCbShowZeroQty().isSelected(),
                         layout
                     );
            
            report.setVisible(true);
            report = null;
            
        }
        catch (Exception e)
        {
             // Any failure while building or showing the report goes to ExceptionHandler instead
             // of escaping the button handler.
             ExceptionHandler.handle(e);       
        }
        finally
        {
             report = null;
        }

    }

    /**
     * Full access opens the dialog in mode 2; any other access level uses mode 3.
     */
    protected void openUniqueStockCorrectionForm(StockQuantity stockQuantity)
    {
        int mode = getAccessLevel() == 0 ? 
                    2 :
                    3;

        try 
        {
            // The dialog is built once, with the difference table's model, and reused on later
            // clicks.
            if(correctUniqueStockDialog == null)
            {
                correctUniqueStockDialog = 
                new StockCorrectionUniqueDialog(getAccessLevel(), stockDifferenceTable.getTableModel());
            }                      
            if(correctUniqueStockDialog != null)
                correctUniqueStockDialog.openComports(); 
        }
        catch(Exception e)   
        {
            // Reports the failure in a dialog; when no dialog object exists, nothing further is
            // attempted.
            ExceptionHandler.handleWithDialog(e, "");
            if(correctUniqueStockDialog == null)
                return;
        }

        
        // Runs even when opening the comports above threw, as long as the dialog exists.
        correctUniqueStockDialog.setParentObject((StockRoom)cmbStockroom.getSelectedItem());
        correctUniqueStockDialog.setAccessLevel(getAccessLevel());
        // Opens the dialog in the chosen mode over the difference table, then tells that table a
        // dialog is open.
        correctUniqueStockDialog.actionOpen(mode, stockDifferenceTable, stockDifferenceTable.getParentPresentationObject());
        stockDifferenceTable.dialogOpened();
    }

    /**
     * Same flow as the unique form, but all steps share one try block, so any failure stops the
     * opening and is shown through ExceptionHandler.
     */
    protected void openNonUniqueStockCorrectionForm(StockQuantity stockQuantity)
    {
        try 
        {
            int mode = getAccessLevel() == 0 ? 
                        2 : 
                        3;

            if(correctNonUniqueStockDialog == null)
            {
                correctNonUniqueStockDialog = 
                new StockCorrectionNonUniqueDialog(getAccessLevel(), stockDifferenceTable.getTableModel());
            }

            if(correctNonUniqueStockDialog != null)
            {   
                correctNonUniqueStockDialog.setParentObject((StockRoom)cmbStockroom.getSelectedItem());
                correctNonUniqueStockDialog.setAccessLevel(getAccessLevel()); 
                correctNonUniqueStockDialog.actionOpen(mode, stockDifferenceTable, stockDifferenceTable.getParentPresentationObject());
                stockDifferenceTable.dialogOpened();
            }                 
        } 
        catch (Exception e) 
        {
            ExceptionHandler.handleWithDialog(e, "");
        }
    }

    /**
     * Destroys this screen through the superclass first, then each correction dialog that was
     * created.
     */
    public void actionDestroy()
    {
        super.actionDestroy();
        if(correctUniqueStockDialog !=null)   correctUniqueStockDialog.actionDestroy();
        if(correctNonUniqueStockDialog !=null)   correctNonUniqueStockDialog.actionDestroy();
    }
    
    
    /**
     * Sets all four buttons at once, regardless of access level and grid contents; the next
     * populateTables call reapplies those rules to the buttons of the tab shown.
     */
    public void enableBottomButtons(boolean enable)
    {
        btnStockRoomInvCheckList.setEnabled(enable);
        btnStockRoomDiffList.setEnabled(enable);
        btnCorrectUniqueStock.setEnabled(enable);
        btnCorrectNUniqueStock.setEnabled(enable);        
    }     
}
