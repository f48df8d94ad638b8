/*
 * Merges several selected sort batches into the first one and exports them. The caller passes the
 * selected batches, and fillBatchInformation takes the first as the target, removes it from the
 * list and shows it together with the summed garment count. initializeMainPanel builds the fields
 * and reads two server settings, DVT sorting and alternate sorting, which decide which checkboxes
 * appear and how the export runs. On OK, the target gets the edited description, summed counts, a
 * status and an export time. A background thread then sends the target and the remaining batches
 * to the delivery manager and notifies the process listener.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.SortBatch;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Cursor;
import java.awt.Frame;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SortBatchControlMergeForm extends ABSSelectionDialog {
	ABSResourceBundle res;
	protected JLabel lblBatch;

	protected JABSRedisplayField txtBatch;
	protected JLabel lblDate;
	protected JABSRedisplayField txtDate;
	protected JABSRedisplayDate txtRedisplayDate;
	
	JABSRedisplayField txtQty;
	
	protected JLabel lblDescription;
	protected JLabel lblQty;
	
	private JGenerationProgress progressDlg;
	private JGenerationProgress progressDlg1;
	private JGenerationProgress progressDlg5;
	private static JGenerationProgress progressDlg2;
	private static JGenerationProgress progressDlg3;
	private static JGenerationProgress progressDlg4;

	private ABSProcessListener processListener;
	/**
	 * Holds the caller's selected batches. After fillBatchInformation it holds only the batches to
	 * merge into currentsortbatch, because the first one is removed from this same list.
	 */
	private ArrayList sortbatches;

	private JDialog thisDialog;
	private boolean printed = false;
	private JABSStringTextField txtDescription;
	private JABSCheckBox cbShareBufferRail;
	private JABSCheckBox cbBypassSort;
	
	private SortBatch currentsortbatch;
	private boolean alternatesorting;
	
	
	private Date firstSelectedDate;
	Frame parentFrame;
	/**
	 * True when the plant's SORTINGSYSTEM module value is DVT. Only then do the shared buffer rail
	 * and bypass checkboxes exist.
	 */
	private boolean useDVT;
	private JABSTablePanel tablePanel;

	public SortBatchControlMergeForm(Frame f) throws Exception {
		// Passing null batches makes fillBatchInformation return early, so the fields stay empty.
		this(f, null, null, null);
		parentFrame = f;
	}

	public SortBatchControlMergeForm(Frame f, ArrayList sortbatches,
			ABSProcessListener processListener, Date firstSelectedDate) throws Exception {
		super(f, false);
		this.sortbatches = sortbatches;
		this.processListener = processListener;
		this.firstSelectedDate = firstSelectedDate;
		// res and the fields used by fillBatchInformation are set in initializeMainPanel, so this
		// relies on that method having run during the super constructor.
		setTitle(res.getString("titleMerge"));
		fillBatchInformation();
		thisDialog = this;
		parentFrame = f;
		// When the listener is a table panel, it is told that the dialog closed, both on cancel
		// and after OK.
		if (processListener instanceof JABSTablePanel) 
			tablePanel = (JABSTablePanel)processListener;
	}

	public void actionCancel() {
		super.actionCancel();
		if (tablePanel != null) 
			tablePanel.dialogClosed();
	}
	
	
	/*
	 * Shows the first selected batch and the summed garment quantity of all selected batches.
	 */
	public void fillBatchInformation() {
		if (sortbatches == null) {
			return;
		}
		// Expects at least one batch. Removing the first batch from the caller's list leaves only
		// the batches to merge. With counts of 10, 5 and 7, the first batch is shown and the
		// quantity field reads 22.
		SortBatch sb = (SortBatch) sortbatches.get(0);
		currentsortbatch = sb;
		sortbatches.remove(sb);
		txtBatch.setText(String.valueOf(sb.getBatchNumber()));
		// A date chosen by the caller overrides the batch's own date in the text field. The
		// redisplay date, however, shows the batch's own date.
		Date date = (firstSelectedDate != null)?firstSelectedDate:sb.getBatchDate();
		if (date != null) {
			txtDate.setText(DateFormat.getDateInstance().format(date));
			txtRedisplayDate.setDate(sb.getBatchDate());
		} else {
			txtDate.setText("");
			txtRedisplayDate.setDate(null);
		}
		txtDescription.setText(sb.getDescription());
		// The checkboxes are created only when useDVT is true, so they must not be touched
		// otherwise.
		if (useDVT) {
			cbShareBufferRail.setSelected(sb.isSharedBufferRail());
			cbBypassSort.setSelected(sb.isByPasssorting());
		}
		long qty = sb.getNumberOfGarments();
		for (Iterator it = sortbatches.iterator(); it.hasNext();) {
			SortBatch sortbatch = (SortBatch) it.next();
			qty += sortbatch.getNumberOfGarments();
		}
		txtQty.setText(String.valueOf(qty));
	}

	/**
	 * 
	 * @throws Exception
	 */
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("SortBatchControl_Res");
		useDVT = false;
		try {
			// If reading the module fails, useDVT stays false and the dialog uses the layout
			// without checkboxes.
			useDVT = ProxyAppServer.getInstance().getModuleValue(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"SORTINGSYSTEM").equals("DVT");
		}catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		alternatesorting = false;
		try {
			alternatesorting = ProxyAppServer.getInstance()
			.getBooleanSettingValue("ALTERNATESORTING");
		} catch (Exception ex) {
			alternatesorting = false;
			ExceptionHandler.handle(ex);
		}
		
		lblDate = new JLabel();
		lblDate.setText(res.getString("colDate"));
		txtDate = new JABSRedisplayField();
		txtDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblDate.setLabelFor(txtDate);
		txtRedisplayDate = new JABSRedisplayDate(0);
		
		lblBatch = new JLabel();
		lblBatch.setText(res.getString("lblBatchNo"));
		txtBatch = new JABSRedisplayField();
		txtBatch.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblBatch.setLabelFor(txtBatch);
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("colDescription"));
		txtDescription = new JABSStringTextField();
		txtDescription.setNotNull(true);
		txtDescription.setNoOfChars(30);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		lblDescription.setLabelFor(txtDescription);
		if (useDVT) {
			cbShareBufferRail = new JABSCheckBox();
			cbShareBufferRail.setText(res.getString("cbShareBufferRail"));
			cbBypassSort = new JABSCheckBox();
			cbBypassSort.setText(res.getString("cbByPassSort"));
		}

		lblQty = new JLabel();
		lblQty.setText(res.getString("lblGarmentsExpected"));
		txtQty = new JABSRedisplayField();
		txtQty.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblQty.setLabelFor(txtQty);

		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblDate, 1, 1);
		mainPanel.addComponent(txtDate, 1, 2);
		mainPanel.addComponent(txtRedisplayDate, 1, 3);
		mainPanel.addComponent(lblBatch, 2, 1);
		mainPanel.addComponent(txtBatch, 2, 2);
		mainPanel.addComponent(lblDescription, 3, 1);
		mainPanel.addFilledComponent(txtDescription, 3, 2, 2, 1, 2);
		if (useDVT) {
			mainPanel.addComponent(cbShareBufferRail, 4, 2);
			mainPanel.addComponent(cbBypassSort, 5, 2);
		}
		mainPanel.addComponent(lblQty, 6, 1);
		mainPanel.addComponent(txtQty, 6, 2);
	}

	/*
	 * Merges the remaining selected batches into the first one and starts the export.
	 */
	public boolean actionOk() {
		try {
			currentsortbatch.setDescription(txtDescription.getText());
			// Without DVT, both flags are forced to false because the checkboxes do not exist.
			if (useDVT) {
				currentsortbatch.setByPasssorting(cbBypassSort.isSelected());
				currentsortbatch.setSharedBufferRail(cbShareBufferRail.isSelected());
			} else {
				currentsortbatch.setByPasssorting(false);
				currentsortbatch.setSharedBufferRail(false);
			}
			
			Iterator it = sortbatches.iterator();
			// Each of the three counters becomes the target's own value plus the same counter from
			// every remaining batch. For example, totals of 10, 5 and 7 give 22.
			long numberofGarmTotal = currentsortbatch.getNumberOfGarmentsTotal();
			long numberofGarmInScan = currentsortbatch.getNumberOfGarmentsInscan();
			long numberofGarmNoInscan = currentsortbatch.getNumberOfGarmentsNoInscan();
			while (it.hasNext()) {
				SortBatch sortbatch = (SortBatch) it.next();
				numberofGarmTotal += sortbatch.getNumberOfGarmentsTotal();
				numberofGarmInScan += sortbatch.getNumberOfGarmentsInscan();
				numberofGarmNoInscan += sortbatch.getNumberOfGarmentsNoInscan();
			}
			currentsortbatch.setNumberOfGarmentsInscan(numberofGarmInScan);
			currentsortbatch.setNumberOfGarmentsNoInscan(numberofGarmNoInscan);
			currentsortbatch.setNumberOfGarmentsTotal(numberofGarmTotal);
			currentsortbatch.setStatus(1);
			currentsortbatch.setExportTime(new Timestamp(System
					.currentTimeMillis()));
			// The merged batch takes the caller's first selected date when one was given.
			// Otherwise it keeps its own date.
			if (firstSelectedDate != null) 
				currentsortbatch.setBatchDate(new java.sql.Date(firstSelectedDate.getTime()));
			// The export runs on a separate thread, so actionOk returns true and the dialog can
			// close before the export finishes. Only errors raised while preparing the target
			// batch make it return false.
			new MyThread(sortbatches, currentsortbatch, this.processListener).start();
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
			return false;
		}
		if (tablePanel != null)
			tablePanel.dialogClosed();
		return true;
	}

	private void doGenerate() throws Exception {
	}

	private class MyThread extends Thread {
		private ArrayList batches;
		/**
		 * Only the batch list is stored. run reads currentsortbatch, alternatesorting,
		 * processListener and parentFrame from the enclosing dialog.
		 */
		MyThread(ArrayList sortbatches, SortBatch currentsortbatch, ABSProcessListener processListener) throws RemoteException {
			super();
			batches = sortbatches;
		}

		public void run() {
			try {
				ABSResourceBundle.getBundle("SortBatchControl_Res");
				// Shows a wait cursor on the parent frame for the length of the server call.
				if (parentFrame != null) {
					parentFrame.setCursor(Cursor
							.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}
				ProxyAppServer.getInstance().getDeliveryMgr()
						.exportSortBatches(batches, currentsortbatch, alternatesorting);
			} catch (Exception e) {
				ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
			} finally {
				// Runs even when the export failed. The cursor is restored, the finished message
				// is shown after any error dialog, and the listener is notified in both cases.
				if (parentFrame != null) {
					parentFrame.setCursor(Cursor.getDefaultCursor());
				}
				JOptionPane
						.showMessageDialog(
								MainFrame.getInstance(), res
										.getString("msgExportfinished"), "",
								JOptionPane.INFORMATION_MESSAGE);
				processListener.processFinished();
			}
		}
	}
}
