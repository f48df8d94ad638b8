/*
 * Shows an item's ID code and up to three fabrics of a product, each with a combo box of fabric
 * charges from a stockroom, and writes the chosen charge ids back into the caller's array. The
 * constructor reaches setFabricChargeInfo only after the components from initializeMainPanel
 * exist, because that method fills them directly. Each slot of the incoming array is a code: 0
 * locks the combo, -1 loads charges and requires a choice, -2 marks the slot red and disables OK,
 * and any other value is a charge id to preselect. actionOk copies the selected ids into that same
 * array, which getFabricCharges returns.
 */
package obvatia.forms.product;

import obvatia.bl.product.FabricCharge;
import obvatia.dto.DTOCodeDesc;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

import javax.swing.JLabel;

/**
 * Selection dialog for fabric charge information.
 * 
 */
public class FabricChargeSelectionDialog extends ABSSelectionDialog {

  /**
   * Assigned in initializeMainPanel, where it supplies every label text.
   */
  private transient ABSResourceBundle res;

  /**
   * Holds the caller's array itself, not a copy, so the ids that actionOk writes are visible to
   * whoever passed it in.
   */
  private long[] fabricCharges;

  private JLabel lblIDCode;
  private JABSRedisplayField txtIDCode;
  private JABSFaddingLabel titleFabricChargeDetails;
  /**
   * The four arrays below always have three elements, one per fabric slot, and are filled in
   * initializeMainPanel.
   */
  private JLabel lblFabric[];
  private JABSRedisplayField txtFabric[];
  private JLabel lblChargeNumber[];
  private FabricChargeComboBox cmbFabricCharge[];

  /**
   * Creates the dialog.
   * 
   * @param parent
   *          the parent
   * @param title
   *          the title
   * @param IDCode
   *          the item's ID code
   * @param productID
   *          the product ID.
   * @param stockroomID
   *          the stockroom id.
   * @param fabricCharges
   *          the selected fabric charges vector.
   */
  public FabricChargeSelectionDialog(Frame parent, String title, String IDCode,
      long productID, long stockroomID, long[] fabricCharges) {
    super(parent, false, true, title);
    setIconImage(ABSIconProvider.getInstance()
        .getImage("/obvatia/icons/abslogo.png"));
    pack();
    // Kept after setup so that actionOk has an array to write into.
    this.fabricCharges = fabricCharges;
    setFabricChargeInfo(IDCode, productID, stockroomID, fabricCharges);
  }

  /**
   * Sets the form's components info.
   * 
   * @param IDCode
   *          the id code.
   * @param productID
   *          the product id.
   * @param stockroomID
   *          the stockroom id.
   * @param fabricCharges
   *          the selected fabric charges id vector.
   */
  private void setFabricChargeInfo(String IDCode, long productID,
      long stockroomID, long[] fabricCharges) {
    txtIDCode.setText(IDCode);

    try {
      DTOCodeDesc fabrics[] = ProxyAppServer.getInstance().getProductMgr()
          .getFabricsForProduct(productID);
      // Exactly three slots are read, so both the server's fabrics array and fabricCharges must
      // have at least three elements.
      for (int i = 0; i < 3; i++) {
        if (fabrics[i] != null) {
          txtFabric[i].setText(fabrics[i].getCode(),
              fabrics[i].getDescription());
          // A 0 code means no charge applies to this slot, so the combo stays empty and disabled.
          if (fabricCharges[i] == 0) {
            cmbFabricCharge[i].setEnabled(false);
          } else if (fabricCharges[i] == -1) {
            // For -1 the charges of this fabric in this stockroom are loaded and a selection is
            // marked as mandatory.
            cmbFabricCharge[i].refresh(fabrics[i].getID(), stockroomID);
            cmbFabricCharge[i].setNotNull(true);
          } else if (fabricCharges[i] == -2) {
            // For -2 the slot is shown in red and OK is disabled, so the dialog cannot be
            // confirmed from this state.
            cmbFabricCharge[i].setEnabled(false);
            cmbFabricCharge[i].setChangeBackgroundColorWhenDisabled(false);
            cmbFabricCharge[i].setBgColor(ABSStyleProperties.NEW_RED_COLOR);
            btnOk.setEnabled(false);
          } else {
            // Any other value is an existing charge id, which is matched by building a
            // FabricCharge with that id.
            cmbFabricCharge[i].refresh(fabrics[i].getID(), stockroomID);
            cmbFabricCharge[i].setSelectedItem(new FabricCharge(
                fabricCharges[i]));
            // With exactly one charge loaded there is nothing to choose, so the combo is locked;
            // with zero or several it stays enabled.
            cmbFabricCharge[i]
                .setEnabled(cmbFabricCharge[i].getItemCount() != 1);
          }
        } else {
          // A missing fabric leaves its slot disabled whatever code it has.
          cmbFabricCharge[i].setEnabled(false);
        }
      }
    } catch (ServerArchipelException e) {
      // Slots already filled before the failure keep their values; the remaining slots stay as
      // built.
      ExceptionHandler.handle(e);
    }
  }

