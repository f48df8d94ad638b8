package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.product.Supplier;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.JSupplierLeadTime;
import obvatia.models.product.SupplierLeadTimesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel listing the delivery days of one supplier. Rows come from the parent Supplier
 * through populate, not from getCollection.
 */
public class SupplierLeadTimesTable extends JABSTablePanel {

    //Reources
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Supplier_Res");
    /**
     * Set in loadSpecialSettings and false until then. When false, the usage checks against
     * ordering and price terms are skipped.
     */
    private boolean hasAdvancedPurchasing;

    /**
     * Create SupplierLeadTimesTable instance
     *
     * @param parentDataEntryForm the presentation object, parent of dialog with
     *        the SupplierLeadTimesTable instance
     * @param title the title for this table panel
      */
    public SupplierLeadTimesTable(JABSPresentationObject parentDataEntryForm, String title) {
        super(false, 103);
        setTitle(title);
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        setDelFromDatabase(true);
    }

    /**
     * Override business logic for opening a dialog from existing row;
     * in mode 2 check the constraints first; call parent's method otherwise
     *
     * @param mode the mode of the dialog
     * @throws Exception when there are problems while working with database or
     *         there are problems with getting the called screen,
     *         as well as when the form cannot be shown, modal or non-modal
      */
    protected void openDialogFromExistingRow(int mode) throws Exception {
        // The selected view row is converted to a model row so the right object is found even when
        // the view order differs from the model.
        int row = table.getSelectedRow();
        int modelRow =  table.convertViewRowToModelRow(row);
        // -1 means nothing is selected, so no dialog is opened.
        if (modelRow == -1)
            return;

        SupplierDelDays sdd = (SupplierDelDays) getTableModel().getObjectAt(modelRow);
        // Mode 2 runs the edit checks (forDelete false). A refusal, or the user not confirming,
        // stops the dialog from opening.
        if (mode == 2) {

            if (!constraintsOk(false, sdd))
                return;
        }

        super.openDialogFromExistingRow(mode);
    }

