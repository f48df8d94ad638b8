/*
 * Lists the garment batches of the current business unit for one year and week, optionally limited
 * to those whose status is not the closed value 4, and offers reprinting and batch closing for the
 * selected row. The year spinner, week spinner and radio group in the header each call populate()
 * when they change, and getCollection turns their current values into the selection criteria sent
 * to the garment manager. The populateTable flag keeps those listeners from reloading while
 * createHeaderPanel sets the initial values. Closing a batch runs on the server behind a progress
 * dialog, and this panel, registered as its process listener, reloads the table when
 * processFinished is called. Reprints run on their own daemon threads.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Language;
import obvatia.bl.garment.GarmentBatch;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.models.garment.GarmentBatchTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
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
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GarmentBatchTable extends JABSTablePanel implements ABSProcessListener, ListSelectionListener {

	ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentBatch_Res");
	ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");

	JLabel lblYear, lblWeek, lblBatches;
	JABSSpinField spYear, spWeek;
	ABSRBBtnGroup btnGroupBatches;

	JABSButton btnCloseBatch;
	JABSButton btnReprintBatchCards;
	JABSButton btnReprintBoxNotes;
	boolean populateTable;

	public GarmentBatchTable(Frame f) {
		super(true, 98);
		// Single selection lets getSelectedBatch and isRowSelectedForCloseBatch read exactly one
		// batch from getSelectedRow.
		this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setTitle(res.getString("title_txt"));
		// Every selection change re-evaluates whether the close button is enabled.
		this.table.getSelectionModel().addListSelectionListener(this);

		// View button visible if modify button is.
		if (btnModify != null) {
			ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
			this.btnModify.setIcon(
					ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
			this.btnModify.setText(resButtons.getString("btnView"));
			this.btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));

			if (ABSSettings.isShowToolbarText()) {
				this.btnModify.setABSText();
			}
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		refreshbuttons();
	}

	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();
		refreshbuttons();
	}

	protected void refreshbuttons() {

		if (resButtons == null) {
			resButtons = ABSResourceBundle.getBundle("Buttons_Res");
		}

		// btnCloseBatch stays null until getButtonsToolBarSpecial has built it, so this can run
		// before the toolbar exists.
		if (btnCloseBatch != null)
			btnCloseBatch.setEnabled(isRowSelectedForCloseBatch());
	}

	public boolean isRowSelectedForCloseBatch() {
		// Access level 1 is the level GarmentBatchDialog forces as read-only, so such users can
		// never close a batch.
		if (this.getAccessLevel() == 1)
			return false;
		int selected = this.table.getSelectedRow();
		GarmentBatch garmentBatch = (GarmentBatch) this.tableModel
				.getObjectAt(this.table.convertViewRowToModelRow(selected));

		// Closed batches (status 4) cannot be closed again
		if (garmentBatch == null || garmentBatch.getBatchStatus() == 4)
			return false;
		else
			return true;
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {

		// A passed-in criteria object is reused, but its old conditions are cleared first, so
		// filters never pile up across reloads.
		if (sc == null)
			sc = new SelectionCriteria();
		else
			sc.resetConditions();

		// Year, week and the current business unit are always filtered on; only the batch status
		// condition depends on the radio group.
		int year = spYear.getIntValue();

		sc.addCondition("year", 1, year, 9);

		int week = spWeek.getIntValue();

		sc.addCondition("week", 1, week, 9);

		sc.addCondition("businessUnit", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);

		// Value 1 is the first radio option, the in-progress choice. It adds a condition against
		// status 4, the value isRowSelectedForCloseBatch treats as closed. Value 2 ("all") adds
		// nothing.
		if (btnGroupBatches.getSelectedValue() == 1) // Seulement Production en
														// cours
			sc.addCondition("batchStatus", 2, 4, 9);

		return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, GarmentBatch.class);
	}

	public void deleteRecord(long ID) throws Exception {

	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new GarmentBatchDialog(this.getAccessLevel(), this.tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new GarmentBatchTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// TableColumn takes the model index first and the width second, so seven columns are
		// shown: model columns 0 to 5 and 10. Model columns 6 to 9 get no view column.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 83));
		tcm.addColumn(new TableColumn(1, 123));
		tcm.addColumn(new TableColumn(2, 91));
		tcm.addColumn(new TableColumn(3, 91));
		tcm.addColumn(new TableColumn(4, 91));
		tcm.addColumn(new TableColumn(5, 91));
		tcm.addColumn(new TableColumn(10, 91));

		return tcm;
	}

	private class GarmentBatchesRBBtnGroup extends ABSRBBtnGroupModel {

		/**
		 * Builds the two options behind the batch radio group: in production, then all.
		 */
		GarmentBatchesRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];

			// In optionValues[i++] = i the index is read before the increment and the right side
			// after it. So i = 0 stores 1 into slot 0, and i = 1 stores 2 into slot 1. The option
			// values are 1 and 2, matching getRBButton(1), getRBButton(2) and the check against 1
			// in getCollection.
			for (int i = 0; i < optionValues.length;) {
				optionValues[i++] = i;
			}

			optionText[0] = res.getString("rbProduction_txt");
			optionText[1] = res.getString("rbAll_txt");

		}
	}

	protected void createHeaderPanel() {

		res = ABSResourceBundle.getBundle("GarmentBatch_Res");

		lblYear = new JLabel(res.getString("lblYear_txt"));
		lblWeek = new JLabel(res.getString("lblWeek_txt"));
		lblBatches = new JLabel(res.getString("lblBatches_txt"));

		spYear = new JABSSpinField();
		spYear.setMinMaxValues(1950, 2099);

		lblYear.setLabelFor(spYear);
		spYear.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		// A year change first resets the week range to the number of weeks in that year, so the
		// week spinner cannot hold a week the new year lacks. Then it reloads.
		spYear.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent event) {
				spWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(spYear.getIntValue()));
				populate();
			}
		});

		spWeek = new JABSSpinField();
		lblWeek.setLabelFor(spWeek);
		spWeek.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		spWeek.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent event) {
				populate();
			}
		});

		btnGroupBatches = new GarmentBatchesRBBtnGroup().createABSRBBtnGroup();
		btnGroupBatches.addPropertyChangeListener(new MyChangeListener());

		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 3));
		headerPanel.add(lblYear);
		headerPanel.add(spYear);
		headerPanel.add(lblWeek);
		headerPanel.add(spWeek);
		headerPanel.add(new JSeparator(JSeparator.VERTICAL));
		headerPanel.add(lblBatches);
		headerPanel.add(btnGroupBatches.getRBButton(1));
		headerPanel.add(btnGroupBatches.getRBButton(2));

		Date date = new Date();
		// While populateTable is false, populate() returns at once, so setting the date-based
		// year, week and status here causes no reloads. The single reload comes from the
		// populate() call at the end, after sorting is set on column 0.
		populateTable = false;
		spYear.setIntValue(ABSUtil.getYearNumber(date));
		spWeek.setIntValue(ABSUtil.getWeekNumber(date));
		// The header starts on the in-progress option.
		btnGroupBatches.setSelectedValue(1);
		populateTable = true;

		table.updateSortCriterias(0, true);
		table.sort();

		populate();
	}

	/**
	 * Builds three toolbar buttons, in order: reprint batch cards, reprint box delivery notes and
	 * close batch. Each acts on the row selected when it is clicked. The close button starts
	 * enabled but is re-evaluated on every selection change and reload.
	 */
	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList listToolBar = new ArrayList();
		btnReprintBatchCards = new JABSButton(true);
		btnReprintBatchCards.setText(res.getString("btnReprintBatchCards_txt"));
		btnReprintBatchCards.setToolTipText(res.getString("btnReprintBatchCards_txt"));
		btnReprintBatchCards.setTABTraverseable(false);
		btnReprintBatchCards.setEnabled(true);
		btnReprintBatchCards
				.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printreport.gif"));

		btnReprintBatchCards.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				actionReprintBatchCards();
			}
		});

		listToolBar.add(btnReprintBatchCards);
		
		btnReprintBoxNotes = new JABSButton(true);
		btnReprintBoxNotes.setText(res.getString("lblPrintBoxNotes"));
		btnReprintBoxNotes.setToolTipText(res.getString("lblPrintBoxNotes"));
		btnReprintBoxNotes.setTABTraverseable(false);
		btnReprintBoxNotes.setEnabled(true);
		btnReprintBoxNotes
				.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));

		btnReprintBoxNotes.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				actionReprintBoxNotes();
			}
		});
		
		listToolBar.add(btnReprintBoxNotes);

		btnCloseBatch = new JABSButton(true);
		btnCloseBatch.setText(res.getString("btnCloseBatch_txt"));
		btnCloseBatch.setToolTipText(res.getString("btnCloseBatch_txt"));
		btnCloseBatch.setTABTraverseable(false);
		btnCloseBatch.setEnabled(true);
		btnCloseBatch.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));

		btnCloseBatch.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				actionCloseBatch();
			}
		});

		listToolBar.add(btnCloseBatch);

		return listToolBar;
	}

	/**
	 * The requested mode is ignored and 3 is always passed, the same mode
	 * GarmentBatchDialog.setMode forces. The dialog is created lazily and kept for later openings.
	 */
	protected void openDialogFromExistingRow(int mode) throws Exception {
		if (dataEntryDialog == null)
			dataEntryDialog = createDataEntryDialog();
		super.openDialogFromExistingRow(3);
	}

	private class GarmentBatchDialog extends JDataEntryDialog {

		public GarmentBatchDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			this.setTitleForm(res.getString("title_txt"));
			this.setMinimumSize(new Dimension(600, 400));

		}

		protected JABSPresentationObject createPresentationObject() {
			return new JGarmentBatch();
		}

		// Always opened in view mode
		public void setMode(int dialogMode) {
			// Any requested mode is replaced by 3, so the dialog cannot open for editing even if
			// the base class asks for another mode.
			if (dialogMode != 3)
				dialogMode = 3;

			super.setMode(dialogMode);
		}

		// Always read-only
		public void setAccessLevel(int accessLevel) {
			// Access level 1 is forced whatever the caller passes.
			if (accessLevel != 1)
				accessLevel = 1;

			super.setAccessLevel(accessLevel);
		}
	}

	private class MyChangeListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			populate();
		}
	}

	/**
	 * Calls from the header listeners and processFinished pass through here, so the populateTable
	 * guard covers all of them. The button state is refreshed afterwards because the selected row
	 * may have changed or vanished.
	 */
	public void populate() {
		if (!populateTable)
			return;
		this.populate(null);
		refreshbuttons();
	}

	public int getYear() {
		return spYear.getIntValue();
	}

	public int getWeek() {
		return spWeek.getIntValue();
	}

	/**
	 * Does nothing without a selected batch. Otherwise it shows a progress dialog and registers
	 * this panel as its listener, so processFinished reloads the table. It disables the close
	 * button to block a second request while one is running.
	 */
	public void actionCloseBatch() {
		try {
			GarmentBatch garmentBatch = getSelectedBatch();
			if (garmentBatch == null)
				return;

			JGenerationProgress progressDlg = new JGenerationProgress(res.getString("Close_Batch"));
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			btnCloseBatch.setEnabled(false);
			// The callback object is keyed by this panel's hash code. Its listening thread starts
			// before the remote close call, so it is already running when the server reports
			// progress.
			CallbackObject callbackObj = new CallbackObject("" + hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();

			ProxyAppServer.getInstance().getGarmentMgr().closeGarmentBatch(progressDlg.getCallbackObject(),
					garmentBatch);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	private GarmentBatch getSelectedBatch() {
		int selected = this.table.getSelectedRow();
		GarmentBatch garmentBatch = (GarmentBatch) this.tableModel
				.getObjectAt(this.table.convertViewRowToModelRow(selected));

		return garmentBatch;
	}

	/**
	 * Printing runs on its own thread, so the report generation and remote language lookup do not
	 * block the event thread. This method only reports failures to start the thread.
	 */
	public void actionReprintBatchCards() {
		GarmentBatch garmentBatch = getSelectedBatch();

		if (garmentBatch == null)
			return;

		try {
			new MyPrintBatchCardsThread(garmentBatch).start();

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

	}
	
	public void actionReprintBoxNotes() {
		GarmentBatch garmentBatch = getSelectedBatch();

		if (garmentBatch == null)
			return;

		try {
			new PrintBoxDeliveryNotesThread(garmentBatch).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

	}

	public void processStarted() {
	}

	/**
	 * Called when the close-batch process ends; reloading shows the batch's new status and
	 * re-evaluates the close button.
	 */
	public void processFinished() {
		populate();
	}

	private class MyPrintBatchCardsThread extends Thread {

		GarmentBatch garmentBatch;

		MyPrintBatchCardsThread(GarmentBatch garmentBatch) throws RemoteException {

			// As a daemon, an unfinished print thread does not keep the JVM alive at exit.
			setDaemon(true);

			this.garmentBatch = garmentBatch;
		}

		public void run() {
			try {

				if (garmentBatch != null) {
					ReportEngineNew ren = new ReportEngineNew("BatchCards.rpt");
					Language language = null;
					// The report language is the user's current language when it translates
					// descriptions. Otherwise it is the language of the current business unit's
					// plant. Either way it is then loaded again through the customer manager by
					// its ID before its code is passed on.
					if (ABSSettings.getCurrentLanguage().isTranslateDescription())
						language = ABSSettings.getCurrentLanguage();
					else
						language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

					language = (Language) ProxyAppServer.getInstance().getCustomerMgr()
							.genericLoad(language.getID(), Language.class);

					ren.setParameter("{?PARAM_WORKSTATION_CODE}",
							String.valueOf(ABSSettings.getWorkstationSettings().getCode()));
					ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
					ren.setParameter("{?PARAM_BATCH_ID}", String.valueOf(garmentBatch.getID()));
					// PARAM_GARMENTS is passed as the text "true", not a boolean.
					ren.setParameter("{?PARAM_GARMENTS}", "true");
					PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(),
							0, "GarmentBatch", true, ren.getNoOfCopies(),
							ABSSettings.getWorkstationSettings());
				}

			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
	}
	
	/**
	 * Prints the box delivery notes of one batch for the current business unit on a daemon thread.
	 * It picks the language the same way as MyPrintBatchCardsThread.
	 */
	private class PrintBoxDeliveryNotesThread extends Thread {
		
		private GarmentBatch garmentBatch;
		
		PrintBoxDeliveryNotesThread(GarmentBatch garmentBatch) throws RemoteException {

			setDaemon(true);
			this.garmentBatch = garmentBatch;
		}
		
		public void run() {
			try {
				if (garmentBatch != null) {
					
					Language language = null;
					if (ABSSettings.getCurrentLanguage().isTranslateDescription())
						language = ABSSettings.getCurrentLanguage();
					else
						language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

					language = (Language) ProxyAppServer.getInstance().getCustomerMgr()
							.genericLoad(language.getID(), Language.class);
					
					// Unlike the batch cards report, this one gets no workstation code. It is
					// given the business unit ID and the batch ID under a different parameter
					// name.
					ReportEngineNew ren = new ReportEngineNew("BoxDeliveryNote.rpt");
					ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
					ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
					ren.setParameter("{?PARAM_GARMENTBATCH_ID}", String.valueOf(garmentBatch.getID()));
					PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(),
							0, "GarmentBatch", true, ren.getNoOfCopies(),
							ABSSettings.getWorkstationSettings());
				}
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
		
	}

}
