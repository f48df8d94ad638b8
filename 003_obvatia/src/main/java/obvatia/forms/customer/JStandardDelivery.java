package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.models.customer.StandardDeliveryHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

/**
 * The standard delivery of one consumption (distribution) point: its delivery lines, shown in the
 * shared StandardDeliveryHistoryTableModel. The last one opened is reachable through
 * {@link #getInstance()}, so forms that change the lines (copy of products) can refresh it.
 */
public class JStandardDelivery extends JABSPresentationObject {

  private static JStandardDelivery instance;
  private StandardDeliveryLineTable linesTable;

  public JStandardDelivery() {
    this(false);
  }

  public JStandardDelivery(boolean openFromContract) {
    super();
    linesTable.setOpenFromContract(openFromContract);
    setCurrentObject(new StandardDelivery());
    instance = this;
  }

  public static JStandardDelivery getInstance() {
    return instance;
  }

  protected boolean isFromSwitch() {
    return false;
  }

  protected boolean isCalledFromDepartmentDashBoard() {
    return false;
  }

  protected void jbInit() {
    linesTable = new StandardDeliveryLineTable() {
      protected boolean isFromSwitch() {
        return JStandardDelivery.this.isFromSwitch();
      }
    };
    setLayout(new BorderLayout());
    add(linesTable, BorderLayout.CENTER);
  }

  public void setCustomer(Customer customer) {
    linesTable.setCustomer(customer);
  }

  /** An inactive customer's standard delivery is opened with the access level given. */
  public void setCustomerInactive(boolean inactive, int accessLevel) {
    if (inactive)
      setAccessLevel(accessLevel);
  }

  public void mapObjectToScreen(PersistentObject po) {
    if (!(po instanceof StandardDelivery))
      return;
    StandardDelivery sd = (StandardDelivery) po;
    linesTable.setDistributionPointAndStandardDelivery(sd.getDistributionPoint(), sd);
    refreshLines(sd);
  }

  /** The lines are stored by their own dialog; the standard delivery itself holds no field here. */
  public void mapScreenToObject(PersistentObject po) {
  }

  /** Reloads the lines of the standard delivery shown from the server. */
  public void refreshLines() {
    refreshLines((StandardDelivery) getCurrentObject());
  }

  private void refreshLines(StandardDelivery sd) {
    if (sd == null || sd.getID() <= 0)
      return;
    try {
      StandardDeliveryHistoryTableModel.getInstance(isFromSwitch()).setDataArray(
          ProxyAppServer.getInstance().getContractMgr().getAllStandardDeliveryLinesForSD(sd.getID()));
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }

  /** Closes the lines' dialogs and drops the shared lines model. */
  public void destroyChild() {
    linesTable.actionDestroy(false);
    StandardDeliveryHistoryTableModel.getInstance(isFromSwitch()).destroy();
    if (instance == this)
      instance = null;
  }
}
