/*
 * A message dialog with one OK button and a reuse rule. The static fields btnOk, txtMessage and
 * thisObj are shared by every instance. While a non-modal dialog is open, showMessageDialog and
 * showMessageDialogTS put the new text into it instead of opening a second window. Each
 * constructor builds the window, packs it, shows it and focuses OK. The non-modal constructors
 * then record the dialog in thisObj. actionClose clears thisObj and disposes the dialog; it runs
 * from the OK button, from releasing Escape, Enter or Space, and from the window close box.
 */
package obvatia.swing;

import obvatia.forms.MainFrame;
import obvatia.swing.button.JABSOKButton;
import obvatia.ts.TSSettings;
import obvatia.util.ABSIconProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class JABSOptionPanel extends JDialog
{
	
	/**
	 * Shared by all instances: each constructor replaces it, so getBtnOk and setText always use
	 * the button of the most recently built dialog.
	 */
	protected static JABSOKButton btnOk;
	protected JLabel lblMessage = new JLabel();
	/**
	 * Shared text area, replaced by the String constructor and by showMessageDialogTS and
	 * showMessageDialogModal before they call the Component constructor.
	 */
	protected static JABSTextArea txtMessage;
	/**
	 * The open non-modal dialog, or null; the showMessageDialog methods test it to choose between
	 * reusing a dialog and building a new one.
	 */
	private static JABSOptionPanel thisObj;

	

	/**
	 * Passes modal false, so the dialog is non-modal and registers itself in thisObj.
	 */
	public JABSOptionPanel(JComponent component, Frame frame, Component errorMsg, String title)
	{
		
		this(component,frame,errorMsg,title,false);
	}
	

	/**
	 * Plain-text form: a stop icon on the left, and the message in a disabled text area sized from
	 * its content.
	 */
	private JABSOptionPanel(JComponent component, Frame frame, String errorMsg, String title)
	{
		super(frame, title, false); //the false tells it not to be modal

		lblMessage.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Stop.gif"));
		// Closing from the title bar must go through actionClose so thisObj is cleared; a default
		// dispose would leave thisObj pointing at a disposed dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new MyWindowAdapter());
		
		Color c = getBackground();
		txtMessage = new JABSTextArea();
		txtMessage.setEnabled(false);
		txtMessage.setNoOfChars(10000);
		txtMessage.setMaxLines(500);
		txtMessage.setMaxCharsPerLine(1000);
		txtMessage.setWrapStyleWord(true);
		txtMessage.setCaretPosition(0);
		txtMessage.setText(errorMsg);
		int noOfLines = txtMessage.getNoOfLines();
		int maxLineLength = txtMessage.getMaxLineLength();
		// Width is 250 px up to 40 characters, plus 4 px per extra character, kept within 250 to
		// 700; maxLineLength 90 gives 250 + 50*4 = 450.
		int widthNew = Math.min(700,Math.max(250,250+((maxLineLength-40)*4)));
		// Height is 60 px up to 3 lines, plus 21 px per extra line, kept within 60 to 300; 8 lines
		// give 60 + 5*21 = 165.
		int heigthNew = Math.min(300,Math.max(60,60+(noOfLines-3)*21));
		txtMessage.setPreferredSize(new Dimension(widthNew,heigthNew));
		// Using the dialog's own background makes the text area read like a label.
		txtMessage.setBackground(c);
		txtMessage.setBorder(null);
						
		btnOk = new JABSOKButton(false);
		btnOk.addActionListener
		(
			new ActionListener() 
			{
				public void actionPerformed(ActionEvent e)
				{
					actionClose();
				}
			}
		);
		btnOk.setFocusable(true);
		btnOk.setFocusPainted(true);
		
		addKeyListener
		(
			new KeyAdapter() 
			{
				public void keyReleased(KeyEvent e) 
				{
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE)										
						actionClose();						
				}
			}
		);
				
		JPanel southPanel = new JPanel();
		southPanel.add(btnOk);

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(lblMessage, BorderLayout.WEST);
		this.getContentPane().add(txtMessage, BorderLayout.CENTER);
		this.getContentPane().add(southPanel, BorderLayout.SOUTH);
		this.setTitle(title);
		
		// A NullPointerException from either MainFrame call is swallowed, so the dialog keeps its
		// default position.
		if (component != null)
			setLocationRelativeTo(component);
		else {
			try {
				MainFrame.getInstance();
				obvatia.forms.MainFrame.centerDialog(this);
			} catch (NullPointerException e) {
				// no mainframe!
			}
		}
		// pack must come after the preferred sizes are set so they decide the window size; show
		// returns at once because the dialog is not modal.
		pack();
		show();		
		btnOk.requestFocus();
		thisObj = this;
	}

	/**
	 * When modal is true, show() blocks until the dialog closes, so thisObj is left as it is: the
	 * dialog is already disposed by then.
	 */
	public JABSOptionPanel(JComponent component, Frame frame, Component component2, String title, boolean modal)
	{
		// With modal true, show below blocks until the dialog is closed.
		super(frame, title, modal);

		lblMessage.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Stop.gif"));
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new MyWindowAdapter());
		
		btnOk = new JABSOKButton(false);
		btnOk.addActionListener
		(
			new ActionListener() 
			{
				public void actionPerformed(ActionEvent e)
				{
					actionClose();
				}
			}
		);
		btnOk.setFocusable(true);
		btnOk.setFocusPainted(true);
		// The large bold OK button matches the 30 pt text built by the TS and modal factory
		// methods.
		btnOk.setPreferredSize(new Dimension(230,80));
		btnOk.setFont(new Font(btnOk.getFont().getName(),Font.BOLD,20));

		addKeyListener
		(
			new KeyAdapter() 
			{
				public void keyReleased(KeyEvent e) 
				{
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE)										
						actionClose();						
				}
			}
		);
		
		JPanel pan = new JPanel();
		pan.add(btnOk);

		// The 5 px vertical gap separates the content at the top from the button row; the border
		// adds 10 px margins with 5 px at the bottom.
		JPanel content = new JPanel(new BorderLayout(0,5));
		content.add(component2, BorderLayout.NORTH);
		content.add(pan, BorderLayout.CENTER);
		
		content.setBorder(new EmptyBorder(10,10,5,10));
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(content, BorderLayout.CENTER);
		
		setTitle(title);
		
		if (component != null)
			setLocationRelativeTo(component);
		else {
			try {
				MainFrame.getInstance();
				obvatia.forms.MainFrame.centerDialog(this);
			} catch (NullPointerException e) {
				// no mainframe!
			}
		}
		pack();
		show();		
		btnOk.requestFocus();
		if (!modal)
			thisObj = this;

	}
	
	/**
	 * Clearing thisObj before dispose makes the next showMessageDialog call build a fresh dialog.
	 */
	public void actionClose()
	{
		thisObj = null;
		dispose();
	}

	/**
	 * May return the button of a dialog that is already closed.
	 */
	public static JABSOKButton getBtnOk() {
		return btnOk;
	}



  /**
   * Sends the window close box to actionClose.
   */
  public class MyWindowAdapter extends WindowAdapter
  {
    public void windowClosing(WindowEvent e)
    {
      actionClose();
    }
  }

	/**
	 * Works only after some constructor has run; before that, btnOk and txtMessage are null.
	 */
	protected static void setText(String msg)
	{
		txtMessage.setText(msg);
		btnOk.requestFocus();
	}

	/**
	 * With no open non-modal dialog, this builds one, already visible; otherwise it replaces the
	 * text of the open one and returns it. Repeated calls therefore show only the latest message,
	 * in one window.
	 */
	public static JABSOptionPanel showMessageDialog(JComponent component, Frame frame, String msg, String title, int messageType)
	{
		if(thisObj == null)
			 return new JABSOptionPanel(component, frame, msg, title);
	
		else
		{	
			setText(msg);
			return thisObj;
		}
		
	};	
	
	/**
	 * Shows the message in 30 pt bold wrapped text inside a scroll pane. A reused dialog only gets
	 * the new text: its colours and font stay as they were.
	 */
	public static JABSOptionPanel showMessageDialogTS(JComponent component, Frame frame, String msg, String title, int messageType) 
	{
		
		if(thisObj == null)
		{
			txtMessage = new JABSTextArea();
			txtMessage.setFont(new Font("Dialog",Font.BOLD, 30));
			txtMessage.setBackground(Color.blue);
			txtMessage.setForeground(Color.white);
			txtMessage.setEditable(false);
			txtMessage.setLineWrap(true);
			txtMessage.setWrapStyleWord(true);
			
			JScrollPane scrollPane= new JScrollPane(txtMessage);
			
			// The fixed viewport size and the disabled horizontal bar make long messages wrap and
			// scroll vertically.
			scrollPane.getViewport().setPreferredSize(new Dimension(400,150));
			scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			
			txtMessage.setText(msg);
			// Error messages take the TSSettings table selection colours; every other type shows
			// white on blue.
			if(messageType == JOptionPane.ERROR_MESSAGE)
			{	
				txtMessage.setBackground(TSSettings.TABLE_SEL_COL_BKCOLOR);
				txtMessage.setForeground(TSSettings.TABLE_SEL_COL_COLOR);
			}
			else
			{
				txtMessage.setBackground(Color.blue);
				txtMessage.setForeground(Color.white);
			}
			
			return new JABSOptionPanel(component, frame, scrollPane, title);
		}	
		else
		{	
			setText(msg);
			return thisObj;
		}
	}
	
	/**
	 * Always builds a new modal dialog without checking thisObj; it returns only after the user
	 * has closed it.
	 */
	public static JABSOptionPanel showMessageDialogModal(JComponent component, Frame frame, String msg, String title, int messageType)
			{
				txtMessage = new JABSTextArea();
				txtMessage.setFont(new Font("Dialog",Font.BOLD, 30));
				txtMessage.setBackground(Color.blue);
				txtMessage.setForeground(Color.white);
				txtMessage.setEditable(false);
				txtMessage.setLineWrap(true);
				txtMessage.setWrapStyleWord(true);
				
				JScrollPane scrollPane= new JScrollPane(txtMessage);
				
				scrollPane.getViewport().setPreferredSize(new Dimension(400,150));
				scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				
				txtMessage.setText(msg);
				if(messageType == JOptionPane.ERROR_MESSAGE)
				{	
					txtMessage.setBackground(TSSettings.TABLE_SEL_COL_BKCOLOR);
					txtMessage.setForeground(TSSettings.TABLE_SEL_COL_COLOR);
				}
				else
				{
					txtMessage.setBackground(Color.blue);
					txtMessage.setForeground(Color.white);
				}
				
				return new JABSOptionPanel(component, frame, scrollPane, title, true);
			}

};
