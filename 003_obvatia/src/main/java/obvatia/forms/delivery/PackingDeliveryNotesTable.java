/*
 * Lists packing notes fetched through the delivery manager and runs toolbar actions on the
 * selected rows. A list-selection listener rebuilds selectedRows from the model, converting view
 * rows to model rows so that sorting does not shift them, and then re-enables the buttons.
 * getSelectedNotes turns those rows into full PackingNote objects and loads any DTO row by its
 * key. Printing splits the notes by origin and status into correction tickets, packing notes and
 * delivery notes, and hands each group to PrintDeliveryNoteReport. Assigning opens an
 * AvailableDeliveryNotes window for the route control given through setRouteControl, and the grid
 * reruns its last query when that window is hidden.
 */
package obvatia.forms.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.PackingNote;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.models.delivery.PackingDeliveryNotesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.button.JABSButton;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The delivery notes of the maintain delivery notes form. The tab number tells the variant: 1 all
 * notes, 2 the notes of one customer, 3 all sales notes, 4 the sales notes of one customer. The
 * toolbar prints the selected notes (delivery note, packing note or correction ticket), their
 * container stickers, and links notes to the stops of the chosen route control (AvailableDeliveryNotes).
 */
public class PackingDeliveryNotesTable extends JABSTablePanel implements ListSelectionListener {

	/**
	 * Static, so one bundle is shared by every instance; it supplies the title and the button
	 * texts.
	 */
	protected static final ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");
	protected int tabNr;
	protected boolean isCustomerSMG;
	protected boolean usePointOfSale;
	protected JABSButton btnPrintNote;
	protected JABSButton btnContainerSticker;
	protected JABSButton btnAssignToRouteControl;
	protected JABSButton btnUserInstruction;
	/**
	 * While this is null, the assign button stays disabled and actionAssignToRouteControl returns
	 * at once.
	 */
	protected RouteControl routeControl;
	/** links notes to the route control */
	private AvailableDeliveryNotes assignDialog;
	/** the notes of the selected rows, kept up to date with the selection */
	protected ArrayList selectedRows = new ArrayList();

