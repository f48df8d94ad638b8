/*
 * Runs one sterilization charge: the operator, sterilizer and charge number are filled in, and
 * then carts are scanned one by one into a list that a confirmation dialog receives. The cart scan
 * field is only enabled after Enter or Tab in the charge number field, and only when the server
 * reports that number as unique. Each cart goes through getCartByIDCodeOrNumberCheck, a server
 * check that gets the sterilizer and the first scanned cart. mapScanInfoToScreen then adds a table
 * row and appends the cart to cartsToProcessDTO, unless that cart is already in the list.
 * firstScannedCart, cartsToProcessDTO and the inherited currentCart are the shared state;
 * enableChargeCompleteBtn gates the F2 button and copies the header values into the DTO, and
 * clearFields resets all of them.
 */
package obvatia.forms.ors;

import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.ors.CartInfo;
import obvatia.bl.ors.Sterilizer;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JGenericScanPanelORS;
import obvatia.scan.JScanButton;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Pack scanning from the inherited scan panel is hidden or turned into a no-op here; only cart
 * scans (scan type 2) produce data on this form.
 */
public class ConfirmSterilizationForm extends JGenericScanPanelORS {
	
	

	/**
	 * initControls assigns this bundle again itself, so the labels it builds do not depend on this
	 * initializer having run first.
	 */
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("ORPack_Res");

	protected JLabel lblEmployee1;
    protected JABSEmployeeSearchField srfEmployee1;
    
    protected JLabel lblSterilizer;    
    /**
     * A selected sterilizer is required: getCartByIDCodeOrNumberCheck throws without one, and
     * enableChargeCompleteBtn keeps the button disabled.
     */
    private SterilizerComboBox cmbSterilizer;

    protected JLabel lblChargeNumber;
    protected JLabel lblCartType;
    protected JLabel lblLoad;
    protected JABSRedisplayField txtCartType;
    protected JABSRedisplayField txtLoad;
    protected JABSStringTextField txtChargeNumber;
    protected JABSFaddingLabel cartLabel;
    

	public static final Color COLOR_FOREGROUND = new Color(250, 250, 250);
	
    /**
     * Filled only by initialize(); the same-named local variable in initControls shadows this
     * field and does not set it.
     */
    SysUserProfile currentUser;

    protected JScanButton btnChargeComplete;
	protected JScanButton btnQuit;
	
    protected JABSRedisplayDate expirationDate;
    
    /**
     * Reset to zero by scanStartCart each time a new cart scan begins.
     */
    protected double currentVolumeValue = 0.0;
    
    ///Klasa za charge table
    protected ChargeTable chargeTable;
    
    /**
     * First cart accepted for the current charge. Later cart checks send it to the server,
     * enableChargeCompleteBtn takes the treatment type from it, and actionQuit and
     * actionChargeComplete treat non-null as work in progress. clearFields sets it back to null.
     */
    protected CartInfo firstScannedCart;
    
    /**
     * Collects the charge being built and is handed to the selection dialog; clearFields replaces
     * it with a new instance instead of emptying it.
     */
    protected CartsToProcessDTO cartsToProcessDTO;

    protected ConfirmSterilizationSelectionDlg confirmSterilizationSelectionDlg;
    
	/**
	 * Order matters: the superclass is constructed first, then initialize creates the DTO and
	 * loads the user, and jbInit places the controls into the inherited panels. Until initialize
	 * runs, cartsToProcessDTO is null, and enableChargeCompleteBtn skips the DTO copy in that
	 * case.
	 */
	public ConfirmSterilizationForm(Frame f) throws Exception {
		super(f);
		parentFrame = f;
		setTitle(res.getString("AssembleORPacks"));

		initialize();

		jbInit();
	}

	protected void initControls() {
		super.initControls();
		res = ABSResourceBundle.getBundle("ORPack_Res");
		lblEmployee1 = new JLabel();
		lblEmployee1.setText(res.getString("lblEmployee"));
		lblEmployee1.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);
		
		srfEmployee1 = new JABSEmployeeSearchField("ConfirmSterilization");
		srfEmployee1.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfEmployee1.setFilterForActivePlantAndDialog(true);
		srfEmployee1.setNotNull(true);

