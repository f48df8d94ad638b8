/*
 * A base Swing frame with the same header and close handling as the dialog base. jbInit sets the
 * icon and builds a title label and a toolbar holding the exit button. The exit button, Escape and
 * the window close box all go through actionClose and its actionsBeforeClosing hook. pack loads
 * field tooltips and help state before the layout. actionDestroy disposes child windows and
 * destroys panels found only in the fields declared by the runtime class, without walking
 * superclasses.
 */
package obvatia.forms;

import obvatia.swing.ABSHelpKeysGenerator;
import obvatia.swing.ABSSettings;
import obvatia.swing.IToolTipEnabledForm;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSExitButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class ABSSimpleFrame extends JFrame implements IToolTipEnabledForm
{
	private boolean helpFieldActivated = false;
	public JABSFaddingLabel titleForm;
	/**
	 * Created when the frame is constructed, so it exists before jbInit binds keys and listeners
	 * to it.
	 */
	protected JABSButton btnExit = new JABSExitButton(true);
	protected JABSScrollableToolBar toolBar;

	String title;
	/**
	 * Set by jbInit; it is the same listener instance that the exit button calls.
	 */
	public ActionListener exitListener;


	public void pack() {
		// Tooltip setup failures are printed, and the finally block still lets super.pack lay out
		// the frame.
		try {
			initPO();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.pack();
		}
	}


	/**
	 * Opens context help keyed by the concrete class name; the key listener added in jbInit calls
	 * this on Ctrl+F1.
	 */
	private void startCotnextHelp() {
		Class cls = JABSPresentationObject.getClassNoDollar(getClass());
		String className = ABSHelpKeysGenerator.getClassNameNoPackage(cls);
		MainFrame.getInstance().helpContextForDialogs(className);
	}


	private void initPO() {
		Class cls = JABSPresentationObject.getClassNoDollar(getClass());
		String className = ABSHelpKeysGenerator.getClassNameNoPackage(cls);

		// A NullPointerException from the help lookup or from tooltip creation is ignored, so the
		// help state below is still applied.
		try {
			JABSPresentationObject
					.createToolTips(MainFrame.getInstance()
							.getHelpContextFileForDialogs(className), this);
		} catch (NullPointerException ex) {
		}
		JABSPresentationObject.setHelpFieldActivated(ABSSettings
				.isShowFieldHelp(), this);
	}

	public void setHelpFieldActivated(boolean helpFieldActivated) {
		this.helpFieldActivated = helpFieldActivated;
	}

	public boolean isHelpFieldActivated() {
		return helpFieldActivated;
	}

	public ArrayList getControls() {
		// Returns a new list of the content pane's direct children only, or null when there is no
		// content pane.
		if (this.getContentPane() == null) {
			return null;
		}
		ArrayList controls = new ArrayList(this.getContentPane()
				.getComponentCount());
		for (int i = 0; i < this.getContentPane().getComponentCount(); i++) {
			controls.add(this.getContentPane().getComponent(i));
		}
		return controls;
	}


	/**
	 * Looks only at fields declared by the runtime class itself, not inherited ones, and matches
	 * them by declared type in the order JDialog, JFrame, table panel, data entry panel. Any
	 * exception stops the loop and is printed, so the fields after it are left alone.
	 */
	public void actionDestroy() {
		try {
			Class type = getClass();
			Field[] fields = type.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				fields[i].setAccessible(true);
				if (JDialog.class.isAssignableFrom(fields[i].getType())) {
					JDialog dlg = (JDialog) fields[i].get(this);
					if (dlg != null) {
						dlg.dispose();
					}
				} else if (JFrame.class.isAssignableFrom(fields[i].getType())) {
					JFrame frm = (JFrame) fields[i].get(this);
					if (frm != null) {
						frm.dispose();
					}
				} else if (JABSTablePanel.class.isAssignableFrom(fields[i]
						.getType())) {
					JABSTablePanel tablePanel = (JABSTablePanel) fields[i]
							.get(this);

					if (tablePanel != null) {
						tablePanel.actionDestroy();
						// Clears the panel's link to its parent after its own destroy.
						tablePanel.setParentObject(null);
					}

				} else if (JDataEntryPanel.class.isAssignableFrom(fields[i]
						.getType())) {
					JDataEntryPanel panel = (JDataEntryPanel) fields[i]
							.get(this);
					if (panel != null) {
						panel.actionDestroy();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * titleForm is created in jbInit, so this must be called after it.
	 */
	public void setTitleDialog(String title) {
		this.titleForm.setText(title);
		super.setTitle(title);
	}

	public void jbInit() throws Exception {
		this.setIconImage(ABSIconProvider.getInstance().getImage(
				"/obvatia/icons/abslogo.png"));
		titleForm = new JABSFaddingLabel();
		this.titleForm.setFont(UIManager.getFont("ABSTitleLabel.font"));

		AbstractAction closeAction = new AbstractAction("close") {
			public void actionPerformed(ActionEvent e) {
				actionClose();
			}
		};

		btnExit.setTABTraverseable(false);
		// Binds the release of Escape anywhere in the focused window to the close action.
		btnExit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "close");
		btnExit.getActionMap().put(closeAction.getValue(AbstractAction.NAME),
				closeAction);
		btnExit.setTABTraverseable(false);

		exitListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionClose();
			}
		};
		btnExit.addActionListener(exitListener);

		// Unlike the dialog base, the toolbar here is fixed to the exit button alone, and the
		// title label is always shown.
		ArrayList listToolBar = new ArrayList();
		listToolBar.add(btnExit);
		toolBar = new JABSScrollableToolBar(listToolBar);
		JPanel headerPanel = new JPanel(new BorderLayout());
		headerPanel.add(titleForm, BorderLayout.NORTH);
		headerPanel.add(this.toolBar, BorderLayout.CENTER);
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(headerPanel, BorderLayout.NORTH);
		// Consumes only Ctrl+F1 and Escape; other keys pass on.
		this.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F1) {
					if (e.isControlDown()) {
						e.consume();
						startCotnextHelp();
					}
				}
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					e.consume();
					actionClose();
				}
			}
		});
	}


	public boolean actionClose() {
		try {
			// A hidden frame counts as closed, with no dispose and no call to the hook.
			if (!isVisible()) {
				return true;
			}
			if (!actionsBeforeClosing()) {
				return false;
			}
			dispose();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}


	public boolean actionsBeforeClosing() {
		return true;
	}


	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			// The event reaches super whatever actionClose returns, so the frame's default close
			// operation still applies when the hook refuses.
			actionClose();
		}
		super.processWindowEvent(e);
	}
}
