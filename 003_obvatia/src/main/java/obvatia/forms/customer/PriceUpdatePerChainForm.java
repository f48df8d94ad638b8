/*
 * Collects the criteria for a price update by chain or by customer range, checks them, and runs
 * the update on a background thread that calls the customer manager's updatePricePerChain while a
 * progress dialog shows server messages. initializeMainPanel builds and lays out the controls,
 * then fillDefaults either restores the selections kept from an earlier test run in a properties
 * file in the user config folder or applies built-in defaults. One shared property change listener
 * and enableFields keep the dependent fields enabled, mandatory and cleared in step with the radio
 * group and checkboxes. OK and Test run both go through startPriceUpdateProcedure and differ only
 * in the commit flag: a test run that starts saves the selections, while a started commit run and
 * the Cancel button delete the file. Two system settings read at startup decide whether a single
 * chain or a chain range is shown and checked.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Purpose:
 * Dialog that calls the updatePricePerChain method
 * Form remembers selection (after a test run) and stores it in "[user config folder]/PriceUpdatePerChainSelections.properties"
 */
public class PriceUpdatePerChainForm extends ABSSelectionDialog {

    /**
     * Bundle for all labels and messages of this form; assigned again at the start of
     * initializeMainPanel.
     */
    ABSResourceBundle res = ABSResourceBundle
            .getBundle("PriceUpdatePerChainForm_Res");  

    /**
     * Decimal count given both to the percentage field and to ABSUtil.round in
     * startPriceUpdateProcedure, so the value checked and sent matches what the field shows.
     */
    final static int percentageDecimals = 3;
    final static String SP = " ";    

    /**
     * Runs the update without commit; see actionTestRun.
     */
    JABSOKButton btnTest;    
    JABSFaddingLabel titlePriceAdjustment;
    JABSFaddingLabel titleMiscellaneous;

    /**
     * Mode switch built from PriceChooseRBBtnGroup: value 1 selects chain mode and value 2 selects
     * customer mode; every mode test in this class compares getSelectedValue() with 1 or 2.
     */
    ABSRBBtnGroup btnGroupPrice;
    JLabel lblPriceType;
    JPriceTypeExternalField txtPriceType;
    JLabel lblPriceIndexCode;
    JLabel lblFromCustomer;
    JLabel lblTo;
    JABSCheckBox cbSelectAll;
    
    JABSCheckBox cbAll;
    JABSStringTextField txtPriceIndexCode;
    JABSStringTextField txtNewPriceIndexCode;
    JABSCustomerSearchField srfFromCustomer;
    JABSCustomerSearchField srfToCustomer;

    /**
     * Lowest and highest customer of the current business unit, fetched once in fillDefaults and
     * used to fill the customer range whenever it is enabled; null if that fetch failed.
     */
    Customer minCustomer;
    Customer maxCustomer;
    protected JLabel lblCurrency;
    protected CurrencyComboBox cmbCurrency;
    
    JLabel lblPercentageSign;
    JLabel lblStartDateNewPrice;
    JLabel lblStartDateNewPrice2;
    JABSCheckBox cbPercentage;
    JABSCheckBox cbNewLockDate;
    JABSCheckBox cbNewPriceIndexCode;
    JABSCheckBox cbUndoPriceUpdate;
    JABSRealTextField txtPercentage;
    JABSDateField dfStartDate;
    JABSDateField dfLockDate;
    JABSDateField dfUndoPriceUpdateDate;
    JABSDateField dfUndoPriceUpdateStartDate;
    JABSCheckBox cbSkip;

    // file name of the remembered form selections
    String priceUpdateFileName = "PriceUpdatePerChainSelections.properties";
    
    JLabel lblChain;
    JLabel lblToChain;
    /**
     * The to-chain combo and cbSelectAllChains are only placed on the panel, read and saved when
     * ssPriceIndexCodeObligated is 1.
     */
    ChainComboBox cmbFromChain;
    ChainComboBox cmbToChain;
    JABSCheckBox cbIncludeInactive;
    JABSCheckBox cbSelectAllChains; // supports PriceUpdate per Chain for all chains at once
	
    ArrayList selectedPriceType = new ArrayList();

    // values of system settings needed by some methods
    protected int ssPriceIndexCodeObligated;
    protected int ssCurrencyObligated;	

