package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.Season;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.contract.ContractPurchaseOrderComboBox;
import obvatia.forms.contract.ContractPurchaseOrderLineComboBox;
import obvatia.forms.customer.SeasonComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

public class JWearerInventory extends JABSPresentationObject{
	
	private ProductComboBox cmbProduct;
	private SizeDefinitionComboBox cmbSizeDefinition;
	private FinishingMethodComboBox cmbFinishingMethod;
	private SeasonComboBox cmbSeason;
	private JABSCheckBox cbSpecialGrade;
	private QualityGradeComboBox cmbQualityGrade;
	private EmblemTemplateComboBox cmbEmblem;
	private JABSSpinField spMaxInventory;
	//Holds the current value, which is read only to the application user.
	private JABSRedisplayField txtFreeOfChargerQty;
	private JABSRedisplayField txtCircInventory;

	private JABSSpinField spChangesPerWeek;
	private JABSSpinField spMaxFreeCharge;
	private JABSPriceField txtPrice;
	private JABSDateField dfDateActive;
	private JABSDateField dfDateInactive;
    private JABSDateField dfTempRSStartDate;
    private JABSDateField dfTempRSEndDate;
	private WearerEmployment wearerEmployment;
	
	private IPOPrice price = null;
    private ArrayList defaultPrices = null;
    
    int prevMaxInv;
    int prevChangesPerWeek;
    int prevMaxFreeOfCharge;
    WearerInventory wearerinventory;
    
    private boolean isLoad=false;
    
    private JABSStringTextField txtRemark;
    private WearerInvoiceCategoryComboBox cmbInvoiceCategory;
    private JABSSpinField sfCredit;
    private ABSRBBtnGroup rbUsedAs;
    boolean dummyForPool;
    Date prevTempStartDate;
    Date prevTempEndDate;
    
    ProductListPerCustomer plpc;
    
    int settingChangesWeekRelatedToMax;
    boolean isSettingChangesWeekRelatedToMaxFixed;
    
    private boolean isGarmentDispenserTabRemoved;
    
    private boolean spChangesPerWeekChange = false;
    private boolean spMaxInventoryChange = false;
    
    private boolean chargeReplacedProduct;
    
    private boolean temporaryRentDatesChanged = false;
    
    @LicenseModuleAvailable(moduleCode="CONTRACTPO")
    private boolean hasContractPo;
    private ContractPurchaseOrderComboBox cmbPurchaseOrderNumber;
    private ContractPurchaseOrderLineComboBox cmbPurchaseOrderLine;
    
    /**
     * Price editing is also blocked for customers with rent specification 6; with no customer only
     * the general field rule applies.
     */
    private boolean canEnableTxtPrice(){
    	
    	return this.canEnableField() && (getCustomer()==null || 
    			(getCustomer().getGarmentRentSpecification()!=6));
    }
    
    private boolean canEnableField(){
    	// Fields are editable only outside mode 3 and when the access level is not 1.
    	return ((getMode()!=3) && (getAccessLevel()!=1));
    }
    
    private boolean canEnableSpChangesPerWeek(){
    	boolean canEnable = this.canEnableField();
    	// When changes per week are tied to the maximum (setting 1 or 2) and that tie is fixed,
    	// the field is derived and never editable.
    	if(
    		(	(this.settingChangesWeekRelatedToMax==1) ||
    			(this.settingChangesWeekRelatedToMax==2)
    		) &&
    		this.isSettingChangesWeekRelatedToMaxFixed
    	){
    		canEnable = false;
    	}
    	return canEnable;
    }
    
