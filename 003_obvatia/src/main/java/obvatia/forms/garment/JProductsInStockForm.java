/*
 * Builds a stock inquiry screen with rows of paired from/to filters for product group, product,
 * size group, size, quality grade, plant and stockroom, most with an All box, above a
 * ProductsInStockTable that actionPopulateTable fills from the criteria built by
 * updateSelectionCriteria. jbInit first calls initialize to create and wire the components, then
 * lays them out. fillDefaults and the check methods read and change those components, so
 * initialize must have run before them. Choices cascade: the chosen product or size group decides
 * which sizes are loaded, and the chosen plant range decides which stockrooms are loaded, with
 * lastProdID, lastSizeGroupID and lastPlantID keeping a list from being reloaded for the same
 * choice. MyFromToListener, shared through fromToLinkedFields, copies each from field's value into
 * its paired to field, and two server settings read through ProxyAppServer decide whether the
 * size-group row is shown and whether plants can be chosen freely.
 */
package obvatia.forms.garment;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeGroupingCode;
import obvatia.forms.customer.ProductsInServiceTable;
import obvatia.forms.plant.PlantComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.forms.product.SizeGroupingCodeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSearchField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The data-entry members inherited from JABSPresentationObject are overridden as no-ops, so this
 * form only filters and displays stock and never loads or stores an object of its own.
 */
