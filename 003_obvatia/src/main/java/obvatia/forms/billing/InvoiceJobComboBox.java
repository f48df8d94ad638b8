/*
 * Lists invoice jobs from the billing manager in a two-column combo model, code then description,
 * with headers read from the InvoiceJob_Res bundle. Each refresh replaces the model's rows with
 * what genericGetAll returns for the criteria. The no-argument refresh passes fresh, empty
 * SelectionCriteria.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceJob;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo box of invoice jobs, shown by code and description; it starts empty until refreshed.
 */
public class InvoiceJobComboBox extends JABSComboBox {

	private final InvoiceJobComboModel model;

	private InvoiceJobComboBox(InvoiceJobComboModel model) {
		super(model);
		this.model = model;
	}

	public static InvoiceJobComboBox createComboBox() {
		return new InvoiceJobComboBox(new InvoiceJobComboModel());
	}

	/** All invoice jobs. */
	public void refresh() {
		refresh(new SelectionCriteria());
	}

	public void refresh(SelectionCriteria sc) {
		try {
			model.setDataArray(ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, InvoiceJob.class));
		} catch (Exception ex) {
			// A failed fetch is reported through ExceptionHandler and the rows are emptied, so
			// rows from an earlier refresh don't stay listed.
			ExceptionHandler.handle(ex);
			model.setDataArray(new ArrayList());
		}
	}

	static class InvoiceJobComboModel extends ABSPOTableModel {

		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceJob_Res");

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int col) {
			return col == 0 ? res.getString("colCode") : res.getString("colDescription");
		}

		public Object getValueAt(int row, int col) {
			// A row that is not an InvoiceJob gives null in both columns.
			if (!(getObjectAt(row) instanceof InvoiceJob)) {
				return null;
			}
			InvoiceJob job = (InvoiceJob) getObjectAt(row);
			return col == 0 ? job.getCode() : job.getDescription();
		}

		public String getColumnProperty(int col) {
			// These property names pair with the same column indexes as getValueAt: 0 is the code
			// and 1 the description.
			return col == 0 ? "code" : "description";
		}
	}
}
