package obvatia.forms.garment;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;

/**
 * Work order lines to issue from a received purchase order: those of one purchase order line
 * (linked, not linked or all, as chosen above the rows), or those of one work order tied to the
 * purchase order.
 */
public class WorkOrderLinesIssueTable extends PurchaseWorkOrderLinesTable
{
  public static final int SHOW_LINKED = 1;
  public static final int SHOW_NOT_LINKED = 2;
  public static final int SHOW_ALL = 3;

  /* Set in createAddToolPanel, which runs inside the superclass constructor: no initializers. */
  private ABSRBBtnGroup rbShowWorkOrders;
  private boolean settingShowValue;

  private long purchaseOrderLineID = -1;
  private long purchaseOrderID = -1;
  private long workOrderID = -1;
  private int showWorkOrders = SHOW_LINKED;

  public WorkOrderLinesIssueTable(JABSPresentationObject parentDataEntryForm)
  {
    super(parentDataEntryForm);
  }

  protected void createAddToolPanel()
  {
    rbShowWorkOrders = new ShowWorkOrdersRBGroup().createABSRBBtnGroup();
    rbShowWorkOrders.setSelectedValue(SHOW_LINKED);
    rbShowWorkOrders.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Only a change by the user reloads the lines of the current purchase order line.
        if (!settingShowValue && purchaseOrderLineID > 0)
          populate(purchaseOrderLineID, getSelectedShowWorkOrderValue());
      }
    });
    addToolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    addToolPanel.add(rbShowWorkOrders);
  }

  /** Shows the work order lines of one purchase order line, with the given choice (1, 2 or 3). */
  public void populate(long purchaseOrderLineID, int showWorkOrders)
  {
    this.purchaseOrderLineID = purchaseOrderLineID;
    this.showWorkOrders = showWorkOrders;
    this.purchaseOrderID = -1;
    this.workOrderID = -1;
    populate();
  }

  /** Shows the lines of one work order that are tied to the given purchase order. */
  public void populate(long purchaseOrderID, long workOrderID)
  {
    this.purchaseOrderLineID = -1;
    this.purchaseOrderID = purchaseOrderID;
    this.workOrderID = workOrderID;
    populate();
  }

  public Collection getCollection(SelectionCriteria sc) throws Exception
  {
    if (workOrderID > 0)
      return ProxyAppServer.getInstance().getGarmentMgr().getPurchaseWorkOrderLines(purchaseOrderID, workOrderID);
    if (purchaseOrderLineID > 0)
      return ProxyAppServer.getInstance().getGarmentMgr().getPurchaseWorkOrderLines(
          purchaseOrderLineID, false, true, showWorkOrders, sc);
    return null;
  }

  /** The parent object here is the chosen work order, not a purchase order line: no header rows. */
  public ArrayList getHeaderForPrint()
  {
    return new ArrayList();
  }

  public int getSelectedShowWorkOrderValue()
  {
    return rbShowWorkOrders.getSelectedValue();
  }

  /** Sets the choice of work orders shown without reloading, and whether the user may change it. */
  public void setSelectedShowWorkOrderValue(int value, boolean enabled)
  {
    settingShowValue = true;
    try
    {
      rbShowWorkOrders.setSelectedValue(value);
    }
    finally
    {
      settingShowValue = false;
    }
    rbShowWorkOrders.setEnabled(enabled);
  }

  /** Linked to the purchase order line (1), not linked (2) or all (3). */
  public static class ShowWorkOrdersRBGroup extends ABSRBBtnGroupModel
  {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReceiveItemsFromPO_Res");

    public ShowWorkOrdersRBGroup()
    {
      optionValues = new int[3];
      optionText = new String[3];
      optionValues[0] = SHOW_LINKED;
      optionText[0] = res.getString("rbShowLinked");
      optionValues[1] = SHOW_NOT_LINKED;
      optionText[1] = res.getString("rbShowNotLinked");
      optionValues[2] = SHOW_ALL;
      optionText[2] = res.getString("rbShowAll");
    }
  }
}
