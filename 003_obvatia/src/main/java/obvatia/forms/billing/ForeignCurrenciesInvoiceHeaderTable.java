/*
 * Shows the foreign-currency amounts that belong to one invoice header, using the column layout
 * from ForeignCurrenciesTable. Rows are fetched through the billing manager, filtered by their
 * exchange rate and rendered with the currency's own number of invoice decimals.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceHeaderCurrency;
import obvatia.models.billing.ForeignCurrenciesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ForeignCurrenciesInvoiceHeaderTable extends ForeignCurrenciesTable {

	public ForeignCurrenciesInvoiceHeaderTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ForeignCurrenciesTableModel();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		InvoiceHeader parent = (InvoiceHeader) getParentObject();
		if (parent != null && parent.getID() > 0) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("invoiceheader_id", 1, Long.valueOf(parent.getID()), 9);
			ArrayList<InvoiceHeaderCurrency> ihCurrencies = ProxyAppServer.getInstance().getBillingMgr()
					.getInvoiceHeaderCurrencies(sc);
			if (ihCurrencies != null) {
				ihCurrencies.removeIf(p -> p.getExchangeRate() == Double.valueOf(1.0));
			}
			return ihCurrencies;
		}

		return Collections.emptyList();
	}

	@Override
	protected void configureTable() {
		// The base renderer for column 6 is kept, and columns 2 to 5 get the currency-aware
		// renderer.
		super.configureTable();
		
		CurrencyAmountCellRenderer renderer = new CurrencyAmountCellRenderer();
		
		table.setCellRenderer(2, renderer);
		table.setCellRenderer(3, renderer);
		table.setCellRenderer(4, renderer);
		table.setCellRenderer(5, renderer);
	}
	
	protected class CurrencyAmountCellRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
				boolean hasFocus, int row, int column) {
			// Only Double values of a row with a model object are reformatted, using the default
			// locale and exactly the currency's invoice-amount decimals. For example, 2 decimals
			// turn 3.1 into 3.10 in an English locale. All other values are passed through
			// unchanged.
			setHorizontalAlignment(RIGHT);
			InvoiceHeaderCurrency ihc = (InvoiceHeaderCurrency) tableModel.getObjectAt(row);
			if (ihc != null && value instanceof Double) {
				NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
				int fractionDigits = ihc.getCurrency().getInvoiceAmountDecimals();
				numberFormat.setMinimumFractionDigits(fractionDigits);
				numberFormat.setMaximumFractionDigits(fractionDigits);
				value = numberFormat.format(value);
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

}
