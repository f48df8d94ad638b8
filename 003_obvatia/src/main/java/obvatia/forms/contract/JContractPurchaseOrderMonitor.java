/*
 * Builds a search screen that lists purchase orders under contracts. The screen has filter fields
 * with "all" checkboxes on the left, a load button and three reminder spin filters on the right,
 * and a results table below. jbInit calls initialize to create and wire every component, then lays
 * them out. Listeners pair each filter field with its checkbox, so entering a value unticks the
 * box and ticking the box clears the value. Pressing load runs refreshTable, which turns the
 * filled fields into conditions on a SelectionCriteria taken from the table, then hands it back to
 * the table's populate.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.JABSContractSearchField;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.customer.ContractPurchaseOrdersMonitorTableModel;
import obvatia.models.customer.CustomerTableModel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;

/**
 * Screen wiring and query building live together: the fields are read directly by refreshTable, so
 * renaming or removing a field means updating both initialize and refreshTable.
 */
public class JContractPurchaseOrderMonitor extends JABSPresentationObject {
    /**
     * Loaded at the start of initialize; every label, checkbox and button text below is looked up
     * by key in it, so it must be set before any other component is built.
     */
    private ABSResourceBundle res;

    private JABSLabel lblContractCode;
    private JABSContractSearchField srfcontractCode;
    private JABSCheckBox cbAllContractCode;

    private JABSLabel lblContractDescription;
    private JABSTextField txtcontractDescription;
    /**
     * The option chosen in each of these search-option combos is passed as the second argument of
     * the matching condition in refreshTable, next to the text it applies to.
     */
    private JABSOptionsComboBox cmbSearchOptionContractDescription;
    private JABSCheckBox cbAllContractDescription;

    private JABSLabel lblCustomer;
    private JABSCustomerSearchField srfCustomer;
    private JABSCheckBox cbAllCustomer;
    private JABSLabel lblCustomerName;
    private JABSTextField txtCustomerName;
    private JABSCheckBox cbAllCustomerName;
    private JABSOptionsComboBox cmbSearchOptionCustomerName;

    private JABSOptionsComboBox	cmbSearchOptionPurchaseOrderNumber;
    private JABSLabel lblPurchaseOrderNumber;
    private JABSTextField txtPurchaseOrderNumber;
    private JABSCheckBox cbAllPurchaseOrderNumber;
    private JABSLabel lblPurchaseOrderValue;
    /**
     * Lower and upper bound of the value filter; refreshTable uses them only as a pair, and only
     * when both are above zero.
     */
    private JABSRealTextField fromValue;
    private JABSRealTextField toValue;
    private JABSCheckBox cbAllPurchaseOrderValue;

    private JABSTextField txtOthers;
    private JABSCheckBox cbAllOthers;

    /**
     * Chooses which filter txtOthers applies to: in refreshTable index 0 maps to FILTER_ON_CHAIN,
     * 1 to FILTER_ON_CONTRACTTYPE and 2 to FILTER_ON_EXTERNAL_OWNER.
     */
    private JABSComboBox cmbOthers;
    private JABSOptionsComboBox cmbSearchOptionOthers;

    private JABSButton btnLoad;
    /**
     * Each of these three checkboxes enables one spin field below through setDependentOnCb; a spin
     * value above zero becomes a condition in refreshTable.
     */
    private JABSCheckBox cbEstimatedWeeks;
    private JABSCheckBox cbPercenatgeRemaining;
    private JABSLabel lblPercentage;

    private JABSCheckBox cbExpiresInLess;
    private JABSSpinField spEstimatedWeeks;
    private JABSSpinField spPercentage;
    private JABSSpinField spExpireWeeks;

    /**
     * Supplies the base SelectionCriteria in refreshTable and shows the rows that populate
     * returns; it is created last in initialize and added to the centre by jbInit.
     */
    private ContractPurchaseOrdersMonitorTable contractPurchaseOrdersMonitorTable;

    private JABSLabel lblWeeks1;
    private JABSLabel lblWeeks2;
    private JABSLabel lblFrom;
    private JABSLabel lblTo;