    /**
     * When using module AdvancedPurchasing, check if there is any rows in
     * tables SupplierOrderingTerms or SupplierPriceTerms entities, which
     * use given deliveryday, and in case there are such entries, cannot
     * delete this entry. Then check if there is records for given
     * SupplierDeliveryDay (on the base of suppliers); deleting is refused,
     * editing is permitted only after asking the user
     *
     * @param forDelete check for delete, check for edit otherwise
     * @return true if user permits to delete/edit the record, false otherwise
     */
    private boolean constraintsOk(boolean forDelete, SupplierDelDays sdd) {

        // ==============================
        // -- AdvancedPurchasing MODULE --
        // ==============================
        // check if module is installed; if yes, check for further constraints
        if (hasAdvancedPurchasing) {
            // check if given SupplierDeliveryDay is used by entities of the
            // AdvancedPurchasing module
            String msg = checkExistsLeadTime(sdd);
            // Any use by ordering or price terms blocks both edit and delete. Only the appended
            // message differs between the two cases.
            if (msg != null) {
                JOptionPane.showMessageDialog(this,
                    msg + (forDelete ? res.getString("msgAlready42") :
                           res.getString("msgAlready41")),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // =====================
        // -- DELIVERY FORECAST --
        // =====================
        // check if this delivery day is used by any of suppliers; when delete,
        // cannot delete anyway, when edit, ask user always
        if (existDeliveryTimes(sdd)) {
            // Use by suppliers always blocks a delete. An edit is blocked only if the user does
            // not confirm.
            if (forDelete) {
                JOptionPane.showMessageDialog(this,
                    res.getString("msgAlready1") + "\n" +
                    res.getString("msgAlready11"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                int option = JOptionPane.showConfirmDialog(this,
                    res.getString("msgAlready1") + "\n" +
                    res.getString("msgAlready2"),
                    res.getString("msgWarning"),
                    JOptionPane.YES_NO_OPTION);
                // Only an explicit Yes continues. No, or closing the dialog, refuses the edit.
                if (option != JOptionPane.YES_OPTION)
                    return false;
            }
        }

        // Reached only when no check has refused.
        return true;
    }

    /**
     * Check if some of records on server prevent deleting supplier's
     * SupplierDeliveryDay; use given SupplierDeliveryDay in some of records
     * in database tables SupplierOrderingTerms and SupplierPriceTerms
     *
     * @return message for error, prevention of deleting given
     *         SupplierDeliveryDay; return null if there is nothing
     */
    private String checkExistsLeadTime(SupplierDelDays sdd) {
        // Stays null when neither kind of terms uses the day. Ordering terms are checked first and
        // take precedence, so price terms are only queried when no ordering terms exist.
        String msg = null;
        boolean exists;
        try {
            // check for SupplierOrderingTerms
            exists = ProxyAppServer.getInstance().getProductMgr()
                .existsSupplierOrderingTermsForDelDay(sdd.getID());
            if (exists) {
                msg = res.getString("msgAlready3") + "\n" +
                    res.getString("msgAlready4");

            } else {
                // check for SupplierPriceTerms
                exists = ProxyAppServer.getInstance().getProductMgr()
                    .existsSupplierPriceTermsForDelDay(sdd.getID());
                if (exists) {
                    msg = res.getString("msgAlready5") + "\n" +
                        res.getString("msgAlready4");
                }
            }
        } catch (ServerArchipelException e) {
            // A server failure is reported here and the method then returns whatever msg holds,
            // null if the first query failed.
            ExceptionHandler.handle(e);
        }
        return msg;
    }

    /**
     * Ask server if some of suppliers is using given SupplierDeliveryDay
     * object
     *
     * @return true if given supplier delivery day object is used by any
     *         of the suppliers, false otherwise
     */
    private boolean existDeliveryTimes(SupplierDelDays sdd) {
        // A server failure is reported and the day is then treated as unused.
        boolean exists = false;
        try {
            exists = ProxyAppServer.getInstance().getProductMgr().existsSupplierForDelDay(sdd);
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
        }
        return exists;
    }

    /**
     * Load some settings which are necessary for further work, test
     * business logic for raised flags and eventualy lower some of them
     */
    protected void loadSpecialSettings() {
        // ========================
        // -- ADVANCED PURCHASING --
        // ========================
        try {
            // The module is looked up for the plant of the current business unit. Any failure
            // leaves the flag false, so the module checks are skipped.
            hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
        } catch (Exception e) {
            ExceptionHandler.handle(e,
                  "Cannot determine if ADVANCEDPURCHASING module is installed");
            hasAdvancedPurchasing = false;
        }

        // force called super
        super.loadSpecialSettings();
    }

    /**
     * Check in a before-delete-action for constraints on the server and if OK, call
     * super; return false otherwise
     *
     * @param obj the object which is going to delete
     * @return return true if it is allowed to delete an acction object, false otherwise
     * @throws Exception when raised problems on server side
      */
    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        // Delete constraints run before the inherited checks; super is reached only when they all
        // pass.
        if (!constraintsOk(true, (SupplierDelDays) obj))
            return false;

        return super.actionsBeforeDelete(obj);
    }

    /**
     * @see JABSTablePanel#getHeaderForPrint()
     */
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // The parent object must be a Supplier. Concatenating with "" turns the supplier number
        // into text.
        Supplier supplier = (Supplier) getParentObject();

        header.add(new ABSPrintGridHeaderRow(
                            res.getString("titleSupplier"),
                            "" + supplier.getSupplierNumber(),
                            supplier.getName()));
            return header;
    }

    /**
     * Create the pop-up dialog for edit of selected TableModel's element
      */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog edits rows of this panel's table model.
        return new SupplierLeadTermsDialog(getAccessLevel(), tableModel);
    }

    /**
     * overrode deleteRecord
      */
    public void deleteRecord(long id) throws Exception {
        // Deletion goes through the customer manager's generic delete for SupplierDelDays.
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, SupplierDelDays.class);
    }

/**
 * Returns initialized table model
  */
    protected IABSTableModel initTableModel() {
        // If this runs during the superclass constructor, field initializers have not run yet and
        // res is still null. The bundle is loaded here in that case.
        if (res == null)
            res = ABSResourceBundle.getBundle("Supplier_Res");

        return new SupplierLeadTimesTableModel();
    }

    /**
     * Set column which are shown on the table
      */
    protected TableColumnModel initTableColumnModel() {

        // A single column, model index 0, 120 pixels wide.
        TableColumnModel tcm = new DefaultTableColumnModel();
        int noOfCollumns = 0;

        tcm.addColumn(new TableColumn(noOfCollumns++, 120));
        return tcm;
    }

    /**
     * Not used; the rows are filled from the parent supplier in populate
      */
    public Collection getCollection(SelectionCriteria conditions) {
        // Always null. Rows are filled by populate from the parent supplier.
        return null;
    }

    /**
     * Override refreshGrid
     */
    public void actionRefreshGrid() {
        // The refresh stops when the before-refresh hook declines.
        if (!actionsBeforeRefresh())
            return;

        // Reloads from the parent supplier instead of querying through getCollection.
        populate((Supplier)getParentObject());

        actionsAfterRefresh();
    }

    /**
     * override Populate
     */
    public void populate(PersistentObject parentObject) {
        Supplier supplier = (Supplier) parentObject;
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;

        // Replaces the whole row data with the supplier's delivery days. The table model must be
        // an ABSPOChildTableModel or the cast above fails.
        poChildTM.setDataArray(supplier.getAllDelDays());

    }


    // ====================================================================== //
    // ========================= SupplierLeadTermsDialog class ========================== //
    // ====================================================================== //

    private class SupplierLeadTermsDialog extends JDataEntryDialog {

        /**
         * Set the accessLevel of the new dialog and fill it with data from
         * table model
         *
         * @param accessLevel the accessLevel which should be set for this
         *        dialog
         * @param myModel model of table, which is parent of this dialog
         * @throws Exception when there is a problem while initializing dialog
          */
        public SupplierLeadTermsDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            // Uses the outer panel's bundle, since the inner dialog has none of its own.
            setTitleForm(SupplierLeadTimesTable.this.res.getString("titleLeadTime"));
        }

        /**
         * Create the Presentation Object for this dialog
          */
        protected JABSPresentationObject createPresentationObject() {
            // Each call returns a new, empty presentation object.
            return new JSupplierLeadTime();
        }
    }
}
