package obvatia.bl.billing;

import java.util.Comparator;

import obvatia.bl.garment.GarmentSalesHistory;

/**
 * The orders that the old invoice generation mechanism sorts its lists in.
 */
public class InvoiceGeneratorBasic {

	private InvoiceGeneratorBasic() {
	}

	/** sales history lines by sales date */
	public static class SalesHistoryLinesComparator implements Comparator<GarmentSalesHistory> {
		@Override
		public int compare(GarmentSalesHistory l1, GarmentSalesHistory l2) {
			if (l1.getSalesdate() == null || l2.getSalesdate() == null) {
				return l1.getSalesdate() == null ? (l2.getSalesdate() == null ? 0 : -1) : 1;
			}
			return l1.getSalesdate().compareTo(l2.getSalesdate());
		}
	}

	/**
	 * Invoice lines in the sequence of their line types (the plant's sequence number per line
	 * type), lines of one type by their code. The code handed in (codeSP) is kept as the callers
	 * give it; no order of the callers depends on it.
	 */
	public static class MyInvoiceLineComparator implements Comparator<InvoiceLine> {
		private final int[] sequences;
		private final String codeSP;

		public MyInvoiceLineComparator(int[] sequences, String codeSP) {
			this.sequences = sequences;
			this.codeSP = codeSP;
		}

		@Override
		public int compare(InvoiceLine l1, InvoiceLine l2) {
			int c = Integer.compare(sequenceOf(l1), sequenceOf(l2));
			if (c == 0) {
				c = Integer.compare(typeOf(l1), typeOf(l2));
			}
			if (c == 0) {
				String c1 = l1.getCode() == null ? "" : l1.getCode();
				String c2 = l2.getCode() == null ? "" : l2.getCode();
				c = c1.compareTo(c2);
			}
			return c;
		}

		private static int typeOf(InvoiceLine line) {
			return line.getInvoiceLineType() == null ? Integer.MAX_VALUE : line.getInvoiceLineType().getType();
		}

		private int sequenceOf(InvoiceLine line) {
			int type = typeOf(line);
			return sequences != null && type >= 0 && type < sequences.length ? sequences[type] : Integer.MAX_VALUE;
		}
	}
}
