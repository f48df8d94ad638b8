/*
 * Shows and edits a FinishingCode record: code, description, sort code, active flag and a grid of
 * descriptions in other languages, created, loaded and updated through the garment manager of
 * ProxyAppServer. jbInit calls initialize first, and initialize asks the server whether the plant
 * of the current business unit has the MATSORTINTERFACEPOSITEK module. That one flag decides
 * whether the mat finishing code checkbox is built and laid out, whether the mapping methods read
 * and write it, and whether validateObject asks for confirmation. mapObjectToScreen also records
 * the loaded mat flag, which mapScreenToObject and validateObject later rely on.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.FinishingCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JFinishingCode extends JABSPresentationObject
{

    //~ Instance Fields ========================================================
    ABSResourceBundle res;
    protected JPanel panelMain;
    protected JLabel lblCode;
    protected JABSStringTextField txtCode;
    protected JLabel lblDescription;
    protected JABSDescriptionField txtDescription;
    protected JLabel lblSortcode;
    protected JABSStringTextField txtSortAddress;
    protected JABSCheckBox cbActive;
    protected JABSCheckBox cbMatFinishingCode;
    protected JABSDescriptionsGrid descriptionsGrid;
    /**
     * True when the plant has the MATSORTINTERFACEPOSITEK module; it is set once in initialize,
     * and when it is false cbMatFinishingCode stays null, so every access to that checkbox is
     * guarded by this flag.
     */
    private boolean hasMatSortInterfacePositek;
    /**
     * Mat finishing code value recorded in mapObjectToScreen; it is written back unchanged when
     * the checkbox is absent and is the baseline validateObject compares the checkbox against.
     */
    private boolean isMatFinishingCode;

    //~ Constructors ===========================================================
    /**
     * Creates a new JFinishingCode object.
     */
    public JFinishingCode()
    {
        setCurrentObject(new FinishingCode());
    }

    //~ Methods ================================================================
    @Override
    public void create() throws Exception
    {
        PersistentObject po = getCurrentObject();
        // genericCreate returns the ID assigned to the new record, and setting it on the current
        // object lets later store calls update that same record.
        po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
    }

    @Override
    public PersistentObject load(long id) throws Exception
    {
        PersistentObject po = ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, FinishingCode.class);
        return po;
    }

    @Override
    public void remove() throws Exception
    {
    }

    @Override
    public void store() throws Exception
    {
        ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
    }

    @Override
    protected void mapScreenToObject(PersistentObject po)
    {
        FinishingCode fin = (FinishingCode) po;
        fin.setCode(txtCode.getText());
        fin.setActive(cbActive.isSelected());
        if (hasMatSortInterfacePositek)
	{
		fin.setMatFinishingCode(cbMatFinishingCode.isSelected());
	}
	else 
	{
		// Without the module the user has no control for this flag, so the value recorded at load
		// time is written back rather than being reset.
		fin.setMatFinishingCode(isMatFinishingCode);
	}	
        fin.setSortCode(txtSortAddress.getText());
        fin.setAllDescriptions(descriptionsGrid.getAllDescriptions());
        // Runs after setAllDescriptions, so the current-language description edited in
        // txtDescription is added to the descriptions just taken from the grid.
        fin.addDescription(txtDescription.getDescriptionObject());
    }

    @Override
    protected void mapObjectToScreen(PersistentObject po)
    {
        FinishingCode fin = (FinishingCode) po;
        txtCode.setText(fin.getCode());
        cbActive.setSelected(fin.isActive());
        if (hasMatSortInterfacePositek)
	{	
		cbMatFinishingCode.setSelected(fin.isMatFinishingCode());
		isMatFinishingCode=fin.isMatFinishingCode();
	}
	else
	{
		// Outside modes 1 and 4 the stored flag is kept; in those two modes it starts as false.
		if (getMode()!=1&&getMode()!=4)
			isMatFinishingCode=fin.isMatFinishingCode();
		else isMatFinishingCode=false; //default  
	}
        txtSortAddress.setText(fin.getSortCode());
        txtDescription.setDescriptionObject(fin.getDescription(ABSSettings.getCurrentLanguage()));

        // The grid receives the list getForeignDescriptions returns for the current language,
        // while txtDescription holds that language's own description.
        ArrayList foreignDesc = (ArrayList) fin.getForeignDescriptions(ABSSettings.getCurrentLanguage());
        descriptionsGrid.setAllDescriptions(foreignDesc);
    }

    protected void initialize()
    {
        try
 	{
		// The module check is made for the code of the plant of the current business unit.
		hasMatSortInterfacePositek =
    			ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MATSORTINTERFACEPOSITEK");
	} 
	catch (Exception ex)
	{
	    	// Any failure of the lookup, including a missing business unit or plant, is only
	    	// logged and treated as the module being absent, so the form still opens without the
	    	// checkbox.
	    	ExceptionHandler.handleWithLogOnly(ex, "");
		hasMatSortInterfacePositek=false;
	}
        res = ABSResourceBundle.getBundle("FinishingCode_Res");
        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode_Text"));
        txtCode = new JABSStringTextField();
        // The code is mandatory, forced to upper case and limited to 6 characters; the sort code
        // below has the same length limit but may be left empty.
        txtCode.setNotNull(true);
        txtCode.setUppercase(true);
        txtCode.setNoOfChars(6);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblCode.setLabelFor(txtCode);
        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text"));
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(30);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);
        lblSortcode = new JLabel();
        lblSortcode.setText(res.getString("lblSortcode_Text"));
        txtSortAddress = new JABSStringTextField();
        txtSortAddress.setNotNull(false);
        txtSortAddress.setNoOfChars(6);
        txtSortAddress.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblSortcode.setLabelFor(txtSortAddress);
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("lblActive"));
        // The checkbox object exists only with the module, which is why later code checks the flag
        // before touching it.
        if (hasMatSortInterfacePositek)
	{		
        	cbMatFinishingCode = new JABSCheckBox();
        	cbMatFinishingCode.setText(res.getString("lblMatFinishingCode"));
	}
        descriptionsGrid = new JABSDescriptionsGrid();
        // Foreign descriptions are capped at 30 characters, the same limit as txtDescription.
        descriptionsGrid.setDescriptionLength(30);
    }

    @Override
    protected void jbInit()
    {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        gridBagPanel.addComponent(lblCode, 1, 1);
        gridBagPanel.addComponent(txtCode, 1, 2);

        gridBagPanel.addComponent(lblDescription, 2, 1);
        gridBagPanel.addComponent(txtDescription, 2, 2);

        gridBagPanel.addComponent(lblSortcode, 3, 1);
        gridBagPanel.addComponent(txtSortAddress, 3, 2);

        gridBagPanel.addComponent(cbActive, 4, 2);

        if (hasMatSortInterfacePositek)
	{ 	
		gridBagPanel.addComponent(cbMatFinishingCode, 5, 2);
	}
        JTabbedPane tabPanel = new JTabbedPane();

        // The foreign description tab is added only when more than one language is configured;
        // with one language the tab pane stays empty, though the grid is still filled and read by
        // the mapping methods.
        if (ABSSettings.getAllConfiguredLanguages().size() > 1)
        {
            tabPanel.addTab(res.getString("titleForeignDescriptions"), descriptionsGrid);
        }

        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(gridBagPanel, BorderLayout.WEST);

        setLayout(new BorderLayout());
        add(northPanel, BorderLayout.NORTH);
        add(tabPanel, BorderLayout.CENTER);

    }

    /**
     * Asks for confirmation when the mat finishing code flag is being cleared on an existing code.
     */
    @Override
    protected boolean validateObject()
    {
	boolean bOk=super.validateObject();
	// The check runs only in mode 2 and only when the checkbox exists.
	if (getMode() == 2&&hasMatSortInterfacePositek) 
	{
      		// Example: a code loaded with the flag set whose box is then unticked asks for
      		// confirmation, while ticking a box that was clear asks nothing.
      		if (!cbMatFinishingCode.isSelected()&&isMatFinishingCode)
		{		
	    		int op = JOptionPane.showConfirmDialog(this, res.getString("msgMatFinishingCode"),
	        		res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
	    		// Only an explicit No blocks saving; Yes, or closing the dialog, which returns
	    		// CLOSED_OPTION, falls through to the result of super.validateObject.
	    		if (op == JOptionPane.NO_OPTION)
	    		{
		    	    	return false;
	    		}
		}		
	}
	return bOk;
    }	
}
