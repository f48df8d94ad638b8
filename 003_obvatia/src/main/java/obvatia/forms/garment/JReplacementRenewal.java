/*
 * Provides a data entry panel that edits one ReplacementRenewal rule. The upper half holds filters
 * that choose which wearer inventory lines are replaced: product, wearer, employment, department,
 * function, dates, size, finishing method and counts. The lower half holds Same/Other choices
 * describing the replacement. mapObjectToScreen fills the controls, from a WearerInventory when
 * fromWearer is set, and mapScreenToObject copies them back. validateObject checks the result
 * against the server and against the other rows of the parent dialog. The action methods, fired by
 * listeners wired in initialize and by propertyChange, keep enabled and mandatory states and combo
 * contents consistent, and several fields cache the last server lookups keyed on the IDs used.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.Season;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.SeasonComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ModificationComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Handles the action of showing ReplacementRenewal data entry form.<br>
 * The objects shown are of type ReplacementRenewal.<br>
 */

public class JReplacementRenewal extends JABSPresentationObject {
    /**
     * Resource bundle loaded first in initialize; every label, option text and message of the
     * instance methods is read from it.
     */
    ABSResourceBundle res;
    JABSFaddingLabel titleReplace;
    JABSFaddingLabel titleToBeReplaced;
    JLabel lblProduct;
    ProductComboBox cmbProduct;
    JABSCheckBox cbOnlyWearer;
    JABSWearerEmploymentSearchField srfWearer;
    JABSCheckBox cbOnlyEmployment;
    JABSSpinField txtEmploymentNr;
    JABSCheckBox cbOnlyDepartment;
    DepartmentComboBox cmbDepartment;
    JABSCheckBox cbOnlyFunction;
    WearerFunctionComboBox cmbWearerFunction;
    JABSCheckBox cbOnlyStartedBefore;
    JABSDateField txtStartedBeforeDate;
    JABSCheckBox cbOnlySize;
    SizeDefinitionComboBox cmbSize;
    JABSCheckBox cbOnlyFinishingMethod;
    FinishingMethodComboBox cmbFinishingMethod;
    JABSCheckBox cbOnlyNrChanges;
    JABSSpinField sfNrChanges;
    JABSCheckBox cbOnlyMaxInventory;
    JABSSpinField sfMaxInventory;
    JABSCheckBox cbOnlyNrWeeks;
    JABSSpinField txtNrWeeks;
    JABSCheckBox cbOnlyNrWashes;
    JABSSpinField txtNrWashes;
    JABSCheckBox cbOnlyEndContractInPast;
    JABSCheckBox cbOnlyIssuedBefore;
    JABSDateField txtIssuedBeforeDate;
    JLabel lblDestProduct;
    ABSRBBtnGroup rbDestProduct;
    ProductComboBox cmbDestProduct;
    JLabel lblDestSize;
    ABSRBBtnGroup rbDestSize;
    SizeDefinitionComboBox cmbDestSize;
    JLabel lblDestFinishingMethod;
    ABSRBBtnGroup rbDestFinishingMethod;
    FinishingMethodComboBox cmbDestFinishingMethod;
    JLabel lblDestChangesPerWeek;
    ABSRBBtnGroup rbDestChangesPerWeek;
    JABSSpinField sfDestChangesPerWeek;
    JLabel lblDestMaxInventory;
    ABSRBBtnGroup rbDestMaxInventory;
    JABSSpinField sfDestMaxInventory;
    ABSRBBtnGroup rbReplaceItems;
    JABSCheckBox cbReplaceQuantity;
    JLabel lblStartEndDate;
    ABSRBBtnGroup rbStartEndDate;
    JLabel lblDestStartDate;
    JABSDateField txtDestStartDate;
    JLabel lblDestEndDate;
    JABSDateField txtDestEndDate;
    JLabel lblDestEmblemTemplate;
    ABSRBBtnGroup rbDestEmblemTemplate;
    EmblemTemplateComboBox cmbDestEmblemTemplate;
    JLabel lblDestSeason;
    ABSRBBtnGroup rbDestSeason;
    SeasonComboBox cmbDestSeason;
    JLabel lblDestPrice;
    ABSRBBtnGroup rbDestPrice;
    JABSPriceField txtDestPrice;
    private ModificationComboBox cmbModification[];
    private JABSRedisplayField txtModificationGroup[];
    private JLabel lblModification[];
    private ABSRBBtnGroup rbDestModification[];
    /**
     * Customer whose product lists, departments, functions, emblems and seasons feed the combos.
     * mapObjectToScreen takes it from the parent object unless fromWearer is set, in which case
     * setCustomerWearerEmployment must have supplied it. Most refresh calls dereference it.
     */
    Customer customer;
    /**
     * Server boolean setting WEARERINVENTPRICE; together with the customer's
     * isAllowWearerTotalPrice flag it decides whether the destination price row is shown.
     */
    boolean settingWearerInventPrice;
    /**
     * True when the panel edits a single WearerInventory; it changes what mapObjectToScreen
     * receives, skips the duplicate check in validateObject and locks most source filters.
     */
    boolean fromWearer;
    /**
     * Product list entry last loaded by enableDisableRadioButtons. It is read for its emblem
     * template and season type, and kept so a repeated call with the same customer, product, size
     * and finishing method can return early.
     */
    ProductListPerCustomer plpc;
    /**
     * ID of the size definition returned by getSizeDefinitionStar. A cached plpc whose size has
     * this ID is accepted for any size; it stays 0 if the lookup in the constructor fails.
     */
    long sizeStarID;
    /**
     * ID of the wearer employment last picked in srfWearer; the wearer inventory lookups in the
     * listeners only run while it is above 0.
     */
    long wempID;
    /**
     * Product list entry of the source product, size and finishing method, loaded by
     * actionReplaceQuantitySelected to decide whether the replace order options apply.
     */
    ProductListPerCustomer plpcInitial;
    /**
     * Customer of the previous mapObjectToScreen call; the source product list is only reloaded
     * when the customer ID differs.
     */
    Customer prevCustomer;
    /**
     * Destination product last seen by propertyChange; its modification groups are loaded once and
     * it takes part in the early return test there.
     */
    Product prevDestProduct;
    long prevDestSizeID = -1;
    /**
     * Destination finishing method ID last seen by propertyChange; -1 means not yet known and is
     * restored by actionRBFinishingMethod.
     */
    long prevDestFMID = -1;	
    /**
     * Option values shared by every SameOtherRBBtnGroup: 1 keeps the source value, 2 enables the
     * matching destination control.
     */
    static final int RADIO_BUTTON_SAME = 1;
    static final int RADIO_BUTTON_OTHER = 2;