    protected void displayPriceForWizard(){
        // this sets the price from the defaults supplied through the wizard
    	if ((defaultPrices != null) && (defaultPrices.size() > 0) &&
    		(getCustomer().getGarmentRentSpecification()!=6)){
            Iterator it = defaultPrices.iterator();
            ArrayList dp = new ArrayList();
            while(it.hasNext()){
                DefaultWearerInvPrice dwip = (DefaultWearerInvPrice)it.next();
                WearerInvPrice wip = new WearerInvPrice(-1L);
                wip.setDbFlag('I');
                wip.setParentPriceObject(wearerinventory);
                wip.setPrice(dwip.getPrice());
                wip.setStartDate(dwip.getStartDate());
                wip.setSystemUserID(dwip.getSystemUserID());
                wip.setTimestamp(dwip.getTimestamp());
                dp.add(wip);
            }
            defaultPrices=dp;
            
        }
    	
    	//No price is shown for rent specification 6.
    	if(getCustomer().getGarmentRentSpecification()==6){
    		this.price = null;
    		this.defaultPrices = null;
    	}
    	txtPrice.refresh(this.price, this.defaultPrices);
    }
    
    @Override
	protected void mapScreenToObject(PersistentObject po){
		WearerInventory wearerinventory = (WearerInventory)po;

		wearerinventory.setWearerEmployment(wearerEmployment);
		// A null or hidden invoice category combo box always leaves the category unassigned.
		if(cmbInvoiceCategory!=null && cmbInvoiceCategory.isVisible()){
			//If the combo box for wearer invoice category is visible, then
			//the wearer inventory record should have the corresponding attribute set,
			//otherwise it should be left unassigned.
			wearerinventory.setWearerInvoiceCategory((WearerInvoiceCategory)cmbInvoiceCategory.getSelectedItem());
		}
		else{
			wearerinventory.setWearerInvoiceCategory(null);
		}
		

		if (getMode()==1){
			wearerinventory.setDbFlag('I');
		}
		
		// An employment already stored (ID above 0) overrides the insert flag set above, so the
		// record gets flag 'X' even in mode 1.
		if(wearerEmployment!=null && wearerEmployment.getID()>0)
			wearerinventory.setDbFlag('X');
		
		if (cmbProduct.getSelectedItem()!=null){
			wearerinventory.setProduct((Product)cmbProduct.getSelectedItem());
			wearerinventory.setSizeDefinition((SizeDefinition)cmbSizeDefinition.getSelectedItem());
			wearerinventory.setFinishingMethod((FinishingMethod)cmbFinishingMethod.getSelectedItem());
		}
		wearerinventory.setSeason((Season)cmbSeason.getSelectedItem());
		

		// The quality grade combo box follows the special grade check box: enabled only when
		// checked and the access level is not 1, otherwise disabled and the grade cleared.
		if (cbSpecialGrade.isSelected()){
			wearerinventory.setSpecialGrade((QualityGrade)cmbQualityGrade.getSelectedItem());
			cmbQualityGrade.setEnabled(getAccessLevel()!=1);
		}else{
			wearerinventory.setSpecialGrade(null);
			cmbQualityGrade.setEnabled(false);
		}
		wearerinventory.setAllModifications(this.getModificationsList());
		wearerinventory.setEmblemTemplate((EmblemTemplate)cmbEmblem.getSelectedItem());
		wearerinventory.setMaxInventory(spMaxInventory.getIntValue());
		wearerinventory.setChangesPerWeek(spChangesPerWeek.getIntValue());
 		// The redisplay field must hold an integer string here; an empty or non-numeric value
 		// throws NumberFormatException and aborts the mapping.
 		wearerinventory.setFreeOfChargerQty(Integer.parseInt(txtFreeOfChargerQty.getText()));
		wearerinventory.setMaxFreeOfCharge(spMaxFreeCharge.getIntValue());
 		wearerinventory.setCircInventory(Integer.parseInt(txtCircInventory.getText()));
		wearerinventory.setDefaultPrices(txtPrice.getAllPrices());
		
		// The actual price is skipped only for an edit (mode 2) of a customer with rent
		// specification 6, so the stored price stays unchanged in that case.
		if(getCustomer()==null || 
			(getCustomer().getGarmentRentSpecification()!=6) || (getMode()!=2)){
			wearerinventory.setActualPrice(txtPrice.getPersistentObject());
		}
		wearerinventory.setDateActive(dfDateActive.getSQLDate());
		wearerinventory.setDateInActive(dfDateInactive.getSQLDate());
		
		wearerinventory.setRemark(txtRemark.getText());
		wearerinventory.setDispenseCredit(sfCredit.getIntValue());
		wearerinventory.setPersonalizedGarment(rbUsedAs.getSelectedValue()==0);
		
		// A new record for a wearer with a garment dispenser, while the dispenser tab is present
		// and the pool flag is set, is forced to one dispense credit and non-personalized use,
		// overriding the values read from the screen just above.
		if(getMode()==1 && !this.isGarmentDispenserTabRemoved && 
			wearerEmployment.getGarmentDispenser()!=null && dummyForPool){
			wearerinventory.setDispenseCredit(1);
			wearerinventory.setPersonalizedGarment(false);
		}
			
		
		// The pending replacement charge is cleared only when an existing record is edited,
		// replaced products are charged, and the maximum inventory or changes per week were
		// altered.
		if((getMode()==2) && chargeReplacedProduct && (spMaxInventoryChange || spChangesPerWeekChange)){
			wearerinventory.setReplStillToBeCharged(null);
		}
		
		//A change to the temporary rent stop dates clears the item that deactivated the rent stop.
		if(temporaryRentDatesChanged){
			wearerinventory.setRentStopDeactivatedByItem_ID(-1);
		}
		
    	Date tempRSStartDate =dfTempRSStartDate.getSQLDate(); 
    	Date tempRSEndDate = dfTempRSEndDate.getSQLDate();
    	// Billing method 5 never keeps a temporary rent stop end date. Otherwise a start date
    	// without an end date becomes open-ended by using the application's maximum date.
    	if(plpc!=null && plpc.getBillingMethod()==5){
        	tempRSEndDate = null;
        }
        else if(
        	(tempRSStartDate!=null) &&
        	(tempRSEndDate==null)
        ){
        	tempRSEndDate=ABSUtil.getABSMaxDate();
        }
        else if((tempRSStartDate==null) && (tempRSEndDate==null)){
        	tempRSEndDate=null;
        }
        wearerinventory.setTemporaryRentStopStartDate(tempRSStartDate);
        wearerinventory.setTemporaryRentStopEndDate(tempRSEndDate);
        
		// Purchase order fields are mapped only when the CONTRACTPO license module is available.
		if(this.hasContractPo){
	    	wearerinventory.setContractPurchaseOrder((ContractPurchaseOrder)cmbPurchaseOrderNumber.getSelectedItem());
	    	wearerinventory.setContractPurchaseOrderLine((ContractPurchaseOrderLine)cmbPurchaseOrderLine.getSelectedItem());
	    }
	}
	
