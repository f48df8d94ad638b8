package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.models.garment.WorkOrderLinesTableModel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

/**
 * Lines of non-unique products of a push order (work order lines); the form loads the lines and
 * hands them over through populate(Collection), and picks the stock room to receive in.
 */
public class ReceiveItemsFromSDOPushNonUniqueProductsTable extends JABSTablePanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("ReceiveItemsFromSDOPush_Res");
	private Collection lines;
	private StockRoom stockroom;

	public ReceiveItemsFromSDOPushNonUniqueProductsTable(JABSPresentationObject parent) {
		super(true, 100);
		setParentPresentationObject(parent);
		setTitle(res.getString("titleProducts"));
	}

	protected IABSTableModel initTableModel() {
		return new WorkOrderLinesTableModel();
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return lines;
	}

	public void deleteRecord(long id) {
	}

	/** Shows the given work order lines. */
	public void populate(Collection lines) {
		this.lines = lines;
		if (lines == null)
			clearTable();
		else
			populate();
	}

	public void setStockroom(StockRoom stockroom) {
		this.stockroom = stockroom;
	}

	/** Called after the show-only-inactive choice changed; the form reacts by overriding it. */
	public void actionAfterPressingShowOnlyInactive() {
	}
}
