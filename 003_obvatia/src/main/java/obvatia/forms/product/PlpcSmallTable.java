/*
 * Shows a customer's product-list-per-customer entries in a small table and, when the plant has
 * the EXTENDEDCODEUNIQUECOG module, offers an Add button (also bound to Insert) that opens a
 * PLPCSmallForm. Two plant and server flags are read in loadSettings, which initTableModel calls;
 * they decide whether the Add button exists and which columns are shown. The INTERNALCALC module
 * flag is fetched lazily and cached by hasInternalCalc; it controls column 6 and whether row
 * selection is reported to the parent JMakeUniqueCustomerOwnedItems. setCustomer reloads the rows.
 * When the add form is hidden, the new entry is selected in the table.
 */
package obvatia.forms.product;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.forms.scan.JMakeUniqueCustomerOwnedItems;
import obvatia.models.customer.ProductListPerCustomerSmallTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PlpcSmallTable extends JABSTablePanel implements ListSelectionListener {

    protected Customer customer;
    private JABSButton btnAddPLPC;
    protected AbstractAction actionAddPLPC = null;
    protected PLPCSmallForm plpcSmallForm;
    boolean isEXTENDEDCODEUNIQUECOG;
    boolean ssCOGSELECTSIZEFM;
    private boolean readInternalCalc;
    private boolean hasInternalCalc;
    ABSResourceBundle res;
    JMakeUniqueCustomerOwnedItems presentationObj;

    /**
     * The table takes keyboard focus while the panel and its scroll pane do not; the panel listens
     * to its own selection model so that valueChanged can pass the selected row's processing
     * business unit to the parent.
     */
    public PlpcSmallTable(final JMakeUniqueCustomerOwnedItems presentationObj) {
        super(false, 32);
        this.presentationObj = presentationObj;
        table.setRequestFocusEnabled(true);
        this.setRequestFocusEnabled(false);
        this.scrollPane.setAutoscrolls(false);
        this.scrollPane.setRequestFocusEnabled(false);
        table.getSelectionModel().addListSelectionListener(this);
    }

    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();
        // An access level of 0 counts as full access here and in setCustomer.
        final boolean fullAccess = (this.getAccessLevel() == 0);
        final boolean gridFilled = this.tableModel.getRowCount() != 0;

        // The button is null unless EXTENDEDCODEUNIQUECOG was found, so both updates are skipped
        // without that module; when it exists it is enabled only with full access and when
        // canAddPLPC agrees.
        if (btnAddPLPC != null) {
            this.btnAddPLPC.setEnabled(fullAccess && this.canAddPLPC());
            btnShowColumns.setEnabled(true);
        }
    }

    /**
     * Each flag is reset to false before its server call and again in the catch, so a failed
     * lookup hides the feature rather than leaving an earlier value.
     */
    protected void loadSettings() {
        isEXTENDEDCODEUNIQUECOG = false;
        try {
            isEXTENDEDCODEUNIQUECOG = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTENDEDCODEUNIQUECOG");
        } catch (final Exception e) {
            isEXTENDEDCODEUNIQUECOG = false;
            ExceptionHandler.handle(e);
        }

        ssCOGSELECTSIZEFM = false;
        try {
            ssCOGSELECTSIZEFM = ProxyAppServer.getInstance().getBooleanSettingValue("COGSELECTSIZEFM");
        } catch (final Exception e) {
            ssCOGSELECTSIZEFM = false;
            ExceptionHandler.handle(e);
        }
    }

    @Override
    protected void createActionsAndButtons() {
        // The bundle must be loaded before the button label is read below.
        res = ABSResourceBundle.getBundle("MakeUniqueCustomerOwnedItems_Res");
        super.createActionsAndButtons();

        // Depends on loadSettings having already run, which initTableModel does.
        if (isEXTENDEDCODEUNIQUECOG) {
            btnAddPLPC = new JABSButton(true);
            btnAddPLPC.setText(res.getString("btnAddPLPC"));
            btnAddPLPC.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Add.gif"));
            actionAddPLPC = new AddPLPCAction();
            // 155 = Insert key
            linkActionToButton(actionAddPLPC, btnAddPLPC, KeyStroke.getKeyStroke(155, 0, true));
        } else {
            btnAddPLPC = null;
        }
    }

    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        final ArrayList tbList = new ArrayList();
        if (btnAddPLPC != null) {
            tbList.add(btnAddPLPC);
        }

        return tbList;
    }

    @Override
    public boolean actionDestroy(final boolean poolJPO) {
        // If the base class refuses to close, the open add form is kept.
        if (!super.actionDestroy(poolJPO)) {
            return false;
        }
        if (plpcSmallForm != null) {
            plpcSmallForm.dispose();
        }
        return true;
    }

    @Override
    public void setFocusFields() {
    }

    /**
     * Creates the add form for the current customer and passes it the wearer and employment
     * selected in the parent presentation object; the form is kept in plpcSmallForm so
     * actionDestroy can dispose it.
     */
    protected class AddPLPCAction extends AbstractAction {

        public void actionPerformed(final ActionEvent e) {
            try {
                plpcSmallForm = new MyPLPCSmallForm(getParentFrame(), customer);
                plpcSmallForm.setWearer_id(presentationObj.getSelectedWearerId());
                plpcSmallForm.setWearerEmployment_id(presentationObj.getSelectedWearerEmploymentId());
            } catch (final Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }

    }

    class MyPLPCSmallForm extends PLPCSmallForm {

        public MyPLPCSmallForm(final Frame f, final Customer customer) throws Exception {
            super(f, customer, PlpcSmallTable.this);
        }

        /**
         * On hiding, the ID of the newly added entry is mapped to its model row and then to its
         * view row, so the right line is selected even when the table is sorted; for example,
         * model row 4 showing as view row 1 selects view row 1.
         */
        public void setVisible(final boolean visible) {
            super.setVisible(visible);
            if (!visible) {
                final long newID = this.getNewPLPCID();
                final int indexx = ((ProductListPerCustomerSmallTableModel) PlpcSmallTable.this.tableModel).getIndexOf(newID);
                final int viewRow = PlpcSmallTable.this.table.convertModelRowToViewRow(indexx);
                PlpcSmallTable.this.table.requestFocus();
                PlpcSmallTable.this.table.setRowSelectionInterval(viewRow, viewRow);
            }
        }
    }

    @Override
    public Collection getCollection(final SelectionCriteria conditions) throws Exception {
        // With no customer set there is nothing to load, and null is returned instead of an empty
        // list.
        if (customer == null) {
            return null;
        }
        // The server query is narrowed to merchandise type 2 and billing methods 3 and 4.
        final ArrayList allowedTypesOfMerchandise = new ArrayList();
        allowedTypesOfMerchandise.add(new Integer(2));
        final ArrayList allowedBillingMethods = new ArrayList();
        allowedBillingMethods.add(new Integer(3));
        allowedBillingMethods.add(new Integer(4));
        final ArrayList data = ProxyAppServer.getInstance().getContractMgr().getAllProductListPerCustomer(customer.getID(), -1, -1, -1, true, allowedTypesOfMerchandise, allowedBillingMethods, null, true, true, true);
        return data;

    }

    /**
     * Reloads the rows for the new customer and recomputes whether Add is allowed, because
     * canAddPLPC depends on the customer.
     */
    public void setCustomer(final Customer customer) {
        this.customer = customer;
        populate();
        final boolean fullAccess = (this.getAccessLevel() == 0);
        if (btnAddPLPC != null) {
            this.btnAddPLPC.setEnabled(fullAccess && this.canAddPLPC());
        }
    }

    public Customer getCustomer() {
        return this.customer;
    }

    @Override
    public void deleteRecord(final long id) throws Exception {
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    @Override
    protected IABSTableModel initTableModel() {
        loadSettings();
        // Columns 2 to 5 are hidden when COGSELECTSIZEFM is off, and column 6 follows the
        // INTERNALCALC module; for example, column 3 with the setting off gives false, while
        // column 0 always gives true.
        return new ProductListPerCustomerSmallTableModel() {

            public boolean isColumnSuposeToShow(int column) {
                if (((column == 2) || (column == 3) || (column == 4) || (column == 5))
                        && !PlpcSmallTable.this.ssCOGSELECTSIZEFM) {
                    return false;
                } else if (column == 6) {
                    return PlpcSmallTable.this.hasInternalCalc();
                } else {
                    return true;
                }
            }
        };
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Columns 0 and 1 are always added, columns 2 and 4 only with COGSELECTSIZEFM, and column
        // 6 only with INTERNALCALC; with both on the table has five columns: 0, 1, 2, 4, 6.
        final TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 200));
        if (ssCOGSELECTSIZEFM) {
            tcm.addColumn(new TableColumn(2, 150));
            tcm.addColumn(new TableColumn(4, 150));
        }
        if (hasInternalCalc()) {
            tcm.addColumn(new TableColumn(6, 150));
        }
        return tcm;
    }

    /**
     * Adding is refused when there is no customer or the customer allows only PLPC; otherwise the
     * server decides, and any server error counts as a refusal.
     */
    protected boolean canAddPLPC() {
        if ((customer != null) && !customer.isCOGAllowedOnlyPLPC()) {
            try {
                return ProxyAppServer.getInstance().getContractMgr().isWashCOGPriceDefined();
            } catch (Exception e) {
                ExceptionHandler.handle(e);
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Acts only when exactly one row is selected and INTERNALCALC is present. The Generate
        // control is shown only if the row's processing business unit has a generation
        // configuration, and it is hidden when there is no unit. The unit, possibly null, is then
        // handed to the parent.
        if (table.getSelectedRowCount() == 1 && hasInternalCalc()) {
            final ProductListPerCustomer plpc = (ProductListPerCustomer) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
            if (plpc.getProcessingBU() != null) {
                ((JMakeUniqueCustomerOwnedItems) getParentPresentationObject()).setGenerateVisible(plpc.getProcessingBU().hasGenerationConfiguration());
            } else {
                ((JMakeUniqueCustomerOwnedItems) getParentPresentationObject()).setGenerateVisible(false);
            }
            ((JMakeUniqueCustomerOwnedItems) getParentPresentationObject()).setProcessingBU(plpc.getProcessingBU());
        }
    }

    /**
     * The module lookup runs once and its result is cached; on failure the read flag is cleared
     * again, so the next call retries instead of keeping false for good.
     */
    private boolean hasInternalCalc() {
        if (!readInternalCalc) {
            this.readInternalCalc = true;
            try {
                this.hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
            } catch (final Exception e) {
                this.hasInternalCalc = false;
                this.readInternalCalc = false;
                ExceptionHandler.handle(e);
            }
        }
        return hasInternalCalc;
    }

}
