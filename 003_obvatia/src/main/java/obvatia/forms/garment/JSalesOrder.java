package obvatia.forms.garment;

/**
 * Sales order (sales note, origin 6): the work order header whose lines are entered with the sales
 * order line screen.
 */
public class JSalesOrder extends JWorkOrder
{
	public JSalesOrder(int startedFrom)
	{
		super(startedFrom);
	}

	public JSalesOrder(int startedFrom, int workOrderStatusControlTabNo)
	{
		super(startedFrom, workOrderStatusControlTabNo);
	}

	@Override
	protected int getDefaultOrigin()
	{
		return 6;
	}
}
