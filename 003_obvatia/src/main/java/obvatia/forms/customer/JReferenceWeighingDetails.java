/*
 * Edits one reference-weighing detail line (product, size, finishing method, quantity) that
 * belongs to a parent reference weighing, obtained from getParentObject(). The header rows display
 * the parent's customer, weighing category and weighing date. create, load and store pass the
 * detail object to the contract manager from ProxyAppServer. mapObjectToScreen fills the widgets
 * from the detail and its parent, and mapScreenToObject copies them back. Choosing a product
 * reloads the size and finishing-method combo boxes for that product, so a product must be set
 * before either combo can hold a matching choice.
 */
package obvatia.forms.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.bl.delivery.ReferenceWeighingDetails;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JReferenceWeighingDetails extends JABSPresentationObject {
  ABSResourceBundle res;
  protected JLabel lblCustomer;
  protected JABSRedisplayField txtCustomer;
  protected JLabel lblWeighingCategory;
  protected JABSRedisplayField txtWeighingCategory;
  protected JLabel lblWeighingDate;
  protected JABSRedisplayDate txtWeighingDate;
  /**
   * Parent weighing, re-read from getParentObject() at the start of both mapping methods rather
   * than kept from an earlier call.
   */
  private ReferenceWeighing referenceWeighing;
  protected JLabel lblProduct;
  protected JABSProductSearchField srfProduct;
  protected JLabel lblSize;
  protected SizeDefinitionComboBox cmbSize;
  protected JLabel lblFinishingMethod;
  protected FinishingMethodComboBox cmbFinishingMethod;
  private ArrayList<Integer> allowedTypesOfMerchandise;
  /**
   * Set from the parent weighing in mapObjectToScreen.
   */
  private Customer customer;
  protected JLabel lblQuantity;
  protected JABSSpinField sfQuantity;

  public JReferenceWeighingDetails() {
    // Gives the form an empty detail as its current object before any load or create.
    setCurrentObject(new ReferenceWeighingDetails());
  }

  /**
   * (non-Javadoc)
   *
   * @see obvatia.swing.JABSPresentationObject#create()
   */
  @Override
  public void create() throws Exception {
    ReferenceWeighingDetails po = (ReferenceWeighingDetails) getCurrentObject();

    // The server returns the new record's ID, and it is written back onto the object so a later
    // store updates that same record.
    po.setID(ProxyAppServer.getInstance().getContractMgr().addReferenceWeighingDetails(po));
  }

  /**
   * (non-Javadoc)
   *
   * @see obvatia.swing.JABSPresentationObject#load(long)
   */
  @Override
  public PersistentObject load(long id) throws Exception {
    // Returns whatever the contract manager supplies for the ID; the result is not checked for
    // null here.
    PersistentObject po = ProxyAppServer.getInstance().getContractMgr()
        .getReferenceWeighingDetails(id);

    return po;
  }

  /**
   * (non-Javadoc)
   *
   * @see obvatia.swing.JABSPresentationObject#store()
   */
  @Override
  public void store() throws Exception {
    // Sends the whole current object as it stands after mapping; only the server decides what
    // changes.
    ProxyAppServer.getInstance().getContractMgr()
        .updateReferenceWeighingDetails((ReferenceWeighingDetails) getCurrentObject());
  }

  /**
   * (non-Javadoc)
   *
   * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
   */
  @Override
  protected void mapScreenToObject(PersistentObject po) {
    ReferenceWeighingDetails rwd = (ReferenceWeighingDetails) po;
    referenceWeighing = (ReferenceWeighing) getParentObject();
    // The detail keeps only a new ReferenceWeighing built from the parent's ID, not the full
    // parent object with its customer and category.
    rwd.setReferenceWeighing(new ReferenceWeighing(referenceWeighing.getID()));

    Product p = srfProduct.getSelectedProduct();

    // With no product selected the object's existing product link is left unchanged rather than
    // cleared.
    if (p != null) {
      rwd.setProductLink(new ProductLink(p.getID()));
      rwd.getProductLink().setCode(p.getCode());
      DescriptionObject pDesc = p.getDescription(ABSSettings.getCurrentLanguage());
      // Uses the description in the current language and falls back to an empty string when that
      // language has none.
      rwd.getProductLink().setDescription(pDesc != null ? pDesc.getDescription() : "");
    }

    SizeDefinition sd = (SizeDefinition) cmbSize.getSelectedItem();

    // Same rule as for the product: a null selection keeps the previous size link.
    if (sd != null) {
      rwd.setSizeDefinitionLink(new SizeDefinitionLink(sd.getID()));
      rwd.getSizeDefinitionLink().setCode(sd.getCode());
      DescriptionObject sdDesc = sd.getDescription(ABSSettings.getCurrentLanguage());
      rwd.getSizeDefinitionLink().setDescription(sdDesc != null ? sdDesc.getDescription() : "");
    }

    // The selected finishing method object is stored as is, so a null selection does overwrite the
    // previous value.
    rwd.setFinishingMethod((FinishingMethod) cmbFinishingMethod.getSelectedItem());
    rwd.setQuantity(sfQuantity.getIntValue());
  }

  /**
   * (non-Javadoc)
   *
   * @see
   * obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
   */
  @Override
  protected void mapObjectToScreen(PersistentObject po) {
    ReferenceWeighingDetails rwd = (ReferenceWeighingDetails) po;

    referenceWeighing = (ReferenceWeighing) getParentObject();

    // Without a parent nothing is shown, and the combos keep their earlier items because clearing
    // happens only after this check.
    if (referenceWeighing == null) {
      return;
    }

    // Emptied first so items loaded for a previously shown product do not linger when the new
    // product loads its own.
    cmbSize.removeAllItems();
    cmbFinishingMethod.removeAllItems();

    // mode 1 = add, mode 4 = duplicate
    boolean addMode = getMode() == 1;
    boolean duplicateMode = getMode() == 4;

    customer = referenceWeighing.getCustomer();
    // The customer's number and name fill the field; the parent is expected to carry a customer
    // here.
    txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());

    DescriptionObject dObj = referenceWeighing.getWeighingCategory().getDescription(ABSSettings
        .getCurrentLanguage());
    txtWeighingCategory.setText(referenceWeighing.getWeighingCategory().getCode(), dObj != null ?
        dObj.getDescription() : "");
    txtWeighingDate.setDate(referenceWeighing.getWeighingDate());

    Product p = null;

    if (rwd.getProductLink() != null) {
      p = new Product(rwd.getProductLink().getID());
      p.setCode(rwd.getProductLink().getCode());
      p.setAllDescriptions(rwd.getProductLink().getAllDescriptions());
    }

    // The product can only be changed in add (mode 1) or duplicate (mode 4); in any other mode the
    // loaded product stays fixed.
    srfProduct.setPersistentObject(p);
    srfProduct.setEnabled(addMode || duplicateMode);
    // Loads the combos for this product before the selections below are applied, so they can find
    // matching entries; with no product the combos stay empty.
    actionProductSelected();

    // Selects the stored size link in the list loaded for the product.
    cmbSize.setSelectedItem(rwd.getSizeDefinitionLink());
    cmbFinishingMethod.setSelectedItem(rwd.getFinishingMethod());
    sfQuantity.setIntValue(rwd.getQuantity());
  }

  protected void initialize() {
    res = ABSResourceBundle.getBundle("ReferenceWeighingPerCustomer_Res");

    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    txtCustomer = new JABSRedisplayField();
    txtCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
    lblWeighingCategory = new JLabel();
    lblWeighingCategory.setText(res.getString("lblWeighingCategory_Text"));
    txtWeighingCategory = new JABSRedisplayField();
    txtWeighingCategory.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
    lblWeighingCategory.setLabelFor(txtWeighingCategory);
    lblWeighingDate = new JLabel();
    lblWeighingDate.setText(res.getString("lblWeighingDate_Text"));
    txtWeighingDate = new JABSRedisplayDate();
    lblWeighingDate.setLabelFor(txtWeighingDate);
    allowedTypesOfMerchandise = new ArrayList<Integer>();
    allowedTypesOfMerchandise.add(1);
    allowedTypesOfMerchandise.add(2);
    lblProduct = new JLabel();
    lblProduct.setText(res.getString("lblProduct_Text"));
    srfProduct = new JABSProductSearchField();
    lblProduct.setLabelFor(srfProduct);
    // Search-field settings: type 'P', active entries only, a required value, and merchandise
    // types 1 and 2, the same values held in allowedTypesOfMerchandise.
    srfProduct.setType('P');
    srfProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    srfProduct.setDisplayOneColumn(false);
    srfProduct.setFilterForActive(true);
    srfProduct.setNotNull(true);
    srfProduct.setAllowedTypesOfMerchandize(1, 2);
    srfProduct.getAccessibleContext().setAccessibleName(res.getString("lblProduct"));
    // Runs the combo reload each time the search field reports an action, keeping size and
    // finishing method tied to the chosen product.
    srfProduct.addActionListener(new ActionListener() {
      /**
       * (non-Javadoc)
       *
       * @see
       * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
       */
      @Override
      public void actionPerformed(ActionEvent e) {
        actionProductSelected();
      }
    });
    lblSize = new JLabel();
    lblSize.setText(res.getString("lblSize_Text"));
    cmbSize = SizeDefinitionComboBox.createComboBox();
    cmbSize.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    cmbSize.setNotNull(true);
    lblSize.setLabelFor(cmbSize);
    lblFinishingMethod = new JLabel();
    lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
    cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
    cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    cmbFinishingMethod.setNotNull(true);
    lblFinishingMethod.setLabelFor(cmbFinishingMethod);
    lblQuantity = new JLabel();
    lblQuantity.setText(res.getString("lblQuantity"));
    sfQuantity = new JABSSpinField();
    // Quantity is limited to the range 0 to 999999.
    sfQuantity.setMinMaxValues(0, 999999);
    lblQuantity.setLabelFor(sfQuantity);
  }

  /**
   * (non-Javadoc)
   *
   * @see obvatia.swing.JABSPresentationObject#jbInit()
   */
  @Override
  protected void jbInit() {
    // Must run first because it creates every component that the rows below place.
    initialize();

    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    // Row counter: each row puts its label in column 1 and its field in column 2, and the customer
    // and category fields span two columns.
    int idx = 1;

    gridBagPanel.addComponent(lblCustomer, idx, 1);
    gridBagPanel.addComponent(txtCustomer, idx, 2, 2, 1);
    idx++;

    gridBagPanel.addComponent(lblWeighingCategory, idx, 1);
    gridBagPanel.addComponent(txtWeighingCategory, idx, 2, 2, 1);
    idx++;

    gridBagPanel.addComponent(lblWeighingDate, idx, 1);
    gridBagPanel.addComponent(txtWeighingDate, idx, 2, 1, 1);
    idx++;

    gridBagPanel.addComponent(lblProduct, idx, 1);
    gridBagPanel.addComponent(srfProduct, idx, 2, 1, 1);
    idx++;

    gridBagPanel.addComponent(lblSize, idx, 1);
    gridBagPanel.addComponent(cmbSize, idx, 2, 1, 1);
    idx++;

    gridBagPanel.addComponent(lblFinishingMethod, idx, 1);
    gridBagPanel.addComponent(cmbFinishingMethod, idx, 2, 1, 1);
    idx++;

    gridBagPanel.addComponent(lblQuantity, idx, 1);
    gridBagPanel.addComponent(sfQuantity, idx, 2, 1, 1);
    idx++;

    // Holding the grid at NORTH of a BorderLayout keeps the rows at their preferred height at the
    // top instead of stretching them over the form.
    JPanel panelDummy = new JPanel();
    panelDummy.setLayout(new BorderLayout());
    panelDummy.add(gridBagPanel, BorderLayout.NORTH);

    setLayout(new BorderLayout());
    add(panelDummy, BorderLayout.NORTH);
  }

  /**
   * (non-Javadoc)
   *
   * @see obvatia.swing.JABSPresentationObject#validateObject()
   */
  @Override
  protected boolean validateObject() {
    // Adds no checks of its own; the result is whatever the inherited validation returns.
    if (!super.validateObject()) {
      return false;
    }

    return true;
  }

  /**
   * Called from the search field's listener and from mapObjectToScreen; reloads both combos using
   * the selected product's ID.
   */
  public void actionProductSelected() {
    if (srfProduct.getPersistentObject() != null) {
      cmbSize.refreshWithoutStar(srfProduct.getPersistentObject().getID());
      cmbFinishingMethod.refresh(srfProduct.getPersistentObject().getID());
    } else {
      // With no product only the selections are cleared; any items already loaded stay in the
      // lists.
      cmbSize.setSelectedItem(null);
      cmbFinishingMethod.setSelectedItem(null);
    }
  }
}
