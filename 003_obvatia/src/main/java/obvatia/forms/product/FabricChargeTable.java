/*
 * Lists the charges of the fabric chosen in a header combo box, with a check box that limits the
 * list to charges not yet consumed. Changing either control calls populateLastSelectionCriteria,
 * and getCollection turns the current choices into server conditions, returning null while no
 * fabric is selected. Deletion is refused for charges used on a unique item, and a toolbar button
 * opens ItemsPerFabricChargeDialog for the selected row, keeping at most one such dialog open.
 * Because the toolbar is built before the header, both builders load the resource bundle.
 */
package obvatia.forms.product;

import obvatia.bl.product.Fabric;
import obvatia.bl.product.FabricCharge;
import obvatia.models.product.FabricChargeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * FabricCharge table form.
 * 
 */
public class FabricChargeTable extends JABSTablePanel {

  private transient ABSResourceBundle res;

  private JABSButton btnShowIDCodes;

  private JABSCheckBox cbShowNotConsumed;

  private FabricComboBox cmbFabric;

  /**
   * The dialog currently open for the selected charge, or null; it is replaced on each click and
   * closed in actionDestroy.
   */
  private ItemsPerFabricChargeDialog itemsPerFabricChargeDialog;

  public FabricChargeTable(Frame parent) {
    super(true, 127, true, true, false);
    // The panel listens to its own model so that tableChanged can drop rows that have become
    // consumed.
    tableModel.addTableModelListener(this);
  }

