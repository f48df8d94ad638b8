/*
 * A Swing data-entry form for one cost price list. It shows the list's header fields, service type
 * and three business-unit choices, plus a tab with the list's detail lines and a tab with its
 * per-plant usage. The framework moves data between the object and the widgets through
 * mapObjectToScreen and mapScreenToObject, and reads and writes on the server through load, create
 * and store via the plant manager. jbInit must call initialize before it lays out the widgets. The
 * price type comes from the parent CostPriceList_Table.CostPriceListDialog, and the current mode
 * decides which fields are editable and whether detail rows are copied back.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.CostPriceList;
import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.customer.CurrencyComboBox;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Edits a CostPriceList held as the current object. The detail table and in-use table receive this
 * form as their owner, and the detail table can read the price type and currency state back
 * through the package-level getters.
 */
public class JCostPriceList extends JABSPresentationObject {
    private ABSResourceBundle res;

    private JLabel lblCode;
    private JABSStringTextField txtCode;
    private JLabel lblDescription;
    private JABSStringTextField txtDescription;
    private JABSCheckBox cbActive;
    private JLabel lblCurrency;
    private CurrencyComboBox cmbCurrency;
    private JLabel lblServiceType;
    private ABSRBBtnGroup rbServiceType;
    private JLabel lblProcessingBu;
    private BusinessUnitComboBox cmbProcessingBu;
    private JLabel lblInternalProcessingBu;
    private BusinessUnitComboBox cmbInternalProcessingBu;

    private CostPriceListDetailTable costPriceListDetailTable;
    private JABSCheckBox cbProductGroup;
    private ProductGroupComboBox cmbProductGroup;
    private JLabel lblProductGroup;

    /**
     * Copied from the parent dialog in mapObjectToScreen and passed on to the detail table. It
     * stays 0 until a parent dialog is present.
     */
    private int priceType;
    private JLabel lblInvoicingBu;
    private BusinessUnitComboBox cmbInvoicingBu;

    private CostPriceListPerPlantInUseTable costPriceListPerPlantInUseTable;

    /**
     * Starts with an empty CostPriceList, so the form has an object to map before any load.
     */
    public JCostPriceList() {
        super();
        setCurrentObject(new CostPriceList());
    }

    /**
     * Returns the value last copied from the parent dialog, not a fresh read.
     */
    int getPriceType() {
        return priceType;
    }

    /**
     * Shows or hides only the service-type and business-unit rows. The three business-unit combos
     * are made required exactly while they are shown, so hidden combos cannot fail required-field
     * validation.
     */
    public void setVisible(boolean visible) {
        lblServiceType.setVisible(visible);
        rbServiceType.setVisible(visible);
        rbServiceType.getRBButton(1).setVisible(visible);
        rbServiceType.getRBButton(2).setVisible(visible);
        lblProcessingBu.setVisible(visible);
        cmbProcessingBu.setVisible(visible);
        cmbProcessingBu.setNotNull(visible);
        lblInternalProcessingBu.setVisible(visible);
        cmbInternalProcessingBu.setVisible(visible);
        cmbInternalProcessingBu.setNotNull(visible);
        lblInvoicingBu.setVisible(visible);
        cmbInvoicingBu.setVisible(visible);
        cmbInvoicingBu.setNotNull(visible);
    }

    protected void mapObjectToScreen(PersistentObject po) {

        CostPriceList costpricelist = (CostPriceList) po;
        txtCode.setText(costpricelist.getCode());
        txtCode.setUppercase(true);
        txtDescription.setText(costpricelist.getDescription());
        cbActive.setSelected(costpricelist.isActive());

        // Stays false unless the price type is 3 or 4 and the server reports detail rows for this
        // ID. A failed lookup is only logged and leaves it false, so currency and service type
        // stay editable.
        boolean exists = false;
        if ((costpricelist != null) &&
            (costpricelist.getPricetype() == 3 ||
             costpricelist.getPricetype() == 4)) {

            try {
                exists = ProxyAppServer.getInstance().getPlantMgr().
                         existsCostPriceListDetail(po.getID());
            }
            catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }
        }