    /**
     * Creates the form; fromWearer is true when it is opened for a single
     * wearer inventory instead of a ReplacementRenewal.
     **/
    public JReplacementRenewal(boolean fromWearer) {
        super();		
        // A blank ReplacementRenewal is installed so the panel holds an object of the expected
        // type before anything is loaded.
        setCurrentObject(new ReplacementRenewal());
        settingWearerInventPrice = ProxyAppServer.getInstance().getBooleanSettingValue("WEARERINVENTPRICE");
        this.fromWearer = fromWearer;
        try {
            // If the star size lookup fails the error is reported and sizeStarID stays 0, so the
            // star shortcut in enableDisableRadioButtons matches no real size.
            sizeStarID = ProxyAppServer.getInstance().getProductMgr().getSizeDefinitionStar().getID();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * @see <a href="#JReplacementRenewal(boolean)">JReplacementRenewal(boolean)</a>
     **/
    public JReplacementRenewal() {
        // Delegates with fromWearer false, so the customer will be taken from the parent object.
        this(false);
    }

    public PersistentObject load(long ID) throws Exception {
        return null;
    }

    public void store() throws Exception {
    }

    public void create() throws Exception {
    }

    public void remove() throws Exception {
    }

    /**
     * Must be called before mapObjectToScreen in fromWearer mode, because that is the only way the
     * customer is set there.
     */
    public void setCustomerWearerEmployment(Customer cust) {
        customer = cust;
    }
    
    // cache of the last converted plpc lookup and the keys it was looked up with
    private ProductListPerCustomer cachedConvertedPlpc = null;    
    /**
     * Lookup keys of cachedConvertedPlpc. They are only written after a lookup finishes without an
     * exception, so a failed lookup is retried on the next call.
     */
    private long prevCustId = -1;
    /**
     * Source product last handled by actionProductSelected. It is not a key of the conversion
     * cache, which uses prevConvProdId; mapObjectToScreen compares against it to skip reselecting
     * the same product.
     */
    private long prevProdId = -1;
    private long prevConvProdId = -1;
    private long prevSizeId = -1;
    private long prevFinMethId = -1;
    /**
     * Product last approved by checkProductConversionReplacementRenewal. The value -999 marks that
     * no checked selection has happened yet, so the first one is accepted without the check; -1 is
     * stored after a refusal so the next pick is checked again.
     */
    private long checkProductConversionReplacementRenewalProdId = -999L;
    
    /**
     * Returns the product list entry that the source product, size and finishing method convert to
     * for this customer, or null. Any ID of 0 or below returns null at once without touching the
     * cache. When all four IDs match the previous lookup, the cached result, including a cached
     * null, is returned without a server call.
     */
    private ProductListPerCustomer findConvertedPlpc(long customerId, long productId, long sizeId, long finMethId) {        
        if (customerId <= 0 || productId <=0 || sizeId <=0 || finMethId <= 0)
            return null;
        
        // check if a cached value exists
        if ((prevCustId != customerId || prevConvProdId != productId || prevSizeId != sizeId || prevFinMethId != finMethId)) {        
            WearerInventory wi = null;
            // In fromWearer mode the inventory line is built from the ID stored on the current
            // object, which mapObjectToScreen sets just before calling here. Otherwise it is
            // looked up by wearer employment, product and size, and a lookup error leaves wi null.
            if (fromWearer)
                wi = new WearerInventory(((ReplacementRenewal)getCurrentObject()).getWearerInventoryId());      
            else {
                try {
                    wi = ProxyAppServer.getInstance().getGarmentMgr().getWearerInventory(wempID, productId, sizeId);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
    
            ProductConversion prodConvForWI = null;
            // Cleared before the lookups so a result from earlier keys cannot survive a new key
            // set.
            cachedConvertedPlpc = null;
            
            try {
                // if a WearerInventory exists, look up its converted plpc first
                if (wi != null) {          
                    // The line is given the requested product, size and finishing method so the
                    // conversion is resolved for these values and not for whatever the stored line
                    // holds.
                    wi.setProduct(new Product(productId));
                    wi.setSizeDefinition(new SizeDefinition(sizeId));        
                    wi.setFinishingMethod(new FinishingMethod(finMethId));
                    
                    cachedConvertedPlpc = ProxyAppServer.getInstance().getGarmentMgr().getConvertedPLPCForWIReplacement(wi);
                }
                
                if (cachedConvertedPlpc == null) {          
                    // check if the source product is in the customer's product list; if not, look for a product conversion
                    ProductListPerCustomer sourcePlpc = 
                        ProxyAppServer.getInstance().getContractMgr().getProductListPerCustomerSmallInfo(customerId, productId, sizeId, 
                            finMethId, ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))); 
    
                    // A source entry in the customer's list as of today is asked for its converted
                    // entry; only when no such entry exists is a product conversion looked up.
                    if (sourcePlpc != null) {                
                        cachedConvertedPlpc = ProxyAppServer.getInstance().getContractMgr().existsConvertedPlpc(sourcePlpc.getID());
                    }
                    else {
                        ProductConversion pc = ProxyAppServer.getInstance().getGarmentMgr().getProductConversionForMoveWearer(
                                customer.getID(), productId, 2, true);
        
                        // A product conversion yields a bare entry that carries only the
                        // destination product, so callers reading its size or finishing method get
                        // the defaults of a new ProductListPerCustomer.
                        if (pc != null) {
                            cachedConvertedPlpc = new ProductListPerCustomer();
                            cachedConvertedPlpc.setProduct(pc.getDestinationProduct());
                        }
                    }
                }
                
                prevCustId = customerId;
                prevConvProdId = productId;
                prevSizeId = sizeId;
                prevFinMethId = finMethId;
            } catch (Exception e) {
                // Errors are only logged. The keys stay unchanged, so the next call repeats the
                // lookup, and whatever cachedConvertedPlpc holds at this point is returned.
                ExceptionHandler.handleWithLogOnly(e,"");
            }
        }
        
        return cachedConvertedPlpc;
    }

    /**
     * Fills every control from the object. With fromWearer set, po is a WearerInventory, and a
     * ReplacementRenewal is built from its employment, department, function, size, finishing
     * method, counts, wearer start date and emblem template, then installed as currentObject. Each
     * filter checkbox is set from whether its value is present, and its action method is then
     * called to set enabled and mandatory states. Because those methods also reset values, the
     * order of the steps below matters.
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        ReplacementRenewal rr = null;
        // Resets the guard of actionRBProduct so its next call runs even when option and product
        // equal those of the previous object.
        prevRBDestProd = -1;
        if (fromWearer) {
            WearerInventory wi = (WearerInventory)po;
            rr = new ReplacementRenewal();
            rr.setProduct(wi.getProduct());
            rr.setWearerEmployment(wi.getWearerEmployment());
            rr.setEmploymentNr(wi.getWearerEmployment().getSequenceNumber());
            rr.setDepartment(wi.getWearerEmployment().getDistributionPoint().getDepartment());
            // When the employment's distribution point carries no department, the distribution
            // point is loaded in full to get it.
            if(rr.getDepartment() == null)
                try {
                    DistributionPoint dp = (DistributionPoint)ProxyAppServer.getInstance().getCustomerMgr().
                        genericLoad(wi.getWearerEmployment().getDistributionPoint().getID(), DistributionPoint.class);
                    rr.setDepartment(dp.getDepartment());
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            rr.setFunction(wi.getWearerEmployment().getWearerFunction());
            rr.setSize(wi.getSizeDefinition());
            rr.setFinishingMethod(wi.getFinishingMethod());
            rr.setNrChanges(wi.getChangesPerWeek());
            rr.setMaxInventory(wi.getMaxInventory());
            rr.setStartDate(wi.getWearerEmployment().getWearer().getDateActive());
            rr.setDestEmblemTemplate(wi.getEmblemTemplate());
            rr.setWearerInventoryId(wi.getID());
            // currentObject is replaced before findConvertedPlpc runs, since that method reads the
            // wearer inventory ID from it.
            currentObject = rr;
        }
        else
            rr = (ReplacementRenewal)po;
        if(!fromWearer)
            customer = (Customer)getParentObject();
        // Nothing is shown without a customer, since almost every refresh below needs its ID.
        if (customer == null || rr == null)
            return;
        if(prevCustomer == null || customer.getID() != prevCustomer.getID()) {
            cmbProduct.refreshMerchandiseGarmentsPerCustomerForReplacement(customer.getID());
        }
        // actionProductSelected(false) reloads the size and finishing method lists without the
        // phase-out confirmation, which is kept for picks made by the user.
        if(rr.getProduct() != null && rr.getProduct().getID() != prevProdId) {
            cmbProduct.setSelectedItem(rr.getProduct());
            actionProductSelected(false);
        }
        
        ProductListPerCustomer destPlpc = null;
        if (rr.getProduct() != null && rr.getSize() != null && rr.getFinishingMethod() != null) {
            destPlpc = findConvertedPlpc(customer.getID(), rr.getProduct().getID(), rr.getSize().getID(), rr.getFinishingMethod().getID());
        }
        
        // A conversion overrides the stored destination product, size and finishing method before
        // the radio groups are set from them.
        if (destPlpc != null) {
            rr.setDestProduct(destPlpc.getProduct());
            rr.setDestSize(destPlpc.getSizeDefinition());
            rr.setDestFinishingMethod(destPlpc.getFinishingMethod());
        }
        
        // The wearer search is limited to employments of this customer.
        srfWearer.setCustomerToFilterFor(customer);

        if (rr.getWearer() == null) {
            cbOnlyWearer.setSelected(false);
        }
        else {
            cbOnlyWearer.setSelected(true);
            srfWearer.setPersistentObject(rr.getWearerEmployment());
        }
        // Both run in every case: the first locks or unlocks the attribute filters, and the second
        // copies the chosen wearer's employment, department, function and start date, or clears
        // them when no wearer is set.
        actionOnlyWearerSelected();
        actionWearerSelected();
        // The stored employment number is applied after actionWearerSelected, so it takes
        // precedence over the wearer's own sequence number.
        if (rr.getEmploymentNr() > 0) {
            cbOnlyEmployment.setSelected(true);
            txtEmploymentNr.setIntValue(rr.getEmploymentNr());
        }
        else {
            cbOnlyEmployment.setSelected(false);
        }
        actionOnlyEmploymentSelected();
        // The department and function lists are loaded for the customer before selecting, so the
        // stored values can be matched.
        cmbDepartment.refresh(customer.getID(), true);
        if (rr.getDepartment() == null) {
            cbOnlyDepartment.setSelected(false);
        }	
        else {
            cbOnlyDepartment.setSelected(true);
            cmbDepartment.setSelectedItem(rr.getDepartment());
        }
        actionOnlyDepartmentSelected();

        cmbWearerFunction.refresh(customer.getID());
        if (rr.getFunction() == null) {
            cbOnlyFunction.setSelected(false);
        }
        else {
            cbOnlyFunction.setSelected(true);
            cmbWearerFunction.setSelectedItem(rr.getFunction());
        }
        actionOnlyFunctionSelected();

        // The date is written before the checkbox is set, so
        // actionOnlyStartedBeforeSelected(false) keeps it instead of filling in today's date; when
        // the date is null the action also clears the field.
        txtStartedBeforeDate.setDate(rr.getStartDate());
        if (rr.getStartDate() == null) {
            cbOnlyStartedBefore.setSelected(false);
        }
        else {
            cbOnlyStartedBefore.setSelected(true);
        }
        actionOnlyStartedBeforeSelected(false);

        // Size and finishing method lists can only be loaded for a chosen source product; without
        // one the combos keep their current items.
        if (rr.getProduct() != null) {
            cmbSize.refresh(customer.getID(), rr.getProduct().getID());        
        }
        if (rr.getSize() == null) {
            cbOnlySize.setSelected(false);
        }
        else {
            cbOnlySize.setSelected(true);
            cmbSize.setSelectedItem(rr.getSize());
        }
        actionOnlySizeSelected();
        if (rr.getProduct() != null) {
            cmbFinishingMethod.refresh(customer.getID(), rr.getProduct().getID());
        }
        if (rr.getFinishingMethod() == null) {
            cbOnlyFinishingMethod.setSelected(false);
        }
        else {
            cbOnlyFinishingMethod.setSelected(true);
            cmbFinishingMethod.setSelectedItem(rr.getFinishingMethod());
        }
        actionOnlyFinishingMethodSelected();

        // A count of 0 means the filter is off.
        if (rr.getNrChanges() > 0)
            cbOnlyNrChanges.setSelected(true);
        else
            cbOnlyNrChanges.setSelected(false);
        // Ticking resets the field to 1, so the stored count is written after the action call; the
        // same order is used for max inventory, and for weeks and washes, whose actions fill in
        // 999.
        actionOnlyNrChangesSelected();
        sfNrChanges.setIntValue(rr.getNrChanges());

        if (rr.getMaxInventory() > 0)
            cbOnlyMaxInventory.setSelected(true);
        else
            cbOnlyMaxInventory.setSelected(false);
        actionOnlyMaxInventorySelected();
        sfMaxInventory.setIntValue(rr.getMaxInventory());

        if (rr.getNrWeeks() > 0)
            cbOnlyNrWeeks.setSelected(true);
        else
            cbOnlyNrWeeks.setSelected(false);
        actionOnlyNrWeeksSelected();
        txtNrWeeks.setIntValue(rr.getNrWeeks());

        if (rr.getNrWashes() > 0)
            cbOnlyNrWashes.setSelected(true);
        else
            cbOnlyNrWashes.setSelected(false);
        actionOnlyNrWashesSelected();
        txtNrWashes.setIntValue(rr.getNrWashes());

        // End-contract-in-past is a plain checkbox with no dependent field and no action method.
        cbOnlyEndContractInPast.setSelected(rr.isEndContractInPast());

        if (rr.getIssuedBefore() != null)
            cbOnlyIssuedBefore.setSelected(true);
        else
            cbOnlyIssuedBefore.setSelected(false);
        // Ticking fills in today's date, so the stored date is written afterwards.
        actionOnlyIssuedBeforeSelected();
        txtIssuedBeforeDate.setDate(rr.getIssuedBefore());
        // Without a conversion the user may choose the destination product. With one, Other is
        // forced, and both the radio group and the product combo are locked to the converted
        // product.
        if (destPlpc == null) {
            if (rr.getDestProduct() == null)
                rbDestProduct.setSelectedValue(RADIO_BUTTON_SAME);
            else
                rbDestProduct.setSelectedValue(RADIO_BUTTON_OTHER);
            rbDestProduct.setEnabled(true);
            actionRBProduct(rr.getDestProduct());
        }
        else {
            rbDestProduct.setSelectedValue(RADIO_BUTTON_OTHER);
            rbDestProduct.setEnabled(false); // cannot edit if converted
            actionRBProduct(rr.getDestProduct());
            cmbDestProduct.setEnabled(false); // cannot edit if converted
        }

        // Each remaining destination group is Same when the stored value is null or 0, and Other
        // otherwise; its action method receives the stored value as the default to show.
        if (rr.getDestSize() == null) 
            rbDestSize.setSelectedValue(RADIO_BUTTON_SAME);
        else 
            rbDestSize.setSelectedValue(RADIO_BUTTON_OTHER);
        actionRBSize(rr.getDestSize());
        if (rr.getDestFinishingMethod() == null) 
            rbDestFinishingMethod.setSelectedValue(RADIO_BUTTON_SAME);
        else 
            rbDestFinishingMethod.setSelectedValue(RADIO_BUTTON_OTHER);
        actionRBFinishingMethod(rr.getDestFinishingMethod());
        if (rr.getDestChangesPerWeek() > 0) 
            rbDestChangesPerWeek.setSelectedValue(RADIO_BUTTON_OTHER);
        else 
            rbDestChangesPerWeek.setSelectedValue(RADIO_BUTTON_SAME);
        actionRBChangesPerWeek(rr.getDestChangesPerWeek());
        if (rr.getDestMaxInventory() > 0) 
            rbDestMaxInventory.setSelectedValue(RADIO_BUTTON_OTHER);
        else 
            rbDestMaxInventory.setSelectedValue(RADIO_BUTTON_SAME);
        actionRBMaxInventory(rr.getDestMaxInventory());
        if (rr.getDestStartDate() == null) 
            rbStartEndDate.setSelectedValue(RADIO_BUTTON_SAME);
        else 
            rbStartEndDate.setSelectedValue(RADIO_BUTTON_OTHER);
        actionRBStartEndDate(rr.getDestStartDate(), rr.getDestEndDate());
        if (rr.getDestEmblemTemplate() == null) 
            rbDestEmblemTemplate.setSelectedValue(RADIO_BUTTON_SAME);
        else 
            rbDestEmblemTemplate.setSelectedValue(RADIO_BUTTON_OTHER);
        actionRBEmblemTemplate(rr.getDestEmblemTemplate());
        if (rr.getDestSeason() == null) 
            rbDestSeason.setSelectedValue(RADIO_BUTTON_SAME);
        else 
            rbDestSeason.setSelectedValue(RADIO_BUTTON_OTHER);
        actionRBSeason(rr.getDestSeason());
        // Price is Other either when a price is stored or when isNullPrice records that Other was
        // chosen without a price.
        if (rr.getDestPrice() == null && ! rr.isNullPrice())
            rbDestPrice.setSelectedValue(RADIO_BUTTON_SAME);
        else 
            rbDestPrice.setSelectedValue(RADIO_BUTTON_OTHER);
        actionRBPrice(rr.getDestPrice());
        txtDestPrice.setCustomer(customer);

        // The price row is shown only when the WEARERINVENTPRICE setting is on and the customer
        // does not allow a wearer total price.
        if(settingWearerInventPrice && ! customer.isAllowWearerTotalPrice()) {
            lblDestPrice.setVisible(true);
            rbDestPrice.getRBButton(RADIO_BUTTON_SAME).setVisible(true);
            rbDestPrice.getRBButton(RADIO_BUTTON_OTHER).setVisible(true);
            txtDestPrice.setVisible(true);
        }
        else {
            lblDestPrice.setVisible(false);
            rbDestPrice.getRBButton(RADIO_BUTTON_SAME).setVisible(false);
            rbDestPrice.getRBButton(RADIO_BUTTON_OTHER).setVisible(false);
            txtDestPrice.setVisible(false);
        }

        // A modification ID of -1 means Same; any other ID means Other, where positive IDs are
        // selected and values such as -2 leave the combo empty. actionRBModification runs before
        // the selection because it reloads the list.
        for (int i = 0; i < 3; i++) {
                if (rr.getDestModification(i).getID() == -1) {
                    rbDestModification[i].setSelectedValue(RADIO_BUTTON_SAME);
                    actionRBModification(i);
                }
                else {
                    rbDestModification[i].setSelectedValue(RADIO_BUTTON_OTHER);
                    actionRBModification(i);
                    if (rr.getDestModification(i).getID() > 0)
                        cmbModification[i].setSelectedItem(rr.getDestModification(i));
                    else
                        cmbModification[i].setSelectedItem(null);
                }
        }

        // opened from the wearer page: disable some fields
        if (fromWearer) {
            cmbProduct.setEnabled(false);
            cbOnlyWearer.setEnabled(false);
            srfWearer.setEnabled(false);
            cbOnlySize.setEnabled(false);
            cmbSize.setEnabled(false);
            cbOnlyFinishingMethod.setEnabled(false);
            cmbFinishingMethod.setEnabled(false);
            cbOnlyNrChanges.setEnabled(false);
            sfNrChanges.setEnabled(false);
            cbOnlyMaxInventory.setEnabled(false);
            cbOnlyMaxInventory.setSelected(true);
            sfMaxInventory.setEnabled(false);
            cbOnlyStartedBefore.setEnabled(false);
        }            
        // Replace-only-quantity is restored last; passing rr lets actionReplaceQuantitySelected
        // reselect the stored replace order.
        cbReplaceQuantity.setSelected(rr.isReplaceOnlyQty());
        actionReplaceQuantitySelected(rr);

        // Remembered so the next call can skip reloading the product list for the same customer.
        prevCustomer=customer;
    }

    /**
     * Copies the controls into the object. Apart from the wearer, unticked filters need no check
     * here because their action methods have already cleared the fields, and destination combos
     * are cleared by their actions when the group is Same. Objects of another type are ignored.
     */
    @Override
    protected void mapScreenToObject(PersistentObject po) {
        ReplacementRenewal rr = null;
        try {
            rr = (ReplacementRenewal) po;
        } catch (ClassCastException e) {
            return;
        }
        rr.setProduct((Product) cmbProduct.getSelectedItem());

        if (cbOnlyWearer.isSelected())
            rr.setWearerEmployment((WearerEmployment) srfWearer.getPersistentObject());
        else
            rr.setWearerEmployment(null);

        // Taken as shown: a wearer pick fills it from the employment, and an unticked filter has
        // cleared it.
        rr.setEmploymentNr(txtEmploymentNr.getIntValue());

        rr.setDepartment((Department) cmbDepartment.getSelectedItem());

        rr.setFunction((WearerFunction) cmbWearerFunction.getSelectedItem());

        rr.setStartDate(txtStartedBeforeDate.getSQLDate());

        rr.setSize((SizeDefinition) cmbSize.getSelectedItem());

        rr.setFinishingMethod((FinishingMethod) cmbFinishingMethod.getSelectedItem());

        rr.setNrChanges(sfNrChanges.getIntValue());

        rr.setMaxInventory(sfMaxInventory.getIntValue());

        rr.setNrWeeks(txtNrWeeks.getIntValue());

        rr.setNrWashes(txtNrWashes.getIntValue());

        rr.setEndContractInPast(cbOnlyEndContractInPast.isSelected());		

        rr.setIssuedBefore(txtIssuedBeforeDate.getSQLDate());

        rr.setDestProduct((Product) cmbDestProduct.getSelectedItem());

        rr.setDestSize((SizeDefinition) cmbDestSize.getSelectedItem());

        rr.setDestFinishingMethod((FinishingMethod) cmbDestFinishingMethod.getSelectedItem());

        rr.setDestChangesPerWeek(sfDestChangesPerWeek.getIntValue());

        rr.setDestMaxInventory(sfDestMaxInventory.getIntValue());

        // The dates are only taken with Other, where both are mandatory; Same stores null for
        // both.
        if (rbStartEndDate.getSelectedValue() == RADIO_BUTTON_OTHER) {
            rr.setDestStartDate(txtDestStartDate.getSQLDate());
            rr.setDestEndDate(txtDestEndDate.getSQLDate());
        }
        else {
            rr.setDestStartDate(null);
            rr.setDestEndDate(null);
        }

        rr.setDestEmblemTemplate((EmblemTemplate) cmbDestEmblemTemplate.getSelectedItem());
        // Other with no emblem template picked is stored as ID -1, so it stays distinct from Same,
        // which maps to null.
        if (rbDestEmblemTemplate.getSelectedValue() == RADIO_BUTTON_OTHER &&
            cmbDestEmblemTemplate.getSelectedItem() == null)
            rr.setDestEmblemTemplate(new EmblemTemplate(-1L));

        rr.setDestSeason((Season) cmbDestSeason.getSelectedItem());
        // The season follows the same rule: Other with nothing picked becomes ID -1.
        if (rbDestSeason.getSelectedValue() == RADIO_BUTTON_OTHER &&
            cmbDestSeason.getSelectedItem() == null)
            rr.setDestSeason(new Season(-1L));
        rr.setDestPrice((WearerInvPrice)txtDestPrice.getPersistentObject());
        // A null price with Other sets the null-price flag, which mapObjectToScreen uses to
        // restore Other.
        if (rbDestPrice.getSelectedValue() == RADIO_BUTTON_OTHER &&
            txtDestPrice.getPersistentObject() == null)
            rr.setNullPrice(true);
        else
            rr.setNullPrice(false);
        // The full price list of the field is kept only with Other.
        if (rbDestPrice.getSelectedValue() == RADIO_BUTTON_OTHER)
            rr.setAllPrices(txtDestPrice.getAllPrices());
        else
            rr.setAllPrices(null);

        for (int i = 0; i < 3; i++) {
                // -1: same as the source, -2: other but no modification chosen
                if (rbDestModification[i].getSelectedValue() == RADIO_BUTTON_SAME)
                    rr.setDestModification(i, new Modification(-1L));
                else if (cmbModification[i].getSelectedItem() == null)
                    rr.setDestModification(i, new Modification(-2L));
                else
                    rr.setDestModification(i, (Modification) cmbModification[i].getSelectedItem());
        }

        rr.setReplaceOnlyQty(cbReplaceQuantity.isSelected());
        rr.setReplaceOption(rbReplaceItems.getSelectedValue());

        // In mode 1 the object gets the next row number of the parent table as its ID.
        if (getMode() == 1)
            rr.setID(getNextID());
    }

    /**
     * Builds every control, sets value ranges and default states, and wires listeners to the
     * action methods; jbInit calls it before laying the controls out. The Same/Other groups report
     * to this panel's propertyChange.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("ReplacementRenewal_Res");
        titleReplace = new JABSFaddingLabel();
        titleReplace.setText(res.getString("titleReplace_Text"));
        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct_Text"));
        cmbProduct = ProductComboBox.createComboBox();
        cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbProduct.setNotNull(true);
        // Item changes of the source product run actionProductSelected with the phase-out check
        // enabled.
        cmbProduct.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    actionProductSelected(true);
                }
            });
        lblProduct.setLabelFor(cmbProduct);

        cbOnlyWearer = new JABSCheckBox();
        cbOnlyWearer.setText(res.getString("cbOnlyWearer_Text"));
        cbOnlyWearer.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionOnlyWearerSelected();
                }
            });
        srfWearer = new JABSWearerEmploymentSearchField();
        srfWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfWearer.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName"));	
        srfWearer.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionWearerSelected();
                }
            });
        cbOnlyEmployment = new JABSCheckBox();
        cbOnlyEmployment.setText(res.getString("cbOnlyEmployment_Text"));
        cbOnlyEmployment.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionOnlyEmploymentSelected();
                }
            });
        txtEmploymentNr = new JABSSpinField();
        // Employment numbers are limited to 1 to 5; actionOnlyEmploymentSelected lowers the
        // minimum to 0 while the filter is off.
        txtEmploymentNr.setMinMaxValues(1, 5);
        txtEmploymentNr.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName1"));
        cbOnlyDepartment = new JABSCheckBox();
        cbOnlyDepartment.setText(res.getString("cbOnlyDepartment_Text"));
        cbOnlyDepartment.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionOnlyDepartmentSelected();
                }
            });
        cmbDepartment = DepartmentComboBox.createComboBox();
        cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbDepartment.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName2"));
        cbOnlyFunction = new JABSCheckBox();
        cbOnlyFunction.setText(res.getString("cbOnlyFunction_Text"));
        cbOnlyFunction.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionOnlyFunctionSelected();
                }
            });
        cmbWearerFunction = WearerFunctionComboBox.createComboBox();
        cmbWearerFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbWearerFunction.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName3"));

        cbOnlyStartedBefore = new JABSCheckBox();
        cbOnlyStartedBefore.setText(res.getString("cbOnlyStartedBefore_Text"));
        cbOnlyStartedBefore.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionOnlyStartedBeforeSelected(true);
                }
            });
        txtStartedBeforeDate = new JABSDateField();
        txtStartedBeforeDate.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName4"));

        cbOnlySize = new JABSCheckBox();
        cbOnlySize.setText(res.getString("cbOnlySize_Text"));
        // Ticking or unticking the size filter changes the source key, so the conversion lookup is
        // redone after the field state is updated.
        cbOnlySize.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionOnlySizeSelected();
                    refreshForConvertedProduct();
                }
            });
        cmbSize = SizeDefinitionComboBox.createComboBox();
        cmbSize.setNotNull(false);
        cmbSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbSize.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName5"));
        // Any size pick also redoes the conversion lookup, which may lock or unlock the
        // destination product and size.
        cmbSize.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    refreshForConvertedProduct();
                }
            });
        
        cbOnlyFinishingMethod = new JABSCheckBox();
        cbOnlyFinishingMethod.setText(res.getString("cbOnlyFinishingMethod_Text"));
        cbOnlyFinishingMethod.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionOnlyFinishingMethodSelected();
                    refreshForConvertedProduct();
                }
            });
        cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFinishingMethod.setNotNull(false);
        cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFinishingMethod.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName6"));
        cmbFinishingMethod.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    refreshForConvertedProduct();
                }
        });
        cbOnlyNrChanges = new JABSCheckBox();
        cbOnlyNrChanges.setText(res.getString("cbOnlyNrChanges_Text"));
        cbOnlyNrChanges.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionOnlyNrChangesSelected();
                }
            });
        sfNrChanges = new JABSSpinField();
        // The count filters accept 1 to 999 here; their action methods lower the minimum to 0
        // while they are unticked.
        sfNrChanges.setMinMaxValues(1, 999);
        sfNrChanges.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName7"));

        cbOnlyMaxInventory = new JABSCheckBox();
        cbOnlyMaxInventory.setText(res.getString("cbOnlyMaxInventory_Text"));
        cbOnlyMaxInventory.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionOnlyMaxInventorySelected();
                }
            });
        sfMaxInventory = new JABSSpinField();
        sfMaxInventory.setMinMaxValues(1, 999);
        sfMaxInventory.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName8"));

        cbOnlyNrWeeks = new JABSCheckBox();
        cbOnlyNrWeeks.setText(res.getString("cbOnlyNrWeeks_Text"));
        cbOnlyNrWeeks.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionOnlyNrWeeksSelected();
                }
            });
        txtNrWeeks = new JABSSpinField();
        // Weeks and washes start with a minimum of 0 because their filters start unticked.
        txtNrWeeks.setMinMaxValues(0, 999);

        cbOnlyNrWashes = new JABSCheckBox();
        cbOnlyNrWashes.setText(res.getString("cbOnlyNrWashes_Text"));
        cbOnlyNrWashes.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionOnlyNrWashesSelected();
                }
            });
        txtNrWashes = new JABSSpinField();
        txtNrWashes.setMinMaxValues(0, 999);

        cbOnlyEndContractInPast = new JABSCheckBox();
        cbOnlyEndContractInPast.setText(res.getString("cbOnlyEndContractInPast_Text"));

        cbOnlyIssuedBefore = new JABSCheckBox();
        cbOnlyIssuedBefore.setText(res.getString("cbOnlyIssuedBefore_Text"));
        cbOnlyIssuedBefore.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionOnlyIssuedBeforeSelected();
                }
            });
        txtIssuedBeforeDate = new JABSDateField();

        titleToBeReplaced = new JABSFaddingLabel();
        titleToBeReplaced.setText(res.getString("titleToBeReplaced_Text"));
        lblDestProduct = new JLabel();
        lblDestProduct.setText(res.getString("lblProduct_Text"));
        // Every Same/Other group notifies propertyChange, which dispatches to the matching
        // actionRB method.
        rbDestProduct = (new SameOtherRBBtnGroup()).createABSRBBtnGroup();		
        rbDestProduct.addPropertyChangeListener(this);
        cmbDestProduct = ProductComboBox.createComboBox();
        cmbDestProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Choosing a destination product re-checks size type and size availability and resets the
        // size and finishing method groups.
        cmbDestProduct.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionDestProductSelected();
                }
            });
        cmbDestProduct.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName9"));

        lblDestSize = new JLabel();
        lblDestSize.setText(res.getString(")_AccessibleName5"));
        rbDestSize = (new SameOtherRBBtnGroup()).createABSRBBtnGroup();	
        rbDestSize.addPropertyChangeListener(this);
        cmbDestSize = SizeDefinitionComboBox.createComboBox();
        cmbDestSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbDestSize.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName10"));
        cmbDestSize.setColoredStandardLength();
        cmbDestSize.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                	actionDestSizeSelected();
                }
            });

        lblDestFinishingMethod = new JLabel();
        lblDestFinishingMethod.setText(res.getString(")_AccessibleName6"));
        rbDestFinishingMethod = (new SameOtherRBBtnGroup()).createABSRBBtnGroup();	
        rbDestFinishingMethod.addPropertyChangeListener(this);
        cmbDestFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbDestFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbDestFinishingMethod.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName11"));

        lblDestChangesPerWeek = new JLabel();
        lblDestChangesPerWeek.setText(res.getString("lblDestChangesPerWeek_Text"));
        rbDestChangesPerWeek = (new SameOtherRBBtnGroup()).createABSRBBtnGroup();	
        rbDestChangesPerWeek.addPropertyChangeListener(this);
        sfDestChangesPerWeek = new JABSSpinField();
        sfDestChangesPerWeek.setMinMaxValues(1, 999);
        sfDestChangesPerWeek.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName12"));

        lblDestMaxInventory = new JLabel();
        lblDestMaxInventory.setText(res.getString(")_AccessibleName8"));
        rbDestMaxInventory = (new SameOtherRBBtnGroup()).createABSRBBtnGroup();	
        rbDestMaxInventory.addPropertyChangeListener(this);
        sfDestMaxInventory = new JABSSpinField();
        sfDestMaxInventory.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName13"));
        // Recomputes whether replace-only-quantity may be ticked whenever the destination max
        // inventory changes. With a wearer filter it needs the wearer's line for the product and
        // size, taking the size from that line when none is chosen, and enables only for a new
        // maximum below the line's: for a line with max 6, entering 4 enables it and 6 disables
        // it. Without a wearer it enables when product and size are both Other, or max inventory
        // is Other.
        sfDestMaxInventory.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                WearerInventory wi = null;
                Product product = (Product)cmbProduct.getSelectedItem();
                SizeDefinition size = (SizeDefinition)cmbSize.getSelectedItem();
                if (cbOnlyWearer.isSelected()) {
                    if (product != null && wempID > 0) {
                        if (size == null)
                            size = selectSizeForProductWI(wempID, product);
                        if(size != null)
                            try {
                                wi = ProxyAppServer.getInstance().getGarmentMgr().getWearerInventory(wempID, product.getID(), size.getID());
                            } catch (Exception ex) {
                                ExceptionHandler.handle(ex);
                            }
                        cbReplaceQuantity.setEnabled(wi != null && sfDestMaxInventory.getIntValue() < wi.getMaxInventory());
                    }
                }
                else
                    cbReplaceQuantity.setEnabled(rbDestProduct.getSelectedValue() == RADIO_BUTTON_OTHER && rbDestSize.getSelectedValue() == RADIO_BUTTON_OTHER ||
                            rbDestMaxInventory.getSelectedValue() == RADIO_BUTTON_OTHER);
            }
        });
        cbReplaceQuantity = new JABSCheckBox();
        cbReplaceQuantity.setText(res.getString("replace_quantity"));
        cbReplaceQuantity.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // A user click passes null, so the replace order returns to option 1 and no
                    // stored option is restored.
                    actionReplaceQuantitySelected(null);
                }
            });
        rbReplaceItems = (new ReplaceItemsRBBtn()).createABSRBBtnGroup();
        lblStartEndDate = new JLabel();
        lblStartEndDate.setText(res.getString("lblStartEndDate_Text"));
        rbStartEndDate = (new SameOtherRBBtnGroup()).createABSRBBtnGroup();	
        rbStartEndDate.addPropertyChangeListener(this);

        lblDestStartDate = new JLabel();
        lblDestStartDate.setText(res.getString("lblDestStartDate_Text"));
        txtDestStartDate = new JABSDateField();
        lblDestStartDate.setLabelFor(txtDestStartDate);

        lblDestEndDate = new JLabel();
        lblDestEndDate.setText(res.getString("lblDestEndDate_Text"));
        txtDestEndDate = new JABSDateField();
        lblDestEndDate.setLabelFor(txtDestEndDate);

        lblDestEmblemTemplate = new JLabel();
        lblDestEmblemTemplate.setText(res.getString("lblDestEmblemTemplate_Text"));
        rbDestEmblemTemplate = (new SameOtherRBBtnGroup()).createABSRBBtnGroup();	
        rbDestEmblemTemplate.addPropertyChangeListener(this);
        cmbDestEmblemTemplate = EmblemTemplateComboBox.createComboBox();
        cmbDestEmblemTemplate.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbDestEmblemTemplate.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName14"));

        lblDestSeason = new JLabel();
        lblDestSeason.setText(res.getString("lblDestSeason_Text"));
        rbDestSeason = (new SameOtherRBBtnGroup()).createABSRBBtnGroup();	
        rbDestSeason.addPropertyChangeListener(this);
        cmbDestSeason = SeasonComboBox.createComboBox();
        cmbDestSeason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbDestSeason.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName15"));

        lblDestPrice = new JLabel();
        lblDestPrice.setText(res.getString("lblDestPrice_Text"));
        rbDestPrice = (new SameOtherRBBtnGroup()).createABSRBBtnGroup();	
        rbDestPrice.addPropertyChangeListener(this);
        // The price field gets a fresh WearerInventory as its parent object and the WEARERINVPRICE
        // price type.
        txtDestPrice = new JABSPriceField(this) {
                @Override
                public PersistentObject getParentPO(){
                    return new WearerInventory();
                }
            };
            txtDestPrice.setPriceType("WEARERINVPRICE");
            txtDestPrice.setPreferredSize(ABSGridBagPanel.DATE_FIELD);

            // Three modification slots, each with a label numbered 1 to 3, a combo and a
            // Same/Other group; slot i reads modification group i + 1 in actionRBModification.
            cmbModification = new ModificationComboBox[3];
            lblModification = new JLabel[3];
            rbDestModification = new ABSRBBtnGroup[3];
    
            // modifications
            for (int i = 0; i < 3; i++) {
                lblModification[i] = new JLabel();
                lblModification[i].setText(res.getString("lblModification") + String.valueOf(i + 1));
                cmbModification[i] = ModificationComboBox.createComboBox();
                cmbModification[i].setPreferredSize(ABSGridBagPanel.LONG_FIELD);
                lblModification[i].setLabelFor(cmbModification[i]);
                rbDestModification[i] = (new SameOtherRBBtnGroup()).createABSRBBtnGroup();
                rbDestModification[i].addPropertyChangeListener(this);
            }
            // The destination size starts on Same.
            rbDestSize.setSelectedValue(RADIO_BUTTON_SAME);
        }

        /**
         * Lays the panel out after initialize. The upper part holds the product row and three
         * filter tabs (wearer, inventory, age); the lower part holds the title and two destination
         * tabs (product and miscellaneous).
         */
        @Override
        protected void jbInit() {
            initialize();
            ABSGridBagPanel northPanel = new ABSGridBagPanel();
            northPanel.addFilledComponent(titleReplace, 1, 1, 3, 1, 2);
            northPanel.addComponent(lblProduct, 2, 1);
            northPanel.addComponent(cmbProduct, 2, 2, 2, 1);

            ABSGridBagPanel wfPanel = new ABSGridBagPanel();
            wfPanel.addComponent(cbOnlyWearer, 1, 1);
            wfPanel.addComponent(srfWearer, 1, 2);
            wfPanel.addComponent(cbOnlyEmployment, 2, 1);
            wfPanel.addComponent(txtEmploymentNr, 2, 2);
            wfPanel.addComponent(cbOnlyDepartment, 3, 1);
            wfPanel.addComponent(cmbDepartment, 3, 2);
            wfPanel.addComponent(cbOnlyFunction, 4, 1);
            wfPanel.addComponent(cmbWearerFunction, 4, 2);
            wfPanel.addComponent(cbOnlyStartedBefore, 5, 1);
            wfPanel.addComponent(txtStartedBeforeDate, 5, 2);
            ABSGridBagPanel ifPanel = new ABSGridBagPanel();
            ifPanel.addComponent(cbOnlySize, 1, 1);
            ifPanel.addComponent(cmbSize, 1, 2, 2, 1);
            ifPanel.addComponent(cbOnlyFinishingMethod, 2, 1);
            ifPanel.addComponent(cmbFinishingMethod, 2, 2, 2, 1);
            ifPanel.addComponent(cbOnlyNrChanges, 3, 1);
            ifPanel.addComponent(sfNrChanges, 3, 2);
            ifPanel.addComponent(cbOnlyMaxInventory, 4, 1);
            ifPanel.addComponent(sfMaxInventory, 4, 2);
            ABSGridBagPanel afPanel = new ABSGridBagPanel();
            afPanel.addComponent(cbOnlyNrWeeks, 1, 1);
            afPanel.addComponent(txtNrWeeks, 1, 2);
            afPanel.addComponent(cbOnlyNrWashes, 2, 1);
            afPanel.addComponent(txtNrWashes, 2, 2);
            afPanel.addComponent(cbOnlyEndContractInPast, 3, 1);
            afPanel.addComponent(cbOnlyIssuedBefore, 4, 1);
            afPanel.addComponent(txtIssuedBeforeDate, 4, 2);
            JTabbedPane tabbedPane = new JTabbedPane();
            JPanel panel1 = new JPanel(new BorderLayout());
            panel1.add(wfPanel, BorderLayout.WEST);
            tabbedPane.addTab(res.getString("Wearer_Filters"), panel1);
            JPanel panel2 = new JPanel(new BorderLayout());
            panel2.add(ifPanel, BorderLayout.WEST);
            tabbedPane.addTab(res.getString("Inventory_Filters"), panel2);
            JPanel panel3 = new JPanel(new BorderLayout());
            panel3.add(afPanel, BorderLayout.WEST);
            tabbedPane.addTab(res.getString("Age_Filters"), panel3);

            JPanel upperPanel = new JPanel(new BorderLayout());
            upperPanel.add(northPanel, BorderLayout.NORTH);
            upperPanel.add(tabbedPane, BorderLayout.CENTER);

            ABSGridBagPanel pPanel = new ABSGridBagPanel();
            pPanel.addComponent(lblDestProduct, 1, 1);
            pPanel.addComponent(rbDestProduct.getRBButton(RADIO_BUTTON_SAME), 1, 2);
            pPanel.addComponent(rbDestProduct.getRBButton(RADIO_BUTTON_OTHER), 1, 3);
            pPanel.addComponent(cmbDestProduct, 1, 4, 4, 1);
            pPanel.addComponent(lblDestSize, 2, 1);
            pPanel.addComponent(rbDestSize.getRBButton(RADIO_BUTTON_SAME), 2, 2);
            pPanel.addComponent(rbDestSize.getRBButton(RADIO_BUTTON_OTHER), 2, 3);
            pPanel.addComponent(cmbDestSize, 2, 4, 4, 1);
            pPanel.addComponent(lblDestFinishingMethod, 3, 1);
            pPanel.addComponent(rbDestFinishingMethod.getRBButton(RADIO_BUTTON_SAME), 3, 2);
            pPanel.addComponent(rbDestFinishingMethod.getRBButton(RADIO_BUTTON_OTHER), 3, 3);
            pPanel.addComponent(cmbDestFinishingMethod, 3, 4, 4, 1);
            pPanel.addComponent(lblDestChangesPerWeek, 4, 1);
            pPanel.addComponent(rbDestChangesPerWeek.getRBButton(RADIO_BUTTON_SAME), 4, 2);
            pPanel.addComponent(rbDestChangesPerWeek.getRBButton(RADIO_BUTTON_OTHER), 4, 3);
            pPanel.addComponent(sfDestChangesPerWeek, 4, 4);
            pPanel.addComponent(lblDestMaxInventory, 5, 1);
            pPanel.addComponent(rbDestMaxInventory.getRBButton(RADIO_BUTTON_SAME), 5, 2);
            pPanel.addComponent(rbDestMaxInventory.getRBButton(RADIO_BUTTON_OTHER), 5, 3);
            pPanel.addComponent(sfDestMaxInventory, 5, 4);
            pPanel.addComponent(cbReplaceQuantity, 5, 5, 3, 1);
            // j counts the rows below max inventory: the five replace order buttons take rows 6 to
            // 10 beside the checkbox, and the date row lands on row 11.
            int j = 6;
            pPanel.addComponent(rbReplaceItems.getRBButton(1), j++, 5, 3, 1);
            pPanel.addComponent(rbReplaceItems.getRBButton(2), j++, 5, 3, 1);
            pPanel.addComponent(rbReplaceItems.getRBButton(3), j++, 5, 3, 1);
            pPanel.addComponent(rbReplaceItems.getRBButton(4), j++, 5, 3, 1);
            pPanel.addComponent(rbReplaceItems.getRBButton(5), j++, 5, 3, 1);		
            pPanel.addComponent(lblStartEndDate, j, 1);
            pPanel.addComponent(rbStartEndDate.getRBButton(RADIO_BUTTON_SAME), j, 2);
            pPanel.addComponent(rbStartEndDate.getRBButton(RADIO_BUTTON_OTHER), j, 3);
            pPanel.addComponent(lblDestStartDate, j, 4);
            pPanel.addComponent(txtDestStartDate, j, 5);
            pPanel.addComponent(lblDestEndDate, j, 6);
            pPanel.addComponent(txtDestEndDate, j, 7);

            ABSGridBagPanel mPanel = new ABSGridBagPanel();
            mPanel.addComponent(lblDestEmblemTemplate, 2, 1);
            mPanel.addComponent(rbDestEmblemTemplate.getRBButton(RADIO_BUTTON_SAME), 2, 2);
            mPanel.addComponent(rbDestEmblemTemplate.getRBButton(RADIO_BUTTON_OTHER), 2, 3);
            mPanel.addComponent(cmbDestEmblemTemplate, 2, 4);
            mPanel.addComponent(lblDestSeason, 3, 1);
            mPanel.addComponent(rbDestSeason.getRBButton(RADIO_BUTTON_SAME), 3, 2);
            mPanel.addComponent(rbDestSeason.getRBButton(RADIO_BUTTON_OTHER), 3, 3);
            mPanel.addComponent(cmbDestSeason, 3, 4);
            mPanel.addComponent(lblDestPrice, 4, 1);
            mPanel.addComponent(rbDestPrice.getRBButton(RADIO_BUTTON_SAME), 4, 2);
            mPanel.addComponent(rbDestPrice.getRBButton(RADIO_BUTTON_OTHER), 4, 3);
            mPanel.addComponent(txtDestPrice, 4, 4);
            // The modification slots follow the price row on rows 5 to 7.
            for (int i = 0; i < 3; i++) {
                mPanel.addComponent(lblModification[i], 5 + i, 1);
                mPanel.addComponent(rbDestModification[i].getRBButton(RADIO_BUTTON_SAME), 5 + i, 2);
                mPanel.addComponent(rbDestModification[i].getRBButton(RADIO_BUTTON_OTHER), 5 + i, 3);
                mPanel.addComponent(cmbModification[i], 5 + i, 4);
            }
            JTabbedPane tabbedPane2 = new JTabbedPane();
            JPanel panel4 = new JPanel(new BorderLayout());
            panel4.add(pPanel, BorderLayout.NORTH);
            JPanel panel6 = new JPanel(new BorderLayout());
            panel6.add(panel4, BorderLayout.WEST);
            tabbedPane2.addTab(res.getString("lblProduct_Text"), panel6);
            JPanel panel5 = new JPanel(new BorderLayout());
            panel5.add(mPanel, BorderLayout.NORTH);
            JPanel panel7 = new JPanel(new BorderLayout());
            panel7.add(panel5, BorderLayout.WEST);
            tabbedPane2.addTab(res.getString("Miscellaneous"), panel7);

            JPanel bottomPanel = new JPanel(new BorderLayout());
            bottomPanel.add(titleToBeReplaced, BorderLayout.NORTH);
            bottomPanel.add(tabbedPane2, BorderLayout.CENTER); 

            setLayout(new BorderLayout());
            add(upperPanel, BorderLayout.NORTH);
            add(bottomPanel, BorderLayout.CENTER);
        }

        /**
     * Radio button model with the options Same and Other.
     **/
    protected class SameOtherRBBtnGroup extends ABSRBBtnGroupModel {
        /**
         * The option values are the RADIO_BUTTON constants, so getSelectedValue compares directly
         * with them and getRBButton(RADIO_BUTTON_SAME) returns the Same button.
         */
        SameOtherRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = RADIO_BUTTON_SAME;
            optionText[0] = res.getString("Same");
            optionValues[1] = RADIO_BUTTON_OTHER;
            optionText[1] = res.getString("Other");
        }
    }

    /**
     * Switches between filtering on one wearer and filtering on wearer attributes. With a wearer,
     * the employment, department, function and started-before filters are unticked, cleared and
     * disabled, since actionWearerSelected fills them from the employment. Without one they become
     * editable again, the modification groups return to Same and are disabled, and the size and
     * finishing method filters are unticked. Each checkbox is changed before its action runs so
     * the action sees the new state.
     */
    protected void actionOnlyWearerSelected() {
            if (cbOnlyWearer.isSelected()) {
                srfWearer.setNotNull(true);
                srfWearer.setEnabled(true);
                cbOnlyEmployment.setEnabled(false);
                cbOnlyEmployment.setSelected(false);
                actionOnlyEmploymentSelected();
                cbOnlyDepartment.setSelected(false);
                actionOnlyDepartmentSelected();
                cbOnlyDepartment.setEnabled(false);
                cbOnlyFunction.setSelected(false);
                actionOnlyFunctionSelected();
                cbOnlyFunction.setEnabled(false);
                cbOnlyStartedBefore.setSelected(false);
                cbOnlyStartedBefore.setEnabled(false);
                actionOnlyStartedBeforeSelected(false);

                // Replace-only-quantity needs max inventory Other, the wearer's inventory line,
                // and a new maximum below the line's; when no size is chosen the line's size is
                // selected first.
                WearerInventory wi = null;
                Product product = (Product)cmbProduct.getSelectedItem();
                SizeDefinition size = (SizeDefinition)cmbSize.getSelectedItem();
                if (product != null && wempID > 0) {
                    if (size == null)
                        size = selectSizeForProductWI(wempID, product);
                    if(size != null)
                        try {
                            wi = ProxyAppServer.getInstance().getGarmentMgr().getWearerInventory(wempID, product.getID(), size.getID());
                        } catch (Exception e) {
                            ExceptionHandler.handle(e);
                        }
                }
                cbReplaceQuantity.setEnabled(rbDestMaxInventory.getSelectedValue() == RADIO_BUTTON_OTHER && wi != null && 
                        sfDestMaxInventory.getIntValue() < wi.getMaxInventory());
            } else {
                srfWearer.setNotNull(false);
                srfWearer.clearField();
                srfWearer.setEnabled(false);
                cbOnlyEmployment.setEnabled(true);
                cbOnlyEmployment.setSelected(false);
                actionOnlyEmploymentSelected();
                cbOnlyDepartment.setEnabled(true);
                cbOnlyDepartment.setSelected(false);
                actionOnlyDepartmentSelected();
                cbOnlyFunction.setEnabled(true);
                cbOnlyFunction.setSelected(false);
                actionOnlyFunctionSelected();
                cbOnlyStartedBefore.setSelected(false);
                cbOnlyStartedBefore.setEnabled(true);
                actionOnlyStartedBeforeSelected(false);
                for (int i = 0; i < 3; i++) {
                    rbDestModification[i].setEnabled(false);
                    rbDestModification[i].setSelectedValue(RADIO_BUTTON_SAME);
                    actionRBModification(i);
                }
                // Without a wearer it is allowed when product and size are both Other, or when max
                // inventory is Other, since && binds tighter than ||.
                cbReplaceQuantity.setEnabled(rbDestProduct.getSelectedValue() == RADIO_BUTTON_OTHER && rbDestSize.getSelectedValue() == RADIO_BUTTON_OTHER 
                        || rbDestMaxInventory.getSelectedValue() == RADIO_BUTTON_OTHER);
                cbOnlySize.setSelected(false);
                actionOnlySizeSelected();
                cbOnlyFinishingMethod.setSelected(false);
                actionOnlyFinishingMethodSelected();
            }
        }

        /**
         * While ticked the number is mandatory, ranges from 1 to 5 and defaults to 1 when empty;
         * it is editable only if the checkbox itself is enabled, so with a wearer chosen it shows
         * the wearer's number read-only. Unticked, it is cleared with a minimum of 0 so the empty
         * field stays valid.
         */
        protected void actionOnlyEmploymentSelected() {
            if (cbOnlyEmployment.isSelected()) {
                txtEmploymentNr.setNotNull(true);
                txtEmploymentNr.setMinMaxValues(1, 5);
                if (!txtEmploymentNr.isFilled())
                    txtEmploymentNr.setIntValue(1);
                txtEmploymentNr.setEnabled(cbOnlyEmployment.isEnabled());
            } else {
                txtEmploymentNr.setNotNull(false);
                txtEmploymentNr.setMinMaxValues(0, 5);
                txtEmploymentNr.clearField();
                txtEmploymentNr.setEnabled(false);
            }
        }

        /**
         * Like the employment filter: mandatory and editable only while ticked and the checkbox is
         * enabled; unticking clears the selection.
         */
        protected void actionOnlyDepartmentSelected() {
            if (cbOnlyDepartment.isSelected()) {
                cmbDepartment.setNotNull(true);
                cmbDepartment.setEnabled(cbOnlyDepartment.isEnabled());
            } else {
                cmbDepartment.setNotNull(false);
                cmbDepartment.setSelectedItem(null);
                cmbDepartment.setEnabled(false);
            }
        }

        protected void actionOnlyFunctionSelected() {
            if (cbOnlyFunction.isSelected()) {
                cmbWearerFunction.setNotNull(true);
                cmbWearerFunction.setEnabled(cbOnlyFunction.isEnabled());
            } else {
                cmbWearerFunction.setNotNull(false);
                cmbWearerFunction.setSelectedItem(null);
                cmbWearerFunction.setEnabled(false);
            }
        }

        /**
         * defValue is true only for a user click, which fills in today's date; mapping and wearer
         * selection pass false to keep the date already set.
         */
        protected void actionOnlyStartedBeforeSelected(boolean defValue) {
            if (cbOnlyStartedBefore.isSelected()) {
                txtStartedBeforeDate.setNotNull(true);
                if(defValue)
                    txtStartedBeforeDate.setDate(new Date(System.currentTimeMillis()));
                txtStartedBeforeDate.setEnabled(cbOnlyStartedBefore.isEnabled());
            } else {
                txtStartedBeforeDate.setNotNull(false);
                txtStartedBeforeDate.setDate(null);
                txtStartedBeforeDate.setEnabled(false);
            }
        }

        /**
         * Reacts to a new source product. A null product empties the size and finishing method
         * lists. For a product other than prevProdId, the phase-out check runs first when
         * requested, and a refusal clears the product and stops. Otherwise the lists are reloaded,
         * and with destination product Same any Other size or finishing method is refilled from
         * the new product. Finally unticked filters are cleared, prevProdId updated and the
         * conversion refreshed.
         */
        protected void actionProductSelected(boolean checkProductConversionReplacementRenewal) {
            Product product = (Product)cmbProduct.getSelectedItem();
            if(product == null) {
                cmbSize.removeAllItems();
                cmbFinishingMethod.removeAllItems();
            }
            else if(product.getID() != prevProdId) {
                if (checkProductConversionReplacementRenewal && 
                    (product.getID() != checkProductConversionReplacementRenewalProdId)) {
                    // The check is skipped while the stored ID is -999 and repeated for each new
                    // product; a refused conversion empties the product combo and stores -1.
                    if (checkProductConversionReplacementRenewalProdId != -999L && !checkProductConversionReplacementRenewal(customer.getID(), product.getID())) {
                        cmbProduct.setSelectedNullItem();
                        checkProductConversionReplacementRenewalProdId = -1;
                        return;
                    }
                    checkProductConversionReplacementRenewalProdId = product.getID();
                }
                cmbSize.refresh(customer.getID(), product.getID());
                cmbFinishingMethod.refresh(customer.getID(), product.getID());

            if(rbDestProduct.getSelectedValue() == RADIO_BUTTON_SAME) {
                if(rbDestSize.getSelectedValue() == RADIO_BUTTON_OTHER) {
                    cmbDestSize.refreshActive(customer.getID(), product.getID());
                    // The first size is preselected; an empty list leaves nothing selected, which
                    // sends the group back to Same.
                    cmbDestSize.setSelectedIndex(0);
                    cmbDestSize.transferFocus();
                    if(cmbDestSize.getSelectedItem() == null)
                        rbDestSize.setSelectedValue(RADIO_BUTTON_SAME);
                }
                if(rbDestFinishingMethod.getSelectedValue() == RADIO_BUTTON_OTHER) {
                    cmbDestFinishingMethod.refresh(customer.getID(), product.getID());
                    cmbDestFinishingMethod.setSelectedIndex(0);
                    cmbDestFinishingMethod.transferFocus();
                    if(cmbDestFinishingMethod.getSelectedItem() == null)
                        rbDestFinishingMethod.setSelectedValue(RADIO_BUTTON_SAME);
                }
            }
        }
        if(!cbOnlySize.isSelected())
            cmbSize.setSelectedItem(null);
        if(!cbOnlyFinishingMethod.isSelected())
            cmbFinishingMethod.setSelectedItem(null);
        if(product != null)
            prevProdId = product.getID();
        refreshForConvertedProduct();
    }
    
    /**
     * Applies the converted product list entry for the current source product, size and finishing
     * method, if one exists. Without a conversion the destination product group follows its combo
     * and stays editable, and the source size combo is re-enabled only when its filter is ticked
     * outside fromWearer mode. With a conversion, the destination product and size are taken from
     * it and locked.
     */
    private void refreshForConvertedProduct() {
        Product product = (Product)cmbProduct.getSelectedItem();
        SizeDefinition size = (SizeDefinition)cmbSize.getSelectedItem();
        FinishingMethod fm = (FinishingMethod)cmbFinishingMethod.getSelectedItem();
        ProductListPerCustomer destPlpc = null;
        if (customer != null && product != null && size != null && fm != null) {
            destPlpc = findConvertedPlpc(customer.getID(), product.getID(), size.getID(), fm.getID());
        }
        if (destPlpc == null) {
            if (cmbDestProduct.getSelectedItem() == null)
                rbDestProduct.setSelectedValue(RADIO_BUTTON_SAME);
            else
                rbDestProduct.setSelectedValue(RADIO_BUTTON_OTHER);
            rbDestProduct.setEnabled(true);
            actionRBProduct((Product) cmbDestProduct.getSelectedItem());
            // What an earlier conversion locked is unlocked again, and the Same size choice
            // follows the destination product.
            if (!rbDestSize.isEnabled()) {
                rbDestSize.setEnabled(true);
                cmbSize.setEnabled(cbOnlySize.isSelected() && !fromWearer);
                actionDestProductSelected();
            }
        }
        else {
            cmbDestProduct.setSelectedItem(destPlpc.getProduct());            
            // Other is selected, so the actionRBProduct call keeps the converted destination product.
            rbDestProduct.setSelectedValue(RADIO_BUTTON_OTHER);
            rbDestProduct.setEnabled(false); // cannot edit if converted
            actionRBProduct(destPlpc.getProduct());
            cmbDestProduct.setEnabled(false); // cannot edit if converted
            
            cmbDestSize.setSelectedItem(destPlpc.getSizeDefinition());
            rbDestSize.setSelectedValue(RADIO_BUTTON_SAME);
            rbDestSize.setEnabled(false); // cannot edit if converted
            cmbSize.setEnabled(false); // a conversion exists, so the source size cannot be changed
        }
    }

    /**
     * Ticking always resets the count to 1, so callers restoring a stored count must write it
     * after this call.
     */
    protected void actionOnlyNrChangesSelected() {
            if (cbOnlyNrChanges.isSelected()) {
                sfNrChanges.setNotNull(true);
                sfNrChanges.setMinMaxValues(1, 999);
                sfNrChanges.setIntValue(1);
                sfNrChanges.setEnabled(true);
            }
            else {
                sfNrChanges.setNotNull(false);
                sfNrChanges.setMinMaxValues(0, 999);
                sfNrChanges.clearField();
                sfNrChanges.setEnabled(false);
            }
        }

        /**
         * Same pattern as the changes filter: ticking resets the value to 1, and unticking clears
         * it with a minimum of 0.
         */
        protected void actionOnlyMaxInventorySelected() {
            if (cbOnlyMaxInventory.isSelected()) {
                sfMaxInventory.setNotNull(true);
                sfMaxInventory.setMinMaxValues(1, 999);
                sfMaxInventory.setIntValue(1);
                sfMaxInventory.setEnabled(true);
            }
            else {
                sfMaxInventory.setNotNull(false);
                sfMaxInventory.setMinMaxValues(0, 999);
                sfMaxInventory.clearField();
                sfMaxInventory.setEnabled(false);
            }
        }

        /**
         * Unticking also clears the selection, so mapScreenToObject stores no size.
         */
        protected void actionOnlySizeSelected() {
            if(cbOnlySize.isSelected()) {
                cmbSize.setNotNull(true);
                cmbSize.setEnabled(true);
            }
            else {
                cmbSize.setNotNull(false);
                cmbSize.setSelectedItem(null);
                cmbSize.setEnabled(false);
            }
        }

        protected void actionOnlyFinishingMethodSelected() {
            if(cbOnlyFinishingMethod.isSelected()) {
                cmbFinishingMethod.setNotNull(true);
                cmbFinishingMethod.setEnabled(true);
            }
            else {
                cmbFinishingMethod.setNotNull(false);
                cmbFinishingMethod.setSelectedItem(null);
                cmbFinishingMethod.setEnabled(false);
            }
        }

        /**
         * Ticking fills in 999, the top of the range; unticking clears the field with a minimum of
         * 0.
         */
        protected void actionOnlyNrWeeksSelected() {
            if (cbOnlyNrWeeks.isSelected()) {
                txtNrWeeks.setEnabled(true);
                txtNrWeeks.setIntValue(999);
                txtNrWeeks.setNotNull(true);
                txtNrWeeks.setMinMaxValues(1, 999);
            }
            else {
                txtNrWeeks.setEnabled(false);
                txtNrWeeks.setMinMaxValues(0, 999);
                txtNrWeeks.clearField();
                txtNrWeeks.setNotNull(false);
            }
        }

        protected void actionOnlyNrWashesSelected() {
            if (cbOnlyNrWashes.isSelected()) {
                txtNrWashes.setEnabled(true);
                txtNrWashes.setIntValue(999);
                txtNrWashes.setNotNull(true);
                txtNrWashes.setMinMaxValues(1, 999);
            }
            else {
                txtNrWashes.setEnabled(false);
                txtNrWashes.setMinMaxValues(0, 999);
                txtNrWashes.clearField();
                txtNrWashes.setNotNull(false);
            }
        }

        /**
         * Ticking fills in today's date; unticking clears it.
         */
        protected void actionOnlyIssuedBeforeSelected() {
            if(cbOnlyIssuedBefore.isSelected()) {
                txtIssuedBeforeDate.setNotNull(true);
                txtIssuedBeforeDate.setDate(new Date(System.currentTimeMillis()));
                txtIssuedBeforeDate.setEnabled(true);
            }
            else {
                txtIssuedBeforeDate.setNotNull(false);
                txtIssuedBeforeDate.setDate(null);
                txtIssuedBeforeDate.setEnabled(false);
            }
        }

        /**
         * Dispatches Same/Other changes to the matching action method. After that, a changed
         * destination product gets its modification groups loaded once, and the destination
         * finishing method ID is tracked. The remaining steps run only when the destination
         * product or finishing method differs from what was last seen; then, for the listed
         * sources, the emblem, modification and season choices are recomputed.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            super.propertyChange(evt);
            // The product group passes the destination product only with Other; the other groups
            // pass empty defaults, which their actions replace with source values where they have
            // a fallback.
            if (evt.getSource() == rbDestProduct)
                actionRBProduct(rbDestProduct.getSelectedValue() != RADIO_BUTTON_SAME ? (Product)cmbDestProduct.getSelectedItem() : null);
            if(evt.getSource() == rbDestSize)
                actionRBSize(null);
            if (evt.getSource() == rbDestFinishingMethod)
                actionRBFinishingMethod(null);
            if (evt.getSource() == rbDestChangesPerWeek)
                actionRBChangesPerWeek(0);
            if (evt.getSource() == rbDestMaxInventory)
                actionRBMaxInventory(0);
            if (evt.getSource() == rbStartEndDate)
                actionRBStartEndDate(null, null);
            if (evt.getSource() == rbDestEmblemTemplate)
                actionRBEmblemTemplate(null);
            if (evt.getSource() == rbDestSeason)
                actionRBSeason(null);
            if (evt.getSource() == rbDestPrice)
                actionRBPrice(null);
            if (evt.getSource() == rbDestModification[0])
                actionRBModification(0);
            if (evt.getSource() == rbDestModification[1])
                actionRBModification(1);
            if (evt.getSource() == rbDestModification[2])
                actionRBModification(2);
            // The groups are stored on the product object, so getModificationGrup can compare them
            // later without another lookup.
            if(evt.getSource() == cmbDestProduct)
                if(prevDestProduct == null || ! prevDestProduct.equals(cmbDestProduct.getSelectedItem())) {
                    prevDestProduct = (Product)cmbDestProduct.getSelectedItem();
                try {
                    if(prevDestProduct != null && prevDestProduct.getAllModificationGroups() == null)
                        prevDestProduct.setAllModificationGroups(ProxyAppServer.getInstance().getProductMgr().
                                getAllModificationGroupsForProduct(prevDestProduct.getID(), true));
                }
                catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
            // Only a non-null destination finishing method updates the tracked ID.
            if(evt.getSource() == cmbDestFinishingMethod)
                if(cmbDestFinishingMethod.getSelectedItem() != null)
                    if (prevDestFMID == -1 || prevDestFMID != ((PersistentObject)cmbDestFinishingMethod.getSelectedItem()).getID())
                        prevDestFMID = ((PersistentObject)cmbDestFinishingMethod.getSelectedItem()).getID();

            // Example: if prevDestProduct equals the selected destination product and prevDestFMID
            // is 7 while method 7 or none is selected, the method returns here; changing either,
            // or prevDestFMID being -1, lets it continue.
            if (!(prevDestProduct == null || ! prevDestProduct.equals(cmbDestProduct.getSelectedItem()) || prevDestFMID == -1 ||
                    cmbDestFinishingMethod.getSelectedItem() != null && prevDestFMID != ((PersistentObject)cmbDestFinishingMethod.getSelectedItem()).getID())){
                return;
            }

            if (evt.getSource() == cmbProduct || evt.getSource() == cmbSize || evt.getSource() == rbDestProduct || evt.getSource() == cmbDestProduct|| 
                    evt.getSource() == rbDestSize|| evt.getSource() == cmbDestSize || evt.getSource() == cmbFinishingMethod ||
                    evt.getSource() == rbDestFinishingMethod ||	evt.getSource() == cmbDestFinishingMethod)
                enableDisableRadioButtons();

            prevDestSizeID = (cmbDestSize.getSelectedItem() != null ? ((PersistentObject)cmbDestSize.getSelectedItem()).getID() : -1);
        }

        /**
         * Derives the emblem, modification and season choices from the source and destination
         * product, size and finishing method. When the destination product is Same, empty or equal
         * to the source, the emblem and all modifications go to Same. Otherwise, with some size
         * and some finishing method known, the emblem goes to Other with the template of the
         * destination entry, and each modification goes to Other only where the two products'
         * groups differ. Season Other is allowed only when the resolved entry has a season type.
         */
        protected void enableDisableRadioButtons() {
            Product product = (Product)cmbProduct.getSelectedItem();
            Product destProduct = (Product)cmbDestProduct.getSelectedItem();
            SizeDefinition size = (SizeDefinition)cmbSize.getSelectedItem();
            SizeDefinition destSize = (SizeDefinition)cmbDestSize.getSelectedItem();
            FinishingMethod finMethod = (FinishingMethod)cmbFinishingMethod.getSelectedItem();
            FinishingMethod destFinMethod = (FinishingMethod)cmbDestFinishingMethod.getSelectedItem();
        if(rbDestProduct.getSelectedValue() == RADIO_BUTTON_SAME || destProduct == null || destProduct.equals(product)) {
            rbDestEmblemTemplate.setSelectedValue(RADIO_BUTTON_SAME);
            actionRBEmblemTemplate(null);
            for (int i = 0; i < 3; i++) {
                rbDestModification[i].setSelectedValue(RADIO_BUTTON_SAME);
                actionRBModification(i);				
            }
        }
        else if(size != null || destSize != null) {
            if(finMethod != null || destFinMethod != null) {
                rbDestEmblemTemplate.setSelectedValue(RADIO_BUTTON_OTHER);
                // Destination values take precedence over source values; the enclosing conditions
                // ensure at least one of each is present.
                long sizeID = destSize == null ? size.getID() : destSize.getID();
                long finMethodID = destFinMethod == null ? finMethod.getID() : destFinMethod.getID();
                try {
                    plpc = ProxyAppServer.getInstance().getScanMgr().
                        getProductListPerCustomer(customer.getID(), destProduct.getID(), sizeID, finMethodID,
                                                  ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
                } catch (Exception e) {
                    plpc = null;
                    ExceptionHandler.handle(e);
                }
                actionRBEmblemTemplate(plpc == null ? null : plpc.getEmblemTemplate());
                for (short i = 0; i < 3; i++) {
                    if (product != null && destProduct != null && ! getModificationGrup(product, destProduct, i)) {
                        rbDestModification[i].setSelectedValue(RADIO_BUTTON_OTHER);
                        actionRBModification(i);
                    }
                    else {
                             rbDestModification[i].setSelectedValue(RADIO_BUTTON_SAME);
                             actionRBModification(i);				
                    }
                }
            }
        }
        // Season needs a product, size and finishing method from either side; if any of the three
        // is missing on both sides, Other is disabled.
        if(product == null && destProduct == null || size == null && destSize == null || finMethod == null && destFinMethod == null) {
            rbDestSeason.setSelectedValue(RADIO_BUTTON_SAME);
            actionRBSeason(null);
            rbDestSeason.getRBButton(RADIO_BUTTON_OTHER).setEnabled(false);
        }
        else {
            // IDs fall back from destination to source as in the emblem branch. The cache test
            // that follows also accepts an entry whose size is the star size, so an all-sizes
            // entry is reused, and returning early skips actionReplaceQuantitySelected.
            long productID = destProduct == null ? product.getID() : destProduct.getID();
            long sizeID = destSize == null ? size.getID() : destSize.getID();
            long finMethodID = destFinMethod == null ? finMethod.getID() : destFinMethod.getID();
            // nothing more to do if the plpc for this customer, product, size and finishing method is already loaded
            if(plpc != null && plpc.getCustomer().getID() == customer.getID() &&
                    plpc.getProduct().getID() == productID && (plpc.getSizeDefinition().getID() == sizeID ||
                            plpc.getSizeDefinition().getID() == sizeStarID) && plpc.getFinishingMethod().getID() == finMethodID)
                return;
            try {
                plpc = ProxyAppServer.getInstance().getScanMgr().
                    getProductListPerCustomer(customer.getID(), productID, sizeID, finMethodID,
                                              ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            // When no entry exists, a bare entry holding the resolved keys is cached, so the cache
            // test returns early on the next call with the same keys.
            if (plpc == null) {
                plpc = new ProductListPerCustomer();
                plpc.setCustomer(customer);
                plpc.setProduct(new Product(productID));
                plpc.setSizeDefinition(new SizeDefinition(sizeID));
                plpc.setFinishingMethod(new FinishingMethod(finMethodID));
            }
            if (plpc != null && plpc.getSeasonType() != null) {
                rbDestSeason.getRBButton(RADIO_BUTTON_OTHER).setEnabled(true);
            }
            else {
                rbDestSeason.setSelectedValue(RADIO_BUTTON_SAME);
                actionRBSeason(null);
                rbDestSeason.getRBButton(RADIO_BUTTON_OTHER).setEnabled(false);
            }
        }
        // The replace order options are re-evaluated last, which also resets them to option 1.
        actionReplaceQuantitySelected(null);
    }

        /**
         * Returns true when slot i holds the same modification group on both products, counting
         * both null as equal; null on only one side counts as different. enableDisableRadioButtons
         * switches a slot to Other when this returns false.
         */
        private boolean getModificationGrup(Product sourceProduct, Product destProduct, short i) {
           if(sourceProduct.getModificationGroup(i) == null && destProduct.getModificationGroup(i) == null)
               return true;
           else if(sourceProduct.getModificationGroup(i) != null &&
                  destProduct.getModificationGroup(i) != null &&
                  sourceProduct.getModificationGroup(i).equals(destProduct.getModificationGroup(i)))
                return true;
            else
                return false;
        }

        /**
         * When product and size are both Same, or Other with the source values, finishing method,
         * changes per week, max inventory and dates are forced to Same and locked; otherwise those
         * groups are unlocked.
         */
        protected void actionEnableDisableFieldsForSameProductAndSize() {
            boolean sameProductAndSize = sameProductSelected() && sameSizeSelected();
            if (sameProductAndSize) {
                rbDestFinishingMethod.setSelectedValue(RADIO_BUTTON_SAME);
                rbDestChangesPerWeek.setSelectedValue(RADIO_BUTTON_SAME);
                rbDestMaxInventory.setSelectedValue(RADIO_BUTTON_SAME);
                rbStartEndDate.setSelectedValue(RADIO_BUTTON_SAME);
            }
            rbDestFinishingMethod.setEnabled(! sameProductAndSize);
            rbDestChangesPerWeek.setEnabled(! sameProductAndSize);
            rbDestMaxInventory.setEnabled(! sameProductAndSize);
            rbStartEndDate.setEnabled(! sameProductAndSize);
        }

        /**
         * Other with the source product's ID also counts as same: source 12 and destination 12
         * return true.
         */
        protected boolean sameProductSelected() {
            return rbDestProduct.getSelectedValue() == RADIO_BUTTON_SAME || 
                cmbDestProduct.getSelectedItem() != null && cmbProduct.getSelectedItem() != null &&
                ((Product)cmbDestProduct.getSelectedItem()).getID() == ((Product)cmbProduct.getSelectedItem()).getID();
        }

        protected boolean sameSizeSelected() {
            return rbDestSize.getSelectedValue() == RADIO_BUTTON_SAME ||
                cmbDestSize.getSelectedItem() != null && cmbSize.getSelectedItem() != null &&
                ((SizeDefinition)cmbDestSize.getSelectedItem()).getID() == ((SizeDefinition)cmbSize.getSelectedItem()).getID();
        }
        
        /**
         * Guard for actionRBProduct, holding the option value and product ID of its last full run.
         */
        private int prevRBDestProd = -1; 
        private long prevDefaultProdId = -1;

        /**
         * Sets up the destination product combo for the chosen option, returning at once when
         * option and product ID equal the last run, since Other reloads the customer's product
         * list. Example: Other with product 12 stores 12, a second call with 12 returns, and Same
         * stores 0. Same clears and locks the combo, re-enables the Same size button, and refills
         * an Other size list from the source product, highlighting a standard length size.
         */
        protected void actionRBProduct(Product defValue) {
            long prodId = rbDestProduct.getSelectedValue() == RADIO_BUTTON_SAME ? 0 : 
                (defValue == null ? 0 : defValue.getID());
            if (!(prevRBDestProd != rbDestProduct.getSelectedValue() || prevDefaultProdId != prodId))
                return;
            
            prevRBDestProd = rbDestProduct.getSelectedValue();
            prevDefaultProdId = prodId;
            if (rbDestProduct.getSelectedValue() == RADIO_BUTTON_SAME) { // same
                cmbDestProduct.setNotNull(false);
                cmbDestProduct.setSelectedItem(null);
                cmbDestProduct.setEnabled(false);
                rbDestSize.getRBButton(RADIO_BUTTON_SAME).setEnabled(true);
                if (rbDestSize.getSelectedValue() == RADIO_BUTTON_OTHER && cmbProduct.getSelectedItem() != null) {
                    cmbDestSize.refreshActive(customer.getID(), ((Product)cmbProduct.getSelectedItem()).getID());
                    // highlight a standard length size
                    if(cmbDestSize.getSelectedItem() != null && ((SizeDefinition)cmbDestSize.getSelectedItem()).isStandardLength())
                        cmbDestSize.getEditor().getEditorComponent().setBackground(ABSStyleProperties.NEW_GREEN_COLOR.brighter());
                }
            } else { // other
                cmbDestProduct.setNotNull(true);
                cmbDestProduct.refreshMerchandiseGarmentsPerCustomerMinimalInfo(customer.getID());
                cmbDestProduct.setSelectedItem(defValue);
                cmbDestProduct.setEnabled(true);
            }
            actionEnableDisableFieldsForSameProductAndSize();
        }

        /**
         * Other fills the destination sizes with the active sizes of the destination product, or
         * of the source product when product is Same, or empties the list, then selects defValue.
         */
        protected void actionRBSize(SizeDefinition defValue) {
            if(rbDestSize.getSelectedValue() == RADIO_BUTTON_SAME) {
                cmbDestSize.setNotNull(false);
                cmbDestSize.setSelectedItem(null);
                cmbDestSize.setEnabled(false);
            }
            else {
                cmbDestSize.setNotNull(true);
                if (cmbDestProduct.getSelectedItem() != null)
                    cmbDestSize.refreshActive(customer.getID(), ((Product)cmbDestProduct.getSelectedItem()).getID());
                else if (rbDestProduct.getSelectedValue() == RADIO_BUTTON_SAME && cmbProduct.getSelectedItem() != null)
                    cmbDestSize.refreshActive(customer.getID(), ((Product)cmbProduct.getSelectedItem()).getID());
                else 
                    cmbDestSize.removeAllItems();
                cmbDestSize.setSelectedItem(defValue);
                cmbDestSize.setEnabled(true);
            }
            actionEnableDisableFieldsForSameProductAndSize();
        }

        /**
         * Checks that the chosen destination product fits the source size, then refreshes the size
         * and finishing method groups for it.
         */
        protected void actionDestProductSelected() {
            if(cmbDestProduct.getSelectedItem() == null) {
                if (cmbDestSize.isEnabled())
                    cmbDestSize.removeAllItems();
            }
            else {
                Product fromProduct = (Product)cmbProduct.getSelectedItem();
                Product product = (Product)cmbDestProduct.getSelectedItem();
                boolean b = isSizeForDestProductDefined();
                // Size is forced to Other and Same is disabled when the products use different
                // size types, or when the source size is not a size of the destination product; in
                // that last case finishing method goes to Other too. && binds before ||.
                if(fromProduct != null && fromProduct.getSizeType().getID() != product.getSizeType().getID() || ! b) {
                    rbDestSize.setSelectedValue(RADIO_BUTTON_OTHER);
                    rbDestSize.getRBButton(RADIO_BUTTON_SAME).setEnabled(false);
                    if (! b)
                        rbDestFinishingMethod.setSelectedValue(RADIO_BUTTON_OTHER);
                }
                else
                    rbDestSize.getRBButton(RADIO_BUTTON_SAME).setEnabled(true);
                actionRBSize(null);
                actionRBFinishingMethod(null);
            }
            actionEnableDisableFieldsForSameProductAndSize();
        }

        /**
         * Tells whether the chosen source size is also a size of the destination product. No
         * source size or no destination product counts as defined; an empty size list or a failed
         * lookup counts as not defined.
         */
        protected boolean isSizeForDestProductDefined() {
            SizeDefinition size = (SizeDefinition)cmbSize.getSelectedItem();
            if (size == null)
                return true;
            Product prod = (Product)cmbDestProduct.getSelectedItem();
                if (prod == null)
                    return true;
                try {
                    ArrayList sizes = ProxyAppServer.getInstance().getProductMgr().getAllSizeDefinitionsForProduct(prod.getID());
                    boolean found = false;
                    if (sizes != null && sizes.size() > 0) {
                        Iterator it = sizes.iterator();
                        SizeDefinition sz = null;
                        while (it.hasNext() && ! found) {
                            sz = (SizeDefinition)it.next();
                            if(sz.getID() == size.getID())
                                found = true;
                        }
                        if (found)
                            return true;
                        else
                            return false;
                    }
                    else
                        return false;
                }
                catch (Exception e) {
                    ExceptionHandler.handleWithLogOnly(e, res.getString("product_size"));
                }
                return false;
        }
          
        /**
         * Other fills the list from the destination product or, with product Same, the source one,
         * and resets prevDestFMID so propertyChange treats the finishing method as not yet seen.
         */
        protected void actionRBFinishingMethod(FinishingMethod defValue) {
            if(rbDestFinishingMethod.getSelectedValue() == RADIO_BUTTON_SAME) {
                cmbDestFinishingMethod.setNotNull(false);
                cmbDestFinishingMethod.setSelectedNullItem();
                cmbDestFinishingMethod.setEnabled(false);
            }
            else {
                cmbDestFinishingMethod.setNotNull(true);
                if (cmbDestProduct.getSelectedItem() != null)
                    cmbDestFinishingMethod.refresh(customer.getID(), ((Product)cmbDestProduct.getSelectedItem()).getID());
                else if (rbDestProduct.getSelectedValue() == RADIO_BUTTON_SAME && cmbProduct.getSelectedItem() != null)
                    cmbDestFinishingMethod.refresh(customer.getID(), ((Product)cmbProduct.getSelectedItem()).getID());
                else 
                    cmbDestFinishingMethod.removeAllItems();
                
                
                cmbDestFinishingMethod.setSelectedItem(defValue);
                cmbDestFinishingMethod.setEnabled(true);
                prevDestFMID = -1;
            }
        }

        /**
         * defValue 0 falls back to the source changes filter, and then to 1: with the filter
         * holding 3 the field shows 3, and with it at 0 it shows 1.
         */
        protected void actionRBChangesPerWeek(int defValue) {
            if(defValue == 0)
                defValue = sfNrChanges.getIntValue();
          if(defValue == 0)
                defValue = 1;
            if(rbDestChangesPerWeek.getSelectedValue() == RADIO_BUTTON_SAME) {
                sfDestChangesPerWeek.setNotNull(false);
                sfDestChangesPerWeek.setMinMaxValues(0, 999);
                sfDestChangesPerWeek.clearField();
                sfDestChangesPerWeek.setEnabled(false);
            }
            else {
                sfDestChangesPerWeek.setNotNull(true);
                sfDestChangesPerWeek.setMinMaxValues(1, 999);
                sfDestChangesPerWeek.setIntValue(defValue);
                sfDestChangesPerWeek.setEnabled(true);
            }
        }

        /**
         * Same clears and locks the field and turns replace-only-quantity off. Other fills
         * defValue with the same fallback as changes per week, then decides replace-only-quantity
         * as the change listener in initialize does, needing the wearer's line and a lower maximum
         * when a wearer is chosen.
         */
        protected void actionRBMaxInventory(int defValue) {
            if(defValue == 0)
                defValue = sfMaxInventory.getIntValue();
            if(defValue == 0)
                defValue = 1;
            if(rbDestMaxInventory.getSelectedValue() == RADIO_BUTTON_SAME) {
                sfDestMaxInventory.setNotNull(false);
                sfDestMaxInventory.setMinMaxValues(0, 999);
                sfDestMaxInventory.clearField();
                sfDestMaxInventory.setEnabled(false);
                cbReplaceQuantity.setEnabled(false);
                cbReplaceQuantity.setSelected(false);
            }
            else {
                sfDestMaxInventory.setNotNull(true);
                sfDestMaxInventory.setMinMaxValues(1, 999);
                sfDestMaxInventory.setIntValue(defValue);
                sfDestMaxInventory.setEnabled(true);
                if (! cbOnlyWearer.isSelected())
                    cbReplaceQuantity.setEnabled(rbDestProduct.getSelectedValue() == RADIO_BUTTON_OTHER && rbDestSize.getSelectedValue() == RADIO_BUTTON_OTHER && 
                            rbDestFinishingMethod.getSelectedValue() == RADIO_BUTTON_OTHER || rbDestMaxInventory.getSelectedValue() == RADIO_BUTTON_OTHER);
                else {
                    WearerInventory wi = null;
                    Product product = (Product)cmbProduct.getSelectedItem();
                    SizeDefinition size = (SizeDefinition)cmbSize.getSelectedItem();
                    if (product != null && wempID > 0) {
                        if (size == null)
                            size = selectSizeForProductWI(wempID, product);
                        if(size != null)
                            try {
                                wi = ProxyAppServer.getInstance().getGarmentMgr().getWearerInventory(wempID, product.getID(), size.getID());
                            } catch (Exception e) {
                                ExceptionHandler.handle(e);
                            }
                    }
                    cbReplaceQuantity.setEnabled(rbDestMaxInventory.getSelectedValue() == RADIO_BUTTON_OTHER && wi != null && 
                            sfDestMaxInventory.getIntValue() < wi.getMaxInventory());
                }
            }
            actionReplaceQuantitySelected(null);
        }

        /**
         * Other makes both dates mandatory, fills them with the given values and marks the end
         * field as an end date.
         */
        protected void actionRBStartEndDate(Date startDate, Date endDate) {
            if (rbStartEndDate.getSelectedValue() == RADIO_BUTTON_SAME) {
                txtDestStartDate.setNotNull(false);
                txtDestStartDate.setDate(null);
                txtDestStartDate.setEnabled(false);
                txtDestEndDate.setNotNull(false);
                txtDestEndDate.setDate(null);
                txtDestEndDate.setEnabled(false);
            }
            else {
                txtDestStartDate.setNotNull(true);
                txtDestStartDate.setDate(startDate);
                txtDestStartDate.setEnabled(true);
                txtDestEndDate.setEndDateField();
                txtDestEndDate.setNotNull(true);
                txtDestEndDate.setDate(endDate);
                txtDestEndDate.setEnabled(true);
            }
        }
        // the emblem templates are only reloaded when the customer changes
        private long prevCustIdForEmblems = -1;
        /**
         * Other reloads the customer's emblem templates only when the customer changed since the
         * last load, then selects defValue.
         */
        protected void actionRBEmblemTemplate(EmblemTemplate defValue) {
            if(rbDestEmblemTemplate.getSelectedValue() == RADIO_BUTTON_SAME) {
                cmbDestEmblemTemplate.setSelectedItem(null);
                cmbDestEmblemTemplate.setEnabled(false);
            }
            else {
                if (customer != null && prevCustIdForEmblems != customer.getID()) {
                    cmbDestEmblemTemplate.refresh(customer.getID());
                    prevCustIdForEmblems = customer.getID();
                }
                cmbDestEmblemTemplate.setSelectedItem(defValue);
                cmbDestEmblemTemplate.setEnabled(true);
            }
        }
    
        /**
         * Seasons depend on product, size and finishing method, each taken from the destination
         * combo or else the source one; if any is missing the list is emptied.
         */
        protected void actionRBSeason(Season defValue) {
            if (rbDestSeason.getSelectedValue() == RADIO_BUTTON_SAME) {
            cmbDestSeason.setSelectedItem(null);
            cmbDestSeason.setEnabled(false);
        }
        else {
            Product product = (Product)cmbDestProduct.getSelectedItem();
            if (product == null)
                product = (Product)cmbProduct.getSelectedItem();
            SizeDefinition size = (SizeDefinition)cmbDestSize.getSelectedItem();
            if (size == null)
                size = (SizeDefinition)cmbSize.getSelectedItem();
            FinishingMethod fin = (FinishingMethod)cmbDestFinishingMethod.getSelectedItem();
            if (fin == null)
                fin = (FinishingMethod)cmbFinishingMethod.getSelectedItem();
            if (product != null && size != null && fin != null)
                cmbDestSeason.refresh(customer.getID(), product.getID(), size.getID(), fin.getID());
            else
                cmbDestSeason.removeAllItems();
            cmbDestSeason.setSelectedItem(defValue);
            cmbDestSeason.setEnabled(true);
            }
        }

        /**
         * Same cancels an open price dialog before the price is cleared and the field disabled.
         */
        protected void actionRBPrice(WearerInvPrice defValue) {
            if(rbDestPrice.getSelectedValue() == RADIO_BUTTON_SAME) {
                if (txtDestPrice.dialog != null)
                    txtDestPrice.dialog.actionCancel();
                txtDestPrice.setEnabled(false);
                txtDestPrice.setPersistentObject(null);
            }
            else {
                txtDestPrice.setEnabled(true);
                txtDestPrice.setPersistentObject(defValue);
            }
        }
    
        /**
         * Returns false when two rules clash: same product, and for size, wearer and wearer
         * employment, each missing on one side or equal. Example: both for product 5, one without
         * size and one with size 7, neither with a wearer, clash; rules for products 5 and 6 never
         * clash.
         */
        public boolean checkUnique(Object po1, Object po2) {
            ReplacementRenewal obj1 = (ReplacementRenewal)po1;
            ReplacementRenewal obj2 = (ReplacementRenewal)po2;
            if(obj1.getProduct().getID() != obj2.getProduct().getID())
                return true;
            if(obj1.getProduct().getID() == obj2.getProduct().getID() && 
                    (obj1.getSize() == null || obj2.getSize() == null || obj1.getSize().getID() == obj2.getSize().getID()) && 
                    (obj1.getWearer() == null || obj2.getWearer() == null || obj1.getWearer().getID() == obj2.getWearer().getID()) && 
                    (obj1.getWearerEmployment() == null || obj2.getWearerEmployment() == null || 
                            obj1.getWearerEmployment().getID() == obj2.getWearerEmployment().getID()))
                return false;
            else
                return true;
        }

        /**
         * Public entry point that runs the same checks as validateObject.
         */
        public boolean validateSelections() {
            return validateObject();
        }

        /**
         * Runs the base checks, then rejects a rule that clashes with another row of the parent
         * table (outside fromWearer mode), a destination product, size and finishing method that
         * the customer's list or the product's sizes do not support, or an employment number the
         * wearer does not have. A destination size for all source sizes asks for confirmation.
         * Each rejection shows an error dialog; server errors in the product checks are reported
         * without rejecting.
         */
        @Override
        protected boolean validateObject() {
            boolean ret = super.validateObject();
            if (!ret)
                return false;

            ReplacementRenewal currentObj = (ReplacementRenewal)getCurrentObject();
            if (!fromWearer) {
                ArrayList all = ((JDataEntryDialog)getParentDataEntryForm()).getTableModel().getDataArray();
                // In modes 1 and 4 the excluded ID is 0, so every row is compared; otherwise the
                // row with the object's own ID is skipped.
                long excludeID = getMode() == 1 || getMode() == 4 ? 0 : currentObj.getID();
                if (all != null && all.size() > 0) {
                    Iterator it = all.iterator();
                    while (it.hasNext()) {
                        PersistentObject obj = (PersistentObject)it.next(); 
                        if(obj.getID() != excludeID && !checkUnique(currentObj, obj)) {
                            JOptionPane.showMessageDialog(this, res.getString("There_is_another"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                    }
                }
            }
            // Destination product without destination size: the source size is checked against the
            // destination product, with -1 passed for the finishing method.
            if (currentObj.getProduct() != null && currentObj.getSize() != null && currentObj.getDestProduct() != null 
                    && currentObj.getDestProduct().getID() != currentObj.getProduct().getID() && currentObj.getDestSize() == null) {
                try {
                    ProductListPerCustomer plpc = ProxyAppServer.getInstance().getContractMgr().getProductListPerCustomerForReplacementRenewal(customer.getID(), currentObj.getDestProduct().getID(), currentObj.getSize().getID(), 
                            -1L, ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
                    if(plpc == null) {
                        JOptionPane.showMessageDialog(this, res.getString("There_is_no_valid") + " " + currentObj.getDestProduct().getCode() + "/" + currentObj.getSize().getCode() + " !", res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    if(! ProxyAppServer.getInstance().getProductMgr().existsProductSize(currentObj.getDestProduct().getID(), currentObj.getSize().getID())) {
                        JOptionPane.showMessageDialog(this, res.getString("no_valid_prodsize") + " " + currentObj.getDestProduct().getCode() + "/" + currentObj.getSize().getCode() + " !", res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
            // Destination size without destination finishing method: the source finishing method
            // is checked with the destination product and size.
            if (currentObj.getProduct() != null && currentObj.getSize() != null && currentObj.getFinishingMethod() != null
                    && currentObj.getDestProduct() != null 
                    && currentObj.getDestProduct().getID() != currentObj.getProduct().getID() && currentObj.getDestSize() != null && currentObj.getDestFinishingMethod() == null) {
                try {
                    ProductListPerCustomer plpc = ProxyAppServer.getInstance().getContractMgr().getProductListPerCustomerForReplacementRenewal(customer.getID(), currentObj.getDestProduct().getID(), currentObj.getDestSize().getID(), 
                            currentObj.getFinishingMethod().getID(), ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
                    if(plpc == null) {
                        JOptionPane.showMessageDialog(this, res.getString("There_is_no_valid1") + " " + currentObj.getDestProduct().getCode() + "/" + currentObj.getDestSize().getCode() + "/" + currentObj.getFinishingMethod().getCode() + " !", res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    if(! ProxyAppServer.getInstance().getProductMgr().existsProductSize(currentObj.getDestProduct().getID(), currentObj.getDestSize().getID())) {
                        JOptionPane.showMessageDialog(this, res.getString("no_valid_prodsize") + " " + currentObj.getDestProduct().getCode() + "/" + currentObj.getDestSize().getCode() + " !", res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
            // All three destination values are given, so they are checked as one combination.
            if (currentObj.getProduct() != null && currentObj.getSize() != null && currentObj.getFinishingMethod() != null
                    && currentObj.getDestProduct() != null 
                    && currentObj.getDestProduct().getID() != currentObj.getProduct().getID() && currentObj.getDestSize() != null && currentObj.getDestFinishingMethod() != null) {
                try {
                    ProductListPerCustomer plpc = ProxyAppServer.getInstance().getContractMgr().getProductListPerCustomerForReplacementRenewal(customer.getID(), currentObj.getDestProduct().getID(), currentObj.getDestSize().getID(), 
                            currentObj.getDestFinishingMethod().getID(), ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
                    if(plpc == null) {
                        JOptionPane.showMessageDialog(this, res.getString("There_is_no_valid1") + " " + currentObj.getDestProduct().getCode() + "/" + currentObj.getDestSize().getCode() + "/" + currentObj.getDestFinishingMethod().getCode() + " !", res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    if(! ProxyAppServer.getInstance().getProductMgr().existsProductSize(currentObj.getDestProduct().getID(), currentObj.getDestSize().getID())) {
                        JOptionPane.showMessageDialog(this, res.getString("no_valid_prodsize") + " " + currentObj.getDestProduct().getCode() + "/" + currentObj.getDestSize().getCode() + " !", res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
            if (currentObj.getWearer() != null && currentObj.getEmploymentNr() > 0) {
                try {
                    // fails when the wearer has no employment with this sequence number
                    ProxyAppServer.getInstance().getHelperMgr().getIDByCode("WEAREREMPLOYMENT","WEAREREMPLOYMENT_ID","WEARER_ID", 
                                                                      Long.valueOf(currentObj.getWearer().getID()), 
                                                                      "SEQUENCENUMBER", Integer.valueOf(currentObj.getEmploymentNr()));
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(this, res.getString("There_is_no_wearer") + " " + currentObj.getEmploymentNr() + " " + 
                            res.getString("for_wearer") + " " + currentObj.getWearer().getWearerNumber() + " !", res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            // No source size but a destination size means every size of the product is converted;
            // YES_OPTION equals OK_OPTION in JOptionPane, so only Yes continues, and No or Cancel
            // stop the save.
            if (currentObj.getProduct() != null && currentObj.getSize() == null && currentObj.getDestProduct() != null 
                    && currentObj.getDestProduct().getID() != currentObj.getProduct().getID() && currentObj.getDestSize() != null) {
                int op = JOptionPane.showConfirmDialog(this, res.getString("msgConvertAllSizes"), res.getString("Warning"), 
                        JOptionPane.YES_NO_CANCEL_OPTION);
                if(op != JOptionPane.OK_OPTION)
                    return false;
            }
            return true;
        }

        /**
         * One more than the number of rows in the parent table: with 3 rows it returns 4, and
         * without a data array it returns 1.
         */
        protected long getNextID() {
            ArrayList all = ((JDataEntryDialog)getParentDataEntryForm()).getTableModel().getDataArray();
            if (all == null)
                return 1;
            return all.size() + 1;
        }

        /**
         * Copies the chosen wearer employment into the filters: its inventory lines are loaded
         * unless fromWearer is set, and the employment number, department, function and start date
         * are filled in, with the modification groups made selectable. With a product chosen, size
         * and finishing method are taken from the wearer's line and replace-only-quantity is
         * re-evaluated. Clearing the wearer resets those filters and returns the modifications to
         * Same, disabled.
         */
        protected void actionWearerSelected() {
            WearerEmployment we = (WearerEmployment)srfWearer.getPersistentObject();
            if(we != null) {
                // Remembered for the inventory lookups made later by the listeners.
                wempID = we.getID();
                if (! fromWearer)
                    try {
                        // load the wearer inventories
                        we = (WearerEmployment)ProxyAppServer.getInstance().getGarmentMgr().getWearerEmployment(we.getID());
                        ((WearerEmployment)srfWearer.getPersistentObject()).setWearerInventories(we.getWearerInventories());
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                cbOnlyEmployment.setSelected(true);
                txtEmploymentNr.setIntValue(we.getSequenceNumber());
                cbOnlyDepartment.setSelected(true);
                cmbDepartment.setSelectedItem(we.getDistributionPoint().getDepartment());
                if(we.getWearerFunction() != null) {
                    cbOnlyFunction.setSelected(true);
                    cmbWearerFunction.setSelectedItem(we.getWearerFunction());
                }
                else {
                    cbOnlyFunction.setSelected(false);
                    cmbWearerFunction.setSelectedItem(null);
                }
                actionOnlyFunctionSelected();
                cbOnlyStartedBefore.setSelected(true);
                txtStartedBeforeDate.setDate(we.getWearer().getDateActive());
                actionOnlyStartedBeforeSelected(false);

                for (int i = 0; i < 3; i++)
                    rbDestModification[i].setEnabled(true);

                WearerInventory wi = null;
                Product product = (Product)cmbProduct.getSelectedItem();
                SizeDefinition size = (SizeDefinition)cmbSize.getSelectedItem();
                FinishingMethod fm = (FinishingMethod)cmbFinishingMethod.getSelectedItem();
                if (product != null && wempID > 0) {
                        // These replace any size and finishing method chosen before with the
                        // wearer's values, but only while destination product is Same.
                        size = selectSizeForProductWI(wempID, product);
                        fm = selectFinishingMethodForProductWI(wempID, product);
                    if(size != null)
                        try {
                            wi = ProxyAppServer.getInstance().getGarmentMgr().getWearerInventory(wempID, product.getID(), size.getID());
                        } catch (Exception e) {
                            ExceptionHandler.handle(e);
                        }
                }
                cbReplaceQuantity.setEnabled(rbDestMaxInventory.getSelectedValue() == RADIO_BUTTON_OTHER &&	wi != null && 
                        sfDestMaxInventory.getIntValue() < wi.getMaxInventory());
            }
            else {
                cbOnlyEmployment.setSelected(false);
                txtEmploymentNr.setIntValue(0);
                cbOnlyDepartment.setSelected(false);
                cmbDepartment.setSelectedItem(null);
                cbOnlyFunction.setSelected(false);
                cmbWearerFunction.setSelectedItem(null);
                cbOnlyStartedBefore.setSelected(false);
                txtStartedBeforeDate.setDate(null);         
                for (int i = 0; i < 3; i++) {
                    rbDestModification[i].setEnabled(false);
                    rbDestModification[i].setSelectedValue(RADIO_BUTTON_SAME);
                    actionRBModification(i);				
                }
            }
        }
    
        /**
         * Other reloads modification group i + 1 from the destination product, or from the source
         * product when product is Same, or empties the list, then reselects the previous item so a
         * reload keeps the choice.
         */
        protected void actionRBModification(int i) {
            if (rbDestModification[i].getSelectedValue() == RADIO_BUTTON_SAME) {
                cmbModification[i].setSelectedItem(null);
                cmbModification[i].setEnabled(false);
            }
            else {
                Object prevObj = cmbModification[i].getSelectedItem();
                if (cmbDestProduct.getSelectedItem() != null)
                    cmbModification[i].refreshFromProduct(((Product)cmbDestProduct.getSelectedItem()).getID(), i + 1);
                else if (rbDestProduct.getSelectedValue() == RADIO_BUTTON_SAME && cmbProduct.getSelectedItem() != null)
                    cmbModification[i].refreshFromProduct(((Product)cmbProduct.getSelectedItem()).getID(), i + 1);
                else
                    cmbModification[i].removeAllItems();
                cmbModification[i].setEnabled(true);
                cmbModification[i].setSelectedItem(prevObj);
            }
        }
    
        /**
         * Radio button model with the options for which items to replace.
         **/
         private class ReplaceItemsRBBtn extends ABSRBBtnGroupModel {
             /**
              * Five options valued 1 to 5; jbInit places the buttons in this order and
              * mapScreenToObject stores the selected value as the replace option.
              */
             ReplaceItemsRBBtn() {
                 optionValues = new int [5];
                 optionText = new String [5];
                 optionValues[0] = 1;
                 optionText[0] = res.getString("replace_first_scanned");
                 optionValues[1] = 2;
                 optionText[1] = res.getString("replace_oldest");
                 optionValues[2] = 3;
                 optionText[2] = res.getString("replace_newest");
                 optionValues[3] = 4;
                 optionText[3] = res.getString("replace_most_washed");
                 optionValues[4] = 5;
                 optionText[4] = res.getString("replace_least_washed");
            }
         }

        /**
         * Resets the replace order to option 1. With replace-only-quantity ticked, it loads the
         * source product list entry; if that entry is not isCodeUniquely the options are disabled,
         * otherwise they are enabled and rr's stored option is selected when rr is given. When a
         * source combo is empty the previous plpcInitial is reused. Unticked, the options are
         * disabled.
         */
        protected void actionReplaceQuantitySelected(ReplacementRenewal rr) {
        rbReplaceItems.setSelectedValue(1);
        if (cbReplaceQuantity.isSelected()) {
            try {
                if (cmbProduct.getSelectedItem() != null && cmbSize.getSelectedItem() != null && cmbFinishingMethod.getSelectedItem() != null) {
                    plpcInitial = ProxyAppServer.getInstance().getScanMgr().
                        getProductListPerCustomer(customer.getID(), ((Product)cmbProduct.getSelectedItem()).getID(),
                                                  ((SizeDefinition)cmbSize.getSelectedItem()).getID(),
                                                  ((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID(), ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
                }
            }
            catch (Exception e) {
                plpcInitial = null;
                ExceptionHandler.handle(e);
            }
            if (plpcInitial != null && ! plpcInitial.isCodeUniquely())
                rbReplaceItems.setEnabled(false);
            else {
                rbReplaceItems.setEnabled(true);
                if (rr != null)
                    rbReplaceItems.setSelectedValue(rr.getReplaceOption());
            }
        }
        else
            rbReplaceItems.setEnabled(false);
    }

    /**
     * Only with destination product Same: loads the size of the wearer's line for the product,
     * selects it, ticks the size filter when one is found and applies that state; otherwise
     * returns null and leaves the filter unchanged.
     */
    protected SizeDefinition selectSizeForProductWI(long wempID, Product product) {
        SizeDefinition size = null;
        if (rbDestProduct.getSelectedValue() == RADIO_BUTTON_SAME) {
            try {
                size = ProxyAppServer.getInstance().getGarmentMgr().getSizeFromWI(wempID, product.getID());
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            cmbSize.setSelectedItem(size);
            cbOnlySize.setSelected(size != null);
            actionOnlySizeSelected();
        }
        return size;
    }
    
    /**
     * Finishing method counterpart of selectSizeForProductWI, with the same Same-only rule and the
     * same filter handling.
     */
    protected FinishingMethod selectFinishingMethodForProductWI(long wempID, Product product) {
        FinishingMethod fm = null;
        if (rbDestProduct.getSelectedValue() == RADIO_BUTTON_SAME) {
            try {
                fm = ProxyAppServer.getInstance().getGarmentMgr().getFinishingMethodFromWI(wempID, product.getID());
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            cmbFinishingMethod.setSelectedItem(fm);
            cbOnlyFinishingMethod.setSelected(fm != null);
            actionOnlyFinishingMethodSelected();
        }
        return fm;
    }

    /**
     * A standard length destination size gets a lighter green background, and the
     * same-product-and-size locking is then re-evaluated.
     */
    protected void actionDestSizeSelected() {
        SizeDefinition size = (SizeDefinition)cmbDestSize.getSelectedItem();
        if(size != null && size.isStandardLength())
            cmbDestSize.getEditor().getEditorComponent().setBackground(ABSStyleProperties.NEW_GREEN_COLOR.brighter());
        actionEnableDisableFieldsForSameProductAndSize();
    }

    /**
     * Separate bundle for the static check below, which cannot reach the instance field res.
     */
    private static final ABSResourceBundle res2 = ABSResourceBundle.getBundle("ReplacementRenewal_Res");
    
    /**
     * Decides whether a newly picked source product may be used. With no product conversion it is
     * allowed. If the conversion's destination is itself converted, an error is shown and the
     * product is refused; otherwise a confirmation names the destination and the conversion start
     * date, and only Yes allows it. A failing server call is logged and the product is allowed.
     */
    static boolean checkProductConversionReplacementRenewal(long customerID, long productID) {
        ProductConversion pcDest = null;
        String showMsg = null;
        try {
            pcDest = ProxyAppServer.getInstance().getGarmentMgr().getProductConversionForMoveWearer(customerID, productID, 2, true);
            if (pcDest == null)
                return true;
            
            ProductConversion pcDestDest = ProxyAppServer.getInstance().getGarmentMgr().getProductConversionForMoveWearer(customerID, pcDest.getDestinationProduct().getID(), 2, true);
            if (pcDestDest != null) { // the destination product is itself being phased out, so abort
                showMsg = res2.getString("msgProductReplaceWithBeingPhaseOut01") + " " +
                pcDest.getDestinationProduct().getCode() + res2.getString("msgProductReplaceWithBeingPhaseOut02");
                JOptionPane.showMessageDialog(null, showMsg, res2.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false; 
            }
            
            showMsg = res2.getString("msgProductReplaceWithScheduledPhaseOut01") + " " + pcDest.getDestinationProduct().getCode() + " " + 
            res2.getString("msgProductReplaceWithScheduledPhaseOut02") + " " + 
            ABSUtil.getABSDateFormatted(Locale.getDefault(), pcDest.getStartDate()) + " " + 
            res2.getString("msgProductReplaceWithScheduledPhaseOut03");
            int optSel = JOptionPane.showConfirmDialog(null, showMsg, res2.getString("Warning"), JOptionPane.YES_NO_OPTION);
            if (optSel == JOptionPane.YES_OPTION) {
                return true;
            }
            else {
                return false;                    
            }
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionHandler.handleWithLogOnly(e, "Method checkProductConversionReplacementRenewal() calling error.");
            return true;
        }
    }
}
