/*
 * Shows delivery scans in a fixed column layout and, when scanning by route, adds a header where
 * the user chooses between all scans and scans up to a chosen date. createHeaderPanel builds a
 * two-option radio group and a date field. The radio group's change listener and the date listener
 * both call fireSelectionChanged, and getSelectedDate turns the current choice into a date or
 * null. The inherited toolbar loses its completeness and address-sticker buttons, whose actions,
 * like record deletion, do nothing here.
 */
package obvatia.forms.scan;

import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AllDeliveryScanTable extends GarmentDeliveryNoteAbstractTable {

    /**
     * Loaded in createHeaderPanel before AllRBBtnGroup is built, because that group's constructor
     * reads its option labels from it.
     */
    private transient ABSResourceBundle res;
    private ABSRBBtnGroup rbAll;
    private JABSDateField txtRouteDate;

    public AllDeliveryScanTable(final JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, 1/* TABLE_SHOW_MODE_TABLE_ONLY */, false, 98);
    }

    @Override
    protected void createHeaderPanel() {
        // Cleared first, so a table not scanned by route ends with no header panel, and rbAll and
        // txtRouteDate stay unset.
        headerPanel = null;
        if (!isScanByRoute()) {
            return;
        }
        res = ABSResourceBundle.getBundle("GarmentDeliveryNote_Res");

        rbAll = new AllRBBtnGroup().createABSRBBtnGroup();
        // Option 2 is chosen before the listener is attached, so this initial selection does not
        // run AllChangeListener.
        rbAll.setSelectedValue(2);
        rbAll.addPropertyChangeListener(new AllChangeListener());

        txtRouteDate = new JABSDateField();
        txtRouteDate.addDateChangeListener(new DateChangeListener() {
            @Override
            public void dateChanged(final DateChangeEvent event) {
                // Date edits refresh the selection only in "until date" mode; in mode 1 the field
                // is disabled and cleared.
                if (rbAll.getSelectedValue() == 2) {
                    fireSelectionChanged();
                }
            }


        });

        headerPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        headerPanel.add(rbAll.getRBButton(1));
        headerPanel.add(rbAll.getRBButton(2));
        headerPanel.add(txtRouteDate);
    }

    @Override
    protected Date getSelectedDate() {
        Date untilRouteDate = null;
        // The isScanByRoute test comes first, so rbAll, which exists only in route mode, is never
        // read while null; the result is null for option 1 or non-route scans.
        if (isScanByRoute() && rbAll.getSelectedValue() == 2) {
            untilRouteDate = txtRouteDate.getSQLDate();
        }
        return untilRouteDate;
    }

    /** {@inheritDoc} */
    @Override
    public void deleteRecord(final long id) throws Exception {
        // no implementation
    }

    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        ArrayList<JABSButton> list = super.getButtonsToolBarSpecial();

        // Drops the completeness and address-sticker buttons, whose action methods below are
        // empty.
        if (list.contains(btnCompleteness)) {
            list.remove(btnCompleteness);
        }

        if (list.contains(btnPrintAddressSticker)) {
            list.remove(btnPrintAddressSticker);
        }

        return list;
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Model indices are not in order: 22 and 23 follow column 2, and 15 to 21 and 24 get no
        // TableColumn here.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 50));
        tcm.addColumn(new TableColumn(1, 110));
        tcm.addColumn(new TableColumn(2, 50));
        tcm.addColumn(new TableColumn(22, 110));
        tcm.addColumn(new TableColumn(23, 110));
        tcm.addColumn(new TableColumn(3, 50));
        tcm.addColumn(new TableColumn(4, 110));
        tcm.addColumn(new TableColumn(5, 50));
        tcm.addColumn(new TableColumn(6, 110));
        tcm.addColumn(new TableColumn(7, 50));
        tcm.addColumn(new TableColumn(8, 110));
        tcm.addColumn(new TableColumn(9, 110));
        tcm.addColumn(new TableColumn(10, 50));
        tcm.addColumn(new TableColumn(11, 50));
        tcm.addColumn(new TableColumn(12, 50));
        tcm.addColumn(new TableColumn(13, 50));
        tcm.addColumn(new TableColumn(14, 50));
        return tcm;
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        // the first three columns only make sense when scanning by route
        if (columnIndex == 0 || columnIndex == 1 || columnIndex == 2) {
            return isScanByRoute();
        }
        // Column 20 shows when hasOutScanNoDelivery or isCustomerEUT holds, column 21 only when
        // isCustomerEUT holds; 15 to 19 and 24 are always hidden, and the rest use the base rule.
        if (columnIndex == 20) {
            return hasOutScanNoDelivery() || isCustomerEUT();
        }
        if (columnIndex == 21) {
            return isCustomerEUT();
        }
        if (columnIndex == 24 || (columnIndex >= 15 && columnIndex <= 19)) {
            return false;
        }
        return super.isColumnSuposeToShow(columnIndex);
    }


    /** {@inheritDoc} */
    @Override
    protected void actionPrintAdressSticker() {
    }

    @Override
    protected void actionCompletenessCheck() {
    }

    private class AllRBBtnGroup extends ABSRBBtnGroupModel {

        AllRBBtnGroup() {
            super();
            super.optionValues = new int[2];
            super.optionText = new String[2];

            // Option values 1 and 2 are the values that getSelectedValue returns and that the rest
            // of the class tests.
            super.optionValues[0] = 1;
            super.optionText[0] = AllDeliveryScanTable.this.res.getString("lblAll");

            super.optionValues[1] = 2;
            super.optionText[1] = AllDeliveryScanTable.this.res.getString("All_UntilDate");

        }

    }

    private class AllChangeListener implements java.beans.PropertyChangeListener {

        @Override
        public void propertyChange(final java.beans.PropertyChangeEvent evt) {
            // Option 1 disables and clears the date, and option 2 enables it and resets it to
            // today; either way the selection is refreshed once afterwards.
            if (rbAll.getSelectedValue() == 1) {
                txtRouteDate.setEnabled(false);
                txtRouteDate.setDate(null);
            } else {
                txtRouteDate.setEnabled(true);
                txtRouteDate.setDate(new java.sql.Date(System.currentTimeMillis()));
            }
            fireSelectionChanged();
        }

    }
}
