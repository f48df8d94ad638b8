/*
 * Swing data-entry panel that edits one customer contract. It shows the parent customer, the
 * contract dates and documents, the sales staff and contact person, gain and loss reasons, the
 * anniversary price-adjustment choice with its fixed percentages, and purchase order data.
 * initialize builds the components and reads a database code and several module flags (image care,
 * easy care, commission) that decide which extra fields exist; jbInit calls it and lays the
 * components out on a grid. mapObjectToScreen copies a ContractsPerCustomer into the components
 * and sets their enabled state, and mapScreenToObject copies the values back. validateObject
 * checks dates, duplicate start dates and the document URL, while load, store and create go
 * through the application server's contract manager.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.GainLostReason;
import obvatia.forms.MainFrame;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSOpenButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Instances start with an empty ContractsPerCustomer as their current object. The boolean module
 * flags set in initialize are read by the mapping, layout and listener code, so initialize has to
 * run before any of them.
 */
public class JContractsPerCustomer extends JABSPresentationObject
{
   /**
    * Supplies every label and message text. initialize loads it again when it is still null.
    */
   ABSResourceBundle res = ABSResourceBundle.getBundle("ContractsPerCustomer_Res");  

	
	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;

   private JLabel lblCode;
   private JABSStringTextField txtCode;

   private JLabel lblSignDate;
   private JABSDateField dfSignDate;

   private JLabel lblDateActive;
   private JABSDateField dfDateActive;

   private JLabel lblDateInactive;
   private JABSDateField dfDateInactive;

   private JLabel lblContinueService;
   private JABSCheckBox cbContinueService;

   private JLabel lblSignalingWeeks;
   private JABSNumberTextField txtSignalingWeeks;
   
   private JLabel lblContractDocument;
   private JABSStringTextField txtContractDocument;
   private JLabel lblDocumentURL;
   private JABSStringTextField txtDocumentURL;   
   /**
    * btnChooseReport writes a chosen file path into txtContractDocument. btnOpenReport opens that
    * path and btnOpenURL opens the URL text.
    */
   private ABSFileChooserButton btnChooseReport;
   private ABSFileChooserButton btnChooseURL;
   private JABSOpenButton btnOpenReport; 
   private JABSOpenButton btnOpenURL; 
   
   
   private JLabel lblPurchaseOrder;
   private JABSStringTextField txtPurchaseOrder;
   
   private JLabel lblPurchaseOrderExpirationDate;
   private JABSDateField dfPurchaseOrderExpirationDate;
   
   private JLabel lblPurchaseOrderValue;
   private JABSRealTextField txtPurchaseOrderValue;
   
   private JLabel lblNextAnniversaryDate;
   private JABSDateField dfNextAnniversaryDate;


   private JLabel lblAnniversaryPriceAdj;
   /**
    * Holds 1 for no adjustment, 2 for automatic and 3 for signal only, as defined by
    * AnniversaryPriceAdjRBBtnGroup.
    */
   private ABSRBBtnGroup rbAnniversaryPriceAdj;
  
   /**
    * Holds 1 for CPI and 2 for fixed. After deselectAll the switches in this class treat the
    * selection as -1, meaning none.
    */
   private ABSRBBtnGroup rbCpiBased;
      
   private JLabel lblFixedWashPerc;	
   private JABSRealTextField txtFixedWashPerc;
   private JLabel lblFixedRentPerc;	
   private JABSRealTextField txtFixedRentPerc;
   private JLabel lblFixedReplacePerc;	
   private JABSRealTextField txtFixedReplacePerc;
   private JLabel lblFixedSalesPerc;	
   private JABSRealTextField txtFixedSalesPerc;
   private JLabel lblFixedWeightPerc;	
   private JABSRealTextField txtFixedWeightPerc;
   
	private JLabel lblFixedImageCarePerc;
	private JABSRealTextField txtFixedImageCarePerc;
   
   private JLabel lblEstimatedWeeklySales;
   private JABSRealTextField txtEstimatedWeeklySales;
   
   private JLabel lblContactPerson;
   private ContactPersonComboBox cmbContactPerson;   
   
   private JLabel lblGainReason;
   private GainLostReasonComboBox cmbGainReason;
   
   private JLabel lblLostReason;
   private GainLostReasonComboBox cmbLostReason;
               
   private JLabel lblLostCompetitor;
   private CompetitorComboBox cmbLostCompetitor;
   
   private JLabel lblGainCompetitor;
   private CompetitorComboBox cmbGainCompetitor;
   
   /**
    * Section headings, each spanning the full panel width in jbInit.
    */
   private JABSFaddingLabel titleStart;
   private JABSFaddingLabel titleEnd;
   private JABSFaddingLabel titleAnnualPriceIncrease;
   private JABSFaddingLabel titlePurchaseOrder;


   private JLabel lblSalesPerson;
   private JABSEmployeeSearchField srfSalesPerson;   
   
   private JLabel lblAccountManager;
   private JABSEmployeeSearchField srfAccountManager;      
   
	/**
	 * Default adjustment option (1, 2 or 3) applied in mode 1. It is set to 1 before the server
	 * setting is read, so a failed read leaves 1.
	 */
	private int settingAnniversaryPriceAdj;
   /**
    * Default signaling weeks shown in mode 1. It stays 0 if the settings read fails before
    * reaching it.
    */
   private int settingSignalingWeeks;   
   /**
    * When false, the sales person row is hidden and not required, and mapScreenToObject stores a
    * null sales person.
    */
   private boolean settingKeepSalesPerson;
   /**
    * Set from the COMMISSION module check in initialize. The two commission checkboxes exist only
    * when this is true, so each use of them is guarded by this flag.
    */
   private boolean commission;
   /**
    * True when the current plant has the IMAGECARE module. Together with easyCare it decides
    * whether the extra percentage field exists.
    */
   private boolean imageCare;

   private JABSCheckBox cbCommissionPayableSales;
   private JABSCheckBox cbCommissionPayableAccMngr;
     
    /**
     * When true, the employee search fields receive the stored employee's number through
     * setEmployeeNumberAllowed; otherwise they receive -2.
     */
    private boolean useColorForInactive = false;
    
    private JLabel lblNoticeWeeks;
    private JABSNumberTextField txtNoticeWeeks;
    
    /**
     * True when the server's database code equals CustomerCode.DFD's code, ignoring case. Only
     * then do the notice-weeks label and field exist, and every use of them checks this flag.
     */
    private boolean isDFD;
    /**
     * True when the plant has the EASYCARE module. It shares the image-care percentage field,
     * which then carries the easy-care label.
     */
    private boolean easyCare;
    
    /**
     * Percent signs placed after each percentage field in jbInit. lblPerc6 is placed only when the
     * image-care field exists.
     */
    JLabel lblPerc1;
    JLabel lblPerc2;
    JLabel lblPerc3;
    JLabel lblPerc4;
    JLabel lblPerc5;
    JLabel lblPerc6;

