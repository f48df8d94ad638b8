/*
 * Shows the discount lines of the parent GeneralDiscountList, taken from the parent object rather
 * than the server and written back to it after each populate. Ratification rules apply only when
 * the plant has the PRICERATIFICATION module and the current user's ratification authorization is
 * nonzero. In that case these rules limit which toolbar actions and dialog modes are open.
 * refreshToolbar, the selection listener and openDialog each check this gate, then branch on
 * authorization 1, 2 or 3, on access level and on the selected discount's start date compared with
 * today.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GenericDiscount;
import obvatia.models.customer.GeneralPSFMDiscountTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class GeneralDiscountTable extends JABSTablePanel {

    ABSResourceBundle res;
    protected JCheckBox cbOnlyShowActive;
    /**
     * True only when the module lookup succeeds and reports the module; any exception leaves it
     * false, which turns off every ratification rule in this class.
     */
    private boolean hasPriceRatification;

    public GeneralDiscountTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 111);
        setTitle(res.getString("titleProducts"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
        setDisplayCounterInStatusBar(false);
        initialize();
    }

    private void initialize() {
        try {
            hasPriceRatification = ProxyAppServer.getInstance()
                    .hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");
        } catch (Exception ex) {
            hasPriceRatification = false;
        }
        // The selection listener is registered only when the ratification gate passes; otherwise
        // no listener is added here.
        if (!(hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0)) {
            return;
        }

        getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                actionSelectionChanged();
            }
        });
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // Returns null because populate fills the model from the parent object, not from a server
        // query.
        return null;
    }

    @Override
    public void actionRefreshGrid() {
        // Skips the reload when actionsBeforeRefresh returns false, and calls actionsAfterRefresh
        // only after a reload.
        if (!actionsBeforeRefresh()) {
            return;
        }

        populate();

        actionsAfterRefresh();
    }

    @Override
    public void populate() {
        GeneralDiscountList gpl = (GeneralDiscountList) getParentObject();
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        // Loads the parent's lines into the child model, then gives the parent the model's data
        // array, so later reads from the parent see the grid's rows.
        poChildTM.populate(gpl.getDiscountLines());
        gpl.setDiscountLines(poChildTM.getDataArray());
    }

    @Override
    protected void createAddToolPanel() {
        res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
        addToolPanel = new JPanel();
        cbOnlyShowActive = new JCheckBox(res.getString("cbShow_Active_Only"));
        cbOnlyShowActive.addItemListener(new MyItemListener());
        addToolPanel.add(cbOnlyShowActive);
    }

    private class MyItemListener implements ItemListener {

        public void itemStateChanged(ItemEvent ie) {
            ((ABSPOActiveChildTableModel) tableModel).setShowOnlyActive(cbOnlyShowActive.isSelected());
            populate();
        }
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new GeneralPSFMDiscountTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model columns 2 and 4 are not shown; column 1 is the wide one at 209.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 209));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(5, 75));
        tcm.addColumn(new TableColumn(6, 75));
        tcm.addColumn(new TableColumn(7, 75));
        return tcm;
    }

    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        GeneralDiscountList gpl = (GeneralDiscountList) getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("titleGeneral_Discount"),
                gpl.getCode(), gpl.getDescription()));
        return header;
    }

    public void actionSelectionChanged() {
        if (!(hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0)) {
            return;
        }

        // Access level 0 counts as full access for the Modify and Delete rules below.
        boolean fullAccess = getParentPresentationObject().getAccessLevel() == 0;
        int ratification = currentUser.getRatificationAuthorization();
        Date today = new Date(System.currentTimeMillis());
        int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
        boolean gridFilled = tableModel.getRowCount() != 0;

        // Authorization 2 enables Modify whenever the grid has rows and never Delete; this runs
        // before the null check, so it holds even when no discount is found at the selected row.
        if (ratification == 2) {
            adjustToolbarButtons(true);
            btnModify.setEnabled(gridFilled);
            btnDelete.setEnabled(false);
        }

        GenericDiscount discount = (GenericDiscount)getTableModel().getObjectAt(row);
        if (discount == null) {
            return;
        }

        // When compareSQLDates(start date, today) is zero or more, Modify and Delete need full
        // access and a filled grid; otherwise Modify follows the grid alone and Delete stays off.
        // Example: access level 2 with a result of zero disables both buttons.
        if (ratification == 1 || ratification == 3) {
            if (ABSUtil.compareSQLDates(discount.getStartDate(), today) >= 0) {
                adjustToolbarButtons(false);
                btnModify.setEnabled(fullAccess && gridFilled);
                btnDelete.setEnabled(fullAccess && gridFilled);
            } else {
                adjustToolbarButtons(true);
                btnModify.setEnabled(gridFilled);
                btnDelete.setEnabled(false);
            }
        }
    }

    @Override
    protected void refreshToolbar() {
        // Returns early until a parent is set, because the ratification rules read the parent's
        // access level.
        if (getParentPresentationObject() == null) {
            return;
        }
        super.refreshToolbar();

        if (!(hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0)) {
            return;
        }

        // Add and Duplicate are open only for authorization 1 or 3 with full access; 2 and any
        // other value disable them. The selection rules then run again so Modify and Delete match
        // the current row.
        Runnable run = new Runnable() {
            public void run() {
                boolean fullAccess = getParentPresentationObject().getAccessLevel() == 0;
                int ratification = currentUser.getRatificationAuthorization();

                if (ratification == 1 || ratification == 3) {
                    btnAdd.setEnabled(fullAccess);
                    btnDuplicate.setEnabled(fullAccess);
                } else {
                    btnAdd.setEnabled(false);
                    btnDuplicate.setEnabled(false);
                }
                actionSelectionChanged();
            }
        };

        // Runs at once on the event dispatch thread, otherwise queues the update there, since
        // Swing components must be changed on that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            run.run();
        } else {
            SwingUtilities.invokeLater(run);
        }
    }

    @Override
    protected void openDialog(int mode) throws Exception {
        if (!(hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0)) {
            super.openDialog(mode);
            return;
        }

        Date today = new Date(System.currentTimeMillis());
        int ratification = currentUser.getRatificationAuthorization();
        int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());

        // Modes 1, 6 and 4 open the normal dialog without reading the selected row; every other
        // mode goes through openDialogReadOnly.
        if (mode == 1 || mode == 6 || mode == 4) {
            super.openDialog(mode);
        } else {
            GenericDiscount discount = (GenericDiscount)getTableModel().getObjectAt(row);

            if (ratification == 1 || ratification == 3) {
                // The flag is the date comparison result for authorization 1 or 3, and false for
                // any other authorization.
                openDialogReadOnly(ABSUtil.compareSQLDates(discount.getStartDate(), today) >= 0, mode);
            } else {
                openDialogReadOnly(false, mode);
            }

        }
    }
}
