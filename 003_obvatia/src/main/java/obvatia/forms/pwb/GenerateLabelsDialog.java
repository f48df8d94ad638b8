/*
 * Shows a dialog that hosts a GenerateLabelsPresentation for creating labels, linking a scanner ID
 * field to serial COM ports and a customer picker to the client picker. Construction runs jbInit,
 * which builds the presentation and opens the ports before the panel is added and the listeners
 * are attached. The dialog is then packed, centred and shown. Ports are closed when the window
 * closes and in dispose, which also reloads the grid of an ItemsPerClientPresentation parent when
 * labels were generated.
 */
package obvatia.forms.pwb;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.pwb.Client;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.scan.ABSScanSettings;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSCancelButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class GenerateLabelsDialog extends ABSSimpleDialog
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("GenerateLabels_Res");
	public GenerateLabelsPresentation panelPresentation;
	private Client client;
	private JABSTablePanel tablePanel=null;
	private JPanel parentPanel;
	private ArrayList configurations;
	
	public Client getClient(){
		return client;
	}
    
    public void dispose()
    {
        panelPresentation.idCodeField.closeComPorts();
        // Ports are closed before the grid reload and super.dispose. The reload runs only when the
        // presentation reports generated labels and the parent is an ItemsPerClientPresentation,
        // so a null or other parent panel is left untouched.
        if(wereLabelsGenerated() && parentPanel!=null && parentPanel instanceof ItemsPerClientPresentation)
            ((ItemsPerClientPresentation)parentPanel).reloadGrid();
        super.dispose();
    }
    
    /**
     * The client is kept here for getClient and also passed to the presentation, so
     * panelPresentation must exist, which means jbInit has already run.
     */
    public void setClient (Client b_client){
		this.client = b_client;
		panelPresentation.setClient(b_client);
	}
	private UniqueIdConfiguration genConfig = new UniqueIdConfiguration();
    /**
     * A new presentation is built on each call, and its unique-ID configurations are read once and
     * shared by the generation configuration lookup and the ID code field.
     */
    private void prepareConfiguration(){      
        panelPresentation = new GenerateLabelsPresentation();
        panelPresentation.setTablePanel(tablePanel);
        configurations=panelPresentation.getUniqueIdConfigurations();
        genConfig=panelPresentation.getGenerationConfiguration(configurations);
        panelPresentation.idCodeField.setUniqueIdConfigurations(configurations);
        // A failure to open the ports is shown to the user but not rethrown, so the dialog still
        // opens and the field is still made editable.
        try
        {
           panelPresentation.idCodeField.openComPorts();
        }
        catch(Exception ex)
        {
            obvatia.util.ExceptionHandler.handleWithDialog(ex, res.getString("msgComports_cannot_be"));
        }
        panelPresentation.idCodeField.setEditable(true);
        // Close the COM ports when the window is closing
        addWindowListener(new WindowAdapter() {
           public void windowClosing(WindowEvent e) {
                // Close errors are reported the same way as open errors and are not rethrown.
                try
                {
                    panelPresentation.idCodeField.closeComPorts();
                }
                catch(Exception ex)
                {
                    obvatia.util.ExceptionHandler.handleWithDialog(ex, res.getString("msgComports_cannot_be"));
                }
           }
        });
    }

    public GenerateLabelsDialog() throws Exception
    {
        // The main frame is the owner and there is no parent panel, so dispose skips the grid
        // reload.
        this(MainFrame.getInstance(), null);
    }
    
    public GenerateLabelsDialog(Frame f, JPanel parentPanel) throws Exception
    {
        super(f);
		try
        {
            // Exceptions from jbInit are only printed, so the dialog is still packed and shown.
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        pack();
        centerDialog();
        setVisible(true);
        this.parentPanel=parentPanel;
    }


    public GenerateLabelsDialog(Frame f, Client b_client, JABSTablePanel tablePanel) throws Exception
    {
        super(f);
        // The table panel must be set before jbInit, because prepareConfiguration hands it to the
        // new presentation.
        this.tablePanel=tablePanel;
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        pack();
        centerDialog();
        setVisible(true);
        // The client is applied only after the dialog has been packed and shown.
        setClient(b_client);
        panelPresentation.idCodeField.closeComPorts();
    }    

    public void jbInit() throws Exception
    {
        super.jbInit();
        setTitle(res.getString("title_GenerateLabelsForm")); 
        // prepareConfiguration must run first because it creates panelPresentation, which the add
        // call, addListeners and fillDefaults all use.
        prepareConfiguration();
        getContentPane().add(panelPresentation, BorderLayout.CENTER);
		addListeners();
        panelPresentation.fillDefaults();
    }
	
	private static Dimension LONG_4_FIELD = new Dimension(359, 19);
    private JABSCancelButton exitButton;
    private boolean scanIDActive;
    private boolean generateActive;

	private static Border errorBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(ABSScanSettings.COLOR_ERROR, 5), UIManager.getBorder("TextField.border"));
	private static Border okBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(ABSScanSettings.COLOR_OK, 5), UIManager.getBorder("TextField.border"));
    private Status inCirculationStatus;

    private Status unassignedStatus;
	private Stay inScanStay;

	private void addListeners()
	{
		this.panelPresentation.srfCustomer.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
                    // A focus-lost event is ignored, so merely leaving the customer field does not
                    // clear or refilter the client field.
                    String ac = panelPresentation.srfCustomer.getActionCommand();
                    if("focusLost".equals(ac))
                    {
                        return;
                    }
					obvatia.bl.customer.Customer customer = 
						(obvatia.bl.customer.Customer)panelPresentation.srfCustomer.getSelectedCustomer();
					// With no customer, the client field is cleared and disabled and the
					// when-group is reset to value 1.
					if (null == customer)
					{
						panelPresentation.srfClient.setPersistentObject(null);
						panelPresentation.srfClient.setEnabled(false);
                        panelPresentation.btnGroupWhen.setSelectedValue(1);
					}
					else
					{
						panelPresentation.srfClient.setEnabled(true);
						// The client picker is narrowed to the chosen customer, with an extra
						// condition on dateInactive against the current date.
						panelPresentation.srfClient.setCustomerToFilterFor(customer);
						SelectionCriteria sc = new SelectionCriteria();
						sc.addCondition("dateInactive", 3, new java.sql.Date(System.currentTimeMillis()), 9);
						panelPresentation.srfClient.setAdditionalSelectionCriteria(sc);
						// The product combo is enabled only when the when-group value is 2, and
						// its selection is cleared either way.
						panelPresentation.cmbProduct.setEnabled(2 == panelPresentation.btnGroupWhen.getSelectedValue());
						panelPresentation.cmbProduct.setSelectedItem(null);
					}
				}
			});
	}
    
    
	/**
	 * Always returns true, so confirming never fails here.
	 */
	public boolean actionOk()
	{
        return true;
	}	
    
    /**
     * Delegates to the presentation; dispose uses the result to decide whether to reload the
     * parent grid.
     */
    boolean wereLabelsGenerated()
    {
        return  panelPresentation.wereLabelsGenerated();
    }
}
