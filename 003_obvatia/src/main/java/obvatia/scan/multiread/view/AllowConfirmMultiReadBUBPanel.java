package obvatia.scan.multiread.view;

/**
 * Confirm panel of the screen 12 scan for the company BUB. It confirms and cancels batches as the
 * plain confirm panel does.
 */
public class AllowConfirmMultiReadBUBPanel extends AllowConfirmMultiReadPanel {

	private static final long serialVersionUID = 1L;

	public AllowConfirmMultiReadBUBPanel(final int screenType) {
		super(screenType);
	}
}
