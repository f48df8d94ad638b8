/*
 * Edits the invoice frequency and minimum invoice amount of a ContractComponentBilling, while the
 * parent Contract supplies the currency code and number of decimals shown next to the amount.
 * jbInit loads the resource bundle, then builds the widgets in initialize, then lays them out;
 * initialize reads the bundle, so it cannot run before jbInit has set it. mapObjectToScreen and
 * mapScreenToObject copy the two values between the billing object and the fields. create and
 * store send the current billing object to the contract manager.
 */
package obvatia.forms.contract;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractComponentBilling;
import obvatia.bl.contract.IContractFields;
import obvatia.forms.billing.InvoiceFrequencyComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSCompliancyRealTextField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPanel;

/**
 * The contract's invoicing settings as the US billing tab shows them: invoice frequency and
 * minimum invoice amount in the contract currency.
 */
public class JContractComponentsInvoiceUSSettings extends JAbsPresentationObjectForCompliency<ContractComponentBilling> {
    /**
     * Loaded once in jbInit and read by initialize for every label text.
     */
    private ABSResourceBundle res;

    private JABSFaddingLabel flInvoicingUS;

    private JABSCompliancyLabel lblInvoiceFrequency;
    private InvoiceFrequencyComboBox cmbInvoiceFrequency;

    private JABSCompliancyLabel lblMinInvoiceAmount;
    private JABSCompliancyRealTextField txtMinInvoiceAmount;
    private JABSRedisplayField txtMinInvoiceAmountCurrency;

    public JContractComponentsInvoiceUSSettings() {
        super();
        // Starts with an empty billing object, so the panel holds a current object even before one
        // is loaded.
        setCurrentObject(new ContractComponentBilling());
    }

    public JContractComponentsInvoiceUSSettings(final DataEntryFormIC _form) {
        super(_form);
        setCurrentObject(new ContractComponentBilling());
    }

    private void initialize() {
        flInvoicingUS = new JABSFaddingLabel();
        flInvoicingUS.setText(res.getString("flInvoicingUS"));
        flInvoicingUS.setName("flInvoicingUS");

        lblInvoiceFrequency = new JABSCompliancyLabel();
        lblInvoiceFrequency.setText(res.getString("lblFrequency"));
        lblInvoiceFrequency.setName("lblInvoiceFrequency");

        cmbInvoiceFrequency = InvoiceFrequencyComboBox.createEmptyComboBox();
        cmbInvoiceFrequency.setOptimiseCombo(true);
        cmbInvoiceFrequency.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        // The frequency is optional, so mapScreenToObject may store a null frequency.
        cmbInvoiceFrequency.setNotNull(false);
        cmbInvoiceFrequency.refresh(ABSSettings.getCurrentBusinessUnit(), 1, true);
        cmbInvoiceFrequency.setName(IContractFields.FIELDS.cmbInvoiceFrequency.getName());
        lblInvoiceFrequency.setCompliancyLabelFor(cmbInvoiceFrequency);

        lblMinInvoiceAmount = new JABSCompliancyLabel();
        lblMinInvoiceAmount.setName("lblMinInvoiceAmount");
        lblMinInvoiceAmount.setText(res.getString("lblMinInvoiceAmount_Text"));

        txtMinInvoiceAmount = new JABSCompliancyRealTextField(IContractFields.FIELDS.txtMinInvoiceAmount.getName(), 9, 2);
        // Two decimals are only the starting point: mapObjectToScreen replaces them with the
        // contract currency's invoice amount decimals when the contract has a currency.
        txtMinInvoiceAmount.setFractionDigits(2);
        txtMinInvoiceAmount.setPositive(true);
        txtMinInvoiceAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtMinInvoiceAmount.setNotNull(false);
        // an emptied amount becomes 0
        txtMinInvoiceAmount.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // The null check comes first so that equals is never called on a null text.
                if ((txtMinInvoiceAmount.getText() == null) || txtMinInvoiceAmount.getText().equals("")) {
                    txtMinInvoiceAmount.setValue(0.0);
                }
            }
        });
        lblMinInvoiceAmount.setCompliancyLabelFor(txtMinInvoiceAmount);

        // Shows the currency code set in mapObjectToScreen and is not read back into the object.
        txtMinInvoiceAmountCurrency = new JABSRedisplayField();
        txtMinInvoiceAmountCurrency.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
    }

    @Override
    public void jbInit() {
        // A repeated jbInit reuses the bundle that is already loaded.
        if (res == null)
            res = ABSResourceBundle.getBundle("ContractComponents_Res");

        initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        // The heading spans all six grid columns.
        int colNo = 6;
        int currentLine = 1;

        // currentLine goes 1, 2, 3: the heading takes row 1, the frequency row 2 and the amount
        // row 3, with labels in column 1 and fields in column 2.
        gridBagPanel.addFilledComponent(flInvoicingUS, currentLine++, 1, colNo, 1, 2);
        gridBagPanel.addComponent(lblInvoiceFrequency, currentLine, 1);
        gridBagPanel.addComponent(cmbInvoiceFrequency, currentLine++, 2);
        gridBagPanel.addComponent(lblMinInvoiceAmount, currentLine, 1);
        // The amount and its currency code share one left-aligned FlowLayout cell, so the code
        // stays right next to the amount in column 2.
        JPanel minInvoiceAmountPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        minInvoiceAmountPanel.add(txtMinInvoiceAmount);
        minInvoiceAmountPanel.add(txtMinInvoiceAmountCurrency);
        gridBagPanel.addComponent(minInvoiceAmountPanel, currentLine, 2);

        this.setLayout(new BorderLayout());
        // In NORTH the grid keeps its preferred height at the top instead of stretching over the
        // panel.
        this.add(gridBagPanel, BorderLayout.NORTH);
    }

    /** Needs the contract as parent object for its currency; without it the screen keeps its values. */
    @Override
    protected void mapObjectToScreen(final ContractComponentBilling ccb) {
        if ((ccb == null) || (getParentObject() == null)) {
            return;
        }
        Contract contract = (Contract) getParentObject();
        cmbInvoiceFrequency.setSelectedItem(ccb.getInvoiceFrequency());
        // Without a currency, the fraction digits and currency code keep their earlier values,
        // either the defaults from initialize or those of the contract shown before.
        if (contract.getCurrency() != null) {
            // The digits are set before setValue, so the amount is formatted with the currency's
            // decimals; with the steps swapped, the value would be formatted with the old setting.
            txtMinInvoiceAmount.setFractionDigits(contract.getCurrency().getInvoiceAmountDecimals());
            txtMinInvoiceAmountCurrency.setText(contract.getCurrency().getCode());
        }
        txtMinInvoiceAmount.setValue(ccb.getMinInvoiceAmount());
    }

    @Override
    protected void mapScreenToObject(final ContractComponentBilling ccb) {
        if (ccb == null) {
            return;
        }
        // The combo holds InvoiceFrequency items, so the cast holds; an empty selection stores
        // null.
        ccb.setInvoiceFrequency((InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem());
        ccb.setMinInvoiceAmount(txtMinInvoiceAmount.getValue());
    }

    @Override
    public void create() throws Exception {
        // Sends the billing object held as current object; store differs only in the manager call
        // it makes.
        ProxyAppServer.getInstance().getContractMgr().createContractComponents(getCurrentObject());
    }

    @Override
    public void store() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().storeContractComponents(getCurrentObject());
    }
}
