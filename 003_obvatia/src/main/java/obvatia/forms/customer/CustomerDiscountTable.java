/*
 * Shows and edits one customer's discount rows in a grid panel. The price type given at
 * construction selects wash (1), rent (2) or weight (5) discounts. populate builds criteria for
 * the parent customer, and getCollection loads the matching rows through the contract manager's
 * genericGetAll. Edits stay in the table model until actionSave sends the whole data array to
 * saveAllCustomerDiscounts, or until actionCancel reloads the rows. Save and cancel are enabled
 * only at access level 0 with rows present and pending edits, and populate drops the level to 1
 * for a customer inactive today.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.CustomerWeightDiscount;
import obvatia.models.customer.CustomerPSFMDiscountTableModel;
import obvatia.models.customer.CustomerWeightDiscountTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class CustomerDiscountTable extends JABSTablePanel {
    /**
     * Has no initializer, so a bundle assigned in createAddToolPanel during the superclass
     * constructor is not overwritten afterwards; the constructor reads it for the title, so it
     * must be loaded by then.
     */
    ABSResourceBundle res;

    /**
     * getCollection knows 1 (wash), 2 (rent) and 5 (weight) and returns null for any other value;
     * only 1 gets the wash title.
     */
    protected int priceType;
    
    protected JABSButton btnSave;
    protected JABSCancelButton btnCancel;
    protected JABSPresentationObject parentDataEntryForm;
    protected JCheckBox cbOnlyShowActive;

    /**
     * Defaults to price type 1, so the wash title and CustomerWashDiscount rows.
     */
    public CustomerDiscountTable(JABSPresentationObject parentDataEntryForm) {
        this(parentDataEntryForm, 1);
    }
    
    public CustomerDiscountTable(JABSPresentationObject parentDataEntryForm, int type) {
        super(false, 96);
        
        this.parentDataEntryForm = parentDataEntryForm;
        priceType = type;
        
        // Any type other than 1, including 5, gets the rent title.
        if(type == 1) {
            setTitle(res.getString("titleDiscount_List_Wash"));
        } else {
            setTitle(res.getString("titleDiscount_List_Rent"));    
        }

        // Starts from the parent form's level; populate may later lower it to 1 for an inactive
        // customer.
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
    }

    protected void createAddToolPanel() {
        res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
        addToolPanel = new JPanel();
        
        cbOnlyShowActive = new JCheckBox(res.getString("Show_active_only"));
        cbOnlyShowActive.addItemListener(new MyItemListener());
        addToolPanel.add(cbOnlyShowActive);
    }

    /**
     * Returns a single header row with the customer label, number and name; the parent object must
     * be a non-null Customer, or the cast or getNumber throws.
     */
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();

        Customer c = (Customer)getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), new Long(c.getNumber()), c.getName()));

        return header;
    }

    
    @Override
    protected void createActionsAndButtons() {
        super.createActionsAndButtons();
        
        //action save
        AbstractAction saveAction = new AbstractAction("save") {
            public void actionPerformed(ActionEvent e) {
                actionSave();
            }
        };
        // F10 triggers save; the true flag of getKeyStroke makes it a key-release stroke.
        btnSave = new JABSSaveButton(true);
        linkActionToButton(saveAction, btnSave, KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true));

        AbstractAction cancelAction = new AbstractAction("cancel") {
            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        };
        btnCancel = new JABSCancelButton(true);
        // Escape triggers actionCancel, likewise on key release.
        linkActionToButton(cancelAction, btnCancel, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true));
    }

    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        // Both buttons are created in createActionsAndButtons, so that must run before this list
        // is built or it holds nulls.
        ArrayList tbList = new ArrayList();
        
        tbList.add(btnSave);
        tbList.add(btnCancel);
        
        return tbList;
    }
    
    
    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();
        //save and cancel only with full access (0), a filled grid and pending edits
                    
        boolean fullAccess = getAccessLevel()==0;
        boolean gridFilled = tableModel.getRowCount()!=0;
        
        btnSave.setEnabled(fullAccess && gridFilled && tableModel.isAnythingEdited());
        btnCancel.setEnabled(fullAccess && gridFilled && tableModel.isAnythingEdited());
        toolBar.repaint();
    }

    /**
     * No data entry dialog; rows are edited directly in the grid.
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }
    
    /**
     * Returns true once the whole grid reached saveAllCustomerDiscounts, false after an error
     * dialog; the finally block refreshes the toolbar in both cases.
     */
    public boolean actionSave() {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            // Ends any cell edit in progress before the data array is read.
            cancelEditing();

            boolean savFlagParent = false;
            if (getParentPresentationObject()!= null) {
                savFlagParent = getParentPresentationObject().isSomethingChanged();
            }

            getParentObject().getID();
            
            if(getTableModel()!=null)
                ProxyAppServer.getInstance().getContractMgr().saveAllCustomerDiscounts(priceType, getTableModel().getDataArray());

            // After a successful save the parent form no longer counts as changed, and the edit
            // flag is reset below so refreshToolbar disables save and cancel.
            getParentPresentationObject().setSomethingChanged(false);
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            
            try {
                // Only these two model classes can reset their edit flag; for any other model it
                // stays as it was.
                if(tableModel instanceof CustomerPSFMDiscountTableModel)
                    ((CustomerPSFMDiscountTableModel)tableModel).resetAnythingEdited();
                else if(tableModel instanceof CustomerWeightDiscountTableModel)
                    ((CustomerWeightDiscountTableModel)tableModel).resetAnythingEdited();
            } catch (Exception e) {}
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_save_prices_"));
            // Reset here too, since the reset above is skipped when saving throws.
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return false;
        } finally {
            refreshToolbar();
        }
        return true; 
    }
    
    /**
     * Drops unsaved grid changes by switching mode, ending the cell edit and reloading the
     * customer's rows, then refreshes the buttons.
     */
    public void actionCancel() {
        setMode(3);
        cancelEditing();
        populate();
        refreshToolbar();
    }
    
    public void deleteRecord(long id) throws Exception {
    }

   
    /**
     * Reloads the grid whenever the active-only box is toggled; the table model must be an
     * ABSPOActiveChildTableModel, or the cast throws ClassCastException.
     */
    private class MyItemListener implements ItemListener {

        public void itemStateChanged(ItemEvent ie) {
            ((ABSPOActiveChildTableModel)tableModel).setShowOnlyActive(cbOnlyShowActive.isSelected());
            
            populate();
        }
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) {
        try {
            // Other values fall through to return null; an exception from the server call is
            // handled and also gives null.
            switch(priceType) {
            case 1:
                return ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions,CustomerWashDiscount.class);
            case 2:
                return ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions,CustomerRentDiscount.class);
            case 5:
                return ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions,CustomerWeightDiscount.class);
            default:
                //show nothing
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        return null;
    }

    
    /**
     * Always clears the grid first, so a missing parent customer leaves it empty; otherwise the
     * rows are reloaded for that customer's ID through populate(SelectionCriteria).
     */
    public void populate() {
        Customer customer = (Customer)getParentObject();
        int decimals = 2;
        
        tableModel.removeAllRows();
        if (customer != null) {
            long customerID = customer.getID();

            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("customer",1,customerID,9);
            
            // A customer that is inactive at today's date forces access level 1, which also keeps
            // save and cancel disabled; an active customer gets the parent form's level.
            setAccessLevel(customer.isActiveAlsoConsideringDates(new Date(System.currentTimeMillis()))?parentDataEntryForm.getAccessLevel():1);
            populate(sc);
        }
    }

    /**
     * No cell is editable while the parent customer is missing or inactive; for an active customer
     * the base model decides. Unlike populate, this checks isActive without a date.
     */
    protected IABSTableModel initTableModel()  {
        return new CustomerPSFMDiscountTableModel() {
            
            @Override
            public boolean isCellEditable(int row, int col) {
                Customer cust = (Customer)CustomerDiscountTable.this.getParentObject();
                if (cust!=null && cust.isActive()) {
                    return super.isCellEditable(row, col);
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * Shows model columns 0, 1, 3, 5, 6 and 7; columns 2 and 4 are not displayed. Every width is
     * 75 except 150 for column 1.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        
        tcm.addColumn(new TableColumn(0,75));
        tcm.addColumn(new TableColumn(1,150));
        tcm.addColumn(new TableColumn(3,75));
        tcm.addColumn(new TableColumn(5,75));
        tcm.addColumn(new TableColumn(6,75));
        tcm.addColumn(new TableColumn(7,75));
        
        return tcm;
    }

    protected void configureTable() {
        // A cell edit is not ended when the table loses focus, and Enter does not move to the next
        // row.
        table.putClientProperty("terminateEditOnFocusLost", false);
        table.setNextRowOnEnter(false);
        
        //set date editor and real editor
        JABSDateField myDateEditorField = new JABSDateField();
        // Column 7 gets a date field editor and column 6 a real-number editor.
        table.setCellEditor(7, 
              new DateCellEditor(myDateEditorField));
        
        table.setCellEditor(6, 
              RealCellEditor.createRealCellEditor(5, 2));
    }
}
