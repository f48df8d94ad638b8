/*
 * Edits one currency record (code, description, exchange rate, decimal counts and total-invoice
 * rounding) and saves it through the customer manager of the application server proxy. initialize
 * reads the server settings and module flag before it builds the controls, because they decide
 * which controls are visible, and jbInit lays the controls out row by row. mapObjectToScreen fills
 * the controls and, in mode 2, remembers the current decimal count, which validateObject then uses
 * to reject a decrease and to ask before an increase. The rounding checkbox and combo box are
 * seeded either from the ROUNDTOTALINVOICEAMNT setting or from the stored currency, depending on
 * the mode, and actionRoundSelection keeps them in step while the user edits.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JCurrency extends JABSPresentationObject
{
    /**
     * Bundle for Currency_Res, loaded in initialize and used for every label, message and dialog
     * button.
     */
    private ABSResourceBundle res;

    /**
     * JPanel
     */
    protected JPanel panelMain;

    /**
     * JLabel
     */
    protected JLabel lblCode;

    /**
     * JABSStringTextField
     */
    protected JABSStringTextField txtCode;

    /**
     * JLabel
     */
    protected JLabel lblDescription;

    /**
     * JABSDescriptionField
     */
    protected JABSDescriptionField txtDescription;

    /**
     * JLabel
     */
    protected JLabel lblExchangeRate;

    /**
     * JABSRealTextField
     */
    protected JABSRealTextField txtExchangeRate;

    /**
     * JLabel
     */
    protected JLabel lblDecimals;

    /**
     * JABSSpinField
     */
    protected JABSSpinField txtDecimals;

    /**
     * Decimal count at load time in mode 2; -1 switches off the decrease and increase checks in
     * validateObject.
     */
    protected int prevNoOfDecimals = -1;

    /**.
     * JLabel.
     */
    protected JLabel lblInvoiceAmountDecimals;

    /**.
     * JABSSpinField.
     */
    protected JABSSpinField spInvoiceAmountDecimals;

    /**
     * JABSCheckBox
     */
    protected JABSCheckBox cbRoundTotalInvoiceAmount;
    
    /**.
     * label
     */
    protected JLabel lblRoundingMethod;
    
    /**.
     * comboBox
     */
    protected JABSOptionsComboBox cmbRoundingMethod; 

    /**
     * Read from the EXCHANGERATEDETERMINATION setting; only the value 0 shows the exchange rate
     * label and field.
     */
    protected int exchangeRateDetermination;

 // indicate if the set has the InvoiceCurrency Module
    protected boolean hasInvoiceCurrency;
    
    /** indicates if the rounding is enabled for total invoice amount,*/
	protected int roundTotalInvoiceAmnt;
	
	/**
	 * True when the server reports that ROUNDTOTALINVOICEAMNT is used as default; without it the
	 * rounding controls stay disabled in enableDisableRoundingControls.
	 */
	protected boolean isRoundTotalInvoiceAmntDefault;

    /**
     * <code>JCurrency</code>.
     */
    public JCurrency()
    {
        setCurrentObject(new Currency());
    }

    /**
     * Reads the settings in order; an exception is only logged, so every field not yet assigned
     * keeps its Java default, e.g. a failing hasModule call leaves hasInvoiceCurrency false and
     * exchangeRateDetermination 0, which hides the rounding controls and shows the exchange rate.
     */
    private void loadSystemSettingsAndModules()
    {
        try
        {
            hasInvoiceCurrency = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"INVOICECURRENCY");
            
            roundTotalInvoiceAmnt = ProxyAppServer.getInstance().getIntegerSettingValue("ROUNDTOTALINVOICEAMNT");
            isRoundTotalInvoiceAmntDefault = ProxyAppServer.getInstance().isSettingUsedAsDefault("ROUNDTOTALINVOICEAMNT");
        	
            exchangeRateDetermination =
                    ProxyAppServer.getInstance().getIntegerSettingValue(
                        "EXCHANGERATEDETERMINATION");
        }
        catch (Exception ex)
        {
            
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
    }

    /**
     *
     * @throws Exception
     */
    public void create() throws Exception
    {
        PersistentObject po = getCurrentObject();
        // The server returns the generated ID, which is written back so later store or remove
        // calls address the new row.
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
    }

    /**
     *
     * @param id long
     * @return PersistentObject
     * @throws Exception
     */
    public PersistentObject load( long id) throws Exception
    {
        PersistentObject po = ProxyAppServer.getInstance().getCustomerMgr().
                genericLoad(id,Currency.class);
        return po;
    }

    /**.
     * remove
     * @throws Exception.
     */
    public void remove() throws Exception
    {
        // Deletes by the ID of the current object, so it needs an object that was created or
        // loaded before.
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(),Currency.class);

    }

    /**.
     * store
     * @throws Exception.
     */
    public void store() throws Exception
    {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
    }

    /**.
     * mapScreenToObject
     * @param po PersistentObject
     */
    protected void mapScreenToObject(PersistentObject po)
    {
        Currency c = (Currency)po;
        c.setCode(txtCode.getText());
        c.setDescription(txtDescription.getText());
        c.setExchangeRate(txtExchangeRate.getValue() );
        c.setDecimals(txtDecimals.getIntValue());
        c.setInvoiceAmountDecimals(spInvoiceAmountDecimals.getIntValue());
        // The checkbox is stored as 1 or 0, matching the ==1 test in
        // enableDisableRoundingControls.
        c.setRoundTotalInvoiceAmount(cbRoundTotalInvoiceAmount.isSelected()?1:0);
        // Stores the option value of the combo, one of 0 to 3 as defined in
        // CurrencyRoundingMethod.
        c.setRoundingMethod(cmbRoundingMethod.getSelectedOption());
    }

    /**.
     * mapObjectToScreen
     * @param po PersistentObject
     */
    protected void mapObjectToScreen(PersistentObject po)
    {
        Currency c = (Currency)po;
        txtCode.setText(c.getCode());
        txtDescription.setText(c.getDescription());
        txtExchangeRate.setValue(c.getExchangeRate());
        txtDecimals.setIntValue(c.getDecimals());
        spInvoiceAmountDecimals.setIntValue(c.getInvoiceAmountDecimals());

        // Only mode 2 arms the decimal checks; any other mode resets the value to -1 so a previous
        // record's count is not reused.
        if (getMode() == 2)
        {
            prevNoOfDecimals = c.getDecimals();
        }
        else
        {
            prevNoOfDecimals = -1;
        }
        
        // Runs last because it reads the current mode and may overwrite the rounding controls with
        // the setting value.
        enableDisableRoundingControls(c);
    }

    private void enableDisableRoundingControls(Currency c)
    {
    	// Rounding controls can be edited only outside mode 3 and with access level 0.
    	boolean canEnable = (getMode() != 3) && (getAccessLevel() == 0);

        // In modes 1 and 4 the setting value serves as both flag and option, e.g. a setting of 2
        // ticks the checkbox and selects option 2, while 0 leaves it unticked with option 0.
        if (getMode() == 1 || getMode() == 4)
        {
        	cbRoundTotalInvoiceAmount.setSelected( roundTotalInvoiceAmnt>0 );
        	cmbRoundingMethod.setSelectedOption(this.roundTotalInvoiceAmnt);
        }
        else
        {
        	// Other modes show what was stored on the currency instead of the setting.
        	cbRoundTotalInvoiceAmount.setSelected( c.getRoundTotalInvoiceAmount()==1 );
        	cmbRoundingMethod.setSelectedOption(c.getRoundingMethod());
        }
        
        // the rounding controls are editable only while the setting is used as default
        cbRoundTotalInvoiceAmount.setEnabled( canEnable && this.isRoundTotalInvoiceAmntDefault );
        // The combo box also needs the checkbox ticked, so an unticked checkbox always leaves it
        // disabled.
        cmbRoundingMethod.setEnabled( canEnable && cbRoundTotalInvoiceAmount.isSelected() && this.isRoundTotalInvoiceAmntDefault);
    }
    
    /**.
     * getFocusedComponent
     * @param mode int
     * @return JComponent
     */
    public JComponent getFocusedComponent(int mode)
    {
        // Mode 2 puts focus on the description; every other mode starts at the code field.
        switch (mode)
        {
            case 2:
                return txtDescription;
            default:
                return txtCode;
        }
    }

    /**.
     * initialize
     */
    protected void initialize()
    {
        res = ABSResourceBundle.getBundle("Currency_Res");

        // Must run before the controls are built, since their visibility below reads
        // hasInvoiceCurrency and exchangeRateDetermination.
        loadSystemSettingsAndModules();

        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode_Text"));
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        // The code is required, at most 3 characters and forced to upper case.
        txtCode.setNoOfChars(3);
        txtCode.setUppercase(true);
        txtCode.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        lblCode.setLabelFor(txtCode);

        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text"));
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(30);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);

        lblExchangeRate = new JLabel();
        lblExchangeRate.setText(res.getString("lblExchangeRate_Text"));
        txtExchangeRate = new JABSRealTextField(16, 8);
        txtExchangeRate.setNotNull(true);
        txtExchangeRate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblExchangeRate.setLabelFor(txtExchangeRate);

        // The label and field are hidden together unless the setting is 0.
        lblExchangeRate.setVisible(exchangeRateDetermination == 0);
        txtExchangeRate.setVisible(exchangeRateDetermination == 0);

        lblDecimals = new JLabel();
        lblDecimals.setText(res.getString("lblDecimals_Text"));
        txtDecimals = new JABSSpinField();
        // Decimal counts are limited to 0 through 5, the same range as the invoice amount decimals
        // below.
        txtDecimals.setMinMaxValues(0,5);
        txtDecimals.setNotNull(true);
        txtDecimals.setLabel(res.getString("lblDecimals_Text"));

        lblInvoiceAmountDecimals = new JLabel();
        lblInvoiceAmountDecimals.setText(res.getString("lblInvoiceAmountDecimals_Text"));
        spInvoiceAmountDecimals = new JABSSpinField();
        spInvoiceAmountDecimals.setMinMaxValues(0,5);
        spInvoiceAmountDecimals.setNotNull(true);
        spInvoiceAmountDecimals.setLabel(res.getString("lblInvoiceAmountDecimals_Text"));

        cbRoundTotalInvoiceAmount = new JABSCheckBox();
        cbRoundTotalInvoiceAmount.setText(res.getString("cbRoundTotalInvoiceAmount"));
        cbRoundTotalInvoiceAmount.setVisible(hasInvoiceCurrency);
        // Each click re-evaluates the rounding combo box through actionRoundSelection.
        cbRoundTotalInvoiceAmount.addActionListener(e -> actionRoundSelection());

        lblRoundingMethod = new JLabel();
        lblRoundingMethod.setText(res.getString("lblRoundingMethod"));
        // Options and their texts come from the nested CurrencyRoundingMethod model.
        cmbRoundingMethod = new CurrencyRoundingMethod().createComboBox();
        cmbRoundingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblRoundingMethod.setVisible(hasInvoiceCurrency);
        cmbRoundingMethod.setVisible(hasInvoiceCurrency);
    }

    /**.
     * jbInit
     */
    protected void jbInit()
    {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        // line advances only after the field column, so a label and its field share a row: code 1,
        // description 2, exchange rate 3, decimals 4, invoice decimals 5, the checkbox alone in
        // column 2 on row 6, rounding method 7.
        int line = 1;
        gridBagPanel.addComponent(lblCode, line, 1);
        gridBagPanel.addComponent(txtCode, line++, 2);
        gridBagPanel.addComponent(lblDescription, line, 1);
        gridBagPanel.addComponent(txtDescription, line++, 2);
        gridBagPanel.addComponent(lblExchangeRate, line, 1);
        gridBagPanel.addComponent(txtExchangeRate, line++, 2);
        gridBagPanel.addComponent(lblDecimals, line, 1);
        gridBagPanel.addComponent(txtDecimals, line++, 2);
        gridBagPanel.addComponent(lblInvoiceAmountDecimals, line, 1);
        gridBagPanel.addComponent(spInvoiceAmountDecimals, line++, 2);
        gridBagPanel.addComponent(cbRoundTotalInvoiceAmount, line++, 2);
        gridBagPanel.addComponent(lblRoundingMethod, line, 1);
        gridBagPanel.addComponent(cmbRoundingMethod, line++, 2);
        this.setLayout(new BorderLayout());
        this.add(gridBagPanel, BorderLayout.WEST);
    }

    /**
     *
     * @return boolean
     */
    protected boolean validateObject()
    {
        // Checks of the superclass run first; a failure there skips the currency checks.
        if(!super.validateObject())
        {
            return false;
        }

        // Skipped when the mode was not 2, so no decrease or increase can be detected then.
        if (prevNoOfDecimals >= 0)
        {
            // A lower decimal count than the loaded one is refused with an error dialog.
            if (txtDecimals.getIntValue() < prevNoOfDecimals)
            {

                JOptionPane.showMessageDialog(this,
                                              res.getString(
                        "msgCannotDecreaseDecimals"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // A higher decimal count needs confirmation; options[1], the No button, is the default
            // choice.
            if (txtDecimals.getIntValue() > prevNoOfDecimals)
            {
                Object[] options =
                        {res.getString("btnYes"), res.getString("btnNo")};
                int nRet = JOptionPane.showOptionDialog(null, res.getString(
                        "msgIncreaseDecimals"), res.getString("msgQuestion"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, options, options[1]);

                // Only the first button (index 0) accepts; No or closing the dialog, which returns
                // -1, keeps the form open.
                if (nRet != 0)
                {
                    return false;
                }
            }
        }
        // With rounding ticked, the first entry of the combo (option value 0) is refused and the
        // user is told to pick a method.
        if(hasInvoiceCurrency && cbRoundTotalInvoiceAmount.isSelected())
        {
        	if(cmbRoundingMethod.getSelectedIndex() == 0)
        	{
        		JOptionPane.showMessageDialog(this,res.getString("msgSelectRoundingMethod") + " " + res.getString("cbRoundTotalInvoiceAmount"),
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        	
        		return false;
        	}
        }    
        return true;
    }
    /**
     * Checkbox listener: enabling the combo follows only the checkbox here, not the mode or access
     * checks.
     */
    private void actionRoundSelection()
    {
    	this.cmbRoundingMethod.setEnabled(this.cbRoundTotalInvoiceAmount.isSelected());
    	

    	// Ticking while the setting is default preselects its value, e.g. 3 selects option 3;
    	// every other case resets to option 0, so an unticked checkbox saves rounding method 0.
    	if(this.cbRoundTotalInvoiceAmount.isSelected() &&
    			this.isRoundTotalInvoiceAmntDefault)
    	{
    		this.cmbRoundingMethod.setSelectedOption(this.roundTotalInvoiceAmnt);
    	}
    	else
    	{
    		this.cmbRoundingMethod.setSelectedOption(0);
    	}
    }
    
    /**
     * Combo box model with four options whose values equal their indexes 0 to 3, each paired with
     * a text from Currency_Res.
     */
    private static class CurrencyRoundingMethod extends ABSRBBtnGroupModel
    {
    	/**
    	 * Loads its own bundle because a static nested class cannot reach the outer res field.
    	 */
    	private ABSResourceBundle res = ABSResourceBundle.getBundle("Currency_Res");
    	
    	public CurrencyRoundingMethod()
    	{
    		super();
    		optionValues = new int[4];
    		optionText = new String[4];
    		
    		optionValues[0] = 0;
    		optionText[0] = res.getString("noRounding");
    		
    		optionValues[1] = 1;
    		optionText[1] = res.getString("roundTo5Cents");
    		
    		optionValues[2] = 2;
    		optionText[2] = res.getString("roundTo0Cents");
    		
    		optionValues[3] = 3;
    		optionText[3] = res.getString("roundToNearest5Multiple");
    	}
    }
}
