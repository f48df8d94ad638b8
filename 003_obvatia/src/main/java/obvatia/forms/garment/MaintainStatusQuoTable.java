/*
 * Lists Status Quo header rows for the current business unit, filtered from a chosen date and by a
 * Status Quo type, and handles delete, move, duplicate and process log viewing for them.
 * createHeaderPanel reads the plant's module flags before it builds the type combo, because both
 * the combo options and getType depend on those flags. A change of the date field or the combo
 * calls populate, which builds criteria in updateSelectionCriteria and hands them to the base
 * class, which reaches getCollection. getCollection records lastRun, which actionsBeforeDelete
 * then uses to guard deletes. Rows are ArrayLists whose fixed index positions are read by
 * actionViewLog, actionsBeforeDelete and openDialog.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.models.garment.MaintainStatusQuoTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel provides all functionality that is required to present list of
 * <code>StatusQuoHeader</code> objects in the table and to perform some
 * actions on the table
 */
public class MaintainStatusQuoTable extends JABSTablePanel implements
		ListSelectionListener {
	/**
	 * Assigned only in createHeaderPanel and getButtonsToolBarSpecial, so every getString call
	 * depends on one of them having run first.
	 */
	ABSResourceBundle res;

	// Header panel components and controls
	JLabel lblShowFrom;

	JABSDateField dfFromDate;

	JLabel lblType;

	JABSOptionsComboBox cmbType;

	MaintainStatusQuoDialog dialog;

	/**
	 * Date of the last row returned by the latest getCollection, or null when nothing was
	 * returned; saveLastRun can only move it forward.
	 */
	Date lastRun;

	/**
	 * Module flags, filled by createHeaderPanel; false if the server check fails. They decide
	 * which extra types the combo offers and getType can name.
	 */
	boolean modulePBA = false;

	boolean moduleCommision = false;

	boolean isBDE = false;

	boolean isRENTBASEDONMAX = false;
	
	boolean moduleBusinessIntelligence = false;

	protected JABSButton btnViewLog;
	private JGenerationProgress progressDlg;

	public MaintainStatusQuoTable(Frame f) {
		super(true, 110);

		// Needs res to be set at this point, and the constructor itself never assigns it.
		setTitle(res.getString("titleMaintain_Status_Quo"));

		btnModify.setText(res.getString("btnModify_Text"));
		if (ABSSettings.isShowToolbarText()) {
			btnModify.setABSText();
		}
		btnModify.setToolTipText(res.getString("btnModify_Text"));

		// The table notifies valueChanged on every selection change so that the Duplicate and View
		// Log buttons follow the selection.
		table.getSelectionModel().addListSelectionListener(this);
	}

	/**
	 * Replaces lastRun only when the given date is later, so an earlier date never lowers it.
	 */
	public void saveLastRun(Date date) {
		if (ABSUtil.compareSQLDates(date, lastRun) > 0) {
			lastRun = date;
		}
	}

	protected void createHeaderPanel() {
		try {
			// Each module is checked in its own try block, so a failure for one module clears only
			// that flag.
			modulePBA = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"PBA");
		} catch (Exception e) {
			modulePBA = false;
		}
		try {
			moduleCommision = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"COMMISSION");
		} catch (Exception e) {
			moduleCommision = false;
		}
		try {
			isBDE = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"BDE");
		} catch (Exception e) {
			isBDE = false;
		}
		try {
			isRENTBASEDONMAX = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"RENTBASEDONMAX");
		} catch (Exception e) {
			isRENTBASEDONMAX = false;
		}
		
		try {
			moduleBusinessIntelligence = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"BUSINESSINTELLIGENCE");
		} catch (Exception e) {
			moduleBusinessIntelligence = false;
		}		
		
		// Loaded here, ahead of every getString call below and ahead of TypeRBBtnGroup, which
		// reads it as well.
		res = ABSResourceBundle.getBundle("MaintainStatusQuo_Res");

		headerPanel = new JPanel(new BorderLayout());

		lblShowFrom = new JLabel();
		lblShowFrom.setText(res.getString("lblShowFrom_Text"));
		dfFromDate = new JABSDateField();
		// This listener is attached before cmbType exists, which is why populate returns early
		// while cmbType is null.
		dfFromDate.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("selectedItem")) {
					populate();
				}
			}
		});

		lblType = new JLabel();
		lblType.setText(res.getString("lblType_Text"));
		// Must come after the five module checks above, because the option group sizes and fills
		// its arrays from those flags.
		cmbType = new TypeRBBtnGroup().createComboBox();
		cmbType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				populate();
			}
		});

		cmbType.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

		// Defaults the filter to one week before today; by this point cmbType exists, so the
		// listener above can load data.
		dfFromDate.setDate(ABSUtil.getDatePlusWeeks(new Date(System
				.currentTimeMillis()), -1));

		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblShowFrom, 1, 1);
		panel.addComponent(dfFromDate, 1, 2);
		panel.addComponent(lblType, 1, 3);
		panel.addComponent(cmbType, 1, 4);

		headerPanel.add(panel, BorderLayout.WEST);
	}

	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList listToolBar = new ArrayList();
		// Loads the bundle on its own when createHeaderPanel has not yet assigned it.
		if (res == null) {
			res = ABSResourceBundle.getBundle("MaintainStatusQuo_Res");
		}
		btnViewLog = new JABSButton(true);
		btnViewLog.setText(res.getString("btnViewLog_Text"));
		btnViewLog.setToolTipText(res.getString("btnViewLog_ToolTipText"));
		btnViewLog.setIcon(ABSIconProvider.getInstance().getImageIcon(
				"/obvatia/icons/details.gif"));
		btnViewLog.setFocusPainted(false);
		btnViewLog.setTABTraverseable(false);
		btnViewLog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionViewLog();
			}
		});
		listToolBar.add(btnViewLog);
		return listToolBar;
	}

	protected void actionViewLog() {
		StatusQuoHeader selectedSQH = null;
		if (getSelectedObject() != null) {
			// Index 14 of the row list holds the process log job id. Only positive ids open the
			// log viewer, and an error while building the thread is passed to ExceptionHandler.
			long abslogprocessjob_id = ((Long) ((ArrayList) getSelectedObject())
					.get(14)).longValue();
			if (abslogprocessjob_id > 0) {
				try {
					new MyThread(abslogprocessjob_id).start();
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}

		}
	}

	/**
	 * Used to provide the custom dialog to the base class. Class does not need
	 * custom dialog
	 * 
	 * @return null
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	/**
	 * On delete performs a number of checks if the Status Quo data can be
	 * deleted from the system
	 * 
	 * @param obj
	 *            Object (ArrayList) for the table row that is selected for the
	 *            delete action
	 * @return true if all checks passed and delete operation can be performed
	 */
	protected boolean actionsBeforeDelete(Object obj) throws Exception {

		// Index 0 is the header id and index 4 is its Status Quo date.
		StatusQuoHeader sq = new StatusQuoHeader(((Long) ((ArrayList) obj)
				.get(0)).longValue());
		sq.setStatusQuoDate((java.sql.Date) ((ArrayList) obj).get(4));

		// A row dated before lastRun cannot be deleted. For example, with lastRun in week 12, a
		// week 10 row is refused, a week 12 row needs two confirmations, and a later row is
		// deleted without asking.
		if (ABSUtil.compareSQLDates(lastRun, sq.getStatusQuoDate()) > 0) {
			JOptionPane.showMessageDialog(this, res
					.getString("msgYou_cannot_delete_a"), res
					.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		//
		// At this point we are sure that Status Quo date is either greater or
		// equal to the last Status Quo date. If equal the user has to confirm
		// the delete twice
		//
		if (ABSUtil.compareSQLDates(lastRun, sq.getStatusQuoDate()) == 0) {

			int op = JOptionPane.showConfirmDialog(this, res
					.getString("msgAre_you_sure_you_want"), res
					.getString("msgQuestion"), JOptionPane.YES_NO_OPTION);

			// JOptionPane.OK_OPTION and YES_OPTION are both 0, so answering Yes passes this check.
			if (op == JOptionPane.OK_OPTION) {
				op = JOptionPane.showConfirmDialog(this, res
						.getString("msgAre_you_REALLY_sure"), res
						.getString("msgQuestion"), JOptionPane.YES_NO_OPTION);
				if (op == JOptionPane.OK_OPTION) {
					return true;
				}
			}

			return false;
		}

		return true;
	}

	/**
	 * Called after all delete checks have been passed.
	 * Performs real delete from the data storage
	 * 
	 * @param id
	 *            <code>StatusQuoHeader</code> id to be deleted
	 */
	public void deleteRecord(long id) throws Exception {
		// Deletes by id only; the date checks are all done earlier, in actionsBeforeDelete.
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id,
				StatusQuoHeader.class);
	}

	/**
	 * Initialize the table model for the populate table
	 * 
	 * @return Initialized table model object
	 */
	protected IABSTableModel initTableModel() {
		return new MaintainStatusQuoTableModel();
	}

	/**
	 * Initialize table column model for the populate table
	 * 
	 * @return table column model for the table
	 */
	protected TableColumnModel initTableColumnModel() {
		// Eight columns mapped to model indexes 0 to 7, each with its preferred width in pixels.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 60));
		tcm.addColumn(new TableColumn(2, 60));
		tcm.addColumn(new TableColumn(3, 60));
		tcm.addColumn(new TableColumn(4, 80));
		tcm.addColumn(new TableColumn(5, 80));
		tcm.addColumn(new TableColumn(6, 80));
		tcm.addColumn(new TableColumn(7, 80));

		return tcm;
	}

	/**
	 * Retrieves the table data for the given selection criteria and
	 * remembers the date of the last Status Quo
	 * 
	 * @param sc
	 *            <code>SelectionCriteria</code> object based on which
	 *            populate decides what data to be retrieved
	 */
	public Collection getCollection(SelectionCriteria sc) {
		try {
			// No criteria or an empty criteria object gets the header filters (business unit, from
			// date, type). Criteria that already carry conditions are used exactly as passed.
			if (sc == null) {
				sc = new SelectionCriteria();
			}
			// Example: populate passes criteria that already hold three conditions, so they stay
			// as they are, while a null or empty criteria object receives the header filters here.
			if (sc.getConditions().size() == 0) {
				sc = updateSelectionCriteria(sc);
			}
			ArrayList data = ProxyAppServer.getInstance().getGarmentMgr()
					.genericGetAll(sc, StatusQuoHeader.class);
			if (data != null && data.size() > 0) {
				// The last element is taken as the latest Status Quo, so lastRun is only correct
				// if genericGetAll returns rows in date order.
				int last = data.size();
				lastRun = ((StatusQuoHeader) data.get(last - 1))
						.getStatusQuoDate();
			} else {
				lastRun = null;
			}
			return data;
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			// On failure lastRun keeps its previous value and the caller gets null.
			return null;
		}
	}

	private SelectionCriteria updateSelectionCriteria(SelectionCriteria sc) {
		// Adds three conditions in this order: business unit id, from date and selected type
		// value; the numeric codes are passed through as they stand.
		sc.addCondition("processBusinessUnit", 1, Long.valueOf(ABSSettings
				.getCurrentBusinessUnit().getID()), 9);
		sc.addCondition("statusQuoDate", 4, dfFromDate.getSQLDate(), 9);
		sc.addCondition("statusQuoType", 1, Integer.valueOf(cmbType
				.getSelectedOption()), 9);

		return sc;
	}

	public void populate() {
		// Called by the date listener before createHeaderPanel has built the combo, and returns
		// here in that case.
		if (cmbType == null) {
			return;
		}
		// With no date or no type selected, the table keeps its current rows instead of being
		// loaded with partial filters.
		if (dfFromDate.getSQLDate() == null || cmbType.getSelectedItem() == null) {
			return;
		}
		SelectionCriteria sc = new SelectionCriteria();

		// Filter by business unit, start date and selected type
		sc = updateSelectionCriteria(sc);
		populate(sc);
	}

	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		// Builds one print header row: the from-date text, then the type name with a leading
		// comma.
		header.add(new ABSPrintGridHeaderRow(res.getString("Show_from"),
				String.valueOf(dfFromDate.getDate()), ","
						+ getType(cmbType.getSelectedOption())));
		return header;
	}

	private String getType(int nr) {
		// Must stay in step with TypeRBBtnGroup. A value whose module is off maps to an empty
		// string; for example, 9 without PBA gives "".
		if (nr == 1) {
			return res.getString("Items_in_circulation");
		} else if (nr == 2) {
			return res.getString("Sets");
		} else if (nr == 3) {
			return res.getString("Wearers");
		} else if (nr == 4) {
			return res.getString("Stock_quantities");
		} else if (nr == 5) {
			return res.getString("Lease");
		} else if (nr == 6) {
			return res.getString("Stock_charge");
		} else if (nr == 7) {
			return res.getString("Mats_in_circulation");
		} else if (modulePBA && nr == 9) {
			return res.getString("Costs_information_PBA");
		} else if (moduleCommision && nr == 12) {
			return res.getString("Commision");
		} else if ((isBDE || isRENTBASEDONMAX) && nr == 13) {
			return res.getString("Max_Items_in_circulation");
		} else if (moduleBusinessIntelligence && nr == 14) {
			return res.getString("AR_Aging");
		} else
			return "";
	}

	private class TypeRBBtnGroup extends ABSRBBtnGroupModel {
		TypeRBBtnGroup() {
			// seven types are always available, the rest depend on modules
			int maxNr = 7;
			if (modulePBA) {
				maxNr++;
			}
			if (moduleCommision) {
				maxNr++;
			}
			if (isBDE || isRENTBASEDONMAX) {
				maxNr++;
			}
			if (moduleBusinessIntelligence) {
				maxNr++;
			}
			// The array size must equal the number of appends below, or an index error or an empty
			// slot follows.
			optionValues = new int[maxNr];
			optionText = new String[maxNr];

			optionValues[0] = 1;
			optionText[0] = res.getString("Items_in_circulation");
			optionValues[1] = 2;
			optionText[1] = res.getString("Sets");
			optionValues[2] = 3;
			optionText[2] = res.getString("Wearers");
			optionValues[3] = 4;
			optionText[3] = res.getString("Stock_quantities");
			optionValues[4] = 5;
			optionText[4] = res.getString("Lease");
			optionValues[5] = 6;
			optionText[5] = res.getString("Stock_charge");
			optionValues[6] = 7;
			optionText[6] = res.getString("Mats_in_circulation");

			int nr = 7;
			if (modulePBA) {
				optionValues[nr] = 9;
				optionText[nr] = res.getString("Costs_information_PBA");
				nr++;
			}
			if (moduleCommision) {
				optionValues[nr] = 12;
				optionText[nr] = res.getString("Commision");
				nr++;
			}
			if (isBDE || isRENTBASEDONMAX) {
				optionValues[nr] = 13;
				optionText[nr] = res.getString("Max_Items_in_circulation");
				nr++;
			}
			if (moduleBusinessIntelligence) {
				optionValues[nr] = 14;
				optionText[nr] = res.getString("AR_Aging");
				nr++;
			}
		}
	}

	protected void openDialog(int mode) throws Exception {
		// Only one dialog is kept, so an open one is closed before it is replaced.
		if (dialog != null) {
			dialog.dispose();
		}

		// Converts the selected view row to its model index, so the right row is read when the
		// table is sorted.
		int row = table.convertViewRowToModelRow(table.getSelectedRow());
		ArrayList obj = (ArrayList) tableModel.getObjectAt(row);

		// Row layout: 1 process unit, 2 invoice unit, 3 type, 4 date, 5 year, 6 week, 8 total
		// quantity, 9 invoice unit description, 12 month, 13 subtype, 14 log job id.
		StatusQuoHeader sq = new StatusQuoHeader(((Long) obj.get(0))
				.longValue());
		sq.setProcessBusinessUnit(new BusinessUnit(((Long) obj.get(1))
				.longValue()));
		sq.setInvoiceBusinessUnit(new BusinessUnit(((Long) obj.get(2))
				.longValue()));
		sq.setStatusQuoDate((java.sql.Date) obj.get(4));
		sq.setStatusQuoType(((Integer) obj.get(3)).intValue());
		sq.setYear(((Integer) obj.get(5)).intValue());
		sq.setWeek(((Integer) obj.get(6)).intValue());
		sq.setTotalQuantity(((Integer) obj.get(8)).intValue());
		sq.getInvoiceBusinessUnit().setDescription((String) obj.get(9));
		sq.setMonth(((Integer) obj.get(12)).intValue());
		sq.setSubType(((Integer) obj.get(13)).intValue());
		long absProcessJobID = ((Long) obj.get(14)).longValue();
		// A negative job id means no log job is linked to the row.
		if (absProcessJobID == -1 || absProcessJobID < 0) {
			sq.setAbsLogProcessJob(null);
		} else {
			sq.setAbsLogProcessJob(new AbsLogProcessJob(((Long) obj.get(14))
					.longValue()));
		}

		// if Move
		if (mode == 2) {
			dialog = new MaintainStatusQuoDialog(getParentFrame(), res
					.getString("Move_Status_Quo"), cmbType.getSelectedOption(),
					sq, this, row, true);

			dialog.setVisible(true);
			dialog.setVisible(true);
		}

		// if Duplicate
		if (mode == 4) {
			dialog = new MaintainStatusQuoDialog(getParentFrame(), res
					.getString("Duplicate_Status_Quo"),
					cmbType.getSelectedOption(), sq, this, row, false);

			dialog.setVisible(true);
			dialog.setVisible(true);
		}

	}

	public boolean actionDestroy(boolean poolJPO) {

		// Closes an open move or duplicate dialog before the base class tears the panel down.
		if (dialog != null) {
			dialog.dispose();
		}

		return super.actionDestroy(poolJPO);
	}

	public void valueChanged(ListSelectionEvent e) {

		// Runs first, so the Duplicate disabling below is not overwritten by the toolbar refresh.
		refreshToolbar();

		boolean fullAccess = getAccessLevel() == 0;
		boolean gridFilled = (tableModel.getRowCount() != 0);
		table.getSelectedRow();

		// Lease and commission Status Quos cannot be duplicated
		if ((cmbType.getSelectedOption() == 5)
				|| (cmbType.getSelectedOption() == 12)) {
			this.btnDuplicate.setEnabled(false);
		}

		// The button exists only after getButtonsToolBarSpecial has run. It is enabled when the
		// access level is 0 and the table has any rows, even if none is selected.
		if (btnViewLog != null) {
			btnViewLog.setEnabled(fullAccess && gridFilled);
		}

	}

	/**
	 * The constructor runs on the caller's thread and shows the progress dialog, while run fetches
	 * the log file in the background. It is a daemon thread, so it does not keep the JVM alive.
	 */
	private class MyThread extends Thread {

		long abslogprocessjob_id;

		private JGenerationProgress progressDlg;

		MyThread(long abslogprocessjob_id) throws RemoteException {

			setDaemon(true);
			this.abslogprocessjob_id = abslogprocessjob_id;

			progressDlg = new JGenerationProgress(res
					.getString("titleViewProcessLog"), false, false, false,
					true, false, 50000L, true);
			progressDlg.setSize(800, 400);
			progressDlg.setVisible(true);
			// The callback object is keyed by this thread's hash code and shared with the server
			// call in run, which the CallbackThread uses to feed the dialog.
			CallbackObject callbackObj = new CallbackObject("" + hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg,
					callbackObj);
			callbackThread.start();
		}

		public void processFinished() {

		}

		public void processStarted() {
		}

		public void run() {

			try {
				// The server writes the log for the job id and returns the file, which the dialog
				// offers for saving; the last argument is passed as -1.
				File fileToSave = ProxyAppServer.getInstance()
						.getApplicationAccessMgr().writeAbsLogProcessJob(
								progressDlg.getCallbackObject(),
								abslogprocessjob_id, -1L);

				progressDlg.setFileToSave(fileToSave);

			}

			catch (ProcessCancelledException pce) {
				// On cancel the dialog ends normally, and it is only disposed if ending the
				// process fails.
				try {

					progressDlg.endProcess();

				} catch (Exception e) {

					progressDlg.dispose();
				}
			} catch (Exception ex) {
				// Any other error closes the progress dialog before the error message is shown.
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, res
						.getString("msgError"));
			}
		}
	}

}
