package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.dto.product.DTOProductConversion;
import obvatia.forms.contract.ContractPurchaseOrderComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ModificationComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.sql.Date;
import java.util.ArrayList;
import javax.swing.JOptionPane;

/**
 * Edit form for one wearer inventory line of a wearer employment; validateObject decides whether
 * the edited line may be saved and may queue a phase-in line for a product conversion.
 */
public class JWearerInventory extends JABSPresentationObject{
    
    //Resource bundle
    private transient ABSResourceBundle res;
    
    //Form components
    private ProductComboBox cmbProduct;
    private SizeDefinitionComboBox cmbSizeDefinition;
    private FinishingMethodComboBox cmbFinishingMethod;
    private ModificationComboBox[] cmbModification;
    private JABSSpinField spMaxInventory;
    private JABSRedisplayField txtFreeOfChargerQty;
    private JABSRedisplayField txtCircInventory;
    private JABSSpinField spChangesPerWeek;
    private JABSPriceField txtPrice;
    private JABSDateField dfDateActive;
    private JABSDateField dfDateInactive;
    private JABSDateField dfTempRSStartDate;
    private JABSDateField dfTempRSEndDate;
    
    //PersistentObject
    private WearerEmployment wearerEmployment;
    
    private static boolean wearerInvPrice = false;
    
    private IPOPrice price = null;
    
    private Date currentDate = new Date(System.currentTimeMillis());
    private long prevProductID = -1;
    private long prevSizeID = -1;
    private long prevFinishingMethodID = -1;
    private Date prevDateInactive = null;
    int prevMaxInv;
    int prevChangesPerWeek;
    WearerInventory wearerinventory;
    private Date wearerDateActive = null;
    private Date wearerDateInactive = null;
    Date prevTempStartDate;
    Date prevTempEndDate;
    ProductListPerCustomer plpc;
    
    private boolean spChangesPerWeekChange = false;
    private boolean spMaxInventoryChange = false;
    private int allowchangeinvSize = 0;
    
    protected DTOPhaseOutWearerInventory dtoPhaseOutWearerInventory;
    
