/*
 * Shared base for the check-in monitor panels: it shows the stockroom, location and product of a
 * DTOCheckinMonitor above a vertical split whose upper half holds the purchase order lines table.
 * Subclasses fill the lower half through getSouthSplitPane, may add a bottom strip through
 * getSouthPane, and override actionConfirm and actionCancel. jbInit calls initialize first, and
 * initialize builds every widget before the split pane asks for its halves. mapObjectToScreen
 * reads the stockroom and location from the parent CheckinMonitorDialog, stores the location ID
 * and refreshes the lines table. It also keeps the DTO for subclasses to reuse.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.dto.garment.DTOPurchaseOrderInformation;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSMultipleOptionsPanel;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * @defgroup Checkin
 * 
 *           Description: Superclass for <code>JCheckinMonitorPrepareWO</code> and
 *           <code>JCheckinMonitorCorrections</code>
 * 
 */
abstract class  JCheckinMonitorAbstract  extends JABSPresentationObjectGeneric<DTOCheckinMonitor> {
	/**
	 * Transient, so it is loaded lazily in initialize; subclasses load it too, because they read
	 * strings before calling super.initialize().
	 */
	protected transient ABSResourceBundle res;	
	private JLabel lblStockroom; 
	private JLabel lblArea; 
	private JLabel lblRow;
	private JLabel lblLocation; 
	private JABSRedisplayField txtStockroom; 
	private JABSRedisplayField txtArea; 
	private JABSRedisplayField txtRow; 
	private JABSRedisplayField txtLocation;	
	private JABSFaddingLabel titleLabel;
	private JLabel lblProduct; 
	private JLabel lblSize; 
	private JLabel lblGrade;
	private JABSRedisplayField txtProduct; 
	private JABSRedisplayField txtSize; 
	private JABSRedisplayField txtGrade;
	/**
	 * Protected so subclasses can reach the divider; its two halves come from getNorthSplitPane
	 * and getSouthSplitPane.
	 */
	protected JSplitPane splitPane;
	/**
	 * Last DTO given to mapObjectToScreen, or null after a null DTO; subclasses pass it on to
	 * their own tables.
	 */
	protected DTOCheckinMonitor dtoCheckinMonitor;
	/**
	 * Initial divider position in pixels, measured from the top of the vertical split, so the
	 * lines table starts about 150 pixels tall.
	 */
	private static final int INIT_SPLIT_SIZE = 150;

	/**
	 * Contains the map of purchase order lines. Fixed table implementation
	 */
	protected CheckinMonitorProductDetailsTable productDetailsTable;
	
	/**
	 * The important QUALIFIER for Stockroom Location which we are actually working. 
	 */
	protected long currentStockroomLocationID;
	

	/**
	 * Public class constructor
	 */
	public JCheckinMonitorAbstract() {
		super();
		setPreferredSize(new Dimension(800,600));
	}

	/**
	 * Implementation of <code>mapObjectToScreen</code>
	 */	
    @Override
    protected void mapObjectToScreen(DTOCheckinMonitor dto) {
        // Stored before the null check so a null DTO also clears the reference that subclasses
        // read.
        this.dtoCheckinMonitor = dto;
        if (dto == null) {
            return;
        }

        // Expects product, size and grade to be set on every non-null DTO; each field shows a code
        // together with its description.
        txtProduct.setText(dto.getProduct().getCode(), dto.getProduct().getDescription());
        txtSize.setText(dto.getSize().getCode(), dto.getSize().getDescription());
        txtGrade.setText(dto.getGrade().getCode(), dto.getGrade().getDescription());
        
        // Stockroom and location come only from a CheckinMonitorDialog parent; under any other
        // parent these fields and the location ID keep their previous values.
        if (getParentDataEntryForm() instanceof CheckinMonitorTable.CheckinMonitorDialog) {
        	StockRoom st = ((CheckinMonitorTable.CheckinMonitorDialog) getParentDataEntryForm()).getStockroom();
        	txtStockroom.setText(st.getCode(),st.getName());
        	StockRoomLocation stl = ((CheckinMonitorTable.CheckinMonitorDialog) getParentDataEntryForm()).getStockroomLocation();
        	if (stl != null) {
        		// Set before the refresh, so any selection listener that fires while the table
        		// reloads reads the new location ID.
        		currentStockroomLocationID = stl.getID();
	            productDetailsTable.actionRefresh();
	
	            txtArea.setText(stl.getAreaCode());
	            txtRow.setText(stl.getRowCode());
	            txtLocation.setText(stl.getLocationCode());
        	}
        }
    }	

