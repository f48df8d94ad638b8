/*
 * Shows one figure in a text field, either a rental quantity or an on-site inventory count, for a
 * customer product list entry. It opens a non-modal dialog with a table of rows, one per
 * distribution point. setParentPO loads the entry, sets the displayed text and flags the rows for
 * reloading. openDialog builds the dialog on first use, reloads rows through refresh when needed
 * and then asks the nested table panel to show itself. The panel opens a data-entry dialog
 * directly when there is exactly one row and shows the table otherwise. Its tableChanged sums the
 * rows' rental quantities back into the field.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.models.customer.RentalQtysTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSExitButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSColourCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The text is written only by setRentalQuantity and setOnSiteInventoryQuantity, and each one
 * ignores calls that don't match the type given to the constructor.
 */
public class JABSRentalQtysField extends JABSExternalField {

    ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

    /**
     * Only an exact match with this value selects the rental title; any other type gets the
     * on-site title and the on-site table column.
     */
    public static final int TYPE_RENTALQTY = 1;
    
    public static final int TYPE_ONSITEINVENTORY = 2;
    
    /**
     * Holds the unadjusted quantity; the displayed text may have the returned quantity subtracted
     * from it.
     */
    private int rentalQuantity;

    private RentalQtysTable rentalQtysTable;
    
    private ProductListPerCustomer plpc;
    private Customer customer;
    
    /**
     * Set by setParentPO for a saved entry and cleared after openDialog reloads, or when
     * tableChanged recalculates the total.
     */
    private boolean shouldRefresh = false;

    private String title;
    
    private String parentTitle;
    
    private int accessLevel;
    
    private boolean showReturnedQuantity;
    
    private int returnedQuantity;
    
    /**
     * Filled when the data-entry dialog closes for the on-site type.
     */
    private ArrayList allOnSiteInventories;
    
    private int type;

    /**
     * The title is set before the table exists, so setTitle skips the table here; the table gets
     * the title later in openDialog.
     */
    public JABSRentalQtysField(int type) {
        this.type = type;
        setHorizontalAlignment(SwingConstants.RIGHT);
        if(type==TYPE_RENTALQTY) {
            setTitle(res.getString("titleRental_Quantity2"));
        } else {
            setTitle(res.getString("titleRental_Quantity1"));
        }
        // The panel copies returnedQuantity and showReturnedQuantity now, while they still hold
        // their defaults of 0 and false.
        rentalQtysTable = new RentalQtysTable(this);
    }

    /**
     * Overrides the JABSExternalField.openDialog()
     */
    public synchronized void openDialog() {
        // Built once, on first open, as a non-modal dialog owned by the window that holds this
        // field; later calls reuse it.
        if(dialog == null) {
            JRootPane rootPane = getRootPane();
            if(rootPane == null) {
                // Quick exit if this wasn't added to any frame or panel, yet.
                return;
            }
            Container parent = rootPane.getParent();
            if(parent instanceof JDialog) {
                dialog = new JDialog((JDialog) parent, false);
            }else if(parent instanceof JFrame) {
                dialog = new JDialog((JFrame) parent, false);
            }
            ((JDialog) dialog).setTitle(parentTitle);
            rentalQtysTable.configureDialog((JDialog) dialog);
            rentalQtysTable.setAccessLevel(accessLevel);

            rentalQtysTable.setTitle(title);
            rentalQtysTable.setShowReturnedQuantity(isShowReturnedQuantity());
            rentalQtysTable.setReturnedQuantity(getReturnedQuantity());
            ((JDialog) dialog).getContentPane().add(rentalQtysTable, BorderLayout.CENTER);
            dialog.setSize(800, 250);
            dialog.setLocationRelativeTo(null);
            setDialog(dialog);
        }
        // Rows reload when setParentPO flagged a change, or when the enclosing JDataEntryDialog is
        // in mode 1. In mode 1 without the flag, rows reload only if the model has no array or an
        // empty one, so rows already loaded are kept. The cast requires the root pane's parent to
        // be a JDataEntryDialog.
        if (shouldRefresh || ((JDataEntryDialog) getRootPane().getParent()).getMode()==1) {
            if (rentalQtysTable.getTableModel()==null || rentalQtysTable.getTableModel().getDataArray()==null) {
                refresh();
                shouldRefresh = false;
            } else {
                if (shouldRefresh || rentalQtysTable.getTableModel().getDataArray().size()<=0) {
                    refresh();
                    shouldRefresh = false;
                }
            }
        }
        // The panel's setVisible decides whether the user sees the table or a single row's
        // data-entry dialog.
        rentalQtysTable.setVisible(true);
    }

