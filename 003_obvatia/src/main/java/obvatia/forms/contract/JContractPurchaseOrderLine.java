/*
 * Edit form for one line of a contract purchase order: line number, customer, product, size,
 * finishing method, optional wearer, quantity and price. When the parent presentation object
 * returns mode 1, create and store only set a database flag on the line; otherwise they call the
 * contract manager directly. mapObjectToScreen reads the parent form's ContractPurchaseOrder to
 * show the contract and its owner, to restrict the customer and product searches to that contract,
 * and to take the price decimals from the owner's currency. Choosing a customer or a product
 * reloads the size and finishing combos and checks the wearer field again, which is enabled only
 * for a product of merchandise type 2 with a customer selected.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JContractPurchaseOrderLine extends JABSPresentationObject {

  /**
   * Set in initialize, which jbInit calls, so it is available to validateObject and the other
   * handlers only after jbInit has run.
   */
  private ABSResourceBundle res;

  protected JLabel lblContract;
  protected JABSRedisplayField txtContract;
  
  protected JLabel lblContractOwner;
  protected JABSRedisplayField txtContractOwner;

  protected JLabel lblLineNumber;
  protected JABSNumberTextField txtLineNumber;

  protected JLabel lblCustomer;
  protected JABSCustomerSearchField srfCustomer;

  protected JLabel lblProduct;
  protected JABSProductSearchField srfProduct;

  protected JLabel lblSizeDefinition;
  protected SizeDefinitionComboBox cmbSizeDefinition;

  protected JLabel lblFinishingMethod;
  protected FinishingMethodComboBox cmbFinishingMethod;

  protected JLabel lblWearer;
  protected JABSWearerEmploymentSearchField srfWearer;

  protected JLabel lblQuantity;
  protected JABSNumberTextField txtQuantity;

  protected JLabel lblPrice;
  protected JABSRealTextField txtPrice;

  public JContractPurchaseOrderLine() {
    final ContractPurchaseOrderLine cpol = new ContractPurchaseOrderLine();
    setCurrentObject(cpol);
  }

  /*
   * (non-Javadoc)
   * 
   * @see obvatia.swing.JABSPresentationObject#validateObject()
   */
  @Override
  protected boolean validateObject() {

    // Base validation runs first; the line number check below only applies once it passes.
    boolean bOk = super.validateObject();

    if (!bOk) {
      return false;
    }

    // Rejects a line number of 0 or less, for example 0, with an error dialog, in addition to the
    // positive and not-null settings on the field.
    if (txtLineNumber.getValue() <= 0L) {
      JOptionPane.showMessageDialog(this, res.getString("invalidLineNumber"), res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return bOk;
  }

  /*
   * (non-Javadoc)
   * 
   * @see obvatia.swing.JABSPresentationObject#create()
   */
  @Override
  public void create() throws Exception {
    ContractPurchaseOrderLine po = (ContractPurchaseOrderLine) getCurrentObject();

    // With parent mode 1 the line is only flagged for insert and saving is left to the parent.
    // Otherwise the line is linked to the parent's purchase order and gets the ID returned by the
    // server.
    if (this.getParentPresObj() != null && this.getParentPresObj().getMode() == 1) {
      po.setDbFlag('I');
    } else {
      po.setContractPurchaseOrder((ContractPurchaseOrder) this.getParentPresObj().getObject());
      po.setID(ProxyAppServer.getInstance().getContractMgr().addContractPurchaseOrderLine(po));
    }
  }

  /**
   * Loads in a persistent object
   */
  @Override
  public PersistentObject load(final long id) throws Exception {

    final PersistentObject po = ProxyAppServer.getInstance().getContractMgr().getContractPurchaseOrderLine(id);
    return po;
  }

  /*
   * (non-Javadoc)
   * 
   * @see obvatia.swing.JABSPresentationObject#store()
   */
  @Override
  public void store() throws Exception {
    ContractPurchaseOrderLine cpol = (ContractPurchaseOrderLine) getCurrentObject();

    // Same split as create: flag the line for update in parent mode 1, otherwise update it on the
    // server at once.
    if (this.getParentPresObj() != null && this.getParentPresObj().getMode() == 1) {
      cpol.setDbFlag('U');
    } else {
      ProxyAppServer.getInstance().getContractMgr().updateContractPurchaseOrderLine(cpol);
    }
  }

  @Override
  protected void mapScreenToObject(PersistentObject po) {
    final ContractPurchaseOrderLine cpol = (ContractPurchaseOrderLine) po;
    // The field value is narrowed to int, so digits beyond the int range would be lost; the field
    // is limited to 6 characters.
    cpol.setLineNumber((int) txtLineNumber.getValue());
    cpol.setCustomer((Customer) srfCustomer.getPersistentObject());
    cpol.setProduct(srfProduct.getSelectedProduct());
    cpol.setSizeDefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());
    cpol.setFinishingMethod((FinishingMethod) cmbFinishingMethod.getSelectedItem());
    // The wearer is taken from the chosen employment; if no employment is selected, the wearer
    // already on the object is left unchanged.
    WearerEmployment wEmp = (WearerEmployment) srfWearer.getPersistentObject();
    if (wEmp != null) {
      cpol.setWearer(wEmp.getWearer());
    }
    cpol.setQuantity((int) txtQuantity.getValue());
    cpol.setPrice(txtPrice.getValue());
  }

  @Override
  protected void mapObjectToScreen(PersistentObject po) {
    if (po == null) {
      return;
    }

    ContractPurchaseOrderLine cpol = (ContractPurchaseOrderLine) po;

    // Set only when the contract has a customer; for a contract with only an owner text the price
    // keeps its current number format.
    Currency currency=null;

    if (getParentDataEntryForm() != null) {
      ContractPurchaseOrder cpo = (ContractPurchaseOrder) getParentDataEntryForm().getParentObject();
      if (cpo != null && cpo.getContract() != null) {
        txtContract.setText(cpo.getContract().getCode(), cpo.getContract().getDescription());
        if (cpo.getContract().getCustomer() != null) {
          txtContractOwner.setText(String.valueOf(cpo.getContract().getCustomer().getNumber()), cpo.getContract().getCustomer()
              .getName());
          currency = cpo.getContract().getCustomer().getCurrency();
        } else {
          txtContractOwner.setText(cpo.getContract().getOwner());
        }

        // Both searches are restricted to the parent contract's ID, so only customers and products
        // of that contract can be chosen.
        srfCustomer.setFilterContractCustomer(cpo.getContract().getID());
        srfProduct.setFilterContractProduct(cpo.getContract().getID());

        // Both branches enable the processed-or-default business unit filter; they differ only in
        // whether a specific business unit ID is filtered.
        if (cpo.getBusinessUnit() != null) {
          srfCustomer.setBusinessUnitIDFilter(cpo.getBusinessUnit().getID());
          srfCustomer.setFilterForProcessedOrDefaultBU(true);
        } else {
          srfCustomer.removeBusinessUnitIDFilter();
          srfCustomer.setFilterForProcessedOrDefaultBU(true);
        }
      }
    }
    txtLineNumber.setValue(cpol.getLineNumber());
    srfCustomer.setPersistentObject(cpol.getCustomer());
    srfProduct.setPersistentObject(cpol.getProduct());
    // Refreshes the size and finishing combos for the product before the stored size and finishing
    // method are selected in them.
    actionProductSelected();
    cmbSizeDefinition.setSelectedItem(cpol.getSizeDefinition());
    cmbFinishingMethod.setSelectedItem(cpol.getFinishingMethod());
    WearerEmployment wEmp = null;
    if (cpol.getWearer() != null) {
      // A failed employment lookup is only logged, and the wearer field is then shown empty.
      try {
        // Take the first employment this wearer is attached to
        wEmp = ProxyAppServer.getInstance().getGarmentMgr().getFirstWearerEmploymentForWearer(cpol.getWearer().getID());
      } catch (Exception e) {
        ExceptionHandler.handleWithLogOnly(e, e.getMessage());
      }
    }
    srfWearer.setPersistentObject(wEmp);
    txtQuantity.setValue(cpol.getQuantity());
    // A missing price is shown as 0.0.
    txtPrice.setValue(cpol.getPrice() == null ? 0.0 : cpol.getPrice());
    if (currency != null) {
      // The field width grows with the currency's decimals: with 2 decimals it allows 9 + 2 = 11
      // characters.
      txtPrice.setFractionDigits(currency.getDecimals());
      txtPrice.setNoOfChars(9+currency.getDecimals());
    }
    // Passing true still leaves the wearer field disabled unless the selected product has
    // merchandise type 2.
    setWearerEmploymentSelectionEnabled(true);
  }

  /**
   * Initializes components
   * 
   */
  protected void initialize() {


    res = ABSResourceBundle.getBundle("Contract_Res");


    lblContract = new JLabel();
    lblContract.setText(res.getString("lblContract"));
    txtContract = new JABSRedisplayField();
    txtContract.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    
    lblContractOwner = new JLabel();
    lblContractOwner.setText(res.getString("lblContractOwner"));
    txtContractOwner = new JABSRedisplayField();
    txtContractOwner.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);    

    txtLineNumber = new JABSNumberTextField();
    txtLineNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtLineNumber.setNoOfChars(6);
    txtLineNumber.setNotNull(true);
    txtLineNumber.setPositive(true);
    lblLineNumber = new JLabel();
    lblLineNumber.setText(res.getString("colLineNumber"));

    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer"));
    srfCustomer = new JABSCustomerSearchField();
    srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    srfCustomer.setNotNull(true);
    lblCustomer.setLabelFor(srfCustomer);
    // Selecting a customer reloads the combos and enables the wearer field only while a customer
    // is set; clearing the customer also clears the wearer.
    srfCustomer.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        actionProductSelected();
        setWearerEmploymentSelectionEnabled(srfCustomer.getPersistentObject() != null);
      }
    });

    lblProduct = new JLabel();
    lblProduct.setText(res.getString("lblProduct"));
    srfProduct = new JABSProductSearchField();
    lblProduct.setLabelFor(srfProduct);
    srfProduct.setType('P');
    srfProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    srfProduct.setDisplayOneColumn(false);
    srfProduct.setFilterForActive(true);
    srfProduct.setNotNull(true);
    // Only products whose merchandise type is one of these four values can be selected.
    srfProduct.setAllowedTypesOfMerchandize(1, 2, 3, 4);
    srfProduct.getAccessibleContext().setAccessibleName(res.getString("lblProduct"));
    srfProduct.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        actionProductSelected();
        setWearerEmploymentSelectionEnabled(srfCustomer.getPersistentObject() != null);
      }
    });

    lblSizeDefinition = new JLabel();
    lblSizeDefinition.setText(res.getString("lblSizeDefinition"));
    cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
    cmbSizeDefinition.setNotNull(true);
    cmbSizeDefinition.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    cmbSizeDefinition.getAccessibleContext().setAccessibleName(res.getString("lblSizeDefinition"));
    lblSizeDefinition.setLabelFor(cmbSizeDefinition);

    lblFinishingMethod = new JLabel();
    lblFinishingMethod.setText(res.getString("lblFinishingMethod"));
    cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
    cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    cmbFinishingMethod.getAccessibleContext().setAccessibleName(res.getString("lblFinishingMethod"));
    lblFinishingMethod.setLabelFor(cmbFinishingMethod);

    lblWearer = new JLabel();
    lblWearer.setText(res.getString("lblWearer"));
    srfWearer = new JABSWearerEmploymentSearchField();
    srfWearer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    // Disabled until setWearerEmploymentSelectionEnabled enables it for a selected customer and a
    // product of merchandise type 2.
    srfWearer.setEnabled(false);
    // Before the wearer search runs, it is restricted to the currently selected customer when
    // there is one.
    srfWearer.addActionListener(new ActionListener() {
      // Only wearers for the selected customer should show up
      @Override
      public void actionPerformed(ActionEvent e) {
        if (srfCustomer.getSelectedCustomer() != null) {
          srfWearer.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
        }
      }
    });

    txtQuantity = new JABSNumberTextField();
    txtQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtQuantity.setNoOfChars(6);
    txtQuantity.setPositive(true);
    lblQuantity = new JLabel();
    lblQuantity.setText(res.getString("colQuantity"));

    lblPrice = new JLabel();
    lblPrice.setText(res.getString("colPrice"));
    txtPrice = new JABSRealTextField();
    txtPrice.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblPrice.setLabelFor(txtPrice);
  }

  @Override
  protected void jbInit() {

    initialize();

    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

    // The rows follow each other from 1 to 10, each with a label in column 1 and its field
    // spanning three columns from column 3.
    byte line = 1;

      gridBagPanel.addComponent(lblContract, line, 1);
      gridBagPanel.addComponent(txtContract, line, 3, 3, 1);

      line++;    
      gridBagPanel.addComponent(lblContractOwner, line, 1);
      gridBagPanel.addComponent(txtContractOwner, line, 3, 3, 1);

      line++;
      gridBagPanel.addComponent(lblLineNumber, line, 1);
      gridBagPanel.addComponent(txtLineNumber, line, 3, 3, 1);

    line++;
    gridBagPanel.addComponent(lblCustomer, line, 1);
    gridBagPanel.addComponent(srfCustomer, line, 3, 3, 1);

    line++;
    gridBagPanel.addComponent(lblProduct, line, 1);
    gridBagPanel.addComponent(srfProduct, line, 3, 3, 1);

    line++;
    gridBagPanel.addComponent(lblSizeDefinition, line, 1);
    gridBagPanel.addComponent(cmbSizeDefinition, line, 3, 3, 1);

    line++;
    gridBagPanel.addComponent(lblFinishingMethod, line, 1);
    gridBagPanel.addComponent(cmbFinishingMethod, line, 3, 3, 1);

    line++;
    gridBagPanel.addComponent(lblWearer, line, 1);
    gridBagPanel.addComponent(srfWearer, line, 3, 3, 1);

    line++;
    gridBagPanel.addComponent(lblQuantity, line, 1);
    gridBagPanel.addComponent(txtQuantity, line, 3, 3, 1);

    line++;
    gridBagPanel.addComponent(lblPrice, line, 1);
    gridBagPanel.addComponent(txtPrice, line, 3, 3, 1);

    line++;

    // Wrapping the grid in the north of a second BorderLayout panel keeps the fields packed at the
    // top when the form is taller than the grid.
    JPanel panelDummy = new JPanel();
    panelDummy.setLayout(new BorderLayout());
    panelDummy.add(gridBagPanel, BorderLayout.NORTH);
    this.setLayout(new BorderLayout());
    this.add(panelDummy, BorderLayout.NORTH);

  }

  /**
   * Both combos are reloaded for the selected product's ID; without a product, only their
   * selection is cleared and their items stay as they were.
   */
  public void actionProductSelected() {
    if (srfProduct.getPersistentObject() != null) {
      cmbSizeDefinition.refresh(srfProduct.getPersistentObject().getID());
      cmbFinishingMethod.refresh(srfProduct.getPersistentObject().getID());
    } else {
      cmbSizeDefinition.setSelectedItem(null);
      cmbFinishingMethod.setSelectedItem(null);
    }
  }
  
  /**
   * Enables the wearer selection only if enabled is set and the selected product has merchandise type 2.
   * 
   * @param enabled
   */
  private void setWearerEmploymentSelectionEnabled(boolean enabled) {
    // The wearer is cleared only when the caller passes false. When true is passed but the product
    // is not of merchandise type 2, the field is disabled and still keeps its value.
    if (!enabled) {
      srfWearer.clearField();
    }
    // For example, with a customer set and a product of merchandise type 2 the field is enabled;
    // with type 1 or no product it is disabled.
    srfWearer.setEnabled(enabled && srfProduct.getSelectedProduct() != null
        && srfProduct.getSelectedProduct().getTypeOfMerchandise() == 2);
    if (srfWearer.isEnabled() && srfCustomer.getSelectedCustomer() != null) {
      srfWearer.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
    }
  }

}
