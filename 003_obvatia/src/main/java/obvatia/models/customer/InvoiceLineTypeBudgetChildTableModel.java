/*
 * Shows the invoice line types linked to a budget definition. Each row is a
 * CustomerBudgetInvLineType link, and every cell is read from the InvoiceLineType it points to.
 * Headers come from the CustomerBudgetDefinition_Res bundle. Only the type and description columns
 * have a property path.
 */
package obvatia.models.customer;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CustomerBudgetInvLineType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of a budget definition's invoice line types (its CustomerBudgetInvLineType rows): type, factory description,
 * system user, timestamp.
 */
public class InvoiceLineTypeBudgetChildTableModel extends ABSPOChildTableModel {

	/**
	 * The field is transient, so the bundle is left out of serialization.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerBudgetDefinition_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colType");
		case 1:
			return res.getString("colFactoryDescription");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			// The type column is declared Integer.
			return Integer.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are not CustomerBudgetInvLineType links, null included, show null in every
		// column.
		if (!(getObjectAt(row) instanceof CustomerBudgetInvLineType)) {
			return null;
		}
		// The link is unwrapped once, so every column reads the invoice line type. The system user
		// and timestamp shown are therefore those of the invoice line type, not of the link.
		InvoiceLineType invoiceLineType = ((CustomerBudgetInvLineType) getObjectAt(row)).getInvoiceLineType();
		switch (col) {
		case 0:
			return invoiceLineType.getType();
		case 1:
			return invoiceLineType.getFactoryDescription();
		case 2:
			// The user id is turned into a name through the app server proxy each time this cell
			// is read.
			return ProxyAppServer.getInstance().getSysUserName(invoiceLineType.getSystemUserID());
		case 3:
			return invoiceLineType.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "type";
		case 1:
			return "factoryDescription";
		// The system user and timestamp columns have no property path.
		default:
			return null;
		}
	}
}
