/*
 * Edits a packing note on two cards of a CardLayout: the header fields on the first, and on the
 * second the scan field, a tab pane with the note's lines and its outstanding variations, and the
 * weighed containers below. actionGoToNextScreen switches card, loads the lines while
 * tablePopulated is false, reloads the containers from the current note and points the variations
 * table at it. create and store first copy the header fields and both tables into the current
 * PackingNote, then call the delivery manager, and store also saves the lines by a separate call.
 * The mapping flag keeps the customer and distribution point listeners from treating values set by
 * mapObjectToScreen as user edits.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.forms.customer.TransportArticleComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JIDCodeField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Entry of one delivery (packing) note over two screens: the first holds the header (number,
 * customer, distribution point, delivery date, transport article), the second the lines and the
 * weighed containers. Modes: 1 add, 2 modify, 3 inquiry.
 */
public class JDeliveryNote extends JABSPresentationObject implements ABSProcessListener {

	/**
	 * Loaded in initialize; the button texts, labels and the messages of
	 * checkForReasonFreeOfCharge read from it.
	 */
	private transient ABSResourceBundle res;

	public JABSDeliveryNoteSearchField srfNumber;
	public JABSCustomerSearchField srfCustomer;
	public DistributionPointComboBox cmbDistributionPoint;
	public TransportArticleComboBox cmbTransportArticle;
	public JABSDateFieldDelivery dfDeliveryDate;
	public PackingNoteContainerTable weightsTable;
	public DeliveryNoteLinesTable deliveryNoteLinesTable;
	/** the customer's outstanding delivery variations of the note's day, to be added to the note */
	public DeliveryNoteOutstandingVariationsTable outstandingVariationsTable;
	public JABSButton btnNextScreen;
	public JABSButton btnPrevScreen;
	public JABSButton btnNextNote;
	public JIDCodeField IDCodeField;
	public JIDCodeField IDCodeFieldBagTag;
	public JIDCodeField txtContainer;
	/** ID of the note last created here, or -1. */
	public long createdObjectID = -1;

	private JPanel screens;
	/** The first screen's fields; subclasses add their own rows below row 6. */
	protected ABSGridBagPanel header;
	/**
	 * Kept in step with the card shown: showScreen is the only place that sets it.
	 */
	private boolean firstScreenVisible = true;
	/**
	 * Set once the lines of the current note are loaded, so later moves to the second screen skip
	 * the query; only setTablePopulated clears it again.
	 */
	private boolean tablePopulated;
	/** True while a note is shown, so the listeners of the fields do not take it as a change. */
	private boolean mapping;
	/**
	 * When true, restoreDefaultSelections does nothing.
	 */
	private boolean noDefault;
	private boolean showInstructionsScreen;
	private boolean generateNoteNumber;
	private boolean calledFromGrid;
	private boolean calledFromOutscanMultiRead;
	/**
	 * The free-of-charge reason the note had when shown, compared in checkForReasonFreeOfCharge
	 * with the note's current reason.
	 */
	private ReasonCode initialReasonCode;
	/**
	 * Variations collected by storeDelVarAdded; restoreDelVarAdded swaps in an empty list.
	 */
	private ArrayList delVarAdded = new ArrayList();
	private ArrayList<InvoiceHeader> invoiceHeaders;
	/**
	 * -1 means no remembered selection; selectByID ignores negative IDs.
	 */
	private long defaultDistributionPointID = -1;
	private long defaultTransportArticleID = -1;

