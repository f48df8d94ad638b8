package obvatia.swing;

import obvatia.bl.PersistentObject;
import obvatia.swing.plaf.basic.ABSBasicComboBoxUI;
import obvatia.swing.plaf.basic.ABSBasicComboPopup;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSComboBoxModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;

/**
 * Combo box of the ObvaTia forms. Its model is a table model ({@link IABSComboBoxModel}), so the
 * popup shows the items with all their columns; the field shows the first two columns of the
 * chosen item (code and description). The user may type a code: the first item whose code starts
 * with the text is offered, and Enter or leaving the field chooses it. A change of the chosen
 * item fires a "selectedItem" property change, so the presentation object notices the edit.
 *
 * @param <E> the type of the items, as callers name it; the box itself holds them as objects
 */
public class JABSComboBox<E> extends JComboBox implements ABSDataEntryField, IABSComboBox {

	/** the listeners of the combo box, for subclasses that notify its action listeners themselves */
	protected final javax.swing.event.EventListenerList mylistenerList = listenerList;

	/** the combo box itself, as subclasses that build their own parts refer to it */
	protected JABSComboBox comboBox;

	/**
	 * Editor of the combo box: a text field that shows the chosen item and takes a typed code.
	 */
	public static class ABSComboBoxEditor implements ComboBoxEditor {
		public final JTextField txtEditor = new JTextField();
		private final JABSComboBox comboBox;
		private Object item;

		public ABSComboBoxEditor(JABSComboBox comboBox) {
			this.comboBox = comboBox;
			txtEditor.setBorder(null);
		}

		public Component getEditorComponent() {
			return txtEditor;
		}

		public void setItem(Object anObject) {
			item = anObject;
			txtEditor.setText(comboBox.getDisplayText(anObject));
			comboBox.backgroundColorForTextEditor();
		}

		/**
		 * @return the item whose text is shown, or the first item whose code starts with the
		 *         typed text; null for an empty text
		 */
		public Object getItem() {
			String text = txtEditor.getText().trim();
			if (text.equals("")) {
				return null;
			}
			if (item != null && text.equals(comboBox.getDisplayText(item))) {
				return item;
			}
			int row = comboBox.findRowForCode(text);
			return row < 0 ? item : comboBox.getModel().getElementAt(row);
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
	}

	protected final IABSComboBoxModel model;
	/** the grid of the popup, in which the items show all their columns */
	protected JABSTable table;
	public ABSComboBoxEditor comboBoxEditor;
	/** the popup that shows the items as the rows of {@link #table} */
	protected ABSBasicComboPopup popup;
	/** whether a refresh with the same parameters as the last one keeps the items loaded */
	protected boolean optimiseCombo = true;
	protected String fieldName;
	protected String absToolTipText;
	private boolean isNotNull = false;
	private Color notNullColor;
	private String notNullText = "";
	private Object defaultSelectedObject;
	private final String identifierCaller;
	private int lastRefresh = 0;
	private int codeLengthForAutoFill = 0;
	/** the colour of the field, null for the look and feel's */
	protected Color bgColor;
	private Object minValue;
	private boolean autoSelectFirstRow = true;
	/** true while the action listeners are not told: loaded items before the first is chosen, a cleared field */
	private boolean silent = false;
	/** whether items were loaded once; true while the first item of a load made while the form is built is chosen */
	private boolean loaded = false, choosingWhileBuilt = false;
	private boolean highlightUnavailableInList = false;
	private boolean highlightUnavailableInField = false;
	private boolean changeBackgroundColorWhenDisabled = true;
	/** the ID of the item shown as unavailable whatever the highlight settings, -2 for none */
	private long unavailableObjectID = -2;