  /**
   * @see obvatia.forms.ABSSelectionDialog#actionOk()
   */
  public boolean actionOk() {
    // Only enabled combos with a selection overwrite their slot. Disabled slots keep their codes,
    // for example 0 stays 0 and a locked single-charge slot keeps its preset id.
    for (int i = 0; i < 3; i++) {
      if (cmbFabricCharge[i].isEnabled()
          && cmbFabricCharge[i].getSelectedItem() != null) {
        fabricCharges[i] = ((FabricCharge) cmbFabricCharge[i]
            .getSelectedItem()).getID();
      }
    }
    // Returns true in every case, including a -1 slot that was left without a selection.
    return true;
  }

  /**
   * @see obvatia.forms.ABSSelectionDialog#initializeMainPanel()
   */
  public void initializeMainPanel() throws Exception {
    res = ABSResourceBundle.getBundle("Fabric_Res");

    lblIDCode = new JLabel(res.getString("lblIDCode"));
    txtIDCode = new JABSRedisplayField();
    txtIDCode.setName("txtIDCode");
    txtIDCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblIDCode.setLabelFor(txtIDCode);

    titleFabricChargeDetails = new JABSFaddingLabel();
    titleFabricChargeDetails.setText(res
        .getString("titleFabricChargeDetails"));

    lblFabric = new JLabel[3];
    txtFabric = new JABSRedisplayField[3];
    lblChargeNumber = new JLabel[3];
    cmbFabricCharge = new FabricChargeComboBox[3];
    for (int i = 0; i < 3; i++) {
      // Label keys are one-based (lblFabric1 to lblFabric3), while the component names below are
      // zero-based.
      lblFabric[i] = new JLabel(res.getString("lblFabric" + (i + 1)));
      txtFabric[i] = new JABSRedisplayField();
      txtFabric[i].setName("txtFabric" + i);
      txtFabric[i].setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      lblFabric[i].setLabelFor(txtFabric[i]);

      lblChargeNumber[i] = new JLabel(res.getString("lblChargeNumber"));
      cmbFabricCharge[i] = FabricChargeComboBox.createComboBox();
      cmbFabricCharge[i].setName("cmbFabricCharge" + i);
      cmbFabricCharge[i].setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      lblChargeNumber[i].setLabelFor(cmbFabricCharge[i]);
    }

    mainPanel = new ABSGridBagPanel();
    // Rows start at 1: the ID code goes on row 1, the title on row 2 and the fabric slots on rows
    // 3 to 5.
    int row = 1;

    mainPanel.addComponent(lblIDCode, row, 1);
    mainPanel.addComponent(txtIDCode, row++, 2);
    mainPanel.addFilledComponent(titleFabricChargeDetails, row++, 1, 4, 1, 2);
    for (int i = 0; i < 3; i++) {
      mainPanel.addComponent(lblFabric[i], row, 1);
      mainPanel.addComponent(txtFabric[i], row, 2);
      mainPanel.addComponent(lblChargeNumber[i], row, 3);
      // Each fabric row holds label, code field, charge label and charge combo in columns 1 to 4.
      mainPanel.addComponent(cmbFabricCharge[i], row++, 4);
    }
  }

  /**
   * Returns the same array that was passed in, updated by actionOk if OK was pressed.
   */
  public long[] getFabricCharges() {
    return fabricCharges;
  }
}
