package obvatia.swing;

import obvatia.bl.PersistentObject;
import obvatia.callback.CallbackObject;
import obvatia.swing.plaf.SearchControlUI;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.accessibility.Accessible;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Field for choosing a persistent object by its code. The user types the code in the editor
 * (Enter or leaving the field looks it up through {@link #getPersistentObjectForCode(String)}) or
 * presses the search button, which opens the search dialog of the subclass
 * ({@link #createDialog()}); the row chosen there comes back through {@link #returnToField}.
 * A change of the chosen object fires a "selectedItem" property change and an action event; the
 * shown code fires "text" changes. The look is painted by {@link SearchControlUI}.
 */
public abstract class JABSSearchField extends JComponent implements ActionListener, Accessible,
		ABSDataEntryField, ISearchField {

	private static final String uiClassID = "SearchControlUI";

	static {
		if (UIManager.get(uiClassID) == null) {
			UIManager.put(uiClassID, obvatia.swing.plaf.basic.ABSBasicSearchControlUI.class.getName());
		}
	}

	/**
	 * Editor of the search field: a text field holding the code. The code it held when the value
	 * was last set is remembered, so leaving the field without a change looks nothing up.
	 */
	public class ABSSearchControlEditor implements ComboBoxEditor {
		// the forms take it as the program's text field (JABSStringTextField)
		private final JTextField txtEditor = new JABSStringTextField();
		private String committedText = "";

		public ABSSearchControlEditor() {
			txtEditor.setBorder(null);
			txtEditor.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					ABSSettings.setCurrentSearchField(JABSSearchField.this);
				}
			});
		}

		public Component getEditorComponent() {
			return txtEditor;
		}

		public void setItem(Object anObject) {
			txtEditor.setText(anObject == null ? "" : anObject.toString());
			txtEditor.setCaretPosition(0);
		}

		public Object getItem() {
			return txtEditor.getText();
		}

		public void selectAll() {
			txtEditor.selectAll();
			txtEditor.requestFocus();
		}

		public void addActionListener(ActionListener l) {
			txtEditor.addActionListener(l);
		}

		public void removeActionListener(ActionListener l) {
			txtEditor.removeActionListener(l);
		}

		/**
		 * Takes the shown code as the one of the chosen object, so leaving the field does not look
		 * it up again.
		 */
		public void setItemFocusLost() {
			committedText = txtEditor.getText().trim();
		}

		boolean isChanged() {
			return !txtEditor.getText().trim().equals(committedText);
		}
	}

	/** Restricts what may be typed: the number of characters, digits only, upper case. */
	private class CodeFilter extends DocumentFilter {
		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
				throws BadLocationException {
			replace(fb, offset, 0, text, attr);
		}

		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
				throws BadLocationException {
			if (text == null) {
				super.replace(fb, offset, length, text, attrs);
				return;
			}
			if (allowOnlyDigits) {
				for (int i = 0; i < text.length(); i++) {
					if (!Character.isDigit(text.charAt(i))) {
						return;
					}
				}
			}
			if (uppercase) {
				text = text.toUpperCase();
			}
			if (noOfChars > 0 && fb.getDocument().getLength() - length + text.length() > noOfChars) {
				return;
			}
			super.replace(fb, offset, length, text, attrs);
		}
	}

	protected PersistentObject po;
	protected ComboBoxEditor editor;
	protected ListCellRenderer renderer;
	protected JABSSearchDialog dialog;

	protected JABSTable tblSearchResults;
	protected IABSTableModel tblSearchResultsModel;
	protected ABSTableSorter tableSorter;
	protected TableColumnModel tableColumnModel;
	protected DefaultListModel columnSelectionModel = new DefaultListModel();
	protected JList columnSelectionList = new JList(columnSelectionModel);

	/** set by the dialog when the user stops a search */
	protected boolean searchCanceled = false;
	/** the field itself, as the subclasses name it */
	protected JABSSearchField searchField = this;
	/** the filters the calling form set, kept for the search dialog */
	protected HashMap callingDialogFilters;
	protected Color bgColor = UIManager.getColor("TextField.background");
	protected Color bgColorDisabled = ABSSettings.getLighterColor(UIManager.getColor("ScrollBar.foreground"));
	protected boolean filterForActive = false;
	protected boolean filterForInactive = false;
	protected Color notNullColor;
	protected String notNullText = "";

	private boolean editable = true;
	private boolean searchable = true;
	private boolean enableFieldOnClose = true;
	private boolean displayCounter = true;
	private boolean displayOneColumn = true;
	private boolean fireActionEventOnNull = true;
	/** false while the field tells its listeners nothing, e.g. while it is filled by code */
	private boolean firingActionEvent = true;
	private boolean filterForInternalProcessingBU = false;
	private boolean allowAsterix = false;
	private int mode = 0;
	private boolean filterForBusinessUnit = false;
	private boolean allowOnlyDigits = false;
	private boolean uppercase = false;
	private int noOfChars = 0;

	private String displayedCode;
	private String displayedDescription;
	private String title = "";
	private String faddingLabelText = "";
	private String innerFaddingLabelText = "";
	private String errorMessageNotFound;
	private SelectionCriteria additionalSelectionCriteria;
	private String actionCommand = "searchFieldChanged";
	private PersistentObject minValue;

	private String fieldName;
	private String absToolTipText;
	private boolean notNull = false;

	public JABSSearchField() {
		setOpaque(true);
		editor = new ABSSearchControlEditor();
		JTextField txt = (JTextField) editor.getEditorComponent();
		((AbstractDocument) txt.getDocument()).setDocumentFilter(new CodeFilter());
		editor.addActionListener(this);
		updateUI();
	}

	// ----- look and feel

	public void updateUI() {
		setUI((SearchControlUI) UIManager.getUI(this));
	}

	public void setUI(SearchControlUI ui) {
		super.setUI(ui);
	}

	public String getUIClassID() {
		return uiClassID;
	}

	public ListCellRenderer getRenderer() {
		return renderer;
	}

	public void setRenderer(ListCellRenderer renderer) {
		ListCellRenderer old = this.renderer;
		this.renderer = renderer;
		firePropertyChange("renderer", old, renderer);
		repaint();
	}

	public ComboBoxEditor getEditor() {
		return editor;
	}

	public void setEditor(ComboBoxEditor anEditor) {
		ComboBoxEditor old = editor;
		editor = anEditor;
		firePropertyChange("editor", old, editor);
	}

	/**
	 * Shows the item in the editor.
	 */
	public void configureEditor(ComboBoxEditor anEditor, Object anItem) {
		if (anEditor != null) {
			anEditor.setItem(anItem);
		}
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		boolean old = this.editable;
		this.editable = editable;
		firePropertyChange("editable", old, editable);
	}

	public boolean isSearchable() {
		return searchable;
	}

	/**
	 * @param searchable false disables the search button; a code can still be typed
	 */
	public void setSearchable(boolean searchable) {
		boolean old = this.searchable;
		this.searchable = searchable;
		firePropertyChange("searchable", old, searchable);
	}

	public DefaultListModel getListModel() {
		return columnSelectionModel;
	}

	public JList getList() {
		return columnSelectionList;
	}

	/**
	 * The text painted for the field when it is not editable: the code, and the description
	 * unless only one column is shown.
	 */
	public String toString() {
		String code = displayedCode == null ? "" : displayedCode;
		if (displayOneColumn || displayedDescription == null || displayedDescription.equals("")) {
			return code;
		}
		return code + "  " + displayedDescription;
	}

	public void requestFocus() {
		if (editable && editor != null) {
			editor.getEditorComponent().requestFocus();
		} else {
			super.requestFocus();
		}
	}

	public void grabFocus() {
		if (editable && editor != null && editor.getEditorComponent() instanceof JComponent) {
			((JComponent) editor.getEditorComponent()).grabFocus();
		} else {
			super.grabFocus();
		}
	}

	public void setEditorBackgroundColor(Color color) {
		if (editor != null) {
			editor.getEditorComponent().setBackground(color);
		}
	}

	public void setEditorForegroundColor(Color color) {
		if (editor != null) {
			editor.getEditorComponent().setForeground(color);
		}
	}

	public void setAllowOnlyDigits(boolean allowOnlyDigits) {
		this.allowOnlyDigits = allowOnlyDigits;
	}

	public void setUppercase(boolean uppercase) {
		this.uppercase = uppercase;
	}

	/**
	 * @param noOfChars the most characters the code may have, 0 for no limit
	 */
	public void setNoOfChars(int noOfChars) {
		this.noOfChars = noOfChars;
	}

	public void setDisplayOneColumn(boolean displayOneColumn) {
		this.displayOneColumn = displayOneColumn;
		repaint();
	}

	// ----- the value

	public PersistentObject getPersistentObject() {
		return po;
	}

	/** @return the ID of the chosen object, -1 when none is chosen */
	public long getObjectID() {
		return po == null ? -1 : po.getID();
	}

	/**
	 * Sets the chosen object and shows its code; subclasses show their own code and description.
	 */
	public void setPersistentObject(PersistentObject po) {
		this.po = po;
		setDisplayedCode(po == null ? null : String.valueOf(po.getID()));
		setDisplayedDescription(null);
		if (editor instanceof ABSSearchControlEditor) {
			((ABSSearchControlEditor) editor).setItemFocusLost();
		}
	}

	/**
	 * @return the object with the code, null when there is none
	 */
	public abstract PersistentObject getPersistentObjectForCode(String code);

	public void setDisplayedCode(String code) {
		String old = getText();
		displayedCode = code;
		configureEditor(editor, code);
		firePropertyChange("text", old, getText());
		repaint();
	}

	public String getDisplayedCode() {
		return displayedCode;
	}

	public void setDisplayedDescription(String description) {
		displayedDescription = description;
		if (editor != null && editor.getEditorComponent() instanceof JComponent) {
			((JComponent) editor.getEditorComponent()).setToolTipText(description);
		}
		repaint();
	}

	public String getDisplayedDescription() {
		return displayedDescription;
	}

	/**
	 * @return the text shown in the editor
	 */
	public String getDisplayedText() {
		return getText();
	}

	/**
	 * @return the code in the editor
	 */
	public String getText() {
		if (editor == null || editor.getItem() == null) {
			return displayedCode == null ? "" : displayedCode;
		}
		return editor.getItem().toString();
	}

	/**
	 * Puts a code in the editor; it is looked up when the user confirms it or leaves the field.
	 */
	public void setText(String text) {
		String old = getText();
		configureEditor(editor, text);
		firePropertyChange("text", old, getText());
	}

	/**
	 * Looks up the typed code when it changed since the value was last set: an empty code clears
	 * the value, an unknown code shows the not found message and clears it.
	 */
	public void actionPerformed(ActionEvent e) {
		if (editor instanceof ABSSearchControlEditor && !((ABSSearchControlEditor) editor).isChanged()) {
			return;
		}
		String code = getText().trim();
		PersistentObject old = po;
		PersistentObject found = code.equals("") ? null : getPersistentObjectForCode(code);
		if (found == null && !code.equals("") && errorMessageNotFound != null) {
			JOptionPane.showMessageDialog(this, errorMessageNotFound, title, JOptionPane.ERROR_MESSAGE);
		}
		setPersistentObject(found);
		if (editor instanceof ABSSearchControlEditor) {
			((ABSSearchControlEditor) editor).setItemFocusLost();
		}
		valueChanged(old);
	}

	/** the accessible context, whose name the messages about the field show */
	@Override
	public javax.accessibility.AccessibleContext getAccessibleContext() {
		if (accessibleContext == null)
			accessibleContext = new AccessibleJComponent() {
			};
		return accessibleContext;
	}

	/**
	 * Called by the search dialog when it closes; po is the chosen row's object, null when the
	 * user cancelled (the value then stays).
	 */
	public void returnToField(PersistentObject po) {
		if (po != null) {
			// the object and its events come with the command "returnToField", as the listeners compare it
			String command = actionCommand;
			actionCommand = "returnToField";
			try {
				PersistentObject old = this.po;
				setPersistentObject(po);
				if (editor instanceof ABSSearchControlEditor) {
					((ABSSearchControlEditor) editor).setItemFocusLost();
				}
				valueChanged(old);
			} finally {
				actionCommand = command;
			}
		}
		dialog = null;
	}

	/** fires the change events when the chosen object is another one than before */
	private void valueChanged(PersistentObject old) {
		if (old == po || (old != null && old.equals(po))) {
			return;
		}
		firePropertyChange("selectedItem", old, po);
		if (po != null || fireActionEventOnNull) {
			fireActionEvent();
		}
	}

	/**
	 * @return the object that stands for "from the lowest" in a from-to selection; a from-field
	 *         showing it is not copied to its to-field
	 */
	public PersistentObject getMinValue() {
		return minValue;
	}

	public void setMinValue(PersistentObject minValue) {
		this.minValue = minValue;
	}

	public void setFireActionEventOnNull(boolean fireActionEventOnNull) {
		this.fireActionEventOnNull = fireActionEventOnNull;
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	public ActionListener[] getActionListeners() {
		return listenerList.getListeners(ActionListener.class);
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	/** @param firing false keeps the listeners from being told of a chosen object */
	public void setFiringActionEvent(boolean firing) {
		firingActionEvent = firing;
	}

	protected void fireActionEvent() {
		if (!firingActionEvent) {
			return;
		}
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand);
		for (ActionListener l : getActionListeners()) {
			l.actionPerformed(e);
		}
	}

	// ----- the search dialog

	/**
	 * @return the search dialog; it is shown (modal) while it is built
	 */
	public abstract JABSSearchDialog createDialog();

	/**
	 * Called by the search dialog when it is built: the subclass's table model is made
	 * ({@link #initTableModel()}) with a table around it.
	 */
	public void setDialog(JABSSearchDialog dialog) {
		this.dialog = dialog;
		searchCanceled = false;
		initTableModel();
		tblSearchResults = new JABSTable(tblSearchResultsModel);
		tableSorter = (ABSTableSorter) tblSearchResults.getModel();
	}

	public JABSSearchDialog getDialog() {
		return dialog;
	}

	/** makes the table model of the search results */
	public abstract void initTableModel();

	/**
	 * Prepares the results table for the dialog: by default all the columns of the model.
	 */
	public void installDefaultforDialog() {
		tblSearchResults = new JABSTable(tblSearchResultsModel);
		tableSorter = (ABSTableSorter) tblSearchResults.getModel();
		tableColumnModel = tblSearchResults.getColumnModel();
	}

	/** hook called once the dialog is built, before it is shown */
	public void actionsAfterCreatingDlg() {
	}

	/**
	 * Loads the objects that meet the criteria into the dialog, through
	 * {@link #setDataArrayNoRemoteDataContainer(ArrayList)}.
	 */
	public abstract void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc) throws Exception;

	/**
	 * Hands the loaded objects to the dialog.
	 */
	public void setDataArrayNoRemoteDataContainer(ArrayList dataArray) {
		if (dialog != null) {
			dialog.setDataArrayNoRemoteDataContainer(dataArray);
		}
	}

	public JABSTable getTable() {
		return tblSearchResults;
	}

	public IABSTableModel getTableModel() {
		return tblSearchResultsModel;
	}

	/**
	 * @return the frame that owns the search dialog: the frame the field is in, or none
	 */
	public JFrame createDummyFrame() {
		Component parent = getParent();
		while (parent != null && !(parent instanceof Frame)) {
			parent = parent.getParent();
		}
		return parent instanceof JFrame ? (JFrame) parent : null;
	}

	public void closeDialog() {
		if (dialog != null) {
			dialog.setVisible(false);
			dialog.dispose();
			dialog = null;
		}
	}

	public void actionDestroy(boolean jpoPool) {
		closeDialog();
		for (ActionListener l : getActionListeners()) {
			removeActionListener(l);
		}
		if (!jpoPool) {
			po = null;
		}
	}

	public void actionDestroy() {
		actionDestroy(false);
	}

	// ----- settings of the search

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFaddingLabelText() {
		return faddingLabelText;
	}

	public void setFaddingLabelText(String faddingLabelText) {
		this.faddingLabelText = faddingLabelText;
	}

	public String getInnerFaddingLabelText() {
		return innerFaddingLabelText;
	}

	public void setInnerFaddingLabelText(String innerFaddingLabelText) {
		this.innerFaddingLabelText = innerFaddingLabelText;
	}

	public String getErrorMessageNotFound() {
		return errorMessageNotFound;
	}

	public void setErrorMessageNotFound(String errorMessageNotFound) {
		this.errorMessageNotFound = errorMessageNotFound;
	}

	public SelectionCriteria getAdditionalSelectionCriteria() {
		return additionalSelectionCriteria;
	}

	public void setAdditionalSelectionCriteria(SelectionCriteria additionalSelectionCriteria) {
		this.additionalSelectionCriteria = additionalSelectionCriteria;
	}

	public boolean isFilterForActive() {
		return filterForActive;
	}

	public void setFilterForActive(boolean filterForActive) {
		this.filterForActive = filterForActive;
	}

	public boolean isFilterForInactive() {
		return filterForInactive;
	}

	public void setFilterForInactive(boolean filterForInactive) {
		this.filterForInactive = filterForInactive;
	}

	/**
	 * @return a new criteria with the additional criteria of the form; subclasses add their
	 *         filters
	 */
	public SelectionCriteria createSelectionCriteriaFromFilters() {
		if (additionalSelectionCriteria == null) {
			return new SelectionCriteria();
		}
		return additionalSelectionCriteria.makeCopy();
	}

	public HashMap getCallingDialogFilters() {
		return callingDialogFilters;
	}

	public boolean isFilterForInternalProcessingBU() {
		return filterForInternalProcessingBU;
	}

	public void setFilterForInternalProcessingBU(boolean filterForInternalProcessingBU) {
		this.filterForInternalProcessingBU = filterForInternalProcessingBU;
	}

	/**
	 * @return whether "*" may be typed for "all"
	 */
	public boolean isAsterixAllowed() {
		return allowAsterix;
	}

	public void setAllowAsterix(boolean allowAsterix) {
		this.allowAsterix = allowAsterix;
	}

	/**
	 * @return the mode of the form the field is in (1 add, 2 modify, 3 inquiry), 0 when not set
	 */
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Puts the prefix in front of a note number, padded with zeros to the total length; a number
	 * already that long, or a null prefix, is kept as it is.
	 */
	protected String addPrefixToNoteNumber(String noteNumber, String prefix, int totalLength) throws Exception {
		return addPrefixToNoteNumber(noteNumber, prefix, totalLength, true);
	}

	protected String addPrefixToNoteNumber(String noteNumber, String prefix, int totalLength, boolean showDialog)
			throws Exception {
		if (prefix == null || noteNumber.trim().length() >= totalLength) {
			return noteNumber;
		}
		return prefix + ABSUtil.LeftPad(noteNumber, totalLength - prefix.length(), '0');
	}

	public boolean isFilterForBusinessUnit() {
		return filterForBusinessUnit;
	}

	public void setFilterForBusinessUnit(boolean filterForBusinessUnit) {
		this.filterForBusinessUnit = filterForBusinessUnit;
	}

	public boolean isEnableFieldOnClose() {
		return enableFieldOnClose;
	}

	/**
	 * @param enableFieldOnClose false leaves the field disabled after a row was chosen
	 */
	public void setEnableFieldOnClose(boolean enableFieldOnClose) {
		this.enableFieldOnClose = enableFieldOnClose;
	}

	public boolean isDisplayCounter() {
		return displayCounter;
	}

	public void setDisplayCounter(boolean displayCounter) {
		this.displayCounter = displayCounter;
	}

	// ----- data entry field

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setNotNullColor(Color notNullColor) {
		this.notNullColor = notNullColor;
	}

	public Color getNotNullColor() {
		return notNullColor;
	}

	public void setNotNullText(String notNullText) {
		this.notNullText = notNullText;
	}

	public String getNotNullText() {
		return notNullText;
	}

	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	public boolean isNotNull() {
		return notNull;
	}

	/**
	 * @return whether an object is chosen
	 */
	public boolean isFilled() {
		return po != null;
	}

	/**
	 * Empties the field: the form notices the edit, while the action listeners are not told, as nothing was chosen
	 * (the forms that clear a field by code set up what depends on it themselves).
	 */
	public void clearField() {
		PersistentObject old = po;
		setPersistentObject(null);
		firePropertyChange("selectedItem", old, null);
	}

	public void setABSToolTipText(String toolTip) {
		absToolTipText = toolTip;
	}

	public String getABSToolTipText() {
		return absToolTipText;
	}
}
