/*
 * Runs a multi-read scan dialog for one packing note. Each scanned item is validated through the
 * server's scan manager against the customer and packing note. Accepted items become packing note
 * lines in the delivery note lines table, and the delivery note screen's grids are refreshed after
 * batch processing or on close. Every constructor stores the customer and packing note, then calls
 * initialize (which reads the over-delivery setting and, for parent screen type 15, wires F7 to
 * assign) and only then shows the dialog. Print and process work on the shared bulk packing note
 * container, which is cleared afterwards, and the server's multi-read cache is cleared after each
 * batch and on close.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.bl.scan.UniqueItemScanInfoMultiRead;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.scan.MultiReadScanDialog;
import obvatia.forms.scan.MultiReadShipmentAdjustmentsDialog;
import obvatia.forms.scan.PackingNotesInBulkForMultiReadScanContainer;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ScanEvent;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.view.AllowConfirmMultiReadShipmentMultiReadPanel;
import obvatia.scan.multiread.view.events.GeneralMultiReadPanelActionEvent;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiReadScanForDeliveryNoteDialog extends MultiReadScanDialog {
	/**
	 * Screen type values; only the bulk value enables the print button in shouldEnablePrintButton.
	 */
	public static final int SCREEN_TYPE_SINGLE_PACKINGNOTE = 1;
	public static final int SCREEN_TYPE_BULK_PACKING_NOTE = 2;
	private Customer customer;
	private JDeliveryNote deliveryPresentation;
	private DeliveryNoteLinesTable deliveryNoteLinesTable;

	/**
	 * Integer setting loaded in initialize; when it is 2, createPackingNoteLine rejects an
	 * increment that pushes the delivered amount above the amount to be delivered. It stays 0 if
	 * loading fails.
	 */
	private int allowOverDeliveryMultiRead;
	/**
	 * Set to true by the packing-note constructors, which have no JDeliveryNote, so that
	 * actionClose skips refreshing the delivery note grids.
	 */
	private boolean fromOutscanMultiReadDeliveryNoteDialog = false;

	private int screenType = MultiReadScanForDeliveryNoteDialog.SCREEN_TYPE_SINGLE_PACKINGNOTE;
	private PackingNote packingNote;
	/**
	 * Kept so that a repeated assign disposes the previous adjustments dialog before opening a new
	 * one.
	 */
	private MultiReadShipmentAdjustmentsDialog multiReadShipmentAdjustementsDialog;

	public MultiReadScanForDeliveryNoteDialog(PackingNote packingNote,
			Customer customer) {
		// Delegates with parent screen type 3 and the single packing note screen type.
		this(packingNote, customer, 3,
				SCREEN_TYPE_SINGLE_PACKINGNOTE);
	}

	/**
	 * @param packingNote
	 * @param customer
	 * @param parentScreenType
	 * @param screenType
	 *            New packing note line loading dialog with customer set
	 */
	public MultiReadScanForDeliveryNoteDialog(PackingNote packingNote,
			Customer customer, int parentScreenType, int screenType) {
		// No owner frame and no presentation are passed to the superclass; fields are set before
		// initialize and showDialog so both see them.
		super(null, null, null, parentScreenType, false);
		this.customer = customer;
		this.packingNote = packingNote;
		fromOutscanMultiReadDeliveryNoteDialog = true;
		this.screenType = screenType;
		initialize();
		setPreferredSize(new Dimension(1024, 620));
		showDialog(null);
	}

	public MultiReadScanForDeliveryNoteDialog(Frame f, PackingNote packingNote,
			Customer customer, int parentScreenType, int screenType) {
		super(f, null, null, parentScreenType, false);
		this.customer = customer;
		this.packingNote = packingNote;
		fromOutscanMultiReadDeliveryNoteDialog = true;
		this.screenType = screenType;
		initialize();
		setPreferredSize(new Dimension(1024, 620));
		showDialog(f);
	}

	/**
	 * @param f
	 * @param pres
	 * @param customer
	 *            Constructor when multiread dialog is fired from delivery note
	 *            screen and the customer already exists
	 */
	public MultiReadScanForDeliveryNoteDialog(Frame f, JDeliveryNote pres,
			Customer customer, int screenType) {
		// The packing note comes from the presentation's current object and the lines table from
		// the same presentation.
		super(f, pres, null, screenType);
		this.customer = customer;
		deliveryPresentation = pres;
		this.packingNote = (PackingNote) pres.getCurrentObject();
		deliveryNoteLinesTable = pres.deliveryNoteLinesTable;
		initialize();
		setPreferredSize(new Dimension(1024, 620));
		showDialog(f);
	}

	private void initialize() {
		// For parent screen type 15, the F7/F8 buttons are active only while the reader status is
		// ON, and releasing F7 runs actionAssign.
		if (parentScreenType == 15) {
			if (multiReadPanel instanceof AllowConfirmMultiReadShipmentMultiReadPanel) {
				((AllowConfirmMultiReadShipmentMultiReadPanel) multiReadPanel)
						.setF7F8ButtonsActive(multiReadPanel.getController()
								.getReadingStatus() == MultiReadDevice.ReadingStatus.ON);
			}

			this.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent ev) {
					if (ev.getKeyCode() == KeyEvent.VK_F7) {
						actionAssign();
					}
				}
			});
		}
		// A failure is handed to the exception handler and the setting keeps its default 0, so the
		// over-delivery rejection does not apply.
		try {
			allowOverDeliveryMultiRead = ProxyAppServer.getInstance()
					.getIntegerSettingValue("ALLOWOVERDELIVMULTIREAD");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Validates the scanned item against the customer and packing note.
	 */
	public UniqueItemScanInfo validateItem(ScanEvent se) throws Exception {
		// Validation is done entirely on the server using the scanned ID code, customer and
		// packing note; the result is returned as is.
		UniqueItemScanInfo uisi = ProxyAppServer
				.getInstance()
				.getScanMgr()
				.validateDeliveryNote_UniqueItem(se.getIDCode(),
						customer,
						packingNote,
						11);
		return uisi;
	}

	@Override
	protected UniqueItemScanInfoMultiRead[] transformCollectionDlg(
			UniqueItemScanInfoMultiRead[] items) {
		// Items pass through unchanged.
		return items;
	}

	public UniqueItemScanInfoMultiRead[] processItems(long[] itemIDs)
			throws Exception {
		UniqueItemScanInfoMultiRead[] ret = null;
		// A null or empty ID array returns null without contacting the server.
		if (itemIDs == null || itemIDs.length == 0) {
			return ret;
		}

		// -1 is sent when no customer is set.
		long customerID = (customer != null) ? customer.getID() : -1;
		ret = ProxyAppServer
				.getInstance()
				.getScanMgr()
				.processDeliveryNote_UniqueItemMultiRead(itemIDs, customerID,
						packingNote.getID());
		// A PNThread for the packing note is started after server processing; this method returns
		// without waiting for it.
		PNThread pnthread = new PNThread(packingNote);
		pnthread.start();
		return ret;
	}

	@Override
	protected void actionAfterProcessMultipleItemsDlg(
			UniqueItemScanInfoMultiRead[] items,
			boolean processItemsDuringValidation) {
		/** Clear server cache */
		try {
			// The cache is cleared before the early return, so it happens even when items were
			// processed during validation.
			ProxyAppServer.getInstance().getScanMgr()
					.clearUniqueItemScanInfoMultiReadCache();
		} catch (Exception e) {
			ExceptionHandler
					.handleWithLogOnly(e,
							"");
		}

		/** If items are processed during validation, don't populate the table */
		if (processItemsDuringValidation) {
			return;
		}

		showPackingNoteLines(items);
	}

	private void refreshLinesGrid() {
		// Resetting the populated flag makes the lines table reload instead of keeping its current
		// content.
		deliveryPresentation.setTablePopulated(false);
		deliveryPresentation.populateDeliveryNoteLinesTable();
		deliveryPresentation.populateWeightsTable();
	}

	private void showPackingNoteLines(UniqueItemScanInfoMultiRead[] items) {
		// The items are not used; the whole grid is reloaded instead.
		refreshLinesGrid();
	}

	public void processItem(UniqueItemScanInfo uisi) throws Exception {
		// The line is built first and may be null if it was rejected; it is then passed to outscan
		// pool processing together with the scan info.
		PackingNoteLine pnl = createPackingNoteLine(uisi, uisi.getPrimaryID());
		deliveryPresentation.attachMaxXXWashesFlag(uisi);
		deliveryPresentation.processScanForOutscanPool(true, uisi, pnl, true);
	}

	/**
	 * Creates a packing note line and adds it to the table model, or updates
	 * the already existing line of the scanned item.
	 * 
	 * @param uisi
	 * @param code
	 * @throws Exception
	 */
	private PackingNoteLine createPackingNoteLine(UniqueItemScanInfo uisi,
			String code) throws Exception {
		// Today's date is the reference date for the customer's product list lookup.
		Date currentDate = new java.sql.Date(System.currentTimeMillis());
		PackingNoteLine pnl = null;
		// existsItemAndSelect both tests and selects the item's row; the else branch relies on
		// that selection.
		boolean existItem = deliveryPresentation
				.existsItemAndSelect(uisi);
		if (!existItem) {
			ProductListPerCustomer plpc = ProxyAppServer
					.getInstance()
					.getProductMgr()
					.getProductListPerCustomerBasicInfo(
							ABSUtil.fromDateToLong(currentDate),
							customer.getID(), uisi.getProductID(),
							uisi.getSizeID(), -1);

			// No product list entry for this customer, product and size on the date means no line
			// is created.
			if (plpc == null) {
				return null;
			}

			boolean addCog = false;
			boolean addAll = true;
			// If validation throws, the defaults (charge everything, no COG) are kept. The first
			// list entry is addAll and the second is addCog.
			try {
				ArrayList<Boolean> boolList = ProxyAppServer.getInstance()
						.getScanMgr()
						.validateDeliveryNote(uisi, customer, packingNote, false);
				addAll = boolList.get(0);
				addCog = boolList.get(1);
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}

			pnl = deliveryPresentation.createPnl(packingNote, uisi,
					addAll, addCog);

			/** Check on site inventory settings if the item is registered */
			String message = deliveryNoteLinesTable.checkOnSiteInventoryForMultiScan(pnl, 1);
			if (message != null) {
				return null;
			}

			message = deliveryNoteLinesTable.checkOnSiteInventory3ForMultiScan(pnl, 1);
			if (message != null) {
				return null;
			}

			deliveryNoteLinesTable.getTableModel().addObject(pnl);
			// Selects the newly added row.
			deliveryPresentation.existsItemAndSelect(uisi);
		} else {
			pnl = deliveryNoteLinesTable.getSelectedPackingNoteLine(1);
			// A line already saved (ID above 0) is reloaded from the server before it is updated.
			if (pnl.getID() > 0) {
				pnl = (PackingNoteLine) ProxyAppServer.getInstance()
						.getDeliveryMgr()
						.genericLoad(pnl.getID(), PackingNoteLine.class);

			}

			/** Check on site inventory settings if the item is registered */
			String message = deliveryNoteLinesTable.checkOnSiteInventoryForMultiScan(pnl, pnl.getDeliveredAmount());
			if (message != null) {
				deliveryNoteLinesTable.reverseSelectedPackingNoteLine(1);
				return null;
			}

			message = deliveryNoteLinesTable.checkOnSiteInventory3ForMultiScan(pnl, pnl.getDeliveredAmount());
			if (message != null) {
				deliveryNoteLinesTable.reverseSelectedPackingNoteLine(1);
				return null;
			}

			boolean addCog = false;
			boolean addAll = true;

			try {
				ArrayList<Boolean> boolList = ProxyAppServer.getInstance()
						.getScanMgr()
						.validateDeliveryNote(uisi, customer, packingNote, true);
				addAll = boolList.get(0);
				addCog = boolList.get(1);

			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}

			// The view row is converted to a model row because the table's view order may differ;
			// model column 5 is read as the delivered amount.
			int vrow = deliveryNoteLinesTable.getTable().getSelectedRow();
			if (vrow >= 0) {
				int row = deliveryNoteLinesTable.getTable().convertViewRowToModelRow(
						vrow);

				int oldVal = (Integer) deliveryNoteLinesTable.getTableModel()
						.getValueAt(row, 5);

				// An amount of 9999 or more is rejected; for example 9999 gives 0, so the line is
				// reversed and null is returned.
				if (oldVal - 9999 >= 0) {
					deliveryNoteLinesTable
							.reverseSelectedPackingNoteLine(1);
					return null;
				}

				deliveryNoteLinesTable.getTable().setRowSelectionInterval(vrow,
						vrow);
				// The delivered amount comes from the table cell, not from the reloaded line. A
				// false addAll adds one no-charge unit, and a true addCog adds one COG unit.
				pnl.setDeliveredAmount(oldVal);
				if (!addAll) {
					pnl.setNoChargeActiveSeason(pnl.getNoChargeActiveSeason() + 1);
				}
				if (addCog) {
					pnl.setDeliveredCogQty(pnl.getDeliveredCogQty() + 1);
				}

				// Example: 10 to be delivered, 11 in the table and setting 2 means the line is
				// reversed and null is returned. With any other setting value the over-delivery is
				// accepted.
				if (pnl.getDeliveredAmount() > pnl.getToBeDeliveredAmount()
						&& allowOverDeliveryMultiRead == 2) {
					deliveryNoteLinesTable
							.reverseSelectedPackingNoteLine(1);
					return null;
				}

				deliveryNoteLinesTable.getTableModel().updateObject(row, pnl);

			}
		}
		// When no row is selected in the existing-item path, the line is returned without updating
		// the table.
		return pnl;
	}

	@Override
	public void actionClose() {
		super.actionClose();
		// The grid is refreshed only for the JDeliveryNote constructor.
		if (!fromOutscanMultiReadDeliveryNoteDialog) {
			refreshLinesGrid();
		}

		try {
			ProxyAppServer.getInstance().getScanMgr()
					.clearUniqueItemScanInfoMultiReadCache();
		} catch (Exception e) {
			ExceptionHandler
					.handleWithLogOnly(e,
							"");
		}
	}

	@Override
	protected boolean shouldEnablePrintButton() {
		return SCREEN_TYPE_BULK_PACKING_NOTE == screenType;
	}

	@Override
	protected void actionPrintProcess() {
		// With an empty container nothing happens, and the dialog is not disposed.
		if (!PackingNotesInBulkForMultiReadScanContainer.getInstance()
				.isEmpty()) {
			super.actionPrintProcess();
			try {
				// Setting 1 processes and prints, 2 only processes, and 3 only prints; any other
				// value does neither. If processing throws, printing, clearing the container and
				// dispose are skipped.
				if (ABSSettings.getWorkstationSettings()
						.getDelNotePrintAndProcessing() == 1
						|| ABSSettings
								.getWorkstationSettings()
								.getDelNotePrintAndProcessing() == 2) {
					processDeliveryNotes();
				}
				if (ABSSettings.getWorkstationSettings()
						.getDelNotePrintAndProcessing() == 1
						|| ABSSettings
								.getWorkstationSettings()
								.getDelNotePrintAndProcessing() == 3) {
					printDeliveryNote();
				}
				PackingNotesInBulkForMultiReadScanContainer.getInstance()
						.clearPackingNotes();
				dispose();
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	/**
	 * process the delivery note which is created with single packing note
	 * according to some if statements. if it is bulk it calls different method
	 * in delivery manager
	 * 
	 * @throws ServerArchipelException
	 */
	private void processDeliveryNotes() throws ServerArchipelException {
		// Packing notes of origin 14 or 16 are processed through the bulk-linked delivery note
		// call; all others use single processing.
		if (packingNote.getOrigin() != 16
				&& packingNote.getOrigin() != 14) {
			ProxyAppServer
					.getInstance()
					.getDeliveryMgr()
					.processSinglePackingNoteFromMultiReadOutscan(packingNote);
		} else {
			ProxyAppServer.getInstance().getDeliveryMgr()
					.processPackingNotesLinkedToBulkDeliveryNote(packingNote, true);
		}
	}

	/**
	 * prints delivery note which is created with single or bulk method
	 */
	private void printDeliveryNote() {

		// Printing runs on a single background thread. shutdown lets the submitted task finish but
		// accepts no further tasks, so this method returns at once.
		ExecutorService service = Executors.newSingleThreadExecutor();
		service.submit(new PrintMultipleDeliveryNotesRunnable(
				PackingNotesInBulkForMultiReadScanContainer.getInstance()
						.getAllPackingNotes(), "MultireadShipment"));
		service.shutdown();
	}

	@Override
	public void generalPanelActionPerformed(
			GeneralMultiReadPanelActionEvent event) {
		// Operation 1 prints and processes, 2 assigns, and 3 closes, but only for parent screen
		// type 15.
		if (event.getOperation() == 1) {
			actionPrintProcess();
		}

		if (event.getOperation() == 2) {
			actionAssign();
		}
		if (event.getOperation() == 3
				&& parentScreenType == 15) {
			actionClose();
		}

	}

	private void actionAssign() {
		if (parentScreenType == 15) {
			if (multiReadShipmentAdjustementsDialog != null) {
				multiReadShipmentAdjustementsDialog.dispose();
			}
			// The bulk packing note is preferred; otherwise the first packing note in the
			// container is used.
			PackingNote packingNote = PackingNotesInBulkForMultiReadScanContainer.getInstance().getBulkPackingNote();
			if (packingNote == null) {
			packingNote = (PackingNote) PackingNotesInBulkForMultiReadScanContainer.getInstance().getAllPackingNotes().get(0);
			}
			
			multiReadShipmentAdjustementsDialog = new MultiReadShipmentAdjustmentsDialog(
					packingNote, PackingNotesInBulkForMultiReadScanContainer
							.getInstance().getAllPackingNotes());
			multiReadShipmentAdjustementsDialog.showDialog();
			// Records whether the adjustments dialog asked for the main screen to be cleared.
			shouldCleanUpParentDialog = multiReadShipmentAdjustementsDialog
					.isShouldClearMainScreen();
		}
		// Parent screen type 22 keeps this dialog open; every other type closes it, including
		// after an assign for type 15.
		if (parentScreenType != 22) {
			actionClose();
		}

	}

}
