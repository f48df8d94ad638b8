package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.contract.ContractPurchaseOrderComboBox;
import obvatia.forms.contract.ContractPurchaseOrderLineComboBox;
import obvatia.forms.customer.SeasonComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ModificationComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JWearerInventory extends JABSPresentationObject {
	

    /**
	 * <p>Description: resource bundle for the localized texts.
	 */
	private transient ABSResourceBundle res;

    /**
	 * <p>Description: added for displaying WearerEmployment, Wearer and Customer data.
	 * <br>Expected Value: not null.
	 */
    private JABSRedisplayField txtCustomer;
    private JABSRedisplayField txtWearer;
    private JABSRedisplayField txtEmployment;

    private ProductComboBox cmbProduct;
    private SizeDefinitionComboBox cmbSizeDefinition;
    private FinishingMethodComboBox cmbFinishingMethod;
    private SeasonComboBox cmbSeason;
    private JLabel lblSeason;
    private JABSCheckBox cbSpecialGrade;
    private QualityGradeComboBox cmbQualityGrade;
    private ModificationComboBox[] cmbModification;
    private JABSRedisplayField[] txtModificationGroup;
    
    private EmblemTemplateComboBox cmbEmblem;
    
    private JABSSpinField spMaxInventory;
    private JABSRedisplayField txtFreeOfChargerQty;
    private JABSRedisplayField txtCircInventory;
    private JABSSpinField spChangesPerWeek;
    private JABSSpinField spMaxFreeCharge;
    private JLabel lblPrice;
    private JABSPriceField txtPrice;
    private JABSDateField dfDateActive;
    private JABSDateField dfDateInactive;
    private JABSRedisplayField txtSwingSuitStatus;
    private JLabel lblSwingSuitStatus;
    private JABSRedisplayField txtQtyReturnedDecrease;
    private JABSDateField dfTempRSStartDate;
    private JABSDateField dfTempRSEndDate;
    
    private Customer customer;
    private WearerEmployment wearerEmployment; 

    /**
     * <p>Description: boolean variable to indicate total price specified or not
     * <br>Expected Value: not null
     */
    private boolean allowTotalPrice = false;
    
    /*
     * WearerInventoryPrice
     */
    private static boolean wearerInvPrice = false;
    
    /*
     * GARMENTDISPENSER
     */
    private static boolean hasGARMENTDISPENSER = false;
    
    /**
     * <p>Description: boolean variable used to indicate if presentation object is Inventory presentation object
     * <br>Expected Value: if presentation object is Inventory presentation object
     */
    private boolean fromAllInventories = false;
    private boolean isWizard = false;
    
    private long productID=-1L;
    private long templateID=-1L;
    private int putInUse=0;
    private int changesPerWeek=0;
    
    private java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
    
    private boolean firstTime = false;
    private long prevProductID = -1L;
    private long prevSizeID = -1L;
    private long prevFinishingMethodID = -1L;
    private Date prevDateInactive = null;

    private static int maxInventory = 1;
    private static int maxFreeOfCharge = 0;
    
    private static String SWINGSUITSTATUS0 = null;
    private static String SWINGSUITSTATUS1 = null;
    private static String SWINGSUITSTATUS2 = null;
    
    WearerInventory wearerinventory;
    private java.sql.Date wearerDateActive = null;
    private java.sql.Date wearerDateInactive = null;
    
    private JABSStringTextField txtRemark;
    private JABSSpinField sfCredit;

    private ABSRBBtnGroup rbUsedAs;

    JTabbedPane tabbedPanel;
    JPanel phaseInProductPanel;

    boolean dummyForPool;
    int dispenseCredit;
    
    ProductListPerCustomer plpc;

    JABSRedisplayField txtQtyMarkedForReplacement;
    JABSRedisplayField txtQtyFlagged;  
    JABSRedisplayField txtReplacementWo;
    JABSRedisplayDate txtReplacementDate;

    JPanel lossChargePanel;
    JPanel garmentDispenserPanel;
    private boolean isGarmentDispenserTabRemoved;

    boolean settingZeroChangesPerWeek;

    boolean tabChanged = false;
    
    /**
     * <p>Description: this variable keeps track of if the products should be refreshed.
     */
    private boolean refreshProduct = true;
    private int allowEmblem = 0;
    private long curProdIDForSizeRefresh = -1L;
    private boolean refreshsizes = false;
    private Customer previousCustomer;

    /** 
	 * <p>Description: Identifies whether the temporary RS dates have changed since the last refresh.
	 * <br>Expected Value: true/false  
	 */
    private boolean temporaryRentDatesChanged = false;
    
    /**
     * <p>Description: Variables related to Contract purchase order line
     */
    @LicenseModuleAvailable(moduleCode="CONTRACTPO")
    private boolean hasContractPo;
    private JABSCheckBox cbSpecificPurchaseOrderNumber;
    private ContractPurchaseOrderComboBox cmbPurchaseOrderNumber;
    private ContractPurchaseOrderLineComboBox cmbPurchaseOrderLine;    
    
    /**
     * <p>Description: non-zero while the wearer inventory is being phased out.
     */
    private int settingWearerInventoryPhasedOut;
    
    /**
     * <p>Description: Variables related to Contract Management 
     */
    @LicenseModuleAvailable(moduleCode="CONTRACTMANAGEMENT")
    private boolean hasContractManagement;
    private int oldChangesPerWeek;

    /**
	 * <p>Description: method overridden to map the fields to screen using PersistentObject as parameter.
     * @param po 
	 */
    @Override
    protected void mapObjectToScreen(PersistentObject po)	{
        // Packing the parent frame first lets the window resize to the tabs and fields shown for
        // the previous record before the new one is mapped.
        if(getParentFrame()!=null)
            getParentFrame().pack();

        // reset prod id.
        curProdIDForSizeRefresh = -1L;

        wearerinventory = (WearerInventory)po;
        
        // The cached product list per customer is dropped for every record and filled again later
        // by checkProductListPerCustomer.
        plpc = null;

        // A null object leaves the screen as it was; only the pack, the size refresh id and the
        // product list cache are reset.
        if(wearerinventory == null) {
        	return;
        }

        // The previous product, size, finishing method and inactive date are cleared so the
        // selection handlers called below treat every value as a fresh selection.
        prevProductID = -1L;
        prevSizeID = -1L;
        prevFinishingMethodID = -1L;
        prevDateInactive = null;
        
        // firstTime stays true while the screen is being filled and is cleared again at the end of
        // the new-record branch and of the full mapping.
        firstTime = true;

        for(int i=0;i<3;i++) {
            cmbModification[i].setNeedsColoring(false);
        }

        // The dispense credit can only be edited at access level 0.
        sfCredit.setEnabled(getAccessLevel()==0);
        
        txtPrice.setVisible(wearerInvPrice && !allowTotalPrice);
        lblPrice.setVisible(wearerInvPrice && !allowTotalPrice);

        if (getCustomer() == null)	{
            txtCustomer.setText("");
            txtSwingSuitStatus.setVisible(false);
            lblSwingSuitStatus.setVisible(false);
        } else	{
            txtCustomer.setText(String.valueOf(getCustomer().getNumber()),
                    getCustomer().getName(), getCustomer().isDisplayInactive());
            
            // The product combo's customer cache is reset only when the customer differs from the
            // last one mapped, so consecutive records of the same customer keep it.
            if(previousCustomer == null || previousCustomer.getID() != getCustomer().getID()) {
                cmbProduct.resetCustomerForRefresh();                
            }
            
            // The second argument is true only while no phase out is in progress
            // (settingWearerInventoryPhasedOut is 0).
            cmbProduct.refreshMerchandiseGarmentsPerCustomerMinimalInfo(getCustomer().getID(), settingWearerInventoryPhasedOut==0);
            // allowTotalPrice is read here, after the price field visibility was already set
            // above, so that visibility uses the value from the previous mapping.
            allowTotalPrice = getCustomer().isAllowWearerTotalPrice();
            
            if(getCustomer().isSwingSuitDelivery()) {
                txtSwingSuitStatus.setVisible(true);
                lblSwingSuitStatus.setVisible(true);
            } else {
                txtSwingSuitStatus.setVisible(false);
                lblSwingSuitStatus.setVisible(false);
            }
        
            // This stores the customer field, not the value of getCustomer(), and is the value
            // compared on the next call.
            previousCustomer = customer;
        }

        Product product = (Product)cmbProduct.getSelectedItem();
        
        // With allowEmblem 0 every emblem template of the customer is listed; with 1 or 2 the list
        // follows the selected product; without a product the customer's list is used.
        if (allowEmblem == 0) {
            if (getCustomer() != null) { 
                cmbEmblem.refresh(getCustomer().getID());
            }
        }
        else if ((allowEmblem == 1 || allowEmblem == 2) && product != null && getCustomer() != null) {
            updateEmblem();
        }
        else if (getCustomer() != null && getCustomer().getID() > 0L && product == null) {
            cmbEmblem.refresh(getCustomer().getID());
        }
    
        // The emblem combo is editable only when it has entries and the access level is not 1
        // (read only).
        cmbEmblem.setEnabled(cmbEmblem.getModel().getSize()!=0 && getAccessLevel()!=1);

        if (wearerEmployment == null)	{
            txtWearer.setText("");
            txtEmployment.setText("");
        } else	{
	           txtEmployment.setText(String.valueOf(wearerEmployment.getSequenceNumber()));

	           if(wearerEmployment.getWearer()==null) {
                       txtWearer.setText("");
           	    }  else  {
                   // added to handle missing information for wearerEmployment (wearer) component
                   try {
       	                txtWearer.setText(String.valueOf(wearerEmployment.getWearer().getWearerNumber()),
       	                    wearerEmployment.getWearer().getFullName(),
        	                wearerEmployment.getWearer().isDisplayInactive());
                   } catch(Exception e) {
                       // A failure while reading the wearer shows a message and leaves the wearer
                       // field as it was.
                       JOptionPane.showMessageDialog(JWearerInventory.this,
                               res.getString("Enter_first_the"),
                               res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                   }

               }
        }
        
        cmbSeason.setVisible(false);
        lblSeason.setVisible(false);
        
        // When opened from a wearer screen its pool flag wins; otherwise the flag of the
        // employment's wearer is used.
        if (getParentPresObj()!=null) {
        	dummyForPool = ((JWearer)getParentPresObj()).getDummyForPool();
        }
        else if (wearerEmployment!=null && wearerEmployment.getWearer()!=null) {
        	dummyForPool = wearerEmployment.getWearer().isDummyForPool();
        }
        
        spChangesPerWeek.setEnabled(canEnableSpChangesPerWeek());
        spMaxInventory.setEnabled(canEnableField());
        spMaxFreeCharge.setEnabled(canEnableField());
        
        // The product id passed is -1 when the inventory has no product.
        displayAndRefreshWearerInvoiceCateg(wearerinventory.getWearerInvoiceCategory(), wearerinventory.getProduct() != null ? wearerinventory.getProduct().getID() : -1L);
        
        int selIndex = -1;
        
        // The selected tab is remembered before tabs are added or removed, so the user stays on
        // the same tab where possible.
        selIndex = tabbedPanel.getSelectedIndex();

        // A new record outside the wizard starts with no product; the wizard keeps the product it
        // preselects.
        if(getMode() == 1 && !isWizard) {
            cmbProduct.setSelectedItem(null);
        }

        if(getMode() == 1) {

            if(isWizard || (cmbProduct.getSelectedItem() == null)) {
                curProdIDForSizeRefresh = -1L;

                cmbSizeDefinition.removeAllItems();

                cmbFinishingMethod.removeAllItems();
                cmbFinishingMethod.setEnabled(true);
            }

            if(fromAllInventories) { // Added to refresh the redisplay fields
                setRedisplayFields(getCustomer(), wearerEmployment);
            }

            for(int i=0;i<3;i++) {
                cmbModification[i].setSelectedItem(null);
                cmbModification[i].setEnabled(false);
                txtModificationGroup[i].setText(null);
            }
            
            // The wizard preselects its product; the previous ids are reset and the refresh flags
            // set so productSelected loads sizes and finishing methods for it.
            if(isWizard && productID>0) {
                prevProductID = -1L;
                prevSizeID = -1L;
                refreshsizes = true;
                setRefreshProduct(true);
                
                cmbProduct.setSelectedItem(new Product(productID));
                productSelected();
                setSomethingChanged(true);
            }
            
            cbSpecialGrade.setSelected(false);
            cmbQualityGrade.setSelectedItem(null);
            cmbQualityGrade.setEnabled(false);

            if (isWizard && templateID>0) {
                EmblemTemplate et = null;
                try	{
                    et = (EmblemTemplate)ProxyAppServer.getInstance().getGarmentMgr().genericLoad(templateID,EmblemTemplate.class);
                }
                catch (Exception ex) {
                    ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
                } 

                // With allowEmblem 1 the emblem list is limited to the wizard's template, or left
                // empty if it could not be loaded.
                if (allowEmblem == 1) {
            
                    ArrayList ar = new ArrayList();
                    
                    if (et != null) {
                        ar.add(et);
                    }
                    
                    ((ABSPOTableModel)cmbEmblem.getModel()).setDataArray(ar);
                }
                cmbEmblem.refreshExtraObjectAndSelect(et);
            }
            else {
                cmbEmblem.refreshExtraObjectAndSelect((EmblemTemplate)null);
            }
            
            cmbEmblem.setEnabled(cmbEmblem.getModel().getSize()>0);
            emblemSelectionChanged();
              
            // Defaults on the object are filled before the spinners are set, so the values below
            // override them on screen.
            wearerinventory.fillDefaultValues();           
            
            if(isWizard) {
                spMaxInventory.setIntValue(putInUse);
            } else {
                spMaxInventory.setIntValue(1);
            }
            
            spMaxFreeCharge.setIntValue(0);
            txtFreeOfChargerQty.setText("0");
            txtCircInventory.setText("0");
            
            if(isWizard) {
                spChangesPerWeek.setIntValue(changesPerWeek);
            } else {
                spChangesPerWeek.setIntValue(1);
            }

            // maxInventoryChanged can change the spinner, so in the wizard the put-in-use quantity
            // is set again afterwards.
            maxInventoryChanged(spMaxInventory.getIntValue(), -1);
            
            if(isWizard && spMaxInventory.getIntValue()!=putInUse) {
                spMaxInventory.setIntValue(putInUse);
            }
            
            // The active date is the later of the wearer's active date and today; for example a
            // wearer active from the 10th, mapped on the 5th, gets the 10th.
            if(wearerDateActive != null && ABSUtil.compareSQLDates(wearerDateActive, currentDate) > 0) {
                dfDateActive.setDate(wearerDateActive);
            } else {
                dfDateActive.setDate(currentDate);  
            }
            
            if(wearerDateInactive != null) {
                dfDateInactive.setDate(wearerDateInactive);
            } else {
                dfDateInactive.setDate(null);
            }
            
            txtSwingSuitStatus.setText(SWINGSUITSTATUS0);
            
            txtPrice.setCustomer(getCustomer());
            
            dfTempRSEndDate.setDate(null);            
            dfTempRSStartDate.setDate(null);
            
            if(isWizard) {
                displayPriceForWizard();
            } else {
                txtPrice.refresh(wearerinventory.getActualPrice(),wearerinventory.getDefaultPrices());    
            }
            
            // Price fields are set while firstTime is still true; it is cleared before the
            // remaining defaults.
            firstTime = false;
            txtRemark.setText("");
            
            if(isWizard) {
                sfCredit.setIntValue(dispenseCredit);
            } else {
                sfCredit.setIntValue(0);
            }
            
            rbUsedAs.setSelectedValue(0);

            cmbProduct.getEditor().getEditorComponent().requestFocus();
            
            // This is the baseline against which later changes to the changes per week are
            // compared.
            oldChangesPerWeek = spChangesPerWeek.getIntValue();

            emptyLossChargeInfoDisplay();
            emptyReplacementInfoDisplay();
            
            tabChanged = false;

            // Tab index 3 is the garment dispenser tab when it is present; it is usable only for a
            // non-pool wearer with a garment dispenser.
            if(!isGarmentDispenserTabRemoved && tabbedPanel.getTabCount()>=4) {
                if(wearerEmployment!=null && wearerEmployment.getGarmentDispenser()!=null && !dummyForPool) {
                    tabbedPanel.setEnabledAt(3, true);
                } else {
                    tabbedPanel.setEnabledAt(3, false);
                }
            }

            // A new record ends here; the tab rebuild, price filtering and contract purchase order
            // handling below apply only to other modes.
            return;
        }

        // In mode 4 the returned quantity is cleared and a swing suit status 2 goes back to 1.
        if(getMode() == 4) {
            emptyLossChargeInfoDisplay();
            emptyReplacementInfoDisplay();
            wearerinventory.setReturnedQty(0);
            
            if (wearerinventory.getSwingSuitStatus() == 2) {
                wearerinventory.setSwingSuitStatus((short)1);
            }
        }
        
        // A stored inventory is flagged 'X' and an unsaved one 'I'.
        if(wearerinventory.getID() > 0L) {
            wearerinventory.setDbFlag('X');
        } else {
            wearerinventory.setDbFlag('I');
        }

        if(wearerinventory.getProduct() != null)	{
            // If there was no previous product before the select, it is put back to -1 so
            // productSelected treats this as the first product.
            long oldPrevProductID = prevProductID;
            cmbProduct.refreshExtraObjectAndSelect(wearerinventory.getProduct());
            
            if(oldPrevProductID == -1L) {
                prevProductID = -1L;
            }
            
            refreshProduct = true;
            
            productSelected(); 

            // In mode 4 the previous ids stay -1, so every value still counts as changed.
            if(getMode() != 4) {
                prevProductID = wearerinventory.getProduct().getID();
            }
        }

        if(wearerinventory.getSizeDefinition() != null)	{
            // A size definition is only expected together with a product, whose id is used for the
            // size list.
            refreshSizeCombo(wearerinventory.getProduct().getID());
            SizeDefinition sizeDefinition = wearerinventory.getSizeDefinition();
            	wearerinventory.getProduct();
            cmbSizeDefinition.refreshExtraObjectAndSelect(sizeDefinition);

            if(getMode() != 4) {
                prevSizeID = wearerinventory.getSizeDefinition().getID();
            }
        }

        if(wearerinventory.getFinishingMethod() != null) {
            // This needs a customer and a product; the size id is -1 when there is no size
            // definition.
            cmbFinishingMethod.refreshAndCheckFmIsValid(getCustomer().getID(),
                                                        wearerinventory.getProduct().getID(),
                                                        wearerinventory.getSizeDefinition() != null ? wearerinventory.getSizeDefinition().getID() : -1L);
            cmbFinishingMethod.refreshExtraObjectAndSelect(wearerinventory.getFinishingMethod());
            finishingMethodSelected();

            if (getMode() != 4) {
                prevFinishingMethodID = wearerinventory.getFinishingMethod().getID();
            }
        }

        cmbSeason.setSelectedItem(wearerinventory.getSeason());
        
        if(wearerinventory.getSpecialGrade() != null) {
            cbSpecialGrade.setSelected(true);
            cmbQualityGrade.setSelectedItem(wearerinventory.getSpecialGrade());
            cmbQualityGrade.setEnabled(getAccessLevel()!=1);
        } else {
            cbSpecialGrade.setSelected(false);
            cmbQualityGrade.setSelectedItem(null);
            cmbQualityGrade.setEnabled(false);
        }
        
        // Modifications are numbered 1 to 3 on the object and 0 to 2 in the combo array.
        for(int i = 0; i < 3; i++) {
            WearerInventoryModification wm = wearerinventory.getModification((short)(i+1));
            cmbModification[i].setSelectedItem(wm);
        }

        if(wearerinventory.getEmblemTemplate() != null)	{
            cmbEmblem.refreshExtraObjectAndSelect(wearerinventory.getEmblemTemplate());
        } else {
            cmbEmblem.refreshExtraObjectAndSelect((EmblemTemplate)null);
        }
        
        emblemSelectionChanged();
      
        if(wearerinventory != null) {
            spMaxInventory.setIntValue(wearerinventory.getMaxInventory());
            maxInventory =wearerinventory.getMaxInventory();
            txtFreeOfChargerQty.setText(String.valueOf(wearerinventory.getFreeOfChargerQty()));
            txtCircInventory.setText(String.valueOf(wearerinventory.getCircInventory()));
            spChangesPerWeek.setIntValue(wearerinventory.getChangesPerWeek());
            spMaxFreeCharge.setIntValue(wearerinventory.getMaxFreeOfCharge());
            maxFreeOfCharge = wearerinventory.getMaxFreeOfCharge();
            
            // maxInventoryChanged can alter the spinner, so the stored maximum is set again when
            // it differs.
            maxInventoryChanged(spMaxInventory.getIntValue(), -1);
            
            if (spMaxInventory.getIntValue() != wearerinventory.getMaxInventory()) {
            
                spMaxInventory.setIntValue(wearerinventory.getMaxInventory());
                
            }
            dfDateActive.setDate(wearerinventory.getDateActive());

            dfDateInactive.setDate(wearerinventory.getDateInActive());
            
            prevDateInactive = wearerinventory.getDateInActive();

            if(wearerinventory.getSwingSuitStatus() == 0) {
                txtSwingSuitStatus.setText(SWINGSUITSTATUS0);
            } else if(wearerinventory.getSwingSuitStatus() == 1) {
                txtSwingSuitStatus.setText(SWINGSUITSTATUS1);
            } else {
                txtSwingSuitStatus.setText(SWINGSUITSTATUS2);
            }
            
            txtQtyReturnedDecrease.setText(String.valueOf(wearerinventory.getQtyToBeReturnedDecreaseMax()));
            
            dfTempRSStartDate.setDate(wearerinventory.getTemporaryRentStopStartDate());
            dfTempRSEndDate.setDate(wearerinventory.getTemporaryRentStopEndDate());
            
            checkProductListPerCustomer();
            
            txtRemark.setText(wearerinventory.getRemark());    
            sfCredit.setIntValue(wearerinventory.getDispenseCredit());
            
            // Value 0 means personalized and 1 means not personalized.
            rbUsedAs.setSelectedValue(wearerinventory.isPersonalizedGarment() ? 0 : 1);
            
            // A personalized inventory that already has garments in circulation cannot switch its
            // usage.
            if (wearerinventory.getCircInventory()>0 && wearerinventory.isPersonalizedGarment()) {
                rbUsedAs.setEnabled(false);
            }
            else {
                rbUsedAs.setEnabled(getAccessLevel()!=1);
            }
        }
        
        txtPrice.setCustomer(getCustomer());

        // Mode 2 keeps this object as the current object of the screen.
        if(getMode() == 2) {
            currentObject = wearerinventory;
        }
        
        if(wearerinventory.getID() > 0L)	{
                // With rent specification 6 the price field is not refreshed here; it gets the
                // actual price further down instead.
                if (getCustomer().getGarmentRentSpecification() != 6) {
        		txtPrice.refresh();
                }
                
        } else {
                txtPrice.setParentPO(wearerinventory);
                if(wearerinventory != null) {
                    txtPrice.refresh(wearerinventory.getActualPrice(),wearerinventory.getDefaultPrices());    
                }
        }


        
    	// Make sure that the price list only shows prices that belong to this wearer inventory
    	ArrayList pra = txtPrice.getAllPrices();
		
		
		// Prices tied to another inventory are removed; prices with no inventory are kept.
		if(pra != null && pra.size() > 0) {
			WearerInvPrice wip = null;
			
			for(Iterator it = pra.iterator();it.hasNext();) {
				wip = (WearerInvPrice)it.next();
				
				if(wip.getWearerInventory() != null && wip.getWearerInventory().getID() != wearerinventory.getID()) {
					it.remove();
				}
			}
			
    		txtPrice.setAllPrices(pra);
		}
		
        if(getAccessLevel() == 1) {
            for(int i = 0; i < 3; i++) {
                cmbModification[i].setEnabled(false);
            }
            
            txtPrice.setEnabled(false);
            cmbQualityGrade.setEnabled(false);
            cbSpecialGrade.setEnabled(false);
        }

        // In mode 4 every price is flagged 'I' so it is stored as new; with no default prices they
        // are loaded from the server first.
        if(getMode() == 4)	{
            ArrayList pr = wearerinventory.getDefaultPrices();
            if(pr != null && pr.size() > 0)  {
                WearerInvPrice wip = null;

                for(Iterator it=pr.iterator();it.hasNext();) {
                    wip = (WearerInvPrice)it.next();
                    wip.setDbFlag('I');
                }

            } else {

                try {
                    ArrayList pri = ProxyAppServer.getInstance().getGarmentMgr().getAllPrices(wearerinventory.getID(), txtPrice.getPriceType());

                    if(pri != null && pri.size() > 0) {
                        WearerInvPrice wipi = null;

                        for(Iterator iti=pri.iterator();iti.hasNext();) {
                            wipi = (WearerInvPrice)iti.next();
                            wipi.setDbFlag('I');
                        }
                        wearerinventory.setDefaultPrices(pri);
                        txtPrice.setAllPrices(pri);
                    }

                }	catch(Exception ex)	{
                    ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
                }
            }
        }

        if(getCustomer() != null && getCustomer().getGarmentRentSpecification() == 6) {
            txtPrice.setPersistentObject(wearerinventory.getActualPrice());
        }
        
        txtPrice.setEnabled(canEnableTxtPrice());
        
        // Replacement info/changes per week
        if(getMode() == 1 || getMode() == 4 || !(wearerinventory.getID() > 0L)) {
        	txtQtyMarkedForReplacement.setText("");
        	txtQtyFlagged.setText("");
        	txtReplacementWo.setText("");
        	txtReplacementDate.setText("");
        } else {
        	ArrayList counts = null;
            try {
                counts = ProxyAppServer.getInstance().getGarmentMgr().countGarmentsMarkedForReplacement(wearerinventory.getID());
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            if(counts != null) {
                // Element 0 of the result is the quantity marked for replacement and element 1 the
                // quantity flagged.
                txtQtyMarkedForReplacement.setText(((Long)counts.get(0)).longValue() + "");
                txtQtyFlagged.setText(((Long)counts.get(1)).longValue() + "");
                
                if(wearerinventory.getWorkOrder() != null && wearerinventory.getWorkOrder().getWorkOrderNumber() > 0L) {
                    txtReplacementWo.setText(wearerinventory.getWorkOrder().getWorkOrderNumber()+"");
                    txtReplacementDate.setDate(wearerinventory.getWorkOrder().getEntryDate());
                } else {
                    // Without a single work order with a positive number the text "<Multiple>" is
                    // shown and the date cleared.
                    txtReplacementWo.setText("<Multiple>");
                    txtReplacementDate.setDate(null);                    
                }
            } else {
            	txtQtyMarkedForReplacement.setText("");
            	txtQtyFlagged.setText("");
            }

            // A changes per week of 0 locks the spinner unless the value is just being set to
            // zero.
            if (!settingZeroChangesPerWeek) {
            	if (spChangesPerWeek.getIntValue() == 0) {
                    spChangesPerWeek.setEnabled(false);
            	}
            }
        }
        
        // When both tabs exist they are removed so they can be added again below in a fixed order,
        // dispenser before loss charges.
        if(existsTabTitle(res.getString("tabGarmentDispenser")) && existsTabTitle(res.getString("tabLossCharges"))) {
        	int idxTabGarmentDispenser = getTabNoForTitle(res.getString("tabGarmentDispenser"));
        	tabbedPanel.removeTabAt(idxTabGarmentDispenser>-1? idxTabGarmentDispenser : 3); // falls back to the fourth tab
        	int idxTabLossCharges = getTabNoForTitle(res.getString("tabLossCharges"));
        	tabbedPanel.removeTabAt(idxTabLossCharges>-1? idxTabLossCharges : 3); // falls back to the fourth tab
            isGarmentDispenserTabRemoved = true;
        }

        if(existsTabTitle(res.getString("tabGarmentDispenser"))) {
        	int idxTabGarmentDispenser = getTabNoForTitle(res.getString("tabGarmentDispenser"));
        	tabbedPanel.removeTabAt(idxTabGarmentDispenser>-1? idxTabGarmentDispenser : 3); // falls back to the fourth tab
            isGarmentDispenserTabRemoved = true;
        }

        // The garment dispenser tab is added when the module is available or the inventory needs it
        if(!hasGARMENTDISPENSER && !displayGarmentDispenser(wearerinventory)) {
        	
        	if(displayLossCharges(wearerinventory)) {
                tabbedPanel.addTab(res.getString("tabLossCharges"), lossChargePanel);
                displayLossChargeInfo(wearerinventory);
        	}
        	
        } else {
        	
        	// The garment dispenser tab is added whenever the module is licensed or the inventory
        	// needs it.
        	tabbedPanel.addTab(res.getString("tabGarmentDispenser"), garmentDispenserPanel); isGarmentDispenserTabRemoved = false; //add tab anyway
        	
        	if(displayLossCharges(wearerinventory)) {
        		
                tabbedPanel.addTab(res.getString("tabLossCharges"), lossChargePanel);
                displayLossChargeInfo(wearerinventory);
                // With five tabs the dispenser is at index 3 and is enabled only for a non-pool
                // wearer with a garment dispenser.
                if(tabbedPanel.getTabCount()==5) {
                	if(wearerEmployment!=null && wearerEmployment.getGarmentDispenser()!=null && !dummyForPool) {
                        tabbedPanel.setEnabledAt(3, true);
                    } else {
                        tabbedPanel.setEnabledAt(3, false);
                    }
                }

        	} else if(existsTabTitle(res.getString("tabGarmentDispenser"))) {
            	
            	int idxTabGarmentDispenser = getTabNoForTitle(res.getString("tabGarmentDispenser"));

            	if(wearerEmployment!=null && wearerEmployment.getGarmentDispenser()!=null && !dummyForPool) {
                	tabbedPanel.setEnabledAt(idxTabGarmentDispenser, true);
                } else {
                	tabbedPanel.setEnabledAt(idxTabGarmentDispenser, false);
                }
            	
        	}
            
        }

        // Tab showing the phase out wearer inventory information
        PhaseOutWearerInventory phaseoutwearerinventory = null;

		// This also loads for id 0, not only for stored inventories.
		if(wearerinventory.getID() > -1L) {
			try {
				phaseoutwearerinventory = (PhaseOutWearerInventory)(Object)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(wearerinventory.getID(),PhaseOutWearerInventory.class,false);
				
			} catch(NoDataFoundException nodataex) {
				// no phase out information for this inventory
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }
		}
            
        if(phaseoutwearerinventory != null) {
            tabbedPanel.addTab(res.getString("tabPhaseInProduct"), phaseInProductPanel); 
        } else if (existsTabTitle(res.getString("tabPhaseInProduct"))) {
            int idxTabPhaseInProduct = getTabNoForTitle(res.getString("tabPhaseInProduct"));
            // The phase in tab is removed only when it is not the first tab.
            if(idxTabPhaseInProduct>0) {tabbedPanel.removeTabAt(idxTabPhaseInProduct);}
            isGarmentDispenserTabRemoved = true;
        }
        
        // This is called with null too, when no phase out data exists.
        displayPhaseOutWearerInventory(phaseoutwearerinventory);
        
        firstTime = false;
        // The baseline for changes per week is taken after all values are on screen.
        oldChangesPerWeek = spChangesPerWeek.getIntValue();

        // Tab indexes shift with addTab/removeTabAt, so restore the selection only after them
        if(selIndex>-1 && tabbedPanel.getTabCount()>selIndex) {
            tabbedPanel.setSelectedIndex(selIndex);
        } else {
            tabbedPanel.setSelectedIndex(0);
        }
        
        // Temporary rent stop dates set during mapping do not count as user changes.
        temporaryRentDatesChanged = false;
        
        // The order matters: the checkbox and its action first, then the order, then its action
        // that refreshes the lines, then the line.
        if (hasContractPo) {
        	cbSpecificPurchaseOrderNumber.setSelected(wearerinventory.getContractPurchaseOrder() != null);
        	actionSpecificPurchaseOrder();
        	
        	if (wearerinventory.getContractPurchaseOrder() != null) {
        		cmbPurchaseOrderNumber.refreshExtraObjectAndSelect(wearerinventory.getContractPurchaseOrder());
        	}
        	else {
        		cmbPurchaseOrderNumber.clearField();
        	}
        	
        	actionPurchaseOrderNumber();
        	
        	if (wearerinventory.getContractPurchaseOrderLine() != null) {
        		cmbPurchaseOrderLine.refreshExtraObjectAndSelect(wearerinventory.getContractPurchaseOrderLine());
        	}
        	else {
        		cmbPurchaseOrderLine.clearField();
        	}
        }
        
        // Quantity control runs last, on the fully mapped values.
        if(hasContractManagement) {
        	quantityControl();
        }

    }

}
