/*
 * Edits the invoicing settings of a ContractComponentBilling in a Swing panel: invoice frequency,
 * a minimum invoice amount shown with the contract's currency code, and, depending on server
 * modules, a split-per-activity checkbox and a charge-loss-for-pool checkbox with an optional days
 * spinner. jbInit must run first: it loads the resource bundle, asks ProxyAppServer for module
 * flags and integer settings, then calls initialize and lays the controls out in rows. Those flags
 * and settings decide which controls exist at all, so every later method checks the same flags
 * before touching the optional controls. mapObjectToScreen fills the controls from the billing
 * object and its parent Contract, mapScreenToObject writes them back, and create and store send
 * the current object to the contract manager.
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
import obvatia.swing.JABSCompliancyCheckBox;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSCompliancyRealTextField;
import obvatia.swing.JABSCompliancySpinField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JContractComponentsInvoiceEUSettings extends JAbsPresentationObjectForCompliency<ContractComponentBilling>{
    /**
     * Loaded lazily in jbInit; initialize reads labels from it, so it must be set before
     * initialize runs.
     */
    private ABSResourceBundle res;     
    
    //Invoicing settings label
    private JABSFaddingLabel flInvoicingEU;
    
    //cmbInvoiceFrequency
    private JABSCompliancyLabel lblInvoiceFrequency;
    /**
     * A change of selection re-evaluates whether the split-per-activity checkbox is enabled.
     */
    private InvoiceFrequencyComboBox cmbInvoiceFrequency;
    
    //Minimum Invoice Amount
    private JABSCompliancyLabel lblMinInvoiceAmount;
    private JABSCompliancyRealTextField txtMinInvoiceAmount;
    /**
     * Shows the currency code of the parent contract next to the amount.
     */
    private JABSRedisplayField txtMinInvoiceAmountCurrency;

    //Split Invoices Per Activity
    private boolean hasInvoicePerActivity;
    /**
     * Created only when hasInvoicePerActivity is true and null otherwise, so every use is guarded
     * by that flag.
     */
    private JABSCompliancyLabel lblSplitInvoicesPerActivity;
    private JABSCompliancyCheckBox cbSplitInvoicesPerActivity;

    //Loss for Pool - LOSSFORPOOL
    private boolean hasLossForPool;
    
    /**
     * The value 2 selects the variant with a days spinner; any other value shows only the
     * checkbox. If the setting cannot be read, it falls back to 1.
     */
    private int ssLossForPoolMethod;
    /**
     * Default number of days put into the spinner for new records, or when the stored value is 0;
     * falls back to 1 if the setting cannot be read.
     */
    private int ssChargeLossUniquePoolDays;

    private JABSCompliancyLabel lblChargeLossForPool;
    private JABSCompliancyCheckBox cbChargeLossForPool;

    private JABSCompliancyLabel lblChargeLossForPoolNoDays;
    /**
     * Exists only when hasLossForPool is true and ssLossForPoolMethod is 2.
     */
    private JABSCompliancySpinField sfChargeLossForPoolNoDays;
    
    /**
     * Starts with an empty ContractComponentBilling as the current object until real data is
     * mapped in.
     */
    public JContractComponentsInvoiceEUSettings(){
        super();
        setCurrentObject(new ContractComponentBilling());
    }
    
    public JContractComponentsInvoiceEUSettings(final DataEntryFormIC _form){
        super(_form);
        setCurrentObject(new ContractComponentBilling());
    }
    
    /**
     * initialize objects
     */
    private void initialize(){       
        //Invoicing settings
        flInvoicingEU = new JABSFaddingLabel();
        // Relies on res already being loaded by jbInit.
        flInvoicingEU.setText(res.getString("flInvoicingEU"));
        flInvoicingEU.setName("flInvoicingEU");

        lblInvoiceFrequency = new JABSCompliancyLabel();
        lblInvoiceFrequency.setText(res.getString("lblFrequency"));
        lblInvoiceFrequency.setName("lblInvoiceFrequency");

        cmbInvoiceFrequency = InvoiceFrequencyComboBox.createEmptyComboBox();
        cmbInvoiceFrequency.setOptimiseCombo(true);
        cmbInvoiceFrequency.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        cmbInvoiceFrequency.setNotNull(false);
        // Fills the list with frequencies for the current business unit.
        cmbInvoiceFrequency.refresh(ABSSettings.getCurrentBusinessUnit(), 1, true);
        cmbInvoiceFrequency.setName(IContractFields.FIELDS.cmbInvoiceFrequency.getName());

        cmbInvoiceFrequency.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                actionInvoiceFrequency();
            }
        });

        lblInvoiceFrequency.setCompliancyLabelFor(cmbInvoiceFrequency);

        lblMinInvoiceAmount = new JABSCompliancyLabel();
        lblMinInvoiceAmount.setName("lblMinInvoiceAmount");
        lblMinInvoiceAmount.setText(res.getString("lblMinInvoiceAmount_Text"));

        txtMinInvoiceAmount = new JABSCompliancyRealTextField(IContractFields.FIELDS.txtMinInvoiceAmount.getName(), 9, 2);

        // Two decimals by default; mapObjectToScreen replaces this with the currency's invoice
        // amount decimals when the contract has a currency.
        txtMinInvoiceAmount.setFractionDigits(2);
        txtMinInvoiceAmount.setPositive(true);
        txtMinInvoiceAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtMinInvoiceAmount.setNotNull(false);
        // On leaving an empty field the value is reset to 0.0, so the field does not stay blank
        // and mapScreenToObject reads zero.
        txtMinInvoiceAmount.addFocusListener(new FocusListener(){
            public void focusLost(FocusEvent e){
                if ((txtMinInvoiceAmount.getText() == null)
                        || txtMinInvoiceAmount.getText().equals("")){
                    txtMinInvoiceAmount.setValue(0.0);
                }
            }

            public void focusGained(FocusEvent e){
            }
        });

        lblMinInvoiceAmount.setCompliancyLabelFor(txtMinInvoiceAmount);

        txtMinInvoiceAmountCurrency = new JABSRedisplayField();
        txtMinInvoiceAmountCurrency.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

        // These controls are only built when the module is present; mapObjectToScreen,
        // mapScreenToObject and actionInvoiceFrequency check the same flag before using them.
        if(hasInvoicePerActivity){        
            lblSplitInvoicesPerActivity = new JABSCompliancyLabel();
            lblSplitInvoicesPerActivity.setName("lblSplitInvoicesPerActivity");
            cbSplitInvoicesPerActivity = new JABSCompliancyCheckBox(IContractFields.FIELDS.cbSplitInvoicesPerActivity.getName());
            cbSplitInvoicesPerActivity.setText(res.getString("cbSplitInvoicesPerActivity")); 

            lblSplitInvoicesPerActivity.setCompliancyLabelFor(cbSplitInvoicesPerActivity);      
        }
        
        if(hasLossForPool)
        {
            lblChargeLossForPool = new JABSCompliancyLabel();
            lblChargeLossForPool.setName("lblChargeLossForPool");
            cbChargeLossForPool = new JABSCompliancyCheckBox(IContractFields.FIELDS.cbChargeLossForPoolAfterXDays.getName());
            // With method 2 the checkbox uses the text keyed "cbChargeLossForPool" (followed by
            // the days spinner); otherwise it uses the key "cbChargeLossForPoolNoDays".
            cbChargeLossForPool.setText(ssLossForPoolMethod == 2 ? res.getString("cbChargeLossForPool") : res.getString("cbChargeLossForPoolNoDays"));
            cbChargeLossForPool.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
            cbChargeLossForPool.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    actionChargeLossForPool();
                }
            });
            
            lblChargeLossForPool.setCompliancyLabelFor(cbChargeLossForPool);
            
            if(ssLossForPoolMethod == 2)
            {
                // The spinner accepts whole days from 0 to 999 in steps of 1.
                sfChargeLossForPoolNoDays = new JABSCompliancySpinField(IContractFields.FIELDS.sfChargeLossForPoolNoDays.getName());
                sfChargeLossForPoolNoDays.setMinMaxValues(0, 999);
                sfChargeLossForPoolNoDays.setSpinStep(1);
                
                lblChargeLossForPoolNoDays = new JABSCompliancyLabel();
                lblChargeLossForPoolNoDays.setName(res.getString("lblChargeLossForPoolNoDays"));
                lblChargeLossForPoolNoDays.setCompliancyLabelFor(sfChargeLossForPoolNoDays);
            }
        }
    }
    
    /**
     * event method triggered after Invoice Frequency selection changed
     */
    private void actionInvoiceFrequency(){
        // -1 stands for no selection; since -1 is none of 0, 5 or 200, an empty combo leaves the
        // split checkbox enabled.
        long id = -1;

        if (cmbInvoiceFrequency.getSelectedItem() != null){
            id = ((InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem()).getID();
        }

        if(hasInvoicePerActivity){
            //splitting is not available for frequencies 0, 5 and 200
            cbSplitInvoicesPerActivity.setEnabled(id != 0L
                && id != 5L
                && id != 200L);
        }
    }
    
    /**
     * event method triggered after Charge loss for pool changed
     */
    private void actionChargeLossForPool()
    {
        // The spinner only exists for method 2, so the check avoids touching a null field; with
        // method 2 the spinner follows the checkbox state.
        if(ssLossForPoolMethod == 2)
            sfChargeLossForPoolNoDays.setEnabled(cbChargeLossForPool.isSelected());
    }
    
    /**
     * overwritten method to initialize visual components
     */
    @Override
    public void jbInit(){
        // The bundle is loaded once; later calls of jbInit reuse it.
        if(res == null)
            res = ABSResourceBundle.getBundle("ContractComponents_Res");
        
        try
        {
            // Both module checks use the plant code of the current business unit. A failed lookup
            // is only logged and the module is treated as absent, so the panel still builds
            // without the optional row.
            hasInvoicePerActivity = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INVOICEPERACTIVITY");
        }
        catch(Exception ex)
        {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module INVOICEPERACTIVITY");
            hasInvoicePerActivity = false;
        }
        
        try
        {
            hasLossForPool = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LOSSFORPOOL");
        }
        catch(Exception ex)
        {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module LOSSFORPOOL");
            hasLossForPool = false;
        }
        
        try
        {
            // The fallback of 1 on failure means the panel shows no days spinner.
            ssLossForPoolMethod = ProxyAppServer.getInstance().getIntegerSettingValue("LOSSFORPOOLMETHOD");
        }
        catch(Exception e)
        {
            ExceptionHandler.handleWithLogOnly(e, "Cannot read system setting LOSSFORPOOLMETHOD");
            ssLossForPoolMethod = 1; // method without days
        }
        
        try
        {
            ssChargeLossUniquePoolDays = ProxyAppServer.getInstance().getIntegerSettingValue("CHARGELOSSUNIQUEPOOLDAYS");
        }
        catch(Exception e)
        {
            ExceptionHandler.handleWithLogOnly(e, "Cannot read system setting CHARGELOSSUNIQUEPOOLDAYS");
            ssChargeLossUniquePoolDays = 1;
        }

        
        // Must follow the flag and setting lookups above, because initialize creates the optional
        // controls only when those flags are set.
        initialize();
        
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        //No of columns
        int colNo = 6;

        //current line
        int currentLine = 1;

        //Invoicing settings
        gridBagPanel.addFilledComponent(flInvoicingEU, currentLine++, 1, colNo, 1, 2);
        gridBagPanel.addComponent(lblInvoiceFrequency, currentLine, 1);
        gridBagPanel.addComponent(cmbInvoiceFrequency, currentLine++, 2);
        gridBagPanel.addComponent(lblMinInvoiceAmount, currentLine, 1);
        // Amount and currency code share the second column through a left-aligned FlowLayout
        // panel.
        JPanel minInvoiceAmountPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        minInvoiceAmountPanel.add(txtMinInvoiceAmount);
        minInvoiceAmountPanel.add(txtMinInvoiceAmountCurrency);
        gridBagPanel.addComponent(minInvoiceAmountPanel, currentLine++, 2);

        if(hasInvoicePerActivity){
            gridBagPanel.addComponent(lblSplitInvoicesPerActivity, currentLine, 1);
            gridBagPanel.addComponent(cbSplitInvoicesPerActivity, currentLine++, 2);
        }
        
        if(hasLossForPool)
        {
            gridBagPanel.addComponent(lblChargeLossForPool, currentLine, 1);
            JPanel panelLossForPool = new JPanel(new FlowLayout(FlowLayout.LEFT));
            panelLossForPool.add(cbChargeLossForPool);
            if(ssLossForPoolMethod == 2)
            {
                panelLossForPool.add(lblChargeLossForPoolNoDays);
                panelLossForPool.add(sfChargeLossForPoolNoDays);
                
                // A plain JLabel shows the days text after the spinner, giving the row the order
                // checkbox, spinner, "days" text.
                JLabel lblDays = new JLabel();
                lblDays.setText(res.getString("lblChargeLossForPoolNoDays"));
                lblDays.setLabelFor(sfChargeLossForPoolNoDays);
                panelLossForPool.add(lblDays);
            }
            // This is the last row, so currentLine is not advanced.
            gridBagPanel.addComponent(panelLossForPool, currentLine, 2);
        }

        //adding grid bag layout panel to north position in border layout
        this.setLayout(new BorderLayout());
        // Placing the grid in NORTH keeps its rows at their preferred height instead of stretching
        // them over the whole panel.
        this.add(gridBagPanel, BorderLayout.NORTH);
    }

    @Override
    protected void mapObjectToScreen(final ContractComponentBilling ccb){
        // The parent must be present, because it is cast to Contract below to get the currency;
        // without either object nothing is mapped.
        if((ccb == null) || (getParentObject() == null)){
            return;
        }

        Contract contract = (Contract) getParentObject();

        cmbInvoiceFrequency.setSelectedItem(ccb.getInvoiceFrequency());

        if (contract.getCurrency() != null)
        {
            // For example, a currency with 0 invoice amount decimals makes the field show whole
            // amounts instead of the default 2 decimals.
            txtMinInvoiceAmount.setFractionDigits(contract.getCurrency().getInvoiceAmountDecimals());
            txtMinInvoiceAmountCurrency.setText(contract.getCurrency().getCode());
        }
        
        txtMinInvoiceAmount.setValue(ccb.getMinInvoiceAmount());
        
        if(hasInvoicePerActivity)
        {
            // Same rule as actionInvoiceFrequency, but a missing frequency disables the checkbox
            // here, and it is also disabled whenever getMode() returns 3.
            cbSplitInvoicesPerActivity.setEnabled(
                    ccb.getInvoiceFrequency() != null
                    && ccb.getInvoiceFrequency().getID() != 0L
                    && ccb.getInvoiceFrequency().getID() != 5L
                    && ccb.getInvoiceFrequency().getID() != 200L
                    && getMode() != 3
                );
            cbSplitInvoicesPerActivity.setSelected(ccb.isSplitInvoicesPerActivity());
        }
        
        if(hasLossForPool)
        {
            // A stored value of 1 means checked; any other value leaves the checkbox unchecked.
            cbChargeLossForPool.setSelected(ccb.getChargeLossForPoolItems() == 1);
            
            if(ssLossForPoolMethod == 2)
            {
                sfChargeLossForPoolNoDays.setEnabled(cbChargeLossForPool.isSelected());
                
                // In modes 1 and 6 the spinner always shows the system default and ignores the
                // stored value. In other modes a stored 0 also falls back to the default: stored 0
                // with a setting of 7 shows 7, while stored 10 shows 10.
                if(getMode() == 1 || getMode() == 6)
                {
                    sfChargeLossForPoolNoDays.setIntValue(ssChargeLossUniquePoolDays);
                }
                else
                {
                    if(ccb.getChargeLossForUniquePoolDays() == 0)
                        sfChargeLossForPoolNoDays.setIntValue(ssChargeLossUniquePoolDays); 
                    else
                        sfChargeLossForPoolNoDays.setIntValue(ccb.getChargeLossForUniquePoolDays());
                }
            }
        }
    }

    @Override
    protected void mapScreenToObject(final ContractComponentBilling ccb){
        if (ccb == null){
            return;
        }

        // The selected item is cast directly to InvoiceFrequency, so the combo must hold only
        // InvoiceFrequency items or null.
        ccb.setInvoiceFrequency((InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem());
        ccb.setMinInvoiceAmount(txtMinInvoiceAmount.getValue());

        if(hasInvoicePerActivity){
            ccb.setSplitInvoicesPerActivity(cbSplitInvoicesPerActivity.isSelected());
        }
        
        if(hasLossForPool)
        {
            // The checkbox is stored as 1 or 0, matching the check for 1 in mapObjectToScreen.
            ccb.setChargeLossForPoolItems(cbChargeLossForPool.isSelected() ? 1 : 0);
            if(ssLossForPoolMethod == 2)
            {
                // Days are written only while the checkbox is selected; unchecking leaves the
                // object's previous days value unchanged.
                if(cbChargeLossForPool.isSelected())
                    ccb.setChargeLossForUniquePoolDays(sfChargeLossForPoolNoDays.getIntValue());
            }
        }
    }

    @Override
    public void create() throws Exception{
        // Sends the panel's current object, not a freshly mapped copy, to the contract manager for
        // creation.
        ProxyAppServer.getInstance().getContractMgr().createContractComponents(getCurrentObject());
    }

    @Override
    public void store() throws Exception{
        // Same as create but stores the existing contract components instead of creating them.
        ProxyAppServer.getInstance().getContractMgr().storeContractComponents(getCurrentObject());        
    }
}