    public boolean shouldRefresh() {
        return shouldRefresh;
    }

    public void setShouldRefresh(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }

    public void actionDestroy() {
        actionDestroy(false);
    }

    /**
     * The panel is destroyed before the superclass releases this field.
     */
    public void actionDestroy(boolean jpoPool) {
        if(rentalQtysTable != null) {
            rentalQtysTable.actionDestroy();
        }
        super.actionDestroy(jpoPool);
    }

    /**
     * Goes through the panel's setVisible(false), which also closes any open data-entry dialog.
     */
    public void closeDialog() {
        if(rentalQtysTable != null) {
            rentalQtysTable.setVisible(false);
        }
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
        if(dialog != null) {
            ((JDialog) dialog).setTitle(parentTitle);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if(rentalQtysTable!=null) {
           rentalQtysTable.setTitle(title);
        }
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
        if(rentalQtysTable != null) {
            rentalQtysTable.setAccessLevel(accessLevel);
        }
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public ProductListPerCustomer getParentPO() {
        return plpc;
    }

    /**
     * Any open dialog is closed first. For a saved entry (ID above 0), returnedQuantity and
     * showReturnedQuantity must be set before setRentalQuantity, because it reads both. Example:
     * 10 in circulation, 3 returned, inactive date before today gives the text "7". An unsaved or
     * null entry shows "0" and turns reloading off.
     */
    public void setParentPO(ProductListPerCustomer plpc, Customer customer) {
        closeDialog();
        this.plpc = plpc;
        this.customer = customer;
        if(plpc!=null && plpc.getID()>0) {
            setReturnedQuantity(plpc.getQuantityReturned());
            setShowReturnedQuantity(false);
            // A negative result from comparing the inactive date with the current date turns on
            // the subtraction of the returned quantity.
            if ((ABSUtil.compareSQLDates(plpc.getDateInactive(), new Date(System.currentTimeMillis())))<0)
                setShowReturnedQuantity(true);

            setRentalQuantity(plpc.getInventoryInCirc());
            shouldRefresh = true;
        } else {
            setRentalQuantity(0);  
            shouldRefresh = false;
        }
    }
    
    /**
     * Does nothing, so rental adjustments passed in when the data-entry dialog closes are not
     * kept.
     */
    public void setAllRentalQuantityAdjustments(ArrayList allRentalQtys) {
    }

    public void setAllOnSiteInventories(ArrayList allOnSiteInventories) {
        this.allOnSiteInventories = allOnSiteInventories;
    }
    
    public ArrayList getAllOnSiteInventories() {
        return this.allOnSiteInventories;
    }
    
    /**
     * Asks the delivery manager for today's on-site quantity of this entry. The text changes only
     * for the on-site type. Errors go to ExceptionHandler without a dialog.
     */
    public void refreshOnSiteInventory() {
        
        try {
            if (plpc!=null && plpc.getID()>0) {
                setOnSiteInventoryQuantity(ProxyAppServer.getInstance().getDeliveryMgr().getOnSiteInvQuantityPerPLPC(plpc.getID(), ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
            }
        } catch(Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    public void refresh() {
        refresh(null);
    }

    /**
     * Returns at once when the field is not yet in a root pane. A non-empty list passed in is used
     * as it is. Otherwise rows come from the contract manager by customer, product, size and
     * finishing method, and if any of those three is null the model gets a null array.
     */
    public void refresh(ArrayList plpds) {
        if(getRootPane() == null) {
            return;
        }
        try {
            // The wait cursor is reset in the finally block, on success and also after the error
            // return.
            getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            ArrayList dataArray = null;
            if (plpds!=null && plpds.size()>0) {
                dataArray = plpds;
            } else if(plpc.getProduct() != null && plpc.getSizeDefinition()!=null && plpc.getFinishingMethod()!=null) {
                dataArray = ProxyAppServer.getInstance().getContractMgr().getAllPLPDPForPLPC(
                        plpc.getCustomerID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID());
            }

            //We need to set Customer for Department for each plpdp.
            if (dataArray!=null) {
                for (Iterator it = dataArray.iterator(); it.hasNext();) {
                    ProductListPerDistributionPoint plpdp = (ProductListPerDistributionPoint)it.next();
                    // Placeholders with ID -1 make sure every row has a department that can carry
                    // the customer.
                    if (plpdp.getDistributionPoint()==null)
                        plpdp.setDistributionPoint(new DistributionPoint(-1));

                    if (plpdp.getDistributionPoint().getDepartment()==null)
                        plpdp.getDistributionPoint().setDepartment(new Department(-1));

                    plpdp.getDistributionPoint().getDepartment().setCustomer(customer);

                    //we need to reset the product, size and finishing method from the ProductListPerCustomer
                    plpdp.setProduct(plpc.getProduct());
                    plpdp.setSizeDefinition(plpc.getSizeDefinition());
                    plpdp.setFinishingMethod(plpc.getFinishingMethod());
                }
            }
            rentalQtysTable.getTableModel().setDataArray(dataArray);
        } catch(Exception ex) {
            // On failure the model keeps its previous rows.
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_retrieve"));
            return;
        } finally {
            getRootPane().setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Example: 12 with 5 returned and the subtraction on gives 7. Example: 2 with 5 returned gives
     * 0, because the result is clamped at zero. With the subtraction off, the stored quantity is
     * shown as it is.
     */
    public void setRentalQuantity(int rentalQuantity) {
        if (type != JABSRentalQtysField.TYPE_RENTALQTY) {
            return;
        }
        this.rentalQuantity = rentalQuantity;
        int showQty = this.rentalQuantity;
        if (showReturnedQuantity) {
            // A negative returned quantity is stored back as 0, not just ignored for this
            // calculation.
            if (returnedQuantity<0) returnedQuantity = 0;
            showQty = showQty - returnedQuantity;
            if (showQty<0) showQty = 0;
        }
        setText(String.valueOf(showQty));
    }
    
    /**
     * Only the on-site type shows this value; the rental quantity is left unchanged.
     */
    public void setOnSiteInventoryQuantity(int onSiteInventoryQuantity) {
        if (type != JABSRentalQtysField.TYPE_ONSITEINVENTORY) {
            return;
        }
        setText(String.valueOf(onSiteInventoryQuantity));
    }

    public int getRentalQuantity() {
        return rentalQuantity;
    }
    
    public void setReturnedQuantity(int returnedQuantity) {
        this.returnedQuantity = returnedQuantity;
    }

    public int getReturnedQuantity() {
        return returnedQuantity;
    }
    
    public void setShowReturnedQuantity(boolean show) {
        this.showReturnedQuantity = show;
    }

    public boolean isShowReturnedQuantity() {
        return showReturnedQuantity;
    }
    
    public RentalQtysTable getRentalQtysTable() {
        return rentalQtysTable;
    }

    /**
     * Table panel inside the field's dialog. It listens to that dialog's window events so that
     * closing the window also closes the data-entry dialog.
     */
    protected static class RentalQtysTable extends JABSTablePanel implements WindowListener {

        ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        
        private JABSRentalQtysField field;
        private JDialog dialog;
        private JABSExitButton btnExit;
        private boolean showReturnedQuantity;
        private int returnedQuantity;

        RentalQtysTable(JABSRentalQtysField field) {
            super(true, 2);
            this.field = field;
            // Copied at construction; setVisible copies them again from the field before each
            // single-row open.
            this.returnedQuantity = field.getReturnedQuantity();
            this.showReturnedQuantity = field.isShowReturnedQuantity();
            // Model column 8 is added for the on-site type and model column 7 otherwise, then
            // model column 9. These follow the five base columns from initTableColumnModel, so the
            // table shows seven columns.
            if (field.type == JABSRentalQtysField.TYPE_ONSITEINVENTORY)  {
                table.getColumnModel().addColumn(table.getDataModelColumn(8));
                table.getDataModelColumn(8).setMinWidth(105);
            } else {
                table.getColumnModel().addColumn(table.getDataModelColumn(7));
                table.getDataModelColumn(7).setMinWidth(105);
            }
            table.getColumnModel().addColumn(table.getDataModelColumn(9));
        }

        public void configureDialog(JDialog dialog) {
            this.dialog = dialog;
            dialog.addWindowListener(this);
        }

        /**
         * View columns 0 and 1 turn orange for an inactive department; view columns 2 and 3 turn
         * orange for an inactive distribution point.
         */
        protected void configureTable() {
            OrangeCellRenderer departOrangeCellRenderer = new OrangeCellRenderer(OrangeCellRenderer.COL_DEPARTMENT);
            OrangeCellRenderer distribPointOrangeCellRenderer = new OrangeCellRenderer(OrangeCellRenderer.COL_DISTRIBPOINT);
            table.setCellRenderer(0, departOrangeCellRenderer);
            table.setCellRenderer(1, departOrangeCellRenderer);
            table.setCellRenderer(2, distribPointOrangeCellRenderer);
            table.setCellRenderer(3, distribPointOrangeCellRenderer);
        }

        /**
         * An empty model, or a first row without a product, shows an error message and opens
         * nothing. Exactly one row opens the data-entry dialog directly and skips the table. More
         * rows show the table dialog centred on the field.
         */
        public void setVisible(boolean visible) {
            if(visible) {
                if (tableModel.getRowCount()==0
                        || ((ProductListPerDistributionPoint)tableModel.getDataArray().get(0)).getProduct()==null) {
                    JOptionPane.showMessageDialog(field, res.getString("msgThere_are_no"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                
                if(tableModel.getRowCount() ==1 ) {
                    try {
                        if(dataEntryDialog==null) {
                            dataEntryDialog = createDataEntryDialog();
                        } 
                        // Re-read here because setParentPO may have changed them after the
                        // data-entry dialog was created.
                        returnedQuantity = field.getReturnedQuantity();
                        showReturnedQuantity = field.isShowReturnedQuantity();
                        RentalQtysDialog dlg = (RentalQtysDialog) dataEntryDialog;
                        ((JRentalQuantityAdjustments)dlg.getPresentationObject()).setReturnedQuantity(returnedQuantity);
                        ((JRentalQuantityAdjustments)dlg.getPresentationObject()).setShowReturnedQuantity(showReturnedQuantity);
                        
                        // A value of 0, or a failed lookup of the setting, leads straight to
                        // openDialog(2). Otherwise the business unit for this rental is compared
                        // with the current one, written as "code | description". If they match,
                        // openDialog(2) is called.
                        int ssRENTBUSINESSUNIT = 0;
                        try {
                            ssRENTBUSINESSUNIT = ProxyAppServer.getInstance().getIntegerSettingValue("RENTBUSINESSUNIT");
                        } catch(Exception e) {
                            ssRENTBUSINESSUNIT = 0;
                            ExceptionHandler.handle(e);
                        }
                        if (ssRENTBUSINESSUNIT!=0) {
                            String buForRent = getCurrentBURentBusinessUnit();
                            
                            if (!buForRent.equals(ABSSettings.getCurrentBusinessUnit().getCode() + " | " + ABSSettings.getCurrentBusinessUnit().getDescription())) {
                                // With setting 1 the user confirms. No closes the data-entry
                                // dialog. Yes calls openDialog(2), and so does closing the prompt,
                                // because that returns CLOSED_OPTION rather than NO_OPTION.
                                if (ssRENTBUSINESSUNIT==1) {
                                    int option = JOptionPane.showConfirmDialog(this, res.getString("msgRentTurnoverToAnotherBU"),
                                            res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                                    if (option==JOptionPane.NO_OPTION) {
                                        actionCloseDataEntryDialog();
                                    } else {
                                        openDialog(2);
                                    }
                                } else {
                                    // Any other setting value calls openDialog(1), unless the
                                    // business unit is the not-applicable text, in which case it
                                    // calls openDialog(2).
                                    if (!buForRent.equals(res.getString("rbCustomRsnNotApplicable"))) {
                                        openDialog(1);
                                    } else {
                                        openDialog(2);
                                    }
                                }
                            } else {
                                openDialog(2);
                            }
                        } else {
                            openDialog(2);
                        }
                        
                    } catch(Exception ex) {
                        ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
                    }
                } else {
                    dialog.setLocationRelativeTo(field);
                    dialog.setVisible(true);
                }
            } else {
                // Hiding closes the data-entry dialog first, then the table dialog if one was
                // configured.
                actionCloseDataEntryDialog();
                if(dialog != null) {
                    dialog.setVisible(false);
                }
            }
        }

        /**
         * Billing method 4, or a size code of "*", gives the not-applicable text; other entries
         * ask the product manager. On an exception the error is only logged and "" is returned.
         * Since "" contains no " | ", it never matches the current business unit in setVisible.
         */
        public String getCurrentBURentBusinessUnit() {
            String buForRent = "";
            if (field!=null) {
                try {
                    if (field.getParentPO().getBillingMethod()!=4 &&
                        !"*".equals(field.getParentPO().getSizeDefinition().getCode())) {
                        long prodID = field.getParentPO().getProduct().getID();
                        long sizeID = field.getParentPO().getSizeDefinition().getID();
                        long finMethID = field.getParentPO().getFinishingMethod().getID();
                        buForRent = ProxyAppServer.getInstance().getProductMgr().getBusinessUnitRentForPLPC(field.getParentPO().getCustomer().getID(), prodID, sizeID, finMethID);
                    } else {
                        buForRent = res.getString("rbCustomRsnNotApplicable");
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handleWithLogOnly(ex, "Error");
                }
            }
            return buForRent;
        }
        
        public void setReturnedQuantity(int qty) {
            this.returnedQuantity = qty;
        }

        public void setShowReturnedQuantity(boolean show) {
            this.showReturnedQuantity = show;
        }
        
        /**
         * There is no Collection for this table.
         * The only table for this dialog is made from the JABSExternalField that encloses it
         */
        public Collection getCollection(SelectionCriteria conditions) throws Exception {
            return null;
        }

        public void deleteRecord(long id) throws Exception {
        }

        /**
         * The table model and type are passed to the dialog; the returned-quantity settings and
         * the field reference go to its presentation object.
         */
        protected DataEntryFormIC createDataEntryDialog() throws Exception {
            RentalQtysDialog dlg = new RentalQtysDialog(getAccessLevel(), tableModel, field.type);
            ((JRentalQuantityAdjustments)dlg.getPresentationObject()).setReturnedQuantity(returnedQuantity);
            ((JRentalQuantityAdjustments)dlg.getPresentationObject()).setShowReturnedQuantity(showReturnedQuantity);
            ((JRentalQuantityAdjustments)dlg.getPresentationObject()).setRentalQtysField(field);
            return dlg;
        }

        protected IABSTableModel initTableModel() {
            return new RentalQtysTableModel();
        }

        /**
         * The five base columns take model indexes 0 to 4 with fixed preferred widths; the
         * constructor appends the rest.
         */
        protected TableColumnModel initTableColumnModel() {
            TableColumnModel tcm = new DefaultTableColumnModel();
            tcm.addColumn(new TableColumn(0, 100));
            tcm.addColumn(new TableColumn(1, 150));
            tcm.addColumn(new TableColumn(2, 150));
            tcm.addColumn(new TableColumn(3, 250));
            tcm.addColumn(new TableColumn(4, 100));
            return tcm;
        }

        /**
         * The only special toolbar button is Exit, which hides the dialogs through the field.
         */
        protected ArrayList getButtonsToolBarSpecial() {
            btnExit = new JABSExitButton(true);
            btnExit.addActionListener(new ActionExit());
            ArrayList tbList = new ArrayList();
            tbList.add(btnExit);
            return tbList;
        }

        /**
         * Does nothing while btnModify is null, so early events reach neither the base class nor
         * the field. Example: rows with 4 and 6 give 10. For the on-site type setRentalQuantity
         * returns early, so neither the text nor the stored quantity changes.
         */
        public void tableChanged(TableModelEvent e) {
            if(btnModify == null) {
                return;
            }
            super.tableChanged(e);
            ArrayList al = tableModel.getDataArray();
            int qty = 0;
            if(al != null) {
                for(Iterator it = al.iterator(); it.hasNext();) {
                    qty += ((ProductListPerDistributionPoint)it.next()).getRentalQuantity();
                }
            }
            if(field != null) {
                field.setRentalQuantity(qty);
                // Cleared so that the next openDialog doesn't reload the server rows over the
                // edited ones.
                field.shouldRefresh = false;
            }
        }

        public void windowOpened(WindowEvent e) {
        }

        /**
         * Closing the table window with the window controls also closes a data-entry dialog left
         * open on top of it.
         */
        public void windowClosing(WindowEvent e) {
            actionCloseDataEntryDialog();
        }

        public void windowClosed(WindowEvent e) {
        }

        public void windowIconified(WindowEvent e) {
        }

        public void windowDeiconified(WindowEvent e) {
        }

        public void windowActivated(WindowEvent e) {
        }

        public void windowDeactivated(WindowEvent e) {
        }

        private class ActionExit extends AbstractAction {
            public void actionPerformed(ActionEvent e) {
                field.closeDialog();
            }
        }

        /**
         * Data-entry dialog for one row. The type decides which list it hands back to the field on
         * close.
         */
        private class RentalQtysDialog extends JDataEntryDialog {

            ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
            
            /**
             * Declared without an initializer, so a value assigned by createPresentationObject
             * during the superclass constructor is not overwritten when this class's fields are
             * initialised.
             */
            JRentalQuantityAdjustments jRentalQuantityAdjustments;
            
            int type;
            
            public RentalQtysDialog(int accessLevel, IABSTableModel myModel, int type) throws Exception {
                super(accessLevel, myModel, false);
                setTitleForm(res.getString("titleRental_Quantity"));
                this.type = type;
                // Relies on jRentalQuantityAdjustments having been assigned by
                // createPresentationObject before this line.
                jRentalQuantityAdjustments.setType(type);
            }

            public void setRentalQtysField(JABSRentalQtysField qtysField) {
                ((JRentalQuantityAdjustments)absPresentationObject).setRentalQtysField(qtysField);
            }

            protected JABSPresentationObject createPresentationObject() {
                jRentalQuantityAdjustments = new JRentalQuantityAdjustments();
                return jRentalQuantityAdjustments;
            }
            
            /**
             * When visible, the edited object is written back to the model row at the iterator's
             * current index before the list is handed to the field. On an exception the error is
             * shown and false is returned, so the close does not complete.
             */
            public boolean actionClose() {
                try {
                    if(isVisible()) {
                        tableModel.updateObject(iterator.getCurrentIndex(), absPresentationObject.getCurrentObject());
                        if (type == JABSRentalQtysField.TYPE_RENTALQTY)
                            field.setAllRentalQuantityAdjustments(jRentalQuantityAdjustments.getAllAdjustments());
                        else
                            field.setAllOnSiteInventories(jRentalQuantityAdjustments.getAllInventories());
                    }
                    return super.actionClose();
                } catch(Exception ex) {
                    ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
                }
                return false;
            }
        }
        
        /**
         * Gives a cell an orange background when the row's department, or its distribution point,
         * is inactive; colToCheck selects which of the two is tested.
         */
        class OrangeCellRenderer extends DefaultTableCellRenderer implements IABSColourCellRenderer {

            public static final int COL_DEPARTMENT = 1;
            public static final int COL_DISTRIBPOINT = 2;

            private int colToCheck;

            public OrangeCellRenderer(int colToCheck) {
                this.colToCheck = colToCheck;
            }

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
                // View columns 1 and 3 are left-aligned; all other columns are right-aligned.
                if(col==1 || col==3) {
                    setHorizontalAlignment(SwingConstants.LEFT);
                } else {
                    setHorizontalAlignment(SwingConstants.RIGHT);
                }
                if(value != null) {
                    // The view row is converted to a model row, so the right object is read when
                    // the view order differs from the model.
                    int modelRow = ((JABSTable)table).convertViewRowToModelRow(row);
                    ProductListPerDistributionPoint rowData = (ProductListPerDistributionPoint)((ABSPOTableModel)getTableModel()).getObjectAt(modelRow);
                    boolean isActive = false;

                    if (colToCheck == COL_DEPARTMENT) {
                        // A row without a distribution point or department stays inactive and is
                        // painted orange.
                        if (rowData.getDistributionPoint()!=null && rowData.getDistributionPoint().getDepartment()!=null) {
                            isActive = rowData.getDistributionPoint().getDepartment().isActive();
                        }
                    }

                    if (colToCheck == COL_DISTRIBPOINT) {
                        if (rowData.getDistributionPoint()!=null) {
                            isActive = rowData.getDistributionPoint().isActive();
                        }
                    }

                    // A selected inactive cell keeps the orange background with black text,
                    // instead of the selection colours.
                    if(rowData != null && !isActive) {
                        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                        comp.setBackground(Color.ORANGE);
                        if(isSelected) {
                            comp.setForeground(Color.BLACK);
                        }
                        // Makes the background paint.
                        setOpaque(true);
                        return comp;
                    }
                }
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                // The renderer component is reused for every cell, so the background is reset
                // here; without this, orange would carry over into later active or null cells.
                comp.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
                return comp;
            }
        }
    }
}
