/*
 * A Swing screen with three tabs for receiving push-order items into a stockroom. On the unique
 * tab each scanned ID code is checked on the server and, if accepted, added to a table; F10 or the
 * receive button then sends the whole list to the server. On the non-unique tab the user picks a
 * push order, and its lines are loaded. Once a line, reason code, grade and stockroom locations
 * are chosen, the embedded assign panel receives the quantity through receiveItemsInStock. The To
 * Receive tab builds selection criteria and loads the transfer lines still to receive. The tabs
 * share the resource bundle, the shared radio listener, the sticker-printing flags and the
 * location lists, so initialize must run before any layout method.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockLabels;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.StockTransferLine;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItem;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.scan.AssignIDCodesPanelExtended;
import obvatia.forms.scan.JReturnToStock;
import obvatia.models.garment.StockRoomComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.IScanListener;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.ScanEvent;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Screen for receiving push-order items. It acts as its own listener for the message timer
 * (ActionListener) and for scans (IScanListener); its itemStateChanged body is empty.
 */
public class JReceiveItemsFromSDOPush extends JABSPresentationObject implements ActionListener, IScanListener, ItemListener {

	/**
	 * Bundle from which every label, title and message key on the three tabs is read; it is loaded
	 * first in initialize because every init method uses it.
	 */
	private transient ABSResourceBundle res;
	private JTabbedPane tabbedPane;
	
	// unique
	private JLabel lblStockroom;
	/**
	 * Mandatory stockroom for the unique tab. Choosing one opens the scanner ports, loads the
	 * sticker configuration and decides whether the ID field becomes editable.
	 */
	protected StockRoomComboBox cmbStockroom;
	private JLabel lblPushOrder;
	/**
	 * Value 1 accepts items of any push order; value 2 requires a business unit and a push order
	 * number. PushOrderRBChangeListener switches the related fields.
	 */
	private ABSRBBtnGroup rbPushOrder;
	private JLabel lblBusinessUnit;
	private BusinessUnitComboBox cmbBusinessUnit;
	private JLabel lblPushOrderNo;
	/**
	 * Push order search field of the unique tab; it only offers work orders with status code "30"
	 * and origin 9, as set up in initializeUniqueTabComponents.
	 */
	private MyJABSWorkOrderSearchField srfWorkOrder;
	
	private ABSGridBagPanel scanPanel;
	protected JIDCodeLabel lblScanIDCode;
	protected JIDCodeFieldNew txtIDCode;
	/**
	 * Background of the scan panel before any ok or error colouring; clearIDCode puts it back.
	 */
	private Color savIDColor;
	/**
	 * True while scanPerformed runs, so that a timer tick arriving during its dialogs does not
	 * clear the field under it.
	 */
	private boolean processing = false;
	/**
	 * Fires once after the scan message time; actionPerformed stops it and clears the ID field, so
	 * the ok or error colour stays visible for that long.
	 */
	private Timer timer;
	
	/**
	 * Holds the accepted UniqueItem objects; its model listener enables btnReceive only while it
	 * has rows.
	 */
	private ReceiveItemsFromSDOPushUniqueProductsTable productsTable;
	private JButton btnReceive;
	
	// non-unique
	private JABSFaddingLabel titleReceiveItemsForStockroom;
	private JLabel lblStockroomNU;
	private StockRoomComboBox cmbStockroomNU;
	private JLabel lblBusinessUnitNU;
	private BusinessUnitComboBox cmbBusinessUnitNU;
	private JLabel lblPushOrderNoNU;
	private MyJABSWorkOrderSearchField srfWorkOrderNU;
	private ReceiveItemsFromSDOPushNonUniqueProductsTable productsTableNU;
	private JLabel lblReasonCodeNU;
	private ReasonCodeComboBox cmbReasonCodeNU;
	private JLabel lblGrade;
	private QualityGradeComboBox cmbGrade;
	private JLabel lblRowLocation;
	private JABSRedisplayField txtRow;
	private JABSRedisplayField txtLocation;
	private JABSRedisplayField txtArea;
	private JCheckBox cbCustomerOwnedNU;
	private JCheckBox cbCustomerRelatedNU;
	private JABSCustomerSearchField srfCustomerNU;
	private RowLocationButton btnRowLocation;
	private JCheckBox cbTemporaryID;
	/**
	 * Inputs of the last location lookup; refreshRowLocationInfo compares the next inputs with
	 * these and skips the lookup when nothing changed.
	 */
	StockRoom previousStockRoomNU;
	Product previousProductNU; 
	SizeDefinition previousSizeNU;
	Customer previousCustomerNU;
	/**
	 * Quality grade with priority 1, loaded in initialize and passed to both location dialogs; it
	 * stays null when that load fails.
	 */
	QualityGrade gradeNewNU;
	boolean previousCustomerOwnedNU;
	/**
	 * ID of the stock transfer header of the non-unique push order, or 0 when it has none;
	 * refreshTableNU and receiveItemsInStock pass it to the server.
	 */
	long sthIDNU;
	int previousQty;
	/**
	 * Push order whose lines the non-unique table shows, so that mapping the same order again does
	 * not reload the table.
	 */
	WorkOrder prevWorkOrder;
	/**
	 * Parallel lists built by checkToFitInLocation: quantitiesNU.get(i) units go to the location
	 * with ID stockRoomLocationIDsNU.get(i). receiveItemsInStock passes both lists to the server.
	 */
	ArrayList<Integer> quantitiesNU = new ArrayList<Integer>();
	ArrayList<Long> stockRoomLocationIDsNU = new ArrayList<Long>();
	/**
	 * Candidate locations from the row/location button, or the default locations; null after a
	 * line whose product records no passive stock.
	 */
	ArrayList<StockRoomLocation> stockRoomLocationsNU = new ArrayList<StockRoomLocation>();
	
	/**
	 * Assign panel of the non-unique tab; its overrides route validation and the assign action
	 * back into this screen.
	 */
	private MyAssignIDCodesPanelExtended receivePanel;
	
	// to receive
	private JLabel lblStockroomREC;
	private StockRoomComboBox cmbStockroomREC;
	private JLabel lblPushOrderREC;
	private ABSRBBtnGroup rbPushOrderREC;
	private JLabel lblBusinessUnitREC;
	private BusinessUnitComboBox cmbBusinessUnitREC;
	private JLabel lblPushOrderNoREC;
	private MyJABSWorkOrderSearchField srfWorkOrderREC;
	private JLabel lblForProductsREC;
	private JABSRadioButton rbAllProductsREC;
	private JABSRadioButton rbProductCodeREC;
	private JABSOptionsComboBox cmbProductCodeOperationREC;
	private JABSStringTextField txtProductREC;
	private JABSProductSearchField srfProductREC;
	private JLabel lblRequestedDeliveryDateREC;
	private JABSRadioButton rbRequestedDeliveryDateAllREC;
	private JABSRadioButton rbRequestedDeliveryDateFromREC;
	public JABSDateField txtDateFromREC;
	public JABSDateField txtDateToREC;
	private JLabel lblToREC;
	private JABSButton btnLoadREC;
	private ReceiveItemsFromSDOPushToReceiveProductsTable itemsToReceiveTable;
	
	// related to printing receive labels
	boolean hasTransferStock;
	/**
	 * Plant module flags read once in initialize; a failed lookup counts as the module being
	 * absent.
	 */
	boolean hasPRINTSTOCKRECEPTIONSTICKERS;
	/**
	 * Sticker settings of the unique tab's stockroom. They are reloaded on each stockroom choice
	 * and are null after a failed load, so no sticker is printed.
	 */
	ArrayList<StockLabels> stockLabels;
	ArrayList<StockLabels> stockLabelsNU;
	/**
	 * Read from the USESTOCKROOMLOCATIONAREA setting (0 on failure). When it is not 0 the area
	 * field is created and takes an extra layout column.
	 */
	private int useStockRoomLocationArea;
	
	/**
	 * One listener shared by every radio control on the unique and To Receive tabs; it tells them
	 * apart by event source.
	 */
	private transient PushOrderRBChangeListener pushOrderRBChangeListener;
	private SelectLocationDlg selectLocationDlg;
	
	
	
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#actionDestroy()
	 */
	@Override
	public void actionDestroy() {
		// Stops the scanner field first, then detaches the shared listener from the five To
		// Receive radio controls and disposes of the row/location button and the location dialog
		// before the base class clean-up.
		txtIDCode.shutdown();
		if (pushOrderRBChangeListener != null) {
			rbPushOrderREC.removePropertyChangeListener(pushOrderRBChangeListener);
			rbAllProductsREC.removePropertyChangeListener(pushOrderRBChangeListener);
			rbProductCodeREC.removePropertyChangeListener(pushOrderRBChangeListener);
			rbRequestedDeliveryDateAllREC.removePropertyChangeListener(pushOrderRBChangeListener);
			rbRequestedDeliveryDateFromREC.removePropertyChangeListener(pushOrderRBChangeListener);
		}
		if (btnRowLocation != null) {
			btnRowLocation.actionDestroy();
		}
		if (selectLocationDlg != null) {
			selectLocationDlg.dispose();
		}
		super.actionDestroy();
	}

	/**
	 * Creates the components of all three tabs and reads the server settings they depend on. The
	 * listener must exist before the init methods, because they register it on their radio
	 * controls.
	 */
	protected void initialize() {
		
		res = ABSResourceBundle.getBundle("ReceiveItemsFromSDOPush_Res");

		tabbedPane = new JTabbedPane();
		pushOrderRBChangeListener = new PushOrderRBChangeListener();

		initializeUniqueTabComponents();
		initializeNonUniqueTabComponents();
		initializeToReceiveTabComponents();

		setCurrentObject(null);
		
		try {
			// Default grade for the location dialogs; a failure is reported, and gradeNewNU stays
			// null.
			gradeNewNU = ProxyAppServer.getInstance().getGarmentMgr().getQualityGradeForPriority(1);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// modules related to printing receive labels
		try {
			// Decides whether a receipt on the non-unique tab is flagged as a stock transfer; any
			// lookup error simply leaves the feature off.
			hasTransferStock = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRANSFERSTOCK");
		} catch (Exception e) {
			hasTransferStock = false;
		}
		
		hasPRINTSTOCKRECEPTIONSTICKERS = false;
		try {
			// Switches automatic reception stickers on for both tabs; errors leave it off.
			hasPRINTSTOCKRECEPTIONSTICKERS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTSTOCKRECEPTIONSTICKERS");
		} catch (Exception ex) {
			hasPRINTSTOCKRECEPTIONSTICKERS = false;
		}

	}

	/**
	 * Builds the screen. initialize runs first because each layout method only places components
	 * created there.
	 */
	@Override
	protected void jbInit() {
		
		initialize();
		
		// Each tab's form sits in BorderLayout.NORTH so it keeps its preferred height instead of
		// stretching with the window.
		JPanel wrapperUniqueTab = new JPanel(new BorderLayout());
		wrapperUniqueTab.add(layoutUniqueTabComponents(), BorderLayout.NORTH);

		JPanel wrapperNonUniqueTab = new JPanel(new BorderLayout());
		wrapperNonUniqueTab.add(layoutNonUniqueTabComponents(), BorderLayout.NORTH);
		
		// On the non-unique tab the lines table takes the centre and the
		// reason/grade/location/assign block is placed at the south-west.
		wrapperNonUniqueTab.add(productsTableNU, BorderLayout.CENTER);

		JPanel panelScanSouth = new JPanel(new BorderLayout());
		panelScanSouth.add(layoutNonUniqueScanTabComponents(), BorderLayout.WEST);
		wrapperNonUniqueTab.add(panelScanSouth, BorderLayout.SOUTH);

		JPanel wrapperToReceiveTab = new JPanel(new BorderLayout());
		wrapperToReceiveTab.add(layoutToReceiveTabComponents(), BorderLayout.NORTH);
		
		tabbedPane.add(res.getString("tabUnique"), wrapperUniqueTab);
		tabbedPane.add(res.getString("tabNonUnique"), wrapperNonUniqueTab);
		tabbedPane.add(res.getString("tabToReceive"), wrapperToReceiveTab);
		
		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);

	}

