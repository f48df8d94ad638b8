/*
 * Shows and edits one ProductSize of a parent Product in a Swing form. initialize reads module
 * flags and settings from the application server, then builds only the widgets those flags turn
 * on. jbInit calls initialize and lays the widgets out row by row. mapObjectToScreen fills the
 * widgets from the size and its product and enables them by mode, access level and merchandise
 * type. mapScreenToObject copies values back, and it and the other methods touch a feature-gated
 * widget only under the same flag that created it. validateObject adds a load-optimizer check and
 * a size billing group warning after the superclass validation.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.ProductTransportArticle;
import obvatia.bl.product.ProvisionGroup;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JModificationSizePerProduct extends JABSPresentationObject {

  private JLabel lblProduct;
  private JABSRedisplayField txtProduct;
  private JLabel lblSize;
  private JABSRedisplayField txtSize;
  private JABSCheckBox cbSpecialSize;
  private JABSCheckBox cbStandardLength;
  private JLabel lblPackingAmount;
  private JABSSpinField spPackingAmount;
  private JLabel lblTheoreticalWeight;
  private JABSRealTextField txtTheoreticalWeight;
  private JLabel lblKg;
  private JLabel lblProvisionGroup;
  private ProvisionGroupComboBox cmbProvisionGroup;
  private JLabel lblSquareMeters;
  private JABSRealTextField txtSquareMeters;
  /**
   * Set in initialize when the plant has the BDE module; the provision group widgets exist only
   * when this is true.
   */
  boolean hasBDE;
  /**
   * True when the database code matches CustomerCode.LST ignoring case; the square-meters widgets
   * exist only then.
   */
  boolean isLST;
  private boolean hasCentralStock;
  private boolean ssALLOWALTERNATIVESIZES;
  private String ssWEIGHTUNIT;
  private JABSFaddingLabel lblStockroom;
  private JLabel lblStockroom1;
  private JABSCheckBox cbStockroomSize;
  private JABSCheckBox cbFixedStockroom;
  private StockRoomComboBox cmbStockroom;
  private JABSCheckBox cbSpecificMaxCartQty;
  private JABSSpinField spSpecificMaxCartQty;
  private MaxLoadQtyPerTransportArticleExternalField efSpecificMaxCartQty;
  /**
   * Value 1 selects the per-transport-article external field; any other value selects the single
   * spinner, so exactly one of efSpecificMaxCartQty and spSpecificMaxCartQty is created.
   */
  private int svProductTransportArticles;
  private boolean hasLoadOptimizer;
  private ABSResourceBundle res;
  private JLabel lblExecutedBy;
  private ABSRBBtnGroup rbExecutedBy;
  private JABSCheckBox cbActive;
  private boolean hasChargeSpecialSize;
  private JLabel lblSizeBillingGroup;
  private SizeBillingGroupComboBox cmbSizeBillingGroup;
  private boolean ssAllowDeactivateSize;
  /**
   * Size billing group as loaded by mapObjectToScreen, kept so validateSizeGrouping can tell
   * whether the user picked a different one.
   */
  private SizeBillingGroup prevSizeBillingGroup;

  public JModificationSizePerProduct() {
    super();
    // Starts with an empty ProductSize so the form holds a current object before a real one is
    // mapped.
    setCurrentObject(new ProductSize());
  }
  
  public JModificationSizePerProduct(DataEntryFormIC pParentDataEntryForm){
    super(pParentDataEntryForm);
    setCurrentObject(new ProductSize());
  }

  /**
   * Load, store, create and remove do nothing in this class: it only maps a ProductSize to and
   * from the screen and never reads or writes storage itself.
   */
  public PersistentObject load(long oID) throws Exception {
    return null;
  }

  public void store() throws Exception {
  }

  public void create() throws Exception {
  }

  public void remove() throws Exception {
  }

  /**
   * Radio options in button order: index 0 stores 1 (Internal), index 1 stores 2 (External), index
   * 2 stores 0 (FromSizeDefinition). It reads res, so it can only be built after initialize has
   * loaded the bundle.
   */
  private class RBExecutedBy extends ABSRBBtnGroupModel {
    public RBExecutedBy() {
      super();
      optionValues = new int[3];
      optionText = new String[3];
      optionValues[0] = 1;
      optionText[0] = res.getString("Internal");
      optionValues[1] = 2;
      optionText[1] = res.getString("External");
      optionValues[2] = 0;
      optionText[2] = res.getString("FromSizeDefinition");
    }
  }

  /**
   * Returns the superclass result, except that the load-optimizer check can turn it false; the
   * size billing group check only warns and never blocks saving.
   */
  protected boolean validateObject() {
    boolean superValidated = super.validateObject();
    if (superValidated) {
      // Cast assumes the parent form is a ModificationSizePerProductDialog; any other parent
      // throws ClassCastException.
      JABSPresentationObject jProduct =
        ((ModificationSizePerProductDialog)getParentDataEntryForm()).getTablePanel().getParentPresentationObject();
      if (hasLoadOptimizer) {
        // svProductTransportArticles is tested first, and the && stops early, so the spinner is
        // read only in the mode where it exists. Example: spinner 20 while the parent JProduct's
        // packing group is 0 shows the error and rejects; if the parent is not a JProduct the
        // check is skipped.
        if ((svProductTransportArticles == 0) &&
            (spSpecificMaxCartQty.getIntValue() > 0)) {
          //Check if is filled definition on the level of product
          if ((jProduct instanceof JProduct) &&
              (((JProduct)jProduct).getSpPackingGroup().getIntValue() == 0)) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxCartQtyDiffThanPackingGroup"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
        }
      }
      if (hasChargeSpecialSize) {
        validateSizeGrouping();
      }
    }
    return superValidated;
  }

  /**
   * Warns when the selected size billing group differs from the one loaded. No warning when
   * nothing was loaded. Example: loaded ID 7, combo now ID 9, warns; combo emptied, warns too,
   * since the null test comes first.
   */
  private void validateSizeGrouping() {
    if (prevSizeBillingGroup == null) {
      return;
    }
    // -1 stands for no selection in the ID comparison.
    long newSizeGroupingCodeID = -1;
    if (cmbSizeBillingGroup.getSelectedItem() != null) {
      newSizeGroupingCodeID = ((SizeBillingGroup)cmbSizeBillingGroup.getSelectedItem()).getID();
    }
    if (cmbSizeBillingGroup.getSelectedItem() == null ||
        prevSizeBillingGroup.getID() != newSizeGroupingCodeID) {
      JOptionPane.showMessageDialog(this, res.getString("msgChangeSizeGroup"),
                                    res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
    }

  }

  protected void mapObjectToScreen(PersistentObject po) {
    Product product = (Product)getParentObject();
    ProductSize productSize = (ProductSize)po;
    // Nothing is shown unless both the size and the parent product are present.
    if ((productSize == null) || (product == null)) {
      return;
    }
    // Links the size to the form's parent product before reading product data through it.
    productSize.setProduct(product);
    
    // Captured before the user can edit anything, as the baseline for validateSizeGrouping.
    prevSizeBillingGroup = productSize.getMySizeBillingGroup();
     
    // Code and description go into one redisplay field; a missing description in the current
    // language shows as empty text rather than failing.
    if (productSize.getProduct() == null) {
      txtProduct.setText("", "");
    } else if (productSize.getProduct().getDescription(ABSSettings.getCurrentLanguage()) == null) {
      txtProduct.setText(productSize.getProduct().getCode(),
                         "");
    } else {
      txtProduct.setText(productSize.getProduct().getCode(),
                         productSize.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
    }
    if (productSize.getDescription(ABSSettings.getCurrentLanguage()) == null) {
      txtSize.setText(productSize.getCode(), "");
    } else {
      txtSize.setText(productSize.getCode(),
                      productSize.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
    }
    
    // Special size can be toggled only when the product allows special sizes and the mode is not
    // 3, the mode the code elsewhere treats as inquiry.
    cbSpecialSize.setEnabled((product.isSpecialSize()) && (getMode() != 3));
    cbSpecialSize.setSelected(productSize.isSpecialSize());
    
    spPackingAmount.setValue(productSize.getPackingAmount());
    txtTheoreticalWeight.setValue(productSize.getTheoreticalWeight());
    // For merchandise types 4 and 5 packing amount and weight stay read-only in every mode.
    if ((productSize.getProduct().getTypeOfMerchandise() == 4) ||
        (productSize.getProduct().getTypeOfMerchandise() == 5)) {
      //not to be editable
      spPackingAmount.setEnabled(false);
      txtTheoreticalWeight.setEnabled(false);
    } else {
      spPackingAmount.setEnabled(getMode() != 3);
      txtTheoreticalWeight.setEnabled(getMode() != 3);
    }
    if (hasBDE) {
      cmbProvisionGroup.setSelectedItem(productSize.getProvisionGroup());
    }
    if (isLST) {
      boolean isFullAccess = (getAccessLevel() == 0);
      boolean isInquiryMode = (getMode() == 3);
      // Square meters is editable only with full access (level 0), outside inquiry mode, and for
      // merchandise types other than 4 and 2.
      txtSquareMeters.setEnabled(productSize.getProduct().getTypeOfMerchandise() != 4 &&
                                 productSize.getProduct().getTypeOfMerchandise() != 2
                                 && isFullAccess && !isInquiryMode);
      txtSquareMeters.setValue(productSize.getSquareMeters());
    }
    if (hasCentralStock) {
      // Restricts the stockroom list to one service flag per merchandise type, for example type 2
      // filters on serviceGarment; a type outside 1 to 5 adds no condition.
      SelectionCriteria sc = new SelectionCriteria();
      // Offer only the stockrooms serving this type of merchandise
      if (product.getTypeOfMerchandise() == 1) {
        sc.addCondition("serviceNonGarment", 1, "Y", 9);
      } else if (product.getTypeOfMerchandise() == 2) {
        sc.addCondition("serviceGarment", 1, "Y", 9);
      } else if (product.getTypeOfMerchandise() == 4) {
        sc.addCondition("serviceEmblem", 1, "Y", 9);
      } else if (product.getTypeOfMerchandise() == 3) {
        sc.addCondition("serviceDisposible", 1, "Y", 9);
      } else if (product.getTypeOfMerchandise() == 5) {
        sc.addCondition("garmetORnongarment", 1, "Y", 9);
      }
      cmbStockroom.refresh(sc);
      // A size with its own default stockroom turns on the checkbox and selects that room. The
      // fixed flag is set after the selection because the combo's action listener clears
      // cbFixedStockroom when the selection changes.
      if (productSize.getDefaultStockRoom() != null) {
        cbStockroomSize.setSelected(true);
        cmbStockroom.setSelectedItem(productSize.getDefaultStockRoom());
        
        cbFixedStockroom.setSelected(productSize.isFixedStockRoom());
      } else {
        cbStockroomSize.setSelected(false);
        cmbStockroom.setSelectedNullItem();
        cbFixedStockroom.setSelected(false);
      }
      cmbStockroom.setEnabled(cbStockroomSize.isSelected() && (getMode() != 3));
      cbFixedStockroom.setEnabled(cbStockroomSize.isSelected() && (getMode() != 3));
      // The stockroom becomes required only while the size-specific checkbox is on.
      cmbStockroom.setNotNull(cbStockroomSize.isSelected());
    }
    if (ssALLOWALTERNATIVESIZES) {
      cbStandardLength.setSelected(productSize.isStandardLength());

      // Standard length can be changed only when the size allows it, with full access, and outside
      // mode 3.
      if (productSize.canModifyStandardLength() &&
          getAccessLevel() == 0 &&
          getMode() != 3) {
        cbStandardLength.setEnabled(true);
      } else {
        cbStandardLength.setEnabled(false);
      }
    }
    if (hasLoadOptimizer) {
      // External-field mode: transport articles are fetched per product and size and bound to the
      // field. A fetch failure is reported and mapping goes on with whatever articles the size
      // already holds.
      if (svProductTransportArticles == 1) {
        cbSpecificMaxCartQty.setEnabled(getMode() != 3);
        try {
          productSize.setTransportArticles(ProxyAppServer.getInstance().getProductMgr().getTransportArticlesPerProductSize(product.getID(),
                    productSize.getID()));
        } catch (Exception e) {
          ExceptionHandler.handle(e);
        }
        efSpecificMaxCartQty.setProductSize(productSize);
        // The checkbox is ticked and locked when the size's own max quantity is positive or any
        // transport article has one. Example: articles with 0 and 12 tick and lock it at the
        // second article.
        if (productSize.getMaxCartQty() <= 0) {
          cbSpecificMaxCartQty.setSelected(false);
          for (ProductTransportArticle pta: productSize.getTransportArticles()) {
            if (pta.getMaxCartQty() > 0) {
              cbSpecificMaxCartQty.setSelected(true);
              // if one of maxCartQty are > 0 => not to be Editable
              cbSpecificMaxCartQty.setEnabled(false);
              break;
            }
          }
        } else {
          cbSpecificMaxCartQty.setSelected(true);
          // if maxCartQty > 0 => not to be Editable
          cbSpecificMaxCartQty.setEnabled(false);
        }

      } else {
        // Spinner mode: the long max quantity is narrowed to int; the checkbox is ticked only for
        // a value above 0.
        spSpecificMaxCartQty.setIntValue((int)productSize.getMaxCartQty());
        if (productSize.getMaxCartQty() > 0) {
          cbSpecificMaxCartQty.setSelected(true);
        } else {
          cbSpecificMaxCartQty.setSelected(false);
        }
      }
    }

    // Executed-by applies only to merchandise type 2; other types disable the group and force 0,
    // the FromSizeDefinition option. Mode 1 also starts at 0 for type 2.
    if (product.getTypeOfMerchandise() != 2) {
      rbExecutedBy.setEnabled(false);
      rbExecutedBy.setSelectedValue(0);
    } else {
      if (getMode() == 1) {
        rbExecutedBy.setSelectedValue(0);
      } else {
        rbExecutedBy.setSelectedValue(productSize.getExecutedBy());
      }
    }
    cbActive.setSelected(productSize.isActive());
    if (hasChargeSpecialSize) {
      // Size code "*" gets its own billing group list and stays locked; other codes list the
      // groups for the product group and size code.
      if (productSize.getCode().equals("*")) {
        cmbSizeBillingGroup.refreshForSizeStar();
        cmbSizeBillingGroup.setEnabled(false);
      } else {
        cmbSizeBillingGroup.setEnabled(getMode() != 3);
        cmbSizeBillingGroup.refresh(productSize.getProduct().getProductGroup().getID(),
                                    productSize.getCode());
      }
      // With exactly one group listed it is chosen automatically; otherwise the stored group is
      // selected.
      if (cmbSizeBillingGroup.getItemCount() == 1) {
        cmbSizeBillingGroup.setSelectedIndex(0);
      } else {
        cmbSizeBillingGroup.setSelectedItem(productSize.getMySizeBillingGroup());
      }
    }
  }

  /**
   * Writes widget values back. Flag-gated fields are written only when their flag is on, so the
   * size keeps its stored value for features the plant lacks.
   */
  protected void mapScreenToObject(PersistentObject po) {
    ProductSize productSize = (ProductSize)po;
    if (productSize == null) {
      return;
    }
    productSize.setSpecialSize(cbSpecialSize.isSelected());

    productSize.setPackingAmount(Long.valueOf(spPackingAmount.getIntValue()));
    productSize.setTheoreticalWeight(txtTheoreticalWeight.getValue());
    if (hasBDE) {
      productSize.setProvisionGroup((ProvisionGroup)cmbProvisionGroup.getSelectedItem());
    }
    if (isLST) {
      productSize.setSquareMeters(txtSquareMeters.getValue());
    }
    if (hasCentralStock) {
      // An unticked size-specific checkbox clears the default stockroom whatever the combo still
      // shows.
      if (cbStockroomSize.isSelected()) {
        productSize.setDefaultStockRoom((StockRoom)cmbStockroom.getSelectedItem());
      } else {
        productSize.setDefaultStockRoom(null);
      }
      productSize.setFixedStockRoom(cbFixedStockroom.isSelected());
    }
    if (ssALLOWALTERNATIVESIZES) {
      productSize.setStandardLength(cbStandardLength.isSelected());
    }
    if (hasLoadOptimizer) {
      // In external-field mode the size's max quantity is not written here; the per-article values
      // are handled by the external field bound in mapObjectToScreen.
      if (svProductTransportArticles != 1) {
        productSize.setMaxCartQty(spSpecificMaxCartQty.getIntValue());
      }
    }
    // Always written, so sizes of products other than type 2 store 0.
    productSize.setExecutedBy(rbExecutedBy.getSelectedValue());
    // Written even when the checkbox is hidden; the loaded value then passes through unchanged.
    productSize.setActive(cbActive.isSelected());
    if (hasChargeSpecialSize) {
      productSize.setMySizeBillingGroup((SizeBillingGroup)cmbSizeBillingGroup.getSelectedItem());
    }

  }

  protected void initialize() {
    // The bundle must load first: every label and the RBExecutedBy options read it.
    res = ABSResourceBundle.getBundle("Product_Res");
    // Defaults are set before the server calls. If one call throws, flags already assigned keep
    // their values, later ones keep the defaults, and the transport-article setting falls back to
    // 0 (spinner mode).
    hasBDE = false;
    ssALLOWALTERNATIVESIZES = false;
    ssWEIGHTUNIT = "";
    svProductTransportArticles = 0;
    ssAllowDeactivateSize = false;
    try {
            hasBDE =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                           "BDE");
            ssALLOWALTERNATIVESIZES =
                    ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWALTERNATIVESIZES");
            hasLoadOptimizer =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                           "LOADOPTIMIZER");
            hasChargeSpecialSize =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                           "CHARGESPECIALSIZE");
            ssWEIGHTUNIT = ProxyAppServer.getInstance().getStringSettingValue("WEIGHTUNIT");
            svProductTransportArticles = ProxyAppServer.getInstance().getIntegerSettingValue("PRODUCTTRANSPORTARTICLES");
            ssAllowDeactivateSize = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWDEACTIVATESIZE");
    } catch (Exception e) {
      svProductTransportArticles = 0;
          ExceptionHandler.handle(e);
    }
    isLST = false;
        // A failure here silently leaves LST off.
        try {
            isLST =
                    CustomerCode.LST.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
    } catch (Exception e) {
      isLST = false;
    }
    hasCentralStock = false;
    // A failure here is only logged and leaves central stock off.
    try {
            hasCentralStock =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                           "CENTRALSTOCK");
    } catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, e.getMessage());
    }

    lblProduct = new JLabel();
    lblProduct.setText(res.getString("lblProduct"));
    txtProduct = new JABSRedisplayField();
    txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblProduct.setLabelFor(txtProduct);

    lblSize = new JLabel();
    lblSize.setText(res.getString("lblSize_Text"));
    txtSize = new JABSRedisplayField();
    txtSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblSize.setLabelFor(txtSize);
    
    cbSpecialSize = new JABSCheckBox(res.getString("Special_Size"));

    if (ssALLOWALTERNATIVESIZES) {
      cbStandardLength = new JABSCheckBox(res.getString("cbStandardLength"));
    }
    // The listener reads the max-quantity widgets when it fires, so it can be attached before they
    // are created below.
    if (hasLoadOptimizer) {
      cbSpecificMaxCartQty = new JABSCheckBox(res.getString("cbSpecificMaxCartQty"));
      cbSpecificMaxCartQty.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          if (svProductTransportArticles == 1) {
            efSpecificMaxCartQty.setEnabled(cbSpecificMaxCartQty.isSelected());
          } else {
            spSpecificMaxCartQty.setEnabled(cbSpecificMaxCartQty.isSelected());
            // Unticking resets the spinner to 0, so mapScreenToObject stores 0 rather than the old
            // value.
            if (!cbSpecificMaxCartQty.isSelected()) {
              spSpecificMaxCartQty.setIntValue(0);
            }
          }
        }
      });
      if (svProductTransportArticles == 1) {
        efSpecificMaxCartQty = new MaxLoadQtyPerTransportArticleExternalField(this);

      } else {
        spSpecificMaxCartQty = new JABSSpinField();
        // Range 0 to 9999, disabled until the checkbox is ticked.
        spSpecificMaxCartQty.setMinMaxValues(0, 9999);
        spSpecificMaxCartQty.setEnabled(false);
      }

    }

    lblPackingAmount = new JLabel();
    lblPackingAmount.setText(res.getString("lblPackingAmount_Txt"));
    spPackingAmount = new JABSSpinField();
    // Range 0 to 999999 and required.
    spPackingAmount.setMinMaxValues(0, 999999);
    spPackingAmount.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    spPackingAmount.setNotNull(true);
    lblPackingAmount.setLabelFor(spPackingAmount);

    lblTheoreticalWeight = new JLabel();
    lblTheoreticalWeight.setText(res.getString("lblTheoreticalWeight2_Text"));
    txtTheoreticalWeight = new JABSRealTextField(15, 4);
    txtTheoreticalWeight.setPositive(true);
    txtTheoreticalWeight.setNotNull(true);
    txtTheoreticalWeight.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
    lblTheoreticalWeight.setLabelFor(txtTheoreticalWeight);

    lblKg = new JLabel();
    // The unit label shows the WEIGHTUNIT setting, empty if it could not be read.
    lblKg.setText(ssWEIGHTUNIT);
    lblKg.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    if (hasBDE) {
      lblProvisionGroup = new JLabel();
      lblProvisionGroup.setText(res.getString("cmbProvisionGroup_Text"));
      cmbProvisionGroup = ProvisionGroupComboBox.createComboBox();
      cmbProvisionGroup.setNotNull(true);
      cmbProvisionGroup.refreshForActive();
      cmbProvisionGroup.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
      lblProvisionGroup.setLabelFor(cmbProvisionGroup);
    }

    if (isLST) {
      lblSquareMeters = new JLabel();
      lblSquareMeters.setText(res.getString("lblSquareMeters_Text"));
      txtSquareMeters = new JABSRealTextField(8, 3);
      txtSquareMeters.setPositive(true);
      lblSquareMeters.setLabelFor(txtSquareMeters);
    }

    if (hasCentralStock) {
      lblStockroom = new JABSFaddingLabel();
      lblStockroom.setText(res.getString("lblDefStockroom_Text"));
      cbStockroomSize = new JABSCheckBox();
      cbStockroomSize.setText(res.getString("cbDefStockroomSize_Text"));
      // Unticking clears the stockroom and unticks and disables the fixed flag. Ticking enables
      // and requires the combo but leaves the fixed flag for the combo listener to enable once a
      // room is picked.
      cbStockroomSize.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          cmbStockroom.setEnabled(cbStockroomSize.isSelected());
          cmbStockroom.setNotNull(cbStockroomSize.isSelected());
          if (!cbStockroomSize.isSelected()) {
            cmbStockroom.setSelectedNullItem();
            cbFixedStockroom.setSelected(false);
            cbFixedStockroom.setEnabled(false);
          }
        }
      });
      cmbStockroom = StockRoomComboBox.createComboBox();
      // Any stockroom change unticks the fixed flag and enables it only while a stockroom is
      // selected.
      cmbStockroom.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          cbFixedStockroom.setEnabled(cmbStockroom.getSelectedItem() != null);
          cbFixedStockroom.setSelected(false);
        }
      });
      cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      lblStockroom1 = new JLabel();
      lblStockroom1.setText(res.getString("lblDefStockroom_Text"));
      lblStockroom1.setLabelFor(cmbStockroom);

      cbFixedStockroom = new JABSCheckBox();
      cbFixedStockroom.setText(res.getString("lblFixed_Text"));
    }

    lblExecutedBy = new JLabel();
    lblExecutedBy.setText(res.getString("lblExecutedBy"));
    rbExecutedBy = new RBExecutedBy().createABSRBBtnGroup();
    lblExecutedBy.setLabelFor(rbExecutedBy);

    cbActive = new JABSCheckBox(res.getString("cbActive"));
    // Shown only when the ALLOWDEACTIVATESIZE setting is on.
    cbActive.setVisible(ssAllowDeactivateSize);

    if (hasChargeSpecialSize) {
      lblSizeBillingGroup = new JLabel();
      lblSizeBillingGroup.setText(res.getString("lblSizeBillingGroup"));
      lblSizeBillingGroup.setName("lblSizeBillingGroup");
      cmbSizeBillingGroup = SizeBillingGroupComboBox.createComboBox();
      cmbSizeBillingGroup.setName("cmbSizeBillingGroup");
    }
  }

  protected void jbInit() {
    // Must run before layout because it creates all the components placed below.
    initialize();
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

    gridBagPanel.addComponent(lblProduct, 1, 1);
    gridBagPanel.addComponent(txtProduct, 1, 2,2,1);
    gridBagPanel.addComponent(cbActive, 1, 4);
    gridBagPanel.addComponent(lblSize, 2, 1);
    gridBagPanel.addComponent(txtSize, 2, 2,2,1);
    gridBagPanel.addComponent(cbSpecialSize, 3, 2);

    // Rows after the first three are numbered from this counter, and each optional block uses rows
    // only when its flag is on. Example: with only the load optimizer on, max quantity takes row 4
    // and executed-by row 5.
    int index = 4;
    if (ssALLOWALTERNATIVESIZES) {
      gridBagPanel.addComponent(cbStandardLength, index++, 2);
    }
    if (hasLoadOptimizer) {
      gridBagPanel.addComponent(cbSpecificMaxCartQty, index, 2);
      if (svProductTransportArticles == 1) {
        gridBagPanel.addComponent(efSpecificMaxCartQty, index++, 3);
      } else {
        gridBagPanel.addComponent(spSpecificMaxCartQty, index++, 3);
      }
    }
    if (isLST) {
      gridBagPanel.addFilledComponent(lblSquareMeters, index, 1, 1, 1,
                                      GridBagConstraints.HORIZONTAL);
      gridBagPanel.addComponent(txtSquareMeters, index++, 2);
    }

    gridBagPanel.addComponent(lblExecutedBy, index, 1);
    gridBagPanel.addComponent(rbExecutedBy.getRBButton(0), index, 2);
    gridBagPanel.addComponent(rbExecutedBy.getRBButton(1), index, 3);
    gridBagPanel.addComponent(rbExecutedBy.getRBButton(2), index++, 4);
    // Skips one extra row after the executed-by buttons.
    index++;
    if (hasChargeSpecialSize) {
      gridBagPanel.addComponent(lblSizeBillingGroup, index, 1);
      gridBagPanel.addFilledComponent(cmbSizeBillingGroup, index++, 2, 2, 1,
                                      GridBagConstraints.HORIZONTAL);
    
    }
    gridBagPanel.addComponent(lblPackingAmount, index, 1);
    gridBagPanel.addComponent(spPackingAmount, index++, 2);
    gridBagPanel.addComponent(lblTheoreticalWeight, index, 1);
    gridBagPanel.addComponent(txtTheoreticalWeight, index, 2);
    gridBagPanel.addAnchoredComponent(lblKg, index++, 3,
                                      GridBagConstraints.WEST);
    if (hasBDE) {
      gridBagPanel.addComponent(lblProvisionGroup, index, 1);
      gridBagPanel.addComponent(cmbProvisionGroup, index++, 2);
    }
    if (hasCentralStock) {
      // Central stock uses three rows: a heading spanning five columns, the checkbox, then the
      // combo with the fixed flag beside it.
      gridBagPanel.addFilledComponent(lblStockroom, index++, 1, 5, 1,
                                      GridBagConstraints.HORIZONTAL);
      gridBagPanel.addComponent(cbStockroomSize, index++, 2,2,1);
      gridBagPanel.addComponent(cmbStockroom, index, 2, 2, 1);
      gridBagPanel.addComponent(cbFixedStockroom, index++, 4);
    }

    setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.WEST);
  }

}
