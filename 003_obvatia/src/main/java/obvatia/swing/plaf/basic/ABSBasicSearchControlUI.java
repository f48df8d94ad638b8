package obvatia.swing.plaf.basic;

import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.plaf.SearchControlUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleState;
import javax.swing.CellRendererPane;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class ABSBasicSearchControlUI extends SearchControlUI {

	/** The search field we are installed into */
	protected JABSSearchField searchField;

	protected boolean hasFocus = false;

	/* For client property JABSSearchField.lightweightKeyboardNavigation */
	private final static String LIGHTWEIGHT_KEYBOARD_NAVIGATION = "JABSSearchField.lightweightKeyboardNavigation";
	private final static String LIGHTWEIGHT_KEYBOARD_NAVIGATION_ON = "Lightweight";
	private final static String LIGHTWEIGHT_KEYBOARD_NAVIGATION_OFF = "Heavyweight";

	protected JList listBox;

	/** The Component used to paint the selected item */
	protected CellRendererPane currentValuePane = new CellRendererPane();

	/** The dialog created when the search button is pressed */
	protected JABSSearchDialog searchDialog;

	/** The component used to make the search field editable */
	protected Component editor;

	/** The button used to start the search */
	protected JSearchButton startSearchButton;

	/** Listeners used by the search field */
	protected KeyListener keyListener;
	protected FocusListener focusListener;
	FocusListener editorFocusListener;
	protected PropertyChangeListener propertyChangeListener;
	protected ListDataListener listDataListener;

	protected boolean isMinimumSizeDirty = true;
	protected Dimension cachedMinimumSize = new Dimension(0, 0);

	static DefaultListCellRenderer textRenderer = new DefaultListCellRenderer();

	// ********************************
	// Create PLAF
	// ********************************
	public static ComponentUI createUI(JComponent c) {
		return new ABSBasicSearchControlUI();
	}

	// ********************************
	// Install PLAF
	// ********************************
	public void installUI(JComponent c) {
		isMinimumSizeDirty = true;
		// Set the defaults and install components
		searchField = (JABSSearchField)c;
		installDefaults();
		// The list is never shown; it only serves as the JList argument the cell renderers need,
		// and as the source of selection colors when painting the current value.
		listBox = new JList();

		// Set the renderer and editor. These are
		// lazily created if the value is null.
		if (searchField.getRenderer() == null || searchField.getRenderer() instanceof UIResource) {
			searchField.setRenderer(createRenderer());
		}
		if (searchField.getEditor() == null || searchField.getEditor() instanceof UIResource) {
			searchField.setEditor(createEditor());
		}

		installComponents();

		// Set up the listeners.
		installListeners();

		// The button and editor can only be configured after installComponents has created them,
		// and the editor must exist before installListeners attaches its focus listener.
		if (startSearchButton != null) {
			configureStartSearchButton();
		}

		if (editor != null) {
			configureEditor();
		}

		searchField.setLayout(createLayoutManager());
		searchField.setRequestFocusEnabled(true);

	    // The font is applied again on a later event-queue pass, so the editor picks up a font the
	    // search field gets after install. A null check guards against the UI having been
	    // uninstalled before the runnable runs.
	    Runnable initializer = new Runnable() {
			    public void run() {
			    	if( searchField!=null && editor!=null ){
			    		editor.setFont( searchField.getFont() );
			    	}
			    }
			};
		SwingUtilities.invokeLater(initializer);
	}

	// ********************************
	// Uninstall PLAF
	// ********************************
	public void uninstallUI(JComponent c) {
		// Clearing the layout first stops a layout pass from positioning children that are being
		// removed.
		searchField.setLayout(null);

		uninstallComponents();

		// Remove the defaults
		uninstallListeners();
		uninstallDefaults();

		// The same UIResource test as in installUI, so only values this delegate installed are
		// cleared.
		if (searchField.getRenderer() == null || searchField.getRenderer() instanceof UIResource) {
			searchField.setRenderer(null);
		}
		if (searchField.getEditor() == null || searchField.getEditor() instanceof UIResource) {
			searchField.setEditor(null);
		}

		// Remove the listeners
		keyListener = null;
		focusListener = null;
		listDataListener = null;
		propertyChangeListener = null;
		editorFocusListener = null;
		searchDialog = null;
		listBox = null;
		searchField = null;
	}

	/**
	 * Set the default properties for the search field.
	 */
	protected void installDefaults() {
		LookAndFeel.installColorsAndFont(searchField, "ComboBox.background", "ComboBox.foreground", "ComboBox.font");
		LookAndFeel.installBorder(searchField, "ComboBox.border");
	}

	/**
	 * Register all of the listeners for this UI delegate with the
	 * search field. If this method is overriden be sure to call super to pick up
	 * the individual listener additions.
	 *
	 * @see #uninstallListeners
	 */
	protected void installListeners() {

		if ((propertyChangeListener = createPropertyChangeListener()) != null) {
			searchField.addPropertyChangeListener(propertyChangeListener);
		}
		if ((keyListener = createKeyListener()) != null) {
			searchField.addKeyListener(keyListener);
		}
		if ((focusListener = createFocusListener()) != null) {
			searchField.addFocusListener(focusListener);
		}

		if (searchField.getListModel() != null) {
			if ((listDataListener = createListDataListener()) != null) {
				searchField.getListModel().addListDataListener(listDataListener);
			}
		}

		// The editor focus listener is only attached when the field is editable. installComponents
		// has then set editor, so it is not null here.
		if (searchField.isEditable()) {
			editorFocusListener = new EditorFocusListener();
			editor.addFocusListener(editorFocusListener);
		}
	}

	/**
	 * Cleanup any properties that we may have changed or added to the current defaults.
	 * @see #installDefaults
	 */
	protected void uninstallDefaults() {
		// Colors and font are set again here instead of being removed. installColorsAndFont only
		// replaces null or UIResource values, so the application's own colors and font are kept.
		LookAndFeel.installColorsAndFont(searchField, "ComboBox.background", "ComboBox.foreground", "ComboBox.font");
		LookAndFeel.uninstallBorder(searchField);
	}

	/**
	 * Remove all the listeners we added in
	 * @see #installListeners
	 */
	protected void uninstallListeners() {

		if (keyListener != null) {
			searchField.removeKeyListener(keyListener);
		}
		if (propertyChangeListener != null) {
			searchField.removePropertyChangeListener(propertyChangeListener);
		}
		if (focusListener != null) {
			searchField.removeFocusListener(focusListener);
		}
		if (searchField.getListModel() != null) {
			if (listDataListener != null) {
				searchField.getListModel().removeListDataListener(listDataListener);
			}
		}

		// The editor is checked too, because a field that was never editable has no editor
		// component.
		if (editorFocusListener != null && editor != null) {
			editor.removeFocusListener(editorFocusListener);
		}
	}

	// ********************************
	// Sub-Component population methods
	// ********************************

	public JABSSearchDialog createDialog() {
		JABSSearchDialog dialog = searchField.createDialog();
		dialog.getAccessibleContext().setAccessibleParent(searchField);
		return dialog;
	}

	public KeyListener createKeyListener() {
		return new KeyHandler();
	}


	protected FocusListener createFocusListener() {
		return new FocusHandler();
	}

	protected ListDataListener createListDataListener() {
		return new ListDataHandler();
	}

	protected ItemListener createItemListener() {
		return new ItemHandler();
	}

	protected PropertyChangeListener createPropertyChangeListener() {
		return new PropertyChangeHandler();
	}

	protected LayoutManager createLayoutManager() {
		return new SearchControlLayoutManager();
	}

	protected ListCellRenderer createRenderer() {
		return new BasicComboBoxRenderer.UIResource();
	}

	protected ComboBoxEditor createEditor() {
		return new BasicComboBoxEditor.UIResource();
	}

	// ********************************
	// Listeners and layout manager
	// ********************************

	public class KeyHandler extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			if (!searchField.isEnabled()) {
				return;
			}
			// Keys that are not navigation keys and carry no Alt, Control or Meta modifier pass
			// this test, but no action follows yet. isNavigationKey always returns false here.
			if ((isNavigationKey(e.getKeyCode()) == false) && isTypeAheadKey(e)) {
			}
		}

		boolean isTypeAheadKey(KeyEvent e) {
			return !e.isAltDown() && !e.isControlDown() && !e.isMetaDown();
		}
	}

	/**
	 * The focus state is both kept for painting and announced to assistive technology as the
	 * FOCUSED state.
	 */
	public class FocusHandler implements FocusListener {
		public void focusGained(FocusEvent e) {
			hasFocus = true;
			searchField.repaint();
			if (searchField instanceof Accessible) {
				AccessibleContext ac = searchField.getAccessibleContext();
				if (ac != null) {
					ac.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY, null, AccessibleState.FOCUSED);
				}
			}
		}

		public void focusLost(FocusEvent e) {
			hasFocus = false;
			searchField.repaint();
			if (searchField instanceof Accessible) {
				AccessibleContext ac = searchField.getAccessibleContext();
				if (ac != null) {
					ac.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY, AccessibleState.FOCUSED, null);
				}
			}
		}
	}

	public class ListDataHandler implements ListDataListener {
		public void contentsChanged(ListDataEvent e) {
			if (editor != null) {
				searchField.configureEditor(searchField.getEditor(), searchField.getDisplayedCode());
			}

			searchField.repaint();
		}

		/**
		 * Added rows are ignored. Removed rows are handled like a content change, because the
		 * displayed code may no longer be in the model.
		 */
		public void intervalAdded(ListDataEvent e) {
			return;
		}

		public void intervalRemoved(ListDataEvent e) {
			contentsChanged(e);
		}
	}

	public class ItemHandler implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			if (editor != null) {
				searchField.configureEditor(searchField.getEditor(), searchField.getDisplayedCode());
			}
			searchField.repaint();
		}
	}

	public class PropertyChangeHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			String propertyName = e.getPropertyName();
			// When the model is replaced, the list-data listener is moved from the old model to
			// the new one. The cached minimum size is marked stale, because its height depends on
			// the editor or renderer.
			if (propertyName.equals("listModel")) {
				// The cast assumes any listModel value is a DefaultListModel or null; any other
				// model type throws ClassCastException here.
				DefaultListModel newModel = (DefaultListModel)e.getNewValue();
				DefaultListModel oldModel = (DefaultListModel)e.getOldValue();
				if (oldModel != null && listDataListener != null) {
					oldModel.removeListDataListener(listDataListener);
				}
				if (newModel != null && listDataListener != null) {
					newModel.addListDataListener(listDataListener);
				}
				if (editor != null) {
					searchField.configureEditor(searchField.getEditor(), searchField.getDisplayedCode());
				}

				isMinimumSizeDirty = true;
				searchField.revalidate();
				searchField.repaint();
				return;
			} else if (propertyName.equals("editor")) {
				// The editor component is only swapped while editable. A non-editable field picks
				// up the new editor the next time it becomes editable.
				if (searchField.isEditable()) {
					if (editor != null && editorFocusListener != null) {
						editor.removeFocusListener(editorFocusListener);
					}
					removeEditor();
					addEditor();
					if (editor != null) {
						configureEditor();
						editorFocusListener = new EditorFocusListener();
						editor.addFocusListener(editorFocusListener);
						editor.setEnabled(searchField.isEnabled());
					}
				}
			} else if (propertyName.equals("editable")) {
				// When editable, the editor takes focus requests, so the field itself stops asking
				// for focus. When not editable, the field takes focus back. Layout, tool tips and
				// repaint then follow the change of children.
				if (searchField.isEditable()) {
					searchField.setRequestFocusEnabled(false);
					addEditor();
					if (editor != null) {
						configureEditor();
					}
					// This relies on addEditor having set editor; getEditor() must not be null
					// when editable becomes true.
					editorFocusListener = new EditorFocusListener();
					editor.addFocusListener(editorFocusListener);
				} else {
					searchField.setRequestFocusEnabled(true);
					removeEditor();
					editor.removeFocusListener(editorFocusListener);
					editorFocusListener = null;
				}
				isMinimumSizeDirty = true;
				updateToolTipTextForChildren();
				searchField.revalidate();
				searchField.validate();
				searchField.revalidate();
				searchField.repaint();
			} else if (propertyName.equals("enabled")) {
				// The button is enabled only when the field is both enabled and searchable. The
				// searchable branch below applies the same AND rule.
				boolean cbIsEnabled = searchField.isEnabled();
				if (cbIsEnabled) {
					if (editor != null) {
						editor.setEnabled(true);
					}
					if (startSearchButton != null) {
						startSearchButton.setEnabled(searchField.isSearchable());
					}
				} else {
					if (editor != null) {
						editor.setEnabled(false);
					}
					if (startSearchButton != null) {
						startSearchButton.setEnabled(false);
					}
				}
				searchField.repaint();
			} else if (propertyName.equals("searchable")) {
				boolean cbIsSearchable = searchField.isSearchable();
				if (cbIsSearchable) {
					if (startSearchButton != null) {
						startSearchButton.setEnabled(searchField.isEnabled());
					}
				} else {
					if (startSearchButton != null) {
						startSearchButton.setEnabled(false);
					}
				}
				searchField.repaint();
			} else if (propertyName.equals("font")) {
				// A new font changes the text height, so the cached minimum size is marked stale
				// before validating.
				listBox.setFont(searchField.getFont());
				if (editor != null) {
					editor.setFont(searchField.getFont());
				}
				isMinimumSizeDirty = true;
				searchField.validate();
			} else if (propertyName.equals("ToolTipText")) {
				updateToolTipTextForChildren();
			} else if (propertyName.equals("background")) {
				Color color = (Color)e.getNewValue();
				// This assumes the button and list exist, meaning the UI is installed. A
				// background or foreground change after uninstall throws NullPointerException.
				startSearchButton.setBackground(color);
				listBox.setBackground(color);
			} else if (propertyName.equals("foreground")) {
				Color color = (Color)e.getNewValue();
				startSearchButton.setForeground(color);
				listBox.setForeground(color);
			}
		}

		/**
		 * Every JComponent child gets the field's tool tip, so hovering over the button or editor
		 * shows the same text.
		 */
		void updateToolTipTextForChildren() {
			Component[] children = searchField.getComponents();
			for (int i = 0; i < children.length; ++i) {
				if (children[i] instanceof JComponent) {
					((JComponent)children[i]).setToolTipText(searchField.getToolTipText());
				}
			}
		}
	}

	public class SearchControlLayoutManager implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		/**
		 * Sizes come from the field, which asks this UI for them, so the layout manager itself
		 * keeps no size state.
		 */
		public Dimension preferredLayoutSize(Container parent) {
			JABSSearchField cb = (JABSSearchField)parent;
			return cb.getPreferredSize();
		}

		public Dimension minimumLayoutSize(Container parent) {
			JABSSearchField cb = (JABSSearchField)parent;
			return cb.getMinimumSize();
		}

		/**
		 * The button is a square whose side is the inner height. For example, a height of 24 with
		 * insets of 2 on each side gives a 20 by 20 button at the right edge in left-to-right
		 * orientation and at the left edge otherwise. The editor fills the rest.
		 */
		public void layoutContainer(Container parent) {
			JABSSearchField srcField = (JABSSearchField)parent;
			int width = srcField.getWidth();
			int height = srcField.getHeight();
			Insets insets = getInsets();
			int buttonSize = height - (insets.top + insets.bottom);
			if (startSearchButton != null) {
				if (srcField.getComponentOrientation().isLeftToRight()) {
					startSearchButton.setBounds(width - (insets.right + buttonSize), insets.top, buttonSize, buttonSize);
				} else {
					startSearchButton.setBounds(insets.left, insets.top, buttonSize, buttonSize);
				}
			}
			if (editor != null) {
				Rectangle cvb = rectangleForCurrentValue();
				editor.setBounds(cvb);
			}
		}
	}

	// ********************************
	// Sub-Component setup methods
	// ********************************

	/**
	 * Adds all the sub-Components of the search field to it: the start
	 * search button, the editor if the search field is editable, and the
	 * pane used to paint the current value.
	 */
	protected void installComponents() {
		startSearchButton = createStartSearchButton();
		searchField.add(startSearchButton);

		if (searchField.isEditable()) {
			addEditor();
		}

		searchField.add(currentValuePane);
	}

	/**
	 * Removes all of the sub-components from the search field. This
	 * is called when the UI is removed from the UI.
	 * @see #installComponents
	 */
	protected void uninstallComponents() {
		// Tear-down goes in reverse of setup: children are unconfigured and removed, then
		// listeners, then defaults. The layout is cleared first so no layout pass runs against
		// half-removed children.
		if (startSearchButton != null) {
			unconfigureStartSearchButton();
		}

		if (editor != null) {
			unconfigureEditor();
		}

		searchField.removeAll();
		startSearchButton = null;
	}

	/**
	 * Adds the editor component to the search field. This method uses the value
	 * from getEditor().getEditorComponent().
	 */
	public void addEditor() {
		// Any previous editor component is removed first, so swapping editors never leaves two
		// editor children in the field.
		removeEditor();
		editor = searchField.getEditor().getEditorComponent();
		searchField.add(editor);
	}

	/**
	 * Removes the current editor component from the search field.
	 */
	public void removeEditor() {
		if (editor != null) {
			unconfigureEditor();
			searchField.remove(editor);
		}
	}

	/**
	 * Configures the editor component: sets its font and accessible parent
	 * and shows the displayed code in it.
	 */
	protected void configureEditor() {
		editor.setFont(searchField.getFont());
		if (editor instanceof Accessible) {
			AccessibleContext ac = ((Accessible)editor).getAccessibleContext();
			if (ac != null) {
				ac.setAccessibleParent(searchField);
			}
		}

		searchField.configureEditor(searchField.getEditor(), searchField.getDisplayedCode());
	}

	/**
	 * Reverses configureEditor
	 * @see #configureEditor
	 */
	protected void unconfigureEditor() {
	}

	/**
	 * Syncs the enable state of the start button to the search field's enabled
	 * and searchable state.
	 */
	public void configureStartSearchButton() {
		if (startSearchButton != null) {
			startSearchButton.setEnabled(searchField.isEnabled() && searchField.isSearchable());
			// The button never takes focus; focus stays with the field or its editor.
			startSearchButton.setRequestFocusEnabled(false);
			startSearchButton.resetKeyboardActions();
		}
	}

	/**
	 * Reverses configureStartSearchButton
	 * @see #configureStartSearchButton
	 */
	public void unconfigureStartSearchButton() {
		if (startSearchButton != null) {
			/* Do nothing */
		}
	}

	/**
	 * This subclass is necessary to ensure that a Button isn't
	 * traversible from tabs, but this is needed for the button since
	 * the search field itself is the focus traversible item.
	 */
	private class JSearchButton extends JButton {
		JSearchButton() {
		}

		public boolean isFocusTraversable() {
			return false;
		}
	}

	/**
	 * Creates the button which will initiate the search.
	 */
	protected JSearchButton createStartSearchButton() {
		JSearchButton btn = new JSearchButton();
		btn.setText("S");
		// The preferred size is overridden by layoutContainer, which sizes the button to the inner
		// height.
		btn.setPreferredSize(ABSGridBagPanel.DIMENSION_25);
		btn.addActionListener(alStartSearch);
		btn.setRequestFocusEnabled(false);
		return btn;
	}

	// ********************************
	// Search button action
	// ********************************
	protected void btn_StartSearch(ActionEvent e) {
		searchDialog = createDialog();

	}
	protected ActionListener alStartSearch = new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			    // Focus moves to the editor before the dialog is created, so the editor is the
			    // focus owner when the search starts.
			    if (ABSBasicSearchControlUI.this.editor != null) {
			    	ABSBasicSearchControlUI.this.editor.requestFocus();
			    }
			    ABSBasicSearchControlUI.this.btn_StartSearch(e);
			}
		};

	/**
	 * Returns true if the search field is not editable.
	 */
	public boolean isFocusTraversable(JABSSearchField c) {
		return !searchField.isEditable();
	}

	// ********************************
	// Rendering Methods
	// ********************************
	/**
	 * Paints the background and the current value when the search field
	 * is not editable.
	 * @see #paintCurrentValue
	 */
	public void paint(Graphics g, JComponent c) {
		// The focus flag is refreshed from the field at every paint, so it cannot drift from the
		// FocusHandler's copy. When editable, the editor paints itself.
		hasFocus = searchField.hasFocus();
		if (!searchField.isEditable()) {
			Rectangle r = rectangleForCurrentValue();
			paintCurrentValueBackground(g, r, hasFocus);
			paintCurrentValue(g, r, hasFocus);
		}
	}

	public Dimension getPreferredSize(JComponent c) {
		Dimension size = getMinimumSize(c);
		// The preferred width is the minimum width plus 4 pixels; the height is the same.
		size.width += 4;
		return size;
	}

	/**
	 * The result is cached until the model or font changes. A copy is returned so callers cannot
	 * alter the cache. Width is the display width plus the horizontal insets plus a square button
	 * as wide as the inner height. For example, a display size of 100 by 16 with insets of 2 gives
	 * 124 by 20.
	 */
	public Dimension getMinimumSize(JComponent c) {
		if (!isMinimumSizeDirty) {
			return new Dimension(cachedMinimumSize);
		}

		Insets insets = getInsets();
		Dimension size = getDisplaySize();
		size.height += (insets.top + insets.bottom);

		// Account for the start search button.
		int buttonSize = size.height - (insets.top + insets.bottom);
		size.width += insets.left + insets.right + buttonSize;
		cachedMinimumSize.setSize(size.width, size.height);
		isMinimumSizeDirty = false;

		return size;
	}

	public Dimension getMaximumSize(JComponent c) {
		Dimension size = getPreferredSize(c);
		// The width is allowed to grow without limit, and the height stays at the preferred
		// height.
		size.width = Short.MAX_VALUE;
		return size;
	}

	/**
	 * The count does not check that each child exists; getAccessibleChild can return null for an
	 * index inside the count.
	 */
	public int getAccessibleChildrenCount(JComponent c) {
		if (searchField.isEditable()) {
			return 2;
		} else {
			return 1;
		}
	}

	public Accessible getAccessibleChild(JComponent c, int i) {
		switch (i) {
			case 0:
				// Index 0 is the search dialog, which only exists after the button has been
				// pressed; index 1 is the editor, and only while editable.
				if (searchDialog instanceof Accessible) {
					AccessibleContext ac = searchDialog.getAccessibleContext();
					ac.setAccessibleParent(searchField);
					return searchDialog;
				}
				break;
			case 1:
				if (searchField.isEditable() && editor instanceof Accessible) {
					AccessibleContext ac = ((Accessible)editor).getAccessibleContext();
					ac.setAccessibleParent(searchField);
					return (Accessible)editor;
				}
				break;
		}
		return null;
	}

	protected boolean isNavigationKey(int keyCode) {
		return false;
	}

	// ********************************
	// Helper methods
	// ********************************

	protected Rectangle rectangleForCurrentValue() {
		int width = searchField.getWidth();
		int height = searchField.getHeight();
		Insets insets = getInsets();
		int buttonSize = height - (insets.top + insets.bottom);
		// The button's real width is used once it exists. Before any layout that width is 0, so
		// the value area then takes the whole inner width.
		if (startSearchButton != null) {
			buttonSize = startSearchButton.getWidth();
		}
		if (searchField.getComponentOrientation().isLeftToRight()) {
			return new Rectangle(insets.left, insets.top, width - (insets.left + insets.right + buttonSize), height - (insets.top + insets.bottom));
		} else {
			// In right-to-left orientation the button is on the left, so the value area starts
			// after it.
			return new Rectangle(insets.left + buttonSize, insets.top, width - (insets.left + insets.right + buttonSize), height - (insets.top + insets.bottom));
		}
	}

	protected Insets getInsets() {
		return searchField.getInsets();
	}

	// ********************************
	// Rendering Methods
	// ********************************

	/**
	 * This method causes the current value of the search field
	 * to be painted within the given bounds.
	 *
	 * @param g  the <code>Graphics</code> object
	 * @param bounds  the region we are to paint within.
	 * @param hasFocus  true if the cell has focus
	 * @throw NullPointerException if any of the arguments are null.
	 */
	public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
		ListCellRenderer renderer = searchField.getRenderer();
		Component c;

		if (hasFocus) {
			// A row index of -1 tells the renderer the value is not a list row. The background set
			// in each branch is overwritten by the color rules below.
			c = renderer.getListCellRendererComponent(listBox, searchField.getDisplayedCode(), -1, true, false);
			c.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
		} else {
			c = renderer.getListCellRendererComponent(listBox, searchField.getDisplayedCode(), -1, false, false);
			c.setBackground(UIManager.getColor("ComboBox.background"));
		}

		c.setFont(searchField.getFont());
		if (hasFocus) {
			c.setForeground(listBox.getSelectionForeground());
			c.setBackground(listBox.getSelectionBackground());
		} else {
			if (searchField.isEnabled()) {
				c.setForeground(searchField.getForeground());
				c.setBackground(searchField.getBackground());
			} else {
				c.setForeground(UIManager.getColor("ComboBox.disabledForeground"));
				c.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
			}
		}

		currentValuePane.paintComponent(g, c, searchField, bounds.x, bounds.y, bounds.width, bounds.height);
	}

	/**
	 * This method causes the background of the current value
	 * of the search field to be painted within the given bounds.
	 *
	 * @param g  the <code>Graphics</code> object
	 * @param bounds  the region we are to paint within.
	 * @param hasFocus  true if the cell has focus
	 * @throw NullPointerException if any of the arguments are null.
	 */
	public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus) {
		// The caller's Graphics color is saved and restored, so later painting is not affected.
		Color t = g.getColor();

		if (searchField.isEnabled()) {
			g.setColor(UIManager.getColor("ComboBox.background"));
		} else {
			g.setColor(UIManager.getColor("ComboBox.disabledBackground"));
		}
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

		g.setColor(t);
	}

	/**
	 * Repaints the area of the current value.
	 */
	void repaintCurrentValue() {
		Rectangle r = rectangleForCurrentValue();
		searchField.repaint(r.x, r.y, r.width, r.height);
	}

	/**
	 * This method returns the default size of an empty display area
	 * of the search field using a default text renderer and the current font.
	 *
	 * @return a Dimension object containing the default display size
	 */
	protected Dimension getDefaultSize() {
		// A single space is measured, so an empty value still gets one line of text height in the
		// current font.
		Component c = textRenderer.getListCellRendererComponent(listBox, " ", -1, false, false);

		// Add it to a CellRendererPane to make sure the renderer is configured
		// with the correct font before computing the height. The width is a
		// fixed 100.
		currentValuePane.add(c);
		c.setFont(searchField.getFont());
		int height = c.getPreferredSize().height;
		currentValuePane.remove(c);

		return new Dimension(100, height);
	}

	protected Dimension getDisplaySize() {
		if (searchField.isEditable()) {
			// An editable field takes its height from the editor; the width is fixed at 100 in
			// both cases.
			return new Dimension(100, editor.getPreferredSize().height);
		} else {
			return getDefaultSize();
		}
	}

	// **********************************************************
	// ****************EditorFocusListener Class*****************
	// **********************************************************
	class EditorFocusListener extends FocusAdapter {
		public void focusLost(FocusEvent e) {
			Object item = searchField.getEditor().getItem();
			// Temporary focus loss, such as to a popup or another window, does not commit. A
			// permanent loss with a non-null editor item commits the value through the field's
			// actionPerformed.
			if (!e.isTemporary() && item != null) {
				// set search field value
				searchField.actionPerformed(new ActionEvent(editor, 0, ""));
			}
		}
	}
}
