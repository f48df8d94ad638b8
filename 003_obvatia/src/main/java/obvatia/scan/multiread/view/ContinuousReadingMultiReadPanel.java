/*
 * Continuous-mode panel that starts reading as soon as its controller is set up through the
 * one-argument initializer. On shutdown it finishes bundle and phase processing and deletes the
 * current batch.
 */
package obvatia.scan.multiread.view;

/**********************************************************************************************************************
 * Panel used for Continuous operation which will always be in reading state
 *********************************************************************************************************************/
public class ContinuousReadingMultiReadPanel extends GeneralMultiReadPanelClient {

	public ContinuousReadingMultiReadPanel(final int setScreenType) {
		super(setScreenType);
	}

	public void initializeMultiReadController(final int setScreenType) {
		super.initializeMultiReadController(setScreenType);
		getController().startReading();
	}

	/**
	 * Unlike the one-argument form, this overload does not start reading itself.
	 */
	public void initializeMultiReadController(final int setScreen, final boolean fireStartReadingIfAuthenticated) {
		super.initializeMultiReadController(setScreen, fireStartReadingIfAuthenticated);
	}

	@Override
	public void shutdown() {
		super.shutdown();
		// Runs after the superclass shutdown and before the batch is deleted.
		doCompleteBundleAndUpPhaseProcessing();
		getController().deleteCurrentMultiReadScanBatch();

	}

	@Override
	protected boolean isSensorControlled() {
		return false;
	}

}
