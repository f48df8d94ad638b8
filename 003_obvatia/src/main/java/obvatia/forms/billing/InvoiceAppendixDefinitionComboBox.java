/*
 * Fills a two-column combo with the invoice appendix definitions read from the billing manager,
 * either all of them or only those matching a report type, and shows each by appendix type and
 * report name.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceAppendixDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo box of the invoice appendix definitions, shown by appendix type and report name. A
 * report type narrows the list: 0 predefined reports (no user defined report), 1 and 2 user
 * defined ones.
 */
public class InvoiceAppendixDefinitionComboBox extends JABSComboBox {

	private final DefinitionModel model;

	private InvoiceAppendixDefinitionComboBox(DefinitionModel model) {
		super(model);
		this.model = model;
	}

	public static InvoiceAppendixDefinitionComboBox createComboBox() {
		return new InvoiceAppendixDefinitionComboBox(new DefinitionModel());
	}

	/** All definitions. */
	public void refresh() {
		model.setDataArray(loadAll());
	}

	/**
	 * Report type 0 keeps definitions with no user defined report; any other value, not only 1 or
	 * 2, keeps those that have one, so refresh(3) acts as refresh(1).
	 */
	public void refresh(int reportType) {
		ArrayList list = new ArrayList();
		for (Object o : loadAll()) {
			InvoiceAppendixDefinition def = (InvoiceAppendixDefinition) o;
			if ((reportType == 0) == (def.getUserDefinedReport() == null)) {
				list.add(def);
			}
		}
		model.setDataArray(list);
	}

	/**
	 * Reads all definitions with empty criteria; a null result or a failure, which is reported,
	 * gives an empty list, so the combo ends up empty instead of failing.
	 */
	static ArrayList loadAll() {
		try {
			ArrayList all = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(new SelectionCriteria(), InvoiceAppendixDefinition.class);
			return all == null ? new ArrayList() : all;
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return new ArrayList();
		}
	}

	static class DefinitionModel extends ABSPOTableModel {

		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceAppendix_Res");

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int col) {
			// Every column other than 0 is named as the report name column.
			return col == 0 ? res.getString("colAppendixType") : res.getString("colReportName");
		}

		public Object getValueAt(int row, int col) {
			if (!(getObjectAt(row) instanceof InvoiceAppendixDefinition)) {
				return null;
			}
			InvoiceAppendixDefinition def = (InvoiceAppendixDefinition) getObjectAt(row);
			// Column 0 gives the appendix type as an Integer; every other column gives the report
			// name.
			return col == 0 ? (Object) Integer.valueOf(def.getInvoiceAppendixType()) : def.getReportName();
		}

		public String getColumnProperty(int col) {
			return col == 0 ? "invoiceAppendixType" : "reportName";
		}
	}
}
