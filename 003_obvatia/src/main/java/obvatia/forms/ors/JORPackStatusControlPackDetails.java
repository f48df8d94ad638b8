/*
 * Shows the details of one pack picked in the parent data-entry dialog's table. load turns the
 * selected row into a DTOORPackStatusControlPacks: it uses the row directly when it already is
 * one, and otherwise fetches it from the application server by its primary ID. mapObjectToScreen
 * then fills an identification area, a pack-contents table and a production-details tab. jbInit
 * calls initialize to create the components before laying them out, so initialize must run before
 * any mapping. create, remove, store and mapScreenToObject do nothing. The Details button opens a
 * non-modal dialog that shows the pack's packing note in a DeliveryNoteForm.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.ors.VUPCartCurrentContents;
import obvatia.dto.garment.DTOShipmentListLineORPack;
import obvatia.dto.ors.DTODepositORPackContents;
import obvatia.dto.ors.DTOORPackStatusControlPacks;
import obvatia.forms.MainFrame;
import obvatia.forms.delivery.DeliveryNoteForm;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSExitButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public class JORPackStatusControlPackDetails extends JABSPresentationObject {
	/**
	 * Bundle for every label, tab and button text. It is assigned in initialize, so it is null
	 * until jbInit has run.
	 */
	ABSResourceBundle res;
	
	/**
	 * Pack last resolved by load or handed in through populate. The Details button reads the
	 * inherited currentObject, not this field.
	 */
	DTOORPackStatusControlPacks selectedObject;
	
	private JLabel lblUniqueID;
	private JABSRedisplayField txtUniqueID;
	private JLabel lblProduct;
	private JABSRedisplayField txtProduct;		
	private JLabel lblStatus;
	private JABSRedisplayField txtStatus;
	private JABSCheckBox cbSterile;
	private JLabel lblChargeNumber;
	private JABSRedisplayField txtChargeNumber;
	private JLabel lblExpirationDate;
	private JABSRedisplayDate txtExpirationDate;
	private JLabel lblStock;
	private JABSRedisplayDate txtStock;
	private ORPackStatusControlPackContentsTable packContentsTable; 

	private JABSFaddingLabel titleLabel;
	private JLabel lblTimestamp;
	private JLabel lblEmployee;
	private JLabel lblCreation;
	private JABSRedisplayField txtCreationEmp;
	private JABSRedisplayDate txtCreationTime;	
	private JLabel lblAssembly;
	private JABSRedisplayField txtAssemblyEmp;
	private JABSRedisplayDate txtAssemblyTime;	
	private JLabel lblLoading;
	private JABSRedisplayField txtLoadingEmp;
	private JABSRedisplayDate txtLoadingTime;	
	private JLabel lblSterilization;
	private JABSRedisplayField txtSterilizationEmp;
	private JABSRedisplayDate txtSterilizationTime;	
	private JLabel lblDelivery;
	private JABSRedisplayField txtDeliveryEmp;
	private JABSRedisplayDate txtDeliveryTime;	
	private JLabel lblCancelled;
	private JABSRedisplayField txtCancelledEmp;
	private JABSRedisplayDate txtCancelledTime;	
	private JLabel lblRecalled;
	private JABSRedisplayField txtRecalledEmp;
	private JABSRedisplayDate txtRecalledTime;	
	
	private JLabel lblLabelLayout;
	private JABSRedisplayField txtLabelLayout;
	private JLabel lblCart;
	private JABSRedisplayField txtCart;
	private JLabel lblSterilizer;
	private JABSRedisplayField txtSterilizer;
	private JLabel lblProcess;
	private JABSRedisplayField txtProcess;
	private JLabel lblNoteDeliveryDate;
	private JABSRedisplayDate txtNoteDeliveryDate;	
	private JABSButton btnDetails;
	private JLabel lblCustomer;  		
	private JABSRedisplayField txtCustomer;  	
	private JLabel lblCancelReasonCode;  	
	private JABSRedisplayField txtCancelReasonCode;  
	private JLabel lblRecallReasonCode;
	private JABSRedisplayField txtRecallReasonCode;
	    
	/**
	 * @see JABSPresentationObject#load(long)
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public PersistentObject load(long id ) throws Exception {
		// The parent form is cast to JDataEntryDialog. The table and its model both come from that
		// dialog's table panel, so the selection and the row data always refer to the same table.
		JABSTable table     = ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getTable();
		IABSTableModel tableModel = ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getTableModel();
	    int viewRow = table.getSelectedRow();
	   	// With no selection the method returns null and leaves selectedObject as it was.
	   	if (viewRow == -1) return null;

	    // The table model is indexed by model row, so the view index is translated first; a sorted
	    // view may show rows in a different order.
	    int modelRow = table.convertViewRowToModelRow(viewRow);
	    // The result can be null when the row type is not one of the handled types or the server
	    // lookup finds nothing.
	    selectedObject = getDTOOrPackStatusControlPacksPO(tableModel.getObjectAt(modelRow));
		
	    return selectedObject;
	}
	
	
	/**
	 * Converts a table row object into a pack DTO, loading it from the server if needed.
	 */
	private DTOORPackStatusControlPacks getDTOOrPackStatusControlPacksPO(Object obj){
		// Stays null for any row object whose type matches none of the branches below.
		DTOORPackStatusControlPacks po = null;
	    
		if (obj instanceof DTOORPackStatusControlPacks) {
			po = (DTOORPackStatusControlPacks) obj;
		}else if (obj instanceof VUPCartCurrentContents) {
			VUPCartCurrentContents vup = (VUPCartCurrentContents) obj;
			// Cart content rows are looked up with business unit -1 and the deposit flag false.
			po = loadDTOORPack(vup.getPrimaryID(), -1, false);
		}else if (obj instanceof DTODepositORPackContents){
			DTODepositORPackContents dtoDeposit = (DTODepositORPackContents) obj;
			// Stays -1 when the stay code is null, so the lookup is then not narrowed to a
			// business unit.
			long uiBUID = -1;
			
			// A stay code equal to the string "45" selects getBuID; any other non-null code
			// selects getProdBuID. For example, a stay code of "45" with buID 7 and prodBuID 9
			// gives uiBUID 7.
			if(dtoDeposit.getStayCode() != null)
				if(dtoDeposit.getStayCode().equals(String.valueOf(45)))
					uiBUID = dtoDeposit.getBuID();
				else
					uiBUID = dtoDeposit.getProdBuID();

			po = loadDTOORPack(dtoDeposit.getPrimaryID(), uiBUID, true);
			
		}else if(obj instanceof DTOShipmentListLineORPack){
			DTOShipmentListLineORPack dtoSLORPack = (DTOShipmentListLineORPack) obj;
			// Shipment list lines always pass their own business unit and set the deposit flag to
			// true.
			po = loadDTOORPack(dtoSLORPack.getPrimaryID(), dtoSLORPack.getBuID(), true);
		}
		return po;
	}
	

	/**
	 * Loads the pack with the given primary ID, or returns null if none is found.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private DTOORPackStatusControlPacks loadDTOORPack(String primaryID, long uiBUID, boolean forDepositORPack) {

		// The only filter is the pack primary ID. The other arguments of getORPacks are fixed
		// values.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("orPackPrimaryID", 1, primaryID, 9);
		ArrayList dto = null;
		 
		// A failed server call is passed to ExceptionHandler, and dto stays null, so the method
		// returns null.
		try{
			//get DTOORPackStatusControlPacks
			dto = ProxyAppServer.getInstance().getOrsMgr().getORPacks(sc, uiBUID, -1, -1, -999, -999,
					forDepositORPack);
		}catch(Exception e){
			ExceptionHandler.handle(e);
		}

		// When several packs match, only the first one in the list returned by the server is used.
		if( dto != null && dto.size() > 0 )  
			return (DTOORPackStatusControlPacks) dto.get(0);
		
		return null;
	}

	
	/**
	 * @see JABSPresentationObject#create()
	 */
	@Override
	public void create() throws Exception {}

	/**
	 * @see JABSPresentationObject#remove()
	 */
	@Override
	public void remove() throws Exception {}

	/**
	 * @see JABSPresentationObject#store()
	 */
	@Override
	public void store() throws Exception {}

	/**
	 * @see JABSPresentationObject#mapScreenToObject(PersistentObject)
	 */
	@Override
	protected void mapScreenToObject(PersistentObject po){}
	
	/**
	 * Lets a caller show a pack it already holds, without the table lookup done in load.
	 */
	public void populate(DTOORPackStatusControlPacks dto){
		selectedObject = dto;
		mapObjectToScreen(dto);
	}
	
	/**
	 * @see JABSPresentationObject#mapObjectToScreen(PersistentObject)
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		// A null object returns at once, so the fields keep whatever pack was shown before.
		if (po == null) return;
		
		// Sends po through the same type dispatch as load, so a DTO passes through unchanged and
		// any other row type is fetched from the server again.
		DTOORPackStatusControlPacks dto = getDTOOrPackStatusControlPacksPO(po);
		
		txtUniqueID.setText(dto.getPrimaryID());
		txtProduct.setText(dto.getProductCode() + " | " + dto.getProductDesc());
		txtStatus.setText(dto.getStatusCode() + " | " + dto.getStatusDesc());
				
		// The box is ticked exactly when a non-empty treatment type code exists. The same code
		// also heads the Process field further down.
		if(dto.getTreatmentTypeCode() != null && !dto.getTreatmentTypeCode().equalsIgnoreCase(""))
			cbSterile.setSelected(true);
		else
			cbSterile.setSelected(false);
		 
		// Disabled so the box only shows the value and cannot be toggled.
		cbSterile.setEnabled(false);
		txtChargeNumber.setText(dto.getChargeNumber());
		
		//the expiration date can be the ABS max date, which is shown as empty
		if(dto.getExpirationDate() != null && (ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), dto.getExpirationDate()) != 0))
			txtExpirationDate.setDate(dto.getExpirationDate());
		else
			txtExpirationDate.setText("");
			
		// An expiration date on or before today is shown on a red background. Otherwise the
		// background matches the other date fields.
		if(dto.getExpirationDate() != null && (ABSUtil.compareSQLDates(dto.getExpirationDate(), new Date(System.currentTimeMillis())) <= 0))
			txtExpirationDate.setBackground(ABSStyleProperties.NEW_RED_COLOR);
		else
			txtExpirationDate.setBackground(txtNoteDeliveryDate.getBackground());
		
		// Stock expiration follows the same rule as the expiration date: null or the ABS max date
		// gives an empty field.
		if (dto.getStockExpirationDate() != null && (ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), dto.getStockExpirationDate()) != 0))
			txtStock.setDate(dto.getStockExpirationDate());
		else
			txtStock.setText("");
		
		// Today's date counts as expired: comparing today with today gives 0, so the background
		// turns red. A null date keeps the normal background.
		if (dto.getStockExpirationDate() != null && (ABSUtil.compareSQLDates(dto.getStockExpirationDate(), new Date(System.currentTimeMillis())) <= 0) )
			txtStock.setBackground(ABSStyleProperties.NEW_RED_COLOR);
		else
			txtStock.setBackground(txtNoteDeliveryDate.getBackground());
		
		// The contents table is re-queried using the pack's numeric ID, not its primary ID string.
		// setPackID must come before populate.
		packContentsTable.setPackID(dto.getID());
		packContentsTable.populate();
		
		txtCreationTime.setDate(dto.getCreationTimestamp());
		// The employee number is shown only when it is non-zero and is followed by " | ". For
		// example, number 17 with a name gives "17 | " plus the name. Number 0 with a null name
		// gives an empty field.
		txtCreationEmp.setText((dto.getCreationEmpNumber() != 0 ? (dto.getCreationEmpNumber() + " | ") : "")
								+ (dto.getCreationEmpName() != null ? dto.getCreationEmpName() : ""));
		
		txtAssemblyTime.setDate(dto.getAssembleTimestamp());
		txtAssemblyEmp.setText((dto.getAssembleEmpNumber() != 0 ? (dto.getAssembleEmpNumber() + " | ") : "")
								+ (dto.getAssembleEmpName() != null ? dto.getAssembleEmpName() : ""));
		
		txtLoadingTime.setDate(dto.getLoadTimestamp());
		txtLoadingEmp.setText((dto.getLoadEmpNumber() != 0 ? (dto.getLoadEmpNumber() + " | ") : "")
								+ (dto.getLoadEmpName() != null ? dto.getLoadEmpName() : ""));
		
		txtSterilizationTime.setDate(dto.getSterilizationTimestamp());
		txtSterilizationEmp.setText((dto.getSterilizationEmpNumber() != 0 ? (dto.getSterilizationEmpNumber() + " | ") : "")
								+ (dto.getSterilizationEmpName() != null ? dto.getSterilizationEmpName() : ""));
		
		txtDeliveryTime.setDate(dto.getDeliveryTimestamp());
		txtDeliveryEmp.setText((dto.getDeliveryEmpNumber() != 0 ? (dto.getDeliveryEmpNumber() + " | ") : "")
								+ (dto.getDeliveryEmpName() != null ? dto.getDeliveryEmpName() : ""));
		
		txtCancelledTime.setDate(dto.getCancelTimestamp());
		txtCancelledEmp.setText((dto.getCancelEmpNumber() != 0 ? (dto.getCancelEmpNumber() + " | ") : "")
								+ (dto.getCancelEmpName() != null ? dto.getCancelEmpName() : ""));
		
		txtRecalledTime.setDate(dto.getRecallTimestamp());
		txtRecalledEmp.setText((dto.getRecallEmpNumber() != 0 ? (dto.getRecallEmpNumber() + " | ") : "")
								+ (dto.getRecallEmpName() != null ? dto.getRecallEmpName() : ""));
		
		// In this and the similar code/description fields, a null code drops both the code and the
		// separator. A null description adds nothing.
		txtLabelLayout.setText((dto.getLabelLayoutCode() != null ? dto.getLabelLayoutCode() + " | " : "")
								+ (dto.getLabelLayoutDesc() != null ? dto.getLabelLayoutDesc() : ""));
		
		// The cart primary ID is used when it is non-empty. Otherwise the cart number is shown,
		// and a cart number of 0 leaves the field empty.
		if(dto.getCartPrimaryID() != null && !dto.getCartPrimaryID().equalsIgnoreCase(""))
			txtCart.setText(dto.getCartPrimaryID() );
		else
			txtCart.setText( (dto.getCartNumber() != 0) ? dto.getCartNumber() + "" : "" );			
						
		txtSterilizer.setText((dto.getSterilizerCode() != null ? dto.getSterilizerCode() + " | " : "")
								+ (dto.getSterilizerDesc() != null ? dto.getSterilizerDesc() : ""));
		
		txtProcess.setText((dto.getTreatmentTypeCode() != null ? dto.getTreatmentTypeCode() + " | " : "")
								+ (dto.getTreatmentTypeDesc() != null ? dto.getTreatmentTypeDesc() : ""));
		
		// The order matters: setDate writes the date text first, and the next line puts the note
		// number in front of that text. For example, note 512 gives "512 | " followed by the date.
		txtNoteDeliveryDate.setDate(dto.getPackingNoteDeliveryDate());
		txtNoteDeliveryDate.setText(((dto.getPackingNoteNumber() != 0 ? dto.getPackingNoteNumber() + " | " : "") + 
				txtNoteDeliveryDate.getText()));
		// Details is enabled only for a positive packing note number, because its dialog loads the
		// pack's packing note.
		btnDetails.setEnabled(dto.getPackingNoteNumber() > 0);
		
		txtCustomer.setText((dto.getDistributionPointDepartmentCustomerNumber() != 0 ? dto.getDistributionPointDepartmentCustomerNumber() + " | " : "")
								+ (dto.getDistributionPointDepartmentCustomerName() != null ? dto.getDistributionPointDepartmentCustomerName() : ""));  	
		
		txtCancelReasonCode.setText((dto.getCancelReasonCode() != null ? dto.getCancelReasonCode() + " | " : "") 
				+ (dto.getCancelReasonCodeDesc() != null ? dto.getCancelReasonCodeDesc(): ""));
		
		txtRecallReasonCode.setText((dto.getRecallReasonCode() != null ? dto.getRecallReasonCode() + " | " : "")
				+ (dto.getRecallReasonCodeDesc() != null ? dto.getRecallReasonCodeDesc(): ""));
	}

	
	/**
	 * Creates the screen components.
	 */
	protected void initialize() {
		// All screen texts below are read from this bundle by key. A missing key fails here,
		// during jbInit.
		res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
		
		lblUniqueID = new JLabel();
		lblUniqueID.setText(res.getString("lblUniqueID"));

		txtUniqueID = new JABSRedisplayField();
		txtUniqueID.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);

		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct"));

		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);

		lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus"));

		txtStatus = new JABSRedisplayField();
		txtStatus.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		
		cbSterile = new JABSCheckBox(res.getString("cbSterile"));

		lblChargeNumber = new JLabel();
		lblChargeNumber.setText(res.getString("lblChargeNumber"));

		txtChargeNumber = new JABSRedisplayField();
		txtChargeNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

		lblExpirationDate = new JLabel();
		lblExpirationDate.setText(res.getString("lblExpirationDate"));

		txtExpirationDate = new JABSRedisplayDate(4);
		txtExpirationDate.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		
		lblStock = new JLabel();
		lblStock.setText(res.getString("lblStock"));
		
		txtStock = new JABSRedisplayDate(4);
		txtStock.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		
        // Created with pack ID -1. It shows the right pack only after mapObjectToScreen calls
        // setPackID and populate.
        packContentsTable = new ORPackStatusControlPackContentsTable(this, res.getString("titlePackContentsTable"), -1);
        packContentsTable.setPreferredSize(new Dimension(403,260));
        
