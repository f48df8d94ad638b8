/*
 * Lists the sizes of one product in sixteen columns, from code and description to the last saving
 * user and the timestamp. updateVisibleRows builds visibleIndexes, the positions in the data array
 * that the table shows, dropping rows flagged 'D' and, when showOnlyActive is set, inactive sizes.
 * setShowOnlyActive rebuilds that list at once, while setParentProduct only stores the product
 * that column 10 falls back to. isColumnSuposeToShow hides the default stock room column when the
 * constructor was told there is no central stock.
 */
package obvatia.models.product;

import obvatia.bl.IPOChild;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.models.POSequenceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import java.util.ArrayList;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ProductSize rows: code, description, default stock room code, executed by, legacy
 * code, legacy size code, length, max cart qty, my size billing group code, packing amount,
 * product code, provision group code, sequence number, size billing group code, system user,
 * timestamp.
 */
public class ProductSizeDefinitionTableModel extends POSequenceTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
	/** whether the default stock room column is shown: only with central stock */
	private final boolean hasCentralStock;
	/** whether sizes that are not active are left out */
	private boolean showOnlyActive;
	/** the product whose sizes the rows are */
	private Product parentProduct;

	/**
	 * Of the six flags, only hasCentralStock is stored; it is final and decides whether column 2
	 * is shown.
	 */
	public ProductSizeDefinitionTableModel(boolean hasAMTSort, boolean hasBDE, boolean isLST, boolean hasCentralStock,
			boolean allowAlternativeSizes, boolean allowDeactivateSize) {
		this.hasCentralStock = hasCentralStock;
	}

	public void setShowOnlyActive(boolean showOnlyActive) {
		this.showOnlyActive = showOnlyActive;
		// Passing true fires a data-changed event, so an open table redraws with the new filter.
		updateVisibleRows(true);
	}

	public void setParentProduct(Product parentProduct) {
		// Nothing is refreshed here, so set the parent before rows are read if column 10 is to
		// fall back to it.
		this.parentProduct = parentProduct;
	}

	/** Shows the sizes not flagged 'D'; with showOnlyActive only the active ones. */
	@Override
	public void updateVisibleRows(boolean fireEvent) {
		// Each call builds a new list that replaces the old one; it holds indexes into the data
		// array, not the size objects.
		visibleIndexes = new ArrayList();
		ArrayList all = getDataArray();
		// A null data array leaves the visible list empty.
		for (int i = 0; all != null && i < all.size(); i++) {
			Object obj = all.get(i);
			// Deleted rows are skipped whatever showOnlyActive says. With the data [A active, B
			// flagged 'D', C inactive], the result is [0, 2], or [0] when showOnlyActive is set.
			if (obj instanceof IPOChild && ((IPOChild) obj).getDbFlag() == 'D') {
				continue;
			}
			// Only ProductSize rows are tested for being active; other objects pass through.
			if (showOnlyActive && obj instanceof ProductSize && !((ProductSize) obj).isActive()) {
				continue;
			}
			visibleIndexes.add(Integer.valueOf(i));
		}
		// Callers that pass false can rebuild without an event and fire one themselves later.
		if (fireEvent) {
			fireTableDataChanged();
		}
	}

	@Override
	public boolean isColumnSuposeToShow(int column) {
		// True for every column but 2; column 2 is shown only with central stock.
		return column != 2 || hasCentralStock;
	}

	@Override
	public int getColumnCount() {
		return 16;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colDefaultStockRoomCode");
		case 3:
			return res.getString("colExecutedBy");
		case 4:
			return res.getString("colLegacyCode");
		case 5:
			return res.getString("colLegacySizeCode");
		case 6:
			return res.getString("colLength");
		case 7:
			return res.getString("colMaxCartQty");
		case 8:
			return res.getString("colMySizeBillingGroupCode");
		case 9:
			return res.getString("colPackingAmount");
		case 10:
			return res.getString("colProductCode");
		case 11:
			return res.getString("colProvisionGroupCode");
		case 12:
			return res.getString("colSequenceNumber");
		case 13:
			return res.getString("colSizeBillingGroupCode");
		case 14:
			return res.getString("colSystemUser");
		case 15:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Integer.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return Long.class;
		case 8:
			return String.class;
		case 9:
			return Long.class;
		case 10:
			return String.class;
		case 11:
			return String.class;
		case 12:
			return Integer.class;
		case 13:
			return String.class;
		case 14:
			return String.class;
		case 15:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows and rows that are not sizes give null in every column.
		if (!(getObjectAt(row) instanceof ProductSize)) {
			return null;
		}
		ProductSize productSize = (ProductSize) getObjectAt(row);
		switch (col) {
		case 0:
			return productSize.getCode();
		case 1:
			return productSize.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : productSize.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			// A null related object shows as null instead of failing; columns 8, 11 and 13 follow
			// the same rule.
			return productSize.getDefaultStockRoom() == null
					? null : productSize.getDefaultStockRoom().getCode();
		case 3:
			return productSize.getExecutedBy();
		case 4:
			return productSize.getLegacyCode();
		case 5:
			return productSize.getLegacySizeCode();
		case 6:
			return productSize.getLength();
		case 7:
			return productSize.getMaxCartQty();
		case 8:
			return productSize.getMySizeBillingGroup() == null
					? null : productSize.getMySizeBillingGroup().getCode();
		case 9:
			return productSize.getPackingAmount();
		case 10:
			// a size added on the screen has no product yet: it belongs to the parent product
			Product product = productSize.getProduct() != null ? productSize.getProduct() : parentProduct;
			// Null when the size has no product and no parent product was set.
			return product == null ? null : product.getCode();
		case 11:
			return productSize.getProvisionGroup() == null ? null : productSize.getProvisionGroup().getCode();
		case 12:
			// Boxed to match the Integer class reported for column 12.
			return Integer.valueOf(productSize.getSequenceNumber());
		case 13:
			return productSize.getSizeBillingGroup() == null
					? null : productSize.getSizeBillingGroup().getCode();
		case 14:
			return ProxyAppServer.getInstance().getSysUserName(productSize.getSystemUserID());
		case 15:
			return productSize.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Paths with a dot, such as defaultStockRoom.code, name a property of a related object;
		// columns 14 and 15 have no property.
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		case 2:
			return "defaultStockRoom.code";
		case 3:
			return "executedBy";
		case 4:
			return "legacyCode";
		case 5:
			return "legacySizeCode";
		case 6:
			return "length";
		case 7:
			return "maxCartQty";
		case 8:
			return "mySizeBillingGroup.code";
		case 9:
			return "packingAmount";
		case 10:
			return "product.code";
		case 11:
			return "provisionGroup.code";
		case 12:
			return "sequenceNumber";
		case 13:
			return "sizeBillingGroup.code";
		default:
			return null;
		}
	}
}
