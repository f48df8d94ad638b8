/*
 * Runs a route-based outscan screen. The operator fills a routes table with route controls picked
 * in a modal dialog and then scans item ID codes. Each scan asks the server for item info, limited
 * to route control IDs taken from that table. The result colours and fills the message area and
 * detail fields, moves the table's current route to the item's planned route, and may print a
 * sticker on a daemon thread. Shared state is the inherited uniqueItemScanInfo of the last scan,
 * routesTable, the substitute-scan choice tracked with oldSelection, and at most one multi-read
 * dialog. Construction must run initialize, then jbInit, then putDefaultValues. The multi-read
 * scanner setting read at that time decides which widgets are shown and laid out.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.BulkPutUpRouteView;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.JScanButton;
import obvatia.scan.ScanEvent;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSExitButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class OutscanBulkPutUpByRouteForm extends JGenericScanPanel {

	/**
	 * Each inner dialog declares its own bundle field with this name, which shadows this one
	 * inside those dialogs.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanMats_Res");

	// Note: For add label at the left of the panel
	private JLabel lblPackingDepartment;
	private JABSRedisplayField txtPackingDepartment;

	private JLabel lblCustomer;
	private JABSRedisplayCustomer txtCustomer;

	private JLabel lblProduct;
	private JABSRedisplayField txtProduct;

	private JLabel lblSize;
	private JABSRedisplayField txtSize;

	private JLabel lblStop;
	private JABSRedisplayField txtStop;

	private JLabel lblColor;
	private JABSRedisplayField txtColor;

    private JLabel lblRefreshingRoutes;
	private JScanButton btnAddRoute;
	private JScanButton btnRemoveRoute;
	private JScanButton btnDetails;
	private JScanButton btnReport;
	private JScanButton btnReportRequiredItems;
	private JScanButton btnReportRemainingItems;
	private JScanButton btnCompleteRoute;
	private JScanButton btnCancelScan;
	private JScanButton btnPrintStopLevel;

	// Touch-buttons
	private JScanButton upRouteButton;
	private JScanButton downRouteButton;

	private JLabel lblSubstituteScan;
	private ABSRBBtnGroup btnGroupSubstituteScanType;

	private OutscanBulkPutUpByRoutesTable routesTable;

	private PlantDepartment currentPlantDepartment;

    /**
     * Server setting read once in initialize. It stays 0 when the read fails, and
     * actionsAfterProcess auto-prints only when it is 0 or 1.
     */
    private int ssPRINTMATREPORTAUTO;

	/**
	 * The last value the substitute-scan listener accepted; a radio event carrying this same value
	 * is ignored. putDefaultValues overwrites this YES start value with NO, matching the radio
	 * group.
	 */
	private int oldSelection = SubstituteScanRBBtnGroup.YES_OPTION;

	private JScanButton btnOutscanMultiRead;

	/**
	 * Holds at most one multi-read dialog: opening a new one disposes the old one, and
	 * actionDestroy disposes the last one.
	 */
	private MultiReadScanDialog multiReadScanDialog;

	/**
	 * The order matters. initialize creates every widget and the routes table, and jbInit only
	 * places them, so running it first would add nulls. putDefaultValues needs
	 * txtPackingDepartment and the radio group to exist. The 39 is handed to the superclass
	 * unchanged.
	 */
	public OutscanBulkPutUpByRouteForm( Frame f ) throws Exception {
		super(f, 39);
		initialize();
		jbInit();
		setTitle(res.getString("title"));
		putDefaultValues();

	}

	@Override
	protected void actionIDCodeScanned(UniqueItemScanInfo uniqueItemScanInfo) {
		// -1 marks an item without a planned out route. With a route, say number 12, the area
		// takes the route colour when one is known and shows the route label text, then 12, the
		// route description and the planned weekday. Without a route it takes the product colour
		// and the in-stock text, followed by the packing remark when there is one.
		if (uniqueItemScanInfo.getPlannedOutRouteNumber() != -1){
			if (uniqueItemScanInfo.getPlannedOutRouteColor()!=null)
				txtMessageArea.setBackground(ABSUtil.getColorFromHexaValue(uniqueItemScanInfo.getPlannedOutRouteColor()));
			txtMessageArea.setText(
					res.getString("txtMessageAreaRoute") + " "
					+ uniqueItemScanInfo.getPlannedOutRouteNumber()+ " "
					+ uniqueItemScanInfo.getPlannedOutRouteDescription() + " "
					+ uniqueItemScanInfo.getPlannedOutDayOfWeek());
		} else {
			if (uniqueItemScanInfo.getProductColor()!=null)
				txtMessageArea.setBackground(ABSUtil.getColorFromHexaValue(uniqueItemScanInfo.getProductColor()));
			if (uniqueItemScanInfo.getRemarkForPackingInstructions()!= null)
				txtMessageArea.setText(res.getString("itemInStock") + " "
						+ uniqueItemScanInfo.getRemarkForPackingInstructions());
			else
				txtMessageArea.setText(res.getString("itemInStock"));
		}

		// show scanned data
		Customer customer = null;
		// A customer object is built only for a positive ID; for zero or a negative ID, null is
		// passed to the customer field.
		if (uniqueItemScanInfo.getRelatedCustomerID() > 0) {
			customer = new Customer(uniqueItemScanInfo.getRelatedCustomerID());
	    	customer.setNumber(uniqueItemScanInfo.getRelatedCustomerNumber());
	    	customer.setName(uniqueItemScanInfo.getRelatedCustomerName());
		}
    	txtCustomer.setCustomer(customer);
    	txtProduct.setText(uniqueItemScanInfo.getProductCode(),uniqueItemScanInfo.getProductDescription());
    	txtSize.setText(uniqueItemScanInfo.getSizeCodeCrSticker(),uniqueItemScanInfo.getSizeDescription());
    	// Stop 0 is still shown; only a negative stop number gives an empty field.
    	if (uniqueItemScanInfo.getPlannedOutStopNr() >= 0)
    		txtStop.setText(String.valueOf(uniqueItemScanInfo.getPlannedOutStopNr()));
    	else
    		txtStop.setText("");
    	txtColor.setText(uniqueItemScanInfo.getProductColor());
	}

	/**
	 * Get from the server the UniqueItemScanInfo object for the given IDCode.
	 * Doesn't modify the garment in DB.
	 */
	@Override
	public UniqueItemScanInfo getUniqueItemForScan(ScanEvent se)
			throws Exception {
		// Scope of the server lookup. In substitute mode (YES) only the single selected route's
		// control ID is sent; otherwise every route ID the table lists is sent.
		ArrayList routeControlIds = new ArrayList();
        if (btnGroupSubstituteScanType.getSelectedValue() == SubstituteScanRBBtnGroup.YES_OPTION){
            routeControlIds.add(Long.valueOf(routesTable.getSelectedRoute().getRouteControlID()));
        } else {
            routeControlIds = routesTable.getRouteIdsList();
        }

		// dialogType, pickListID and the scan date come from the superclass, and the date is
		// converted to a long before the remote call. -1L fills the fifth slot, and the last
		// argument tells the server whether substitute mode is on.
		return ProxyAppServer.getInstance().getScanMgr().getUniqueItemInfoForScan(se.getIDCode(),
				dialogType,
				ABSUtil.fromDateToLong(getDateForInscan()),
				pickListID,
				-1L,
				routeControlIds,
				(btnGroupSubstituteScanType.getSelectedValue() == SubstituteScanRBBtnGroup.YES_OPTION));
	}

	/**
	 * After a sucessfull process, we can do some action.
	 * Set the row with the associated routeControlID from routesTable, to current and highlight.
	 */
	@Override
	public void actionsAfterProcess(boolean accept) {
        try {
            // The table's current route follows the item just processed. A table constraint error
            // is only logged, and the remaining steps still run.
            routesTable.updateCurrentRoute((uniqueItemScanInfo.getPlannedOutRouteControlID()));
        } catch (TableModelConstraintException e) {
            ExceptionHandler.handle(e);
        }
        // Cancel and stop-label printing now have a scan to act on.
        btnCancelScan.setEnabled(true);
        btnPrintStopLevel.setEnabled(true);

        // Automatic sticker printing happens only for an item with no planned route (-1) but a
        // known customer, and only when the setting is 0 or 1. It prints directly because preview
        // is false. For example, an in-stock item of customer 57 with the setting at 0 prints,
        // while the same item with a planned route does not.
        if (uniqueItemScanInfo.getPlannedOutRouteID()==-1
				&& uniqueItemScanInfo.getRelatedCustomerID() > 0
				&& (ssPRINTMATREPORTAUTO == 0 || ssPRINTMATREPORTAUTO == 1)) {
			actionPrintReportAfterScan(uniqueItemScanInfo, false);
		}
	}

    /**
     * Cancel a scan message.
     */
	public void actionCancelScan() {
		int opt;

		// Nothing to cancel before the first scan.
		if (uniqueItemScanInfo == null)
			return;

		opt = JOptionPane.showConfirmDialog(this,
				res.getString("msgCancelOK"),
				res.getString("msgWarning"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);

		// Only an explicit yes goes on with the cancel; no or closing the dialog stops here.
		if (opt != JOptionPane.YES_OPTION) {
			return;
		}

		try {
			// Only an item with a positive active stock delivery ID is cancelled on the server;
			// for any other value the confirmed cancel does nothing. After a server cancel, the
			// table's current route is set again from the item's planned route control.
			if (uniqueItemScanInfo.getActiveStockDeliveryID() > 0){
				ProxyAppServer.getInstance().getScanMgr().cancelOutscanBulkPutUpByRoute(
						uniqueItemScanInfo.getActiveStockDeliveryID(),
						uniqueItemScanInfo.getPrimaryID(),
						uniqueItemScanInfo.getId());
					routesTable.updateCurrentRoute((uniqueItemScanInfo.getPlannedOutRouteControlID()));
			}

		} catch (ScanException se) {
			// A ScanException is logged, plays the error sound, is shown through processException
			// on the error colour and starts the inherited timer; CompleteRouteAction follows the
			// same sequence. Any other exception is only logged.
			ExceptionHandler.handle(se);

			SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound(), true);

			processException(se);

			txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);

			timer.start();

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	@Override
	protected boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo) {
		// No client-side check: every looked-up item passes.
		return true;
	}


	/**
	 * Enable the bottom toolbar buttons when a scan starts.
	 */
	@Override
	protected void scanStart() {
		// The same two bottom-toolbar buttons that actionsAfterProcess enables.
		enableBottomToolBar();
	}


	@Override
	protected void scanEnd() {
		// Nothing happens when a scan ends.
		return;
	}

	/*
	 * Non inner class method.
	 */
	private void initialize() {
		if (res == null){
			res = ABSResourceBundle.getBundle("OutscanMats_Res");
		}

        // 0 is the fallback when the setting cannot be read, and 0 is also one of the values that
        // turn automatic printing on.
        ssPRINTMATREPORTAUTO = 0;
	    try {
	        ssPRINTMATREPORTAUTO = ProxyAppServer.getInstance().getIntegerSettingValue("PRINTMATREPORTAUTO");
	    } catch (Throwable e) {
	    	ExceptionHandler.handle(e);
	    }

		// Table
		routesTable = new OutscanBulkPutUpByRoutesTable(this);

		lblPackingDepartment = new JLabel();
		lblPackingDepartment.setText(res.getString("lblPackingDepartment"));

    	txtPackingDepartment = new JABSRedisplayField();
    	txtPackingDepartment.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));

		// Uses parentFrame and dialogType, which the superclass constructor has already set by the
		// time this constructor calls initialize.
		txtCustomer = new JABSRedisplayCustomer(parentFrame, UniqueItem.getDialogCodeForScanType(dialogType));
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));

		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize_Text"));

		txtSize = new JABSRedisplayField();
		txtSize.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

		lblStop = new JLabel(res.getString("lblStop_Text"));

		txtStop = new JABSRedisplayField();
		txtStop.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
		lblStop.setLabelFor(txtStop);

		lblColor = new JLabel();
		lblColor.setText(res.getString("lblColor_Text"));

		txtColor = new JABSRedisplayField();
		txtColor.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);

        // radio buttons for substitute scan selection
        lblSubstituteScan = new JLabel();
        lblSubstituteScan.setText(res.getString("lblSubstituteScan_Text"));

        btnGroupSubstituteScanType = new SubstituteScanRBBtnGroup().createABSRBBtnGroup();
        // Handles changes of the substitute-scan radio group. Choosing YES asks for confirmation,
        // and JOptionPane returns 0 for yes. On yes the table switches to single selection and
        // reselects the previously selected row; any other answer puts the group back to NO.
        // Choosing NO always allows multiple route selection.
        btnGroupSubstituteScanType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Stops an event that repeats the last accepted value from prompting again or
                // changing the selection mode.
                if (oldSelection == btnGroupSubstituteScanType.getSelectedValue()){
                    return;
                }
                if (btnGroupSubstituteScanType.getSelectedValue() == SubstituteScanRBBtnGroup.YES_OPTION) {

                    // really for substitute scan?
                    int answer = JOptionPane.showConfirmDialog(null,
                        res.getString("msgSubstituteScan"),
                        res.getString("msgQuestion"),JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (answer == 0){
                        btnGroupSubstituteScanType.setSelectedValue(SubstituteScanRBBtnGroup.YES_OPTION);
                        // getSelectedRow gives the first selected row, or -1 when none is
                        // selected. It is read before the mode change so it can be applied again
                        // afterwards.
                        int idx = routesTable.getTable().getSelectedRow();
                        routesTable.changeSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                        routesTable.setSelectedModelIndex(idx);
                    } else {
                        btnGroupSubstituteScanType.setSelectedValue(SubstituteScanRBBtnGroup.NO_OPTION);
                        routesTable.changeSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                    }
                } else {
                    routesTable.changeSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                }
                // save the previous selection
                oldSelection = btnGroupSubstituteScanType.getSelectedValue();
            }
        });


        lblRefreshingRoutes = new JLabel("");

        // Every button passes 0 as its first argument and binds one of the action classes defined
        // below.
        btnAddRoute = new JScanButton(0, res.getString("btnAddText"), new AddRouteAction());
	    btnAddRoute.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/AddWizard.gif"));

	    btnRemoveRoute = new JScanButton(0, res.getString("btnRemove"), new RemoveRouteAction());
	    btnRemoveRoute.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Delete.gif"));

	    btnDetails = new JScanButton(0, res.getString("btnDetails"), new DetailsAction());
	    btnDetails.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));

	    btnCompleteRoute = new JScanButton(0, res.getString("btnCompleteRoute"), new CompleteRouteAction());
	    btnCompleteRoute.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));

	    // HTML wrapper to center the button text
	    String desc1 = "<html><table><td align=center valign=center>";
	    String desc2 = "</td></table></html>";
	    // The label passed to the constructor is then replaced by the HTML-wrapped form of the
	    // same text.
	    btnReport = new JScanButton(0, res.getString("btnReport"), new PrintRoutesStatusReportAction());
	    btnReport.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));
	    btnReport.setText(desc1+res.getString("btnReport")+desc2);

	    btnReportRequiredItems = new JScanButton(0, res.getString("btnReportRequiredItems"), new PrintRoutesRequiredItemsReportAction());
	    btnReportRequiredItems.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));
	    btnReportRequiredItems.setText(desc1+res.getString("btnReportRequiredItems")+desc2);

	    btnReportRemainingItems = new JScanButton(0, res.getString("btnReportRemainingItems"), new PrintRoutesRemainingItemsReportAction());
	    btnReportRemainingItems.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));
	    btnReportRemainingItems.setText(desc1+res.getString("btnReportRemainingItems")+desc2);

	    btnCancelScan = new JScanButton(0, res.getString("btnCancelScan"), new CancelScanAction());
	    btnCancelScan.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));

	    btnPrintStopLevel = new JScanButton(0, res.getString("btnPrintLabel"), new PrintStopLevelAction());
	    btnPrintStopLevel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/generatelabels4.gif"));

	    upRouteButton = new JScanButton(0, res.getString("btnUpText"), new MoveUpRouteAction());
	    upRouteButton.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveUp.gif"));

	    downRouteButton = new JScanButton(0, res.getString("btnDownText"), new MoveDownRouteAction());
	    downRouteButton.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveDown.gif"));

	    btnOutscanMultiRead = new JScanButton(0, res.getString("btnOutscanMultiRead"), new OutscanMultiReadAction());
	    btnOutscanMultiRead.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/OutscanPool.gif"));

	    // Standard button size. btnCompleteRoute and btnOutscanMultiRead get 184 wide because
	    // jbInit spans them across columns 3 and 4.
	    Dimension buttonDimension = new Dimension(90, 80);
	    upRouteButton.setPreferredSize(buttonDimension);
	    btnAddRoute.setPreferredSize(buttonDimension);
	    btnRemoveRoute.setPreferredSize(buttonDimension);
	    btnDetails.setPreferredSize(buttonDimension);
	    btnCompleteRoute.setPreferredSize(new Dimension(184, 80));
	    btnReport.setPreferredSize(buttonDimension);
	    btnReportRequiredItems.setPreferredSize(buttonDimension);
	    btnReportRemainingItems.setPreferredSize(buttonDimension);
	    btnCancelScan.setPreferredSize(buttonDimension);
	    btnPrintStopLevel.setPreferredSize(buttonDimension);
	    downRouteButton.setPreferredSize(buttonDimension);

	    routesTable.setPreferredSize(new Dimension(520, 392));

		// Style 1 is Font.BOLD; the scan message uses 50-point text.
		txtMessageArea.setFont(new Font(ABSSettings.getABSFontName(), 1, 50));

	    //Wrap the text in the JTextArea without breaking the words
	    SimpleAttributeSet set = new SimpleAttributeSet(txtMessageArea.getCharacterAttributes());
	    //Centering the text
	    StyleConstants.setAlignment(set, StyleConstants.ALIGN_CENTER );
	    //Bold text
	    StyleConstants.setBold(set,true);

	    //Set the font family
	    StyleConstants.setFontFamily(set, txtMessageArea.getFont().getFamily());
	    // Family and size are copied from the font just set, so the paragraph styling matches it.
	    StyleConstants.setFontSize(set, txtMessageArea.getFont().getSize());

	    //Set the padding above
	    StyleConstants.setSpaceAbove(set,10f);

	    // The true flag replaces the existing paragraph attributes instead of merging them. The
	    // panel limits keep the message band between 150 and 200 pixels high.
	    txtMessageArea.setParagraphAttributes(set,true);
	    msgAreaPanel.setMinimumSize(new Dimension(10, 150));
	    msgAreaPanel.setMaximumSize(new Dimension(5000, 200));
	    msgAreaPanel.setPreferredSize(new Dimension(700, 150));

	    // On a multi-read scanner workstation the single ID field, cancel, stop label, substitute
	    // choice and last-scan details are hidden, and the multi-read button is shown instead. The
	    // setting is read only at construction.
	    IDCodeLabel.setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
	    IDCodeField.setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());

	    btnOutscanMultiRead.setVisible(ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
	    btnCancelScan.setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());

        lblSubstituteScan.setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
		btnGroupSubstituteScanType.setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
		btnGroupSubstituteScanType.getRBButton(SubstituteScanRBBtnGroup.YES_OPTION).setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
		btnGroupSubstituteScanType.getRBButton(SubstituteScanRBBtnGroup.NO_OPTION).setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
		
	    lblCustomer.setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
		txtCustomer.setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
		lblProduct.setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
		txtProduct.setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
		lblSize.setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
		txtSize.setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
		lblStop.setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
		txtStop.setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
		lblColor.setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
		txtColor.setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
		btnPrintStopLevel.setVisible(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());

		// Stays disabled until SelectNewRoutesDialog gets at least one route back from the server
		// on a multi-read workstation.
		btnOutscanMultiRead.setEnabled(false);
		btnOutscanMultiRead.setPreferredSize(new Dimension(184, 80));

	    // Within this class, only enableRouteStatusReportButton and enableSubstituteScanButton
	    // turn these back on. Substitute scan therefore cannot be chosen until
	    // enableSubstituteScanButton(true) is called.
	    btnReport.setEnabled(false);
	    btnReportRequiredItems.setEnabled(false);
	    btnReportRemainingItems.setEnabled(false);
	    btnGroupSubstituteScanType.getRBButton(SubstituteScanRBBtnGroup.YES_OPTION).setEnabled(false);

	}

	@Override
	protected JPanel getHeaderPanel() {
		// The header holds only the title, at the top.
		JPanel hPanel = new JPanel();
		hPanel.setLayout(new BorderLayout());
		hPanel.add(titleLabel, BorderLayout.NORTH);
		return hPanel;
	}

	/*
	 * Panel creation method.
	 */
	private void jbInit() {
		// lineNo is the running row of the main grid. The department box and the top buttons share
		// row 1, the routes table starts on row 2, and the route buttons fill columns 3 and 4 in
		// the rows beside and below it.
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		int lineNo = 1;

		Box box = Box.createHorizontalBox();
		box.add(lblPackingDepartment);
		box.add(Box.createHorizontalStrut(5));
		box.add(txtPackingDepartment);
		gridBagPanel.addFilledComponent(box, lineNo,1,1,1,2);

		gridBagPanel.addComponent(upRouteButton, lineNo,3,1,2);
		gridBagPanel.addComponent(btnAddRoute, lineNo,4,1,2);
		lineNo++;

		// The routes table's fifth argument is 6 instead of 5 when the multi-read button takes an
		// extra row below the report buttons.
		if (ABSSettings.getWorkstationSettings().isMultiReadScannerAttached()) {
			gridBagPanel.addFilledComponent(routesTable, lineNo,1,2,6,1);
		} else {
			gridBagPanel.addFilledComponent(routesTable, lineNo,1,2,5,1);
		}

		lineNo++;

		gridBagPanel.addComponent(downRouteButton, lineNo,3,1,1);
		gridBagPanel.addComponent(btnRemoveRoute, lineNo,4,1,1);
		lineNo++;

		gridBagPanel.addComponent(btnDetails, lineNo,3,1,1);
		gridBagPanel.addComponent(btnReport, lineNo,4,1,1);
		lineNo++;

		gridBagPanel.addComponent(btnReportRequiredItems, lineNo,3,1,1);
		gridBagPanel.addComponent(btnReportRemainingItems, lineNo,4,1,1);

		// Only with a multi-read scanner is a row added for btnOutscanMultiRead, which pushes
		// btnCompleteRoute down one row.
		if (ABSSettings.getWorkstationSettings().isMultiReadScannerAttached()) {
			lineNo++;
			gridBagPanel.addFilledComponent(btnOutscanMultiRead, lineNo,3,2,1,3);
		}

		lineNo++;
		gridBagPanel.addComponent(btnCompleteRoute, lineNo,3,2,1);

		lineNo++;

		// The scan section is built only without a multi-read scanner. gridBagPanelInfo uses its
		// own fixed rows 1 to 3. The lineNo increments inside this block only decide where the
		// whole info panel lands in the main grid: three rows below the previous-scan title.
		if (!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached()) {
			// Scan stuff
			ABSGridBagPanel gridBagPanelInfo = new ABSGridBagPanel();
			gridBagPanel.addFilledComponent(IDCodePanel, lineNo,1,1,1,2);
			lineNo++;
			gridBagPanel.addFilledComponent(titlePreviousScan, lineNo,1,4,1,2);

			lineNo++;
			gridBagPanelInfo.addComponent(lblCustomer,1,1,1,1);
			gridBagPanelInfo.addFilledComponent(txtCustomer,1,2,2,1,2);
			gridBagPanelInfo.addComponent(lblStop,1,4,1,1);
			gridBagPanelInfo.addComponent(txtStop,1,5,1,1);
			lineNo++;
			gridBagPanelInfo.addComponent(lblProduct,2,1,2,1);
			gridBagPanelInfo.addFilledComponent(txtProduct,2,2,2,1,2);
			gridBagPanelInfo.addComponent(lblColor,2,4,1,1);
			gridBagPanelInfo.addComponent(txtColor,2,5,1,1);
			lineNo++;
			gridBagPanelInfo.addComponent(lblSize,3,1,1,1);
			gridBagPanelInfo.addFilledComponent(txtSize,3,2,2,1,2);

			gridBagPanel.addComponent(gridBagPanelInfo, lineNo,1,5,3);

			ABSGridBagPanel substituteScanPanel = new ABSGridBagPanel();
			substituteScanPanel.addComponent(lblSubstituteScan, 1, 1);
			substituteScanPanel.addComponent(btnGroupSubstituteScanType.getRBButton(SubstituteScanRBBtnGroup.YES_OPTION), 1, 2);
			substituteScanPanel.addComponent(btnGroupSubstituteScanType.getRBButton(SubstituteScanRBBtnGroup.NO_OPTION), 2, 2);

			// These toolbar items exist only on single-scan workstations. YES and NO sit on rows 1
			// and 2 of the small panel, beside the label.
			addToToolBar(btnCancelScan);
			addToToolBar(btnPrintStopLevel);
			addToToolBar(substituteScanPanel);
		}

		contentPanel.setLayout(new BorderLayout());
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new BorderLayout());
		innerPanel.add(gridBagPanel, BorderLayout.CENTER);

		// Placed at NORTH so the form keeps its preferred height instead of stretching.
		contentPanel.add(innerPanel, BorderLayout.NORTH);
	}

	public void enableRouteStatusReportButton(boolean enabled) {
		// All three route reports are enabled or disabled together.
		btnReport.setEnabled(enabled);
		btnReportRemainingItems.setEnabled(enabled);
		btnReportRequiredItems.setEnabled(enabled);
	}
	public void enableSubstituteScanButton(boolean enabled) {
		btnGroupSubstituteScanType.getRBButton(SubstituteScanRBBtnGroup.YES_OPTION).setEnabled(enabled);
	}

	/* Custom methods */
	@Override
	public boolean actionDestroy() {
		// If the superclass refuses to close, the route controls are left untouched. Otherwise the
		// selected routes are sent to the server with false and the table runs its own destroy.
		// Any failure is only logged, so the form still disposes the multi-read dialog and returns
		// true.
		if (!super.actionDestroy())
			return false;

		try {
			ArrayList routes = routesTable.getSelectedRoutes();
	        // No server call is made for a null or empty selection. Only the selected routes are
	        // sent, not every route in the table.
	        if (routes != null && routes.size() > 0) {
	        	ProxyAppServer.getInstance().getScanMgr().updateAllRouteControlsForOutscanBulk(routes, false);
	        }
	        routesTable.actionDestroy();
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

	    if(multiReadScanDialog != null) {
	    	multiReadScanDialog.dispose();
	    }

		return true;
	}

	/**
	 * Initialize the plant department and the substitute scan selection.
	 */
	private void putDefaultValues() {
		try {
			// The department ID comes from the workstation settings, and the full record is loaded
			// from the server. On failure currentPlantDepartment stays null, and
			// SelectNewRoutesDialog later receives that null.
			currentPlantDepartment = (PlantDepartment) ProxyAppServer.getInstance().getGarmentMgr().
										genericLoad(ABSSettings.getWorkstationSettings().getPlantDepartment().getID(),
												PlantDepartment.class);
			txtPackingDepartment.setText(currentPlantDepartment.getCode() + " | " + currentPlantDepartment.getDescription());

		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

 		// default is selected SubstituteScanRBBtnGroup.NO_OPTION
        btnGroupSubstituteScanType.setSelectedValue(SubstituteScanRBBtnGroup.NO_OPTION);
        // Keeps the listener's remembered value in step with the NO just set, so a later NO event
        // is ignored.
        oldSelection = SubstituteScanRBBtnGroup.NO_OPTION;

	}

    public void actionPrintReportAfterScan(UniqueItemScanInfo uniqueItemScanInfo, boolean isPreview) {
    	try {
			// The sticker is built and printed on a daemon thread, keeping its server calls off
			// the scan screen. The thread constructor declares RemoteException, hence the catch.
			new PrintReportAfterScanThread(uniqueItemScanInfo, isPreview).start();
	    } catch (Exception e) {
	    	ExceptionHandler.handle(e);
		}
    }
  	/**
  	 * Shows the refreshing text in green when refresh is true, and empties the label otherwise.
  	 */
  	public void addRefreshInfo(boolean refresh){
  		lblRefreshingRoutes.setForeground(ABSStyleProperties.NEW_GREEN_COLOR);
  		lblRefreshingRoutes.setText(refresh ? res.getString("msgRefreshing") :"");
  	}

	/*
	 * Show details dialog
	 */
	private class DetailsAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			// Details need a selected route; without one an error dialog appears and nothing
			// opens.
			BulkPutUpRouteView route = routesTable.getSelectedRoute();
			if (route == null){
				JOptionPane.showMessageDialog(OutscanBulkPutUpByRouteForm.this,
						res.getString("errorNotSelectedRow"),
						res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			ViewDetailsRoutesDialog vewDetailsDlg = new ViewDetailsRoutesDialog(getParentFrame(), route);
			vewDetailsDlg.setVisible(true);
		}
	}

	/*
	 * Complete selected route.
	 */
	private class CompleteRouteAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			try {
				// A ScanException from completing the route is shown in the message area with the
				// error sound, as a failed cancel is; other errors are only logged.
				routesTable.completeSelectedRoute();
			} catch (ScanException se){
				ExceptionHandler.handle(se);
				SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound(), true);
				processException(se);
				txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
				timer.start();
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
	}


	/*
	 * Cancel Scan Action
	 */
	private class CancelScanAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionCancelScan();
		}
	}

	/*
	 * Print Stop Label Action
	 */
	private class PrintStopLevelAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			// Unlike the automatic print after a scan, this prints the last scanned item with
			// preview on. It takes the thread's route branch when that item has a planned route.
			actionPrintReportAfterScan(uniqueItemScanInfo, true);
		}
	}

	/*
	 * Switch selected route with previous one.
	 */
	private class MoveUpRouteAction extends AbstractAction {
    	public void actionPerformed(ActionEvent e)  {
    		// Ordering and removal of routes are handled entirely by the table.
    		routesTable.moveUpRoute();
    	}
	}

	/*
	 * Switch selected route with the next one.
	 */
	private class MoveDownRouteAction extends AbstractAction {
    	public void actionPerformed(ActionEvent e)  {
    		routesTable.moveDownRoute();
    	}
	}

	/*
	 * Remove selected route.
	 */
	private class RemoveRouteAction extends AbstractAction {
    	public void actionPerformed(ActionEvent e) {
    		routesTable.removeSelectedRoute();
    	}
	}

	/*
	 * Display Add route dialog
	 */
	private class AddRouteAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			// The dialog is modal, so setVisible returns only after it is disposed.
			SelectNewRoutesDialog selectDialog = new SelectNewRoutesDialog(getParentFrame());
			selectDialog.setVisible(true);
		}
	}

	/*
	 * Call report for selected routes from table.
	 */
    private class PrintRoutesStatusReportAction extends AbstractAction {
    	public void actionPerformed(ActionEvent e) {
    	 	// YES selects the detail report. NO and closing the dialog both give the summary
    	 	// report, since only YES_OPTION counts.
    	 	int opt = JOptionPane.showConfirmDialog(OutscanBulkPutUpByRouteForm.this ,
									   	 	    	 res.getString("msgDetailOrSummaryReport") ,
									   	 	    	 res.getString("msgQuestion") ,
									   	 	    	 JOptionPane.YES_NO_OPTION ,
									   	 	    	 JOptionPane.QUESTION_MESSAGE);
		   	 try {
				new PrintReportFromRoutesTableThread(opt == JOptionPane.YES_OPTION).start();
		    } catch (Exception ex) {
		    	ExceptionHandler.handle(ex);
			}
    	}
    }

	/*
	 * Call report for selected routes from table.
	 */
    private class PrintRoutesRequiredItemsReportAction extends AbstractAction {
    	public void actionPerformed(ActionEvent e) {
		   	 try {
				new PrintReportRequiredItemsFromRoutesTableThread().start();
		    } catch (Exception ex) {
		    	ExceptionHandler.handle(ex);
			}
    	}
    }

	/*
	 * Call report for selected routes from table.
	 */
    private class PrintRoutesRemainingItemsReportAction extends AbstractAction {
    	public void actionPerformed(ActionEvent e) {
		   	 try {
				new PrintReportRemainingItemsFromRoutesTableThread().start();
		    } catch (Exception ex) {
		    	ExceptionHandler.handle(ex);
			}
    	}
    }

    /*
	 * Dialog for add routes to main screen.
	 */
	private class SelectNewRoutesDialog extends JDialog {
		/**
		 * Shadows the outer form's bundle inside this dialog.
		 */
		private ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanMats_Res");

		private SelectRoutesForBulkPutUpOutscanTable table;

		private JABSSaveButton addRoutesButton;

		private JABSExitButton exitButton;

		public SelectNewRoutesDialog(Frame parentFrame){
			super(parentFrame);
			initializeScreen();

			setTitle(res.getString("titleSelectRoutesDlg"));
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setModal(true);
			pack();
			setLocationRelativeTo(parentFrame);
		}

		public void initializeScreen() {
			if (res == null) {
				res = ABSResourceBundle.getBundle("OutscanMats_Res");
			}

			// Candidate routes are loaded for the department read in putDefaultValues, which is
			// null if that load failed.
			table = new SelectRoutesForBulkPutUpOutscanTable(currentPlantDepartment);

			addRoutesButton = new JABSSaveButton();
			addRoutesButton.setText(res.getString("btnAddRoutes"));
			addRoutesButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	actionAddRoutesToMainScreen();
                }
            });

			exitButton = new JABSExitButton();
			exitButton.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                dispose();
	            }
	        });

			Box footerToolbar = Box.createHorizontalBox();
			footerToolbar.add(Box.createHorizontalGlue());
			footerToolbar.add(addRoutesButton);
			footerToolbar.add(Box.createHorizontalStrut(5));
			footerToolbar.add(exitButton);
			footerToolbar.add(Box.createHorizontalStrut(15));

			Box verticalPanel = Box.createVerticalBox();
			verticalPanel.add(Box.createVerticalStrut(10));
			verticalPanel.add(footerToolbar);
			verticalPanel.add(Box.createVerticalStrut(10));

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(table, BorderLayout.CENTER);
			getContentPane().add(verticalPanel, BorderLayout.SOUTH);
		}

		private void actionAddRoutesToMainScreen() {
			// Each picked view row is converted to its model row before the row list is read, so a
			// reordered view does not point at the wrong route. Column 0 holds the route ID and
			// column 8 the status. For example, picking three rows with statuses 2, 4 and 1 sends
			// two IDs.
			int[] selectedRows = table.getTable().getSelectedRows();

			ArrayList selectedRoutes = new ArrayList();
			if (selectedRows!=null && selectedRows.length>0){
				for (int i=0;i<selectedRows.length;i++){
					ArrayList rowObj = (ArrayList)table.getTableModel().getObjectAt(table.getTable().convertViewRowToModelRow(selectedRows[i]));
					// skip routes with status 4 (complete)
					if (((Integer)rowObj.get(8)).intValue()!=4)
						selectedRoutes.add(rowObj.get(0));
				}
				
				ArrayList filteredRoutes =null;

		        try {
		        	// The server returns the routes to show, which are handed to the main table
		        	// through setRoutes. With no rows picked the server is not called, but the
		        	// dialog still closes.
		        	filteredRoutes = ProxyAppServer.getInstance().getScanMgr().addRoutesInOutscanBulkByRoute(selectedRoutes);
		        	
					routesTable.setRoutes(filteredRoutes);

			        // Enabled only when the server returned at least one route and the workstation
			        // has a multi-read scanner.
			        if (filteredRoutes.size()>0 && ABSSettings.getWorkstationSettings().isMultiReadScannerAttached()) {
			        	btnOutscanMultiRead.setEnabled(true);
			        } else {
			        	btnOutscanMultiRead.setEnabled(false);
			        }

		        } catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
			}
	        // In substitute mode getUniqueItemForScan sends only the selected route, so one must
	        // be selected. If none is selected and the selected-routes list is null or holds more
	        // than one entry, model row 0 is selected.
	        if (btnGroupSubstituteScanType.getSelectedValue() == SubstituteScanRBBtnGroup.YES_OPTION) {
	        	if(routesTable.getSelectedObject() == null && (routesTable.getSelectedRoutes() == null || routesTable.getSelectedRoutes().size() > 1)) {
	        		routesTable.setSelectedModelIndex(0);
	        	}
	        }

			// Closes the dialog on every path, including after a server error.
			dispose();
		}
	}

    /*
	 * Dialog for view details.
	 */
	private class ViewDetailsRoutesDialog extends JDialog {
		private ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanMats_Res");

		private RouteDetailsForBulkPutUpOutscanTable table;

		private JABSExitButton exitButton;

		public ViewDetailsRoutesDialog(Frame parentFrame, BulkPutUpRouteView route){
			super(parentFrame);
			initializeScreen(route);

			setTitle(res.getString("titleRouteDetails"));
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setModal(true);
			pack();
			setLocationRelativeTo(parentFrame);
		}

		public void initializeScreen(BulkPutUpRouteView route) {
			if (res == null) {
				res = ABSResourceBundle.getBundle("OutscanMats_Res");
			}

			// The route is given to the details table as its current object.
			table = new RouteDetailsForBulkPutUpOutscanTable();
			table.setCurrentObject(route);

			exitButton = new JABSExitButton();
			exitButton.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                dispose();
	            }
	        });

			Box footerToolbar = Box.createHorizontalBox();
			footerToolbar.add(Box.createHorizontalGlue());
			footerToolbar.add(exitButton);
			footerToolbar.add(Box.createHorizontalStrut(15));

			Box verticalPanel = Box.createVerticalBox();
			verticalPanel.add(Box.createVerticalStrut(10));
			verticalPanel.add(footerToolbar);
			verticalPanel.add(Box.createVerticalStrut(10));

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(table, BorderLayout.CENTER);
			getContentPane().add(verticalPanel, BorderLayout.SOUTH);
		}
	}

    /**
     * Builds one sticker parameter row for a single scanned item and prints it, with the item and
     * the preview flag fixed at construction.
     */
    private class PrintReportAfterScanThread extends Thread {
		private UniqueItemScanInfo uniqueItemScanInfo;
		private boolean isPreview;

		PrintReportAfterScanThread(UniqueItemScanInfo uniqueItemScanInfo, boolean isPreview) throws RemoteException {
			this.setDaemon(true);
			this.uniqueItemScanInfo = uniqueItemScanInfo;
			this.isPreview = isPreview;
		}

		public void run() {
			try {
				ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();

				// The report language is the user's current language when it translates
				// descriptions, otherwise the plant's language. It is then reloaded from the
				// server by ID before its code is used.
				Language language = null;
				if (ABSSettings.getCurrentLanguage().isTranslateDescription())
					language = ABSSettings.getCurrentLanguage();
				else
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);

				ReportEngineNew ren = new ReportEngineNew("LogoMatSticker.rpt");

				// Slot use is the same in both branches below: number 1 holds the route number,
				// string 2 the depot description, string 3 the depot code and string 4 the
				// language code.
				ReportParam rp = new ReportParam(uniqueItemScanInfo.getId());
				rp.setStringValue4(language.getCode());
				// A planned route (ID above 0) supplies the route number, weekday, date and depot
				// directly. Otherwise, for a known customer, the next delivery date and the route
				// stop on that date are looked up. With neither, the sticker gets only the item ID
				// and language.
				if (uniqueItemScanInfo.getPlannedOutRouteID() > 0){
					rp.setNumber1Value(uniqueItemScanInfo.getPlannedOutRouteNumber());
					rp.setStringValue1(uniqueItemScanInfo.getPlannedOutDayOfWeek());
					rp.setDateValue1(uniqueItemScanInfo.getPlannedOutDate());
					rp.setStringValue3(uniqueItemScanInfo.getDepotCode());
					rp.setStringValue2(uniqueItemScanInfo.getDepotDescription());

				} else if (uniqueItemScanInfo.getRelatedCustomerID() > 0){
					// The next delivery date is asked for using the item's customer, department,
					// product, size and finishing method. It goes into date slot 2, not the date
					// slot 1 used by the planned-route branch.
					Date nextDeliveryDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getContractMgr().
							getNextDeliveryDatePerSDL(uniqueItemScanInfo.getRelatedCustomerID(),
									uniqueItemScanInfo.getDepartmentID(),
									1,
									false,
									true,
									uniqueItemScanInfo.getProductID(),
									uniqueItemScanInfo.getSizeID(),
									uniqueItemScanInfo.getFinishingMethodID(),
									true));
					rp.setDateValue2(nextDeliveryDate);
					RouteStop stop = ProxyAppServer.getInstance().getContractMgr().getNextRouteStopForCustomer(
							ABSUtil.fromDateToLong(nextDeliveryDate),
							uniqueItemScanInfo.getRelatedCustomerID(),
							uniqueItemScanInfo.getDepartmentID(),
							1,
							false,
							-1L);
	          		// Route number and depot are filled only when a stop with a route exists. The
	          		// depot is reloaded by ID to get its code and description.
	          		if (stop!=null && stop.getRoute()!=null){
	          			rp.setNumber1Value(stop.getRoute().getRouteNumber());
	          			if (stop.getRoute().getDepot()!=null){
	          				Depot dep = (Depot)ProxyAppServer.getInstance().getContractMgr().genericLoad(stop.getRoute().getDepot().getID(), Depot.class);
	          				rp.setStringValue3(dep.getCode());
							rp.setStringValue2(dep.getDescription());
	          			}
	          		}
	 				// The packing remark goes into the unnumbered string slot, and only in the
	 				// customer branch.
	 				rp.setStringValue(uniqueItemScanInfo.getRemarkForPackingInstructions());
				}
				parameters.add(rp);

				// The parameter rows are saved on the server, and the returned run ID is passed to
				// the report as its run-ID parameter.
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

				// isPreview picks preview or direct print. The other arguments give the report
				// file, the engine's copy count and the workstation settings.
				PrintingEngineManager.getInstance().doPrintConfigured(ren,
						ren.getReportFileName(),
						0,
						"OutscanBulkPutUpByRoute",
						isPreview,
						ren.getNoOfCopies(),
						ABSSettings.getWorkstationSettings());

			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
	}


    /**
     * Prints the route status report for the rows selected in the main table, detail or summary
     * according to isDetail, always in preview.
     */
    private class PrintReportFromRoutesTableThread extends Thread {
		private boolean isDetail;

		PrintReportFromRoutesTableThread(boolean isDetail) throws RemoteException{
			this.setDaemon(true);
			this.isDetail = isDetail;
		}

		public void run() {
			try {
				Language language = null;
				if (ABSSettings.getCurrentLanguage().isTranslateDescription())
					language = ABSSettings.getCurrentLanguage();
				else
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);

		    	ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();

				// Each selected view row is converted to its model row. Column 0 gives the
				// ReportParam ID, and column 8, read as a Long, goes into number slot 1. With no
				// selection the list is empty and the report still runs.
				int[] selectedRows = routesTable.getTable().getSelectedRows();

				if (selectedRows != null) {
					for (int i = 0; i < selectedRows.length; i++) {
						ArrayList rowObj =
							(ArrayList) routesTable.getTableModel().getObjectAt(routesTable.getTable().convertViewRowToModelRow(selectedRows[i]));
						ReportParam rp = new ReportParam(((Long)rowObj.get(0)).longValue());
						rp.setNumber1Value(((Long)rowObj.get(8)));
						parameters.add(rp);
					}
				}

				ReportEngineNew ren = new ReportEngineNew(isDetail ?  "MatScanningStatusDetail.rpt" : "MatScanningStatusSummary.rpt");
				// Here the language code is a report parameter, not a ReportParam slot as on the
				// sticker.
				ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

				PrintingEngineManager.getInstance().doPrintConfigured(ren,
						ren.getReportFileName(),
						0,
						"OutscanBulkPutUpByRoute",
						true,
						ren.getNoOfCopies(),
						ABSSettings.getWorkstationSettings());

			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
	}

    /**
     * Same selection-to-parameter steps as the status report, feeding the required-items report in
     * preview.
     */
    private class PrintReportRequiredItemsFromRoutesTableThread extends Thread {
		PrintReportRequiredItemsFromRoutesTableThread() throws RemoteException{
			this.setDaemon(true);
		}

		public void run() {
			try {
				Language language = null;
				if (ABSSettings.getCurrentLanguage().isTranslateDescription())
					language = ABSSettings.getCurrentLanguage();
				else
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);

		    	ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();

				int[] selectedRows = routesTable.getTable().getSelectedRows();

				if (selectedRows != null) {
					for (int i = 0; i < selectedRows.length; i++) {
						ArrayList rowObj =
							(ArrayList) routesTable.getTableModel().getObjectAt(routesTable.getTable().convertViewRowToModelRow(selectedRows[i]));
						ReportParam rp = new ReportParam(((Long)rowObj.get(0)).longValue());
						rp.setNumber1Value(((Long)rowObj.get(8)));
						parameters.add(rp);
					}
				}

				ReportEngineNew ren = new ReportEngineNew("MatScanningRequiredItems.rpt");
				ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

				PrintingEngineManager.getInstance().doPrintConfigured(ren,
						ren.getReportFileName(),
						0,
						"OutscanBulkPutUpByRoute",
						true,
						ren.getNoOfCopies(),
						ABSSettings.getWorkstationSettings());

			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
	}

    /**
     * Same selection-to-parameter steps again, feeding the remaining-items report in preview.
     */
    private class PrintReportRemainingItemsFromRoutesTableThread extends Thread {
		PrintReportRemainingItemsFromRoutesTableThread() throws RemoteException{
			this.setDaemon(true);
		}

		public void run() {
			try {
				Language language = null;
				if (ABSSettings.getCurrentLanguage().isTranslateDescription())
					language = ABSSettings.getCurrentLanguage();
				else
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);

		    	ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();

				int[] selectedRows = routesTable.getTable().getSelectedRows();

				if (selectedRows != null) {
					for (int i = 0; i < selectedRows.length; i++) {
						ArrayList rowObj =
							(ArrayList) routesTable.getTableModel().getObjectAt(routesTable.getTable().convertViewRowToModelRow(selectedRows[i]));
						ReportParam rp = new ReportParam(((Long)rowObj.get(0)).longValue());
						rp.setNumber1Value((Long)rowObj.get(8));
						parameters.add(rp);
					}
				}

				ReportEngineNew ren = new ReportEngineNew("MatScanningRemainingItems.rpt");
				ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

				PrintingEngineManager.getInstance().doPrintConfigured(ren,
						ren.getReportFileName(),
						0,
						"OutscanBulkPutUpByRoute",
						true,
						ren.getNoOfCopies(),
						ABSSettings.getWorkstationSettings());

			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
	}

    /*
     * Inner class
     */
    private class SubstituteScanRBBtnGroup extends ABSRBBtnGroupModel {
        /**
         * Values stored in the radio group. YES turns on substitute scan, which limits each scan
         * to the one selected route.
         */
        public static final int YES_OPTION = 1;
        public static final int NO_OPTION = 2;

        SubstituteScanRBBtnGroup() {
            // optionValues and optionText are parallel arrays: index 0 is YES and index 1 is NO.
            optionValues = new int[2];
            optionText = new String [2];

            optionValues[0] = YES_OPTION;
            optionText[0] = res.getString("rbYes");
            optionValues[1] = NO_OPTION;
            optionText[1] = res.getString("rbNo");
        }
	}

	private class OutscanMultiReadAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			// Stays 0 if the lock lookup fails, and 0 lets the dialog open as for an unlocked
			// route.
			BigDecimal lockWorkstation = new BigDecimal("0");

			// Any previous dialog is disposed first, even when no route is selected and nothing
			// new opens.
			if (multiReadScanDialog!=null)
				multiReadScanDialog.dispose();

			if (routesTable.getSelectedRoute() == null) {
				JOptionPane.showMessageDialog(OutscanBulkPutUpByRouteForm.this,
						res.getString("msgSelectRoute"),
						res.getString("msgWarning"),
						JOptionPane.WARNING_MESSAGE);
				return;
			}

			try {
				// Reads the LockWorkstation_ID column of the ROUTECONTROL row whose
				// ROUTECONTROL_ID is the selected route's control ID. A non-null, non-zero value
				// means the route counts as taken, and only a warning is shown.
				lockWorkstation =  (BigDecimal)ProxyAppServer.getInstance().getHelperMgr().
					getObjectByCode("ROUTECONTROL", "LockWorkstation_ID",
							1, new String[] {"ROUTECONTROL_ID"},
							new Long[] {(routesTable.getSelectedRoute()).getRouteControlID()});

			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			if (lockWorkstation != null && lockWorkstation.longValue() != 0) {
				JOptionPane.showMessageDialog(OutscanBulkPutUpByRouteForm.this,
						res.getString("msgRouteAlreadyScanned"),
						res.getString("msgWarning"),
						JOptionPane.WARNING_MESSAGE);
			}
			else {
				try {
					// The lock update is called with false before the dialog is created. The
					// dialog's actionClose calls it with true after the table refresh, even when
					// that refresh fails.
					ProxyAppServer.getInstance().getDeliveryMgr().updateRouteControlWorkstationLock(
							(routesTable.getSelectedRoute()).getRouteControlID(), false);

					multiReadScanDialog = new MultiReadScanOutscanBulkPutUpByRouteDialog(getParentFrame(), routesTable.getSelectedRoute()) {
						public void actionClose() {
						    super.actionClose();
				            try {
			            		routesTable.actionRefresh();
				        	} catch (Exception e) {
				        		ExceptionHandler.handle(e);
				            } finally {
					            try {
				            		ProxyAppServer.getInstance().getDeliveryMgr().updateRouteControlWorkstationLock(
				            				(routesTable.getSelectedRoute()).getRouteControlID(), true);
					        	} catch (Exception e) {
					        		ExceptionHandler.handle(e);
					            }
				            }
						}
					};

				} catch (Exception exc) {
					ExceptionHandler.handle(exc);
				}
			}
		}
	}
	
	/**
	 * Called from scanStart; actionsAfterProcess sets the same two buttons directly.
	 */
	private void enableBottomToolBar() {
		btnCancelScan.setEnabled(true);
		btnPrintStopLevel.setEnabled(true);
	}
	
	@Override
    protected void createScanIDCodeField(){
    	// The field is built with true only on workstations without a multi-read scanner. Unique
    	// ID configurations for the current business unit, with 1 as the second argument, are
    	// loaded from the server. On failure only the message is logged and
    	// setUniqueIdConfigurations is skipped.
    	IDCodeField = new JIDCodeFieldNew(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
    	ArrayList configList = null;
		try {
            configList = ProxyAppServer.getInstance().getConfigurationMgrHelper()
            			.getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(), 1);
            IDCodeField.setUniqueIdConfigurations(configList);
		} catch (Exception e) {
		    ExceptionHandler.addToLog(e.getMessage());
		}
    }
}