    //load object
    @Override
    public PersistentObject load(long oID) throws Exception{
        if (oID>0){
            WearerInventory wi =ProxyAppServer.getInstance().getGarmentMgr().getWearerInventoryAndEmployment(oID);
            WearerEmployment we =wi.getWearerEmployment();
            // isLoad stays true only while the redisplay fields are set, and only when the parent
            // table panel's class name contains "InventoryTable" past its first character; it is
            // reset to false right after.
            if(((JDataEntryDialog) this.getParentDataEntryForm()).getTablePanel().getClass().getName().indexOf("InventoryTable")>0){
            	isLoad = false;
            }else{
            	isLoad = true;
            }
            // Without a selected garment dispenser on the parent wearer form, the loaded
            // employment's dispenser is cleared before the redisplay fields are filled.
            if(((JWearer)this.getParentPresObj())!=null && 
            	((JWearer)this.getParentPresObj()).getSelectedGarmentDispenser()==null)
            	we.setGarmentDispenser(null);
            setRedisplayFields(this.getCustomer(), we);
            isLoad = false;

            // The stored values are kept so later edits to maximum inventory, changes per week,
            // free-of-charge maximum and temporary rent stop dates can be compared against what
            // was loaded.
            prevMaxInv=wi.getMaxInventory();
            prevChangesPerWeek=wi.getChangesPerWeek();
            prevMaxFreeOfCharge=wi.getMaxFreeOfCharge();

            this.prevTempStartDate=wi.getTemporaryRentStopStartDate();
            this.prevTempEndDate=wi.getTemporaryRentStopEndDate();
            return wi;
        }else{
        	isLoad = false;
        	return getCurrentObject();
        }
    }

}
