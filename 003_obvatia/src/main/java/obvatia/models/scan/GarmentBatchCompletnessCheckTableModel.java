package obvatia.models.scan;

/**
 * Per-product counts of the completeness check of a garment batch: the rows have the shape of the
 * completeness check of products (the Product at index 0 and an int[] of counts at index 1).
 */
public class GarmentBatchCompletnessCheckTableModel extends CompletnessCheckProductsTableModel {

	private static final long serialVersionUID = 1L;

	public GarmentBatchCompletnessCheckTableModel() {
		super(false);
	}
}
