/*
 * Collects filters for a purchase requisition run on one stock room and starts that run on a
 * background thread. initializeMainPanel loads the resource bundle and builds and lays out the
 * widgets; the constructor then sets the title and button, and fillDefaultValues disables the
 * dependent fields and attaches the listeners. MyItemListener and
 * ProductCategoryBtnGroupChangeListener enable, clear and re-filter dependent fields as check
 * boxes, combos and the product option change. setStockRoom must supply the stock room before
 * actionOk runs. actionOk validates the choices, locks the stock room on the application server
 * and hands a copy of the widget values to MyThread. MyThread shows a progress dialog, turns the
 * copy into a SelectionCriteria, asks the server to generate the requisitions and releases the
 * lock on every exit path of run.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.MRPCode;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductRanking;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierModel;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.StockRoomLockedException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.CustomerRankingComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSAggSupplierProductSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.JABSSupplierModelSearchField;
import obvatia.forms.product.MRPCodeComboBox;
import obvatia.forms.product.MerchandiseTypeRBBtnGroupModel;
import obvatia.forms.product.ProductRankingComboBox;
import obvatia.forms.product.SupplierComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * Dialog whose OK button is relabelled to start generation. It keeps the chosen stock room, the
 * last chosen supplier and the last applied product group selection between events, and the inner
 * listener, model and thread classes read and change these outer fields directly.
 */
public class GeneratePurchaseRequisitionForm extends ABSSelectionDialog {
    
    //fields
    private transient ABSResourceBundle res;
    
    private JLabel lblStockRoom;
    /**
     * Shows the stock room's code and name, filled by setStockRoom.
     */
    private JABSRedisplayField txtStockRoom;
    
    /**
     * Section heading placed above all the filter rows.
     */
    private JABSFaddingLabel lblRequestsBasedOn;
    /**
     * Check boxes paired with a field gate that field: MyItemListener enables the field when the
     * box is ticked and disables and usually empties it when unticked, and validateSelections
     * rejects several of them when they are ticked with the field left empty.
     */
    private JABSCheckBox cbOnlyForPOCategory;
    private JABSOptionsComboBox cmbPurchaseOrderCategory;
    private JABSCheckBox cbOnlyForSupplier;
    private SupplierComboBox cmbForSupplier;
    private JABSCheckBox cbOnlyProductsFromSupplierModel;
    private JABSSupplierModelSearchField srfProductsFromSupplierModel;
    private JABSCheckBox cbOnlyForSupplierProducts;
    private JABSAggSupplierProductSearchField srfAggSupplierProduct;
    private JABSCheckBox cbOnlyProductsFromProductGroup;
    private JProductGroupSelectionField cmbProductGroups;
    /**
     * Product option group with values 1 to 5 from ProductCategoryBtnGroup; the chosen value
     * decides which of srfProduct, cmbTypeOfMerchandise, cmbProductRanking or cmbProductMRPCode is
     * enabled and which object actionOk passes on.
     */
    private ABSRBBtnGroup rbProductCategory;
    private JABSProductSearchField srfProduct;
    private JABSOptionsComboBox cmbTypeOfMerchandise;
    private ProductRankingComboBox cmbProductRanking;
    private MRPCodeComboBox cmbProductMRPCode;
    /**
     * These five origin check boxes feed MyThread's work order origin list; only the first three
     * have a listener, and that listener toggles the reference and needed-date check boxes.
     */
    private JABSCheckBox cbStockReplenishment;
    private JABSCheckBox cbWearerIndividualWO;
    private JABSCheckBox cbPoolWO;
    private JABSCheckBox cbCustomerRelatedPool;
    private JABSCheckBox cbSalesWO;
    private JABSCheckBox cbOnlyCustomersWithRanking;
    private CustomerRankingComboBox cmbCustomerRanking;
    private JABSCheckBox cbOnlyForCustomer;
    private JABSCustomerSearchField srfCustomer;
    private JABSCheckBox cbForWO;
    private JABSWorkOrderSearchField srfForWO;
    private JABSCheckBox cbOnlyWithRef;
    private JABSStringTextField txtOnlyWithRef;
    private JABSCheckBox cbOnlyWithNeededDate;
    private JABSDateField dfOnlyWithNeededDate;
    
    /**
     * Progress window of the current run, created anew in MyThread's constructor each time a run
     * starts.
     */
    private JGenerationProgress progressDlg;
    /**
     * Optional listener supplied by the caller and attached to each progress dialog; null when the
     * one-argument constructor is used.
     */
    private transient ABSProcessListener processListener;
    private JDialog thisDialog;
    private transient MyItemListener myItemListener;
    
    /**
     * Stock room the run is for; set by setStockRoom, read by the option 2 branch of the product
     * option listener and by actionOk to take the lock.
     */
    private StockRoom stockRoom;
    /**
     * Last non-null supplier chosen in cmbForSupplier, kept by MyItemListener and used to narrow
     * the supplier model and supplier product searches.
     */
    private Supplier selectedSupplier;
    private SupplierModel selectedSupplierModel;
    /**
     * Product groups from the last closed group selection, together with their comma-joined ids;
     * closeDialog compares the id string on each close to tell whether the selection changed.
     */
    private ArrayList productGroupsUsedForFilter;
    private String strSelectedProductGroups;
    private boolean shouldRefreshProductRankings = true;
    private boolean shouldRefreshMRPCodes = true;
    // allowed type of merchandise
    private ArrayList allowedTypesOfMerchandize = new ArrayList();
    
    
    /** constructors */
    
    public GeneratePurchaseRequisitionForm(Frame frame) throws Exception {
        // Starts without a process listener, so no listener is attached to the progress dialog.
        this(frame, null);
    }
    
