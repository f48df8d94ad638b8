package obvatia.forms.garment;

/**
 * Line of a mounting or dismounting order. The line is a work order line and is entered as one.
 */
public class JMountingOrderLine extends JWorkOrderLine
{
}