public class JProductsInStockForm
    extends JABSPresentationObject
{
    private static final long serialVersionUID = 1L;
    private transient ABSResourceBundle res;

    /**
     * Values of the rbSelProd buttons; the single value selects exactly one product, and any other
     * value is treated as multiple mode with a product group and a product range.
     */
    private static final int SEL_SINGLE_PROD = 1;
    private static final int SEL_MULTIPLE_PROD = 2;

    /**
     * Product selection mode group; updateSelectionCriteria, fillDefaults, actionSelProdChanged
     * and getSelConditionForSizeGroup all compare its value with SEL_SINGLE_PROD.
     */
    private ABSRBBtnGroup rbSelProd;
    JLabel lblFromProductGroup;
    ProductGroupComboBox cmbFromProductGroup;

    protected JLabel lblFromProduct;
    protected JLabel lblToProduct;
    protected JABSProductSearchField srfFromProduct;
    protected JABSProductSearchField srfToProduct;
    protected JABSCheckBox cbAllProducts;

    protected JLabel lblFromSizeGroup;
    protected JLabel lblToSizeGroup;
    protected SizeGroupingCodeComboBox cmbFromSizeGroup;
    protected SizeGroupingCodeComboBox cmbToSizeGroup;
    protected JABSCheckBox cbAllSizeGroups;

    protected JLabel lblFromSize;
    protected JLabel lblToSize;
    protected SizeDefinitionComboBox cmbFromSize;
    protected SizeDefinitionComboBox cmbToSize;
    protected JABSCheckBox cbAllSizes;

    protected JLabel lblFromGrade;
    protected JLabel lblToGrade;
    protected QualityGradeComboBox cmbFromGrade;
    protected QualityGradeComboBox cmbToGrade;
    protected JABSCheckBox cbAllGrades;

    protected JLabel lblFromPlant;
    protected JLabel lblToPlant;
    protected PlantComboBox cmbFromPlant;
    protected PlantComboBox cmbToPlant;
    protected JABSCheckBox cbAllPlants;

    protected JLabel lblFromStockroom;
    protected JLabel lblToStockroom;
    protected StockRoomComboBox cmbFromStockroom;
    protected StockRoomComboBox cmbToStockroom;
    protected JABSCheckBox cbAllStockrooms;

    protected ProductsInStockTable productsInStockTable;

    /**
     * Maps each "from" component to its paired "to" component; created lazily by
     * checkAvailableObjects, and MyFromToListener uses the event source as the key to find the
     * field to update.
     */
    private HashMap fromToLinkedFields;
    private MyFromToListener fromToListener;

    /**
     * Preset product ID; -1 means no preset, and setProdFilter loads paramProd only for other
     * values.
     */
    private long paramProdID;
    private Product paramProd = null;
    /**
     * Preset stock definition whose product, size, plant and stockroom fillDefaults copies into
     * both ends of each range.
     */
    private StockDefinitionPerItem paramStockDefPerItem = null;
    private ABSGridBagPanel gridBagPanel;
    private SizeDefinition sizeDefinition;
    private QualityGrade qualityGrade;
    /**
     * Set by setChanged whenever a filter field or section changes; the constructors clear it and
     * productsInStockTableFocusGained clears it again once it has seen a change.
     */
    private boolean somethingChanged = false;
    /**
     * Caches of the size group, product and plant whose dependent lists were last loaded; -1 means
     * none, which forces the next matching check method to reload.
     */
    private long lastSizeGroupID = -1;
    private long lastProdID = -1;
    private long lastPlantID = -1;
    
    /**
     * From the INQUIRYSTOCKSELECTIONS setting; when false the plant condition is fixed to the
     * current business unit's plant and both plant lists hold only that plant.
     */
    boolean inquiryStockSelection;
    /**
     * From the ALLOWALTERNATIVESIZES setting; when true the size-group row is laid out and the
     * size lists can be loaded per size group instead of per product.
     */
    boolean settingAllowAlternativeSizes;

    /**
     * Passes mode, access level and the data-entry form to the superclass and starts with no
     * preset product or stock definition.
     */
    public JProductsInStockForm(int mode, int accessLevel, DataEntryFormIC dataEntryFormIC)
    {
        super(mode, accessLevel, dataEntryFormIC);
        setProdFilter(-1);
        setStockDefPerItem(null);
        somethingChanged = false;
    }

    /**
     * Presets a product and a stock definition; both setters may call the server, and a load
     * failure is only logged, so the form still opens without that preset.
     */
    public JProductsInStockForm(long paramProdID, StockDefinitionPerItem paramStockDefPerItem)
    {
        setProdFilter(paramProdID);
        setStockDefPerItem(paramStockDefPerItem);
        somethingChanged = false;
    }

    public JProductsInStockForm(long paramProdID)
    {
        this(paramProdID, null);
    }

    public JProductsInStockForm()
    {
        this(-1, null);
    }

    /**
     * Also presets a size and a grade, then applies all presets at once through fillDefaults; that
     * call uses the filter components, so they must already exist when this constructor runs.
     */
    public JProductsInStockForm(long paramProdID, SizeDefinition sizeDefinition, QualityGrade qualityGrade)
    {
        setProdFilter(paramProdID);
        setStockDefPerItem(null);
        setSizeDefinition(sizeDefinition);
        setQualityGrade(qualityGrade);
        fillDefaults();
        somethingChanged = false;
    }

    /**
     * Delegates to the table, which must have been created by initialize.
     */
    public void disableDetails()
    {
        productsInStockTable.disableDetails();
    }

    /**
     * Only a value other than -1 triggers a load; with -1, paramProd keeps whatever it held before
     * (null for a new form).
     */
    public void setProdFilter(long paramProdID)
    {
        this.paramProdID = paramProdID;
        if(paramProdID != -1)
        {
            try
            {
                // Loads the complete product so fillDefaults can read its product group and ID; a
                // failure is only logged and leaves paramProd unchanged, so fillDefaults then
                // falls back to the stock definition or to no preset.
                paramProd = (Product) ProxyAppServer.getInstance().getProductMgr().
                        getProductComplete(paramProdID, false);
            }
            catch(Exception ex)
            {
                ExceptionHandler.handleWithLogOnly(ex, "");
            }
        }
    }

    /**
     * Replaces the stock definition's shallow references with loaded objects so fillDefaults can
     * walk stock room, managing business unit and plant without further calls.
     */
    public void setStockDefPerItem(StockDefinitionPerItem paramStockDefPerItem)
    {
        this.paramStockDefPerItem = paramStockDefPerItem;
        if(paramStockDefPerItem != null)
        {
            try
            {
                // The four loads run in this order because each reads an ID from the object loaded
                // just before it; if one throws, the later ones are skipped and the definition is
                // left partly loaded.
                paramStockDefPerItem.setProduct((Product)ProxyAppServer.getInstance().getProductMgr().getProductComplete(paramStockDefPerItem.getProduct().getID(), false));
                paramStockDefPerItem.setStockRoom((StockRoom)ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(paramStockDefPerItem.getStockRoom().getID(), StockRoom.class));
                paramStockDefPerItem.getStockRoom().setManagedByBU((BusinessUnit)ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitInfo(paramStockDefPerItem.getStockRoom().getManagedByBU().getID()));
                paramStockDefPerItem.getStockRoom().getManagedByBU().setPlant((Plant)ProxyAppServer.getInstance().getPlantMgr().genericLoad(paramStockDefPerItem.getStockRoom().getManagedByBU().getPlant().getID(), Plant.class));
            }
            catch(Exception ex)
            {
                ExceptionHandler.handleWithLogOnly(ex, "");
            }
        }
    }

    public SizeDefinition getSizeDefinition()
    {
        return sizeDefinition;
    }

    public void setSizeDefinition(SizeDefinition sizeDefinition)
    {
        this.sizeDefinition = sizeDefinition;        
    }

    public QualityGrade getQualityGrade()
    {
        return qualityGrade;
    }

    public void setQualityGrade(QualityGrade qualityGrade)
    {
        this.qualityGrade = qualityGrade;    
    }
    
    /**
     * Adds the condition for one from/to range to sc, using each object's code; a missing end adds
     * nothing for that side.
     */
    private void addSelCondition(SelectionCriteria sc, String field,
                                 Object from, Object to)
    {
        String fromCode = "";
        String toCode = "";
        // Plant, StockRoom and SizeGroupingCode are read directly; any other type is cast to
        // IPOCodeMLDescription, so a value of another type would raise ClassCastException.
        if(from != null)
        {
            //From and To object must be of same type
            if(from instanceof Plant)
            {
                fromCode = ((Plant)from).getCode();
            }else if(from instanceof StockRoom){
                fromCode = ((StockRoom)from).getCode();
            }else if(from instanceof SizeGroupingCode){
                fromCode = ((SizeGroupingCode)from).getCode();
            }
            else
            {
                fromCode = ((IPOCodeMLDescription)from).getCode();
            }
        }
        if(to != null)
        {
            //To must be the same type as from
            if(to instanceof Plant)
            {
                toCode = ((Plant)to).getCode();
            }else if(from instanceof StockRoom){
                toCode = ((StockRoom)to).getCode();
            }else if(to instanceof SizeGroupingCode){
                toCode = ((SizeGroupingCode)to).getCode();
            }
            else
            {
                toCode = ((IPOCodeMLDescription)to).getCode();
            }
        }
        // Both ends are cast to PersistentObject to compare IDs; for example from plant ID 7 and
        // to plant ID 7 add one condition with code 1 on the from code, while IDs 7 and 9 add a
        // code-4 condition on the from code and a code-5 condition on the to code.
        if(from != null && to != null &&
            ((PersistentObject)from).getID() == ((PersistentObject)to).getID())
        {
            sc.addCondition(field, 1, fromCode, 9);
        }
        else
        {
            // With only one end present, only that end's condition is added.
            if(from != null)
            {
                sc.addCondition(field, 4, fromCode, 9);
            }
            if(to != null)
            {
                sc.addCondition(field, 5, toCode, 9);
            }
        }
    }

    /**
     * Shows a modal warning whose title comes from the msgWarning resource; res is loaded in
     * initialize, so this needs initialize to have run.
     */
    private void showError(String msg)
    {
        JOptionPane.showMessageDialog(this, msg, res.getString("msgWarning"),
                                      JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Appends conditions for each section in turn; at the first required value that is missing it
     * shows a warning and returns null, and any conditions added before that point stay in sc.
     */
    public SelectionCriteria updateSelectionCriteria(SelectionCriteria sc)
    {
        boolean isMultipleProduct = rbSelProd.getSelectedValue() !=
                                    SEL_SINGLE_PROD;
        // Multiple mode requires a product group; the group code is added as a code-1 condition,
        // and the product range is added only when All products is unticked and both ends are
        // filled.
        if(isMultipleProduct)
        {
            if(cmbFromProductGroup.getSelectedItem() == null)
            {
                showError(res.getString("msgFillProductGroup1"));
                return null;
            }
            sc.addCondition("PGCODE", 1, ((ProductGroup)
                            cmbFromProductGroup.getSelectedItem()).getCode(),
                            9);

            if(!cbAllProducts.isSelected())
            {
                if(srfFromProduct.getSelectedProduct() == null ||
                   srfToProduct.getSelectedProduct() == null)
                {
                    showError(res.getString("msgFillProduct"));
                    return null;
                }
                addSelCondition(sc, "PCODE",
                                srfFromProduct.getSelectedProduct(),
                                srfToProduct.getSelectedProduct());
            }
        }
        else
        {
            // Single mode uses only the from product, added as one code-1 condition on its code;
            // the to field is ignored here.
            if(!cbAllProducts.isSelected())
            {
                if(srfFromProduct.getSelectedProduct() == null)
                {
                    showError(res.getString("msgFillProduct"));
                    return null;
                }
                sc.addCondition("PCODE", 1, srfFromProduct.
                                getSelectedProduct().getCode(),
                                9);
            }
        }
        // Unless All sizes is ticked, both size ends are required.
        if(!cbAllSizes.isSelected())
        {
            if(cmbFromSize.getSelectedItem() == null ||
               cmbToSize.getSelectedItem() == null)
            {
                showError(res.getString("msgFillSize"));
                return null;
            }
            addSelCondition(sc, "SDCODE", cmbFromSize.getSelectedItem(),
                            cmbToSize.getSelectedItem());
        }
        // Grade and size-group ranges are optional: they are added only when both ends are chosen
        // and never raise a warning, and ticking All grades clears the grade combos, which is how
        // the grade filter drops out.
        if(cmbFromGrade.getSelectedItem() != null &&
           cmbToGrade.getSelectedItem() != null)
        {
            addSelCondition(sc, "QUALITYGRADECODE", cmbFromGrade.getSelectedItem(),
                            cmbToGrade.getSelectedItem());
        }
        if(cmbFromSizeGroup.getSelectedItem() != null &&
                cmbToSizeGroup.getSelectedItem() != null)
        {
            addSelCondition(sc, "SGC.CODE", cmbFromSizeGroup.getSelectedItem(),
                            cmbToSizeGroup.getSelectedItem());            
        }
        
        // Without inquiry selections the plant combos and the All plants box are ignored, and the
        // condition is the current business unit's plant code.
        if(!inquiryStockSelection)
            sc.addCondition("PLCODE", 1, ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                            9);        
        else
        {
            if(!cbAllPlants.isSelected())
            {
                if(cmbFromPlant.getSelectedItem() == null ||
                   cmbToPlant.getSelectedItem() == null)
                {
                    showError(res.getString("msgFillPlant"));
                    return null;
                }
                addSelCondition(sc, "PLCODE",
                                cmbFromPlant.getSelectedItem(),
                                cmbToPlant.getSelectedItem());
            }            
        }
        // Stockrooms are checked in both modes; unless All stockrooms is ticked, both ends are
        // required.
        if(!cbAllStockrooms.isSelected())
        {
            if(cmbFromStockroom.getSelectedItem() == null ||
               cmbToStockroom.getSelectedItem() == null)
            {
                showError(res.getString("msgFillStockroom"));
                return null;
            }
            addSelCondition(sc, "SCODE", cmbFromStockroom.getSelectedItem(),
                            cmbToStockroom.getSelectedItem());
        }
        return sc;
    }

    /**
     * Builds criteria from a fresh SelectionCriteria each time; on a validation failure the table
     * keeps its previous rows and counter.
     */
    public void actionPopulateTable()
    {
        SelectionCriteria sc = new SelectionCriteria();
        sc = updateSelectionCriteria(sc);
        if(sc == null)
        {
            return;
        }
        productsInStockTable.populate(sc);
        productsInStockTable.displayCounter();
    }

    /**
     * The persistence hooks are empty and load returns null, since this form only queries stock.
     */
    protected void mapObjectToScreen(PersistentObject po)
    {
    }

    protected void mapScreenToObject(PersistentObject po)
    {
    }

    public PersistentObject load(long oID)
    {
        return null;
    }

    public void store()
    {
    }

    public void create()
    {
    }

    public void remove()
    {
    }

    /**
     * Re-reads both settings and resets every section, then applies presets; sections are disabled
     * first because disabling clears their fields, so the preset values set afterwards are kept.
     */
    public void fillDefaults()
    {
        settingAllowAlternativeSizes = false;
        
        // Unlike the alternative-sizes setting, this read is not wrapped, so an exception here
        // propagates to the caller.
        inquiryStockSelection = 
            ProxyAppServer.getInstance().getBooleanSettingValue("INQUIRYSTOCKSELECTIONS");
        try {
            settingAllowAlternativeSizes = 
                ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWALTERNATIVESIZES");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }        

        // Disabling plant selection also ticks and disables All stockrooms and disables the
        // stockroom combos.
        setProductSelectionEnabled(false);
        setSizeSelectionEnabled(false);
        setPlantSelectionEnabled(false);
        setStockroomSelectionEnabled(false);
        cbAllProducts.setSelected((paramProdID == -1) && (paramStockDefPerItem == null));
        if(settingAllowAlternativeSizes)
        {
            cbAllSizeGroups.setEnabled(true); 
            cbAllSizeGroups.setSelected(true);
            cmbFromSizeGroup.setEnabled(false);
            cmbToSizeGroup.setEnabled(false);
        }        
        // Grade combos start disabled; a preset grade is still selected into them further down.
        cmbFromGrade.setEnabled(false);
        cmbToGrade.setEnabled(false);
        // All sizes is ticked only when neither a stock definition nor a size is preset.
        cbAllSizes.setSelected((paramStockDefPerItem == null) &&
                               (sizeDefinition == null));

        // A preset grade leaves All grades unticked and locked so the grade stays part of the
        // filter; without one, All grades is ticked and usable.
        if(qualityGrade == null)
        {
            cbAllGrades.setEnabled(true);
            cbAllGrades.setSelected(true);
        }
        else
        {
            cbAllGrades.setEnabled(false);
            cbAllGrades.setSelected(false);
        }
        // With a preset stock definition, All plants and All stockrooms are unticked and All
        // plants is locked, so its plant and stockroom become part of the filter.
        cbAllPlants.setSelected(paramStockDefPerItem == null);
        cbAllStockrooms.setSelected(paramStockDefPerItem == null);
        cbAllPlants.setEnabled(paramStockDefPerItem == null);

        // Puts the product row into its single-product state: no group, group combo locked, from
        // product usable, All products unticked and locked.
        cmbFromProductGroup.setSelectedItem(null);
        cmbFromProductGroup.setEnabled(false);

        srfFromProduct.setEnabled(true);
        cbAllProducts.setSelected(false);
        cbAllProducts.setEnabled(false);

        // Both product ends get the same product, so checkProductSelection sees one product; with
        // lastProdID still -1 it reloads the size lists for it and caches its ID.
        if(paramProd != null)
        {
            boolean isMultipleProduct = rbSelProd.getSelectedValue() !=
                                        SEL_SINGLE_PROD;
            if(isMultipleProduct)
            {
                cmbFromProductGroup.setSelectedItem(paramProd.getProductGroup());

            }
            srfFromProduct.setPersistentObject(paramProd);
            srfToProduct.setPersistentObject(paramProd);
            cmbFromSize.refreshAndSort(paramProd.getID());
            cmbToSize.refreshAndSort(paramProd.getID());
            checkProductSelection();
            // After a preset product, All sizes stays ticked only when no size is preset.
            cbAllSizes.setSelected(sizeDefinition == null);
        }
        else if(paramStockDefPerItem != null)
        {
            cmbFromProductGroup.setSelectedItem(paramStockDefPerItem.getProduct().
                    getProductGroup());
            srfFromProduct.setPersistentObject(paramStockDefPerItem.getProduct());
            srfToProduct.setPersistentObject(paramStockDefPerItem.getProduct());
            cmbFromSize.refreshAndSort(paramStockDefPerItem.getProduct().getID());
            cmbToSize.refreshAndSort(paramStockDefPerItem.getProduct().getID());

            cmbFromSize.setSelectedItem(paramStockDefPerItem.getSizeDefinition());
            cmbToSize.setSelectedItem(paramStockDefPerItem.getSizeDefinition());

            cmbFromPlant.setSelectedItem(paramStockDefPerItem.getStockRoom().
                                            getManagedByBU().getPlant());
            cmbToPlant.setSelectedItem(paramStockDefPerItem.getStockRoom().
                                            getManagedByBU().getPlant());
            // The stockroom lists are refreshed with no criteria before selecting, so the
            // definition's stockroom can be found in them.
            cmbFromStockroom.refresh(null);
            cmbToStockroom.refresh(null);
            cmbFromStockroom.setSelectedItem(paramStockDefPerItem.getStockRoom());
            cmbToStockroom.setSelectedItem(paramStockDefPerItem.getStockRoom());
        }
        // Runs after both branches, so a preset size overrides the stock definition's size.
        if(sizeDefinition != null)
        {
            cmbFromSize.setSelectedItem(sizeDefinition);
            cmbToSize.setSelectedItem(sizeDefinition);
        }
        // A preset grade fills both grade ends and makes All plants usable again, even when a
        // stock definition had locked it.
        if(qualityGrade != null)
        {
            cmbFromGrade.setSelectedItem(qualityGrade);
            cmbToGrade.setSelectedItem(qualityGrade);
            cbAllPlants.setEnabled(true);
        }
    }

    /**
     * Creates every component, reads the settings and wires the listeners; the settings are read
     * first because they decide how the plant lists are filled and which rows jbInit lays out.
     */
    protected void initialize()
    {
        res = ABSResourceBundle.getBundle("ProductsInStockForm_Res"); //NOI18N
        
        inquiryStockSelection = 
            ProxyAppServer.getInstance().getBooleanSettingValue("INQUIRYSTOCKSELECTIONS");
        
        settingAllowAlternativeSizes = false;
        try
        {
            settingAllowAlternativeSizes = 
                ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWALTERNATIVESIZES");
        } catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
        
        // The radio group comes from ProductsInServiceTable.ProdSelectionRBGroup; the listener is
        // added before the initial value is set, and the form starts in single-product mode.
        rbSelProd = new ProductsInServiceTable.ProdSelectionRBGroup().createABSRBBtnGroup();
        rbSelProd.addActionListener(new java.awt.event.ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    actionSelProdChanged();
                }
            });
        rbSelProd.setSelectedValue(SEL_SINGLE_PROD);

        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text")); //NOI18N
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromProductGroup.setNotNull(true);
        // Every change of product group reapplies the group filter on both product fields and
        // resets the product and size sections.
        cmbFromProductGroup.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        checkProductGroupSelection();
                    }
                });
        lblFromProductGroup.setLabelFor(cmbFromProductGroup);

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text")); //NOI18N
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(new int[]
                {1, 2, 4, 3});
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both product fields call checkProductSelection, which does nothing until both ends hold
        // a product.
        srfFromProduct.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        checkProductSelection();
                    }
                });
        lblFromProduct.setLabelFor(srfFromProduct);

        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo")); //NOI18N
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(new int[]
                {1, 2, 4, 3});
        srfToProduct.setFilterForActive(false);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        checkProductSelection();
                    }
                });
        // The to product stays disabled in single mode; actionSelProdChanged enables it in
        // multiple mode.
        srfToProduct.setEnabled(false); //Disabled for single sel.
        // Linking copies each product chosen in the from field into the to field, which makes the
        // two ends equal in single mode.
        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll")); //NOI18N
        cbAllProducts.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        setProductSelectionEnabled(!cbAllProducts.isSelected());
                    }
                });
        
        lblFromSizeGroup = new JLabel();
        lblFromSizeGroup.setText(res.getString("lblFromSizeGroup_Text")); //NOI18N
        cmbFromSizeGroup = SizeGroupingCodeComboBox.createComboBox();
        // Size-group lists start unfiltered; checkProductGroupSelection and checkProductSelection
        // later refresh them with getSelConditionForSizeGroup.
        cmbFromSizeGroup.refresh(null);
        cmbFromSizeGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromSizeGroup.setNotNull(false);
        // Both size-group ends call checkSizeGradeSelection, which reloads the sizes when both
        // ends name the same group.
        cmbFromSizeGroup.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        checkSizeGradeSelection();
                    }
                });
        lblFromSizeGroup.setLabelFor(cmbFromSizeGroup);        
        
        lblToSizeGroup = new JLabel();
        lblToSizeGroup.setText(res.getString("lblTo")); //NOI18N
        cmbToSizeGroup = SizeGroupingCodeComboBox.createComboBox();
        cmbToSizeGroup.refresh(null);
        cmbToSizeGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToSizeGroup.setNotNull(false);
        cmbToSizeGroup.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        checkSizeGradeSelection();
                    }
                });
        linkFromToField(cmbFromSizeGroup, cmbToSizeGroup);        
        
        cbAllSizeGroups = new JABSCheckBox();
        cbAllSizeGroups.setText(res.getString("lblAll")); //NOI18N
        cbAllSizeGroups.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        // Passes the ticked state as the argument, so ticking All size groups
                        // locks the group combos and resets them.
                        actionSizeGroupSelectionEnabled(cbAllSizeGroups.isSelected());
                    }
                });          
        
        lblFromSize = new JLabel();
        lblFromSize.setText(res.getString("lblFromSize_Text")); //NOI18N
        cmbFromSize = SizeDefinitionComboBox.createComboBox();
        cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromSize.setNotNull(false);
        cmbFromSize.setOptimiseCombo(false);
        cmbFromSize.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        setChanged();
                    }
                });
        lblFromSize.setLabelFor(cmbFromSize);
        lblToSize = new JLabel();
        lblToSize.setText(res.getString("lblTo")); //NOI18N
        cmbToSize = SizeDefinitionComboBox.createComboBox();
        cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToSize.setNotNull(false);
        cmbToSize.setOptimiseCombo(false);
        cmbToSize.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        setChanged();
                    }
                });
        linkFromToField(cmbFromSize, cmbToSize);
        cbAllSizes = new JABSCheckBox();
        cbAllSizes.setText(res.getString("lblAll")); //NOI18N
        cbAllSizes.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        // The size combos are enabled exactly when All sizes is unticked.
                        setSizeSelectionEnabled(!cbAllSizes.isSelected());
                    }
                });          
        
        lblFromGrade = new JLabel();
        lblFromGrade.setText(res.getString("lblFromGrade_Text")); //NOI18N
        cmbFromGrade = QualityGradeComboBox.createComboBox();
        cmbFromGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromGrade.setNotNull(false);
        cmbFromGrade.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        setChanged();
                    }
                });
        lblFromGrade.setLabelFor(cmbFromGrade);        
        
        lblToGrade = new JLabel();
        lblToGrade.setText(res.getString("lblTo")); //NOI18N
        cmbToGrade = QualityGradeComboBox.createComboBox();
        cmbToGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToGrade.setNotNull(false);
        cmbToGrade.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        setChanged();
                    }
                });
        linkFromToField(cmbFromGrade, cmbToGrade);
        cbAllGrades = new JABSCheckBox()
        {
            public void setSelected(boolean b)
            {
                super.setSelected(b);
            }
        };
        cbAllGrades.setText(res.getString("lblAll")); //NOI18N
        cbAllGrades.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        // Passes the ticked state, so ticking All grades disables and empties both
                        // grade combos.
                        actionGradeSelectionEnabled(cbAllGrades.isSelected());
                    }
                });
        // Grades start with All ticked.
        cbAllGrades.setSelected(true);
        
        lblFromPlant = new JLabel();
        lblFromPlant.setText(res.getString("lblFromPlant_Text")); //NOI18N
        cmbFromPlant = PlantComboBox.createEmptyComboBox();
        // With inquiry selections the plant lists depend on the system user; otherwise they hold
        // only the current business unit's plant.
        if(inquiryStockSelection)    
            cmbFromPlant.refreshForSystemUserAndServicingStockroom();
        else
            cmbFromPlant.refreshExtraObject(ABSSettings.getCurrentBusinessUnit().getPlant());
        cmbFromPlant.setNotNull(false);
        cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both plant ends call checkPlantSelection, which loads stockrooms once both ends are
        // chosen.
        cmbFromPlant.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                checkPlantSelection();
            }
        });
        lblFromPlant.setLabelFor(cmbFromPlant);
        lblToPlant = new JLabel();
        lblToPlant.setText(res.getString("lblTo")); //NOI18N
        cmbToPlant = PlantComboBox.createEmptyComboBox();
        if(inquiryStockSelection)
            cmbToPlant.refreshForSystemUser(null); 
        else
            cmbToPlant.refreshExtraObject(ABSSettings.getCurrentBusinessUnit().getPlant());
        cmbToPlant.setNotNull(false);
        cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToPlant.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        checkPlantSelection();
                    }
                });        
        linkFromToField(cmbFromPlant, cmbToPlant);     
        cbAllPlants = new JABSCheckBox();
        cbAllPlants.setText(res.getString("lblAll")); //NOI18N
        cbAllPlants.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        // Changing All plants also resets the stockroom section through
                        // setPlantSelectionEnabled.
                        setPlantSelectionEnabled(!cbAllPlants.isSelected());
                    }
                });         
        lblFromStockroom = new JLabel();
        lblFromStockroom.setText(res.getString("lblFromStockroom_Text")); //NOI18N
        cmbFromStockroom = StockRoomComboBox.createComboBox();
        cmbFromStockroom.setNotNull(false);
        cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromStockroom.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        setChanged();
                    }
                });
        lblToStockroom = new JLabel();
        lblToStockroom.setText(res.getString("lblTo")); //NOI18N
        cmbToStockroom = StockRoomComboBox.createComboBox();
        cmbToStockroom.setNotNull(false);
        cmbToStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToStockroom.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        setChanged();
                    }
                });
        // The from stockroom has no label link; only the to label is tied to its combo.
        linkFromToField(cmbFromStockroom, cmbToStockroom);        
        lblToStockroom.setLabelFor(cmbToStockroom);
        cbAllStockrooms = new JABSCheckBox();
        cbAllStockrooms.setText(res.getString("lblAll")); //NOI18N
        cbAllStockrooms.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        setStockroomSelectionEnabled(!cbAllStockrooms.isSelected());
                    }
                });         

        // The table's refresh action is routed to actionPopulateTable, so refreshing rebuilds the
        // criteria from the current filter fields and can show validation warnings.
        productsInStockTable = new ProductsInStockTable(this)
        {
            public void actionRefreshGrid()
            {
                actionPopulateTable();
            }
        };
        productsInStockTable.getTable().addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
            }

        });
    }
    
    /**
     * Returns at once when nothing changed; otherwise clears the flag and switches the cursor to
     * wait and straight back to default.
     */
    private void productsInStockTableFocusGained()
    {
        if(!somethingChanged)
        {
            return;
        }
        somethingChanged = false;
        setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    }

    /**
     * initialize must run first because the layout adds the components it creates.
     */
    protected void jbInit()
    {
        initialize();
        gridBagPanel = new ABSGridBagPanel();
        // Row counter: the two radio buttons share row 0 because line++ yields 0, the product
        // group goes on row 1, and each later ++line starts a new row, so products land on row 2.
        int line = 0;
        gridBagPanel.addFilledComponent(rbSelProd.getRBButton(SEL_SINGLE_PROD),
                                        line, 1, 2, 1, 2);
        gridBagPanel.addFilledComponent(rbSelProd.getRBButton(SEL_MULTIPLE_PROD),
                                        line++, 3, 4, 1, 2);
        gridBagPanel.addComponent(lblFromProductGroup, line, 1);
        gridBagPanel.addFilledComponent(cmbFromProductGroup, line, 2, 2,
                                        1, 2);

        // Each range row places the from label in column 1, the from field from column 2, the to
        // label in column 4, the to field from column 5 and the All box in column 7.
        gridBagPanel.addComponent(lblFromProduct, ++line, 1);
        gridBagPanel.addFilledComponent(srfFromProduct, line, 2, 2,
                                        1, 2);
        gridBagPanel.addComponent(lblToProduct, line, 4);
        gridBagPanel.addFilledComponent(srfToProduct, line, 5, 2, 1, 2);
        gridBagPanel.addComponent(cbAllProducts, line, 7);
        
        // Without the alternative-sizes setting the size-group row is not added and the rows below
        // move up by one.
        if(settingAllowAlternativeSizes)
        {
            gridBagPanel.addComponent(lblFromSizeGroup, ++line, 1);
            gridBagPanel.addFilledComponent(cmbFromSizeGroup, line, 2, 2,
                                            1, 2);            
            gridBagPanel.addComponent(lblToSizeGroup, line, 4);
            gridBagPanel.addFilledComponent(cmbToSizeGroup, line, 5, 2, 1, 2);
            gridBagPanel.addComponent(cbAllSizeGroups, line, 7);
        }        
        
        gridBagPanel.addComponent(lblFromSize, ++line, 1);
        gridBagPanel.addFilledComponent(cmbFromSize, line, 2, 2,
                                        1, 2);
        gridBagPanel.addComponent(lblToSize, line, 4);
        gridBagPanel.addFilledComponent(cmbToSize, line, 5, 2, 1, 2);
        gridBagPanel.addComponent(cbAllSizes, line, 7);
        
        gridBagPanel.addComponent(lblFromGrade, ++line, 1);
        gridBagPanel.addFilledComponent(cmbFromGrade, line, 2, 2,
                                        1, 2);
        gridBagPanel.addComponent(lblToGrade, line, 4);
        gridBagPanel.addFilledComponent(cmbToGrade, line, 5, 2, 1, 2);        
        gridBagPanel.addComponent(cbAllGrades, line, 7);        
        
        gridBagPanel.addComponent(lblFromPlant, ++line, 1);
        gridBagPanel.addFilledComponent(cmbFromPlant, line, 2, 2,
                                        1, 2);
        gridBagPanel.addComponent(lblToPlant, line, 4);
        gridBagPanel.addFilledComponent(cmbToPlant, line, 5, 2, 1, 2);
        gridBagPanel.addComponent(cbAllPlants, line, 7);        
        
        gridBagPanel.addComponent(lblFromStockroom, ++line, 1);
        gridBagPanel.addFilledComponent(cmbFromStockroom, line, 2, 2,
                                        1, 2);
        gridBagPanel.addComponent(lblToStockroom, line, 4);
        gridBagPanel.addFilledComponent(cmbToStockroom, line, 5, 2, 1, 2);
        gridBagPanel.addComponent(cbAllStockrooms, line, 7);        
        
        // Filters sit at the top and the table takes the remaining space.
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.NORTH);
        add(productsInStockTable, BorderLayout.CENTER);
    }

    /**
     * Most handlers call this first so any filter edit is recorded in somethingChanged.
     */
    protected void setChanged()
    {
        somethingChanged = true;
    }

    /**
     * Switching mode clears the product group and both product fields, enables the group combo and
     * All products only in multiple mode, and then lets checkProductGroupSelection reset the
     * dependent sections.
     */
    private void actionSelProdChanged()
    {
        boolean isMultipleProduct = rbSelProd.getSelectedValue() !=
                                    SEL_SINGLE_PROD;
        cmbFromProductGroup.setSelectedItem(null);
        cmbFromProductGroup.setEnabled(isMultipleProduct);
        cbAllProducts.setSelected(false);
        cbAllProducts.setEnabled(isMultipleProduct);

        cmbFromProductGroup.clearField();
        srfFromProduct.clearField();
        srfToProduct.clearField();
        srfFromProduct.setEnabled(true);
        srfToProduct.setEnabled(rbSelProd.getSelectedValue() !=
                                SEL_SINGLE_PROD);
        // In multiple mode with no group, All products is still enabled here, so
        // checkProductGroupSelection ticks and locks it and disables the product fields; in single
        // mode that branch is skipped and the from product stays usable.
        checkProductGroupSelection();
    }

    /**
     * Reloads both size lists, then enables or disables them; the argument is the enabled state of
     * the combos, not of the All box.
     */
    private void setSizeSelectionEnabled(boolean enabled)
    {
        setChanged();
        // With All size groups ticked the sizes come from the chosen from product, and nothing is
        // loaded when no product is chosen; otherwise they come from the cached size group and
        // product IDs.
        if(cbAllSizeGroups.isSelected())
        {
            if(srfFromProduct.getSelectedProduct() != null)
            {
                long productID = srfFromProduct.getSelectedProduct().getID();
                cmbFromSize.refreshAndSort(productID);
                cmbToSize.refreshAndSort(productID);
            }
        }
        else
        {
            cmbFromSize.refreshFromSizeGroupAndProduct(lastSizeGroupID, lastProdID);
            cmbToSize.refreshFromSizeGroupAndProduct(lastSizeGroupID, lastProdID);
        }
        if(!enabled) //Clear field if disabling area
        {
            cmbFromSize.clearField();
            cmbToSize.clearField();
        }
        cmbFromSize.setEnabled(enabled);
        cmbToSize.setEnabled(enabled);

        // Enabling preselects the whole list, for example from index 0 and to index 4 in a list of
        // five sizes.
        if(enabled)
        {
            cmbFromSize.setSelectedIndex(0);
            cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
        }
    }
    
    /**
     * Besides the plant combos, this resets the stockroom section to All and locked, and clears
     * lastPlantID so the next plant check reloads the stockroom lists even for the same plant.
     */
    private void setPlantSelectionEnabled(boolean enabled)
    {
        setChanged();
        if(!enabled) //Clear field if disabling area
        {
            cmbFromPlant.clearField();
            cmbToPlant.clearField();
        }
        cmbFromPlant.setEnabled(enabled);
        cmbToPlant.setEnabled(enabled);

        if(enabled)
        {
            // Enabling preselects the first plant in the from list and the last one in the to
            // list.
            cmbFromPlant.setSelectedIndex(0);
            cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize() - 1);
        }
        cbAllStockrooms.setEnabled(false);
        cbAllStockrooms.setSelected(true);
        setStockroomSelectionEnabled(false);
        lastPlantID = -1;
        checkPlantSelection();
    } 

    /**
     * Disabling clears both stockroom combos before locking them; enabling preselects the first
     * and last entries.
     */
    private void setStockroomSelectionEnabled(boolean enabled)
    {
        setChanged();
        if(!enabled) //Clear field if disabling area
        {
            cmbFromStockroom.clearField();
            cmbToStockroom.clearField();
        }
        cmbFromStockroom.setEnabled(enabled);
        cmbToStockroom.setEnabled(enabled);

        if(enabled)
        {
            cmbFromStockroom.setSelectedIndex(0);
            cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().getSize() - 1);
        }
    }    
    /**
     * Clears the group filter on both product fields, then reapplies it only when a group is
     * chosen; either way the product section is reset and lastProdID cleared so a later product
     * choice reloads the sizes.
     */
    public void checkProductGroupSelection()
    {
        setChanged();
        srfFromProduct.setFilterForProductGroup( -1);
        srfToProduct.setFilterForProductGroup( -1);
        if(cmbFromProductGroup.getSelectedItem() == null) //All products
        {
            // Without a group, the product fields are disabled and All products locked only if All
            // products was enabled, which is the multiple-mode state.
            if(cbAllProducts.isEnabled()) //If area was not disabled
            {
                setProductSelectionEnabled(false);
                cbAllProducts.setSelected(true);
                cbAllProducts.setEnabled(false);
                lastProdID = -1;
            }
        }
        else
        {
            // With a group, All products is ticked but usable, so unticking it enables the product
            // range filtered to that group.
            setProductSelectionEnabled(false);
            cbAllProducts.setSelected(true);
            cbAllProducts.setEnabled(true);
            long productGroupID = ((PersistentObject)cmbFromProductGroup.
                                   getSelectedItem()).getID();
            srfFromProduct.setFilterForProductGroup(productGroupID);
            srfToProduct.setFilterForProductGroup(productGroupID);
            lastProdID = -1;
        }
        // Size-group lists follow the new product group when the setting is on.
        if(settingAllowAlternativeSizes)
        {
            SelectionCriteria scg = getSelConditionForSizeGroup();
            cmbFromSizeGroup.refresh(scg);
            cmbToSizeGroup.refresh(scg);            
        }
    }

    /**
     * Does nothing until both product ends are set; different products force sizes back to their
     * All state, while one product not yet cached reloads the size lists for it.
     */
    public void checkProductSelection()
    {
        setChanged();  //Is set when method gets called directly
        if(srfFromProduct.getSelectedProduct() == null ||
           srfToProduct.getSelectedProduct() == null)
        {
            return;
        }
        // Example: from product ID 12 and to ID 15 take this branch and reset the size section;
        // from and to both ID 12 go to the branch below only if lastProdID is not already 12.
        if(srfFromProduct.getSelectedProduct().getID() !=
           srfToProduct.getSelectedProduct().getID())
        {
            if(cbAllSizes.isEnabled()) //If area was not disabled
            {
                setSizeSelectionEnabled(false);
                // With size groups enabled, the group lists are refreshed for the product range
                // and All size groups is ticked and locked, since sizes cannot be picked across
                // several products.
                if(settingAllowAlternativeSizes)
                {
                    SelectionCriteria scg = getSelConditionForSizeGroup();
                    cmbFromSizeGroup.refresh(scg);
                    cmbToSizeGroup.refresh(scg);
                    cbAllSizeGroups.setSelected(true);
                    cbAllSizeGroups.setEnabled(false);
                }
                else
                {
                    cbAllSizes.setSelected(true);
                    cbAllSizes.setEnabled(cmbFromProductGroup.getSelectedItem() !=
                                          null ||
                                          (srfFromProduct.getSelectedProduct() !=
                                           null &&
                                           srfToProduct.getSelectedProduct() != null));
                }
                // Clearing the cache means a later choice of a single product always reloads its
                // sizes.
                lastProdID = -1;
            }
        }
        else if(srfFromProduct.getSelectedProduct().getID() != lastProdID)
        {
            long productID = srfFromProduct.getSelectedProduct().getID();
            if(settingAllowAlternativeSizes) {
                SelectionCriteria scg = getSelConditionForSizeGroup();
                cmbFromSizeGroup.refresh(scg);
                cmbToSizeGroup.refresh(scg); 
                actionSizeGroupSelectionEnabled(false);
                cbAllSizes.setSelected(true);                
                cbAllSizes.setEnabled(true);
                cmbFromSize.refreshAndSort(productID); 
                cmbToSize.refreshAndSort(productID); 
            }else {
                setSizeSelectionEnabled(false);
                cbAllSizes.setSelected(true);
                cbAllSizes.setEnabled(true);
                cmbFromSize.refreshAndSort(productID);
                cmbToSize.refreshAndSort(productID);
            }
            // Cached so the next check for the same product skips the reload.
            lastProdID = productID;
        }
    }

    /**
     * Works only once both size-group ends are chosen; the same group on both ends loads the sizes
     * of that group for the cached product, different groups force and lock All sizes.
     */
    public void checkSizeGradeSelection()
    {
        setChanged();
        if(cmbFromSizeGroup.getSelectedItem() == null ||
                cmbToSizeGroup.getSelectedItem() == null)
        {
            return;
        }
        
        if(((PersistentObject)cmbFromSizeGroup.getSelectedItem()).getID() !=
                ((PersistentObject)cmbToSizeGroup.getSelectedItem()).getID())
        {
            if(cbAllSizes.isEnabled()) //If area was not disabled
            {
                cbAllSizes.setSelected(true);
                cbAllSizes.setEnabled(false);
                lastSizeGroupID = -1;
            }
        }
        else
        {
            // The group ID is cached before actionSizeGroupSelectionEnabled runs, so its own
            // reload check sees this group as already loaded.
            lastSizeGroupID = ((PersistentObject)cmbFromSizeGroup.getSelectedItem()).getID();
            actionSizeGroupSelectionEnabled(false);
            cbAllSizes.setSelected(true);                
            cbAllSizes.setEnabled(true);
            // With lastProdID -1 the lists are loaded for the size group without a specific
            // product.
            cmbFromSize.refreshFromSizeGroupAndProduct(lastSizeGroupID, lastProdID); 
            cmbToSize.refreshFromSizeGroupAndProduct(lastSizeGroupID, lastProdID); 
            // All sizes was just ticked, so both size combos end up disabled until the user
            // unticks it.
            cmbFromSize.setEnabled(!cbAllSizes.isSelected());
            cmbToSize.setEnabled(!cbAllSizes.isSelected());
        }
    }
    
    /**
     * Needs both plant ends; a plant range or All plants resets the stockroom section, and
     * stockroom lists are loaded for the chosen plant codes and the current system user.
     */
    public void checkPlantSelection()
    {
        setChanged();
        if(cmbFromPlant.getSelectedItem() == null ||
                cmbToPlant.getSelectedItem() == null)
        {
            return;
        }
        if(((PersistentObject)cmbFromPlant.getSelectedItem()).getID() !=
                ((PersistentObject)cmbToPlant.getSelectedItem()).getID() ||
                cbAllPlants.isSelected())
        {
            cmbFromStockroom.setEnabled(false);
            cmbToStockroom.setEnabled(false);
            
            cbAllStockrooms.setSelected(true);
            // With All plants ticked, stockrooms are locked to All and the cache is cleared; with
            // a range of plants, All stockrooms stays usable and the lists cover the range.
            if(cbAllPlants.isSelected())
            {
                cbAllStockrooms.setEnabled(false);
                lastPlantID = -1;
            }
            else
            {
                cbAllStockrooms.setEnabled(true);
                if(cmbFromPlant.getSelectedItem() != null &&
                       cmbFromPlant.getSelectedItem() instanceof Plant)
                {
                    cmbFromStockroom.refreshForLinkedToPlantAndUser(
                                ((Plant)cmbFromPlant.getSelectedItem()).getCode(), 
                                ((Plant)cmbToPlant.getSelectedItem()).getCode(), 
                                ProxyAppServer.getInstance().getCurrentSysUserID());
                    cmbToStockroom.refreshForLinkedToPlantAndUser(
                                ((Plant)cmbFromPlant.getSelectedItem()).getCode(), 
                                ((Plant)cmbToPlant.getSelectedItem()).getCode(), 
                                ProxyAppServer.getInstance().getCurrentSysUserID());
                    lastPlantID = ((PersistentObject)cmbFromPlant.getSelectedItem()).getID();
                }
            }
        }
        else if(lastPlantID != ((PersistentObject)cmbFromPlant.getSelectedItem()).getID())
        {
            cmbFromStockroom.setEnabled(false);
            cmbToStockroom.setEnabled(false);
            
            cbAllStockrooms.setSelected(true);
            cbAllStockrooms.setEnabled(true);                
            if(cmbFromPlant.getSelectedItem() != null &&
                   cmbFromPlant.getSelectedItem() instanceof Plant)
            {
                cmbFromStockroom.refreshForLinkedToPlantAndUser(
                            ((Plant)cmbFromPlant.getSelectedItem()).getCode(), 
                            ((Plant)cmbToPlant.getSelectedItem()).getCode(), 
                            ProxyAppServer.getInstance().getCurrentSysUserID());
                cmbToStockroom.refreshForLinkedToPlantAndUser(
                            ((Plant)cmbFromPlant.getSelectedItem()).getCode(), 
                            ((Plant)cmbToPlant.getSelectedItem()).getCode(), 
                            ProxyAppServer.getInstance().getCurrentSysUserID());
                lastPlantID = ((PersistentObject)cmbFromPlant.getSelectedItem()).getID();
            }
        }
    }    

    /**
     * The argument is the All grades state: true disables and empties both grade combos, which
     * removes the grade filter, and false enables them without choosing a value.
     */
    private void actionGradeSelectionEnabled(boolean enable)
    {
        setChanged();
        cmbFromGrade.setEnabled(!enable);
        cmbToGrade.setEnabled(!enable);

        if(enable) //Reset field
        {
            cmbFromGrade.setSelectedNullItem();
            cmbToGrade.setSelectedNullItem();
        }
    }    
    
    /**
     * The argument is the state of the size-group All box when called from its listener; the check
     * methods pass false to select the whole group list and then decide from the chosen ends
     * whether sizes need reloading.
     */
    private void actionSizeGroupSelectionEnabled(boolean enabled)
    {
        setChanged();
        cmbFromSizeGroup.setEnabled(!enabled && !cbAllSizeGroups.isSelected());
        cmbToSizeGroup.setEnabled(!enabled && !cbAllSizeGroups.isSelected());
        // Size combos are enabled only when neither All size groups nor All sizes is ticked.
        setSizeSelectionEnabled(!cbAllSizeGroups.isSelected() && !cbAllSizes.isSelected());

        // With false, the group range is set to the first and last entries, so a list with one
        // group makes both ends equal.
        if(!enabled) //Select first and last item
        {
            cmbFromSizeGroup.setSelectedIndex(0);
            cmbToSizeGroup.setSelectedIndex(cmbToSizeGroup.getModel().getSize() - 1);
        }
        // Nothing more to do when both ends are empty, for example an empty group list.
        if(cmbFromSizeGroup.getSelectedItem() == null && cmbToSizeGroup.getSelectedItem() == null)
            return;
        // Differing ends, one missing end or a ticked All box clear both group ends and tick All
        // sizes, so sizes are not restricted by group.
        if((cmbFromSizeGroup.getSelectedItem() == null || cmbToSizeGroup.getSelectedItem() == null) ||
                (((PersistentObject)cmbFromSizeGroup.getSelectedItem()).getID() !=
                        ((PersistentObject)cmbToSizeGroup.getSelectedItem()).getID())  || 
                        cbAllSizeGroups.isSelected())
        {
            cmbFromSizeGroup.setSelectedNullItem();
            cmbToSizeGroup.setSelectedNullItem();
            
            cbAllSizes.setSelected(true);
            if(!enabled) //If area was not disabled
                cbAllSizes.setEnabled(cmbFromProductGroup.getSelectedItem() != null ||
                                      (srfFromProduct.getSelectedProduct() != null &&
                                       srfToProduct.getSelectedProduct() != null));
            else
            {
                cbAllSizes.setEnabled(true);  
                if(cmbFromSizeGroup.getSelectedItem() != null &&
                       cmbFromSizeGroup.getSelectedItem() instanceof SizeGroupingCode)
                    lastSizeGroupID = ((PersistentObject)cmbFromSizeGroup.getSelectedItem()).getID();                
            }
        }
        else if(lastSizeGroupID != ((PersistentObject)cmbFromSizeGroup.getSelectedItem()).getID())
        {
            setSizeSelectionEnabled(false);
            cbAllSizes.setSelected(true);
            cbAllSizes.setEnabled(true);
            if(cmbFromSizeGroup.getSelectedItem() != null &&
                   cmbFromSizeGroup.getSelectedItem() instanceof SizeGroupingCode)
            {
                cmbFromSize.refreshFromSizeGroupAndProduct(
                    ((PersistentObject)cmbFromSizeGroup.getSelectedItem()).getID(), lastProdID);
                cmbToSize.refreshFromSizeGroupAndProduct(
                    ((PersistentObject)cmbFromSizeGroup.getSelectedItem()).getID(), lastProdID);
                lastSizeGroupID = ((PersistentObject)cmbFromSizeGroup.getSelectedItem()).getID();
            }              
        }
    }    
    
    /**
     * Disabling clears both product fields before locking them; either way the size section is
     * reset to All with the size combos disabled.
     */
    private void setProductSelectionEnabled(boolean enabled)
    {
        setChanged();
        if(enabled)
        {
            srfFromProduct.setEnabled(true);
            srfToProduct.setEnabled(true);
        }
        else
        {
            srfFromProduct.clearField();
            srfToProduct.clearField();
            srfFromProduct.setEnabled(false);
            srfToProduct.setEnabled(false);
        }
        // All sizes can be unticked only when a product group or both product ends are chosen.
        cbAllSizes.setEnabled(cmbFromProductGroup.getSelectedItem() != null ||
                              (srfFromProduct.getSelectedProduct() != null &&
                               srfToProduct.getSelectedProduct() != null));
        cbAllSizes.setSelected(true);
        setSizeSelectionEnabled(false);
    }

    /**
     * One shared listener for all linked pairs; it finds the to field through fromToLinkedFields
     * using the event source, so the source must have been registered by linkFromToField.
     */
    private class MyFromToListener
        extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            JComponent toField = (JComponent)fromToLinkedFields.get(e.getSource());
            // For combo pairs only a non-null from selection is copied, so clearing the from combo
            // leaves the to combo as it was.
            if(toField instanceof JABSComboBox)
            {
                Object fromObject = ((JABSComboBox)e.getSource()).getSelectedItem();
                if(fromObject != null)
                {
                    ((JABSComboBox)toField).setSelectedItem(fromObject);
                }
            }
            // For search-field pairs the from object is copied unless it equals the source field's
            // minimum value, and a cleared from field clears the to field too.
            if(JABSSearchField.class.isAssignableFrom(toField.getClass()))
            {
                PersistentObject fromObject = ((JABSSearchField)e.getSource()).getPersistentObject();
                if(fromObject == null || !fromObject.equals(((JABSSearchField)e.
                    getSource()).getMinValue()))
                {
                    ((JABSSearchField)toField).setPersistentObject(fromObject);
                }
            }
            if(toField instanceof JABSDateField)
            {
            }
        }
    }

    /**
     * Creates the shared map and listener on first use, so every linkFromToField call, whichever
     * overload, uses the same pair.
     */
    private void checkAvailableObjects()
    {
        if(fromToLinkedFields == null)
        {
            fromToLinkedFields = new HashMap();
        }
        if(fromToListener == null)
        {
            fromToListener = new MyFromToListener();
        }
    }

    /**
     * Adds the shared listener to the from combo and maps it to its partner; the to combo gets no
     * listener, so copying runs only from to to.
     */
    protected void linkFromToField(JABSComboBox from, JABSComboBox to)
    {
        checkAvailableObjects();
        from.addActionListener(fromToListener);
        fromToLinkedFields.put(from, to);
    }

    /**
     * Same linking for search fields, used by the product range.
     */
    protected void linkFromToField(JABSSearchField from, JABSSearchField to)
    {
        checkAvailableObjects();
        from.addActionListener(fromToListener);
        fromToLinkedFields.put(from, to);
    }
    
    /**
     * An access level of 0 forces mode 2; any other level keeps the superclass mode.
     */
    public int getMode()
    {
        if(getAccessLevel() == 0)
            return 2;
        return super.getMode();
    }    
    
    /**
     * Builds the filter for the size-group lists. The product-group code is added only in multiple
     * mode with a group chosen. The lower product bound is added when a "from" product is chosen,
     * the upper one when a "to" product is chosen.
     */
    public SelectionCriteria getSelConditionForSizeGroup()
    {
        // A fresh object on each call, independent of the table criteria; the field names here
        // differ from the ones updateSelectionCriteria uses.
        SelectionCriteria sc = new SelectionCriteria();
        boolean isMultipleProduct = rbSelProd.getSelectedValue() !=
                SEL_SINGLE_PROD;
        if(isMultipleProduct && cmbFromProductGroup.getSelectedItem() != null)
        {
            sc.addCondition("PRODUCTGROUP_CODE", 1, ((ProductGroup)
                    cmbFromProductGroup.getSelectedItem()).getCode(),
                    9);
        }
        // In single mode with product P linked into both ends, both the from and the to condition
        // carry P's code.
        if(srfFromProduct.getSelectedProduct() != null)
        {
            sc.addCondition("FROM_PRODUCT_CODE", 4, srfFromProduct.
                    getSelectedProduct().getCode(),
                    9);            
        }
        if(srfToProduct.getSelectedProduct() != null) 
        {
            sc.addCondition("TO_PRODUCT_CODE", 5, srfToProduct.
                    getSelectedProduct().getCode(),
                    9);            
        }
        return sc;
    }
      
}
