/*
 * Runs an editable combo box whose items are "code description" strings, showing only the code
 * while the editor has focus and a padded "code | description" line once it loses focus. Typing a
 * letter or digit runs a case-insensitive prefix search that selects the first matching item and
 * completes its code, leaving the completed tail selected. addRow appends an id to a list and a
 * label to the items together, so getId can look the id up by selected index. The editor, renderer
 * and item listener are inner classes that share the outer comboBox reference and the not-null
 * colour and text read from UIManager. Each item event is re-sent as a "setSelectedItem" property
 * change.
 */
package obvatia.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class JABSSimpleComboBox extends JComboBox implements ABSDataEntryField {
	/**
	 * Set to this in init so the inner editor, renderer and listener classes can reach the combo
	 * box.
	 */
	protected JABSSimpleComboBox comboBox;
	protected JABSSimpleComboBoxRenderer comboBoxRenderer;
	protected ComboBoxEditor comboBoxEditor;
	protected String fieldName;
	protected String helpText;
	private boolean isNotNull = false;
    private Color notNullColor = null;
    private String notNullText = null;
    /**
     * Holds column 0 of each row given to addRow, at the same index as the label addRow adds,
     * which getId relies on.
     */
    private ArrayList data = new ArrayList();

	public JABSSimpleComboBox() {
		super();
		// Renderer and editor must exist before init, because init installs them.
		comboBoxRenderer = new JABSSimpleComboBoxRenderer();
		comboBoxEditor = new JABSSimpleComboBoxEditor();
		init();
	}
	
	public JABSSimpleComboBox(Object[] data) {
		super(data);
		comboBoxRenderer = new JABSSimpleComboBoxRenderer();
		comboBoxEditor = new JABSSimpleComboBoxEditor();
		init();
	}
	
	/**
	 * Example: {5L, "A1", "Cash"} adds the item "A1 Cash" and stores 5 at the same index in data.
	 */
	public void addRow(Object[] row) {
		String label = row[1].toString()+" "+row[2].toString();
		data.add(row[0]);
		this.addItem(label);
	}
	
	/**
	 * With no selection the index is -1, data.get throws, and 0 is returned; a stored value that
	 * is not a Long also gives 0.
	 */
	public long getId() {
		int index = this.getSelectedIndex();
		try {
			return ((Long)data.get(index)).longValue();
		} catch (Exception e) {
			return 0;
		}
	}
	
	public void setABSToolTipText(String toolTip) {
		this.helpText = toolTip;
	}

	public String getABSToolTipText() {
		return this.helpText;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return this.fieldName;
	}

	public void setNotNullText(String notNullText) {
		this.notNullText = notNullText;
	}

	public String getNotNullText() {
		return this.notNullText;
	}

	public void setNotNull(boolean isNull) {
		this.isNotNull = isNull;
	}

	public boolean isNotNull() {
		return this.isNotNull;
	}

	/**
	 * True once any item is selected, whatever the editor text shows.
	 */
	public boolean isFilled() {
		if (this.getSelectedIndex()==-1)
			return false;
		else return true;
	}
	
	public void setNotNullColor(Color notNullColor) {
		this.notNullColor = notNullColor;
	}
	
	public Color getNotNullColor() {
		return this.notNullColor;
	}

	/**
	 * Editing must be enabled before the custom editor is installed; the not-null colour and text
	 * stay null if the look and feel defines no such keys.
	 */
	private void init() {
		comboBox = this;
		this.setEditable(true);
		this.setEditor(comboBoxEditor);
		this.setRenderer(comboBoxRenderer);
		this.addItemListener(new ComboListener());
		setNotNullColor(UIManager.getColor("ABSDataEntryField.notNullColor"));
        setNotNullText(UIManager.getString("ABSDataEntryField.notNullText"));
	}
	
	/**
	 * Returns the field kept by setEditor rather than the base class's editor.
	 */
	public ComboBoxEditor getEditor() {
		return comboBoxEditor;
	}

	public void setEditor(ComboBoxEditor anEditor) {
		super.setEditor(anEditor);
		comboBoxEditor = anEditor;
	}
	
	/**
	 * After the base selection, an unfocused editor gets the padded display, while a focused one
	 * gets only the text before the first space, so "A1 Cash" becomes "A1".
	 */
	public void setSelectedItem(Object anObject) {
	    super.setSelectedItem(anObject);
	    if (!this.getEditor().getEditorComponent().hasFocus()) {
			((JABSSimpleComboBoxEditor)comboBoxEditor).setItemfocusLost();
	    } else {
	    	String s = (String) anObject;
	    	((JABSSimpleComboBoxEditor)comboBoxEditor).setItem(s == null ? null : s.substring(0, s.indexOf(" ")));
	    }
	}
	
	/**
	 * Handles Enter in the editor: empty text or the not-null placeholder clears the selection,
	 * otherwise the selected item is shown padded with all text selected, and the popup is closed
	 * either way.
	 */
	public void actionPerformed(ActionEvent e) {
		if (((JTextField)this.getEditor().getEditorComponent()).getText().equals("") || ((JTextField)this.getEditor().getEditorComponent()).getText().equals(this.notNullText)) {
			this.setSelectedItem(null);
	    } else if (comboBox.getSelectedItem() != null) {
			int editorWidth = (int) this.getEditor().getEditorComponent().getPreferredSize().getWidth();
			String text = comboBox.getSelectedItem().toString();
			String code = text.substring(0, text.indexOf(" "));
	    	int stringWidth = this.getEditor().getEditorComponent().getFontMetrics(this.getEditor().getEditorComponent().getFont()).stringWidth(code);
	    	int spaceWidth = this.getEditor().getEditorComponent().getFontMetrics(this.getEditor().getEditorComponent().getFont()).stringWidth(" ");
			StringBuffer spaces = new StringBuffer("   ");
			// Pads the code toward half the editor width. Example: a 100 px editor, a 14 px code
			// and 3 px spaces give (50-14)/3 = 12 extra spaces, 15 in all; a code wider than half
			// the editor makes the count negative, so only the base three remain.
			if (editorWidth/2 - stringWidth != 0) {
				int noSpaces = (editorWidth/2 - stringWidth)/spaceWidth;
				for (int i=0;i<noSpaces;i++)
					spaces.append(" ");
			}
			String description = text.substring(text.indexOf(" ")+1);
			this.getEditor().setItem(code+spaces+" | "+description);
			this.getEditor().selectAll();
	    }
		this.getUI().setPopupVisible(this, false);
	}
	
	/**
	 * Replaces any border the look and feel sets with none.
	 */
	private class JBorderlessTextField extends JTextField {
		public JBorderlessTextField(String arg, int cols) {
			super(arg,cols);
		}
		public void setBorder(Border b) {
			super.setBorder(null);
		}
	}
	/**
	 * Text field editor that switches between code-only text while focused and the padded display
	 * while unfocused, and drives search and autocompletion from key events.
	 */
	public class JABSSimpleComboBoxEditor implements ComboBoxEditor, FocusListener {

		protected JTextField editor;
		/**
		 * Set when the mouse is pressed while the popup is open and cleared by the following
		 * click.
		 */
		protected boolean clickOnEditorFlag = false;
		/**
		 * Set by keyPressedOnEditor for a completion key and reset on each release, so the search
		 * runs once for each such press.
		 */
		protected boolean keysPressed=false;
		public JABSSimpleComboBoxEditor() {
			super();
			editor = new JBorderlessTextField("",9); 
			editor.addFocusListener(this);
			editor.addKeyListener(new EditorKeyHandler());
			editor.addMouseListener(new EditorMouseHandler());
		}

		public Component getEditorComponent() {
			return editor;

		}

		public boolean getClickOnEditorFlag() {
			return clickOnEditorFlag;
		}


		/**
		 * Clears the text when nothing is selected, even if a value is passed.
		 */
		public void setItem(Object anObject) {
			if (anObject != null && comboBox.getSelectedIndex() >=0) {
				editor.setText((String)anObject);
	    	} else {
				editor.setText("");
	    	}
		}

		public Object getItem() {
			String str = editor.getText();
			return str;
		}

		public void selectAll() {
			editor.selectAll();
		}

		/**
		 * Shows only the code, selected so that typing replaces it, and resets the colour to black
		 * in case the not-null colour was in use.
		 */
		public void focusGained(FocusEvent e) {
			int index = comboBox.getSelectedIndex();
			if (index >=0) {
		    	String text = comboBox.getSelectedItem().toString();
		    	getEditor().setItem(text.substring(0, text.indexOf(" ")));
				editor.setForeground(Color.black);
				selectAll();
	    	} else {
	        	editor.setText("");
				editor.setForeground(Color.black);
	    	}
		}

		/**
		 * Temporary focus loss is ignored. Empty text clears the selection; otherwise the padded
		 * display or the not-null placeholder is shown.
		 */
		public void focusLost(FocusEvent e) {
			if (!e.isTemporary()) {
			    comboBox.hidePopup();
				if (editor.getText().equals("")) {
					comboBox.setSelectedItem(null);
				} else setItemfocusLost();
			}
		}
		
		/**
		 * Reads the item by selected index. With no selection and isNotNull false, the text is
		 * left unchanged.
		 */
		public void setItemfocusLost() {
			int index = comboBox.getSelectedIndex();
			if (index >=0) {
				int editorWidth = (int) editor.getPreferredSize().getWidth();
				String text = comboBox.getItemAt(index).toString();
				String code = text.substring(0, text.indexOf(" "));
				int stringWidth = editor.getFontMetrics(editor.getFont()).stringWidth(code);
				int spaceWidth = editor.getFontMetrics(editor.getFont()).stringWidth(" ");
				StringBuffer spaces = new StringBuffer("   ");
				if (editorWidth/2 - stringWidth != 0) {
					int noSpaces = (editorWidth/2 - stringWidth)/spaceWidth;
					for (int i=0;i<noSpaces;i++)
						spaces.append(" ");
				}
				String description = text.substring(text.indexOf(" ")+1);
				editor.setForeground(Color.black);
				editor.setText(code+spaces+" | "+description);
			} else if (comboBox.isNotNull) {
				editor.setForeground(comboBox.notNullColor);
				editor.setText(comboBox.notNullText);
			}
		}
		/**
		 * Sets the full code, puts the caret at its end and moves it back to the start position,
		 * so the completed tail is selected. Example: typing "a" against "A1 Cash" gives the text
		 * "A1" with "1" selected. A start of 0 clears the text.
		 */
		protected synchronized void setItemEditing(Object anObject, int startSelectionPosition) {
			if (anObject != null) {
				if (startSelectionPosition != 0) {
					editor.setText(anObject.toString());
					editor.setCaretPosition(anObject.toString().length());
					editor.moveCaretPosition(startSelectionPosition);
				} else {
					editor.setText("");
				}
	    	}
		}

		public void addActionListener(ActionListener l) {
			editor.addActionListener(l);
		}

		public void removeActionListener(ActionListener l) {
			editor.removeActionListener(l);
		}

		protected class EditorMouseHandler extends MouseAdapter  {
			public void mousePressed(MouseEvent e) {
				/* Remembers that the click happened in the editor
				 * while the popup was open.
				 */
				if (comboBox.isPopupVisible()) clickOnEditorFlag = true;
			}
			public void mouseClicked(MouseEvent e) {
				if (clickOnEditorFlag) clickOnEditorFlag = false;
			}
		}

		protected class EditorKeyHandler extends KeyAdapter {
			public void keyPressed(KeyEvent e) {
			    keyPressedOnEditor(e);
			}
			public void keyReleased(KeyEvent e) {
			    keyReleasedOnEditor(e);
			}
		}

		/**
		 * Down opens a closed popup. Characters that are not identifier parts (space, punctuation,
		 * keys with no character) end here without marking a completion.
		 */
		protected synchronized void keyPressedOnEditor(KeyEvent e) {
		    try {
				if (e.getKeyCode() == KeyEvent.VK_DOWN && comboBox.isPopupVisible() == false) {
				    comboBox.showPopup();
				    e.consume();
				}
				if (Character.isJavaIdentifierPart(e.getKeyChar()) == false) return;
		    } catch (Exception ex) {
		    	return ;
		    }
			// Backspace and Delete pass the identifier check as ignorable control characters, so
			// they are excluded here so that text the user is deleting is not re-completed.
			if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE || e.getKeyChar() == KeyEvent.VK_DELETE) return;
	    	keysPressed = true;
		}

		protected synchronized void keyReleasedOnEditor(KeyEvent e) {
			if (keysPressed) {
			    try {
					if (Character.isJavaIdentifierPart(e.getKeyChar()) == false) return;
			    } catch (Exception ex) {
			    	return ;
			    }
				if (e.getKeyChar() != KeyEvent.VK_BACK_SPACE && e.getKeyChar() != KeyEvent.VK_DELETE) {
					String selectedString;
					// On release, the editor text already holds the typed character.
					String serchString =  (String)comboBox.getEditor().getItem();
					int index = searchRow(serchString);
					// With no match, selecting index -1 blanks the editor, so the typed text is
					// put back with the caret at its end; a match selects the item and completes
					// its code.
					if (index == -1) {
						comboBox.setSelectedIndex(index);
						selectedString = serchString;
					} else {
						comboBox.setSelectedIndex(index);
						selectedString = (String)comboBox.getItemAt(index);
						selectedString = selectedString.substring(0, selectedString.indexOf(" "));
					}
					((JABSSimpleComboBoxEditor)comboBox.getEditor()).setItemEditing(selectedString, Math.min(serchString.length(), selectedString.length()));
				}
			}
			keysPressed = false;
		}
		/**
		 * Returns the first item that starts with the input, ignoring case, or -1; an empty input
		 * matches item 0.
		 */
		private int searchRow(String input) {
	        String s;
	        int nr = comboBox.getItemCount();
	        for (int i=0;i<nr;i++) {
	        	s = (String) comboBox.getItemAt(i);
	        	if (s.length() >= input.length() && s.substring(0, input.length()).toUpperCase().equals(input.toUpperCase()))
	        		return i;
	        }
	        return -1;
		}
	}

