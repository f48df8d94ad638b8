/*
 * Builds the work order search dialog, whose filter controls cover business unit, date, customer,
 * customer reference and completion status, and turns their state into SelectionCriteria for the
 * search. initialiseInputControls loads the resource bundle and creates every control; the other
 * methods and the inner option models read the fields it sets, so it has to run first.
 * MyItemListener enables or clears dependent inputs to match their check boxes, and it enables
 * Find only when at least one filter box and one status box are ticked. checkAllFields rejects a
 * ticked filter that has no value before a search runs.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockRoom;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JABSWorkOrderSearchDialog extends JABSExclusiveSearchDialog implements ListSelectionListener {

    /**
     * Loaded in initialiseInputControls rather than at declaration; the inner option models read
     * it in their constructors, so they can only be built after that.
     */
    transient private ABSResourceBundle res;
    private JLabel lblBusinessUnit;
    protected ABSRBBtnGroup rbBUFilter;
    private JABSCheckBox cbByDate;
    private ABSRBBtnGroup rbOnFrom;
    private JABSOptionsComboBox cmbDateType;
    private JABSDateField dfDate;
    private JABSCheckBox cbByCustomer;
    private JABSCustomerSearchField srfCustomer;
    private JABSCheckBox cbByCustomerRef;
    private JLabel lblContains;
    private JABSStringTextField txtCustomerRef;
    private JLabel lblStatus;
    private JABSCheckBox cbNotCompleted;
    private JABSCheckBox cbCompleted;
    /**
     * Set from the CENTRALSTOCK module check; when false, the customer search is limited through
     * setFilterForProcessedOrDefaultBU.
     */
    private boolean hasCentralStock;

    public JABSWorkOrderSearchDialog(JABSSearchField searchField) {
        this(searchField, null);
    }

    public JABSWorkOrderSearchDialog(JABSSearchField searchField, JFrame jFrame) {
        super(searchField, jFrame);
    }

    @Override
    public SelectionCriteria createSelectionCriteria() {
        SelectionCriteria sc = null;

        // Lägg till filter från kriteriewt som anroparen har angett
        if (searchField.getAdditionalSelectionCriteria() != null) {
            sc = (SelectionCriteria) searchField.getAdditionalSelectionCriteria().makeCopy();
        }

        // A fresh criteria object is used when the search field supplies no additional criteria.
        if (sc == null) {
            sc = new SelectionCriteria();
        }

        // Each business-unit radio value picks a different property, all compared with the current
        // business unit's ID; a value outside 1 to 3 adds no business-unit condition. When the
        // current unit manages no stockroom, initialiseInputControls forces value 2.
        switch (rbBUFilter.getSelectedValue()) {
            case 1:
                sc.addCondition(
                        "filterForStockroomManagedByBU",
                        1,
                        ABSSettings.getCurrentBusinessUnit().getID(),
                        9);
                break;
            case 2:
                sc.addCondition(
                        "businessUnit",
                        1,
                        ABSSettings.getCurrentBusinessUnit().getID(),
                        9);
                break;
            case 3:
                sc.addCondition(
                        "filterForBUorStockroomManagedByBU",
                        1,
                        ABSSettings.getCurrentBusinessUnit().getID(),
                        9);
                break;
            default:
        }

        // Shared by the date and status conditions: the date keeps 1 unless From is chosen, and
        // the status block sets its own value.
        int relationalOperator = 1;

        if (cbByDate.isSelected()) {
            String columnProperty;
            // The combo's zero-based index, not its option value, selects the property name from
            // the search field, so the first date type is passed as 0.
            columnProperty = ((JABSExclusiveSearchField) searchField).getPropertyNameForListIndex(cmbDateType.getSelectedIndex());

            // Radio value 2 (the lblFrom option) switches the operator code from 1 to 4.
            if (rbOnFrom.getSelectedValue() == 2) {
                relationalOperator = 4;
            }
            sc.addCondition(columnProperty, relationalOperator, dfDate.getSQLDate(), 9);
        }

        // Read regardless of cbByCustomer; unticking that box clears the field through
        // MyItemListener, so no customer condition remains. An ID of -1 also skips the condition.
        Customer customer = (Customer) srfCustomer.getPersistentObject();
        if (customer != null && customer.getID() != -1) {
            sc.addCondition("customer_link_id",
                    1,
                    customer.getID(),
                    9);
        }

        // Text is passed as entered with operator code 12; checkAllFields has already rejected
        // blank text while this box is ticked.
        if (cbByCustomerRef.isSelected()) {
            sc.addCondition("referenceNumber",
                    12,
                    txtCustomerRef.getText(),
                    9);
        }

        // Exclusive OR: a status condition is added only when exactly one box is ticked. Completed
        // alone gives operator 1, Not Completed alone gives 2, and both or neither add nothing.
        if (cbCompleted.isSelected() ^ cbNotCompleted.isSelected()) {
            if (cbCompleted.isSelected()) {
                relationalOperator = 1;
            } else {
                relationalOperator = 2;
            }

            sc.addCondition("code", relationalOperator, Integer.valueOf("30"), 9);
        }

        return sc;
    }

    @Override
    protected void updateSortCriterias() {
    }

    @Override
    protected void configureTable() {
        // Adds the single default sort criterion, on column 0.
        tblSearchResults.addSortCriteria(0, true, false);
    }

    @Override
    public void initialiseInputControls() {

        res = ABSResourceBundle.getBundle("WorkOrder_Res");

        // Starts false, so a failed module check below leaves the customer field filtered by
        // business unit.
        hasCentralStock = false;

        try {
            hasCentralStock = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");

        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        lblBusinessUnit = new JLabel(res.getString("lblBusinessUnitFilter"));
        // Option value 1 is preselected; it is replaced by 2 at the end if no stockroom is found.
        rbBUFilter = new BUFilterRBBtnGroupModel().createABSRBBtnGroup();
        rbBUFilter.setSelectedValue(1);
        cbByDate = new JABSCheckBox();
        cbByDate.setText(res.getString("cbByDate_Text"));
        cbByDate.addItemListener(new MyItemListener());

        rbOnFrom = new RelOpRBBtnGroupModel().createABSRBBtnGroup();
        rbOnFrom.setSelectedValue(1);

        cmbDateType = new DateTypeRBBtnGroupModel().createComboBox();
        cmbDateType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        dfDate = new JABSDateField();

        cbByCustomer = new JABSCheckBox(res.getString("lblCustomer"));
        cbByCustomer.addItemListener(new MyItemListener());
        srfCustomer = new JABSCustomerSearchField();
        if (!hasCentralStock) {
            srfCustomer.setFilterForProcessedOrDefaultBU(true);
        }

        cbByCustomerRef = new JABSCheckBox(res.getString("lblCustomerRef"));
        cbByCustomerRef.addItemListener(new MyItemListener());
        txtCustomerRef = new JABSStringTextField();
        txtCustomerRef.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblContains = new JLabel("(" + res.getString("lblContains") + ")");

        lblStatus = new JLabel(res.getString("lblStatus"));
        cbNotCompleted = new JABSCheckBox(res.getString("cbNot_Completed"));
        cbCompleted = new JABSCheckBox(res.getString("cbCompleted"));
        cbNotCompleted.addItemListener(new MyItemListener());
        cbCompleted.addItemListener(new MyItemListener());


        // Listeners are attached before these defaults, so these selection changes pass through
        // MyItemListener and set the related controls and the Find button.
        cbByDate.setSelected(false);
        cbByCustomer.setSelected(true);
        cbByCustomerRef.setSelected(false);
        cbNotCompleted.setSelected(true);
        cbByCustomer.requestFocus();

        // The search field decides whether the user may change the status boxes; the default Not
        // Completed tick stays either way.
        cbNotCompleted.setEnabled(((JABSWorkOrderSearchField) searchField).isEnableCheckBoxes());
        cbCompleted.setEnabled(((JABSWorkOrderSearchField) searchField).isEnableCheckBoxes());

        // if fixedCustomer is not null, then initilise the field with this object and disable this control to avoid changes
        if (((JABSWorkOrderSearchField) searchField).getFixedCustomer() != null) {
            srfCustomer.setPersistentObject(((JABSWorkOrderSearchField) searchField).getFixedCustomer());
            srfCustomer.setEnabled(false);

        }

        // Looks up stockrooms managed by the current business unit to decide whether the
        // business-unit radio group is usable.
        SelectionCriteria sc = new SelectionCriteria();
        // Selektera Stockrooms
        sc.addCondition(
                "managedBU",
                1,
                ABSSettings.getCurrentBusinessUnit().getID(),
                9);
        ArrayList dataArray = null;
        try {
            dataArray = ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll(sc, StockRoom.class);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // "Filter for..."-kontrollgruppen aktiveras endast om det finns minst
        // en lagerplats för den angivna affärsenheten
        if (dataArray == null || dataArray.isEmpty()) {
            // A failed query counts the same as an empty result, leaving only the created-by-BU
            // filter.
            rbBUFilter.setEnabled(false);
            rbBUFilter.setSelectedValue(2);
        }

    }

    @Override
    public void paint_searchDialog() {
        // Controls that share the first coordinate form one line: business-unit filter, then date
        // and status, then customer, then customer reference; the find/stop panel sits beside the
        // customer line.
        myPanel.addComponent(lblBusinessUnit, 1, 1);

        JPanel buFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buFilterPanel.add(rbBUFilter.getRBButton(1));
        buFilterPanel.add(rbBUFilter.getRBButton(2));
        buFilterPanel.add(rbBUFilter.getRBButton(3));
        myPanel.addComponent(buFilterPanel, 1, 2, 5, 1,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

        myPanel.addComponent(cbByDate, 2, 1);

        myPanel.addComponent(rbOnFrom.getRBButton(1), 2, 2);
        myPanel.addComponent(rbOnFrom.getRBButton(2), 2, 3);
        myPanel.addComponent(cmbDateType, 2, 4);
        myPanel.addComponent(dfDate, 2, 5);

        myPanel.addComponent(lblStatus, 2, 6);
        myPanel.addComponent(cbNotCompleted, 2, 7);
        myPanel.addComponent(cbCompleted, 2, 8);

        myPanel.addComponent(cbByCustomer, 3, 1);
        myPanel.addComponent(srfCustomer, 3, 2, 4, 1,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

        myPanel.addComponent(cbByCustomerRef, 4, 1);
        JPanel smallPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 5));
        smallPanel.add(txtCustomerRef);
        smallPanel.add(lblContains);
        myPanel.addComponent(smallPanel, 4, 2, 3, 1,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0));

        myPanel.addComponent(find_stop_Panel, 3, 6, 3, 3,
                GridBagConstraints.EAST, GridBagConstraints.NONE);

    }

    @Override
    public Dimension getSelectionListDimension(DefaultListModel model) {
        // Height grows by 20 pixels per entry at a fixed width of 150: five entries give 150 by
        // 100, and an empty model gives height 0.
        int listSize = model.getSize();
        return new Dimension(150, 20 * listSize);
    }

    @Override
    public void initialiseOutputControls() {
        // The preferred size is set before the superclass builds the output controls.
        jScrollPane1.setPreferredSize(new Dimension(600, 200));

        super.initialiseOutputControls();

        btnStop.setRequestFocusEnabled(false);

    }

    @Override
    public boolean checkAllFields() {
        // Checks run in the order date, customer, customer reference and stop at the first
        // failure, which focuses the field, shows its message and returns false.
        if (cbByDate.isSelected() && dfDate.getSQLDate() == null) {
            // åter till fältet om något fel finns
            dfDate.requestFocus();
            JOptionPane.showMessageDialog(this,
                    res.getString("msgDate_should_be"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            dfDate.requestFocus();
            return false;
        }

        if (cbByCustomer.isSelected() && srfCustomer.getPersistentObject() == null) {
            // åter till fältet om något fel finns
            srfCustomer.requestFocus();
            JOptionPane.showMessageDialog(this,
                    res.getString("msgCustomer_should_be"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            srfCustomer.requestFocus();
            return false;
        }
        // Whitespace-only text counts as empty.
        if (cbByCustomerRef.isSelected() && (txtCustomerRef.getText() == null || txtCustomerRef.getText().trim().equals(""))) {
            // åter till fältet om något fel finns
            txtCustomerRef.requestFocus();
            JOptionPane.showMessageDialog(this,
                    res.getString("msgCustomerRef_should_be"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            txtCustomerRef.requestFocus();
            return false;
        }
        return true;
    }


    /**
     *
     * <b>Description</b> This private class is for the date type.<br>
     *
     */
    private class DateTypeRBBtnGroupModel extends ABSRBBtnGroupModel {

        public DateTypeRBBtnGroupModel() {
            super();
            // Option values run 1 to 5, but createSelectionCriteria uses the combo's index 0 to 4,
            // so the order here must match the search field's property mapping.
            optionValues = new int[5];
            optionText = new String[5];

            optionValues[0] = 1;
            optionText[0] = res.getString("lblRequest_Date");
            optionValues[1] = 2;
            optionText[1] = res.getString("lblEntry_Date");
            optionValues[2] = 3;
            optionText[2] = res.getString("lblNeeded_Date");
            optionValues[3] = 4;
            optionText[3] = res.getString("lblExpected_Completion");
            optionValues[4] = 5;
            optionText[4] = res.getString("lblCompletion_Date");
        }
    }

    /**
     *
     * <b>Description</b> This private class is for the relational operator.<br>
     *
     */
    private class RelOpRBBtnGroupModel extends ABSRBBtnGroupModel {

        public RelOpRBBtnGroupModel() {
            super();
            // Value 1 keeps operator code 1; value 2 makes createSelectionCriteria use 4.
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 1;
            optionText[0] = res.getString("lblOn");
            optionValues[1] = 2;
            optionText[1] = res.getString("lblFrom");
        }
    }

    /**
     *
     * <b>Description</b> This private class is for the business unit filter.<br>
     *
     */
    private class BUFilterRBBtnGroupModel extends ABSRBBtnGroupModel {

        public BUFilterRBBtnGroupModel() {
            super();
            // Values 1 to 3 match the cases in createSelectionCriteria; disabling the group forces
            // value 2.
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("lblProcessedByBU");
            optionValues[1] = 2;
            optionText[1] = res.getString("lblCreatedByBU");
            optionValues[2] = 3;
            optionText[2] = res.getString("lblBoth");
        }
    }

    /**
     * A separate instance is registered on each check box; each call handles whichever box fired,
     * then recomputes the Find button from all five boxes.
     */
    private class MyItemListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent ie) {
            if (ie.getSource().equals(cbByDate)) {
                boolean enableDateControls = cbByDate.isSelected();

                rbOnFrom.getRBButton(1).setEnabled(enableDateControls);
                rbOnFrom.getRBButton(2).setEnabled(enableDateControls);

                dfDate.setEnabled(enableDateControls);
                cmbDateType.setEnabled(enableDateControls);
            }
            if (ie.getSource().equals(cbByCustomer)) {
                // Unticking clears the chosen customer, so createSelectionCriteria, which reads
                // the field directly, adds no customer condition.
                if (!cbByCustomer.isSelected()) {
                    srfCustomer.setPersistentObject(null);
                }

                srfCustomer.setEnabled(cbByCustomer.isSelected());
            }
            if (ie.getSource().equals(cbByCustomerRef)) {
                if (!cbByCustomerRef.isSelected()) {
                    txtCustomerRef.setText("");
                }
                txtCustomerRef.setEnabled(cbByCustomerRef.isSelected());
            }

            // Find needs at least one of date, customer or reference ticked and at least one
            // status box. Example: only Completed ticked with no filter box leaves the button
            // disabled.
            if ((cbByDate.isSelected() || cbByCustomer.isSelected() || cbByCustomerRef.isSelected()) && (cbNotCompleted.isSelected() || cbCompleted.isSelected())) {
                btnFind.setEnabled(true);
            } else {
                btnFind.setEnabled(false);
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {

        // Ignores intermediate events while a selection is still changing.
        if (e.getValueIsAdjusting()) {
            return;
        }

        // Without a date filter, the fading label is reset to the search field's text and the
        // superclass handling is skipped.
        if (!cbByDate.isSelected()) {
            lblFadding.setText(searchField.getFaddingLabelText());
            return;
        }

        super.valueChanged(e);
    }

    @Override
    public void close_Dialog(int flag) {
        // The customer field's own dialog is closed before this dialog closes.
        srfCustomer.closeDialog();
        super.close_Dialog(flag);
    }

    @Override
    public ArrayList enlargeCollectionToFitModel(ArrayList dataArray) {
        // Returns the given list itself, unchanged.
        return dataArray;


    }
}
