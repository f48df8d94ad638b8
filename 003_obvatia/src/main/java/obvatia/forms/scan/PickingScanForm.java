/*
 * Drives a picking scan screen: the user picks or types a pick list in the combo box, the list is
 * fetched from the app server, checked against the current business unit and its status, and its
 * details fill the header while scanning and the comports are switched on. Each scanned unique
 * item fills the item detail fields. The first scan for a newly chosen list locks that list for
 * this workstation and disables the combo. Stop and destroy release the lock, and stop also clears
 * the form. After each processed scan the list is fetched again, and a confirmed list is reported
 * to the user. The methods share state through the inherited pickListID and the fields
 * prevPickListID, prevID, lockedPickListID and val.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.PickList;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.garment.PickListComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.JScanButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Fills the hooks of JGenericScanPanel (scan start and end, item scanned, after process, comports,
 * header panel) with pick-list-specific behaviour.
 */
public class PickingScanForm extends JGenericScanPanel {	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("PickingScanForm_Res");
	public static final Color COLOR_FOREGROUND = new Color(250,250,250);
	private Color saveColor;
	private JLabel lblPickList;
	private PickListComboBox cmbPickList;
	private JLabel lblPickListStatus;
	private JABSRedisplayField txtPickListStatus;
	private JLabel lblOrigin;
	private JABSRedisplayField txtOrigin;	
	private JLabel lblStockRoom;
    private JABSRedisplayField txtStockRoom;
	private JLabel lblRoute;
	private JABSRedisplayField txtRoute;
	private JABSFaddingLabel titleItemDetail;
	private JLabel lblProduct;
	private JABSRedisplayField txtProduct;
	private JLabel lblSize;
	private JABSRedisplayField txtSize;
	private JLabel lblGrade;
	private JABSRedisplayField txtGrade;
	private JLabel lblStatus;
	private JABSRedisplayField txtStatus;
	private JLabel lblLastStay;
	private JABSRedisplayField txtLastStay;
	private JLabel lblSince;
	private JABSRedisplayDate txtSince;
	private JScanButton btnPutFlag;
	private JScanButton btnStop;	
	private ABSGridBagPanel gridBagPanel;
	/**
	 * Pick list for which a lock was last taken; actionIDCodeScanned compares it with pickListID
	 * so that each newly selected list is locked once, and actionStop resets it to -1.
	 */
	private long prevPickListID;
	/**
	 * ID last loaded by the combo's action listener; the -1 start value makes the first real
	 * selection load its list.
	 */
	private long prevID = -1;
	/**
	 * ID passed to the last successful lock call; releasePickList does nothing while it is 0 or
	 * below.
	 */
	private long lockedPickListID;
	/**
	 * Preselected list; when it is non-null, a list that becomes confirmed also hides the form.
	 */
	private PickList defaultPickList;
	/**
	 * When true, actionStop leaves the combo disabled.
	 */
	private boolean openedAsDialog = false;
	private JPanel scanPanel;	
	//Pick list number typed in the combo editor, captured when Tab or Enter is pressed
	long val = -1;
	
	/**
	 * Delegates with no preselected pick list.
	 */
	public PickingScanForm(Frame f) throws Exception {
		this(f, null);
	}
	
	public PickingScanForm(Frame f, PickList defaultPickList) throws Exception {
	    super(f, 24);
	    parentFrame = f;
	    this.defaultPickList = defaultPickList;
	    
	    setTitle(res.getString("titlePickingScan"));
	    // jbInit lays out the item detail components that initialize() creates, so those
	    // components must already exist here.
	    jbInit();
	    addToToolBar(btnPutFlag);
	    addToToolBar(btnStop);
		// Glue after the two scan buttons pushes any later toolbar items to the far side.
		addToToolBar(Box.createHorizontalGlue());
		addToToolBar(Box.createHorizontalGlue());
		addToToolBar(Box.createHorizontalGlue());
		addToToolBar(Box.createHorizontalGlue());
		addToToolBar(Box.createHorizontalGlue());
		if (defaultPickList != null) {
			cmbPickList.setSelectedItem(defaultPickList);
		}
	    // Loads the selected list by its ID, or passes -1 when nothing is selected so that the
	    // form starts cleared with scanning disabled.
	    actionPickListSelected(((PickList) cmbPickList.getSelectedItem()) != null ? ((PickList) cmbPickList.getSelectedItem()).getID() : -1, true);
		// Both buttons stay disabled until scanEnd enables them after a scan.
		btnPutFlag.setEnabled(false);
		btnStop.setEnabled(false);	    
	}
	
