/*
 * Swing form for editing one standard inventory entry of a wearer function: product, emblem
 * template, finishing method, season, maximum quantity put in use, changes per week, garment
 * dispenser credit and default wearer price. mapObjectToScreen fills the widgets from the entry
 * and its parent function, mapScreenToObject copies them back, and load, create and store move the
 * entry to and from the garment manager on the application server. Server settings read in the
 * constructor and in initialize decide which fields show, which are required, and whether the
 * put-in-use quantity and changes per week drive each other through their change listeners.
 * Selecting a product reloads finishing methods, and selecting a finishing method reloads seasons,
 * so the combos are filled in that order. Price edits in mode 2 are pushed into the parent
 * dialog's table and may open a dialog for updating wearer prices.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractEmbTemp;
import obvatia.bl.contract.ContractStdInventory;
import obvatia.bl.contract.ContractWearerFunction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Season;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.forms.customer.SeasonComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The parent object must be a WearerFunction; the mapping, store and price steps all cast it to
 * that type.
 */
public class JStandardInventory extends JABSPresentationObject 
{
    //resource bundle for this class
    ABSResourceBundle res;
    private long prevProductID=-1;
    
    /**
     * Work order form created by store after the maximum was raised for existing wearers; replaced
     * on each such store and cancelled by canCloseChildDialogs.
     */
    GenerateWorkOrderForm dialogGenerateWorkOrder;
    
    //text field which display the current customer
    protected JLabel lblCustomer;
    protected JABSRedisplayField txtCustomer;

    //text field which displays the current wearer function
    private JLabel lblFunction;
    private JABSRedisplayField txtFunction;
    //combo-box for selecting the product 
    private JLabel lblProduct;
    protected ProductComboBox cmbProduct;
    //combo-box containing the existing emblem templates
    private JLabel lblEmblemTemplate;
    private EmblemTemplateComboBox cmbEmblemTemplate;

    //combo-box containing the existing seasons
    protected JABSLabel lblSeason;
    protected SeasonComboBox cmbSeason;
    protected ButtonGroup rgSeasonDefault;
    protected JABSRadioButton rbSeasonDefault;
    protected JABSRadioButton rbSeasonFixed;
    private ButtonGroup rgFMDefault;
    protected JABSRadioButton rbFMDefault;
    protected JABSRadioButton rbFMFixed;

    //combo-box containing the existing finishing methods
    private JABSLabel lblFinishingMethod;
    protected FinishingMethodComboBox cmbFinishingMethod;

    //field in which the quantity is filled
    private JLabel lblPutInUse;
    private JABSSpinField sfPutInUse;



    //field in which the possible number of changes per week is filled (estimation)
    private JLabel lblChangesPerWeek;
    private JABSSpinField spChangesPerWeek;
    protected JLabel lblDefaultPrice;
    /**
     * Price field holding both the actual default wearer inventory price and the full dated price
     * list; mapScreenToObject copies both into the entry.
     */
    protected JABSPriceField txtDefaultPrice;
    private JLabel lblGDCredit;
    private JABSSpinField sfGDCredit;
    /**
     * Setting WEARERINVENTPRICE; together with the customer's total-price flag being off it makes
     * the price row visible.
     */
    protected boolean wearerInventPriceSetting;
    /**
     * Setting WEARERINVPRICEFROMPLPC; the price field is editable when this value equals the
     * customer's allow-wearer-total-price flag, or when the rent specification is 6.
     */
    protected boolean wearerInvPriceFromPLPC=false;
    
    //current customer
    protected Customer customer;
    
    /**
     * Put-in-use value as loaded from the server; store compares the edited value to it to detect
     * a changed maximum.
     */
    int prevMaxInventory;
    /**
     * Setting ALLOWFREEINVENTORY, passed on to the work order form.
     */
    boolean allowFreeInventorySetting;
        
    /**
     * Entry last shown by mapObjectToScreen; productSelected and the price dialog work on it.
     */
    protected StandardInventory standardInventory;
    /**
     * Values from ALLOWSEASONWEARERFUNCTION and ALLOWFMWEARERFUNCTION: 0 hides the combo and its
     * radios, 1 makes it optional with a warning when empty, 2 makes it required and preselects
     * the fixed radio.
     */
    protected int allowSeasonWearerFunction,  allowFMWearerFunction;
    /**
     * Setting CHANGESWEEKRELATEDTOMAX: 1 derives each of the two spin fields from the other by
     * formula, 2 copies the value across, 3 leaves them unlinked.
     */
    int settingChangesWeekRelatedToMax;
    /**
     * True when the setting has a fixed value rather than being used as a default; in add mode
     * with setting 1 or 2 it locks the changes-per-week field.
     */
    boolean isSettingChangesWeekRelatedToMaxFixed;
    /**
     * Cleared while maxInventoryChanged writes changes per week, so that write is not turned back
     * into a new maximum by the changes-per-week listener.
     */
    private boolean recalculateMaxInventory = true;
    protected ABSGridBagPanel gridBagPanel;
    /**
     * Dialog offered after a price edit; at most one is kept open and actionDestroy disposes it.
     */
    UpdateWearerPricesDialog updateWearerPricesDialog;
    /**
     * Each setting is read in its own try so one failing read does not stop the others; a failed
     * read leaves the field at its Java default, false or 0.
     */
    public JStandardInventory () {
        super();
        setCurrentObject(new StandardInventory());
        try 
        {
          wearerInventPriceSetting = ProxyAppServer.getInstance().getBooleanSettingValue("WEARERINVENTPRICE");
        }
        catch(Exception ex) {ExceptionHandler.handle(ex);}
        try 
        {
          wearerInvPriceFromPLPC = ProxyAppServer.getInstance().getBooleanSettingValue("WEARERINVPRICEFROMPLPC");
        }
        catch(Exception ex) {ExceptionHandler.handle(ex);}
        try {
            allowFreeInventorySetting = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWFREEINVENTORY");
        }
        catch(Exception ex) {ExceptionHandler.handle(ex);}
        try 
        {
            // If this read fails, the fixed flag on the next line is not read and stays false.
            settingChangesWeekRelatedToMax = ProxyAppServer.getInstance().getIntegerSettingValue("CHANGESWEEKRELATEDTOMAX");
            isSettingChangesWeekRelatedToMaxFixed = !ProxyAppServer.getInstance().isSettingUsedAsDefault("CHANGESWEEKRELATEDTOMAX");
        }
        catch(Exception ex) {ExceptionHandler.handle(ex);}
    }

