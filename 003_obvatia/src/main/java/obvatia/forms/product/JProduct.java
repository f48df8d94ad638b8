/*
 * Maintains one product through the presentation-object cycle. load fetches the product, its
 * washing processes and its sizes from the product manager. mapObjectToScreen fills the header
 * fields and refreshes the five child grids. mapScreenToObject copies the fields back before
 * create or store sends the product to the app server. jbInit builds every component and the
 * layout, and adds the ORS controls only when the current plant has that module. Two values carry
 * over between calls: dummyMode, which the next mapObjectToScreen reads once and then resets, and
 * activePlants, which validateObject opens and which create and releaseDataEntryPlantDialog clear.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeType;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.garment.ProductSortGroup;
import obvatia.bl.product.Color;
import obvatia.bl.product.EmblemFont;
import obvatia.bl.product.EmblemProduct;
import obvatia.bl.product.ModificationGroup;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.ors.ExpirationCode;
import obvatia.bl.ors.ProductORPack;
import obvatia.forms.ors.ExpirationCodeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Maintenance screen for a product (or a model): code and descriptions, product group, type of merchandise, size
 * type, default washing process, colour, packing group and weight, with the product's sizes, washing
 * processes, finishing methods and pack contents below.
 */
public class JProduct extends JABSPresentationObject {

    /**
     * jbInit loads the same bundle before this initializer runs, so res holds the same bundle
     * whichever assignment ran last.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
    protected JABSProductSearchField srfProduct;
    protected JABSStringTextField txtCode;
    protected JABSDescriptionField txtDescription;
    protected ProductGroupComboBox cmbProductGroup;
    /** linen, garments, sales, emblems or customer owned goods, which the product searches offer by */
    protected obvatia.swing.JABSOptionsComboBox cmbTypeOfMerchandise;
    protected SizeTypeComboBox cmbSizeType;
    protected WashingProcessComboBox cmbWashingProcess;
    protected ColorComboBox cmbColor;
    protected JABSSpinField spPackingGroup;
    protected JABSRealTextField txtTheoreticalWeight;
    protected JABSCheckBox cbActive;
    protected ProductTaxGroupField taxGroupField;
    /**
     * An empty field is stored as EAN number 0, and any number of 0 or less is shown again as
     * -999.
     */
    protected JEANProductNumberField eanField;
    protected EmblemSpecificationField emblemField;
    /**
     * Only buttons 1 and 2 are laid out; when neither is chosen the product stores packing type 0.
     */
    protected ABSRBBtnGroup rbPackingType;
    /** the product's modification groups, at positions 1 to 3 */
    protected ModificationGroupComboBox[] cmbModificationGroup;
    protected ProductSortGroupComboBox cmbProductSortGroup;
    protected ProductSizeTable productSizeTable;
    protected ProductWashingProcessTable productWashingProcessTable;
    protected ProductFinishingMethodTable productFinishingMethodTable;
    protected PackContentsTable packContentsTable;
    protected ProductCatalogueTable productCatalogueTable;
    /** with the ORS module: whether the product is a sterile OR pack, and its expiration code */
    protected JABSCheckBox cbSterile;
    protected ExpirationCodeComboBox cmbExpirationCode;

    /**
     * This field has no initializer, so the value jbInit sets during the super constructor stays;
     * giving it one would reset it after the components were built.
     */
    private boolean hasORS;
    private boolean initializationReady;
    /** the mode the screen is put in before a duplicate, 0 when none */
    private int dummyMode;
    /** the tax group the product had when it was loaded */
    private TaxGroup oldTaxGroup;
    /** where the plants a new product is active in are chosen before it is first saved */
    private SelectActivePlants activePlants;

    /**
     * Starts with an empty Product, so the form has a current object before any load.
     */
    public JProduct(DataEntryFormIC dataEntryFormIC) {
        super(dataEntryFormIC);
        setCurrentObject(new Product());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID returned by genericCreate is written back onto the current object, so later
        // stores and child grids use it.
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
        // Clearing the plant selection makes the next new product go through SelectActivePlants
        // again instead of reusing this one.
        activePlants = null;
    }