/**
 * Draws each popup row as code, padding, " | " and description in a fixed-width font, so the bars
 * line up across rows.
 */
class JABSSimpleComboBoxRenderer extends DefaultListCellRenderer {
    StringBuffer spaces;
    int positions;

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        setComponentOrientation(list.getComponentOrientation());
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        setIcon(null);
        
    	// Reads the text by index rather than from value; text with no space, or none at all,
    	// gives an empty code.
    	String text = (String)comboBox.getItemAt(index);
    	String code;
    	try {
	    	code = text.substring(0, text.indexOf(" "));
    	} catch (Exception e) {
    		code = "";
    	}
        // The padding and its total width are computed once, from the first code drawn, and are
        // reused for every later row.
        if (spaces == null) {
        	int editorWidth = (int) comboBoxEditor.getEditorComponent().getPreferredSize().getWidth();
        	int stringWidth = comboBoxEditor.getEditorComponent().getFontMetrics(comboBoxEditor.getEditorComponent().getFont()).stringWidth(code);
        	int spaceWidth = comboBoxEditor.getEditorComponent().getFontMetrics(comboBoxEditor.getEditorComponent().getFont()).stringWidth(" ");
        	spaces = new StringBuffer("   ");
        	if (editorWidth/2 - stringWidth != 0) {
	        	int noSpaces = (editorWidth/2 - stringWidth)/spaceWidth;
				for (int i=0;i<noSpaces;i++)
					spaces.append(" ");
        		positions = (code+spaces).length();
        	}
        }
        // Pads or trims the spaces so that code plus spaces always has the same length. Example:
        // with a width of 17, "A1" gets 15 spaces and "B123" gets 13.
        while ((code+spaces).length() < positions) {
        	spaces = spaces.append(" ");
        }
        while ((code+spaces).length() > positions && spaces.length() > 0) {
        	spaces = spaces.deleteCharAt(0);
        }
        String description;
        try {
        	description = text.substring(text.indexOf(" ")+1);
        } catch (Exception e) {
        	description = "";
        }

        setText((value == null) ? "" : code+spaces+" | "+description);
        setEnabled(list.isEnabled());
        // A monospaced font makes equal character counts equal in width, which the alignment
        // depends on.
        setFont(new Font("Courier New", Font.PLAIN, 12));
        setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
        return this;
    }

}
/**
 * Handles both select and deselect events, each time sending the current selection with a null old
 * value.
 */
public class ComboListener implements ItemListener {
	public void itemStateChanged(ItemEvent e) {
        JABSSimpleComboBox.this.firePropertyChange("setSelectedItem", null, getSelectedItem());
	}
}

	public void actionDestroy() {
	}

	/**
	 * Selecting -1 can leave the not-null placeholder in an unfocused editor, so the text is also
	 * blanked.
	 */
	public void clearField() {
		setSelectedIndex(-1);
		((JTextField)getEditor().getEditorComponent()).setText("");
	}
    
}
