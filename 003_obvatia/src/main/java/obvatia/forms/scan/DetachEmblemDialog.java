/*
 * Builds and runs a modal dialog that lists the emblems on a garment and lets the user choose, per
 * emblem, whether to detach it, whether to return it to stock, and into which stockroom and
 * row/location it goes. The rows come either from a unique item's emblems or, when no unique item
 * is given, from an emblem template's lines scaled by a garment quantity. The action code decides
 * how the Detach boxes start (from server settings or from template and work order line matching)
 * and what happens on OK. On OK the choices are written back onto the same emblem objects and
 * handed to the parent form or the server. Checkbox listeners chain Detach to Return, Return to
 * Stockroom, and Stockroom to the location picker and the shared reason combo.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemEmblem;
import obvatia.forms.MainFrame;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.RowLocationButton;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

public class DetachEmblemDialog extends JDialog implements PropertyChangeListener {

	/**
	 * Resource bundle "DetachEmblem_Res", loaded in the constructor before jbInit, because every
	 * label and message is read from it.
	 */
	ABSResourceBundle res;

	/**
	 * Action codes passed by the caller; they pick how the Detach boxes are preset and which
	 * branch of actionOkPressed runs. UNIQUE and CREDIT codes work on UniqueItemEmblem rows,
	 * NONUNIQUE codes on EmblemTemplateLine rows.
	 */
	public final static int ACTION_RETURN_STOCK_UNIQUE = 1;
	public final static int ACTION_RETURN_STOCK_NONUNIQUE = 2;
	public final static int ACTION_RAG_UNIQUE = 3;
	public final static int ACTION_RAG_NONUNIQUE = 4;
	public final static int ACTION_ISSUE_WITHOUT_WO = 5;
	public final static int ACTION_ISSUE_WITH_WO = 6;
	public final static int ACTION_RAG_UNIQUE_FROM_STOCK = 7;
	public final static int ACTION_RETURN_CREDIT_UNIQUE = 8;
	public final static int ACTION_RAG_CREDIT_UNIQUE = 9;

	
	JABSFaddingLabel titleFaddingLabel;
	JABSOKButton btnOk;
	ABSGridBagPanel mainPanel;

	UniqueItem ui;

	JLabel lblType;
	JLabel lblProduct;
	JLabel lblSize;
	JLabel lblDescription;
	JLabel lblQuantity;
	JLabel lblDetach; 
	JLabel lblReturn;
	JLabel lblStockroom;
	
	/**
	 * Per-emblem arrays, all sized to emblems.size() and indexed by the emblem's position in that
	 * list. An entry stays null where the row has no such control.
	 */
	JABSRedisplayField[] txtType;
	JABSRedisplayField[] txtProduct;
	JABSRedisplayField[] txtSize;
	JABSRedisplayField[] txtDescription;
	JABSRedisplayField[] txtQuantity;
	/**
	 * Always filled for every row, unlike cbReturn and cmbStockroom.
	 */
	JABSCheckBox[] cbDetach;
	JABSCheckBox[] cbReturn;
	/**
	 * Non-null only for emblems that have a product recording passive stock. A non-null entry
	 * therefore always means the emblem has a product, which actionReturn relies on.
	 */
	StockRoomComboBox[] cmbStockroom;

	JLabel lblReturnStockReason;
	/**
	 * Created only when at least one row has a Return box; it is shared by all rows and enabled
	 * while any Return box is ticked.
	 */
	ReasonCodeComboBox cmbReturnStockReason;

	int action; //specifies for which case the parameter setting is queried
	/**
	 * Read only for return actions; the value gives the default Detach state, and isFixed... (the
	 * negation of "used as default") locks the box when true.
	 */
	boolean settingDetachEmblemReturnToStock;
	boolean isFixedDetachEmblemReturnToStock;

	/**
	 * Same pair as above, read only for rag actions from the DETACHEMBLEMRAG setting.
	 */
	boolean settingDetachEmblemRag;
	boolean isFixedDetachEmblemRag;

	/**
	 * Holds UniqueItemEmblem objects when ui is set and EmblemTemplateLine objects otherwise;
	 * actionOkPressed mutates these same objects and passes the list on.
	 */
	ArrayList emblems;

	JABSPresentationObject parentDataEntryForm;

	EmblemTemplate et; //source of the emblems for non-unique items
	/**
	 * Number of garments; for template rows the shown quantity is qtyPerGarment times this value.
	 */
	int qty;

	ArrayList emblemTemplates; //emblem template lines used to decide the default detach when issuing without a work order line.
	// an emblem that is not in this list must be detached (checked and non-changeable);
	// an emblem present in this list is unchecked by default but the checkbox is enabled

	WorkOrderLine wol;
	/**
	 * Emblems of the reloaded work order line, used by mustDetach2; null unless an issue action
	 * was given a work order line.
	 */
	ArrayList wolEmblems;
	
    JLabel lblRowLocation;
    JABSRedisplayField[] txtRow;
    JABSRedisplayField[] txtLocation;

    /**
     * Location pickers, created only when storeNonUnique is on and the row has a stockroom combo.
     */
    RowLocationButton[] btnRowLocation;
    
    /**
     * Value of the STORENONUNIQUEPERLOCATION setting; when true, a returned emblem must also get a
     * row/location before OK is accepted.
     */
    boolean storeNonUnique;
    StockRoom processingStockRoom; 
    /**
     * Locations chosen per row through the picker; a row with a picker starts with an empty list,
     * and only the first element is used.
     */
    ArrayList[] stockRoomLocationsL;
    /**
     * Quality grade with priority 1, passed to every location picker; stays null if the lookup
     * fails.
     */
    QualityGrade qualityGradePriority1;

    /**
     * Modal shortcut without a work order line.
     */
    public DetachEmblemDialog(Frame f, JABSPresentationObject parent, UniqueItem ui, EmblemTemplate et, int qty, int action) throws Exception {
        this(f, true, parent, ui, et, qty, action, null);
    }

    /**
     * Modal shortcut with a work order line.
     */
    public DetachEmblemDialog(Frame f, JABSPresentationObject parent, UniqueItem ui, EmblemTemplate et, int qty, int action, WorkOrderLine wol) throws Exception {
        this(f, true, parent, ui, et, qty, action, wol);
    }
    
    /**
     * Main constructor. Fields must be set before jbInit because the panel is built from them. Any
     * exception from building the panel leaves the constructor, so no dialog is shown.
     */
    public DetachEmblemDialog(Frame f, boolean modal, JABSPresentationObject parent, UniqueItem ui, EmblemTemplate et, int qty, int action, WorkOrderLine wol) throws Exception {
        super(f);
        this.ui = ui;
        this.et = et;
        this.qty = qty;
        this.wol = wol;
        this.action = action;

        parentDataEntryForm = parent;
        res = ABSResourceBundle.getBundle("DetachEmblem_Res");

        setTitle(res.getString("Detach_Emblems"));

        // Can throw when there are no emblems or when a fixed setting forbids detaching.
        jbInit();
        // The window close box does nothing; only OK or Cancel can end the dialog, so bOk always
        // reflects a button.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        pack();
        setResizable(false);
        setModal(modal);
        setLocationRelativeTo(parent);
        // For a modal dialog this call blocks until dispose is called, so the constructor returns
        // only after OK or Cancel and the caller can then read isOkPressed.
        setVisible(true);

    }

    /**
     * Creates the title, buttons and emblem grid and lays them out as title north, grid center and
     * buttons south.
     */
    private void jbInit() throws Exception {
        titleFaddingLabel = new JABSFaddingLabel();
        titleFaddingLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
        titleFaddingLabel.setText(res.getString("Detach_Emblems"));
        this.setFont(UIManager.getFont("ABSTitleLabel.font"));

    	try {
            // A failed lookup is reported but does not stop the dialog; later location pickers
            // then receive a null grade.
            qualityGradePriority1 = new QualityGrade(
        			ProxyAppServer.getInstance().getHelperMgr().getIDByCode("QUALITYGRADE", "PRIORITY", "QUALITYGRADE_ID", 1) ); 
            	
       } catch (Exception e) {
        	ExceptionHandler.handleWithDialog( e, res.getString("msgErrorQualityGrade"));
        	qualityGradePriority1 = null;
       }

        try {
        	// When the setting cannot be read, row/location handling is switched off rather than
        	// aborting.
        	storeNonUnique = ProxyAppServer.getInstance().getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
        } catch (Exception e) {
        	storeNonUnique = false;
        	ExceptionHandler.handle(e);
        }

        btnOk = new JABSOKButton(false);
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionOkPressed();
            }
        });
        btnOk.setPreferredSize(new Dimension(120, 35));

        btnCancel = new JABSCancelButton();
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	actionCancelPressed();
            }
        });
        btnCancel.setPreferredSize(new Dimension(120, 35));

        JPanel southPanel = new JPanel();
        southPanel.add(btnOk);
        southPanel.add(btnCancel);

    	// Must run before mainPanel is added below, since it creates mainPanel.
    	initializeMainPanel();
    	
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(titleFaddingLabel, BorderLayout.NORTH);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(southPanel, BorderLayout.SOUTH);

    }

    /**
     * Loads the emblem rows, reads the detach settings for the action, and builds one grid row of
     * controls per emblem plus an optional reason row. An exception means the dialog must not
     * open.
     */
    private void initializeMainPanel() throws Exception{

    	if (ui != null){ //unique item flow
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("UNIQUEITEM_LINK_ID", 1, Long.valueOf(ui.getID()), 9);
            // Emblems already attached to this unique item.
            emblems = ProxyAppServer.getInstance().getScanMgr().getAllUniqueItemEmblems(sc);
            
            // For issue actions the template lines feed mustDetach; without a template
            // emblemTemplates stays null and every emblem is forced to detach.
            if(et != null && (action == DetachEmblemDialog.ACTION_ISSUE_WITHOUT_WO || action == DetachEmblemDialog.ACTION_ISSUE_WITH_WO)){
            	//the information for the emblems is taken from the emblem template
                SelectionCriteria sc2 = new SelectionCriteria();
                sc2.addCondition("id", 1, Long.valueOf(et.getID()), 9);
                emblemTemplates = ProxyAppServer.getInstance().getGarmentMgr().getAllEmblemTemplateLines(sc2);                
          	}
            if(wol != null && (action == DetachEmblemDialog.ACTION_ISSUE_WITHOUT_WO || action == DetachEmblemDialog.ACTION_ISSUE_WITH_WO)){
            	// The passed line is replaced by a fresh copy from the server so its emblem list
            	// is current.
            	wol = (WorkOrderLine) ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderLine(wol.getID());
            	wolEmblems = wol.getAllEmblems();
          	}
    	}else{ //non-unique flow
    		SelectionCriteria sc = new SelectionCriteria();
    		sc.addCondition("id", 1,
    				Long.valueOf(et.getID()), 9);
    		// In this flow et must be non-null, since its ID is read directly.
    		emblems = ProxyAppServer.getInstance().getGarmentMgr().getAllEmblemTemplateLines(sc);               
    	}

    	// No emblems means nothing to show, so construction is aborted.
    	if (emblems == null || emblems.size() == 0){
    		throw new Exception();

    	} else{

    		// A setting that is off and also fixed would force every Detach box unticked and
    		// locked, so the dialog is refused instead of shown.
    		if(action == DetachEmblemDialog.ACTION_RETURN_STOCK_UNIQUE || action == DetachEmblemDialog.ACTION_RETURN_STOCK_NONUNIQUE || action == DetachEmblemDialog.ACTION_RETURN_CREDIT_UNIQUE){
    			settingDetachEmblemReturnToStock = ProxyAppServer.getInstance().getBooleanSettingValue("DETACHEMBLEMRETURNTOSTOCK");
        		isFixedDetachEmblemReturnToStock = !ProxyAppServer.getInstance().isSettingUsedAsDefault("DETACHEMBLEMRETURNTOSTOCK");

    			if (!settingDetachEmblemReturnToStock && isFixedDetachEmblemReturnToStock){
    				throw new Exception();
    			}
    		}else if(action == DetachEmblemDialog.ACTION_RAG_UNIQUE || action == DetachEmblemDialog.ACTION_RAG_NONUNIQUE || action == DetachEmblemDialog.ACTION_RAG_UNIQUE_FROM_STOCK || action == DetachEmblemDialog.ACTION_RAG_CREDIT_UNIQUE){
    			// Same check for the rag actions.
    			settingDetachEmblemRag = ProxyAppServer.getInstance().getBooleanSettingValue("DETACHEMBLEMRAG");
        		isFixedDetachEmblemRag = !ProxyAppServer.getInstance().isSettingUsedAsDefault("DETACHEMBLEMRAG");

    			if (!settingDetachEmblemRag && isFixedDetachEmblemRag){
    				throw new Exception();
    			}
    		}

    		//panel initialization
    		lblType = new JLabel(); 
    		lblType.setText(res.getString("lblType_Text"));

    		lblProduct = new JLabel(); 
    		lblProduct.setText(res.getString("lblProduct_Text")); 

    		lblSize = new JLabel(); 
    		lblSize.setText(res.getString("lblSize_Text")); 

    		lblDescription = new JLabel(); 
    		lblDescription.setText(res.getString("lblDescription_Text")); 

    		lblQuantity = new JLabel(); 
    		lblQuantity.setText(res.getString("lblQuantity_Text")); 

    		lblDetach = new JLabel(); 
    		lblDetach.setText(res.getString("lblDetach_Text")); 

    		lblReturn = new JLabel(); 
    		lblReturn.setText(res.getString("lblReturn_Text")); 

    		lblStockroom = new JLabel(); 
    		lblStockroom.setText(res.getString("lblStockroom_Text")); 


    		// Header labels share first coordinate 1; each emblem's controls use 2 + index, and
    		// the second coordinate lines them up with the matching header.
    		mainPanel = new ABSGridBagPanel();

    		//filling fields.   		
    		mainPanel.addComponent(lblType, 1, 1);
    		mainPanel.addComponent(lblProduct, 1, 2);
    		mainPanel.addComponent(lblSize, 1, 3);
    		mainPanel.addComponent(lblDescription, 1, 4);
    		mainPanel.addComponent(lblQuantity, 1, 5);
    		mainPanel.addComponent(lblDetach, 1, 6);
    		mainPanel.addComponent(lblReturn, 1, 7, 2, 1);
    		mainPanel.addComponent(lblStockroom, 1, 9);

    		// Every per-row array below has this length, so an emblem's list position is its index
    		// in all of them.
    		int nrEmblems = emblems.size();

    		txtType = new JABSRedisplayField[nrEmblems];
    		txtProduct = new JABSRedisplayField[nrEmblems];
    		txtSize = new JABSRedisplayField[nrEmblems];
    		txtDescription = new JABSRedisplayField[nrEmblems];
    		txtQuantity = new JABSRedisplayField[nrEmblems];
    		cbDetach = new JABSCheckBox[nrEmblems];
    		cbReturn = new JABSCheckBox[nrEmblems];
    		cmbStockroom = new StockRoomComboBox[nrEmblems];
    		btnRowLocation = new RowLocationButton[nrEmblems];
    		txtRow =  new JABSRedisplayField[nrEmblems];
    		txtLocation =  new JABSRedisplayField[nrEmblems];
    		stockRoomLocationsL = new ArrayList[nrEmblems];
    		
    		// Set once any row gets a Return box, which decides whether the shared reason combo is
    		// added.
    		boolean stockRoomFound = false;
    		
            int index = 0;
            // The list holds one element type per flow, so exactly one of uie and etl is non-null
            // on each pass.
            for (Iterator it = emblems.iterator(); it.hasNext(); ) {
            	UniqueItemEmblem uie = null;
            	EmblemTemplateLine etl = null;
            	if (ui != null){
            		uie = (UniqueItemEmblem)it.next();
            	}else{
            		etl = (EmblemTemplateLine)it.next();
            	}

            	//1. Type
            	txtType[index] = new JABSRedisplayField();
            	txtType[index].setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
            	if (uie != null){
            		// Type code 1 shows the lblCompany text, 2 the lblName text, any other value
            		// the lblOther text.
            		txtType[index].setText(uie.getEmblemType() == 1? res.getString("lblCompany") : uie.getEmblemType() == 2? res.getString("lblName") : res.getString("lblOther"));
            	}else{
            		txtType[index].setText(etl.getEmblemType() == 1? res.getString("lblCompany") : etl.getEmblemType() == 2? res.getString("lblName") : res.getString("lblOther"));
            	}
            	mainPanel.addFilledComponent(txtType[index], 2 + index, 1, 1, 1, GridBagConstraints.HORIZONTAL);

            	//2. Product
            	txtProduct[index] = new JABSRedisplayField();
            	txtProduct[index].setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
            	if (uie != null){
            		if (uie.getProduct() != null){
            			txtProduct[index].setText(uie.getProduct().getCode());
            		}else{
            			txtProduct[index].setText(""); //there are cases to create an unique item for which we do not choose product.
            		}
            	}else{
            		if (etl.getProduct() != null){
            			txtProduct[index].setText(etl.getProduct().getCode());
            		}else{
            			txtProduct[index].setText("");
            		}
            	}
            	mainPanel.addFilledComponent(txtProduct[index], 2 + index, 2, 1, 1, GridBagConstraints.HORIZONTAL);

            	//3. Size
            	txtSize[index] = new JABSRedisplayField();
            	txtSize[index].setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
            	if (uie != null){
            		if (uie.getSizeDefinition() != null){
            			txtSize[index].setText(uie.getSizeDefinition().getCode());
            		}else{
            			txtSize[index].setText("");
            		}
            	}else{
            		if (etl.getSizeDefinition() != null){
            			txtSize[index].setText(etl.getSizeDefinition().getCode());
            		}else{
            			txtSize[index].setText("");
            		}
            	}
            	mainPanel.addFilledComponent(txtSize[index], 2 + index, 3, 1, 1, GridBagConstraints.HORIZONTAL);

            	//4. Description
            	txtDescription[index] = new JABSRedisplayField();
            	txtDescription[index].setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            	if (uie != null){
            		if (uie.getProduct() != null){
            			try{
            				// A product without a description in the current language throws here;
            				// the catch leaves the field blank.
            				txtDescription[index].setText(uie.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
            			}catch(NullPointerException ne){
            			}
            		}else{ //without product the emblem's own description is shown
            			txtDescription[index].setText(uie.getDescription());
            		}
            	}else{
            		if (etl.getProduct() != null){
            			try{
            				txtDescription[index].setText(etl.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
            			}catch(NullPointerException ne){
            			}
            		}else{ //without product the emblem's own description is shown
            			txtDescription[index].setText(etl.getDescription());
            		}
            	}
            	mainPanel.addFilledComponent(txtDescription[index], 2 + index, 4, 1, 1, GridBagConstraints.HORIZONTAL);

            	//5. Quantity
            	txtQuantity[index] = new JABSRedisplayField();
            	txtQuantity[index].setPreferredSize(ABSGridBagPanel.TINY_FIELD);
            	if (uie != null){
            		// Unique rows show the emblem's own quantity.
            		txtQuantity[index].setText(uie.getQuantity() + "");
            	}else{
            		// Template rows show the total for all garments: 2 per garment with qty 5
            		// shows "10". This text is later parsed as the picker quantity.
            		txtQuantity[index].setText(etl.getQtyPerGarment() * qty + "");
            	}
            	mainPanel.addFilledComponent(txtQuantity[index], 2 + index, 5, 1, 1, GridBagConstraints.HORIZONTAL);

            	//6. Detach
            	cbDetach[index] = new JABSCheckBox();
            	// Final copy of the row index so the listeners below act on their own row.
            	final int i = index;
            	cbDetach[index].addActionListener(new ActionListener() {
            		public void actionPerformed(ActionEvent e) {
            			actionDetach(i);
            		}
            	});
            	// Return actions: preset from DETACHEMBLEMRETURNTOSTOCK and lock the box when the
            	// setting is fixed.
            	if (action == DetachEmblemDialog.ACTION_RETURN_STOCK_UNIQUE || action == DetachEmblemDialog.ACTION_RETURN_STOCK_NONUNIQUE || action == DetachEmblemDialog.ACTION_RETURN_CREDIT_UNIQUE){
            		cbDetach[index].setSelected(settingDetachEmblemReturnToStock);
            		cbDetach[index].setEnabled(!isFixedDetachEmblemReturnToStock);
            	}
            	if(action == DetachEmblemDialog.ACTION_RAG_UNIQUE || action == DetachEmblemDialog.ACTION_RAG_NONUNIQUE || action == DetachEmblemDialog.ACTION_RAG_UNIQUE_FROM_STOCK || action == DetachEmblemDialog.ACTION_RAG_CREDIT_UNIQUE){
            		cbDetach[index].setSelected(settingDetachEmblemRag);
            		cbDetach[index].setEnabled(!isFixedDetachEmblemRag);
            	}
            	// Issue actions: a must-detach emblem is ticked and locked; any other emblem
            	// starts unticked and stays editable.
            	if(action == DetachEmblemDialog.ACTION_ISSUE_WITHOUT_WO || action == DetachEmblemDialog.ACTION_ISSUE_WITH_WO){
            		boolean detach;
                	// Without a work order line the emblem template decides; with one, the work
                	// order line's emblems decide.
                	if (this.wol == null){
                		detach = this.mustDetach(uie);
            		}else{
            			detach = this.mustDetach2(uie);
            		}
            		cbDetach[index].setSelected(detach);
            		cbDetach[index].setEnabled(!detach);
            	}
            	// Other action codes leave the box at its default state and enabled.
            	mainPanel.addComponent(cbDetach[index], 2 + index, 6);

            	//7. Return reused for rag too
            	if ((uie != null && uie.getProduct() != null) ||
            		(etl != null && etl.getProduct() != null)
            		){ 
            		// A Return box exists only for emblems with a product, since only a product
            		// can go back to stock.
            		cbReturn[index] = new JABSCheckBox();
            		cbReturn[index].addActionListener(new ActionListener() {
            			public void actionPerformed(ActionEvent e) {
            				actionReturn(i);
            			}
            		});
            		// Returning requires detaching, so Return starts enabled only if Detach starts
            		// ticked.
            		cbReturn[index].setEnabled(cbDetach[index].isSelected());
            		mainPanel.addComponent(cbReturn[index], 2 + index, 7);

            		//8. Stockroom
            		if ((uie != null &&
            				uie.getProduct().isRecordPassiveStock()) ||
            				(etl != null &&
    	            				etl.getProduct().isRecordPassiveStock())
    	            		){
            		// Stockrooms serviced by the current business unit; the combo starts disabled
            		// and is enabled by actionReturn once Return is ticked.
            		cmbStockroom[index] = StockRoomComboBox.createComboBox();
            		cmbStockroom[index].setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
            		cmbStockroom[index].refreshServicedByBU(ABSSettings.getCurrentBusinessUnit(), true);
            		cmbStockroom[index].setEnabled(false);
            		mainPanel.addFilledComponent(cmbStockroom[index], 2 + index, 8, 2, 1, GridBagConstraints.HORIZONTAL);
            		
            		// With per-location storage the row also gets row/location fields and a
            		// picker.
            		if (this.storeNonUnique){
                        txtRow[index] =  new JABSRedisplayField();
                        txtRow[index].setPreferredSize(ABSGridBagPanel.TINY_FIELD);
                        txtLocation[index] =  new JABSRedisplayField();
                        txtLocation[index].setPreferredSize(ABSGridBagPanel.TINY_FIELD);
                        // The picker lists stockrooms managed or serviced by the current business
                        // unit and runs getDefaultLocations before it opens.
                        btnRowLocation[index]  = new RowLocationButton(this, MainFrame.getInstance()){
        					public SelectionCriteria getSelectionCriteriaForStockRoomCombo() { 
        						SelectionCriteria sc = new SelectionCriteria();
        						sc.addCondition("MANAGEDBYBUorSERVICINGBU", 1, Long.valueOf( ABSSettings.getCurrentBusinessUnit().getID()), 9);
        			    		return sc;
        				    }
        					protected void actionsBeforeOpenDlg() {
                                getDefaultLocations();  
            				}                       	
                        };  
                        // The property name ends with the row index; propertyChange parses it back
                        // to know which row's selection to read.
                        btnRowLocation[index].setFirePropertyName("rowLocation" + i);
                        btnRowLocation[index].setTableSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                        btnRowLocation[index].setPreferredSize(ABSGridBagPanel.TINY_FIELD);
                        //product and size of the emblem, unique or from the emblem template
                        final Product rowProduct = uie != null ? uie.getProduct() : etl.getProduct();
                        final SizeDefinition rowSize = uie != null ? uie.getSizeDefinition() : etl.getSizeDefinition();
                        // The combo starts without a selection, so the picker is only prefilled if
                        // one exists.
                        if (cmbStockroom[index].getSelectedItem() != null){
                        	btnRowLocation[index].setFields((StockRoom)cmbStockroom[index].getSelectedItem(), rowProduct, rowSize, null, false , qualityGradePriority1, Integer.parseInt(txtQuantity[index].getText()));
                        }
                        btnRowLocation[index].setEnabled(cmbStockroom[index].getSelectedItem() != null);
                        // Empty list means no location chosen yet; actionOkPressed rejects a
                        // returned row whose list is still empty.
                        stockRoomLocationsL[index]  = new ArrayList(2);
                        
                        mainPanel.addFilledComponent(txtRow[index], 2 + index, 10);
                        mainPanel.addFilledComponent(txtLocation[index], 2 + index, 11);
                        mainPanel.addFilledComponent(btnRowLocation[index], 2 + index, 12);
                        
                        // Changing the stockroom re-targets the location picker, enables it only
                        // when a stockroom is chosen, and drops the location chosen in the old one.
                        cmbStockroom[index].addActionListener(new ActionListener(){
                        	public void actionPerformed(ActionEvent e) {
                        		// setFields is also called with a null stockroom, and the picker
                        		// is disabled in that case.
                        		btnRowLocation[i].setEnabled(cmbStockroom[i].getSelectedItem() != null);
                        		btnRowLocation[i].setFields((StockRoom)cmbStockroom[i].getSelectedItem(), rowProduct, rowSize, null, false , qualityGradePriority1, Integer.parseInt(txtQuantity[i].getText()));
                        		// A location belongs to one stockroom, so the old choice is
                        		// dropped and the fields cleared.
                        		stockRoomLocationsL[i] = new ArrayList(2);
                        		displayRowLocationInfo(null, i);
                        	}
                        });                        
            		}else{
            			// These rows have no location controls; actionOkPressed and actionReturn
            			// test for these nulls.
            			txtRow[index] = null;
            			txtLocation[index] = null;
            			btnRowLocation[index] = null;
            			stockRoomLocationsL[index] = null;
            		}
            		}
            		// Set for any row with a product, even when it got no stockroom combo.
            		stockRoomFound = true;
            	}
            	index++;
            }
            
            // One reason applies to all returned emblems; it sits in the row after the last emblem
            // and starts empty and disabled.
            if (stockRoomFound){
                lblReturnStockReason = new JLabel(); 
                lblReturnStockReason.setText(res.getString("lblReturnStockReason_Text"));

                cmbReturnStockReason = ReasonCodeComboBox.createComboBoxForGarment();
                cmbReturnStockReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
                cmbReturnStockReason.setSelectedItem(null);
                cmbReturnStockReason.setEnabled(false);

            	mainPanel.addComponent(lblReturnStockReason, 2 + index, 1, 2, 1);
            	mainPanel.addFilledComponent(cmbReturnStockReason, 2 + index, 3, 3, 1, GridBagConstraints.HORIZONTAL);
            }



		}
    }

    /**
     * Keeps Return consistent with Detach: Return is editable only while Detach is ticked. If
     * Detach is unticked while Return was ticked, Return is cleared and actionReturn runs so the
     * stockroom and reason follow.
     */
    private void actionDetach(int index){
    	if (this.cbReturn[index] != null){
    		this.cbReturn[index].setEnabled(this.cbDetach[index].isSelected());
    		// Example: Detach unticked, Return still ticked, so Return is now disabled; it is
    		// unticked and the stockroom is cleared too.
    		if (this.cbReturn[index].isSelected() && !this.cbReturn[index].isEnabled()){
    			this.cbReturn[index].setSelected(false);
    			actionReturn(index);
    		}
    	}
    }
    
    /**
     * Mirrors the Return box onto the row's stockroom combo and picker, then recomputes the shared
     * reason combo from all rows.
     */
    private void actionReturn(int index){
    	if (this.cmbStockroom[index] != null){
    		this.cmbStockroom[index].setEnabled(this.cbReturn[index].isSelected());
    		// Unticking Return clears the chosen stockroom so no stale value is written on OK.
    		if (!this.cmbStockroom[index].isEnabled()){
    			this.cmbStockroom[index].setSelectedItem(null);
    		}

    		//preselect the default stockroom for the returned emblem
    		if (this.cmbStockroom[index].isEnabled()){

    			// When Return is ticked the server's default return stockroom for the product and
    			// size is preselected.
    			long productID = 0;
    			long sizeID = 0;

    			Product product = null; 
    			SizeDefinition sz = null;
    			if (ui != null){
    				UniqueItemEmblem embl = (UniqueItemEmblem)this.emblems.get(index);
    				productID = embl.getProduct().getID();
    				// An emblem without a size is looked up with size ID 0.
    				sizeID = embl.getSizeDefinition() != null ? embl.getSizeDefinition().getID() : 0;
    				product = embl.getProduct(); 
    				sz = embl.getSizeDefinition();
    			}else{
    				EmblemTemplateLine etl = (EmblemTemplateLine)this.emblems.get(index);
    				productID = etl.getProduct().getID();
    				sizeID = etl.getSizeDefinition() != null ? etl.getSizeDefinition().getID() : 0;
    				product = etl.getProduct(); 
    				sz = etl.getSizeDefinition();
    			}

    			try {
    				// On failure the error is handled and the combo keeps whatever selection it
    				// had.
    				StockRoom sr = ProxyAppServer.getInstance().getStockRoomMgr().getDefaultStockroomForReturnEmblem(productID, sizeID);
    				this.cmbStockroom[index].setSelectedItem(sr);
    			} catch (Exception e) {

    				ExceptionHandler.handle(e);
    			}
    			// Prefills the picker with the chosen stockroom, product, size, grade and the
    			// row's quantity.
    			if(this.cmbStockroom[index].getSelectedItem() != null && this.btnRowLocation !=null && this.btnRowLocation[index] != null){
    				this.btnRowLocation[index].setFields((StockRoom)this.cmbStockroom[index].getSelectedItem(), product, sz, null, false , this.qualityGradePriority1, Integer.parseInt(this.txtQuantity[index].getText()));
    			}
    		}
    		// The picker is usable only while a stockroom is selected.
    		if(this.btnRowLocation != null && this.btnRowLocation[index] != null){
    			this.btnRowLocation[index].setEnabled(this.cmbStockroom[index].getSelectedItem() != null);
    		}

    	}
    	// Runs for every row, also rows without a stockroom combo, because the reason combo
    	// depends on all Return boxes.
    	if (this.cmbReturnStockReason != null){
    		this.cmbReturnStockReason.setEnabled(this.isAnyReturnStockSelected());
    		if (!this.cmbReturnStockReason.isEnabled()){
    			this.cmbReturnStockReason.setSelectedItem(null);
    		}
    	}
    }

    /**
     * True when at least one row with a Return box has it ticked; rows without a box are skipped.
     */
    private boolean isAnyReturnStockSelected(){
    	for (int i = 0; i < this.cbReturn.length; i++){
    		if (this.cbReturn[i] != null && this.cbReturn[i].isSelected()){
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Validates the choices, writes them onto the emblem objects, hands them on according to the
     * action, and closes the dialog. Any failed check shows a message and keeps the dialog open
     * with bOk unchanged.
     */
    public void actionOkPressed() {    	

    	//checkings
    	if (this.cmbReturnStockReason != null && this.cmbReturnStockReason.isEnabled() && this.cmbReturnStockReason.getSelectedItem() == null){
    		// An enabled reason combo means some emblem is returned, and a return needs a reason.
    		JOptionPane.showMessageDialog(this, res.getString("msgReturn_Stock_Reason"));
    		return;
    	}
    	//check for return stockroom
    	for(int i = 0; i < this.emblems.size(); i++){
        	// Row numbers in the message are 1-based: the third emblem reads as 3.
        	if (this.cbReturn[i] != null && this.cbReturn[i].isSelected() && this.cmbStockroom[i] != null && this.cmbStockroom[i].getSelectedItem() == null){
        		JOptionPane.showMessageDialog(this, res.getString("msgStockroom_for_the") + " " + (i + 1) + " " + res.getString("should_be_filled_"));
        		return;
        	}
        	//check for the nonUniqueStockRowLocation
        	if (this.storeNonUnique &&
        		this.cbReturn[i] != null && this.cbReturn[i].isSelected() && this.cmbStockroom[i] != null &&
        		(this.cmbStockroom[i].getSelectedItem() == null || this.stockRoomLocationsL[i].size() == 0)){
        		// With per-location storage a returned row also needs a chosen row/location.
        		JOptionPane.showMessageDialog(this, res.getString("msgSelectStockRowLocation"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        		return;
        	}

    	}
    	
    	// Unique-item actions: the list holds UniqueItemEmblem objects, so ui must be non-null for
    	// these codes.
    	if(action == DetachEmblemDialog.ACTION_RETURN_STOCK_UNIQUE || action == DetachEmblemDialog.ACTION_RAG_UNIQUE || action == DetachEmblemDialog.ACTION_RAG_CREDIT_UNIQUE
    			|| action == DetachEmblemDialog.ACTION_RAG_UNIQUE_FROM_STOCK || action == DetachEmblemDialog.ACTION_ISSUE_WITHOUT_WO || action == DetachEmblemDialog.ACTION_ISSUE_WITH_WO || action == DetachEmblemDialog.ACTION_RETURN_CREDIT_UNIQUE){
    		Iterator it = emblems.iterator();
    		int index = 0;
    		while (it.hasNext()){
    			// Rows are matched to controls by position, the same order used when the grid was
    			// built.
    			UniqueItemEmblem uie = (UniqueItemEmblem)it.next();
    			uie.setDetach(this.cbDetach[index].isSelected());
    			if (this.cbReturn[index] != null){
    				uie.setReturnToStock(this.cbReturn[index].isSelected());
    			}else{
    				uie.setReturnToStock(false);
    			}
    			if (this.cmbStockroom[index] != null){
    				uie.setReturnStockroom((StockRoom)this.cmbStockroom[index].getSelectedItem());
    				// The location is stored only with per-location storage and when one was
    				// picked.
    				if (this.storeNonUnique && stockRoomLocationsL[index] != null && stockRoomLocationsL[index].size() > 0){
    					uie.setStockRoomLocation(
    							(StockRoomLocation) stockRoomLocationsL[index].get(0));
    				}
    			}else{
    				uie.setReturnStockroom(null);
    			}
    			// Every emblem gets the shared reason, even rows that are not returned.
    			if (this.cmbReturnStockReason != null){
    				uie.setReturnReason((ReasonCode)this.cmbReturnStockReason.getSelectedItem());
    			}

    			index++;
    		}
    		ui.setAllEmblems(emblems); //here we have emblems set the detach and returnToStock parameters as we wish

    		// The parent form must match the action: JRagItemsFromStock, JReturnCreditItems or
    		// JReturnToStock, since it is cast without a check.
    		if (action == DetachEmblemDialog.ACTION_RAG_UNIQUE_FROM_STOCK){
    			//continue creating the rag item
           		((JRagItemsFromStock)parentDataEntryForm).actionRagUniqueItem();
    		}else if(action == DetachEmblemDialog.ACTION_RETURN_CREDIT_UNIQUE || action == ACTION_RAG_CREDIT_UNIQUE){
    			((JReturnCreditItems) parentDataEntryForm).actionReturnToStockOrRag();
    		}else if(action == DetachEmblemDialog.ACTION_ISSUE_WITHOUT_WO || action == DetachEmblemDialog.ACTION_ISSUE_WITH_WO){
        		// For issue actions the detach is sent to the server directly. A failure is
        		// shown and the dialog stays open.
        		try {
            		// Issue actions save the choices through the server here instead of through
            		// the parent form.
            		ProxyAppServer.getInstance().getScanMgr().detachUniqueItemEmblems(ui, emblems); 
           		} catch (Exception ex) {
           			ExceptionHandler.handleWithDialog(ex, "Error");
           			return;
        		}   			
    		}else{
    			((JReturnToStock)parentDataEntryForm).actionReturnToStockOrRagReason();
    		}
    	}	
    	// Non-unique actions: template lines get the same fields and the whole list goes to the
    	// JReturnToStock parent.
    	if(action == DetachEmblemDialog.ACTION_RETURN_STOCK_NONUNIQUE || action == DetachEmblemDialog.ACTION_RAG_NONUNIQUE ){
    		Iterator it = emblems.iterator();
    		int index = 0;
    		while (it.hasNext()){
    			EmblemTemplateLine etl = (EmblemTemplateLine)it.next();
    			etl.setDetach(this.cbDetach[index].isSelected());
    			if (this.cbReturn[index] != null){
    				etl.setReturnToStock(this.cbReturn[index].isSelected());
    			}else{
    				etl.setReturnToStock(false);	
    			}
    			if (this.cmbStockroom[index] != null){
    				etl.setReturnStockroom((StockRoom)this.cmbStockroom[index].getSelectedItem());
    				// Unlike the unique branch, a picked location is stored without checking
    				// storeNonUnique.
    				if (this.stockRoomLocationsL[index] != null && this.stockRoomLocationsL[index].size() > 0){
    					etl.setStockRoomLocation(
    							(StockRoomLocation) this.stockRoomLocationsL[index].get(0));
    				}
    			}else{
    				etl.setReturnStockroom(null);
    			}
    			// Without a reason combo the reason is cleared explicitly.
    			if (this.cmbReturnStockReason != null){
    				etl.setReturnReason((ReasonCode)this.cmbReturnStockReason.getSelectedItem());
    			}else{
    				etl.setReturnReason(null);
    			}
    			
    			index++;
    		}
    		//here we have emblems set the detach and returnToStock parameters as we wish
    		((JReturnToStock)parentDataEntryForm).actionReturnToStockOrRagReasonNU(emblems);
    	}

    	// Reached for every action code, including codes that match neither branch, where nothing
    	// is written.
    	this.bOk = true;

    	// For a modal dialog this ends the blocking setVisible in the constructor.
    	dispose();
    }

    
    /**
     * Decides the issue-without-work-order default: an emblem matching any template line by
     * product, size, description and type is optional (false); any other emblem must be detached
     * (true). No template or a null emblem means detach.
     */
    protected boolean mustDetach(UniqueItemEmblem uie) {
    	if (this.emblemTemplates == null){
    		return true; //it is used for an emblem that should be detached an reused
    	}else{
    		if (uie == null){
    			return true;
    		}
			// Example: a template with one line for product P size M; an emblem of P size M
			// returns false, an emblem of P size L returns true.
			Iterator it = this.emblemTemplates.iterator();
			while (it.hasNext()) {
				EmblemTemplateLine etl = (EmblemTemplateLine) it.next();
				if (uie.belongsTo(
						etl.getProduct(), 
						etl.getSizeDefinition(), 
						etl.getDescription(), 
						etl.getEmblemType()
						)) {
					// The first match is enough.
					return false;
				}
			}
    		//uie does not belong to any of the emblemTemplateLines
    		return true;
    	}    	
   	}	
    
    /**
     * Same rule as mustDetach, matched against the reloaded work order line's emblems by product,
     * size and type only; description is passed as null.
     */
    protected boolean mustDetach2(UniqueItemEmblem uie) {
    	if (this.wolEmblems == null){
    		return true; //it is used for an emblem that should be detached an reused
    	}else{
    		if (uie == null){
    			return true;
    		}
			Iterator it = this.wolEmblems.iterator();
			while (it.hasNext()) {
				WorkOrderLineEmblem etl = (WorkOrderLineEmblem) it.next();
				// The type defaults to 1 when neither the emblem product nor the template line
				// gives one.
				int emblemType = 1;
				// The emblem product's type wins over the template line's type.
				if (etl.getProduct() != null && etl.getProduct().getEmblemProduct() != null){
					emblemType = etl.getProduct().getEmblemProduct().getEmblemType(); 
				}else if (etl.getEmblemTemplateLine() != null){
					emblemType = etl.getEmblemTemplateLine().getEmblemType();
				}			
				// A match means the emblem is wanted on the line being produced, so it is optional
				// to detach.
				if (uie.belongsTo(
						etl.getProduct(), 
						etl.getSizeDefinition(), 
						null, 
						emblemType
						)) {
					return false;
				}
			}
    		//uie does not belong to any of the emblems of the work order line that is produced
    		return true;
    	}    	
   	}	
    
    /**
     * Receives the location pickers' selection events and shows the first chosen location in that
     * row.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Example: "rowLocation3" passes this test and substring(11) drops the 11-character
        // prefix, giving row 3.
        if (evt != null && evt.getPropertyName().contains("rowLocation")){
        	//the emblem index follows the "rowLocation" prefix
        	int locationNr = Integer.parseInt(evt.getPropertyName().substring(11));
       		this.stockRoomLocationsL[locationNr] = this.btnRowLocation[locationNr].getSelectedLocations();
         	displayRowLocationInfo(this.stockRoomLocationsL[locationNr], locationNr);
        }
    }
  
    /**
     * Clears the row and location fields first, so a null or empty list leaves them blank; only
     * the first location is shown, matching the single-selection picker. The row must have
     * location fields.
     */
    protected void displayRowLocationInfo(ArrayList stockRoomLocations, int locationNr){
        this.txtRow[locationNr].setText("");
        this.txtLocation[locationNr].setText("");
        
    	if (stockRoomLocations != null && stockRoomLocations.size() > 0){
        	StockRoomLocation srl  = (StockRoomLocation) stockRoomLocations.get(0); 
    		this.txtRow[locationNr].setText(srl.getRowCode());
            this.txtLocation[locationNr].setText(srl.getLocationCode());
    	}

    }
    
    /**
     * Asks for confirmation; only Yes closes the dialog, with bOk false.
     */
    private void actionCancelPressed() {
        int option = JOptionPane.showConfirmDialog(this,
                res.getString("Assing_will_be_canceled") + " " + res.getString("msgContinue"),
                res.getString("Question"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        // 0 is JOptionPane.YES_OPTION; No or closing the question keeps the dialog open.
        if (option != 0){
            return;//"No" option chosen
        }
        this.bOk = false;

    	dispose();
    }

    /**
     * Result read by the caller after the modal dialog returns; true only after a successful OK.
     */
    private boolean bOk = false;

    public boolean isOkPressed() {
        return this.bOk;
    }

    private JABSCancelButton btnCancel;


	
}
