/*
 * Edits one sort batch definition for the day selected in SortBatchDefinitionTable: the day shown
 * and stored comes from that table's static getSortDay(), not from the edited object. initialize()
 * reads two plant module settings first, and jbInit() and the mapping methods branch on the
 * resulting flags. The color row exists and is mapped only with sorting support, and the share and
 * bypass boxes are laid out only for the DVT sorting system. load, create, store and remove use
 * the delivery manager's generic calls, and validateObject rejects a batch number already present
 * in the parent dialog's rows.
 */
package obvatia.forms.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.SortBatchDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.ChangeColorAdapter;
import obvatia.swing.button.JABSColorChooserButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * JSortBatchDefinition
 *
 */
public class JSortBatchDefinition extends JABSPresentationObject 
{

    /** res */    
    protected ABSResourceBundle res;

    //SortBatchDefinition
    /** lblDay */
    protected JLabel lblDay;
    /** txtDay */
    protected JABSRedisplayField txtDay;

    /** lblBatchNumber */
    protected JLabel lblBatchNumber;
    /** txtBatchNumber */
    protected JABSNumberTextField txtBatchNumber;
    
    /** lblDescription */
    protected JLabel lblDescription;
    /** txtDescription */
    protected JABSDescriptionField txtDescription;
    
    /** cbShare */
    protected JABSCheckBox cbShare;

    /** cbbyPass */
    protected JABSCheckBox cbbyPass;
    
    /** tab */
    protected JPanel tab;
    
    /** contentsTable */
    protected SortBatchDefinitionContentsTable contentsTable;
    
	/** useDVT */
	boolean useDVT;
	
	/**
	 * Set once in initialize(). When false, the color label, field and button are never created,
	 * so every use of them is guarded by this flag.
	 */
	private boolean useSortingSupport; 
	private JLabel lblColor;
	private JABSStringTextField txtColor;

	/**
	 * Holds the edited color; txtColor only mirrors it as a background swatch.
	 */
	private JABSColorChooserButton btnColorChooser;
    
    /**
     * Constructor.    	
     */
    public JSortBatchDefinition() 
    {
        super();
        // Starts with an empty SortBatchDefinition as the current object.
        setCurrentObject(new SortBatchDefinition());
    }
    
