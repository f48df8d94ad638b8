package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.Supplier;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.StockRoomLockedException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.CustomerRankingComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.MRPCodeComboBox;
import obvatia.forms.product.ProductRankingComboBox;
import obvatia.forms.product.SupplierComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSTwinFieldsLinker;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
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

/**
 * Implements methods for UI of generate purchase request process.
 */
public class GeneratePurchaseRequestForm extends ABSSelectionDialog {

  transient ABSResourceBundle res;
  private JLabel lblStockRoom;
  private JABSRedisplayField txtStockRoom;
  private JABSFaddingLabel lblRequestsBasedOn;
  //za slucaj da hocemo samo za min.stanje
  private JABSCheckBox cbQtyBasedOnMinStock;
  //za slucaj da hocemo za radne naloge
  private JABSCheckBox cbQtyBasedOnDirectWO;
  // based on reservations without outstanding orders
  private JABSCheckBox cbQtyBasedOnReservationsWithoutOutstanding;
  //za slucaj da zelimo za odredjenog kupca
  private JABSCheckBox cbOnlyForCustomer;
  private JABSCustomerSearchField srfCustomer;
  //za slucaj da zelimo samo za neke rad.nal.
  private JABSCheckBox cbFromWO;
  private JABSWorkOrderSearchField srfFromWO;
  private JLabel lblToWO;
  private JABSWorkOrderSearchField srfToWO;
  //za slucaj da zelimo samo za odredjenu referenca
  private JABSCheckBox cbOnlyWithRef;
  private JABSStringTextField txtOnlyWithRef;
  //za slucaj da zelimo samo za odredjeni datum
  private JABSCheckBox cbOnlyWithNeededDate;
  private JABSDateField dfOnlyWithNeededDate;
  //progres dialog
  private JGenerationProgress progressDlg;
  transient private ABSProcessListener processListener;
  private JDialog thisDialog;
  transient private MyItemListener myItemListener;
  private boolean useWorkOrderPicking;
  private StockRoom stockRoom;
  private int ssPurchaseWithoutOpenOrder;

  private JABSCheckBox cbOnlyProductsFromSupplier;
  private JABSComboBox cmbProductsFromSupplier;
  private Supplier selectedSupplier;
  private JABSCheckBox cbOnlyProductsFromProductGroup;
  private JProductGroupSelectionField cmbProductGroups;
  private java.util.ArrayList productGroupsUsedForFilter;
  // Product categories to choose from radio button group
  //   " All Products "
  //   " Only for Products "
  //   " Only for Products with ranking "
  //   " Only for Products with MRP code "
  private ABSRBBtnGroup rbProductCategory;
  // selected product or null if all products are to be included
  private JABSProductSearchField        srfProduct;
  private ProductRankingComboBox        cmbProductRanking;
  private MRPCodeComboBox               cmbProductMRPCode;
  
  private JABSCheckBox               cbWearerIndividualWO;
  private JABSCheckBox               cbSalesWO;
  private JABSCheckBox               cbPoolWO;
  private JABSCheckBox cbOnlyCustomersWithRanking;
  private CustomerRankingComboBox cmbCustomerRanking;

  private boolean extendedLayout;
  
  private String strSelectedProductGroups;
  
  private boolean shouldRefreshProductRankings=true;
  private boolean shouldRefreshMRPCodes=true;
  
  private transient ABSTwinFieldsLinker linker;
  private java.util.ArrayList allowedTypesOfMerchandize = new java.util.ArrayList();
  
  private JABSCheckBox cbOnlyFor;
  private JABSCheckBox cbUseSlowFast;
  private ABSRBBtnGroup rbPurchaseOrderType;
  
  public GeneratePurchaseRequestForm(Frame f) throws Exception {
    this(f, null, null);
  }

  public GeneratePurchaseRequestForm(Frame f, ABSProcessListener processListener, StockRoom stockRoom) throws Exception {
    super(f);
    this.processListener = processListener;
    // The resource bundle is loaded in initializeMainPanel, which must have run through the
    // superclass constructor before this line.
    setTitle(res.getString("titleGeneratePR"));
    btnOk.setText(res.getString("btnGenerate"));
    thisDialog = this;

    // Must come after the components are built, since it writes to the stock room field and may
    // refresh the supplier list.
    setStockRoom(stockRoom);

    // Sets default values for dialog components
    fillDefaultValues(); 
    // Closing only hides the dialog, so it can be shown again with its settings kept.
    setDefaultCloseOperation(javax.swing.JDialog.HIDE_ON_CLOSE);
  }

