/*
 * A modal dialog for moving one wearer inventory. The employment search field offers only
 * employments of the customer given to the constructor. Move sends the inventory id and the chosen
 * employment id to the garment manager, then repopulates the parent table and closes. Cancel
 * closes without a move.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerInventory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Moves one wearer inventory to another wearer employment of the same customer; the inventory
 * table is refreshed after the move.
 */
public class MoveWearerInventoryDialog extends JDialog {
  private final ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
  /**
   * Limited in the constructor to the employments of the customer the dialog was opened for.
   */
  private final JABSWearerEmploymentSearchField srfWearerEmployment = new JABSWearerEmploymentSearchField();
  private final WearerInventory wearerInventory;
  private final WearerInventoryTable parentTable;

  public MoveWearerInventoryDialog(Frame owner, Customer customer, WearerInventory wearerInventory,
      WearerInventoryTable parentTable) {
    // Modal, so the caller waits until the dialog is disposed.
    super(owner, true);
    this.wearerInventory = wearerInventory;
    this.parentTable = parentTable;
    setTitle(res.getString("titleMoveWearerInventory"));
    srfWearerEmployment.setCustomerToFilterFor(customer);
    srfWearerEmployment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    ABSGridBagPanel grid = new ABSGridBagPanel();
    grid.addComponent(new JLabel(res.getString("lblMoveToWearer")), 1, 1);
    grid.addComponent(srfWearerEmployment, 1, 2);
    JButton btnMove = new JButton(res.getString("btnMove_Text"));
    btnMove.addActionListener(e -> actionMove());
    JButton btnCancel = new JButton(res.getString("btnCancel_Text"));
    btnCancel.addActionListener(e -> dispose());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(btnMove);
    buttons.add(btnCancel);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(grid, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(owner);
  }

  private void actionMove() {
    // Nothing happens and the dialog stays open when no employment has been chosen.
    if (srfWearerEmployment.getPersistentObject() == null)
      return;
    try {
      ProxyAppServer.getInstance().getGarmentMgr().moveWearerInventory(wearerInventory.getID(),
          srfWearerEmployment.getPersistentObject().getID());
      // The parent table is reloaded before the dialog closes so it shows the inventory after the
      // move.
      parentTable.populate();
      dispose();
    } catch (Exception ex) {
      // On failure the error is shown under msgFailedMoveStop, and the dialog stays open for
      // another try.
      ExceptionHandler.handleWithDialog(ex, res.getString("msgFailedMoveStop"));
    }
  }
}