	public JDeliveryNote() {
		super();
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("DeliveryNote_Res");
		srfNumber = new JABSDeliveryNoteSearchField();
		srfCustomer = new JABSCustomerSearchField();
		// A customer picked by the user reloads the distribution points for that customer; during
		// mapping this is skipped because mapObjectToScreen reloads the list itself.
		srfCustomer.addActionListener(e -> {
			if (!mapping && srfCustomer.getSelectedCustomer() != null) {
				cmbDistributionPoint.refreshForCustomer(srfCustomer.getSelectedCustomer().getID());
			}
		});
		cmbDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbDistributionPoint.addActionListener(e -> actionDistributionPointSelected());
		cmbTransportArticle = TransportArticleComboBox.createComboBox();
		dfDeliveryDate = new JABSDateFieldDelivery();
		IDCodeField = new JIDCodeField(false);
		// reads the signed bag tags from the workstation's readers; the form shows their devices
		IDCodeFieldBagTag = new JIDCodeField(true);
		txtContainer = new JIDCodeField(false);
		btnNextScreen = new JABSButton(res.getString("btnNextScreen"));
		btnNextScreen.addActionListener(e -> actionGoToNextScreen());
		btnPrevScreen = new JABSButton(res.getString("btnPrevScreen"));
		btnPrevScreen.addActionListener(e -> actionGoToPreviousScreen());
		btnNextNote = new JABSButton(res.getString("btnNextNote"));
		// Called here so a subclass override of createGrid has built its lines table before jbInit
		// adds it to the tab pane.
		createGrid();
		// Both tables are built after createGrid and receive this form as their owner.
		outstandingVariationsTable = new DeliveryNoteOutstandingVariationsTable(this);
		weightsTable = new PackingNoteContainerTable(this);
	}

	/** Builds the lines table; subclasses may build it in another form. */
	public void createGrid() {
		deliveryNoteLinesTable = new DeliveryNoteLinesTable(this, false);
	}

	protected void jbInit() {
		initialize();
		header = new ABSGridBagPanel();
		header.addComponent(new JLabel(res.getString("lblDeliveryNoteNumber_Text")), 1, 1);
		header.addComponent(srfNumber, 1, 2);
		header.addComponent(new JLabel(res.getString("lblCustomer")), 2, 1);
		header.addComponent(srfCustomer, 2, 2);
		header.addComponent(new JLabel(res.getString("lblDistributionPoint_Text1")), 3, 1);
		header.addComponent(cmbDistributionPoint, 3, 2);
		header.addComponent(new JLabel(res.getString("lblDeliveryDate_Text")), 4, 1);
		header.addComponent(dfDeliveryDate, 4, 2);
		header.addComponent(new JLabel(res.getString("lblTransportArticle")), 5, 1);
		header.addComponent(cmbTransportArticle, 5, 2);
		header.addComponent(new JLabel(res.getString("lblContainerID")), 6, 1);
		header.addComponent(txtContainer, 6, 2);

		JPanel second = new JPanel(new BorderLayout());
		second.add(IDCodeField, BorderLayout.NORTH);
		JTabbedPane lines = new JTabbedPane();
		lines.addTab(deliveryNoteLinesTable.getTitle(), deliveryNoteLinesTable);
		lines.addTab(outstandingVariationsTable.getTitle(), outstandingVariationsTable);
		second.add(lines, BorderLayout.CENTER);
		second.add(weightsTable, BorderLayout.SOUTH);

		// The card names "first" and "second" must match those used by showScreen.
		screens = new JPanel(new CardLayout());
		screens.add(header, "first");
		screens.add(second, "second");
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnPrevScreen);
		buttons.add(btnNextScreen);
		buttons.add(btnNextNote);
		setLayout(new BorderLayout());
		add(screens, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		// Starts on the header card, which also sets which of the previous and next buttons is
		// visible.
		showScreen(true);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		PackingNote pn = (PackingNote) po;
		// A null note leaves the fields as they are and the mapping flag untouched.
		if (pn == null) {
			return;
		}
		mapping = true;
		// A note without a positive ID is not put into the number field, which is left empty.
		srfNumber.setPersistentObject(pn.getID() > 0 ? pn : null);
		srfCustomer.setPersistentObject(pn.getCustomer());
		if (pn.getCustomer() != null) {
			// The list is reloaded for the note's customer before selecting, so the note's point
			// is among the items when it is selected.
			cmbDistributionPoint.refreshForCustomer(pn.getCustomer().getID());
		}
		cmbDistributionPoint.setSelectedItem(pn.getDistributionPoint());
		dfDeliveryDate.setDate(pn.getDeliveryDate());
		// Kept so checkForReasonFreeOfCharge can tell whether a reason present on showing has
		// since been removed.
		initialReasonCode = pn.getFreeOfChargeReason();
		mapping = false;
	}

