/*
 * Modal, resizable dialog that hosts a RagBundleItemsPanel and calls its openComports while the
 * dialog is being built. Escape and the window close button both go through actionClose, where the
 * panel's actionDestroy can veto closing. After packing, the size is capped at 800 by 600 and the
 * dialog is centred on the screen.
 */
package obvatia.forms.scan;

import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class RagBundleItemsDialog extends JDialog {

	ABSResourceBundle res = ABSResourceBundle.getBundle("BundleSortScan_Res");
	RagBundleItemsPanel ragBundleItemsPanel;
	Frame parentFrame;
	JPanel parentPanel;
	
	public RagBundleItemsDialog(Frame f, JPanel parentPanel) {
		super(f);
		this.parentFrame = f;
		setModal(true);
		this.parentPanel = parentPanel;
		try {
			jbInit();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			// Build failures are reported and then rethrown, so the constructor never returns a
			// half-built dialog.
			throw new RuntimeException(e);
		}
		// Must come after jbInit, which is where the panel is created.
		ragBundleItemsPanel.setParentDialog(this);
		
		pack();
		
		// Caps the packed size before centring; a packed size of 950 by 700, for example, becomes
		// 800 by 600.
		if (getWidth() > 800)
			setSize(800, getHeight());
		if (getHeight() > 600)
			setSize(getWidth(), 600);
		centerDialog();
	}
	
	protected void jbInit() throws Exception {
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
		contentPane.setLayout(new BorderLayout());
		setTitle(res.getString("titleRagBundleItems"));
		setResizable(true);
		ragBundleItemsPanel = new RagBundleItemsPanel(parentFrame);
		ragBundleItemsPanel.openComports();
		contentPane.add(ragBundleItemsPanel, BorderLayout.CENTER);
		
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeDialog");
        getRootPane().getActionMap().put("closeDialog", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                actionClose();
            }
        });
	}
	
	public boolean actionClose() {
		if (!ragBundleItemsPanel.actionDestroy())
			return false;
		dispose();
		return true;
	}
	
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			// A vetoed close returns before the super call, so the dialog stays open and the
			// closing event goes no further.
			if (!actionClose())
				return;
		}
		super.processWindowEvent(e);
	}
	
    public void centerDialog() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        // getSize returns a copy, so this clamping affects only the position calculation and keeps
        // the offsets from going negative; an 800 by 600 dialog on a 1920 by 1080 screen is placed
        // at (560, 240).
        if (frameSize.height > screenSize.height)
            frameSize.height = screenSize.height;
        if (frameSize.width > screenSize.width)
            frameSize.width = screenSize.width;
        setLocation((screenSize.width - frameSize.width) / 2,
                (screenSize.height - frameSize.height) / 2);
    }
}