  /**
   * @see obvatia.swing.JABSTablePanel#createDataEntryDialog()
   */
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new FabricChargeDialog(getAccessLevel(), tableModel);
  }

  /**
   * @see obvatia.swing.JABSTablePanel#initTableModel()
   */
  protected IABSTableModel initTableModel() {
    return new FabricChargeTableModel();
  }

  /**
   * @see obvatia.swing.JABSTablePanel#initTableColumnModel()
   */
  protected TableColumnModel initTableColumnModel() {
    // Defines column model.
    TableColumnModel tableColumnModel = new DefaultTableColumnModel();

    // Five columns over model indexes 0 to 4, with widths in pixels.
    tableColumnModel.addColumn(new TableColumn(0, 100));
    tableColumnModel.addColumn(new TableColumn(1, 75));
    tableColumnModel.addColumn(new TableColumn(2, 100));
    tableColumnModel.addColumn(new TableColumn(3, 100));
    tableColumnModel.addColumn(new TableColumn(4, 75));

    return tableColumnModel;
  }

  /**
   * @see obvatia.swing.JABSTablePanel#getCollection(SelectionCriteria conditions)
   */
  public Collection getCollection(SelectionCriteria conditions)
      throws Exception {
    if (conditions == null) {
      // A null argument is replaced with empty criteria so the fabric condition can still be
      // added.
      conditions = new SelectionCriteria();
    }

    // With no fabric selected no server call is made and null is returned.
    if (cmbFabric.getSelectedItem() != null) {
      conditions.addCondition("FABRIC", 1,
          Long.valueOf(((Fabric) cmbFabric.getSelectedItem()).getID()),
          9);

      // The not-consumed condition is added only when the box is checked, and only together with a
      // fabric.
      if (cbShowNotConsumed.isSelected()) {
        conditions.addCondition("SHOW_NOT_CONSUMED",
            1, Short.valueOf((short) 0),
            9);
      }
      return ProxyAppServer.getInstance().getProductMgr().genericGetAll(
          conditions, FabricCharge.class);
    }
    return null;
  }

  /**
   * @see obvatia.swing.JABSTablePanel#actionsBeforeDelete(java.lang.Object)
   */
  protected boolean actionsBeforeDelete(Object obj) throws Exception {
    long id = ((FabricCharge) obj).getID();
    // A charge used on a unique item cannot be deleted; the user sees an error and the superclass
    // checks are skipped.
    boolean chargeInUse = ProxyAppServer.getInstance().getProductMgr()
        .isFabricChargeUsedOnUniqueItem(id);

    if (chargeInUse) {
      JOptionPane.showMessageDialog(this,
          res.getString("msgChargeInUse"), res
              .getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    } else {
      return super.actionsBeforeDelete(obj);
    }
  }

  /**
   * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
   */
  public void deleteRecord(long id) throws Exception {
    // Deletion goes through the generic delete for the FabricCharge class using the row's id.
    ProxyAppServer.getInstance().getProductMgr().genericDelete(id,
        FabricCharge.class);
  }

  /**
   * @see obvatia.swing.JABSTablePanel#createHeaderPanel()
   */
  protected void createHeaderPanel() {
    // Loaded here too, in case getButtonsToolBarSpecial has not already set it.
    res = ABSResourceBundle.getBundle("Fabric_Res");

    JLabel lblFabric = new JLabel(res.getString("lblFabric"));
    cmbFabric = FabricComboBox.createComboBox();
    cmbFabric.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Choosing a fabric reloads the list and updates the add button.
    cmbFabric.addActionListener(ev -> actionFabricSelected());

    cmbFabric.setName("cmbFabric");
    // Loads all fabrics, which FabricComboBox does only once per mode.
    cmbFabric.refresh();
    lblFabric.setLabelFor(cmbFabric);

    cbShowNotConsumed = new JABSCheckBox(res
        .getString("cbShowNotConsumed"));
    // The check box only reloads the list, since it cannot change whether a fabric is selected.
    cbShowNotConsumed.addActionListener(ev -> populateLastSelectionCriteria());
    cbShowNotConsumed.setName("cbShowNotConsumed");

    ABSGridBagPanel innerPanel = new ABSGridBagPanel();

    innerPanel.addComponent(lblFabric, 1, 1);
    innerPanel.addComponent(cmbFabric, 1, 2);
    innerPanel.addComponent(cbShowNotConsumed, 1, 3, 1, 1,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 2,
            2));

    headerPanel = new JPanel(new BorderLayout());
    headerPanel.add(innerPanel, BorderLayout.WEST);
  }

  /**
   * Called when the fabric is selected by the user and a selection becomes
   * available.
   */
  private void actionFabricSelected() {
    populateLastSelectionCriteria();

    enableAddButton();
  }

  /**
   * Enables the add button.
   */
  private void enableAddButton() {
    // Adding requires both a selected fabric and access level 0, because a new charge needs a
    // fabric to belong to.
    btnAdd.setEnabled(cmbFabric.getSelectedItem() != null
        && getAccessLevel() == 0);
  }

  /**
   * @see obvatia.swing.JABSTablePanel#enableDisableToolbarButtons()
   */
  protected void enableDisableToolbarButtons() {
    super.enableDisableToolbarButtons();

    boolean fullAccess = getAccessLevel() == 0;
    // btnShowIDCodes was created in getButtonsToolBarSpecial, which must therefore run before this
    // method.
    boolean gridFilled = tableModel.getRowCount() > 0;

    btnShowIDCodes.setEnabled(fullAccess && gridFilled);
    enableAddButton();
  }

  /**
   * @see obvatia.swing.JABSTablePanel#getButtonsToolBarSpecial()
   */
  protected ArrayList getButtonsToolBarSpecial() {
    ArrayList<JABSButton> buttons = new ArrayList<JABSButton>(1);
    // the tool bar is built before the header
    res = ABSResourceBundle.getBundle("Fabric_Res");

    btnShowIDCodes = new JABSButton(true);
    btnShowIDCodes.setText(res.getString("btnShowIDCodes"));
    btnShowIDCodes.setIcon(ABSIconProvider.getInstance()
        .getImageIcon("/obvatia/icons/find.gif"));
    btnShowIDCodes.addActionListener(ev -> actionShowIDCodes());
    buttons.add(btnShowIDCodes);

    return buttons;
  }

  /**
   * Called when the "Show ID Codes" button is pressed.
   */
  private void actionShowIDCodes() {
    // With no row selected the button does nothing.
    int selectedRow = table.getSelectedRow();
    if (selectedRow < 0) {
      return;
    }

    // Selected row is in View, convert row number into DataModel notation.
    FabricCharge fabricCharge = (FabricCharge) tableModel
        .getObjectAt(table.convertViewRowToModelRow(selectedRow));

    // Closes any dialog opened earlier, so at most one stays open.
    if (itemsPerFabricChargeDialog != null) {
      itemsPerFabricChargeDialog.actionDestroy();
      itemsPerFabricChargeDialog.dispose();
    }

    // The fabric from the combo is attached to the row's own charge object before it is passed to
    // the dialog.
    if (getSelectedFabric() != null) {
      fabricCharge.setFabric(getSelectedFabric());
    }

    itemsPerFabricChargeDialog = new ItemsPerFabricChargeDialog(
        getParentFrame(), fabricCharge);
  }

  /**
   * Sets the selected fabric.
   * 
   * @param fabric
   *          the fabric
   */
  public void setFabric(Fabric fabric) {
    // Locking the combo keeps the table bound to this fabric; the explicit actionFabricSelected
    // call then loads the list and sets the add button.
    cmbFabric.setSelectedItem(fabric);
    cmbFabric.setEnabled(false);

    actionFabricSelected();
  }

  /**
   * Gets the selected fabric.
   * 
   * @return Fabric the fabric
   */
  public Fabric getSelectedFabric() {
    return (Fabric) cmbFabric.getSelectedItem();
  }

  /**
   * @see obvatia.swing.JABSTablePanel#actionDestroy(boolean)
   */
  public boolean actionDestroy(boolean poolJPO) {
    // The child dialog is closed before the panel itself is torn down.
    if (itemsPerFabricChargeDialog != null) {
      itemsPerFabricChargeDialog.actionDestroy();
      itemsPerFabricChargeDialog.dispose();
    }

    return super.actionDestroy(poolJPO);
  }

  /**
   * @see obvatia.swing.JABSTablePanel#tableChanged(javax.swing.event.TableModelEvent)
   */
  public void tableChanged(TableModelEvent e) {
    super.tableChanged(e);

    // With the not-consumed filter on, a single-row update or insert is checked after the fact.
    // For example, an edited row whose consumed value became non-zero is removed from view. DELETE
    // events never pass the type check, so removing the row does not come back here.
    if (cbShowNotConsumed.isSelected() && e.getFirstRow() == e.getLastRow()
        && (e.getType() == TableModelEvent.UPDATE || e.getType() == TableModelEvent.INSERT)
    ) {
      FabricCharge changedObject = (FabricCharge) tableModel.getObjectAt(e
          .getFirstRow());

      if (changedObject != null && changedObject.getConsumed() != 0) {
        tableModel.removeRow(e.getFirstRow());
      }
    }
  }
}