	/**
	 * Creates the unique-tab controls: stockroom, push-order choice, business unit, push order,
	 * scan field, receive button and table.
	 */
	private void initializeUniqueTabComponents() {

		lblStockroom = new JLabel(res.getString("lblStockroom"));
		cmbStockroom = StockRoomComboBox.createComboBox();
		cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbStockroom.setNotNull(true);
		lblStockroom.setLabelFor(cmbStockroom);
		// Every stockroom change recomputes whether scanning is allowed; with a stockroom chosen,
		// the scanner reads again after each completed scan.
		cmbStockroom.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {

				txtIDCode.setEditable(isIDCodeFieldEditable());
				if (cmbStockroom.getSelectedItem() != null) {
					txtIDCode.setRestartReadingAfterScanCompleted(true);
					openComPorts();
				
					// related to printing receive labels
					try {
						// get stockLabels from stockroom
	                	stockLabels = ProxyAppServer.getInstance().getStockRoomMgr().getAutoPrintPerStockroom(((StockRoom)cmbStockroom.getSelectedItem()).getID(), "ReceiveItemsFromSDOPush");
					} catch (Exception ex) {
						stockLabels = null;
						ExceptionHandler.handle(ex);
					}
				}
			}
		});

		lblPushOrder = new JLabel(res.getString("lblPushOrder"));
		rbPushOrder = new PushOrderRBBtnGroup().createABSRBBtnGroup();
		rbPushOrder.addPropertyChangeListener(pushOrderRBChangeListener);
		lblBusinessUnit = new JLabel(res.getString("lblBusinessUnit"));
		cmbBusinessUnit = new BusinessUnitComboBox();
		cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblBusinessUnit.setLabelFor(cmbBusinessUnit);
		// Limits the push order search to orders created by the chosen business unit, or -1
		// without one. It also clears the push order, so an order of a different business unit
		// cannot stay selected.
		cmbBusinessUnit.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				txtIDCode.setEditable(isIDCodeFieldEditable());
				if (cmbBusinessUnit.getSelectedItem() != null) {
					srfWorkOrder.setFilterCreationBusinessUnit(((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID());
				} else {
					srfWorkOrder.setFilterCreationBusinessUnit(-1);
				}
				srfWorkOrder.setPersistentObject(null);
			}
		});
		lblPushOrderNo = new JLabel(res.getString("lblPushOrderNo"));
		srfWorkOrder = new MyJABSWorkOrderSearchField();
		srfWorkOrder.setForUnique(true);
		// Only work orders with status code "30" and origin 9 are offered; the non-unique and To
		// Receive fields use the same filter.
		ArrayList<String> possibleStatusCodes = new ArrayList<String>();
		possibleStatusCodes.add("30");
		srfWorkOrder.setPossibleStatusCodes(possibleStatusCodes);
		ArrayList<Integer> possibleOrigins = new ArrayList<Integer>();
		possibleOrigins.add(9);
		srfWorkOrder.setPossibleOrigins(possibleOrigins);
		srfWorkOrder.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblPushOrderNo.setLabelFor(srfWorkOrder);
		// When a push order is chosen, its stock transfer header is checked; cancelling one of the
		// warnings clears the field again.
		srfWorkOrder.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				txtIDCode.setEditable(isIDCodeFieldEditable());
				if (srfWorkOrder.getPersistentObject() != null) {
					checkTransferObjectForWO(srfWorkOrder.getPersistentObject().getID(), true);
				}
			}
		});
		srfWorkOrder.setFilterForBusinessUnit(false);

		lblScanIDCode = new JIDCodeLabel();
		lblScanIDCode.setText(res.getString("lblScanIDCode"));
		txtIDCode = new JIDCodeFieldNew();
		txtIDCode.setPreferredSize(ABSScanSettings.IDCODE_DIMENSION);
		try {
			// Loads the unique ID configurations of the current business unit (second argument 1)
			// that the scan field uses to recognise codes.
			txtIDCode.setUniqueIdConfigurations(ProxyAppServer.getInstance().getConfigurationMgrHelper().getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(), 1));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		// Scanning stays off until isIDCodeFieldEditable allows it, which first needs a stockroom.
		txtIDCode.setEditable(false);
		txtIDCode.setScanConsumer(this::scanPerformed);
		scanPanel = new ABSGridBagPanel();
		scanPanel.addComponent(lblScanIDCode, 1, 1);
		scanPanel.addComponent(txtIDCode, 1, 2);
		savIDColor = scanPanel.getBackground();

		int scanMessageTime;
		try {
			// Display time of the scan result in milliseconds; when the setting can't be read, it
			// is logged and 800 ms is used.
			scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue("SCANMESSAGETIME");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, res.getString("titleError"));
			scanMessageTime = 800;
		}

		// The screen itself is the timer's listener; actionPerformed stops it on its first tick,
		// so it acts as a one-shot.
		timer = new Timer(scanMessageTime, this);
		
		btnReceive = new JABSButton("F10 " + res.getString("btnReceive"));
		btnReceive.setFont(ABSScanSettings.IDCODE_FONT);
		btnReceive.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		btnReceive.setEnabled(false);
		btnReceive.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				receiveItems();
			}
		});
		AbstractAction receiveAction = new AbstractAction("receive") {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				receiveItems();
			}
			
		};
		// Binds F10 on key release for the whole focused window, so receiving works from any
		// field; the action name "receive" ties the InputMap entry to the ActionMap entry.
		btnReceive.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "receive");
		btnReceive.getActionMap().put(receiveAction.getValue(Action.NAME), receiveAction);
		
		productsTable = new ReceiveItemsFromSDOPushUniqueProductsTable();
		productsTable.getTableModel().addTableModelListener(new TableModelListener() {
			
			@Override
			public void tableChanged(TableModelEvent e) {
				// The receive button follows the table contents, e.g. one accepted item enables it
				// and clearing the list disables it.
				btnReceive.setEnabled(productsTable.getTableModel().getDataArray().size() > 0);
			}
		});

		try {
			// The location dialog is built up front. If construction fails, the error is only
			// logged and scanPerformed builds it on first use.
			selectLocationDlg = new SelectLocationDlg();
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, res.getString("titleError"));
		}

	}

	/**
	 * Lays out the unique tab. The receive button is placed inside scanPanel, next to the ID
	 * field, so it shares the scan panel's ok/error background.
	 */
	private ABSGridBagPanel layoutUniqueTabComponents() {
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblStockroom, 1, 1);
		panel.addComponent(cmbStockroom, 1, 2);
		panel.addComponent(lblPushOrder, 3, 1);
		panel.addComponent(rbPushOrder.getRBButton(1), 3, 2);
		panel.addComponent(rbPushOrder.getRBButton(2), 4, 2);
		panel.addComponent(lblBusinessUnit, 4, 3);
		panel.addComponent(cmbBusinessUnit, 4, 4);
		panel.addComponent(lblPushOrderNo, 5, 3);
		panel.addComponent(srfWorkOrder, 5, 4);
		scanPanel.addComponent(btnReceive, 1, 3);
		panel.addAnchoredComponent(scanPanel, 6, 1, 4, 1, GridBagConstraints.WEST);
		panel.addFilledComponent(productsTable, 7, 1, 4, 1, GridBagConstraints.HORIZONTAL);
		return panel;
	}	
	
	/**
	 * Creates the non-unique-tab controls: stockroom, business unit, push order, lines table,
	 * reason code, grade, row/location fields, customer options, temporary ID and the assign
	 * panel.
	 */
	private void initializeNonUniqueTabComponents() {
		

		// whether stockroom locations have an area, read from the settings
		try {
			useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
			useStockRoomLocationArea = 0;
		}		
		
		titleReceiveItemsForStockroom = new JABSFaddingLabel();
		titleReceiveItemsForStockroom.setText(res.getString("titleReceiveItemsForStockroom"));

		lblStockroomNU = new JLabel(res.getString("lblStockroom"));
		cmbStockroomNU = StockRoomComboBox.createComboBox();
		cmbStockroomNU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbStockroomNU.setOptimizedCombo(true);
		lblStockroomNU.setLabelFor(cmbStockroomNU);
		// Reloads the sticker settings for the chosen stockroom and hands the stockroom to the
		// lines table, including null when the selection is cleared.
		cmbStockroomNU.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// related to printing receive labels, once a stockroom is selected
				if (cmbStockroomNU.getSelectedItem() != null) {
					try {
						// get stockLabels from stockroom
	                	stockLabelsNU = ProxyAppServer.getInstance().getStockRoomMgr().getAutoPrintPerStockroom(((StockRoom)cmbStockroomNU.getSelectedItem()).getID(), "ReceiveItemsFromSDOPush");
					} catch (Exception ex) {
						stockLabelsNU = null;
						ExceptionHandler.handle(ex);
					}
				}

				productsTableNU.setStockroom((StockRoom)cmbStockroomNU.getSelectedItem());
			}
		});

		lblBusinessUnitNU = new JLabel(res.getString("lblBusinessUnit"));
		cmbBusinessUnitNU = new BusinessUnitComboBox();
		// Same business-unit filter as on the unique tab: the push order search is limited to the
		// chosen unit or -1, and the current push order is cleared.
		cmbBusinessUnitNU.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				if (cmbBusinessUnitNU.getSelectedItem() != null) {
					srfWorkOrderNU.setFilterCreationBusinessUnit(((BusinessUnit)cmbBusinessUnitNU.getSelectedItem()).getID());
				} else {
					srfWorkOrderNU.setFilterCreationBusinessUnit(-1);
				}
				srfWorkOrderNU.setPersistentObject(null);
			}
		});
		cmbBusinessUnitNU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblBusinessUnitNU.setLabelFor(cmbBusinessUnitNU);

		lblPushOrderNoNU = new JLabel(res.getString("lblPushOrderNo"));
		srfWorkOrderNU = new MyJABSWorkOrderSearchField();
		srfWorkOrderNU.setForUnique(false);
		srfWorkOrderNU.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only these three action commands load the push order; other events from the
				// field are ignored.
				if (e.getActionCommand() == "enterPressed" || e.getActionCommand() == "focusLost" || e.getActionCommand() == "returnToField") {
					if (srfWorkOrderNU.getPersistentObject() != null) {
						PersistentObject po = null;
						try {
							// Reloads the chosen push order through the issue service. When that
							// fails or returns nothing, the screen keeps its current object.
							po = ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderForIssue(srfWorkOrderNU.getPersistentObject().getID());
						} catch (Exception exc) {
							ExceptionHandler.handle(exc);
						}
						if (po == null) {
							return;
						}
						// The transfer header check runs before setCurrentObject, so sthIDNU
						// already belongs to this order when its lines are mapped.
						checkTransferObjectForWO(po.getID(), false);
						setCurrentObject(po);
					} else {
						setCurrentObject(null);
					}
				}
			}
		});
		ArrayList<String> possibleStatusCodes = new ArrayList<String>();
		possibleStatusCodes.add("30");
		srfWorkOrderNU.setPossibleStatusCodes(possibleStatusCodes);
		ArrayList<Integer> possibleOrigins = new ArrayList<Integer>();
		possibleOrigins.add(9);
		srfWorkOrderNU.setPossibleOrigins(possibleOrigins);
		srfWorkOrderNU.setFilterForBusinessUnit(false);
		srfWorkOrderNU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblPushOrderNoNU.setLabelFor(srfWorkOrderNU);

		// After the show-only-inactive toggle reloads the table, the first row is selected again,
		// which re-runs actionLineSelected.
		productsTableNU = new ReceiveItemsFromSDOPushNonUniqueProductsTable(this) {

			@Override
			public void actionAfterPressingShowOnlyInactive() {
				super.actionAfterPressingShowOnlyInactive();
				selectFirstRowNU();
			}
		};
		// Every selection change pulls reason code, grade, scan mode and locations from the newly
		// selected work order line.
		productsTableNU.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				actionLineSelected();
			}
		});
		productsTableNU.setPreferredSize(new Dimension(300, 175));
		
		lblReasonCodeNU = new JLabel(res.getString("lblReasonCode"));
		cmbReasonCodeNU = ReasonCodeComboBox.createComboBox(false, null);
		// Initial reason code list. actionLineSelected repopulates it with other flags according
		// to the selected product's type of merchandise.
		cmbReasonCodeNU.populateForIssue("ReceiveItemsFromSDOPush", true, false);
		cmbReasonCodeNU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbReasonCodeNU.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// Reason code and grade are both required for assigning, so each change
				// re-evaluates the assign button.
				actionCheckAllowReceive();
			}
		});
		lblReasonCodeNU.setLabelFor(cmbReasonCodeNU);
		
		lblGrade = new JLabel(res.getString("lblGrade"));
		cmbGrade = QualityGradeComboBox.createComboBox();
		cmbGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbGrade.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				actionCheckAllowReceive();
			}
		});
		lblGrade.setLabelFor(cmbGrade);

		// the area field is only used when stockroom locations have an area
		if (useStockRoomLocationArea == 0) {
			lblRowLocation = new JLabel(res.getString("lblRowLocation"));
			txtRow = new JABSRedisplayField();
			txtRow.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			txtLocation = new JABSRedisplayField();
			txtLocation.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		} else {
			lblRowLocation = new JLabel(res.getString("lblAreaRowLocation"));
			txtRow = new JABSRedisplayField();
			txtRow.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			txtLocation = new JABSRedisplayField();
			txtLocation.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			txtArea = new JABSRedisplayField();
			txtArea.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		}

		cbCustomerOwnedNU = new JCheckBox(res.getString("cbCustomerOwned"));
		cbCustomerOwnedNU.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// Checking "customer owned" also checks and enables "customer related"; see
				// actionCustomerOwnedChecked.
				actionCustomerOwnedChecked(event);
			}
		});
		cbCustomerRelatedNU = new JCheckBox(res.getString("cbCustomerRelated"));
		cbCustomerRelatedNU.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				actionCustomerRelatedChecked(event);
			}
		});

		srfCustomerNU = new JABSCustomerSearchField();
		srfCustomerNU.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		// The customer search is created with customer-related filter 1.
		srfCustomerNU.setFilterForCustomerRelated(1);

		// The button receives this screen; propertyChange reacts to its "locationschanged" event
		// by reading the button's selected locations.
		btnRowLocation = new RowLocationButton(this, MainFrame.getInstance());
		
		cbTemporaryID = new JCheckBox(res.getString("cbTemporaryID"));
		
		// Created last; its constructor registers MyKeyAdapter so every key released in its ID
		// field re-evaluates the assign button.
		receivePanel = new MyAssignIDCodesPanelExtended();
	}

	/**
	 * Lays out the upper block of the non-unique tab: title across five columns, then stockroom,
	 * business unit and push order rows.
	 */
	private ABSGridBagPanel layoutNonUniqueTabComponents() {
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addFilledComponent(titleReceiveItemsForStockroom, 1, 1, 5, 1, GridBagConstraints.BOTH);
		panel.addComponent(lblStockroomNU, 2, 1);
		panel.addComponent(cmbStockroomNU, 2, 2, 2, 1);
		panel.addComponent(lblBusinessUnitNU, 3, 1);
		panel.addComponent(cmbBusinessUnitNU, 3, 2, 2, 1);
		panel.addComponent(lblPushOrderNoNU, 4, 1);
		panel.addComponent(srfWorkOrderNU, 4, 2, 2, 1);

		return panel;
	}	
	
	/**
	 * Lays out the lower block of the non-unique tab. With location areas every control after the
	 * label moves one column right, because txtArea takes column 2.
	 */
	private ABSGridBagPanel layoutNonUniqueScanTabComponents() {
		ABSGridBagPanel panelScanNU = new ABSGridBagPanel();
		// the area field takes an extra column
		if (useStockRoomLocationArea == 0) {
			panelScanNU.addComponent(lblReasonCodeNU, 6, 1);
			panelScanNU.addComponent(cmbReasonCodeNU, 6, 2, 2, 1);
			panelScanNU.addComponent(cbCustomerOwnedNU,  6, 4);
			panelScanNU.addComponent(lblGrade, 7, 1);
			panelScanNU.addComponent(cmbGrade, 7, 2, 2, 1);
			panelScanNU.addComponent(cbCustomerRelatedNU,  7, 4);
			panelScanNU.addComponent(srfCustomerNU, 7, 5);
			panelScanNU.addComponent(lblRowLocation, 8, 1);
			panelScanNU.addComponent(txtRow, 8, 2);
			panelScanNU.addComponent(txtLocation, 8, 3);
			panelScanNU.addFilledComponent(btnRowLocation, 8, 4, 2);
			panelScanNU.addComponent(cbTemporaryID,  8, 5);
			panelScanNU.addComponent(receivePanel, 9, 1, 5, 1);
		} else {
			panelScanNU.addComponent(lblReasonCodeNU, 6, 1);
			panelScanNU.addComponent(cmbReasonCodeNU, 6, 2, 3, 1);
			panelScanNU.addComponent(cbCustomerOwnedNU,  6, 5);
			panelScanNU.addComponent(lblGrade, 7, 1);
			panelScanNU.addComponent(cmbGrade, 7, 2, 3, 1);
			panelScanNU.addComponent(cbCustomerRelatedNU,  7, 5);
			panelScanNU.addComponent(srfCustomerNU, 7, 6);
			panelScanNU.addComponent(lblRowLocation, 8, 1);
			panelScanNU.addComponent(txtArea, 8, 2);
			panelScanNU.addComponent(txtRow, 8, 3);
			panelScanNU.addComponent(txtLocation, 8, 4);
			panelScanNU.addFilledComponent(btnRowLocation, 8, 5, 2);
			panelScanNU.addComponent(cbTemporaryID,  8, 6);
			panelScanNU.addComponent(receivePanel, 9, 1, 6, 1);
		}
		return panelScanNU;
	}

	@Override
	public void mapObjectToScreen(PersistentObject po) {
		// Unique tab
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("managedBU", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
		sc.addCondition("internalCustomer", 1, Boolean.TRUE, 9);
		cmbStockroom.refresh(sc);
		if (((StockRoomComboModel)cmbStockroom.getModel()).getDataArray().size() == 1) {
			cmbStockroom.setSelectedIndex(0);
		}
		// Resets the unique tab to "all push orders", which the listener turns into a disabled,
		// empty business unit and push order.
		rbPushOrder.setSelectedValue(1);
		cmbBusinessUnit.refreshBUsManagingStockForSysUser();
		// Non Unique tab
		if (cmbStockroomNU.getItemCount() == 0) {
			cmbStockroomNU.refresh(sc);
		}
		if (cmbBusinessUnitNU.getItemCount() == 0) {
			cmbBusinessUnitNU.refreshBUsManagingStockForSysUser();
		}
		// Loads or clears the non-unique lines for the mapped push order.
		mapObjectToScreenNU(po);
		// To Receive tab
		cmbStockroomREC.refresh(sc);
		if (((StockRoomComboModel)cmbStockroomREC.getModel()).getDataArray().size() == 1) {
			cmbStockroomREC.setSelectedIndex(0);
		}
		// The To Receive tab is reset the same way: single stockroom preselected and "all push
		// orders" chosen.
		rbPushOrderREC.setSelectedValue(1);
		cmbBusinessUnitREC.refreshBUsManagingStockForSysUser();
	}

	/**
	 * With null, the cached push order is dropped and the lines table and location fields are
	 * cleared. The same ID as prevWorkOrder returns without reloading; any other order reloads the
	 * lines and becomes prevWorkOrder.
	 */
	public void mapObjectToScreenNU(PersistentObject po) {
		if (po == null) {
			prevWorkOrder = null;
			productsTableNU.clearTable();
			txtRow.clearField();
			txtLocation.clearField();
			if (useStockRoomLocationArea == 1) {
				txtArea.clearField();
			}
			return;
		}
		if (prevWorkOrder != null && po.getID() == prevWorkOrder.getID()) {
			return;
		}
		refreshTableNU();		
		prevWorkOrder = (WorkOrder) po;
	}


	/**
	 * Asks the server for the lines of the selected non-unique push order under the current
	 * sthIDNU. Any failure, including no push order being selected, is only logged, and the table
	 * is then populated with null.
	 */
	public void refreshTableNU() {
		ArrayList<WorkOrderLine> nuList = null;
		try {
			nuList = ProxyAppServer.getInstance().getGarmentMgr().getLinesForPushNU(srfWorkOrderNU.getPersistentObject().getID(), sthIDNU);
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		productsTableNU.populate(nuList);
		// Selecting row 0 fires the selection listener, so the form below the table is filled for
		// that line.
		selectFirstRowNU();
	}

	public void selectFirstRowNU() {
		if (productsTableNU != null && productsTableNU.getTableModel().getRowCount() > 0) {
			productsTableNU.getTable().setRowSelectionInterval(0,0);
		}
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		boolean wasCmbBUEnabled = cmbBusinessUnit.isEnabled();
		boolean wasSrfWorkOrderEnabled = srfWorkOrder.isEnabled();
		boolean wasCmbBUEnabledREC = cmbBusinessUnitREC.isEnabled();
		boolean wasSrfWorkOrderEnabledREC = srfWorkOrderREC.isEnabled();
		boolean wasProductCodeOperationREC = cmbProductCodeOperationREC.isEnabled();
		boolean wasSrfProductREC = srfProductREC.isEnabled();

		super.setEnabled(enabled);

		cmbBusinessUnit.setEnabled(wasCmbBUEnabled && enabled);
		srfWorkOrder.setEnabled(wasSrfWorkOrderEnabled && enabled);
		cmbBusinessUnitREC.setEnabled(wasCmbBUEnabledREC && enabled);
		srfWorkOrderREC.setEnabled(wasSrfWorkOrderEnabledREC && enabled);
		cmbProductCodeOperationREC.setEnabled(wasProductCodeOperationREC && enabled);
		srfProductREC.setEnabled(wasSrfProductREC && enabled);
	}
	
	/* (non-Javadoc)
	 * @see obvatia.scan.IScanListener#scanPerformed(obvatia.scan.ScanEvent)
	 */
	@Override
	public synchronized void scanPerformed(ScanEvent se) {

		boolean scanOk = false;

		try {

			boolean messageGiven = false;
			// Set before any dialog can open, so the timer callback leaves the field alone until
			// this method ends.
			processing = true;
			
			// Blocks further scans while this one is checked; clearIDCode makes the field editable
			// again.
			txtIDCode.setEditable(false);
     
			scanOk = se.isScanOk();
			
			UniqueItem ui = null;
			// checkAlreadyScanned returns false when the code already matches the primary ID of a
			// table row.
			if (!checkAlreadyScanned(txtIDCode.getText())) {
				throw new ScanException(res.getString("msgNotAcceptedAlreadyScanned"));
			} else {
				try {
					BusinessUnit bu = (BusinessUnit)cmbBusinessUnit.getSelectedItem();
					StockRoom stk = (StockRoom)cmbStockroom.getSelectedItem();
					// Missing business unit, stockroom or push order are sent as -1. The last
					// argument is true here and false in the repeat lookup made when no location
					// was chosen.
					ui = ProxyAppServer.getInstance().getScanMgr().getUniqueItemForReceivePushOrder(txtIDCode.getText(), bu != null ? bu.getID() : -1, stk != null ? stk.getID() : -1, srfWorkOrder.getPersistentObject() != null ? srfWorkOrder.getPersistentObject().getID() : -1, true);
					
					// place the item on a standard location of the stockroom, or let the user choose one
					ArrayList<StockRoomLocation> standardlocations = ProxyAppServer.getInstance().getScanMgr().getStandardStockroomLocations(ui.getID(), bu != null ? bu.getID() : -1, stk != null ? stk.getID() : -1);
					if (standardlocations == null || standardlocations.size() == 0) {
						// Without a standard location the user may pick one. The dialog gets the
						// stockroom, the item's product and size, the default grade and quantity
						// 0, and is put in overflow mode.
						if (JOptionPane.showConfirmDialog(this, res.getString("msgNoStandardLocation"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {  
							if (selectLocationDlg == null) {
								selectLocationDlg = new SelectLocationDlg();
							}
							selectLocationDlg.setFields(stk, ui.getProduct(), ui.getSizeDefinition(), null, false, gradeNewNU, 0);
							selectLocationDlg.setOverflow();
							selectLocationDlg.launchFinding();
							selectLocationDlg.setVisible(true);
							standardlocations = selectLocationDlg.getSelectedLocations();
						}
					} 
					// A declined dialog or no choice leaves the list empty, and the item is then
					// fetched again instead of being placed; otherwise the first location chosen
					// is set on the item.
					if (standardlocations == null || standardlocations.size() == 0) {
						// no location chosen: fetch the unique item again
						ui = ProxyAppServer.getInstance().getScanMgr().getUniqueItemForReceivePushOrder(txtIDCode.getText(), bu != null ? bu.getID() : -1, stk != null ? stk.getID() : -1, srfWorkOrder.getPersistentObject() != null ? srfWorkOrder.getPersistentObject().getID() : -1, false);
					} else {
						ui.getUniqueItemFixedInfo().setStockRoomLocation(standardlocations.get(0));
					}
					
					Status statusTransferStock = (Status)ProxyAppServer.getInstance().getDeliveryMgr().getStatus("UI", "35");
					Status statusWoCompleted = (Status)ProxyAppServer.getInstance().getDeliveryMgr().getStatus("WO", "30");
					// The item must have the UI status "35", and a stock delivery work order with
					// a status must have the WO status "30"; each mismatch raises a ScanException
					// with its own message.
					if (ui.getStatus().getID() != statusTransferStock.getID()) {
						throw new ScanException(res.getString("msgNotAcceptedStatus") + " " + ui.getStatus().getFactoryDescription());
					}

					if (ui.getStockDeliveryWorkOrder() != null && ui.getStockDeliveryWorkOrder().getStatus() != null 
							&& ui.getStockDeliveryWorkOrder().getStatus().getID() != statusWoCompleted.getID()) {
						throw new ScanException(res.getString("msgNotAcceptedStatusWO"));
					}
				} catch (ScanException e) {
					scanOk = false;
					messageGiven = true;
					JOptionPane.showMessageDialog(this, e.getMessage(), res.getString("msgScanNotAccepted"), JOptionPane.ERROR_MESSAGE);
				} catch (Exception ex) {
					errorScan();
					messageGiven = true;
					JOptionPane.showMessageDialog(this, se.getErrorMessage() != null ? se.getErrorMessage() : ex.getMessage(), res.getString("msgScanNotAccepted"), JOptionPane.ERROR_MESSAGE);
					ui = null;
				}
			}
			
			if (ui == null) {
				scanOk = false;
			}

			if (scanOk) {
				try {
					// The new item is added and row 0 selected, then sorting is toggled and
					// re-applied on model column 0 so the new row lands in sorted position.
					productsTable.getTableModel().addObject(ui);
					ListSelectionModel selectionModel = productsTable.getTable().getSelectionModel();
					selectionModel.clearSelection();
					productsTable.getTable().setRowSelectionInterval(0, 0);
					// force refresh of sortcolumn
					productsTable.getTable().setSortingAllowed(false);
					productsTable.getTable().setSortingAllowed(true);
					// convertColumnIndexToView returns -1 when column 0 is hidden; sorting is
					// skipped then.
					int column = productsTable.getTable().convertColumnIndexToView(0);
					if (column >= 0) {
						productsTable.getTable().updateSortCriterias(column, false);
						productsTable.getTable().sort();
					}
					// find row again
					int nrRows = productsTable.getTableModel().getRowCount();
					int row = 0;
					UniqueItem lineUi = null;
					for (int i = 0; i < nrRows; i++) {
						lineUi = (UniqueItem)productsTable.getTableModel().getObjectAt(i);
						if (lineUi.getID() == ui.getID()) {
							row = i;
							break;
						}
					}
					
					row = productsTable.getTable().convertModelRowToViewRow(row);
					productsTable.getTable().setRowSelectionInterval(row, row);
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
				// Sticker and ok sound follow even if the table update above failed and was only
				// reported.
				printStockReceptionStickerForUniqueItem(ui);
				okScan();
			} else {
				errorScan();
				// The scanner's own error is shown only when the scan itself failed and no other
				// message was given in this call.
				if (!se.isScanOk() && !messageGiven) {
					JOptionPane.showMessageDialog(this, se.getErrorMessage(), res.getString("titleError"), JOptionPane.ERROR_MESSAGE);
				}
			}

			// Starting the timer keeps the ok/error colour visible; its tick clears the field.
			if (timer != null) {
				timer.start();
			}
			
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception ex) {
			ExceptionHandler.handle(ex, "");
		} finally {
			processing = false;
			// When no timer is running the field is cleared at once, so the screen never stays
			// blocked after a scan.
			if (timer != null && !timer.isRunning()) {
				clearIDCode();
			}
		}
		
	}

	public JPanel getCOMDevicesPanel() {
		return txtIDCode.getCOMDevicesPanel();
	}

	/**
	 * Scanning is allowed with a stockroom and either "all push orders" (value 1) or a business
	 * unit plus a push order. A stockroom, value 2 and a business unit without a push order gives
	 * false.
	 */
	private boolean isIDCodeFieldEditable() {
		return cmbStockroom.getSelectedItem() != null && (rbPushOrder.getSelectedValue() == 1 || cmbBusinessUnit.getSelectedItem() != null && srfWorkOrder.getPersistentObject() != null);
	}

	/**
	 * Closes the COM ports
	 */
	public void closeComPorts() {
		if (txtIDCode != null) {
			txtIDCode.stopReading();
		}
	}

	/**
	 * Opens the COM ports and starts listening to messages
	 */
	public void openComPorts() {
		if (txtIDCode != null) {
			txtIDCode.startReading();
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public synchronized void actionPerformed(ActionEvent e) {
		if (e.getSource() == timer) {
			if (timer.isRunning()) {
				timer.stop();
			}
			if (!processing) {
				clearIDCode();
			}
		}
	}	

	/**
	 * Radio model with two options: value 1 (all push orders) and value 2 (specific push order);
	 * used on the unique and To Receive tabs.
	 */
	public class PushOrderRBBtnGroup extends ABSRBBtnGroupModel {

		PushOrderRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("lblAll");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblSpecificPushOrder");
		}
	}

	/**
	 * Reacts to the radio controls of the unique and To Receive tabs by event source, switching
	 * the dependent fields between enabled, mandatory and cleared.
	 */
	public class PushOrderRBChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == rbPushOrder) {
				// Value 1 disables, unrequires and empties business unit and push order; value 2
				// enables them and makes them mandatory. Scanning is then re-evaluated.
				if (rbPushOrder.getSelectedValue() == 1) {
					cmbBusinessUnit.setEnabled(false);
					cmbBusinessUnit.setNotNull(false);
					cmbBusinessUnit.setSelectedNullItem();
					srfWorkOrder.setEnabled(false);
					srfWorkOrder.setNotNull(false);
					srfWorkOrder.setPersistentObject(null);
				} else {
					cmbBusinessUnit.setEnabled(true);
					cmbBusinessUnit.setNotNull(true);
					srfWorkOrder.setEnabled(true);
					srfWorkOrder.setNotNull(true);
				}
				txtIDCode.setEditable(isIDCodeFieldEditable());
			} else if (evt.getSource() == rbPushOrderREC) {
				// On the To Receive tab a specific push order forces "all products" and "all
				// dates". The product and date radios can only be used with value 1, and their
				// fields always start disabled until their own radio is chosen.
				if (rbPushOrderREC.getSelectedValue() == 1) {
					cmbBusinessUnitREC.setEnabled(false);
					cmbBusinessUnitREC.setNotNull(false);
					cmbBusinessUnitREC.setSelectedNullItem();
					srfWorkOrderREC.setEnabled(false);
					srfWorkOrderREC.setNotNull(false);
					srfWorkOrderREC.setPersistentObject(null);
				} else {
					cmbBusinessUnitREC.setEnabled(true);
					cmbBusinessUnitREC.setNotNull(true);
					srfWorkOrderREC.setEnabled(true);
					srfWorkOrderREC.setNotNull(true);
					rbAllProductsREC.setSelected(true);
					rbRequestedDeliveryDateAllREC.setSelected(true);
				}
				rbAllProductsREC.setEnabled(rbPushOrderREC.getSelectedValue() == 1);
				rbProductCodeREC.setEnabled(rbPushOrderREC.getSelectedValue() == 1);
				rbRequestedDeliveryDateAllREC.setEnabled(rbPushOrderREC.getSelectedValue() == 1);
				rbRequestedDeliveryDateFromREC.setEnabled(rbPushOrderREC.getSelectedValue() == 1);
				cmbProductCodeOperationREC.setEnabled(false);
				srfProductREC.setEnabled(false);
				txtDateFromREC.setEnabled(false);
				txtDateToREC.setEnabled(false);
			} else if (evt.getSource() == rbAllProductsREC) {
				// "All products" removes any product filter: operation cleared, both product
				// fields emptied and disabled.
				cmbProductCodeOperationREC.setEnabled(false);
				cmbProductCodeOperationREC.setSelectedNullItem();
				srfProductREC.clearField();
				txtProductREC.clearField();
				srfProductREC.setEnabled(false);
				txtProductREC.setEnabled(false);
			} else if (evt.getSource() == rbProductCodeREC) {
				// Product filter on: operation 0 is preselected, which shows the product search
				// field and hides the free-text field.
				cmbProductCodeOperationREC.setEnabled(true);
				cmbProductCodeOperationREC.setSelectedOption(0);
				srfProductREC.setVisible(true);
				txtProductREC.setVisible(false);
				srfProductREC.setEnabled(true);
				txtProductREC.setEnabled(true);
			} else if (evt.getSource() == rbRequestedDeliveryDateAllREC) {
				// "All dates" disables and empties both date fields, so actionLoad adds no date
				// condition.
				txtDateFromREC.setEnabled(false);
				txtDateToREC.setEnabled(false);
				txtDateFromREC.clearField();
				txtDateToREC.clearField();
			} else if (evt.getSource() == rbRequestedDeliveryDateFromREC) {
				txtDateFromREC.setEnabled(true);
				txtDateToREC.setEnabled(true);
			}
		}
	}

	public JABSWorkOrderSearchField getWorkOrderSearchField() {
		return srfWorkOrder;
	}

	public JABSWorkOrderSearchField getWorkOrderSearchFieldNU() {
		return srfWorkOrderNU;
	}

	/**
	 * Work order search field whose dialog filters on the business unit of the tab that owns it.
	 */
	public class MyJABSWorkOrderSearchField extends JABSWorkOrderSearchField {

		/**
		 * Defaults to false; only the unique field sets it to true, so the To Receive field takes
		 * the non-unique branch, which is then overridden with its own business unit.
		 */
		boolean forUnique;

		@Override
		public JABSSearchDialog createDialog() {
			// Disables the field while the dialog is built.
			super.setEnabled(false);
			return new JABSWorkOrderSearchDialog(this, createDummyFrame()) {
				@Override
				public SelectionCriteria createSelectionCriteria() {
					SelectionCriteria sc = super.createSelectionCriteria();
					// Each search field filters on the business unit of its own tab: forUnique
					// picks the unique tab's combo, otherwise the non-unique one, or the To
					// Receive one for that tab's field. Without a
					// selected business unit, -1 is sent.
					long buID = forUnique && cmbBusinessUnit.getSelectedItem() != null ? ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID() : -1;
					long buIDNU = !forUnique && cmbBusinessUnitNU.getSelectedItem() != null ? ((BusinessUnit)cmbBusinessUnitNU.getSelectedItem()).getID() : -1;
					if (MyJABSWorkOrderSearchField.this == srfWorkOrderREC) {
						buIDNU = cmbBusinessUnitREC.getSelectedItem() != null ? ((BusinessUnit)cmbBusinessUnitREC.getSelectedItem()).getID() : -1;
					}
					// The value of the dialog's business-unit radio picks the field to filter:
					// stockroom managed by the business unit (1), business unit itself (2), or
					// either (3). Any existing condition on that field is removed first, so only
					// one remains; any other value leaves the criteria unchanged.
					switch (rbBUFilter.getSelectedValue()) {
					case 1:
						sc.removeCondition(sc.getConditionForField("filterForStockroomManagedByBU"));
						sc.addCondition("filterForStockroomManagedByBU", 1, Long.valueOf(forUnique ? buID : buIDNU), 9);
						break;
					case 2:
						sc.removeCondition(sc.getConditionForField("businessUnit"));
						sc.addCondition("businessUnit", 1, Long.valueOf(forUnique ? buID : buIDNU), 9);
						break;
					case 3:
						sc.removeCondition(sc.getConditionForField("filterForBUorStockroomManagedByBU"));
						sc.addCondition("filterForBUorStockroomManagedByBU", 1, Long.valueOf(forUnique ? buID : buIDNU), 9);
						break;
					}	
					return sc;
				}
			};
		}

		public void setForUnique(boolean forUnique) {
			this.forUnique = forUnique;
		}

		public boolean isForUnique() {
			return forUnique;
		}

	}

	/**
	 * Fills the non-unique form for the selected line. It reloads the reason codes and selects and
	 * locks the line's own code, refreshes the grade list and defaults the grade from the purchase
	 * order line. It then sets scan mode and default quantity and refreshes or clears the
	 * locations. Returns false when no row is selected.
	 */
	public boolean actionLineSelected() {
	
		if (productsTableNU != null && productsTableNU.getTable().getSelectedRow() >= 0) {
			WorkOrderLine wol = (WorkOrderLine)productsTableNU.getTableModel().getObjectAt(productsTableNU.getTable().convertViewRowToModelRow(productsTableNU.getTable().getSelectedRow()));
			Product product = wol.getProduct();
			// Type of merchandise 2 and 1 load the reason list with different flags; any other
			// type keeps the current list.
			if (product.getTypeOfMerchandise() == 2) {
				cmbReasonCodeNU.populateForIssue("ReceiveItemsFromSDOPush", true, false);
			} else if (product.getTypeOfMerchandise() == 1) {
				cmbReasonCodeNU.populateForIssue("ReceiveItemsFromSDOPush", false, true);
			}
			ReasonCode rc = null;
			cmbReasonCodeNU.setEnabled(true);
			// When no entry matches the line's reason code, the combo stays enabled and the user
			// must choose one.
			for (int idx = 0; idx < cmbReasonCodeNU.getItemCount(); idx++) {
				rc = (ReasonCode)cmbReasonCodeNU.getItemAt(idx);
				if (rc.getID() == wol.getReasonCode().getID()) {
					cmbReasonCodeNU.setSelectedIndex(idx);
					// to prevent that the reasoncode can be changed if it has already been determined for this workorderline
					cmbReasonCodeNU.setEnabled(false);
					break;
				}
			}
			// Products using grade categories get the full grade list; others only the new and
			// used grades.
			if (wol.getProduct().isUseGradeCategoryDefect()) {
				cmbGrade.refresh();
			} else {
				cmbGrade.refreshOnlyForNewAndUsed();
			}
			if (wol.getPurchaseOrderLine() != null) {
				cmbGrade.setSelectedItem(wol.getPurchaseOrderLine().getQualityGrade());
			}

			// Sets the default quantity before the scan mode, so the quantity check behind the
			// assign button sees it. Uniquely coded lines default to ID code scanning (1); other
			// lines to non-unique (3).
			actionSelectRBScanOrGenerate();
			boolean forUnique = wol.isCodeUniquely();
			if (forUnique) {
				receivePanel.rbScanOrGenerate.setSelectedValue(1);
			} else {
				receivePanel.rbScanOrGenerate.setSelectedValue(3);
			}	
			// Only products that record passive stock need a location; for others the fields are
			// blanked.
			if (product.isRecordPassiveStock()) {
				btnRowLocation.setEnabled(true);
				refreshRowLocationInfo();
			} else {
				btnRowLocation.setEnabled(false);
				txtRow.setText("");
				txtLocation.setText("");
				if (useStockRoomLocationArea == 1) {
					txtArea.setText("");
				}
				// The lists are cleared here; actionCheckAllowReceive needs no location for such products.
				// checkToFitInLocation builds new lists before any receipt.
				stockRoomLocationsNU = null;
				stockRoomLocationIDsNU = null;
				quantitiesNU = null;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Quantity for location and validation checks: 1 when scanning, the generate quantity in
	 * generate mode, the non-unique quantity in non-unique mode. Zero or less becomes 1, e.g. a
	 * non-unique quantity of 0 gives 1.
	 */
	protected int getQuantityEntered() {
		int qty = 1;
		if (receivePanel.isGenerateSelected()) {
			qty = receivePanel.getQuantity();
		}
		if (receivePanel.isNonUniqueSelected()) {
			qty = receivePanel.getQuantityNonUnique();
		}
		if (qty <= 0) {
			qty = 1;
		}
		return qty;
	}

	protected void refreshRowLocationInfo() {
		refreshRowLocationInfo(getQuantityEntered());
	}

	/**
	 * Looks up default locations for the selected line's product and size, the chosen stockroom,
	 * the related customer, the customer-owned flag and qty. Expects a selected row; for products
	 * without passive stock it does nothing.
	 */
	protected void refreshRowLocationInfo(int qty) {
		StockRoom stockroom = (StockRoom)cmbStockroomNU.getSelectedItem();
		WorkOrderLine wol = (WorkOrderLine)productsTableNU.getTableModel().getObjectAt(productsTableNU.getTable().convertViewRowToModelRow(productsTableNU.getTable().getSelectedRow()));
		Product product = wol.getProduct();
		SizeDefinition size = wol.getSizeDefinition();
		Customer customer = cbCustomerRelatedNU.isSelected() ? (Customer)srfCustomerNU.getPersistentObject() : null;
		if (btnRowLocation != null && product.isRecordPassiveStock()) {
			// The button always gets the current inputs, so a dialog opened from it uses them even
			// when the lookup below is skipped.
			btnRowLocation.setFields(stockroom, product, size, customer, cbCustomerOwnedNU.isSelected(), gradeNewNU, qty);
			// nothing changed since the last lookup: keep the current locations
			if (previousStockRoomNU != null && stockroom != null && previousStockRoomNU.equals(stockroom)
					&& previousProductNU != null && product != null && previousProductNU.equals(product)
					&& previousSizeNU != null && size != null && previousSizeNU.equals(size)
					&& (previousCustomerNU != null && customer != null && previousCustomerNU.equals(customer) || previousCustomerNU == null && customer == null)
					&& previousCustomerOwnedNU == cbCustomerOwnedNU.isSelected() && qty == previousQty) {
				return;
			}
			// The new inputs are remembered before the lookup, so a repeat call with the same
			// values returns early.
			previousStockRoomNU = stockroom;
			previousProductNU = product;
			previousSizeNU = size;
			previousCustomerNU = customer;
			previousCustomerOwnedNU = cbCustomerOwnedNU.isSelected();
			previousQty = qty;
			// Existing locations are kept when the button still finds them valid for the new
			// quantity, e.g. a quantity raised from 2 to 3 that still fits.
			if (stockRoomLocationsNU != null && stockRoomLocationsNU.size() > 0) {
				btnRowLocation.setQuantityRequired(qty);
				if (btnRowLocation.areLocationsStillValid(stockRoomLocationsNU)) {
					return;
				}
			}
			// Otherwise the selection is reset and the default locations are taken, shown and
			// re-checked for assigning.
			btnRowLocation.selectLocation(null);
			stockRoomLocationsNU = btnRowLocation.getDefaultLocations();
			displayRowLocationInfo();
			actionCheckAllowReceive();
		}
	}

	/**
	 * Empties the row, location and area fields first. One location shows its codes; several show
	 * the same bracketed placeholder text in every field.
	 */
	protected void displayRowLocationInfo() {
		txtRow.setText("");
		txtLocation.setText("");
		if (useStockRoomLocationArea == 1) {
			txtArea.setText("");
		}
		if (stockRoomLocationsNU != null && stockRoomLocationsNU.size() > 0) {
			if (stockRoomLocationsNU.size() > 1) {
				txtRow.setText("<" + res.getString(" txtRow_Text1") + ">");
				txtLocation.setText("<" + res.getString(" txtRow_Text1") + ">");
				if (useStockRoomLocationArea == 1) {
					txtArea.setText("<" + res.getString(" txtRow_Text1") + ">");
				}
			} else {
				StockRoomLocation srl = stockRoomLocationsNU.get(0);
				txtRow.setText(srl.getRowCode());
				txtLocation.setText(srl.getLocationCode());
				if (useStockRoomLocationArea == 1) {
					txtArea.setText(srl.getAreaCode());
				}
			}
		}
	}

	/**
	 * Builds the per-location quantity lists that receiveItemsInStock sends. The lists are
	 * recreated first, so a failed check leaves them empty. Products without passive stock pass
	 * with empty lists; a missing product or missing locations show an error and return false.
	 */
	protected boolean checkToFitInLocation(int quantity) {
		quantitiesNU = new ArrayList<Integer>();
		stockRoomLocationIDsNU = new ArrayList<Long>();
		WorkOrderLine wol = (WorkOrderLine)productsTableNU.getTableModel().getObjectAt(productsTableNU.getTable().convertViewRowToModelRow(productsTableNU.getTable().getSelectedRow()));
		Product product = wol.getProduct();
		if (product != null && !product.isRecordPassiveStock()) {
			return true;
		}
		if (product == null) {
			JOptionPane.showMessageDialog(receivePanel, res.getString("msgProduct_not_selected_"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (stockRoomLocationsNU != null && stockRoomLocationsNU.size() > 0) {
			StockRoom stockroom = (StockRoom)cmbStockroomNU.getSelectedItem();
			// With volume check, locations are filled in list order by how many items fit. For
			// quantity 10, volume units 2 and free volumes 8 and 20: 4 go to the first (8/2), 6 to
			// the second (min of 6 and 10), and 0 is left.
			if (stockroom.isVolumeCheck()) {
				// spread the quantity over the selected locations by their free volume
				long qtysStillToReceive = quantity;
				Iterator<StockRoomLocation> it = stockRoomLocationsNU.iterator();
				while (it.hasNext() && qtysStillToReceive > 0) {
					StockRoomLocation srl = it.next();
					long emptyVolumeAvailable = getEmptyVolumeAvailable(srl.getID());
					long howManyItemsWouldFit = (long)(emptyVolumeAvailable / product.getVolumeUnits());
					// A location where nothing fits is skipped and gets no list entry.
					if (howManyItemsWouldFit > 0) {
						long howManyItemsWePutOnThisLocation = Math.min(qtysStillToReceive, howManyItemsWouldFit);
						qtysStillToReceive -= howManyItemsWePutOnThisLocation;
						stockRoomLocationIDsNU.add(srl.getID());
						quantitiesNU.add((int)howManyItemsWePutOnThisLocation);
					}
				}
				// Anything left after the last location means too little room, and the receipt
				// must not go on.
				if (qtysStillToReceive > 0) {
					JOptionPane.showMessageDialog(receivePanel, res.getString("msgThere_is_not_enough"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} else {
				// Without volume check the whole quantity goes to the first location.
				StockRoomLocation srl = stockRoomLocationsNU.get(0);
				stockRoomLocationIDsNU.add(srl.getID());
				quantitiesNU.add(quantity);
			}
			return true;
		}
		JOptionPane.showMessageDialog(receivePanel, res.getString("msgNo_stockroom_location"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/**
	 * Free volume of a location: its volume freshly loaded from the server minus its used volume.
	 * On error a dialog is shown and 0 returned, so checkToFitInLocation skips that location.
	 */
	protected long getEmptyVolumeAvailable(long srlID) {
		try {
			StockRoomLocation srlUpdated = (StockRoomLocation)ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(srlID, StockRoomLocation.class);
			long usedVolume = ProxyAppServer.getInstance().getStockRoomMgr().getUsedVolume(srlID, true);
			return srlUpdated.getVolume() - usedVolume;
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "");
			return 0;
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}
	
	/**
	 * Assign panel tied to this screen. Quantity validation, ID validation and the assign action
	 * run against the selected non-unique line, and radio changes re-evaluate the assign button.
	 */
	class MyAssignIDCodesPanelExtended extends AssignIDCodesPanelExtended {

		public MyAssignIDCodesPanelExtended() {
			super();
			// Each key released in the ID field re-evaluates the assign button, so it is enabled
			// as soon as a code is typed.
			txtIDCode.addKeyListener(new MyKeyAdapter());
		}
		
		@Override
		protected boolean validateQuantity(long quantity) {
			ABSResourceBundle resQty = ABSResourceBundle.getBundle("ReceiveItemsFromSDOPush_Res");

			int qty = JReceiveItemsFromSDOPush.this.getQuantityEntered();
			if (productsTableNU != null && productsTableNU.getTable().getSelectedRow() >= 0) {
				WorkOrderLine wol = (WorkOrderLine)productsTableNU.getTableModel().getObjectAt(productsTableNU.getTable().convertViewRowToModelRow(productsTableNU.getTable().getSelectedRow()));
				int qtyReceive = wol.getQuantityReturned() == -999  ? wol.getQuantityFilled() : wol.getQuantityReturned();

				if (qty > qtyReceive) {
					if (JOptionPane.showConfirmDialog(this, resQty.getString("msgAlreadyReceivedNonUnique"), resQty.getString("titleWarning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.CANCEL_OPTION) {
						return false;
					}
				}
				// A line without a purchase order line needs a second confirmation; cancelling
				// either warning stops the assign.
				if (wol.getPurchaseOrderLine() == null) {
					if (JOptionPane.showConfirmDialog(this, resQty.getString("msgNoStockTransferObjectDetermined"), resQty.getString("titleWarning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.CANCEL_OPTION) {
						return false;
					}
				}
				return true;
			} else {
				JOptionPane.showMessageDialog(receivePanel, JReceiveItemsFromSDOPush.this.res.getString("msgOneLineSelected"), JReceiveItemsFromSDOPush.this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		@Override
		protected boolean processAssign() {
			return actionProcessAssign();
		}		
		
		@Override
		protected boolean validateIDCode(ScanEvent e) {
	
			try {
				WorkOrderLine wol = (WorkOrderLine)productsTableNU.getTableModel().getObjectAt(productsTableNU.getTable().convertViewRowToModelRow(productsTableNU.getTable().getSelectedRow()));
				Customer customer = wol.getWorkOrder().getCustomer();
				if (!e.isScanOk()) {
					return false;
				}
				try {
					ProxyAppServer.getInstance().getScanMgr().getUniqueItemFromUniqueStock(e.getIDCode(), customer.getID(), customer.getDebtor().getID(),
					        customer.getMasterAccount().getID(), customer.getCommonCustomer() != null ? customer.getCommonCustomer().getID() : -1,
					        customer.getOtherCustomer() != null ? customer.getOtherCustomer().getID() : -1, false, false);
					return true;
				} catch (NoDataFoundException notFound) {
					return true;
				}
				
			} catch (ScanException ex) {
				receivePanel.showErrorPanel();
				JOptionPane.showMessageDialog(this, ex.getMessage(), JReceiveItemsFromSDOPush.this.res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
				receivePanel.showNormalPanel();
				return false;
			} catch (Exception ex) {
				ABSResourceBundle resServer = ABSResourceBundle.getBundle("ServerMessages_Res");
				// A server message equal to the "msgUINotFoundInDB" text also accepts the code;
				// any other error rejects it with its message.
				if (ex.getMessage().equals(resServer.getString( "msgUINotFoundInDB"))) {
					return true;
				} 				
				JOptionPane.showMessageDialog(this, ex.getMessage(), JReceiveItemsFromSDOPush.this.res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
				return false;
			} 		
		}
		
		public JABSButton getBtnAssign() {
			return btnAssign;
		}
	
		public JIDCodeFieldNew getTxtIDCode() {
			return txtIDCode;
		}
	
		public boolean isIDCodeSelected() {
			// Value 1 of the scan/generate choice is ID code scanning.
			return rbScanOrGenerate.getSelectedValue() == 1;
		}
		
		@Override
		public void actionAfterChangeRBButton() {
			actionCheckAllowReceive();
		}
	}

	/**
	 * Disables option 2 (generate) when the panel found no generation configuration. With a line
	 * selected, the default quantity follows the same -999 rule as validateQuantity, and the
	 * assign button is re-evaluated.
	 */
	public void actionSelectRBScanOrGenerate() {

		if (!receivePanel.isGenConfigFound()) {
			receivePanel.rbScanOrGenerate.getRBButton(2).setEnabled(false);
		}
		if (productsTableNU != null && productsTableNU.getTable().getSelectedRow() >= 0) {
			WorkOrderLine wol = (WorkOrderLine)productsTableNU.getTableModel().getObjectAt(productsTableNU.getTable().convertViewRowToModelRow(productsTableNU.getTable().getSelectedRow()));
			receivePanel.setDefaultQuantity(wol.getQuantityReturned() == -999  ? wol.getQuantityFilled() : wol.getQuantityReturned());
			actionCheckAllowReceive();
		}
	}
	
	/**
	 * Enables or disables the assign button for the selected line; with no row selected the button
	 * keeps its state.
	 */
	public void actionCheckAllowReceive() {

		if (productsTableNU != null && productsTableNU.getTable().getSelectedRow() >= 0) {
	
			// Quantity is fine when the active mode has input: a non-empty ID code in scan mode,
			// or a quantity above 0 in generate or non-unique mode.
			boolean isQtyOK = receivePanel.isIDCodeSelected() && (receivePanel.getTxtIDCode().getText() != null && !receivePanel.getTxtIDCode().getText().isEmpty())
					|| receivePanel.isGenerateSelected() && receivePanel.getQuantity() > 0
					|| receivePanel.isNonUniqueSelected() && receivePanel.getQuantityNonUnique() > 0;							
			
			// Assign is only enabled with a reason code, a grade, a filled quantity and, for
			// products that record passive stock, at least one stockroom location.
			WorkOrderLine wol = (WorkOrderLine)productsTableNU.getTableModel().getObjectAt(productsTableNU.getTable().convertViewRowToModelRow(productsTableNU.getTable().getSelectedRow()));
			// A location is required only for products that record passive stock.
			boolean isLocationOK = wol.getProduct() != null && !wol.getProduct().isRecordPassiveStock() || stockRoomLocationsNU != null && !stockRoomLocationsNU.isEmpty();
			if (cmbReasonCodeNU.isFilled() && cmbGrade.isFilled() && isLocationOK && isQtyOK) {
				receivePanel.getBtnAssign().setEnabled(true); 
			} else {
				receivePanel.getBtnAssign().setEnabled(false); 
			}
		}
	}
	
	/**
	 * Only key release is handled, so the field text already includes the typed key when the
	 * button is re-evaluated.
	 */
	private class MyKeyAdapter extends KeyAdapter {
	
		@Override
		public void keyPressed(KeyEvent e) {
		}
		@Override
		public void keyTyped(KeyEvent e) {
		}
		@Override
		public void keyReleased(KeyEvent e) {
			actionCheckAllowReceive();
		}
		
	}
	
	/**
	 * Receives the selected non-unique line into the chosen stockroom in one server call. The
	 * server returns print queues, whose labels are printed directly, and reception stickers
	 * follow the stockroom's settings. Errors are shown and return false; the cursor is reset in
	 * every case.
	 */
	protected boolean receiveItemsInStock() {
		try {
			try {
				// -1 means no customer: the box is unchecked or no customer is chosen.
				long customerID = -1;
				if (cbCustomerRelatedNU.isSelected() && srfCustomerNU.getSelectedCustomer() != null) {
					customerID = srfCustomerNU.getSelectedCustomer().getID();
				}
				LabelLayout labelLayout = null;
	
				boolean isGenerate = receivePanel.isGenerateSelected();
				// Scanning and generating both count as unique receipts; only these pass the
				// temporary ID choice. The receipt is flagged as a stock transfer only with the
				// module present and sthIDNU above 0. The purchase order line is sent as -1 when
				// the line has none.
				boolean forUnique = receivePanel.isIDCodeSelected() || isGenerate;
				WorkOrderLine wol = null;

				wol = (WorkOrderLine)productsTableNU.getTableModel().getObjectAt(productsTableNU.getTable().convertViewRowToModelRow(productsTableNU.getTable().getSelectedRow()));
				ArrayList<PrintQueue> printQueues = ProxyAppServer.getInstance().getStockRoomMgr().receiveItemIntoStock(forUnique, isGenerate, receivePanel.getIDCode(), -1, ((StockRoom)cmbStockroomNU.getSelectedItem()).getID(), wol.getProduct().getID(), wol.getSizeDefinition().getID(), 	
						((QualityGrade)cmbGrade.getSelectedItem()).getID(),
						0, 0, ((ReasonCode)cmbReasonCodeNU.getSelectedItem()).getID(), 
						cbCustomerOwnedNU.isSelected(), 
						customerID, stockRoomLocationIDsNU, quantitiesNU, forUnique ? cbTemporaryID.isSelected() : false,	
				        null, null, null, labelLayout, sthIDNU, hasTransferStock && sthIDNU > 0, null, wol.getPurchaseOrderLine() != null ? wol.getPurchaseOrderLine().getID() : -1, false, null);
				ProxyAppServer.getInstance().printLabelDirectly(printQueues);
				
				// Unique receipts give no confirmation message here; non-unique ones show an
				// information dialog.
				if (!forUnique) {
					JOptionPane.showMessageDialog(this, res.getString("msgReceive1"), res.getString("msgReceive2"), JOptionPane.INFORMATION_MESSAGE);
				}

				// print reception stickers as configured for the stockroom
				boolean isAutoPrint = false;
				if (hasPRINTSTOCKRECEPTIONSTICKERS) {
					for (java.util.Iterator<PrintQueue> it=printQueues.iterator(); it.hasNext(); ) {
			    		PrintQueue pq = it.next();
				        if (stockLabelsNU != null && stockLabelsNU.size() > 0) {
					        for (java.util.Iterator<StockLabels> itL=stockLabelsNU.iterator(); itL.hasNext(); ) {
					        	StockLabels sl = itL.next();
					        	// A sticker setting applies when its new flag equals the item
					        	// grade's new-garment flag. The item's type of merchandise then
					        	// picks the flag: 1 general, 2 garments, 3 emblems, 4 sales; a
					        	// later matching setting overrides an earlier one.
					        	if (sl.isNew() == pq.getUniqueItem().getUniqueItemFixedInfo().getQualityGrade().isNewGarment()) {
					    			switch (pq.getUniqueItem().getProduct().getTypeOfMerchandise()) {
					    				case 1:	isAutoPrint = sl.isGeneral(); 
												break; 
					    				case 2:	isAutoPrint = sl.isGarments(); 
												break; 
										case 3:	isAutoPrint = sl.isEmblems(); 
												break; 
					    				case 4:	isAutoPrint = sl.isSales(); 
												break; 
					    			}
					        	}
					        }
				        }
		        		if (isAutoPrint) {
		        			JReturnToStock.printStockReceptionSticker(true, pq.getUniqueItem(), "ReceiveItemsFromSDOPush", pq.getUniqueItem().getUniqueItemFixedInfo().getStockRoomLocation() != null ? pq.getUniqueItem().getUniqueItemFixedInfo().getStockRoomLocation().getID() : null);
		        		}
			        }
				}
				
				return true;

			} catch (Exception e) {
				ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_receive_item_s_"));
				return false;
			} 
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
		
	}
		
	/**
	 * Assign action: the fit check must run first because it builds the location and quantity
	 * lists the server call sends. The lines table is reloaded after every attempt, successful or
	 * not.
	 */
	protected boolean actionProcessAssign() {

		if (!checkToFitInLocation(getQuantityEntered())) {
			return false;
		} 

		boolean assigned = receiveItemsInStock();
		refreshTableNU();
		return assigned;
	}

	/**
	 * Owned implies related: checking owned checks and enables related, and unchecking clears and
	 * disables it; the customer search follows related.
	 */
	public synchronized void actionCustomerOwnedChecked(ActionEvent e) {
		if (e.getSource() == cbCustomerOwnedNU) {
			cbCustomerRelatedNU.setSelected(cbCustomerOwnedNU.isSelected());
			cbCustomerRelatedNU.setEnabled(cbCustomerOwnedNU.isSelected());
			srfCustomerNU.setEnabled(cbCustomerRelatedNU.isSelected());
		}
	}
	
	public synchronized void actionCustomerRelatedChecked(ActionEvent e) {
		if (e.getSource() == cbCustomerRelatedNU) {
			srfCustomerNU.setEnabled(cbCustomerRelatedNU.isSelected());
		}		
	}
	
	/**
	 * After the base handling, a "locationschanged" event takes the button's selected locations,
	 * shows them and re-runs the fit check for the button's required quantity, which reports a
	 * shortage at once.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {

		super.propertyChange(event);

		if (event.getPropertyName().equals("locationschanged")) {
			stockRoomLocationsNU = btnRowLocation.getSelectedLocations();
			displayRowLocationInfo();
			checkToFitInLocation(btnRowLocation.getQuantityRequired());
		}

	}


	/**
	 * Error sound plus error background; the background stays until clearIDCode restores it.
	 */
	private void errorScan() {
		SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
		scanPanel.setBackground(ABSScanSettings.COLOR_ERROR);
	}

	private void okScan() {
		SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound());
		scanPanel.setBackground(ABSScanSettings.COLOR_OK);
	}

	/**
	 * Returns false when a table row's primary ID equals idCode, true otherwise, including an
	 * empty table.
	 */
	private boolean checkAlreadyScanned(String idCode) {

		int maxRows = productsTable.getTableModel().getRowCount();
		boolean ret = false;
		UniqueItem ui = null;
		for (int row = 0; row < maxRows; row++) {
			ui = (UniqueItem)productsTable.getTableModel().getObjectAt(row);
			if (ui != null && ui.getPrimaryID().equals(idCode)) {
				return false;
			}
		}
		
		return !ret;
	}
	
	/**
	 * Makes the scan field ready again: editable, original background, empty, focused, and the
	 * scan signal lights switched off.
	 */
	private void clearIDCode() {
		txtIDCode.setEditable(true);
		scanPanel.setBackground(savIDColor);
		txtIDCode.setText("");
		txtIDCode.requestFocus();
		ABSSettings.sendEventSignalLightScanALLOff();
	}

	/**
	 * Sends the accepted unique items to the server for the unique tab's stockroom. It first
	 * confirms items without a stock transfer and then logs duplicates. Afterwards it empties the
	 * table and recomputes whether scanning is allowed; errors are reported through
	 * ExceptionHandler.
	 */
	private void receiveItems() {
		try {
			txtIDCode.setEditable(false);

			ArrayList<UniqueItem> validated = validateItems();	
						
			if (validated == null || validated.size() == 0) {
				return;
			}
			
			// log duplicates in the list of items to be received
			java.util.Set<UniqueItem> validatedSet = new java.util.HashSet<UniqueItem>(validated);
			// A set smaller than the list means the list holds duplicates under UniqueItem
			// equality. All IDs are then logged with the current time, e.g. "12,15,12,".
			if (validatedSet.size() < validated.size()) {
				String msgUiIDs = "";
						
				for (UniqueItem ui: validated) {
					msgUiIDs = msgUiIDs + ui.getID() + ",";
				}
            	ExceptionHandler.addToLogNoDialogMessage(Calendar.getInstance().getTime() + ": ABS-55606: Found duplicate(s) on uniqueItemList: " + msgUiIDs);
			}
						
			ProxyAppServer.getInstance().getStockRoomMgr().receiveItemsFromPushOrder(validated, ((StockRoom)cmbStockroom.getSelectedItem()).getID());
			
			// clear list of items
			productsTable.getTableModel().setDataArray(null);
			
			txtIDCode.setEditable(isIDCodeFieldEditable());
			
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Works on a clone of the table list, so removing entries while iterating does not touch the
	 * list the table holds; the table is then set to what is left.
	 */
	private ArrayList<UniqueItem> validateItems() {
		// check if all items have a transferstock object related
		
		ArrayList<UniqueItem> items = (ArrayList<UniqueItem>)productsTable.getTableModel().getDataArray().clone();
		java.util.Iterator<UniqueItem> iterator = items.iterator();
		
		while (iterator.hasNext()) {
			UniqueItem ui = iterator.next();
			if (ui.getStockTransferUniqueItem() == null) {
				// Only an explicit "No" drops the item; "Yes" or closing the dialog keeps it.
				if (JOptionPane.showConfirmDialog(this, res.getString("msgNoStockTransferObject1") + " " + ui.getPrimaryID() + " " + res.getString("msgNoStockTransferObject2"), res.getString("titleWarning"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
					iterator.remove();
				}
			}
		}
		
		productsTable.getTableModel().setDataArray(items);
		
		return items;
	}

	// prints a reception sticker when the stockroom is configured to do so
	private void printStockReceptionStickerForUniqueItem(UniqueItem uniqueItem) {
		// Uses the same matching as receiveItemsInStock, but against the unique tab's stockLabels;
		// errors are reported and printing is skipped.
		boolean isAutoPrint = false;
		try {
			if (hasPRINTSTOCKRECEPTIONSTICKERS) { 
		        if (stockLabels != null && stockLabels.size() > 0) {
			        Iterator<StockLabels> itL=stockLabels.iterator();
			        while (itL.hasNext()) {
			        	StockLabels sl = itL.next();
			        	if (sl.isNew() == uniqueItem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment()) {
			    			switch (uniqueItem.getProduct().getTypeOfMerchandise()) {
			    				case 1:	isAutoPrint = sl.isGeneral(); 
											break; 
			    				case 2:	isAutoPrint = sl.isGarments(); 
											break; 
								case 3:	isAutoPrint = sl.isEmblems(); 
											break; 
			    				case 4:	isAutoPrint = sl.isSales(); 
											break; 
			    			}
			        	}
			        }
		        }
        		if (isAutoPrint) {
        			JReturnToStock.printStockReceptionSticker(true, uniqueItem, "ReceiveItemsFromSDOPush", uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null ? uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID() : null);
        		}
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * The unique tab checks its own field; otherwise the non-unique field is used.
	 */
	private void checkTransferObjectForWO(long woID, boolean forUnique) {
		checkTransferObjectForWO(woID, forUnique, forUnique ? srfWorkOrder : srfWorkOrderNU);
	}

	/**
	 * Checks the stock transfer header of a push order: none found, or one already accepted, each
	 * asks to continue. Cancel clears the given field. The To Receive tab passes forUnique true
	 * with its own field, so sthIDNU is left unchanged.
	 */
	private void checkTransferObjectForWO(long woID, boolean forUnique, JABSWorkOrderSearchField woField) {
		try {
			StockTransferHeader sth = ProxyAppServer.getInstance().getStockRoomMgr().getStockTransferHeaderForWorkOrder(woID);
			if (sth == null) {
				if (JOptionPane.showConfirmDialog(this, res.getString("msgTransferStockNotDetermined"), res.getString("titleWarning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.CANCEL_OPTION) {
					woField.setPersistentObject(null);
				} 
			} else {
				if (sth.isAccepted()) {
					if (JOptionPane.showConfirmDialog(this, res.getString("msgTransferStockReceived"), res.getString("titleWarning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.CANCEL_OPTION) {
						woField.setPersistentObject(null);
					}					
				}
			}
			// sthIDNU is only set for the non-unique tab, to the transfer header's ID, or 0 when
			// there is no header.
			if (!forUnique) {
				sthIDNU = sth != null ? sth.getID() : 0;
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
	
	/**
	 * Updates the workstation at which the selected work order is being issued.
	 * @param release
	 * @return false if the work order is being processed at another workstation
	 */
	public boolean updateIssueAtWorkstation(boolean release) {
		boolean updateOK = true;
		try {
			WorkOrder workOrder  = (WorkOrder)srfWorkOrder.getPersistentObject();
			// Check if workorder still being processed
			if (!release && workOrder != null && !workOrder.getStatus().getCode().equals("30") && !workOrder.getStatus().getCode().equals("40")) {
				// Check also in data base if workorder still being processed by another workstation
				long inProcessatworkstationID = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("workorder", "workordernumber", "inprocessatworkstation_id", Long.valueOf(workOrder.getWorkOrderNumber()));
				if (inProcessatworkstationID > 0) {
					workOrder.setInProcessAtWorkStation((Workstation)ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(inProcessatworkstationID, Workstation.class));
					 // if not the same workstation
					if (inProcessatworkstationID != ABSSettings.getWorkstationSettings().getID()) {
						JOptionPane.showMessageDialog(this, res.getString("msgWorkOrderBeingProcessed1") + " " + workOrder.getWorkOrderNumber() + " " + res.getString("msgWorkOrderBeingProcessed2") + " " + workOrder.getInProcessAtWorkStation().getCode() + 
																												  " " + workOrder.getInProcessAtWorkStation().getDescription() + ".\n" + res.getString("msgWorkOrderBeingProcessed3"), res.getString("titleError"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
			// Update workorder in database 
			if (workOrder != null) {
				ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(workOrder, release);
			}
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Fail to update Workorder.InProcessAtWorkstation");
		}
		return updateOK;
	}

	/**
	 * Creates the To Receive controls: stockroom, push-order choice, business unit, push order,
	 * product and delivery-date filters, load button and result table.
	 */
	private void initializeToReceiveTabComponents() {

		lblStockroomREC = new JLabel(res.getString("lblStockroom"));
		cmbStockroomREC = StockRoomComboBox.createComboBox();
		cmbStockroomREC.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbStockroomREC.setMaximumSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbStockroomREC.setMinimumSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbStockroomREC.setNotNull(true);
		lblStockroomREC.setLabelFor(cmbStockroomREC);

		lblPushOrderREC = new JLabel(res.getString("lblPushOrder"));
		// Uses the same two-option model and shared listener as the unique tab, with its own set
		// of fields.
		rbPushOrderREC = new PushOrderRBBtnGroup().createABSRBBtnGroup();
		rbPushOrderREC.addPropertyChangeListener(pushOrderRBChangeListener);
		lblBusinessUnitREC = new JLabel(res.getString("lblBusinessUnit"));
		cmbBusinessUnitREC = new BusinessUnitComboBox();
		cmbBusinessUnitREC.setPreferredSize(ABSGridBagPanel.SHORT_5_FIELD);
		lblBusinessUnitREC.setLabelFor(cmbBusinessUnitREC);
		// Same business-unit filter and reset as on the other tabs, applied to the To Receive push
		// order field.
		cmbBusinessUnitREC.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				if (cmbBusinessUnitREC.getSelectedItem() != null) {
					srfWorkOrderREC.setFilterCreationBusinessUnit(((BusinessUnit)cmbBusinessUnitREC.getSelectedItem()).getID());
				} else {
					srfWorkOrderREC.setFilterCreationBusinessUnit(-1);
				}
				srfWorkOrderREC.setPersistentObject(null);
			}
		});
		lblPushOrderNoREC = new JLabel(res.getString("lblPushOrderNo"));
		srfWorkOrderREC = new MyJABSWorkOrderSearchField();
		ArrayList<String> possibleStatusCodes = new ArrayList<String>();
		possibleStatusCodes.add("30");
		srfWorkOrderREC.setPossibleStatusCodes(possibleStatusCodes);
		ArrayList<Integer> possibleOrigins = new ArrayList<Integer>();
		possibleOrigins.add(9);
		srfWorkOrderREC.setPossibleOrigins(possibleOrigins);
		srfWorkOrderREC.setPreferredSize(ABSGridBagPanel.SHORT_5_FIELD);
		lblPushOrderNoREC.setLabelFor(srfWorkOrderREC);
		srfWorkOrderREC.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				if (srfWorkOrderREC.getPersistentObject() != null) {
					// Passes its own field so a cancelled warning clears this field, and forUnique
					// true so sthIDNU is left alone.
					checkTransferObjectForWO(srfWorkOrderREC.getPersistentObject().getID(), true, srfWorkOrderREC);
				}
			}
		});
		srfWorkOrderREC.setFilterForBusinessUnit(false);

		lblForProductsREC = new JLabel(res.getString("lblForProducts"));
		rbAllProductsREC = new JABSRadioButton();
		rbAllProductsREC.setText(res.getString("rbAllProducts"));
		rbAllProductsREC.setEnabled(false);
		rbProductCodeREC = new JABSRadioButton();
		rbProductCodeREC.setText(res.getString("rbProductCode"));
		rbProductCodeREC.setEnabled(false);
		// Grouping makes the two product radios exclusive; both start disabled until "all push
		// orders" is chosen.
		ButtonGroup bgProduct = new ButtonGroup();
		bgProduct.add(rbAllProductsREC);
		bgProduct.add(rbProductCodeREC);
		rbAllProductsREC.setSelected(true);
		rbAllProductsREC.addPropertyChangeListener(pushOrderRBChangeListener);
		rbProductCodeREC.addPropertyChangeListener(pushOrderRBChangeListener);

		cmbProductCodeOperationREC = new OperationRBBtnGroupModel().createComboBox();
		cmbProductCodeOperationREC.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		// Each operation change decides whether the product search or the free-text field is
		// shown.
		cmbProductCodeOperationREC.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				actionProductSelection();
			}
		});
		txtProductREC = new JABSStringTextField();
		txtProductREC.setPreferredSize(ABSGridBagPanel.SHORT_5_FIELD);
		txtProductREC.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
		txtProductREC.setUppercase(true);
		srfProductREC = new JABSProductSearchField();
		srfProductREC = new JABSProductSearchField();
		// The product search takes 12 characters, ignores the business unit and allows merchandise
		// types 1, 3, 2 and 4.
		srfProductREC.setNoOfChars(12);
		srfProductREC.setFilterForBusinessUnit(false);
		srfProductREC.setAllowedTypesOfMerchandize(1, 3, 2, 4);
		srfProductREC.setPreferredSize(ABSGridBagPanel.SHORT_5_FIELD);
		srfProductREC.setMaximumSize(ABSGridBagPanel.SHORT_5_FIELD);
		srfProductREC.setMinimumSize(ABSGridBagPanel.SHORT_5_FIELD);

		lblRequestedDeliveryDateREC = new JLabel(res.getString("lblRequestedDeliveryDate"));
		rbRequestedDeliveryDateAllREC = new JABSRadioButton();
		rbRequestedDeliveryDateAllREC.setText(res.getString("rbRequestedDeliveryDateAll"));
		rbRequestedDeliveryDateAllREC.setEnabled(false);
		rbRequestedDeliveryDateFromREC = new JABSRadioButton();
		rbRequestedDeliveryDateFromREC.setText(res.getString("rbRequestedDeliveryDateFrom"));
		rbRequestedDeliveryDateFromREC.setEnabled(false);
		// Same grouping for the delivery-date radios; both date fields start disabled.
		ButtonGroup bgRequestedDeliveryDate = new ButtonGroup();
		bgRequestedDeliveryDate.add(rbRequestedDeliveryDateAllREC);
		bgRequestedDeliveryDate.add(rbRequestedDeliveryDateFromREC);
		rbRequestedDeliveryDateAllREC.setSelected(true);
		rbRequestedDeliveryDateAllREC.addPropertyChangeListener(pushOrderRBChangeListener);
		rbRequestedDeliveryDateFromREC.addPropertyChangeListener(pushOrderRBChangeListener);
		txtDateFromREC = new JABSDateField();
		txtDateFromREC.setEnabled(false);
		txtDateToREC = new JABSDateField();
		txtDateToREC.setEnabled(false);
		lblToREC = new JLabel();
		lblToREC.setText(res.getString("lblTo"));

		btnLoadREC = new JABSButton();
		btnLoadREC.setText(res.getString("btnLoad"));
		btnLoadREC.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				actionLoad();
			}
		});

		itemsToReceiveTable = new ReceiveItemsFromSDOPushToReceiveProductsTable();
		// The table gets this screen as its parent presentation object.
		itemsToReceiveTable.setParentPresentationObject(this);
	}

	private ABSGridBagPanel layoutToReceiveTabComponents() {
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblStockroomREC, 1, 1);
		panel.addComponent(cmbStockroomREC, 1, 2);
		panel.addComponent(lblPushOrderREC, 2, 1);
		panel.addComponent(rbPushOrderREC.getRBButton(1), 2, 2);
		panel.addComponent(lblForProductsREC, 2, 3);
		panel.addComponent(rbAllProductsREC, 2, 4);
		panel.addComponent(rbProductCodeREC, 3, 4);
		panel.addComponent(cmbProductCodeOperationREC, 3, 5);
		// the text field and the search field share a cell; only one is visible
		panel.addComponent(txtProductREC, 3, 6);
		panel.addComponent(srfProductREC, 3, 6);
		panel.addComponent(lblRequestedDeliveryDateREC, 4, 3);
		panel.addComponent(rbRequestedDeliveryDateAllREC, 4, 4);
		panel.addComponent(rbRequestedDeliveryDateFromREC, 5, 4);
		panel.addComponent(txtDateFromREC, 5, 5);
		ABSGridBagPanel panelToDate = new ABSGridBagPanel();
		panelToDate.addComponent(lblToREC, 1, 1);
		panelToDate.addComponent(txtDateToREC, 1, 2);
		panel.addComponent(panelToDate, 5, 6);
		panel.addComponent(rbPushOrderREC.getRBButton(2), 6, 2);
		panel.addComponent(lblBusinessUnitREC, 6, 3);
		panel.addComponent(cmbBusinessUnitREC, 6, 4);
		panel.addComponent(lblPushOrderNoREC, 7, 3);
		panel.addComponent(srfWorkOrderREC, 7, 4);
		panel.addComponent(btnLoadREC, 7, 6);
		panel.addFilledComponent(itemsToReceiveTable, 8, 1, 8, 1, GridBagConstraints.HORIZONTAL);
		return panel;
	}

	/**
	 * Operation 0 (equals) uses the product search field; the starts-with and contains operations
	 * use free text.
	 */
	private void actionProductSelection() {
		srfProductREC.setVisible(cmbProductCodeOperationREC.getSelectedOption() == 0);
		txtProductREC.setVisible(cmbProductCodeOperationREC.getSelectedOption() != 0);
	}

	/**
	 * Loads the lines still to receive. It starts from the selection criteria last saved for the
	 * table, or empty ones, and always filters on the chosen stockroom. A specific push order
	 * needs business unit and order and adds the order's transfer header when one exists.
	 * Otherwise the optional product and date filters are added.
	 */
	public void actionLoad() {
		if (cmbStockroomREC.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res.getString("lblStockroom") + " " + res.getString("msgMandatory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			itemsToReceiveTable.restoreLastSelectionCriteriaFromDB();
			SelectionCriteria sc = itemsToReceiveTable.getSelectionCriteriaFromDB();
			if (sc == null) {
				sc = new SelectionCriteria();
			}
			sc.addCondition("filterForStockRoomID", 1, Long.valueOf(((StockRoom)cmbStockroomREC.getSelectedItem()).getID()), 9);
			if (rbPushOrderREC.getSelectedValue() == 2) {
				// a specific push order
				if (cmbBusinessUnitREC.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(this, res.getString("lblBusinessUnit") + " " + res.getString("msgMandatory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (srfWorkOrderREC.getPersistentObject() == null) {
					JOptionPane.showMessageDialog(this, res.getString("lblPushOrderNo") + " " + res.getString("msgMandatory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				StockTransferHeader sth = ProxyAppServer.getInstance().getStockRoomMgr().getStockTransferHeaderForWorkOrder(srfWorkOrderREC.getPersistentObject().getID());
				if (sth != null) {
					sc.addCondition("filterForStockTransferHeaderID", 1, Long.valueOf(sth.getID()), 9);
				}
			} else {
				if (rbProductCodeREC.isSelected()) {
					// Operation value and product code go to the server together: the search
					// field's product code for operation 0, otherwise the typed text.
					sc.addCondition("filterForProductCodeOperation", 1, Integer.valueOf(cmbProductCodeOperationREC.getSelectedOption()), 9);
					sc.addCondition("filterForProductCode", 1, cmbProductCodeOperationREC.getSelectedOption() == 0 ? srfProductREC.getSelectedProduct().getCode() : txtProductREC.getText(), 9);
				}
				if (rbRequestedDeliveryDateFromREC.isSelected()) {
					// A from-date later than the to-date is refused; either date alone gives an
					// open range, using condition operators 4 and 5.
					if (txtDateFromREC.getDate() != null && txtDateToREC.getDate() != null && ABSUtil.compareSQLDates(txtDateFromREC.getSQLDate(), txtDateToREC.getSQLDate()) > 0) {
						JOptionPane.showMessageDialog(this, res.getString("msgRequestedDeliveryDateCheck"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return;
					}
					if (txtDateFromREC.getDate() != null) {
						sc.addCondition("filterForRequestedDeliveryDateFrom", 4, txtDateFromREC.getSQLDate(), 9);
					}
					if (txtDateToREC.getDate() != null) {
						sc.addCondition("filterForRequestedDeliveryDateTo", 5, txtDateToREC.getSQLDate(), 9);
					}
				}
			}
			// The push order ID is sent as -1 when none is chosen, which is always the case with
			// "all push orders".
			ArrayList<StockTransferLine> recList = ProxyAppServer.getInstance().getGarmentMgr().getLinesForPushREC(srfWorkOrderREC.getPersistentObject() != null ? srfWorkOrderREC.getPersistentObject().getID() : -1, sc);
			itemsToReceiveTable.populate(recList);
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, e.getMessage());
		}
	}

	/**
	 * Combo model for the product match operation: 0 equals, 1 starts with, 2 contains.
	 */
	public class OperationRBBtnGroupModel extends ABSRBBtnGroupModel {

		ABSResourceBundle resSel = ABSResourceBundle.getBundle("ReceiveItemsFromSDOPush_Res");

		public OperationRBBtnGroupModel() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 0;
			optionText[0] = resSel.getString("item_equals_to");
			optionValues[1] = 1;
			optionText[1] = resSel.getString("item_starts_with");
			optionValues[2] = 2;
			optionText[2] = resSel.getString("item_contains");
		}
	}

}
