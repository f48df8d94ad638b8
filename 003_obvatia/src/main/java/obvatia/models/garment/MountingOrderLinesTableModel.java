package obvatia.models.garment;

/**
 * Lines of a mounting or dismounting order. They are work order lines and are shown with the
 * columns of the work order lines.
 */
public class MountingOrderLinesTableModel extends WorkOrderLinesTableModel {
}
