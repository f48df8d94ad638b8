/*
 * A base Swing dialog that builds a header with a title label and a toolbar holding an exit
 * button. Every way of closing it (the exit button, Escape, the window close box) goes through
 * actionClose, which asks the overridable actionsBeforeClosing hook before disposing. jbInit must
 * run before setTitleDialog or the toolbar hook is used, since it creates the title label and the
 * exit button. pack then loads field tooltips and help state for the concrete class before the
 * layout. actionDestroy walks the subclass fields by reflection to dispose child windows and
 * panels, and a stack shared by all dialogs stops re-entrant destruction.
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
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Stack;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;


public class ABSSimpleDialog extends JDialog implements IToolTipEnabledForm {

	/**
	 * Set only by actionDestroy, after the reflective walk returns.
	 */
	private boolean destroyed;

	private boolean helpFieldActivated = false;
	protected JABSFaddingLabel titleForm;
	protected JABSButton btnExit;
	protected JABSScrollableToolBar toolBar;

	String title;

	/**
	 * The main frame singleton becomes the owner of the dialog.
	 */
	public ABSSimpleDialog() {
		this(MainFrame.getInstance());
	}

	public ABSSimpleDialog(java.awt.Frame frame) {
		super(frame);
	}

	@Override
	public void pack() {
		// Tooltip setup runs first and any failure from it is printed, while the finally block
		// still lets super.pack lay out the dialog.
		try {
			initPO();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.pack();
		}
	}

	private void startCotnextHelp() {
		// Opens context help keyed by the concrete class name; the key listener added in jbInit
		// calls this on Ctrl+F1.
		Class cls = JABSPresentationObject.getClassNoDollar(getClass());
		String className = ABSHelpKeysGenerator.getClassNameNoPackage(cls);
		MainFrame.getInstance().helpContextForDialogs(className);
	}

	private void initPO() {
		Class cls = JABSPresentationObject.getClassNoDollar(getClass());
		String className = ABSHelpKeysGenerator.getClassNameNoPackage(cls);

		// A NullPointerException from the help context lookup or from tooltip creation is ignored,
		// so the field help state below is still applied.
		try {
			JABSPresentationObject.createToolTips(MainFrame.getInstance()
					.getHelpContextFileForDialogs(className), this);
		} catch (NullPointerException ex) {
		}
		JABSPresentationObject.setHelpFieldActivated(
				ABSSettings.isShowFieldHelp(), this);
	}

	public void setHelpFieldActivated(boolean helpFieldActivated) {
		this.helpFieldActivated = helpFieldActivated;
	}

	public boolean isHelpFieldActivated() {
		return helpFieldActivated;
	}


	public ArrayList getControls() {
		// Returns a new list of the content pane's direct children only, in index order; nested
		// components are not included, and null comes back when there is no content pane.
		if (this.getContentPane() == null) {
			return null;
		}
		ArrayList<Component> controls = new ArrayList(this.getContentPane()
				.getComponentCount());
		for (int i = 0; i < this.getContentPane().getComponentCount(); i++) {
			controls.add(this.getContentPane().getComponent(i));
		}
		return controls;
	}

	/**
	 * Indentation depth for the destroy log lines; each destroyChildComponents call raises and
	 * lowers it, so nested calls print further right.
	 */
	private static int TABS = 1;

	private static String getTabs(int nr) {
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < nr; i++) {
			sb.append("\t");
		}
		return sb.toString();
	}

	/**
	 * Holds the dialogs currently being destroyed and is shared by all calls; a nested destroy
	 * that reaches one of them stops instead of recursing.
	 */
	private static final Stack<Object> currentObjectsToBeDisposed = new Stack<Object>();

	/**
	 * Visits the declared fields of the runtime class and of each superclass up to, but not
	 * including, baseClass. For B extends A extends ABSSimpleDialog with baseClass
	 * ABSSimpleDialog, the fields of B and then A are visited and ABSSimpleDialog's own fields are
	 * not. Fields are matched by their declared type, not by the runtime class of their value.
	 */
	public static void destroyChildComponents(JDialog swingComponent,
			Class<?> baseClass) {
		try {
			// A dialog already on the stack is skipped, which ends cycles where a child's destroy
			// leads back here.
			if (currentObjectsToBeDisposed.contains(swingComponent)) {
				System.out.println("NOT DISPOSING " + swingComponent);
				System.out.println("\tCurrent stack :");
				for (Object o : currentObjectsToBeDisposed) {
					System.out.println("\t\t - " + o);
				}
				return;
			}
			try {
				currentObjectsToBeDisposed.push(swingComponent);
				TABS++;
				Class<?> type = swingComponent.getClass();
				System.out.println(getTabs(TABS) + " DESTROYING "
						+ swingComponent + " for base class " + baseClass);
				// The loop also ends at once when type is not a subclass of baseClass, so an
				// unrelated baseClass destroys nothing.
				while (baseClass.isAssignableFrom(type)) {
					System.out.println(getTabs(TABS + 1) + type);
					if (type.equals(baseClass)) {
						break;
					}
					Field[] fields = type.getDeclaredFields();
					for (Field field : fields) {
						field.setAccessible(true);
						// A field that holds the dialog itself is skipped, so the dialog does not
						// dispose itself.
						if (swingComponent.equals(field.get(swingComponent))) {
							System.out.println(getTabs(TABS + 2) + " ignoring "
									+ field);
							continue;
						}
						// A field value already being destroyed abandons all the remaining fields,
						// not just that one; the finally block still pops the stack.
						if (currentObjectsToBeDisposed.contains(field
								.get(swingComponent))) {
							System.out.println("NOT DISPOSING "
									+ field.get(swingComponent));
							System.out.println("\tCurrent stack :");
							for (Object o : currentObjectsToBeDisposed) {
								System.out.println("\t\t - " + o);
							}
							return;

						}
						// Only the first matching branch runs, checked in the order JDialog,
						// JFrame, table panel, data entry panel.
						if (JDialog.class.isAssignableFrom(field.getType())) {
							JDialog dlg = (JDialog) field.get(swingComponent);
							if (dlg != null) {
								System.out.println(getTabs(TABS + 3)
										+ " disposing " + field);
								dlg.dispose();
							}
						} else if (JFrame.class.isAssignableFrom(field
								.getType())) {
							JFrame frm = (JFrame) field.get(swingComponent);
							if (frm != null) {
								System.out.println(getTabs(TABS + 3)
										+ " disposing " + field);
								frm.dispose();
							}
						} else if (JABSTablePanel.class
								.isAssignableFrom(field.getType())) {
							JABSTablePanel tablePanel = (JABSTablePanel) field
									.get(swingComponent);
							if (tablePanel != null) {
								System.out.println(getTabs(TABS + 3)
										+ " disposing " + field);
								tablePanel.actionDestroy();
								// Clears the panel's link to its parent after its own destroy.
								tablePanel.setParentObject(null);
							}
						} else if (JDataEntryPanel.class.isAssignableFrom(field
								.getType())) {
							JDataEntryPanel<?> panel = (JDataEntryPanel<?>) field
									.get(swingComponent);
							if (panel != null) {
								System.out.println(getTabs(TABS + 3)
										+ " disposing " + field);
								panel.actionDestroy();
							}
						}
					}
					type = type.getSuperclass();
				}
			} finally {
				// Pairs with the push above, so the stack holds only dialogs whose destroy is in
				// progress.
				currentObjectsToBeDisposed.pop();
			}
		} catch (SecurityException ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		} catch (IllegalAccessException ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		} finally {
			// Runs on every exit from the method, including the early returns.
			MainFrame.getInstance().updateClientMemoryUsageInformation();
			TABS--;
		}
	}

	public void actionDestroy() {

		destroyChildComponents(this, ABSSimpleDialog.class);
		// The flag is set even when the walk stopped early or logged a reflection error.
		destroyed = true;
	}

	/** @return whether actionDestroy has run, so the dialog is not to be shown again */
	public boolean isDestroyed() {
		return destroyed;
	}


	public void setTitleDialog(String title) {
		// titleForm is created in jbInit, so this must be called after it.
		this.titleForm.setText(title);
		super.setTitle(title);
	}

	/**
	 * A hook called from jbInit after btnExit exists; overrides return a toolbar with their own
	 * buttons, and the default holds only the exit button.
	 */
	protected JABSScrollableToolBar buildToolBar() {
		ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();
		listToolBar.add(this.btnExit);
		return new JABSScrollableToolBar(listToolBar);
	}

	/**
	 * A hook read in jbInit; returning false leaves the title label out of the header.
	 */
	protected boolean showFaddingLabel() {
		return true;
	}

	public void jbInit() throws Exception {
		titleForm = new JABSFaddingLabel();
		this.titleForm.setFont(UIManager.getFont("ABSTitleLabel.font"));

		AbstractAction closeAction = new AbstractAction("close") {
			public void actionPerformed(ActionEvent e) {
				actionClose();
			}
		};

		btnExit = new JABSExitButton(true);
		btnExit.setTABTraverseable(false);

		// Binds the release of Escape anywhere in the focused window to the close action, so it
		// fires whichever child has focus.
		btnExit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "close");
		btnExit.getActionMap().put(closeAction.getValue(AbstractAction.NAME),
				closeAction);
		btnExit.setTABTraverseable(false);

		btnExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionClose();
			}
		});
		// buildToolBar is called only after btnExit is created, so overrides can place that
		// button.
		toolBar = buildToolBar();
		JPanel headerPanel = new JPanel(new BorderLayout());
		if (showFaddingLabel()) {
			headerPanel.add(titleForm, BorderLayout.NORTH);
		}
		headerPanel.add(this.toolBar, BorderLayout.CENTER);
		// The content pane becomes a BorderLayout with the header at NORTH, which leaves CENTER
		// for subclasses.
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(headerPanel, BorderLayout.NORTH);
		// This listener on the dialog itself consumes every released key, closes the dialog on
		// Escape and opens context help on Ctrl+F1.
		this.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				e.consume();
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					actionClose();
				}

				if (e.getKeyCode() == KeyEvent.VK_F1) {
					if (e.isControlDown()) {
						startCotnextHelp();
					}
				}

			}
		});

	}

	/**
	 * For a dialog titled Orders this gives the class string, a space, a quote, Orders, a tab and
	 * three dots.
	 */
	protected String getLoggingIdentificationString() {
		return getClass().toString() + " \"" + this.getTitle() + "\t...";
	}

	/**
	 * The message is built only when debug logging is on.
	 */
	protected void debugUserAction(String actionName) {
		if (ABSSettings.SWING_LOGGER.isDebugEnabled()) {
			ABSSettings.SWING_LOGGER.debug(getLoggingIdentificationString()
					+ " " + actionName + " ");
		}
	}

	public boolean actionClose() {
		debugUserAction("actionClose");

		try {
			// A hidden dialog is disposed without consulting actionsBeforeClosing; a visible one
			// stays open when the hook returns false.
			if (isVisible() && !actionsBeforeClosing()) {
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
		// When actionClose refuses, the closing event is not passed on, so the default close
		// operation does not run.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			if (!actionClose()) {
				return;
			}
		}
		if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
			debugUserAction("window activated");
		}
		super.processWindowEvent(e);
	}

	/**
	 * Returns the window that directly contains the root pane, or null when there is none.
	 */
	public Window getParentWindow() {
		if (getRootPane() != null) {
			Container parent = getRootPane().getParent();
			if (parent instanceof Window) {
				return (Window) parent;
			}
		}
		return null;
	}

	protected void centerDialog() {
		// Needs getParentWindow to return a window. The dialog is centred in that window after its
		// size is clamped to it. A window at (100,50) sized 800x600 and a dialog of 400x300 give
		// the location (300,200); a dialog 1000 wide is treated as 800 wide, which gives x of 100.
		Dimension screenSize = getParentWindow().getSize();
		Point p = getParentWindow().getLocation();
		Dimension frameSize = this.getSize();

		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}

		this.setLocation((int) p.getX()
				+ (screenSize.width - frameSize.width) / 2, (int) p.getY()
				+ (screenSize.height - frameSize.height) / 2);
	}

}