    /**
     * Reads three server settings and hides the sales person row unless KEEPSALESPERSON is set.
     */
    public JContractsPerCustomer(){
        super();
        setCurrentObject(new ContractsPerCustomer());
		  // Assigned before the try so that a failing settings read still leaves option 1 as the
		  // default.
		  settingAnniversaryPriceAdj = 1;
        settingKeepSalesPerson = false;
        // The three reads share one try, so an exception in an earlier read skips the later ones.
        // ExceptionHandler handles it and construction continues with the defaults.
        try { 
            settingAnniversaryPriceAdj = ProxyAppServer.getInstance().getIntegerSettingValue("ANNIVERSARYPRICEADJ");            
            settingSignalingWeeks = ProxyAppServer.getInstance().getIntegerSettingValue("SIGNALINGWEEKS");            
            settingKeepSalesPerson = ProxyAppServer.getInstance().getBooleanSettingValue("KEEPSALESPERSON");
        }
        catch(Exception e) { ExceptionHandler.handle(e); }
        // initialize must already have built these components when this runs, otherwise these
        // calls throw NullPointerException. Turning off setNotNull stops the hidden field from
        // being required.
        if(!settingKeepSalesPerson) {
            lblSalesPerson.setVisible(false);
            srfSalesPerson.setVisible(false);
            srfSalesPerson.setNotNull(false);
            // The sales commission checkbox is only created when commission is true, hence this
            // guard.
            if(commission){
                cbCommissionPayableSales.setVisible(false);
            }
        }
    }

    /**
     * Must be set before mapObjectToScreen runs to affect the employee numbers passed to the
     * search fields.
     */
    public void setUseColorForInactive(boolean useColorForInactive) {
        this.useColorForInactive = useColorForInactive;
    }