    public GeneratePurchaseRequisitionForm(Frame frame, ABSProcessListener processListener) throws Exception {
        super(frame);
        this.processListener = processListener;
        
        // res is read here, so it must already hold the bundle that initializeMainPanel loads; the
        // title and the relabelled, widened OK button both take their text from it.
        setTitle(res.getString("titleGeneratePR"));
        btnOk.setPreferredSize(new Dimension(200, 35));
        btnOk.setText(res.getString("btnGenerate"));
        
        thisDialog = this;
        
        // Runs after the widgets exist, because it disables them and wires their listeners.
        fillDefaultValues();
        
        // Closing hides the dialog instead of disposing it, so the same instance and its
        // selections can be shown again.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    }
    
    
    /** methods */
    
    
    protected void fillDefaultValues() {
        // Dependent fields start disabled and empty; each is switched on only by its check box or
        // product option through the listeners that are wired at the end of this method.
        cmbPurchaseOrderCategory.setEnabled(false);
        cmbPurchaseOrderCategory.setSelectedNullItem();
        cmbForSupplier.setEnabled(false);
        cmbForSupplier.setSelectedNullItem();
        
        cbOnlyProductsFromSupplierModel.setEnabled(false);
        srfProductsFromSupplierModel.setEnabled(false);
        
        cbOnlyForSupplierProducts.setEnabled(false);
        srfAggSupplierProduct.setEnabled(false);
        
        // The product option fields stay disabled until ProductCategoryBtnGroupChangeListener
        // enables the one that matches the selected option.
        cmbProductGroups.setEnabled(false);
        srfProduct.setEnabled(false);
        cmbTypeOfMerchandise.setEnabled(false);
        cmbTypeOfMerchandise.setSelectedNullItem();
        cmbProductRanking.setEnabled(false);
        cmbProductMRPCode.setEnabled(false);
        // Stock replenishment starts ticked. Because the item listener is attached only further
        // down, this call runs no listener code, and the reference and needed-date check boxes
        // keep whatever enabled state they already have.
        cbStockReplenishment.setSelected(true);
        
        cmbCustomerRanking.setEnabled(false);
        srfCustomer.setEnabled(false);
        srfForWO.setEnabled(false);
        dfOnlyWithNeededDate.setEnabled(false);
        dfOnlyWithNeededDate.setDate(null);
        
        // The change listener is attached before value 1 is selected, so that selection can run
        // the listener's option 1 branch and disable the product-specific fields.
        rbProductCategory.addPropertyChangeListener(new ProductCategoryBtnGroupChangeListener());
        rbProductCategory.setSelectedValue(1);
        
        // adding the item listeners
        myItemListener = new MyItemListener();
        
        // One shared MyItemListener tells the sources apart by identity. The listeners are added
        // after all defaults are set, so none of those default settings triggers item listener
        // code.
        cbOnlyForPOCategory.addItemListener(myItemListener);
        cbOnlyForSupplier.addItemListener(myItemListener);
        cmbForSupplier.addItemListener(myItemListener);
        cbOnlyProductsFromSupplierModel.addItemListener(myItemListener);
        cbOnlyForSupplierProducts.addItemListener(myItemListener);
        cbOnlyProductsFromProductGroup.addItemListener(myItemListener);
        cbStockReplenishment.addItemListener(myItemListener);
        cbWearerIndividualWO.addItemListener(myItemListener);
        cbPoolWO.addItemListener(myItemListener);
        cbOnlyCustomersWithRanking.addItemListener(myItemListener);
        cmbCustomerRanking.addItemListener(myItemListener);
        cbOnlyForCustomer.addItemListener(myItemListener);
        cbForWO.addItemListener(myItemListener);
        cbOnlyWithRef.addItemListener(myItemListener);
        cbOnlyWithNeededDate.addItemListener(myItemListener);
        
    }
    
    /**
     * Loads the bundle first, because initialize and the constructor read res, then builds the
     * widgets and places them on a new grid panel row by row. line holds the current row: a label,
     * check box or radio button goes in column 1 and its field in column 2, and the line++ on the
     * last component of a row moves to the next row. Radio button 1 takes a row of its own because
     * option 1 has no field; the origin check boxes also take one row each.
     */
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("PurchaseRequisition_Res");
        
        initialize();
        
        mainPanel = new ABSGridBagPanel();
        
        int line = 1;
        mainPanel.addComponent(lblStockRoom, line, 1);
        mainPanel.addFilledComponent(txtStockRoom, line++, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        
        mainPanel.addFilledComponent(lblRequestsBasedOn, line++, 1, 2, 1, GridBagConstraints.HORIZONTAL);
        
        mainPanel.addComponent(cbOnlyForPOCategory, line, 1);
        mainPanel.addFilledComponent(cmbPurchaseOrderCategory, line++, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        
        mainPanel.addComponent(cbOnlyForSupplier, line, 1);
        mainPanel.addFilledComponent(cmbForSupplier, line++, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        
        mainPanel.addComponent(cbOnlyProductsFromSupplierModel, line, 1);
        mainPanel.addFilledComponent(srfProductsFromSupplierModel, line++, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        
        mainPanel.addComponent(cbOnlyForSupplierProducts, line, 1);
        mainPanel.addFilledComponent(srfAggSupplierProduct, line++, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        
        mainPanel.addComponent(cbOnlyProductsFromProductGroup, line, 1);
        mainPanel.addFilledComponent(cmbProductGroups, line++, 2, 3, 1, GridBagConstraints.HORIZONTAL);
        
        mainPanel.addComponent(rbProductCategory.getRBButton(1), line++, 1);
        mainPanel.addComponent(rbProductCategory.getRBButton(2), line, 1);
        mainPanel.addFilledComponent(srfProduct, line++, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        
        mainPanel.addComponent(rbProductCategory.getRBButton(3), line, 1);
        mainPanel.addFilledComponent(cmbTypeOfMerchandise, line++, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        
        mainPanel.addComponent(rbProductCategory.getRBButton(4), line, 1);
        mainPanel.addFilledComponent(cmbProductRanking, line++, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        
        mainPanel.addComponent(rbProductCategory.getRBButton(5), line, 1);
        mainPanel.addFilledComponent(cmbProductMRPCode, line++, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        
        mainPanel.addComponent(cbStockReplenishment, line++, 1);
        mainPanel.addComponent(cbWearerIndividualWO, line++, 1);
        mainPanel.addComponent(cbPoolWO, line++, 1);
        mainPanel.addComponent(cbCustomerRelatedPool, line++, 1);
        mainPanel.addComponent(cbSalesWO, line++, 1);
        
        mainPanel.addComponent(cbOnlyCustomersWithRanking, line, 1);
        mainPanel.addFilledComponent(cmbCustomerRanking, line++, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        
        mainPanel.addComponent(cbOnlyForCustomer, line, 1);
        mainPanel.addFilledComponent(srfCustomer, line++, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        
        mainPanel.addComponent(cbForWO, line, 1);
        mainPanel.addFilledComponent(srfForWO, line++, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        
        mainPanel.addComponent(cbOnlyWithRef, line, 1);
        mainPanel.addFilledComponent(txtOnlyWithRef, line++, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        
        mainPanel.addComponent(cbOnlyWithNeededDate, line, 1);
        mainPanel.addComponent(dfOnlyWithNeededDate, line++, 2, 1, 1);
        
    }
    
    
    /**
     * Creates each widget with its text from res and its preferred size, so initializeMainPanel
     * must load the bundle before calling it. Besides creating widgets it sets fixed filters on
     * the customer and work order searches, and it subclasses the product group field so that
     * closing its selection dialog pushes the new groups into the product search.
     */
    protected void initialize(){
        lblStockRoom = new JLabel();
        lblStockRoom.setText(res.getString("lblStockRoom"));
        
        txtStockRoom = new JABSRedisplayField();
        txtStockRoom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        
        lblRequestsBasedOn = new JABSFaddingLabel();
        lblRequestsBasedOn.setText(res.getString("titleRequisitionsBasedOn"));
        
        /* comboboxes filters */
        
        cbOnlyForPOCategory = new JABSCheckBox();
        cbOnlyForPOCategory.setText(res.getString("cbOnlyForPOCategory"));
        
        // The purchase category options come from PurchaseCategoryBtnGroup, with values 0 to 5.
        cmbPurchaseOrderCategory = new PurchaseCategoryBtnGroup().createComboBox();
        cmbPurchaseOrderCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        cbOnlyForSupplier = new JABSCheckBox();
        cbOnlyForSupplier.setText(res.getString("cbOnlyForSupplier"));
        
        cmbForSupplier = SupplierComboBox.createComboBox();
        cmbForSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        cbOnlyProductsFromSupplierModel = new JABSCheckBox();
        cbOnlyProductsFromSupplierModel.setText(res.getString("cbOnlyProductsFromSupplierModel"));
        srfProductsFromSupplierModel = new JABSSupplierModelSearchField();
        srfProductsFromSupplierModel.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        cbOnlyForSupplierProducts = new JABSCheckBox();
        cbOnlyForSupplierProducts.setText(res.getString("cbOnlyForSupplierProducts"));
        srfAggSupplierProduct = new JABSAggSupplierProductSearchField();
        srfAggSupplierProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        cbOnlyProductsFromProductGroup = new JABSCheckBox();
        cbOnlyProductsFromProductGroup.setText(res.getString("cbOnlyProductsFromProductGroup"));
        // The override runs after the group selection dialog closes and acts only when the set of
        // selected group ids changed, so opening and closing the dialog without a change leaves
        // the product filter alone.
        cmbProductGroups = new JProductGroupSelectionField() {
            public synchronized void closeDialog() {
                super.closeDialog();
                // after closing the dialog collect the ids of the selected product groups
                productGroupsUsedForFilter = getSelectedProductGroups();
                StringBuffer productGroupIds = new StringBuffer();
                
                // A null selection leaves every filter and the remembered id string unchanged.
                if (productGroupsUsedForFilter != null) {
                    int count = productGroupsUsedForFilter.size();
                    
                    for (int i = 0; i < count; i++) {
                        // Joins the ids with commas and no trailing comma: groups with ids 7 and
                        // 12 append "7," and then "12", giving "7,12".
                        productGroupIds.append(String.valueOf(((ProductGroup)productGroupsUsedForFilter.get(i)).getID() + ((i < count -1) ? "," : "")));
                    }
                    
                    // Compares with the last applied string. The first time,
                    // strSelectedProductGroups is null and equalsIgnoreCase returns false, so even
                    // an empty selection counts as a change and sets the product filter to an
                    // empty string.
                    if (!productGroupIds.toString().equalsIgnoreCase(strSelectedProductGroups)) {
                        // needs to refresh the Product Rankings and MRPCodes for the new selected product groups
                        shouldRefreshProductRankings = true;
                        shouldRefreshMRPCodes = true;
                        srfProduct.setFilterForProductGroupMultiple(productGroupIds.toString());
                        // Remembered so the next close can detect whether the selection changed.
                        strSelectedProductGroups = productGroupIds.toString();
                        
                        // refresh the products if needed
                        rbProductCategory.setSelectedValue(rbProductCategory.getSelectedValue());
                    }
                }
            };
        };
        cmbProductGroups.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        // Created after res is loaded, because this inner model reads the outer res for its
        // labels.
        rbProductCategory = new ProductCategoryBtnGroup().createABSRBBtnGroup();
        srfProduct = new JABSProductSearchField();
        srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbTypeOfMerchandise = new MerchandiseTypeRBBtnGroupModel().createComboBox();
        cmbTypeOfMerchandise.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbProductRanking = ProductRankingComboBox.createComboBox();
        cmbProductRanking.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbProductMRPCode = MRPCodeComboBox.createComboBox();
        cmbProductMRPCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        cbStockReplenishment = new JABSCheckBox();
        cbStockReplenishment.setText(res.getString("cbStockReplenishment"));
        
        cbWearerIndividualWO = new JABSCheckBox();
        cbWearerIndividualWO.setText(res.getString("cbWearerIndividualWO"));
        
        cbPoolWO = new JABSCheckBox();
        cbPoolWO.setText(res.getString("cbPoolWO"));
        
        cbCustomerRelatedPool = new JABSCheckBox();
        cbCustomerRelatedPool.setText(res.getString("cbCustomerRelatedPool"));
        
        cbSalesWO = new JABSCheckBox();
        cbSalesWO.setText(res.getString("cbSalesWO"));
        
        cbOnlyCustomersWithRanking = new JABSCheckBox();
        cbOnlyCustomersWithRanking.setText(res.getString("cbOnlyCustomersWithRanking"));
        cmbCustomerRanking = CustomerRankingComboBox.createComboBox();
        cmbCustomerRanking.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        cbOnlyForCustomer = new JABSCheckBox();
        cbOnlyForCustomer.setText(res.getString("cbOnlyForCustomer"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setFilterForActive(false);
        srfCustomer.setFilterForFutureActive(true);
        // Gives the customer search field the same accessible name as its check box label.
        srfCustomer.getAccessibleContext().setAccessibleName(res.getString("cbOnlyForCustomer"));
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        cbForWO = new JABSCheckBox();
        cbForWO.setText(res.getString("cbForWO"));
        // The status code list handed to the work order search holds the single value 10.
        ArrayList possibleStatusCodes = new ArrayList();
        possibleStatusCodes.add(Integer.valueOf("10"));
        srfForWO = new JABSWorkOrderSearchField();
        srfForWO.setPossibleStatusCodes(possibleStatusCodes);
        srfForWO.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        cbOnlyWithRef = new JABSCheckBox();
        cbOnlyWithRef.setText(res.getString("cbOnlyWithRef"));
        txtOnlyWithRef = new JABSStringTextField();
        txtOnlyWithRef.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        cbOnlyWithNeededDate = new JABSCheckBox();
        cbOnlyWithNeededDate.setText(res.getString("cbOnlyWithNeededDate"));
        dfOnlyWithNeededDate = new JABSDateField();
        dfOnlyWithNeededDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    }
    
    
    /**
     * Single item listener for every registered check box and combo. Each event is matched against
     * the sources in turn by identity, and only the block for the matching source acts. Calls
     * inside a block such as setSelected or setSelectedIndex can fire nested events on this same
     * listener, so one user action may run several blocks.
     */
    class MyItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (e.getSource() == cbOnlyForPOCategory) {
                if (cbOnlyForPOCategory.isSelected()) {
                    cmbPurchaseOrderCategory.setEnabled(true);
                    // Enabling the combo preselects its first entry, so a category is chosen as
                    // soon as the filter is switched on.
                    cmbPurchaseOrderCategory.setSelectedIndex(0);
                } else {
                    cmbPurchaseOrderCategory.setEnabled(false);
                    // Unticked, the category is nulled; actionOk also sends 0 in that case, which
                    // adds no category condition.
                    cmbPurchaseOrderCategory.setSelectedNullItem();
                }
            }
            
            if (e.getSource() == cbOnlyForSupplier) {
                if (cbOnlyForSupplier.isSelected()) {
                    cmbForSupplier.setEnabled(true);
                    // Preselecting the first supplier changes the selection, which can fire this
                    // listener's cmbForSupplier block and set selectedSupplier.
                    cmbForSupplier.setSelectedIndex(0);
                    cbOnlyProductsFromSupplierModel.setEnabled(true);
                } else {
                    // Unticking the supplier filter clears the whole chain beneath it, the
                    // supplier model check box and field and the supplier product check box and
                    // field, since both of those filters depend on the supplier. The
                    // setSelected(false) calls run the matching blocks again as nested events when
                    // the boxes were ticked.
                    cmbForSupplier.setEnabled(false);
                    cmbForSupplier.setSelectedNullItem();
                    cbOnlyProductsFromSupplierModel.setEnabled(false);
                    cbOnlyProductsFromSupplierModel.setSelected(false);
                    srfProductsFromSupplierModel.setPersistentObject(null);
                    cbOnlyForSupplierProducts.setEnabled(false);
                    cbOnlyForSupplierProducts.setSelected(false);
                    srfAggSupplierProduct.setPersistentObject(null);
                    srfAggSupplierProduct.setEnabled(false);
                    srfAggSupplierProduct.setPersistentObject(null);
                }
            }
            
            if (e.getSource() == cmbForSupplier) {
                // Runs on any change of the supplier combo; a null selection, as after unticking
                // the supplier filter, leaves selectedSupplier null and the search fields'
                // supplier filters as they were.
                selectedSupplier = (Supplier)cmbForSupplier.getSelectedItem();
                if (selectedSupplier != null) {
                    srfProductsFromSupplierModel.setSupplier(selectedSupplier);
                    srfProductsFromSupplierModel.setFilterForSupplier(selectedSupplier.getID());
                    srfAggSupplierProduct.setFilterForSupplier(selectedSupplier.getID());
                    // -1 is passed when no supplier model is chosen, the same value this listener
                    // uses elsewhere to clear a filter.
                    srfAggSupplierProduct.setFilterForSupplierModel(srfProductsFromSupplierModel.getPersistentObject() != null ? srfProductsFromSupplierModel.getPersistentObject().getID() : -1);
                    srfAggSupplierProduct.setSupplier(selectedSupplier);
                }
            }
            
            if (e.getSource() == cbOnlyProductsFromSupplierModel) {
                // This block reads selectedSupplier, so a supplier must already have been chosen
                // in cmbForSupplier; the box is enabled only while the supplier filter is ticked.
                if (cbOnlyProductsFromSupplierModel.isSelected()) {
                    srfProductsFromSupplierModel.setEnabled(true);
                    srfProductsFromSupplierModel.setSupplier((Supplier)cmbForSupplier.getSelectedItem());
                    srfProductsFromSupplierModel.setFilterForSupplier(selectedSupplier.getID());
                    cbOnlyForSupplierProducts.setEnabled(true);
                } else {
                    // Unticking clears the model and also unticks and empties the supplier product
                    // filter, because that filter is narrowed by the model.
                    srfProductsFromSupplierModel.setPersistentObject(null);
                    srfProductsFromSupplierModel.setEnabled(false);
                    cbOnlyForSupplierProducts.setEnabled(false);
                    srfProductsFromSupplierModel.setSupplier(null);
                    srfProductsFromSupplierModel.setFilterForSupplier(-1);
                    cbOnlyForSupplierProducts.setSelected(false);
                    srfAggSupplierProduct.setPersistentObject(null);
                }
            }
            
            if (e.getSource() == srfProductsFromSupplierModel) {
                selectedSupplierModel = (SupplierModel)srfProductsFromSupplierModel.getPersistentObject();
            }
            
            if (e.getSource() == cbOnlyForSupplierProducts) {
                // The supplier product search is narrowed to the current supplier and, when one is
                // chosen, to the supplier model.
                if (cbOnlyForSupplierProducts.isSelected()) {
                    srfAggSupplierProduct.setEnabled(true);
                    srfAggSupplierProduct.setFilterForSupplier(selectedSupplier.getID());
                    srfAggSupplierProduct.setFilterForSupplierModel(srfProductsFromSupplierModel.getPersistentObject() != null ? srfProductsFromSupplierModel.getPersistentObject().getID() : -1);
                    srfAggSupplierProduct.setSupplier(selectedSupplier);
                } else {
                    // Unticked, the supplier and model filters of the search are reset to -1 and
                    // its supplier to null.
                    srfAggSupplierProduct.setEnabled(false);
                    srfAggSupplierProduct.setFilterForSupplier(-1);
                    srfAggSupplierProduct.setFilterForSupplierModel(-1);
                    srfAggSupplierProduct.setSupplier(null);
                }
            }
            
            if (e.getSource() == cbOnlyProductsFromProductGroup) {
                if (cbOnlyProductsFromProductGroup.isSelected()) {
                    cmbProductGroups.setEnabled(true);
                } else {
                    // The selection and the product search's group filter are cleared together, so
                    // the product search is no longer limited to the groups that were chosen.
                    cmbProductGroups.setEnabled(false);
                    cmbProductGroups.clearSelection();
                    srfProduct.setFilterForProductGroupMultiple(null);
                }
            }
            
            // The stock replenishment, wearer individual and pool blocks each set the reference
            // and needed-date check boxes from their own box alone, so whichever of the three was
            // toggled last decides: unticking stock replenishment disables both, and ticking pool
            // afterwards enables them again.
            if (e.getSource() == cbStockReplenishment) {
                if (cbStockReplenishment.isSelected()) {
                    cbOnlyWithRef.setEnabled(true);
                    cbOnlyWithNeededDate.setEnabled(true);
                } else {
                    cbOnlyWithRef.setEnabled(false);
                    cbOnlyWithNeededDate.setEnabled(false);
                }
            }
            
            if (e.getSource() == cbWearerIndividualWO) {
                if (cbWearerIndividualWO.isSelected()) {
                    cbOnlyWithRef.setEnabled(true);
                    cbOnlyWithNeededDate.setEnabled(true);
                } else {
                    cbOnlyWithRef.setEnabled(false);
                    cbOnlyWithNeededDate.setEnabled(false);
                }
            }
            
            if (e.getSource() == cbPoolWO) {
                if (cbPoolWO.isSelected()) {
                    cbOnlyWithRef.setEnabled(true);
                    cbOnlyWithNeededDate.setEnabled(true);
                } else {
                    cbOnlyWithRef.setEnabled(false);
                    cbOnlyWithNeededDate.setEnabled(false);
                }
            }
            
            if (e.getSource() == cbOnlyCustomersWithRanking) {
                if (cbOnlyCustomersWithRanking.isSelected()) {
                    cmbCustomerRanking.setEnabled(true);
                } else {
                    // Unticking clears the ranking and removes the customer search's ranking
                    // filter by passing -1.
                    cmbCustomerRanking.setEnabled(false);
                    cmbCustomerRanking.setSelectedItem(null);
                    srfCustomer.setFilterForCustomerRanking(-1);
                }
            }
            
            if (e.getSource() == cmbCustomerRanking) {
                // The customer search is narrowed to the chosen ranking's id, or to -1 when the
                // combo holds no selection.
                long id = (cmbCustomerRanking.getSelectedItem() != null ? ((CustomerRanking)cmbCustomerRanking.getSelectedItem()).getID() : -1);
                srfCustomer.setFilterForCustomerRanking(id);
            }
            
            if (e.getSource() == cbOnlyForCustomer) {
                if (cbOnlyForCustomer.isSelected()) {
                    srfCustomer.setEnabled(true);
                } else {
                    srfCustomer.setEnabled(false);
                    srfCustomer.setPersistentObject(null);
                }
            }
            
            if (e.getSource() == cbForWO) {
                if (cbForWO.isSelected()) {
                    cbForWO.setEnabled(true);
                    srfForWO.setEnabled(true);
                } else {
                    srfForWO.setEnabled(false);
                    srfForWO.setPersistentObject(null);
                }
            }
            
            if (e.getSource() == cbOnlyWithRef) {
                if (cbOnlyWithRef.isSelected()) {
                    txtOnlyWithRef.setEnabled(true);
                } else {
                    // Unticked, the text is emptied; MyThread also skips a reference that is empty
                    // after trimming.
                    txtOnlyWithRef.setEnabled(false);
                    txtOnlyWithRef.setText("");
                }
            }
            
            if (e.getSource() == cbOnlyWithNeededDate) {
                if (cbOnlyWithNeededDate.isSelected()) {
                    dfOnlyWithNeededDate.setEnabled(true);
                } else {
                    // A null date makes MyThread add no needed-date condition.
                    dfOnlyWithNeededDate.setEnabled(false);
                    dfOnlyWithNeededDate.setDate(null);
                }
            }
        }
    }
    
    
    /**
     * Records the stock room the run is for, shows its code and name, and reloads the supplier
     * combo for its id; null only clears the display. The option 2 branch of the product option
     * listener reads the stock room when that option is selected, so its allowed merchandise types
     * are not recomputed until option 2 is chosen again.
     */
    public void setStockRoom(StockRoom stockRoom) {
        this.stockRoom = stockRoom;
        if (stockRoom != null) {
            txtStockRoom.setText(stockRoom.getCode(), stockRoom.getName());
            cmbForSupplier.refreshForStockRoom(stockRoom.getID());
        } else {
            txtStockRoom.setText("");
        }
    }
    
    
    
    /** utility classes */
    
    public static class PurchaseCategoryBtnGroup extends ABSRBBtnGroupModel {
        /**
         * Being static, this class cannot reach the outer res and loads its own copy of the
         * bundle; the field initializer runs before the constructor body below reads it.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseRequisition_Res");
        public PurchaseCategoryBtnGroup() {
            // Six options whose values equal their index, 0 to 5; actionOk sends the value only
            // when the category filter is ticked, and MyThread adds a condition only for values
            // above 0.
            optionValues = new int[6];
            optionText = new String[6];
            
            optionValues[0] = 0;
            optionText[0] = res.getString("rbCategoryNA");
            
            optionValues[1] = 1;
            optionText[1] = res.getString("rbCategoryALL");
            
            optionValues[2] = 2;
            optionText[2] = res.getString("rbCategoryNewContract");
            
            optionValues[3] = 3;
            optionText[3] = res.getString("rbCategoryRenewal");
            
            optionValues[4] = 4;
            optionText[4] = res.getString("rbCategoryReplacement");
            
            optionValues[5] = 5;
            optionText[5] = res.getString("rbCategoryIncreaseStockLevel");
        }
    }
    
    /**
     * Radio model for the product option: values 1 to 5 sit at indexes 0 to 4, and those values
     * drive ProductCategoryBtnGroupChangeListener, validateSelections, actionOk and the switch in
     * MyThread. As an inner class it reads the outer res, so it must be built after the bundle is
     * loaded.
     */
    public class ProductCategoryBtnGroup extends ABSRBBtnGroupModel {
        ProductCategoryBtnGroup() {
            optionValues = new int[5];
            optionText = new String[5];
            
            optionValues[0] = 1;
            optionText[0] = res.getString("lblAllProducts");
            
            optionValues[1] = 2;
            optionText[1] = res.getString("lblOnlyForProduct");
            
            optionValues[2] = 3;
            optionText[2] = res.getString("lblOnlyForProductTOM");
            
            optionValues[3] = 4;
            optionText[3] = res.getString("lblOnlyForProductsWithRanking");
            
            optionValues[4] = 5;
            optionText[4] = res.getString("lblOnlyForProductsWithMRPCode");
        }
    }
    
    /**
     * Reacts to any property change on the product option group by reading the group's current
     * value rather than the event. It enables the field that matches the option and disables the
     * others, clearing the product, ranking and MRP code fields that are not in use; the
     * merchandise type combo is only disabled, never cleared. A value outside 1 to 5 changes
     * nothing.
     */
    public class ProductCategoryBtnGroupChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            switch(rbProductCategory.getSelectedValue()) {
                case(1):
                    srfProduct.setEnabled(false);
                    cmbProductRanking.setEnabled(false);
                    cmbProductMRPCode.setEnabled(false);
                    srfProduct.setPersistentObject(null);
                    cmbTypeOfMerchandise.setEnabled(false);
                    cmbProductRanking.setSelectedNullItem();
                    cmbProductMRPCode.setSelectedNullItem();
                    break;
                case(2):
                    // for only product the srfProduct shoul have selected the only allowed type of merchandize
                    srfProduct.setEnabled(true);
                    // The allowed types are rebuilt from the stock room's service flags every time
                    // option 2 is selected: non-garment adds 1, garment 2, emblem 4 and disposable
                    // 3, in that order.
                    allowedTypesOfMerchandize.clear();
                    if (stockRoom != null) {
                        if (stockRoom.isServiceNonGarment()) {
                            allowedTypesOfMerchandize.add(Integer.valueOf(1));
                        }
                        if (stockRoom.isServiceGarment()) {
                            allowedTypesOfMerchandize.add(Integer.valueOf(2));
                        }
                        if (stockRoom.isServiceEmblem()) {
                            allowedTypesOfMerchandize.add(Integer.valueOf(4));
                        }
                        if (stockRoom.isServiceDisposible()) {
                            allowedTypesOfMerchandize.add(Integer.valueOf(3));
                        }
                    }
                    // The list size decides how many arguments are passed: a stock room serving
                    // garment and emblem gives [2, 4] and the two-argument call. With no stock
                    // room or no flag set the list is empty and no call is made.
                    if (allowedTypesOfMerchandize.size() > 0) {
                        switch (allowedTypesOfMerchandize.size()) {
                            case 1:
                                srfProduct.setAllowedTypesOfMerchandize((Integer)allowedTypesOfMerchandize.get(0));
                                break;
                            case 2:
                                srfProduct.setAllowedTypesOfMerchandize((Integer)allowedTypesOfMerchandize.get(0),
                                (Integer)allowedTypesOfMerchandize.get(1));
                                break;
                            case 3:
                                srfProduct.setAllowedTypesOfMerchandize((Integer)allowedTypesOfMerchandize.get(0),
                                (Integer)allowedTypesOfMerchandize.get(1),
                                (Integer)allowedTypesOfMerchandize.get(2));
                                break;
                            case 4:
                                srfProduct.setAllowedTypesOfMerchandize((Integer)allowedTypesOfMerchandize.get(0),
                                (Integer)allowedTypesOfMerchandize.get(1),
                                (Integer)allowedTypesOfMerchandize.get(2),
                                (Integer)allowedTypesOfMerchandize.get(3));
                            break;
                            default:
                                break;
                        }
                    }
                    cmbTypeOfMerchandise.setEnabled(false);
                    cmbProductRanking.setEnabled(false);
                    cmbProductMRPCode.setEnabled(false);
                    cmbProductRanking.setSelectedNullItem();
                    cmbProductMRPCode.setSelectedNullItem();
                    break;
                case(3):
                    srfProduct.setEnabled(false);
                    srfProduct.setPersistentObject(null);
                    cmbTypeOfMerchandise.setEnabled(true);
                    cmbProductRanking.setEnabled(false);
                    cmbProductMRPCode.setEnabled(false);
                    cmbProductRanking.setSelectedNullItem();
                    cmbProductMRPCode.setSelectedNullItem();
                    break;
                case(4):
                    srfProduct.setEnabled(false);
                    srfProduct.setPersistentObject(null);
                    cmbTypeOfMerchandise.setEnabled(false);
                    cmbProductRanking.setEnabled(true);
                    // The rankings are reloaded each time option 4 is chosen, and for option 5 the
                    // MRP codes likewise.
                    cmbProductRanking.refresh(null);
                    cmbProductMRPCode.setEnabled(false);
                    cmbProductMRPCode.setSelectedNullItem();
                    break;
                case(5):
                    srfProduct.setEnabled(false);
                    srfProduct.setPersistentObject(null);
                    cmbTypeOfMerchandise.setEnabled(false);
                    cmbProductRanking.setEnabled(false);
                    cmbProductRanking.setSelectedNullItem();
                    cmbProductMRPCode.setEnabled(true);
                    cmbProductMRPCode.refresh(true);
                    break;
            }
        }
    }
    
    /**
     * Validates the choices, takes the stock room lock on the application server and starts
     * MyThread with a copy of the widget values, returning true once the thread has started. It
     * returns false after a failed check, a locked stock room or any other error. After a true
     * return the lock is still held, and MyThread releases it.
     */
    public boolean actionOk() {
        if (!validateSelections()) {
            return false;
        }
        
        try {
            // The wait cursor covers only the lock call to the server.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // stockRoom must have been set through setStockRoom. A StockRoomLockedException from
            // this call goes to the first catch, where no lock was taken, so nothing is released
            // there.
            ProxyAppServer.getInstance().getStockRoomMgr().lockStockRoomForPRGeneration(stockRoom.getID());
            setCursor(Cursor.getDefaultCursor());
            
            // Picks the object that belongs to the chosen product option; for option 1 it stays
            // null, so MyThread adds no product condition.
            Object selectedObject = null;
            switch (rbProductCategory.getSelectedValue()) {
                case (2):
                    selectedObject = srfProduct.getSelectedProduct();
                    break;
                case (3):
                    selectedObject = cmbTypeOfMerchandise.getSelectedItem();
                    break;
                case (4):
                    selectedObject = cmbProductRanking.getSelectedItem();
                    break;
                case (5):
                    selectedObject = cmbProductMRPCode.getSelectedItem();
                    break;
            }
            
            // create the thread for generation
            new MyThread(
            stockRoom,
            (cbOnlyForPOCategory.isSelected() ? cmbPurchaseOrderCategory.getSelectedOption() : 0),
            (Supplier)cmbForSupplier.getSelectedItem(),
            (SupplierModel)srfProductsFromSupplierModel.getPersistentObject(),
            cmbProductGroups.getSelectedProductGroups(),
            rbProductCategory.getSelectedValue(),
            selectedObject,
            cbStockReplenishment.isSelected(),
            cbWearerIndividualWO.isSelected(),
            cbSalesWO.isSelected(),
            cbPoolWO.isSelected(),
            cbCustomerRelatedPool.isSelected(),
            (CustomerRanking)cmbCustomerRanking.getSelectedItem(),
            srfCustomer.getSelectedCustomer(),
            (WorkOrder)srfForWO.getPersistentObject(),
            txtOnlyWithRef.getText(),
            dfOnlyWithNeededDate.getSQLDate()).start();
            
            return true;
        } catch (StockRoomLockedException sle) {
            // Only the cursor is reset and the message shown; the method then reaches the final
            // return false.
            setCursor(Cursor.getDefaultCursor());
            ExceptionHandler.handleWithDialog(sle, res.getString("msgCannot_generate"));
        } catch (Exception ex) {
            // Any other failure may come after the lock was taken, for example while building
            // MyThread, so the lock is released. A failure in the release is only logged, so the
            // original error is still shown afterwards.
            setCursor(Cursor.getDefaultCursor());
            try {
                // release the stock room lock
                ProxyAppServer.getInstance().getStockRoomMgr().releaseStockRoomForPRGeneration(stockRoom.getID());
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, res.getString("msgError"));
            }
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_generate"));
            return false;
        }
        return false;
    }
    
    /**
     * Checks the ticked filters in a fixed order and stops at the first one left empty, showing
     * its message from res and returning false; true means each filter it checks has a value.
     * Product options 1 and 3 need no check here, and neither the purchase category nor the origin
     * check boxes are checked.
     */
    protected boolean validateSelections() {
        if (cbOnlyForSupplier.isSelected() && cmbForSupplier.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgSupplierEmpty"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (cbOnlyProductsFromSupplierModel.isSelected() && srfProductsFromSupplierModel.getPersistentObject() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgSupplierModelEmpty"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (cbOnlyForSupplierProducts.isSelected() && srfAggSupplierProduct.getPersistentObject() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgSupplierProductEmpty"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // A group selection counts as empty when it is null or has no element.
        if (cbOnlyProductsFromProductGroup.isSelected() && (cmbProductGroups.getSelectedProductGroups() == null || cmbProductGroups.getSelectedProductGroups().size() < 1)) {
            JOptionPane.showMessageDialog(this, res.getString("msgProductGroupsEmpty"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (rbProductCategory.getSelectedValue() == 2 && srfProduct.getSelectedProduct() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgProductEmpty"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (rbProductCategory.getSelectedValue() == 4 && cmbProductRanking.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("cmbProductRankingEmpty"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (rbProductCategory.getSelectedValue() == 5 && cmbProductMRPCode.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("cmbProductMRPCodeEmpty"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (cbOnlyCustomersWithRanking.isSelected() && cmbCustomerRanking.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgCustomerRankingEmpty"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (cbOnlyForCustomer.isSelected() && srfCustomer.getPersistentObject() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgCustomerEmpty"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (cbForWO.isSelected() && (srfForWO.getPersistentObject() == null || srfForWO.getPersistentObject() == null)) {
            JOptionPane.showMessageDialog(this, res.getString("msgWOEmpty"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // Text that is blank or only spaces counts as empty, matching MyThread, which skips a
        // reference that trims to nothing.
        if (cbOnlyWithRef.isSelected() && (txtOnlyWithRef.getText() == null || txtOnlyWithRef.getText().trim().equals(""))) {
            JOptionPane.showMessageDialog(this, res.getString("msgRefEmpty"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (cbOnlyWithNeededDate.isSelected() && dfOnlyWithNeededDate.getSQLDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgDateEmpty"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        return true;
    }
    
    
    
    
    /**
     * Worker thread holding a copy of the filter values taken in actionOk. Its constructor opens
     * the progress dialog and starts the callback thread; run then builds the criteria and calls
     * the server.
     */
    private class MyThread extends Thread {
        /**
         * Own bundle copy; the field initializer runs before the constructor body, so the progress
         * title can already be read there.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseRequisition_Res");
        private StockRoom stockRoom;
        private int purchaseOrderCategory;
        private Supplier supplier;
        private SupplierModel supplierModel;
        private ArrayList productGroups;
        private int productCategory;
        /**
         * Holds the Product, the merchandise type combo item, the ProductRanking or the MRPCode
         * for product options 2 to 5, and null for option 1.
         */
        private Object objectAccordingToProductCategory;
        private boolean isStockReplenishment;
        private boolean isWearerIndividualWO;
        private boolean isSalesWO;
        private boolean isPoolWO;
        private boolean isCustomerRelatedPool;
        private CustomerRanking customerRanking;
        private Customer customer;
        private WorkOrder forWorkOrder;
        private String referenceNumber;
        private Date forNeededDate;
        
        MyThread(
        StockRoom stockRoom,
        int purchaseOrderCategory,
        Supplier supplier,
        SupplierModel supplierModel,
        ArrayList productGroups,
        int productCategory,
        Object objectAccordingToProductCategory,
        boolean isStockReplenishment,
        boolean isWearerIndividualWO,
        boolean isSalesWO,
        boolean isPoolWO,
        boolean isCustomerRelatedPool,
        CustomerRanking customerRanking,
        Customer customer,
        WorkOrder forWorkOrder,
        String referenceNumber,
        Date forNeededDate) throws RemoteException {
            
            // The constructor runs on the thread that calls actionOk, before start, so the
            // progress dialog is created and shown before generation begins.
            progressDlg = new JGenerationProgress(res.getString("titleGeneratePR"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            
            // The caller's process listener is attached to the progress dialog only when one was
            // given.
            if (processListener != null) {
                progressDlg.addABSProcessListener(processListener);
            }
            
            this.stockRoom = stockRoom;
            this.purchaseOrderCategory = purchaseOrderCategory;
            this.supplier = supplier;
            this.supplierModel = supplierModel;
            this.productGroups = productGroups;
            this.productCategory = productCategory;
            this.objectAccordingToProductCategory = objectAccordingToProductCategory;
            this.isStockReplenishment = isStockReplenishment;
            this.isWearerIndividualWO = isWearerIndividualWO;
            this.isSalesWO = isSalesWO;
            this.isPoolWO = isPoolWO;
            this.isCustomerRelatedPool = isCustomerRelatedPool;
            this.customerRanking = customerRanking;
            this.customer = customer;
            this.forWorkOrder = forWorkOrder;
            this.referenceNumber = referenceNumber;
            this.forNeededDate = forNeededDate;
            
            // The callback object is keyed by this thread's hash code and shared by the progress
            // dialog, the callback thread and, through getCallbackObject, the server call in run.
            CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
            progressDlg.setCallbackObject(callbackObj);
            
            // The callback thread is started here, before run, so it is already running when
            // generation begins.
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }
        
        /**
         * Generation runs off the event thread. The stock room lock taken in actionOk is released
         * when generatePurchaseRequisitions ends, so it covers the whole run.
         */
        public void run() {
            
            try {
                SelectionCriteria sc = fromFiltersToSelectionCriteria();
                
                ProxyAppServer.getInstance().getStockRoomMgr().generatePurchaseRequisitions(
                progressDlg.getCallbackObject(), sc);
                
                // On success the lock is released right after generation returns; if this release
                // throws, the generic catch below calls releaseLock once more and shows the error.
                ProxyAppServer.getInstance().getStockRoomMgr().releaseStockRoomForPRGeneration(stockRoom.getID());
            } catch (ProcessCancelledException pex) {
                // A cancelled run only releases the lock; the progress dialog is not disposed here
                // and no error is shown.
                releaseLock();
            } catch (Exception ex) {
                releaseLock();
                // Other failures close the progress dialog before the error is shown.
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_generate"));
            } catch (Throwable thr) {
                // Errors that are not Exceptions get the same handling, so the lock is released
                // for them too.
                releaseLock();
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(thr, res.getString("msgCannot_generate"));
            }
        }

        /**
         * Releases the lock and only logs a failure, so the catch blocks in run can still dispose
         * the dialog and report the first error.
         */
        private void releaseLock() {
            try {
                ProxyAppServer.getInstance().getStockRoomMgr().releaseStockRoomForPRGeneration(stockRoom.getID());
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, res.getString("msgError"));
            }
        }
        
        /**
         * Turns the copied filter values into SelectionCriteria conditions, each added with the
         * same numeric arguments 1 and 9. The stock room condition is always added, the others
         * only when their value is set. A chosen work order replaces the whole origin list;
         * otherwise the origin list is built from the origin check boxes.
         */
        public SelectionCriteria fromFiltersToSelectionCriteria() {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("stockRoom", 1, stockRoom.getID(), 9);
            // 0 means no category filter, whether the box was unticked or the 0 option was chosen.
            if (purchaseOrderCategory > 0) {
                sc.addCondition("purchaseCategory", 1, purchaseOrderCategory, 9);
            }
            
            if (supplier != null) {
                sc.addCondition("supplier", 1, supplier.getID(), 9);
            }
            
            if (supplierModel != null) {
                sc.addCondition("suppliermodel", 1, supplierModel.getID(), 9);
            }
            
            // Uses the same comma joining as the product group field: ids 3, 5 and 8 give "3,5,8".
            if (productGroups != null && productGroups.size() > 0) {
                StringBuffer productGroupIds = new StringBuffer();
                int count = productGroups.size();
                
                for (int i = 0; i < count; i++) {
                    productGroupIds.append(String.valueOf(((ProductGroup)productGroups.get(i)).getID() + ((i < count -1) ? "," : "")));
                }
                
                if (productGroupIds.length() > 0) {
                    sc.addCondition("productGroups", 1, productGroupIds.toString(), 9);
                }
            }
            
            switch (productCategory) {
                case (2):
                    if (objectAccordingToProductCategory != null) {
                        sc.addCondition("product", 1, ((Product)objectAccordingToProductCategory).getID(), 9);
                    }
                    break;
                case (3):
                    if (objectAccordingToProductCategory != null) {
                        // This condition takes its value from the combo's selected option at the
                        // moment the criteria are built; the stored object only decides whether
                        // the condition is added.
                        sc.addCondition("typeOfMerchandise", 1, cmbTypeOfMerchandise.getSelectedOption(), 9);
                    }
                    break;
                case (4):
                    if (objectAccordingToProductCategory != null) {
                        sc.addCondition("product_ranking", 1, ((ProductRanking)objectAccordingToProductCategory).getID(), 9);
                    }
                    break;
                case (5):
                    if (objectAccordingToProductCategory != null) {
                        sc.addCondition("product_mrp_code", 1, ((MRPCode)objectAccordingToProductCategory).getID(), 9);
                    }
                    break;
            }
            
            // comma separated list of work order origin codes
            StringBuffer filterOrigin = new StringBuffer();
            // A chosen work order adds only its number, and the origin check boxes are ignored.
            if (forWorkOrder != null) {
                sc.addCondition("workOrderNumber", 1, forWorkOrder.getWorkOrderNumber(), 9);
            } else {
                if (isStockReplenishment) {
                    filterOrigin.append(12);
                }
                
                if (filterOrigin.length() > 0) {
                    filterOrigin.append(",");
                }
                // 8 and 9 are always added, so the list is never empty: with nothing ticked it
                // reads "8,9", and with stock replenishment ticked "12,8,9".
                filterOrigin.append(8);
                filterOrigin.append(",");
                filterOrigin.append(9);
                
                // Wearer individual adds three codes at once; these appends need no length check
                // because the list already holds 8 and 9.
                if (isWearerIndividualWO) {
                    filterOrigin.append(",");
                    filterOrigin.append(1);
                    filterOrigin.append(",");
                    filterOrigin.append(3);
                    filterOrigin.append(",");
                    filterOrigin.append(4);
                }
                
                // The length checks here and in the pool blocks are always true at this point,
                // since the list already holds 8 and 9.
                if (isSalesWO) {
                    if (filterOrigin.length() > 0) {
                        filterOrigin.append(",");
                    }
                    filterOrigin.append(6);
                }
                
                // Both pool options add code 2, each with its own extra condition, so ticking both
                // gives code 2 twice and both conditions. Example: stock replenishment, wearer
                // individual and pool ticked give "12,8,9,1,3,4,2" plus the
                // wearerEmplAndCustomerNull condition.
                if (isPoolWO) {
                    if (filterOrigin.length() > 0) {
                        filterOrigin.append(",");
                    }
                    filterOrigin.append(2);
                    sc.addCondition("wearerEmplAndCustomerNull", 1, true, 9);
                }
                
                if (isCustomerRelatedPool) {
                    if (filterOrigin.length() > 0) {
                        filterOrigin.append(",");
                    }
                    filterOrigin.append(2);
                    sc.addCondition("customerNotNull", 1, true, 9);
                }
                
                sc.addCondition("workOrderOrigin", 1, filterOrigin.toString(), 9);
            }
            
            // The ranking, customer, reference and date conditions are added whether or not a work
            // order was chosen.
            if (customerRanking != null) {
                sc.addCondition("customer_ranking", 1, customerRanking.getID(), 9);
            }
            
            if (customer != null) {
                sc.addCondition("customer", 1, customer.getID(), 9);
            }
            
            if (referenceNumber != null && !referenceNumber.trim().equals("")) {
                sc.addCondition("workOrderReference", 1, referenceNumber, 9);
            }
            
            if (forNeededDate != null) {
                sc.addCondition("requestedDate", 1, forNeededDate, 9);
            }
            
            return sc;
        }
    }
    
}
