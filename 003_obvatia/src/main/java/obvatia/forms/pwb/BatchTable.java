/*
 * Shows the production batches of one year and week for the current business unit in a table,
 * filtered by year and week spinners and a two-option radio group in a header panel, and reloads
 * it after saves, when background processes finish and, if configured, on a timer. Each selection
 * change runs refreshbuttons, which enables each toolbar action from a predicate over the selected
 * Batch rows; most of these predicates test for status 4. Toolbar actions open dialogs or start
 * worker threads that print a sort list, close batches, generate resident delivery notes, or
 * generate and reprint direct invoices. The worker threads report through a progress dialog and
 * call back into this panel as an ABSProcessListener, whose processFinished reloads the table. The
 * populateTable flag must stay false while the header fields are seeded, so their change listeners
 * do not query the server before setup is complete.
 */
package obvatia.forms.pwb;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.pwb.Batch;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.billing.PrintInvoiceReportNew;
import obvatia.forms.delivery.PrintDeliveryNoteReport;
import obvatia.models.pwb.BatchTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BatchTable extends JABSTablePanel implements ABSProcessListener, ListSelectionListener {

	transient ABSResourceBundle res = ABSResourceBundle.getBundle("Batch_Res");
	transient ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
	JLabel lblYear, lblWeek, lblBatches;
	JABSSpinField spYear, spWeek;
	ABSRBBtnGroup btnGroupBatches;
	JABSButton btnCloseBatch;
	JABSButton btnPrintSortList;
	JABSButton btnDirectInvoice;
	/**
	 * Minutes between automatic reloads, read from the BATCHREFRESHRATE setting; zero or less
	 * means no timer is created.
	 */
	int settingBatchRefreshRate;
	/**
	 * Null unless the refresh rate is positive; it is stopped in actionClose and released in
	 * actionDestroy.
	 */
	Timer timer;
	transient ActionListener timerActionListener;
	CloseBatchDialog closeBatchDialog;
	RecalculatePricesDialog recalculatePricesDialog;
	DirectInvoicesDialog directInvoicesDialog;
	/**
	 * Read in initTableColumnModel; a nonzero value adds model column 23 to the view.
	 */
	int settingBatchcodeUsage;
	/**
	 * Gate for populate: it is false while createHeaderPanel seeds the spinners and radio group,
	 * whose listeners would otherwise each start a query.
	 */
	boolean populateTable;
	/**
	 * Set only as a side effect of areAllInvoicedOrNotInvoiced: true when the selected batches
	 * already carry a direct-invoice timestamp, which switches the direct-invoice button text, the
	 * dialog title and the thread into reprint mode.
	 */
	boolean reprint;
	String formName;
	
    /**
     * Set by the RESIDENTDELNOTE module check while the toolbar buttons are built; btnGenerateRDN
     * exists only when this is true, so that button may be null.
     */
    boolean hasRESIDENTDELNOTE;
	JABSButton btnGenerateRDN;

	public BatchTable(Frame f) {
		super(true, 103);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setTitle(res.getString("title_txt"));
		// The panel listens to its own selection, so every click re-evaluates which actions are
		// allowed.
		table.getSelectionModel().addListSelectionListener(this);
		// Read once at construction, so a changed setting only takes effect in a new panel.
		settingBatchRefreshRate = ProxyAppServer.getInstance().getIntegerSettingValue("BATCHREFRESHRATE");
		formName = getFormName();
		timerActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				populate();
			}
		};
		if (settingBatchRefreshRate > 0) {
			// Converts minutes to milliseconds for the Swing timer, e.g. a setting of 5 gives
			// 300000 ms; each tick calls populate.
			timer = new Timer(settingBatchRefreshRate * 60000, timerActionListener);
			timer.start();
		}
	}

	protected void configureTable() {
		// Model column 31 shows delivery dates through a renderer that blanks or replaces the
		// value depending on how many distinct delivery dates the batch has.
		table.setCellRenderer(31, new MyDeliveryDateCellRenderer());
	}

	
	 public void valueChanged(ListSelectionEvent e) {
	 refreshbuttons();
	 }
	
	protected void refreshToolbar() {
		// Runs after the base class sets its toolbar state, so the selection rules below decide
		// the final enabled state of each button.
		super.refreshToolbar();
		refreshbuttons();
		btnDelete.setEnabled(areRowsSelectedForDelete());
		if (btnCloseBatch != null)
			btnCloseBatch.setEnabled(areRowsSelectedForCloseBatch());
		if (btnPrintSortList != null)
			btnPrintSortList.setEnabled(areRowsSelectedForPrintingSortList());
		if (btnDirectInvoice != null) {
			// Because of the short-circuit, areAllProcessed, and with it the reprint flag, is only
			// re-evaluated when at least one row is selected.
			btnDirectInvoice.setEnabled(table.getSelectedRowCount() > 0 && areAllProcessed(getSelectedBatches()));
			btnDirectInvoice
					.setText((reprint) ? res.getString("titleReprintDirectInvoices") : res.getString("titleDirectInvoices"));
			btnDirectInvoice.setToolTipText((reprint) ? res.getString("titleReprintDirectInvoices") : res
					.getString("titleDirectInvoices"));
			if (ABSSettings.isShowToolbarText())
				btnDirectInvoice.setABSText();
		}
		if (btnGenerateRDN != null)
			btnGenerateRDN.setEnabled(areRowsSelectedForGenerateRDN());
	}

	protected void refreshbuttons() {
		// Covers calls that arrive before the field initializer has assigned the bundle.
		if (resButtons == null)
			resButtons = ABSResourceBundle.getBundle("Buttons_Res");
		// Without a single modifiable row, btnModify becomes a View button;
		// openDialogFromExistingRow compares its text with the btnView string to choose the dialog
		// mode, so both must use the same key.
		if (!areRowsSelectedForModify()) {
			btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
			btnModify.setText(resButtons.getString("btnView"));
			btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
			if (ABSSettings.isShowToolbarText())
				btnModify.setABSText();
		} else {
			btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
			btnModify.setText(resButtons.getString("btnModify"));
			btnModify.setToolTipText(resButtons.getString("btnModify_ToolTipText"));
			if (ABSSettings.isShowToolbarText())
				btnModify.setABSText();
		}
		btnDelete.setEnabled(areRowsSelectedForDelete());
		if (btnCloseBatch != null)
			btnCloseBatch.setEnabled(areRowsSelectedForCloseBatch());
		if (btnPrintSortList != null)
			btnPrintSortList.setEnabled(areRowsSelectedForPrintingSortList());
		if (btnDirectInvoice != null) {
			btnDirectInvoice.setEnabled(table.getSelectedRowCount() > 0 && areAllProcessed(getSelectedBatches()));
			btnDirectInvoice
					.setText((reprint) ? res.getString("titleReprintDirectInvoices") : res.getString("titleDirectInvoices"));
			btnDirectInvoice.setToolTipText((reprint) ? res.getString("titleReprintDirectInvoices") : res
					.getString("titleDirectInvoices"));
			if (ABSSettings.isShowToolbarText())
				btnDirectInvoice.setABSText();
		}
		if (btnGenerateRDN != null)
			btnGenerateRDN.setEnabled(areRowsSelectedForGenerateRDN());
	}

	/**
	 * Returns true only for exactly one selected row whose batch does not have status 4, or whose
	 * row holds no Batch; access level 1 always gives false. It also enables btnModify for one row
	 * and disables it for several, leaving it unchanged when nothing is selected or access level
	 * is 1.
	 */
	public boolean areRowsSelectedForModify() {
		if (getAccessLevel() == 1)
			return false;

		int[] selected = table.getSelectedRows();
		if (selected.length == 0)
			return false;
		if (selected.length > 1) {
			// batches, not modifiable or viewable individually
			btnModify.setEnabled(false);
			return false;
		}
		btnModify.setEnabled(true);

		// With one row selected this loop runs once, and its batch decides the result.
		for (int i = 0; i < selected.length; i++) {
			Batch batch = (Batch) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			if (batch == null)
				continue;
			if (batch.getStatus() == 4)
				return false;
			else
				return true;
		}
		return true;
	}

	/**
	 * Allowed only when no selected batch has status 4 or any delivery note; rows without a Batch
	 * are skipped, so a selection made only of such rows returns true.
	 */
	public boolean areRowsSelectedForDelete() {
		if (getAccessLevel() == 1)
			return false;

		int[] selected = table.getSelectedRows();
		if (selected.length == 0)
			return false;

		for (int i = 0; i < selected.length; i++) {
			Batch batch = (Batch) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			if (batch == null)
				continue;
			if (batch.getStatus() == 4 || batch.getCountDelNote() > 0)
				return false;
		}
		return true;
	}

	/**
	 * Allowed when none of the selected batches has status 4; rows without a Batch are skipped.
	 */
	public boolean areRowsSelectedForCloseBatch() {
		if (getAccessLevel() == 1)
			return false;

		int[] selected = table.getSelectedRows();
		if (selected.length == 0)
			return false;

		for (int i = 0; i < selected.length; i++) {
			Batch batch = (Batch) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			if (batch == null)
				continue;
			if (batch.getStatus() == 4)
				return false;
		}
		return true;
	}

	/**
	 * The reverse of the close rule: every selected batch that exists must have status 4.
	 */
	public boolean areRowsSelectedForRecalculatePrices() {
		if (getAccessLevel() == 1)
			return false;

		int[] selected = table.getSelectedRows();
		if (selected.length == 0)
			return false;

		for (int i = 0; i < selected.length; i++) {
			Batch batch = (Batch) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			if (batch == null)
				continue;
			if (!(batch.getStatus() == 4))
				return false;
		}
		return true;
	}

	/**
	 * Same status rule as recalculation but with no access-level check, so access level 1 does not
	 * block printing the sort list.
	 */
	public boolean areRowsSelectedForPrintingSortList() {
		int[] selected = table.getSelectedRows();
		if (selected.length == 0)
			return false;

		for (int i = 0; i < selected.length; i++) {
			Batch batch = (Batch) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			if (batch == null)
				continue;
			if (!(batch.getStatus() == 4))
				return false;
		}
		return true;
	}

	/**
	 * Requires exactly one selected row whose batch has status 4, an RDN status other than 3 and
	 * an origin other than 6.
	 */
	public boolean areRowsSelectedForGenerateRDN() {
		if (getAccessLevel() == 1)
			return false;

		int[] selected = table.getSelectedRows();
		if (selected.length == 0 || selected.length > 1)
			return false;

		Batch batch = (Batch) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[0]));
		if (batch != null && batch.getStatus() == 4 && batch.getRdnStatus() != 3 && batch.getOrigin() != 6)
			return true;

		return false;
	}

	/* override these */
	public Collection getCollection(SelectionCriteria conditions) throws java.lang.Exception {
		// Loads every Batch matching the criteria built in populate through the PWB manager.
		return ProxyAppServer.getInstance().getPWBMgr().genericGetAll(conditions, Batch.class);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getPWBMgr().genericDelete(id, Batch.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new BatchDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new BatchTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// Columns are added in display order; each TableColumn maps a model column index to a
		// preferred width, e.g. model column 0 at 83 pixels comes first and model column 31 last.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 83));
		settingBatchcodeUsage = 0;
		try {
			// If the setting cannot be read, the error is reported and the value stays 0, so
			// column 23 is left out.
			settingBatchcodeUsage = ProxyAppServer.getInstance().getIntegerSettingValue("BATCHCODEUSAGE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		if (settingBatchcodeUsage != 0)
			tcm.addColumn(new TableColumn(23, 75));
		tcm.addColumn(new TableColumn(1, 123));
		tcm.addColumn(new TableColumn(2, 111));
		tcm.addColumn(new TableColumn(13, 91));
		tcm.addColumn(new TableColumn(3, 91));
		tcm.addColumn(new TableColumn(14, 91));
		tcm.addColumn(new TableColumn(15, 91));
		tcm.addColumn(new TableColumn(31, 91));
		return tcm;
	}

	private class BatchesRBBtnGroup extends ABSRBBtnGroupModel {
		BatchesRBBtnGroup() {
			// optionValues[i++] = i stores value 1 at index 0 and value 2 at index 1, since the
			// index is taken before the increment and the right side after it; so the options
			// carry values 1 and 2, matching getRBButton(1) and getRBButton(2) and the check for 1
			// in populate.
			optionValues = new int[2];
			optionText = new String[2];
			int i = 0;
			while (i < optionValues.length)
				optionValues[i++] = i;
			optionText[0] = BatchTable.this.res.getString("rbProduction_txt");
			optionText[1] = BatchTable.this.res.getString("rbAll_txt");
		}
	}

	protected void createHeaderPanel() {
		res = ABSResourceBundle.getBundle("Batch_Res");
		lblYear = new JLabel(res.getString("lblYear_txt"));
		lblWeek = new JLabel(res.getString("lblWeek_txt"));
		lblBatches = new JLabel(res.getString("lblBatches_txt"));
		spYear = new JABSSpinField();
		spYear.setMinMaxValues(1950, 2099);
		lblYear.setLabelFor(spYear);
		spYear.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		spYear.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				// Resets the week bounds to the week count of the newly chosen year before
				// reloading.
				spWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(spYear.getIntValue()));
				populate();
			}
		});
		spWeek = new JABSSpinField();
		lblWeek.setLabelFor(spWeek);
		spWeek.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		spWeek.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				populate();
			}
		});
		btnGroupBatches = new BatchesRBBtnGroup().createABSRBBtnGroup();
		btnGroupBatches.addPropertyChangeListener(new MyChangeListener());
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 3));
		headerPanel.add(lblYear);
		headerPanel.add(spYear);
		headerPanel.add(lblWeek);
		headerPanel.add(spWeek);
		headerPanel.add(new JSeparator(SwingConstants.VERTICAL));
		headerPanel.add(lblBatches);
		headerPanel.add(btnGroupBatches.getRBButton(1));
		headerPanel.add(btnGroupBatches.getRBButton(2));
		Date date = new Date();
		// Seeds year, week and radio value 1 with populateTable off, so the listeners fire without
		// reloading; a single explicit populate follows once sorting is set.
		populateTable = false;
		spYear.setIntValue(ABSUtil.getYearNumber(date));
		spWeek.setIntValue(ABSUtil.getWeekNumber(date));
		btnGroupBatches.setSelectedValue(1);
		populateTable = true;

		// Sort criteria on model column 0 are set before the first load.
		table.updateSortCriterias(0, true);
		table.sort();

		populate();
	}

	protected ArrayList getButtonsToolBarSpecial() {
		// the grid's buttons are made while the grid is built, before the field initializers run
		res = ABSResourceBundle.getBundle("Batch_Res");
		ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();

		btnPrintSortList = new JABSButton(true);
		btnPrintSortList.setText(res.getString("btnPrintSortList_txt"));
		btnPrintSortList.setToolTipText(res.getString("btnPrintSortList_txt"));
		btnPrintSortList.setTABTraverseable(false);
		btnPrintSortList.setEnabled(true);
		btnPrintSortList.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printreport.gif"));
		btnPrintSortList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionPrintSortList();
			}
	
		});
		listToolBar.add(btnPrintSortList);

		btnCloseBatch = new JABSButton(true);
		btnCloseBatch.setText(res.getString("btnCloseBatch_txt"));
		btnCloseBatch.setToolTipText(res.getString("btnCloseBatch_txt"));
		btnCloseBatch.setTABTraverseable(false);
		btnCloseBatch.setEnabled(true);
		btnCloseBatch.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
		btnCloseBatch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCloseBatch();
			}
		});
		listToolBar.add(btnCloseBatch);
		
		// A failed module check is reported and leaves the flag false.
		boolean hasFakt = false;
		try {
			hasFakt = ProxyAppServer.getInstance().hasModule(
			ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FAKT");	
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		try {
		    // A failed check leaves hasRESIDENTDELNOTE false, so the RDN button is not created.
		    hasRESIDENTDELNOTE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), 
		    		"RESIDENTDELNOTE");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		if (hasRESIDENTDELNOTE) {
			btnGenerateRDN = new JABSButton(true);
			btnGenerateRDN.setText(res.getString("titleGenerateRDN"));
			btnGenerateRDN.setToolTipText(res.getString("titleGenerateRDN"));
			btnGenerateRDN.setTABTraverseable(false);
			btnGenerateRDN.setEnabled(true);
			btnGenerateRDN.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
			btnGenerateRDN.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionGenerateRDN();
				}
			});
			listToolBar.add(btnGenerateRDN);
		}
		
		btnDirectInvoice = new JABSButton(true);
		btnDirectInvoice.setText(res.getString("titleDirectInvoices"));
		btnDirectInvoice.setToolTipText(res.getString("titleDirectInvoices"));
		btnDirectInvoice.setTABTraverseable(false);
		// Starts disabled because it needs a selection of batches that all have status 4;
		// refreshbuttons enables it.
		btnDirectInvoice.setEnabled(false);
		btnDirectInvoice.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
		btnDirectInvoice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionDirectInvoices();
			}
		});
		listToolBar.add(btnDirectInvoice);

		return listToolBar;
	}

	public void actionView() {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			int mode = 3;
			// Opens with mode 3, the same mode openDialogFromExistingRow forces when btnModify
			// reads View, and then sets the dialog's access level to 1.
			openDialogFromExistingRow(mode);
			dataEntryDialog.setAccessLevel(1);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	protected void openDialogFromExistingRow(int mode) throws Exception {
		// Creates the dialog on first use; whenever btnModify shows the View text, the requested
		// mode is replaced by 3.
		if (dataEntryDialog == null)
			dataEntryDialog = createDataEntryDialog();
		if (btnModify.getText().equals(resButtons.getString("btnView"))) {
			mode = 3;
		}
		super.openDialogFromExistingRow(mode);
	}

	/* data entry dialog ---------------------------------- */
	private class BatchDialog extends JDataEntryDialog {
		public BatchDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(BatchTable.this.res.getString("title_txt"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JBatch();
		}

		/**
		 * Forwards to the JBatch presentation object; the panel starts this timer when the dialog
		 * opens and stops it when the dialog closes.
		 */
		public void startTimer() {
			((JBatch) absPresentationObject).startTimer();
		}

		public void stopTimer() {
			((JBatch) absPresentationObject).stopTimer();
		}

		public void actionAfterSave() {
			super.actionAfterSave();
			// Reloads the table so the saved batch shows its current values.
			BatchTable.this.populate();
		}

		public void refreshT() {
			// Reloads only when JBatch reports a changed delivery date, so closing without such a
			// change does not query the server.
			if (((JBatch) absPresentationObject).isDelDateChanged())
				BatchTable.this.populate();
		}
	}

	public void dialogOpened() {
		super.dialogOpened();
		if (dataEntryDialog != null)
			((BatchDialog) dataEntryDialog).startTimer();
	}

	public void dialogClosed() {
		super.dialogClosed();
		// Stops the dialog's timer before the possible reload.
		if (dataEntryDialog != null) {
			((BatchDialog) dataEntryDialog).stopTimer();
			((BatchDialog) dataEntryDialog).refreshT();
		}
	}

	public void processFinished() {
		// Called when a worker process reports completion, e.g. by the progress dialogs that
		// register this panel; reloading shows the new batch states.
		populate();
	}
	
	public void processStarted()
	{
		
	}


	private class MyChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			populate();
		}
	}

	/**
	 * Builds criteria for the shown year, week and current business unit, and adds a status
	 * condition against 4 only when radio value 1 is chosen; value 2 shows batches of every
	 * status. Buttons are refreshed afterwards because the rows behind the selection may have
	 * changed.
	 */
	public void populate() {
		if (!populateTable)
			return;
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("year", 1, Integer.valueOf(spYear.getIntValue()),
				9);
		sc.addCondition("week", 1, Integer.valueOf(spWeek.getIntValue()),
				9);
		sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()),
				9);
		if (btnGroupBatches.getSelectedValue() == 1) {
			sc.addCondition("status", 2, Integer.valueOf(4),
					9);
		}
		populate(sc);
		refreshbuttons();
	}

	public boolean actionClose() {
		// Stops the timer so it no longer reloads a closing panel.
		if (timer != null)
			timer.stop();
		return super.actionClose();
	}

	public boolean actionDestroy(boolean poolJPO) {
		// Child dialogs are disposed first; the timer is only released when the base class agrees
		// to destroy, otherwise the panel keeps refreshing.
		if (closeBatchDialog != null)
			closeBatchDialog.dispose();
		if (recalculatePricesDialog != null)
			recalculatePricesDialog.dispose();
		if (directInvoicesDialog != null)
			directInvoicesDialog.dispose();
		if (super.actionDestroy(poolJPO)) {
			if (timer != null) {
				timer.stop();
				timer.removeActionListener(timerActionListener);
			}
			timer = null;
			return true;
		}
		return false;
	}

	public int getYear() {
		return spYear.getIntValue();
	}

	public int getWeek() {
		return spWeek.getIntValue();
	}

	public void actionCloseBatch() {
		// Disposing the previous instance keeps a single close-batch dialog; the new one receives
		// this panel as listener together with the shown year, week and the selected batches.
		if (closeBatchDialog != null)
			closeBatchDialog.dispose();
		ArrayList batches = getSelectedBatches();
		closeBatchDialog = new CloseBatchDialog(getParentFrame(), this, getYear(), getWeek(), batches);
		closeBatchDialog.setVisible(true);
	}

	public void actionRecalculatePrices() {
		if (recalculatePricesDialog != null)
			recalculatePricesDialog.dispose();
		ArrayList batches = getSelectedBatches();
		// Same single-instance handling as for the close-batch dialog.
		recalculatePricesDialog = new RecalculatePricesDialog(getParentFrame(), this, getYear(), getWeek(), batches);
		recalculatePricesDialog.setVisible(true);
	}

	public void actionDirectInvoices() {
		if (directInvoicesDialog != null)
			directInvoicesDialog.dispose();
		ArrayList batches = getSelectedBatches();
		// The dialog reads the reprint flag that was computed while this button was being enabled.
		directInvoicesDialog = new DirectInvoicesDialog(getParentFrame(), this, batches);
		directInvoicesDialog.setVisible(true);
	}
	
	
	
	public void printClientDeliveryNotes(ArrayList notes)
	{
		// Returns without printing for null or empty input; print failures go to ExceptionHandler
		// and are not rethrown.
		if(notes==null||notes.size()==0)
			return;
		try
		{
			PrintClientDeliveryNoteReport reportPrinter= new PrintClientDeliveryNoteReport(1);
			reportPrinter.printClientDeliveryNoteWithoutThread(notes,getParentFrame());
			
		}
		catch(Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
	}

	/**
	 * True when every batch has status 4 and the batches agree on whether they carry a
	 * direct-invoice timestamp. A status mismatch returns false before reprint is touched; an
	 * empty list gives true with reprint false.
	 */
	private boolean areAllProcessed(ArrayList allBatches) {
		java.util.Iterator it = allBatches.iterator();

		while (it.hasNext()) {
			Batch batch = (Batch) it.next();
			if (batch.getStatus() != 4)
				return false;
		}

		return areAllInvoicedOrNotInvoiced(allBatches);
	}

	private boolean areAllInvoicedOrNotInvoiced(ArrayList allBatches) {
		java.util.Iterator it = allBatches.iterator();
		// The first batch's timestamp is the reference, e.g. timestamps [set, null] return false,
		// [set, set] return true with reprint true, and [null, null] return true with reprint
		// false.
		Date prevDirectInvoiceTimestamp = null;
		if (it.hasNext()) {
			Batch batch = (Batch) it.next();
			prevDirectInvoiceTimestamp = batch.getDirectInvoiceTimestamp();
		}
		while (it.hasNext()) {
			Batch batch = (Batch) it.next();
			if ((batch.getDirectInvoiceTimestamp() != null && prevDirectInvoiceTimestamp == null)
					|| (batch.getDirectInvoiceTimestamp() == null && prevDirectInvoiceTimestamp != null))
				return false;
		}
		if (prevDirectInvoiceTimestamp != null)
			reprint = true;
		else
			reprint = false;

		return true;
	}

	/**
	 * Maps each selected view row to its model row and skips rows without a Batch, so the list can
	 * be shorter than the selection.
	 */
	private ArrayList getSelectedBatches() {
		int[] selected = table.getSelectedRows();
		ArrayList<Batch> batches = new ArrayList<Batch>();
		for (int i = 0; i < selected.length; i++) {
			Batch batch = (Batch) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
			if (batch != null) {
				batches.add(batch);
			}
		}
		return batches;
	}

	private Batch getSelectedBatch() {
		// Uses the first selected row; actionGenerateRDN is reached from a button that is only
		// enabled for a single selection.
		int selected = table.getSelectedRow();
		Batch batch = (Batch) tableModel.getObjectAt(table.convertViewRowToModelRow(selected));
		return batch;
	}

	public void actionPrintSortList() {
		final ArrayList batches = getSelectedBatches();
		// No thread is started when nothing is selected.
		if (batches == null || batches.size() == 0)
			return;
		try {
			new MyPrintSortListThread(batches).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	public void actionGenerateRDN() {
		final Batch batch = getSelectedBatch();
		if (batch == null)
			return;
		
		try {
			// The thread's constructor already opens the progress dialog on this thread, before
			// start is called.
			new GenerateRDNThread(this, batch).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	private class MyPrintSortListThread extends Thread {
		ArrayList batches;

		MyPrintSortListThread(ArrayList batches) throws java.rmi.RemoteException {
			super();
			// A daemon thread, so a running print does not keep the JVM alive.
			setDaemon(true);
			this.batches = batches;
		}

		public void run() {
			try {
				// Falls back to 1 when the setting cannot be read, whereas the column setup falls
				// back to 0.
				int batchUsage = 1;
				try {
					batchUsage = ProxyAppServer.getInstance().getIntegerSettingValue("BATCHCODEUSAGE");
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				Language language = null;
				// The report uses the user's language when it translates descriptions, otherwise
				// the plant's language; either is then reloaded from the customer manager, and if
				// that fails the instance already held is used.
				if (ABSSettings.getCurrentLanguage().isTranslateDescription())
					language = ABSSettings.getCurrentLanguage();
				else
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				try {
					language = (Language) ProxyAppServer.getInstance().getCustomerMgr()
							.genericLoad(language.getID(), Language.class);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				String languageCode = language.getCode();
				String reportName = "BatchSortList.rpt";
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_BATCHCODEUSAGE}", String.valueOf(batchUsage));
				ReportParam rp = null;
				// Each selected batch becomes one ReportParam with its ID and the language code;
				// the server stores the list and returns a run ID, which is passed to the report
				// as PARAM_REPORT_RUN_ID.
				ArrayList params = new ArrayList();
				Batch b = null;
				Iterator it = batches.iterator();
				while (it.hasNext()) {
					b = (Batch) it.next();
					rp = new ReportParam(b.getID());
					rp.setStringValue(languageCode);
					params.add(rp);
				}
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(params);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				// Printing is routed through the configured workstation settings under the Batch
				// context.
				PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, "Batch", true, 0,
						ABSSettings.getWorkstationSettings());
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	private class DirectInvoicesDialog extends ABSSelectionDialog {
		/**
		 * Shadows the outer bundle and is assigned in initializeMainPanel.
		 */
		private ABSResourceBundle res;
		private JLabel lblInvoiceDate;
		private JABSDateField dfInvoiceDate;
		private ArrayList batches;
		private ABSProcessListener processListener;

		public DirectInvoicesDialog(Frame f, final ABSProcessListener processListener, final ArrayList batches) {
			super(f);
			this.batches = batches;
			this.processListener = processListener;
			// Title and date-field state come from the outer reprint flag as last computed by
			// areAllProcessed.
			if (reprint)
				setTitle(res.getString("titleReprintDirectInvoices"));
			else
				setTitle(res.getString("titlePrintDirectInvoices"));
			init();
			pack();
		}

		private void init() {
			// The invoice date is only used when generating, so it is disabled in reprint mode.
			dfInvoiceDate.setEnabled(!reprint);
		}

		public void initializeMainPanel() throws Exception {
			res = ABSResourceBundle.getBundle("Batch_Res");
			dfInvoiceDate = new JABSDateField();
			lblInvoiceDate = new JLabel();
			lblInvoiceDate.setText(res.getString("lblInvoiceDate"));
			mainPanel = new ABSGridBagPanel();
			mainPanel.addComponent(lblInvoiceDate, 1, 1);
			mainPanel.addComponent(dfInvoiceDate, 1, 2, 1, 1);
		}

		public boolean actionOk() {
			try {
				// reprint here is the outer flag at the moment OK is pressed; a missing date field
				// passes a null date. If the thread cannot be created, the error is shown and
				// false is returned.
				new DirectInvoicesThread(processListener, batches, reprint, (dfInvoiceDate != null) ? dfInvoiceDate
						.getSQLDate() : null, formName).start();
			} catch (Exception e) {
				ExceptionHandler.handleWithDialog(e, res.getString("Error1"));
				return false;
			}
			return true;
		}

		private class DirectInvoicesThread extends Thread implements ABSProcessListener {
			private ABSResourceBundle res = ABSResourceBundle.getBundle("Batch_Res");
			private JGenerationProgress progressDlg = new JGenerationProgress(res.getString("Generate_Invoices"), false, true, true);
			private ArrayList batches;
			private boolean reprint;
			private java.sql.Date invoiceDate;
			private String formName;
			private ArrayList generatedInvoices;
			ABSProcessListener processListener;

			DirectInvoicesThread(final ABSProcessListener processListener, ArrayList batches, boolean reprint, java.sql.Date invoiceDate,
					String formName) throws RemoteException {
				this.batches = batches;
				this.reprint = reprint;
				this.invoiceDate = invoiceDate;
				this.formName = formName;
				this.processListener = processListener;
				// The constructor runs on the calling thread: it shows the progress dialog,
				// registers this thread and the outer listener for process events, and starts a
				// CallbackThread that feeds the dialog from a CallbackObject keyed by this
				// thread's hash code; run only begins after this.
				progressDlg.setSize(600, 300);
				progressDlg.setVisible(true);
				progressDlg.addABSProcessListener(this);
				progressDlg.setCreateFinishedThread(true);
				if (processListener != null)
					progressDlg.addABSProcessListener(processListener);
				CallbackObject callbackObj = new CallbackObject(String.valueOf(hashCode()));
				progressDlg.setCallbackObject(callbackObj);
				CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
				callbackThread.start();
			}

			public void processFinished() {
				// Notifies the panel first, then prints the invoices produced by run when not
				// reprinting.
				if (processListener != null)
					processListener.processFinished();
				if (reprint == false)
					doPrintInvoices(generatedInvoices);
			}
			
	        public void processStarted()
	        {
	        	if (processListener != null)
					processListener.processStarted();
	        }

			public void run() {
				try {
					// Generation happens on the server and reports through the progress callback;
					// in reprint mode nothing is generated and doPrintInvoices fetches the
					// existing invoices itself.
					if (reprint == false) {
						generatedInvoices = ProxyAppServer.getInstance().getBillingMgr()
								.generateDirectClientInvoicesForBatches(progressDlg.getCallbackObject(),
										ABSSettings.getCurrentBusinessUnit(), batches, ABSUtil.fromDateToLong(invoiceDate), "Batch");
					} else {
						doPrintInvoices(generatedInvoices);
					}
				} catch (ProcessCancelledException e) {
				} catch (Exception ex) {
					// Other failures close the progress dialog before showing the error; a
					// ProcessCancelledException ends the thread without a message.
					if (progressDlg != null)
						progressDlg.dispose();
					ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));
				}
			}

			private void doPrintInvoices(ArrayList generatedInvoices) {
				// In reprint mode run calls this directly, so the progress dialog is closed here.
				if (progressDlg != null && reprint == true)
					progressDlg.dispose();

				String path = "";
				Language language = null;
				try {
					path = ProxyAppServer.getInstance().getStringSettingValue("REPORT_PATH");
					// The user's language is used as held locally, while the plant language is
					// reloaded from the customer manager.
					if (ABSSettings.getCurrentLanguage().isTranslateDescription())
						language = ABSSettings.getCurrentLanguage();
					else {
						language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
						language = (Language) ProxyAppServer.getInstance().getCustomerMgr()
								.genericLoad(language.getID(), Language.class);
					}
					if (reprint == true) {
						// Reprints ignore the argument and ask the billing manager for the
						// batches' existing invoices.
						generatedInvoices = ProxyAppServer.getInstance().getBillingMgr().getInvoicesToPrintForBatches(batches);
					}
					// With nothing to print, an error dialog is shown and printing stops.
					if (generatedInvoices == null || generatedInvoices.size() == 0) {
						final JOptionPane pane = new JOptionPane(res.getString("no_direct_invoices"), JOptionPane.ERROR_MESSAGE,
								JOptionPane.DEFAULT_OPTION);
						final JDialog dialog = pane.createDialog(pane, res.getString("Error1"));
						dialog.setVisible(true);
						return;
					}

					ReportEngineNew ren = new ReportEngineNew(null);
					// Hands the invoices, language and parent frame to PrintInvoiceReportNew under
					// the form name captured from the panel.
					new PrintInvoiceReportNew(formName, 1).printInvoice(ren,
							3, generatedInvoices, language, BatchTable.this.getParentFrame());
				} catch (Exception e) {
					ExceptionHandler.handleWithDialog(e, "");
				}
			}
		}
	}

	/**
	 * Generates resident delivery notes for one batch on the server and prints them once the
	 * progress dialog reports completion; its setup matches DirectInvoicesThread.
	 */
	private class GenerateRDNThread extends Thread implements ABSProcessListener {
		private ABSResourceBundle res = ABSResourceBundle.getBundle("Batch_Res");
		private JGenerationProgress progressDlg = new JGenerationProgress(res.getString("Generate_RDN"), false, true, true);
		private Batch batch;
		ABSProcessListener processListener;
		private ArrayList generatedRDNs;

		GenerateRDNThread(final ABSProcessListener processListener, Batch batch) throws RemoteException {
			this.batch = batch;
			this.processListener = processListener;
			
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			progressDlg.setCreateFinishedThread(true);
			if (processListener != null)
				progressDlg.addABSProcessListener(processListener);
			
			CallbackObject callbackObj = new CallbackObject(String.valueOf(hashCode()));
			progressDlg.setCallbackObject(callbackObj);
			
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		public void processFinished() {
			if (processListener != null)
				processListener.processFinished();
			// Prints after notifying the panel; generatedRDNs stays null if run failed or was
			// cancelled, which doPrintRDNs treats as nothing to print.
			doPrintRDNs(generatedRDNs);
		}

		public void processStarted() {
			if (processListener != null)
				processListener.processStarted();
			
		}

		public void run() {
			try {
				// The result is kept in a field for processFinished to print.
				generatedRDNs = ProxyAppServer.getInstance().getPWBMgr().generateResidentialDeliveryNotesForBatch(progressDlg.getCallbackObject(), batch, -1);
			} catch (ProcessCancelledException e) {
			} catch (Exception ex) {
				if (progressDlg != null)
					progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));
			}
		}

		private void doPrintRDNs(ArrayList generatedRDNs) {
			// Closes the progress dialog first, even when nothing was generated.
			if (progressDlg != null)
				progressDlg.dispose();

			if (generatedRDNs == null || generatedRDNs.size() == 0) {
				return;
			}
			
			// Duplicates are removed before printing, so a note returned twice prints once.
			ArrayList rdns = ABSUtil.removeDuplicates(generatedRDNs);
			try {
				PrintDeliveryNoteReport pdnr = new PrintDeliveryNoteReport("Batch", -1);

				pdnr.printDeliveryNotes(null, rdns);

			} catch (Exception e) {
				ExceptionHandler.handleWithDialog(e, "");
			}
		}
	}

	private class MyDeliveryDateCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			// Null values render as blank.
			if (value == null)
				return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
			
			// Converts the view row when the table is a JABSTable, since sorting can reorder rows;
			// other tables use the row as is.
			int modelRow = (table instanceof JABSTable)? ((JABSTable)table).convertViewRowToModelRow(row) : row;
			Batch batch = (Batch) BatchTable.this.getTableModel().getObjectAt(modelRow);
			int cnt = batch.getNoOfDistinctClientDeliveryNoteDeliveryDates();
			// A batch without client delivery note dates shows a blank cell; more than one
			// distinct date shows a resource text instead of a single date.
			if (cnt == 0)
				return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
			else if (cnt > 1)
				return super.getTableCellRendererComponent(table, BatchTable.this.res.getString(" txtBatchNumber_Text"), isSelected, hasFocus,
						row, col);

			String str = "";
			try {
				// With exactly one date, the value is formatted in the default locale's medium
				// style; if formatting throws, the cell renders blank.
				str = DateFormat.getDateInstance(DateFormat.MEDIUM).format(value);
			} catch (Exception ex) {
				str = "";
			}
			Component comp = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row, col);
			return comp;
		}
	}
}
