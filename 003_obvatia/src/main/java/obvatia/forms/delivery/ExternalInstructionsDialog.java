package obvatia.forms.delivery;

import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSTextArea;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ExternalInstructionsDialog extends JDialog 
{
    /**
     * Text area for displaying the remark
     */
    private JABSTextArea theRemark;

    private JScrollPane scrollPane;
    
    /**
     * The text in the remark
     */
    private String remarkText;

    /**
     * The object that created this remark dialog
     */
    private JABSPresentationObject parent;

    /**
     * Panel for holding the remark and the buttons
     */
    JPanel panel;

    /**
	 * Button for saving the remark 
	 */
	JABSOKButton btnOk;

	/**
	 * Button for closing the remark 
	 */
	JABSCancelButton btnCancel;
	

    /**
     * Creates a new ExternalInstructionsDialog object.
     */
    public ExternalInstructionsDialog(JABSPresentationObject presentionObj) throws HeadlessException
    {
        this(presentionObj, null);
    }

    /**
     * Creates a new ExternalInstructionsDialog object.
     */
    public ExternalInstructionsDialog(JABSPresentationObject presentionObj, Frame parentFrame) throws HeadlessException
    {
        // A null frame is accepted here, but the positioning below needs a non-null presentation
        // object.
        super(parentFrame);
        parent = presentionObj;

        // create the dialog
        theRemark = new JABSTextArea( 70, 20 );
        theRemark.setNoOfChars(4000);
        // Every edit re-evaluates the save button so it is enabled only when the text differs from
        // the last saved text.
        theRemark.getDocument().addDocumentListener( new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                enableSaveButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                enableSaveButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                enableSaveButton();
            }
        });

        //We add the remark to the scrollPane
        scrollPane = new JScrollPane(theRemark);
        scrollPane.setPreferredSize(new Dimension(400, 400));

		// ok button
		btnOk = new JABSOKButton( true );
		btnOk.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				actionOk();
			}
		} );
		
		//grab the F10 code on the button 
		AbstractAction saveAction = new AbstractAction( "save" )
		{
			public void actionPerformed( ActionEvent e )
			{
				actionOk();
			}
		};
		// F10 is bound with WHEN_IN_FOCUSED_WINDOW, so it saves from anywhere in the dialog,
		// including from the text area.
		btnOk.setTABTraverseable( false );
		btnOk.getInputMap( javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_F10, 0, true ),
			"save" );
		btnOk.getActionMap().put( saveAction.getValue( "Name" ), saveAction );
		
		// mode 3 and access level 1 do not allow saving
		btnOk.setEnabled(presentionObj != null && presentionObj.getMode() != 3 && presentionObj.getAccessLevel() != 1);
		
		// cancel button
		btnCancel = new JABSCancelButton( true );
		//grab the ESCAPE code on the button
		AbstractAction cancelAction = new AbstractAction( "cancel" )
		{
			public void actionPerformed( ActionEvent e )
			{
				actionClose();
			}
		};
		// ESCAPE, like the cancel button, only hides the dialog, so remarkText keeps its last
		// saved value.
		btnCancel.setTABTraverseable( false );
		btnCancel.getInputMap( javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0, true ),
			"cancel" );
		btnCancel.getActionMap().put( cancelAction.getValue( "Name" ), cancelAction );
		btnCancel.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				actionClose();
			}
		} );

		ArrayList listToolBar = new ArrayList();
		listToolBar.add(btnOk);
		listToolBar.add(btnCancel);

		JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);
	
		panel = new JPanel(new BorderLayout());
		
		panel.add(toolBar, BorderLayout.NORTH);
		panel.add(scrollPane, BorderLayout.CENTER);
		
        // add all components to the dialog
        getContentPane().setLayout( new BorderLayout() );
        getContentPane().add( panel, BorderLayout.CENTER );
        // pack must run first so the dialog size used for centring below is known.
        this.pack();

        // set the position of the window
        setLocation(new Point((int)(((parent.getSize().getWidth() - this.getSize().getWidth()) / 2) + (MainFrame.getInstance().getSize().getWidth() / 2)) + 1,
           (int)(((parent.getSize().getHeight() - this.getSize().getHeight()) / 2) + (MainFrame.getInstance().getSize().getHeight() / 2)) + 1));

    } 
    
    /**
     * Opens the dialog
     * @param text
     */
    public void openDialog(String text)
    {
        theRemark.setText(text);
        // The remark text is taken back from the text area, so the save button compares against
        // exactly what is shown.
        setText(theRemark.getText());
        enableSaveButton();
        setVisible(true);
    }

    /**
     * Close the dialog
     */
    public synchronized void actionClose()
    {
        setVisible(false);
    }

    /**
     * When the ok button is clicked
     */
    public void actionOk()
    {
        // Only OK copies the edited text into remarkText; closing any other way leaves the opening
        // text.
        setText(theRemark.getText());
        actionClose();
    }

    /**
     * Sets the remark text
     * @param text
     */
    public void setText(String text)
    {
        remarkText = text;
    }
    
    /**
     * Gets the remark text
     * @return the remark text
     */
    public String getText()
    {
        return remarkText;
    }
    
    /**
     * Sets editability
     * @param edit
     */
    public void setEditable(boolean edit)
    {
        theRemark.setEditable(edit);
    }
    
    /**
     * Update the state of the ok button
     */
    public void enableSaveButton()
    {
        // Saving needs a mode and access level that allow it, editable text and a change from the
        // stored remark text.
        btnOk.setEnabled( parent != null && parent.getMode() != 3 && parent.getAccessLevel() != 1
            && theRemark.isEditable() && !theRemark.getText().equals(remarkText));
    }

}
