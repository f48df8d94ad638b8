/*
 * Collects unique items of a cleanroom batch in a grid and puts one chosen flag on them through
 * the scan manager. Items come from each good read of the ID code field and from
 * populateGridWithMultireadScans, and both paths go through addItem. addItem looks the code up for
 * the current business unit and skips unknown items and items already listed. The put-flag button
 * sends the pool items of the grid and then empties it. actionDestroy must be called when the form
 * is done, so that the field's reader is shut down.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.Flag;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.scan.MultiReadFlagScanBatchContents;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.forms.garment.FlagComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Flag scan of the items of a cleanroom batch: items are scanned one by one or read in a
 * multi-read batch into the grid, and the flag chosen is put on all of them.
 */
public class FlagScanForm extends JPanel {

	private static final long serialVersionUID = 1L;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ScanDialogs_Res");
	private final Frame parentFrame;
	private final CleanroomBatch batch;
	private final FlagComboBox cmbFlag = FlagComboBox.createComboBox();
	private final JIDCodeFieldNew txtIDCode = new JIDCodeFieldNew();
	private final FlagScanGarmentsTable garmentsTable = new FlagScanGarmentsTable();

	public FlagScanForm(Frame parentFrame, CleanroomBatch batch) {
		super(new BorderLayout());
		this.parentFrame = parentFrame;
		this.batch = batch;
		txtIDCode.setPreferredSize(ABSScanSettings.IDCODE_DIMENSION);
		// The field is cleared after every read, good or failed, so the next scan starts empty; a
		// failed read adds nothing.
		txtIDCode.setScanConsumer(event -> {
			if (event.isScanOk()) {
				addItem(event.getIDCode());
			}
			txtIDCode.setText("");
		});
		JABSButton btnMultiRead = new JABSButton(res.getString("btnMultiRead"));
		// Each click builds a new multi-read dialog and passes this form to it.
		btnMultiRead.addActionListener(e -> new MultiReadFlagScanDialog(parentFrame, this).showDialog(parentFrame));
		JABSButton btnApply = new JABSButton(res.getString("btnPutFlag"));
		btnApply.addActionListener(e -> actionPutFlag());
		ABSGridBagPanel header = new ABSGridBagPanel();
		// With a null batch the label is shown without a number.
		header.addComponent(new JLabel(res.getString("lblBatch") + " " + (batch == null ? "" : String.valueOf(batch.getCleanRoomBatchNumber()))), 1, 1);
		header.addComponent(new JLabel(res.getString("lblFlag")), 2, 1);
		header.addComponent(cmbFlag, 2, 2);
		header.addComponent(new JLabel(res.getString("lblIDCode")), 3, 1);
		header.addComponent(txtIDCode, 3, 2);
		header.addComponent(btnMultiRead, 3, 3);
		header.addComponent(btnApply, 4, 3);
		add(header, BorderLayout.NORTH);
		add(garmentsTable, BorderLayout.CENTER);
	}

	private void addItem(String idCode) {
		try {
			// The code is looked up within the current business unit only; a null result, meaning
			// the code is not known there, adds nothing.
			UniqueItem ui = ProxyAppServer.getInstance().getScanMgr().getUniqueItemByIDCode(
					ABSSettings.getCurrentBusinessUnit().getID(), idCode);
			if (ui == null) {
				return;
			}
			// The rows are copied into a new list, extended, and then set back as the model's
			// whole data array.
			ArrayList rows = new ArrayList(garmentsTable.getTableModel().getDataArray());
			// Duplicates are found by ID, so scanning an item twice, or reading it again in a
			// multi-read, leaves one row; the search is linear in the grid's length.
			for (Object o : rows) {
				if (((UniqueItem) o).getID() == ui.getID()) {
					return;
				}
			}
			rows.add(ui);
			garmentsTable.getTableModel().setDataArray(rows);
		} catch (Exception e) {
			// A failure on one code is reported and leaves the grid as it was; in a multi-read the
			// remaining codes are still tried.
			ExceptionHandler.handle(e);
		}
	}

	/** Adds the items read in a multi-read batch to the grid. */
	public void populateGridWithMultireadScans(ArrayList contents) {
		if (contents == null) {
			return;
		}
		for (Object o : contents) {
			// Each entry's primary ID is handled as an ID code; entries must be
			// MultiReadFlagScanBatchContents or the cast throws.
			addItem(((MultiReadFlagScanBatchContents) o).getPrimaryID());
		}
	}

	/** Puts the flag chosen on the pool items of the grid and empties it. */
	private void actionPutFlag() {
		Flag flag = (Flag) cmbFlag.getSelectedItem();
		// With no flag chosen nothing happens and the grid is kept.
		if (flag == null) {
			return;
		}
		ArrayList<UniqueItemPool> items = new ArrayList<UniqueItemPool>();
		for (Object o : garmentsTable.getTableModel().getDataArray()) {
			// Only rows that are UniqueItemPool are sent; other UniqueItem rows are left out of
			// the call but are cleared with the rest on success.
			if (o instanceof UniqueItemPool) {
				items.add((UniqueItemPool) o);
			}
		}
		try {
			ProxyAppServer.getInstance().getScanMgr().putOrRemoveFlagForUniqueItemsPerFabricCharge(items, flag.getID(), null, true);
			// The grid is emptied only after the call returns, so on failure the rows stay for
			// another try.
			garmentsTable.getTableModel().setDataArray(new ArrayList());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/** Stops the reader of the ID code field. */
	public void actionDestroy() {
		txtIDCode.shutdown();
	}
}