    @LicenseModuleAvailable(moduleCode = "CONTRACTPO")
    private boolean hasContractPo;
    private JABSCheckBox cbSpecificPurchaseOrderNumber;
    private ContractPurchaseOrderComboBox cmbPurchaseOrderNumber;

    
    
    
   
    
    /**
     * Returns false as soon as one rule fails, usually after showing a message; warnings that do
     * not return false let the save go on. allInventories may be null, which skips the duplicate
     * check.
     */
    protected boolean validateObject(ArrayList allInventories){

        if (!super.validateObject()){
            return false;
        }
        
        // Cleared on every call so a phase-out queued by an earlier, rejected validation is not
        // reused.
        dtoPhaseOutWearerInventory = null;
        // The three combo boxes must have a selection here; a null selection fails at the cast or
        // getID call.
        long prodID = ((Product)cmbProduct.getSelectedItem()).getID();
        long sizeID = ((SizeDefinition)cmbSizeDefinition.getSelectedItem()).getID();
        long fmID = ((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID();
        
        // The product conversion and duplicate checks run only in modes 1 and 4; mode 2 is treated
        // further down as the mode where earlier temporary rent stop dates are kept.
        if(getMode() == 1 || getMode() == 4){
            long custID = getCustomer().getID();
            DTOProductConversion dtopc = null;
            SizeDefinition destinationSizeDefinition = null;
            long destinationSizeID = -1;

            ProductConversionSize pcs = null;
            
            try {
                // The lookup is for a ProductConversion of this customer and product that is not
                // obsolete, as the trailing comment says; any server error is only logged, and the
                // form then acts as if there is no conversion.
                dtopc = ProxyAppServer.getInstance().getProductMgr().getProductConversionDTO(custID, prodID,true,-1); //check if exists not obsolete ProductConversion
                if (dtopc!=null){
                    pcs = ProxyAppServer.getInstance().getProductMgr().getProductConversionSize(dtopc.getID(), sizeID);
              
                    if (pcs != null) {
                        //check if DestinationSizeDefinition is set
                        destinationSizeDefinition = pcs.getDestinationSizeDefinition();
                        // Stays -1 when there is no conversion size or it has no destination size;
                        // -1 later means no phase-in line can be built.
                        destinationSizeID = destinationSizeDefinition!=null ? destinationSizeDefinition.getID() : -1;
                    }
                }
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
            
            // A phase-in dialog is shown only when a conversion exists, and it opens before any
            // other check below.
            if (dtopc!=null){
                //put the emblem template from product conversion
                EmblemTemplate emblemTemplate = null;
                // An emblem template ID of 0 or less means the conversion carries no emblem
                // template.
                if (dtopc.getEmblemTemplateID() > 0){
                    emblemTemplate = new EmblemTemplate(dtopc.getEmblemTemplateID());
                    emblemTemplate.setCode(dtopc.getEmblemTemplateCode()); 
                    emblemTemplate.setDescription(dtopc.getEmblemTemplateDescription()); 
                }
                //show dialog with phase in defaults
                ProductConversionPhaseInForm productConversionPhaseInDlg = new ProductConversionPhaseInForm(
                        this.getParentFrame(), 
                        dtopc.getCode(), 
                        dtopc.getProductID(), 
                        dtopc.getDescription(ABSSettings.getCurrentLanguage()) != null ?  dtopc.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "", 
                        this.getCustomer() != null ? this.getCustomer().getID() : -1,
                        prodID, 
                        sizeID,
                        fmID,
                        destinationSizeDefinition,
                                emblemTemplate, 
                                dtopc.getID()
                );
                productConversionPhaseInDlg.setVisible(true);
                // The phase-in line starts as a copy of the line being edited, so fields not reset
                // below keep the edited values.
                WearerInventory wearerInventoryForProductConversion = (WearerInventory) this.getCurrentObject().makeCopy();
                // A special size chosen in the dialog (ID greater than 0) wins over the
                // conversion's destination size; for example, a special size of 0 with destination
                // size 57 gives 57.
                long specSizeID = productConversionPhaseInDlg.getSpecialSizeID() > 0 ? productConversionPhaseInDlg.getSpecialSizeID() : destinationSizeID;
                // With neither size known, the phase-in line is dropped and only logged;
                // validation goes on.
                if(specSizeID == -1){
                       String s = (pcs == null ?  " "
                               : ", ProductConversionSize.DestinationSizeDefinition  " + pcs.getDestinationSizeDefinition());

                       ExceptionHandler.addToLog(" WEARERINENTORY.ADD special size not set: ProductConversionSize = " + pcs
                                + s 
                                + ", productConversionPhaseInDlg.getSpecialSizeID()=" + productConversionPhaseInDlg.getSpecialSizeID()
                                + " additional WearerInventory will not be added!!!"
                               );   
                       wearerInventoryForProductConversion = null;
                }
                long destFMID = productConversionPhaseInDlg.getDestinationFinishimgMethod();
                // Likewise, with no destination finishing method from the dialog, only the log
                // records that the phase-in line is dropped.
                if(destFMID == -1){
                       ExceptionHandler.addToLog(" WEARERINENTORY.ADD special fin meth not found for (ProductConversion, sourcePLPC) = (" 
                               + dtopc.getID() + ", " + productConversionPhaseInDlg.getPlpcID() 
                               + ") additional WearerInventory will not be added"
                               );   
                       wearerInventoryForProductConversion = null;
                }                     
                EmblemTemplate specialEmblemTemplate = productConversionPhaseInDlg.getSpecialEmblemTemplate();
                // The phase-in line starts empty: every quantity is 0, and it becomes active on
                // the conversion's start date.
                if (wearerInventoryForProductConversion != null){
                    wearerInventoryForProductConversion.setProduct(new Product(dtopc.getProductID()));
                    wearerInventoryForProductConversion.setSizeDefinition(new SizeDefinition(specSizeID));
                    wearerInventoryForProductConversion.setFinishingMethod(new FinishingMethod(destFMID));
                    wearerInventoryForProductConversion.setMaxInventory(0);
                    wearerInventoryForProductConversion.setMaxFreeOfCharge(0);
                    wearerInventoryForProductConversion.setCircInventory(0);
                    wearerInventoryForProductConversion.setFreeOfChargerQty(0);
                    wearerInventoryForProductConversion.setChangesPerWeek(0);
                    wearerInventoryForProductConversion.setDateActive(dtopc.getStartDate());
                    // Emblem order: the dialog's special template, then the conversion's template,
                    // then the one found from the customer's product list for the new product and
                    // size.
                    wearerInventoryForProductConversion.setEmblemTemplate(specialEmblemTemplate != null ? specialEmblemTemplate : emblemTemplate != null ? emblemTemplate : getEmblemTemplateFromPLPC(this.getCustomer().getID(), dtopc.getProductID(), specSizeID));                    
                }
                // Action 0 from the dialog stops the save; this check comes after the copy is
                // built but before anything is queued.
                if (productConversionPhaseInDlg.getAction() == 0){
                    return false;
                }
                if (wearerInventoryForProductConversion != null){
                    dtoPhaseOutWearerInventory = new DTOPhaseOutWearerInventory();
                    dtoPhaseOutWearerInventory.setPhaseInWearerInventory(wearerInventoryForProductConversion);
                    dtoPhaseOutWearerInventory.setPhaseOutWearerInventory((WearerInventory) this.getCurrentObject());
                    // The conversion size is recorded only when the dialog gave no special size,
                    // because only then did the size come from it.
                    if (productConversionPhaseInDlg.getSpecialSizeID()<0) { // no special size 
                            dtoPhaseOutWearerInventory.setProductConversionSize(pcs);
                    }
                    // Queued on the employment, so the phase-in and phase-out take effect with the
                    // employment, not here.
                    wearerEmployment.getWearerInventoriesForProductConversion().add(dtoPhaseOutWearerInventory);
                }
            }
        }
        
        boolean existWO = false;
        
        // A similar line for the same product and size is refused only when this form sits under a
        // JWearer and the list was passed in.
        if ((getMode() == 1 || getMode() == 4) && getParentPresObj()!=null && getParentPresObj() instanceof JWearer && allInventories !=null &&  existsSimilarWearerInventory(allInventories, prodID, sizeID)){
            JOptionPane.showMessageDialog(
                this, 
                res.getString("msgSimilarExists"), 
                res.getString("Error1"), 
                JOptionPane.ERROR_MESSAGE);
                return false;
        }else{
        
        // The line is flagged for reactivation when the inactive date is moved later, from a date
        // already past to one after today.
        if (ABSUtil.compareSQLDates(prevDateInactive, dfDateInactive.getSQLDate())<0 && ABSUtil.compareSQLDates(dfDateInactive.getSQLDate(), currentDate)>0 &&  ABSUtil.compareSQLDates(prevDateInactive,currentDate)<0)
            wearerinventory.setReactivate(true);
        
        
            
            //Checking for uncompleted work order for product
            long initialProductID = ((WearerInventory) getObject()).getProduct()!=null ? ((WearerInventory) getObject()).getProduct().getID() : -1;
            
            try {
                // Because && binds tighter than ||, the product test needs a known initial
                // product, while the size and finishing method tests each stand alone.
                if (initialProductID != -1 && (prodID != initialProductID) || (prevSizeID != -1 && sizeID != prevSizeID) || (prevFinishingMethodID != -1 && fmID != prevFinishingMethodID)) {

                    // Any count above 0 of unfinished work orders for the old product, size and
                    // finishing method counts as existing.
                    existWO = ProxyAppServer.getInstance().getGarmentMgr().existNotCompletedWorkOrderForWearerInventory(wearerEmployment.getID(), initialProductID, prevSizeID, prevFinishingMethodID) > 0 ? true : false;

                }
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }
            // The text fields are parsed as integers, so non-numeric text throws
            // NumberFormatException here.
            if ((Integer.parseInt(txtCircInventory.getText()) != 0 || Integer.parseInt(txtFreeOfChargerQty.getText()) != 0) || existWO) {
                // A product change is always refused once stock or open work orders exist; the
                // message depends on which of the two is present, and the old product is selected
                // again.
                if (initialProductID != -1 && (prodID != initialProductID)) { //product has changed
                    if ((Integer.parseInt(txtCircInventory.getText()) != 0 || Integer.parseInt(txtFreeOfChargerQty.getText()) != 0) && existWO) {//inventory present and pending work orders
                        JOptionPane.showMessageDialog(this, res.getString("msgErrProdNotChange3"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);

                    } else if (Integer.parseInt(txtCircInventory.getText()) == 0 && Integer.parseInt(txtFreeOfChargerQty.getText()) == 0) {
                        JOptionPane.showMessageDialog(this, res.getString("msgErrProdNotChange2"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);

                    } else {
                        JOptionPane.showMessageDialog(this, res.getString("msgErrProdNotChange1"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                    } //product could not be changed
                    cmbProduct.setSelectedItem(new Product(initialProductID));
                    return false;
                } else if (prevSizeID != -1 && sizeID != prevSizeID) {
                    // A value of 0 forbids a size change while there is stock or an open work
                    // order; any other value forbids it only for an open work order.
                    if (allowchangeinvSize == 0) {
                        if (Integer.parseInt(txtCircInventory.getText()) + Integer.parseInt(txtFreeOfChargerQty.getText()) > 0 && !existWO) {
                            JOptionPane.showMessageDialog(this, res.getString("msgIt_is_not_possible_to2"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                        } else if (Integer.parseInt(txtCircInventory.getText()) + Integer.parseInt(txtFreeOfChargerQty.getText()) == 0 && existWO) {
                            JOptionPane.showMessageDialog(this, res.getString("msgIt_is_not_possible_to3"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                        } else if (Integer.parseInt(txtCircInventory.getText()) + Integer.parseInt(txtFreeOfChargerQty.getText()) > 0 && existWO) {

                            JOptionPane.showMessageDialog(this, res.getString("msgIt_is_not_possible_to4"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                        }
                        if (Integer.parseInt(txtCircInventory.getText()) + Integer.parseInt(txtFreeOfChargerQty.getText()) > 0 || existWO) {
                            // The previous size is put back so the form shows what is stored.
                            cmbSizeDefinition.setSelectedItem(new SizeDefinition(prevSizeID));
                            return false;
                        }
                    } else {
                        if (existWO) {
                            JOptionPane.showMessageDialog(this, res.getString("msgIt_is_not_possible_to3"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                            cmbSizeDefinition.setSelectedItem(new SizeDefinition(prevSizeID));
                            return false;
                        }

                    }

                }
            }

            // A size or finishing method change with stock or open work orders is passed to
            // changeFinishingMethod, which may refuse it; a finishing method change with open work
            // orders first needs the user's yes.
            if (((prevFinishingMethodID != -1 && fmID != prevFinishingMethodID) || prevSizeID != -1 && sizeID != prevSizeID) && (Integer.parseInt(txtCircInventory.getText()) + Integer.parseInt(txtFreeOfChargerQty.getText()) > 0 || existWO)) {

                if (prevFinishingMethodID != -1 && fmID != prevFinishingMethodID && existWO) {

                    int i = JOptionPane.showConfirmDialog(this, res.getString("msgPendingWorkOrders"), res.getString("Warning"), JOptionPane.YES_NO_OPTION);
                    if (i != JOptionPane.YES_OPTION) {
                        return false;
                    }
                }

                if (!changeFinishingMethod(this, wearerEmployment.getID(), wearerinventory.getID(), prevProductID, prevSizeID, sizeID, prevFinishingMethodID, fmID, Integer.parseInt(txtCircInventory.getText()), Integer.parseInt(txtFreeOfChargerQty.getText()), existWO)) {
                    return false;
                }
            }
            
            //if modifications are the same, send error
            if (cmbModification[0].getSelectedItem()!=null && 
                    cmbModification[1].getSelectedItem()!=null && 
                ((PersistentObject)cmbModification[0].getSelectedItem()).getID() == ((PersistentObject)cmbModification[1].getSelectedItem()).getID()){
                JOptionPane.showMessageDialog(
                    this, 
                    res.getString("Modifications_must"), 
                    res.getString("Error1"), 
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (cmbModification[0].getSelectedItem()!=null && 
                    cmbModification[2].getSelectedItem()!=null && 
                ((PersistentObject)cmbModification[0].getSelectedItem()).getID() == ((PersistentObject)cmbModification[2].getSelectedItem()).getID()){
                    JOptionPane.showMessageDialog(
                        this, 
                        res.getString("Modifications_must"), 
                        res.getString("Error1"), 
                        JOptionPane.ERROR_MESSAGE);
                    return false;
            }
                if (cmbModification[2].getSelectedItem()!=null && 
                        cmbModification[1].getSelectedItem()!=null && 
                        ((PersistentObject)cmbModification[2].getSelectedItem()).getID() == ((PersistentObject)cmbModification[1].getSelectedItem()).getID()){
                        JOptionPane.showMessageDialog(
                            this, 
                            res.getString("Modifications_must"), 
                            res.getString("Error1"), 
                            JOptionPane.ERROR_MESSAGE);
                        return false;
                }   
            
            // Both date fields must hold a date here, because after() is called on the active date
            // with the inactive date as argument.
            if (dfDateActive.getSQLDate().after(dfDateInactive.getSQLDate())) {
                JOptionPane.showMessageDialog(
                        this, 
                        res.getString("msgDate_Active"), 
                        res.getString("Error1"), 
                        JOptionPane.ERROR_MESSAGE);
                
                return false;
            }
            // The line must lie within the wearer's own active period when that period is known.
            if(wearerDateActive != null && ABSUtil.compareSQLDates(wearerDateActive,dfDateActive.getSQLDate()) > 0){
                JOptionPane.showMessageDialog(
                    this, 
                    res.getString("msgWearerDateActive"), 
                    res.getString("Error1"), 
                    JOptionPane.ERROR_MESSAGE);
                return false;
                }
            if(wearerDateInactive != null && ABSUtil.compareSQLDates(wearerDateInactive,dfDateInactive.getSQLDate()) < 0){
                JOptionPane.showMessageDialog(
                    this, 
                    res.getString("msgWearerDateInactive"), 
                    res.getString("Error1"), 
                    JOptionPane.ERROR_MESSAGE);
                return false;
                }
            // An outstanding work order result of 1 or 2 only warns; saving goes on.
            int has = hasOutstandingWO();
            if(has == 1){
                JOptionPane.showMessageDialog(
                        this, 
                        res.getString("msgCannot_decrease1"), 
                        res.getString("Warning"), 
                        JOptionPane.WARNING_MESSAGE);
                }
            if(has == 2){
                JOptionPane.showMessageDialog(
                        this, 
                        res.getString("msgCannot_decrease2"), 
                        res.getString("Warning"), 
                        JOptionPane.WARNING_MESSAGE);
                }

                if(dfTempRSStartDate.getSQLDate() == null && dfTempRSEndDate.getSQLDate() != null){
                    JOptionPane.showMessageDialog(
                            this, 
                            res.getString("msgTempStartDate1"), 
                            res.getString("Error1"), 
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                    }
                boolean sameTempDates = true;
                // Outside mode 2 the previous temporary dates are cleared, so any temporary rent
                // stop dates entered must not lie in the past.
                if(getMode() != 2){
                    this.prevTempStartDate = null;
                    this.prevTempEndDate = null;
                    sameTempDates = false;
                   } 
                else{
                     // In mode 2, unchanged temporary dates may stay in the past; only changed
                     // ones are checked against today.
                     if(ABSUtil.compareSQLDates(this.prevTempStartDate,dfTempRSStartDate.getSQLDate()) != 0)
                        sameTempDates = false;
                    if(ABSUtil.compareSQLDates(this.prevTempEndDate,dfTempRSEndDate.getSQLDate()) != 0)
                        sameTempDates = false;
                    }

                if(!sameTempDates){
                    if(dfTempRSStartDate.getSQLDate() != null && ABSUtil.compareSQLDates(dfTempRSStartDate.getSQLDate(),new Date(System.currentTimeMillis())) < 0){
                     JOptionPane.showMessageDialog(this, res.getString("msgTempStartDate2"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                     return false;
                    }
                    if(dfTempRSEndDate.getSQLDate() != null && ABSUtil.compareSQLDates(dfTempRSEndDate.getSQLDate(), new Date(System.currentTimeMillis())) < 0){
                    JOptionPane.showMessageDialog(this, res.getString("msgTempStartDate3"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                    return false;
                    }
                }
            if(dfTempRSEndDate.getSQLDate() != null && dfTempRSStartDate.getSQLDate() != null){
                    if(ABSUtil.compareSQLDates(dfTempRSStartDate.getSQLDate(),dfTempRSEndDate.getSQLDate()) > 0){
                    JOptionPane.showMessageDialog(this, res.getString("msgTempStartDate"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                    return false;
                    }
                }

                        // Shadows the field of the same name; only this local is used below. A
                        // server error leaves it null, which counts as no active product list
                        // entry.
                        ProductListPerCustomer plpc = null;
                        try {
                            plpc = ProxyAppServer.getInstance().getProductMgr().getProductListPerCustomerBasicInfo(ABSUtil.fromDateToLong(this.currentDate), getCustomer().getID(),prodID, sizeID,fmID);
                        } catch (Exception e) {
                            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                        }
                        if(plpc == null){
                            WearerInventory newWearerinventory = new WearerInventory(); 
                            mapScreenToObject(newWearerinventory);
                            // Without an active product list entry, only changes to certain fields
                            // are refused, and the maximum inventory may not go above its previous
                            // value.
                            if(isSomethingChanged()){
                            if(hasChangedOnFieldsForInactivePlpc(wearerinventory, newWearerinventory)){
                                JOptionPane.showMessageDialog(this, res.getString("plpcNoActive"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                                return false;
                                }
                             }
                            
                                if(spMaxInventory.getIntValue() > prevMaxInv){
                                    JOptionPane.showMessageDialog(this, res.getString("msgWearerMaxInventory"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                                    return false;
                                    }

                            }


                            boolean isAUS = false;
                            try {
                                // These date checks apply only when the company short name matches
                                // the AUS customer code; if the lookup fails they are skipped.
                                isAUS = CustomerCode.AUS.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
                                } 
                            catch (Exception e) {
                                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                                isAUS = false;
                                }
                            if(isAUS && plpc!=null){
                                // The line's start date must lie inside the product list entry's
                                // active period.
                                if(ABSUtil.compareSQLDates(plpc.getDateActive(), dfDateActive.getSQLDate())>0){
                                JOptionPane.showMessageDialog(this, res.getString("wearerInvStartDatePlpcNoActive"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                                return false;
                                }
                                if(ABSUtil.compareSQLDates(plpc.getDateInactive(), dfDateActive.getSQLDate())<0){                            
                                JOptionPane.showMessageDialog(this, res.getString("wearerInvStartDateplpcNoActive2"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                                return false;
                                }
                            }
                            
                            // The rent price check runs only when the customer does not allow a
                            // wearer total price and no price is fixed on the line.
                            if(getCustomer().isAllowWearerTotalPrice() == false && (wearerInvPrice == false || (wearerInvPrice == true && txtPrice.getPersistentObject() == null))){
                            
                            try {
                                // plpc may be null here; the resulting exception is caught and
                                // only logged, so the price check is then skipped.
                                if(plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek()){
                                    // With billing method 1 and changes per week, a price must
                                    // exist for the chosen number of changes; if it does not, the
                                    // user decides whether to go on.
                                    GenericRentPrice price = ProxyAppServer.getInstance().getContractMgr().getDefaultWearerInventoryPrice(spChangesPerWeek.getIntValue(),this.getCustomer().getID(),prodID, sizeID,fmID,ABSUtil.fromDateToLong(this.currentDate),true,false);
                                    if(price == null)
                                        {
                                        int r = JOptionPane.showConfirmDialog(this, res.getString("msgRentPrice") + " " + spChangesPerWeek.getIntValue() + " " +res.getString("msgChanges"), res.getString("Warning"), JOptionPane.YES_NO_OPTION);
                                        // Only an explicit No stops the save; closing the dialog
                                        // lets it go on.
                                        if( r == JOptionPane.NO_OPTION){
                                            return false;
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
                            }
                                
                        }
                    
                           // These flags stay set on the form after validation, not just for the
                           // warnings below.
                           if(this.prevMaxInv != spMaxInventory.getIntValue()) this.spMaxInventoryChange = true;
                           else this.spMaxInventoryChange = false;
                           
                           if(this.prevChangesPerWeek != spChangesPerWeek.getIntValue()) this.spChangesPerWeekChange = true;
                           else this.spChangesPerWeekChange = false;
                           
                           //warn about changes when the inventory is not active today
                           if (ABSUtil.compareSQLDates(dfDateActive.getSQLDate(), currentDate) > 0 || ABSUtil.compareSQLDates(dfDateInactive.getSQLDate(), currentDate) <= 0){
                                 if(spChangesPerWeekChange && spMaxInventoryChange) JOptionPane.showMessageDialog(this, res.getString("msgWearerInventory"), res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
                                    else if(spChangesPerWeekChange) JOptionPane.showMessageDialog(this, res.getString("msgWearerInventory1"), res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
                                        else if(spMaxInventoryChange) JOptionPane.showMessageDialog(this, res.getString("msgWearerInventory2"), res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
                           }

                        Date newRentStopDate = dfTempRSStartDate.getSQLDate();
                        // An empty start field counts as no rent stop, whatever getSQLDate
                        // returns.
                        if ("".equals(dfTempRSStartDate.getText())) newRentStopDate = null;
                        Date tillNewRentStopDate = dfTempRSEndDate.getSQLDate();
                        // A rent stop without an end date lasts until the ABS maximum date.
                        if (newRentStopDate != null && "".equals(dfTempRSEndDate.getText())) tillNewRentStopDate = ABSUtil.getABSMaxDate();
                                                
                        // A start date on or after the ABS maximum date is refused, since the open
                        // end is set to that date.
                        if (ABSUtil.compareSQLDates(dfTempRSStartDate.getSQLDate(), ABSUtil.getABSMaxDate()) > -1) {
                            JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                        if (newRentStopDate == null && tillNewRentStopDate != null) {
                            JOptionPane.showMessageDialog(this, res.getString("msgFillDates"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                        
                        // The start date is compared with the adjusted end date, so an open end
                        // never fails this check.
                        if (ABSUtil.compareSQLDates(dfTempRSStartDate.getSQLDate(), tillNewRentStopDate) > 0) {
                            JOptionPane.showMessageDialog(this, res.getString("msgTillDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                        
                        // Applies only when the CONTRACTPO licence module is available: a specific
                        // purchase order number needs a chosen order.
                        if (hasContractPo && cbSpecificPurchaseOrderNumber.isSelected() && cmbPurchaseOrderNumber.getSelectedItem() == null) {
                            JOptionPane.showMessageDialog(
                                    this,
                                    res.getString("msgPurchaseOrderNumberIsEmpty"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE
                            );
                            return false;
                        }
                        
                        return true;
            }
    }
    
}
