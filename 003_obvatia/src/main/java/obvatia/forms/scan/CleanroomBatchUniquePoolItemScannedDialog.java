/*
 * Shows a modal dialog with a given message about an incorrectly scanned item, offering to close
 * it or to switch between the outscan and outscan pool views of the parent cleanroom dialog. The
 * constructor stores the parent panel and the message, builds the components in jbInit, sets the
 * title, packs the dialog and centres it over the main frame. This order matters because centring
 * uses the packed size. The title, the switch button's text and icon, and the switch direction all
 * depend on whether the parent is an OutScanForm or a CleanRoomBatchOutscanPoolPanel. For any
 * other parent, none of them is set.
 */
package obvatia.forms.scan;

import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.scan.JGenericScanPanel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class CleanroomBatchUniquePoolItemScannedDialog extends JDialog
{

	private ABSResourceBundle res;

	private JABSFaddingLabel titleFaddingLabel;
	private JTextArea messageArea;
	private String message;
	private JABSButton btnCancel;
	private JABSButton btnGoToOutscanPool;
	/**
	 * Decides which variant is shown. It may be null, in which case switchOutscan only closes the
	 * dialog.
	 */
	private JGenericScanPanel parentOutscanDialog;
	
	/**
	 * Creates new form 
	 * @param frame
	 * @param parentOutscanDialog
	 * @param message
	 */
	public CleanroomBatchUniquePoolItemScannedDialog(Frame frame,  JGenericScanPanel parentOutscanDialog, String message)
	{
		super(frame);
		
		this.parentOutscanDialog = parentOutscanDialog;
		this.message = message;

		MainFrame.getInstance().updateClientMemoryUsageInformation();
		// A failure while building the components is only printed, so the dialog is still titled,
		// packed and centred with whatever was built.
		try
		{
			jbInit();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		setDialogTitle();
		pack();
		centerDialog();
		setModal(true);
	}
	
	public void actionDestroy()
	{
		ABSSimpleDialog.destroyChildComponents(this, CleanroomBatchUniquePoolItemScannedDialog.class);
		setVisible(false);
	}
	
	public void setDialogTitle()
	{
		// res is normally loaded by jbInit; this reloads it when that load did not complete.
		if (res == null)
			res = ABSResourceBundle.getBundle("OutscanForm_Res");

		if (parentOutscanDialog instanceof OutScanForm)
			setTitle(res.getString("titleItemUniquePool"));
		else if (parentOutscanDialog instanceof CleanRoomBatchOutscanPoolPanel)
			setTitle(res.getString("titleItemNonUniquePool"));
	}
	
	/**
	 * Builds the toolbar with the switch and cancel buttons
	 */
	protected JABSScrollableToolBar buildToolBar()
	{
		// The switch button goes ahead of cancel. Both buttons are created in jbInit, so jbInit
		// must have run first.
		ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();

		listToolBar.add(btnGoToOutscanPool);
		listToolBar.add(btnCancel);

		return new JABSScrollableToolBar(listToolBar);
	}
	
	/**
	 * initialise the components
	 * @throws Exception
	 */
	public void jbInit() throws Exception
	{
		res = ABSResourceBundle.getBundle("OutscanForm_Res");
		
		titleFaddingLabel = new JABSFaddingLabel();
		titleFaddingLabel.setText(res.getString("titleIncorrectItem"));
		
		messageArea = new JTextArea();
		messageArea.setOpaque(false);
		messageArea.setBackground(this.getBackground());
		messageArea.setEditable(false);
		messageArea.setBorder(null);
		messageArea.setText(message);
		
		AbstractAction cancelAction = new AbstractAction("cancel")
		{
			public void actionPerformed(ActionEvent e)
			{
				actionCancel();
			}
		};
		btnCancel = new JABSCancelButton(true);
		btnCancel.setTABTraverseable(false);
		btnCancel.setABSText();
		// Releasing Escape anywhere in the focused window fires the action registered under the
		// name "cancel" on the next line.
		btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
		btnCancel.getActionMap().put(cancelAction.getValue(AbstractAction.NAME), cancelAction);
		btnCancel.setTABTraverseable(false);
		btnCancel.addActionListener(ev ->
		{ actionCancel();} );
		
		btnGoToOutscanPool = new JABSButton(true);
		
		if (parentOutscanDialog instanceof OutScanForm)
		{
			btnGoToOutscanPool.setText(res.getString("btnGoToOutscanPool"));
			btnGoToOutscanPool.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/OutscanPool.gif"));
		}
		else if (parentOutscanDialog instanceof CleanRoomBatchOutscanPoolPanel)
		{
			btnGoToOutscanPool.setText(res.getString("btnGoToOutscan"));
			btnGoToOutscanPool.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/inscan4.gif"));
		}
		
		btnGoToOutscanPool.addActionListener(ev ->
		{ switchOutscan();} );
		btnGoToOutscanPool.setABSText();
		btnGoToOutscanPool.setTABTraverseable(false);

		ABSGridBagPanel mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(titleFaddingLabel, 1, 1, 4, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addFilledComponent(messageArea, 2, 1, 1, 1, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5));
		
		JPanel southPanel = new JPanel();
		southPanel.add(btnCancel);
		southPanel.add(btnGoToOutscanPool);

		// Building the content pane of the Dialog
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(southPanel, BorderLayout.SOUTH);

		// this is where i set the escape key so as to cancel the dialog
		addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				e.consume();
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
					actionCancel();
			}
		});
		
	}
	
	/**
	 * method that switch from outscan to outscanpool dialog
	 */
	public void switchOutscan()
	{
		// The dialog closes before the parent switches views. An OutScanForm parent passes true to
		// its cleanroom dialog's switch method, and a CleanRoomBatchOutscanPoolPanel parent passes
		// false to its batch dialog's switch method.
		actionCancel();
		if (parentOutscanDialog != null)
		{
			if (parentOutscanDialog instanceof OutScanForm)
			{
				((OutScanForm)parentOutscanDialog).getParentDialog().getParentCleanroomDialog().switchBetweenOutscanAndOutscanPoolDialog(true);
			}
			else if (parentOutscanDialog instanceof CleanRoomBatchOutscanPoolPanel)
			{
				((CleanRoomBatchOutscanPoolPanel) parentOutscanDialog).getParentDlg().getParentCleanroomBatchDlg().switchBetweenOutscanAndOutscanPoolDialog(false);
			}
			
		}
	}

	protected boolean actionCancel()
	{
		try
		{
			// A dialog that is already hidden returns true without disposing again, so cancel can
			// be reached from the button, Escape and window closing without repeating work.
			if (!isVisible())
				return true;
			dispose();
			return true;
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
			return false;
		}
	}


	protected boolean actionsBeforeClosing()
	{
		return true;
	}

	protected void processWindowEvent(WindowEvent e)
	{
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			// Closing through the window frame goes through actionCancel before the default window
			// handling runs.
			actionCancel();
		}
		super.processWindowEvent(e);
	}

	/**
	 * Centres over the main frame's bounds rather than the screen, first clamping the dialog size
	 * to the frame's size for the position calculation. For example, a 300x200 dialog over an
	 * 800x600 frame at (100,50) is placed at (350,250).
	 */
	protected void centerDialog()
	{
		Dimension screenSize = MainFrame.getInstance().getSize();
		Point p = MainFrame.getInstance().getLocation();
		Dimension frameSize = this.getSize();
		if (frameSize.height > screenSize.height)
		{
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width)
		{
			frameSize.width = screenSize.width;
		}
		this.setLocation((int) p.getX() + (screenSize.width - frameSize.width) / 2,
				(int) p.getY() + (screenSize.height - frameSize.height) / 2);
	}

}
