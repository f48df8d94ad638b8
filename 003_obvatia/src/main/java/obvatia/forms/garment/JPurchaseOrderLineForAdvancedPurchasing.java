package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseOrderLineDetail;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

/**
 * Purchase order line entered with the advanced purchasing module. The product search can be
 * limited further by subclasses (for instance to one aggregated supplier product); a missing
 * purchase price gives no warning here.
 */
public class JPurchaseOrderLineForAdvancedPurchasing extends JPurchaseOrderLine
{
  public JPurchaseOrderLineForAdvancedPurchasing()
  {
    super();
  }

  /**
   * The ordered quantity of the line is the sum of the ordered quantities of its details that are
   * not deleted; the quantities still to receive, the price and the amount follow.
   */
  public void recalculateOrderedQty()
  {
    int ordered = 0;
    for (PurchaseOrderLineDetail detail : getDetails())
    {
      if (detail.getDbFlag() != 'D')
        ordered += detail.getQuantityOrdered();
    }
    txtTotalRequested.setText(String.valueOf(ordered));
    sfCancelled.setMinMaxValues(0, ordered);
    if (txtReceived.getText().equals(""))
      txtReceived.setText("0");
    long toBeReceived = ordered - sfCancelled.getIntValue() - Integer.parseInt(txtReceived.getText());
    txtToBeReceived.setText((toBeReceived >= 0 ? toBeReceived : 0) + "");
    reCalculatePurchasePrice(ordered);
    reCalculateOrderAmount();
  }

  /**
   * The cancelled quantity of the line is the sum of the cancelled quantities of its details that
   * are not deleted.
   */
  public void recalculateCancelledQty()
  {
    int cancelled = 0;
    for (PurchaseOrderLineDetail detail : getDetails())
    {
      if (detail.getDbFlag() != 'D')
        cancelled += detail.getQuantityCancelled();
    }
    sfCancelled.setIntValue(cancelled);
  }

  /**
   * The details as the detail table on this form holds them, or else as the current line holds
   * them.
   */
  private List<PurchaseOrderLineDetail> getDetails()
  {
    PurchaseOrderLineDetailTable detailTable = findDetailTable(this);
    if (detailTable != null)
      return detailTable.getTableModel().getDataArray();
    PurchaseOrderLine line = (PurchaseOrderLine) getCurrentObject();
    if (line == null || line.getAllPurchaseOrderLineDetail() == null)
      return new java.util.ArrayList<PurchaseOrderLineDetail>();
    return line.getAllPurchaseOrderLineDetail();
  }

  private static PurchaseOrderLineDetailTable findDetailTable(Container container)
  {
    for (Component c : container.getComponents())
    {
      if (c instanceof PurchaseOrderLineDetailTable)
        return (PurchaseOrderLineDetailTable) c;
      if (c instanceof Container)
      {
        PurchaseOrderLineDetailTable found = findDetailTable((Container) c);
        if (found != null)
          return found;
      }
    }
    return null;
  }
}