	protected void mapScreenToObject(PersistentObject po) {
		PackingNote pn = (PackingNote) po;
		pn.setDistributionPoint((DistributionPoint) cmbDistributionPoint.getSelectedItem());
		pn.setDeliveryDate(dfDeliveryDate.getSQLDate());
		// The note takes the tables' whole data arrays, so the lines and containers now in the
		// tables stand in for the note's own.
		pn.setAllPackingNoteLines(deliveryNoteLinesTable.getTableModel().getDataArray());
		pn.setAllPNContainers(weightsTable.getTableModel().getDataArray());
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(id, false, false, false);
	}

	public void create() throws Exception {
		mapScreenToObject(getCurrentObject());
		// a new note is in progress at the current business unit, which numbers it, and the workstation's packing department
		PackingNote pn = (PackingNote) getCurrentObject();
		pn.setProcessBU(ABSSettings.getCurrentBusinessUnit());
		pn.setStatus(ProxyAppServer.getInstance().getDeliveryMgr().getStatus("PN", "20"));
		pn.setPlantDepartment(ABSSettings.getWorkstationSettings().getPlantDepartment());
		// The new ID is kept both in createdObjectID and on the current note, so a later store
		// updates this note.
		createdObjectID = ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(getCurrentObject());
		getCurrentObject().setID(createdObjectID);
	}

	public void store() throws Exception {
		mapScreenToObject(getCurrentObject());
		ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(getCurrentObject());
		// The lines are saved by their own call after the note update, with the note's ID and the
		// table's rows.
		ProxyAppServer.getInstance().getDeliveryMgr().storeAllPackingNotesLines(getCurrentObject().getID(),
				deliveryNoteLinesTable.getTableModel().getDataArray());
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(getCurrentObject().getID(), PackingNote.class);
	}

