/*
 * Swing panel that registers a scanned container as an exchange cart at a consumption point.
 * setDistributionPointData fills the customer, department and point fields and records the point
 * and its customer. Each scan from IDCodeField goes to actionScanCart, which checks the container
 * through determineContainer against server lookups and those recorded objects, then copies the
 * container's data onto the ExchangeCart being edited. mapObjectToScreen picks between a
 * scan-ready screen and the display of a saved cart, mapScreenToObject collects the two tables'
 * rows, and create or store send the cart to the delivery manager. Scan feedback runs on
 * short-lived threads that push colour and focus changes to the Swing event thread.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ExchangeCart;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.ScanEvent;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class JContainersPerConsumptionPoint extends JABSPresentationObject {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("ExchangeCart_Res");
	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	private JLabel lblDepartment;
	private JABSRedisplayField txtDepartment;
	private JLabel lblConsumptionPoint;
	private JABSRedisplayField txtConsumptionPoint;
	private ExchangeCartDeliveryStopsTable deliveryStopsTable;
	private ExchangeCartSchemesTable exchangeCartSchemesTable;
	private JABSFaddingLabel lblScanStartExchangeCart;
	public JIDCodeFieldNew IDCodeField;
	private JIDCodeLabel IDCodeLabel;
	private JPanel scanIDCodeFieldPanel;
	private Color backColor;
	private JTabbedPane tabbedPane;
	private JABSFaddingLabel lblExchangeScheme;
	private JLabel lblContainerType;
	private JABSRedisplayField txtContainerType;
	/**
	 * Set only by setDistributionPointData; it is copied onto the cart on scan and on
	 * mapScreenToObject, and compared by ID in determineContainer.
	 */
	private DistributionPoint distributionPoint;
	/**
	 * Last container looked up by determineContainer; every rejection path resets it to null.
	 */
	private Container container;
	/**
	 * Derived from the distribution point's department; determineContainer compares it with the
	 * container's owner customer.
	 */
	private Customer customer;
	private JABSFaddingLabel titlePreviousScan;
	

	/**
	 * Starts with a fresh, unsaved ExchangeCart, so mapObjectToScreen sees an ID of 0 unless a
	 * scan later assigns one.
	 */
	public JContainersPerConsumptionPoint() {
		super();
		setCurrentObject(new ExchangeCart());

	}

	public JContainersPerConsumptionPoint(ExchangeCart po) {
		super();
		setCurrentObject(po);

	}
	
	

	/**
	 * initialize must run first because every component placed below is created there.
	 */
	protected void jbInit() {
		initialize();

		// customer info panel
		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BorderLayout());
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		// Row counter for the info grid: each label shares its row with the field after it, and
		// the post-increment moves on, so customer, department and consumption point fill rows 1,
		// 2 and 3.
		int indx = 1;
		gridBagPanel.addComponent(lblCustomer, indx, 1);
		gridBagPanel.addFilledComponent(txtCustomer, indx++, 2,
				2, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblDepartment, indx, 1);
		gridBagPanel.addFilledComponent(txtDepartment, indx++, 2,
				2, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblConsumptionPoint, indx, 1);
		gridBagPanel.addFilledComponent(txtConsumptionPoint, indx++, 2,
				2, 1, GridBagConstraints.HORIZONTAL);
		
		ABSGridBagPanel scanPanel = new ABSGridBagPanel();
		scanPanel.addFilledComponent(lblScanStartExchangeCart, 1, 1, 10, 1, GridBagConstraints.HORIZONTAL);
		scanIDCodeFieldPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		scanIDCodeFieldPanel.add(IDCodeLabel);
		// The four empty labels only add FlowLayout gaps between the scan label and the input
		// field.
		scanIDCodeFieldPanel.add(new JLabel());
		scanIDCodeFieldPanel.add(new JLabel());
		scanIDCodeFieldPanel.add(new JLabel());
		scanIDCodeFieldPanel.add(new JLabel());
		scanIDCodeFieldPanel.add(IDCodeField);
		scanPanel.addFilledComponent(scanIDCodeFieldPanel, 4, 1, 5, 1, GridBagConstraints.HORIZONTAL);
		scanPanel.addFilledComponent(titlePreviousScan, 5, 1, 10, 1, GridBagConstraints.HORIZONTAL);

		ABSGridBagPanel containerTypePanel = new ABSGridBagPanel();
        containerTypePanel.addFilledComponent(javax.swing.Box.createRigidArea(ABSGridBagPanel.DUMMY_FIELD), 1, 1, 2, 1, java.awt.GridBagConstraints.HORIZONTAL);
		containerTypePanel.addComponent(lblContainerType, 2, 1);
		containerTypePanel.addFilledComponent(txtContainerType, 2, 3, 5, 1, GridBagConstraints.HORIZONTAL);
		containerTypePanel.addFilledComponent(javax.swing.Box.createRigidArea(ABSGridBagPanel.DUMMY_FIELD), 4, 1, 2, 1, java.awt.GridBagConstraints.HORIZONTAL);

		dialogPanel.add(gridBagPanel, BorderLayout.NORTH);
		dialogPanel.add(scanPanel, BorderLayout.CENTER);
		dialogPanel.add(containerTypePanel, BorderLayout.SOUTH);
		
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab(res.getString("lblExchangeScheme"), exchangeCartSchemesTable);
		tabbedPane.addTab(res.getString("lblDeliveryStops"), deliveryStopsTable);

		setLayout(new BorderLayout());
		add(dialogPanel, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);

	}

	/**
	 * Builds all labels, fields, tables and the scan field, and wires the scan callback; jbInit
	 * only arranges them.
	 */
	private void initialize() {
		res = ABSResourceBundle.getBundle("ExchangeCart_Res");

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(txtCustomer);

		lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("lblDepartment"));
		txtDepartment = new JABSRedisplayField();
		txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDepartment.setLabelFor(txtDepartment);

		lblConsumptionPoint = new JLabel();
		txtConsumptionPoint = new JABSRedisplayField();
		lblConsumptionPoint.setText(res.getString("lblConsumptionPoint"));
		txtConsumptionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblConsumptionPoint.setLabelFor(txtConsumptionPoint);
		
		lblContainerType = new JLabel();
		lblContainerType.setText(res.getString("lblContainerType"));
		txtContainerType = new JABSRedisplayField();
		txtContainerType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblContainerType.setLabelFor(txtContainerType);

		tabbedPane = new JTabbedPane();
		deliveryStopsTable = new ExchangeCartDeliveryStopsTable();
		// Both tables get this panel as their parent presentation object before they are added to
		// the tabs.
		deliveryStopsTable.setParentPresentationObject(this);

		exchangeCartSchemesTable = new ExchangeCartSchemesTable();
		exchangeCartSchemesTable.setParentPresentationObject(this);
		
		lblExchangeScheme = new JABSFaddingLabel();
		lblExchangeScheme.setText(res.getString("lblExchangeScheme"));
		lblScanStartExchangeCart = new JABSFaddingLabel();
		lblScanStartExchangeCart.setText(res.getString("lblScanContainer"));

		IDCodeLabel = new JIDCodeLabel();
		IDCodeField = new JIDCodeFieldNew();
		// Must follow the creation of IDCodeField on the previous line, since it passes the
		// fetched configurations to that field.
		setUniqueConfigurationList();
		IDCodeField.setPreferredSize(ABSScanSettings.IDCODE_DIMENSION_1);
		IDCodeField.setShouldValidateOnlyContainers();
		// Every scan result is delivered to actionScanCart, which validates the container and
		// updates the cart.
		IDCodeField.setScanConsumer(this::actionScanCart);

		// getParentDialogTitleLabel returns null in this class, so the COM devices panel is
		// attached only when an override supplies a title label.
		if (IDCodeField.getCOMDevicesPanel() != null) {
			if (getParentDialogTitleLabel() != null)
				getParentDialogTitleLabel().add(IDCodeField.getCOMDevicesPanel(), BorderLayout.EAST);
		}
		titlePreviousScan = new JABSFaddingLabel();
		titlePreviousScan.setText(res.getString("titlePreviousScanText"));
	}
	
	/**
	 * Fetches the unique-ID configurations for the current business unit, falling back to the -1
	 * lookup when that list is null or empty; any failure goes to ExceptionHandler and leaves the
	 * field without configurations.
	 */
	private void setUniqueConfigurationList(){
		try {
			// retrieve the current business unit's configuration
			ArrayList<UniqueIdConfiguration> uniqueConfigurationList = ProxyAppServer.getInstance()
					.getConfigurationMgrHelper()
					.getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(), 3);
			// if no configuration is set for the current business unit
			if (uniqueConfigurationList == null || uniqueConfigurationList.isEmpty()) {
				// retrieve the default configuration
				uniqueConfigurationList = ProxyAppServer.getInstance().getConfigurationMgrHelper()
									.getAllUniqueIdConfigurations(-1L, 3);
			}
			IDCodeField.setUniqueIdConfigurations(uniqueConfigurationList,true);
		} catch(Exception ex){
			ExceptionHandler.handle(ex);
		}
	}

	/**
	 * A null object is ignored. In mode 1 the scan field is readied and COM reading started while
	 * the tables stay disabled; otherwise a cart with a positive ID is shown with its container
	 * type, primary ID and a green scan panel, and the tables are populated. A cart in any other
	 * mode with ID 0 changes nothing.
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		if (po == null) {
			return;
		} else {
			ExchangeCart exchangeCart = (ExchangeCart) po;
			// The scan field is editable only at access level 0 and outside mode 3.
			boolean fullAccess = (getAccessLevel() == 0 && getMode() != 3);
			if (getMode() == 1) {
				IDCodeField.setEnabled(fullAccess);
				IDCodeField.setEditable(fullAccess);
				IDCodeField.requestFocus();
				IDCodeField.requestFocusInWindow();
				enableOrDisableFields(false);
				scanIDCodeFieldPanel.setBackground(backColor);
				openComPorts();
			} else if (exchangeCart.getID() > 0L) {
				enableOrDisableFields(true);
				IDCodeField.setEnabled(false);
				txtContainerType.setText(String.valueOf(exchangeCart.getContainerType().getCode()),
						exchangeCart.getContainerType().getDescription());
				IDCodeField.setText(exchangeCart.getPrimaryID());
				scanIDCodeFieldPanel.setBackground(ABSScanSettings.COLOR_OK);
				deliveryStopsTable.setEnabled(true);
				deliveryStopsTable.populate();
				exchangeCartSchemesTable.populate();
			}
		}

	}
	
	/**
	 * Enables or disables the tab pane and both tables together, so scanning is required before
	 * stops and schemes can be edited.
	 */
	private void enableOrDisableFields(boolean enabled)
	{
		tabbedPane.setEnabled(enabled);
		deliveryStopsTable.setEnabled(enabled);
		exchangeCartSchemesTable.setEnabled(enabled);
	}

	/**
	 * Copies the recorded distribution point and the current rows of both tables onto the cart; a
	 * null object is ignored.
	 */
	@Override
	protected void mapScreenToObject(PersistentObject po) {
		if (po == null) {
			return;
		} else {
			ExchangeCart exchangeCart = (ExchangeCart) po;
			exchangeCart.setDistributionPoint(distributionPoint);
			exchangeCart.setExchangeCartScheduleList(exchangeCartSchemesTable.getTableModel().getDataArray());
			exchangeCart.setExchangeCartDeliveryStopList(deliveryStopsTable.getTableModel().getDataArray());
		}
	}

	/**
	 * Saves changes to an existing cart; a new cart goes through create instead.
	 */
	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(getCurrentObject());

	}

	/**
	 * Fills the three info fields from the point, its department and that department's customer,
	 * and records the point on the cart even when it is null. The customer field is replaced only
	 * when a department is found, so with a null point or department the customer from an earlier
	 * call stays in use for the ownership check.
	 */
	public void setDistributionPointData(DistributionPoint distributionPoint) {
		Department dep = null;
		this.distributionPoint = distributionPoint;
		if (distributionPoint != null) {
			dep = distributionPoint.getDepartment();
			txtConsumptionPoint.setText(String.valueOf(distributionPoint.getDistributionPointNumber()),
					distributionPoint.getDescription(), !distributionPoint.isActive());
		}
		if (dep != null) {
			customer = dep.getCustomer();
			txtDepartment.setText(String.valueOf(dep.getNumber()), dep.getDescription(),
					!dep.isActive());
		}
		if (customer != null) {
			txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName(),
					customer.isDisplayInactive());
		}
		((ExchangeCart) getObject()).setDistributionPoint(distributionPoint);
	}
	
	/**
	 * On a valid scan with an accepted container, the cart takes the container's ID, type, stay
	 * and active dates, the scanned text as primary ID and the recorded distribution point, and is
	 * marked changed. Any failure shows the red error feedback instead. The previous-scan caption
	 * is updated in every case.
	 */
	private void actionScanCart(ScanEvent event) {
		if (event.isScanOk()) {
			container = determineContainer(getParentFrame(), event.getIDCode());
			if (container != null) {
				((ExchangeCart) getObject()).setID(container.getID());
				((ExchangeCart) getObject()).setContainerType(container.getContainerType());
				((ExchangeCart) getObject()).setStay(container.getStay());
				((ExchangeCart) getObject()).setPrimaryID(IDCodeField.getText());
				((ExchangeCart) getObject()).setDistributionPoint(distributionPoint);
				((ExchangeCart) getObject()).setDateActive(container.getDateActive());
				((ExchangeCart) getObject()).setDateInactive(container.getDateInactive());
				txtContainerType.setText(String.valueOf(container.getContainerType().getCode()),
						container.getContainerType().getDescription());
				setSomethingChanged(true);
				enableOrDisableFields(true);
				displaySuccessCartTab(event.getIDCode());
			} else {
				displayErrorMessageCartTab(event.getErrorMessage());
			}
		} else {
			displayErrorMessageCartTab(event.getErrorMessage());
			// A failed scan without an error message is still looked up, so determineContainer
			// shows its own dialog for the reason.
			if (event.getErrorMessage() == null) {
				determineContainer(getParentFrame(), event.getIDCode());
			} else
				JOptionPane.showMessageDialog(this, event.getErrorMessage());
		}
		// Caption becomes the resource text, a space and the scanned code, whether or not the scan
		// was accepted.
		titlePreviousScan.setText(res.getString("titlePreviousScanText") + " " + event.getIDCode());
	}
	
	/**
	 * Runs on a new thread so the 800 ms pause does not block the event thread. The first step
	 * plays the error sound, turns the panel red and clears and locks the field; the second
	 * restores the field and background.
	 */
	private void displayErrorMessageCartTab(String message) {
		(new Thread() {
			public void run() {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
							scanIDCodeFieldPanel.setBackground(ABSStyleProperties.NEW_RED_COLOR);
							IDCodeField.setEnabled(false);
							IDCodeField.setEditable(false);
							IDCodeField.setText(null);
						}
					});
					// An interrupted sleep is reported but the second step still runs, so the
					// field is always unlocked again.
					try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
						ExceptionHandler.handle(e);
					}
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							enableIDCodeFields();
							IDCodeField.setText(null);
							scanIDCodeFieldPanel.setBackground(backColor);
						}
					});
				} catch (InvocationTargetException e) {
					ExceptionHandler.handle(e);
				} catch (InterruptedException e) {
					ExceptionHandler.handle(e);
				}
			}
		}).start();
	}
	
	/**
	 * Plays the good-scan sound, turns the panel green and shows the code in a disabled field;
	 * unlike the error path, nothing re-enables the field afterwards.
	 */
	private void displaySuccessCartTab(final String primaryID) {
		(new Thread() {
			public void run() {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound());
							scanIDCodeFieldPanel.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
							IDCodeField.setText(primaryID);
							IDCodeField.setEnabled(false);
						}
					});
				} catch (InvocationTargetException e) {
					ExceptionHandler.handle(e);
				} catch (InterruptedException e) {
					ExceptionHandler.handle(e);
				}
			}
		}).start();
	}

	/**
	 * Null check lets this be called before initialize has created the field.
	 */
	public void openComPorts() {
		if (IDCodeField != null) {
			IDCodeField.startReading();
		}
	}

	/**
	 * Called on the event thread by the error feedback to make the field usable again and return
	 * focus to it.
	 */
	public void enableIDCodeFields() {
		IDCodeField.setEnabled(true);
		IDCodeField.setEditable(true);
		scanIDCodeFieldPanel.setBackground(backColor);
		IDCodeField.requestFocus();
	}

	private void closeComPorts() {
		if (IDCodeField != null) {
			IDCodeField.stopReading();
		}
	}

	/**
	 * Stops reading from the scan field before the base class tears the panel down.
	 */
	@Override
	public void actionDestroy() {
		closeComPorts();
		super.actionDestroy();
	}
	
	/**
	 * Returns the container for the code only if every check passes; each rejection shows a
	 * dialog, sets container to null and returns null. The lookup uses the text currently in
	 * IDCodeField. Checks run in order: exists, active today, business unit, not already an
	 * exchange cart, not used as a replacement, owner customer, distribution point.
	 */
	public Container determineContainer(Frame parent, String idCode) {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ExchangeCart_Res");
		container = null;
		try {
			container = (Container) ProxyAppServer.getInstance().getDeliveryMgr()
					.getContainer(IDCodeField.getText());
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgFailedContainer"));
			return null;
		}
		if (container == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgContainerNotExist"));
			container = null;
			return null;
		} else if ((ABSUtil.compareSQLDates(container.getDateActive(),
				new java.sql.Date(System.currentTimeMillis())) > 0)
				|| (ABSUtil.compareSQLDates(container.getDateInactive(),
						new java.sql.Date(System.currentTimeMillis())) <= 0)) {
			JOptionPane.showMessageDialog(this, res.getString("errorContainerNotActive"));
			container = null;
			return null;
		} else {
			// A container owned by another business unit passes only if it is flagged as used by
			// other units; a null owner always passes.
			if (container.getOwnerBusinessUnit() != null
					&& container.getOwnerBusinessUnit().getID() != ABSSettings.getCurrentBusinessUnit().getID()
					&& !container.isUsedByOtherBU()
					) {
				JOptionPane.showMessageDialog(this, res.getString("errorContainerToAnotherBU"));
				container = null;
				return null;
			}
			// A failed server call aborts with null rather than assuming no cart exists.
			boolean alreadyExistsExchangeCart=false;
			try {
				 alreadyExistsExchangeCart = ProxyAppServer.getInstance().getDeliveryMgr().alreadyExistsExchangeCartForContainer(container.getID());
			} catch (Exception e) {
				ExceptionHandler.handleWithDialog(e, "");
				return null;
			}
			if (alreadyExistsExchangeCart) {
				JOptionPane.showMessageDialog(this, res.getString("errorContainerAlreadyUsedAsExchangeCart"));
				container = null;
				return null;
			}
			// The -1 start value means not used; any result of 0 or more rejects the container.
			long containerUsedAsReplacement = -1L;
			try{
				containerUsedAsReplacement = ProxyAppServer.getInstance().getDeliveryMgr().isContainerUsedAsReplacement(container.getID());
			} catch(Exception e){
				ExceptionHandler.handleWithDialog(e, "");
				return null;
			}
			if (containerUsedAsReplacement > -1) {
				JOptionPane.showMessageDialog(this, res.getString("errorContainerUsedAsReplacement"));
				container = null;
				return null;
			}
			// The owner customer and distribution point are compared by ID with the objects
			// loaded through setDistributionPointData, so a separately loaded object for the same
			// record counts as the same. A null owner or point passes.
			if (container.getOwnerCustomer() != null
					&& (customer == null || container.getOwnerCustomer().getID() != customer.getID())) {
				// The message names the owning customer's number, filled into the resource pattern
				// by MessageFormat.
				String message = MessageFormat.format(res.getString("errorContainerBelongsToOtherCustomer"), String.valueOf(container.getOwnerCustomer().getNumber()));
				JOptionPane.showMessageDialog(this, message);
				container = null;
				return null;
			}
			
			if (container.getDistributionPoint()!=null && (distributionPoint == null
					|| container.getDistributionPoint().getID() != distributionPoint.getID())) {
				JOptionPane.showMessageDialog(this, res.getString("errorContainerAtDiffConsumptionPoint"));
				container = null;
				return null;
			}
			
			
			return container;
		}

	}

	public JABSFaddingLabel getParentDialogTitleLabel() {
		return null;
	}

	/**
	 * Sends a new cart to the server; store handles updates of an existing one.
	 */
	@Override
	public void create() throws Exception {
		ProxyAppServer.getInstance().getDeliveryMgr().addExchangeCart((ExchangeCart)getCurrentObject());
		
	}

}
