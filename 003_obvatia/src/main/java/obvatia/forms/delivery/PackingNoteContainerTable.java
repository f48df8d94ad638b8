/*
 * Shows the container lines of a packing note as a Swing table panel inside a delivery note or
 * correction ticket form, and handles adding, editing, scanning and deleting those lines. Rows
 * come from the parent PackingNote through populate, and the inner table model turns each
 * PackingNoteContainer into cells. In container recording mode the scan-empty-container button
 * opens a scan session. During the session fakeIDCodeField reports codes to scanPerformed, and the
 * model's setValueAt resolves the container, stores the line on the server through
 * createPackingNoteContainer and appends the next blank line. scanEnd closes the session and drops
 * an unfilled last line. Button enabling depends on the parent form type and mode, and on settings
 * read once in the constructor.
 */
package obvatia.forms.delivery;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.comm.WeighingScale;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.IScanListener;
import obvatia.scan.JIDCodeField;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Implements IScanListener because initializeIDCodeField registers this panel on fakeIDCodeField,
 * so every scan result arrives in scanPerformed.
 */
public class PackingNoteContainerTable extends JABSTablePanel implements IScanListener {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");

	AmountCellRenderer amountRenderer;
	/**
	 * When true, the container ID column is added, the focus and Escape listeners that end a scan
	 * session are installed, and the line dialog reads container IDs from the COM devices.
	 */
	boolean containerRecording;
	boolean weightRecording;
	/**
	 * Fallback number of fraction digits for the weight columns, used whenever the line's weighing
	 * category gives no positive number of decimals; set through setNoDecimals and 0 until then.
	 */
	int noOfDecimals;
	JABSButton btnScanEmptyContainer;
	JABSButton btnCorrectionWizard;
	/**
	 * True while a scan session is open. The container ID cell is editable only in this state.
	 * startEditing and actionScanEmptyContainer set it, and scanEnd clears it.
	 */
	boolean scanEmptyContainer;
	/**
	 * Reads IDs from the COM ports during a scan session and passes results to scanPerformed;
	 * setValueAt also feeds typed codes into it so they take the same path.
	 */
	JIDCodeField fakeIDCodeField;
	/**
	 * Set by scanPerformed just before it writes a code into the model, so setValueAt can tell a
	 * checked scan result (true) from text typed into the cell (false); setValueAt and
	 * insertNewLine reset it.
	 */
	boolean checkConfigurations;
	/**
	 * True only when weighing certification is off and either weighing rule 1 applies or no
	 * weighing scale is attached; it keeps the delete button available when a scale is attached.
	 */
	boolean allowManualLines;
	boolean weighingScaleAttached;
	/**
	 * Workstation setting for how far back a correction ticket may still be edited: 1 means the
	 * correction date must not be before today, 2 means not before seven days ago.
	 */
	int settingDelNoteHistoryConsult;

	private boolean showToolbarBtns;
	/**
	 * Last scan error dialog; it is disposed before a new one is created, so at most one of them
	 * stays open.
	 */
	private AcceptMessageDialog dialog;

	public PackingNoteContainerTable(JABSPresentationObject parentDataEntryForm) {
		// Neither containers nor weights are recorded, and the toolbar buttons are shown.
		this(parentDataEntryForm, false, false);
	}

	public PackingNoteContainerTable(JABSPresentationObject parentDataEntryForm, boolean containerRecording,
			boolean weightRecording) {
		this(parentDataEntryForm, containerRecording, weightRecording, true);
	}