    /**
     * mapObjectToScreen   
     * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
     */
    protected void mapObjectToScreen(PersistentObject po) 
    {
        SortBatchDefinition sortBatch = (SortBatchDefinition) po;
        
        // A null object, as returned by load(-1), leaves every field as it was.
        if(po == null)
            return;
        
        // The day comes from the batch table's shared selection, and with no selected day the
        // field is blanked.
        Day day = SortBatchDefinitionTable.getSortDay();
        if(day != null) 
        {
	        DescriptionObject des = day.getDescription(ABSSettings.getCurrentLanguage());
	        if(des != null)
	        {
				txtDay.setText(des.getDescription());
	        }
	        else 
	        {
	            // Fallback when the day has no description in the current language. getWeekdays()
	            // is indexed by Calendar day constants (1 = Sunday through 7 = Saturday, element 0
	            // empty), so the converted day number must fall in 1..7.
	            String [] weekDays = new DateFormatSymbols().getWeekdays();
	            txtDay.setText(weekDays[ABSUtil.fromABSToJavaDayOfWeek(day.getDayNumber())]);
	        }
        }
        else 
        {
            txtDay.setText("");
        }
        // The day is display-only and is never read back in mapScreenToObject.
        txtDay.setEnabled(false);
        
    	// cbbyPass is loaded from the object so mapScreenToObject writes back the stored state.
    	txtBatchNumber.setValue(sortBatch.getBatchNumber());
    	txtDescription.setText(sortBatch.getDescription());
    	cbShare.setSelected(sortBatch.isSharedBufferRail());
    	cbbyPass.setSelected(sortBatch.isByPasssorting());
    	
    	// Clearing first means a form in any mode other than 2 shows an empty contents table. A
    	// populate failure goes to ExceptionHandler instead of aborting the mapping.
    	contentsTable.clearTable();
        if (getMode() == 2) {
            try 
            {
                contentsTable.populate(sortBatch.getID());
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        
        if (useSortingSupport) {
        	// A null or empty stored color falls back to the panel background. txtColor is
        	// read-only, so the color changes only through the chooser.
        	if(sortBatch.getColor() != null && !sortBatch.getColor().equals("")){
        		btnColorChooser.setHexadecimalColor(sortBatch.getColor());
        	}else{
        		btnColorChooser.setColor(getBackground());
        	}	
        	txtColor.setBackground(btnColorChooser.getColor());
        	txtColor.setEditable(false);
        	// At access level 1 the chooser button is disabled, so the color cannot be changed.
        	if (getAccessLevel() == 1){
        		btnColorChooser.setEnabled(false);
        	}
        }
    }
    
    /**
     * mapScreenToObject   
     * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
     */
    protected void mapScreenToObject(PersistentObject po) 
    {
        if(po == null)
            return;
        
        SortBatchDefinition sortBatch = (SortBatchDefinition) po;
        // The number field's value is narrowed to int before storing.
        sortBatch.setBatchNumber((int)txtBatchNumber.getValue());
        sortBatch.setDescription(txtDescription.getText());
        sortBatch.setSharedBufferRail(cbShare.isSelected());
        // Both check boxes are written back whatever useDVT is, including cbShare when it is not
        // on the layout.
        sortBatch.setByPasssorting(cbbyPass.isSelected());
        
        if (useSortingSupport) {
        	// Without sorting support the object's color is left as loaded.
        	sortBatch.setColor(btnColorChooser.getHexadecimalColor());
        }
    }
    
    /**
     * load
     *   
     * @see obvatia.swing.JABSPresentationObject#load(long id)
     */
    public PersistentObject load(long id) throws Exception 
    {
    	
    	// An ID of -1 returns null without a server call, and mapObjectToScreen then skips the
    	// update.
    	if (id == -1) {
    		return null;
    	}
        PersistentObject po = ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(id, SortBatchDefinition.class);
        
        return po;
    }

    /*
     *  (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#store()
     */
    public void store() throws Exception {

        SortBatchDefinition sortbatch = (SortBatchDefinition)getCurrentObject();

        ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(sortbatch);
        
    }

    /*
     *  (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#create()
     */
    public void create() throws Exception {
    
    	SortBatchDefinition po = (SortBatchDefinition)getCurrentObject();
    	// Day and plant are not on screen, so they are stamped here from the table's selected day
    	// and the current business unit before the insert. The returned ID is then set so later
    	// store and remove calls address the new row.
    	po.setDay(SortBatchDefinitionTable.getSortDay());
    	po.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
    	po.setID(ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(po));
    	
    }
 
    /*
     * (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#remove()
     */
    public void remove() throws Exception {
        ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(getCurrentObject().getID() ,SortBatchDefinition.class);
    }

    /**
     * initialize layout components
     */
    protected void initialize() 
    {
        // Defaults to false so a failed module lookup leaves sorting support off. It must be set
        // before the color widgets below are built.
        useSortingSupport = false;
        try {
			useSortingSupport = ProxyAppServer.getInstance()
					.hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SORTINGSUPPORT");
		} catch (Exception e) {
            ExceptionHandler.handle(e);
		}

    	res = ABSResourceBundle.getBundle("SortBatchDefinition_Res");

        lblDay = new JLabel();
        lblDay.setText(res.getString("lblDay"));
        txtDay = new JABSRedisplayField();
        txtDay.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblDay.setLabelFor(txtDay);
        
        lblBatchNumber = new JLabel();
        lblBatchNumber.setText(res.getString("colBatchNumber"));
        txtBatchNumber = new JABSNumberTextField();
        txtBatchNumber.setNoOfChars(6);
        txtBatchNumber.setNotNull(true);
        txtBatchNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblBatchNumber.setLabelFor(txtBatchNumber);
        
        lblDescription = new JLabel();
        lblDescription.setText(res.getString("colDescription"));
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(30);
        txtDescription.setNotNull(true);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);
 
        cbShare = new JABSCheckBox();
        cbShare.setText(res.getString("cbShare"));
        
        cbbyPass = new JABSCheckBox();
        cbbyPass.setText(res.getString("colBypassSort"));
        
        // The color widgets are created only with sorting support and otherwise stay null.
        if(useSortingSupport)
        {
        	lblColor = new JLabel();
        	lblColor.setText(res.getString("lblColor_Text"));
        	txtColor = new JABSStringTextField();
        	txtColor.setNoOfChars(6);
        	txtColor.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        	txtColor.setText("");
        	lblColor.setLabelFor(txtColor);
        	btnColorChooser = new JABSColorChooserButton(false, this);
        	btnColorChooser.setPreferredSize(ABSGridBagPanel.DIMENSION_30);
        	
        	// Picking a color marks the form changed and refreshes the swatch. The hex value is
        	// read from the button only in mapScreenToObject.
        	btnColorChooser.addChangeColorListener(new ChangeColorAdapter()
        	{
				public void colorChanged() 
				{
					setSomethingChanged(true);
					txtColor.setBackground(btnColorChooser.getColor());
				}    	    		
        	});
        }
        
        contentsTable = new SortBatchDefinitionContentsTable(this);
        
		//		DVT System flags
		useDVT = false;
        try {
            // If the lookup fails, including a null module value whose equals call throws, the
            // exception is reported and useDVT stays false.
            useDVT = ProxyAppServer.getInstance().getModuleValue(
                            ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                            "SORTINGSYSTEM").equals("DVT");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * jbInit
     */
    protected void jbInit() 
    {
        // initialize() must run first, because the flags and components it sets decide which rows
        // are added.
        initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        gridBagPanel.addComponent(lblDay, 1, 1);
        gridBagPanel.addComponent(txtDay, 1, 2);
        
        gridBagPanel.addComponent(lblBatchNumber, 2, 1);
        gridBagPanel.addComponent(txtBatchNumber, 2, 2, 2, 1);
        
        gridBagPanel.addComponent(lblDescription, 3, 1);
        gridBagPanel.addComponent(txtDescription, 3, 2, 2, 1);

		// Rows after the description are numbered as they are added. With DVT the check boxes take
		// rows 4 and 5 and the color row lands on 6; without DVT the color row uses row 4.
		int line = 4;
        if(useDVT)
        {
        	gridBagPanel.addComponent(cbShare, line++, 2);
	        
        	gridBagPanel.addComponent(cbbyPass, line++, 2);
        }
        
        
        if(useSortingSupport)
        {
        	gridBagPanel.addComponent(lblColor, line, 1);
        	gridBagPanel.addFilledComponent(txtColor, line, 2, 1,1,2);
        	gridBagPanel.addComponent(btnColorChooser, line, 3,1,1);
        }
        
        contentsTable.setPreferredSize(new Dimension(300, 200));
        
        //assembly
        setLayout(new BorderLayout());
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(gridBagPanel, BorderLayout.WEST);
        add(panel, BorderLayout.NORTH);
        add(contentsTable, BorderLayout.CENTER);
    }

    /**
     * isUniqueBatchNumber   
     *   	
     */
    private boolean isUniqueBatchNumber(long batchnumber)
    {
    	// Casts the parent form to JDataEntryDialog and treats its table model rows as
    	// SortBatchDefinition objects.
    	JDataEntryDialog parent = (JDataEntryDialog)getParentDataEntryForm();
    	ArrayList data = parent.getTableModel().getDataArray();
    	    	
    	// A linear scan. An empty list yields true, and the first row with the same number yields
    	// false. Example: with rows numbered 10 and 20, checking 20 returns false and checking 30
    	// returns true.
    	for(Iterator it = data.iterator(); it.hasNext();)
    	{
    		SortBatchDefinition sb = (SortBatchDefinition)it.next();
    		
    		if (sb.getBatchNumber() == batchnumber)
    		{
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    /**
     * validateObject   
     * @see obvatia.swing.JABSPresentationObject#validateObject()
     */
    protected boolean validateObject() 
    {
    	boolean ret = super.validateObject();
    	
    	SortBatchDefinition po = (SortBatchDefinition)getCurrentObject();
    	// The uniqueness check runs only when base validation passed and the mode is 1 or 4. A
    	// clash shows a message and vetoes the save.
    	if(ret && (getMode() == 1 || getMode() == 4) && !isUniqueBatchNumber(po.getBatchNumber()))
    	{
    		JOptionPane.showMessageDialog(this, res.getString("msguniquebatch"));
    		return false;
    	}
        
        return ret;
    }
}
