/*
 * A Swing panel for editing description texts per language in a table, with one row for each
 * configured language except the default language, a read-only language column and one or more
 * description columns. The inner table model keeps the rows in an array of DescriptionObject, each
 * with a db flag that edits move from 'X' (nothing loaded) to 'I' or 'U'. Callers load rows with
 * setAllDescriptions and read them back with getAllDescriptions, which first commits any open cell
 * edit and reports blank 'U' rows with the flag 'D'. setDefaultLanguage rebuilds the rows without
 * the new default language and then reloads the last collection that was set.
 */
package obvatia.swing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSDescriptionsGrid extends JPanel {
	
	/**
	 * Resource bundle for the title text and for every column header, including the custom header
	 * keys.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("DescriptionsGrid_Res");
	/**
	 * Maximum characters for the single description column, or for the first column in
	 * multi-column mode; used both as the editor limit and as the cut length in setValueAt.
	 */
	private int descriptionLength = 40;
	private int descriptionLengthOtherColumns = 40;
	private JABSFaddingLabel titleLabel = new JABSFaddingLabel();
	private DescriptionsTableModel descriptionsTableModel = null;
	private JABSTable table = null;
	/**
	 * Editor of the first description column; setDescriptionLengthOtherColumns tells it apart from
	 * the other editors by reference.
	 */
	private JABSStringTextField txtField = null;
	private Collection txtFields = null;
	private Language defaultlanguage = null;
	/**
	 * Number of description columns; the model reads it to choose between one plain description
	 * and a description list per row. getValueAt and getColumnName handle only model columns up to
	 * 3 and return null beyond that.
	 */
	private int descriptionNumber = 1;

	/**
	 * One description column, showing only the languages from getAllConfiguredLanguages.
	 */
	public JABSDescriptionsGrid () {
		this(1, true);
	}
	
	public JABSDescriptionsGrid (boolean onlyTransalatableLanguages) {
		this(1, onlyTransalatableLanguages);
	}
	
	public JABSDescriptionsGrid (int descriptionNumber) {
		this(descriptionNumber, true);
	}
	
	public JABSDescriptionsGrid (int descriptionNumber, boolean onlyTransalatableLanguages) {
		super();

		try {
			// This assignment has to come before the model is built, because the model's
			// configureModel already reads descriptionNumber.
			this.descriptionNumber = descriptionNumber;
			// The current UI language is the initial default language, so its row is left out
			// until setDefaultLanguage picks another one.
			descriptionsTableModel = new DescriptionsTableModel(ABSSettings.getCurrentLanguage(), onlyTransalatableLanguages);
			setLayout(new BorderLayout());
			titleLabel.setText(res.getString("titleLabel_Text"));
			add(titleLabel, BorderLayout.NORTH);
	
			// table fuellen
			TableColumnModel tcm = new DefaultTableColumnModel();
			
			//COLUMN FOR LANGUAGE
			tcm.addColumn(new TableColumn(0, 75));
			
			// DESCRIPTION COLUMNS
			// BEGIN
			this.txtFields = new ArrayList(descriptionNumber);
			// Model column i is description i. Widths are 200 for a single column and 120 each
			// otherwise, so descriptionNumber 3 gives widths 75, 120, 120, 120.
			for (int i=1; i<=descriptionNumber; i++) {
				JABSStringTextField localTxtField = new JABSStringTextField();
				txtFields.add(localTxtField);
				if (descriptionNumber == 1) {
					tcm.addColumn(new TableColumn(i, 200, null, new ABSDefaultCellEditor( localTxtField)));
					this.txtField = localTxtField;
				}
				else {
					tcm.addColumn(new TableColumn(i, 120, null, new ABSDefaultCellEditor(localTxtField)));
					if (i == 1) {
						this.txtField = localTxtField;
					}
				}
			}
			
			// END
			// DESCRIPTION COLUMNS

			table = new JABSTable( descriptionsTableModel, tcm );
			// configureEditor registers each editor with table, so it runs once the table exists.
			Iterator itEditors = txtFields.iterator();
			while (itEditors.hasNext()) {
				this.configureEditor((JABSStringTextField) itEditors.next());
			}
			table.getTableHeader().setReorderingAllowed(false);
			JABSScrollTablePane scrollPane = new JABSScrollTablePane(table);
			add(scrollPane, BorderLayout.CENTER);
			
			double prefHeight = 0;
			if ( ABSSettings.getAllConfiguredLanguages() != null ) {
				// The height fits the title, the header and one row per language minus the default
				// one, plus 8. For example, a 20 px title, an 18 px header, 16 px rows and 4
				// languages give 20+18+48+8 = 94.
				prefHeight = titleLabel.getPreferredSize().getHeight() + table.getTableHeader().getPreferredSize().getHeight() + table.getRowHeight() * (ABSSettings.getAllConfiguredLanguages().size() - 1) + 8;
			}
			setPreferredSize(new Dimension(200, (int) prefHeight));
			
			setBorder(BorderFactory.createLineBorder(Color.black));
		}
		catch (Exception ex) {
			// Any exception is only printed, and the panel keeps whatever had been built up to
			// that point.
			ex.printStackTrace();
		}
	}
	
	public void cancelEditing () {
		if (table.isEditing()) {
			// Re-entering the cell first stops the current edit, so a typed value reaches the model
			// (the caller asks to save it next); a value the editor refuses keeps the edit open.
			if ( !table.editCellAt(table.getEditingRow(), table.getEditingColumn()) ) {
				return;
			}
			// Once editCellAt has succeeded, this discards the newly opened edit session, so no
			// editor is left active afterwards.
			table.editingCanceled(null);
		}
	}
	
	public void setDefaultLanguage (Language defaultlanguage) {
		// Compared by reference; passing the same object again keeps the rows and any unsaved
		// edits, while a different object rebuilds them from the stored collection.
		if ( this.defaultlanguage !=defaultlanguage ){
			this.defaultlanguage=defaultlanguage;
			descriptionsTableModel.configureModel(defaultlanguage);
		}
	}
	
	/**
	 * In multi-column mode this sets the limit on every editor, the other columns included, so
	 * setDescriptionLengthOtherColumns must be called after it to give those columns their own
	 * limit.
	 */
	public void setDescriptionLength (int descriptionLength ){
		this.descriptionLength = descriptionLength;
		
		if (descriptionNumber > 1) {
			Iterator itFields = this.txtFields.iterator();
			while (itFields.hasNext()) {
				JABSStringTextField txtField = (JABSStringTextField) itFields.next();
				txtField.setNoOfChars(descriptionLength);				
			}
		}
		else {
			this.txtField.setNoOfChars(descriptionLength);
		}		
	}
	
	/**
	 * Only the stored value changes in single-column mode; in multi-column mode every editor
	 * except the first column's gets the new limit.
	 */
	public void setDescriptionLengthOtherColumns (int descriptionLength ){
		this.descriptionLengthOtherColumns = descriptionLength;
		if (this.descriptionNumber > 1) {
			Iterator itFields = this.txtFields.iterator();
			while (itFields.hasNext()) {
				JABSStringTextField txtField = (JABSStringTextField) itFields.next();				
				if (this.txtField != txtField) {
					txtField.setNoOfChars(descriptionLength);
				}
			}
		}
	}

	public Collection getAllDescriptions()	{
		if (table.isEditing()) {
			// Stops the open edit so its typed value is written into the model before the rows are
			// read.
			table.editingStopped(new ChangeEvent(table));
		}
		return descriptionsTableModel.getAllDescriptions();
	}

	public void setAllDescriptions(Collection allDescriptions)	{
		if (table.isEditing()) {
			// Cancels an open edit so the editor's old value is not written into the freshly
			// loaded rows.
			table.editingCanceled(new ChangeEvent(table));
		}
		descriptionsTableModel.setAllDescriptions(allDescriptions);
	}

	/**
	* Adds a PropertyChangeListener to the listener list.
	* The listener is registered for all properties.
	*/
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		super.addPropertyChangeListener(listener);
		// Also registers the listener on the table, so it hears the table's property changes as
		// well as the "tableModel" change the grid fires after each accepted edit.
		table.addPropertyChangeListener(listener);
	}
	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		table.setEnabled(enabled);
	}
	
	private void configureEditor(JABSStringTextField txtField) {

		// Gives the editor its character limit and makes the table a listener for the field's
		// property changes.
		txtField.setNoOfChars(descriptionLength);

		// PropertyChangeListeners bei textField hinzufuegen
		txtField.addPropertyChangeListener(table);
	}
	
	public DescriptionObject[] getDescriptionVector(){
		if (table.isEditing()) {
			table.editingStopped(new ChangeEvent(table));
		}
		// Returns the model's own array with every row, 'X' rows included, so changes made by the
		// caller go straight into the displayed rows.
		return this.descriptionsTableModel.descriptions;
	}
	
	public JABSTable getTable() {
		return this.table;
	}
	
	public JABSFaddingLabel getTitleLabel() {
		return this.titleLabel;
	}

	private class DescriptionsTableModel extends AbstractTableModel {
		/**
		 * One slot per language other than the default, in the order the language collection
		 * iterates.
		 */
		private DescriptionObject[] descriptions = null;
		private Collection<Language> allLanguages = null;
		/**
		 * The last collection given to setAllDescriptions, kept so configureModel can load it
		 * again after the rows are rebuilt.
		 */
		private Collection allDescriptions = null;

		public DescriptionsTableModel(Language defaultLanguage, boolean onlyTransalatableLanguages) {
			if (onlyTransalatableLanguages) {
				allLanguages = ABSSettings.getAllConfiguredLanguages();
			}
			else {
				allLanguages = ABSSettings.getAllConfiguredLanguagesForSysUser();
			}
			configureModel(defaultLanguage);
		}

		public void configureModel(Language defaultLanguage) {
			if (allLanguages == null) {
				return;
			}		
			// The size assumes the default language is in the collection. If it is not, the length
			// check below drops the last language: with 4 languages the array has 3 slots, and the
			// fourth language has no slot.
			descriptions = new DescriptionObject[allLanguages.size() - 1];
			Iterator<Language> it = allLanguages.iterator();
			Language lang;
			int index = 0;
			while (it.hasNext()) {
				lang = it.next();
				if (!lang.equals(defaultLanguage) ) {
					DescriptionObject descrObj = new DescriptionObject();
					descrObj.setLanguage(lang);
					if (descriptionNumber == 1) {
						descrObj.setDescription(null);
					}
					else {
						descrObj.setDescription(null);
						descrObj.setDescriptionList(null);
					}
					// This 'U' does not last, because setAllDescriptions below resets every row to
					// 'X'.
					descrObj.setDbFlag('U');
					if (descriptions.length > index) {
						descriptions[index] = descrObj;
					}
					index++;
				}
			}
			setAllDescriptions(this.allDescriptions);
		}

		/**
		 * Skips rows flagged 'X'. A row with text is copied with its own flag. A blank row flagged
		 * 'U' is returned with 'D' so the stored text can be removed, and a blank 'I' row is
		 * dropped. For example, rows X/"a", U/"", I/"" and I/"b" give only D for the second row
		 * and I/"b".
		 */
		public Collection getAllDescriptions() {
			ArrayList al = new ArrayList();
			// Null rather than an empty list when no languages were configured.
			if (descriptions == null) return null;

			for (int i=0; i<descriptions.length; i++) {
				// wenn flag nicht auf X, dann wird die Description beruecksichtigt
				if (descriptions[i].getDbFlag() != 'X') {
					// With one description column a row counts as filled only when its text is
					// non-blank. With several columns the list must hold at least one non-blank
					// entry.
					if (((descriptions[i].getDescription() != null && !descriptions[i].getDescription().trim().equals("")) && descriptionNumber == 1) || ((descriptionNumber != 1 && hasDescriptionText(descriptions[i])))) {
						if (descriptionNumber == 1) {
							al.add(new DescriptionObject(descriptions[i].getDbFlag(), descriptions[i].getLanguage(), descriptions[i].getDescription()));
						}
						else {
							DescriptionObject obj = new DescriptionObject(descriptions[i].getDbFlag(), descriptions[i].getLanguage(), descriptions[i].getDescriptionList());
							obj.setDescription(descriptions[i].getDescription());
							al.add(obj);
						}
					}
					// ist aber eigentlich leer
					else {
						if (descriptions[i].getDbFlag() == 'U') {					
							if (descriptionNumber == 1)
							{
								al.add(new DescriptionObject('D', descriptions[i].getLanguage(), descriptions[i].getDescription()));
							}
							else {
								DescriptionObject obj = new DescriptionObject('D', descriptions[i].getLanguage(), descriptions[i].getDescriptionList());
								obj.setDescription(descriptions[i].getDescription());
								al.add(obj);
							}
						}
					}
				}
			}
			return al;
		}
	
		/**
		 * True when at least one list entry is non-blank after trimming; a null list counts as
		 * empty.
		 */
		private boolean hasDescriptionText(DescriptionObject descrObj) {
			if (descrObj.getDescriptionList() == null) return false;
			for (int j = 0; j < descrObj.getDescriptionList().size(); j++) {
				Object text = descrObj.getDescriptionList().get(j);
				if (text != null && !text.toString().trim().equals("")) return true;
			}
			return false;
		}

		/**
		 * Matches by language equality and updates only the first matching row. An object whose
		 * language has no row, such as the default language, is ignored. The row takes the
		 * object's flag as it is.
		 */
		private void storeDescriptionInModel(DescriptionObject descrObj) {
			for (int i=0; i < descriptions.length; i++) {
				if (descriptions[i].getLanguage().equals(descrObj.getLanguage())) {
					if (descriptionNumber == 1)
					{
						descriptions[i].setDescription(descrObj.getDescription());
					}
					else {
						descriptions[i].setDescription(descrObj.getDescription());
						descriptions[i].setDescriptionList(descrObj.getDescriptionList());
					}
					descriptions[i].setDbFlag(descrObj.getDbFlag());
					break;
				}
			}
		}

		public void setAllDescriptions(Collection allDescriptions)	{
			this.allDescriptions = allDescriptions;

			if (descriptions == null) return;

			// reset all rows before loading the given descriptions
			for (int i=0; i<descriptions.length; i++) {
				// Every row starts as 'X', so only languages present in the given collection count
				// as loaded.
				descriptions[i].setDbFlag('X');
				if (descriptionNumber == 1) {
					descriptions[i].setDescription(null);
				}
				else {
					descriptions[i].setDescriptionList(null);
					descriptions[i].setDescription(null);
				}
			}

			if (allDescriptions == null) {
				fireTableDataChanged();
				return;
			}
			Iterator it = allDescriptions.iterator();
			DescriptionObject descrObj;

			while (it.hasNext() )	{
				descrObj = (DescriptionObject) it.next();
				storeDescriptionInModel(descrObj);
			}
			fireTableDataChanged();
		}

		public int getColumnCount() {
			// descriptionNumber + language
			return descriptionNumber + 1;
		}
		
		/**
		 * A null language, list or row array gives a NullPointerException, which is caught and
		 * turned into an empty cell.
		 */
		public Object getValueAt(int row, int col) {
			try {
				switch (col)	{
					case 0: return descriptions[row].getLanguage().getDescription();
					case 1: {
						if (descriptionNumber == 1) {
							return descriptions[row].getDescription();
						}
						else {
							// Multi-column mode shows list entries 0, 1 and 2 in model columns 1,
							// 2 and 3.
							return descriptions[row].getDescriptionList().get(0);
						}
					}
					case 2: {
						if (descriptions[row].getDescriptionList().size() > 1)
							return descriptions[row].getDescriptionList().get(1);
						else 
							return null;
					}	
					case 3: {
						if (descriptions[row].getDescriptionList().size() > 2)
							return descriptions[row].getDescriptionList().get(2);
						else 
							return null;
					}	
					default: return null;
				}				
			}
			catch (NullPointerException npe) {
				return null;
			}
			
		}
		
		public void setValueAt(Object value, int row, int col) {
			switch(col) {
				case 0:	return;									
				default:	{ 
					// An unchanged value, or an empty string in a cell that was null, returns
					// early, so the flags stay the same and no change event is fired.
					if (value.equals(getValueAt(row, col)) || ((value.equals("") && getValueAt(row, col) == null))) { 
						return; 
					}					
					if (descriptionNumber == 1) {	
						// Longer input is cut to the limit; for example, with a limit of 40 a
						// 50-character entry keeps its first 40 characters.
						if (value.toString().length() > descriptionLength) {
							value = value.toString().substring(0, descriptionLength);
						}						
						// A row that already had text moves from 'X' to 'U', and an empty one
						// moves to 'I'. 'I' and 'U' rows keep their flag.
						if (descriptions[row].getDescription() != null && !descriptions[row].getDescription().trim().equals("")) {
							descriptions[row].setDescription(value.toString());
							if (descriptions[row].getDbFlag() == 'X') {
								descriptions[row].setDbFlag('U');
							}
						}
						else {
							descriptions[row].setDescription(value.toString());
							if (descriptions[row].getDbFlag() == 'X') {
								descriptions[row].setDbFlag('I');
							}
						}
					}
					else {
						// In multi-column mode the first column is cut to descriptionLength and
						// the other columns to descriptionLengthOtherColumns.
						int maxLength = (col == 1) ? descriptionLength : descriptionLengthOtherColumns;
						if (value.toString().length() > maxLength) {
							value = value.toString().substring(0, maxLength);
						}
						String strDescription = "";
						// The old text at list position col-1 decides between 'U' and 'I', the
						// same way as the single-column branch.
						if (descriptions[row].getDescriptionList() != null && descriptions[row].getDescriptionList().size() > col - 1) { 
							strDescription = (String) descriptions[row].getDescriptionList().get(col - 1);
						}
						if (descriptions[row].getDescriptionList() != null && strDescription != null && !strDescription.trim().equals("")) {
							descriptions[row].setDescriptionListAtPos(value.toString() , col - 1);
							if (descriptions[row].getDbFlag() == 'X') {
								descriptions[row].setDbFlag('U');
							}
						}
						else {
							descriptions[row].setDescriptionListAtPos(value.toString(), col - 1);
							if (descriptions[row].getDbFlag() == 'X') {
								descriptions[row].setDbFlag('I');
							}
						}
					}
					// Fired on the grid panel, so the listeners registered through
					// addPropertyChangeListener hear each accepted edit.
					firePropertyChange("tableModel", false, true);
				}
			}
		}

		public Class getColumnClass(int col) { return String.class; }

		public String getColumnName(int col) {
			switch(col) {
				case 0: return res.getString("lblLanguage");
				case 1: {
					if (descriptionNumber == 1) {
						return res.getString("lblDescription");
					}
					else {
						// A custom key at list index col-1 replaces the default header key and is
						// resolved through the same resource bundle.
						if (getCustomeColumnHeaderKeys() != null && getCustomeColumnHeaderKeys().size() > 0) {
							return res.getString(getCustomeColumnHeaderKeys().get(0));
						}
						else {
							return res.getString("lblDescription1");
						}
					}
				}
				case 2: {
					if (getCustomeColumnHeaderKeys() != null && getCustomeColumnHeaderKeys().size() > 1) {
						return res.getString(getCustomeColumnHeaderKeys().get(1));
					}
					else {
						return res.getString("lblDescription2");
					}
				}
				case 3: {
					if (getCustomeColumnHeaderKeys() != null && getCustomeColumnHeaderKeys().size() > 2) {
						return res.getString(getCustomeColumnHeaderKeys().get(2));
					}
					else {
						return res.getString("lblDescription3");
					}
				}
				default: return null;
			}
		}

		public int getRowCount() {
			try {
				// Zero rows when no languages were configured and the array was never created.
				return descriptions.length;
			}
			catch (NullPointerException npe) {
				return 0;
			}
		}
		
		public boolean isCellEditable(int row, int col) {
			// Only the language column is read-only.
			if (col >= 1) return true;
			return false;
		}
	}
	/**
	 * Overwrite this method to define custom column headers
	 */
	protected ArrayList<String> getCustomeColumnHeaderKeys() {
		// Returning null keeps the default header keys; in a subclass, entry i of the list is the
		// resource key for description column i+1.
		return null;
	}
}