		// The pack ID field becomes editable only while an employee is selected; the button state
		// is recomputed on every employee change.
		srfEmployee1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (srfEmployee1.getSelectedEmployee() != null) {
					IDCodeFieldPack.setEditable(true);
				} else {
					IDCodeFieldPack.setEditable(false);
				}
				enableChargeCompleteBtn();

			}
		});

		// If loading fails, a dialog is shown and the profile stays null, which takes the branch
		// below that leaves the employee field open for manual choice.
		SysUserProfile currentUser = null;
		try {
			currentUser = (SysUserProfile) ProxyAppServer
					.getInstance()
					.getApplicationAccessMgr()
					.genericLoad(
							ProxyAppServer.getInstance().getCurrentSysUserID(),
							SysUserProfile.class);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "");
		}

		// When the logged-in profile is linked to an employee, that employee is preset and the
		// field is locked, so the operator cannot be changed.
		if (currentUser != null && currentUser.getEmployee() != null) {
			srfEmployee1.setEnabled(false);
			srfEmployee1.setPersistentObject(currentUser
					.getEmployee());
		} else {
			srfEmployee1.setEnabled(true);
			srfEmployee1.setFilterForActivePlantAndDialog(true);
		}

		// Both scan fields start closed; MyKeyAdapter enables the cart field once a unique charge
		// number is confirmed.
		IDCodeFieldPack.setEditable(false);
		IDCodeFieldCart.setEnabled(false);
		
		lblSterilizer= new JLabel();
		lblSterilizer.setText(res.getString("lblSterilizer"));
		
        cmbSterilizer = SterilizerComboBox.createComboBox();
        cmbSterilizer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // refresh(null) fills the list; the first entry is preselected when there is one, so the
        // required sterilizer is normally set from the start.
        cmbSterilizer.refresh(null);
        
        if(cmbSterilizer.getItemCount() > 0) {
        	 cmbSterilizer.setSelectedIndex(0);
        }
        
		lblChargeNumber = new JLabel();
		lblChargeNumber.setText(res.getString("lblChargeNumber"));
		lblChargeNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		// The width of 15 and setNoOfChars(15) together limit the charge number to 15 characters.
		txtChargeNumber = new JABSStringTextField(15);
		txtChargeNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);		
		//Da se blokira tab key event (za da se podatocite validiraat pred aktiviranje combo box)
		txtChargeNumber.setFocusTraversalKeysEnabled(false);
		// The property listener recomputes the button on each change of the field; the key
		// listener does the uniqueness check on Enter or Tab.
		txtChargeNumber.addPropertyChangeListener(new MyPropertyChangeListener());
		txtChargeNumber.setNoOfChars(15);
		txtChargeNumber.addKeyListener(new MyKeyAdapter());
	
    	
		cartLabel = new JABSFaddingLabel();
	    cartLabel.setFont(UIManager.getFont("FaddingLabel.font"));
	    cartLabel.setText(res.getString("lblCart"));

		lblCartType = new JLabel();
		lblCartType.setText(res.getString("lblCartType"));
		lblCartType.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);
		
		txtCartType =  new JABSRedisplayField();
		txtCartType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);		
		
		lblLoad = new JLabel();
		lblLoad.setText(res.getString("lblLoad"));
		lblLoad.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);
		
		txtLoad =  new JABSRedisplayField();
		txtLoad.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// Display-only table; rows are added only by mapScanInfoToScreen and removed by
		// clearFields.
		chargeTable = new ChargeTable(true);
		chargeTable.setEnabled(false);
	
		// F2 runs actionChargeComplete; the button starts disabled and only
		// enableChargeCompleteBtn turns it on. Escape runs actionQuit.
		btnChargeComplete = new JScanButton(KeyEvent.VK_F2,
				res.getString("btnChargeComplete"), new ChargeCompleteAction());
		btnChargeComplete.setIcon(ABSIconProvider.getInstance().getImageIcon(
				"/obvatia/icons/container.gif"));
		btnChargeComplete.setEnabled(false);


		btnQuit = new JScanButton(KeyEvent.VK_ESCAPE,
				res.getString("btnCancel"), new QuitAction());
		btnQuit.setIcon(ABSIconProvider.getInstance().getImageIcon(
				"/obvatia/icons/Cancel.gif"));
	}

	protected void layoutControls() {
		super.layoutControls();

		msgAreaPanel.setPreferredSize(new Dimension(700, 70));
	}
	

	/**
	 * Shows the scan message after an ID code was scanned
	 */

	protected void actionIDCodeScanned(
			UniqueItemScanInfo uniqueItemScanInfo) throws Exception {
		txtMessageArea.setText(res.getString(" txtMessageArea_Text2"));
	}
	
	
	
 
	/**
	 * After scanning the pack 
	 * 
	 * @throws Exception
	 */
 
	protected boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo)
			throws Exception {
		if (uniqueItemScanInfo == null) {			
			return true;
		}
		return false;
	}
 
	@Override
	protected boolean scanStartCart() {
		// The volume is cleared before delegating, so each new cart starts counting from 0.0.
		currentVolumeValue = 0.0;
		return super.scanStartCart();
	}
 
	/**
	 * Pack completion has no effect on this form.
	 */
	@Override
	protected void scanEndPack() {		
	}

 	/**
	 * 
	 * INITIALIZE
	 * 
	 */
	private void initialize() {
		firstScannedCart = null;
		cartsToProcessDTO = new CartsToProcessDTO();
		if (currentUser == null) {
			try {
				currentUser = (SysUserProfile) ProxyAppServer
						.getInstance()
						.getApplicationAccessMgr()
						.genericLoad(
								ProxyAppServer.getInstance()
										.getCurrentSysUserID(),
								SysUserProfile.class);
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, "");
			}
		}
	}
	
	/**
	 * Cart type and load go into the previous-scan panel, and the charge table spans eight grid
	 * columns below all scan panels; the glue after the buttons pushes them to one side of the
	 * toolbar.
	 */
	protected void jbInit() {
		
		
		underPreviousScan2Panel.addComponent(lblCartType, 1, 1);
		underPreviousScan2Panel.addComponent(txtCartType, 1, 2);
		underPreviousScan2Panel.addComponent(lblLoad, 2, 1);
		underPreviousScan2Panel.addFilledComponent(txtLoad, 2, 2);
		

		underAllScanPanels.addFilledComponent(chargeTable,1, 1, 8, 1, 1);
		
		addToToolBar(btnChargeComplete);
		addToToolBar(btnQuit);
		addToToolBar(Box.createHorizontalGlue());
			
	}
	
	/**
	 * Removes the pack ID panel and the pack and load titles from the inherited layout, leaving a
	 * cart-only screen.
	 */
	protected void jbInitContentPanel() {
		super.jbInitContentPanel();
		gridBagPanel.remove(IDCodePanelPack);
		gridBagPanel.remove(titlePreviousScan1);
		gridBagPanel.remove(titleLoad);		
		gridBagPanel.remove(titlePack);		
		
	}

    /**
     * The table is destroyed and released before the superclass cleanup; the null check lets this
     * run more than once.
     */
    public boolean actionDestroy() {
    	if ( chargeTable != null ) {
			chargeTable.actionDestroy(false);
			chargeTable = null;
		}

		return super.actionDestroy();
    }
    
	/**
	 * Asks for confirmation only when at least one cart was accepted. Any answer other than OK
	 * (index 0) keeps the work. For example, with no cart scanned the form clears without asking.
	 */
	protected void actionQuit() {
		Object options[] = { res.getString("msgQuit") };
		if (firstScannedCart != null && 0!= JOptionPane.showConfirmDialog(this, options, "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) {
			return;
		}
		clearFields();
    }
	
	/**
	 * Checks the charge number with the server again, because the text may have changed after the
	 * Enter/Tab check. If isCartLoaded returns true for the first cart's treatment type, the user
	 * must confirm that all carts are scanned. Any server exception is reported and stops here, so
	 * no dialog opens.
	 */
	protected void actionChargeComplete() {
		try {
			boolean isChargeNrOK = ProxyAppServer
				.getInstance().getOrsMgr().isChargeNumberUnique(
						txtChargeNumber.getText());
			if (!isChargeNrOK) {
				JOptionPane
						.showMessageDialog(this, res
								.getString("msgErr_ChargeNr"), res
								.getString("msgError"),
								JOptionPane.ERROR_MESSAGE);
				txtChargeNumber.requestFocus();				
				return;
			}
			Object options[] = { res.getString("msgAllCartsScanned") };
			if (firstScannedCart != null && ProxyAppServer.getInstance().getOrsMgr().isCartLoaded(firstScannedCart.getTreatmentTypeID()) && 0!= JOptionPane.showConfirmDialog(this, options, "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) {
				return;
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e,e.getMessage());
			return;
		}
		// The dialog gets the current DTO instance. Its clearParentForm callback resets this form
		// only when the dialog passes true; otherwise the scanned carts stay on screen.
		confirmSterilizationSelectionDlg = new ConfirmSterilizationSelectionDlg(parentFrame, res.getString("titleConfirmSterilization"), cartsToProcessDTO) {
			protected  void clearParentForm(boolean isApproveOrCancelPacks) {
				if (isApproveOrCancelPacks)
					ConfirmSterilizationForm.this.clearFields();
			}
		};
	}
	
	/**
	 * Resets every piece of per-charge state. The DTO is recreated before enableChargeCompleteBtn,
	 * so the button is recomputed with currentCart null (disabled) and the header values are
	 * written into the fresh DTO. The cart field is then closed again and focus returns to the
	 * charge number, where the workflow restarts.
	 */
	private void clearFields() {
		clearIDCode(1);
		if(cmbSterilizer.getItemCount() > 0) {
       	 cmbSterilizer.setSelectedIndex(0);
       }		
		chargeTable.getTableModel().setDataArray(null);
		currentCart = null;
		firstScannedCart = null;
		txtChargeNumber.setText(null);
		txtLoad.setText(null);
		txtCartType.setText(null);
		
		sterilizationProcess.setText(null);
		sterilizationProcess.setBackground(txtMessageArea.getBackground());
		
		cartsToProcessDTO = new CartsToProcessDTO();
		
		enableChargeCompleteBtn();
		IDCodeFieldCart.setEnabled(false);
		txtChargeNumber.requestFocus();
	}
	


    /**
     * Сreate and return the panel for the top region of the super frame.
     * @return A populated panel.
     */
    protected JPanel getHeaderPanel() {
        JPanel hPanel = new JPanel();
        hPanel.setLayout(new BorderLayout());
        hPanel.add(titleLabel, BorderLayout.NORTH);

        ABSGridBagPanel gridBagPanelHeader = new ABSGridBagPanel();
        int lineNo = 1;
        gridBagPanelHeader.addComponent(lblEmployee1, lineNo, 1);
        gridBagPanelHeader.addComponent(srfEmployee1, lineNo, 2);
        lineNo ++;
        gridBagPanelHeader.addComponent(lblSterilizer, lineNo, 1);
        gridBagPanelHeader.addComponent(cmbSterilizer, lineNo, 2);
        lineNo ++;
        gridBagPanelHeader.addComponent(lblChargeNumber, lineNo, 1, 1, 1);
        gridBagPanelHeader.addComponent(txtChargeNumber, lineNo, 2, 4, 1);
        lineNo ++;
        gridBagPanelHeader.addFilledComponent(cartLabel, lineNo,1, 6, 1, 2);
        lineNo ++;
        gridBagPanelHeader.addFilledComponent(IDCodePanelCart, lineNo, 1, 6, 1, 2);
		
        hPanel.add(gridBagPanelHeader, BorderLayout.PAGE_END);
       
        Component rigthComponent = getComponentNextToIdCode();
        if (rigthComponent != null) {
        	hPanel.add(rigthComponent,BorderLayout.EAST);
        }
        return hPanel;
    }
	
	
    /**
     * Places the cart field's COM devices panel at the east side of the title label.
     */
    protected void addComDevicesPanel() {
    	JPanel local = new JPanel(new BorderLayout());
    	local.add(IDCodeFieldCart.getCOMDevicesPanel(), BorderLayout.EAST);
    	local.setOpaque(false);
    	titleLabel.add(local, BorderLayout.EAST);

    }
     
	/**
	 * Type 1 (pack) never returns info here; type 2 asks the scan manager with a fixed code of 28;
	 * every other type returns null.
	 */
	@Override
	protected UniqueItemScanInfo getScanInfo(String IDCode, int scanType)
			throws Exception {
		if (scanType == 1) {
			return null;
		} else if (scanType == 2) {
			return ProxyAppServer
					.getInstance()
					.getScanMgr()
					.getUniqueItemInfoForScan(IDCode, 28);
		}
		return null;
	}
	 
	protected void processScan() throws Exception{
		
	}
	
	/**
	 * Does nothing when there is no current cart or the cart is already in the list, so a repeated
	 * scan adds no duplicate row. For example, after cart ID 5 is accepted, scanning it again
	 * makes isCartAlreadyLoaded(5) true and nothing changes.
	 */
	@Override
	protected void mapScanInfoToScreen(int scanType) {
		
		if (currentCart != null && !isCartAlreadyLoaded(currentCart.getID())) {				
			if (currentCart.getCartType() != null) {
				txtCartType.setText(currentCart.getCartType().getCode(),
						currentCart.getCartType().getDescription(
								ABSSettings.getCurrentLanguage()) != null ? currentCart
								.getCartType().getDescription(
										ABSSettings.getCurrentLanguage())
								.getDescription()
								: "");
			}
			// The title shows the cart's unique primary ID when there is one, otherwise its cart
			// number.
			titlePreviousScan2.setText(resORS
					.getString("titlePreviousScan_Text")
					+ " "
					+ (currentCart.getCartUniqueID() != null
							? currentCart.getCartUniqueID().getPrimaryID()
							: String.valueOf(currentCart.getCartNumber())));			

				// At least two fraction digits, using the default locale, so a volume of 12.5 is
				// shown as "12.50" in an English locale.
				NumberFormat nf = NumberFormat.getNumberInstance();
				nf.setMinimumFractionDigits(2);
				txtLoad.setText(nf.format(currentCart.getPacksLoadedVolume()));
						
				//Charge table data
				ChargeDTO chargeDTO = new ChargeDTO(-1);
				chargeDTO.setTimestamp(new Timestamp(System.currentTimeMillis()));
				if (currentCart.getCartUniqueID() != null) {
					chargeDTO.setPrimaryID(currentCart.getCartUniqueID().getPrimaryID());
				} else {
					chargeDTO.setPrimaryID(String.valueOf(currentCart.getCartNumber()) + "");
				}
				chargeDTO.setCode(currentCart.getCartType() != null ? currentCart.getCartType().getCode() : null);
				chargeDTO.setDescriptionCartType(currentCart.getCartType() != null && currentCart
						.getCartType()
						.getDescription(
								ABSSettings.getCurrentLanguage()) != null ? currentCart
						.getCartType().getDescription(
								ABSSettings.getCurrentLanguage()).getDescription()
						: "");
				chargeDTO.setPacksLoadedVolume(currentCart.getPacksLoadedVolume());
				chargeDTO.setPacksLoadedNo(currentCart.getPacksLoadedNo());
				
				// The treatment banner changes only when the cart has a non-empty colour;
				// otherwise the previous text and background stay.
				if (currentCart.getTreatmentTypeColor() != null && !currentCart.getTreatmentTypeColor().isEmpty()) {
					sterilizationProcess.setText(currentCart.getTreatmentTypeDesc());
					sterilizationProcess.setBackground(ABSUtil.getColorFromHexaValue(currentCart.getTreatmentTypeColor()));
				}
				
				// Appends to the model's existing array and repopulates, so earlier rows are kept;
				// the rows are then re-sorted.
				ArrayList list = chargeTable.getTableModel().getDataArray();
				list.add(chargeDTO);
				chargeTable.populate(list);				
				chargeTable.getTable().addSortCriteria(0, false, false);//Sorting by timestamp initially
				chargeTable.getTable().sort();	
				// The cart joins the charge list after its row is shown; this list is what
				// isCartAlreadyLoaded searches. Recomputing the button now picks up the new
				// currentCart.
				cartsToProcessDTO.getCartList().add(currentCart);
				enableChargeCompleteBtn();
			
		}
		
	}

	/**
	 * Linear search by cart ID; it returns false when the DTO or its list is null or empty.
	 */
	protected boolean isCartAlreadyLoaded(long cartID) {
		boolean found = false;
		if (cartsToProcessDTO != null && cartsToProcessDTO.getCartList() != null
				&& cartsToProcessDTO.getCartList().size() > 0) {
			Iterator it = cartsToProcessDTO.getCartList().iterator();
			while (it.hasNext()) {
				CartInfo cart = (CartInfo) it.next();
				if (cart.getID() == cartID) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Accepts every scan; this form adds no client-side check of the scan info.
	 */
	@Override
	protected boolean validateScanInfo() {
		return true;
	}

	private class QuitAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionQuit();
		}
	}
	
	/**
	 * Save charge action
	 *
	 */
	private class ChargeCompleteAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionChargeComplete();
		}
	}
	
	
	public void setFocusFields(){
		if (srfEmployee1.getSelectedEmployee() == null) {
			srfEmployee1.getEditor().getEditorComponent()
					.requestFocusInWindow();
		} else {
			txtChargeNumber.requestFocus();
		}
	}
	
	 /**
	  * Same focus rule as setFocusFields: the employee editor gets focus while no employee is
	  * selected, otherwise the charge number does.
	  */
	 public void windowActivated(WindowEvent e) {
		 if (srfEmployee1.getSelectedEmployee() == null) {
				srfEmployee1.getEditor().getEditorComponent()
						.requestFocusInWindow();
			} else {
				txtChargeNumber.requestFocus();
			}
	 }
	 
	 /**
	  * Delegates to the superclass only.
	  */
	 public void closeComports() {
		 super.closeComports();	 
		
	 }
	 
	 
	/**
	 * Verify if this is ArchipelException
	 */
	protected boolean processException1(Throwable thr, ScanEvent se) {
		
			super.processException1(thr, null);	
			
			if(thr instanceof ServerArchipelException ) {
				String message = txtMessageArea.getText();
				if (("sterilizationNotAvailable").equals(thr.getMessage())) {
					message = resORS.getString("txtSterilizationNotAvailable");
				}else if (("sterilizationDifferent").equals(thr.getMessage())) {
					// The current cart's treatment description is appended, or nothing when there
					// is no current cart.
					message = resORS.getString("txtSterilizationDifferent") + (currentCart != null ? currentCart.getTreatmentTypeDesc() : "");
				}else if (("cartNotInSterilizer").equals(thr.getMessage())) {
					message = resORS.getString("txtCartNotInSterilizer");
				}		
				txtMessageArea.setText(message);				
				
			}
			return true;
	}
	
	
	/**
	 * Check if cart exists
	 */
	protected CartInfo getCartByIDCodeOrNumberCheck(String IDCode) throws Exception {
		CartInfo cartInfo = null;
		
		if (cmbSterilizer.getSelectedItem() == null) {
			 throw new Exception(res.getString("msgFillSterilizer"));
	    }
		
		cartInfo = ProxyAppServer.getInstance().getOrsMgr().getCartByIDCodeOrNumberCheckForConfirmStrilization(cartNumber <= 0 ? IDCode : null, cartNumber,(cmbSterilizer.getSelectedItem() !=  null ? ((Sterilizer)cmbSterilizer.getSelectedItem()).getID() : -1) , firstScannedCart);

		if (firstScannedCart == null) {
			firstScannedCart = cartInfo;
		}
		return cartInfo;
	}
	
	/**
	 * Read-only table of the carts in the charge. The no-argument populate, getCollection,
	 * deleteRecord and createDataEntryDialog do nothing or return null, so it has no loading,
	 * deleting or edit dialog of its own.
	 */
	public class ChargeTable extends JABSTablePanel {	
		
		long productID, uniqueItemID ;
		protected ABSResourceBundle res = ABSResourceBundle.getBundle("ORPack_Res");

		public ChargeTable() {
			this(true);
		};

		/**
		 * When false, the fading title label is hidden. User sorting and editing are switched off;
		 * row order is set from code in mapScanInfoToScreen.
		 */
		public ChargeTable(boolean showFaddingLabel) {			
			super(true, 0);
			setTitle(res.getString("titleCharge"));
			
			if (!showFaddingLabel) {
				setNoFaddingLabel();
			}
			
			table.setSortingAllowed(false);
			table.setEditingAllowed(false);
			setPreferredSize(new Dimension(350,200));
		}

		@Override
		protected TableColumnModel initTableColumnModel() {
			TableColumnModel tcm = new DefaultTableColumnModel();		
			
			tcm.addColumn(new TableColumn(0, 0));
			tcm.addColumn(new TableColumn(1, 150));
			tcm.addColumn(new TableColumn(2, 150));
			tcm.addColumn(new TableColumn(3, 150));
			tcm.addColumn(new TableColumn(4, 150));	
			tcm.addColumn(new TableColumn(5, 150));	


			return tcm;
		}

		@Override
		protected IABSTableModel initTableModel() {
			return new ChargeTableModel(this);
		}

		@Override
		public void populate() {
		}

		/**
		 * The cast holds because initTableModel always creates a ChargeTableModel, which extends
		 * ABSPOChildTableModel.
		 */
		public void populate(ArrayList data) {
			ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
			poChildTM.populate(data);
		}

		@Override
		public Collection getCollection(SelectionCriteria conditions)
				throws Exception {
			Collection c = null;
			return c;
		}

		@Override
		public void deleteRecord(long id) throws Exception {
		}

		@Override
		protected DataEntryFormIC createDataEntryDialog() throws Exception {
			return null;
		}

		/**
		 * Turns each ChargeDTO row into cells; setValueAt, updateObject and isCellEditable keep it
		 * read-only.
		 */
		private class ChargeTableModel extends ABSPOChildTableModel {
			ABSResourceBundle res = ABSResourceBundle
				.getBundle("ORPack_Res");

			JABSTablePanel parentTablePanel;

			public ChargeTableModel(JABSTablePanel parentTablePanel) {
				super();
				this.parentTablePanel = parentTablePanel;		
			}

			@Override
			protected Object getValueAtColumn(IPOChild poChild, int col) {
				ChargeDTO chargeDTO = (ChargeDTO) poChild;
				
				try {
					switch (col) {
						case 0:
							return chargeDTO.getTimestamp();
						case 1:
							return chargeDTO.getPrimaryID();
						case 2:
							return chargeDTO.getCode();			
						case 3:
							return chargeDTO.getDescriptionCartType();
						case 4:
							return chargeDTO.getPacksLoadedVolume();
						case 5:
							return chargeDTO.getPacksLoadedNo();
					}
				} catch (NullPointerException ex) {
					return null;
				}
				return null;
			}

			@Override
			public void setValueAt(Object value, int row, int col) {
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				return false;
			}

			@Override
			public int getColumnCount() {
				return 10;
			}
			
			@Override
			public String getColumnName(int col) {
				switch (col) {
					case 0:
						return res.getString("Timestamp");
					case 1:
						return res.getString("CartNo");
					case 2:
						return res.getString("Code");			
					case 3:
						return res.getString("Description");
					case 4:
						return res.getString("ActualVolume");
					case 5:
						return res.getString("NoPacks");
				}
				return "";
			}
			@Override
			public Class getColumnClass(int col) {
				
				switch (col) {
					case 0:
						return Timestamp.class;
					case 1:
						return Long.class;
					case 2:
						return String.class;
					case 3:
						return String.class;
					case 4:
						return Double.class;
					case 5:	
						return Integer.class;
				}
				return String.class;
			}
			

			@Override
			public String getColumnProperty(int col) {
				return null;
			}

			@Override
			public void updateObject(int row, Object obj) {

			}
		}

	}
	
	/**
	 * Row object for the charge table; mapScanInfoToScreen fills every field except cartNumber and
	 * dbFlag, and the cart number is shown through primaryID instead.
	 */
	public class ChargeDTO extends PersistentObject implements IPOChild{

		private int cartNumber;
		private String primaryID;
		private String code;
		private String descriptionCartType;
		private double packsLoadedVolume;
		private int packsLoadedNo;
		/**
		 * Stays 'X' unless setDbFlag is called.
		 */
		private char dbFlag = 'X';
	
		public ChargeDTO(long id) {
			super(id);
		}

		@Override
		public void fillDefaultValues() {
		}
		

		@Override
		public char getDbFlag() {
			return dbFlag;
		}

		@Override
		public void setDbFlag(char dbFlag) {
			this.dbFlag = dbFlag;
		}

		public void setCartNumber(int cartNumber) {
			this.cartNumber = cartNumber;
		}

		public int getCartNumber() {
			return cartNumber;
		}

		public void setPrimaryID(String primaryID) {
			this.primaryID = primaryID;
		}

		public String getPrimaryID() {
			return primaryID;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}

		public void setDescriptionCartType(String descriptionCartType) {
			this.descriptionCartType = descriptionCartType;
		}

		public String getDescriptionCartType() {
			return descriptionCartType;
		}

		public void setPacksLoadedNo(int packsLoadedNo) {
			this.packsLoadedNo = packsLoadedNo;
		}

		public int getPacksLoadedNo() {
			return packsLoadedNo;
		}

		public void setPacksLoadedVolume(double packsLoadedVolume) {
			this.packsLoadedVolume = packsLoadedVolume;
		}

		public double getPacksLoadedVolume() {
			return packsLoadedVolume;
		}
	}
	 
	/* Property listener to check if enable (or not) the charge complete button */
	private class MyPropertyChangeListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			enableChargeCompleteBtn();
		}

	}

	/**
	 * Data passed to the selection dialog. cartList is appended by mapScanInfoToScreen; chargeNr,
	 * sterilizer, treatment type and employee are overwritten on each enableChargeCompleteBtn
	 * call.
	 */
	public class CartsToProcessDTO {
		private String chargeNr;
		private TreatmentType treatmentType;
		private Sterilizer sterilizer;
		private ArrayList cartList;
		private Employee employee;
		
		public CartsToProcessDTO() {
			cartList = new ArrayList<CartInfo>();
		}

		public void setChargeNr(String chargeNr) {
			this.chargeNr = chargeNr;
		}

		public String getChargeNr() {
			return chargeNr;
		}

		public void setTreatmentType(TreatmentType treatmentType) {
			this.treatmentType = treatmentType;
		}

		public TreatmentType getTreatmentType() {
			return treatmentType;
		}

		public void setSterilizer(Sterilizer sterilizer) {
			this.sterilizer = sterilizer;
		}

		public Sterilizer getSterilizer() {
			return sterilizer;
		}

		public void setCartList(ArrayList cartList) {
			this.cartList = cartList;
		}

		public ArrayList getCartList() {
			return cartList;
		}

		public void setEmployee(Employee employee) {
			this.employee = employee;
		}

		public Employee getEmployee() {
			return employee;
		}

	}
		
	/**
	 * The button is enabled only when all four hold: an employee is selected, the charge number is
	 * filled, a sterilizer is selected and a cart is current. The DTO is synced whether or not the
	 * button is enabled.
	 */
	protected void enableChargeCompleteBtn(){
		boolean enabled = false;
		if(srfEmployee1.getSelectedEmployee()  != null && txtChargeNumber.isFilled()
				&& cmbSterilizer.getSelectedItem() !=  null
				&& currentCart != null){
			enabled = true;
		}
		

		btnChargeComplete.setEnabled(enabled);
		
		if (cartsToProcessDTO != null) {
			cartsToProcessDTO.setChargeNr(txtChargeNumber.getText());
			cartsToProcessDTO.setSterilizer((Sterilizer)cmbSterilizer.getSelectedItem());
			if (firstScannedCart != null) {
				// A new TreatmentType is built on each call, with its code and its
				// current-language description both set from the first cart's treatment
				// description. Three calls therefore still leave one description, not three.
				cartsToProcessDTO.setTreatmentType(new TreatmentType(firstScannedCart.getTreatmentTypeID()));
				cartsToProcessDTO.getTreatmentType().setCode(firstScannedCart.getTreatmentTypeDesc());
				DescriptionObject descObj = new DescriptionObject('X',ABSSettings.getCurrentLanguage(), firstScannedCart.getTreatmentTypeDesc());
				cartsToProcessDTO.getTreatmentType().addDescription(descObj);
				cartsToProcessDTO.getTreatmentType().setAllowresterilization(firstScannedCart.isTreatmentAllowResterilization());
				
			}
			// May store null when no employee is selected; the button is disabled in that case.
			cartsToProcessDTO.setEmployee(srfEmployee1.getSelectedEmployee());			
		}
	}
	
	
	/**
	 * Tab reaches this listener because focus traversal keys are off for the charge number field.
	 * A unique number opens the cart field and moves focus to it; a duplicate keeps focus here and
	 * shows an error. A server exception is reported and leaves the cart field as it was.
	 */
	private class MyKeyAdapter extends KeyAdapter {

		public void keyPressed(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_TAB ) {
				boolean isChargeNrOK = true;
				try {
					isChargeNrOK = ProxyAppServer
						.getInstance().getOrsMgr().isChargeNumberUnique(
								txtChargeNumber.getText());
					if(isChargeNrOK) {
						IDCodeFieldCart.setEnabled(true);
						IDCodeFieldCart.requestFocus();
					} else  {
						txtChargeNumber.grabFocus();
						JOptionPane
								.showMessageDialog(ConfirmSterilizationForm.this, res
										.getString("msgErr_ChargeNr"), res
										.getString("msgError"),
										JOptionPane.ERROR_MESSAGE);
					}
				} catch (Exception ex) {
					ExceptionHandler.handle(ex,ex.getMessage());
				}
			}
		}

		@Override
		public void keyTyped(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}
	}

	
}
