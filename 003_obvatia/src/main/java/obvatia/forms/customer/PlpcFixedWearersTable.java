/*
 * Lists the fixed wearers of one product-list-per-customer entry in a table, under a read-only
 * header that shows that entry's customer, product, size and finishing method. The rows come from
 * the parent object's own list in populate, not from getCollection. The selection listener and
 * openDialogFromExistingRow compare each row's start and end dates with today. Those comparisons
 * decide whether Modify and Delete are enabled and whether the detail dialog opens editable or
 * read-only. Deletes go to the server by id through the customer manager.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.PlpcFixedWearers;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.models.customer.PlpcFixedWearersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PlpcFixedWearersTable extends JABSTablePanel {

    private ABSResourceBundle res;
    private JLabel lblCustomer;
    private JLabel lblProduct;
    private JLabel lblSizeAndFinishingMethod;
    private JABSRedisplayCustomer txtCustomer;
    private JABSRedisplayField txtProduct;
    private JABSRedisplayField txtSize;
    private JABSRedisplayField txtFinishingMethod;

    /**
     * Calls initialize before adding the selection listener. initialize fills the header fields,
     * so those fields must already have been built when the constructor runs.
     */
    public PlpcFixedWearersTable(JProductListPerCustomer parentPresentationObject) {
        super(false, 103, true, false);
        this.res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        setParentPresentationObject(parentPresentationObject);
        setTitle(null);

        initialize();

        getTable().getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        actionSelectionChanged();
                    }
                });
    }

    /**
     * Assumes the table holds at least one row, because row 0 must exist to be selected.
     */
    public void selectFirstLine() {
        table.setRowSelectionInterval(0, 0);
    }

    /**
     * Reacts to every selection change: it refreshes the toolbar and then sets Modify and Delete
     * again from the row's dates.
     */
    private void actionSelectionChanged() {
        // No object is selected
        int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
        if (row < 0) {
            return;
        }

        PlpcFixedWearers prod = (PlpcFixedWearers) getTableModel().getObjectAt(row);
        if (prod == null) {
            return;
        }

        // Runs before the date checks, so the Modify and Delete states set below are the last ones
        // applied.
        refreshToolbar();

        // if both dates are in the past
        if (ABSUtil.compareSQLDates(prod.getStartDate(), new Date(System.currentTimeMillis())) < 0
                && ABSUtil.compareSQLDates(prod.getEndDate(), new Date(System.currentTimeMillis())) < 0) {
            // Example: a start date ten days ago and an end date of yesterday are both earlier
            // than today, so Modify is disabled. If the end date is today or later, Modify stays
            // enabled.
            btnModify.setEnabled(false);
        } else {
            btnModify.setEnabled(true);
        }

        // if both dates are in the future
        if (ABSUtil.compareSQLDates(prod.getStartDate(), new Date(System.currentTimeMillis())) > 0
                && ABSUtil.compareSQLDates(prod.getEndDate(), new Date(System.currentTimeMillis())) > 0) {
            // Delete is enabled only when both dates are strictly after today, because a date
            // equal to today compares as zero. Example: a start of yesterday and an end of next
            // week leaves Delete disabled.
            btnDelete.setEnabled(true);
        } else {
            btnDelete.setEnabled(false);
        }

    }

    /**
     * Does nothing when no parent entry is set. It assumes the parent's product, size definition
     * and finishing method are not null.
     */
    private void initialize() {
        ProductListPerCustomer plpc = (ProductListPerCustomer) getParentObject();

        if (plpc == null) return;

        txtCustomer.setCustomer(plpc.getCustomer());

        // Uses the description in the current language, and falls back to the default description
        // when that translation is missing or empty. The size and finishing method lines below
        // follow the same pattern.
        String productDescription = plpc.getProduct().getDescription(ABSSettings.getCurrentLanguage()) != null ? plpc.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null;
        if (productDescription == null || productDescription.isEmpty()) {
            productDescription = plpc.getProduct().getDescription();
        }
        txtProduct.setText(plpc.getProduct().getCode(), productDescription);

        String sizeDescription = plpc.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()) != null ? plpc.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null;
        if (sizeDescription == null || sizeDescription.isEmpty()) {
            sizeDescription = plpc.getSizeDefinition().getDescription();
        }
        txtSize.setText(plpc.getSizeDefinition().getCode(), sizeDescription);

        String finishingMethodDescription = plpc.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()) != null ? plpc.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null;
        if (finishingMethodDescription == null || finishingMethodDescription.isEmpty()) {
            finishingMethodDescription = plpc.getFinishingMethod().getDescription();
        }
        txtFinishingMethod.setText(plpc.getFinishingMethod().getCode(), finishingMethodDescription);

    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog is given the current access level and this panel's own table model.
        PlpcFixedWearerChangesDetailDialog dlg = new PlpcFixedWearerChangesDetailDialog(getAccessLevel(), this.tableModel);
        return dlg;
    }

    @Override
    protected void openDialog(int mode) throws Exception {
        super.openDialog(mode);
    }

    @Override
    protected void openDialogFromExistingRow(int mode) throws Exception {
        // Shows a warning and stops if no row is selected or the model is empty.
        int row = table.getSelectedRow();
        if ((row < 0) || (tableModel.getRowCount() <= 0)) {
            JOptionPane.showMessageDialog(this, res.getString("msgThere_is_no_row"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        cancelEditing();

        // Selects the row again if cancelEditing changed the selection, so that the dialog opens
        // on the row the user picked.
        if (table.getSelectedRow() != row)
        {
            table.setRowSelectionInterval(row, row);
        }
        int modelRow = table.convertViewRowToModelRow(row);
        if (modelRow == -1) {
            return;
        }

        PlpcFixedWearers pfw = (PlpcFixedWearers) getTableModel().getObjectAt(modelRow);

        // When activeMode is false, the dialog opens read-only. Modes 1 and 6 always open
        // read-only, whatever the dates are.
        boolean activeMode = true;
        if (mode == 1 || mode == 6) {
            activeMode = false;
        }

        // Mode 2 follows the same rule as the Modify button: it is read-only when both dates are
        // in the past.
        if (mode == 2 && ABSUtil.compareSQLDates(pfw.getStartDate(), new Date(System.currentTimeMillis())) < 0
                && ABSUtil.compareSQLDates(pfw.getEndDate(), new Date(System.currentTimeMillis())) < 0) {
            activeMode = false;
        }

        // Mode 5 is read-only when either the start date or the end date is today or earlier.
        if (mode == 5 && (ABSUtil.compareSQLDates(pfw.getStartDate(), new Date(System.currentTimeMillis())) <= 0
                || ABSUtil.compareSQLDates(pfw.getEndDate(), new Date(System.currentTimeMillis())) <= 0)) {
            activeMode = false;
        }

        // The mode is passed on unchanged, along with the editable flag decided above.
        openDialogReadOnly(activeMode, mode);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new PlpcFixedWearersTableModel();
    }

    @Override
    public void actionRefreshGrid() {
        // Stops the refresh entirely when actionsBeforeRefresh returns false, so neither populate
        // nor actionsAfterRefresh runs.
        if (!actionsBeforeRefresh()) {
            return;
        }
        populate();
        actionsAfterRefresh();
    }

    @Override
    public void populate() {
        ProductListPerCustomer plpc = (ProductListPerCustomer) getParentObject();
        ArrayList<PlpcFixedWearers> pfw = plpc.getAllPlpcFixedWearers();
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        if (pfw != null) {
            poChildTM.setDataArray(pfw);
        }

    }

    @Override
    public Collection<PlpcFixedWearers> getCollection(SelectionCriteria conditions) throws Exception {
        return null;
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        // Deletes the record by id, with PlpcFixedWearers as the type.
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, PlpcFixedWearers.class);
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Six columns map to model indexes 0 to 5. The first column is 200 pixels wide and the
        // others are 150.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 200));
        tcm.addColumn(new TableColumn(1, 150));
        tcm.addColumn(new TableColumn(2, 150));
        tcm.addColumn(new TableColumn(3, 150));
        tcm.addColumn(new TableColumn(4, 150));
        tcm.addColumn(new TableColumn(5, 150));
        return tcm;
    }

    @Override
    protected void createHeaderPanel() {
        // Loads the bundle here as well, so the labels do not depend on the field having already
        // been set.
        res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        int row = 1;
        ABSGridBagPanel containerPanel = new ABSGridBagPanel();

        headerPanel = new JPanel(new BorderLayout());

        lblCustomer = new JLabel(res.getString("lblCustomer"));
        txtCustomer = new JABSRedisplayCustomer();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblProduct = new JLabel(res.getString("lblProduct_Text2"));
        txtProduct = new JABSRedisplayField();
        txtProduct.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblSizeAndFinishingMethod = new JLabel(res.getString("lblSizeFinishingMehtod"));
        txtSize = new JABSRedisplayField();
        txtSize.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtFinishingMethod = new JABSRedisplayField();
        txtFinishingMethod.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        containerPanel.addComponent(lblCustomer, row, 1, 1, 1);
        // The post-increment moves row from 1 to 2 after the customer field is placed, so the
        // product label starts on the next line.
        containerPanel.addComponent(txtCustomer, row++, 2, 4, 1);

        containerPanel.addComponent(lblProduct, row, 1, 1, 1);
        containerPanel.addComponent(txtProduct, row++, 2, 4, 1);

        containerPanel.addComponent(lblSizeAndFinishingMethod, row, 1, 1, 1);
        // Size and finishing method share row 3. Size takes columns 2 to 3 and finishing method
        // takes columns 4 to 5, so together they match the four-column width of the fields above.
        containerPanel.addComponent(txtSize, row, 2, 2, 1);
        containerPanel.addComponent(txtFinishingMethod, row++, 4, 2, 1);

        headerPanel.add(containerPanel, BorderLayout.WEST);
    }

}