	/**
	 * The flag is set only after the chained constructor returns, so it still reads false while
	 * that constructor runs.
	 */
	public PickingScanForm(Frame f, PickList defaultPickList, boolean openedAsDialog) throws Exception  {
		this(f, defaultPickList);
		this.openedAsDialog = openedAsDialog;
	}
	
	/**
	 * The system counts as configured only when the picking reason code resolves to a positive ID.
	 */
	public static boolean isSystemConfigured() {
		return getReasonCodeID() > 0;			
	}
	
	/**
	 * Reads the REASONCODEFORPICKING setting and maps that code to its REASONCODE_ID through the
	 * helper manager. Failures are only logged. A missing setting leaves reasonCodeID at -1, and a
	 * failed lookup sets it back to -1, so isSystemConfigured returns false in both cases.
	 */
	public static long getReasonCodeID() {
		String reasonCodeStr = null;
		long reasonCodeID = -1;
		
		try {
			reasonCodeStr = (String)ProxyAppServer.getInstance().getSettingValueNoMsg("REASONCODEFORPICKING");			
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}
		
		if (reasonCodeStr != null) {
			try {
				reasonCodeID = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", reasonCodeStr);
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());reasonCodeID = -1;
			}
		}
		return reasonCodeID;
	}
	
	@Override
	public void setFocusFields() {
		cmbPickList.requestFocus();
	}
	
	@Override
	protected void initControls() {
		super.initControls();
	  	this.initialize();
	  	scanPanel = this;
	}

	@Override
	protected void actionIDCodeScanned(UniqueItemScanInfo uniqueItemScanInfo) throws Exception {	
		txtProduct.setText(uniqueItemScanInfo.getProductCode(), uniqueItemScanInfo.getProductDescription());
		txtSize.setText(uniqueItemScanInfo.getSizeCodeCrSticker(), uniqueItemScanInfo.getSizeDescription());
		txtGrade.setText(uniqueItemScanInfo.getSortingInfo1());
		txtStatus.setText(uniqueItemScanInfo.getStatusDescription());
		txtLastStay.setText(uniqueItemScanInfo.getStayDescription());
		if (uniqueItemScanInfo.getStayChangeDate() != null)
			txtSince.setDate(new Date(uniqueItemScanInfo.getStayChangeDate().getTime()));
		else
			txtSince.setDate(null);	
		txtMessageArea.setText(res.getString("msgScanOk"));
		// Locks only when the list differs from the one last locked. prevPickListID is set to -1
		// first, so a failing lock call leaves it at -1 and the combo enabled, and the next scan
		// tries again. Example: the user selects list 17 while prevPickListID is -1; the first
		// scan locks 17 and stores 17, and later scans skip this block.
		if (prevPickListID != pickListID) {
			prevPickListID = -1;
			lockPickList();
			prevPickListID = pickListID;
			cmbPickList.setEnabled(false);
		}	
	}
	
	/**
	 * lockedPickListID is recorded only after the server call returns, so a lock that fails is
	 * never released later.
	 */
	private void lockPickList() throws Exception {
        long plID = pickListID;
        ProxyAppServer.getInstance().getStockRoomMgr().lockPickListForWorkStation(plID);
        lockedPickListID = plID;
	}
	
	/**
	 * Release errors go to ExceptionHandler and are not rethrown, so stop and destroy continue
	 * after a failed release.
	 */
	private void releasePickList() {
		if (lockedPickListID <= 0)
			return;
		try {
			ProxyAppServer.getInstance().getStockRoomMgr().releasePickList(lockedPickListID);
		} catch(Exception ex){
			ExceptionHandler.handle(ex);
		}
	}
	
	@Override
	public void actionsAfterProcess(boolean accept){
		PickList pl = ((PickList) cmbPickList.getSelectedItem());
		
		try {
			pl = ProxyAppServer.getInstance().getStockRoomMgr().getPickListForPickingScan(pl.getID());
		}
		catch(Exception ex){
			ExceptionHandler.handle(ex);
		}
		
		if (pl.getStatus().getCode().equals("30") && pl.getStatus().getStatusType().equals("PL")){// 30 Confirmed 
			String desc1 = "";		
			if (pl.getStatus() != null && pl.getStatus().getDescription(ABSSettings.getCurrentLanguage()) != null)
				desc1 = pl.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription();		
			txtPickListStatus.setText(desc1);	
			JOptionPane.showMessageDialog(this, res.getString("msgPickListConfirmed"), res.getString("msg"), JOptionPane.PLAIN_MESSAGE);			
			// Only a form opened for a preselected list shuts its comports and hides itself once
			// the list is confirmed.
			if (defaultPickList != null){
				closeComports();
				setVisible(false);
			}	
		}			
	}

	@Override
	protected boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo) throws Exception {
		return true;
	}

	@Override
	protected void scanStart() {		
		btnPutFlag.setEnabled(false);	
	    btnStop.setEnabled(false);
	}

	@Override
	protected void scanEnd() {
		if (uniqueItemScanInfo != null)
			btnPutFlag.setEnabled(getAccessLevel() == 0);		
	    btnStop.setEnabled(true);
	}
	
	/**
	 * Creates the labels, fields and buttons, wires the combo's key and action listeners, and
	 * finally loads the combo with open lists of the current business unit.
	 */
	private void initialize() {
		res = ABSResourceBundle.getBundle("PickingScanForm_Res");
		
		lblPickListStatus = new JLabel();
		lblPickListStatus.setText(res.getString("lblPickListStatus_Text"));
		txtPickListStatus = new JABSRedisplayField(); 
		txtPickListStatus.setPreferredSize(ABSGridBagPanel.DIMENSION_170);
		lblOrigin = new JLabel();
		lblOrigin.setText(res.getString("lblOrigin_Text"));
		txtOrigin = new JABSRedisplayField(); 
		txtOrigin.setPreferredSize(ABSGridBagPanel.DIMENSION_170);
		lblStockRoom = new JLabel();
        lblStockRoom.setText(res.getString("lblStockRoom_Text"));	
        txtStockRoom = new JABSRedisplayField();
        txtStockRoom.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);		
		lblRoute = new JLabel();
	    lblRoute.setText(res.getString("lblRoute_Text"));
	    txtRoute = new JABSRedisplayField(); 
	    txtRoute.setPreferredSize(ABSGridBagPanel.DIMENSION_170);		
	    titleItemDetail = new JABSFaddingLabel();
	    titleItemDetail.setText(res.getString("titleItemDetail_Text"));
	    lblProduct = new JLabel();
	    lblProduct.setText(res.getString("lblProduct_Text"));
	    txtProduct = new JABSRedisplayField();
	    txtProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);		
		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize_Text"));
		txtSize = new JABSRedisplayField();
		txtSize.setPreferredSize(ABSGridBagPanel.DIMENSION_170);	    	    
	    lblGrade = new JLabel();
	    lblGrade.setText(res.getString("lblGrade_Text"));
	    txtGrade = new JABSRedisplayField();
	    txtGrade.setPreferredSize(ABSGridBagPanel.DIMENSION_170);		
	    lblStatus = new JLabel();
	    lblStatus.setText(res.getString("lblStatus_Text"));
	    txtStatus = new JABSRedisplayField();
	    txtStatus.setPreferredSize(ABSGridBagPanel.DIMENSION_170);			
	    lblLastStay = new JLabel();
	    lblLastStay.setText(res.getString("lblLastStay_Text"));
	    txtLastStay = new JABSRedisplayField();
	    txtLastStay.setPreferredSize(ABSGridBagPanel.DIMENSION_170);			
	    lblSince = new JLabel();
	    lblSince.setText(res.getString("lblSince_Text"));
	    lblSince.setHorizontalTextPosition(SwingConstants.RIGHT);
	    txtSince = new JABSRedisplayDate(DateFormat.SHORT); 
	    txtSince.setPreferredSize(ABSGridBagPanel.DIMENSION_170);			
	    // Put Flag is bound to F3 and Stop to F4.
	    btnPutFlag = new JScanButton(KeyEvent.VK_F3, res.getString("btnPut_Flag"), new PutFlagAction());
	    btnPutFlag.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/placeflag.gif"));
	    btnStop = new JScanButton(KeyEvent.VK_F4, res.getString("btnStop"), new StopAction());
	    btnStop.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/No.gif"));
	    lblPickList = new JLabel();
	    lblPickList.setText(res.getString("lblPickList_Text"));
	    cmbPickList = PickListComboBox.createComboBox();
	    cmbPickList.setPreferredSize(ABSGridBagPanel.DIMENSION_170);
	    ((JABSComboBox.ABSComboBoxEditor) cmbPickList.getEditor()).txtEditor.addKeyListener(new KeyAdapter(){  
			  public void keyPressed(KeyEvent e){
				if ( e.getKeyCode()==KeyEvent.VK_TAB || e.getKeyCode()== KeyEvent.VK_ENTER){
					try {
						val = Long.parseLong((String)cmbPickList.getEditor().getItem());
					} catch (NumberFormatException ex) {
						val = -1;
					}
				}
			  }
		});	
	    // With an item selected, the list is loaded only when its ID differs from prevID, so
	    // repeated action events for the same item do not fetch it again. With no item selected, a
	    // typed number above 0 is passed with idAsParameter false.
	    cmbPickList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cmbPickList.getSelectedItem() != null) {
					long id = -1;
					if (cmbPickList.getSelectedItem() != null) {
						id = ((PickList) cmbPickList.getSelectedItem()).getID();
					}
					if (prevID != id) 
						{
							actionPickListSelected(id, true);
							if ((PickList) cmbPickList.getSelectedItem()!= null) 
							{
								IDCodeField.requestFocus();
							}
							prevID = id;
						}
					IDCodeField.requestFocus();
				}
				else if (val > 0) {
					actionPickListSelected(val, false);
				}
			}
		});
    // Limits the combo to pick lists whose current stockroom is the current business unit.
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("CURRENTSTOCKROOM", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);
    // Exclude pick lists with status code 30, 40, 50 or 60
    try {
      // Asks the server for every PL status apart from codes 30, 40, 50 and 60. Each returned ID
      // becomes a status_id condition. If the call fails, the combo is loaded with only the
      // stockroom condition.
      SelectionCriteria scStatus = new SelectionCriteria();
      scStatus.addCondition("type", 1, "PL", 9);
      scStatus.addCondition("code", 2, "30", 9);
      scStatus.addCondition("code", 2, "40", 9);
      scStatus.addCondition("code", 2, "50", 9);
      scStatus.addCondition("code", 2, "60", 9);
      ArrayList<Long> statusNotIncluded = ProxyAppServer.getInstance().getDeliveryMgr().getAllStatusesNotIncluded(scStatus);
      for (Long l : statusNotIncluded) {
        long value = l.longValue();
        sc.addCondition("status_id", 2, value, 9);
      }
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
	cmbPickList.refresh(sc);
	
	saveColor = txtSince.getBackground();
	}
	
	/**
	 * Origin 1 maps to the work-order text and 2 to the RSC text; any other value shows as empty.
	 */
	private String getPickListOriginStr(int origin) {
		switch (origin) {
		case 1:
			return res.getString("originWorkOrder");
		case 2:
			return res.getString("originRSC");
		default:
			return "";
		}
	}
	
	/**
	 * A valid list enables the ID field at access level 0, opens the comports, sets pickListID and
	 * fills the header fields. Otherwise pickListID becomes -1, scanning is disabled, the comports
	 * close and every header and item field is cleared.
	 */
	private void refreshPickListComponents(PickList pl, boolean isValid) {
		if (pl != null && isValid) {
			IDCodeField.setEnabled(getAccessLevel() == 0);
			try {
				openComports();
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}			
			pickListID = pl.getID();
			String  desc1 = "";		
			
			if (pl.getStatus() != null && pl.getStatus().getDescription(ABSSettings.getCurrentLanguage()) != null)
				desc1 = pl.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription();					
			txtPickListStatus.setText(desc1);
			desc1 = getPickListOriginStr(pl.getOrigin());				
			txtOrigin.setText(desc1);
			desc1 = "";
			String  desc2 = "";
			// Stockroom code and name stay blank when the list has none. A route shows its number
			// as text, for example 5 becomes "5", next to its description.
			if (pl.getProcessingStockroom() != null) {
				desc1 = pl.getProcessingStockroom().getCode();
				desc2 = pl.getProcessingStockroom().getName();
			}
			txtStockRoom.setText(desc1, desc2);
			if (pl.getRoute() != null) {
                desc1 = String.valueOf(pl.getRoute().getRouteNumber());
				desc2 = pl.getRoute().getDescription();
				txtRoute.setText(desc1, desc2);
			} else
				txtRoute.setText(null);
			IDCodeField.requestFocus();
		}
		else {
			pickListID = -1;
			IDCodeField.setEnabled(false);
			closeComports();
			txtPickListStatus.clearField();
			txtOrigin.clearField();
			txtStockRoom.clearField();
			txtRoute.clearField();
			txtProduct.clearField();
			txtSize.clearField();
			txtGrade.clearField();
			txtStatus.clearField();
			txtLastStay.clearField();
			txtSince.clearField();
			txtMessageArea.setText(null);
		}			
	}
	
	@Override
	public void openComports() throws Exception {
		if(cmbPickList.getSelectedItem() == null)
			return;
		super.openComports();
	}
	
	/**
	 * Starts from the combo's item and replaces it with a fresh fetch when plId is positive. A
	 * ServerArchipelException shows its message in an error dialog; any other failure, including
	 * one raised during validation, goes to ExceptionHandler. When plId is 0 or below, pickListOK
	 * stays false and the form is cleared.
	 */
	private void actionPickListSelected(long plId, boolean idAsParameter) {
		PickList pl = ((PickList) cmbPickList.getSelectedItem());
		boolean pickListOK = false;
		
		if (plId > 0) {
			try {
				pl = ProxyAppServer.getInstance().getStockRoomMgr().getPickListForPickingScan(plId, idAsParameter);
				pickListOK = validatePickList(pl);
			} catch (Exception ex) {
				if (ex instanceof ServerArchipelException) {
					JOptionPane.showMessageDialog(this, ex.getMessage(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);							
				}
				else {
					ExceptionHandler.handle(ex);
				}
				pickListOK = false;
			}
		}
		
		refreshPickListComponents(pl, pickListOK);		
	}
	
	@Override
	protected JPanel getHeaderPanel() {
		JPanel header = super.getHeaderPanel();
		
		ABSGridBagPanel panel = new ABSGridBagPanel();
		int lineNo = 1;
		panel.addFilledComponent(titleLabel, lineNo, 1, 7, 1, GridBagConstraints.HORIZONTAL);
		lineNo++;		
		panel.addComponent(lblPickList, lineNo, 1, 1, 1);
		panel.addComponent(cmbPickList, lineNo, 2, 1, 1);
		panel.addComponent(lblPickListStatus, lineNo, 3, 1, 1);				
		panel.addFilledComponent(txtPickListStatus, lineNo, 4, 1, 1, GridBagConstraints.HORIZONTAL);		
		panel.addFilledComponent(new JLabel(" "), lineNo, 5, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addAnchoredComponent(lblOrigin, lineNo, 6, 1, 1, GridBagConstraints.EAST);
		panel.addAnchoredComponent(txtOrigin, lineNo, 7, 1, 1, GridBagConstraints.EAST);
		lineNo++;		
		panel.addComponent(lblStockRoom, lineNo, 1, 1, 1);
		panel.addFilledComponent(txtStockRoom, lineNo, 2, 3, 1, GridBagConstraints.HORIZONTAL);		
		panel.addFilledComponent(new JLabel(" "), lineNo, 5, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addAnchoredComponent(lblRoute, lineNo, 6, 1, 1, GridBagConstraints.EAST);
		panel.addAnchoredComponent(txtRoute, lineNo, 7, 1, 1, GridBagConstraints.EAST);
		lineNo++;
		panel.addFilledComponent(titlePreviousScan, lineNo, 1, 7, 1, GridBagConstraints.HORIZONTAL);
		lineNo++;
		panel.addFilledComponent(header, lineNo, 1, 7, 3, GridBagConstraints.BOTH);
		lineNo += 3;
		
		return panel;
	}	
	
	/**
	 * Builds the item detail grid and puts it in the NORTH slot of contentPanel, where
	 * BorderLayout keeps it at its preferred height.
	 */
	private void jbInit() {
		gridBagPanel = new ABSGridBagPanel();
		int lineNo = 1;
		gridBagPanel.addFilledComponent(titleItemDetail, lineNo, 1, 7, 1, GridBagConstraints.HORIZONTAL);
		lineNo++;
		gridBagPanel.addComponent(lblProduct, lineNo, 1, 1, 1);
		gridBagPanel.addFilledComponent(txtProduct, lineNo, 2, 3, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addFilledComponent(new JLabel("                                            "), lineNo, 5, 3, 1, GridBagConstraints.HORIZONTAL);
		lineNo++;
		gridBagPanel.addComponent(lblSize, lineNo, 1, 1, 1);
		gridBagPanel.addComponent(txtSize, lineNo, 2, 1, 1);
		gridBagPanel.addComponent(lblGrade, lineNo, 3, 1, 1);
		gridBagPanel.addFilledComponent(txtGrade, lineNo, 4, 1, 1, GridBagConstraints.HORIZONTAL);
		lineNo++;
		gridBagPanel.addComponent(lblStatus, lineNo, 1, 1, 1);
		gridBagPanel.addFilledComponent(txtStatus, lineNo, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		lineNo++;
		gridBagPanel.addComponent(lblLastStay, lineNo, 1, 1, 1);
		gridBagPanel.addComponent(txtLastStay, lineNo, 2, 1, 1);
		gridBagPanel.addComponent(lblSince, lineNo, 3, 1, 1);
		gridBagPanel.addFilledComponent(txtSince, lineNo, 4, 1, 1, GridBagConstraints.HORIZONTAL);
		lineNo++;
		
		contentPanel.setLayout(new BorderLayout());
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new BorderLayout());
		innerPanel.add(gridBagPanel, BorderLayout.CENTER);
		contentPanel.add(innerPanel, BorderLayout.NORTH);
	}

	/**
	 * Replaces only the reference; the listeners and the layout set up earlier stay with the combo
	 * created in initialize.
	 */
	public void setCmbPickList(PickListComboBox cmbPickList) {
		this.cmbPickList = cmbPickList;
	}

	public PickListComboBox getCmbPickList() {
		return cmbPickList;
	}
	
	/**
	 * Runs actionStop when the F4 Stop button is used.
	 */
	private class StopAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionStop();
		}
	}
	
	/**
	 * Releases the lock, then clears both remembered IDs and the selection, so the next selection
	 * loads again and the next scan locks again. The combo is re-enabled only when the form was
	 * not opened as a dialog. Passing -1 clears every field and disables scanning.
	 */
	public void actionStop() {	
		prevPickListID = -1;
		prevID = -1;
		btnPutFlag.setEnabled(false);		
		releasePickList();	
		btnStop.setEnabled(false);
	    if (!openedAsDialog) 
	    	cmbPickList.setEnabled(true);
	    cmbPickList.setSelectedItem(null);
	    actionPickListSelected(-1, true);
	    setFocusFields();
	}
	
	@Override
	public boolean actionDestroy() {
		releasePickList();	
		return super.actionDestroy();
	}
	
	/**
	 * Rejects a list from another business unit, and a PL list with status code 30, 40, 50 or 60,
	 * with an error dialog for each. The combo already leaves these statuses out, but a typed
	 * number can still reach them. Example: a PL list with code "40" shows the cancelled message
	 * and returns false.
	 */
	public boolean validatePickList(PickList pl) {
		if (pl.getBusinessUnit().getID() != ABSSettings.getCurrentBusinessUnit().getID()) {
			JOptionPane.showMessageDialog(this, res.getString("msgWrongBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);			
			return false;
		}
		if (pl.getStatus().getCode().equals("30") && pl.getStatus().getStatusType().equals("PL")) {// 30 Confirmed 
			JOptionPane.showMessageDialog(this, res.getString("msgPickListConfirmed"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);			
			return false;
		}
		else if (pl.getStatus().getCode().equals("40") && pl.getStatus().getStatusType().equals("PL")) {// 40 Cancelled
			JOptionPane.showMessageDialog(this, res.getString("msgPickListCancelled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);			
			return false;
		}
		else if (pl.getStatus().getCode().equals("50") && pl.getStatus().getStatusType().equals("PL")) {// 50 Issue in progress
			JOptionPane.showMessageDialog(this, res.getString("msgPickListIssueInProgress"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);			
			return false;
		}
		else if (pl.getStatus().getCode().equals("60") && pl.getStatus().getStatusType().equals("PL")) {// 60 Issue completed
			JOptionPane.showMessageDialog(this, res.getString("msgPickListIssueCompleted"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);			
			return false;
		}
		return true;			
	}
}