    /**
     * Fills every widget from the entry; with no parent function only the entry reference is kept.
     * Order matters: customer first, then products, then finishing methods for the selected
     * product, then seasons for product and method, and prices last.
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po)
    {
        standardInventory = (StandardInventory)po;
        WearerFunction wf = (WearerFunction)getParentObject();
        if(wf == null) return;
        try
        {
            // Links the entry to its parent before anything is read from it; a contract function
            // requires the entry to be a ContractStdInventory, otherwise the cast fails into the
            // handler.
            if (wf instanceof ContractWearerFunction)
              ((ContractStdInventory)standardInventory).setContractWearerFunction((ContractWearerFunction)wf);
            else  
                standardInventory.setWearerFunction(wf);
        }
       catch(Exception ex) { ExceptionHandler.handleWithDialog(ex,res.getString("msgCannot_retrieve")); }

        //load current customer and display it
        loadAndDisplayCustomer(standardInventory, wf);
        txtFunction.setText(wf.getCode(),wf.getDescription());

        loadProducts(standardInventory);
        
        loadEmblemTemplates(standardInventory);
        
        // Modes 1 and 6 count as add mode, where a new entry starts with a put-in-use value of 11
        // instead of the stored one.
        boolean addMode = (getMode()==1||getMode()==6);
        sfPutInUse.setIntValue(addMode?11:standardInventory.getPutInUse());
        // Stored changes per week are written after the default maximum, so they replace any value
        // the maximum's listener derived from it.
        spChangesPerWeek.setIntValue(standardInventory.getChangesPerWeek());
        spChangesPerWeek.requestFocus();
        // Add mode with setting 1 or 2 fixed locks the field; outside add mode setting 2 locks it;
        // otherwise it is editable unless the access level is 1. Example: setting 2 on an existing
        // entry disables it, leaving the maximum to drive it.
        if((settingChangesWeekRelatedToMax==1||settingChangesWeekRelatedToMax==2)&&isSettingChangesWeekRelatedToMaxFixed&&addMode)
            spChangesPerWeek.setEnabled(false);
        else
            if(!addMode&&settingChangesWeekRelatedToMax==2)
                spChangesPerWeek.setEnabled(false);
            else
                spChangesPerWeek.setEnabled(getAccessLevel()!=1);
        // The dispenser credit row shows only for customers that use a garment dispenser; in mode
        // 1 the entry's credit is set to 1 first, so the field shows 1.
        if(customer!=null&&customer.isUsesGarmentDispenser())
        {
            lblGDCredit.setVisible(true);
            sfGDCredit.setVisible(true);
            if(getMode()==1)standardInventory.setDispenseCredit(1);
        }else{
            lblGDCredit.setVisible(false);
            sfGDCredit.setVisible(false);
        }
        sfGDCredit.setIntValue(standardInventory.getDispenseCredit());
       loadFinishingMethod(standardInventory);
        // Change mode 0 selects the default radio and 1 the fixed one; both radios stay disabled
        // while the method combo is disabled or has no selection.
        rbFMDefault.setSelected(standardInventory.getFmChangeMode()==0);
        rbFMFixed.setSelected(standardInventory.getFmChangeMode()==1);
        rbFMDefault.setEnabled(cmbFinishingMethod.isEnabled()&&cmbFinishingMethod.getSelectedItem()!=null);
        rbFMFixed.setEnabled(cmbFinishingMethod.isEnabled()&&cmbFinishingMethod.getSelectedItem()!=null);
        // The season list depends on customer, product and finishing method, so it is refreshed
        // only once all three are known; the earlier selection is put back, then replaced by the
        // entry's own season.
        Season previousSeason = (Season)cmbSeason.getSelectedItem();
        if(allowSeasonWearerFunction>0&&cmbProduct.getSelectedItem()!=null&&
                cmbFinishingMethod.getSelectedItem()!=null&&customer!=null)
        {
            cmbSeason.refreshNoSize(customer.getID(),((Product)cmbProduct.getSelectedItem()).getID(),((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID());
            cmbSeason.setSelectedItem(previousSeason);
        }
        cmbSeason.setSelectedItem(standardInventory.getSeason());
        rbSeasonDefault.setSelected(standardInventory.getSeasonChangeMode()==0);
        rbSeasonFixed.setSelected(standardInventory.getSeasonChangeMode()==1);
        rbSeasonDefault.setEnabled(cmbSeason.getSelectedItem()!=null);
        rbSeasonFixed.setEnabled(cmbSeason.getSelectedItem()!=null);
        
        // When the parent is in mode 1 and a price is already typed, the price field is left as it
        // is instead of being reloaded.
        if(getParentPresObj().getMode()==1&&!"".equals(txtDefaultPrice.getText())) return;
        if(customer!=null)
        {
            txtDefaultPrice.setCustomer(customer);
            // Editable for rent specification 6, or when the price-from-list setting equals the
            // customer's total-price flag, and only at access level 0. Example: setting on and
            // flag on gives editable; setting on and flag off gives read-only.
            txtDefaultPrice.setEnabled((customer.getGarmentRentSpecification()==6 ||
                    (!wearerInvPriceFromPLPC && !customer.isAllowWearerTotalPrice()) ||
                    (wearerInvPriceFromPLPC && customer.isAllowWearerTotalPrice()))
                    && getAccessLevel()==0);
            // Outside rent specification 6 the stored prices are shown only when the entry's
            // database flag is 'I'; with 6 they are shown whenever an actual price exists.
            // Otherwise the field refreshes with no stored prices.
            if(customer.getGarmentRentSpecification()!=6)
            {       
               if(standardInventory.getDbFlag()=='I')
                   txtDefaultPrice.refresh(standardInventory.getActualPrice(),standardInventory.getDefaultPrices());
               else txtDefaultPrice.refresh();
                
            }else if(standardInventory.getActualPrice()!=null)txtDefaultPrice.refresh(standardInventory.getActualPrice(),standardInventory.getDefaultPrices());
            else txtDefaultPrice.refresh();
            // The price row is visible only when WEARERINVENTPRICE is on and the customer does not
            // allow a wearer total price; both inner branches show it, and the last else belongs
            // to the outer test and hides it.
            if(wearerInventPriceSetting&&!customer.isAllowWearerTotalPrice())
            if(wearerInvPriceFromPLPC)
            {
                lblDefaultPrice.setVisible(true);
                txtDefaultPrice.setVisible(true);
            }
            else 
            {
                lblDefaultPrice.setVisible(true);
                txtDefaultPrice.setVisible(true);
            }
            else 
            {
            lblDefaultPrice.setVisible(false); 
            txtDefaultPrice.setVisible(false); 
            }
        }
             else txtDefaultPrice.refresh();
    }

    /**
     * Takes the customer from the function; when the function has none, the field keeps the value
     * it had before, which is null on a fresh form.
     */
    private void loadAndDisplayCustomer(StandardInventory standardInventory, WearerFunction wf) {
        if (wf.getCustomer() != null) {
            customer = wf.getCustomer();
           
            txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
        }

    }
    /**
     * Without a customer the entry must be a contract entry, because the product list is taken
     * from its contract; rent specification 6 uses a different refresh with extra arguments. The
     * stored product is selected afterwards.
     */
    private void loadProducts(StandardInventory standardInventory)
    {
    if(customer==null) 
            cmbProduct.refreshMerchandiseGarmentsForContract(((ContractStdInventory)standardInventory).getContractWearerFunction().getContractID());
        else
            if(customer.getGarmentRentSpecification()==6)
               cmbProduct.refreshMerchandiseGarments(customer.getID(),3,true);
            else
               cmbProduct.refreshMerchandiseGarments(customer.getID(), true);
        cmbProduct.setSelectedItem(standardInventory.getProduct());
    }
    