	/**
	 * Fills every component from the contract, then derives enabled states in order: first the
	 * contact combo, then the CPI radio group from the anniversary option, then the percentage
	 * fields from the CPI option, and last the commission checkboxes.
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		ContractsPerCustomer contractspercustomer = (ContractsPerCustomer)po;
		// The parent object is taken to be a Customer. When it is null, the customer display and
		// the contact-person refresh are skipped.
		Customer cust = (Customer)getParentObject();
			
		if(cust != null) {
			txtCustomer.setText(String.valueOf(cust.getNumber()), cust.getName());
		}
		txtCode.setText(contractspercustomer.getCode());
        // Passes the stored employee's number only when an employee exists and useColorForInactive
        // is on; every other case passes -2. The number is set before the employee itself is
        // handed to the field.
        srfSalesPerson.setEmployeeNumberAllowed((contractspercustomer.getSalesPerson() != null && useColorForInactive) ? contractspercustomer.getSalesPerson()
				.getEmployeeNumber() : -2);
        srfSalesPerson.setPersistentObject(contractspercustomer.getSalesPerson());
        
        srfAccountManager.setEmployeeNumberAllowed((contractspercustomer.getAccountManager() != null && useColorForInactive) ? contractspercustomer.getAccountManager()
				.getEmployeeNumber() : -2);
        srfAccountManager.setPersistentObject(contractspercustomer.getAccountManager());
		  dfSignDate.setDate(contractspercustomer.getSignDate());           
		  dfDateActive.setDate(contractspercustomer.getDateActive());
		  dfDateInactive.setDate(contractspercustomer.getDateInactive());           
        cbContinueService.setSelected(contractspercustomer.isContinueService());
        txtSignalingWeeks.setValue(contractspercustomer.getSignalingWeeks());			  	  
		// In mode 1 the stored signaling weeks are replaced by the server default read in the
		// constructor.
		if(getMode() == 1){
            txtSignalingWeeks.setValue(settingSignalingWeeks);			            
        }
        // txtNoticeWeeks exists only when isDFD is true.
        if(isDFD) {
        	txtNoticeWeeks.setValue(contractspercustomer.getNoticeWeeks());
        }
        txtContractDocument.setText(contractspercustomer.getContractDocument());
        txtDocumentURL.setText(contractspercustomer.getContractDocumentURL());
        txtPurchaseOrder.setText(contractspercustomer.getPurchaseOrder());
        dfPurchaseOrderExpirationDate.setDate(contractspercustomer.getPurchaseOrderExpirationDate());
        txtPurchaseOrderValue.setValue(contractspercustomer.getPurchaseOrderValue());
        dfNextAnniversaryDate.setDate(contractspercustomer.getNextAnniversaryDate());
		  // Mode 1 selects the server default adjustment option instead of the stored one. The
		  // switch below works from whichever value ends up selected.
		  if(getMode() == 1){
		      rbAnniversaryPriceAdj.setSelectedValue(settingAnniversaryPriceAdj);
		  } else {
  		      rbAnniversaryPriceAdj.setSelectedValue(contractspercustomer.getAnniversaryPriceAdj());					  	  
		  }
        // The CPI group uses 1 for CPI and 2 for fixed, so true maps to 1 and false maps to 2.
        rbCpiBased.setSelectedValue(contractspercustomer.isCpiBased() ? 1 : 2);        
        txtFixedWashPerc.setValue(contractspercustomer.getFixedWashPerc());			
        txtFixedRentPerc.setValue(contractspercustomer.getFixedRentPerc());			
        txtFixedReplacePerc.setValue(contractspercustomer.getFixedReplacePerc());			
        txtFixedSalesPerc.setValue(contractspercustomer.getFixedSalesPerc());			
        txtFixedWeightPerc.setValue(contractspercustomer.getFixedWeightPerc());
        // The image-care field exists only when one of the two modules is present.
        if (imageCare || easyCare) {
        	txtFixedImageCarePerc.setValue(contractspercustomer.getFixedImageCarePerc());
        }
        txtEstimatedWeeklySales.setValue(contractspercustomer.getEstimatedWeeklySales());					  	  
		  		  		        
        // Loads contact persons for the customer's ID. If none come back, the list falls back to
        // the active contact persons held by the parent JCustomer form. The combo is disabled when
        // both sources are empty, and otherwise enabled unless the access level is 1.
        if(cust != null){ 
            cmbContactPerson.refresh(cust.getID(), true);
            if(cmbContactPerson.getModel().getSize() == 0) {
                // This cast chain assumes the parent data-entry form is a JDataEntryDialog whose
                // table panel's parent presentation object is a JCustomer.
                cmbContactPerson.refresh(((JCustomer)((JDataEntryDialog)getParentDataEntryForm()).getTablePanel().
			                       getParentPresentationObject()).getActiveContactPersons());
                if(cmbContactPerson.getModel().getSize() == 0) {
				    cmbContactPerson.setEnabled(false);
                }
                else if( getAccessLevel() != 1 ) {
                    cmbContactPerson.setEnabled(true);			                       			    				    
                }			
            }
            else if( getAccessLevel() != 1 ) {			
		        cmbContactPerson.setEnabled(true);			    
            }        	
        }
        // Runs whether or not a customer was found, so the stored contact person is always offered
        // for selection.
        cmbContactPerson.refreshExtraObjectAndSelect(contractspercustomer.getContactPerson());
		cmbGainReason.setSelectedItem(contractspercustomer.getGainReason());			
        cmbLostReason.setSelectedItem(contractspercustomer.getLostReason());			
        cmbLostCompetitor.setSelectedItem(contractspercustomer.getLostCompetitor());								
        cmbGainCompetitor.setSelectedItem(contractspercustomer.getGainCompetitor());								
        
        // Option 1 disables the CPI group and clears its selection, so the next switch falls into
        // its -1 case. Options 2 and 3 only re-enable the group when the access level is not 1.
        // Example: a stored option 1 with cpiBased true first selects value 1, then deselectAll
        // clears it, and all percentage fields end up disabled.
        switch(rbAnniversaryPriceAdj.getSelectedValue()){
            case 1:// no
                rbCpiBased.setEnabled(false);
                rbCpiBased.deselectAll();
                txtFixedWashPerc.setEnabled(false);
                txtFixedRentPerc.setEnabled(false);
                txtFixedReplacePerc.setEnabled(false);
                txtFixedSalesPerc.setEnabled(false);
                txtFixedWeightPerc.setEnabled(false);
                if (imageCare || easyCare) {
                	txtFixedImageCarePerc.setEnabled(false);
                }
                break;
            case 2:// automatic
                if( getAccessLevel() != 1 ) {
                    rbCpiBased.setEnabled(true);
                }
                break;
            case 3:// signal only
                if( getAccessLevel() != 1 ) {
                    rbCpiBased.setEnabled(true);
                }
                break;
        }
        
		// The percentage fields become editable only for the fixed option (2) with an access level
		// other than 1; no selection (-1) and CPI (1) both disable them. Values already in the
		// fields are kept here, unlike in AnniversaryPriceAdjChangeListener, which zeroes them.
		switch(rbCpiBased.getSelectedValue()){
		    case -1: // none
      	           txtFixedWashPerc.setEnabled(false);					           
      	           txtFixedRentPerc.setEnabled(false);					           
      	           txtFixedReplacePerc.setEnabled(false);					           
      	           txtFixedSalesPerc.setEnabled(false);					           
      	           txtFixedWeightPerc.setEnabled(false);					   
                   if (imageCare || easyCare) {
                	   txtFixedImageCarePerc.setEnabled(false);
                   }
      	           break;			      				      
		    case 1: //CPI                        
      	           txtFixedWashPerc.setEnabled(false);					           
      	           txtFixedRentPerc.setEnabled(false);					           
      	           txtFixedReplacePerc.setEnabled(false);					           
      	           txtFixedSalesPerc.setEnabled(false);					           
      	           txtFixedWeightPerc.setEnabled(false);					   
                   if (imageCare || easyCare) {
                	   txtFixedImageCarePerc.setEnabled(false);
                   }
      	           break;			      				      
		    case 2://Fixed
                // With access level 1 this case leaves the fields' current enabled state
                // unchanged.
                if( getAccessLevel() != 1 ) {                        
              	   txtFixedWashPerc.setEnabled(true);					           
              	   txtFixedRentPerc.setEnabled(true);					           
              	   txtFixedReplacePerc.setEnabled(true);					           
              	   txtFixedSalesPerc.setEnabled(true);					           
              	   txtFixedWeightPerc.setEnabled(true);					   
                   if (imageCare || easyCare) {
                	   txtFixedImageCarePerc.setEnabled(true);
                   }
                }
      	           break;			      				      
		   default: 
		} 
        // Each action method first sets its checkbox's enabled state from the chosen employee. The
        // stored payable flag is applied after that.
        if(commission) {
            actionSalesPersonSelected();
            cbCommissionPayableSales.setSelected(contractspercustomer.isCommissionPayableSales());
            actionAccountManagerSelected();
            cbCommissionPayableAccMngr.setSelected(contractspercustomer.isCommissionPayableAccMngr());
        }    
	}

	/**
	 * Copies the components back into the contract. The customer link is always reset to the
	 * current parent object.
	 */
	protected void mapScreenToObject(PersistentObject po) {
		ContractsPerCustomer contractspercustomer = (ContractsPerCustomer)po;
		Customer cust = (Customer)getParentObject();

		contractspercustomer.setCustomer(cust);
		contractspercustomer.setCode(txtCode.getText());
        // With KEEPSALESPERSON off, the hidden field is ignored and the sales person is cleared.
        if(!settingKeepSalesPerson) {
            contractspercustomer.setSalesPerson(null);
        }
        else {
		    contractspercustomer.setSalesPerson(srfSalesPerson.getSelectedEmployee());
        }
        contractspercustomer.setAccountManager(srfAccountManager.getSelectedEmployee());
		contractspercustomer.setSignDate(dfSignDate.getSQLDate());
		contractspercustomer.setDateActive(dfDateActive.getSQLDate());
		contractspercustomer.setDateInactive(dfDateInactive.getSQLDate());		
        contractspercustomer.setContinueService(cbContinueService.isSelected());	
		  // The number field's value is narrowed to int by the cast.
		  contractspercustomer.setSignalingWeeks((int)txtSignalingWeeks.getValue());
		  if(isDFD) {
			  contractspercustomer.setNoticeWeeks((int)txtNoticeWeeks.getValue());
		   }
		  contractspercustomer.setContractDocument( txtContractDocument.getText() );
		  contractspercustomer.setContractDocumentURL(txtDocumentURL.getText()); 
		  contractspercustomer.setPurchaseOrder( txtPurchaseOrder.getText() );
		  contractspercustomer.setPurchaseOrderExpirationDate(dfPurchaseOrderExpirationDate.getSQLDate());
		  contractspercustomer.setPurchaseOrderValue(txtPurchaseOrderValue.getValue());
        contractspercustomer.setNextAnniversaryDate(dfNextAnniversaryDate.getSQLDate());
        contractspercustomer.setAnniversaryPriceAdj(rbAnniversaryPriceAdj.getSelectedValue());
        // Stores true only for the CPI option. Both the fixed option and no selection (-1, left
        // over when the adjustment option is 1) store false.
        contractspercustomer.setCpiBased(rbCpiBased.getSelectedValue() == 1);		        
		  contractspercustomer.setFixedWashPerc(txtFixedWashPerc.getValue());
		  contractspercustomer.setFixedRentPerc(txtFixedRentPerc.getValue());
		  contractspercustomer.setFixedReplacePerc(txtFixedReplacePerc.getValue());
		  contractspercustomer.setFixedSalesPerc(txtFixedSalesPerc.getValue());
		  contractspercustomer.setFixedWeightPerc(txtFixedWeightPerc.getValue());
		  // Without image or easy care, the contract's image-care percentage is not written, so it
		  // keeps its previous value.
		  if (imageCare || easyCare) {
			  contractspercustomer.setFixedImageCarePerc(txtFixedImageCarePerc.getValue());
		  }
       contractspercustomer.setEstimatedWeeklySales(txtEstimatedWeeklySales.getValue());
       // Each combo selection is cast to its entity type, so the items in each combo must be of
       // that type.
       contractspercustomer.setContactPerson((ContactPerson)cmbContactPerson.getSelectedItem());
       contractspercustomer.setGainReason((GainLostReason)cmbGainReason.getSelectedItem());
       contractspercustomer.setLostReason((GainLostReason)cmbLostReason.getSelectedItem());
       contractspercustomer.setLostCompetitor((Competitor)cmbLostCompetitor.getSelectedItem());
	   contractspercustomer.setGainCompetitor((Competitor)cmbGainCompetitor.getSelectedItem());	   
       // Commission flags are copied only when the module is present, matching the checkboxes'
       // existence.
       if(commission){
           contractspercustomer.setCommissionPayableSales(cbCommissionPayableSales.isSelected());
           contractspercustomer.setCommissionPayableAccMngr(cbCommissionPayableAccMngr.isSelected());
       }
		  
	}

    /**
     * Loads the contract with the given ID through the contract manager's generic loader and
     * returns it as a PersistentObject.
     */
    public PersistentObject load(long id) throws Exception{
        PersistentObject po =
            ProxyAppServer.getInstance().getContractMgr().
             genericLoad(id, ContractsPerCustomer.class);
        return po;
    }
          
