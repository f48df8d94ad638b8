package obvatia.forms.garment;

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
}
