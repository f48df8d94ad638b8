package obvatia.forms.plant;

import obvatia.bl.customer.Currency;
import obvatia.bl.plant.CostPriceList;
import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.plant.ICostPriceListDetailsColumns;
import obvatia.models.plant.CostPriceListDetailTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Lists the prices (CostPriceListDetail rows) of the cost price list of the parent form, filtered
 * by product group; a price is added or changed in JCostPriceListDetail.
 */
public class CostPriceListDetailTable extends JABSTablePanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("CostPriceList_Res");

	/** the price type of the list; type 3 shows prices with the currency's decimals */
	private int priceType;
	private Currency currency;
	/** the product group the rows are limited to, -1 for all */
	private long productGroupId = -1;
	/** the criteria of the last load */
	private SelectionCriteria lastSelectionCriteria;

	/**
	 * @param config the JABSTablePanel CONFIG_ flags of the buttons offered
	 */
	public CostPriceListDetailTable(JABSPresentationObject parentDataEntryForm, int config) {
		super(false, config);
		setTitle(res.getString("titleCostPriceListDetails"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
		table.repaint();
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
		table.repaint();
	}

	public void setProductGroupId(long productGroupId) {
		this.productGroupId = productGroupId;
	}

	/**
	 * @return the criteria of the last load (all rows from the first one on), or those a load
	 *         would use now when nothing was loaded yet
	 */
	public SelectionCriteria getLastSelectionCriteria() {
		return lastSelectionCriteria != null ? lastSelectionCriteria : createSelectionCriteria();
	}

	/**
	 * The price list's details of the product group chosen, with every column the server loads.
	 */
	private SelectionCriteria createSelectionCriteria() {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("COSTPRICELIST_ID", SelectionCriteria.EQUAL, Long.valueOf(getCostPriceListID()), SelectionCriteria.AND);
		if (productGroupId > -1) {
			sc.addCondition("product.productGroup", SelectionCriteria.EQUAL, Long.valueOf(productGroupId), SelectionCriteria.AND);
		}
		ArrayList visibleColumns = new ArrayList();
		for (int col = 0; col < tableModel.getColumnCount(); col++) {
			visibleColumns.add(Integer.valueOf(col));
		}
		sc.setVisibleColumns(visibleColumns);
		sc.setBeginRow(1);
		sc.setEndRow(Integer.MAX_VALUE);
		return sc;
	}

	/**
	 * A price list not stored yet (ID 0 or below) has no stored details, so nothing is loaded.
	 */
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		lastSelectionCriteria = createSelectionCriteria();
		if (getCostPriceListID() <= 0) {
			return new ArrayList();
		}
		return ProxyAppServer.getInstance().getPlantMgr().getCostPriceListDetails(lastSelectionCriteria.makeCopy());
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, CostPriceListDetail.class);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CostPriceListDetailTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(ICostPriceListDetailsColumns.PRODUCT_CODE, 90));
		tcm.addColumn(new TableColumn(ICostPriceListDetailsColumns.PRODUCT_DESCRIPTION, 200));
		tcm.addColumn(new TableColumn(ICostPriceListDetailsColumns.SIZEDEFINITION_DESCRIPTION, 100));
		tcm.addColumn(new TableColumn(ICostPriceListDetailsColumns.FINISHINGMETHOD_DESCRIPTION, 100));
		tcm.addColumn(new TableColumn(ICostPriceListDetailsColumns.PRICE, 80));
		tcm.addColumn(new TableColumn(ICostPriceListDetailsColumns.STARTDATE, 90));
		return tcm;
	}

	@Override
	protected void configureTable() {
		table.setCellRenderer(ICostPriceListDetailsColumns.PRICE, new PriceRenderer());
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new CostPriceListDetailDialog(getAccessLevel(), tableModel);
	}

	/** @return the ID of the parent form's cost price list, -1 without one */
	private long getCostPriceListID() {
		CostPriceList cpl = (CostPriceList) getParentObject();
		return cpl == null ? -1 : cpl.getID();
	}

	/**
	 * Shows a price with the currency's decimals for price type 3 and with 5 decimals otherwise,
	 * as JCostPriceListDetail shows it.
	 */
	private class PriceRenderer extends DefaultTableCellRenderer {

		PriceRenderer() {
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int col) {
			Object text = value;
			if (value instanceof Number) {
				int digits = (priceType == 3 && currency != null) ? currency.getDecimals() : 5;
				NumberFormat nf = NumberFormat.getNumberInstance();
				nf.setMinimumFractionDigits(digits);
				nf.setMaximumFractionDigits(digits);
				text = nf.format(((Number) value).doubleValue());
			}
			return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, col);
		}
	}

	private class CostPriceListDetailDialog extends JDataEntryDialog {

		public CostPriceListDetailDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleCostPriceListDetail"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JCostPriceListDetail();
		}
	}
}
