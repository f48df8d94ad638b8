/*
 * Displays, read-only, the client excess amounts of one invoice line: load fetches an
 * InvoiceLineExcessAmount by id from the billing manager on the application server, and
 * mapObjectToScreen shows its invoice customer and fills a table with all of its client rest
 * amounts. jbInit has initialize create the label, customer field and table, then places them in a
 * grid and adds the grid to the centre of the panel. mapScreenToObject is empty, so nothing on
 * screen is written back.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class JClientExcessAmounts extends JABSPresentationObject
{
   ABSResourceBundle    res = ABSResourceBundle.getBundle("ClientExcessAmounts_Res");

   private JLabel       lblCustomer;
   private JABSRedisplayField txtCustomer;

   private ClientRestAmountsTable clientRestAmountsTable;

   public JClientExcessAmounts()
   {
      super();
   }

   @Override
   protected void mapObjectToScreen(PersistentObject po)
   {
      // The object passed in must be an InvoiceLineExcessAmount, or the cast throws
      // ClassCastException.
      InvoiceLineExcessAmount ilea = (InvoiceLineExcessAmount) po;
      Customer cust = ilea.getInvoiceCustomer();
      // With no invoice customer, only the customer field is cleared; the table keeps whatever
      // data array it was last given.
      if (cust != null)
      {
         txtCustomer.setText(String.valueOf(cust.getNumber()), cust.getName());
         clientRestAmountsTable.getTableModel().setDataArray(ilea.getAllClientRestAmounts());
      }
      else
         txtCustomer.setText("", "");
   }

   @Override
   protected void mapScreenToObject(PersistentObject po)
   {
   }

   protected void initialize()
   {
      ABSResourceBundle res = ABSResourceBundle.getBundle("ClientExcessAmounts_Res");
      lblCustomer = new JLabel();
      lblCustomer.setText(res.getString("lblCustomer"));
      txtCustomer = new JABSRedisplayField();
      txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
      lblCustomer.setLabelFor(txtCustomer);

      clientRestAmountsTable = new ClientRestAmountsTable(this);

   }

   @Override
   protected void jbInit()
   {
      initialize();

      ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
      // idx is the grid row: label and customer field both go in row 1 (the post-increment hands 1
      // to the field and then moves idx to 2), and the table goes in row 2.
      int idx = 1;
      gridBagPanel.addComponent(lblCustomer, idx, 1);
      gridBagPanel.addFilledComponent(txtCustomer, idx++, 2, 4, 1, 2);
      gridBagPanel.addFilledComponent(clientRestAmountsTable, idx++, 1, 5, 7, 1);

      setLayout(new BorderLayout());
      add(gridBagPanel, BorderLayout.CENTER);
   }

   @Override
   public PersistentObject load(long oID) throws Exception
   {
      PersistentObject pObj = ProxyAppServer.getInstance().getBillingMgr().getInvoiceLineExcessAmount(oID);
      return pObj;
   }

}
