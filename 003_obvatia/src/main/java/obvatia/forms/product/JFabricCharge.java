/*
 * Edits one FabricCharge, a charge of a given fabric in a stockroom from a supplier, with charge
 * number, charge date and a consumed flag. The fabric is not chosen on screen: it comes from
 * setFabric or from the loaded charge, and txtFabric only shows its code and description. Picking
 * a stockroom reloads the supplier combo for that stockroom, and the charge date is checked
 * against the moment the object was last mapped to the screen. mapObjectToScreen resets that
 * reference date and the stockroom tracking before filling the fields, so it must run before the
 * listeners can compare against them.
 */
package obvatia.forms.product;

import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.FabricCharge;
import obvatia.bl.product.Supplier;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JFabricCharge extends JABSPresentationObjectGeneric<FabricCharge> {

  private transient ABSResourceBundle res;
  private Fabric fabric;
  private JLabel lblFabric;
  private JABSRedisplayField txtFabric;
  private JLabel lblStockroom;
  private StockRoomComboBox cmbStockroom;
  private JLabel lblSupplier;
  private SupplierComboBox cmbSupplier;
  private JLabel lblChargeNumber;
  private JABSTextField txtChargeNumber;
  private JLabel lblChargeDate;
  private JABSDateField dfChargeDate;
  private JABSCheckBox cbConsumed;
  /**
   * Captured in mapObjectToScreen and used by the date listener and the supplier availability
   * test, so "today" stays fixed while the form shows one object.
   */
  private Date currentDate;
  /**
   * Holds the stockroom whose suppliers are currently loaded; -1 means none, so a selected
   * stockroom with any other ID triggers a supplier reload.
   */
  private long previousStockroomID;

  public JFabricCharge() {
    setCurrentObject(new FabricCharge());
  }

  private void initialize() {
    res = ABSResourceBundle.getBundle("Fabric_Res");
    
    lblFabric = new JLabel(res.getString("lblFabric"));
    txtFabric = new JABSRedisplayField();
    txtFabric.setName("txtFabric");
    txtFabric.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblFabric.setLabelFor(txtFabric);
    
    lblStockroom = new JLabel(res.getString("lblStockroom"));
    cmbStockroom = StockRoomComboBox.createComboBox();
    cmbStockroom.setName("cmbStockroom");
    cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbStockroom.refreshCheckServicingBU(true);
    cmbStockroom.setNotNull(true);
    // Each change of stockroom goes through actionStockroomSelected, which reloads suppliers only
    // when the ID really changed.
    cmbStockroom.addActionListener(ev -> actionStockroomSelected());
    lblStockroom.setLabelFor(cmbStockroom);
    
    lblSupplier = new JLabel(res.getString("lblSupplier"));
    cmbSupplier = SupplierComboBox.createComboBox();
    cmbSupplier.setName("cmbSupplier");
    cmbSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbSupplier.setNotNull(true);
    cmbSupplier.setHighlightUnavailableObject(true);
    cmbSupplier.setOptimiseCombo(false);
    lblSupplier.setLabelFor(cmbSupplier);
    
    lblChargeNumber = new JLabel(res.getString("lblChargeNumber"));
    txtChargeNumber = new JABSTextField();
    txtChargeNumber.setName("txtChargeNumber");
    txtChargeNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    txtChargeNumber.setNotNull(true);
    txtChargeNumber.setNoOfChars(20);
    lblChargeNumber.setLabelFor(txtChargeNumber);
    
    lblChargeDate = new JLabel(res.getString("lblChargeDate"));
    dfChargeDate = new JABSDateField();
    dfChargeDate.setName("dfChargeDate");
    dfChargeDate.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    dfChargeDate.addDateActionListener(ev -> actionDateChanged());
    dfChargeDate.setNotNull(true);
    lblChargeDate.setLabelFor(dfChargeDate);
    
    cbConsumed = new JABSCheckBox(res.getString("cbConsumed"));
    cbConsumed.setName("cbConsumed");
  }

  private void actionDateChanged() {
    // A date later than currentDate is rejected and cleared; a date equal to it compares as 0 and
    // is kept.
    if (ABSUtil.compareSQLDates(dfChargeDate.getSQLDate(), currentDate) > 0) {
      JOptionPane.showMessageDialog(this,
        res.getString("msgDateInFuture"),
        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
      dfChargeDate.clearField();
    }    
  }

  private void actionStockroomSelected() {
    StockRoom selectedStockroom = (StockRoom) cmbStockroom.getSelectedItem();
    // With no stockroom the supplier list is emptied and the tracking is reset, so choosing the
    // same stockroom again still reloads its suppliers.
    if (selectedStockroom == null) {
      previousStockroomID = -1;
      cmbSupplier.removeAllItems();
    } else if (selectedStockroom.getID() != previousStockroomID) {
      // Only if StockRoom is different
      previousStockroomID = selectedStockroom.getID();
      cmbSupplier.refreshForStockRoom(selectedStockroom.getID(), true);
    }    
  }

  @Override
  protected void jbInit() {
    initialize();
    
    ABSGridBagPanel mainPanel = new ABSGridBagPanel();
    
    // Each label goes in column 1 and its field in column 2 on the same row; the post-increment on
    // the field line moves to the next row, so stockroom is row 2 and the consumed box ends on row
    // 6.
    int row = 1;
    mainPanel.addComponent(lblFabric, row, 1);
    mainPanel.addComponent(txtFabric, row++, 2);
    
    mainPanel.addComponent(lblStockroom, row, 1);
    mainPanel.addComponent(cmbStockroom, row++, 2);

    mainPanel.addComponent(lblSupplier, row, 1);
    mainPanel.addComponent(cmbSupplier, row++, 2);

    mainPanel.addComponent(lblChargeNumber, row, 1);
    mainPanel.addComponent(txtChargeNumber, row++, 2);

    mainPanel.addComponent(lblChargeDate, row, 1);
    mainPanel.addComponent(dfChargeDate, row++, 2);
    
    mainPanel.addComponent(cbConsumed, row++, 1);
    
    add(mainPanel);
  }

  @Override
  protected void mapObjectToScreen(FabricCharge fabricCharge) {
    currentDate = new Date(System.currentTimeMillis());
    // Resetting to -1 forces the next stockroom selection, including the explicit call below, to
    // reload suppliers.
    previousStockroomID = -1;
    // In this branch the form is cleared and shows the fabric given by setFabric; otherwise the
    // fields are filled from the charge and its own fabric replaces that field.
    if (getMode() == 1) {
      if (fabric != null) {
        txtFabric.setText(fabric.getCode(), fabric.getDescription());
      }
      cmbSupplier.removeAllItems();
      cmbStockroom.clearField();
      txtChargeNumber.clearField();
      dfChargeDate.setDefaultDate();
      cbConsumed.setSelected(false);
    } else {
      if (fabricCharge.getFabric() != null) {
        txtFabric.setText(fabricCharge.getFabric().getCode(), fabricCharge.getFabric().getDescription());
        fabric = fabricCharge.getFabric();
      }
      // The stockroom is selected first and its suppliers loaded before the supplier is selected;
      // selecting the supplier first would let the reload replace the list. If the combo's
      // listener already reloaded, the ID check makes the explicit call do nothing.
      cmbStockroom.refreshExtraObjectAndSelect(fabricCharge.getStockRoom());
      actionStockroomSelected();
      cmbSupplier.refreshExtraObjectAndSelect(fabricCharge.getSupplier());
      // The stored supplier is flagged unavailable when its active date is after currentDate or
      // its inactive date is on or before it; a supplier whose inactive date equals currentDate
      // compares as 0 and is flagged.
      if ((fabricCharge.getSupplier() != null) && 
          ((ABSUtil.compareSQLDates(fabricCharge.getSupplier().getDateactive(), currentDate) > 0) || 
            (ABSUtil.compareSQLDates(fabricCharge.getSupplier().getDateinactive(), currentDate) <= 0))) {
        cmbSupplier.setUnavailableObjectID(fabricCharge.getSupplier().getID());
        cmbSupplier.setBgColor(cmbSupplier.getBgColor());
      }
      txtChargeNumber.setText(fabricCharge.getCharge());
      dfChargeDate.setDate(fabricCharge.getChargeDate());
      // Consumed is stored as a short: only 1 shows as checked, and saving writes back 1 or 0.
      cbConsumed.setSelected(fabricCharge.getConsumed() == 1);
    }
  }

  @Override
  protected void mapScreenToObject(FabricCharge fabricCharge) {
    // Uses the fabric field rather than anything read from txtFabric, so it may be null if neither
    // setFabric nor a loaded charge supplied one.
    fabricCharge.setFabric(fabric);
    fabricCharge.setStockRoom((StockRoom) cmbStockroom.getSelectedItem());
    fabricCharge.setSupplier((Supplier) cmbSupplier.getSelectedItem());
    fabricCharge.setCharge(txtChargeNumber.getText());
    fabricCharge.setChargeDate(dfChargeDate.getSQLDate());
    fabricCharge.setConsumed(cbConsumed.isSelected() ? (short) 1 : (short) 0);
  }

  /**
   * Meant to be set before mapping in the cleared branch, where it is the only source of the
   * fabric shown and saved.
   */
  public void setFabric(final Fabric fabric) {
    this.fabric = fabric;
  }

}
