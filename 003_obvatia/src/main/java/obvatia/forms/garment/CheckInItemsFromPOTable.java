/*
 * Shows the lines of the purchase order selected in a parent JCheckInItemsFromPO, and the user
 * enters a quantity to check in for each line. The entered quantities live in the quantity map of
 * the CheckInItemsFromPOTableModel. getCollection clears that map on every load and
 * isTableValueChanged tests it. actionConfirm sends the map to the stock room manager and then
 * reloads the grid, which clears the map again. The header checkbox starts selected, limits the
 * grid to incomplete lines and reloads when toggled.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.models.garment.CheckInItemsFromPOTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JPanel;

/**
 * The lines of the external purchase order chosen in JCheckInItemsFromPO, with the quantity to
 * check in per line; actionConfirm checks the entered quantities in.
 */
public class CheckInItemsFromPOTable extends JABSTablePanel {
  // set in createHeaderPanel, which the super constructor runs
  protected ABSResourceBundle res;
  protected JABSCheckBox cbOnlyShowIncompleteLines;

  public CheckInItemsFromPOTable(JABSPresentationObject parent) {
    super(false, 96);
    setParentPresentationObject(parent);
    setAccessLevel(parent.getAccessLevel());
    setTitle(res.getString("checkInItemsFromPOTable"));
  }

  protected void createHeaderPanel() {
    res = ABSResourceBundle.getBundle("CheckInItemsFromPO_Res");
    cbOnlyShowIncompleteLines = new JABSCheckBox();
    cbOnlyShowIncompleteLines.setText(res.getString("cbOnlyShowIncompleteLines"));
    cbOnlyShowIncompleteLines.setSelected(true);
    // Toggling reloads the grid at once, which drops quantities that were entered but not
    // confirmed, because getCollection clears them.
    cbOnlyShowIncompleteLines.addActionListener(e -> actionRefreshGrid());
    headerPanel = new JPanel(new BorderLayout());
    headerPanel.add(cbOnlyShowIncompleteLines, BorderLayout.WEST);
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return null;
  }

  protected IABSTableModel initTableModel() {
    return new CheckInItemsFromPOTableModel();
  }

  public void deleteRecord(long id) throws Exception {
  }

  public Collection getCollection(SelectionCriteria sc) throws Exception {
    ((CheckInItemsFromPOTableModel) tableModel).getQuantities().clear();
    // Without a parent JCheckInItemsFromPO, a selected order, or a saved one (ID above zero), no
    // lines are loaded; the quantities have already been cleared by then.
    PurchaseOrderHeader poh = getPurchaseOrderHeader();
    if (poh == null || poh.getID() <= 0)
      return null;
    return ProxyAppServer.getInstance().getStockRoomMgr().getCollectionForCheckInItemsFromPO(poh.getID(),
        cbOnlyShowIncompleteLines.isSelected());
  }

  private PurchaseOrderHeader getPurchaseOrderHeader() {
    // Any other parent has no selected order to offer.
    if (getParentPresentationObject() instanceof JCheckInItemsFromPO)
      return ((JCheckInItemsFromPO) getParentPresentationObject()).getSelectedPurchaseOrderHeader();
    return null;
  }

  /** True when a quantity to check in was entered and not yet confirmed. */
  public boolean isTableValueChanged() {
    return !((CheckInItemsFromPOTableModel) tableModel).getQuantities().isEmpty();
  }

  /** Checks in the entered quantities and reloads the lines. */
  public void actionConfirm() {
    // An open cell edit is stopped first, so the value being typed reaches the table model before
    // the quantities are read.
    if (table.isEditing())
      table.getCellEditor().stopCellEditing();
    PurchaseOrderHeader poh = getPurchaseOrderHeader();
    // Nothing is sent when no order is selected or no quantity was entered.
    if (poh == null || !isTableValueChanged())
      return;
    try {
      ProxyAppServer.getInstance().getStockRoomMgr().checkInItemsFromPO(poh.getID(),
          ((CheckInItemsFromPOTableModel) tableModel).getQuantities());
      // The reload clears the quantities through getCollection, so isTableValueChanged is false
      // after a successful check-in.
      actionRefreshGrid();
    } catch (Exception ex) {
      // On failure the grid is not reloaded, so the entered quantities remain for another attempt.
      ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
    }
  }
}
