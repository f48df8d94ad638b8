package obvatia.bl.invgen.comparator;

import java.util.Comparator;

import obvatia.bl.garment.GarmentSalesHistory;

/**
 * Orders sales history lines by product code, size code and sales date, so that the lines of
 * one product and size, which make one invoice line, follow each other.
 */
public class ComparatorSalesHistoryLines implements Comparator<GarmentSalesHistory> {

	@Override
	public int compare(GarmentSalesHistory l1, GarmentSalesHistory l2) {
		int c = compareText(l1.getProduct() != null ? l1.getProduct().getCode() : null, l2.getProduct() != null ? l2.getProduct().getCode() : null);
		if (c == 0) {
			c = compareText(l1.getSizeDefinition() != null ? l1.getSizeDefinition().getCode() : null,
					l2.getSizeDefinition() != null ? l2.getSizeDefinition().getCode() : null);
		}
		if (c == 0 && l1.getSalesdate() != null && l2.getSalesdate() != null) {
			c = l1.getSalesdate().compareTo(l2.getSalesdate());
		}
		return c;
	}

	private static int compareText(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return a.compareTo(b);
	}
}
