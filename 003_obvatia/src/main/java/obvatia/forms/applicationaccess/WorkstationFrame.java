package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The class WorkstationFrame extends {@link JDialog dialog}
 *
 */
public class WorkstationFrame extends JDialog
{
	/** ABSResourceBundle instance for access to localized strings */
	ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");

	//Panel that contains the presentation panel
	protected JPanel centerPanel2 = new JPanel();
	
	//Add New Workstation found as title
	private JABSFaddingLabel titleLabel = new JABSFaddingLabel();
	/**
	 * Field initializers run in order, so res is already loaded when this title is read.
	 */
	private String titleForm = res.getString("titleAdd_New_Workstation");
	
	JPanel panelPresentation = new JPanel();
	
	//Code textfield  
    protected JLabel lblCode;
	protected JABSStringTextField txtCode;

	//Description textfield
	protected JLabel lblDescription;
	protected JABSDescriptionField txtDescription;

	JPanel southPanel = new JPanel();
	private JButton jButtonOK = new JButton(res.getString("btnOK"));
	private JButton jButtonCancel = new JButton(res.getString("btnCancel"));

	//Workstation instance which stores the details entered in the dialog
	public Workstation ws = new Workstation(0);
	
	//BusinessUnit instance which store the current BU from login screen
	private BusinessUnit businessUnitFromloginScreen;
	
