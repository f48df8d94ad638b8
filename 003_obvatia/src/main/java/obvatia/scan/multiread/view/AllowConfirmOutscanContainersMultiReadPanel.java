package obvatia.scan.multiread.view;

/**
 * Confirm panel of the outscan of containers (screen 22): the outscan confirm panel, with the
 * delivery note and completeness check of the containers' batch.
 */
public class AllowConfirmOutscanContainersMultiReadPanel extends AllowConfirmOutscanMultiReadPanel {

	private static final long serialVersionUID = 1L;

	public AllowConfirmOutscanContainersMultiReadPanel(final int screenType) {
		super(screenType);
	}
}