	/**
	 * Implementation of <code>mapScreenToObject</code>
	 */	
	@Override
	protected void mapScreenToObject(DTOCheckinMonitor t) {
	}

	/**
	 * Initialization of this class so the widgets are get ready for displaying
	 */
    protected void initialize() {
    	// Subclass initialize methods may have loaded the bundle already; it is loaded only once.
    	if (res == null) {
    		res = ABSResourceBundle.getBundle("CheckinMonitor_Res");	
    	}

        // initializing the controls
        lblStockroom = new JLabel(); 
        lblStockroom.setText(res.getString("lblStockroom")); 
        lblStockroom.setName("lblStockroom");
		txtStockroom = new JABSRedisplayField();
		lblStockroom.setLabelFor(txtStockroom);
        
        lblArea = new JLabel(); 
        lblArea.setText(res.getString("lblArea")); 
        lblArea.setName("lblArea");
		txtArea = new JABSRedisplayField();
		txtArea.setPreferredSize(ABSGridBagPanel.DIMENSION_170);
		lblArea.setLabelFor(txtArea);
        lblRow = new JLabel(); 
        lblRow.setText(res.getString("lblRow")); 
        lblRow.setName("lblRow");
		txtRow = new JABSRedisplayField();
		txtRow.setPreferredSize(ABSGridBagPanel.DIMENSION_170);
		lblRow.setLabelFor(txtRow);
        lblLocation = new JLabel(); 
        lblLocation.setText(res.getString("lblLocation")); 
        lblLocation.setName("lblLocation");
		txtLocation = new JABSRedisplayField();
		txtLocation.setPreferredSize(ABSGridBagPanel.DIMENSION_170);
		lblLocation.setLabelFor(txtLocation);
		
		titleLabel = new JABSFaddingLabel();
		titleLabel.setText(res.getString("titleProductInformations"));
	    lblProduct = new JLabel(); 
	    lblProduct.setText(res.getString("lblProduct"));
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtProduct.setName("txtProduct");
		lblProduct.setLabelFor(txtProduct);
	    lblSize = new JLabel(); 
	    lblSize.setText(res.getString("lblSize"));
		txtSize = new JABSRedisplayField();
		txtSize.setPreferredSize(ABSGridBagPanel.DIMENSION_170);
        txtSize.setName("txtSize");
		lblSize.setLabelFor(txtSize);
	    lblGrade = new JLabel(); 
	    lblGrade.setText(res.getString("lblGrade"));
		txtGrade = new JABSRedisplayField();
		txtGrade.setPreferredSize(ABSGridBagPanel.DIMENSION_170);
        txtGrade.setName("txtGrade");
		lblGrade.setLabelFor(txtGrade);
		// Must be created before the split pane below, because getNorthSplitPane adds it to the
		// upper half.
		productDetailsTable = new CheckinMonitorProductDetailsTable(getParentFrame());

		productDetailsTable.setParentPresentationObject(this);
		// getSouthSplitPane is overridden, so subclasses must create the widgets it uses before
		// they call super.initialize().
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,getNorthSplitPane(), getSouthSplitPane());
		splitPane.setOneTouchExpandable(false);
		splitPane.setContinuousLayout(true);
		splitPane.setDividerLocation(INIT_SPLIT_SIZE);		
    }

	/**
	 * Upper half of the split: the purchase order lines table fills the whole panel.
	 */
	protected JPanel getNorthSplitPane(){
		JPanel pane = new JPanel(new BorderLayout());
		pane.add(productDetailsTable, BorderLayout.CENTER);
		return pane;
	}

	/**
	 * Default lower half is an empty panel; subclasses replace it with their own table.
	 */
	protected JPanel getSouthSplitPane(){
		return new JPanel();
	}

	/**
	 * Returning null means jbInit adds no bottom strip.
	 */
	protected JPanel getSouthPane(){
		return null;
	}

	/**
	 * Initialization of this class so the widgets are painted
	 */
	@Override
	protected void jbInit() {
		
		// Builds every widget first; the grid below and the split pane both need them to exist.
		initialize();
	
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// index moves to the next line after the last component of each line, which gives five
		// lines: stockroom, then area, row and location, then the title, then product, then size
		// and grade.
		int index = 1;
	
		gridBagPanel.addComponent(lblStockroom, index, 1, 1, 1);
    	gridBagPanel.addFilledComponent(txtStockroom, index++, 2, 3, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblArea, index, 1, 1, 1);
    	gridBagPanel.addFilledComponent(txtArea, index, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblRow, index, 3, 1, 1);
    	gridBagPanel.addFilledComponent(txtRow, index, 4, 1, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblLocation, index, 5, 1, 1);
    	gridBagPanel.addFilledComponent(txtLocation, index++, 6, 2, 1, GridBagConstraints.HORIZONTAL);
    	gridBagPanel.addFilledComponent(titleLabel, index++, 1, 7, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblProduct, index, 1, 1, 1);
    	gridBagPanel.addFilledComponent(txtProduct, index++, 2, 6, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblSize, index, 1, 1, 1);
    	gridBagPanel.addComponent(txtSize, index, 2, 1, 1);
		gridBagPanel.addComponent(lblGrade, index, 3, 1, 1);
    	gridBagPanel.addComponent(txtGrade, index++, 4, 3, 1);
    	
    	setLayout(new BorderLayout());
    	add(gridBagPanel, BorderLayout.NORTH);
    	add(splitPane, BorderLayout.CENTER);
    	
    	// The optional panel is wrapped in a left-aligned FlowLayout, so it keeps its preferred
    	// size and does not stretch across the whole width.
    	JPanel southPanel = getSouthPane();
    	if (southPanel != null){
	    	JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    	p.add(southPanel);
	    	add(p, BorderLayout.SOUTH);
    	}
	}

	/**
	 * Turns the selected view row into a model row so the right DTO is found even when the table
	 * is sorted, and returns -1 when no DTO is found at that row; callers treat any value of 0 or
	 * less as having no line.
	 */
	public long getSelectedPurchaseOrderLineID(){
		int row = productDetailsTable.getTable().convertViewRowToModelRow(productDetailsTable.getTable().getSelectedRow());
		DTOPurchaseOrderInformation dto = (DTOPurchaseOrderInformation) productDetailsTable.getTableModel().getObjectAt(row);
		return dto != null ? dto.getID() : -1;
	}

	/**
	 * Default does nothing; subclasses close the dialog or ask first.
	 */
	public void actionCancel() {
		
	}

	/**
	 * Default accepts without doing any processing; subclasses validate and call the server.
	 */
	public boolean actionConfirm(){
		return true;
	}	
    /**
     * Shows three buttons in list order, confirm, cancel and return, and returns the value of
     * showOptionsDialog; subclasses read 0 as the first button and 1 as the second.
     */
    protected int showMessageDialog(String message, String labelForConfirmButton, String labelForCancelButton, String labelForReturnButton){
        JButton btn = new JButton(labelForConfirmButton, ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));	
        JButton btn1 = new JButton(labelForCancelButton, ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));	
        JButton btn2 = new JButton(labelForReturnButton, ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/No.gif"));	

        ArrayList<JButton> list = new ArrayList<JButton>(3);
        list.add(btn);
        list.add(btn1);
        list.add(btn2);

        JABSMultipleOptionsPanel m = new JABSMultipleOptionsPanel(getParentFrame(), this
						, res.getString("titleWarning")
						, message
						, null, list);
        return m.showOptionsDialog();    
    }
}
