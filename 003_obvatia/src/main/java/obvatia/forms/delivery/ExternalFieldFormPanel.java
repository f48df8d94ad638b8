package obvatia.forms.delivery;

import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class ExternalFieldFormPanel extends JPanel
{
    /**
     * Remark
     */
    private JABSTextArea txtRouteListInstructions;

    /**
     * Open button
     */
    private JButton btnOpen;

        
    /**
     * The dialog
     */
    protected JDialog dialog;

    /**
     * A reference to the presentation object that created the ExternalFieldFormPanel
     */
    private JABSPresentationObject parent;
    
    private Frame parentFrame;
    
    /**
     * Title of the dialog
     */
    private String titleOfTheExternalDialog = "" ;
	JScrollPane scrollPane;
    
    
    /**
     * Constructor
     * @param presentionObj the object that created the ExternalFieldFormPanel
     */
    public ExternalFieldFormPanel(JABSPresentationObject presentionObj)
    {
        // Components must exist before jbInit places them in the layout.
        initialize();
        jbInit();
        setParent(presentionObj);
    }
    
    /**
	 * @param parentFrame the parentFrame to set
	 */
	public void setParentFrame(Frame parentFrame) 
	{
		this.parentFrame = parentFrame;
	}

	/**
     * Init the components in the panel
     */
    private void jbInit()
    {
        setLayout(new BorderLayout());
        ABSGridBagPanel panel = new ABSGridBagPanel();
        // The scroll pane, not the bare text area, is added so long text gets scroll bars.
        panel.addFilledComponent(scrollPane, 1, 1, 5, 4, 1);
        panel.addFilledComponent(btnOpen, 1, 7);
        add(panel, BorderLayout.CENTER);

    }
    
    /**
     * Init the components
     */
    private void initialize()
    {
        txtRouteListInstructions = new JABSTextArea(); 
        btnOpen = new JButton();
        btnOpen.setPreferredSize(new Dimension(19, 19));

		// Both limits are 4000, the same as the dialog's own text area.
		txtRouteListInstructions.setNoOfChars(4000);
		txtRouteListInstructions.setMaxCharsPerLine(4000);
		txtRouteListInstructions.setWrapStyleWord(true);
        txtRouteListInstructions.setCaretPosition(0);
        
        scrollPane = new JScrollPane( txtRouteListInstructions );
	    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setPreferredSize(ABSGridBagPanel.HUGE_10_FIELD);
        
        btnOpen.setText("...");
        btnOpen.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A default dialog is created only when none exists, so one set through
                // setDialog is used as given.
                if(dialog == null)
                {
                    createDialog();
                }
                
                // run the dialog
                if(dialog instanceof ExternalInstructionsDialog)
                {
                    ((ExternalInstructionsDialog)dialog).setEditable(txtRouteListInstructions.isEditable());
                    ((ExternalInstructionsDialog)dialog).openDialog(txtRouteListInstructions.getText());
                    // The dialog is modal, so openDialog returns only after it closes; the text is
                    // copied back and the owner marked changed only when it differs.
                    if(!txtRouteListInstructions.getText().equals( ((ExternalInstructionsDialog)dialog).getText()))
                    {
                        txtRouteListInstructions.setText(((ExternalInstructionsDialog)dialog).getText());
                        parent.setSomethingChanged(true);
                    }
                }
                else
                	dialog.setVisible(true);
            }
        });
    }
    

    /**
     * Builds a modal dialog with a reference to the presentation object that owns this panel
     */
    private void createDialog()
    {
    	dialog = new ExternalInstructionsDialog( parent, parentFrame );
    	dialog.setModal(true);
        dialog.setTitle(titleOfTheExternalDialog );
    }
    
    /**
     * One can set here the dialog we want to use
     * @param dialog the dialog that will be injected here
     */
    public synchronized void setDialog(JDialog dialog)
    {
        this.dialog = dialog;
    }

    /**
     * Gets the text
     * @return the text
     */
    public String getText()
    {
        return txtRouteListInstructions.getText();
    }
    
    /**
     * Set the text
     * @param text
     */
    public void setText(String text)
    {
        txtRouteListInstructions.setText(text);
    }
    
    /**
     * Sets the caret position
     * @param pos
     */
    public void setCaretPosition(int pos)
    {
        txtRouteListInstructions.setCaretPosition(pos);
    }
    
    /**
     * Set the title of the dialog
     * @param name
     */
    public void setTitleOfTheExternalDialog(String name)
    {
        titleOfTheExternalDialog = name;
        // An open dialog gets the new title at once; later dialogs pick it up in createDialog.
        if(dialog != null)
            dialog.setTitle(name);
    }
    
    /**
     * Sets editability
     * @param edit
     */
    public void setEditable(boolean edit)
    {
        txtRouteListInstructions.setEditable(edit);
    }
    
    /**
    * Enables the object
    */
    public void setEnabled(boolean enabled)
    {
        txtRouteListInstructions.setEnabled(enabled);
        btnOpen.setEnabled(enabled);
    }

    /**
	 * @return the parent
	 */
	public JABSPresentationObject getParent() 
	{
		return parent;
	}

	/**
	 * @param parent the parent to set
	 */
	public void setParent(JABSPresentationObject parent) 
	{
		this.parent = parent;
	}

	/**
	 * @return the dialog
	 */
	public JDialog getDialog() 
	{
		return dialog;
	}
}
