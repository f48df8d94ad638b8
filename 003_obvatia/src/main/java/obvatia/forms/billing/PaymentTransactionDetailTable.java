/*
 * Lists the detail lines of a payment transaction, loading them through the billing manager by the
 * parent transaction's ID. Rows have no entry dialog, and deleteRecord removes a detail by ID
 * through the billing manager. populate(ArrayList) lets a caller fill the child table model with a
 * list it already holds instead of querying.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.PaymentTransaction;
import obvatia.bl.billing.PaymentTransactionDetail;
import obvatia.models.billing.PaymentTransactionDetailTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PaymentTransactionDetailTable extends JABSTablePanel
{
   private ABSResourceBundle res =  ABSResourceBundle.getBundle("PaymentTransactions_Res");

   public PaymentTransactionDetailTable(JABSPresentationObject parentDataEntryForm)
   {
      super(false,100);
      setTitle(res.getString("lblPaymentTransactions") + " " + res.getString("lblDetails"));
      setAccessLevel(parentDataEntryForm.getAccessLevel());
      setParentPresentationObject(parentDataEntryForm);
      setDelFromDatabase(true);
   }

   protected DataEntryFormIC createDataEntryDialog() throws Exception
   {
      return null;
   }

   /**
    * Removes the detail with this ID through the billing manager's generic delete.
    */
   public void deleteRecord(long id) throws Exception
   {
      ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, PaymentTransactionDetail.class);
   }

   protected IABSTableModel initTableModel() {
      return new PaymentTransactionDetailTableModel();
   }

   /**
    * Four columns; the fourth is twice as wide as the others.
    */
   protected TableColumnModel initTableColumnModel()
   {
      TableColumnModel tcm = new DefaultTableColumnModel();
      tcm.addColumn(new TableColumn(0, 100));
      tcm.addColumn(new TableColumn(1, 100));
      tcm.addColumn(new TableColumn(2, 100));
      tcm.addColumn(new TableColumn(3, 200));
      return tcm;
   }

   /**
    * Fills the table directly from the given list without a server call; the table model must be
    * an ABSPOChildTableModel.
    */
   public void populate(ArrayList data)
   {
     ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
     poChildTM.populate(data);
   }

   /**
    * Ignores the criteria and loads every detail belonging to the parent, which must be a
    * PaymentTransaction.
    */
   public Collection getCollection(SelectionCriteria sc) throws Exception {
      return ProxyAppServer.getInstance().getBillingMgr().genericLoadAll( ((PaymentTransaction)getParentObject()).getID(),PaymentTransactionDetail.class );
   }

}
