package obvatia.models.garment;

/**
 * Lines of a dismounting order whose items are received. They are work order lines and are shown
 * with the columns of the mounting order lines.
 */
public class ReceiveItemsFromDismountingOrdersTableModel extends MountingOrderLinesTableModel {
}
