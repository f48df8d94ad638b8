/*
 * Continuous inscan panel with two stacked tables, a product table above the batch contents table,
 * and a reset-totals button below them. Each validation pass repopulates the product table after
 * the superclass work. The reset button is enabled when the antenna reports DONE, and disabled
 * while READING or once it has been pressed. Pressing it clears both tables and both info panels
 * and restarts reading.
 */
package obvatia.scan.multiread.view;

import obvatia.forms.scan.MultiReadInscanBatchContinuousContentsTable;
import obvatia.forms.scan.MultiReadInscanContinuousBatchContentsTable;
import obvatia.scan.JScanButton;
import obvatia.scan.multiread.devices.AntennaStatus;
import obvatia.scan.multiread.events.AntennaStateEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.view.table.IMultiReadBatchContentsTable;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.time.LocalDateTime;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class ContinuousInscanReadingMultiReadPanel extends ContinuousReadingMultiReadPanel {

	/**
	 * Also loaded in initBatchContentTable: if that override is invoked from a superclass
	 * constructor, it runs before field initializers such as this one.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");

	/**
	 * Has no initializer, so a value assigned during superclass construction is kept.
	 */
	private IMultiReadBatchContentsTable batchContentsProductTable;
	private JPanel southPanel;
	private JScanButton btnResetTotals;

	public ContinuousInscanReadingMultiReadPanel(final int setScreenType) {
		super(setScreenType);
		// The button must exist before initializeSouthPanel adds it to the panel.
		initResetTotalsButton();
		initializeSouthPanel();
	}

	private void initializeSouthPanel() {
		southPanel = new JPanel(new BorderLayout());
		southPanel.add(btnResetTotals, BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);
	}

	private void initResetTotalsButton() {
		btnResetTotals = new JScanButton(120, res.getString("btnResetTotals"), new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				actionPerformedResetTotals();
				// The button is disabled after a reset, and antennaStatusChanged turns it back on
				// once the antenna reports DONE.
				btnResetTotals.setEnabled(false);
			}
		});

		btnResetTotals.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/newbatch.gif"));
		btnResetTotals.setEnabled(false);
		enlargeButton(btnResetTotals);
	}

	public void antennaStatusChanged(final AntennaStateEvent antennaStatus) {
		super.antennaStatusChanged(antennaStatus);
		// IDLE and any other states leave the button unchanged.
		if (this.antennaStatus == AntennaStatus.DONE)
			setResetButtonActive(true);
		if (this.antennaStatus == AntennaStatus.READING)
			setResetButtonActive(false);
	}

	private void setResetButtonActive(final boolean b) {
		try {
			// The button state is changed on the Swing event thread; an interrupt or failure there
			// is reported to the handler rather than thrown.
			ABSUtil.executeOnEventDispatchThread(() -> {
				setResetButtonActiveInner(b);
			});
		} catch (InvocationTargetException | InterruptedException e) {
			ExceptionHandlerFactory.getFactory().handle(e, "Problem when trying to make buttons active / inactive");
		}
	}

	private void setResetButtonActiveInner(final boolean active) {
		btnResetTotals.setEnabled(active);
	}

	private void actionPerformedResetTotals() {
		clearTables();
		batchContentsProductTable.clearTable();
		getMultiReadInfoPanel().clearPanel();
		getProcessScanInfoPanel().clearPanel();
		// The IDLE event goes through this class's override, which neither enables nor disables
		// the reset button. Reading is then stopped and started again.
		antennaStatusChanged(new AntennaStateEvent(AntennaStatus.IDLE));
		getController().stopReading();
		getController().startReading();
	}

	@Override
	protected void initBatchContentTable() {
		res = ABSResourceBundle.getBundle("MultiReadScan_Res");

		batchContentsTable = new MultiReadInscanContinuousBatchContentsTable(512, screenType);
		batchContentsProductTable = new MultiReadInscanBatchContinuousContentsTable(null, 512, screenType);

		// Both tables must exist before the split pane is built from them.
		centerPanel.add(createSplitPaneForCenterContent(), BorderLayout.CENTER);
	}

	@Override
	protected void doAtEachValidation() {
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread() + "] [ContinuousInscanReadingMultiReadPanel] -> doAtEachValidation()");
		super.doAtEachValidation();
		batchContentsProductTable.populate();
	}

	private JSplitPane createSplitPaneForCenterContent() {
		final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				(javax.swing.JPanel) batchContentsProductTable, (javax.swing.JPanel) batchContentsTable);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(396);
		splitPane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.DARK_GRAY));
		return splitPane;
	}

	@Override
	public void shutdown() {
		super.shutdown();
		// The product table is destroyed after the superclass shutdown, and only if it was
		// created.
		if (batchContentsProductTable != null) {
			batchContentsProductTable.actionDestroy(false);
		}
	}

}
