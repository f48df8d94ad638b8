package obvatia.models.garment;

/**
 * Price history of a product list per customer; the same columns as {@link PriceCogTableModel}.
 */
public class PricePlpcCogTableModel extends PriceCogTableModel {
}