	public JABSComboBox(IABSComboBoxModel model) {
		super(model);
		this.model = model;
		setUI(new ABSBasicComboBoxUI());
		table = ((ABSBasicComboBoxUI) getUI()).getPopupTable();
		popup = ((ABSBasicComboBoxUI) getUI()).getPopup();
		setEditable(true);
		comboBoxEditor = new ABSComboBoxEditor(this);
		setEditor(comboBoxEditor);
		setRenderer(new ItemRenderer());
		identifierCaller = ABSUtil.getPrintStackTrace(0, 7).hashCode() + "";
		addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				firePropertyChange("selectedItem", null, e.getItem());
			}
		});
		final JTextField txt = ((ABSComboBoxEditor) getEditor()).txtEditor;
		txt.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				String text = txt.getText().trim();
				if (codeLengthForAutoFill > 0 && text.length() >= codeLengthForAutoFill) {
					int row = findRowForCode(text);
					if (row >= 0) {
						setSelectedIndex(row);
					}
				}
			}
		});
		txt.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				Object item = getEditor().getItem();
				if (item != getSelectedItem()) {
					setSelectedItem(item);
				}
				getEditor().setItem(getSelectedItem());
			}
		});
	}

	/** paints the items of the list with their code and description */
	private class ItemRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, getDisplayText(value), index, isSelected, cellHasFocus);
			if (!isSelected && (isUnavailableObject(value)
					|| highlightUnavailableInList && shouldAppearHightlighted(value))) {
				setBackground(ABSSettings.COLOR_INACTIVE);
			}
			return this;
		}
	}

	private int rowOf(Object item) {
		if (item == null) {
			return -1;
		}
		for (int i = 0; i < model.getSize(); i++) {
			if (item.equals(model.getElementAt(i))) {
				return i;
			}
		}
		// else the item of the same record in a kind of its own (a bundle product for the product)
		for (int i = 0; item instanceof PersistentObject && i < model.getSize(); i++) {
			Object other = model.getElementAt(i);
			if (other instanceof PersistentObject && ((PersistentObject) other).getID() == ((PersistentObject) item).getID()
					&& (other.getClass().isInstance(item) || item.getClass().isInstance(other))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the code and description of the item (first two columns), "" for no item
	 */
	protected String getDisplayText(Object item) {
		int row = rowOf(item);
		if (row < 0) {
			return item == null || item.equals(ABSPOTableModel.nullValue) ? "" : item.toString();
		}
		Object code = model.getColumnCount() > 0 ? model.getValueAt(row, 0) : null;
		Object description = model.getColumnCount() > 1 ? model.getValueAt(row, 1) : null;
		String text = code == null ? "" : code.toString();
		if (description != null && !description.toString().equals("")) {
			text = text.equals("") ? description.toString() : text + " - " + description;
		}
		return text;
	}

	/**
	 * @return the first row whose code starts with the text (ignoring case), -1 for none
	 */
	protected int findRowForCode(String text) {
		String t = text.toUpperCase();
		for (int row = 0; row < model.getSize(); row++) {
			Object code = model.getColumnCount() > 0 ? model.getValueAt(row, 0) : null;
			if (code != null && code.toString().toUpperCase().startsWith(t)) {
				return row;
			}
		}
		return -1;
	}

	/**
	 * @return the chosen item, null for none or the empty row
	 */
	public Object getObjectSelected() {
		return isFilled() ? getSelectedItem() : null;
	}

	/**
	 * Chooses the item as a Swing combo box the user cannot type in does: an object not among the items is
	 * refused, and clearing a box that has no choice changes nothing; neither tells the listeners. The record of an item
	 * handed in another kind chooses the item.
	 */
	@Override
	public void setSelectedItem(Object anObject) {
		int row = rowOf(anObject);
		if (anObject == null ? getSelectedItem() == null : row < 0)
			return;
		super.setSelectedItem(anObject == null || anObject.equals(model.getElementAt(row)) ? anObject : model.getElementAt(row));
	}

	/**
	 * Chooses the item with the ID; no item when none has it.
	 */
	public void setSelectedItemByID(long id) {
		for (int i = 0; i < model.getSize(); i++) {
			Object obj = model.getElementAt(i);
			if (obj instanceof PersistentObject && ((PersistentObject) obj).getID() == id) {
				setSelectedItem(obj);
				return;
			}
		}
		setSelectedNullItem();
	}

	/**
	 * Chooses no item: the model's empty row when it has one.
	 */
	public void setSelectedNullItem() {
		int row = rowOf(ABSPOTableModel.nullValue);
		if (row >= 0) {
			setSelectedIndex(row);
		} else {
			setSelectedItem(null);
		}
	}

	/**
	 * Chooses the first row whose value in the column reads as the value given (compared as text);
	 * no item when none does.
	 */
	public void setSelectedItemByColumn(int column, Object value) {
		String text = String.valueOf(value);
		for (int row = 0; row < model.getSize(); row++) {
			Object cell = model.getValueAt(row, column);
			if (cell != null && cell.toString().equals(text)) {
				setSelectedIndex(row);
				return;
			}
		}
		setSelectedNullItem();
	}

	/** Chooses the first item other than the empty row, the lowest of a from-to selection. */
	public void setMinValueSelected() {
		for (int row = 0; row < model.getSize(); row++) {
			if (!ABSPOTableModel.nullValue.equals(model.getElementAt(row))) {
				setSelectedIndex(row);
				return;
			}
		}
	}

	/** Chooses the last item, the highest of a from-to selection. */
	public void setMaxValueSelected() {
		int row = model.getSize() - 1;
		if (row >= 0 && !ABSPOTableModel.nullValue.equals(model.getElementAt(row))) {
			setSelectedIndex(row);
		}
	}

	/**
	 * Adds the object to the items when it is not among them, e.g. an inactive one that a record
	 * still refers to.
	 */
	public void refreshExtraObject(Object obj) {
		if (obj != null && rowOf(obj) < 0) {
			try {
				model.addObject(obj);
			} catch (TableModelConstraintException ex) {
				ExceptionHandler.handleWithLogOnly(ex, "refreshExtraObject");
			}
		}
	}

	/** As {@link #refreshExtraObject(Object)}, and chooses the object. */
	public void refreshExtraObjectAndSelect(Object obj) {
		refreshExtraObject(obj);
		if (obj != null) {
			setSelectedItem(obj);
		}
	}

	/** The same as {@link #setOptimiseCombo(boolean)}. */
	public void setMethodOptimse(boolean optimise) {
		setOptimiseCombo(optimise);
	}

	/**
	 * @param optimise true keeps the items when a refresh asks for the same ones as the last
	 */
	public void setOptimiseCombo(boolean optimise) {
		optimiseCombo = optimise;
	}

	/**
	 * An index past the items, as the forms ask for the first item of a combo box whose items are not
	 * loaded yet, chooses nothing.
	 */
	@Override
	public void setSelectedIndex(int anIndex) {
		if (anIndex < getItemCount())
			super.setSelectedIndex(anIndex);
	}

	/**
	 * @param autoSelect false leaves the box empty when its items are loaded, rather than
	 *            choosing the first one
	 */
	public void setAutoSelectFirstRow(boolean autoSelect) {
		autoSelectFirstRow = autoSelect;
	}

	/**
	 * Chooses the first row when the items were loaded and none is chosen, if asked to: the
	 * listeners hear of that choice alone, not of the empty choice before it. The first load before
	 * the box is placed in its form is made while the form is built, before the fields that its
	 * listeners read: none hears of its choice, nor is it an edit. An emptied combo box tells no
	 * listener.
	 */
	public void contentsChanged(ListDataEvent e) {
		boolean selectFirst = autoSelectFirstRow && e.getIndex0() >= 0 && getSelectedItem() == null && model.getSize() > 0;
		boolean whileBuilt = e.getIndex0() >= 0 && model.getSize() > 0 && !loaded && getParent() == null;
		loaded |= e.getIndex0() >= 0 && model.getSize() > 0;
		// rows changed without a choice before or after them tell no listener
		if (!selectFirst && e.getIndex0() >= 0 && selectedItemReminder == null && getSelectedItem() == null)
			return;
		boolean wasSilent = silent;
		silent = wasSilent || selectFirst;
		try {
			super.contentsChanged(e);
		} finally {
			silent = wasSilent;
		}
		if (selectFirst) {
			choosingWhileBuilt = whileBuilt;
			try {
				setSelectedIndex(0);
			} finally {
				choosingWhileBuilt = false;
			}
		}
	}

	protected void fireActionEvent() {
		if (!silent && !choosingWhileBuilt) {
			super.fireActionEvent();
		}
	}

	protected void fireItemStateChanged(ItemEvent e) {
		if (!choosingWhileBuilt) {
			super.fireItemStateChanged(e);
		}
	}

	/** Shows unavailable items ({@link #shouldAppearHightlighted}) in the list and in the field. */
	public void setHighlightUnavailableObject(boolean highlight) {
		setHighlightUnavailableObject(highlight, highlight);
	}

	/**
	 * @param inList whether unavailable items are shown in the inactive colour in the list
	 * @param inField whether the field takes the inactive colour for an unavailable item
	 */
	public void setHighlightUnavailableObject(boolean inList, boolean inField) {
		highlightUnavailableInList = inList;
		highlightUnavailableInField = inField;
		backgroundColorForTextEditor();
	}

	/** @param change false keeps the field's colour when the box is disabled */
	public void setChangeBackgroundColorWhenDisabled(boolean change) {
		changeBackgroundColorWhenDisabled = change;
	}

	public void setSortingAllowed(boolean sortingAllowed) {
		table.setSortingAllowed(sortingAllowed);
	}

	/**
	 * Hook: whether the item is unavailable, e.g. not valid any more; see
	 * {@link #setHighlightUnavailableObject(boolean, boolean)}.
	 */
	protected boolean shouldAppearHightlighted(Object obj) {
		return false;
	}

	/**
	 * Paints the field in its colour, the inactive colour for an unavailable chosen item; a box
	 * that colours its field otherwise overrides this.
	 */
	protected void backgroundColorForTextEditor() {
		Object selected = getSelectedItem();
		boolean inactive = isUnavailableObject(selected)
				|| highlightUnavailableInField && shouldAppearHightlighted(selected);
		getEditor().getEditorComponent().setBackground(inactive ? ABSSettings.COLOR_INACTIVE : getBgColor());
	}

	/**
	 * Sets the field's colour; an unavailable chosen item keeps the inactive colour.
	 */
	public void setBgColor(Color color) {
		bgColor = color;
		backgroundColorForTextEditor();
	}

	public Color getBgColor() {
		return bgColor != null ? bgColor : UIManager.getColor("TextField.background");
	}

	/**
	 * Shows the item with the ID as unavailable (e.g. an inactive supplier a record still has).
	 *
	 * @param id the item's ID, -2 for none
	 */
	public void setUnavailableObjectID(long id) {
		unavailableObjectID = id;
	}

	private boolean isUnavailableObject(Object obj) {
		return obj instanceof PersistentObject && ((PersistentObject) obj).getID() == unavailableObjectID;
	}

	/**
	 * @param length the code length at which a typed code chooses its item at once, 0 for never
	 */
	public void setCodeLenghtForAutoFill(int length) {
		codeLengthForAutoFill = length;
	}

	/**
	 * @return whether the items were last loaded for the given kind of refresh, so the same
	 *         refresh need not load them again
	 */
	public boolean isOptimisedRefreshFor(int refreshKind) {
		return lastRefresh == refreshKind;
	}

	public void setLastRefresh(int refreshKind) {
		lastRefresh = refreshKind;
	}

	/**
	 * @return the item that stands for "from the lowest" in a from-to selection; a from-field
	 *         showing it is not copied to its to-field
	 */
	public Object getMinValue() {
		return minValue;
	}

	public void setMinValue(Object minValue) {
		this.minValue = minValue;
	}

	public void setDefaultSelectedObject(Object defaultSelectedObject) {
		this.defaultSelectedObject = defaultSelectedObject;
	}

	public Object getDefaultSelectedObject() {
		return defaultSelectedObject;
	}

	/**
	 * @return a key of the place that created this combo box, to remember its value per form
	 */
	public String getIdentifierCaller() {
		return identifierCaller;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			backgroundColorForTextEditor();
		} else if (changeBackgroundColorWhenDisabled) {
			getEditor().getEditorComponent().setBackground(
					ABSSettings.getLighterColor(UIManager.getColor("ScrollBar.foreground")));
		}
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
		isNotNull = notNull;
	}

	/** @return whether a choice is required: a hidden combo box, which the user cannot fill, is not */
	public boolean isNotNull() {
		return isNotNull && isVisible();
	}

	/**
	 * @return whether an item other than the empty row is chosen
	 */
	public boolean isFilled() {
		Object item = getSelectedItem();
		return item != null && !item.equals(ABSPOTableModel.nullValue);
	}

	public void setABSToolTipText(String toolTip) {
		absToolTipText = toolTip;
	}

	public String getABSToolTipText() {
		return absToolTipText;
	}

	/** Chooses no item; the action listeners are not told, as no item was chosen. */
	public void clearField() {
		boolean wasSilent = silent;
		silent = true;
		try {
			setSelectedNullItem();
		} finally {
			silent = wasSilent;
		}
	}

	/** Empties the list, as the items are the model's rows, and selects nothing. */
	@Override
	public void removeAllItems() {
		// as a Swing combo box: emptying an empty box tells no listener (an action would report no selection)
		if (model.getRowCount() > 0)
			model.removeAllRows();
		model.setSelectedItem(null);
	}

	public void actionDestroy() {
		for (ActionListener l : getActionListeners()) {
			removeActionListener(l);
		}
	}
}
