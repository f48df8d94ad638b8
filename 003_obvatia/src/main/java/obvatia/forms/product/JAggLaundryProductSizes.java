/*
 * Shows a form that links the sizes of one laundry product to the sizes of an aggregated supplier
 * product, which is taken from the parent object and the parent form. mapObjectToScreen fills
 * read-only header fields from the parent supplier product. It builds one table row per supplier
 * product size from the parent form's size table and attaches that form's existing links for the
 * shown product. Picking a product in the search field asks the product manager, row by row, for a
 * matching size definition and adds an insert-flagged link for each match. store and create then
 * send the rows' links to the product manager according to their db flag; jbInit must run first,
 * since it calls initialize, which builds every component the other methods use.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.ProdSizeAggSupplProdSize;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JAggLaundryProductSizes extends JABSPresentationObject {
    protected JLabel lblSupplier;

    protected JABSRedisplayField txtSupplier;

    protected JLabel lblSupplierModel;

    protected JABSRedisplayField txtSupplierModel;

    protected JABSFaddingLabel titleSupplierProduct;

    protected JLabel lblSupplierProduct;

    protected JABSRedisplayField txtSupplierProduct;

    protected JLabel lblSupplierProductSizeType;

    protected JABSRedisplayField txtSupplierProductSizeType;

    protected JABSFaddingLabel titleLaundryProduct;

    protected JLabel lblLaundryProduct;

    protected JABSProductSearchField sfLaundryProduct;

    protected JLabel lblLaundryProductSizeType;
    
    protected JABSRedisplayField txtLaundryProductSizeType;

    protected LinkedSizesTable linkedSizesTable;

    protected JPanel panel1;

    protected ABSGridBagPanel panelHeaderInfo;

    protected ABSResourceBundle res;

    /**
     * Filled from the parent AggSupplierProduct in mapObjectToScreen; when the parent is of
     * another type, these three keep the values from the earlier call.
     */
    Supplier supplier;
    SupplierModel supplierModel;
    AggSupplierProduct supplierProduct;
    
    /**
     * Rows of the links table, taken from its model by store, create and mapScreenToObject; each
     * row pairs one supplier product size with its links.
     */
    ArrayList<DTOLinkedLaundrySizesToSupplierSize> linkedLaundryProductSizes;
    
    /**
     * ID of the product whose sizes were last applied to the rows, or 0 after a clear or in mode
     * 1. The search listener compares against it, so picking the same product again leaves the
     * rows unchanged. It must hold a value before that listener runs, and mapObjectToScreen sets
     * it in every mode.
     */
    Long previousLaundryProductID;
    
    public JAggLaundryProductSizes() {
    	setCurrentObject(new Product(-1L));
    }
       
    /**
     * Initialize all the components.
     */
    protected void initialize() {
        // The field labels below take their text from this bundle; each title uses the same key as
        // the label of the field beneath it.
        res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

        lblSupplier = new JLabel();
        lblSupplier.setText(res.getString("lblSupplier"));
        lblSupplier.setName("lblSupplier");

        txtSupplier = new JABSRedisplayField();
        txtSupplier.setName("txtSupplier");
        txtSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblSupplierModel = new JLabel();
        lblSupplierModel.setText(res.getString("lblSupplierModel"));
        lblSupplierModel.setName("lblSupplierModel");

        txtSupplierModel = new JABSRedisplayField();
        txtSupplierModel.setName("txtSupplierModel");

        titleSupplierProduct = new JABSFaddingLabel();
        titleSupplierProduct.setText(res.getString("lblSupplierProduct_Text"));
        titleSupplierProduct.setName("titleSupplierProduct");

        lblSupplierProduct = new JLabel();
        lblSupplierProduct.setText(res.getString("lblSupplierProduct_Text"));
        lblSupplierProduct.setName("lblSupplierProduct");

        txtSupplierProduct = new JABSRedisplayField();
        txtSupplierProduct.setName("txtSupplierProduct");

        lblSupplierProductSizeType = new JLabel();
        lblSupplierProductSizeType.setText(res.getString("cmbSizeType_Text"));
        lblSupplierProductSizeType.setName("lblSupplierProductSizeType");

        txtSupplierProductSizeType = new JABSRedisplayField();
        txtSupplierProductSizeType.setName("txtSupplierProductSizeType");
        txtSupplierProductSizeType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        titleLaundryProduct = new JABSFaddingLabel();
        titleLaundryProduct.setText(res.getString("lblLaundryProduct_Text"));
        titleLaundryProduct.setName("titleLaundryProduct");

        lblLaundryProduct = new JLabel();
        lblLaundryProduct.setText(res.getString("lblLaundryProduct_Text"));
        lblLaundryProduct.setName("lblLaundryProduct");

        sfLaundryProduct = new JABSProductSearchField();
        sfLaundryProduct.setName("sfLaundryProduct");
        sfLaundryProduct.setAllowedTypesOfMerchandize(1, 2, 3, 4);
        // Handles three cases: a different product was picked, no product is picked, or the same
        // product was picked again, which does nothing.
        sfLaundryProduct.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The model's own list is changed in place below and then passed back to populate.
                ArrayList<DTOLinkedLaundrySizesToSupplierSize> tableRecords = 
                    linkedSizesTable.getTableModel().getDataArray();

                if (sfLaundryProduct.getPersistentObject() != null && 
                		sfLaundryProduct.getPersistentObject().getID() != previousLaundryProductID.longValue()) {
                    Product laundryProduct = 
                        (Product)sfLaundryProduct.getPersistentObject();
                    previousLaundryProductID = laundryProduct.getID();
                    // The picked object is replaced by the one the search field returns for its
                    // code; the size type shown and every link built below use this object.
                    laundryProduct = (Product)sfLaundryProduct.
                    	getPersistentObjectForCode(laundryProduct.getCode());
                    
                    txtLaundryProductSizeType.setText(laundryProduct.
                    		getSizeType().getCode() + " - " + 
                    		laundryProduct.getSizeType().getDescription());

                    SizeDefinition matchingSizeDef = null;
                    boolean existsAtLeastOneMatchingSize = false;
                    // Every row is rebuilt: its old links are dropped and at most one new link is
                    // added. Example: with rows S and M where only S has a matching size
                    // definition, S gets an 'I' link with that size and M stays empty, yet both
                    // rows get the product set.
                    for (DTOLinkedLaundrySizesToSupplierSize dtoLinkedSize : 
                    	tableRecords) {
                        dtoLinkedSize.getProdSizes().clear();
                        matchingSizeDef = null;
                        try {
                            // If the call throws, the handler reports it and matchingSizeDef stays
                            // null, so this row is left without a link.
                            matchingSizeDef = ProxyAppServer.getInstance().
                                getProductMgr().
                                getMatchingSizeDefinitionForSupplierProductSize(
                                laundryProduct.getID(), 
                                dtoLinkedSize.getSuppProductSize().getID());
                        } catch (Exception ex) {
                            ExceptionHandler.handle(ex);
                        }
                        ProdSizeAggSupplProdSize newProdSize = 
                        	new ProdSizeAggSupplProdSize();
                        newProdSize.setAggSupplierProductSize(
                        	dtoLinkedSize.getSuppProductSize());
                        newProdSize.setProduct(laundryProduct);
                        if (matchingSizeDef != null) {
                            existsAtLeastOneMatchingSize = true;
                            newProdSize.setSize(matchingSizeDef);
                            newProdSize.setDbFlag('I');
                            dtoLinkedSize.getProdSizes().add(newProdSize);
                        }
                        dtoLinkedSize.setLaundryProduct(laundryProduct);
                    }
                    // The form is marked changed only when some link will be inserted; with no
                    // match there is nothing new to store.
                    if (existsAtLeastOneMatchingSize) {
                        setSomethingChanged(true);
                    } else {
                        setSomethingChanged(false);
                    }
                    linkedSizesTable.setLaundryProduct(laundryProduct);
                    linkedSizesTable.populate(tableRecords);
                    // Enables the table, which mapObjectToScreen disables in mode 1.
                    linkedSizesTable.setEnabled(true);
                } else if (sfLaundryProduct.getPersistentObject() == null){
                	// With no product, the previous ID goes back to 0 so that any later pick
                	// counts as new, and every row loses its links and product; the table itself
                	// is not repopulated here.
                	previousLaundryProductID = 0L;
                	linkedSizesTable.setLaundryProduct(null);
                	txtLaundryProductSizeType.setText("");
                	for (DTOLinkedLaundrySizesToSupplierSize dtoLinkedSize : 
                    	tableRecords) {
                		dtoLinkedSize.getProdSizes().clear();
                        dtoLinkedSize.setLaundryProduct(null);
                	}
                }
            }
        });
        lblLaundryProductSizeType = new JLabel();
        lblLaundryProductSizeType.setText(res.getString("cmbSizeType_Text"));

        txtLaundryProductSizeType = new JABSRedisplayField();
        txtLaundryProductSizeType.setName("txtLaundryProductSizeType");
        txtLaundryProductSizeType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        panel1 = new JPanel();

        panelHeaderInfo = new ABSGridBagPanel();

        linkedSizesTable = new LinkedSizesTable(this);
    }

    /**
     * Sends each link in the rows to the product manager by its db flag: 'U' updates, 'I' creates,
     * 'D' deletes by ID. The flag is one character, so at most one of the three calls runs per
     * link, and links with any other flag are left alone.
     */
    public void store() throws Exception {
    	
    	linkedLaundryProductSizes = 
    		linkedSizesTable.getTableModel().getDataArray();
    	
        for (DTOLinkedLaundrySizesToSupplierSize dtoLinkedSize : linkedLaundryProductSizes) {
            for (ProdSizeAggSupplProdSize linkedLaundryProductSize : 
            	dtoLinkedSize.getProdSizes()) {
                //To be on the safe side, this is set here as well.
                if (linkedLaundryProductSize.getProduct() == null){
                    linkedLaundryProductSize.setProduct(
                        (Product) sfLaundryProduct.getPersistentObject());
                }
                if (linkedLaundryProductSize.getDbFlag() == 'U') {
                	ProxyAppServer.getInstance().getProductMgr().
	                    genericUpdate(linkedLaundryProductSize);
                }
                if (linkedLaundryProductSize.getDbFlag() == 'I') {
                	// Keeping the returned ID on the link lets a later 'D' flag delete it by ID.
                	linkedLaundryProductSize.setID(ProxyAppServer.getInstance().
                		getProductMgr().genericCreate(linkedLaundryProductSize));
                }
                if (linkedLaundryProductSize.getDbFlag() == 'D') {
                    ProxyAppServer.getInstance().getProductMgr().
                    genericDelete(linkedLaundryProductSize.getID(), 
                        ProdSizeAggSupplProdSize.class);
                }  
            }
        }
    }

    /**
     * Unlike store, this only inserts: links flagged 'I' that carry a size are created and receive
     * their new IDs, while 'U' and 'D' links are skipped.
     */
    @Override
    public void create() throws Exception {
    	
        linkedLaundryProductSizes = 
    		linkedSizesTable.getTableModel().getDataArray();
        for (DTOLinkedLaundrySizesToSupplierSize dtoLinkedSize : linkedLaundryProductSizes) {
            for (ProdSizeAggSupplProdSize linkedLaundryProductSize : 
            	dtoLinkedSize.getProdSizes()) {
                if (linkedLaundryProductSize.getDbFlag() == 'I' && 
                        linkedLaundryProductSize.getSize() != null){
                    linkedLaundryProductSize.setID(ProxyAppServer.getInstance().
                    		getProductMgr().genericCreate(linkedLaundryProductSize));
                }
            }
        }
    }

    public void actionDestroy() {
    }

    /**
     * Always accepts, so no field check here blocks a save.
     */
    @Override
    protected boolean validateObject() {
        return true;
    }

    /**
     * Builds the components through initialize before placing them. The row counter advances only
     * after each row's last component, so each label shares a row with its field, and the two
     * titles take rows of their own spanning three columns.
     */
    @Override
    protected void jbInit() {
        initialize();
        int line = 1;
        panelHeaderInfo.addComponent(lblSupplier, line, 1);
        panelHeaderInfo.addFilledComponent(txtSupplier, line++, 2, 2, 1, 2);
        panelHeaderInfo.addComponent(lblSupplierModel, line, 1);
        panelHeaderInfo.addFilledComponent(txtSupplierModel, line++, 2, 2, 1, 2);
        panelHeaderInfo.addFilledComponent(titleSupplierProduct, line++, 1, 3, 1, 2);
        panelHeaderInfo.addComponent(lblSupplierProduct, line, 1);
        panelHeaderInfo.addFilledComponent(txtSupplierProduct, line++, 2, 2, 1, 2);
        panelHeaderInfo.addComponent(lblSupplierProductSizeType, line, 1);
        panelHeaderInfo.addComponent(txtSupplierProductSizeType, line++, 2, 1, 1);
        panelHeaderInfo.addFilledComponent(titleLaundryProduct, line++, 1, 3, 1, 2);
        panelHeaderInfo.addComponent(lblLaundryProduct, line, 1);
        panelHeaderInfo.addFilledComponent(sfLaundryProduct, line++, 2, 2, 1, 2);
        panelHeaderInfo.addComponent(lblLaundryProductSizeType, line, 1);
        panelHeaderInfo.addComponent(txtLaundryProductSizeType, line++, 2, 1, 1);

        // The header sits in the north of a wrapper that is itself placed north, so it keeps its
        // preferred height while the table takes the remaining space.
        setLayout(new BorderLayout());
        JPanel panelDummy = new JPanel();
        panelDummy.setLayout(new BorderLayout());
        panelDummy.add(panelHeaderInfo, BorderLayout.NORTH);
        add(panelDummy, BorderLayout.NORTH);
        add(linkedSizesTable, BorderLayout.CENTER);
    }

    /**
     * Fills the header from the parent supplier product, sets the product field according to the
     * mode, then rebuilds the rows from the parent form's tables.
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po) {
    	
        Product laundryProduct = (Product) po;
        
        PersistentObject parent = getParentObject();
        // Only an AggSupplierProduct parent refreshes the header fields and gives the table its
        // supplier product.
        if (parent != null && parent instanceof AggSupplierProduct) {
            supplierProduct = (AggSupplierProduct) parent;
            supplierModel = supplierProduct.getSupplierModel();
            supplier = supplierProduct.getSupplier();
            linkedSizesTable.setSupplierProduct(supplierProduct);
        } 

        if (supplier != null) {
            txtSupplier.setText(supplier.getSupplierNumber() + " - " +
            	supplier.getName());
        }
        
        // The model row is hidden when the supplier product has no model.
        lblSupplierModel.setVisible(supplierModel != null);
        txtSupplierModel.setVisible(supplierModel != null);
        if (supplierModel != null) {
            txtSupplierModel.setText(supplierModel.getCode() + " - " +
            	supplierModel.getDescription());
        }

        // Both supplier product fields keep their old text when there is no size type. The size
        // type description is looked up for the current language; when none exists it is shown as
        // an empty string, giving "code - ".
        if (supplierProduct != null && supplierProduct.getSizeType() != null) {
            txtSupplierProduct.setText(supplierProduct.getCode() + " - " +
            	supplierProduct.getDescription());
            txtSupplierProductSizeType.setText(
            	supplierProduct.getSizeType().getCode() + " - " +
                (supplierProduct.getSizeType().
                	getDescription(ABSSettings.getCurrentLanguage()) != null ? 
                supplierProduct.getSizeType().
                	getDescription(ABSSettings.getCurrentLanguage()).
                	getDescription() : ""));
        }

        // Outside mode 1 the product is fixed: it is shown in the disabled search field and given
        // to the table. In mode 1 the field is cleared and enabled so the user picks the product,
        // which fires the search listener.
        if (getMode() != 1) {
        	// A null object leaves the previous ID at 0, as when no product is picked.
        	previousLaundryProductID = laundryProduct != null ? laundryProduct.getID() : 0L;
            sfLaundryProduct.setPersistentObject(laundryProduct);
            sfLaundryProduct.setEnabled(false);
        	if (laundryProduct != null && laundryProduct.getSizeType() != null) {
                // As in the search listener, the size type shown comes from the object found again
                // by its code.
                laundryProduct = (Product)sfLaundryProduct.
                	getPersistentObjectForCode(laundryProduct.getCode());
                txtLaundryProductSizeType.setText(
                		laundryProduct.getSizeType().getCode() 
                		+ " - " + laundryProduct.getSizeType().getDescription());
        	} else {
	            txtLaundryProductSizeType.setText("");
        	}
            linkedSizesTable.setLaundryProduct(laundryProduct);
        } else {
        	previousLaundryProductID = 0L;
            sfLaundryProduct.setPersistentObject(null);
            sfLaundryProduct.setEnabled(true);
            txtLaundryProductSizeType.setText("");
        }
        
        // The parent form supplies the rows through its size table and the existing links through
        // its laundry products table; if the parent or its size table is missing, the table is not
        // repopulated.
        JAggSupplierProduct parentPresObj = 
        	(JAggSupplierProduct) getParentPresObj();
        ArrayList<DTOLinkedLaundrySizesToSupplierSize> data = 
        	new ArrayList<DTOLinkedLaundrySizesToSupplierSize>();
        if (parentPresObj != null && 
        		parentPresObj.getSupplierProductSizeTable() != null) {
        	ArrayList<AggSupplierProductSize> aggSuppProductSizeList = 
        		parentPresObj.getSupplierProductSizeTable().getTableModel().
        		getDataArray();
        	// One row per supplier product size, in the size table's order.
        	for (AggSupplierProductSize productSize : aggSuppProductSizeList) {
        		DTOLinkedLaundrySizesToSupplierSize newDTOLinkedSize = 
        			new DTOLinkedLaundrySizesToSupplierSize();
        		newDTOLinkedSize.setSuppProductSize(productSize);
        		data.add(newDTOLinkedSize);
        	}
        	ArrayList<ProdSizeAggSupplProdSize> linkedLaundryProductsList = 
        		parentPresObj.getLaundryProductsTable().getTableModel().
        		getDataArray();
        	// A link is attached to each row whose supplier product size equals its own, and only
        	// when its product equals the product shown. Example: with links (S, P) and (M, Q) and
        	// P shown, the first link goes on row S and row M stays empty.
        	for (ProdSizeAggSupplProdSize productSize : 
        		linkedLaundryProductsList) {
        		for (DTOLinkedLaundrySizesToSupplierSize dtoLinkedSize : 
        			data) {
        			if (productSize.getAggSupplierProductSize().equals(
        					dtoLinkedSize.getSuppProductSize()) && 
        					productSize.getProduct().equals(laundryProduct)) {
        	            dtoLinkedSize.getProdSizes().add(productSize);
        			}
        		}
        	}
        	linkedSizesTable.populate(data);
        }
        
        // This runs after populate, so in mode 1 the table stays disabled until the search
        // listener enables it.
        if (getMode() == 1) {
        	linkedSizesTable.setEnabled(false);
        }
    }

    /**
     * Writes nothing onto the object; it only takes the table's current rows into
     * linkedLaundryProductSizes, and it does nothing for a null object.
     */
    @Override
    protected void mapScreenToObject(PersistentObject po) {
        if (po == null) {
            return;
        }
        
        Product laundryProduct = (Product) po;

        getParentObject();
        
        linkedLaundryProductSizes = 
        	linkedSizesTable.getTableModel().getDataArray();
    }
    
    /**
     * Loads a link by ID through the product manager and returns its product, so the form's object
     * is the product rather than the link itself.
     */
    public PersistentObject load(long oID) throws Exception {
    	ProdSizeAggSupplProdSize prodSizeAggSupplProdSize = 
    		(ProdSizeAggSupplProdSize)ProxyAppServer.getInstance().
    			getProductMgr().genericLoad(oID, ProdSizeAggSupplProdSize.class);
    	return prodSizeAggSupplProdSize.getProduct();
    }
}
