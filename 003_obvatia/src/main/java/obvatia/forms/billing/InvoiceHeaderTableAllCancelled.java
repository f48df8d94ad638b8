/*
 * Shows cancelled invoice headers by reusing InvoiceHeaderTableAllSettled with its own arguments,
 * column layout and amount renderers. The inherited forPWBClientInvoice flag chooses both the
 * table model (short client-invoice model or no-container model) and the billing manager call
 * (getAllClientInvoiceHeaders or getAllInvoiceHeaders). Both models pass row coloring to the
 * inherited getBackgroundColorForRow2. The header panel is built by the superclass and then has
 * its two amount labels and fields hidden.
 */
package obvatia.forms.billing;

import obvatia.models.billing.InvoiceHeaderNoContainerTableModel;
import obvatia.models.billing.InvoiceHeaderTableModelShort;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class InvoiceHeaderTableAllCancelled extends
	InvoiceHeaderTableAllSettled {

    ABSResourceBundle res = ABSResourceBundle
	    .getBundle("MaintainInvoices_Res");
    
    public InvoiceHeaderTableAllCancelled(
	    JABSPresentationObject parentPresentationObject) {
	super(parentPresentationObject, 112, "3");
    }

	protected IABSTableModel initTableModel() {
		// Both branches override row coloring the same way, so only the model class differs
		// between client and regular invoices.
		if (forPWBClientInvoice)
			return new InvoiceHeaderTableModelShort(true, false, false, false) {
	        	public Color getBackgroundColorForRow(int modelRow) {
	        		return getBackgroundColorForRow2(modelRow);
	        	}
	        };
		else
			return new InvoiceHeaderNoContainerTableModel(true, false, false, "3") {
		        public Color getBackgroundColorForRow(int modelRow) {
		            return getBackgroundColorForRow2(modelRow);
		        }
		    };
	}
	
	protected void configureTable() {
	    // One renderer instance is shared across model columns 12 to 16, 44 and 45.
	    AmountCellRenderer amountRenderer = new AmountCellRenderer();
	    table.setCellRenderer(12,
		    amountRenderer);
	    table.setCellRenderer(13,
		    amountRenderer);
	    table.setCellRenderer(14,
		    amountRenderer);
	    table.setCellRenderer(15,
		    amountRenderer);
	    table.setCellRenderer(16,
		    amountRenderer);
	    table.setCellRenderer(44,
		    amountRenderer);
	    table.setCellRenderer(45,
		    amountRenderer);
	}
	
	protected void createHeaderPanel() {
	    // The superclass must build the header panel first so the amount components exist before
	    // they are hidden.
	    super.createHeaderPanel();
	    lblAmountBig.setVisible(false);
	    txtAmountBig.setVisible(false);
	    lblAmountSmall.setVisible(false);
	    txtAmountSmall.setVisible(false);
	}
	
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
	    // A null argument is replaced with empty criteria so the manager call always receives an
	    // object.
	    if (conditions == null)
		conditions = new SelectionCriteria();

	    // Both calls pass "invoiceDate", null and 2; only the method differs with the
	    // client-invoice flag.
	    if (!forPWBClientInvoice)
	    	return ProxyAppServer.getInstance().getBillingMgr()
	    	.getAllInvoiceHeaders(conditions, "invoiceDate",
	    		null, 2);
	    else
		    return ProxyAppServer.getInstance().getBillingMgr()
		    .getAllClientInvoiceHeaders(conditions, "invoiceDate",
			    null, 2);
	}
	
	 protected TableColumnModel initTableColumnModel() {
		    // Eleven columns, each a model index paired with a preferred width in pixels, in
		    // display order.
		    DefaultTableColumnModel tcm = new DefaultTableColumnModel();
			tcm.addColumn(new TableColumn(3, 50));
			tcm.addColumn(new TableColumn(2, 50));
			tcm.addColumn(new TableColumn(1, 100));
			tcm.addColumn(new TableColumn(10, 90));
			tcm.addColumn(new TableColumn(27, 75));
			tcm.addColumn(new TableColumn(28, 175));
			tcm.addColumn(new TableColumn(12, 75));
			tcm.addColumn(new TableColumn(42, 75));
			tcm.addColumn(new TableColumn(43, 75));
			tcm.addColumn(new TableColumn(6, 75));
			tcm.addColumn(new TableColumn(7, 75));
	    return tcm;
	}
	}