    /**
     * Called only from jbInit, before any layout, so every field is non-null by the time it is
     * added to a panel; the dependency helpers are called here, so each listener is registered
     * once.
     */
    protected void initialize() {

        res = ABSResourceBundle.getBundle("ContractPurchaseOrderMonitor_Res");

        lblContractCode = new JABSLabel(res.getString("lblContractCode"));
        srfcontractCode = new JABSContractSearchField();
        srfcontractCode.setName("srfContractCode");
        lblContractCode.setLabelFor(srfcontractCode);
        cbAllContractCode = new JABSCheckBox();
        cbAllContractCode.setName("cbAllContractCode");
        cbAllContractCode.setText(res.getString("AllOthers"));
        // Links the contract search field with its checkbox: choosing a contract unticks "all",
        // and ticking "all" clears the chosen contract.
        setDependentOnSrf(cbAllContractCode, srfcontractCode);

        lblContractDescription = new JABSLabel(res.getString("lblContractDescription"));
        txtcontractDescription = new JABSTextField();
        txtcontractDescription.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        cbAllContractDescription = new JABSCheckBox();

        lblContractDescription.setLabelFor(txtcontractDescription);
        txtcontractDescription.setName("txtContractDescription");
        cbAllContractDescription.setName("cbAllContractDescription");
        cbAllContractDescription.setText(res.getString("AllOthers"));
        // Each search-option combo gets its own new model instance rather than one shared model.
        cmbSearchOptionContractDescription = new CustomerTableModel.SearchOptionCmbModel().createComboBox();
        cmbSearchOptionContractDescription.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        setDependentOnText(cbAllContractDescription, txtcontractDescription);

        lblCustomer = new JABSLabel(res.getString("lblCustomer"));
        srfCustomer = new JABSCustomerSearchField();
        cbAllCustomer = new JABSCheckBox();
        lblCustomer.setLabelFor(srfCustomer);
        srfCustomer.setName("srfCustomer");
        cbAllCustomer.setName("cbAllCustomer");
        cbAllCustomer.setText(res.getString("AllOthers"));
        setDependentOnSrf(cbAllCustomer, srfCustomer);

        lblCustomerName = new JABSLabel(res.getString("lblCustomerName"));
        txtCustomerName = new JABSTextField();
        txtCustomerName.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        cbAllCustomerName = new JABSCheckBox();
        lblCustomerName.setLabelFor(txtCustomerName);
        txtCustomerName.setName("txtCustomerName");
        cbAllCustomerName.setName("cbAllCustomerName");
        cbAllCustomerName.setText(res.getString("AllOthers"));
        cmbSearchOptionCustomerName = new CustomerTableModel.SearchOptionCmbModel().createComboBox();
        cmbSearchOptionCustomerName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        setDependentOnText(cbAllCustomerName, txtCustomerName);

        lblPurchaseOrderNumber = new JABSLabel(res.getString("lblPurchaseOrderNumber"));
        txtPurchaseOrderNumber = new JABSTextField();
        txtPurchaseOrderNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        cbAllPurchaseOrderNumber = new JABSCheckBox();
        lblPurchaseOrderNumber.setLabelFor(txtPurchaseOrderNumber);
        txtPurchaseOrderNumber.setName("txtPurchaseOrderNumber");
        cbAllPurchaseOrderNumber.setName("cbAllPurchaseOrderNumber");
        cbAllPurchaseOrderNumber.setText(res.getString("AllOthers"));
        cmbSearchOptionPurchaseOrderNumber = new CustomerTableModel.SearchOptionCmbModel().createComboBox();
        cmbSearchOptionPurchaseOrderNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        setDependentOnText(cbAllPurchaseOrderNumber, txtPurchaseOrderNumber);

        lblPurchaseOrderValue = new JABSLabel(res.getString("lblPurchaseOrderValue"));
        fromValue = new JABSRealTextField(9,3);
        toValue = new JABSRealTextField(9,3);
        cbAllPurchaseOrderValue = new JABSCheckBox();
        lblPurchaseOrderValue.setLabelFor(fromValue);
        fromValue.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        toValue.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        fromValue.setName("fromValue");
        toValue.setName("toValue");
        cbAllPurchaseOrderValue.setName("cbAllPurchaseOrderValue");
        cbAllPurchaseOrderValue.setText(res.getString("AllOthers"));
        // Only the lower bound is linked to the checkbox, so ticking it clears fromValue's text,
        // while typing in toValue leaves the box as it is.
        setDependentOnText(cbAllPurchaseOrderValue, fromValue);

        cmbOthers = ContractPurchaseOrdersMonitorTableModel.createOthersRBGroupModel().createComboBox();
        cbAllOthers = new JABSCheckBox();
        cbAllOthers.setText(res.getString("AllOthers"));
        cbAllOthers.setName("cbAllOthers");
        // Wired by hand rather than through setDependentOnText, so ticking the box clears
        // txtOthers but typing in txtOthers does not untick it; txtOthers is built a few lines
        // later, which works because the field is read only when the event fires.
        cbAllOthers.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        if(cbAllOthers.isSelected()){
                            txtOthers.setText("");
                        }
                    }
                });
        cmbSearchOptionOthers = new CustomerTableModel.SearchOptionCmbModel().createComboBox();
        cmbSearchOptionOthers.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtOthers = new JABSTextField();
        txtOthers.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

        // Any real selection in the others selector (index 0 or more) unticks "all", even while
        // txtOthers is still empty.
        cmbOthers.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        if(cmbOthers.getSelectedIndex() >= 0){
                            cbAllOthers.setSelected(false);
                        }
                    }
                });

        btnLoad = new JABSButton();
        btnLoad.setName("btnLoad");
        btnLoad.setText(res.getString("btnLoad"));
        btnLoad.setPreferredSize(ABSGridBagPanel.HUGE_11_FIELD);
        // ServerArchipelException from the query is passed to ExceptionHandler, so a failed load
        // reports the error instead of ending the event thread's work silently; other runtime
        // exceptions are not caught here.
        btnLoad.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        refreshTable();
                    } catch (ServerArchipelException e1) {
                        ExceptionHandler.handle(e1);
                    }
                }
            });

        // reminder filters
        cbEstimatedWeeks = new JABSCheckBox();
        cbEstimatedWeeks.setText(res.getString("cbEstimatedWeeks"));
        cbEstimatedWeeks.setName("cbEstimatedWeeks");

        cbPercenatgeRemaining = new JABSCheckBox();
        cbPercenatgeRemaining.setText(res.getString("cbPercenatgeRemaining"));
        cbPercenatgeRemaining.setName("cbPercenatgeRemaining");

        cbExpiresInLess = new JABSCheckBox();
        cbExpiresInLess.setText(res.getString("cbExpiresInLess"));
        cbExpiresInLess.setName("cbExpiresInLess");

        spEstimatedWeeks = new JABSSpinField();
        spEstimatedWeeks.setName("estimatedWeeks");
        // The range is 0 to 99 weeks; 0 acts as "no filter" because refreshTable skips spin values
        // that are not above zero.
        spEstimatedWeeks.setMinMaxValues(0, 99);
        // The listener reacts only to later clicks; fillDefault sets the first enabled state
        // through activateSpinFields.
        setDependentOnCb(spEstimatedWeeks,cbEstimatedWeeks);

        spPercentage = new JABSSpinField();
        // lblPercentage for spPercentage
        lblPercentage = new JABSLabel();
        lblPercentage.setLabelFor(spPercentage);
        lblPercentage.setText(res.getString("lblPercentage"));
        // Percentage is bounded 0 to 100, and 0 again means the filter is left out.
        spPercentage.setMinMaxValues(0, 100);
        setDependentOnCb(spPercentage,cbPercenatgeRemaining);

        spExpireWeeks = new JABSSpinField();
        spExpireWeeks.setName("expireWeeks");
        spExpireWeeks.setMinMaxValues(0, 99);
        setDependentOnCb(spExpireWeeks,cbExpiresInLess);

        // reminder labels for spin fields
        lblWeeks1 = new JABSLabel(res.getString("lblWeeks"));
        lblWeeks2 = new JABSLabel(res.getString("lblWeeks"));
        lblWeeks1.setLabelFor(spEstimatedWeeks);
        lblWeeks2.setLabelFor(spExpireWeeks);

        // Labels for UpTo Fields
        lblFrom = new JABSLabel(res.getString("lblFrom"));
        lblTo = new JABSLabel(res.getString("lblTo"));
        lblFrom.setLabelFor(fromValue);
        lblTo.setLabelFor(toValue);

        fromValue.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Pressing Enter in the lower bound copies it into the upper bound: typing
                        // 500 and pressing Enter sets both to 500, so one entry gives a
                        // single-value range that refreshTable will use.
                        toValue.setValue(fromValue.getValue());
                    }
                });

        contractPurchaseOrdersMonitorTable = new ContractPurchaseOrdersMonitorTable(this);
    }

    /**
     * Resets the screen to "no filter": every "all" checkbox is enabled and ticked, and every
     * search option goes back to its first entry.
     */
    private void fillDefault() {
        // Contract Info
        cbAllContractCode.setEnabled(true);
        cbAllContractCode.setSelected(true);
        cbAllContractDescription.setEnabled(true);
        cbAllContractDescription.setSelected(true);
        // Customer Info
        cbAllCustomer.setEnabled(true);
        cbAllCustomer.setSelected(true);
        cbAllCustomerName.setEnabled(true);
        cbAllCustomerName.setSelected(true);
        // Purchase Order Info
        cbAllPurchaseOrderNumber.setEnabled(true);
        cbAllPurchaseOrderNumber.setSelected(true);
        cbAllPurchaseOrderValue.setEnabled(true);
        cbAllPurchaseOrderValue.setSelected(true);
        // others
        cbAllOthers.setEnabled(true);
        cbAllOthers.setSelected(true);

        // setSelectedIndex(0) assumes each option model holds at least one entry.
        cmbSearchOptionContractDescription.setSelectedIndex(0);
        cmbSearchOptionCustomerName.setSelectedIndex(0);
        cmbSearchOptionOthers.setSelectedIndex(0);
        cmbSearchOptionPurchaseOrderNumber.setSelectedIndex(0);

        // spin fields follow the state of their checkboxes
        activateSpinFields(spEstimatedWeeks,cbEstimatedWeeks);
        activateSpinFields(spPercentage,cbPercenatgeRemaining);
        activateSpinFields(spExpireWeeks,cbExpiresInLess);
    }

    /**
     * The persistent object is ignored; showing the screen just applies the defaults.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        fillDefault();
    }

    /**
     * Intentionally writes nothing back: the screen only reads filters and never edits an object.
     */
    protected void mapScreenToObject(PersistentObject po) {
    }

    /**
     * Builds the layout. initialize must run first, since every addComponent call below uses the
     * fields it creates.
     */
    protected void jbInit() {
        // West-Panel
        ABSGridBagPanel panelWest = new ABSGridBagPanel();
        // Row counter for the west grid: the i++ on each row's last component (column 6) moves on
        // to the next row. This gives contract code on row 1, description on 2, customer on 3,
        // customer name on 4, order number on 5, value range on 6 and others on 7.
        int i = 1;
        initialize();

        panelWest.addComponent(lblContractCode, i, 1, 1, 1);
        panelWest.addComponent(srfcontractCode, i, 4, 2, 1);
        panelWest.addComponent(cbAllContractCode, i++, 6, 1, 1);
        panelWest.addComponent(lblContractDescription, i, 1, 1, 1);
        panelWest.addComponent(cmbSearchOptionContractDescription, i, 2, 2, 1);
        panelWest.addComponent(txtcontractDescription, i, 4, 2, 1);
        panelWest.addComponent(cbAllContractDescription, i++, 6, 1, 1);
        panelWest.addComponent(lblCustomer, i, 1, 1, 1);
        panelWest.addComponent(srfCustomer, i, 4, 2, 1);
        panelWest.addComponent(cbAllCustomer, i++, 6, 1, 1);
        panelWest.addComponent(lblCustomerName, i, 1, 1, 1);
        panelWest.addComponent(cmbSearchOptionCustomerName, i, 2, 2, 1);
        panelWest.addComponent(txtCustomerName, i, 4, 2, 1);
        panelWest.addComponent(cbAllCustomerName, i++, 6, 1, 1);
        panelWest.addComponent(lblPurchaseOrderNumber, i, 1, 1, 1);
        panelWest.addComponent(cmbSearchOptionPurchaseOrderNumber, i, 2, 2, 1);
        panelWest.addComponent(txtPurchaseOrderNumber, i, 4, 2, 1);
        panelWest.addComponent(cbAllPurchaseOrderNumber, i++, 6, 1, 1);
        // Uses the shorter addComponent overload with only row and column, unlike the rest of this
        // panel.
        panelWest.addComponent(lblPurchaseOrderValue, i, 1);
        panelWest.addComponent(lblFrom, i, 2, 1, 1);
        panelWest.addComponent(fromValue, i, 3, 1, 1);
        panelWest.addComponent(lblTo, i, 4, 1, 1);
        panelWest.addComponent(toValue, i, 5, 1, 1);
        panelWest.addComponent(cbAllPurchaseOrderValue, i++, 6, 1, 1);
        panelWest.addComponent(cmbOthers, i, 1, 1, 1);
        panelWest.addComponent(cmbSearchOptionOthers, i, 2, 2, 1);
        panelWest.addComponent(txtOthers, i, 4, 2, 1);
        // No i++ here because this is the last row of the west grid.
        panelWest.addComponent(cbAllOthers, i, 6, 1, 1);

        ABSGridBagPanel panelEast = new ABSGridBagPanel();
        i = 1;

        // The load button takes row 1 across three columns; rows 2 to 4 hold checkbox, spin field
        // and unit label for each reminder filter.
        panelEast.addComponent(btnLoad, i++, 1, 3, 1);
        panelEast.addComponent(cbEstimatedWeeks, i, 1, 1, 1);
        panelEast.addComponent(spEstimatedWeeks, i, 2, 1, 1);
        panelEast.addComponent(lblWeeks1, i++, 3, 1, 1);
        panelEast.addComponent(cbPercenatgeRemaining, i, 1, 1, 1);
        panelEast.addComponent(spPercentage, i, 2, 1, 1);
        panelEast.addComponent(lblPercentage, i++, 3, 1, 1);
        panelEast.addComponent(cbExpiresInLess, i, 1, 1, 1);
        panelEast.addComponent(spExpireWeeks, i, 2, 1, 1);
        panelEast.addComponent(lblWeeks2, i++, 3, 1, 1);

        // WEST keeps the filter grid at its preferred width and CENTER gives the reminder panel
        // the rest; the whole block sits at NORTH so the table below takes the remaining height.
        JPanel panelNorth = new JPanel(new BorderLayout());
        panelNorth.add(panelWest, BorderLayout.WEST);
        panelNorth.add(panelEast, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(panelNorth, BorderLayout.NORTH);
        add(contractPurchaseOrdersMonitorTable, BorderLayout.CENTER);
    }

    /**
     * Each click on the checkbox reapplies activateSpinFields, so the spin field always follows
     * the current tick state.
     */
    public void setDependentOnCb(
            final JABSSpinField sp,
            final JABSCheckBox cb) {
        cb.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    activateSpinFields(sp,cb);
                }
            });
    }

    /**
     * Unticking disables the spin field, greys it and sets it to 0, which drops its condition from
     * refreshTable. Ticking only re-enables it, so after an untick the value restarts at 0 and
     * must be raised before it filters anything.
     */
    private void activateSpinFields(JABSSpinField sp,JABSCheckBox cb) {
        if(!cb.isSelected()) {
            sp.setEnabled(false);
            sp.setIntValue(0);
            sp.setForeground(Color.gray);
        }
        else {
            sp.setEnabled(true);
            sp.setForeground(Color.black);
         }
    }

    /**
     * Two-way link between a text field and its "all" checkbox. Enter or focus loss with any
     * non-empty text (including spaces alone) unticks the box, and an empty field leaves it
     * unchanged. Ticking the box clears the text.
     */
    public void setDependentOnText(
            final JABSCheckBox cb,
            final JABSTextField txt) {
        txt.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    if(!"".equals(txt.getText())){
                        cb.setSelected(false);
                    }
                }
            });
        txt.addFocusListener(new FocusListener(){
                public void focusGained(FocusEvent e){
                }
                public void focusLost(FocusEvent e){
                    if(!"".equals(txt.getText())){
                        cb.setSelected(false);
                    }
                }
            });
        cb.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    if(cb.isSelected()){
                        txt.setText("");
                    }
                }
            });
    }

    /**
     * Same pairing for a search field, keyed on the chosen persistent object rather than text: a
     * non-null selection unticks the box, and ticking the box sets the selection to null.
     */
    public void setDependentOnSrf(
            final JABSCheckBox cb,
            final JABSSearchField txt) {
        txt.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    if(txt.getPersistentObject() != null){
                        cb.setSelected(false);
                    }
                }
            });
        txt.addFocusListener(new FocusListener(){
                public void focusGained(FocusEvent e){}
                public void focusLost(FocusEvent e){
                    if(txt.getPersistentObject() != null){
                        cb.setSelected(false);
                    }
                }
            });
        cb.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    if(cb.isSelected()){
                        txt.setPersistentObject(null);
                    }
                }
            });
    }

    /**
     * Builds the query from the screen and reloads the table. The "all" checkboxes are never read
     * here; they take effect only by having cleared their fields, so a filled field always
     * filters. Each condition uses its own key, an operator code, the value and the trailing 9.
     */
    public void refreshTable() throws ServerArchipelException {

        // encode all SelectionCriteria
        SelectionCriteria sc = contractPurchaseOrdersMonitorTable
            .encapsulateIndexes(null);

        // The contract filter passes the contract's ID wrapped as a Long with operator 1, not the
        // text shown in the search field.
        if(srfcontractCode.getSelectedContract()!=null){
            sc.addCondition("FILTER_ON_CONTRACT_CODE",
                            1,
                            new Long(srfcontractCode.getSelectedContract()
                                     .getID()),
                            9);
        }

        if(!"".equals(txtcontractDescription.getText())){
            sc.addCondition("FILTER_ON_CONTRACT_DESCRIPTION",
                            cmbSearchOptionContractDescription
                            .getSelectedOption(),
                            txtcontractDescription.getText(),
                            9);
        }

        if(srfCustomer.getSelectedCustomer()!=null){
            sc.addCondition("FILTER_ON_CUSTOMER",
                            1,
                            new Long(srfCustomer.getSelectedCustomer()
                                     .getID()),
                            9);
        }

        // Customer name is the one text filter whose key is "name" rather than a FILTER_ON_
        // constant.
        if(!"".equals(txtCustomerName.getText())){
            sc.addCondition("name",
                            cmbSearchOptionCustomerName
                            .getSelectedOption(),
                            txtCustomerName.getText(),
                            9);
        }

        if(!"".equals(txtPurchaseOrderNumber.getText())){
            sc.addCondition("FILTER_ON_PURCHASE_ORDER_NUMBER",
                            cmbSearchOptionPurchaseOrderNumber
                            .getSelectedOption(),
                            txtPurchaseOrderNumber.getText(),
                            9);
        }

        // The others text is used only when the selector index is 0, 1 or 2; with any other index,
        // such as -1 for no selection, the text is ignored and no condition is added.
        if(!"".equals(txtOthers.getText())){
            switch(cmbOthers.getSelectedIndex()){
            case 0: {
                sc.addCondition("FILTER_ON_CHAIN",
                                cmbSearchOptionOthers.getSelectedOption(),
                                txtOthers.getText(),
                                9);
                break;
            }
            case 1: {
                sc.addCondition("FILTER_ON_CONTRACTTYPE",
                                cmbSearchOptionOthers.getSelectedOption(),
                                txtOthers.getText(),
                                9);
                break;
            }
            case 2: {
                sc.addCondition("FILTER_ON_EXTERNAL_OWNER",
                                cmbSearchOptionOthers.getSelectedOption(),
                                txtOthers.getText(),
                                9);
                break;
            }
            }
        }

        // Spin filters are added only above zero, so a disabled spin field, which
        // activateSpinFields holds at 0, never adds a condition.
        if(spEstimatedWeeks.getIntValue()>0){
            sc.addCondition("FILTER_ON_ESTIMATED_WEEKS",
                            5,
                            new Integer(spEstimatedWeeks.getIntValue()),
                            9);
        }

        if(spPercentage.getIntValue()>0){
            sc.addCondition("FILTER_ON_PERCENTAGE",
                            5,
                            new Integer(spPercentage.getIntValue()),
                            9);
        }

        if(spExpireWeeks.getIntValue()>0){
            sc.addCondition("FILTER_ON_EXPIRE_WEEKS",
                            5,
                            new Integer(spExpireWeeks.getIntValue()),
                            9);
        }

        // The value range needs both bounds above zero: from 100 with to 0 adds no value condition
        // at all. When it applies, two conditions share the key "VALUE", one with operator 4 for
        // the lower bound and one with 5 for the upper.
        if(fromValue.getValue()>0 && toValue.getValue()>0){
            sc.addCondition("VALUE",
                            4,
                            new Double(fromValue.getValue()),
                            9);
            sc.addCondition("VALUE",
                            5,
                            new Double(toValue.getValue()),
                            9);
        }

        // Runs the query through the table and shows its rows; a ServerArchipelException passes up
        // to the caller, which for the load button is its ExceptionHandler call.
        contractPurchaseOrdersMonitorTable.populate(sc);
    }
}