	/**
	 * False when the note holds a weighed container without gross weight while weights are to be
	 * recorded; the user is told so.
	 */
	public static boolean checkWeights(PackingNote pn, boolean recordWeight, Component parent) {
		// Nothing is checked when weights are not recorded or the note has no container list.
		if (!recordWeight || pn.getAllPNContainers() == null) {
			return true;
		}
		for (Object o : pn.getAllPNContainers()) {
			// The first container with zero or negative gross weight stops the check: with gross
			// weights 12.5 and 0 the message is shown once and false is returned.
			if (((PackingNoteContainer) o).getGrossWeight() <= 0) {
				ABSResourceBundle r = ABSResourceBundle.getBundle("DeliveryNote_Res");
				JOptionPane.showMessageDialog(parent, r.getString("msgWeightMissing"), r.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	public long getPackingNoteNumber() {
		// -1 when no note is current, as for getpnID.
		return getCurrentObject() == null ? -1 : ((PackingNote) getCurrentObject()).getNoteNumber();
	}

	public long getpnID() {
		return getCurrentObject() == null ? -1 : getCurrentObject().getID();
	}

	public DeliveryNoteLinesTable getDeliveryNoteLinesTable() {
		return deliveryNoteLinesTable;
	}

	public void populateDeliveryNoteLinesTable() {
		// A note not yet stored, with ID 0, loads nothing, and neither does a second call once the
		// flag is set.
		if (tablePopulated || getpnID() <= 0) {
			return;
		}
		SelectionCriteria sc = new SelectionCriteria();
		// Limits the query to the lines whose packingnote_id is the current note's ID.
		sc.addCondition("packingnote_id", 1, getpnID(), 9);
		deliveryNoteLinesTable.populate(sc);
		tablePopulated = true;
	}

	public void populateWeightsTable() {
		ArrayList containers = ((PackingNote) getCurrentObject()).getAllPNContainers();
		// A note without a container list shows an empty table.
		weightsTable.getTableModel().populate(containers == null ? new ArrayList() : containers);
	}

	public void setTablePopulated(boolean tablePopulated) {
		this.tablePopulated = tablePopulated;
	}

	public void setNoDefault(boolean noDefault) {
		this.noDefault = noDefault;
	}

	public void setShowInstructionsScreen(boolean showInstructionsScreen) {
		this.showInstructionsScreen = showInstructionsScreen;
	}

	public void setInitialReasonCode(ReasonCode reasonCode) {
		this.initialReasonCode = reasonCode;
	}

	public void setGenerateNoteNumber(boolean generateNoteNumber) {
		this.generateNoteNumber = generateNoteNumber;
	}

	public boolean isGenerateNoteNumber() {
		return generateNoteNumber;
	}

	public void setCalledFromGrid(boolean calledFromGrid) {
		this.calledFromGrid = calledFromGrid;
	}

	public void setCalledFromOutscanMultiRead(boolean calledFromOutscanMultiRead) {
		this.calledFromOutscanMultiRead = calledFromOutscanMultiRead;
	}

	public void setInvoiceHeaderShortCut(ArrayList<InvoiceHeader> invoices) {
		this.invoiceHeaders = invoices;
		// Only the first invoice goes onto the note, and only when a note is current; the whole
		// list is kept in invoiceHeaders.
		if (invoices != null && invoices.size() > 0 && getCurrentObject() != null) {
			((PackingNote) getCurrentObject()).setInvoiceHeaderShortCut(invoices.get(0));
		}
	}

	public void processStarted() {
	}

	public void processFinished() {
	}

	/** Remembers the distribution point and transport article chosen, for the next note. */
	public void saveDefaultSelections() {
		DistributionPoint dp = (DistributionPoint) cmbDistributionPoint.getSelectedItem();
		// -1 when nothing is selected, which restoreDefaultSelections then ignores.
		defaultDistributionPointID = dp == null ? -1 : dp.getID();
		PersistentObject ta = (PersistentObject) cmbTransportArticle.getSelectedItem();
		defaultTransportArticleID = ta == null ? -1 : ta.getID();
	}

	public void restoreDefaultSelections() {
		if (noDefault) {
			return;
		}
		// Each list keeps its selection when no item with the remembered ID is present.
		selectByID(cmbDistributionPoint, defaultDistributionPointID);
		selectByID(cmbTransportArticle, defaultTransportArticleID);
	}

	private static void selectByID(javax.swing.JComboBox cmb, long id) {
		// A null box or a negative ID leaves the selection unchanged.
		if (cmb == null || id < 0) {
			return;
		}
		for (int i = 0; i < cmb.getItemCount(); i++) {
			Object o = cmb.getItemAt(i);
			// The first item with the ID is selected; items that are not PersistentObject are
			// passed over.
			if (o instanceof PersistentObject && ((PersistentObject) o).getID() == id) {
				cmb.setSelectedIndex(i);
				return;
			}
		}
	}

	/** Selects the workstation's default weighing category in the weights table. */
	public void selectByDefaultWeighingCategory() {
		// Without workstation settings the code is null and the loop below never runs.
		String code = ABSSettings.getWorkstationSettings() == null ? null
				: ABSSettings.getWorkstationSettings().getDefaultWeighingCategCode();
		ArrayList rows = weightsTable.getTableModel().getDataArray();
		// The null checks sit in the loop condition, so a missing code or data array selects
		// nothing.
		for (int i = 0; code != null && rows != null && i < rows.size(); i++) {
			PackingNoteContainer pnc = (PackingNoteContainer) rows.get(i);
			if (pnc.getWeighingCategory() != null && code.equals(pnc.getWeighingCategory().getCode())) {
				weightsTable.setSelectedModelIndex(i);
				return;
			}
		}
	}

	public void initSignedField() {
		IDCodeFieldBagTag.setText("");
	}

	public void openComports() {
		// Only the scan field and the container field are opened here; the bag tag field is not.
		IDCodeField.openComPorts();
		txtContainer.openComPorts();
	}

	public void closeComports() {
		IDCodeField.closeComPorts();
		txtContainer.closeComPorts();
	}

	public void startReading() {
		IDCodeField.startReading();
	}

	public void stopReading() {
		IDCodeField.stopReading();
	}

	public void enableDisableButtons(PackingNote pn) {
		// Lines and weights are editable only outside mode 3, at access level 0 and with a note
		// present: mode 2, level 0 and a note give level 0 to both tables; any other case gives 1.
		boolean editable = getMode() != 3 && getAccessLevel() == 0 && pn != null;
		btnNextScreen.setEnabled(pn != null);
		// Next note is offered only in mode 3.
		btnNextNote.setEnabled(getMode() == 3);
		deliveryNoteLinesTable.setAccessLevel(editable ? 0 : 1);
		weightsTable.setAccessLevel(editable ? 0 : 1);
	}

	public void enableControlsAfterActionAdd() {
		setEnabled(true);
		// While adding, the number search is off so the new note is not replaced by a loaded one.
		srfNumber.setEnabled(false);
		showScreen(true);
	}

	public void enableControlsAfterActionModify() {
		setEnabled(true);
		srfNumber.setEnabled(false);
		// When modifying, the customer is fixed as well as the number.
		srfCustomer.setEnabled(false);
	}

	public void enableControlsAfterSave() {
		setEnabled(false);
		// After saving, all fields are locked except the number search, so the next note can be
		// looked up.
		srfNumber.setEnabled(true);
	}

	public void enableControlsAfterCancel() {
		enableControlsAfterSave();
		showScreen(true);
	}

	public void setFocusFieldsForBulk() {
		IDCodeField.requestFocus();
	}

	public void actionGoToNextScreen() {
		showScreen(false);
		// The card is switched first, then the lines are loaded if not yet loaded and the
		// containers reloaded from the note.
		populateDeliveryNoteLinesTable();
		populateWeightsTable();
		// The variations table gets the note before it is filled, with null criteria.
		outstandingVariationsTable.setPackingNote((PackingNote) getCurrentObject());
		outstandingVariationsTable.populate((SelectionCriteria) null);
	}

	public void actionGoToPreviousScreen() {
		showScreen(true);
	}

	public boolean isFirstScreenVisible() {
		return firstScreenVisible;
	}

	private void showScreen(boolean first) {
		firstScreenVisible = first;
		((CardLayout) screens.getLayout()).show(screens, first ? "first" : "second");
		// Only one of the previous and next buttons is visible at a time: previous on the second
		// card, next on the first.
		btnPrevScreen.setVisible(!first);
		btnNextScreen.setVisible(first);
	}

	/** The bin note shows only the lines: the container field and weights are not used. */
	public void changeSecondScreenForBinDeliveryNote() {
		weightsTable.setVisible(false);
		txtContainer.setVisible(false);
	}

	/** Reloads the distribution point's transport articles for the chosen distribution point. */
	public void actionDistributionPointSelected() {
		DistributionPoint dp = (DistributionPoint) cmbDistributionPoint.getSelectedItem();
		// Ignored while mapping; otherwise the point is written straight onto the note and the
		// form is marked changed.
		if (!mapping && dp != null && getCurrentObject() != null) {
			((PackingNote) getCurrentObject()).setDistributionPoint(dp);
			setSomethingChanged(true);
		}
	}

	/** A modified note with a delivery date before today may not get weights when the workstation forbids it. */
	public boolean isWorkstationNotAllowAddModifyWeigths(java.util.Date deliveryDate) {
		// True only when the workstation does not record weights and the date lies more than 24
		// hours back: at 10:00 a date of midnight the day before is earlier than the cut-off of
		// 10:00 that day, so true is returned.
		return deliveryDate != null && ABSSettings.getWorkstationSettings() != null
				&& !ABSSettings.getWorkstationSettings().isDelNoteRecordWeight()
				&& deliveryDate.before(new Date(System.currentTimeMillis() - 86400000L));
	}

	public ArrayList getDelVarAdded() {
		return delVarAdded;
	}

	public void storeDelVarAdded(ArrayList variations) {
		// Appends, keeping duplicates, and marks the form changed.
		delVarAdded.addAll(variations);
		setSomethingChanged(true);
	}

	public void restoreDelVarAdded() {
		// A new list replaces the old one; a list handed out earlier by getDelVarAdded keeps its
		// contents.
		delVarAdded = new ArrayList();
	}

	/** A free-of-charge reason once set may not be taken away again. */
	public boolean checkForReasonFreeOfCharge() {
		PackingNote pn = (PackingNote) getCurrentObject();
		// The error shows only when the note had a reason on showing and has none now; a note that
		// never had one passes.
		if (initialReasonCode != null && pn != null && pn.getFreeOfChargeReason() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgReasonFreeOfCharge"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/** True when the note has neither lines nor weights, so it may be left. */
	public boolean checkNoteEmptyForExit() {
		// Checks the row counts of both tables, not the note's own lists.
		return deliveryNoteLinesTable.getTableModel().getRowCount() == 0
				&& weightsTable.getTableModel().getRowCount() == 0;
	}

	public void actionsBeforeDestroyDN() {
		// Reading stops before the ports close.
		stopReading();
		closeComports();
	}

	/** Prints the note, copies times; a copy is marked as a reprint. */
	public void actionPrintPressed(boolean copy, int copies) {
		ArrayList notes = new ArrayList();
		// The same note object is added copies times: 3 gives a list of three references, 0 an
		// empty list that is still handed to the thread.
		for (int i = 0; i < copies; i++) {
			notes.add(getCurrentObject());
		}
		new PNThread(notes).start();
	}

	/** Bulk notes: opens the reader so scanned pool items go onto the note. */
	public void actionOutScanPoolForBulk() {
		actionGoToNextScreen();
		startReading();
	}

	public void attachMaxXXWashesFlag(UniqueItemScanInfo uisi) {
		// Only an item with a positive wash count on a current note marks the form changed.
		if (uisi.getWashes() > 0 && getCurrentObject() != null) {
			setSomethingChanged(true);
		}
	}

	/** Counts the scanned item on its line and shows the line again. */
	public void processScanForOutscanPool(boolean multiRead, UniqueItemScanInfo uisi, PackingNoteLine pnl,
			boolean refresh) {
		if (pnl == null) {
			return;
		}
		// Each scan adds one to the line's scanned quantity; a null line is ignored above.
		pnl.setScannedQty(pnl.getScannedQty() + 1);
		setSomethingChanged(true);
		if (refresh) {
			// The table is repainted only when refresh is asked for.
			deliveryNoteLinesTable.getTable().repaint();
		}
	}

	/** A new line of the note for the scanned item, delivering one piece unless addAll is off. */
	public PackingNoteLine createPnl(PackingNote pn, UniqueItemScanInfo uisi, boolean addAll, boolean addCog) {
		PackingNoteLine pnl = new PackingNoteLine();
		pnl.setPackingNote(pn);
		pnl.setProduct(new Product(uisi.getProductID()));
		pnl.setSizeDefinition(new SizeDefinition(uisi.getSizeID()));
		// addAll true delivers one piece, false none; addCog sets the cog quantity the same way.
		pnl.setDeliveredAmount(addAll ? 1 : 0);
		pnl.setDeliveredCogQty(addCog ? 1 : 0);
		return pnl;
	}

	/** Selects the line of the item's product and size; false when there is none. */
	public boolean existsItemAndSelect(UniqueItemScanInfo uisi) {
		ArrayList rows = deliveryNoteLinesTable.getTableModel().getDataArray();
		for (int i = 0; rows != null && i < rows.size(); i++) {
			PackingNoteLine pnl = (PackingNoteLine) rows.get(i);
			// Both product ID and size ID must match; the first such line is selected.
			if (pnl.getProduct() != null && pnl.getProduct().getID() == uisi.getProductID()
					&& pnl.getSizeDefinition() != null && pnl.getSizeDefinition().getID() == uisi.getSizeID()) {
				deliveryNoteLinesTable.setSelectedModelIndex(i);
				return true;
			}
		}
		return false;
	}

	public Customer getCustomer() {
		// The customer comes from the search field, not from the current note.
		return srfCustomer.getSelectedCustomer();
	}
}