	/**
	 * Constructor
	 */
	public WorkstationFrame(Frame parent)
	{
		super( parent, "", true);
        // This title is replaced soon after, because jbInit sets the title to titleForm.
        setTitle(res.getString("msgNew_workstation_found"));
        // Defaults are filled before jbInit copies code and description into the fields.
        ws.fillDefaultValues();
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Set the business unit selected in the login screen
	 * 
	 * @param bu
	 */
	public void setBusinessUnit(BusinessUnit bu)
	{
		businessUnitFromloginScreen = bu;
	}

	/*
	 * Build the components of the dialog
	 */
	public void jbInit()
	{
		ImageIcon iconOK = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif");
		ImageIcon iconCancel = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif");
		
		//Set the layout manager to BorderLayout
		BorderLayout borderLayout1 = new BorderLayout();
		
        JPanel lblPanel = new JPanel();
        
		JPanel centerPanel1 = new JPanel(); //Main panel that contains the title of Data Entry Dialog
		BorderLayout borderLayout2 = new BorderLayout();
		
		//Get the content pane of the dialog
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
		contentPane.setLayout(borderLayout1);
		//Set the default title
		setTitle(titleForm);
		// Fields are refilled from ws on open, so values the caller puts in ws after construction
		// appear in the dialog.
		addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				this_windowOpened(e);
			}
		});
		setResizable(true);
		
		centerPanel1.setLayout(borderLayout2);
				
		titleLabel.setText(titleForm);
		titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
		
		lblPanel.setLayout(new BorderLayout());
      
		lblPanel.add(titleLabel, BorderLayout.CENTER);
        
		contentPane.add(lblPanel, java.awt.BorderLayout.NORTH);
		contentPane.add(centerPanel1, BorderLayout.CENTER);

		centerPanel2.setLayout(new BorderLayout());
		centerPanel2.setName("centerPanel2");

		//Create the general panel which contains the GridBag layout manager
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		/* Creating User fields */
		/* CODE */
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Text"));
		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(12);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
		txtCode.setABSToolTipText(res
				.getString("txtCode_ABSToolTipText"));
		
		//Set as text the code of the workstation
		txtCode.setText(ws.getCode());
		
		lblCode.setLabelFor(txtCode);

		/* DESCRIPTION */
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription_Text"));
		txtDescription = new JABSDescriptionField();
		txtDescription.setABSToolTipText(res
				.getString("txtDescription_ABSToolTipText"));
		txtDescription.setNoOfChars(30);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtDescription.setABSToolTipText(res
				.getString("txtDescription_ABSToolTipText1"));
		
		//Set as text the description of the workstation
		txtDescription.setText(ws.getDescription());

		lblDescription.setLabelFor(txtDescription);

		/***************************************************************/
		/* adding components to the panel */
		/***************************************************************/
		//Row 1
		gridBagPanel.addComponent(lblCode, 1, 1);
		gridBagPanel.addFilledComponent(txtCode, 1, 2, 2, 1, GridBagConstraints.NONE);

		//Row 2
		gridBagPanel.addComponent(lblDescription, 2, 1);
		gridBagPanel.addFilledComponent(txtDescription, 2, 2, 4, 1,  GridBagConstraints.HORIZONTAL);

		//add the general panel
		panelPresentation.setLayout(new BorderLayout());
		panelPresentation.add(gridBagPanel, BorderLayout.CENTER);
		
		centerPanel2.add(panelPresentation, BorderLayout.CENTER);
		centerPanel1.add(centerPanel2, BorderLayout.CENTER);
		
		southPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		JPanel panelButtons = new JPanel();
		panelButtons.setLayout(new GridLayout(1, 0, 15, 15));
		
		jButtonOK.setIcon(iconOK);
		// OK hides the dialog only when validateInput accepts the input; otherwise it stays open.
		jButtonOK.addActionListener(new ActionListener()
		{public void actionPerformed(ActionEvent e){close();}});
		
		jButtonCancel.setIcon(iconCancel);
		jButtonCancel.addActionListener(new ActionListener()
		{public void actionPerformed(ActionEvent e){ws.setCode(null); setVisible(false);}});

		panelButtons.add(jButtonOK);
		panelButtons.add(jButtonCancel);
		
		southPanel.add(panelButtons);
		
		centerPanel1.add(southPanel, BorderLayout.SOUTH);

		pack();
		
        /*set form in center of screen*/
        centerFrame();

	}

	/**
	 * Validate the input, store it in the workstation together with the
	 * business unit and the plant timezone, and hide the dialog
	 *
	 */
	private void close()
	{
		if (!validateInput())
			return;
		
    	ws.setCode(txtCode.getText());
		ws.setDescription(txtDescription.getText());
		ws.setBusinessUnit(businessUnitFromloginScreen);

		Plant plant = null;
		try
		{
			// The login screen's business unit plant comes first, then the server's current plant,
			// and -1 when neither is known.
			long plantID = (businessUnitFromloginScreen != null && businessUnitFromloginScreen.getPlant() != null) ? 
								businessUnitFromloginScreen.getPlant().getID()
								: (ProxyAppServer.getInstance() != null && ProxyAppServer.getInstance().getCurrentPlant() != null) ? 
										ProxyAppServer.getInstance().getCurrentPlant().getID()
										: -1;
				
			plant = ProxyAppServer.getInstance().getAppServerMgr().getPlantInfoForLogin(plantID);
		}
		catch (Exception ex)
		{
			// A failed plant lookup is reported but does not stop the dialog; the timezone is then
			// stored as null.
			ExceptionHandler.handle(ex);
		}
		
		ws.setTimezone(plant != null ? plant.getTimezone() : null);
		
       	setVisible(false);
	}
	
	/**
	 * Check the mandatory fields and ask for confirmation when a workstation
	 * with the entered description already exists
	 * 
	 * @return false if the input is not accepted
	 */
	boolean validateInput()
	{
		if (!txtCode.isNotNull())
		{
			txtCode.grabFocus();
			return false;
		}

		if (!txtDescription.isNotNull())
		{
			txtDescription.grabFocus();
			return false;
		}
		
		/* get the Workstation details with specified code */
		Workstation ws = null;
		try
		{
			// The code lookup is tried first; any exception is treated as not found.
			ws = ProxyAppServer.getInstance().getAppServerMgr().getWsInfoForLogin(txtCode.getText(), false);
		}
		catch (Exception ex)
		{
			ws = null;
		}
		
		if (ws == null)
		{
			try
			{
				// A description match is checked only when no workstation has the entered code.
				ws = ProxyAppServer.getInstance().getAppServerMgr().getWsInfoForLogin(txtDescription.getText(), true);
			}
			catch (Exception ex)
			{
				ws = null;
			}
			
			if (ws != null)
			{
				int option = JOptionPane.showConfirmDialog(getParent(),
						(res.getString("lblWorkstation_Text")) + " " + ws.getCode() + " "
										+ res.getString("msgAlreadyExists"),
								res.getString("msgWorkstation"),
								JOptionPane.YES_NO_OPTION);

				// 1 is JOptionPane.NO_OPTION, so only No rejects the input; Yes or closing the
				// prompt accepts it.
				if (option == 1)
					return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Fill the fields with the workstation values when the dialog is opened
	 * @param e
	 *            the event that characterizes the action
	 */
	void this_windowOpened(WindowEvent e)
	{
		txtCode.setText(ws.getCode());
		txtDescription.setText(ws.getDescription());
	}	
	
    /**
     * set form in center of screen
     */
    private void centerFrame()
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = super.getSize();
        if (frameSize.height > screenSize.height)
        {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width)
        {
            frameSize.width = screenSize.width;
        }
        // Centered, with the frame size clipped to the screen; the +17 moves it down a little, for
        // example a 1080 high screen and a 200 high dialog give y = 457.
        setLocation((screenSize.width - frameSize.width) / 2,
                (screenSize.height - frameSize.height) / 2 + 17);
    }
}