    /**
     * A new product of the product form is saved once the plants it is active in are chosen: the first save opens
     * SelectActivePlants, whose save puts the plants' settings on the product and saves the form again.
     */
    protected boolean validateObject() {
        if (!super.validateObject()) {
            return false;
        }
        // The plant step is skipped outside modes 1 and 4, when the parent form is not a
        // JDataEntryPanel, or once this product's plant selection has been saved.
        if ((getMode() != 1 && getMode() != 4) || !(getParentDataEntryForm() instanceof JDataEntryPanel)
                || (activePlants != null && activePlants.isSelectedAndSaved())) {
            return true;
        }
        // The plant dialog opens in the same mode as the form and gets the form's parent panel,
        // through which its save reaches the product form again.
        activePlants = new SelectActivePlants(getAccessLevel(), null, getCurrentObject());
        activePlants.setParentDataEntryForm((JDataEntryPanel) getParentDataEntryForm());
        activePlants.actionOpen(getMode(), null);
        // Returning false stops this save; the plant dialog's own save triggers the real one.
        return false;
    }

    /** @return the product with its sizes and washing processes, which its tabs list and its save stores */
    public PersistentObject load(long id) throws Exception {
        Product p = ProxyAppServer.getInstance().getProductMgr().genericLoad(id, Product.class);
        // Washing processes come from a dedicated manager call, and sizes come from a generic load
        // of every ProductSize under this product ID.
        p.setAllProductWashingProcesses(ProxyAppServer.getInstance().getProductMgr().getAllProductWashingProcesses(id));
        p.setAllProductSizes(ProxyAppServer.getInstance().getProductMgr().genericLoadAll(id, ProductSize.class));
        return p;
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), Product.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        Product p = (Product) po;
        p.setCode(txtCode.getText());
        p.addDescription(txtDescription.getDescriptionObject());
        p.setProductGroup((ProductGroup) cmbProductGroup.getSelectedItem());
        // A negative option, as when nothing is chosen, is stored as 0.
        p.setTypeOfMerchandise(Math.max(cmbTypeOfMerchandise.getSelectedOption(), 0));
        p.setSizeType((SizeType) cmbSizeType.getSelectedItem());
        p.setWashingProcess((WashingProcess) cmbWashingProcess.getSelectedItem());
        p.setColor((Color) cmbColor.getSelectedItem());
        p.setPackingGroup(spPackingGroup.getIntValue());
        p.setTheoreticalWeight(txtTheoreticalWeight.getValue());
        p.setActive(cbActive.isSelected());
        // The tax groups stored are exactly the rows the tax field's table holds, including the
        // default rows that taxGroupRows put there.
        p.setTaxGroups(taxGroupField.taxGroupChildTable.getTableModel().getDataArray());
        p.setEANNumber(eanField.isFilled() ? eanField.getValue() : 0);
        // Each save replaces the emblem with a new EmblemProduct keyed by the product's ID, even
        // when no emblem type is chosen.
        EmblemProduct emblem = new EmblemProduct(p.getID());
        emblem.setEmblemType(emblemField.btnEmblemType.getSelectedValue());
        emblem.setFont((EmblemFont) emblemField.cmbFont.getSelectedItem());
        emblem.setTextColor((Color) emblemField.cmbTextColor.getSelectedItem());
        emblem.setBorderColor((Color) emblemField.cmbBorderColor.getSelectedItem());
        p.setEmblemProduct(emblem);
        p.setPackingProductType(rbPackingType.isSelectedValueNone() ? 0 : rbPackingType.getSelectedValue());
        // Only chosen combos produce entries, and each entry's sequence number is its combo
        // position. For example, choosing only the third combo stores one group with sequence 3,
        // which mapObjectToScreen reads back into the third combo.
        ArrayList<ProductModificationGroup> groups = new ArrayList<ProductModificationGroup>();
        for (int i = 0; i < cmbModificationGroup.length; i++) {
            ModificationGroup group = (ModificationGroup) cmbModificationGroup[i].getSelectedItem();
            if (group != null) {
                ProductModificationGroup pmg = new ProductModificationGroup();
                pmg.setID(group.getID());
                pmg.setSequenceNumber(i + 1);
                groups.add(pmg);
            }
        }
        p.setAllModificationGroups(groups);
        p.setProductSortGroup((ProductSortGroup) cmbProductSortGroup.getSelectedItem());
        // with ORS a product gets OR pack settings once it is made sterile or given an expiration code
        if (hasORS && (p.getProductORPack() != null || cbSterile.isSelected() || cmbExpirationCode.getSelectedItem() != null)) {
            // Reusing the existing pack keeps its other settings. Once a product has a pack, it is
            // rewritten with sterile 0 and no expiration code when both are cleared; it is not
            // removed.
            ProductORPack orPack = p.getProductORPack() != null ? p.getProductORPack() : new ProductORPack(p.getID());
            orPack.setSterile(cbSterile.isSelected() ? 1 : 0);
            orPack.setExpirationCode((ExpirationCode) cmbExpirationCode.getSelectedItem());
            p.setProductORPack(orPack);
        }
    }

    /**
     * @return the rows of the tax group field: a row for each country that defines tax, holding the product's tax
     *         group of that country, or "no tax group" (-1) where it has none
     */
    private ArrayList taxGroupRows(Product p) {
        ArrayList rows = new ArrayList();
        try {
            // If the call fails, rows stays empty, nothing below matches, and the field shows no
            // rows.
            rows = ProxyAppServer.getInstance().getProductMgr().getDefaultTaxGroups();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        if (p.getTaxGroups() != null) {
            for (Object o : p.getTaxGroups()) {
                TaxGroup stored = (TaxGroup) o;
                for (int i = 0; i < rows.size(); i++) {
                    // Stored groups are matched by country ID, and a stored group whose country
                    // has no default row is dropped. For example, with defaults for countries 1
                    // and 2 and a stored group for country 2, row 0 keeps the default and row 1
                    // gets the stored group.
                    if (((TaxGroup) rows.get(i)).getCountry().getID() == stored.getCountry().getID()) {
                        rows.set(i, stored);
                    }
                }
            }
        }
        return rows;
    }

    /** Shows the emblem specification of an emblem product; none is chosen for another product. */
    private void showEmblem(EmblemProduct emblem) {
        // An emblem type of 0 or less counts as no emblem, so every emblem choice and the field
        // text are cleared.
        if (emblem == null || emblem.getEmblemType() <= 0) {
            emblemField.btnEmblemType.deselectAll();
            emblemField.cmbFont.setSelectedItem(null);
            emblemField.cmbTextColor.setSelectedItem(null);
            emblemField.cmbBorderColor.setSelectedItem(null);
            emblemField.clearField();
            return;
        }
        emblemField.btnEmblemType.setSelectedValue(emblem.getEmblemType());
        selectByID(emblemField.cmbFont, emblem.getFont() == null ? -1 : emblem.getFont().getID());
        selectByID(emblemField.cmbTextColor, emblem.getTextColor() == null ? -1 : emblem.getTextColor().getID());
        selectByID(emblemField.cmbBorderColor, emblem.getBorderColor() == null ? -1 : emblem.getBorderColor().getID());
        // The display text is rebuilt after the type, font and colours are selected, because it is
        // derived from them.
        emblemField.setText(emblemField.getTextToDisplay());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        Product p = (Product) po;
        // the product form shows no product after a save
        if (p == null) {
            clearProductInfo();
            return;
        }
        // a duplicate starts as a new product: no code, the rest copied
        txtCode.setText(dummyMode == 4 ? "" : p.getCode());
        // dummyMode applies to a single mapping, so later loads show the code again.
        dummyMode = 0;
        txtDescription.setDescriptionObject(p.getDescription(ABSSettings.getCurrentLanguage()));
        // A missing reference is passed as -1, which selectByID turns into an empty selection.
        selectByID(cmbProductGroup, p.getProductGroup() == null ? -1 : p.getProductGroup().getID());
        cmbTypeOfMerchandise.setSelectedOption(p.getTypeOfMerchandise());
        selectByID(cmbSizeType, p.getSizeType() == null ? -1 : p.getSizeType().getID());
        selectByID(cmbWashingProcess, p.getWashingProcess() == null ? -1 : p.getWashingProcess().getID());
        selectByID(cmbColor, p.getColor() == null ? -1 : p.getColor().getID());
        spPackingGroup.setIntValue(p.getPackingGroup());
        txtTheoreticalWeight.setValue(p.getTheoreticalWeight());
        cbActive.setSelected(p.isActive());
        // The tax rows combine the default rows per country with this product's stored groups.
        taxGroupField.refresh(taxGroupRows(p));
        eanField.setValue(p.getEANNumber() > 0 ? p.getEANNumber() : -999);
        showEmblem(p.getEmblemProduct());
        if (p.getPackingProductType() > 0) {
            rbPackingType.setSelectedValue(p.getPackingProductType());
        } else {
            rbPackingType.deselectAll();
        }
        for (int i = 0; i < cmbModificationGroup.length; i++) {
            // Modification groups are looked up by sequence 1 to 3, matching the sequence numbers
            // that mapScreenToObject stores.
            ModificationGroup group = p.getModificationGroup((short) (i + 1));
            selectByID(cmbModificationGroup[i], group == null ? -1 : group.getID());
        }
        selectByID(cmbProductSortGroup, p.getProductSortGroup() == null ? -1 : p.getProductSortGroup().getID());
        // The ORS controls are only built when hasORS is true, so they are only touched then.
        if (hasORS) {
            ProductORPack orPack = p.getProductORPack();
            cbSterile.setSelected(orPack != null && orPack.getSterile() == 1);
            selectByID(cmbExpirationCode, orPack == null || orPack.getExpirationCode() == null ? -1 : orPack.getExpirationCode().getID());
        }
        // Only a product with an ID above 0 reloads its child grids; any other product gets empty
        // grids.
        if (p.getID() > 0) {
            productSizeTable.actionRefreshGrid();
            productWashingProcessTable.actionRefreshGrid();
            productFinishingMethodTable.populate();
            packContentsTable.populate();
            productCatalogueTable.populate();
        } else {
            clearTables();
        }
    }

    private void selectByID(obvatia.swing.JABSComboBox combo, long id) {
        // IDs of 0 or less mean no reference, and the combo is cleared instead of searched.
        if (id > 0) {
            combo.setSelectedItemByID(id);
        } else {
            combo.setSelectedItem(null);
        }
    }

    private void clearTables() {
        productSizeTable.clearTable();
        productWashingProcessTable.clearTable();
        productFinishingMethodTable.clearTable();
        packContentsTable.clearTable();
        productCatalogueTable.clearTable();
    }

    public JComponent getFocusedComponent(int mode) {
        // The code field gets the focus in every mode.
        return txtCode;
    }

    public boolean isHasORS() {
        return hasORS;
    }

    public void setInitializationReady(boolean initializationReady) {
        this.initializationReady = initializationReady;
    }

    /**
     * Must be set before the next mapObjectToScreen; the value 4 makes that mapping blank the
     * code.
     */
    public void setDummyMode(int dummyMode) {
        this.dummyMode = dummyMode;
    }

    public void setOldTaxGroup(TaxGroup oldTaxGroup) {
        this.oldTaxGroup = oldTaxGroup;
    }

    /** the default washing process chosen on the screen */
    public WashingProcess getDefaultWashingProcess() {
        // This reads the current combo choice, which may not yet be saved on the product.
        return (WashingProcess) cmbWashingProcess.getSelectedItem();
    }

    public JABSSpinField getSpPackingGroup() {
        return spPackingGroup;
    }

    /** Empties the product's fields and child grids, as when no product is selected. */
    public void clearProductInfo() {
        txtCode.setText("");
        txtDescription.setText("");
        cmbProductGroup.setSelectedItem(null);
        cmbTypeOfMerchandise.setSelectedItem(null);
        cmbSizeType.setSelectedItem(null);
        cmbWashingProcess.setSelectedItem(null);
        cmbColor.setSelectedItem(null);
        spPackingGroup.setIntValue(0);
        txtTheoreticalWeight.setValue(0);
        cbActive.setSelected(false);
        // An empty list leaves the tax field with no rows.
        taxGroupField.refresh(new ArrayList());
        // -999 is the same value a product without an EAN number shows.
        eanField.setValue(-999);
        showEmblem(null);
        rbPackingType.deselectAll();
        for (ModificationGroupComboBox cmb : cmbModificationGroup) {
            cmb.setSelectedItem(null);
        }
        cmbProductSortGroup.setSelectedItem(null);
        // The ORS controls exist only with hasORS, so they are cleared only then.
        if (hasORS) {
            cbSterile.setSelected(false);
            cmbExpirationCode.setSelectedItem(null);
        }
        oldTaxGroup = null;
        clearTables();
    }

    /** Closes the data entry dialogs that the product's grids opened, when the product screen closes. */
    public void releaseDataEntryPlantDialog() {
        productSizeTable.actionCloseDataEntryDialog();
        productWashingProcessTable.actionCloseDataEntryDialog();
        productFinishingMethodTable.actionCloseDataEntryDialog();
        packContentsTable.actionCloseDataEntryDialog();
        productCatalogueTable.actionCloseDataEntryDialog();
        // Destroying and clearing the plant dialog means the next new product opens a fresh one.
        if (activePlants != null) {
            activePlants.actionDestroy();
            activePlants = null;
        }
    }

    /** Draws the product's repair pointer image again. */
    public void paintImage() {
        // Repaints the whole screen.
        repaint();
    }

    /** @return the label of the field, whose text the mandatory-field warning names */
    private JLabel label(String key, JComponent field) {
        JLabel label = new JLabel(res.getString(key));
        // setLabelFor ties the label to its field.
        label.setLabelFor(field);
        return label;
    }

    protected void jbInit() {
        // jbInit runs from the super constructor, before the field initializers
        res = ABSResourceBundle.getBundle("Product_Res");
        try {
            // If the check fails, hasORS stays false and the sterile and expiration controls are
            // never created.
            hasORS = ProxyAppServer.getInstance().hasModuleForCurrentPlant("ORS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        srfProduct = new JABSProductSearchField();
        srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        txtCode.setUppercase(true);
        txtCode.setNoOfChars(20);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbProductGroup = ProductGroupComboBox.createComboBox();
        cmbProductGroup.refresh();
        cmbProductGroup.setNotNull(true);
        cmbProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbTypeOfMerchandise = new MerchandiseTypeRBBtnGroupModel().createComboBox();
        cmbTypeOfMerchandise.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbSizeType = SizeTypeComboBox.createComboBox();
        cmbSizeType.refresh(1);
        cmbSizeType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbWashingProcess = WashingProcessComboBox.createComboBox();
        cmbWashingProcess.refresh();
        cmbWashingProcess.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbColor = ColorComboBox.createComboBox();
        cmbColor.refresh();
        cmbColor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        spPackingGroup = new JABSSpinField();
        txtTheoreticalWeight = new JABSRealTextField(10, 3);
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("cbActive"));
        taxGroupField = new ProductTaxGroupField(this);
        taxGroupField.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        eanField = new JEANProductNumberField();
        emblemField = new EmblemSpecificationField();
        emblemField.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        rbPackingType = new PackingTypeRBBtnGroupModel().createABSRBBtnGroup();
        // Three combos, stored and loaded as modification-group sequences 1 to 3.
        cmbModificationGroup = new ModificationGroupComboBox[3];
        for (int i = 0; i < cmbModificationGroup.length; i++) {
            cmbModificationGroup[i] = ModificationGroupComboBox.createComboBox();
            cmbModificationGroup[i].refresh();
            cmbModificationGroup[i].setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        }
        cmbProductSortGroup = ProductSortGroupComboBox.createComboBox();
        cmbProductSortGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        // Each label and field share a row, and the post-increment on the field moves to the next
        // row.
        int line = 1;
        panel.addComponent(label("lblProduct", srfProduct), line, 1);
        panel.addComponent(srfProduct, line++, 2);
        panel.addComponent(label("lblCode_Text", txtCode), line, 1);
        panel.addComponent(txtCode, line++, 2);
        panel.addComponent(label("Description", txtDescription), line, 1);
        panel.addComponent(txtDescription, line++, 2);
        panel.addComponent(label("Product_Group", cmbProductGroup), line, 1);
        panel.addComponent(cmbProductGroup, line++, 2);
        panel.addComponent(label("lblTypeOfMerchandise", cmbTypeOfMerchandise), line, 1);
        panel.addComponent(cmbTypeOfMerchandise, line++, 2);
        panel.addComponent(label("Size_Type_Code", cmbSizeType), line, 1);
        panel.addComponent(cmbSizeType, line++, 2);
        panel.addComponent(label("Washing_Process", cmbWashingProcess), line, 1);
        panel.addComponent(cmbWashingProcess, line++, 2);
        panel.addComponent(label("lblColor", cmbColor), line, 1);
        panel.addComponent(cmbColor, line++, 2);
        panel.addComponent(label("lblPackingGroup", spPackingGroup), line, 1);
        panel.addComponent(spPackingGroup, line++, 2);
        panel.addComponent(label("Theoretical_Weight", txtTheoreticalWeight), line, 1);
        panel.addComponent(txtTheoreticalWeight, line++, 2);
        panel.addComponent(label("lblPackingType", rbPackingType), line, 1);
        // Both packing-type buttons sit on one row, in columns 2 and 3.
        panel.addComponent(rbPackingType.getRBButton(1), line, 2);
        panel.addComponent(rbPackingType.getRBButton(2), line++, 3);
        panel.addComponent(label("titleProduct_Tax_Group", taxGroupField), line, 1);
        panel.addComponent(taxGroupField, line++, 2);
        panel.addComponent(label("lblEAN", eanField), line, 1);
        panel.addComponent(eanField, line++, 2);
        panel.addComponent(label("titleEmblemSpec", emblemField), line, 1);
        panel.addComponent(emblemField, line++, 2);
        for (int i = 0; i < cmbModificationGroup.length; i++) {
            // These labels are built directly with a position number, without setLabelFor.
            panel.addComponent(new JLabel(res.getString("lblModificationGroup") + " " + (i + 1)), line, 1);
            panel.addComponent(cmbModificationGroup[i], line++, 2);
        }
        panel.addComponent(label("lblProductSortGroup", cmbProductSortGroup), line, 1);
        panel.addComponent(cmbProductSortGroup, line++, 2);
        // The sterile and expiration controls are created only here, so they stay null without
        // ORS.
        if (hasORS) {
            cbSterile = new JABSCheckBox();
            cbSterile.setText(res.getString("cbSterile"));
            cmbExpirationCode = ExpirationCodeComboBox.createComboBox();
            cmbExpirationCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            panel.addComponent(label("lblExpirationCode", cmbExpirationCode), line, 1);
            panel.addComponent(cmbExpirationCode, line++, 2);
            panel.addComponent(cbSterile, line++, 2);
        }
        panel.addComponent(cbActive, line++, 2);

        // Each grid is given this screen as its owner, and mapObjectToScreen refreshes them or
        // clearTables empties them.
        productSizeTable = new ProductSizeTable(this);
        productWashingProcessTable = new ProductWashingProcessTable(this);
        productFinishingMethodTable = new ProductFinishingMethodTable(this);
        packContentsTable = new PackContentsTable(this);
        productCatalogueTable = new ProductCatalogueTable(this);

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(res.getString("lblSize_Text"), productSizeTable);
        tabs.addTab(res.getString("titleWashingProcesses"), productWashingProcessTable);
        tabs.addTab(res.getString("titleFinishingMethodPerProduct"), productFinishingMethodTable);
        tabs.addTab(res.getString("titlePack_Contents"), packContentsTable);
        // The catalogue tab title comes from the catalogue screen's own bundle.
        tabs.addTab(ABSResourceBundle.getBundle("ProductCatalogue_Res").getString("titleProductCatalogues"), productCatalogueTable);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
    }
}
