/*
 * Lists the bin packing notes that belong to one bulk packing note and lets the user add, edit,
 * delete and print them, with an inner data entry dialog for editing a single bin note.
 * populate(PackingNote) stores the bulk note and loads matching rows. Until a bulk note is set,
 * getCollection returns null and refreshToolbar keeps Add disabled. Adding asks the server for a
 * new bin note, marks the bulk note in progress, selects the new row and opens the dialog.
 * Printing a note with status "20" first processes it on the server and marks it printed, and
 * valueChanged keeps the Delete and Print buttons in step with the selected note's status.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteVO;
import obvatia.bl.delivery.Status;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.dto.delivery.DTOPackingNoteAssembler;
import obvatia.models.delivery.PackingDeliveryNotesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BinDeliveryNotesTable extends JABSTablePanel implements ListSelectionListener {

	/**
	 * res holds the bulk note texts; res1 supplies the header text of the column that
	 * populate(SelectionCriteria) hides.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("BulkDeliveryNote_Res");

	ABSResourceBundle res1 = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");

	/**
	 * Number of fraction digits shown in weight cells; it starts at 2 and is replaced by a server
	 * setting in the constructor.
	 */
	int noOfDecimals;

	/**
	 * Bulk note whose bin notes are listed; it is null until populate(PackingNote) or setBulkNote
	 * is called, and addAction dereferences it.
	 */
	PackingNote bulkNote;

	/**
	 * Loaded from the server with codes "20" and "30"; if a lookup fails the field stays null.
	 */
	Status statusInProgress;

	Status statusPrinted;

	/**
	 * Both flags are set in initTableModel and read by initTableColumnModel; if they were still
	 * false there, the optional columns would be left out.
	 */
	boolean containerRecording;

	boolean recordWeight;

	protected TableColumn tc;

	public BinDeliveryNotesTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 103);
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);

		btnDelete.setText(res.getString("btnDelete_Text"));

		btnPrint.setText(res.getString("btnPrint_Text"));

		btnPrint.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printinvoice.gif"));
		if (ABSSettings.isShowToolbarText()) {
			btnDelete.setABSText();
			btnPrint.setABSText();
		}
		btnPrint.revalidate();
		noOfDecimals = 2;
		try {
			// If this lookup throws, the error is reported and noOfDecimals keeps its default of
			// 2.
			noOfDecimals = ProxyAppServer.getInstance().getIntegerSettingValue("WEIGHTDECIMALSMANUALINPUT");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		try {
			statusInProgress = (Status) ProxyAppServer.getInstance().getDeliveryMgr().getStatus("PN", "20");
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgError_getting_status"));
		}
		try {
			statusPrinted = (Status) ProxyAppServer.getInstance().getDeliveryMgr().getStatus("PN", "30");
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgError_getting_status"));
		}
		// The panel listens to its own selection so that Delete and the print label follow the
		// selected note's status.
		table.getSelectionModel().addListSelectionListener(this);
		setTitle(res.getString("titleBin_Notes"));
		getFormName();
	}

	public void closeComports() {
		if (dataEntryDialog != null)
			dataEntryDialog.closeComports();
	}

	public void openComports() throws Exception {
		if (dataEntryDialog != null)
			dataEntryDialog.openComports();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Each call builds a new dialog that shares this panel's tableModel, opened with access
		// type 1.
		return new BinDeliveryNoteDialog(1, tableModel);
	}

	public void deleteRecord(long id) throws Exception {
		// A delete cancels the bin note on the server rather than removing the row locally.
		ProxyAppServer.getInstance().getDeliveryMgr().cancelBinPackingNote(id);
	}

	protected IABSTableModel initTableModel() {
		// Both flags start false, so a failed server call leaves container recording off; it also
		// needs the workstation to allow container scans, so module present and setting on but
		// scanning disallowed still gives false.
		boolean containerModule = false;
		boolean containerRecordingActive = false;
		try {
			containerModule = ProxyAppServer.getInstance()
					.hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KNT");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		try {
			containerRecordingActive = ProxyAppServer.getInstance()
					.getBooleanSettingValue("CONTAINERRECORDINGACTIVE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		containerRecording = containerModule && containerRecordingActive
				&& ABSSettings.getWorkstationSettings().isAllowScanContainers();
		recordWeight = ABSSettings.getWorkstationSettings().isDelNoteRecordWeight();
		return new PackingDeliveryNotesTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();

		// Column order is model index 1, then 38 with container recording, 19 with weight
		// recording, 9 with either, 22 with weight recording, and 4 last; weight recording alone
		// gives 1, 19, 9, 22, 4.
		tcm.addColumn(new TableColumn(1, 80));
		if (containerRecording)
			tcm.addColumn(new TableColumn(38, 100));
		if (recordWeight)
			tcm.addColumn(new TableColumn(19, 100));
		if (containerRecording || recordWeight)
			tcm.addColumn(new TableColumn(9, 100));
		if (recordWeight)
			tcm.addColumn(new TableColumn(22, 100));
		tcm.addColumn(new TableColumn(4, 100));

		return tcm;
	}

	protected void configureTable() {
		// Model column 22 gets the right-aligned number renderer that uses noOfDecimals.
		table.setCellRenderer(22, new MyCellRenderer());
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// Without a bulk note there is nothing to load; otherwise the criteria built in
		// populate(PackingNote) restrict the result to that note's bins.
		if (bulkNote == null)
			return null;
		return ProxyAppServer.getInstance().getDeliveryMgr().getAllPackingDeliveryNotes(sc, true);
	}

	protected TableColumn getTableColumn(String strHeaderColumn) {
		TableColumn tc = null;

		TableColumn[] dataModelColumns = table.getDataModelColumns();
		// Compares each data model column's header text with the given string; when nothing
		// matches, the last column examined is returned, and null only when there are no columns.
		for (int i = 0; i < dataModelColumns.length; i++) {
			tc = dataModelColumns[i];
			String strValue = tc.getHeaderValue().toString();
			if (strValue.equals(strHeaderColumn))
				return tc;
		}
		return tc;
	}

	public void populate(SelectionCriteria sc) {
		// Maintain packing notes
		if (res1 == null)
			res1 = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");
		// The matching column is removed from the view and its model index set to -1 before the
		// base class loads the rows.
		tc = getTableColumn(res1.getString("showOnInvoiceAppendix"));
		if (tc != null) {
			tableColumnModel.removeColumn(tc);
			tc.setModelIndex(-1);
		}
		super.populate(sc);
	}

	public void populate(PackingNote bulkNote) {
		// The bulk note is stored before loading, because getCollection returns null while it is
		// unset.
		this.bulkNote = bulkNote;
		final SelectionCriteria sc = new SelectionCriteria();
		// select the bin notes belonging to the given bulk note
		sc.addCondition("origin", 1, Integer.valueOf(7), 9);
		// Conditions on origin 7, status code "40" and the bulk note's ID are combined into one
		// criteria object.
		sc.addCondition("statuscode", 2, "40", 9);
		sc.addCondition("bulkpackingnote", 1, Long.valueOf(bulkNote.getID()), 9);
		populate(sc);
	}

	/**
	 * Right-aligns values and formats a Double with exactly noOfDecimals fraction digits; with 2
	 * digits in an English locale, 3.5 shows as "3.50" and 1234.567 as "1,234.57". A null value
	 * shows as empty text with no tooltip.
	 */
	private class MyCellRenderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int col) {

			setHorizontalAlignment(SwingConstants.RIGHT);
			if (value == null) {
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
				this.setToolTipText(null);
				return comp;
			}
			// Non-null values in this column must be Double, otherwise the cast throws
			// ClassCastException.
			Double amount = (Double) value;
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(noOfDecimals);
			numberFormat.setMinimumFractionDigits(noOfDecimals);
			Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()),
					isSelected, hasFocus, row, col);

			return comp;
		}

	}

	/**
	 * Edits one bin note; presentation stays null until createPresentationObject runs, which is
	 * why the comport methods check it.
	 */
	public class BinDeliveryNoteDialog extends JDataEntryDialog {

		JDeliveryNote presentation;

		ArrayList plantDepartments;

		ABSResourceBundle res;

		public BinDeliveryNoteDialog(int accessType, IABSTableModel myModel) throws Exception {
			super(accessType, myModel, true);

			this.setTitleForm(res.getString("Bin_Delivery_Note"));
		}

		protected void restoreFocus() {
			requestFocus();
			presentation.setFocusFieldsForBulk();
		}

		public void closeComports() {
			if (presentation == null)
				return;
			presentation.closeComports();
		}

		public void openComports() throws Exception {
			if (presentation != null)
				presentation.openComports();
		}

		protected JABSPresentationObject createPresentationObject() {
			presentation = new JDeliveryNote() {
				// After the base mapping, email sending is turned off for the note, and the lines
				// table is marked unpopulated so the next call reloads it. Buttons are then set
				// for this note and focus moves to the bulk fields.
				protected void mapObjectToScreen(PersistentObject po) {
					super.mapObjectToScreen(po);
					((PackingNote) po).setEmailMayBeSent(false);
					setTablePopulated(false);
					populateDeliveryNoteLinesTable();
					enableDisableButtons((PackingNote) po);
					setFocusFieldsForBulk();
				}

				public void createGrid() {
					deliveryNoteLinesTable = new DeliveryNoteLinesTable(this, false);
				}
			};

			res = ABSResourceBundle.getBundle("BulkDeliveryNote_Res");
			boolean devicePanel = false;
			try {
				// When the outscan pool setting is non-zero, the container's COM ports are opened
				// only long enough to add its devices panel to the title bar, then closed again;
				// any failure is shown in a dialog.
				if (ABSSettings.getWorkstationSettings() != null
						&& ABSSettings.getWorkstationSettings().getOutscanPoolItems() != 0) {
					presentation.IDCodeField.startReading();
					titleLabel.getEastPanel().setLayout(new FlowLayout());
					presentation.IDCodeField.stopReading();

					if (presentation.txtContainer != null) {
						presentation.txtContainer.openComPorts();
						titleLabel.getEastPanel().add(presentation.txtContainer.getCOMDevicesPanel(),
								BorderLayout.EAST);
						presentation.txtContainer.closeComPorts();
					}
					devicePanel = true;
				}
			}
			catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_open_comports_"));
			}
			boolean weighingCertification = false;
			try {
				weighingCertification = ProxyAppServer.getInstance().getBooleanSettingValue("WEIGHINGCERTIFICATION");
			} catch (Exception ex) {
				ExceptionHandler.handle(ex, res.getString("msgError_getting2"));
			}
			// The weigh unit version label appears only when the workstation records weight and
			// weighing certification is on; a failed setting lookup leaves certification off.
			if (ABSSettings.getWorkstationSettings().isDelNoteRecordWeight() && weighingCertification) {
				JLabel lblVersion = new JLabel();
				lblVersion.setText(ABSUtil.getWeighUnitVersion());
				lblVersion.setForeground(Color.white);
				titleLabel.getEastPanel().add(lblVersion);
				titleLabel.repaint();
			}
			try {
				plantDepartments = ProxyAppServer.getInstance().getPlantMgr()
						.getAllPlantDepartments(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
			} catch (Exception ex) {
				ex.printStackTrace();
				ExceptionHandler.handle(ex);
			}
			// A missing or empty department list only shows an error message; the presentation is
			// still built and returned.
			if (plantDepartments == null || plantDepartments.size() == 0) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgPlease_define_a"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);

			}
			// The dialog opens straight on the second screen, and hiding the Previous button keeps
			// the user from going back.
			presentation.changeSecondScreenForBinDeliveryNote();
			presentation.actionGoToNextScreen();
			presentation.btnPrevScreen.setVisible(false);
			return presentation;
		}

		public void addCOMDevicesPanel(JPanel COMDevicesPanel) {
			titleLabel.getEastPanel().add(COMDevicesPanel);
		}

		protected boolean canChangeRecord() {
			// The outscan pool action runs only when the base class allows the record to change.
			boolean ret = super.canChangeRecord();
			if (ret) {
				// simulate press on OUTSCANPOOL
				presentation.actionOutScanPoolForBulk();
			}
			return ret;
		}

		public void actionCancel() {
			super.actionCancel();

		}

		public boolean saveCurrentRecord() {
			boolean bOk = super.saveCurrentRecord();
			try {
				// After the save, the note is reloaded from the server and its user ID and
				// timestamp are copied onto the in-memory object. Any error here is only logged,
				// and the save result is returned unchanged.
				PersistentObject po = absPresentationObject.getCurrentObject();
				PackingNote poNew = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(po.getID(), false,
						false, false);
				po.setSystemUserID(poNew.getSystemUserID());
				po.setTimestamp(poNew.getTimestamp());
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, "Error");
			}
			return bOk;
		}
	}

	protected void addAction() {
		try {
			// The server creates the bin note under the bulk note; the bulk note is then set in
			// progress and the parent form refreshes its status display.
			PackingNote binNote = (PackingNote) ProxyAppServer.getInstance().getDeliveryMgr()
					.addBinDeliveryNote(bulkNote.getID());
			// set bulkpackingnote's status
			bulkNote.setStatus(statusInProgress);
			((JBulkDeliveryNote) getParentPresentationObject()).refreshStatus();

			tableModel.addObject(binNote);
			// The new note is appended, so it is model row rowCount - 1; it is converted to a view
			// row because the view order can differ, and -1 means it is not shown, so nothing is
			// selected.
			int viewRow = table.convertModelRowToViewRow(tableModel.getRowCount() - 1);
			if (viewRow != -1)
				table.setRowSelectionInterval(viewRow, viewRow);
			// Clicking Modify opens the dialog on the new row; if the dialog exists, the default
			// weighing category is then selected and focus is set.
			btnModify.doClick();

			if (dataEntryDialog != null) {
				((JDeliveryNote) ((JDataEntryDialog) dataEntryDialog).getPresentationObject())
						.selectByDefaultWeighingCategory();
				((JDeliveryNote) ((JDataEntryDialog) dataEntryDialog).getPresentationObject())
						.setFocusFieldsForBulk();
			}

		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_add_bin"));
		}
	}

	public void actionPrint(boolean selectPrinter) {
		int row = table.convertViewRowToModelRow(table.getSelectedRow());
		if (row >= 0) {

			// Do the actual print
			Object pnObj = tableModel.getObjectAt(row);
			long id = 0;
			DTOPackingNote pnDTO = null;
			// The row may hold a DTO, a value object or an entity, and only its ID is used to
			// reload the note; any other type leaves the ID at 0.
			if (pnObj instanceof DTOPackingNote) {
				id = ((DTOPackingNote) pnObj).getID();
				pnDTO = (DTOPackingNote) tableModel.getObjectAt(row);
			} else if (pnObj instanceof PackingNoteVO)
				id = ((PackingNoteVO) pnObj).getID();
			else if (pnObj instanceof PackingNote)
				id = ((PackingNote) pnObj).getID();

			PackingNote pn = null;
			try {
				// If loading the note fails, the error is logged and nothing is printed.
				pn = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(id, false, false, false);
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
				return;
			}
			String status = pn.getStatus().getCode();
			try {
				// Only status "20" is processed. A failed weight check stops here; otherwise the
				// server processes the note, it becomes printed, a PNThread is started, and the
				// row is updated (a DTO just gets code "30") before valueChanged(null) refreshes
				// the buttons. Other statuses go straight to printing.
				if (status.equals("20")) {
					if (!JDeliveryNote.checkWeights(pn, this.recordWeight, this)) {
						return;
					}
					ProxyAppServer.getInstance().getDeliveryMgr().processDeliveryNote(pn,
							ABSSettings.getCurrentBusinessUnit().getPlant(), false, true);
					pn.setStatus(statusPrinted);
					PNThread pnthread = new PNThread(pn);
					pnthread.start();
					if (pnDTO != null) {
						pnDTO.setStatusCode("30");
						tableModel.updateObject(row, pnDTO);
					} else {
						tableModel.updateObject(row, pn);
					}
					valueChanged(null);
				}
			} catch (Exception e) {
				ExceptionHandler.handleWithDialog(e, "Error");
				// A processing error shows a dialog and skips printing.
				return;
			}
			printReport(pn);
		}
	}

	public void printReport(PackingNote pn) {
		try {
			PrintDeliveryNoteReport pdr = new PrintDeliveryNoteReport(getFormName(), -1);
			pdr.printDeliveryNote(null, pn);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	protected boolean actionsBeforeDelete(Object obj) throws Exception {
		// The delete goes ahead only on Yes; closing the dialog gives a different return value and
		// counts as No.
		int ret = JOptionPane.showConfirmDialog(this, res.getString("msgDo_you_really_want_to"),
				res.getString("Question"), JOptionPane.YES_NO_OPTION);
		if (ret != JOptionPane.YES_OPTION)
			return false;
		return true;
	}

	public boolean isAskPermissionToDelete() {
		return false;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Full access means access level 0.
		boolean fullAccess = getAccessLevel() == 0 ? true : false;
		// The row object is normalised to a DTO. A missing status code is loaded from the server,
		// and if that load fails the buttons are left as they are.
		boolean gridFilled = tableModel.getRowCount() == 0 ? false : true;
		DTOPackingNote pn = null;
		int row = table.convertViewRowToModelRow(table.getSelectedRow());
		if (row >= 0) {
			Object pnObj = tableModel.getObjectAt(row);
			// Entities are converted to a DTO in the current language so the status can be read
			// the same way for every row type.
			if (pnObj instanceof PackingNote)
				pn = DTOPackingNoteAssembler.createDTOPackingNote((PackingNote) pnObj,
						ABSSettings.getCurrentLanguage().getID());
			else
				pn = (DTOPackingNote) pnObj;
			if (pn.getStatusCode() == null) {
				PackingNote pn1 = null;
				try {
					pn1 = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(pn.getID(), false, false, false);
				} catch (Exception e1) {
					ExceptionHandler.handle(e1);
					return;
				}
				if (pn1.getStatus() != null) {
					pn.setStatusCode(pn1.getStatus().getCode());
				}

			}
			// Delete is enabled only with full access, a non-empty grid and a note whose status
			// code equals the in-progress code.
			btnDelete.setEnabled(fullAccess && gridFilled && pn.getStatusCode().equals(statusInProgress.getCode()));
			String status = pn.getStatusCode();
			// Printed notes (status "30") show the Reprint label; all others show the normal print
			// text.
			btnPrint.setText(status.equals("30") ? res.getString("Reprint")
					: res.getString("btnPrint_Text"));
			if (ABSSettings.isShowToolbarText())
				btnPrint.setABSText();
		}
	}

	protected void refreshToolbar() {
		super.refreshToolbar();
		// Add stays disabled while no bulk note is set, even if the base class enabled it.
		btnAdd.setEnabled(btnAdd.isEnabled() && bulkNote != null);
	}

	public void setBulkNote(PackingNote pn) {
		this.bulkNote = pn;
	}

	public void dialogClosed() {
		super.dialogClosed();
		// simulate press on OUTSCANPOOL
		((BinDeliveryNoteDialog) dataEntryDialog).presentation.actionOutScanPoolForBulk();
	}

	public void actionModify() {
		// Modify goes through the toolbar button so it takes the same path as a user click.
		btnModify.doClick();
	}

}