	public PackingNoteContainerTable(JABSPresentationObject parentDataEntryForm, boolean containerRecording,
			boolean weightRecording, boolean showToolbarBtns) {
		// The flags are added together to form the set of standard operations;
		// disableToolbarButtons later tests currentConfig against each flag with a bitwise and.
		super(false, DataEntryFormIC.ADD + DataEntryFormIC.EDIT + DataEntryFormIC.DELETE);

		setTitle(res.getString("Weighing"));
		setParentPresentationObject(parentDataEntryForm);
		setDisplayCounterInStatusBar(false);

		this.containerRecording = containerRecording;
		this.weightRecording = weightRecording;
		this.showToolbarBtns = showToolbarBtns;

		// Built after the recording flags are stored, because the set of visible columns depends
		// on them.
		table.setColumnModel(initTableColumnModel());

		// The button is created in getButtonsToolBarSpecial and can still be null here, so it is
		// only hidden or shown when it already exists.
		if (btnScanEmptyContainer != null) {
			btnScanEmptyContainer.setVisible(containerRecording);
		}

		if (containerRecording == true) {
			// Leaving the table ends the scan session, but not while a cell editor is active,
			// because starting the container ID edit itself moves focus away from the table.
			table.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					if (table.isEditing() == false) {
						scanEnd();
					}
				}
			});

			table.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// Escape ends the scan session and is consumed, so the key does not also reach
					// other table handlers.
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						scanEnd();
						e.consume();
					}
				}
			});
		}

		// These defaults stay in force if reading the settings fails: no certification, rule 0 and
		// no scale attached.
		boolean weighingCertification = false;
		int weighingRules = 0;		
		weighingScaleAttached=false;
		try {
			weighingCertification = ((Boolean) ProxyAppServer.getInstance()
					.getBooleanSettingValue("WEIGHINGCERTIFICATION")).booleanValue();
			weighingRules = ((Integer) ProxyAppServer.getInstance().getIntegerSettingValue("WEIGHINGRULES"))
					.intValue();
			// The scale is opened only to find out whether one is configured, and it is closed
			// again at once so the port is released.
			WeighingScale ws = ABSSettings.getInstance().openWeighingScale();
			weighingScaleAttached=ws!=null;
			if (ws != null) {
				ws.close();
				ws=null;
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex, res.getString("msgError_getting2"));
		}


		
		
		// Default of one day back, kept if the workstation setting cannot be read.
		settingDelNoteHistoryConsult=1;

		try {
			settingDelNoteHistoryConsult = ((Integer) ABSSettings.getWorkstationSettings()
					.getDelNoteHistoryConsult()).intValue();
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		// weighing rule 1 allows manual lines
		allowManualLines = ((weighingCertification == false) && ((weighingRules == 1) || (weighingScaleAttached == false)));

		if (btnCorrectionWizard != null)
			btnCorrectionWizard.setVisible(parentDataEntryForm instanceof JCorrectionTicket);

		btnAdd.setVisible(showToolbarBtns);
		btnModify.setVisible(showToolbarBtns);
		btnDelete.setVisible(showToolbarBtns);
		
		// Called for its side effect of caching the exchange cart flag that setValueAt checks for
		// every resolved container.
		hasExchangeCart();

	}

	/**
	 * Whether the current business unit has the exchange carts module
	 */
	private boolean hasExchangeCart;
	/**
	 * Asks the server every time whether the plant of the current business unit has the exchange
	 * carts module, caches the answer in the field and returns it; any failure is reported and
	 * leaves false.
	 */
	public boolean hasExchangeCart() {
		hasExchangeCart=false;
		try {
			//Check if BusinessUnit has module
			hasExchangeCart=((Boolean)ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXCHANGECARTS")).booleanValue();
			
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return hasExchangeCart;
	}
	

	public void openComports() throws Exception {
		// No line dialog exists until the first one is opened, so there is nothing to start before
		// then.
		if (dataEntryDialog != null) {
			dataEntryDialog.openComports();
		}
	}

	public void closeComports() {
		if (dataEntryDialog != null) {
			dataEntryDialog.closeComports();
		}
		// Closing the ports also ends any open scan session, which removes the blank line it left.
		scanEnd();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new PackingNoteContainerDialog(getAccessLevel(), tableModel);
	}

	public void deleteRecord(long id) throws Exception {
		// Deletes the line on the server at once by its ID instead of waiting for the parent
		// record to be saved.
		ProxyAppServer.getInstance().getDeliveryMgr().deletePackingNoteContainer(id);
	}

	protected ArrayList getButtonsToolBarSpecial() {
		// Loads the bundle again instead of using the res field, because field initializers of
		// this class run only after the superclass constructor returns, and a call from that
		// constructor would otherwise find it null.
		res = ABSResourceBundle.getBundle("DeliveryNote_Res");

		ArrayList list = new ArrayList();

		btnScanEmptyContainer = new JABSButton(true);
		btnScanEmptyContainer.setTABTraverseable(false);
		btnScanEmptyContainer.setText(res.getString("btnScanEmptyContainer"));
		btnScanEmptyContainer.setToolTipText(res.getString("btnScanEmptyContainer"));
		// Starts disabled; refreshToolbar and enableDisableButton decide later whether it can be
		// used.
		btnScanEmptyContainer.setEnabled(false);
		btnScanEmptyContainer.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Add.gif"));
		btnScanEmptyContainer.addActionListener(ev -> actionScanEmptyContainer());

		btnCorrectionWizard = new JABSButton(true);
		btnCorrectionWizard.setText(res.getString("btnCorrectionWizard_Text"));
		btnCorrectionWizard.setToolTipText(res.getString("btnCorrectionWizard_ToolTipText"));
		btnCorrectionWizard.setTABTraverseable(false);
		btnCorrectionWizard.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/AddWizard.gif"));

		AbstractAction correctionwizard = new AbstractAction("correctionwizard") {
			public void actionPerformed(ActionEvent e) {
				actionCorrectionWizard();
			};
		};
		// WHEN_IN_FOCUSED_WINDOW makes F11 start the wizard from anywhere in the window, and the
		// final true binds it to key release.
		btnCorrectionWizard.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0, true), "correctionwizard");
		btnCorrectionWizard.getActionMap().put(correctionwizard.getValue(Action.NAME), correctionwizard);
		btnCorrectionWizard.addActionListener(ev -> actionCorrectionWizard());

		list.add(btnScanEmptyContainer);
		list.add(btnCorrectionWizard);

		return list;
	}

	public void setAmountFractionDigits(int noOfDigits) {
		// One renderer is shared by the gross, tare and net columns, so this changes the digits of
		// all three; it only works after configureTable has created the renderer.
		amountRenderer.setFractionDigits(noOfDigits);
	}

	protected void configureTable() {
		// Must come first so fakeIDCodeField exists before any scan session or typed container ID
		// can reach it.
		initializeIDCodeField();

		// set editors and renderers
		ABSDefaultCellEditor editor = new ABSDefaultCellEditor(new JTextField(24));
		table.setCellEditor(PackingNoteContainerTableModel.COL_CONTAINER_ID, editor);
		amountRenderer = new AmountCellRenderer();

		table.setCellRenderer(PackingNoteContainerTableModel.COL_GROSS, amountRenderer);
		table.setCellRenderer(PackingNoteContainerTableModel.COL_TARE, amountRenderer);
		table.setCellRenderer(PackingNoteContainerTableModel.COL_NET, amountRenderer);

	}

	protected IABSTableModel initTableModel() {
		return new PackingNoteContainerTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// The setting decides whether the container type column is shown next to the container ID;
		// if it cannot be read the field keeps 0.
		try {
			ssDNCONTAINERSCAN = ((Integer) ProxyAppServer.getInstance().getIntegerSettingValue("DNCONTAINERSCAN"))
					.intValue();
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error reading system setting DNCONTAINERSCAN");
		}
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Each TableColumn maps a model column constant to a width. Example: without container
		// recording but with weight recording the columns are SEQ, CONTAINER_TYPE,
		// WEIGHING_CATEGORY, GROSS, TARE, NET and REGUNIT; with container recording, no weight
		// recording and DNCONTAINERSCAN 0 they are SEQ, CONTAINER_ID and TARE.
		tcm.addColumn(new TableColumn(PackingNoteContainerTableModel.COL_SEQ, 60));

		if (containerRecording)
			tcm.addColumn(new TableColumn(PackingNoteContainerTableModel.COL_CONTAINER_ID, 100));
		// Without container recording the type is the only container column. With container
		// recording it is added next to the ID only when DNCONTAINERSCAN is not 0.
		if (!containerRecording || ssDNCONTAINERSCAN != 0) {
			tcm.addColumn(new TableColumn(PackingNoteContainerTableModel.COL_CONTAINER_TYPE, 100));
		}
		
		if (weightRecording) {
			tcm.addColumn(new TableColumn(PackingNoteContainerTableModel.COL_WEIGHING_CATEGORY, 120));
			tcm.addColumn(new TableColumn(PackingNoteContainerTableModel.COL_GROSS, 75));
		}
		tcm.addColumn(new TableColumn(PackingNoteContainerTableModel.COL_TARE, 75));
		if (weightRecording) {
			tcm.addColumn(new TableColumn(PackingNoteContainerTableModel.COL_NET, 75));
			tcm.addColumn(new TableColumn(PackingNoteContainerTableModel.COL_REGUNIT, 60));
		}

		return tcm;
	}

	public void actionRefreshGrid() {
		// The superclass hook can cancel the refresh; when it does, neither the rows nor the
		// after-refresh hook are touched.
		if (!actionsBeforeRefresh())
			return;

		if (getParentObject() != null) {
			populate(((PackingNote) getParentObject()).getAllPNContainers());
		}

		actionsAfterRefresh();
	}

	public void populate(ArrayList data) {
		// Lines that carry a bag label ID code are removed from the given list through the
		// iterator before display, so they never appear in this table; a null or empty list goes
		// straight to the model.
		if (data != null && data.size() > 0) {
			for (Iterator it = data.iterator(); it.hasNext();) {
				PackingNoteContainer pnc = (PackingNoteContainer) it.next();
				if (pnc.getBagLabelIDCode() != null) {
					it.remove();
				}
			}
		}
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
		poChildTM.populate(data);
		// After every fill, a read-only panel gets its delete button disabled again.
		if ((getAccessLevel() == DataEntryFormIC.ACCESS_LEVEL_READ_ONLY)) {
			btnDelete.setEnabled(false);
		}
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// Rows are loaded from the parent packing note through populate, not by selection
		// criteria.
		return null;
	}

	public void setAccessLevel(int accessLevel) {
		// The requested level is applied first. In the delivery note case checked below it can be
		// lowered to read-only when the workstation may not add or change weights for that
		// delivery date.
		super.setAccessLevel(accessLevel);
		// check if allow modify and add buttons
		if ((getParentPresentationObject() != null) && (getParentPresentationObject() instanceof JDeliveryNote)
				&& (getParentPresentationObject().getMode() == 2)
				&& (getParentPresentationObject().getObject() != null)) {
			// Without a delivery date the workstation check is skipped and the requested level
			// stays.
			if (((PackingNote) getParentPresentationObject().getObject()).getDeliveryDate() != null) {
				boolean notAllow = ((JDeliveryNote) getParentPresentationObject()).isWorkstationNotAllowAddModifyWeigths(
						((PackingNote) getParentPresentationObject().getObject()).getDeliveryDate());
				if (notAllow) {
					super.setAccessLevel(DataEntryFormIC.ACCESS_LEVEL_READ_ONLY);
					return; // no other operations
				}
			}
		}
		super.setAccessLevel(accessLevel);
	}

	public JIDCodeField getFakeIDCodeField() {
		return fakeIDCodeField;
	}

	/**
	 * Dialog for one packing note line. Its content is a JPackingNoteContainer that this dialog
	 * replaces each time a presentation object is requested.
	 */
	public class PackingNoteContainerDialog extends JDataEntryDialog {
		ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");
		JPackingNoteContainer presentation;

		public PackingNoteContainerDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("Record_Weight"));
		}

		public void openComports() throws Exception {
			// Reading starts only in container recording mode, because only then is the container
			// field bound to COM devices.
			if ((presentation != null) && (presentation.containerRecording)) {
				presentation.txtContainer.startReading();
			}
		}

		public void closeComports() {
			if (presentation != null) {
				presentation.txtContainer.stopReading();
			}
		}

		protected JABSPresentationObject createPresentationObject() {
			// Closes the previous presentation's weighing scale before dropping it, so a new
			// presentation can open the scale again.
			if (presentation != null) {
				presentation.closeWeighingScale();
				presentation = null;
			}
			presentation = new JPackingNoteContainer();
			// Lets the line form know whether the table it serves is used for corrections.
			presentation.setUsedFromCorrection(PackingNoteContainerTable.this.isUsedForCorrection());
			boolean devicePanel = false;
			res = ABSResourceBundle.getBundle("DeliveryNote_Res");
			try {
				if (presentation.containerRecording == true) {
					// The COM device panel goes into the east side of the title; devicePanel
					// remembers this so the version label below joins it instead of replacing it.
					titleLabel.add(presentation.txtContainer.getCOMDevicesPanel(), java.awt .BorderLayout.EAST);
					devicePanel = true;
				}

			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_open_comports_"));
			}

			boolean weighingCertification = false;

			try {
				weighingCertification = ProxyAppServer.getInstance().getBooleanSettingValue("WEIGHINGCERTIFICATION");
			} catch (Exception ex) {
				ExceptionHandler.handle(ex, res.getString("msgError_getting2"));
			}

			// With weight recording on the workstation and weighing certification active, the
			// weigh unit version is shown in the title.
			if ((ABSSettings.getWorkstationSettings().isDelNoteRecordWeight()) && (weighingCertification) == true) {
				JLabel lblVersion = new JLabel();
				lblVersion.setText(ABSUtil.getWeighUnitVersion());
				lblVersion.setForeground(Color.white);
				if (devicePanel) {
					presentation.txtContainer.getCOMDevicesPanel().add(lblVersion);
				} else {
					titleLabel.getEastPanel().add(lblVersion, BorderLayout.CENTER);
				}
				titleLabel.repaint();
			}

			return presentation;
		}

		public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel,
				JABSPresentationObjectGeneric parentPresentationObject) {
			boolean ret = super.actionOpen(mode, tablePanel, parentPresentationObject);
			if ((PackingNoteContainerTable.this.getParentPresentationObject() != null)
					&& PackingNoteContainerTable.this.getParentPresentationObject() instanceof JCorrectionTicket) {
				// After the normal open, a correction ticket parent in mode 3 forces the dialog to
				// read-only.
				if (PackingNoteContainerTable.this.getParentPresentationObject().getMode() == 3) {
					super.setAccessLevel(DataEntryFormIC.ACCESS_LEVEL_READ_ONLY);
				}
			}

			try {
				// Reading starts only when the open succeeded; a failure to start is shown in a
				// dialog but does not change the result of the open.
				if ((ret) && (presentation.containerRecording))
					presentation.txtContainer.startReading();
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_open_comports_"));
			}

			return ret;
		}

		public boolean saveCurrentRecord() {
			boolean ok = true;

			if (ok) {
				ok = super.saveCurrentRecord();
			}

			return ok;
		}

		protected void restoreFocus() {
			// Focus first moves to the dialog and then to the form's first field.
			requestFocus();
			presentation.setFocusOnFirstField();
		}

	}

	/**
	 * Maps PackingNoteContainer rows to cells. The constants are model column indices;
	 * getColumnCount always reports all eight, and the column model built in initTableColumnModel
	 * decides which of them are visible.
	 */
	public class PackingNoteContainerTableModel extends ABSPOChildTableModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");
		String weightUnit;

		public static final int COL_SEQ = 0;
		public static final int COL_CONTAINER_ID = 1;
		public static final int COL_WEIGHING_CATEGORY = 2;
		public static final int COL_GROSS = 3;
		public static final int COL_TARE = 4;
		public static final int COL_NET = 5;
		public static final int COL_REGUNIT = 6;
		public static final int COL_CONTAINER_TYPE=7;

		public PackingNoteContainerTableModel() {
			try {
				// If the setting cannot be read the unit stays null, and the REGUNIT column shows
				// null for lines without a category unit.
				weightUnit = ((String) ProxyAppServer.getInstance().getStringSettingValue("WEIGHTUNIT"));
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}

		public int getColumnCount() {

			return 8;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the container ID cell is editable, and only during a scan session in container
			// recording mode; this is the cell startEditing opens.
			if ((containerRecording) && (columnIndex == COL_CONTAINER_ID) && (scanEmptyContainer == true)) {
				return true;
			}
			return false;
		}

		public void setValueAt(Object aValue, int row, int col) {
			// Entries that are not strings fail this cast; an empty string leaves the row
			// unchanged.
			String idCode = (String) aValue;

			if (idCode.equals("")) {
				return;
			}

			// Text typed into the cell is handed to fakeIDCodeField, whose scan listener is this
			// table, so a typed code goes through scanPerformed like a scanned one instead of
			// being stored directly.
			if (checkConfigurations == false) {
				fakeIDCodeField.setText(idCode);
				fakeIDCodeField.actionPerformed(null);
				return;
			}

			// Cleared at once so the next typed entry is again routed through the ID field.
			checkConfigurations = false;
			Customer pnCustomer = null;
			
			// The customer of the parent form is used to resolve the container; for any other
			// parent type it stays null.
			if (PackingNoteContainerTable.this.getParentPresentationObject() instanceof JDeliveryNote) {
				pnCustomer=((JDeliveryNote) PackingNoteContainerTable.this.getParentPresentationObject()).srfCustomer.getSelectedCustomer();
			}
			if (PackingNoteContainerTable.this.getParentPresentationObject() instanceof JCorrectionTicket) {
				pnCustomer=((JCorrectionTicket) PackingNoteContainerTable.this.getParentPresentationObject()).srfCustomer.getSelectedCustomer();
			}		
			
			Container container = null; 
			container = JPackingNoteContainer.determineContainer(PackingNoteContainerTable.this.getParentFrame(), idCode, "", container, pnCustomer);
			// A container that fails the exchange cart check is treated as not found, so the cell
			// is edited again.
			if (hasExchangeCart && container!=null) {
				PackingNote pn =(PackingNote)PackingNoteContainerTable.this.getParentObject();
				if(!JPackingNoteContainer.validateExchangeCart(PackingNoteContainerTable.this.getParentFrame(),container,pn)) {
					container=null;
				}	
			}
			
			PackingNoteContainer pnc = (PackingNoteContainer) getObjectAt(row);
			if (container != null) {
				
				//validate if container is already added to the packing note containers
				if (!isValidIdCode(container.getPrimaryID())) {
					JOptionPane.showMessageDialog(null, res.getString("msgContainerAlreadyAdded"), res.getString("Error1"),JOptionPane.ERROR_MESSAGE);
					PackingNoteContainerTable.this.startEditing();
					return;
				}
							
				pnc.setContainer(container);
				pnc.setContainerType(container.getContainerType());
				// The tare comes from the default tare weight of the container's type.
				pnc.setTareWeight(container.getContainerType().getDefaultTareWeight());
				try {
					// Decided before saving, because createPackingNoteContainer assigns a server
					// ID. A blank line added by insertNewLine has no ID yet, so a successful scan
					// stores it and appends the next blank line; scanning over a stored line
					// replaces it on the server and adds no line.
					boolean shoulInsertNewLine = (pnc.getID() <= 0);
					updateObject(row, pnc);

					PackingNoteContainerTable.this.createPackingNoteContainer(pnc);
					if (shoulInsertNewLine) {
						PackingNoteContainerTable.this.insertNewLine();
					}
				} catch (Exception e) {
					ExceptionHandler.handleWithDialog(e, "Error");
				}
			} else {
				// No container was found, so editing restarts on the last line.
				PackingNoteContainerTable.this.startEditing();
			}
		}
		
		protected boolean isValidIdCode(String idCode) {
			// Returns false as soon as any row's container has this primary ID; a null or empty
			// ID, or rows without a container, never count as duplicates.
			if (idCode != null && !idCode.isEmpty()) {
				ArrayList<PackingNoteContainer> allContainers = PackingNoteContainerTable.this.tableModel.getDataArray();
				if (allContainers != null && allContainers.size() > 0) {
					for (Iterator<PackingNoteContainer> it = allContainers.iterator(); it.hasNext();) {
						PackingNoteContainer pnc = it.next();
						if (pnc.getContainer()!=null && idCode.equals(pnc.getContainer().getPrimaryID())) {
							return false;
						}
					}
				}
				return true;
			}
			return true;
		}

		public String getColumnName(int col) {
			switch (col) {
			case COL_SEQ:
				return res.getString("Seq_");
			case COL_CONTAINER_ID:
				return res.getString("Container_ID");
			case COL_WEIGHING_CATEGORY:
				return res.getString("Weight_Category");
			case COL_GROSS:
				return res.getString("Gross");
			case COL_TARE:
				return res.getString("lblTare");
			case COL_NET:
				return res.getString("Net");
			case COL_REGUNIT:
				return res.getString("RegUnit");
			case COL_CONTAINER_TYPE:
				return res.getString("lblContainerType_Text");
			}
			return null;
		}

		/**
		 * Works out the digits first and, as a side effect, sets them on the shared amount
		 * renderer for every cell requested. Example: a category with weighting use 1 and a
		 * registration unit with 3 decimals gives 3; a category without such a unit, or with 0
		 * decimals, falls back to noOfDecimals.
		 */
		protected Object getValueAtColumn(IPOChild poChild, int col) {
			PackingNoteContainer pnc = (PackingNoteContainer) poChild;
			int decimals = -1;
			// weighting use 1: registration unit of the weighing category applies
			if (pnc.getWeighingCategory() != null) {
				if (pnc.getWeighingCategory().getWeightingUse() == 1) {
					if (pnc.getWeighingCategory().getRegistrationUnit() != null) {
						decimals = pnc.getWeighingCategory().getRegistrationUnit().getDecimals();
					}
				}
			}
			PackingNoteContainerTable.this.setAmountFractionDigits((decimals > 0) ? decimals : noOfDecimals);

			switch (col) {
			case COL_SEQ:
				return new Integer(pnc.getSequenceNumber());
			case COL_CONTAINER_ID:
				if (pnc.getContainer() != null)
					return pnc.getContainer().getPrimaryID();
				return null;
			case COL_WEIGHING_CATEGORY:
				if (pnc.getWeighingCategory() != null)
					return pnc.getWeighingCategory().getCode();
				return null;
			case COL_GROSS:
				return ABSUtil.round(pnc.getGrossWeight(), (decimals > 0) ? decimals : noOfDecimals);
			case COL_TARE:
				return ABSUtil.round(pnc.getTareWeight(), (decimals > 0) ? decimals : noOfDecimals);
			case COL_NET:
				// A negative gross marks a line copied by the correction wizard, and its net is
				// gross minus tare without the soil portion, so it may be negative. Example: gross
				// -95 and tare -20 give -75.
				if (pnc.getGrossWeight() < 0) {
					return ABSUtil.round((pnc.getGrossWeight() - pnc.getTareWeight()),
							(decimals > 0) ? decimals : noOfDecimals);
				}
				// Otherwise the net is gross minus tare minus soil portion, and anything below
				// zero shows as 0. Example: 100 - 20 - 5 gives 75, and 20 - 25 - 0 gives 0.
				if ((pnc.getGrossWeight() - pnc.getTareWeight() - pnc.getSoilPortion()) > 0) {
					return ABSUtil.round((pnc.getGrossWeight() - pnc.getTareWeight() - pnc.getSoilPortion()),
							(decimals > 0) ? decimals : noOfDecimals);
				} else {
					return ABSUtil.round(0.0,(decimals > 0) ? decimals : noOfDecimals);
				}
			case COL_REGUNIT:
				// Follows the same rule as the digits: a registration unit code for weighting use
				// 1, otherwise the system weight unit.
				if (pnc.getWeighingCategory() != null) {
					if (pnc.getWeighingCategory().getWeightingUse() == 1) {
						if (pnc.getWeighingCategory().getRegistrationUnit() != null) {
							return pnc.getWeighingCategory().getRegistrationUnit().getCode();
						}
					}
				}
				return weightUnit;
			case COL_CONTAINER_TYPE:
				if(pnc.getContainerType()!=null) {
					return pnc.getContainerType().getCode();
				}
				return "";
			}
			return null;
		}

	}

	/**
	 * Method used to enable or disable toolbar buttons
	 * 
	 */
	protected void refreshToolbar() {
		super.refreshToolbar();
		boolean disableButtons = true;
		if (getParentPresentationObject() != null) {
			if (getParentPresentationObject() instanceof JDeliveryNote) { // is delivery note
				disableButtons = (getParentObjectSimple() != null)
						&& (getParentObjectSimple() instanceof PackingNote
								&& (((PackingNote) getParentObjectSimple()).getStatus() != null)
								&& ("30"
										.equals(((PackingNote) getParentObjectSimple()).getStatus().getCode())));
				// Since && binds tighter than ||, this reads: no note selected outside mode 1, or
				// no distribution point, or disableButtons.
				if (((JDeliveryNote) getParentPresentationObject()).srfNumber.getSelectedNote() == null
						&& (getParentPresentationObject().getMode() != 1)
						|| ((JDeliveryNote) getParentPresentationObject()).cmbDistributionPoint.getSelectedItem() == null
						|| disableButtons) {
					btnAdd.setEnabled(false);
					btnModify.setEnabled(false);
					btnDelete.setEnabled(false);
				}
				// Delete is worked out again from the add button, so it is only possible when
				// adding is, manual lines are allowed or no scale is attached, the mode is not 3
				// and the table has rows.
				btnDelete.setEnabled((btnAdd.isEnabled()) && ((weighingScaleAttached == false) || (allowManualLines)) && (((JDeliveryNote) getParentPresentationObject()).getMode() != 3)  &&
					      (this.getTableModel().getRowCount() > 0));
			}
			if (getParentPresentationObject() instanceof JCorrectionTicket) { // is correction ticket
				if (getParentPresentationObject().getMode() == 3) {
					btnAdd.setEnabled(false);
					btnModify.setEnabled(false);
					btnCorrectionWizard.setEnabled(false);
				}

				if (((JCorrectionTicket) getParentPresentationObject()).srfNumber.getSelectedNote() == null
						&& (getParentPresentationObject().getMode() != 1)
						|| ((JCorrectionTicket) getParentPresentationObject()).cmbDistributionPoint
								.getSelectedItem() == null) {
					btnAdd.setEnabled(false);
					btnModify.setEnabled(false);
					btnDelete.setEnabled(false);
				}
				//check if it is view mode for the current form or the setting allowed to modify old correction tickets
				btnDelete.setEnabled(btnDelete.isEnabled() &&
						((weighingScaleAttached == false) || (allowManualLines)) && (((JCorrectionTicket) getParentPresentationObject()).getMode() != 3) && 
						 (this.getTableModel().getRowCount() > 0));
				// With full access outside mode 3, an old correction date locks all buttons.
				// Example: a correction date three days ago locks them with setting 1 but not with
				// setting 2, whose limit is seven days back.
				if ((getParentPresentationObject() != null)
						&& (getParentPresentationObject().getMode() != 3)) {
					if (getAccessLevel() == DataEntryFormIC.ACCESS_LEVEL_FULL) {
						Date today = new Date(System.currentTimeMillis());
						Date dateWeekBack = ABSUtil.getDatePlusDays(today, -7);
						// history consult setting: 1 = one day back, 2 = seven days back
						if ((settingDelNoteHistoryConsult == 1
								&& ABSUtil.compareSQLDates(
										((JCorrectionTicket) getParentPresentationObject()).txtCorrectionDate
												.getSQLDate(),
										today) < 0)
								|| (settingDelNoteHistoryConsult == 2
										&& ABSUtil.compareSQLDates(
												((JCorrectionTicket) getParentPresentationObject()).txtCorrectionDate
														.getSQLDate(),
												dateWeekBack) < 0)) {
							enableDisableButton(false);
						}
					}
				}
			}
		}
		// Scanning stays possible when the buttons were locked by disableButtons; this matches
		// actionScanEmptyContainer, which allows scanning into a read-only note with status "30".
		// It is never offered while a session is already open.
		btnScanEmptyContainer.setEnabled((disableButtons || btnAdd.isEnabled())&& (scanEmptyContainer == false));
	}

	/**
	 * Method to enable (or disable) buttons
	 * 
	 * @param boolean b
	 */
	public void enableDisableButton(boolean b) {
		if (getParentPresentationObject() == null)
			return;
		// The parent must be a JCorrectionTicket, since it is cast without a check; all buttons
		// also require a selected note and a distribution point.
		boolean enable = ((JCorrectionTicket) getParentPresentationObject()).srfNumber.getSelectedNote() != null
				&& ((JCorrectionTicket) getParentPresentationObject()).cmbDistributionPoint.getSelectedItem() != null;
		btnAdd.setEnabled(b && enable && (getAccessLevel() == DataEntryFormIC.ACCESS_LEVEL_FULL));
		btnModify.setEnabled(
				b && enable && this.getTableModel().getRowCount() > 0 && getAccessLevel() == DataEntryFormIC.ACCESS_LEVEL_FULL);
		btnDelete.setEnabled(b && enable 
				&& ((weighingScaleAttached == false) || (allowManualLines)) && (getParentPresentationObject().getMode() != 3) && 
				this.getTableModel().getRowCount() > 0);
		btnScanEmptyContainer.setEnabled(b && btnAdd.isEnabled() && (scanEmptyContainer == false));
		btnCorrectionWizard.setEnabled(b);
	}

	/**
	 * Enable or disable the toolbar buttons Add, Modify, Delete (except ScanEmptyContainer)
	 * 
	 * @param boolean b
	 */
	public void enableDisableAddButton(boolean b) {
		// Unlike enableDisableButton this ignores the parent form and the scale settings; delete
		// here also requires full access.
		btnAdd.setEnabled(b && (getAccessLevel() == DataEntryFormIC.ACCESS_LEVEL_FULL));
		btnModify.setEnabled(
				b && this.getTableModel().getRowCount() > 0 && getAccessLevel() == DataEntryFormIC.ACCESS_LEVEL_FULL);
		btnDelete.setEnabled(
				b && this.getTableModel().getRowCount() > 0 && getAccessLevel() == DataEntryFormIC.ACCESS_LEVEL_FULL);
	}

	public boolean isEnabledAddButton() {
		return btnAdd.isEnabled();
	}

	public void dialogClosed() {
		super.dialogClosed();

		// Stops the container field reader of the dialog's presentation; a dialog must already
		// have been created, because it is cast and used without a null check.
		if (((PackingNoteContainerDialog) dataEntryDialog).presentation.containerRecording == true) {
			((PackingNoteContainerDialog) dataEntryDialog).presentation.txtContainer.shutdown();
		}

	}

	public void setNoDecimals(int noDecimals) {
		noOfDecimals = noDecimals;
	}


	/**
	 * Before action for add: ends scanning, then
	 * -for delivery notes: actionDistributionPointSelected 
	 * -for correction tickets: no action
	 */
	@Override
	protected boolean actionsBeforeAdd() throws Exception {
		// Any open scan session is closed first so its blank line is removed before the add dialog
		// opens.
		scanEnd();
		if (getParentPresentationObject() instanceof JDeliveryNote)
			((JDeliveryNote) getParentPresentationObject()).actionDistributionPointSelected();
		return true;
	}
	
	public void scanPerformed(ScanEvent se) {
		// On success the flag tells setValueAt that the code has been checked, and the code is
		// written into the container ID column of the selected row, converted to its model index.
		boolean scanOk = se.isScanOk();
		if (scanOk) {
			checkConfigurations = true;

			tableModel.setValueAt(se.getIDCode(), table.convertViewRowToModelRow(table.getSelectedRow()),
					PackingNoteContainerTableModel.COL_CONTAINER_ID);
		} else {
			// On failure the error message is shown in a fresh dialog and the container ID cell is
			// edited again so the user can rescan.
			if (dialog != null) {
				dialog.dispose();
			}
			dialog = new AcceptMessageDialog(getParentFrame(), res.getString("msgError"), se.getErrorMessage());
			dialog.setVisible(true);
			startEditing();
		}

		return;
	}

	public void actionScanEmptyContainer() {
		try {
			// In mode 1 the parent record is saved first, because createPackingNoteContainer needs
			// the parent ID. A failed save stops here, and after a successful one the saved note
			// is loaded back into the form.
			if (getParentPresentationObject().getMode() == 1) {

				if (getParentPresentationObject() instanceof JDeliveryNote) {
					((JDeliveryNote) getParentPresentationObject()).setGenerateNoteNumber(true);
				}
				boolean b = getParentPresentationObject().getParentDataEntryForm().actionSave();
				if (!b) {
					return;
				}
				if (getParentPresentationObject() instanceof JDeliveryNote) {
					((JDeliveryNote) getParentPresentationObject()).srfNumber.setPersistentObject(
							new PackingNote(((JDeliveryNote) getParentPresentationObject()).createdObjectID));

					if (getParentPresentationObject()
							.getParentDataEntryForm() instanceof obvatia.forms.delivery.DeliveryNoteForm) {
						((DeliveryNoteForm) getParentPresentationObject().getParentDataEntryForm()).actionEnterPressed();
					}
				} else if (getParentPresentationObject() instanceof JCorrectionTicket) {
					((JCorrectionTicket) getParentPresentationObject()).srfNumber.setPersistentObject(
							new PackingNote(((JCorrectionTicket) getParentPresentationObject()).createdObjectID));

					if (getParentPresentationObject()
							.getParentDataEntryForm() instanceof obvatia.forms.delivery.CorrectionTicketQuantityForm) {
						((CorrectionTicketQuantityForm) getParentPresentationObject().getParentDataEntryForm())
								.actionEnterPressed();
						((CorrectionTicketQuantityForm) getParentPresentationObject().getParentDataEntryForm())
								.actionModify();
					}
				}
			}

			// Opens the session: the ports start reading and the ID field accepts input.
			scanEmptyContainer = true;

			fakeIDCodeField.openComPorts();
			fakeIDCodeField.setEditable(true);
			fakeIDCodeField.setEnabled(true);
			// A read-only note with status code "30" gets full access so the scan can add lines,
			// but add and modify stay disabled so scanning is the only way in.
			if (((this.getAccessLevel() == DataEntryFormIC.ACCESS_LEVEL_READ_ONLY)
							&& ((PackingNote) getParentObjectSimple()).getStatus().getCode().equals("30")))
			{
					//temporarily set access level to full to allow adding by scanning
					setAccessLevel(DataEntryFormIC.ACCESS_LEVEL_FULL);
					this.btnAdd.setEnabled(false);
					this.btnModify.setEnabled(false);
			}
			fakeIDCodeField.requestFocusInWindow();
			// Adds the blank line that the next scan fills; the catch reports any failure of the
			// save or the session in a dialog.
			insertNewLine();

		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "Error");
		}
	}

	protected void insertNewLine() throws Exception {

		// The new sequence number is one more than the highest present, or 1 when the table is
		// empty. Example: rows with numbers 1, 2 and 5 give 6; rows that all have 0 give 2.
		int seqnr = 1;

		ArrayList allContainers = tableModel.getDataArray();
		if ((allContainers != null) && (allContainers.size() > 0)) {
			Iterator it = allContainers.iterator();

			while (it.hasNext()) {
				PackingNoteContainer pp = (PackingNoteContainer) it.next();
				if (pp.getSequenceNumber() > seqnr) {
					seqnr = pp.getSequenceNumber();
				}
			}

			seqnr = seqnr + 1;
		}

		PackingNoteContainer pnc = new PackingNoteContainer();
		pnc.setTareWeight(0);
		pnc.setSequenceNumber((short) seqnr);

		// The flag 'I' marks a line not yet stored; createPackingNoteContainer sets 'X' once the
		// server has added it.
		pnc.setDbFlag('I');

		if ((allContainers != null) && (allContainers.size() > 0) && (allContainers.contains(pnc))  && (pnc.getID() != -1)) {
			JOptionPane.showMessageDialog(this, res.getString("msgContainerAlreadyAdded"), res.getString("Error1"),JOptionPane.ERROR_MESSAGE);
			startEditing();
			return;
		}

		tableModel.addObject(pnc);

		int rows = tableModel.getRowCount();
		int columns = tableModel.getColumnCount();
		((AbstractTableModel) tableModel).fireTableChanged(new TableModelEvent(tableModel, rows - 1, rows,
				TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));

		table.setRowSelectionInterval(rows, rows);

		startEditing();
		// Cleared after editing starts, so text typed into the new cell is routed through the ID
		// field rather than treated as a checked scan.
		checkConfigurations = false;
	}

	protected void startEditing() {
		// Editing always runs inside a scan session, so the flag is set again here and the ports
		// are reopened.
		scanEmptyContainer = true;

		try {
			fakeIDCodeField.openComPorts();
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "Error");
		}
		fakeIDCodeField.setEditable(true);
		fakeIDCodeField.setEnabled(true);

		table.requestFocus();
		// The last model row is the line being filled, converted to view coordinates in case the
		// view order differs.
		int row = table.convertModelRowToViewRow(tableModel.getRowCount() - 1);
		// the container id column is edited
		int column = PackingNoteContainerTableModel.COL_CONTAINER_ID;

		table.setRowSelectionInterval(row, row);
		table.setColumnSelectionInterval(column - 1, column - 1);
		table.setColumnSelectionInterval(column, column);

		// A cell editor is opened only when none is active yet.
		if (table.isEditing()) {

		} else {
			table.editCellAt(row, column);
		}
	}

	public void scanEnd() {
		// Does nothing outside a scan session. Otherwise it stops the ports, closes the session
		// and removes the last line if no container was assigned to it, which is the blank line
		// insertNewLine added.
		if (scanEmptyContainer == true) {
			fakeIDCodeField.closeComPorts();
			fakeIDCodeField.setEditable(false);
			fakeIDCodeField.setEnabled(false);
			scanEmptyContainer = false;

			int row = tableModel.getRowCount() - 1;

			if (row >= 0) {
				PackingNoteContainer pnc = (PackingNoteContainer) tableModel.getObjectAt(row);
				if (pnc.getContainer() == null) {
					tableModel.removeRow(row);
				}
			}
		}
	}

	public void createPackingNoteContainer(PackingNoteContainer pnc) throws Exception {
		// Links the line to the parent note, whose ID must already exist.
		pnc.setPackingNoteID(getParentObject().getID());

		// A line that is already stored is deleted and added again, so it gets a new ID from the
		// server instead of being updated.
		if (pnc.getID() > 0) {
			ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(pnc.getID(), PackingNoteContainer.class);
		}

		pnc.setID(ProxyAppServer.getInstance().getDeliveryMgr().addPackingNoteContainer(pnc));
		
		// Only a parent whose status code is "10" is marked as changed.
		if (((PackingNote) getParentObject()).getStatus().getCode().equals("10")) {
			getParentPresentationObject().setSomethingChanged(true);
		}
		pnc.setDbFlag('X');
	}

	@Override
	public boolean actionCloseDataEntryDialog() {
		// The scan session is ended before the superclass closes the dialog.
		scanEnd();
		return super.actionCloseDataEntryDialog();
	}

	public void actionCorrectionWizard() {
		// Needs a distribution point and a corrected note, and shows a message and stops if either
		// is missing. A failed server read is reported and adds nothing.
		PackingNote pn = (PackingNote) getParentObject();
		if (pn.getDistributionPoint() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgChoose_first_a1"));
			return;
		}

		long id = ((JCorrectionTicket) getParentPresentationObject()).getCorrectedNoteNumberID();
		if (id <= 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgChoose_a_correction"));
			return;
		}

		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getDeliveryMgr().getAllPackingNoteContainerForPN(id);

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		if ((data != null) && (data.size() > 0)) {
			Iterator it = data.iterator();
			PackingNoteContainer pnc = null;
			short maxSeq = getMaxSeqNo();
			ArrayList usedSeq = new ArrayList();

			while (it.hasNext()) {
				pnc = (PackingNoteContainer) it.next();
				pnc.setID(0);
				pnc.setDbFlag('I');
				// Weights are negated so the copy cancels the original. Example: gross 100, tare
				// 20 and soil 5 become gross -95 and tare -20, and the NET column then shows -75,
				// the negative of the original 75.
				pnc.setGrossWeight(-pnc.getGrossWeight() + pnc.getSoilPortion());
				pnc.setPackingNoteID(pn.getID());
				pnc.setTareWeight(-pnc.getTareWeight());
				pnc.setInvoiceHeader(null);
				
				// A sequence number already used by the table or by an earlier copy is moved past
				// the highest number, skipping numbers taken by copies. Example: with table
				// numbers 1 to 3, copies numbered 1 and 2 become 4 and 5, and a copy numbered 7
				// keeps 7.
				if (isModelContains(pnc.getSequenceNumber()) || usedSeq.contains(Short.valueOf(pnc.getSequenceNumber()))) {
					do {
						maxSeq++;
					} while (usedSeq.contains(Short.valueOf(maxSeq)));
					pnc.setSequenceNumber(maxSeq);
				}
				usedSeq.add(Short.valueOf(pnc.getSequenceNumber()));
			}
			// The copied lines are only added to the model here; they reach the server when the
			// parent is saved.
			this.tableModel.addObjects(data);
			getParentPresentationObject().setSomethingChanged(true);
			((JCorrectionTicket) getParentPresentationObject()).productsTableChanged();
		}
	}

	/**
	 * Linear search of the model rows for the given sequence number; an empty or null model gives
	 * false.
	 */
	private boolean isModelContains(short seqNo) {
		ArrayList data = this.tableModel.getDataArray();
		if( (data == null) || (data.size()==0) ) {
			return false;
		}
		Iterator it = data.iterator();
		PackingNoteContainer pnc = null;
		while (it.hasNext()) {
			pnc = (PackingNoteContainer) it.next();
			if (pnc.getSequenceNumber() == seqNo) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Highest sequence number in the model, or 0 when there are no rows.
	 */
	private short getMaxSeqNo() {
		ArrayList data = this.tableModel.getDataArray();
		if( (data == null) || (data.size()==0) ) {
			return 0;
		}
		Iterator it = data.iterator();
		PackingNoteContainer pnc = null;
		short max = 0;
		while (it.hasNext()) {
			pnc = (PackingNoteContainer) it.next();
			if (max < pnc.getSequenceNumber()) {
				max = pnc.getSequenceNumber();
			}
		}
		return max;
	}

	protected void initializeIDCodeField() {
		// Builds the ID field used for scan sessions, restricts it to container codes and loads
		// the unique ID configurations from the server; if loading fails the error is reported and
		// the field is still registered.
		fakeIDCodeField = new JIDCodeField();
		fakeIDCodeField.setContainerType();
		try {
			fakeIDCodeField.setUniqueIdConfigurations(ProxyAppServer.getInstance().getConfigurationMgrHelper()
					.getAllUniqueIdConfigurations(-1, 3));
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		fakeIDCodeField.addScanListener(this);
		fakeIDCodeField.requestFocusInWindow();
	}

	public boolean isUsedForCorrection() {
		// Always false here; the line dialog passes it on to each new JPackingNoteContainer.
		return false;
	}
	
	@Override
	protected void openDialog(int mode) throws Exception{
		// With the toolbar buttons hidden, no line dialog is opened.
		if (showToolbarBtns) {
			super.openDialog(mode);
		}
	}
	
	@Override
	protected void openDialogFromExistingRow(int mode) throws Exception{
		// Only the first selected row is checked. The blank row of an open scan session, with ID
		// -1 and full access, is opened in mode 1 whatever mode was requested; any other row keeps
		// its mode.
		if (containerRecording) {
			int[] selRows = table.getSelectedRows();
			if(selRows.length==0) {
				return; //no selected row
			}
			PackingNoteContainer pnc = (PackingNoteContainer) tableModel.getObjectAt(table.convertViewRowToModelRow(selRows[0]));
			if(scanEmptyContainer && pnc.getID()==-1  && getAccessLevel() == DataEntryFormIC.ACCESS_LEVEL_FULL) {
				//last row in editing
				super.openDialogFromExistingRow(1);
			}else {
				super.openDialogFromExistingRow(mode);
			}
		}else {
			super.openDialogFromExistingRow(mode);
		}
	}

	public void disableToolbarButtons() {
		// Only operations configured for this panel are disabled; the correction wizard button is
		// always disabled.
		if ((currentConfig & (DataEntryFormIC.ADD)) != 0) {
			btnAdd.setEnabled(false);
		}
		if ((currentConfig & (DataEntryFormIC.EDIT)) != 0) {
			btnModify.setEnabled(false);
		}
		if ((currentConfig & (DataEntryFormIC.DELETE)) != 0) {
			btnDelete.setEnabled(false);
		}

		btnCorrectionWizard.setEnabled(false);
	}

	public void enableScanEmptyContainer(boolean enabled) {
		btnScanEmptyContainer.setEnabled(enabled);
	}

	@Override
	public boolean isAskPermissionToDelete() {
		// In container recording mode, no selection, or a row without a container while
		// DNCONTAINERSCAN is 0, returns false; every other case returns true.
		if (containerRecording) {
			int[] selRows = table.getSelectedRows();
			if(selRows.length==0) {
				return false; //no selected row
			}
			PackingNoteContainer pnc = (PackingNoteContainer) tableModel.getObjectAt(table.convertViewRowToModelRow(selRows[0]));
			if (pnc.getContainer() == null && ssDNCONTAINERSCAN==0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Set from the DNCONTAINERSCAN setting in initTableColumnModel and 0 if that read fails; it
	 * controls the container type column and isAskPermissionToDelete.
	 */
	private int ssDNCONTAINERSCAN;
}
