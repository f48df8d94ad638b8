/*
 * Shows a multi-read scan panel in a modal dialog, with the panel, title and start behaviour
 * chosen by the integer screen type. The constructors read a server setting and build the close
 * button, then jbInit gets a panel from the factory, initializes its controller and registers this
 * dialog for panel-action and content-detail events. Panel operations and content-detail event
 * codes either close the dialog or swap in another panel through switchBetweenScreens, which
 * unhooks the old panel before building the new one. Closing shuts the panel down, deletes the
 * current batch and hides the dialog. Subclasses extend it through the protected hooks and
 * shouldCleanUpParentDialog.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.CountInfo;
import obvatia.bl.scan.UniqueItemScanInfoMultiRead;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JScanButton;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.scan.multiread.configuration.ClientConfigurationManager;
import obvatia.scan.multiread.view.AllowConfirmMultiReadShipmentMultiReadPanel;
import obvatia.scan.multiread.view.AllowConfirmRejectScanMultiReadPanel;
import obvatia.scan.multiread.view.GeneralMultiReadPanel;
import obvatia.scan.multiread.view.events.ContentDetailsPanelEvent;
import obvatia.scan.multiread.view.events.GeneralMultiReadPanelActionEvent;
import obvatia.scan.multiread.view.factory.MultiReadPanelFactory;
import obvatia.scan.multiread.view.listeners.ContentDetailsPanelListener;
import obvatia.scan.multiread.view.listeners.GeneralMultiReadPanelActionListener;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class MultiReadScanDialog extends JDialog implements GeneralMultiReadPanelActionListener, ContentDetailsPanelListener {

	/**
	 * Base methods read their strings from this bundle even when a subclass declares its own res
	 * field, because fields hide rather than override.
	 */
	protected transient ABSResourceBundle res =
		ABSResourceBundle.getBundle("MultiReadScan_Res"); //NOI18N

	/**
	 * Set once in the constructor before jbInit runs, since jbInit, shouldStartScanAutomatically
	 * and the screen-15 focus and key handling all read it.
	 */
	protected final int parentScreenType;
	private JABSFaddingLabel	titleInscanMultiReadScanner;
	protected JScanButton	btnClose;
	/**
	 * Stays 0 when the setting lookup throws, because the exception is handled and construction
	 * continues.
	 */
	protected int allowOverDelivMultiRead;
	/**
	 * Set by the close-button path and by actionPrintProcess, but not by a window-closing event or
	 * panel operation 2.
	 */
	protected boolean shouldCleanUpParentDialog;
	protected GeneralMultiReadPanel multiReadPanel;
	private MultiReadPanelFactory panelFactory;
	
	/**
	 * Builds the dialog as an inscan screen (type 2) and stores the date as a long under
	 * INSCANDATE in the shared parameters manager; the panel and controller already exist when it
	 * is written, and showDialog then blocks until the modal dialog is hidden.
	 */
	public MultiReadScanDialog(Frame f, JPanel parentPanel, CountInfo countInfo, Date inscanDate) {
		this(f, parentPanel, countInfo, 2);
		MultiReadFixedParametersManager.getInstance().setParamter("INSCANDATE", String.valueOf(ABSUtil.fromDateToLong(inscanDate)));
		showDialog(f);
	}

	public MultiReadScanDialog(Frame f, JPanel parentPanel, CountInfo countInfo) {
		this(f, parentPanel, countInfo, 2);
		showDialog(f);
	}

	/**
	 * Does not show the dialog; callers or subclass constructors must call showDialog themselves.
	 */
	public MultiReadScanDialog(Frame f, JPanel parentPanel, CountInfo countInfo, int screenType) {
		this(f, parentPanel, countInfo, screenType, true);
	}
	
	public MultiReadScanDialog(Frame f, JPanel parentPanel, CountInfo countInfo, int screenType, boolean openComPorts) {
		super(f);
		parentScreenType = screenType;

		this.btnClose =
			new JScanButton(
				KeyEvent.VK_F10,
				res.getString("Close"),
				new MultiReadScanDialog.CloseAction());
		this.btnClose.setIcon(
				ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/close.gif"));
		
		// For screen 15 the close button never takes keyboard focus; the key listener added below
		// handles F8 and F10 on the dialog instead.
		if (parentScreenType == 15) {
			btnClose.setFocusable(false);
		}

		ImageIcon iconlogo = ABSIconProvider.getInstance().getImageIcon(
				"/obvatia/icons/abslogo.png"); //NOI18N
		
		setIconImage(iconlogo.getImage());

		try {
			allowOverDelivMultiRead = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWOVERDELIVMULTIREAD");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		if (parentScreenType == 15) {
			this.addKeyListener(new MultiReadScanDialog.MultiReadDialogKeyListener());
		}
		
		this.jbInit();
	}

	private void jbInit() {
		String title = null;
		// A screen type without a case leaves title null, so both the window title and the header
		// label get null.
		switch(parentScreenType) {
		case 13:
			title = res.getString("titleOutscanBulkPutUpByRoute");
			break;
		case 14:
			title = res.getString("titleIssueStockDelivery");
			break;
		case 6:
			title = res.getString("Direct_Issue_Pool_Multi_Read");
			break;
		case 19:
			title = res.getString("Receive_items_In_Stock_Multi_Read");
			break;
		case 1:
		case 3:
		case 15:
		case 22:
			title = res.getString("Outscan_Multi_Read");
			break;
		case 2:
			title = res.getString("Inscan_Multi_Read");
			break;
		case 7:
			title = res.getString("Receive_items_In_Stock_PO_Multi_Read");
			break;
		case 8:
			title = res.getString("Issue_Pool_Items_From_Stock_Multi_Read");
			break;
		case 20:
			title = res.getString("titleFlagScanMultiRead");
			break;
		default:
			break;
		}
		setTitle(title);

		titleInscanMultiReadScanner = new JABSFaddingLabel();
		titleInscanMultiReadScanner.setText(title);
		titleInscanMultiReadScanner.setFont(UIManager.getFont("ABSTitleLabel.font")); 
		this.setLayout(new BorderLayout());
		
		panelFactory = new MultiReadPanelFactory(new ClientConfigurationManager());
		multiReadPanel = panelFactory.getMultiReadPanel(parentScreenType);
		
		// Only screen 15 asks the controller to start scanning at once; every other type uses the
		// one-argument initializer.
		if (shouldStartScanAutomatically()) {
			multiReadPanel.initializeMultiReadController(parentScreenType, true);
		} else {
			multiReadPanel.initializeMultiReadController(parentScreenType);		
		}
		multiReadPanel.addPanelActionListener(this);
		addContentDetailsPanelListener();
		
		addAdditionalButtons();

		// The panel goes to the default CENTER of the BorderLayout, and the panel's device panel
		// sits at the EAST side of the title label in the NORTH.
		this.add(multiReadPanel);
		titleInscanMultiReadScanner.add(multiReadPanel.getAddressDevicePanel(), BorderLayout.EAST);
		this.add(titleInscanMultiReadScanner, BorderLayout.NORTH);
	}

	/**
	 * Called again after every panel switch, because each new panel needs the close button;
	 * subclasses override it to add more buttons.
	 */
	protected void addAdditionalButtons() {
		multiReadPanel.addAdditionalButtons(Arrays.asList(new JButton[] {btnClose}));
	}
	
	private boolean shouldStartScanAutomatically() {
		return parentScreenType == 15;
	}

	public int getParentScreenType() {
		return this.parentScreenType;
	}

	protected void actionAfterValidateMultipleItemsDlg(UniqueItemScanInfoMultiRead[] aui, boolean processItemsDuringValidation) {
	}

	protected 	void actionAfterProcessMultipleItemsDlg(UniqueItemScanInfoMultiRead[] aui, boolean processItemsDuringValidation) {
	}

	/**
	 * Returns the same array unchanged by default.
	 */
	protected UniqueItemScanInfoMultiRead[] transformCollectionDlg(UniqueItemScanInfoMultiRead[] aui) {
		return aui;
	}

	/**
	 * A window-closing event closes the dialog without the in-progress confirmation and without
	 * setting shouldCleanUpParentDialog, then lets the superclass apply the default close
	 * operation.
	 */
	@Override
	protected void processWindowEvent(java.awt.event.WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			actionClose();
		}

		super.processWindowEvent(e);
	}

	/**
	 * The dialog is sized 100 pixels smaller than the screen in each direction, for example 1820
	 * by 980 on a 1920 by 1080 screen; because the dialog is modal, setVisible blocks the caller
	 * until it is hidden.
	 */
	public void showDialog(Frame f) {
		this.pack();
		this.setSize((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() -100 ,(int)  Toolkit.getDefaultToolkit().getScreenSize().getHeight()-100);

		setLocationRelativeTo(f);
		setModal(true);
		setVisible(true);
	}

	private class CloseAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {
			closeActionPerformed();
		}

	}
	
	/**
	 * While the batch manager holds a batch, the user must confirm with Yes; any other answer,
	 * including closing the question, returns and leaves the dialog open.
	 */
	private void closeActionPerformed() {
		if (MultiReadScanBatchManager.getInstance().get() != null) {
			int option = JOptionPane.showConfirmDialog(this,
					res.getString("msgStillInProgress"), res.getString("titleQuestion"), JOptionPane.YES_NO_OPTION);

			if (option != JOptionPane.YES_OPTION) {
				return;
			}
		} 
		actionClose();
		shouldCleanUpParentDialog = true;
	}

	/**
	 * Shuts the panel down before deleting the current batch through its controller, then only
	 * hides the dialog, which stays undisposed.
	 */
	public void actionClose() {
		multiReadPanel.shutdown();
		multiReadPanel.getController().deleteCurrentMultiReadScanBatch();
		
		this.setVisible(false);
	}
	
	@Override
	public void dispose() {
		multiReadPanel.shutdown();
		super.dispose();
	}

	/**
	 * Subclasses return true to enable printing; the base dialog never does.
	 */
	protected boolean shouldEnablePrintButton() {
		return false;
	}
	
	protected void actionPrintProcess() {
		shouldCleanUpParentDialog = true;
	}

	public boolean shouldCleanUpParentDialog() {
		return this.shouldCleanUpParentDialog;
	}

	/**
	 * Added only for screen 15. The F8 branch requires the current panel to be an
	 * AllowConfirmMultiReadShipmentMultiReadPanel, or the cast throws ClassCastException.
	 */
	private class MultiReadDialogKeyListener extends KeyAdapter {

		@Override
		public void keyReleased(KeyEvent ev) {
			if (ev.getKeyCode() == KeyEvent.VK_F8) {
				((AllowConfirmMultiReadShipmentMultiReadPanel) multiReadPanel).printProcessNoteAction();
			}		

			if (ev.getKeyCode() == KeyEvent.VK_F10) {
				closeActionPerformed();
			}
		}
	}

	@Override
	public void generalPanelActionPerformed(
			GeneralMultiReadPanelActionEvent event) {
		// 1 = print process, 2 = close
		if (event.getOperation() == 1) {
			// Only records that the parent should clean up; subclasses override actionPrintProcess
			// to do the printing.
			actionPrintProcess();
		}
		
		if (event.getOperation() == 2) {
			// Closes straight away, without the confirmation that the close button shows.
			actionClose();
		}
	}
	
	@Override
	public void contentDetailsPanelEventOccurred(ContentDetailsPanelEvent event) {
		// Any event code other than these two is ignored.
		if ("SWITCH_REJECT_MODE".equals(event.getEventCode())) {
			switchToRejectPanel();
		} 
		if ("SWITCH_REGULAR_INSCAN_MODE".equals(event.getEventCode())) {
			switchToRegularInscanPanel();		
		}
	}
	
	public void switchToRegularInscanPanel() {
		switchBetweenScreens(2);
	}
	
	/**
	 * The old panel is shut down and fully unhooked (listeners, device panel contents, container)
	 * before the factory builds the replacement, so no events reach a panel that is no longer
	 * shown. The new panel never auto-starts, and only type 21 receives this dialog as its parent
	 * object. Because the dialog is already showing, the content pane must be validated and
	 * repainted for the swap to appear.
	 */
	private void switchBetweenScreens(int screenType) {
		multiReadPanel.shutdown();
		removeContentDetailsPanelListener();
		multiReadPanel.getAddressDevicePanel().removeAll();
		multiReadPanel.removePanelActionListener(this);
		remove(multiReadPanel);
		
		multiReadPanel = panelFactory.getMultiReadPanel(screenType);
		multiReadPanel.initializeMultiReadController(screenType);
		
		if (screenType == 21) {
			((AllowConfirmRejectScanMultiReadPanel) multiReadPanel).setParentPresentationObject(this);
		}
		
		multiReadPanel.addPanelActionListener(this);
		addContentDetailsPanelListener();
		addAdditionalButtons();
		titleInscanMultiReadScanner.add(multiReadPanel.getAddressDevicePanel(), BorderLayout.EAST);
		titleInscanMultiReadScanner.updateUI();
		
		this.getContentPane().add(multiReadPanel, java.awt.BorderLayout.CENTER);
		this.getContentPane().validate();
		this.getContentPane().repaint();
	}

	private void switchToRejectPanel() {
		switchBetweenScreens(21);
	}
	
	/**
	 * Panels without a batch contents details panel get no content-detail listener, so they cannot
	 * trigger a panel switch.
	 */
	public void addContentDetailsPanelListener() {
		if (multiReadPanel.getBatchContentsDetailsPanel() != null) {
			multiReadPanel.getBatchContentsDetailsPanel().addContentDetailPanelListener(this);
		}		
	}
	
	public void removeContentDetailsPanelListener() {
		if (multiReadPanel.getBatchContentsDetailsPanel() != null) {
			multiReadPanel.getBatchContentsDetailsPanel().removeContentDetailPanelListener(this);
		}		
	}



}
