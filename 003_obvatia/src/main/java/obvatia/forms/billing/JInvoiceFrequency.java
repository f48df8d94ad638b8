/*
 * Edits an invoice frequency record: on display the code field is disabled and the factory
 * description is only shown, while the default flag, the current-language description, the foreign
 * descriptions and, for frequency 40, the price frequency can be changed. initialize builds the
 * widgets and reads two plant modules and one system setting. jbInit calls initialize first and
 * then lays the widgets out, so those module results decide which rows and tabs exist.
 * mapObjectToScreen fills the widgets from an InvoiceFrequency and mapScreenToObject writes the
 * editable values back. load and store go through the billing manager of the application server
 * proxy.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class JInvoiceFrequency  extends JPOCodeMLDescription {
    private transient ABSResourceBundle res;
    private JLabel lblFactoryDesc;
    private JABSRedisplayField txtFactoryDesc;
    private JABSCheckBox cbDefault;
    private JLabel lblPriceFrequencyNumber;
    private ABSRBBtnGroup rbPriceFrequencyNumber;
    /**
     * Null unless the LOSSFORPOOL module is present and the method setting is 1, so every use
     * checks for null first.
     */
    private InvoiceFrequencyLossPeriodTable invoiceFrequencyLossPeriodTable;
    /**
     * Set once in initialize from the current plant's modules, and false when the module check
     * throws.
     */
    private boolean hasInvoicePerActivity;
    private boolean hasLossForPool;
    /**
     * Read from the LOSSFORPOOLMETHOD system setting and set to 1 when that read fails; only the
     * value 1 creates the loss period table.
     */
    private int lossForPoolMethod;

    public JInvoiceFrequency() {
        super();
        setCurrentObject(new InvoiceFrequency());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        InvoiceFrequency inv = (InvoiceFrequency) po;
        if (inv == null) return;
        txtCode.setEnabled(false);
        txtCode.setText("" + inv.getInvoiceFrequencyNumber());
        txtFactoryDesc.setText(inv.getFactoryDescription());
        txtDescription.setDescriptionObject(inv.getDescription(ABSSettings.getCurrentLanguage()));
        cbDefault.setSelected(inv.isDefault());
        // A record that is already the default keeps its box disabled unless the mode is 4.
        // Otherwise the box is enabled when the access level is not 1, and left in its previous
        // state when it is 1.
        if (inv.isDefault() && !(getMode() == 4))
            cbDefault.setEnabled(false);
        else if (getAccessLevel() != 1)
            cbDefault.setEnabled(true);
        // the price frequency can only be chosen for the 4-weekly invoice frequency
        rbPriceFrequencyNumber.setEnabled(inv.getInvoiceFrequencyNumber() == 40);
        // For frequency 40 only Weekly (10) and 4-weekly (40) stay selectable; Not applicable (0)
        // and Monthly (110) are disabled.
        if (rbPriceFrequencyNumber.isEnabled()) {
            rbPriceFrequencyNumber.getRBButton(0).setEnabled(false);
            rbPriceFrequencyNumber.getRBButton(110).setEnabled(false);
        }
        // Trace of the selection: a weekly frequency other than 40 shows Weekly, and a monthly one
        // shows Monthly. Frequency 40 shows 4-weekly when its stored price frequency is 40 and
        // Weekly otherwise, and anything else shows Not applicable. The != 40 test lets frequency
        // 40 reach its own branch even if isWeekly returns true for it.
        if (inv.isWeekly() &&
                inv.getInvoiceFrequencyNumber() != 40) {
            rbPriceFrequencyNumber.setSelectedValue(10);
        } else if (inv.isMonthly()) {
            rbPriceFrequencyNumber.setSelectedValue(110);
        } else if (inv.getInvoiceFrequencyNumber() == 40) {
            if (inv.getPriceFrequencyNumber() == 40) {
                rbPriceFrequencyNumber.setSelectedValue(40);
            } else {
                rbPriceFrequencyNumber.setSelectedValue(10);
            }
        } else {
            rbPriceFrequencyNumber.setSelectedValue(0);
        }
        ArrayList foreignDesc = (ArrayList) inv.getForeignDescriptions(ABSSettings.getCurrentLanguage());
        descriptionsGrid.setAllDescriptions(foreignDesc);
        // The guard is needed because the table exists only when initialize created it under the
        // LOSSFORPOOL condition.
        if (invoiceFrequencyLossPeriodTable != null) {
            invoiceFrequencyLossPeriodTable.populate();
        }
    }

    protected void mapScreenToObject(PersistentObject po) {
        InvoiceFrequency inv = (InvoiceFrequency) po;
        if (inv == null) return;
        inv.setDefault(cbDefault.isSelected());
        // only the 4-weekly price frequency is stored, anything else is reset
        if (rbPriceFrequencyNumber.getSelectedValue() == 40) {
            inv.setPriceFrequencyNumber(40);
        } else {
            inv.setPriceFrequencyNumber(0);
        }
        // Foreign descriptions from the grid are set first, and the current-language description
        // from the text field is then added to them.
        inv.setAllDescriptions(descriptionsGrid.getAllDescriptions());
        inv.addDescription(txtDescription.getDescriptionObject());
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, InvoiceFrequency.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
    }

    public void create() throws Exception {
    }

    public void remove() {
    }

    protected void initialize() {
        // The bundle is loaded before anything else because the radio-group model built further
        // down reads its option texts from it.
        res = ABSResourceBundle.getBundle("InvoiceFrequency_Res");
        super.initialize();
        try {
            // A failed module lookup is logged and treated as the module being absent, so the form
            // still opens, just without the price frequency rows.
            hasInvoicePerActivity = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INVOICEPERACTIVITY");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module INVOICEPERACTIVITY");
            hasInvoicePerActivity = false;
        }
        try {
            hasLossForPool = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LOSSFORPOOL");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module LOSSFORPOOL");
            hasLossForPool = false;
        }
        try {
            lossForPoolMethod = ProxyAppServer.getInstance().getIntegerSettingValue("LOSSFORPOOLMETHOD");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "Cannot read system setting LOSSFORPOOLMETHOD");
            lossForPoolMethod = 1;
        }
        txtCode.setNoOfChars(6);
        txtCode.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        lblFactoryDesc = new JLabel();
        lblFactoryDesc.setText(res.getString("Factory_Description1"));
        txtFactoryDesc = new JABSRedisplayField();
        txtFactoryDesc.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFactoryDesc.setLabelFor(txtFactoryDesc);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtDescription.setNotNull(true);
        txtDescription.setNoOfChars(30);
        cbDefault = new JABSCheckBox();
        cbDefault.setText(res.getString("Default"));
        lblPriceFrequencyNumber = new JLabel();
        lblPriceFrequencyNumber.setText(res.getString("PriceFrequency"));
        // The buttons of this group are later fetched by option value (0, 10, 40, 110), not by
        // position.
        rbPriceFrequencyNumber = (new RBPriceFrequencyNumber()).createABSRBBtnGroup();
        if (hasLossForPool && lossForPoolMethod == 1) {
            invoiceFrequencyLossPeriodTable = new InvoiceFrequencyLossPeriodTable(this);
        }
    }

    protected void jbInit() {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblCode, 1, 1);
        gridBagPanel.addComponent(txtCode, 1, 2, 1, 1);

        gridBagPanel.addComponent(lblFactoryDesc, 2, 1);
        gridBagPanel.addFilledComponent(txtFactoryDesc, 2, 2, 3, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblDescription, 3, 1);
        gridBagPanel.addFilledComponent(txtDescription, 3, 2, 3, 1, GridBagConstraints.HORIZONTAL);

        gridBagPanel.addComponent(cbDefault, 4, 2);
        // Rows from 5 onward vary. With the INVOICEPERACTIVITY module the label and four buttons
        // take rows 5 to 8, leaving 9 as the next row; without it the next row stays 5.
        int index = 5;
        if (hasInvoicePerActivity) {
            gridBagPanel.addComponent(lblPriceFrequencyNumber, index, 1);
            gridBagPanel.addComponent(rbPriceFrequencyNumber.getRBButton(0), index++, 2);
            gridBagPanel.addComponent(rbPriceFrequencyNumber.getRBButton(10), index++, 2);
            gridBagPanel.addComponent(rbPriceFrequencyNumber.getRBButton(40), index++, 2);
            gridBagPanel.addComponent(rbPriceFrequencyNumber.getRBButton(110), index++, 2);
        }
        if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
            gridBagPanel.addFilledComponent(descriptionsGrid, index++, 1, 4, 7, GridBagConstraints.BOTH);
        }
        // The tab pane is created lazily when the first tab is needed, so with neither the loss
        // period table nor several languages no pane is added at all.
        JTabbedPane tabs = null;
        if (invoiceFrequencyLossPeriodTable != null) {
            if (tabs == null) {
                tabs = new JTabbedPane();
            }
            tabs.add(res.getString("titleTabLossPeriods"), invoiceFrequencyLossPeriodTable);
        }
        if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
            if (tabs == null) {
                tabs = new JTabbedPane();
            }
            tabs.add(res.getString("titleTabForeignDescriptions"), descriptionsGrid);
        }
        if (tabs != null) {
            gridBagPanel.addFilledComponent(tabs, index++, 1, 4, 7, GridBagConstraints.BOTH);
        }

        this.setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
    }

    private class RBPriceFrequencyNumber extends ABSRBBtnGroupModel {

        RBPriceFrequencyNumber() {
            // Values and texts are parallel arrays matched by index, and the values are the keys
            // the form passes to getRBButton and setSelectedValue.
            optionValues = new int[4];
            optionText = new String[4];
            optionValues[0] = 0;
            optionText[0] = res.getString("NotApplicable");
            optionValues[1] = 10;
            optionText[1] = res.getString("Weekly");
            optionValues[2] = 40;
            optionText[2] = res.getString("4Weekly");
            optionValues[3] = 110;
            optionText[3] = res.getString("Monthly");

        }
    }
}