   /**
    * Emblem templates come from the contract or the customer, as products do; contract entries
    * select their contract template and other entries their plain template.
    */
   private void loadEmblemTemplates(StandardInventory standardInventory)
    {
    if(customer==null) 
            cmbEmblemTemplate.refreshForContract(((ContractStdInventory)standardInventory).getContractWearerFunction().getContractID());
        else
              cmbEmblemTemplate.refresh(customer.getID());
        if(standardInventory instanceof ContractStdInventory)
            cmbEmblemTemplate.setSelectedItem(((ContractStdInventory)standardInventory).getContractEmbTemp());
        else cmbEmblemTemplate.setSelectedItem(standardInventory.getEmblemTemplate());
    }

    /**
     * Reloads the method list only when methods are enabled by setting and a product is selected.
     * The stored method is then selected; if the entry has none and the list holds exactly one
     * non-null method, that one is preselected, so a product with a single method gets it without
     * user action.
     */
    protected void loadFinishingMethod(StandardInventory standardInventory)
    {
        if(allowFMWearerFunction>0&&cmbProduct.getSelectedItem()!=null)
        {    
            if(customer==null) 
            cmbFinishingMethod.refreshForContract(((ContractStdInventory)standardInventory).getContractWearerFunction().getContractID(),((Product)cmbProduct.getSelectedItem()).getID());
            else
              cmbFinishingMethod.refresh(customer.getID(),((Product)cmbProduct.getSelectedItem()).getID());
        }
        
        if (standardInventory.getFinishingMethod() != null) {
            cmbFinishingMethod.setSelectedItem(standardInventory.getFinishingMethod());
        } else {

            if (cmbFinishingMethod.getModel().getSize() == 1 && (cmbFinishingMethod.getModel().getElementAt(0) != null)) {
                cmbFinishingMethod.setSelectedItem(cmbFinishingMethod.getModel().getElementAt(0));
            }
        }
    }     
    