	public PackingDeliveryNotesTable(JABSPresentationObject parentDataEntryForm, int tabNr) {
		super(false, CONFIG_SHOW_COLUMNS | CONFIG_PRINT);
		this.tabNr = tabNr;
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("titleDeliveryNotes"));
		// This panel listens to its own table's selection, which keeps selectedRows and the button
		// states current.
		table.getSelectionModel().addListSelectionListener(this);
	}

	/** The number of container stickers printed per selected note. */
	protected int getContainerStickersNo() {
		return 1;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	/** Assigning needs a chosen route control. */
	public void refreshBtnAssignToRouteControl() {
		// The button exists only after getButtonsToolBarSpecial has run, hence the null check; it
		// is enabled only when there is a route control and the access level is 0.
		if (btnAssignToRouteControl != null) {
			btnAssignToRouteControl.setEnabled(routeControl != null && getAccessLevel() == 0);
		}
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(conditions, PackingNote.class);
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new PackingDeliveryNotesTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Only columns accepted by isColumnSuposeToShow get a TableColumn, each keeping its model
		// index col and a width of 90, so a hidden column drops out of the view without shifting
		// the model indices of the others.
		for (int col = 0; col < tableModel.getColumnCount(); col++) {
			if (isColumnSuposeToShow(col)) {
				tcm.addColumn(new TableColumn(col, 90));
			}
		}
		return tcm;
	}

	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList list = super.getButtonsToolBarSpecial();
		try {
			// The company short name is compared case-insensitively; if the lookup fails the error
			// is only logged and the flag keeps its earlier value, which is false on the first
			// call.
			isCustomerSMG = CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		btnPrintNote = new JABSButton(true);
		btnPrintNote.setText(res.getString("btnReprintNote_Text"));
		btnPrintNote.setToolTipText(res.getString("btnReprintNote_ToolTipText"));
		btnPrintNote.addActionListener(e -> actionPrintSelected());
		list.add(btnPrintNote);
		btnContainerSticker = new JABSButton(true);
		btnContainerSticker.setText(res.getString("btnContainerSticker"));
		btnContainerSticker.addActionListener(e -> actionPrintContainerStickers());
		list.add(btnContainerSticker);
		btnAssignToRouteControl = new JABSButton(true);
		btnAssignToRouteControl.setText(res.getString("btnAssignToRouteControl"));
		btnAssignToRouteControl.addActionListener(e -> actionAssignToRouteControl());
		list.add(btnAssignToRouteControl);
		btnUserInstruction = new JABSButton(true);
		btnUserInstruction.setText(res.getString("btnUserInstruction"));
		list.add(btnUserInstruction);
		return list;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Acts only once the selection stops adjusting, so a drag across many rows rebuilds the
		// list once instead of at every step.
		if (!e.getValueIsAdjusting()) {
			// A new list replaces the old one, so rows that are no longer selected cannot linger
			// in it.
			selectedRows = new ArrayList();
			for (int row : table.getSelectedRows()) {
				selectedRows.add(tableModel.getObjectAt(table.convertViewRowToModelRow(row)));
			}
			refreshButtons();
		}
	}

	public void refreshButtons() {
		// Print and stickers need at least one selected row; the assign button follows its own
		// rule.
		boolean selected = table.getSelectedRowCount() > 0;
		if (btnPrintNote != null) {
			btnPrintNote.setEnabled(selected);
		}
		if (btnContainerSticker != null) {
			btnContainerSticker.setEnabled(selected);
		}
		refreshBtnAssignToRouteControl();
	}

	/** The selected notes in full; a row held as a DTO is loaded. */
	protected ArrayList<PackingNote> getSelectedNotes() {
		// A failed load ends the loop and the error is reported, but the notes gathered up to then
		// are still returned, so callers can get fewer notes than there are selected rows.
		ArrayList<PackingNote> notes = new ArrayList<PackingNote>();
		try {
			for (Object row : selectedRows) {
				notes.add(row instanceof DTOPackingNote
						? ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(((DTOPackingNote) row).getID(), PackingNote.class)
						: (PackingNote) row);
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return notes;
	}

	/** Selected notes may be exported again once they are delivery notes (status above 10). */
	public boolean areRowsSelectedForReExportDeliveryNotes() {
		ArrayList<PackingNote> notes = getSelectedNotes();
		for (PackingNote pn : notes) {
			// One note with no status or with status code "10" makes the whole selection
			// ineligible, and an empty selection is ineligible as well.
			if (pn.getStatus() == null || "10".equals(pn.getStatus().getCode())) {
				return false;
			}
		}
		return !notes.isEmpty();
	}

	private void actionPrintSelected() {
		ArrayList<PackingNote> notes = getSelectedNotes();
		if (notes.isEmpty()) {
			return;
		}
		ArrayList<PackingNote> tickets = new ArrayList<PackingNote>();
		ArrayList<PackingNote> packingNotes = new ArrayList<PackingNote>();
		ArrayList<PackingNote> deliveryNotes = new ArrayList<PackingNote>();
		for (PackingNote pn : notes) {
			// Origin is tested before status, so a note with origin 3 goes to the correction
			// tickets even when its status code is "10". For example, three notes with origin 3,
			// status "10" and status "20" land in one list each, and three print calls follow.
			if (pn.getOrigin() == 3) {
				tickets.add(pn);
			} else if (pn.getStatus() != null && "10".equals(pn.getStatus().getCode())) {
				packingNotes.add(pn);
			} else {
				deliveryNotes.add(pn);
			}
		}
		if (!tickets.isEmpty()) {
			actionPrintCorrectionTicket(tickets, true, true);
		}
		if (!packingNotes.isEmpty()) {
			// All three groups are printed with preview and reprint set to true; packing notes use
			// the Packingnote.rpt report.
			actionPrintPackingNote(packingNotes, true, true, false, "Packingnote.rpt");
		}
		if (!deliveryNotes.isEmpty()) {
			actionPrintDeliveryNote(deliveryNotes, true, true, false, false, true, true);
		}
	}

	private void actionPrintContainerStickers() {
		try {
			// getContainerStickersNo sets how many stickers are printed per note: 1 here unless a
			// subclass overrides it. Any failure is reported rather than thrown.
			new PrintDeliveryNoteReport(getFormName(), -1).printContainerStickerReports(null, getSelectedNotes(), getContainerStickersNo());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Opens the notes of the route control that are on none of its stops, to link the chosen ones to their stop; the
	 * grid shows them again once the window is closed.
	 */
	private void actionAssignToRouteControl() {
		if (routeControl == null) {
			return;
		}
		// The window is created once and then reused, and its listener reruns the last query each
		// time the window is hidden, so the grid is refreshed after every use.
		if (assignDialog == null) {
			assignDialog = new AvailableDeliveryNotes(getAccessLevel(), this);
			assignDialog.addComponentListener(new ComponentAdapter() {
				public void componentHidden(ComponentEvent e) {
					populateLastSelectionCriteria();
				}
			});
		}
		assignDialog.setRouteControl(routeControl);
		// The mode passed to actionOpen depends on the access level: 2 at level 0 and 3 otherwise.
		assignDialog.actionOpen(getAccessLevel() == 0 ? 2 : 3, this);
	}

	public void actionPrintCorrectionTicket(ArrayList notes, boolean preview, boolean reprint) {
		print(notes, preview, reprint, "CorrectionTicket.rpt");
	}

	public void actionPrintPackingNote(ArrayList notes, boolean preview, boolean reprint, boolean customerLanguage, String reportName) {
		print(notes, preview, reprint, reportName);
	}

	public void actionPrintDeliveryNote(ArrayList notes, boolean preview, boolean reprint, boolean customerLanguage, boolean pdf,
			boolean print, boolean mentionReprint) {
		// Printing and PDF output are independent, so both, one or neither happens depending on
		// print and pdf; the reprint mark is passed only when reprint and mentionReprint are both
		// true.
		if (print) {
			print(notes, preview, reprint && mentionReprint, PrintDeliveryNoteReport.DELIVERY_NOTE);
		}
		if (pdf) {
			try {
				new PrintDeliveryNoteReport(getFormName(), -1).createPDFDeliveryNotesRpt(null, notes);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	/**
	 * Shared path for all three kinds of note: one report run per call with the given report name,
	 * and any failure goes to ExceptionHandler instead of reaching the caller.
	 */
	private void print(ArrayList notes, boolean preview, boolean reprint, String reportName) {
		try {
			new PrintDeliveryNoteReport(getFormName(), -1).printDeliveryNotesRpt(null, notes, preview, reprint, false, reportName);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
}