//------ Timestamps and Employees -----////////////////////////////////////////////
        
        titleLabel = new JABSFaddingLabel();
        // Reuses the production-details tab title as the heading inside that tab.
        titleLabel.setText(res.getString("tabProductionDetails"));        
        lblTimestamp = new JLabel(res.getString("lblTimestamp"));
        lblEmployee = new JLabel(res.getString("lblEmployee"));
        
        lblCreation = new JLabel(res.getString("lblCreation"));
        txtCreationTime = new JABSRedisplayDate(3);
        txtCreationTime.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtCreationEmp = new JABSRedisplayField();
        txtCreationEmp.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        
        lblAssembly = new JLabel(res.getString("lblAssembly"));
        txtAssemblyTime = new JABSRedisplayDate(3);
        txtAssemblyTime.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtAssemblyEmp = new JABSRedisplayField();
        txtAssemblyEmp.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        
        lblLoading = new JLabel(res.getString("lblLoading"));
        txtLoadingTime = new JABSRedisplayDate(3);
        txtLoadingTime.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtLoadingEmp = new JABSRedisplayField();
        txtLoadingEmp.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        
        lblSterilization = new JLabel(res.getString("lblSterilization"));
        txtSterilizationTime = new JABSRedisplayDate(3);
        txtSterilizationTime.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtSterilizationEmp = new JABSRedisplayField();
        txtSterilizationEmp.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        
        lblDelivery = new JLabel(res.getString("lblDelivery"));
        txtDeliveryTime = new JABSRedisplayDate(3);
        txtDeliveryTime.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDeliveryEmp = new JABSRedisplayField();
        txtDeliveryEmp.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		
        lblCancelled = new JLabel(res.getString("lblCancelled"));
        txtCancelledTime = new JABSRedisplayDate(3);
        txtCancelledTime.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtCancelledEmp = new JABSRedisplayField();
        txtCancelledEmp.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		
        lblRecalled = new JLabel(res.getString("lblRecalled"));
        txtRecalledTime = new JABSRedisplayDate(3);
        txtRecalledTime.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtRecalledEmp = new JABSRedisplayField();
        txtRecalledEmp.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        
        lblLabelLayout = new JLabel(res.getString("lblLabelLayout"));
        txtLabelLayout = new JABSRedisplayField();
        txtLabelLayout.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        
        lblCart = new JLabel(res.getString("lblCart"));
        txtCart = new JABSRedisplayField();
        txtCart.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        
        lblSterilizer = new JLabel(res.getString("lblSterilizer"));
        txtSterilizer = new JABSRedisplayField();
        txtSterilizer.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        
        lblProcess = new JLabel(res.getString("lblProcess"));
        txtProcess = new JABSRedisplayField();
        txtProcess.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
       
        lblNoteDeliveryDate = new JLabel(res.getString("lblNoteDeliveryDate"));
        // Besides showing the note, this field's background is the reference colour that the
        // expiration and stock fields go back to when they are not expired.
        txtNoteDeliveryDate = new JABSRedisplayDate(4);
        txtNoteDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        
        btnDetails = new JABSButton();
        btnDetails.setText(res.getString("btnDetails"));
        btnDetails.addActionListener( new ActionListener() {
     //---------------------------------
     
     public void actionPerformed( ActionEvent e ){

    	try {
			// The dialog is built from currentObject and loads the packing note inside its
			// constructor. Any exception from the cast or the loading goes to ExceptionHandler,
			// and no dialog is shown.
			DelNoteDialog delNoteDlg = new DelNoteDialog((DTOORPackStatusControlPacks)currentObject);											
			delNoteDlg.setVisible(true);		
    	}catch( Exception ex){
        	ExceptionHandler.handle( ex );
        }
     }
    
        });
        
        lblCustomer = new JLabel(res.getString("lblCustomer"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);        

        // Both reason-code labels use the same bundle key but are separate JLabel objects. A Swing
        // component can have only one parent, and each label sits in its own row.
        lblCancelReasonCode = new JLabel(res.getString("lblReasonCode"));
        txtCancelReasonCode = new JABSRedisplayField();
        txtCancelReasonCode.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);        
        
        lblRecallReasonCode = new JLabel(res.getString("lblReasonCode"));
        txtRecallReasonCode = new JABSRedisplayField();
        txtRecallReasonCode.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);   
	}

	
	/**
	 * @see JABSPresentationObject#jbInit()
	 */
	@Override
	protected void jbInit() {
		// The components must exist before the addComponent calls below use them, so initialize
		// has to come first.
		initialize();
		
		//GridBagPanel 
		ABSGridBagPanel northPanel = new ABSGridBagPanel();
		
		//first column
		northPanel.addComponent(lblUniqueID, 1, 1);
		northPanel.addComponent(txtUniqueID, 1, 2);
		northPanel.addComponent(cbSterile,   1, 4);
		northPanel.addComponent(lblProduct, 2, 1);
		northPanel.addComponent(txtProduct, 2, 2);
		northPanel.addComponent(lblStatus, 3, 1);
		northPanel.addComponent(txtStatus, 3, 2);
		
		//second column
		northPanel.addComponent(lblChargeNumber, 2, 3);
		northPanel.addComponent(txtChargeNumber,2, 4, 3, 1);
		northPanel.addComponent(lblExpirationDate, 3, 3);
		northPanel.addComponent(txtExpirationDate, 3, 4);
		northPanel.addComponent(lblStock, 3, 5);
		northPanel.addComponent(txtStock, 3, 6);
		
		// The contents table fills the whole first tab.
		JPanel tabPackContents = new JPanel(new BorderLayout());
		tabPackContents.add(packContentsTable,BorderLayout.CENTER);
		
		ABSGridBagPanel tabProductionDetails = new ABSGridBagPanel();
		
		//1st col
		tabProductionDetails.addFilledComponent(titleLabel, 1, 1, 6, 1, 2);		
		tabProductionDetails.addComponent(lblTimestamp, 2, 2);
		tabProductionDetails.addComponent(lblEmployee, 2, 3);
		
		tabProductionDetails.addComponent(lblCreation, 3, 1);
		tabProductionDetails.addComponent(txtCreationTime, 3, 2);
		tabProductionDetails.addComponent(txtCreationEmp, 3, 3);
		
		tabProductionDetails.addComponent(lblAssembly, 4, 1);
		tabProductionDetails.addComponent(txtAssemblyTime, 4, 2);
		tabProductionDetails.addComponent(txtAssemblyEmp, 4, 3);
		
		tabProductionDetails.addComponent(lblLoading, 5, 1);
		tabProductionDetails.addComponent(txtLoadingTime, 5, 2);
		tabProductionDetails.addComponent(txtLoadingEmp, 5, 3);
		
		tabProductionDetails.addComponent(lblSterilization, 6, 1);
		tabProductionDetails.addComponent(txtSterilizationTime, 6, 2);
		tabProductionDetails.addComponent(txtSterilizationEmp, 6, 3);
		
		// The first column leaves rows 7 and 9 empty, while the second column places Process and
		// Customer in those rows.
		tabProductionDetails.addComponent(lblDelivery, 8, 1);
		tabProductionDetails.addComponent(txtDeliveryTime, 8, 2);
		tabProductionDetails.addComponent(txtDeliveryEmp, 8, 3);
		
		tabProductionDetails.addComponent(lblCancelled, 10, 1);
		tabProductionDetails.addComponent(txtCancelledTime, 10, 2);
		tabProductionDetails.addComponent(txtCancelledEmp, 10, 3);
		
		tabProductionDetails.addComponent(lblRecalled, 11, 1);
		tabProductionDetails.addComponent(txtRecalledTime, 11, 2);
		tabProductionDetails.addComponent(txtRecalledEmp, 11, 3);
		
		//2nd col
		tabProductionDetails.addComponent(lblLabelLayout, 3, 4);
		tabProductionDetails.addComponent(txtLabelLayout, 3, 5, 2, 1); 
		tabProductionDetails.addComponent(lblCart, 5, 4);
		tabProductionDetails.addComponent(txtCart, 5, 5);
		tabProductionDetails.addComponent(lblSterilizer, 6, 4);
		tabProductionDetails.addComponent(txtSterilizer, 6, 5, 2, 1);
		tabProductionDetails.addComponent(lblProcess, 7, 4);
		tabProductionDetails.addComponent(txtProcess, 7, 5, 2, 1);		
		tabProductionDetails.addComponent(lblNoteDeliveryDate, 8, 4);
		tabProductionDetails.addComponent(txtNoteDeliveryDate, 8, 5);
		tabProductionDetails.addComponent(btnDetails, 8, 6);
		  		
		tabProductionDetails.addComponent(lblCustomer, 9, 4);
		tabProductionDetails.addComponent(txtCustomer, 9, 5, 2, 1);
		tabProductionDetails.addComponent(lblCancelReasonCode, 10, 4); 
		tabProductionDetails.addComponent(txtCancelReasonCode, 10, 5, 2, 1);     
		tabProductionDetails.addComponent(lblRecallReasonCode, 11, 4); 
		tabProductionDetails.addComponent(txtRecallReasonCode, 11, 5, 2, 1);     

		
		
		// Tabs appear in the order they are added, so pack contents comes first and is the tab
		// selected at the start.
		JTabbedPane tabPanel = new JTabbedPane(); 
				
		tabPanel.addTab(res.getString("tabPackContents"), tabPackContents); 
		tabPanel.addTab(res.getString("tabProductionDetails"), tabProductionDetails); 
		
		//Main Panel
		this.setLayout(new BorderLayout());
		// The identification fields stay at the top, and the tabbed pane takes the remaining
		// space.
		this.add(northPanel, BorderLayout.NORTH);
		this.add(tabPanel, BorderLayout.CENTER);
	}
	
	/**
	 * this class displays the packing note of a pack
	 */
	private class DelNoteDialog extends JDialog {
		
		/**
		 * Opened non-modal with an empty title and the presentation's parent frame as owner, so
		 * the detail screen stays usable while the note is open.
		 */
		public DelNoteDialog(DTOORPackStatusControlPacks selectedObject) {
			super((JFrame)getParentFrame(), "", false);

			this.getContentPane().setLayout(new BorderLayout());
      		// Closing the window disposes it, so each click on Details builds a new dialog.
      		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			// Anonymous subclass of the note form. It adds an exit button that closes this dialog
			// rather than the form.
			DeliveryNoteForm form = new DeliveryNoteForm(MainFrame.getInstance()) { 
				
				//Button in ToolBar, stays enabled when all fields are disabled
				 private JABSExitButton btnExit;	

				// Puts the exit button back to enabled after the base class disables all fields.
				// btnExit is assigned in initToolBar, so this override depends on the toolbar
				// having been built first.
				public void disableAllFields() {
					super.disableAllFields();
					btnExit.setEnabled( true );					
				}	

				protected void initToolBar() {
					super.initToolBar();
					
					// close the dialog when the escape key is pressed
					AbstractAction exitAction = new AbstractAction("exit") {
							// Pressing Escape and clicking the button both dispose the whole
							// dialog that contains the form.
							public void actionPerformed(ActionEvent e) {
								DelNoteDialog.this.dispose();
							}
						};
						btnExit = new JABSExitButton(true);
						btnExit.setTABTraverseable(false);
						// The binding is active whenever the dialog has focus and fires when
						// Escape is released.
						btnExit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
							   .put( javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), exitAction.getValue(Action.NAME) );
						btnExit.getActionMap().put( exitAction.getValue(Action.NAME), exitAction );
						
						btnExit.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								DelNoteDialog.this.dispose();
							}
						});
						// Adds the exit button to the toolbar inherited from the form.
						toolBar.addButton( btnExit );	
				}
			};			
			
			form.setAccessLevel(1);
			// The packing note is identified only by the ID stored in the pack DTO.
			PackingNote packingNote = new PackingNote(selectedObject.getPackingNoteID());
			try {
				packingNote = (PackingNote)ProxyAppServer.getInstance().getContractMgr().genericLoad(packingNote.getID(), PackingNote.class);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			// The number field gets a PackingNote built from that ID, and actionEnterPressed then
			// runs the form's enter-key action with that note in the number field.
			form.getPresentation().srfNumber.setPersistentObject(new PackingNote(selectedObject.getPackingNoteID()));			
			form.actionEnterPressed();		
			// Disabled after the load, so the user cannot switch the dialog to a different note.
			form.getPresentation().srfNumber.setEnabled( false );
			
			this.getContentPane().add(form, BorderLayout.CENTER);

			form.setVisible(true);
			
			// pack lays the content out first, and setSize then fixes the dialog at 750 by 550,
			// centred on the parent frame.
			this.pack();
			this.setSize(new Dimension(750,550));
			this.setLocationRelativeTo((JFrame) getParentFrame());
		}
	}
	
}
