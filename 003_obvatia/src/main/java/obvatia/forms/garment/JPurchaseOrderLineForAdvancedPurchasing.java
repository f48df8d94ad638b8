package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Purchase order line entered with the advanced purchasing module: the line is bought as a size of an aggregated
 * supplier product (chosen among those of the order's supplier that hold the line's product and size), and its
 * ordered quantity is split over details (PurchaseOrderLineDetailTable). The product search can be limited further by
 * subclasses (for instance to one aggregated supplier product); a missing purchase price gives no warning here.
 */
public class JPurchaseOrderLineForAdvancedPurchasing extends JPurchaseOrderLine
{
  /* Set in jbInit, which runs inside the superclass constructor: no initializers. */
  protected AggSupplierProductComboBox cmbAggSupplierProduct;
  protected AggSupplierProductSizeComboBox cmbAggSupplierProductSize;
  protected PurchaseOrderLineDetailTable detailTable;

  public JPurchaseOrderLineForAdvancedPurchasing()
  {
    super();
  }

  protected void jbInit()
  {
    super.jbInit();
    cmbAggSupplierProduct = AggSupplierProductComboBox.createComboBox();
    cmbAggSupplierProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbAggSupplierProductSize = AggSupplierProductSizeComboBox.createComboBox();
    cmbAggSupplierProductSize.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    // the sizes follow the aggregated supplier product chosen
    cmbAggSupplierProduct.addActionListener(e -> refreshAggSupplierProductSizes());
    ABSGridBagPanel aggPanel = new ABSGridBagPanel();
    aggPanel.addComponent(new JLabel(res.getString("titleSupplierProduct_Text")), 1, 1);
    aggPanel.addComponent(cmbAggSupplierProduct, 1, 2);
    aggPanel.addComponent(new JLabel(res.getString("lblSize_Text")), 2, 1);
    aggPanel.addComponent(cmbAggSupplierProductSize, 2, 2);
    JPanel aggTab = new JPanel(new BorderLayout());
    aggTab.add(aggPanel, BorderLayout.NORTH);
    tabbedPanel.insertTab(res.getString("titleSupplierProduct_Text"), null, aggTab, null, 2);
    detailTable = new PurchaseOrderLineDetailTable(this);
    tabbedPanel.insertTab(res.getString("titleOrderLineDetails"), null, detailTable, null, 3);
  }

  protected void mapObjectToScreen(PersistentObject obj)
  {
    super.mapObjectToScreen(obj);
    PurchaseOrderLine line = (PurchaseOrderLine) obj;
    if (line == null || getParentObject() == null)
      return;
    refreshAggSupplierProducts();
    AggSupplierProductSize aggSize = line.getAggSupplierProductSize();
    cmbAggSupplierProduct.setSelectedItem(aggSize == null ? null : aggSize.getAggSupplierProduct());
    refreshAggSupplierProductSizes();
    cmbAggSupplierProductSize.setSelectedItem(aggSize);
    // the details of a stored line are read with it the first time it is shown
    if (line.getAllPurchaseOrderLineDetail() == null && line.getID() > 0)
    {
      try
      {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("purchaseorderline", 1, Long.valueOf(line.getID()), 9);
        line.setAllPurchaseOrderLineDetail(new ArrayList<PurchaseOrderLineDetail>(
            ProxyAppServer.getInstance().getStockRoomMgr().getPurchaseOrderLineDetails(sc)));
      }
      catch (Exception e)
      {
        ExceptionHandler.handle(e);
      }
    }
    detailTable.setParentObject(line);
    detailTable.populate(line.getAllPurchaseOrderLineDetail() == null ? new ArrayList<PurchaseOrderLineDetail>()
        : line.getAllPurchaseOrderLineDetail());
  }

  protected void mapScreenToObject(PersistentObject obj)
  {
    super.mapScreenToObject(obj);
    PurchaseOrderLine line = (PurchaseOrderLine) obj;
    line.setAggSupplierProductSize((AggSupplierProductSize) cmbAggSupplierProductSize.getSelectedItem());
    line.setAllPurchaseOrderLineDetail(new ArrayList<PurchaseOrderLineDetail>(detailTable.getTableModel().getDataArray()));
  }

  /** A size chosen: the aggregated supplier products that hold the product in the size are offered. */
  public void actionSizeSelected()
  {
    super.actionSizeSelected();
    if (cmbAggSupplierProduct != null)
    {
      refreshAggSupplierProducts();
      refreshAggSupplierProductSizes();
    }
  }

  /** The criteria of the order's supplier and the line's product and size, as the aggregated combos read them. */
  private SelectionCriteria getAggCriteria()
  {
    SelectionCriteria sc = new SelectionCriteria();
    Product product = srfProduct.getSelectedProduct();
    SizeDefinition size = (SizeDefinition) cmbSize.getSelectedItem();
    sc.addCondition("SUPPLIER", 1, Long.valueOf(po == null || po.getSupplier() == null ? -1L : po.getSupplier().getID()), 9);
    sc.addCondition("LAUNDRYPRODUCT", 1, Long.valueOf(product == null ? -1L : product.getID()), 9);
    sc.addCondition("LAUNDRYPRODUCTSIZE", 1, Long.valueOf(size == null ? -1L : size.getID()), 9);
    return sc;
  }

  private void refreshAggSupplierProducts()
  {
    cmbAggSupplierProduct.refresh(getAggCriteria());
  }

  private void refreshAggSupplierProductSizes()
  {
    AggSupplierProduct aggProduct = (AggSupplierProduct) cmbAggSupplierProduct.getSelectedItem();
    SelectionCriteria sc = getAggCriteria();
    sc.addCondition("AGGSUPPLIERPRODUCT", 1, Long.valueOf(aggProduct == null ? -1L : aggProduct.getID()), 9);
    cmbAggSupplierProductSize.refreshForPurchaseOrderLine(sc);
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

  /** The details as the detail table of this form holds them. */
  private List<PurchaseOrderLineDetail> getDetails()
  {
    return detailTable.getTableModel().getDataArray();
  }
}
