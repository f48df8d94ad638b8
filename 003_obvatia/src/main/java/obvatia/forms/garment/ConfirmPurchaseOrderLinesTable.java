package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;

/**
 * Lines of a purchase order being confirmed. JPurchaseOrderLine recognises this table by its class
 * and opens the line in confirm mode.
 */
public class ConfirmPurchaseOrderLinesTable extends PurchaseOrderLinesTable
{
  public ConfirmPurchaseOrderLinesTable(JABSPresentationObject parentDataEntryForm)
  {
    super(parentDataEntryForm);
  }
}