  /**
   * Fills in default values for components
   */
  protected void fillDefaultValues()  {  
  	cbQtyBasedOnMinStock.setSelected(true);
    cbOnlyForCustomer.setEnabled(false);
    cbFromWO.setEnabled(false);
    cbOnlyWithRef.setEnabled(false);
    cbOnlyWithNeededDate.setEnabled(false);
    srfCustomer.setEnabled(false);
    srfFromWO.setEnabled(false);
    srfToWO.setEnabled(false);
    txtOnlyWithRef.setEnabled(false);
    dfOnlyWithNeededDate.setEnabled(false);
    dfOnlyWithNeededDate.setDate(null);
    myItemListener = new MyItemListener();
    cbQtyBasedOnMinStock.addItemListener(myItemListener);
    cbQtyBasedOnDirectWO.addItemListener(myItemListener);
    cbQtyBasedOnReservationsWithoutOutstanding.addItemListener(myItemListener);
    cbOnlyForCustomer.addItemListener(myItemListener);
    cbFromWO.addItemListener(myItemListener);
    cbOnlyWithRef.addItemListener(myItemListener);
    cbOnlyWithNeededDate.addItemListener(myItemListener);
    cbOnlyFor.setSelected(false);
    cbOnlyFor.addItemListener(myItemListener);
    cbUseSlowFast.setSelected(false);
    rbPurchaseOrderType.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        // slow/fast movers only apply to internal purchase (value 1)
        cbUseSlowFast.setEnabled(rbPurchaseOrderType.getSelectedValue() == 1 &&
                                 cbOnlyFor.isSelected());
        cbUseSlowFast.setSelected(false);
      }
    });
    // Starts with no purchase order type, matching the restriction box being unticked.
    rbPurchaseOrderType.setSelectedValueNone();
    
    // Extended-layout components exist only when that setting is on; otherwise they stay null.
    if (extendedLayout) {
      // default values specific for extended layout of this form
      cmbProductsFromSupplier.setEnabled(false);
      cmbProductGroups.setEnabled(false);
      srfProduct.setEnabled(false);
      cmbProductRanking.setEnabled(false);
      cmbProductMRPCode.setEnabled(false);
      cbOnlyCustomersWithRanking.setEnabled(false);
      cmbCustomerRanking.setEnabled(false);
      cbWearerIndividualWO.setEnabled(false);
      cbSalesWO.setEnabled(false);
      cbPoolWO.setEnabled(false);
      
      cbOnlyProductsFromSupplier.addItemListener(myItemListener);
      cbOnlyProductsFromProductGroup.addItemListener(myItemListener);
      cbOnlyCustomersWithRanking.addItemListener(myItemListener);
      rbProductCategory.addPropertyChangeListener(new ProductCategoryBtnGroupChangeListener());
      // all products
      rbProductCategory.setSelectedValue(1);
      
      cmbProductsFromSupplier.addItemListener(myItemListener);
      cmbCustomerRanking.addItemListener(myItemListener);
    }
  }

  /**
   * Initializes all the components in the main pane.
   */
  public void initializeMainPanel() throws Exception {
    // Settings read here decide which components are created and shown; changing them needs a new
    // form.
    res = ABSResourceBundle.getBundle("Purchasing_Res");
    useWorkOrderPicking = ProxyAppServer.getInstance().getBooleanSettingValue("USEWORKORDERPICKING");
    ssPurchaseWithoutOpenOrder = ProxyAppServer.getInstance().getIntegerSettingValue("PURCHASEWITHOUTOPENORDERS");
    
    lblStockRoom = new JLabel();
    lblStockRoom.setText(res.getString("lblStockRoom"));

    txtStockRoom = new JABSRedisplayField();
    txtStockRoom.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

    lblRequestsBasedOn = new JABSFaddingLabel();
    lblRequestsBasedOn.setText(res.getString("titleRequestsBasedOn"));

    cbQtyBasedOnMinStock = new JABSCheckBox();
    if (useWorkOrderPicking) 
      cbQtyBasedOnMinStock.setText(res.getString("cbQtyBasedOnMinStock2"));
    else
      cbQtyBasedOnMinStock.setText(res.getString("cbQtyBasedOnMinStock"));
    
    cbOnlyFor = new JABSCheckBox();
    cbOnlyFor.setText(res.getString("cbOnlyFor"));
    cbOnlyFor.setVisible(!useWorkOrderPicking);
    
    cbUseSlowFast = new JABSCheckBox();
    cbUseSlowFast.setText(res.getString("cbUseSlowFast"));
    cbUseSlowFast.setVisible(!useWorkOrderPicking);
    cbUseSlowFast.setEnabled(false);
    
    rbPurchaseOrderType = new POTypeBtnGroup().createABSRBBtnGroup();
    rbPurchaseOrderType.setVisible(!useWorkOrderPicking);
    rbPurchaseOrderType.setEnabled(false);
    
    
    cbQtyBasedOnDirectWO = new JABSCheckBox();
    cbQtyBasedOnDirectWO.setText(res.getString("cbQtyBasedOnDirectWO"));
    
    
    cbQtyBasedOnReservationsWithoutOutstanding = new JABSCheckBox();
    cbQtyBasedOnReservationsWithoutOutstanding.setText(res.getString("cbQtyBasedOnReservationsWithoutOutstanding"));
    cbQtyBasedOnReservationsWithoutOutstanding.setVisible(ssPurchaseWithoutOpenOrder == 1); //visible only if settings

    cbOnlyForCustomer = new JABSCheckBox();
    cbOnlyForCustomer.setText(res.getString("cbOnlyForCustomer"));
    srfCustomer = new JABSCustomerSearchField();
    srfCustomer.setFilterForActive(false); 
    srfCustomer.setFilterForFutureActive(true);
    srfCustomer.getAccessibleContext().setAccessibleName(res.getString("cbOnlyForCustomer"));

    cbFromWO = new JABSCheckBox();
    cbFromWO.setText(res.getString("srfFromWO"));
    // Work order search is limited to status code 10 and to the extra conditions below.
    java.util.ArrayList possibleStatusCodes = new java.util.ArrayList();
    possibleStatusCodes.add(Integer.valueOf("10"));
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("deliverFrom", 1, Long.valueOf(1L), 9);
    sc.addCondition("origin", 2, Long.valueOf(7L), 9);

    srfFromWO = new JABSWorkOrderSearchField();
    srfFromWO.setAdditionalSelectionCriteria(sc);
    srfFromWO.setPossibleStatusCodes(possibleStatusCodes);
    lblToWO = new JLabel();
    lblToWO.setText(res.getString("lblToWO"));
    srfToWO = new JABSWorkOrderSearchField();
    srfToWO.setAdditionalSelectionCriteria(sc);
    srfToWO.setPossibleStatusCodes(possibleStatusCodes);
    linker = new ABSTwinFieldsLinker();
    // Links the from and to work order fields as a range.
    linker.linkFromToField(srfFromWO, srfToWO);

    cbOnlyWithRef = new JABSCheckBox();
    cbOnlyWithRef.setText(res.getString("cbOnlyWithRef"));
    txtOnlyWithRef = new JABSStringTextField();
    txtOnlyWithRef.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

    cbOnlyWithNeededDate = new JABSCheckBox();
    cbOnlyWithNeededDate.setText(res.getString("cbOnlyWithNeededDate"));
    dfOnlyWithNeededDate = new JABSDateField();
    
    // When this setting is not 1, none of the extended components exist and every extended branch
    // below is skipped.
    extendedLayout = (ProxyAppServer.getInstance().getIntegerSettingValue("EXTENDEDGENPURCHASEREQ") == 1);
    
    if (extendedLayout) {
      // Supplier related contrys for selecting products produced by a supplier
      cbOnlyProductsFromSupplier = new JABSCheckBox();
      cbOnlyProductsFromSupplier.setText(res.getString("cbOnlyProductsFromSupplier"));
      cmbProductsFromSupplier = SupplierComboBox.createComboBox();
      
      // Product group related contrys for selecting products from a group
      cbOnlyProductsFromProductGroup = new JABSCheckBox();
      cbOnlyProductsFromProductGroup.setText(res.getString("cbOnlyProductsFromProductGroup"));
      cmbProductGroups = new JProductGroupSelectionField() {
        // extending the functionality of closeDialog() of JProductGroupSelectionField to refresh products
        // for seleceted product groups
        public synchronized void closeDialog() {
          super.closeDialog();
          // read the selected product groups and set the product group filter of srfProduct
          productGroupsUsedForFilter = getSelectedProductGroups();
          //prepare string list of selected product groups
          StringBuffer str = new StringBuffer();
          if (productGroupsUsedForFilter!=null) {
            int j=productGroupsUsedForFilter.size();
            for (int i=0; i<j; i++) {
              str.append("" +
                  ( (ProductGroup) productGroupsUsedForFilter.get(i)).getID() +
                  (i<j-1?",":"") );
            }
            // Product groups are compared as a comma-separated id list, for example ids 3, 7 and
            // 12 give "3,7,12"; only a changed list refreshes the product filter and forces the
            // ranking and MRP code lists to reload.
            if (!str.toString().equalsIgnoreCase(strSelectedProductGroups)) {
               shouldRefreshProductRankings = true;
               shouldRefreshMRPCodes = true;
               srfProduct.setFilterForProductGroupMultiple(str.toString());
               strSelectedProductGroups = str.toString();
               // simulate change of index to make the list and the filter work properly
               rbProductCategory.setSelectedValue(rbProductCategory.getSelectedValue());
            }
           }
        }
      };
      
      // Product category selectors - radio button group
      rbProductCategory = new ProductCategoryBtnGroup().createABSRBBtnGroup();
      
      // Product selector
      srfProduct = new JABSProductSearchField();
      
      // Product ranking selector
      cmbProductRanking = ProductRankingComboBox.createComboBox();
      
      // MRP Code for Product
      cmbProductMRPCode = MRPCodeComboBox.createComboBox();
      
      // Different Work Order Origin
      cbWearerIndividualWO = new JABSCheckBox();
      cbWearerIndividualWO.setText(res.getString("cbWearerIndividualWO"));
      cbSalesWO = new JABSCheckBox();
      cbSalesWO.setText(res.getString("cbSalesWO"));
      cbPoolWO = new JABSCheckBox(); 
      cbPoolWO.setText(res.getString("cbPoolWO"));
      
      // Customer ranking filter
      cbOnlyCustomersWithRanking = new JABSCheckBox();
      cbOnlyCustomersWithRanking.setText(res.getString("cbOnlyCustomersWithRanking"));
      cmbCustomerRanking = CustomerRankingComboBox.createComboBox();
    }
    
    mainPanel = new ABSGridBagPanel();
    Insets insetsL = new Insets(2, 10, 2, 2);
    int line = 1;
    mainPanel.addComponent(lblStockRoom, line, 1);
    // Each row counter increment moves to the next grid row; a component without the increment
    // shares its row with the next one.
    mainPanel.addFilledComponent(txtStockRoom, (line++), 2, 3, 1, 2);

    mainPanel.addFilledComponent(lblRequestsBasedOn, (line++), 1, 4, 1, 2);
    
    if (extendedLayout) {
    	// Selecting products by a supplier
      mainPanel.addComponent(cbOnlyProductsFromSupplier, line, 1);
      mainPanel.addFilledComponent(cmbProductsFromSupplier, (line++), 2, 3, 1, 2);
      // Selecting products from a productgroup
      mainPanel.addComponent(cbOnlyProductsFromProductGroup, line, 1);
      mainPanel.addFilledComponent(cmbProductGroups, (line++), 2, 3, 1, 2);
      // Selecting product 1. all products
      mainPanel.addComponent(rbProductCategory.getRBButton(1), (line++), 1);
      // 2. by a particular product
      mainPanel.addComponent(rbProductCategory.getRBButton(2), line, 1);
      mainPanel.addFilledComponent(srfProduct, (line++), 2, 3, 1, 2);
      // 3. by products ranking
      mainPanel.addComponent(rbProductCategory.getRBButton(3), line, 1);
      // Ranking combo box is added to location 2
      mainPanel.addFilledComponent(cmbProductRanking, (line++), 2, 3, 1, 2);
      // 4. by Product's MRP Code
      mainPanel.addComponent(rbProductCategory.getRBButton(4), line, 1);
      // MRP Code combo box is added to location 2
      mainPanel.addFilledComponent(cmbProductMRPCode, (line++), 2, 3, 1, 2);
    }
    
    //za slucaj da hocemo samo za min.stanje
    mainPanel.addComponent(cbQtyBasedOnMinStock, (line++), 1, 3, 1);
    
    // purchase order type restriction and slow/fast movers, only without work order picking
    if (!useWorkOrderPicking) {
      // The restriction controls are laid out in every layout without work order
      // picking.
      mainPanel.addComponent(cbOnlyFor, (line), 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsL);
      mainPanel.addComponent(rbPurchaseOrderType.getRBButton(1), (line++), 2);
      mainPanel.addComponent(rbPurchaseOrderType.getRBButton(0), (line++), 2);
      mainPanel.addComponent(cbUseSlowFast, (line++), 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsL);
    }
    
    //za slucaj da hocemo samo za bookinge
    if (ssPurchaseWithoutOpenOrder == 1)
      mainPanel.addComponent(cbQtyBasedOnReservationsWithoutOutstanding, (line++), 1, 3, 1);

    //za slucaj da hocemo za radne naloge
    mainPanel.addComponent(cbQtyBasedOnDirectWO, (line++), 1, 3, 1);
    if (extendedLayout) {
      mainPanel.addComponent(cbWearerIndividualWO, (line++), 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsL);

      mainPanel.addComponent(cbSalesWO, (line++), 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsL);
      mainPanel.addComponent(cbPoolWO, (line++), 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsL);
      mainPanel.addComponent(cbOnlyCustomersWithRanking, (line), 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsL);
      mainPanel.addFilledComponent(cmbCustomerRanking, (line++), 2, 2, 1, 2);
    }

    //za slucaj da zelimo za odredjenog kupca
    mainPanel.addComponent(cbOnlyForCustomer, (line), 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsL);
    mainPanel.addFilledComponent(srfCustomer, (line++), 2, 3, 1, 2);

    //za slucaj da zelimo samo za neke rad.nal.
    mainPanel.addComponent(cbFromWO, line, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsL);
    mainPanel.addComponent(srfFromWO, line, 2);
    mainPanel.addComponent(lblToWO, line, 3);
    mainPanel.addComponent(srfToWO, (line++), 4);
    //za slucaj da zelimo samo za odredjenu referenca
    mainPanel.addComponent(cbOnlyWithRef, line, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsL);
    mainPanel.addFilledComponent(txtOnlyWithRef, (line++), 2, 2, 1, 2);
    //za slucaj da zelimo samo za odredjeni datum
    mainPanel.addComponent(cbOnlyWithNeededDate, line, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsL);
    mainPanel.addComponent(dfOnlyWithNeededDate, line, 4);
  }
  
  public void setStockRoom(StockRoom stockRoom) {
  	this.stockRoom = stockRoom;

    // A null stock room clears the text only; generation still needs a stock room, as actionOk
    // uses its id.
    if (stockRoom != null) {
    	txtStockRoom.setText(stockRoom.getCode(), stockRoom.getName());
     
      if (extendedLayout) {
		    // refreshing combo box with a list of products' suppliers
		    ((SupplierComboBox)cmbProductsFromSupplier).refresh(this.stockRoom.getID());
    	  ((SupplierComboBox)cmbProductsFromSupplier).setSelectedNullItem();
      }
    }
    else {
    	txtStockRoom.setText("");
    }
  }

  public void actionCancel() {
    // Tells the listener the process is over even though nothing was generated.
    if (processListener!=null)
      processListener.processFinished();
    super.actionCancel();
  }

  public boolean actionOk() {

    // validation
    if (extendedLayout) {
		  if (cbOnlyProductsFromSupplier.isSelected() && cmbProductsFromSupplier.getSelectedItem() == null) {
          JOptionPane.showMessageDialog(this, res.getString("msgSupplierEmpty"),
                                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
          
          return false;
      }
		  
		  if (cbOnlyProductsFromProductGroup.isSelected() &&
		      (cmbProductGroups.getSelectedProductGroups() == null ||
		       cmbProductGroups.getSelectedProductGroups().size() < 1)) {
	      JOptionPane.showMessageDialog(this, res.getString("msgProductGroupsEmpty"),
	                                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	      
	      return false;
		  }
		  
			// Checks if product or its property is for a particular selection
		  if (rbProductCategory.getSelectedValue() == 2
					&& srfProduct.getSelectedProduct() == null) {
	    	JOptionPane.showMessageDialog(this, res.getString("msgProductEmpty"),
	                                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    
	    	return false;
			}
			
			if (rbProductCategory.getSelectedValue() == 3
		      && cmbProductRanking.getSelectedItem() == null) {
	    	JOptionPane.showMessageDialog(this, res.getString("cmbProductRankingEmpty"),
	                                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    
	    	return false;
			}
			
			// Checks MRP Code for particular selection
			if (rbProductCategory.getSelectedValue() == 4
		      && cmbProductMRPCode.getSelectedItem() == null) {
	    	JOptionPane.showMessageDialog(this, res.getString("cmbProductMRPCodeEmpty"),
	                                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    
	    	return false;
			}
			
			// Checks selected Customer Priority
			if (cbOnlyCustomersWithRanking.isSelected() && cmbCustomerRanking.getSelectedItem() == null) {
		    JOptionPane.showMessageDialog(this, res.getString("msgCustomerRankingEmpty"),
		                                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		    
		    return false;
			}
    }
    
    // The customer, work order range, reference and needed date filters are only checked when
    // quantities are based on direct work orders, since the thread ignores them otherwise.
    if (cbQtyBasedOnDirectWO.isSelected()) {
      if (cbOnlyForCustomer.isSelected() &&
          srfCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgCustEmpty"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if (cbFromWO.isSelected() &&
          (srfFromWO.getPersistentObject() == null || srfToWO.getPersistentObject() == null)) {
        JOptionPane.showMessageDialog(this, res.getString("msgWOEmpty"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if (cbOnlyWithRef.isSelected() &&
          (txtOnlyWithRef.getText() == null || txtOnlyWithRef.getText().trim().equals(""))) {
        JOptionPane.showMessageDialog(this, res.getString("msgRefEmpty"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if (cbOnlyWithNeededDate.isSelected() &&
          dfOnlyWithNeededDate.getSQLDate() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgDateEmpty"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    
    // validacija ok, moze da se generise
    try {
      Object obj = null; // value according to selected product category
      
      // Lock stock room for purchase request generation
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // The stock room is locked before the worker thread starts and is released by the thread
      // when generation ends; a locked stock room means another generation is already
      // running and is reported without releasing.
      ProxyAppServer.getInstance().getStockRoomMgr().lockStockRoomForPRGeneration(stockRoom.getID());
      setCursor(Cursor.getDefaultCursor());
    
      // Product category values: 2 passes the chosen product, 3 the product ranking, 4 the MRP
      // code; option 1 passes null for all products.
      if (extendedLayout) {
    	  switch (rbProductCategory.getSelectedValue()) {
			    case 2:
				    obj = srfProduct.getSelectedProduct();
				    break;
				
			    case 3:
				    obj = cmbProductRanking.getSelectedItem();
				    break;
				
			    case 4:
				    obj = cmbProductMRPCode.getSelectedItem();
				    break;
    	  }
    	
    	  new MyThread(stockRoom, 
    	               cbQtyBasedOnMinStock.isSelected(),
    	               cbQtyBasedOnDirectWO.isSelected(),
    	               srfCustomer.getSelectedCustomer(),
    	               (WorkOrder)srfFromWO.getPersistentObject(),
    	               (WorkOrder)srfToWO.getPersistentObject(),
    	               txtOnlyWithRef.getText(),
    	               dfOnlyWithNeededDate.getSQLDate(),
    	               (Supplier)(cmbProductsFromSupplier.getSelectedItem()),
    	               cmbProductGroups.getSelectedProductGroups(),
    	               rbProductCategory.getSelectedValue(),
    	               obj,
    	               cbWearerIndividualWO.isSelected(),
    	               cbSalesWO.isSelected(),
    	               cbPoolWO.isSelected(),
    	               (CustomerRanking)cmbCustomerRanking.getSelectedItem(),
    	               (cbOnlyFor.isSelected() ? rbPurchaseOrderType.getSelectedValue() : -1),
    	               cbUseSlowFast.isSelected(),
    	               cbQtyBasedOnReservationsWithoutOutstanding.isSelected()).start();
      } else {
    	  new MyThread(stockRoom, 
    	               cbQtyBasedOnMinStock.isSelected(),
    	               cbQtyBasedOnDirectWO.isSelected(),
    	               srfCustomer.getSelectedCustomer(),
    	               (WorkOrder) srfFromWO.getPersistentObject(),
    	               (WorkOrder) srfToWO.getPersistentObject(),
    	               txtOnlyWithRef.getText(),
    	               dfOnlyWithNeededDate.getSQLDate(),
    	               null, // no supplier
    	               null, // no product groups
    	               -1,
    	               null, // object according to product category is null
    	               false,
      	               false,
      	               false,
    	               null,
    	               (cbOnlyFor.isSelected() ? rbPurchaseOrderType.getSelectedValue() : -1),
    	               cbUseSlowFast.isSelected(),
    	               cbQtyBasedOnReservationsWithoutOutstanding.isSelected()).start();
      }
    }
    catch (StockRoomLockedException sle) {
      setCursor(Cursor.getDefaultCursor());
      ExceptionHandler.handleWithDialog(sle, res.getString("msgCannot_generate"));
      return false;
    }
    catch (Exception ex) {
      setCursor(Cursor.getDefaultCursor());
      try {
        // Any other failure before the thread starts releases the lock here, because no thread
        // exists to do it.
        ProxyAppServer.getInstance().getStockRoomMgr().releaseStockRoomForPRGeneration(stockRoom.getID());
      } catch (Exception e) {
        ExceptionHandler.handleWithLogOnly(e, res.getString("msgError"));
      }
    	ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_generate"));
      return false;
    }
    return true;
  }

  private void doGenerate() throws Exception {
  }
  
  private void showError(String errorMsg) {
     JOptionPane.showMessageDialog(this, errorMsg,
                                   res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
  }

   
  
  /**
   * One listener for all checkboxes and combo boxes on the form, dispatched by event source.
   */
  class MyItemListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      Supplier chosenSupplier;
      
      if (e.getSource() == cbQtyBasedOnMinStock) {
        // Minimum stock and reservations without outstanding orders cannot both be selected; the
        // box just ticked is cleared again after the message.
        if (cbQtyBasedOnMinStock.isSelected() && cbQtyBasedOnReservationsWithoutOutstanding.isSelected()) {
          showError(res.getString("msgmutuallySelect"));
          cbQtyBasedOnMinStock.setSelected(false);
        }
        // purchase order type restriction is available only for min. stock without work order picking
        cbOnlyFor.setEnabled(cbQtyBasedOnMinStock.isSelected() && !useWorkOrderPicking);
        cbOnlyFor.setSelected(false);
        // by default Generate button is disabled and enabled only for selected parameters
        btnOk.setEnabled(cbQtyBasedOnMinStock.isSelected() || cbQtyBasedOnDirectWO.isSelected());
        
        /** 
         * In order to control work of the full text search container, one must provide a 
         * filter condition for stock definition per supplier;
         * once a caller has done so, changes of the selected supplier must modify
         * the filter appropriately 
         */ 
        if (extendedLayout) {
        	if (cbQtyBasedOnMinStock.isSelected()) {
            java.util.ArrayList filter = srfProduct.getFilterForStockDefinitionPerItemSupplierID();
		    
            // The filter list holds the supplier id at index 0 (-1 for all suppliers) and the
            // stock room id at index 1; an existing list is updated in place rather than replaced.
            if (filter == null) {
              filter = new java.util.ArrayList();
              chosenSupplier = (Supplier) cmbProductsFromSupplier.getSelectedItem();
            
              // if no supplier is selected, i.e. all suppliers shall be considered
              filter.add(0, chosenSupplier != null ? chosenSupplier.getID() : -1);
              filter.add(1, stockRoom.getID());
              srfProduct.setFilterForStockDefinitionPerItemSupplierID(filter);
            } else {
              chosenSupplier = (Supplier) cmbProductsFromSupplier.getSelectedItem();
              filter.set(0, chosenSupplier != null ? chosenSupplier.getID() : -1);
              filter.set(1, stockRoom.getID());
            }
          } else {
            // Without minimum stock the stock definition filter no longer applies to product
            // search.
            srfProduct.setFilterForStockDefinitionPerItemSupplierID(null);
          }
			  
          // Force recalculating of filters for products with rankings and all with MRP CODE combo boxes					
			    shouldRefreshProductRankings = true;
			    shouldRefreshMRPCodes = true;
          // simulate change of index to make the list and the filter work properly
  	      rbProductCategory.setSelectedValue(rbProductCategory.getSelectedValue());
			  }
        
      } else if (e.getSource() == cbQtyBasedOnReservationsWithoutOutstanding){
        if (cbQtyBasedOnMinStock.isSelected() && cbQtyBasedOnReservationsWithoutOutstanding.isSelected()) {
          showError(res.getString("msgmutuallySelect2"));
          cbQtyBasedOnReservationsWithoutOutstanding.setSelected(false);
        }
      } else if (e.getSource() == cbQtyBasedOnDirectWO) {
        // by default Generate button is disabled and enabled only for selected parameters
        btnOk.setEnabled(cbQtyBasedOnMinStock.isSelected() || cbQtyBasedOnDirectWO.isSelected());
        
        if (cbQtyBasedOnDirectWO.isSelected()) {
          cbOnlyForCustomer.setEnabled(true);
          cbFromWO.setEnabled(true);
          cbOnlyWithRef.setEnabled(true);
          cbOnlyWithNeededDate.setEnabled(true);
          
          if (extendedLayout) {
          // All checkboxes for work order origin are enabled and checked by default
        	  cbWearerIndividualWO.setEnabled(true);
        	  cbWearerIndividualWO.setSelected(true);
        	  cbSalesWO.setEnabled(true);
        	  cbSalesWO.setSelected(true);
        	  cbPoolWO.setEnabled(true);
        	  cbPoolWO.setSelected(true);
        	  cbOnlyCustomersWithRanking.setEnabled(true);
        	  //the filter shall be set to any current filters only when supplier was selected
        	  chosenSupplier = (Supplier)cmbProductsFromSupplier.getSelectedItem();
				
          	  // The preferred supplier filter is set only when a supplier is chosen; otherwise any
          	  // earlier filter stays in place.
          	  if (chosenSupplier != null) {
          		  srfProduct.setFilterForProductPrefferedSupplierID(chosenSupplier.getID());
          	  } 
          }

        } else {
          cbOnlyForCustomer.setEnabled(false);
          cbFromWO.setEnabled(false);
          cbOnlyWithRef.setEnabled(false);
          cbOnlyWithNeededDate.setEnabled(false);

          // Unticking direct work orders also clears every work-order filter, so no hidden
          // selection stays active.
          cbOnlyForCustomer.setSelected(false);
          cbFromWO.setSelected(false);
          cbOnlyWithRef.setSelected(false);
          cbOnlyWithNeededDate.setSelected(false);
          
          if (extendedLayout) {
          // All checkboxes for work order origin and customer rankings are disabled 
        	  cbWearerIndividualWO.setEnabled(false);
        	  cbWearerIndividualWO.setSelected(false);
        	  cbSalesWO.setEnabled(false);
        	  cbSalesWO.setSelected(false);
        	  cbPoolWO.setEnabled(false);
        	  cbPoolWO.setSelected(false);
        	  cbOnlyCustomersWithRanking.setEnabled(false);
        	  cbOnlyCustomersWithRanking.setSelected(false);
        	  
        	  // Preferred supplier filter for products is cleared as well
        	  srfProduct.setFilterForProductPrefferedSupplierID(-1);
          }
          
        }
        // Force recalculating of filters for products with rankings and all with MRP CODE combo boxes
      	shouldRefreshProductRankings = true;
      	shouldRefreshMRPCodes = true;
      	// the product category group exists only in the extended layout
      	if (rbProductCategory != null) {
        	// simulate change of index to make the list and the filter work properly
					rbProductCategory.setSelectedValue(rbProductCategory.getSelectedValue()); 
			  }
      } else if (e.getSource() == cbOnlyForCustomer) { 
        if (cbOnlyForCustomer.isSelected()) {
          srfCustomer.setEnabled(true);
        } else {
          srfCustomer.setEnabled(false);
          srfCustomer.setPersistentObject(null);
        }
      } else if (e.getSource() == cbFromWO) { 
        if (cbFromWO.isSelected()) {
          srfFromWO.setEnabled(true);
          srfToWO.setEnabled(true);
        } else {
          srfFromWO.setEnabled(false);
          srfToWO.setEnabled(false);
          srfFromWO.setPersistentObject(null);
          srfToWO.setPersistentObject(null);
        }
      } else if (e.getSource() == cbOnlyWithRef) { 
        if (cbOnlyWithRef.isSelected()) {
          txtOnlyWithRef.setEnabled(true);
        } else {
          txtOnlyWithRef.setEnabled(false);
          txtOnlyWithRef.setText("");
        }
      } else if (e.getSource() == cbOnlyWithNeededDate) { 
        if (cbOnlyWithNeededDate.isSelected()) {
          dfOnlyWithNeededDate.setEnabled(true);
        } else {
          dfOnlyWithNeededDate.setEnabled(false);
          dfOnlyWithNeededDate.setDate(null);
        }
        	} else if (e.getSource() == cbOnlyProductsFromSupplier) {
      	if (cbOnlyProductsFromSupplier.isSelected()) {
      		cmbProductsFromSupplier.setEnabled(true);
    		  // Ticking the box selects the first supplier in the list so that a supplier is
    		  // always chosen while the box is ticked.
    		  cmbProductsFromSupplier.setSelectedIndex(0);
    	} else {
    		cmbProductsFromSupplier.setEnabled(false);
    		cmbProductsFromSupplier.setSelectedNullItem();
    	}
    } else if (e.getSource() == cbOnlyProductsFromProductGroup){
    	if (cbOnlyProductsFromProductGroup.isSelected()) {
      	// enables selector of product groups for product selection filter
      	cmbProductGroups.setEnabled(true);
      } else {
      	// disables proudct group selector for product selection filter
      	cmbProductGroups.setEnabled(false);
      	// clears the filter and refreshes product list
      	cmbProductGroups.clearSelection();
      	srfProduct.setFilterForProductGroupMultiple(null);
      	// simulate change of index to make the list and the filter work properly
      	rbProductCategory.setSelectedValue(rbProductCategory.getSelectedValue());
    		
      }
    	/* If certain filter (regarding customer ranking) is checked, or unchecked, 
    	 * it has to be done and with relevant filter to customers' full text search container.
      * The same mechanism is applied when user chooses a particular customer ranking 
      */
    } else if (e.getSource() == cbOnlyCustomersWithRanking) {
       	if (cbOnlyCustomersWithRanking.isSelected()) {
       		  cmbCustomerRanking.setEnabled(true);
       		} else {
       			cmbCustomerRanking.setEnabled(false);
       			cmbCustomerRanking.setSelectedItem(null);
       			srfCustomer.setFilterForCustomerRanking(-1);
       		}
    	  } else if (e.getSource() == cmbProductsFromSupplier) {
    		  chosenSupplier = (Supplier)cmbProductsFromSupplier.getSelectedItem();
    		
              // no supplier selected: clear both supplier filters for products
      		  if (chosenSupplier == null) {
      		    srfProduct.setFilterForStockDefinitionPerItemSupplierID(null);
      		    srfProduct.setFilterForProductPrefferedSupplierID(-1);
      		  }
    		  
    		// when the selected supplier changes 
    		// or when none or an item was selected instead 
    		// proceed as follows to control filters of products
    		if ((selectedSupplier != null && !selectedSupplier.equals(chosenSupplier)) || 
    				(selectedSupplier == null && chosenSupplier != null)) {
    			selectedSupplier = chosenSupplier;
    			// Force recalculating of filters for products with rankings and all with MRP CODE combo boxes
    			shouldRefreshProductRankings = true;
    			shouldRefreshMRPCodes = true;
	    		//if a particular supplier is selected
	    		if (selectedSupplier != null) {
	    			if (cbQtyBasedOnMinStock.isSelected()) {
	    				java.util.ArrayList filter = srfProduct.getFilterForStockDefinitionPerItemSupplierID();
	    			
	    				//no filter set yet
	    				if (filter == null) {
	    					filter = new java.util.ArrayList();
	    					filter.add(0, selectedSupplier.getID());
	    					filter.add(1, stockRoom.getID());
	    					srfProduct.setFilterForStockDefinitionPerItemSupplierID(filter);
	    				} else {
	    					// Only the supplier id changes; index 1 keeps the stock room id.
	    					filter.set(0, selectedSupplier.getID());
	    				}
	    			}
	    			
	    			if (cbQtyBasedOnDirectWO.isSelected()) {
			  	      srfProduct.setFilterForProductPrefferedSupplierID(selectedSupplier.getID());
			  	}
	    		}
	    			
	        // simulate change of index to make the list and the filter work properly
	  	      rbProductCategory.setSelectedValue(rbProductCategory.getSelectedValue()); 
	    		}
    	} else if (e.getSource() == cmbCustomerRanking) {
    		// -1 clears the customer ranking filter of the customer search field.
    		long id = (cmbCustomerRanking.getSelectedItem() != null ? 
    				((CustomerRanking) cmbCustomerRanking.getSelectedItem()).getID() : -1);
    			srfCustomer.setFilterForCustomerRanking(id);
    	}
      // Checked separately from the chain above, so it runs after any of the earlier branches.
      if (e.getSource() == cbOnlyFor) {
        rbPurchaseOrderType.setEnabled(cbOnlyFor.isSelected());
        if (cbOnlyFor.isSelected()) {
          // external purchase
          rbPurchaseOrderType.setSelectedValue(0);
        } else {
          rbPurchaseOrderType.setSelectedValueNone();
        }
        // slow/fast movers only apply to internal purchase (value 1)
        cbUseSlowFast.setEnabled(rbPurchaseOrderType.getSelectedValue() == 1 && 
                                  cbOnlyFor.isSelected());
        cbUseSlowFast.setSelected(false);
      }
// Disabling Generate button if none of main criteria is selected
      btnOk.setEnabled(cbQtyBasedOnMinStock.isSelected() || cbQtyBasedOnDirectWO.isSelected() || cbQtyBasedOnReservationsWithoutOutstanding.isSelected());
    }
  }

  private class MyThread extends Thread {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Purchasing_Res");
    private StockRoom stockRoom;
    private boolean isQtyBasedOnMinStock;
    private boolean isQtyBasedOnDirectWO;
    private Customer customer;
    private String referenceNumber;
    private WorkOrder fromWorkOrder;
    private WorkOrder toWorkOrder;
    private java.sql.Date fromNeededDate;
    private Supplier supplier;
    private java.util.ArrayList productGroups;
    private int productCategory;
    private Object objectAccordingToProductCategory;
    private boolean isWearerIndividualWO;
    private boolean isSalesWO;
    private boolean isPoolWO;
    private CustomerRanking customerRanking;
    private int purchaseType;
    private boolean useProductConsumptionRanking;
    private boolean isReservationsOnly; 
    
    /**
     * Opens the progress dialog and starts its callback thread already in the constructor, which
     * runs on the calling UI thread before start() is called.
     */
    MyThread(StockRoom stockRoom, boolean isQtyBasedOnMinStock, boolean isQtyBasedOnDirectWO, Customer customer,
        WorkOrder fromWorkOrder, WorkOrder toWorkOrder, String referenceNumber, java.sql.Date fromNeededDate,
        Supplier supplier, java.util.ArrayList productGroups, int productCategory, Object objectAccordingToProductCategory,
        boolean isWearerIndividualWO, boolean isSalesWO, boolean isPoolWO, CustomerRanking customerRanking,
        int purchaseType, boolean useProductConsumptionRanking, boolean isReservationsOnly) throws RemoteException {
    	progressDlg = new JGenerationProgress(res.getString("titleGeneratePR"), false, true, true);
      progressDlg.setSize(600, 300);
      progressDlg.setVisible(true);
      if (processListener!=null)
        progressDlg.addABSProcessListener(processListener);
      this.stockRoom = stockRoom;
      this.isQtyBasedOnMinStock = isQtyBasedOnMinStock;
      this.isQtyBasedOnDirectWO = isQtyBasedOnDirectWO;
      
      this.supplier = supplier;
      this.productGroups = productGroups;
      this.productCategory = productCategory;
      this.objectAccordingToProductCategory = objectAccordingToProductCategory;
      this.purchaseType = purchaseType;
      this.useProductConsumptionRanking = useProductConsumptionRanking;
      this.isReservationsOnly = isReservationsOnly; 
      
      // Filters tied to work orders are kept only when quantities are based on direct work orders,
      // and are cleared otherwise so leftover field values cannot reach the server.
      if (isQtyBasedOnDirectWO) {
        this.customer = customer;
        this.referenceNumber = referenceNumber;
        this.fromWorkOrder   = fromWorkOrder;
        this.toWorkOrder     = toWorkOrder;
        this.fromNeededDate  = fromNeededDate; 
        this.isWearerIndividualWO = isWearerIndividualWO;
        this.isSalesWO = isSalesWO;
        this.isPoolWO = isPoolWO;
        this.customerRanking = customerRanking;
      } else {
        this.customer = null;
        this.referenceNumber = null;
        this.fromWorkOrder   = null;
        this.toWorkOrder     = null;
        this.fromNeededDate  = null;
        this.isWearerIndividualWO = false;
        this.isSalesWO = false;
        this.isPoolWO = false;
        this.customerRanking = null;
      }
      // The callback object is named after this thread's hash code so that progress messages from
      // the server reach this progress dialog.
      CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
      progressDlg.setCallbackObject(callbackObj);
      CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
      callbackThread.start();
    }

    public void run() {
      try {
        ProxyAppServer.getInstance().getGarmentMgr().
        generatePurchaseRequests(progressDlg.getCallbackObject(), stockRoom,
            isQtyBasedOnMinStock, isQtyBasedOnDirectWO,
            customer != null ? customer.getID() : -1,
            fromWorkOrder != null ? fromWorkOrder.getWorkOrderNumber() : -1,
            toWorkOrder != null ? toWorkOrder.getWorkOrderNumber() : -1,
            referenceNumber,
            ABSUtil.fromDateToLong(fromNeededDate),
            supplier, // selected supplier
            productGroups, // selected product groups
            productCategory, // selected product category
            objectAccordingToProductCategory, // object according to the product category
            isWearerIndividualWO,
            isSalesWO,
            isPoolWO,
            customerRanking,
            purchaseType,
            useProductConsumptionRanking,
            isReservationsOnly); 
        
        // release the stock room lock
        ProxyAppServer.getInstance().getStockRoomMgr().releaseStockRoomForPRGeneration(stockRoom.getID());
      }
      catch (ProcessCancelledException e) {
        releaseLock();
      }
      catch (Exception ex) {
        releaseLock();
        // On failure the progress dialog is closed before the error dialog appears.
        progressDlg.dispose();
        ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_generate"));
      }
      catch (Throwable thr) {
        releaseLock();
        progressDlg.dispose();
        ExceptionHandler.handleWithDialog(thr, res.getString("msgCannot_generate"));
      }
    }

    private void releaseLock() {
      try {
        ProxyAppServer.getInstance().getStockRoomMgr().releaseStockRoomForPRGeneration(stockRoom.getID());
      } catch (Exception e) {
        ExceptionHandler.handleWithLogOnly(e, res.getString("msgError"));
      }
    }
  }
  
  /**
   * Product category options: 1 all products, 2 only for product,
   * 3 only for products with ranking, 4 only for products with MRP code.
   */
  public class ProductCategoryBtnGroup extends ABSRBBtnGroupModel {
 
     /**
      * Values 1 to 4 are the category numbers tested in actionOk and the change listener; changing
      * them breaks those switches.
      */
     ProductCategoryBtnGroup() {
	    optionValues = new int[4];
	    optionText = new String[optionValues.length];
	    optionValues[0] = 1;
	    optionText[0] = res.getString("lblAllProducts");
	    optionValues[1] = 2;
	    optionText[1] = res.getString("lblOnlyForProduct");
	    optionValues[2] = 3;
	    optionText[2] = res.getString("lblOnlyForProductsWithRanking");
	    optionValues[3] = 4;
	    optionText[3] = res.getString("lblOnlyForProductsWithMRPCode");    
	    }

  }
  
  
  /**
   * Reacts to every product category change, including re-selecting the current value, which other
   * handlers do on purpose to force a refresh of the ranking and MRP code lists after a filter
   * changes.
   */
  public class ProductCategoryBtnGroupChangeListener implements PropertyChangeListener {
    public void propertyChange (PropertyChangeEvent evt) { 
    	    switch (rbProductCategory.getSelectedValue()) {
    	    
    	    //all products are included for GPR generation process
    	    case 1:
    	    	srfProduct.setEnabled(false);
    	    	cmbProductRanking.setEnabled(false);
    	    	cmbProductMRPCode.setEnabled(false);
    	    	srfProduct.setPersistentObject(null);
    	    	cmbProductRanking.setSelectedNullItem(); 
    	    	cmbProductMRPCode.setSelectedNullItem();
    	    	break;
    	    //user-selected product is included for GPR generation process
		    case 2:
		    	srfProduct.setEnabled(true);
		    	// filter by types of merchandize allowed for the selected stock room
		    	allowedTypesOfMerchandize.clear();
		    	if (stockRoom != null) {
		    		if (stockRoom.isServiceNonGarment())
		    				allowedTypesOfMerchandize.add(Integer.valueOf(1));
		    		if (stockRoom.isServiceGarment())
		    				allowedTypesOfMerchandize.add(Integer.valueOf(2));
		    		if (stockRoom.isServiceEmblem())
		    				allowedTypesOfMerchandize.add(Integer.valueOf(4));
		    		if (stockRoom.isServiceDisposible())
		    				allowedTypesOfMerchandize.add(Integer.valueOf(3));
		    	}
		    	//set allowed types of merchandize for the search field
		    	if (allowedTypesOfMerchandize.size() > 0) {
			    	// The search field takes the types as separate arguments, so each list size
			    	// from one to four needs its own call.
			    	switch (allowedTypesOfMerchandize.size()) {
				    	case 1: srfProduct.setAllowedTypesOfMerchandize(
		    		(Integer)allowedTypesOfMerchandize.get(0));
		    		break;
				    	case 2: srfProduct.setAllowedTypesOfMerchandize(
		    		(Integer)allowedTypesOfMerchandize.get(0),
		    		(Integer)allowedTypesOfMerchandize.get(1));
		    		break;
				    	case 3: srfProduct.setAllowedTypesOfMerchandize(
			    		(Integer)allowedTypesOfMerchandize.get(0),
			    		(Integer)allowedTypesOfMerchandize.get(1),
			    		(Integer)allowedTypesOfMerchandize.get(2));
			    		break;
				    	case 4: srfProduct.setAllowedTypesOfMerchandize(
					    (Integer)allowedTypesOfMerchandize.get(0),
					    (Integer)allowedTypesOfMerchandize.get(1),
						(Integer)allowedTypesOfMerchandize.get(2),
						(Integer)allowedTypesOfMerchandize.get(3));
					break;
			    	}
		    	}
		    	cmbProductRanking.setEnabled(false);
		    	cmbProductMRPCode.setEnabled(false);
		    	cmbProductRanking.setSelectedNullItem();
		    	cmbProductMRPCode.setSelectedNullItem();
		    	break;
		    //product's ranking is a category for GPR 
		    case 3:
		    	srfProduct.setEnabled(false);
		    	srfProduct.setPersistentObject(null);
		    	cmbProductRanking.setEnabled(true);
		    	/* 
		    	 Concatenate the filter for the query by product groups and 
	    		 check if selected group list will influence on ranking combo box list for products 
	    		 */	    	
		    	if (shouldRefreshProductRankings == true) {
		    		SelectionCriteria sc = new SelectionCriteria();
			    	// Uses the remembered supplier from the supplier combo listener, while the MRP
			    	// code branch reads the combo directly; both fall back to -1 when no supplier
			    	// is chosen.
			    	long id = (selectedSupplier != null) ? selectedSupplier.getID() : -1;
			    	
			    	sc.addCondition("filterOnProductSupplier", 1, Long.valueOf(id), 9);
			    	if (strSelectedProductGroups != null && strSelectedProductGroups.length() > 0)
			    		sc.addCondition("filterOnProductGroups", 1, strSelectedProductGroups, 9);
			    	
			    	shouldRefreshProductRankings = false;
			    	
					
					// remove selected supplier condition if it is not to be included for the product's selection
			    	if (!cbQtyBasedOnDirectWO.isSelected()) {
		    		// The supplier condition is added and then removed again unless quantities
		    		// come from direct work orders, so the supplier only narrows the list through
		    		// the stock definition filter below.
		    		sc.removeCondition("filterOnProductSupplier", 1, Long.valueOf(id), 9);
			    	}
			    	
			    	// if min. qty stock shall be considered then filter by the stock definition
			    	// of the stock room and the selected supplier
				   	if (cbQtyBasedOnMinStock.isSelected()) {							    					
					   		// Holds the stock room id followed by the supplier id, -1 meaning all
					   		// suppliers; this needs a stock room to be set, otherwise the call
					   		// throws.
					   		java.util.ArrayList filter = new java.util.ArrayList();
					   		
					   		// preparing params for filter
					   		filter.add(Long.valueOf(stockRoom.getID()));
					   		filter.add(Long.valueOf(id));
					   		sc.addCondition("filterSDISupplier", 1, filter, 9);
				   	}
				   	
				   	cmbProductRanking.refresh(sc);
		    	}
		    	
		    	cmbProductMRPCode.setEnabled(false);
		    	cmbProductMRPCode.setSelectedNullItem();
		    	break;
		    //products within particular MRP Code is a category for GPR
		    case 4 :
		    	srfProduct.setEnabled(false);
		    	srfProduct.setPersistentObject(null);
		    	cmbProductRanking.setEnabled(false);
		    	cmbProductRanking.setSelectedNullItem();
		    	cmbProductMRPCode.setEnabled(true);
		    	/* 
		    	 Concatenate the filter for the query by product groups and 
	    		 check if selected group list will influence on mrp combo box list for products 
	    		 */	    	
		    	if (shouldRefreshMRPCodes == true) {
		    		SelectionCriteria sc = new SelectionCriteria();
			    	long id = (cmbProductsFromSupplier.getSelectedItem() != null ? 
			    			((Supplier)cmbProductsFromSupplier.getSelectedItem()).getID() : -1);
			    	
			    	sc.addCondition("filterOnProductSupplier", 1, Long.valueOf(id), 9);
			    	if (strSelectedProductGroups != null && strSelectedProductGroups.length() > 0)
			    		sc.addCondition("filterOnProductGroups", 1, strSelectedProductGroups, 9);
			    	
			    	// Cleared before the refresh, so a failed refresh is not retried until another
			    	// change sets the flag again.
			    	shouldRefreshMRPCodes = false;
			    	
					
					// remove selected supplier condition if it is not to be included for the product's selection
			    	if (!cbQtyBasedOnDirectWO.isSelected()) {
		    		sc.removeCondition("filterOnProductSupplier", 1, Long.valueOf(id), 9);
			    	}
			    	
			    	// if min. qty stock shall be considered then filter by the stock definition
			    	// of the stock room and the selected supplier
				   	if (cbQtyBasedOnMinStock.isSelected()) {				    					
					   		java.util.ArrayList filter = new java.util.ArrayList();
					   		
					   		// preparing params for filter
					   		filter.add(Long.valueOf(stockRoom.getID()));
					   		filter.add(Long.valueOf(id));
					   		sc.addCondition("filterSDISupplier", 1, filter, 9);
				   	}
				   	
				   	cmbProductMRPCode.refresh(sc);
		    	}
				
		    	break;
		    	
		    default:
	    	break;
	    }
    }
  }
  
  /**
   * Purchase order type options: 1 internal purchase, 0 external purchase.
   */
  public class POTypeBtnGroup extends ABSRBBtnGroupModel {

    /**
     * Value 1 is internal and 0 external; slow/fast movers are enabled only for 1.
     */
    POTypeBtnGroup() {
      optionValues = new int[2];
      optionText = new String[optionValues.length];
      optionValues[0] = 1;
      optionText[0] = res.getString("lblInternalPurchase");
      optionValues[1] = 0;
      optionText[1] = res.getString("lblExternalPurchase");
    }

  }

}
