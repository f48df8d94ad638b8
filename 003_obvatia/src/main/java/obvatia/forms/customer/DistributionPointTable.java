/*
 * Shows a department's distribution points in a grid with add, edit and delete through a
 * distribution point dialog. When the plant has the DASHBOARD module and the user group's
 * dashboard department value is above zero, the toolbar also gets a button that opens the standard
 * delivery (consumption point list) dialog for the selected row. Rows come from the parent
 * Department in populate and are handed back to it, while deleteRecord sends deletions to the
 * customer manager. The CPL button's state is re-evaluated both by refreshToolbar and by the
 * selection listener, following the parent form's mode and the selection. The nested
 * StandardDeliveryDialog rebinds itself to this panel's table and model when opened, loads or
 * builds a StandardDelivery for the current row, and on save stores it only when the root parent
 * is in modify mode.
 */
package obvatia.forms.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.forms.MainFrame;
import obvatia.forms.erp.IErpDataEntryDialog;
import obvatia.models.customer.DistributionPointTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DistributionPointTable extends JABSTablePanel implements ListSelectionListener {

    /**
     * Used for the panel's own titles and the CPL button text; getButtonsToolBarOthers fetches the
     * bundle again before reading it.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Department_Res");

    /**
     * Stays null unless getButtonsToolBarOthers adds the button, so every use checks for null
     * first. It has no initializer, so a value assigned while the superclass constructor runs is
     * kept.
     */
    JABSButton btnCPLProducts;

    public DistributionPointTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 111);
        setTitle(res.getString("titleDistribution_points"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setMode(parentDataEntryForm.getMode());
        setDelFromDatabase(true);
        this.setParentPresentationObject(parentDataEntryForm);

        // Lets every selection change re-evaluate whether the CPL button is enabled.
        table.getSelectionModel().addListSelectionListener(this);
    }

    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();
        // Add, duplicate and delete stay enabled only when the base class enabled them and
        // ErpSettings reports that adding is allowed; each button may be null, so each one is
        // checked.
        if (btnAdd != null) {
            btnAdd.setEnabled(btnAdd.isEnabled() && ErpSettings.getInstance().isAllowingAdd());
        }
        if (btnDuplicate != null) {
            btnDuplicate.setEnabled(btnDuplicate.isEnabled() && ErpSettings.getInstance().isAllowingAdd());
        }
        if (btnDelete != null) {
            btnDelete.setEnabled(btnDelete.isEnabled() && ErpSettings.getInstance().isAllowingAdd());
        }
        // Re-evaluates the CPL button after the base class has set the other buttons.
        refreshBtnCPLProducts();
        valueChanged(null);
    }

    public void valueChanged(ListSelectionEvent e) {
        // The event is not read, so refreshToolbar can call this with null.
        refreshBtnCPLProducts();
    }

    protected void refreshBtnCPLProducts() {
        if (btnCPLProducts != null && this.getParentPresentationObject() != null) {
            // Enabled only with at least one selected row and the parent form in neither mode 1
            // nor mode 4; for example, one selected row with the parent in mode 2 enables it.
            btnCPLProducts.setEnabled(table.getSelectedRowCount() > 0
                    && (this.getParentPresentationObject().getMode() != 1
                    && this.getParentPresentationObject().getMode() != 4));
        }
    }

    @Override
    protected ArrayList getButtonsToolBarOthers() {
        ArrayList toolBarBtns = super.getButtonsToolBarOthers();
        // Both start at values that leave the button out, so a failed lookup below only logs and
        // the button is skipped.
        boolean hasDashBoard = false;
        int switchboardDepartments = 0;
        try {
            hasDashBoard = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "DASHBOARD");
            switchboardDepartments = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getDashboardDepartment();
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Fail to check DashBoard module!");
        }
        // If this runs during the superclass constructor, the field initializer of res has not run
        // yet, so the bundle is fetched here before it is read.
        res = ABSResourceBundle.getBundle("Department_Res");
        // The button is added only when the plant has the DASHBOARD module and the dashboard
        // department value is above zero; a value of 0 leaves it out.
        if (hasDashBoard && switchboardDepartments > 0) {
            btnCPLProducts = new JABSButton(true);
            btnCPLProducts.setText(res.getString("btnCPLProducts_Text"));
            btnCPLProducts.setToolTipText(res.getString("btnCPLProducts_Text"));
            btnCPLProducts.setTABTraverseable(false);
            btnCPLProducts.setIcon(ABSIconProvider.getInstance().
                    getImageIcon("/obvatia/icons/productlistpercustomer4.gif"));
            btnCPLProducts.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        actionCPLProducts();
                    } catch (Exception ex) {
                        // Errors while opening the CPL dialog are shown in a dialog instead of
                        // propagating into the Swing event thread.
                        ExceptionHandler.handleWithDialog(ex, res.getString("btnCPLProducts_Text"));
                    }
                }
            });
            toolBarBtns.add(btnCPLProducts);
        }
        return toolBarBtns;
    }

    /**
     * Builds a StandardDeliveryDialog whose presentation objects report being called from the
     * switchboard and the department dashboard, and which disposes itself when its window closes.
     * It then attaches the customer and opens the dialog in mode 2 for the current row.
     */
    private void actionCPLProducts() throws Exception {
        // Consumption Point List of Products
        // Prepare standard delivery form

        StandardDeliveryDialog sdlDialog = new StandardDeliveryDialog(this.getAccessLevel(), this.tableModel) {

            @Override
            protected JABSPresentationObject createPresentationObject() {
                return new JStandardDelivery() {

                    /**
                     * If called from switchboard
                     * @return true
                     */
                    @Override
                    protected boolean isFromSwitch() {
                        return true;
                    }

                    @Override
                    protected boolean isCalledFromDepartmentDashBoard() {
                        return true;
                    }
                };
            }
            /**
             * Overridden to close the dialog when the window is closing
             * @param e WindowEvent
             */
            @Override
            protected void processWindowEvent(WindowEvent e) {
                super.processWindowEvent(e);
                // After default handling, a closing window is hidden and disposed so the dialog's
                // window resources are released.
                if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                    setVisible(false);
                    dispose();
                }
            }
        };
        // A second presentation object from the same override; actionOpenCPL uses it only to
        // supply the parent object.
        JStandardDelivery jabsPres = (JStandardDelivery) sdlDialog.createPresentationObject();
        Customer cust = null;
        // Takes the customer from the parent form's object when there is one; otherwise the
        // parent, which must then be a JDepartment, supplies it.
        if (((Customer) this.getParentPresentationObject().getParentObject()) != null) {
            cust = (Customer) this.getParentPresentationObject().getParentObject();
        } else {
            cust = ((JDepartment) this.getParentPresentationObject()).getCustomer();
        }
        // The panel's own access level is kept unless the dashboard department value is 1 or the
        // customer is set to display inactive; in either of those cases level 1 is used.
        sdlDialog.setAccessLevel(
                (ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getDashboardDepartment() != 1) && (!cust.isDisplayInactive())
                ? this.getAccessLevel() : 1);
        sdlDialog.setCustomer(cust);
        // Mode 2 may be lowered to mode 3 inside actionOpenCPL when the access controller forbids
        // modifying.
        sdlDialog.actionOpenCPL(2, this, jabsPres);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new DistributionPointDialog(this.getAccessLevel(), tableModel);
    }

    @Override
    public void actionRefreshGrid() {
        // Refresh is abandoned when the pre-refresh hook returns false, and the after-refresh hook
        // then does not run either.
        if (!actionsBeforeRefresh()) {
            return;
        }
        populate();
        actionsAfterRefresh();
    }
    /**
     * Populate table model
     */
    public void populate() {
        // Rows come from the parent object, which must be a Department, instead of from
        // getCollection.
        Department dep = (Department) getParentObject();
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        poChildTM.populate(dep.getDistributionPoints());
        // The model's data array is set as the department's distribution points after populating.
        dep.setDistributionPoints(poChildTM.getDataArray());
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        // Deletes one DistributionPoint on the server by its id.
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, DistributionPoint.class);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new DistributionPointTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // View order is model columns 0, 1, 6, 7, 4, 5 with the given widths; model columns 2 and
        // 3 are not shown.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 200));
        tcm.addColumn(new TableColumn(6, 75));
        tcm.addColumn(new TableColumn(7, 100));
        tcm.addColumn(new TableColumn(4, 100));
        tcm.addColumn(new TableColumn(5, 30));
        return tcm;
    }

    @Override
    protected void configureTable() {
        // Cells whose column class is Color are painted by MyColorCellRenderer.
        table.setDefaultRenderer(Color.class, this.new MyColorCellRenderer());
    }

    private class MyColorCellRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            if (value != null) {
                // DefaultTableCellRenderer keeps this as its unselected background, so the super
                // call below paints it on unselected rows, while selected rows take the table's
                // selection colour.
                setBackground((Color) value);
            }
            // An empty string is passed so the cell shows only the colour and never the colour
            // value as text.
            Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
            return comp;
        }
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // Rows are supplied by populate from the parent department, so no query is made here.
        return null;
    }

    private class StandardDeliveryDialog extends JDataEntryDialog {

        /**
         * Shadows the outer res, so messages in this dialog come from the StandardDelivery bundle.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");

        /**
         * Creates new dialog
         * @param accessLevel int
         * @param myModel IABSTableModel
         * @throws Exception from super constructor
         */
        public StandardDeliveryDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("Consumption_Point1"));
        }

        /**
         * Passes the customer's inactive state to the JStandardDelivery presentation object
         * @param inactive boolean
         */
        public void setCustomerInactive(boolean inactive, int accesslevel) {
            // Does nothing until the presentation object exists.
            if (absPresentationObject != null) {
                ((JStandardDelivery) absPresentationObject).setCustomerInactive(inactive, accesslevel);
            }
        }

        @Override
        protected void updatePresentationObject(int modelIndex) throws Exception {
            PersistentObject po;
            boolean parentInModifyMode = true;
            // With no parent form the parent counts as modifiable; otherwise only modes 2 and 3
            // count.
            if (this.tablePanel.getParentPresentationObject() != null) {
                parentInModifyMode =
                        (this.tablePanel.getParentPresentationObject().getMode() == 2) ||
                        (this.tablePanel.getParentPresentationObject().getMode() == 3);
            }
            // With a modifiable parent and database access, the record is reloaded by the row's
            // CPL id; otherwise the in-memory row is mapped to a persistent object.
            if (parentInModifyMode && dbAccessEnabled) {
                po = absPresentationObject.load(((DistributionPointTableModel) tableModel).getRowIDCPL(modelIndex));
                absPresentationObject.setCurrentObject(po);
            } else {
                absPresentationObject.setCurrentObject(tablePanel.mapToPersistentObject(tableModel.getObjectAt(modelIndex)));
            }
        }

        /**
         * Opens the dialog using the table model from the table panel and prepares the standard delivery
         */
        public synchronized boolean actionOpenCPL(int mode, JABSTablePanel tablePanel, JABSPresentationObject parentPresentationObject) {
            // If the dialog is open and the user declines to drop unsaved changes, the table
            // selection is moved back to the row being edited and success is reported without
            // switching records.
            if (isVisible() && !canChangeRecord()) {
                // selection changed and user cancels operation
                int selViewRow = table.convertModelRowToViewRow(iterator.getCurrentIndex());
                table.setRowSelectionInterval(selViewRow, selViewRow);
                return true;
            }

            // changing condition checking
            // user does not have access to change data with mode sent
            // but does have to modify data, then he can only view them
            if (super.getAccessController() != null && !super.getAccessController().allowModify() && mode == 2) {
                mode = 3;
                absPresentationObject.setAccessLevel(1);
            }
            // The dialog rebinds to the given panel's table and model, so later lookups and the
            // iterator use that panel's rows.
            this.tablePanel = tablePanel;
            tablePanel.dialogOpened();

            table = tablePanel.getTable();
            tableModel = tablePanel.getTableModel();

            setState(0);
            if (parentPresentationObject != null) {
                setParentObject(parentPresentationObject.getObject());
            }

            try {

                setMode(mode);
                absPresentationObject.setMode(mode);
                iterator = table.getModelIndexIterator();

                PersistentObject po = null;
                boolean dbExists = true; //by default it should exist in DB
                // Outside modes 1 and 6 the current row is inspected: an IPOChild whose db flag is
                // 'I' is treated as not yet in the database.
                if (mode != 1
                        && mode != 6) {
                    Object objectAt = tableModel.getObjectAt(iterator.getCurrentIndex());
                    if (objectAt instanceof IPOChild) {
                        IPOChild child = (IPOChild) objectAt;
                        dbExists = child.getDbFlag() != 'I';
                    }
                }
                // Rows already in the database are loaded fresh by their CPL id; other rows are
                // built from the in-memory row.
                if (dbAccessEnabled && dbExists) {
                    po = absPresentationObject.load(((DistributionPointTableModel) tableModel).getRowIDCPL(iterator.getCurrentIndex()));
                } else {
                    po = tablePanel.mapToPersistentObject(tableModel.getObjectAt(iterator.getCurrentIndex()));
                    StandardDelivery stddel = null;
                    // A StandardDelivery row is used directly, while a DistributionPoint row is
                    // wrapped in a new StandardDelivery pointing at it.
                    if (po instanceof StandardDelivery) {
                        stddel = (StandardDelivery) po;
                    } else if (po instanceof DistributionPoint) {
                        stddel = new StandardDelivery();
                        stddel.setDistributionPoint((DistributionPoint) po);
                    }
                    ((JStandardDelivery) absPresentationObject).mapObjectToScreen(stddel);
                    // The object is shown on screen, then the screen values are mapped into the
                    // result of makeCopy, which becomes the current object.
                    PersistentObject po1 = stddel != null ? (PersistentObject) ((PersistentObject) stddel).makeCopy() : null;
                    ((JStandardDelivery) absPresentationObject).mapScreenToObject(po1);

                    po = po1;
                }


                absPresentationObject.setCurrentObject(po);

                updateNavigationButtons();
                setVisible(true);
                /*In DataEntryDialog true means that field was changed.
                In ErpDataEntryDialog flag is used for defining whether a new reference should be created after adding new record
                For existing record we shouldn't create it so it's false.
                For extneding of ErpDataEntryDialog flag should be true */
                absPresentationObject.setSomethingChanged(false);
                if (this instanceof IErpDataEntryDialog) {
                    absPresentationObject.setSomethingChanged(true);
                }

                return true;
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
                // On failure the panel is told the dialog closed, pairing with the dialogOpened
                // call above, and false is returned.
                tablePanel.dialogClosed();
                return false;
            } finally {
                try {
                    // The memory usage display is updated on success and failure alike; its own
                    // errors are only logged.
                    MainFrame.getInstance().updateClientMemoryUsageInformation();
                } catch (Exception e) {
                    ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                }
            }
        }

        /**
         * Closes the dialog and removes all subforms
         */
        public void actionCancel() {
            // After the base cancel, the presentation object's child forms are destroyed.
            super.actionCancel();
            ((JStandardDelivery) absPresentationObject).destroyChild();
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JStandardDelivery();
        }

        public void setCustomer(Customer customer) {
            ((JStandardDelivery) absPresentationObject).setCustomer(customer);
        }

        @Override
        public boolean saveCurrentRecord() {
            // The wait cursor is reset to default on every exit path, including each catch branch.
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            try {
                PersistentObject po = null;

                boolean savFlagParent = false;

                // The parent's changed flag is read before storing so it can be passed to
                // updateChildFlagsAfterAction.
                if (tablePanel != null && tablePanel.getParentPresentationObject() != null) {
                    savFlagParent = tablePanel.getParentPresentationObject().isSomethingChanged();
                }

                // The object is stored on the server only when the root parent is in modify mode
                // and database access is on.
                boolean parentInModifyMode = isRootParentInModifyMode();

                // Main object must be stored first in case of double reference
                if (parentInModifyMode && dbAccessEnabled) {
                    absPresentationObject.store();
                }


                po = absPresentationObject.getCurrentObject();

                // The user id and timestamp are stamped on the current object whether or not it
                // was stored.
                po.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
                po.setTimestamp(new Timestamp(System.currentTimeMillis()));

                absPresentationObject.setSomethingChanged(false);

                updateChildFlagsAfterAction(parentInModifyMode, savFlagParent, po);

                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

                return true;
            } catch (RecordChangedException rce) {
                // A concurrent change shows who last saved the record and when, taken from the
                // exception's update info.
                ExceptionHandler.handleWithDialog(rce, res.getString("msgCan_tSave")
                        + "\nRecord changed by " + ProxyAppServer.getInstance().getSysUserName(rce.getPOUpdateInfo().getSystemUserID())
                        + " at " + rce.getPOUpdateInfo().getTimestamp(),
                        this);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                return false;
            } catch (UniqueConstrainedException ex) {
                // A unique-constraint failure returns false without showing a dialog here.
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                return false;
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCan_tSave"), this);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                return false;
            }
        }
    }

    /**
     * Dialog for distribution point
     */
    private class DistributionPointDialog extends JDataEntryDialog {

        public DistributionPointDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(DistributionPointTable.this.res.getString("titleDistribution_Point"));
        }

        /**
         * Creates presentation object for distribution point dialog
         * @return JABSPresentationObject
         */
        protected JABSPresentationObject createPresentationObject() {
            return new JDistributionPoint();
        }

        public boolean actionSave() {
            boolean ret = super.actionSave();
            // After a successful save, the parent, which must be a JDepartment, refreshes its
            // department room grid.
            if (ret) {
                ((JDepartment) DistributionPointTable.this.getParentPresentationObject()).refreshDepartmentRoomGrid();
            }
            return ret;
        }
    }
}