    /**
     * Sends the current object to the contract manager's generic update.
     */
    public void store() throws Exception{
        ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());   
    }    

    /**
     * Creates the current object through the contract manager and writes the returned ID back onto
     * that same object.
     */
    public void create() throws Exception{
        PersistentObject po = getCurrentObject();
        po.setID(
        ProxyAppServer.getInstance().getContractMgr().genericCreate(po));   
    }

    public void remove(){}	
	
	/**
	 * Radio model for the anniversary price adjustment. It pairs the values 1, 2 and 3 with the
	 * no, automatic and signal-only texts, and these are the values the mapping methods and the
	 * listener switch on.
	 */
	private class AnniversaryPriceAdjRBBtnGroup extends ABSRBBtnGroupModel{

     AnniversaryPriceAdjRBBtnGroup(){
        // optionValues and optionText are parallel arrays: the value at index i goes with the text
        // at index i.
        optionValues = new int[3];
        optionText   = new String[3];
        
        optionValues[0] = 1;
        optionText[0]   = res.getString("lblNo");
        optionValues[1] = 2;
        optionText[1]   = res.getString("lblAutomatic");
        optionValues[2] = 3;
        optionText[2]   = res.getString("lblSignal_only");
     }			
	}
	
	/**
	 * Reacts to changes of the anniversary option. Choosing 1 clears and disables the CPI group
	 * and disables and zeroes every percentage field, so values entered earlier are lost. Choosing
	 * 2 or 3 with an access level other than 1 enables the CPI group and picks CPI (1) if nothing
	 * was selected, so leaving option 1 results in CPI being chosen rather than an empty group.
	 */
	private class AnniversaryPriceAdjChangeListener implements PropertyChangeListener{
		public void propertyChange(PropertyChangeEvent evt){
			// Only events whose source is the anniversary group itself are handled.
			if(evt.getSource() == rbAnniversaryPriceAdj){
				switch(rbAnniversaryPriceAdj.getSelectedValue()){
				    case 1:// no
					    rbCpiBased.deselectAll();
					    rbCpiBased.setEnabled(false);
					    txtFixedWashPerc.setEnabled(false);
						 txtFixedWashPerc.setValue(0.0);
					    txtFixedRentPerc.setEnabled(false);
						 txtFixedRentPerc.setValue(0.0);
					    txtFixedReplacePerc.setEnabled(false);
						 txtFixedReplacePerc.setValue(0.0);
					    txtFixedSalesPerc.setEnabled(false);
						 txtFixedSalesPerc.setValue(0.0);
					    txtFixedWeightPerc.setEnabled(false);
						 txtFixedWeightPerc.setValue(0.0);
					    if (imageCare || easyCare) {
					    	txtFixedImageCarePerc.setEnabled(false);
					    	txtFixedImageCarePerc.setValue(0.0);
					    }
					    break;
				    case 2:// automatic
                        if( getAccessLevel() != 1 ) {
    				        rbCpiBased.setEnabled(true);
                            // -1 means nothing is selected, as after deselectAll in case 1.
                            if(rbCpiBased.getSelectedValue() == -1) {
				                rbCpiBased.setSelectedValue(1);              
                            }
                        }    				        
					    break;
					case 3:// signal only
                        if( getAccessLevel() != 1 ) {
     					    rbCpiBased.setEnabled(true);
                            if(rbCpiBased.getSelectedValue() == -1) {
				                rbCpiBased.setSelectedValue(1);
                            }
                        }
						break;
				}
			}
	    }
			
	}

	/**
	 * Radio model for the price basis: 1 for consumer price index, 2 for fixed percentages.
	 */
	private class CPIBasedRBBtnGroup extends ABSRBBtnGroupModel{

     CPIBasedRBBtnGroup(){
        optionValues = new int[2];
        optionText   = new String[2];
        
        optionValues[0] = 1;
        optionText[0]   = res.getString("lblConsumer_Price_Index");
        optionValues[1] = 2;
        optionText[1]   = res.getString("lblFixed");
        
     }			
	}

	/**
	 * For the fixed option with an access level other than 1, the percentage fields are enabled;
	 * for CPI they are disabled. Any other value, such as -1 after deselectAll, leaves the fields
	 * as they are.
	 */
	private class CPIBasedChangeListener implements PropertyChangeListener{
		public void propertyChange(PropertyChangeEvent evt){
			if(evt.getSource() == rbCpiBased){
				switch(rbCpiBased.getSelectedValue()){
					case 1:
						 txtFixedWashPerc.setEnabled(false);
						 txtFixedRentPerc.setEnabled(false);
						 txtFixedReplacePerc.setEnabled(false);
						 txtFixedSalesPerc.setEnabled(false);
						 txtFixedWeightPerc.setEnabled(false);
					    if (imageCare || easyCare) {
					    	txtFixedImageCarePerc.setEnabled(false);
					    }
					    break;
					case 2:
                        if( getAccessLevel() != 1 ) {                        
						    txtFixedWashPerc.setEnabled(true);
						    txtFixedRentPerc.setEnabled(true);
						    txtFixedReplacePerc.setEnabled(true);
						    txtFixedSalesPerc.setEnabled(true);	
						    txtFixedWeightPerc.setEnabled(true);
						    if (imageCare || easyCare) {
						    	txtFixedImageCarePerc.setEnabled(true);
						    }
                        }    						
						break;
				}				
			}
	    }
	}			
    /**
     * Builds and configures every component and reads the database code and module flags that
     * decide which optional components exist. It must run before jbInit lays the components out,
     * before either mapping method, and before the constructor body changes their visibility.
     */
    protected void initialize(){
      // res is still null if initialize runs before this class's field initializers, as when it is
      // called during the superclass constructor. In that case the bundle is loaded here.
      if (res == null) {
          
          res = ABSResourceBundle.getBundle("ContractsPerCustomer_Res");
      }      

			this.lblCustomer = new JLabel();
			this.lblCustomer.setText(res.getString("lblCustomer_Text"));
			this.txtCustomer =  new JABSRedisplayField();
			this.txtCustomer.setPreferredSize(new java.awt.Dimension(500,21));
			this.lblCustomer.setLabelFor(this.txtCustomer);
			
         this.lblCode = new JLabel();
         this.lblCode.setText(res.getString("lblCode_Text"));
         this.txtCode =  new JABSStringTextField();
         // The code is limited to 12 characters, is required and is forced to upper case.
         this.txtCode.setNoOfChars(12);
         this.txtCode.setNotNull(true);
         this.txtCode.setUppercase(true);
         this.txtCode.setPreferredSize(new java.awt.Dimension(125,21));         
         this.lblCode.setLabelFor(this.txtCode);

         this.lblSalesPerson = new JLabel();
         this.lblSalesPerson.setText(res.getString("lblSalesPerson_Text"));
         this.srfSalesPerson = new JABSEmployeeSearchField("Customer");
         // Required by default; the constructor turns this off when KEEPSALESPERSON is not set.
         this.srfSalesPerson.setNotNull(true);
		 this.srfSalesPerson.setFilterForActivePlantAndDialog(true);
         this.srfSalesPerson.setPreferredSize(new java.awt.Dimension(500,21));        
         this.srfSalesPerson.setChangeBackgroundColorOnInactive(true);
		 // Choosing an employee re-evaluates the sales commission checkbox.
		 this.srfSalesPerson.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent e) {
				 actionSalesPersonSelected();
			 }
		 });
         this.lblSalesPerson.setLabelFor(this.srfSalesPerson);


         this.lblAccountManager = new JLabel();
         this.lblAccountManager.setText(res.getString("lblAccountManager_Text"));
         this.srfAccountManager = new JABSEmployeeSearchField("Customer");
         this.srfAccountManager.setPreferredSize(new java.awt.Dimension(500,21));        
         this.srfAccountManager.setChangeBackgroundColorOnInactive(true);
         // Choosing an employee re-evaluates the account manager's commission checkbox.
         this.srfAccountManager.addActionListener(new ActionListener() {
     			public void actionPerformed(ActionEvent e) {
     				actionAccountManagerSelected();
     			}
     	});
         this.srfAccountManager.setFilterForActivePlantAndDialog(true);
         this.lblAccountManager.setLabelFor(this.srfAccountManager);

         this.lblSignDate = new JLabel();
         this.lblSignDate.setText(res.getString("lblSignDate_Text"));
         this.dfSignDate = new JABSDateField();
         this.dfSignDate.setNotNull(true);     
         this.lblSignDate.setLabelFor(this.dfSignDate);

         this.lblDateActive = new JLabel();
         this.lblDateActive.setText(res.getString("lblDateActive_Text"));
         this.dfDateActive =  new JABSDateField();
         this.dfDateActive.setNotNull(true);
         this.lblDateActive.setLabelFor(this.dfDateActive);         

         this.lblDateInactive = new JLabel();
         this.lblDateInactive.setText(res.getString("lblDateInactive_Text"));
         this.dfDateInactive =  new JABSDateField();
         this.dfDateInactive.setNotNull(true);
         this.dfDateInactive.setEndDateField();
         this.lblDateInactive.setLabelFor(this.dfDateInactive);         
         
         this.lblContinueService = new JLabel();
         this.lblContinueService.setText(res.getString("lblContinueService_Text"));
         this.cbContinueService  = new JABSCheckBox();
     	 this.cbContinueService.setText(res.getString("cbContinueService_Text"));
     	 this.cbContinueService.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
         this.lblContinueService.setLabelFor(this.cbContinueService);         
         
         this.lblSignalingWeeks = new JLabel();
         this.lblSignalingWeeks.setText(res.getString("lblSignalingWeeks_Text"));
         this.txtSignalingWeeks = new JABSNumberTextField();
         this.txtSignalingWeeks.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
         this.lblSignalingWeeks.setLabelFor(this.txtSignalingWeeks);
         
     	// Any failure while reading the database code leaves isDFD false, and the notice-weeks
     	// components are then not created.
     	try {
			isDFD = CustomerCode.DFD.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());			
		} catch (Exception e) {
			isDFD = false;
		}
     	
     	if(isDFD) {
     		this.lblNoticeWeeks = new JLabel();
     		this.lblNoticeWeeks.setText(res.getString("lblNoticeWeeks_Text"));
     		this.txtNoticeWeeks = new JABSNumberTextField();
     		this.txtNoticeWeeks.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
     		// Notice weeks range from 0 to 999, matching the three-character limit.
     		this.txtNoticeWeeks.setMinValue(0L);
     		this.txtNoticeWeeks.setMaxValue(Long.valueOf(999));
     		this.txtNoticeWeeks.setNoOfChars(3);
     		this.lblNoticeWeeks.setLabelFor(this.txtNoticeWeeks);
     	}

         this.lblContractDocument = new JLabel();
         this.lblContractDocument.setText(res.getString("lblContractDocument_Text"));
         this.txtContractDocument =  new JABSStringTextField();
         this.txtContractDocument.setNoOfChars(255);
         // Not editable by typing; its text comes from btnChooseReport's synchronisation and from
         // mapObjectToScreen.
         this.txtContractDocument.setEditable(false);
         this.txtContractDocument.setPreferredSize(new java.awt.Dimension(500,21));
         this.lblContractDocument.setLabelFor(this.txtContractDocument);         
         
         this.lblDocumentURL = new JLabel();
         this.lblDocumentURL.setText(res.getString("lblDocumentURL_Text"));
         this.txtDocumentURL =  new JABSStringTextField();
         this.txtDocumentURL.setNoOfChars(1000);
         // Editability is decided once, from the mode at the time initialize runs, not each time
         // an object is shown.
         this.txtDocumentURL.setEditable(getMode() == 1 || getMode() == 2);
         this.txtDocumentURL.setPreferredSize(new java.awt.Dimension(523,21));
         this.lblDocumentURL.setLabelFor(this.txtDocumentURL);
         // Every insert, removal or attribute change in the URL text re-evaluates whether the
         // open-URL button is enabled.
         this.txtDocumentURL.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				changeButtonGoUrlState();
				
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				changeButtonGoUrlState();
				
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				changeButtonGoUrlState();
				
			}
		});
         
         // The chooser offers html, pdf, doc, image and text filters, starts at the file-system
         // separator path, and writes the chosen path into txtContractDocument.
         this.btnChooseReport = new ABSFileChooserButton(true);
         this.btnChooseReport.setTitle(res.getString("btnChooseReport_Title"));
         this.btnChooseReport.addFilters(new String[]{"htm","html"}, res.getString("html_Filter"));
         this.btnChooseReport.addFilter("pdf", res.getString("pdf_Filter"));
         this.btnChooseReport.addFilter("doc", res.getString("doc_Filter"));
         this.btnChooseReport.addFilters(new String[]{
                                                      "jpg",
                                                      "jpeg",
                                                      "gif",
                                                      "bmp",
                                                      "png",
                                                      "tiff",
                                                      "targa"
         						     }, res.getString("img_Filter"));
         this.btnChooseReport.addFilter("txt", res.getString("txt_Filter"));
         this.btnChooseReport.setStartedLocation(""+java.io.File.separatorChar);
         this.btnChooseReport.setSyncronizeTextField(txtContractDocument);
         this.btnChooseReport.setPreferredSize(new Dimension(20,20));
         
         this.btnChooseURL = new ABSFileChooserButton(true);
         this.btnChooseURL.setPreferredSize(new Dimension(20,20));
   
         this.btnOpenReport = new JABSOpenButton();
         this.btnOpenReport.setTextFieldForFile(txtContractDocument);
         this.btnOpenReport.setPreferredSize(new Dimension(20,20));
         
         // Opens the URL text with the browser path taken from MainFrame.
         this.btnOpenURL = new JABSOpenButton(MainFrame.getBrowserPath());
         this.btnOpenURL.setPreferredSize(new Dimension(20,20)); 
         this.btnOpenURL.setTextFieldForFile(txtDocumentURL);
         // Called only after btnOpenURL exists, because this method and the document listener
         // above both use the button. This first call sets the button's state for the initial
         // text.
         changeButtonGoUrlState();
  
         

         this.lblPurchaseOrder = new JLabel();
         this.lblPurchaseOrder.setText(res.getString("lblPurchaseOrder_Text"));
         this.txtPurchaseOrder =  new JABSStringTextField();
         this.txtPurchaseOrder.setNoOfChars(30);
         this.txtPurchaseOrder.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
         this.lblPurchaseOrder.setLabelFor(this.txtPurchaseOrder);         
         
         this.lblPurchaseOrderExpirationDate = new JLabel();
         this.lblPurchaseOrderExpirationDate.setText(res.getString("lblPurchaseOrderExpirationDate_Text"));
         this.dfPurchaseOrderExpirationDate = new JABSDateField();
         this.lblPurchaseOrderExpirationDate.setLabelFor(this.dfPurchaseOrderExpirationDate);         

         this.lblPurchaseOrderValue = new JLabel();
         this.lblPurchaseOrderValue.setText(res.getString("lblPurchaseOrderValue_Text"));
         this.txtPurchaseOrderValue = new JABSRealTextField();
         this.txtPurchaseOrderValue.setNoOfChars(12);
         // The purchase order value allows 12 characters with two fraction digits.
         this.txtPurchaseOrderValue.setFractionDigits(2);
         this.txtPurchaseOrderValue.setPreferredSize(new java.awt.Dimension(150,21));
         this.lblPurchaseOrderValue.setLabelFor(this.txtPurchaseOrderValue);         

        
         this.lblNextAnniversaryDate = new JLabel();
         this.lblNextAnniversaryDate.setText(res.getString("lblNextAnniversaryDate_Text"));
         this.dfNextAnniversaryDate = new JABSDateField();
         this.dfNextAnniversaryDate.setNotNull(true);
         this.lblNextAnniversaryDate.setLabelFor(this.dfNextAnniversaryDate);
         
         

         this.lblAnniversaryPriceAdj = new JLabel();
         this.lblAnniversaryPriceAdj.setText(res.getString("lblAnniversaryPriceAdj_Text"));
         // Each radio group is built from its model and given its listener. The listeners use the
         // percentage fields created below, so no selection change may happen before those fields
         // exist.
         this.rbAnniversaryPriceAdj = (ABSRBBtnGroup)
         new AnniversaryPriceAdjRBBtnGroup().createABSRBBtnGroup();
		 this.rbAnniversaryPriceAdj.addPropertyChangeListener(new AnniversaryPriceAdjChangeListener());
		 this.rbCpiBased = (ABSRBBtnGroup) new CPIBasedRBBtnGroup().createABSRBBtnGroup();
		 this.rbCpiBased.addPropertyChangeListener(new CPIBasedChangeListener());
				            
         
         this.lblFixedWashPerc = new JLabel();
         this.lblFixedWashPerc.setText(res.getString("lblFixedWashPerc_Text"));
         // Each percentage field is built with arguments 5 and 2, shows two fraction digits and is
         // required.
         this.txtFixedWashPerc = new JABSRealTextField(5,2);
         this.txtFixedWashPerc.setFractionDigits(2);
         this.txtFixedWashPerc.setNotNull(true);
         this.txtFixedWashPerc.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
         this.lblFixedWashPerc.setLabelFor(this.txtFixedWashPerc);         
         
         this.lblFixedRentPerc = new JLabel();
         this.lblFixedRentPerc.setText(res.getString("lblFixedRentPerc_Text"));
         this.txtFixedRentPerc = new JABSRealTextField(5,2);
         this.txtFixedRentPerc.setFractionDigits(2);
         this.txtFixedRentPerc.setNotNull(true);
         this.txtFixedRentPerc.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
         this.lblFixedRentPerc.setLabelFor(this.txtFixedRentPerc);         
         
         this.lblFixedReplacePerc = new JLabel();
         this.lblFixedReplacePerc.setText(res.getString("lblFixedReplacePerc_Text"));
         this.txtFixedReplacePerc = new JABSRealTextField(5,2);
         this.txtFixedReplacePerc.setFractionDigits(2);
         this.txtFixedReplacePerc.setNotNull(true);
         this.txtFixedReplacePerc.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
         this.lblFixedReplacePerc.setLabelFor(this.txtFixedReplacePerc);         
         
         this.lblFixedSalesPerc = new JLabel();
         this.lblFixedSalesPerc.setText(res.getString("lblFixedSalesPerc_Text"));
         this.txtFixedSalesPerc = new JABSRealTextField(5,2);
         this.txtFixedSalesPerc.setFractionDigits(2);
         this.txtFixedSalesPerc.setNotNull(true);
         this.txtFixedSalesPerc.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
         this.lblFixedSalesPerc.setLabelFor(this.txtFixedSalesPerc);         
         
         this.lblFixedWeightPerc = new JLabel();
         this.lblFixedWeightPerc.setText(res.getString("lblFixedWeightPerc_Text"));
         this.txtFixedWeightPerc = new JABSRealTextField(5,2);
         this.txtFixedWeightPerc.setFractionDigits(2);
         this.txtFixedWeightPerc.setNotNull(true);
         this.txtFixedWeightPerc.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
         this.lblFixedWeightPerc.setLabelFor(this.txtFixedWeightPerc); 
         
         // Each module check has its own try, so a failure in one leaves only that flag at false.
         try {
            imageCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "IMAGECARE");
         }
         catch (Exception e) {
            ExceptionHandler.handle(e);
         }
         
         try {
             easyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
          }
          catch (Exception e) {
             ExceptionHandler.handle(e);
          }
         
         // One shared field serves both modules. Its label uses the image-care text whenever
         // imageCare is true, even if easyCare is also true.
         if (imageCare || easyCare) {
        	 this.lblFixedImageCarePerc = new JLabel();
        	 if(imageCare) {
        		 this.lblFixedImageCarePerc.setText(res.getString("lblFixedImageCarePerc_Text"));  
        	 }
        	 else {
        		 this.lblFixedImageCarePerc.setText(res.getString("lblFixedEasyCarePerc_Text"));         		 
        	 }
        	 this.txtFixedImageCarePerc = new JABSRealTextField(5,2);
        	 this.txtFixedImageCarePerc.setFractionDigits(2);
        	 this.txtFixedImageCarePerc.setNotNull(true);
        	 this.txtFixedImageCarePerc.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        	 this.lblFixedImageCarePerc.setLabelFor(this.txtFixedImageCarePerc); 
         }
         
         
            
         this.lblEstimatedWeeklySales = new JLabel();
         this.lblEstimatedWeeklySales.setText(res.getString("lblEstimatedWeeklySales_Text"));
         this.txtEstimatedWeeklySales = new JABSRealTextField();
         this.txtEstimatedWeeklySales.setNoOfChars(8);
         this.txtEstimatedWeeklySales.setFractionDigits(2);
         this.txtEstimatedWeeklySales.setPreferredSize(new java.awt.Dimension(150,21));
         // Estimated weekly sales is required, with up to 8 characters and two fraction digits.
         this.txtEstimatedWeeklySales.setNotNull(true);
         this.lblEstimatedWeeklySales.setLabelFor(this.txtEstimatedWeeklySales);         

         
         this.lblContactPerson    = new JLabel();
         this.lblContactPerson.setText(res.getString("lblContactPerson_Text"));
         this.cmbContactPerson = ContactPersonComboBox.createComboBox(true);
         this.cmbContactPerson.setHighlightUnavailableObject(true,false);         
         this.cmbContactPerson.setPreferredSize(new java.awt.Dimension(225,21));
         this.lblContactPerson.setLabelFor(this.cmbContactPerson);         

         
         this.lblGainReason = new JLabel();
         this.lblGainReason.setText(res.getString("lblGainReason_Text"));
         this.cmbGainReason = GainLostReasonComboBox.createComboBox(true);
         this.cmbGainReason.setPreferredSize(new java.awt.Dimension(225,21));
         this.lblGainReason.setLabelFor(this.cmbGainReason);
         
         this.lblLostReason = new JLabel();
         this.lblLostReason.setText(res.getString("lblLostReason_Text"));
         this.cmbLostReason = GainLostReasonComboBox.createComboBox(false);
         this.cmbLostReason.setPreferredSize(new java.awt.Dimension(225,21));
         this.lblLostReason.setLabelFor(this.cmbLostReason);
         
         
         this.lblLostCompetitor = new JLabel();
         this.lblLostCompetitor.setText(res.getString("lblLostCompetitor_Text"));
         this.cmbLostCompetitor = CompetitorComboBox.createComboBox(); 
         this.cmbLostCompetitor.setPreferredSize(new java.awt.Dimension(225,21));
         this.lblLostCompetitor.setLabelFor(this.cmbLostCompetitor);
         
         this.lblGainCompetitor = new JLabel();
         this.lblGainCompetitor.setText(res.getString("lblGainCompetitor_Text"));
         this.cmbGainCompetitor = CompetitorComboBox.createComboBox(false); 
         this.cmbGainCompetitor.setPreferredSize(new java.awt.Dimension(225,21));
         this.lblGainCompetitor.setLabelFor(this.cmbGainCompetitor);
         // The gain competitor combo reuses the lost competitor combo's data array, so both list
         // the same competitors.
         this.cmbGainCompetitor.setDataArray(cmbLostCompetitor.getDataArray());         
         

         this.titleStart = new JABSFaddingLabel();
         this.titleStart.setText(res.getString("titleStart_Text"));
         
         this.titleEnd = new JABSFaddingLabel();
         this.titleEnd.setText(res.getString("titleEnd_Text"));
         
         this.titleAnnualPriceIncrease = new JABSFaddingLabel();
         this.titleAnnualPriceIncrease.setText(res.getString("titleAnnualPriceIncrease_Text"));
         
         this.titlePurchaseOrder = new JABSFaddingLabel();
         this.titlePurchaseOrder.setText(res.getString("lblPurchaseOrder_Text"));

         
         // When the module is present, the commission checkboxes are created and both search
         // fields are widened to LONG_FIELD. If the check fails, commission stays false and none
         // of this happens.
         try{
        	 commission = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "COMMISSION");
         } catch (Exception e) {
        	 ExceptionHandler.handle(e);
         }
         if(commission){
        	 this.cbCommissionPayableSales = new JABSCheckBox();        	 
        	 this.cbCommissionPayableSales.setText(res.getString("cbCommissionPayable"));        	 
        	 this.cbCommissionPayableAccMngr = new JABSCheckBox();        	 
        	 this.cbCommissionPayableAccMngr.setText(res.getString("cbCommissionPayable"));
        	 srfSalesPerson.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        	 srfAccountManager.setPreferredSize(ABSGridBagPanel.LONG_FIELD);        	 
         }
         
         lblPerc1 = new JLabel("%");
         lblPerc2 = new JLabel("%");
         lblPerc3 = new JLabel("%");
         lblPerc4 = new JLabel("%");
         lblPerc5 = new JLabel("%");
         lblPerc6 = new JLabel("%");

      }
	
    /**
     * The open-URL button is enabled exactly when the URL text is not empty; text of only spaces
     * still counts as non-empty.
     */
    protected void changeButtonGoUrlState() {
		btnOpenURL.setEnabled(!"".equals(txtDocumentURL.getText()));		
	}

    /**
     * Calls initialize, then places every component on one ABSGridBagPanel row by row. line tracks
     * the current row and is rewound to build a right-hand column beside earlier rows.
     */
    protected void jbInit(){
    	
    	initialize();
    	
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        
        int line = 1;
        // line 1
        
        gridBagPanel.addComponent(this.lblCustomer,line,1,1,1);
        gridBagPanel.addComponent(this.txtCustomer,line++,2,12,1); 
        gridBagPanel.addComponent(this.lblCode,line,1,1,1);
        gridBagPanel.addComponent(this.txtCode,line++,2,1,1);
        gridBagPanel.addComponent(this.lblContractDocument,line,1,1,1);
        gridBagPanel.addComponent(this.txtContractDocument,line,2,11,1);
        gridBagPanel.addComponent(this.btnChooseReport,line,11,1,1);
        // The open-report button is left off the panel on Linux.
        if(!ABSUtil.isLinuxOS())
        	gridBagPanel.addComponent(this.btnOpenReport,line,12,1,1);
        line++;
        gridBagPanel.addComponent(this.lblDocumentURL,line,1,1,1);
        gridBagPanel.addComponent(this.txtDocumentURL,line,2,11,1);       
        gridBagPanel.addComponent(this.btnOpenURL,line++,12,1,1);
        gridBagPanel.addComponent(this.lblSalesPerson,line,1,1,1);
        // With commission the search field spans 4 columns so the payable checkbox fits from
        // column 6; without it, the field spans 11 columns.
        gridBagPanel.addAnchoredComponent(this.srfSalesPerson,line,2, commission ? 4 : 11,1, GridBagConstraints.WEST);
        
        // The checkbox call advances line; otherwise line is advanced here, so either way the next
        // component starts on a new row.
        if(commission){
            gridBagPanel.addComponent(this.cbCommissionPayableSales,line++,6,8,1);        	
        } else {
        	line++;
        }

        gridBagPanel.addComponent(this.lblAccountManager,line,1,1,1);
        gridBagPanel.addAnchoredComponent(this.srfAccountManager,line,2, commission ? 4 : 11,1, GridBagConstraints.WEST);
        
        if(commission){
            gridBagPanel.addComponent(this.cbCommissionPayableAccMngr,line++,6,8,1);        	
        } else {
        	line++;
        }
        gridBagPanel.addFilledComponent(this.titleStart,line++,1,16,1,2);		              

        gridBagPanel.addComponent(this.lblDateActive,line,1,1,1);
        gridBagPanel.addComponent(this.dfDateActive,line++,2,1,1); 
        gridBagPanel.addComponent(this.lblSignDate,line,1,1,1);
        gridBagPanel.addComponent(this.dfSignDate,line++,2,1,1);
        gridBagPanel.addComponent(this.lblNextAnniversaryDate,line,1,1,1);
        gridBagPanel.addComponent(this.dfNextAnniversaryDate,line++,2,1,1);
        
        // Rewinds three rows so contact person, gain reason and gain competitor sit beside the
        // active, sign and anniversary dates. Example: if titleStart took row 8, the dates fill
        // rows 9 to 11 and line becomes 12; the rewind sets it to 9, the right column fills 9 to
        // 11, and titleEnd lands on row 12.
        line=line-3;
        gridBagPanel.addComponent(this.lblContactPerson,line,3,3,1);			
        gridBagPanel.addComponent(this.cmbContactPerson,line++,6,8,1);			
        gridBagPanel.addComponent(this.lblGainReason,line,3,3,1);
        gridBagPanel.addComponent(this.cmbGainReason,line++,6,8,1);			
        gridBagPanel.addComponent(this.lblGainCompetitor,line,3,3,1);
        gridBagPanel.addComponent(this.cmbGainCompetitor,line++,6,8,1);			        
        gridBagPanel.addFilledComponent(this.titleEnd,line++,1,16,1,2);		              

        gridBagPanel.addComponent(this.lblDateInactive,line,1,1,1);
        gridBagPanel.addComponent(this.dfDateInactive,line++,2,1,1);

        gridBagPanel.addComponent(this.cbContinueService,line++,2,1,1);        
        // Rewinds two rows so lost reason and lost competitor sit beside the inactive date and the
        // continue-service checkbox. Signaling weeks then takes the following row in the
        // right-hand columns, for example row 15 after rows 13 and 14.
        line=line-2;

        gridBagPanel.addComponent(this.lblLostReason,line,3,3,1);            
        gridBagPanel.addComponent(this.cmbLostReason,line++,6,8,1);			
        gridBagPanel.addComponent(this.lblLostCompetitor,line,3,3,1);
        gridBagPanel.addComponent(this.cmbLostCompetitor,line++,6,8,1);			        
                
          gridBagPanel.addComponent(this.lblSignalingWeeks,line,3,5,1);            
        gridBagPanel.addComponent(this.txtSignalingWeeks,line++,8,6,1);
        
        // The notice-weeks row is added only when its components exist.
        if(isDFD) {
        	gridBagPanel.addComponent(this.lblNoticeWeeks,line,1,1,1);
        	gridBagPanel.addComponent(this.txtNoticeWeeks,line++,2,1,1);
        }
        
        gridBagPanel.addFilledComponent(this.titleAnnualPriceIncrease,line++,1,16,1,2);		
        gridBagPanel.addComponent(this.lblAnniversaryPriceAdj,line,1,1,1);            
        gridBagPanel.addComponent(this.rbAnniversaryPriceAdj.getRBButton(1),line++,2,1,1);
        gridBagPanel.addComponent(this.rbAnniversaryPriceAdj.getRBButton(2),line++,2,1,1);
        gridBagPanel.addComponent(this.rbAnniversaryPriceAdj.getRBButton(3),line++,2,1,1);
        // Rewinds to the row of the first adjustment button. The CPI button shares that row, the
        // fixed button goes two rows down beside the percentage fields, and the headers take the
        // row between. Example: with the adjustment buttons on rows 20 to 22, CPI sits on 20, the
        // headers on 21, and the fixed button and fields on 22.
        line=line-3;
        gridBagPanel.addComponent(this.rbCpiBased.getRBButton(1),line++,3,5,1);
        gridBagPanel.addComponent(this.rbCpiBased.getRBButton(2),line+1,3,1,1);

        gridBagPanel.addComponent(this.lblFixedRentPerc,line,4,1,1);            
        gridBagPanel.addComponent(this.lblFixedWashPerc,line,6,1,1);                        
        gridBagPanel.addComponent(this.lblFixedReplacePerc,line,8,2,1);                        
        gridBagPanel.addComponent(this.lblFixedSalesPerc,line,10,1,1);            
        gridBagPanel.addComponent(this.lblFixedWeightPerc,line,12,1,1);
        // Both branches advance line by one; the second also places the extra header at column 14.
        if (!imageCare && !easyCare) {
            line++;
        }
        else {
	        gridBagPanel.addComponent(this.lblFixedImageCarePerc,line++,14,2,1);	        
        }
        gridBagPanel.addComponent(this.txtFixedRentPerc,line,4,1,1);           
        gridBagPanel.addComponent(lblPerc1,line,5,1,1);
        
        gridBagPanel.addComponent(this.txtFixedWashPerc,line,6,1,1);                        
        gridBagPanel.addComponent(lblPerc2,line,7,1,1);
        
        gridBagPanel.addComponent(this.txtFixedReplacePerc,line,8,1,1);                        
        gridBagPanel.addComponent(lblPerc3,line,9,1,1);
        
        gridBagPanel.addComponent(this.txtFixedSalesPerc,line,10,1,1);                        
        gridBagPanel.addComponent(lblPerc4,line,11,1,1);
        
        gridBagPanel.addComponent(this.txtFixedWeightPerc,line,12,1,1);
        gridBagPanel.addComponent(lblPerc5,line,13,1,1);
        
        // Both branches again advance line by one, so the purchase order title always starts on
        // the row after the percentage fields.
        if (!imageCare && !easyCare) {
            line++;
        }
        else {
	        gridBagPanel.addComponent(this.txtFixedImageCarePerc,line,14,1,1);	        
	        gridBagPanel.addComponent(lblPerc6,line++,15,1,1);	        
        }
        
        gridBagPanel.addFilledComponent(this.titlePurchaseOrder,line++,1,16,1,2);		

        gridBagPanel.addComponent(this.lblPurchaseOrder,line,1,1,1);
        gridBagPanel.addComponent(this.lblPurchaseOrderValue,line,3,3,1);
        gridBagPanel.addComponent(this.txtPurchaseOrder,line,2,1,1);
        gridBagPanel.addComponent(this.txtPurchaseOrderValue,line++,6,4,1);                        
        gridBagPanel.addComponent(this.lblPurchaseOrderExpirationDate,line,1,1,1);
        gridBagPanel.addComponent(this.dfPurchaseOrderExpirationDate,line,2,1,1);        
        gridBagPanel.addComponent(this.lblEstimatedWeeklySales,line,3,3,1);
        gridBagPanel.addComponent(this.txtEstimatedWeeklySales,line,6,4,1);                        
        
        
        // The finished grid is added to this panel.
        this.add(gridBagPanel);
      

    }

	/**
	 * Runs the superclass checks first, then three form checks. At the first failure it shows a
	 * dialog and returns false.
	 */
	@Override
	protected boolean validateObject() {
		if(!super.validateObject()) {
			return false;
		}
		
		// The form is rejected when today compares greater than the next anniversary date and less
		// than the inactive date. If compareSQLDates orders dates like a comparator, that means an
		// anniversary already passed on a contract that has not yet ended.
		Date now = new Date(System.currentTimeMillis());		
		if(ABSUtil.compareSQLDates(now, dfNextAnniversaryDate.getSQLDate()) > 0 && ABSUtil.compareSQLDates(now, dfDateInactive.getSQLDate()) < 0) {				
			JOptionPane.showMessageDialog(this, res.getString("msgDateInFuture"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;				
		}
		
		
		// Assumes the parent form is a ContractsPerCustomerDialog; any other parent makes this
		// cast throw ClassCastException. Its table model supplies the contracts already listed,
		// for comparison.
		final ContractsPerCustomerTable.ContractsPerCustomerDialog contractsPerCustomerDialog = (ContractsPerCustomerTable.ContractsPerCustomerDialog)getParentDataEntryForm();
      ArrayList contractsPerCustomer = contractsPerCustomerDialog.getTableModel().getDataArray();
      Iterator contractsPerCustomerIterator = contractsPerCustomer.iterator();
      
      while( contractsPerCustomerIterator.hasNext() ) {
      	ContractsPerCustomer contractPerCustomer = (ContractsPerCustomer)contractsPerCustomerIterator.next();
      	// Only in mode 1 is a matching start date rejected: any listed contract whose active date
      	// equals dfDateActive stops validation, whatever its code.
      	if( getMode() == 1 && 
      	    ABSUtil.compareSQLDates(contractPerCustomer.getDateActive(), dfDateActive.getSQLDate()) == 0) {
      	    JOptionPane.showMessageDialog(this,res.getString("msgContractPerCustomerSameStartDate"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);                                      
             return false;
      	}  
      }
		boolean matches = Pattern.matches( "^(http|https|ftp)://?([www\\.])*[\\w\\W&\\S]+\\.[\\w\\W&\\S]+", txtDocumentURL.getText());
		if (!matches && !txtDocumentURL.getText().isEmpty()) {
			JOptionPane.showMessageDialog(this.getParent(),res.getString("msgUrlNotValid"), res.getString("msgError"), JOptionPane.WARNING_MESSAGE);			
			return false;
		}
      
      return true;
	}
	
    /**
     * Keeps the sales commission checkbox consistent with the sales person field. Without an
     * employee the checkbox is cleared and disabled; with one it takes the search field's own
     * enabled state. Without the commission module it does nothing, because the checkbox does not
     * exist.
     */
    private void actionSalesPersonSelected() {
    	if(!commission){
    		return;
    	}
        if(srfSalesPerson.getSelectedEmployee() == null) {
        	cbCommissionPayableSales.setSelected(false);
        	cbCommissionPayableSales.setEnabled(false);
        }
        else {
      	cbCommissionPayableSales.setEnabled(srfSalesPerson.isEnabled());
        }
    }

    /**
     * Applies the same rule to the account manager and its commission checkbox.
     */
    private void actionAccountManagerSelected() {
    	if(!commission){
    		return;
    	}
        if(srfAccountManager.getSelectedEmployee() == null) {
        	cbCommissionPayableAccMngr.setSelected(false);
        	cbCommissionPayableAccMngr.setEnabled(false);
        }
        else {
      	  cbCommissionPayableAccMngr.setEnabled(srfAccountManager.isEnabled());
        }
    }


    
}
