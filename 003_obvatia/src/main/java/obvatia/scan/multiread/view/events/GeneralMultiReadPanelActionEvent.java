package obvatia.scan.multiread.view.events;

/**
 * An action that a multi-read panel asks of the dialog around it. The operation numbers are the
 * panel's buttons: 1 print / process, 2 the panel's second action (close, assign), 3 the third
 * (close after a shipment).
 */
public class GeneralMultiReadPanelActionEvent {

	private final int operation;

	public GeneralMultiReadPanelActionEvent(int operation) {
		this.operation = operation;
	}

	public int getOperation() {
		return operation;
	}
}