    /**
     * Copies the widgets back into the entry; a radio selection maps to change mode 0 for default
     * and 1 for fixed, and changes per week is narrowed to short, which its 1 to 999 range fits.
     */
    @Override
    protected void mapScreenToObject(PersistentObject po)
    {
        StandardInventory standardinventory = (StandardInventory)po;
        standardinventory.setWearerFunction((WearerFunction)getParentObject());
        standardinventory.setProduct((Product)cmbProduct.getSelectedItem());
        if(standardinventory instanceof ContractStdInventory)
        ((ContractStdInventory)standardinventory).setContractEmbTemp((ContractEmbTemp)cmbEmblemTemplate.getSelectedItem());
        else standardinventory.setEmblemTemplate((EmblemTemplate)cmbEmblemTemplate.getSelectedItem());
        standardinventory.setPutInUse(sfPutInUse.getIntValue());
        standardinventory.setChangesPerWeek((short)spChangesPerWeek.getIntValue());
        standardinventory.setDispenseCredit(sfGDCredit.getIntValue());
        standardinventory.setDefaultPrices(txtDefaultPrice.getAllPrices());
        standardinventory.setActualPrice(txtDefaultPrice.getPersistentObject());
        standardinventory.setSeason((Season)cmbSeason.getSelectedItem());
        standardinventory.setFinishingMethod((FinishingMethod)cmbFinishingMethod.getSelectedItem());
        standardinventory.setSeasonChangeMode(rbSeasonDefault.isSelected()?0:1);
        standardinventory.setFmChangeMode(rbFMDefault.isSelected()?0:1);
    }

