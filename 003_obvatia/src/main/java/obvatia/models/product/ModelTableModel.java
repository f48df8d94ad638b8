package obvatia.models.product;

/**
 * Table model of the product models; a product dialog opened on it edits a model rather than a
 * product. The columns are those of the products.
 */
public class ModelTableModel extends ProductTableModel {
}