	/**
	 * Only sets the title here; the controls are created in initializeMainPanel.
	 */
	public PriceUpdatePerChainForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titlePriceUpdatePerChain"));
	
	}
	
	/**
	 * Radio model with two options, value 1 for chain and value 2 for customer, in the order the
	 * buttons are later placed on row 1.
	 */
	private class PriceChooseRBBtnGroup extends ABSRBBtnGroupModel {
	    ABSResourceBundle res = ABSResourceBundle
		.getBundle("PriceUpdatePerChainForm_Res");
	    
	    PriceChooseRBBtnGroup(){
	    	optionValues= new int[2];
		    optionText = new String[2];
	    	optionValues[0]=1; optionText[0]= res.getString("rbChain");
	    	optionValues[1]=2; optionText[1]= res.getString("rbCustomer");
	    }
	}


	/**
	 * Reads the two settings, creates every control, wires the listeners, places the controls on
	 * the grid and finally calls fillDefaults, which needs all controls to exist.
	 */
	public void initializeMainPanel() throws Exception
	{
	    // Assigned here before any getString call so the lookups below don't depend on when the
	    // field initializer ran.
	    res = ABSResourceBundle.getBundle("PriceUpdatePerChainForm_Res");

	    // Get environment settings
	    ssPriceIndexCodeObligated = ProxyAppServer.getInstance().getIntegerSettingValue("PRICEINDEXCODEOBLIGATED");
	    ssCurrencyObligated = ProxyAppServer.getInstance().getIntegerSettingValue("CURRENCYOBLIGATED");	
	    
	    priceUpdateFileName = "PriceUpdatePerChainSelections.properties";
       
	    btnTest = new JABSOKButton();
	    btnTest.setText(res.getString("btnTest_Run"));
	    // actionTestRun returns false on every path, so the dialog stays open after a test run and
	    // the dispose branch is not reached.
	    btnTest.addActionListener(new ActionListener() {
						       public void actionPerformed(ActionEvent e) {
						         if (actionTestRun()) {
						         	MainFrame.getInstance().markButtonSelected(false);	
							         PriceUpdatePerChainForm.this.dispose();
						         }
						       }
						      }
							);
	    
	    // attach delete saved changes to cancel
	    btnCancel.addActionListener(new ActionListener() {
					       // Deleting the saved selections before closing makes the next opening
					       // of the form start from the defaults.
					       public void actionPerformed(ActionEvent e) {
					         deletePriceUpdateSelectionsFile();
					         actionCancel();
					         debugUserAction("Cancel pressed");
					       }
					      }
						);

	    // Rebuilds the button row so the Test run button sits between OK and Cancel.
	    southPanel.removeAll();
	    southPanel.add(btnOk);
	    southPanel.add(btnTest);
	    southPanel.add(btnCancel);

	    
		// One listener instance serves the radio group and all checkboxes; it tells them apart by
		// event source.
		MyRBChangeListener myRBChangeListener = new MyRBChangeListener();
				
	    btnGroupPrice=(new PriceChooseRBBtnGroup()).createABSRBBtnGroup();
	    btnGroupPrice.addPropertyChangeListener(myRBChangeListener);
	    
	    lblTo = new JLabel();
	    lblTo.setText(res.getString("lblTo"));
	    
	    // Checked means all customers; in chain mode the listener forces it checked and disables
	    // it.
	    cbSelectAll = new JABSCheckBox();
	    cbSelectAll.setText(res.getString("cbAll"));
	    cbSelectAll.addPropertyChangeListener(myRBChangeListener);
	    
		lblPriceType = new JLabel();
		lblPriceType.setText(res.getString("lblPrice_Type"));

		txtPriceType = new JPriceTypeExternalField ();
		txtPriceType.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
	    lblPriceType.setLabelFor(txtPriceType);

	    // Checked means all price types, in which case the price type field is disabled.
	    cbAll = new JABSCheckBox();
	    cbAll.setText(res.getString("cbAll"));
	    cbAll.addPropertyChangeListener(myRBChangeListener);

	    lblPriceIndexCode = new JLabel();
	    lblPriceIndexCode.setText(res.getString("lblPrice_Index_Code"));
	    
	    txtPriceIndexCode = new JABSStringTextField();
	    // Price index codes take at most 6 characters; the same limit is set on the new price
	    // index code field.
	    txtPriceIndexCode.setNoOfChars(6);
	    // if setting value is "1" price index code is obligated
	    txtPriceIndexCode.setNotNull(ssPriceIndexCodeObligated==1);
	    txtPriceIndexCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
	    lblPriceIndexCode.setLabelFor(txtPriceIndexCode);

	    // txtPriceIndexCode always mandatory
	    txtPriceIndexCode.setNotNull(true);
	    
	    lblCurrency = new JLabel();
	    lblCurrency.setText(res.getString("lblCurrency"));

	    cmbCurrency = CurrencyComboBox.createComboBox();
	    //if value of setting is "1" currency code is obligated
	    cmbCurrency.setNotNull(ssCurrencyObligated==1);
	    cmbCurrency.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
	    lblCurrency.setLabelFor(cmbCurrency);

	    lblChain = new JLabel();
	    lblChain.setText(res.getString("cmb_Chain"));

	    // The from-chain combo starts mandatory; the listener and setChainSelectionEnabled change
	    // this when the mode or the all-chains box changes.
	    cmbFromChain = ChainComboBox.createComboBox();
	    cmbFromChain.setNotNull(true);
	    cmbFromChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

	    lblToChain = new JLabel();
	    lblToChain.setText(res.getString("lblTo"));

	    cmbToChain = ChainComboBox.createComboBox();
	    // The to-chain combo is only mandatory when the chain range is in use, i.e. when the
	    // setting is 1.
	    cmbToChain.setNotNull(ssPriceIndexCodeObligated==1);
	    cmbToChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    
	    cbSelectAllChains = new JABSCheckBox();
	    cbSelectAllChains.setText(res.getString("cbAll"));
	    cbSelectAllChains.addPropertyChangeListener(myRBChangeListener);

	    lblFromCustomer = new JLabel();
	    lblFromCustomer.setText(res.getString("lblFrom_Customer"));

	    srfFromCustomer = new JABSCustomerSearchField();
	    srfFromCustomer.setFilterForActive(true);
	    srfFromCustomer.setFilterForInvoicedBU(true);
	    srfFromCustomer.setFilterForDefaultBU(true);
	    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    lblFromCustomer.setLabelFor(srfFromCustomer);

	    srfToCustomer = new JABSCustomerSearchField();
	    srfToCustomer.setFilterForActive(true);
	    srfToCustomer.setFilterForInvoicedBU(true);
	    srfToCustomer.setFilterForDefaultBU(true);
	    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

	    titlePriceAdjustment = new JABSFaddingLabel();
	    titlePriceAdjustment.setText(res.getString("titlePrice_Adjustment"));

	    cbPercentage = new JABSCheckBox();
	    cbPercentage.setText(res.getString("cbPercentage"));
	    cbPercentage.addPropertyChangeListener(myRBChangeListener);
	    
	    // The fraction digit count ties to percentageDecimals, so input like 5.1234 is held to
	    // three decimals.
	    txtPercentage = new JABSRealTextField(9, percentageDecimals);
	    txtPercentage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
	    // set default input scheme for real text field
	    txtPercentage.useFixedFractionDigits(true);
	    
	    lblPercentageSign = new JLabel();
	    lblPercentageSign.setText("%");

	    lblStartDateNewPrice = new JLabel();
	    lblStartDateNewPrice.setText(res.getString("lblStart_Date_New_Price"));

	    dfStartDate = new JABSDateField();
	    dfStartDate.setPreferredSize(ABSGridBagPanel.DATE_FIELD);

	    cbNewPriceIndexCode = new JABSCheckBox();
	    cbNewPriceIndexCode.setText(res.getString("cbNewPriceIndexCode"));
	    cbNewPriceIndexCode.addPropertyChangeListener(myRBChangeListener);
	    
	    txtNewPriceIndexCode = new JABSStringTextField();
	    txtNewPriceIndexCode.setNoOfChars(6);
	    txtNewPriceIndexCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

	    cbNewLockDate = new JABSCheckBox();
	    cbNewLockDate.setText(res.getString("cbNewLockDate"));
	    cbNewLockDate.addPropertyChangeListener(myRBChangeListener);

	    dfLockDate = new JABSDateField();
	    dfLockDate.setPreferredSize(ABSGridBagPanel.DATE_FIELD);

	    cbUndoPriceUpdate = new JABSCheckBox();
	    cbUndoPriceUpdate.setText(res.getString("cbUndoPriceUpdate"));
	    cbUndoPriceUpdate.addPropertyChangeListener(myRBChangeListener);

	    dfUndoPriceUpdateDate = new JABSDateField();
	    dfUndoPriceUpdateDate.setPreferredSize(ABSGridBagPanel.DATE_FIELD);

	    lblStartDateNewPrice2 = new JLabel();
	    lblStartDateNewPrice2.setText(res.getString("lblStart_Date_New_Price"));

	    dfUndoPriceUpdateStartDate = new JABSDateField();
	    dfUndoPriceUpdateStartDate.setPreferredSize(ABSGridBagPanel.DATE_FIELD);

	    titleMiscellaneous = new JABSFaddingLabel();
	    titleMiscellaneous.setText(res.getString("titleMiscellaneous"));

	    cbSkip = new JABSCheckBox();
	    cbSkip.setText(res.getString("cbSkip_products_that"));
			
	    cbIncludeInactive = new JABSCheckBox();
	    cbIncludeInactive.setText(res.getString("cbIncludeInactive"));

	    linkFromToField(srfFromCustomer, srfToCustomer);

	    // index is passed as the row argument; each index++ on the last component of a row moves
	    // the following components to the next row.
	    mainPanel = new ABSGridBagPanel();
	    
	    int index = 1;
	    // Both radio buttons share row 1; the post-increment on the second advances to the chain
	    // row.
	    mainPanel.addComponent(btnGroupPrice.getRBButton(1), index, 2, 4, 1);
	    mainPanel.addComponent(btnGroupPrice.getRBButton(2), index++, 6, 3, 1);	    
	    
	    mainPanel.addComponent(lblChain, index, 1);
	    // a chain range is only shown if Price Index Code is obligated
	    if (ssPriceIndexCodeObligated == 0) {
	    	// With the setting 0 only one chain is chosen, so that combo spans the columns that
	    	// otherwise hold the range and the all-chains box.
	    	mainPanel.addFilledComponent(cmbFromChain, index++, 2, 9, 1, 2);
	    } else {
	    	mainPanel.addComponent(cmbFromChain, index, 2, 4, 1);
	    	mainPanel.addComponent(lblToChain, index, 6, 1, 1);
	    	mainPanel.addComponent(cmbToChain, index, 7, 4, 1);
	    	mainPanel.addComponent(cbSelectAllChains, index++, 11, 1, 1);	    	
	    }
	    
	    mainPanel.addComponent(lblFromCustomer, index, 1);
	    mainPanel.addComponent(srfFromCustomer, index, 2, 4, 1);
	    mainPanel.addComponent(lblTo, index, 6, 1, 1);
	    mainPanel.addComponent(srfToCustomer, index, 7, 4, 1);
	    mainPanel.addComponent(cbSelectAll, index++, 11, 1, 1);

	    mainPanel.addComponent(lblPriceType, index, 1);
	    mainPanel.addFilledComponent(txtPriceType, index, 2, 9, 1, 2);
   	    mainPanel.addComponent(cbAll, index++, 11, 1, 1);
	    
	    mainPanel.addComponent(lblPriceIndexCode, index, 1);
	    mainPanel.addComponent(txtPriceIndexCode, index, 2);
	    mainPanel.addComponent(lblCurrency, index, 3);
	    mainPanel.addComponent(cmbCurrency, index++, 4);
	    
	    mainPanel.addFilledComponent(titlePriceAdjustment, index++, 1, 11, 1, 2);
	    
	    mainPanel.addComponent(cbPercentage, index, 1);
	    mainPanel.addComponent(txtPercentage, index, 2, 1, 1);
	    mainPanel.addComponent(lblPercentageSign, index, 3, 1, 1);
	    mainPanel.addComponent(lblStartDateNewPrice, index, 4, 1, 1);
	    mainPanel.addComponent(dfStartDate, index++, 5, 5, 1);
	    
	    mainPanel.addComponent(cbNewPriceIndexCode, index, 1);
	    mainPanel.addComponent(txtNewPriceIndexCode, index++, 2, 2, 1);

	    mainPanel.addComponent(cbNewLockDate, index, 1);
	    mainPanel.addComponent(dfLockDate, index++, 2, 2, 1);

	    mainPanel.addComponent(cbUndoPriceUpdate, index, 1);
	    mainPanel.addComponent(dfUndoPriceUpdateDate, index, 2, 2, 1);
	    mainPanel.addComponent(lblStartDateNewPrice2, index, 4, 1, 1);
	    mainPanel.addComponent(dfUndoPriceUpdateStartDate, index++, 5, 5, 1);

	    mainPanel.addFilledComponent(titleMiscellaneous, index++, 1, 11, 1, 2);
	    
	    mainPanel.addComponent(cbSkip, index++, 1, 11, 1);
	    
	    mainPanel.addComponent(cbIncludeInactive, index++, 1, 11, 1);

	    // Must run last because it reads and writes the controls created above.
	    fillDefaults();	    

	}
	
	/**
	 * Caches the customer range limits, puts every control into a known state, lets
	 * enableFields(null) sync the dependent fields, then tries loadSelections; when a saved file
	 * was restored it returns early so the mode and currency defaults below don't overwrite the
	 * restored values.
	 */
	private void fillDefaults() {
       	try {
       		long currentBusinessUnitID = ABSSettings.getCurrentBusinessUnit().getID();
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false,  true, currentBusinessUnitID, true, true );
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false,  true, currentBusinessUnitID, true, true );
		} catch (Exception e) {
			// A failed fetch is reported and leaves minCustomer and maxCustomer unchanged, so
			// enabling the customer range later fills it with those values.
			ExceptionHandler.handle(e);
		}
		
		// Defaults: all price types, a 0.0 percentage with the percentage action checked, the new
		// price index code action checked, undo off, skip on and inactive prices off.
		cbAll.setSelected(true);
		dfStartDate.setValue(null);
		txtPercentage.setValue(0.0);
		cbPercentage.setSelected(true);
		
		cbNewPriceIndexCode.setSelected(true);
		dfLockDate.setValue(null);
		cbUndoPriceUpdate.setSelected(false);
		dfUndoPriceUpdateDate.setValue(null);
		dfUndoPriceUpdateStartDate.setValue(null);
		cbSkip.setSelected(true);
		cbIncludeInactive.setSelected(false);
		// Disabled because cbAll was just checked.
		txtPriceType.setEnabled(false);		
		
		// Null source makes enableFields sync all four action groups without clearing any field.
		enableFields(null);
		
		if (loadSelections()) {
			return;
		}
		
		// if props file not found then init with default values:
		btnGroupPrice.setSelectedValue(1);

		// The current business unit's currency is preselected only when no saved selections exist;
		// on error the combo keeps its selection.
		Currency currency;
		try {
			currency = ProxyAppServer.getInstance().getBillingMgr()
					.getCurrencyForCurrentBU();
			cmbCurrency.setSelectedItem(currency);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
	
	/**
	 * Enabling makes both customer fields mandatory and fills them with the full range, for
	 * example the lowest and highest customer of the business unit; disabling clears both fields
	 * and forces cbSelectAll checked and enabled.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
	  srfFromCustomer.setEnabled(enabled);
	  srfFromCustomer.setNotNull(enabled);
	  srfToCustomer.setEnabled(enabled);
	  srfToCustomer.setNotNull(enabled);
	  if (enabled) {
       srfFromCustomer.setPersistentObject(minCustomer);
       srfToCustomer.setPersistentObject(maxCustomer);
	  } else {
			  	 
			 srfFromCustomer.clearField();
			 srfToCustomer.clearField();
			 cbSelectAll.setSelected(true);
			 cbSelectAll.setEnabled(true);
	  }
	}
	
	/**
	 * Called when cbSelectAllChains toggles: enabled chains are reset to the minimum (and, for a
	 * range, the maximum) chain, disabled ones to the empty item; the to-chain combo is only
	 * touched when the range is in use.
	 */
	private void setChainSelectionEnabled(boolean enabled) {
		  cmbFromChain.setEnabled(enabled);
		  cmbFromChain.setNotNull(enabled);
		  if (enabled) {
			  cmbFromChain.setMinValueSelected();
		  } else {
			  cmbFromChain.setSelectedNullItem();
		  }
		  if(ssPriceIndexCodeObligated==1) {// if Price Index code obligated fill to code also
			  cmbToChain.setEnabled(enabled);
			  cmbToChain.setNotNull(enabled);
			  if (enabled) {
				  cmbToChain.setMaxValueSelected();
			  } else {
				  cmbToChain.setSelectedNullItem();
			  }
		  }
	}
		
	/**
	 * Asks for confirmation, then starts the committing run; the selections file is deleted as
	 * soon as the run has been started, not when the server finishes.
	 */
	public boolean actionOk()
	{
		//if user wants to do something really dangerous...
		int answer = JOptionPane.showConfirmDialog(this,
				res.getString("msgAre_you_sure_to_do"),
				res.getString("msgQuestion"),
				JOptionPane.YES_NO_OPTION);
		// Closing the confirmation box counts as a no.
		if (answer == JOptionPane.NO_OPTION
			|| answer == JOptionPane.CLOSED_OPTION)
			return false;

		// try to start procedure with commit
		if (!startPriceUpdateProcedure(true))
			return false;
		
		// Delete selections:
		deletePriceUpdateSelectionsFile();
		
		return false; // so that the dlg does not get disposed
	}
	
	/**
	 * The file deletion for Cancel happens in the Cancel button listener, not here.
	 */
	public void actionCancel() {
		super.actionCancel();
	}

	/**
	 * The run starts without commit; the selections are saved as soon as it has been started, so
	 * the next opening of the form shows the same criteria.
	 */
	public boolean actionTestRun()
	  {
		// try to start procedure without commit and save selections on permanent store
		if (startPriceUpdateProcedure(false))
				saveSelections();
		return false; // so that the dlg does not get disposed
	}
	
	/**
	 * Checks the inputs in a fixed order; the first failure shows an error, focuses the field
	 * where one applies and returns false. When every check passes it starts MyThread and returns
	 * true at once, without waiting for the update, so callers only learn that the run started.
	 */
	private boolean startPriceUpdateProcedure(boolean canCommit) 
	{
	 try {	
		boolean updateChainPriceList = false; 
		ArrayList<GeneralPriceList> priceUpdateListType = null;
        // The available types are always sent, also when all price types are chosen.
        ArrayList<GeneralPriceList> availableTypes = txtPriceType.getAvailableTypes();
	    
		String priceIndexCode = txtPriceIndexCode.getText();	    
		boolean allCustomers = true;
		boolean allPriceTypes = true;
		// An empty price index code means all codes.
		boolean allPriceIndexCode = ABSUtil.isEmpty(priceIndexCode);
		String fromChainCode    = "";
		String toChainCode    = "";
		// Customer numbers stay 0 and currencyID stays -1 when the matching criterion is not used;
		// -1 is sent when no currency is selected.
		long minCustomerNumber = 0;
		long maxCustomerNumber = 0;
		long currencyID = -1;

		boolean applyPercentage = true;
		double percentage = 0.01;
		
		boolean skipProduct = false;
		boolean includeInactive = false;

	  	// With the setting 1 the all-chains box decides; otherwise all chains applies only in
	  	// customer mode. Example: setting 0 and chain mode give false, so a single chain code is
	  	// sent as both ends of the range.
	  	boolean allChains =            
	  		ssPriceIndexCodeObligated == 1 ? cbSelectAllChains.isSelected() :
		    btnGroupPrice.getSelectedValue()==2;
	  		
		updateChainPriceList = btnGroupPrice.getSelectedValue()==1;	    
		
	    //check for completely filled criteria for   updatePricesPerChain
		if (updateChainPriceList  && ( //if chains should ...
				(
					(ssPriceIndexCodeObligated == 0)
					&&
					cmbFromChain.getSelectedItem() == null 					
				)
				||
				(
					(ssPriceIndexCodeObligated == 1)
					&&
					(
						cbSelectAllChains.isSelected() == false
					    &&
						(
						 (cmbFromChain.getSelectedItem() == null)
					      ||
					     (cmbToChain.getSelectedItem() == null)
						)
					)
				)
		  )
		) 
			{
				// Reached in chain mode when, with the setting 0, no chain is selected, or, with
				// the setting 1 and all chains unchecked, either end of the range is empty.
				JOptionPane.showMessageDialog(this, 
						res.getString("msgChain_should"),
						res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				cmbFromChain.requestFocus();
				return false;
			}
	
	    //check for filled price index code if it is obligated
		if (ssPriceIndexCodeObligated == 1  &&
			!txtPriceIndexCode.isFilled())
		{
				// With the setting 1 a price index code has to be entered.
				JOptionPane.showMessageDialog(this, 
						res.getString("msgPriceIndexCode_should"),
						res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				txtPriceIndexCode.requestFocus();
				return false;
		}

		//check for filled currency if it is obligated
		if ((ssCurrencyObligated == 1)  &&
			(cmbCurrency.getSelectedItem() == null))
			{
				JOptionPane.showMessageDialog(this,
						res.getString("lblCurrency") + " "
						+ res.getString("msgShouldBeFilled"),
						res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				cmbCurrency.requestFocus();
				return false;
			}

		Currency currency = (Currency) cmbCurrency.getSelectedItem();		 
		// No selected currency is sent as -1.
		currencyID = currency == null ? -1 : currency.getID();			
			
		// In chain mode the listener keeps this box checked, so the customer range is only read in
		// customer mode.
		allCustomers = cbSelectAll.isSelected();
		
		if(!allCustomers) {
			if(srfFromCustomer.getPersistentObject() == null) {
				JOptionPane.showMessageDialog(this, 
						res.getString("msgFrom_Customer_should"),
						res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				srfFromCustomer.requestFocus();
				return false;
			}

			minCustomerNumber = ((Customer) srfFromCustomer.getPersistentObject()).getNumber();

			if(srfToCustomer.getPersistentObject() == null) {
				JOptionPane.showMessageDialog(this, 
						res.getString("msgTo_Customer_should_be"),
						res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				srfToCustomer.requestFocus();				
				return false;
			}
			
			maxCustomerNumber = ((Customer) srfToCustomer.getPersistentObject()).getNumber();

			// Only a from number greater than the to number is rejected; equal numbers, e.g. 1005
			// to 1005, select one customer.
			if(minCustomerNumber - maxCustomerNumber > 0) {
				JOptionPane.showMessageDialog(this, 
						res.getString("msgTo_Customer_should_be1"),
						res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				srfToCustomer.requestFocus();				
				return false;
			}
		}
		else {
			// Chain codes are only read when all customers are chosen and chains are not all
			// chosen; the earlier chain check has already rejected an empty selection for this
			// case. With the setting 0 the to code copies the from code, giving a one-chain range.
			if(updateChainPriceList && !allChains ){
				fromChainCode = ((Chain)cmbFromChain.getSelectedItem()).getCode();
				toChainCode = ssPriceIndexCodeObligated == 1 ? 
						((Chain)cmbToChain.getSelectedItem()).getCode() : fromChainCode;
			}
		}
			
		allPriceTypes = cbAll.isSelected();
		if(!allPriceTypes) {
			// Only when not all price types are chosen must the price type field hold text.
			if (txtPriceType.getText() == null) {
				JOptionPane.showMessageDialog(this, 
						res.getString("msgPriceType_should"),
						res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			priceUpdateListType = txtPriceType.getSelectedPriceTypes();
		}
		
		includeInactive = cbIncludeInactive.isSelected();
		
		// At least one of the four actions must be chosen, otherwise the run would change nothing.
		if (!(cbPercentage.isSelected() 
		    || cbNewPriceIndexCode.isSelected()
		    || cbNewLockDate.isSelected()
		    || cbUndoPriceUpdate.isSelected())) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgAtLeastOne2"),
					res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		applyPercentage = cbPercentage.isSelected();
		percentage = 0;
		if (applyPercentage) {
			// The value is rounded to percentageDecimals first, then allowed from -200 to 200
			// inclusive; 200.0004 rounds to 200.0 and passes, while 250 is rejected.
			percentage = ABSUtil.round(txtPercentage.getValue(), percentageDecimals);
			if (percentage < -200 || percentage > 200 ) {
				JOptionPane.showMessageDialog(this, 
						res.getString("msgPercentage_between"),
						res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
				
		Date startDate = dfStartDate.getSQLDate();
		// The start date is only required when a percentage is applied.
		if (startDate == null && applyPercentage) {
			JOptionPane.showMessageDialog(this, 
					res.getString("msgFillStart_date"),
					res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			dfStartDate.requestFocus();
			return false;
		}
		
		if (!txtNewPriceIndexCode.isFilled() && cbNewPriceIndexCode.isSelected()) {
			JOptionPane.showMessageDialog(this.getParent(),
					res.getString("msgNewPriceIndexCode_should_be_filled"),
					res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		Date newLockDate = dfLockDate.getSQLDate();
		if (newLockDate == null && cbNewLockDate.isSelected()) {
			JOptionPane.showMessageDialog(this.getParent(),
					res.getString("msgLock_date_should_be_filled"),
					res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		
		// clear() followed by setting year, month and day leaves the time at midnight, so the
		// comparison below works on dates alone: a lock date of today passes, yesterday is
		// rejected.
		Calendar todayCalendar = Calendar.getInstance();
	    Calendar cal = Calendar.getInstance();

	    todayCalendar.clear();
	    todayCalendar.set(cal.get(Calendar.YEAR),
	      cal.get(Calendar.MONTH),
	      cal.get(Calendar.DAY_OF_MONTH));

		Date today = new Date(todayCalendar.getTimeInMillis());
		
		if ((newLockDate != null) && (ABSUtil.compareSQLDates(newLockDate,today) < 0))
		{
			JOptionPane.showMessageDialog(this.getParent(),
					res.getString("msgLock_date_should_be"),
					res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Undo needs both dates, and its start date must be strictly later than the undo date; an
		// undo date and start date on the same day are rejected.
		Date undoPriceUpdateDate = null;
		Date undoPriceUpdateStartDate = null;
		if (cbUndoPriceUpdate.isSelected()) {
			undoPriceUpdateDate = dfUndoPriceUpdateDate.getSQLDate();
			undoPriceUpdateStartDate = dfUndoPriceUpdateStartDate.getSQLDate();
			if (undoPriceUpdateDate == null) {
				JOptionPane.showMessageDialog(this, 
						res.getString("msgFillUndoPriceUpdateDate"),
						res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				dfUndoPriceUpdateDate.requestFocus();
				return false;
			}
			
			if (undoPriceUpdateStartDate == null) {
				JOptionPane.showMessageDialog(this, 
						res.getString("msgFillStart_date"),
						res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				dfUndoPriceUpdateStartDate.requestFocus();
				return false;
			}
			
			if (ABSUtil.compareSQLDates(undoPriceUpdateStartDate, undoPriceUpdateDate) <= 0	) {
				JOptionPane.showMessageDialog(this, 
						res.getString("msgUndoPriceUpdateStartDate_should_be"),
						res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				dfUndoPriceUpdateStartDate.requestFocus();
				return false;
			}
		}
		
		// The thread gets the undo start date instead of the percentage start date when undo is
		// chosen, and a null new price index code when that action is unchecked.
		skipProduct = cbSkip.isSelected();
		includeInactive = cbIncludeInactive.isSelected();
		
		// go for price updating
		(new MyThread(updateChainPriceList,
				      allChains,
					  fromChainCode,
					  toChainCode,					  
					  currencyID,
					  allCustomers, 
					  minCustomerNumber, 
					  maxCustomerNumber, 
					  priceUpdateListType, 
				      availableTypes,
					  allPriceIndexCode, 
					  priceIndexCode, 
					  applyPercentage,
					  percentage,
					  undoPriceUpdateStartDate != null && cbUndoPriceUpdate.isSelected() ? 
							  undoPriceUpdateStartDate : startDate,					  
					  cbNewPriceIndexCode.isSelected() ? txtNewPriceIndexCode.getText() : null, 
					  newLockDate,
					  undoPriceUpdateDate,
					  skipProduct,
					  includeInactive,
					  canCommit)).start();
	  } catch (Exception e) {
			// Any failure while reading or starting is reported and returns false, so the caller
			// neither saves nor deletes the selections file.
			ExceptionHandler.handle(e);
	  	    return false;
	  } 
	  return true;
	}
	
	/**
	 * The constructor runs on the calling thread: it copies the criteria, shows the progress
	 * dialog, registers itself as its process listener and starts a CallbackThread that moves
	 * server messages into the dialog; run() then makes the single remote call. A callback object
	 * keyed by this object's hash code links the server call to that dialog.
	 */
	private class MyThread extends Thread implements ABSProcessListener {
	    /**
	     * This thread reads its messages from a different bundle than the form.
	     */
	    ABSResourceBundle res = ABSResourceBundle.getBundle("PriceUpdateForm_Res"); 	    

	    boolean canCommit;
	    JGenerationProgress progressDlg;
	    
	    boolean updateChainPriceList  = false; 
	    ArrayList<GeneralPriceList> priceUpdateListType = null;
	    ArrayList<GeneralPriceList> availableTypes = null;
	    /**
	     * These initial values are all replaced by the constructor arguments.
	     */
	    String priceIndexCode = "1";
	    String newPriceIndexCode = "";
	    String fromChainCode    = "";
	    String toChainCode    = "";
	    boolean allCustomers = true;
	    boolean allPriceIndexCode = true;
	    boolean allChains = true;
	    long minCustomerNumber = 0;
	    long maxCustomerNumber = 0;
	    long currencyID = -1;

		boolean applyPercentage = true;
		double percentage = 0.01;
	    Date startDate;
	    Date newLockDate;
	    Date undoPriceUpdateDate;
		boolean skipProduct = false;
		boolean includeInactive = false;
	      
	    MyThread(boolean                 updateChainPriceList,
	    		 boolean				 allChains,
	    		 String                  fromChainCode,
	    		 String                  toChainCode,	    		 
	    		 long                    currencyID,
	             boolean                 allCustomers, 
	             long                    minCustomerNumber, 
	             long                    maxCustomerNumber, 
	             ArrayList<GeneralPriceList> priceUpdateListType, 
	             ArrayList<GeneralPriceList> availableTypes,
	             boolean                 allPriceIndexCode, 
	             String                  priceIndexCode, 
	             boolean 				 applyPercentage,
	             double 				 percentage,             
	             Date                    startDate,
	             String                  newPriceIndexCode,
	             Date                    newLockDate,
	             Date                    undoPriceUpdateDate,
	             boolean 		         skipProduct,
	             boolean 				 includeInactive,
	             boolean                 canCommit) throws RemoteException
	    { 
	    	
        // Daemon status keeps a running update from holding the JVM open on exit.
        setDaemon(true);
	    	this.updateChainPriceList  = updateChainPriceList; 
	    	this.priceUpdateListType  = priceUpdateListType;
	    	this.availableTypes = availableTypes;
	    	this.priceIndexCode = priceIndexCode;
	    	this.allPriceIndexCode = allPriceIndexCode;
	    	this.allChains = allChains;
	    	this.fromChainCode   = fromChainCode;
	    	this.toChainCode   = toChainCode;
	    	this.currencyID   = currencyID;
	    	this.allCustomers = allCustomers;
	    	this.minCustomerNumber = minCustomerNumber;
	    	this.maxCustomerNumber = maxCustomerNumber;
	    	this.applyPercentage = applyPercentage;
	    	this.percentage = percentage;
	    	this.startDate = startDate;
		    this.newPriceIndexCode = newPriceIndexCode;
	    	this.newLockDate = newLockDate; 
	    	this.undoPriceUpdateDate = undoPriceUpdateDate;
	    	this.skipProduct = skipProduct;
	    	this.includeInactive = includeInactive;
	    	this.canCommit = canCommit;
	    	String Hlp_Message = res.getString("titleUpdate_Prices");
	    	progressDlg = new JGenerationProgress(
	    			Hlp_Message,
	    			false, true, true, true, true, 1100000L);
		    progressDlg.setSize(600, 300);
		    // The dialog is shown before the thread starts, so the user sees progress as soon as
		    // the call begins.
		    progressDlg.setVisible(true);
		    progressDlg.addABSProcessListener(this);
		    
			// You create a callback object with an id which uniquely identifies that object
			CallbackObject callbackObj = new CallbackObject("" + hashCode()); 
						
			// we set the callback object to the UI
			progressDlg.setCallbackObject(callbackObj);
			
			// we create a CallbackThread that will continuously check for messages from the server
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
	    }
	    
	    /**
	     * No action is taken when the progress dialog reports start or finish; cleanup after
	     * errors happens in run().
	     */
	    public void processFinished()
	    {
	    }

	    public void processStarted()
	    {
	    }
	    
	    /**
	     * Sends the criteria with the current business unit id; dates go through
	     * ABSUtil.fromDateToLong, and the lock and undo dates may be null. A cancellation is
	     * ignored, while any other error closes the progress dialog and shows a message; on
	     * success the dialog is not closed here.
	     */
	    public void run()
	    {

		  try {	    	  
			    ProxyAppServer.getInstance().getCustomerMgr().updatePricePerChain(progressDlg.getCallbackObject(),
			    								ABSSettings.getCurrentBusinessUnit().getID(),
			    								updateChainPriceList,
			    								allChains,
			    								fromChainCode, 
			    								toChainCode, 
			    								currencyID,
									    		allCustomers, 
									    		minCustomerNumber, 
									    		maxCustomerNumber, 
									    		priceUpdateListType, 
									    		availableTypes, 
									    		allPriceIndexCode, 
									    		priceIndexCode, 
									    		applyPercentage, 
									    		percentage, 
									    		ABSUtil.fromDateToLong(startDate), 
										    	newPriceIndexCode, 
									    		ABSUtil.fromDateToLong(newLockDate),
									    		ABSUtil.fromDateToLong(undoPriceUpdateDate),
									    		skipProduct,
												includeInactive, 
									    		canCommit);
		    } catch(ProcessCancelledException e)
		    { 
		      // do nothing
		    } catch (Exception ex)
		    {
		    	progressDlg.dispose();
		    	ExceptionHandler.handleWithDialog(ex, res
						.getString("msgError_appeared_while"));
		    } 
	    } //run
	    
	  } //thread
	 
	/**
	 * Events from the radio group are handled whatever their property name; events from the
	 * checkboxes only when the property is selectedItem.
	 */
	private class MyRBChangeListener implements PropertyChangeListener {
		public MyRBChangeListener() {}    
		/**
	       * Change event handling
	       * 
	       * @param evt PropertyChangeEvent
	       */
	      public void propertyChange(PropertyChangeEvent evt) {
	      	
	      	boolean isChain;
	    	  
	    	  if((evt.getSource() == btnGroupPrice)) {
	    		  // Chain mode enables the chain fields and checks and disables cbSelectAll;
	    		  // customer mode empties the chains, checks all chains when the range is in use
	    		  // and enables the customer range with cbSelectAll unchecked and disabled.
	    		  isChain  = btnGroupPrice.getSelectedValue()==1;

	    		  cmbFromChain.setEnabled(isChain);
	    		  cmbFromChain.setNotNull(isChain);
	    		  if (!isChain) {
	    			  cmbFromChain.setSelectedNullItem();
	    		  } 	    		
		    	  if (ssPriceIndexCodeObligated == 1) { // if Price Index Code obligated
			    	  cmbToChain.setEnabled(isChain);
			    	  cmbToChain.setNotNull(isChain);
			    	  if (!isChain) {
			    		  cmbToChain.setSelectedNullItem();
			    	  }
		    		  cbSelectAllChains.setEnabled(isChain);
		    		  cbSelectAllChains.setSelected(!isChain);
		    	  }
	    		  
	    		  // cbSelectAll ends disabled in both modes, because the last call below overrides
	    		  // this enable.
	    		  cbSelectAll.setEnabled(!isChain);
	    		  cbSelectAll.setSelected(isChain);
	    		  setCustomerSelectionEnabled(!isChain);
	    		  cbSelectAll.setEnabled(false);
	    		  		    		  
	    		  // The price type selection is cleared before setForChain switches the field's
	    		  // mode, so no type chosen for the other mode is carried over.
	    		  txtPriceType.clearSelection();
	    		  	    		
	    		  txtPriceType.setForChain(isChain);
	    		  		    		  
	    		  return;
	    	  }	    		   
	    	  
		    	  // Other property changes of the checkboxes are ignored.
		    	  if (!evt.getPropertyName().equals("selectedItem")) {
		    		  return;
		    	  } else {
			    	  if(evt.getSource() == cbSelectAllChains) {
			    		  setChainSelectionEnabled(!cbSelectAllChains.isSelected());
			    		  return;
			    	  }
			    	  if(evt.getSource() == cbSelectAll) {
			    		  setCustomerSelectionEnabled(!cbSelectAll.isSelected());
			    		  return;
			    	  }
			    	  if(evt.getSource() == cbAll) {
			    		  // Checking all price types disables the field and drops any chosen
			    		  // types.
			    		  txtPriceType.setEnabled(!cbAll.isSelected());
			    		  txtPriceType.clearSelection();
			    		  return;
			    	  }
			    	  if(evt.getSource() == cbPercentage || 
			    		 evt.getSource() == cbNewPriceIndexCode || 
			    		 evt.getSource() == cbNewLockDate ||
			    		 evt.getSource() == cbUndoPriceUpdate) {
			    		  enableFields(evt);
			    	  }
			    	  	    		   
	    	  } 
	      } //propertyChange
	 }  //Listener
	
	
  /**
   * A null event syncs all four action groups; a real or synthetic event syncs only the group of
   * its source. Percentage and undo exclude each other: checking one unchecks the other and
   * recurses with a synthetic event for it. Example: checking undo unchecks percentage, and the
   * recursive call also unchecks skip and include-inactive while skip stays enabled.
   */
  private void enableFields(PropertyChangeEvent evt) {
	 if(evt == null || evt.getSource() == cbPercentage) {
	  dfStartDate.setNotNull(cbPercentage.isSelected());
	  dfStartDate.setEnabled(cbPercentage.isSelected());
	  txtPercentage.setNotNull(cbPercentage.isSelected());
	  txtPercentage.setEnabled(cbPercentage.isSelected());
	  cbIncludeInactive.setEnabled(cbPercentage.isSelected());
	  cbSkip.setEnabled(cbPercentage.isSelected() || cbUndoPriceUpdate.isSelected());
	  if (!cbPercentage.isSelected()) {
		  cbIncludeInactive.setSelected(false);
		  cbSkip.setSelected(false);  
	  } else {
		  cbUndoPriceUpdate.setSelected(false);
		  // The synthetic event only carries the source; property name and values are null, which
		  // the source tests don't use.
		  enableFields(new PropertyChangeEvent(cbUndoPriceUpdate,null,null,null));
	  }
	 }
	 if(evt == null || evt.getSource() == cbNewPriceIndexCode) {
		  txtNewPriceIndexCode.setNotNull(cbNewPriceIndexCode.isSelected());
		  txtNewPriceIndexCode.setEnabled(cbNewPriceIndexCode.isSelected());
		  // The field is only cleared on a real toggle; with a null event, as after loading saved
		  // selections, the restored value stays.
		  if (evt != null)
			  txtNewPriceIndexCode.setText("");
	 }
	 if(evt == null || evt.getSource() == cbNewLockDate) {
		  dfLockDate.setNotNull(cbNewLockDate.isSelected());
		  dfLockDate.setEnabled(cbNewLockDate.isSelected());
		  if (evt != null)
			  dfLockDate.setDate(null);
	 }
	 if(evt == null || evt.getSource() == cbUndoPriceUpdate) {
		 dfUndoPriceUpdateDate.setNotNull(cbUndoPriceUpdate.isSelected());
		 dfUndoPriceUpdateDate.setEnabled(cbUndoPriceUpdate.isSelected());
		 if (evt != null)
			 dfUndoPriceUpdateDate.setDate(null);

		 dfUndoPriceUpdateStartDate.setNotNull(cbUndoPriceUpdate.isSelected());
		 dfUndoPriceUpdateStartDate.setEnabled(cbUndoPriceUpdate.isSelected());
		 if (evt != null)
			 dfUndoPriceUpdateStartDate.setDate(null);

		 cbSkip.setEnabled(cbUndoPriceUpdate.isSelected() || cbPercentage.isSelected());
		 if (cbUndoPriceUpdate.isSelected()) {
			 cbPercentage.setSelected(false);
			 // The recursion stops here because the call for percentage only recurses back when
			 // percentage is checked.
			 enableFields(new PropertyChangeEvent(cbPercentage,null,null,null));
		 } else if (!cbPercentage.isSelected()) {
			cbSkip.setSelected(false);  
		 }
	 }
  }
  
  
  private void setVal(String fieldName, long val) {
  	try {
  		Field f = PriceUpdateForm.class.getDeclaredField("cmb" + fieldName);
  	    Method m = f.getType().getMethod("setSelectedItemByID", new Class[]{Long.TYPE});
  	    m.invoke(f.get(this), new Object[]{Long.valueOf(val)});
  	} catch (InvocationTargetException ite) {
  		ite.getTargetException().printStackTrace();
  	} catch (Exception ex) {
  		ex.printStackTrace();
  	}
  }
  
  private long getVal (String fieldName) {
	  	long val = 0;
	  	try {
	  		Field f = PriceUpdateForm.class.getDeclaredField("cmb" + fieldName);
	  	    Method m = f.getType().getMethod("getSelectedItem", (Class[])null);
	  	    val = ((PersistentObject)m.invoke(f.get(this), (Object[])null)).getID();
	  	} catch (Exception ex) {
	  		ex.printStackTrace();
	  	}
	  	return val;
  }

  private void saveValue(Properties props, String name) {
	  long val = getVal(name);
	  props.setProperty(name,"" + val);
  }

  private void loadValue(Properties props, String name) {
	  long val = Long.parseLong(props.getProperty(name,"0")) ;
	  setVal(name,val);
  }

  /**
   * Restores one section of the saved selections, named by controlRootName. PriceAdjustment and
   * Miscellaneous return early; the other sections fall through to the tail that restores cbAll
   * and cbSelectAll. Flags are stored as "1" or "0" and a missing key reads as unchecked.
   */
  private void loadControlProps(Properties props, String controlRootName, int checkBoxIndex) {	  

	  if(controlRootName.equalsIgnoreCase("PriceAdjustment")) {				  
			cbPercentage.setSelected( props.getProperty("IsPercentage","0").equals("1") );
			if(cbPercentage.isSelected()) {// if percentage is selected percentage value should be filled
				txtPercentage.setValue(parseDouble(props.getProperty("PercentageValue", "0.0")));
			}				 
			Calendar cal = Calendar.getInstance();				 
			// Dates are stored as epoch milliseconds; a missing start date falls back to the
			// current time.
			cal.setTimeInMillis(Long.parseLong(props.getProperty("StartDate", "" + cal.getTimeInMillis())));
			dfStartDate.setValue(cal);				 

			cbNewPriceIndexCode.setSelected( props.getProperty("IsNewPriceIndexCode","0").equals("1") );
			if(cbNewPriceIndexCode.isSelected() ) {
				txtNewPriceIndexCode.setText(props.getProperty("NewPriceIndexCode"));
			}				 
			
			cbNewLockDate.setSelected( props.getProperty("IsNewLockDate","0").equals("1") );
			if(cbNewLockDate.isSelected() ) {				 
				// The same Calendar is reused, so a missing lock date falls back to the start date
				// just loaded, and a missing undo start date to the undo date.
				cal.setTimeInMillis(Long.parseLong(props.getProperty("LockDate", "" + cal.getTimeInMillis())));
				dfLockDate.setValue(cal);
			}				 
			
			cbUndoPriceUpdate.setSelected( props.getProperty("IsUndoPriceUpdate","0").equals("1") );
			if(cbUndoPriceUpdate.isSelected() ) {				 
				cal.setTimeInMillis(Long.parseLong(props.getProperty("UndoPriceUpdateDate", "" + cal.getTimeInMillis())));
				dfUndoPriceUpdateDate.setValue(cal);
				cal.setTimeInMillis(Long.parseLong(props.getProperty("UndoPriceUpdateStartDate", "" + cal.getTimeInMillis())));
				dfUndoPriceUpdateStartDate.setValue(cal);
			}
			// Syncs enabled and mandatory states with the restored boxes without clearing the
			// values set above.
			enableFields(null);
			
			return;
	  }
		  if(controlRootName.equalsIgnoreCase("Miscellaneous")) {
			  
			  cbSkip.setSelected( props.getProperty("IsSkip","0").equals("1") );				 	
			  cbIncludeInactive.setSelected( props.getProperty("IsIncludeInactive","0").equals("1") );				 				 
			  return;
		  }
		  
	    if(controlRootName.equalsIgnoreCase("Customer")) {

	      // Uses cbSelectAll as it is at this moment; its saved value is only applied at the end
	      // of this method.
	      setCustomerSelectionEnabled(!cbSelectAll.isSelected());
	      
		  //fill all Customer field
	  	  Customer customer = null;
	  	  try {	  	  
	  	    // A missing key gives id 0; any failure while loading leaves the field empty.
	  	    customer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
	  	    		Long.parseLong(props.getProperty("FromCustomer","0")), Customer.class);
	  	  } catch (Exception e) {
	  	  }
	      srfFromCustomer.setPersistentObject(customer);
	      
	  	  customer = null;
	  	  try {
	  	  	customer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
	  	  		Long.parseLong(props.getProperty("ToCustomer","0")), Customer.class);
	  	  } catch (Exception e) {
	  	  }
	      srfToCustomer.setPersistentObject(customer);

	      customer = null;
	    }
	    
	    if(controlRootName.equalsIgnoreCase("Chain")) {
	      cmbFromChain.setSelectedItemByID(
		    		Long.parseLong(props.getProperty("FromChain","0")));
		 // The range and the all-chains flag are only restored when the range is in use; a missing
		 // AllChains key means all chains.
		 if( ssPriceIndexCodeObligated == 1 ) { // if Price Index Code obligated
	      cmbToChain.setSelectedItemByID(
		    		Long.parseLong(props.getProperty("ToChain","0")));
	      
	      cbSelectAllChains.setSelected(
		    		     Boolean.parseBoolean(props.getProperty("AllChains","true")));

		 }
	    }

	    if(controlRootName.equalsIgnoreCase("Currency")) {				  

	      cmbCurrency.setSelectedItemByID(
		    		Long.parseLong(props.getProperty("Currency","0")));
	    }

	    if(controlRootName.equalsIgnoreCase("PriceIndexCode")) {
	      txtPriceIndexCode.setText(props.getProperty("PriceIndexCode", ""));
	    }
	    
	    // These keys are written only with the PriceIndexCode section but read for every section
	    // that reaches this point, so during loadSelections they are applied three times with the
	    // same values.
	    cbAll.setSelected(
	    		props.getProperty("cbAll", "false").equalsIgnoreCase("true"));
	    cbSelectAll.setSelected(
	    		props.getProperty("cbSelectAll", "false").equalsIgnoreCase("true"));
	    if (cbSelectAll.isSelected()) return;
	}
  
  /**
   * The English locale keeps the stored number format independent of the user's locale; the
   * default instance keeps at most three fraction digits, matching percentageDecimals, e.g.
   * 12.3456 is written as 12.346.
   */
  private String formatDouble(double dbl) {
	  	NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
	    return nf.format(dbl);
	}
	  
  /**
   * Reads numbers written by formatDouble; text that can't be parsed yields 0.
   */
  private double parseDouble(String value) {
	  	NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
	  	double dbl = 0;
	  	
	  	try {
	  		dbl=nf.parse(value).doubleValue();
	  	} catch (Exception e) {
	  		// just return 0;
	  	}
	  	return dbl;
	  }


  /**
   * Writes one section of the selections, with the same keys loadControlProps reads. Sections not
   * matching any branch write nothing; PriceAdjustment and Miscellaneous return after writing.
   */
  private void saveControlProps(Properties props, String controlRootName, int checkBoxIndex) {	  

	    if(controlRootName.equalsIgnoreCase("Customer")) {
	    	// Customer ids are stored so loadControlProps can reload the customers through
	    	// genericLoad.
	    	props.setProperty("FromCustomer", "" + srfFromCustomer.getSelectedCustomer().getID());
	    	props.setProperty("ToCustomer",   "" + srfToCustomer.getSelectedCustomer().getID());
	    }
	    
	    if(controlRootName.equalsIgnoreCase("PriceIndexCode")) {			  
	    	props.setProperty("cbSelectAll", "" + cbSelectAll.isSelected());
	    	props.setProperty("cbAll",       "" + cbAll.isSelected());
	    	props.setProperty(controlRootName, txtPriceIndexCode.getText());
	    }
	    
	    if(controlRootName.equalsIgnoreCase("Chain")) {
	        // With the setting 0 only the single from chain is kept; with the setting 1 the
	        // all-chains flag is kept, and the range only when it is in use.
	        if (ssPriceIndexCodeObligated == 0) {//if price index code is NOT obligated only from chain is used
	        	props.setProperty("FromChain", "" + ((Chain)cmbFromChain.getSelectedItem()).getID());
	        } else {//otherwise if price index code is obligated save the chain range
		    	props.setProperty("AllChains",   "" + cbSelectAllChains.isSelected());	        	
	        	if(cbSelectAllChains.isSelected()==false) {			  	    	
			    	props.setProperty("FromChain", "" + ((Chain)cmbFromChain.getSelectedItem()).getID());
			    	props.setProperty("ToChain",   "" + ((Chain)cmbToChain.getSelectedItem()).getID());
	        	}	  	      
	        }
	    }

	    // No key is written when no currency is selected, so loading falls back to id 0.
	    if(controlRootName.equalsIgnoreCase("Currency") && cmbCurrency.getSelectedItem() != null) {				  
	    	props.setProperty("Currency", String.valueOf(((Currency)cmbCurrency.getSelectedItem()).getID()));
	    }

	    if(controlRootName.equalsIgnoreCase("PriceAdjustment")) {				  
	    	props.setProperty("IsPercentage", "" + (cbPercentage.isSelected() ? 1 : 0));
	    	if (cbPercentage.isSelected()) {
	    		props.setProperty("PercentageValue", formatDouble(txtPercentage.getValue()));
	    	}
	    	if (dfStartDate.getSQLDate() != null) {
	    		props.setProperty("StartDate", "" + dfStartDate.getSQLDate().getTime());
	    	}

	    	props.setProperty("IsNewPriceIndexCode", "" + (cbNewPriceIndexCode.isSelected() ? 1 : 0));
	    	if (cbNewPriceIndexCode.isSelected()) {
	    		props.setProperty("NewPriceIndexCode", txtNewPriceIndexCode.getText());
	    	}

	    	// The flag key is only written when the box is checked; when it is absent loading
	    	// reads "0" and leaves the box unchecked.
	    	if (cbNewLockDate.isSelected()) {
		    	props.setProperty("IsNewLockDate", "" + (cbNewLockDate.isSelected() ? 1 : 0));
		    }
		    
		    if (dfLockDate.getSQLDate() != null) {
		    	props.setProperty("LockDate", "" + dfLockDate.getSQLDate().getTime());
		    }

	    	props.setProperty("IsUndoPriceUpdate", "" + (cbUndoPriceUpdate.isSelected() ? 1 : 0));
	    	if (cbUndoPriceUpdate.isSelected()) {
		    	if (dfUndoPriceUpdateDate.getSQLDate() != null) {
		    		props.setProperty("UndoPriceUpdateDate", "" + dfUndoPriceUpdateDate.getSQLDate().getTime());
		    	}
		    	if (dfUndoPriceUpdateStartDate.getSQLDate() != null) {
		    		props.setProperty("UndoPriceUpdateStartDate", "" + dfUndoPriceUpdateStartDate.getSQLDate().getTime());
		    	}
		    }

	    	return;
	    }

	    if(controlRootName.equalsIgnoreCase("Miscellaneous")) {
	    	props.setProperty("IsSkip", "" + (cbSkip.isSelected() ? 1 : 0));
	    	props.setProperty("IsIncludeInactive", "" + (cbIncludeInactive.isSelected() ? 1 : 0));	    	
	    	return;
	    }


	  
	  }

  	/**
  	 * Returns false when the file is missing or can't be read, so fillDefaults applies the
  	 * defaults; otherwise the mode is restored first because it decides whether the Chain or the
  	 * Customer section is read.
  	 */
  	private boolean loadSelections() {
	  
	  	File f = new File(getPriceUpdateSelectionsFileName());

		boolean exists = f.isFile() && f.exists(); 
		f = null;

		if(!exists)
			return false;

		Properties props = new Properties();
		FileInputStream fio = null;
		try {
			fio = new FileInputStream(getPriceUpdateSelectionsFileName());
			props.load(fio);
		}
		catch (Exception e) {
			return false;
		}
		finally {
			try {
			 if (fio != null)
			  fio.close();
			 fio = null;
			} catch (IOException e) {}
		}
	    
	  // A file without the key restores chain mode.
	  btnGroupPrice.setSelectedValue(Integer.parseInt(props.getProperty("GroupPrice", "1")));

	  if(btnGroupPrice.getSelectedValue()==1) {
		  loadControlProps(props, "Chain", 0);  
	  } else {
		  loadControlProps(props, "Customer", 1);
	  }

	  loadControlProps(props, "PriceIndexCode", 0);
	  loadControlProps(props, "Currency", 0);
	  // PriceAdjustment comes after the sections above; its enableFields(null) call syncs the
	  // action fields after they are filled.
	  loadControlProps(props, "PriceAdjustment", 0);
	  loadControlProps(props, "Miscellaneous", 0);
	  
	  
	  props = null;
	  return true;
  }

  /**
   * Writes the sections in the same order loadSelections reads them, overwriting any earlier file;
   * write errors are only printed, the user gets no message.
   */
  private void saveSelections() {
  	Properties props = new Properties();
  	props.setProperty("GroupPrice", "" + btnGroupPrice.getSelectedValue());
  	  if(btnGroupPrice.getSelectedValue()==1) {
  		  saveControlProps(props, "Chain",0 );  
  	  } else {
  		  saveControlProps(props, "Customer",1);
  	  }
  	saveControlProps(props, "PriceIndexCode",0);
    saveControlProps(props, "Currency",0);
  	saveControlProps(props, "PriceAdjustment",0);
  	saveControlProps(props, "Miscellaneous",0);
  	
    FileOutputStream fos = null;
    try {
	    fos = new FileOutputStream(getPriceUpdateSelectionsFileName());
	    props.store(fos, null);
       
      } catch(Exception ex) {
      	ex.printStackTrace();
      } finally {
            try {
            	if (fos != null)
            		fos.close();
                fos = null;
                props = null;
            } catch(IOException ie) {}
      }
  }

  private String getPriceUpdateSelectionsFileName()
  {
    // The folder and file name are joined without a separator, so the folder value must already
    // end with one.
    return MainFrame.getFolders().getUserConfigFolder() + priceUpdateFileName;
  }
  
  /**
   * delete also returns false when no file exists, for example on Cancel without an earlier test
   * run; the exception raised then is only printed.
   */
  private void deletePriceUpdateSelectionsFile() {
    try {
      File file = new File(getPriceUpdateSelectionsFileName());
      boolean deleted = file.delete();
      if (!deleted)
        throw new Exception("File " + file.getName() + " cannot be deleted!");
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
