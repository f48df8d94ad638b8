/*
 * Shows, in a non-modal table, the budget-relevant product list entries that the customer manager
 * returns for one customer and the distribution point of a standard delivery. The query runs once,
 * in the constructor. Each returned ProductListPerCustomer becomes a row of product code, product
 * description, size code and finishing method code.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import java.awt.Frame;
import java.util.ArrayList;

/**
 * The budget relevant products of the customer's product list that a consumption point (the
 * standard delivery's distribution point) may receive.
 */
public class BudgetProductsPerConsPointDialog extends JDialog {

  public BudgetProductsPerConsPointDialog(Frame owner, StandardDelivery sd, Customer customer) {
    super(owner, false);
    ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");
    setTitle(res.getString("btnBudgetProducts"));
    DefaultTableModel model = new DefaultTableModel(new Object[] {res.getString("colBudgetProductCode"),
        res.getString("colBudgetProductDescription"), res.getString("colBudgetProductSize"),
        res.getString("colBudgetProductFinishingMethod")}, 0) {
      // Every cell is read-only.
      public boolean isCellEditable(int row, int col) {
        return false;
      }
    };
    try {
      // The call takes the customer ID, the distribution point ID and that point's department ID.
      // A null customer or distribution point throws inside the try, so the table stays empty.
      ArrayList products = ProxyAppServer.getInstance().getCustomerMgr().getPLPCBudgetProducts(customer.getID(),
          sd.getDistributionPoint().getID(), sd.getDistributionPoint().getDepartment().getID(), false);
      for (Object o : products) {
        ProductListPerCustomer plpc = (ProductListPerCustomer) o;
        // A missing product, size definition or finishing method leaves those cells blank instead
        // of failing the row.
        model.addRow(new Object[] {plpc.getProduct() == null ? null : plpc.getProduct().getCode(),
            plpc.getProduct() == null ? null : plpc.getProduct().getDescription(),
            plpc.getSizeDefinition() == null ? null : plpc.getSizeDefinition().getCode(),
            plpc.getFinishingMethod() == null ? null : plpc.getFinishingMethod().getCode()});
      }
    } catch (Exception e) {
      // The dialog still opens after an error, showing whatever rows were added before it.
      ExceptionHandler.handle(e);
    }
    getContentPane().add(new JScrollPane(new JTable(model)));
    // Fixed size of 600 by 400, centred on the owner frame.
    setSize(600, 400);
    setLocationRelativeTo(owner);
  }
}
