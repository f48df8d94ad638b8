/*
 * Wraps a ContainerInscanPanel in a modal, resizable dialog capped at 800×600 and centred on the
 * screen. Both close routes, Escape and the window's close button, go through actionClose.
 * actionClose first asks the panel's actionDestroy and keeps the dialog open when that returns
 * false. The constructor does not show the dialog; the caller does.
 */
package obvatia.forms.scan;

import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ContainerInscanDialog extends JDialog {

	ABSResourceBundle res = ABSResourceBundle.getBundle("Inscan_Res");
	ContainerInscanPanel containerInscanPanel;
	Frame parentFrame;
	JPanel parentPanel;

	public ContainerInscanDialog(Frame frame, JPanel parentPanel) {
		super(frame);

		parentFrame = frame;
		setModal(true);

		this.parentPanel = parentPanel;

		try {
			jbInit();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// Gives the panel a reference back to this dialog, which needs the panel that jbInit
		// creates.
		containerInscanPanel.setParentDialog(this);
		pack();
		// Each dimension is capped separately after pack; for example, a packed size of 900×500
		// becomes 800×500.
		if (getWidth() > 800)
			setSize(800, getHeight());
		if (getHeight() > 600)
			setSize(getWidth(), 600);
		centerDialog();
	}

	protected void jbInit() throws Exception {
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));

		contentPane.setLayout(new BorderLayout());
		setTitle(res.getString("titleContainerInscan"));
		setResizable(true);
		containerInscanPanel = new ContainerInscanPanel(parentFrame);

		contentPane.add(containerInscanPanel, BorderLayout.CENTER);

		addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					actionClose();
				}
			}
		});
	}

	public boolean actionClose() {
		if (!containerInscanPanel.actionDestroy())
			return false;
		dispose();

		return true;
	}

	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			// Returning early drops the closing event, so a veto from the panel keeps the window
			// open.
			if (!actionClose())
				return;
		}
		super.processWindowEvent(e);
	}

	public void centerDialog() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		// Example: on a 1920×1080 screen, an 800×600 dialog is placed at (560, 240).
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}

}
