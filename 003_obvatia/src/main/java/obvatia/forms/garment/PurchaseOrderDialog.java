/*
 * A data entry dialog for a purchase order header that hosts a JPurchaseOrder screen. Before an
 * edit and after each save it checks the order's lines. When every line is fully received or
 * cancelled, it asks whether to close the order; on yes, it sets the status to completed or
 * cancelled, both on the object and in the database. After a save, a DTOApproveInternalOrder flag
 * decides whether the internal order is approved on the server, printed and the table reloaded;
 * the flag is cleared after every save.
 */
package obvatia.forms.garment;

import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class PurchaseOrderDialog
    extends JDataEntryDialog
{
  ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
  /**
   * Holds the approval flag that saveCurrentRecord reads.
   */
  DTOApproveInternalOrder dtoApproveInternalOrder;
  Status statusCompleted;
  Status statusCancelled;

  public PurchaseOrderDialog(int accessLevel, IABSTableModel myModel) throws Exception
  {
    super(accessLevel, myModel);
    super.setSize(875,700);
    this.setTitleForm(res.getString("Purchase_Order"));
    try {
      // Both statuses are loaded once here; a failure is reported and rethrown, so the dialog is
      // never built without them.
      statusCompleted = (Status)ProxyAppServer.getInstance().getDeliveryMgr().getStatus("PO", "40");
      statusCancelled = (Status)ProxyAppServer.getInstance().getDeliveryMgr().getStatus("PO", "50");
      dtoApproveInternalOrder = new DTOApproveInternalOrder();
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
      throw e;
    }

  }

  @Override
  protected JABSPresentationObject createPresentationObject()
  {
    return new JPurchaseOrder();
  }

  @Override
  protected boolean canChangeRecord()
  {
    // The line check runs before an edit is allowed, and its boolean result is ignored: only an
    // exception blocks the change and shows the cannot-change message.
    boolean ret = super.canChangeRecord();
    if(!ret)
      return false;

    PurchaseOrderHeader po = (PurchaseOrderHeader)this.absPresentationObject.getCurrentObject();
    try {
      checkCompletedLines(po);
      return true;
    }
    catch (Exception e) {
      ExceptionHandler.handleWithDialog(e, res.getString("Purchase_order_cannot"));
      return false;
    }
  }

  public boolean checkCompletedLines(PurchaseOrderHeader po) throws Exception {
    return checkCompletedLinesStatus(po);
  }


  /**
   * Returns true only when the user confirmed and the status was written. A null order, a null
   * status, access level 1, an order already at code "50" or "40" (the cancelled and completed
   * codes loaded in the constructor), or no lines all return false without asking.
   */
  public boolean checkCompletedLinesStatus(PurchaseOrderHeader po) throws Exception
  {
    if(po==null)
    return false;
    if (po.getStatus() == null)
        return false;
   if(this.getAccessLevel() ==  1)
     return false;

    if(po.getStatus().getCode().equals("50") || po.getStatus().getCode().equals("40"))
      return false;




      // The lines come from the lines table model on screen, not from the server, so unsaved line
      // edits count.
      ArrayList lines = ((JPurchaseOrder)this.absPresentationObject).linesTable.getTableModel().getDataArray();
      if(lines == null || lines.size()==0)
        return false;

      Iterator it = lines.iterator();
      PurchaseOrderLine pol;
      boolean allCompleted = true;
      boolean allCancelled = true;
      // The loop stops at the first open line, since one open line already rules out closing;
      // allCancelled is only used when the loop ran to the end.
      while(it.hasNext() && allCompleted)
      {
        pol = (PurchaseOrderLine)it.next();
        // A line is complete when the ordered quantity does not exceed received plus cancelled:
        // ordered 10, received 6 and cancelled 4 gives 10 > 10, which is false, so the line is
        // complete.
        if(pol.getQuantityOrdered() > (pol.getQuantityReceived() + pol.getQuantityCancelled()))
          allCompleted = false;
        // Any receipt rules out the cancelled status: received 0 and cancelled 10 on every line
        // makes the order cancelled, while received 6 anywhere makes it completed.
        if(pol.getQuantityReceived() >0)
          allCancelled = false;
      }
      if(allCompleted)
      {
        String status = "";
        if(allCancelled)
          status = res.getString("msgCancelled");
        else
          status = res.getString("msgReceivedOrCancelled");
        int op = JOptionPane.showConfirmDialog(this,status, res.getString("Question"), JOptionPane.YES_NO_OPTION);
        if (op == JOptionPane.YES_OPTION)
        {
          if(allCancelled)
            po.setStatus(statusCancelled);
         else
            po.setStatus(statusCompleted);
          // Only the status column is written, directly, so the header on screen and in the
          // database agree without a full save.
          ProxyAppServer.getInstance().getBillingMgr().updateColumn("PURCHASEORDERHEADER", "STATUS_ID", po.getID(),(allCancelled?statusCancelled.getID():statusCompleted.getID()), 4);
          return true;
        }
      }
    return false;
  }

  public JABSTable getTable()
  {
    return this.table;
  }

 /**
   *
   * contains extra values used for approval of internal purchase orders
   */

  public class DTOApproveInternalOrder
  {
    // default values
    private boolean completelyFinished = false; // true if cancelled, received, is approving purchase order internal
    private Date confirmedDeliveryDate = null;

    public DTOApproveInternalOrder()
    {
    }

    public void setCompletelyFinished(boolean completelyFinished)
    {
      this.completelyFinished = completelyFinished;
    }

    public boolean isCompletelyFinished()
    {
      return completelyFinished;
    }

    public void setConfirmedDeliveryDate(Date confirmedDeliveryDate)
    {
      this.confirmedDeliveryDate = confirmedDeliveryDate;
    }

    public Date getConfirmedDeliveryDate()
    {
      return confirmedDeliveryDate;
    }
  }

  @Override
    public boolean saveCurrentRecord()
    {
      // The result of super is returned even when the later approval steps fail; those failures
      // are only reported.
      boolean ret = super.saveCurrentRecord();
      try {
        checkCompletedLinesStatus((PurchaseOrderHeader)this.absPresentationObject.getCurrentObject());
        if (dtoApproveInternalOrder.isCompletelyFinished()) {
          PurchaseOrderHeader po = (PurchaseOrderHeader)absPresentationObject.getCurrentObject();
          // saves the purchase orders which will be created from the internal purchase order
          ProxyAppServer.getInstance().getGarmentMgr().approveInternalPurchaseOrder(po);
          // Printing and processFinished happen only when the table's parent form is a
          // JPurchasing, and tablePanel must be a PurchaseOrdersTable for the cast to work.
          if (((PurchaseOrdersTable)tablePanel).getParentPresObj() instanceof JPurchasing) {
            ((JPurchasing)((PurchaseOrdersTable)tablePanel).getParentPresObj()).actionPrintPurchaseOrder((PurchaseOrderHeader)absPresentationObject.getCurrentObject());
            ((JPurchasing)((PurchaseOrdersTable)tablePanel).getParentPresObj()).processFinished();
          }
          tablePanel.populate();

        }
      }
      catch (Exception e) {
        ExceptionHandler.handle(e);
      }
      // The flag is cleared after every save, whether or not it succeeded, so each approval must
      // set it again before saving.
      dtoApproveInternalOrder.setCompletelyFinished(false);

      return ret;
    }


}