    /**
     * Loads the entry and remembers its put-in-use value so store can tell whether the maximum
     * changed.
     */
    @Override
    public PersistentObject load(long id) throws Exception
    {
        StandardInventory si =(StandardInventory)ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id,StandardInventory.class);
        prevMaxInventory = si.getPutInUse();
        return si;
            
    }

    /**
     * If the maximum changed and wearer inventories exist for this function and product at the old
     * maximum, the user is asked twice; two yes answers make the server update the entry and those
     * inventories together, otherwise only the entry is updated. Example: old 11, new 15, both yes
     * gives the joint update and, as 15 is above 11, a work order form.
     */
    @Override
    public void store() throws Exception
    {
        StandardInventory si = (StandardInventory)getCurrentObject();
        WearerFunction wf =(WearerFunction)getParentObject();
        boolean updateWearers = false;
        if(si.getPutInUse()!=prevMaxInventory)
        {
            boolean existsInventory = ProxyAppServer.getInstance().getGarmentMgr()
            .existsWearerInventoryForWearerFunction(wf.getID(), si.getProduct().getID(), prevMaxInventory);
            if(existsInventory)
            {
                int ret = JOptionPane.showConfirmDialog(this,res.getString("msgUpdateInventory"),res.getString("Question"),JOptionPane.YES_NO_OPTION);
                if(ret==JOptionPane.YES_OPTION)
                {
                    ret = JOptionPane.showConfirmDialog(this,res.getString("msgUpdateInventory2"),res.getString("Question"),JOptionPane.YES_NO_OPTION);
                    if(ret==JOptionPane.YES_OPTION)
                        updateWearers = true;
                }
            }
        }
        if(updateWearers)
        {
           ProxyAppServer.getInstance().getGarmentMgr().updateStandardInventoryAndWearerInventories(si, prevMaxInventory);
           // Only a raised maximum creates the work order form; an earlier one is disposed first
           // so at most one is kept. A failure here is handled after the joint update has already
           // run.
           if(prevMaxInventory<si.getPutInUse())
            try 
            {
                if (dialogGenerateWorkOrder != null)
                    dialogGenerateWorkOrder.dispose();
                // Wearer carrying only the customer, passed to the form together with the function
                // and product IDs.
                Wearer wearer = new Wearer();
                wearer.setCustomer(wf.getCustomer());
                dialogGenerateWorkOrder = new GenerateWorkOrderForm(getParentPresObj().getParentFrame(), wearer,allowFreeInventorySetting, wf.getID(), si.getProduct().getID());
            } 
            catch (Exception e) {ExceptionHandler.handle(e);}
        }else ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(si);
            
    }

    /**
     * The generic create on the server returns the new ID, which is set on the current object.
     */
    @Override
    public void create() throws Exception
    {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
    }

    @Override
    public void remove() throws Exception
    {
    }
    
    /**
     * Reads the season and method settings, treating a failed read as 0 (hidden), then builds
     * every widget; the settings must be known before the combos' required flags and visibility
     * are set.
     */
    protected void initialize()
    {
        res = ABSResourceBundle.getBundle("WearerFunction_Res");
        try
        {
            allowSeasonWearerFunction = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWSEASONWEARERFUNCTION");
        }
        catch(Exception e)
        {
            ExceptionHandler.handleWithLogOnly(e,"");
            allowSeasonWearerFunction = 0;
        }
        try
        {
            allowFMWearerFunction = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWFMWEARERFUNCTION");
        }
        catch(Exception e)
        {
            ExceptionHandler.handleWithLogOnly(e,"");
            allowFMWearerFunction = 0;
        }
        lblCustomer= new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);    
        lblCustomer.setLabelFor(txtCustomer);
            
        lblFunction= new JLabel();
        lblFunction.setText(res.getString("lblFunction_Text"));
        txtFunction = new JABSRedisplayField();
        txtFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);    
        lblFunction.setLabelFor(txtFunction);  
            
        lblProduct= new JLabel();
        lblProduct.setText(res.getString("lblProduct_Text"));
        cmbProduct = ProductComboBox.createComboBox();
        cmbProduct.setNotNull(true);
        cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // A product change may fill the rent price and always reloads the finishing methods.
        cmbProduct.addItemListener(ev -> productSelected());
        lblProduct.setLabelFor(cmbProduct);

        lblEmblemTemplate= new JLabel();
        lblEmblemTemplate.setText(res.getString("lblEmblemTemplate_Text"));
        cmbEmblemTemplate = EmblemTemplateComboBox.createComboBox();
        cmbEmblemTemplate.setNotNull(false);
        cmbEmblemTemplate.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblEmblemTemplate.setLabelFor(cmbEmblemTemplate);
        
        lblSeason= new JABSLabel();
        lblSeason.setText(res.getString("lblSeason_Text"));
        cmbSeason = SeasonComboBox.createComboBox();
        // The season is required only at setting 2; at setting 1 validateObject warns instead.
        cmbSeason.setNotNull(allowSeasonWearerFunction==2);
        cmbSeason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblSeason.setLabelFor(cmbSeason);
        lblSeason.setVisible(allowSeasonWearerFunction>0);
        cmbSeason.setVisible(allowSeasonWearerFunction>0);
        // A season change presets and enables the season radios.
        cmbSeason.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                seasonSelected();
            }
        });
        
        rbSeasonDefault = new JABSRadioButton(res.getString("lblSeasonDefault"));
        rbSeasonFixed = new JABSRadioButton(res.getString("lblSeasonFixed"));
        rgSeasonDefault = new ButtonGroup();
        rgSeasonDefault.add(rbSeasonDefault);
        rgSeasonDefault.add(rbSeasonFixed);
        
        lblFinishingMethod= new JABSLabel();
        lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
        cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFinishingMethod.setNotNull(allowFMWearerFunction==2);
        cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFinishingMethod.setLabelFor(cmbFinishingMethod);
        cmbFinishingMethod.setVisible(allowFMWearerFunction>0);
        lblFinishingMethod.setVisible(allowFMWearerFunction>0);
        // A method change presets the method radios and reloads the season list.
        cmbFinishingMethod.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                finishingMethodSelected();
            }
        });
        
        rbFMDefault = new JABSRadioButton(res.getString("lblFMDefault"));
        rbFMFixed = new JABSRadioButton(res.getString("lblFMFixed"));
        rgFMDefault = new ButtonGroup();
        rgFMDefault.add(rbFMDefault);
        rgFMDefault.add(rbFMFixed);
        
        lblPutInUse= new JLabel();
        lblPutInUse.setText(res.getString("lblPutInUse_Text"));
        sfPutInUse= new JABSSpinField();
        sfPutInUse.setMinMaxValues(1, 999);
        sfPutInUse.setNotNull(true);
        lblPutInUse.setLabelFor(sfPutInUse);  
        sfPutInUse.getAccessibleContext().setAccessibleName(res.getString("lblPutInUse_Text"));
    
        // Baseline for the first change event; the listener passes the old and new maximum to
        // maxInventoryChanged, then stores the new value as the old one.
        oldPutInUse = sfPutInUse.getIntValue();
        sfPutInUse.addChangeListener(new ChangeListener()
        {

            public void stateChanged(ChangeEvent e)
            {
                JABSSpinField spinField = (JABSSpinField)e.getSource();
                int newValue = spinField.getIntValue();
                maxInventoryChanged(newValue, oldPutInUse);
                oldPutInUse = newValue;
            }
    
        });
        lblChangesPerWeek= new JLabel();
        lblChangesPerWeek.setText(res.getString("lblChangesPerWeek_Text"));
        spChangesPerWeek= new JABSSpinField();
        spChangesPerWeek.setMinMaxValues(1,999);
        spChangesPerWeek.setNotNull(true);
        lblChangesPerWeek.setLabelFor(spChangesPerWeek);        
        spChangesPerWeek.getAccessibleContext().setAccessibleName(res.getString("lblChangesPerWeek_Text"));
         
        
        // This listener links changes per week back to the maximum only while
        // recalculateMaxInventory is set, then sets the flag to true again, so the skip lasts for
        // a single event.
        oldSpChangesPerWeek = spChangesPerWeek.getIntValue();
        spChangesPerWeek.addChangeListener(new ChangeListener()
        {

            public void stateChanged(ChangeEvent e)
            {
                JABSSpinField spinField = (JABSSpinField)e.getSource();
                int newValue = spinField.getIntValue();
                if(recalculateMaxInventory)
                    changesPerWeekChanged(newValue, oldSpChangesPerWeek, true);
                recalculateMaxInventory = true;
                oldSpChangesPerWeek = newValue;
            }

    
        });

        
        lblDefaultPrice = new JLabel();
        lblDefaultPrice.setText(res.getString("lblDefaultPrice_Text"));
            
            // The price field receives this form and uses the price type DEFAULTWEARERINVPRICE.
            txtDefaultPrice = new JABSPriceField(this);
            txtDefaultPrice.setPriceType("DEFAULTWEARERINVPRICE");
        
        
        txtDefaultPrice.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDefaultPrice.setNotNull(false);
        // Price events go to MyListener, which updates the parent table and may open the wearer
        // price dialog.
        txtDefaultPrice.addPropertyChangeListener(new MyListener(getParentFrame()));
        lblDefaultPrice.setLabelFor(txtDefaultPrice);
  
        lblGDCredit = new JLabel();
        lblGDCredit.setText(res.getString("lblGDCredit"));
        sfGDCredit = new JABSSpinField();
        // Dispenser credit ranges from 0 to 99.
        sfGDCredit.setMinMaxValues(0, 99);
        sfGDCredit.setNotNull(true);
        lblGDCredit.setLabelFor(sfGDCredit);
    } 
    
    /**
     * Last seen spin values, kept so each change listener knows the value before the change.
     */
    private int oldPutInUse,oldSpChangesPerWeek;
    
    /**
     * Builds the widgets, then lays them out one row per field, labels in column 1 and fields from
     * column 2. The radio pairs go into columns 5 and 6 of the method and season rows, and only
     * those rows advance the row index when their setting is above 0; at 0 the next row reuses the
     * index of the hidden row.
     */
    @Override
    protected void jbInit()
    {
        initialize();
        gridBagPanel = new ABSGridBagPanel();
        int index=1;
        gridBagPanel.addComponent(lblCustomer, index, 1);
        gridBagPanel.addFilledComponent(txtCustomer, index++, 2,2,1,2);
        gridBagPanel.addComponent(lblFunction, index, 1);
        gridBagPanel.addFilledComponent(txtFunction,index++,2,2,1,2);
        gridBagPanel.addComponent(lblProduct, index, 1);
        gridBagPanel.addFilledComponent(cmbProduct,index++,2,2,1,2);
        gridBagPanel.addComponent(lblEmblemTemplate, index, 1);
        gridBagPanel.addFilledComponent(cmbEmblemTemplate, index++,2,2,1,2);
        gridBagPanel.addComponent(lblFinishingMethod, index, 1);
        gridBagPanel.addFilledComponent(cmbFinishingMethod, index,2,2,1,2);
        if(allowFMWearerFunction>0)
        {
            gridBagPanel.addComponent(rbFMDefault, index, 5);
            gridBagPanel.addComponent(rbFMFixed, index++, 6);
        }
        gridBagPanel.addComponent(lblSeason, index, 1);
        gridBagPanel.addFilledComponent(cmbSeason, index,2,2,1,2);
        if(allowSeasonWearerFunction>0)
        {
            gridBagPanel.addComponent(rbSeasonDefault, index, 5);
            gridBagPanel.addComponent(rbSeasonFixed, index++, 6);
        }
        
        gridBagPanel.addComponent(lblPutInUse, index, 1); 
        gridBagPanel.addComponent(sfPutInUse, index, 2);
        // Dispenser credit shares the put-in-use row, in columns 3 and 4.
        gridBagPanel.addComponent(lblGDCredit, index, 3);
        gridBagPanel.addComponent(sfGDCredit, index++,4);
        gridBagPanel.addComponent(lblChangesPerWeek, index, 1);
        gridBagPanel.addComponent(spChangesPerWeek, index++, 2);
        gridBagPanel.addComponent(lblDefaultPrice,index, 1);
        gridBagPanel.addComponent(txtDefaultPrice,index++,2);
        setLayout(new BorderLayout());
        add(gridBagPanel,BorderLayout.CENTER);
    }

    /**
     * Reacts to price field events only in mode 2. When the parent form is a data entry dialog, it
     * first writes the current object into the dialog's table row without firing table events; a
     * missing table panel, a panel without a parent, or a parent in mode 1 or 4 ends the handler
     * there.
     */
    private class MyListener implements PropertyChangeListener {
    
        /**
         * Owner frame for the wearer price dialog.
         */
        private Frame frame;

        public MyListener(Frame parentFrame) {
            frame = parentFrame;
        }
        public void propertyChange(PropertyChangeEvent evt)
        {
           
            if(getMode()!=2)return;
             DataEntryFormIC defIC = getParentDataEntryForm();
            if(defIC instanceof JDataEntryDialog)
            {
                if(((JDataEntryDialog)defIC).getTablePanel()==null) return;
                if(((JDataEntryDialog)defIC).getTablePanel()!=null&&((JDataEntryDialog)defIC).getTablePanel().getParentPresentationObject()==null) return;
                try{
                     if(((JDataEntryDialog)defIC).getTablePanel().getParentPresentationObject().getMode()==1||
                   ((JDataEntryDialog)defIC).getTablePanel().getParentPresentationObject().getMode()==4)return;
                    ((StandardInventoryTableModel)((JDataEntryDialog)defIC).getTableModel()).updateObjectWithoutFire(((JDataEntryDialog)defIC).getCurrentRowInModel(),getCurrentObject());}catch(Exception ex){ex.printStackTrace();}
            }
            // On a priceChanged event the row is refreshed again; the part that follows runs for
            // any parent form, not only dialogs, and acts only when the field reports a real price
            // change.
            if(evt.getPropertyName().equals("priceChanged"))
            {
                if(defIC instanceof JDataEntryDialog)
                    try{
                        ((JDataEntryDialog)defIC).getTableModel().updateObjectWithoutFire(((JDataEntryDialog)defIC).getCurrentRowInModel(), getObject());
                    }
                    catch(Exception ex)
                    {
                        ExceptionHandler.handleWithLogOnly(ex,"Error");
                    }
                    if(txtDefaultPrice.isPriceChanged())
                    {
                        // Prices are filtered by their start date against this single value of
                        // today.
                        Date today = new Date(System.currentTimeMillis());
                        ArrayList<DefaultWearerPrice> alPrices = txtDefaultPrice.getAllPrices();
                        ArrayList<DefaultWearerPrice> alPrices2 = alPrices.stream().filter(dwp -> ABSUtil.compareSQLDates(dwp.getStartDate(), today)>=0).collect(Collectors.toCollection(ArrayList::new));
                        // When no price starts today or later, the one that started most recently
                        // is used. An empty list yields null and adds a null entry.
                        if(alPrices2.isEmpty()) alPrices2.add(alPrices.stream().max(Comparator.comparing(dwp -> ABSUtil.getDaysBetween(today, dwp.getStartDate()))).orElse(null));
                        try
                        {
                            WearerFunction wf = (WearerFunction)getParentObject();
                            // The change flag is cleared first so a later event does not reopen
                            // the dialog for the same edit.
                            txtDefaultPrice.setPriceChanged(false);
                            // A dialog left from an earlier edit is disposed so at most one is
                            // open.
                            if(updateWearerPricesDialog!=null)
                            {
                                updateWearerPricesDialog.dispose();
                                updateWearerPricesDialog=null;
                            }
                            if(alPrices2!=null&&!alPrices2.isEmpty())
                            {
                                updateWearerPricesDialog = new UpdateWearerPricesDialog(frame,customer, wf,standardInventory, alPrices2);
                                updateWearerPricesDialog.setVisible(true);
                            }
                        }
                        catch(Exception ex){ExceptionHandler.handleWithLogOnly(ex,"Error");}
                    }    
                
            }
            
        }
    
    }
    /**
     * Derives changes per week from a new maximum. Setting 3 never links the fields; in mode 2
     * only setting 2 links them. At setting 1 the value is half the maximum rounded down, with 1
     * mapping to 1: 10 gives 5, 7 gives 3. At setting 2 it is copied. Values above the field's
     * maximum are capped.
     */
    private void maxInventoryChanged(int newValue, int oldValue)
    {
        if(settingChangesWeekRelatedToMax==3||(settingChangesWeekRelatedToMax!=2&&getMode()==2)) return;
        
        //si se ha activado el seteo para que el numero de cambios por semana se calcule a partir del maximo a tener en inventario 
        if(spChangesPerWeek!=null&&(settingChangesWeekRelatedToMax==1||settingChangesWeekRelatedToMax==2)&&oldValue>=0)
        {
            int newMaxInventoryValue = newValue;

            ///si el seteo es dinamico le aplico la formula de calcular el numero de cambios por semana con el contenidio del campo maximo
            if(settingChangesWeekRelatedToMax==1)
                newMaxInventoryValue = newValue/2+((newValue==1)?1:0);

            // While the flag is false the changes-per-week listener does not push the value back
            // into the maximum; at setting 1 such a push would turn a typed 10 into 5 and then
            // into 11.
            recalculateMaxInventory = false;
            //seteo el valor al campo de numero de cambios por semana, limitado a su maximo
            if(spChangesPerWeek.getMaxValue()<newMaxInventoryValue)
                spChangesPerWeek.setIntValue(spChangesPerWeek.getMaxValue());
            else spChangesPerWeek.setIntValue(newMaxInventoryValue);
            recalculateMaxInventory = true;
            changesPerWeekChanged(newMaxInventoryValue,oldSpChangesPerWeek,false);
        }
    }
    /**
     * Derives the maximum from changes per week, doubling and adding one at setting 1 (5 gives 11)
     * and copying at setting 2. It does nothing when the third argument, not the field, is false,
     * when the old value is negative, at setting 3, or in mode 2; a non-positive value becomes 0.
     */
    private void changesPerWeekChanged(int newValueSPChangesPerWeek, int oldValue, boolean recalculateMaxInventory)
    {
        int newMaxInventoryValue = ((newValueSPChangesPerWeek>0)?newValueSPChangesPerWeek:0);
        if(!recalculateMaxInventory||sfPutInUse==null||oldValue<0||settingChangesWeekRelatedToMax==3||getMode()==2)return;
        //si el seteo esta activado
        if(settingChangesWeekRelatedToMax==1)
            //si el seteo es dinamico le aplico la formula correspondiente
            newMaxInventoryValue = 2*newMaxInventoryValue+1;
        //seteo el valor que se calculo en el campo de maximo inventario
        sfPutInUse.setIntValue(newMaxInventoryValue);
    }
    /**
     * In mode 1, for a rent-specification-6 customer with the price row shown, the customer's rent
     * price for the product becomes the only default price, dated today, flagged 'X' and stamped
     * with the current user; a result of -999 clears the price field instead. In every mode the
     * finishing methods are then reloaded for the product.
     */
    protected void productSelected()
    {
        
        if(getMode()==1&&cmbProduct.getSelectedItem()!=null&&customer!=null&&customer.getGarmentRentSpecification()==6&&txtDefaultPrice.isVisible())
        {
            try
            {
            double price = ProxyAppServer.getInstance().getContractMgr().
                    getRentProductPricePerCustomer(customer.getID(), ((Product)cmbProduct.getSelectedItem()).getID());
            if(price!=-999)
            {
                DefaultWearerInvPrice defPrice = new DefaultWearerInvPrice();
                defPrice.setDbFlag('X');
                defPrice.setPrice(price);
                defPrice.setStartDate(new Date(System.currentTimeMillis()));
                defPrice.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
                txtDefaultPrice.setPersistentObject(defPrice);
                ArrayList prices = new ArrayList();
                prices.add(defPrice);
                txtDefaultPrice.setAllPrices(prices);
            }
            else {
                txtDefaultPrice.setPersistentObject(null);
                txtDefaultPrice.setAllPrices(null);}
            }catch(Exception e){e.printStackTrace();}
        }
        loadFinishingMethod(standardInventory);
    }
    /**
     * Method setting 0 ignores the event. A chosen method preselects the default radio at setting
     * 1 and the fixed radio at setting 2; no method selects default. Seasons are then reloaded for
     * the product and the new method, and the earlier season is selected again.
     */
    protected void finishingMethodSelected()
    {
        if(allowFMWearerFunction==0)
            return; 
        if(cmbFinishingMethod.getSelectedItem()!=null)
        {
            if(allowFMWearerFunction==1)
                rbFMDefault.setSelected(true);
            else if(allowFMWearerFunction==2)
                rbFMFixed.setSelected(true);
        }else rbFMDefault.setSelected(true);
        rbFMDefault.setEnabled(cmbFinishingMethod.isEnabled()&&cmbFinishingMethod.getSelectedItem()!=null);
        rbFMFixed.setEnabled(cmbFinishingMethod.isEnabled()&&cmbFinishingMethod.getSelectedItem()!=null);
        Season previousSeason = (Season)cmbSeason.getSelectedItem();
        if(allowSeasonWearerFunction>0&&cmbProduct.getSelectedItem()!=null&&
                cmbFinishingMethod.getSelectedItem()!=null&&customer!=null)
        {
            cmbSeason.refreshNoSize(customer.getID(),((Product)cmbProduct.getSelectedItem()).getID(),((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID());
            cmbSeason.setSelectedItem(previousSeason);
        }
    }
    /**
     * Applies the same radio rule as finishingMethodSelected, but for seasons, and reloads no
     * list.
     */
    private void seasonSelected()
    {
        if(allowSeasonWearerFunction==0)
            return; 
        if(cmbSeason.getSelectedItem()!=null)
        {
            if(allowSeasonWearerFunction==1)
                rbSeasonDefault.setSelected(true);
            else if(allowSeasonWearerFunction==2)
                rbSeasonFixed.setSelected(true);
        }else rbSeasonDefault.setSelected(true);
        rbSeasonDefault.setEnabled(cmbSeason.getSelectedItem()!=null);
        rbSeasonFixed.setEnabled(cmbSeason.getSelectedItem()!=null);
    }
    /**
     * Runs the base checks first. Only the two warnings at setting 1 can stop the save, when the
     * user answers No about a missing season (asked only with a customer) or a missing method; the
     * rent price message and the setting-2 season and method messages are shown and validation
     * still passes.
     */
    @Override
    protected boolean validateObject()
    {
        if(!super.validateObject())
            return false;
        if(customer!=null&&customer.getGarmentRentSpecification()==6&&txtDefaultPrice.isVisible()
            &&txtDefaultPrice.getPersistentObject()==null)
            JOptionPane.showMessageDialog(this, res.getString("msgRentPrice"));
        if(allowSeasonWearerFunction==1&&customer!=null&&cmbSeason.getSelectedItem()==null)
            if(JOptionPane.showConfirmDialog(this, res.getString("msgNoSeasonDefined"),res.getString("msgWarning"),
                JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE)==JOptionPane.NO_OPTION)
                   return false;
        if(allowSeasonWearerFunction==2&&cmbSeason.getSelectedItem()==null)
           JOptionPane.showMessageDialog(this, res.getString("msgNoSeasonDefinedError"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        if(allowFMWearerFunction==1&&cmbFinishingMethod.getSelectedItem()==null)
            if(JOptionPane.showConfirmDialog(this, res.getString("msgFMDefined"),res.getString("msgWarning"),
                JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE)==JOptionPane.NO_OPTION)
                   return false;
        if(allowFMWearerFunction==2&&cmbFinishingMethod.getSelectedItem()==null)
           JOptionPane.showMessageDialog(this, res.getString("msgNoFMDefinedError"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return true;
    }
    /**
     * Cancels any open work order form and reports that child dialogs can close, whatever the base
     * result was.
     */
    @Override
    public boolean canCloseChildDialogs() {
        super.canCloseChildDialogs();
        if (dialogGenerateWorkOrder != null)
            dialogGenerateWorkOrder.actionCancel();
        return true;
    }

    /**
     * Disposes an open wearer price dialog before the base teardown.
     */
    @Override
    public void actionDestroy()
    {
        if(updateWearerPricesDialog!=null)
            updateWearerPricesDialog.dispose();
        super.actionDestroy();    
    }
}