        // In mode 1 the currency is preset from the country of the current business unit's plant
        // and left open. In other modes the stored currency is shown and locked once detail rows
        // exist, because those rows were priced in that currency.
        if (getMode() == 1) {
            cmbCurrency.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().
                                        getDefaultCurrency());
            cmbCurrency.setEnabled(true);
        }
        else {
            cmbCurrency.setSelectedItem(costpricelist.getCurrency());
            cmbCurrency.setEnabled(!exists);
        }

        // The code field is locked in mode 2 and editable in every other mode.
        txtCode.setEnabled(getMode() != 2);
        // The parent must be the cost price list dialog, because any other parent type makes this
        // cast throw.
        if (null != getParentDataEntryForm()) {
            priceType = ( (CostPriceList_Table.CostPriceListDialog) getParentDataEntryForm()).
                        getPriceType();
            costPriceListDetailTable.setPriceType(priceType);
        }
        // The detail table gets the list's currency before populate below, so the rows load
        // against it.
        costPriceListDetailTable.setCurrency(costpricelist.getCurrency());
        rbServiceType.setSelectedValue(costpricelist.getServiceType());
        // Service type follows the same rule as currency: it is free in mode 1 and locked in other
        // modes while detail rows exist.
        if (getMode() != 1) {
            rbServiceType.getRBButton(1).setEnabled(!exists);
            rbServiceType.getRBButton(2).setEnabled(!exists);
        }
        else {
            rbServiceType.getRBButton(1).setEnabled(true);
            rbServiceType.getRBButton(2).setEnabled(true);
        }

        cmbProcessingBu.setSelectedItem(costpricelist.getProcessBu());
        cmbInternalProcessingBu.setSelectedItem(costpricelist.getInternalProcessBu());
        cmbInvoicingBu.setSelectedItem(costpricelist.getInvoiceBu());
        // Resets the product-group filter to the same state initialize sets up: the box is ticked,
        // and the combo is empty, enabled and not required.
        cbProductGroup.setSelected(true);
        cmbProductGroup.setNotNull(false);
        cmbProductGroup.setEnabled(true);
        cmbProductGroup.setSelectedItem(null);

        // Loads the detail rows and then the plants using this list's ID, so both tabs show the
        // object just mapped.
        costPriceListDetailTable.populate();
        costPriceListPerPlantInUseTable.populate(costpricelist.getID(), true);

    }

    protected void mapScreenToObject(PersistentObject po) {
        CostPriceList costpricelist = (CostPriceList) po;
        // Without a parent dialog there is no price type to read, so the object is left untouched.
        if (getParentDataEntryForm() == null) {
            return;
        }
        costpricelist.setCode(txtCode.getText());
        costpricelist.setDescription(txtDescription.getText());
        costpricelist.setActive(cbActive.isSelected());
        // Reads the price type straight from the dialog rather than from the field, so the value
        // saved is current even if mapObjectToScreen ran earlier.
        int priceType = ( (CostPriceList_Table.CostPriceListDialog) getParentDataEntryForm()).
            getPriceType();
        costpricelist.setPricetype(priceType);
        costpricelist.setCurrency( (Currency) cmbCurrency.getSelectedItem());
        costpricelist.setProcessBu(cmbProcessingBu.getSelectedItem() != null ?
                                   (BusinessUnit) cmbProcessingBu.getSelectedItem() :
                                   null);
        costpricelist.setInternalProcessBu(cmbInternalProcessingBu.getSelectedItem() != null ?
                                           (BusinessUnit)
                                           cmbInternalProcessingBu.getSelectedItem() : null);
        costpricelist.setInvoiceBu(cmbInvoicingBu.getSelectedItem() != null ?
                                   (BusinessUnit) cmbInvoicingBu.getSelectedItem() : null);

        costpricelist.setServiceType(rbServiceType.getSelectedValue());

        // Detail rows are copied from the table model only in modes 1 and 4. Other modes keep
        // whatever detail list the object already holds.
        if ( (getMode() == 1) || (getMode() == 4)) {
            costpricelist.setCostPriceListDetails(costPriceListDetailTable.getTableModel().
                getDataArray());
        }

        // re-link the details to this list and mark them for insertion
        if ( (getMode() == 4) &&
            (costpricelist.getCostPriceListDetails() != null)) {
            // Each detail row is pointed back at this list object, so the rows refer to the list
            // being saved rather than the one they were loaded from.
            Iterator i = costpricelist.getCostPriceListDetails().iterator();
            while (i.hasNext()) {
                CostPriceListDetail cpld = (CostPriceListDetail) i.next();
                cpld.setCostPriceList(costpricelist);
                cpld.setDbFlag('I');
            }
        }

    }

    /**
     * Fetches the list with the given ID from the plant manager on the server.
     */
    public PersistentObject load(long oID) throws Exception {
        return ProxyAppServer.getInstance().getPlantMgr().getCostPriceList(oID);
    }

    /**
     * Sends the whole current object to the server's generic update.
     */
    public void store() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(getCurrentObject());
    }

    /**
     * Creates the object only while its ID is -1 or lower, then stores the ID the server returns.
     * For example, an object with ID -1 is created and receives its new ID, and a later call on
     * the same object skips the create.
     */
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        if (po.getID() <= -1) {
            po.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));
        }
    }

    /**
     * Has an empty body, so removing does nothing on the server.
     */
    public void remove() throws Exception {

    }

    /**
     * Builds and configures every widget and listener. jbInit calls it before placing them, so no
     * field used in the layout is still null.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("CostPriceList_Res");
        lblCode = new JLabel();
        lblCode.setText(res.getString("Code"));
        txtCode = new JABSStringTextField();
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblCode.setLabelFor(txtCode);
        lblDescription = new JLabel();
        lblDescription.setText(res.getString("Description"));
        txtDescription = new JABSStringTextField();
        txtDescription.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblDescription.setLabelFor(txtDescription);

        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("Active"));
        cbActive.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblCurrency = new JLabel();
        lblCurrency.setText(res.getString("Currency"));
        cmbCurrency = CurrencyComboBox.createComboBox();
        cmbCurrency.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Keeps the detail table's currency in step with every change of the currency combo.
        cmbCurrency.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                costPriceListDetailTable.setCurrency(
                    (Currency) cmbCurrency.getSelectedItem());
            }
        });
        lblCurrency.setLabelFor(cmbCurrency);

        lblServiceType = new JLabel();
        lblServiceType.setText(res.getString("lblServiceType"));
        // New forms default to service type option 1.
        rbServiceType = new ServiceTypeRBBtnGroup().createABSRBBtnGroup();
        rbServiceType.setSelectedValue(1);

        lblProcessingBu = new JLabel();
        lblProcessingBu.setText(res.getString("lblProcessingBu"));
        cmbProcessingBu = new BusinessUnitComboBox();
        cmbProcessingBu.refresh(null);
        cmbProcessingBu.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbProcessingBu.setNotNull(true);
        // Reacts only to the "selectedItem" property. Each new processing business unit reloads
        // the internal business-unit choices for that unit.
        cmbProcessingBu.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("selectedItem")) {
                    actionPopulateBU();
                }
            }
        });
        lblProcessingBu.setLabelFor(cmbProcessingBu);

        lblInternalProcessingBu = new JLabel();
        lblInternalProcessingBu.setText(res.getString("lblInternalProcessingBu"));
        cmbInternalProcessingBu = new BusinessUnitComboBox();
        cmbInternalProcessingBu.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbInternalProcessingBu.setNotNull(true);
        lblInternalProcessingBu.setLabelFor(cmbInternalProcessingBu);

        lblInvoicingBu = new JLabel();
        lblInvoicingBu.setText(res.getString("lblInvoicingBu"));
        cmbInvoicingBu = new BusinessUnitComboBox();
        cmbInvoicingBu.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblInvoicingBu.setLabelFor(cmbInvoicingBu);
        cmbInvoicingBu.refresh(new SelectionCriteria());
        cmbInvoicingBu.setNotNull(true);

        lblProductGroup = new JLabel();
        lblProductGroup.setText(res.getString("lblProductGroup"));
        cbProductGroup = new JABSCheckBox(res.getString("lblProductGroup"));
        // Removes any CheckBoxListener the checkbox already carries, so only the custom listener
        // below responds to clicks.
        ActionListener[] al = cbProductGroup.getActionListeners();
        for (int i = 0; i < al.length; i++) {
            if (al[i] instanceof JABSCheckBox.CheckBoxListener) {
                cbProductGroup.removeActionListener(al[i]);
            }
        }

        // CheckBoxListener is an inner class, so a throwaway JABSCheckBox supplies the outer
        // instance. Unticking disables and clears the group combo and reloads the table
        // unfiltered. Ticking makes the combo required and empties the table until a group is
        // picked.
        cbProductGroup.addActionListener(new JABSCheckBox().new CheckBoxListener() {
            public void actionPerformed(ActionEvent e) {
                cmbProductGroup.setEnabled(cbProductGroup.isSelected());
                cmbProductGroup.setNotNull(cbProductGroup.isSelected());
                if (!cbProductGroup.isSelected()) {
                    cmbProductGroup.setSelectedNullItem();
                    actionRefresh();
                }
                else {
                    costPriceListDetailTable.clearTable();
                }
            }
        });
        // setSelected does not fire action events, so the listener above does not run here.
        cbProductGroup.setSelected(true);
        lblProductGroup.setLabelFor(cbProductGroup);

        // The combo is created after the checkbox listener that uses it, which works because the
        // listener reads the field only when clicked.
        cmbProductGroup = ProductGroupComboBox.createComboBox();
        cmbProductGroup.refresh();
        cmbProductGroup.setNotNull(false);
        cmbProductGroup.setEnabled(true);
        cmbProductGroup.setSelectedItem(null);
        cmbProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbProductGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionRefresh();
            }
        });

        costPriceListDetailTable = new CostPriceListDetailTable(this, 1);
        costPriceListDetailTable.setPreferredSize(new Dimension(658, 900));

        costPriceListPerPlantInUseTable = new CostPriceListPerPlantInUseTable(this);
        costPriceListPerPlantInUseTable.setPreferredSize(new Dimension(658, 200));
    }

    /**
     * Filters the detail table by the selected product group and reloads it. An empty selection
     * gives ID -1, meaning no group filter, while choosing a group with ID 7 filters the table to
     * 7.
     */
    public void actionRefresh() {
        long productGroupID = -1;
        if (cmbProductGroup.getSelectedItem() != null) {
            productGroupID = ( (ProductGroup) cmbProductGroup.getSelectedItem()).getID();
        }

        costPriceListDetailTable.setProductGroupId(productGroupID);
        costPriceListDetailTable.populate();
        // Outside modes 1, 2 and 4, the reload clears the changed flag, so refiltering does not
        // count as an unsaved edit.
        if ( (getMode() != 1) &&
            (getMode() != 4) &&
            (getMode() != 2)) {
            setSomethingChanged(false);
        }
    }

    /**
     * Calls initialize first, because everything below places and sizes the widgets it creates.
     */
    protected void jbInit() {
        initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblCode, 1, 1);
        txtCode.setNoOfChars(15);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtCode.setNotNull(true);
        gridBagPanel.addComponent(txtCode, 1, 2);

        JLabel lblSpacer1 = new JLabel();
        lblSpacer1.setPreferredSize(ABSGridBagPanel.DIMENSION_65);
        JLabel lblSpacer2 = new JLabel();
        lblSpacer2.setPreferredSize(ABSGridBagPanel.DIMENSION_40);
        gridBagPanel.addComponent(lblSpacer1, 1, 3);
        gridBagPanel.addComponent(lblSpacer2, 1, 4);
        gridBagPanel.addComponent(cbActive, 1, 5);

        gridBagPanel.addComponent(lblDescription, 2, 1);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);
        txtDescription.setNoOfChars(40);
        txtDescription.setNotNull(true);
        gridBagPanel.addComponent(txtDescription, 2, 2, 4, 1);

        gridBagPanel.addComponent(lblCurrency, 3, 1);
        cmbCurrency.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbCurrency.setMinimumSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbCurrency.setMaximumSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbCurrency.setNotNull(true);
        gridBagPanel.addFilledComponent(cmbCurrency, 3, 2, 2, 1, 2);

        gridBagPanel.addComponent(lblServiceType, 4, 1);
        gridBagPanel.addComponent(rbServiceType.getRBButton(1), 4, 2);
        gridBagPanel.addComponent(rbServiceType.getRBButton(2), 4, 3);

        gridBagPanel.addComponent(lblProcessingBu, 5, 1);
        gridBagPanel.addFilledComponent(cmbProcessingBu, 5, 2, 2, 1,
                                        2);

        gridBagPanel.addComponent(lblInternalProcessingBu, 6, 1);
        gridBagPanel.addFilledComponent(cmbInternalProcessingBu, 6, 2, 2, 1,
                                        2);

        gridBagPanel.addComponent(lblInvoicingBu, 7, 1);
        gridBagPanel.addFilledComponent(cmbInvoicingBu, 7, 2, 2, 1,
                                        2);

        // The header grid sits at the top left of the north area. The tabbed pane with the
        // Products and InUse tabs fills the rest of the form.
        setLayout(new BorderLayout());

        JPanel pnlNorth = new JPanel(new BorderLayout());
        pnlNorth.add(gridBagPanel, BorderLayout.WEST);

        ABSGridBagPanel gridBagPanel2 = new ABSGridBagPanel();
        gridBagPanel2.addComponent(cbProductGroup, 1, 1);
        gridBagPanel2.addComponent(cmbProductGroup, 1, 2, 3, 1);
        gridBagPanel2.addFilledComponent(costPriceListDetailTable, 2, 1, 9, 9,
                                         1);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab(res.getString("Products"), gridBagPanel2);
        tabbedPane.addTab(res.getString("InUse"), costPriceListPerPlantInUseTable);

        add(pnlNorth, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Reports whether a currency is currently chosen in the combo.
     */
    boolean isCurrencySelected() {
        return null != cmbCurrency.getSelectedItem();
    }

    /**
     * Defines the two service-type options as values 1 and 2 with texts from the resource bundle.
     * getRBButton(1) and getRBButton(2) elsewhere refer to these two buttons.
     */
    private class ServiceTypeRBBtnGroup extends ABSRBBtnGroupModel {

        ServiceTypeRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbWash");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbAll_in_rent");
        }
    }

    /**
     * With no processing business unit selected, the internal combo keeps its previous choices.
     */
    private void actionPopulateBU() {
        if (cmbProcessingBu.getSelectedItem() != null) {
            cmbInternalProcessingBu.populateWithDefinedForActivity(
                (( (BusinessUnit) cmbProcessingBu.getSelectedItem()).
                 getID()));

        }
    }

    /**
     * Turns currency and both service-type buttons on or off together, without the exists check
     * used in mapObjectToScreen.
     */
    public void enableFields(boolean enable) {
        cmbCurrency.setEnabled(enable);
        rbServiceType.getRBButton(1).setEnabled(enable);
        rbServiceType.getRBButton(2).setEnabled(enable);

    }

    /**
     * After the superclass checks pass, only mode 4 with a saved ID above 0 is checked further.
     * That check asks the server for the detail count under the detail table's last criteria,
     * restarted at row 0 and restricted to this list.
     */
    protected boolean validateObject() {
        if (!super.validateObject()){
            return false;
        }
        try {
            if (getMode() != 4) {
                return true;
            }
            ArrayList dataAll = null;
            SelectionCriteria conditions = costPriceListDetailTable.getLastSelectionCriteria();
            conditions.setBeginRow(0);
            if (currentObject.getID() <= 0) {
                return true;
            }
            conditions.addCondition("COSTPRICELIST_ID",
                                  1,
                                  new Long(currentObject.getID()),
                                  9);
            dataAll = ProxyAppServer.getInstance().getPlantMgr().getCostPriceListDetails(conditions);
            // The first element is read as the total row count on the server. For example, 250
            // rows on the server against 100 loaded rows makes the user confirm, and Yes lets
            // validation pass.
            if ((dataAll != null) && (dataAll.size() > 0) &&
               ((Long) dataAll.get(0)).longValue() > ((CostPriceList) getCurrentObject()).getCostPriceListDetails().size()){
                if (JOptionPane.showConfirmDialog(this, res.getString("msgWarningNotAllLoaded1") + " " +
                            ((Long) dataAll.get(0)).longValue() + " " + res.getString("msgWarningNotAllLoaded2"),
                            res.getString("msgWarning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
                    return true;
                 }
                else{
                    return false;
                }
            }
            return true;
        }
        catch (Exception e) {
            // Any failure is logged with a timestamp and class name. The user then sees the
            // message and decides, where Yes treats the object as valid.
            ExceptionHandler.addToLog(new Timestamp(System.currentTimeMillis()) + getClass().getName() + " " +
                                      e.getMessage());
            return JOptionPane.showConfirmDialog(this, String.valueOf(e.getMessage()),
                        res.getString("msgWarning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
        }
    }


}
