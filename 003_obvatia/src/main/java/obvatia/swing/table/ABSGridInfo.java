/*
 * Captures the state of a table panel or search dialog into a serializable snapshot and later
 * writes it back. Column order, widths and sort settings go into a list of ABSColumnInfo. Check
 * box and radio button selections go into three Hashtables, keyed by field name, component name or
 * accessible name. The constructors read the live Swing components, while setColumns and
 * setMiscFilters overwrite parts of the snapshot from a GridView. The restore methods rebuild a
 * TableColumnModel, reapply sort criteria and set the controls. setSortCriterias sorts the shared
 * column list in place, so it also changes the column order that a later getTableColumnModel call
 * produces.
 */
package obvatia.swing.table;

import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.ViewColumn;
import obvatia.bl.applicationaccess.ViewMiscFilter;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ABSGridInfo implements Serializable {
    /**
     * Selections of check boxes, keyed by field name when read reflectively or by component name
     * when read from a dialog's saved-control list; values start as Booleans but setMiscFilters
     * may replace them.
     */
    private Hashtable addHeaderInfo = null;
    /**
     * Selections of the panel's extra check boxes keyed by accessible name; stays null when the
     * panel supplies none.
     */
    private Hashtable addHeaderMoreInfo = null;
    /**
     * Selections of the panel's extra radio buttons keyed by accessible name; stays null when the
     * panel supplies none.
     */
    private Hashtable addHeaderMoreInfoRadioButtons = null;
    /**
     * One entry per column, in view order at capture time; null after the no-argument constructor
     * until a setter fills it.
     */
    private ArrayList<ABSColumnInfo> tableColInfo = null;

    public ABSGridInfo() {
    }

    /**
     * Fills all four parts of the snapshot; each extra map stays null if the panel returns null or
     * an empty array for it.
     */
    public ABSGridInfo(JABSTablePanel tablePanel) throws IllegalAccessException {
        buildAddHeaderInfo(tablePanel);
        buildColumnInfo(tablePanel.getTable());
        buildAddHeaderMoreInfo(tablePanel.getExtraFieldsForSaveGridSettings());
        buildAddHeaderMoreInfoRadioButtons(tablePanel.getExtraRadioButtonsForSaveGridSettings());
    }

    /**
     * Captures only check boxes and columns, so both extra maps stay null and setExtraCheckBoxes
     * and setExtraRadioButtons return at once for snapshots made here.
     */
    public ABSGridInfo(JABSSearchDialog searchDialog) throws IllegalAccessException {
        buildAddHeaderInfo(searchDialog.getControlsToSaveForDefaultTableModel());
        buildColumnInfo(searchDialog.getTable());
    }

    // Walks the panel's class hierarchy and records the state of every JCheckBox field by field name.
    private void buildAddHeaderInfo(JABSTablePanel tablePanel) throws IllegalAccessException {
        addHeaderInfo = new Hashtable();
        // The walk starts at the runtime class and ends after JABSTablePanel itself, and
        // setAccessible lets private fields at every level be read; a field name repeated higher
        // up overwrites the lower entry because superclasses are visited later.
        for (Class type = tablePanel.getClass(); JABSTablePanel.class.isAssignableFrom(type); type = type.getSuperclass()) {
            Field[] fields = type.getDeclaredFields();

            JCheckBox checkBox;
            for (int i = 0; i < fields.length; ++i) {
                fields[i].setAccessible(true);
                if (JCheckBox.class.isAssignableFrom(fields[i].getType())) {
                    checkBox = (JCheckBox) fields[i].get(tablePanel);
                    // A null field leaves no key, so that control is left alone on restore.
                    if (checkBox != null) {
                        addHeaderInfo.put(fields[i].getName(), Boolean.valueOf(checkBox.isSelected()));
                    }
                }
            }
        }

    }

    /**
     * Boxes sharing an accessible name collapse into one entry holding the last such box's state.
     */
    private void buildAddHeaderMoreInfo(JCheckBox[] otherCheckBoxes) throws IllegalAccessException {
        if (otherCheckBoxes != null && otherCheckBoxes.length != 0) {
            addHeaderMoreInfo = new Hashtable();

            for (int i = 0; i < otherCheckBoxes.length; ++i) {
                JCheckBox checkBox = otherCheckBoxes[i];
                if (checkBox != null) {
                    addHeaderMoreInfo.put(checkBox.getAccessibleContext().getAccessibleName(), Boolean.valueOf(checkBox.isSelected()));
                }
            }

        }
    }

    /**
     * Only JCheckBox members of the list are recorded and other components are ignored. The map is
     * created even for a null list, so the search dialog restore methods see an empty map rather
     * than returning early.
     */
    private void buildAddHeaderInfo(ArrayList controls) throws IllegalAccessException {
        addHeaderInfo = new Hashtable();
        if (controls == null) {
            return;
        }
        Iterator it = controls.iterator();

        while (it.hasNext()) {
            JComponent comp = (JComponent) it.next();

            if (JCheckBox.class.isAssignableFrom(comp.getClass())) {
                JCheckBox checkBox = (JCheckBox) comp;
                // Keyed by Component.getName(); controls with no name are not stored.
                if (comp.getName() != null) {
                    addHeaderInfo.put(comp.getName(), Boolean.valueOf(checkBox.isSelected()));
                }
            }
        }

    }

    /**
     * Every column header value must be a JABSTable.ABSHeaderValue, or the cast throws
     * ClassCastException.
     */
    private void buildColumnInfo(JABSTable table) {
        tableColInfo = new ArrayList();
        TableColumnModel tableColumnModel = table.getColumnModel();

        for (int i = 0; i < tableColumnModel.getColumnCount(); ++i) {
            TableColumn tc = tableColumnModel.getColumn(i);
            JABSTable.ABSHeaderValue hv = (JABSTable.ABSHeaderValue) tc.getHeaderValue();
            ABSColumnInfo tcSerial = new ABSColumnInfo(tc.getModelIndex(), tc.getWidth(), hv.getSortIndex(), hv.isAscending());
            tableColInfo.add(tcSerial);
        }

    }

    /**
     * Replaces the column list from a saved view, in the order given. A sorting order of 1 is
     * stored as ascending and any other value as descending. Columns whose table model index is
     * negative are dropped; for example, indexes 3, -1 and 0 keep only the entries for 3 and 0.
     */
    public void setColumns(ArrayList<ViewColumn> viewColumns) {
        ArrayList<ABSColumnInfo> list = new ArrayList();

        for (int i = 0; i < viewColumns.size(); ++i) {
            int modelIndex = viewColumns.get(i).getGridColumn().getTableModelColumnIndex();
            ABSColumnInfo tcSerial = new ABSColumnInfo(modelIndex, viewColumns.get(i).getColumnWidth(), viewColumns.get(i).getSortingPriority(), viewColumns.get(i).getSortingOrder() == 1);
            if (modelIndex >= 0) {
                list.add(tcSerial);
            }
        }

        this.tableColInfo = list;
    }

    public TableColumnModel getTableColumnModel(int maxModelIndex) {
        return this.getTableColumnModel(maxModelIndex, null);
    }

    /**
     * Builds a fresh column model in the stored order. A column is kept only if its model index is
     * below maxModelIndex and, when a panel is given, the panel allows it to show. For example,
     * stored indexes 2, 7 and 4 with maxModelIndex 5 give columns 2 and 4.
     */
    public TableColumnModel getTableColumnModel(int maxModelIndex, JABSTablePanel tablePanel) {
        DefaultTableColumnModel tcm = new DefaultTableColumnModel();
        TableColumn tc = null;
        Iterator<ABSColumnInfo> it = tableColInfo.iterator();

        while (it.hasNext()) {
            ABSColumnInfo tcSerial = it.next();
            if (tcSerial.getModelIndex() < maxModelIndex && (tablePanel == null || tablePanel.isColumnSuposeToShow(tcSerial.getModelIndex()))) {
                tc = new TableColumn(tcSerial.getModelIndex(), tcSerial.getWidth());
                // The header text is a placeholder; only the sort index and direction come from
                // the snapshot.
                JABSTable.ABSHeaderValue hv = new JABSTable.ABSHeaderValue("...");
                hv.setSortIndex(tcSerial.getSortIndex());
                hv.setAscending(tcSerial.isAscending());
                tc.setHeaderValue(hv);
                tcm.addColumn(tc);
            }
        }

        return tcm;
    }

    /**
     * Restores every check box field of the panel's class hierarchy by field name. A missing key
     * gives the text "null" from String.valueOf and is skipped. A stored value whose text is
     * "true" in any case selects the box, and any other value clears it.
     */
    public void setCheckBoxes(JABSTablePanel tablePanel) throws IllegalAccessException {
        if (addHeaderInfo == null) {
            return;
        }
        Class type = tablePanel.getClass();

        while (JABSTablePanel.class.isAssignableFrom(type)) {
            Field[] fields = type.getDeclaredFields();

            for (int i = 0; i < fields.length; ++i) {
                fields[i].setAccessible(true);
                if (JCheckBox.class.isAssignableFrom(fields[i].getType())) {
                    JCheckBox checkBox = (JCheckBox) fields[i].get(tablePanel);
                    String val = String.valueOf(addHeaderInfo.get(fields[i].getName()));
                    if (checkBox != null && val != null && !val.equals("null")) {
                        checkBox.setSelected(val.equalsIgnoreCase("true"));
                        // setSelected fires no action event, so an event with id 1001
                        // (ActionEvent.ACTION_PERFORMED) is built and passed to each listener in
                        // turn; code that reacts to clicks then runs as if the box had been
                        // toggled.
                        ActionEvent e = new ActionEvent(checkBox, 1001, checkBox.getActionCommand());
                        ActionListener[] listeners = checkBox.getActionListeners();
                        int count = listeners.length;

                        for (int j = 0; j < count; ++j) {
                            ActionListener l = listeners[j];
                            l.actionPerformed(e);
                        }
                    }
                }
            }

            type = type.getSuperclass();
        }

    }

    /**
     * Same restore as setCheckBoxes, but the hierarchy walk ends at JABSSearchDialog and values go
     * to the dialog's fields.
     */
    public void setCheckBoxesForSearchDialogs(JABSSearchDialog searchDialog) throws IllegalAccessException {
        if (addHeaderInfo == null) {
            return;
        }
        Class type = searchDialog.getClass();

        while (JABSSearchDialog.class.isAssignableFrom(type)) {
            Field[] fields = type.getDeclaredFields();

            for (int i = 0; i < fields.length; ++i) {
                fields[i].setAccessible(true);
                if (JCheckBox.class.isAssignableFrom(fields[i].getType())) {
                    JCheckBox checkBox = (JCheckBox) fields[i].get(searchDialog);
                    String val = String.valueOf(addHeaderInfo.get(fields[i].getName()));
                    if (checkBox != null && val != null && !val.equals("null")) {
                        checkBox.setSelected(val.equalsIgnoreCase("true"));
                        ActionEvent e = new ActionEvent(checkBox, 1001, checkBox.getActionCommand());
                        ActionListener[] listeners = checkBox.getActionListeners();
                        int count = listeners.length;

                        for (int j = 0; j < count; ++j) {
                            ActionListener l = listeners[j];
                            l.actionPerformed(e);
                        }
                    }
                }
            }

            type = type.getSuperclass();
        }

    }

    /**
     * Matches each given box to addHeaderMoreInfo by accessible name, and boxes with no stored
     * value are left untouched. Strings are compared with "true" ignoring case, Booleans are used
     * directly, and any other type clears the box. Listeners are then notified as in
     * setCheckBoxes.
     */
    public void setExtraCheckBoxes(JCheckBox[] extraFields) throws IllegalAccessException {
        if (addHeaderMoreInfo == null) {
            return;
        }
        if (extraFields != null && extraFields.length != 0) {
            for (int i = 0; i < extraFields.length; ++i) {
                JCheckBox checkBox = extraFields[i];
                if (checkBox != null) {
                    Object value = addHeaderMoreInfo.get(checkBox.getAccessibleContext().getAccessibleName());
                    if (value != null) {
                        boolean b = false;
                        String val;
                        if (value instanceof String) {
                            val = (String) value;
                            b = val.equalsIgnoreCase("true");
                        }

                        if (value instanceof Boolean) {
                            b = ((Boolean) value).booleanValue();
                        }

                        checkBox.setSelected(b);
                        ActionEvent e = new ActionEvent(checkBox, 1001, checkBox.getActionCommand());
                        ActionListener[] listeners = checkBox.getActionListeners();
                        int count = listeners.length;

                        for (int j = 0; j < count; ++j) {
                            ActionListener l = listeners[j];
                            l.actionPerformed(e);
                        }
                    }
                }
            }

        }
    }

    /**
     * Unlike the reflective setters, this does not notify listeners. Values may be Booleans or,
     * after setMiscFilters, filter values; both compare as text with "true".
     */
    public void setSavedControls(JABSSearchDialog searchDialog) {
        // A snapshot from the no-argument constructor has no map, so nothing is restored.
        if (addHeaderInfo == null) {
            return;
        }
        ArrayList controls = searchDialog.getControlsToSaveForDefaultTableModel();
        if (controls == null) {
            return;
        }
        Iterator it = controls.iterator();

        while (it.hasNext()) {
            JComponent comp = (JComponent) it.next();

            if (JCheckBox.class.isAssignableFrom(comp.getClass())) {
                JCheckBox checkBox = (JCheckBox) comp;
                // Unnamed components were never stored, so they are skipped here too.
                Object val = comp.getName() == null ? null : addHeaderInfo.get(comp.getName());
                if (val != null) {
                    checkBox.setSelected(String.valueOf(val).equalsIgnoreCase("true"));
                }
            }
        }

    }

    public void setSortCriterias(JABSTable table, int maxModelIndex) {
        if (tableColInfo == null) {
            return;
        }
        // Nothing is applied when there is no column list or the table disallows sorting.
        if (!table.isSortingAllowed()) {
            return;
        }
        // Sorts the shared list in place by the natural order of ABSColumnInfo.
        Collections.sort(tableColInfo);
        Iterator<ABSColumnInfo> it = tableColInfo.iterator();
        boolean append = false;

        while (it.hasNext()) {
            ABSColumnInfo tcSerial = it.next();
            // Only columns that still exist in the model and have a positive sort index take part;
            // append is false for the first such column and true for each later one.
            if (tcSerial.getModelIndex() < maxModelIndex && tcSerial.getSortIndex() > 0) {
                table.addSortCriteria(tcSerial.getModelIndex(), tcSerial.isAscending(), append);
                append = true;
            }
        }

    }

    /**
     * Restores the extra radio buttons by accessible name; a value whose text is "true" ignoring
     * case selects the button and any other value clears it, then listeners are notified as in
     * setCheckBoxes.
     */
    public void setExtraRadioButtons(JRadioButton[] extraButtons) throws IllegalAccessException {
        if (addHeaderMoreInfoRadioButtons == null) {
            return;
        }
        if (extraButtons != null && extraButtons.length != 0) {
            for (int i = 0; i < extraButtons.length; ++i) {
                JRadioButton radioButton = extraButtons[i];
                if (radioButton != null) {
                    // Values may be stored as Boolean (when built from the buttons) or as String.
                    Object value = addHeaderMoreInfoRadioButtons.get(radioButton.getAccessibleContext().getAccessibleName());
                    String val = value == null ? null : String.valueOf(value);
                    if (val != null) {
                        radioButton.setSelected(val.equalsIgnoreCase("true"));
                        ActionEvent e = new ActionEvent(radioButton, 1001, radioButton.getActionCommand());
                        ActionListener[] listeners = radioButton.getActionListeners();
                        int count = listeners.length;

                        for (int j = 0; j < count; ++j) {
                            ActionListener l = listeners[j];
                            l.actionPerformed(e);
                        }
                    }
                }
            }

        }
    }

    /**
     * Builds the radio button map only when buttons are given, keyed by accessible name.
     */
    private void buildAddHeaderMoreInfoRadioButtons(JRadioButton[] otherButtons) throws IllegalAccessException {
        if (otherButtons != null && otherButtons.length != 0) {
            addHeaderMoreInfoRadioButtons = new Hashtable();

            for (int i = 0; i < otherButtons.length; ++i) {
                JRadioButton radioButton = otherButtons[i];
                if (radioButton != null) {
                    addHeaderMoreInfoRadioButtons.put(radioButton.getAccessibleContext().getAccessibleName(), Boolean.valueOf(radioButton.isSelected()));
                }
            }

        }
    }

    /**
     * Returns the live list, so changes made through it alter this snapshot.
     */
    public ArrayList<ABSColumnInfo> getTableColInfo() {
        return tableColInfo;
    }

    /**
     * Stores the given list itself rather than a copy.
     */
    public void setTableColInfo(ArrayList<ABSColumnInfo> cols) {
        tableColInfo = cols;
    }

    /**
     * Merges the maps into a new Hashtable in this order: field check boxes, extra check boxes,
     * radio buttons. A key found in more than one map keeps the later map's value. Null maps are
     * skipped, so a search dialog snapshot yields only its check box entries.
     */
    public Hashtable getAddHeaderInfo() {
        Hashtable all3Headers = new Hashtable();
        Set keys;
        Iterator it;
        String key;
        if (addHeaderInfo != null) {
            keys = addHeaderInfo.keySet();

            for (it = keys.iterator(); it.hasNext(); all3Headers.put(key, addHeaderInfo.get(key))) {
                key = (String) it.next();
            }
        }

        if (addHeaderMoreInfo != null) {
            keys = addHeaderMoreInfo.keySet();

            for (it = keys.iterator(); it.hasNext(); all3Headers.put(key, addHeaderMoreInfo.get(key))) {
                key = (String) it.next();
            }
        }

        if (addHeaderMoreInfoRadioButtons != null) {
            keys = addHeaderMoreInfoRadioButtons.keySet();

            for (it = keys.iterator(); it.hasNext(); all3Headers.put(key, addHeaderMoreInfoRadioButtons.get(key))) {
                key = (String) it.next();
            }
        }

        return all3Headers;
    }

    /**
     * Overwrites stored values with those of misc filters whose component name equals an existing
     * key. Keys with no matching filter keep their value, and filters with no matching key add
     * nothing. If several filters share a name, the last one wins. Does nothing when the view or
     * its filter list is null or empty.
     */
    public void setMiscFilters(GridView gv) {
        if (gv != null && gv.getViewMiscFilter() != null && gv.getViewMiscFilter().size() != 0) {
            int i;
            Iterator it;
            String key;
            if (this.addHeaderInfo != null && this.addHeaderInfo.size() > 0) {
                Set keys = this.addHeaderInfo.keySet();

                for (it = keys.iterator(); it.hasNext(); ) {
                    key = (String) it.next();

                    for (i = 0; i < gv.getViewMiscFilter().size(); ++i) {
                        if (((ViewMiscFilter) gv.getViewMiscFilter().get(i)).getComponentName().equals(key)) {
                            this.addHeaderInfo.put(key, ((ViewMiscFilter) gv.getViewMiscFilter().get(i)).getValue());
                        }
                    }
                }
            }

            if (this.addHeaderMoreInfo != null && this.addHeaderMoreInfo.size() > 0) {
                Set keys = this.addHeaderMoreInfo.keySet();

                for (it = keys.iterator(); it.hasNext(); ) {
                    key = (String) it.next();

                    for (i = 0; i < gv.getViewMiscFilter().size(); ++i) {
                        if (((ViewMiscFilter) gv.getViewMiscFilter().get(i)).getComponentName().equals(key)) {
                            this.addHeaderMoreInfo.put(key, ((ViewMiscFilter) gv.getViewMiscFilter().get(i)).getValue());
                        }
                    }
                }
            }

            if (this.addHeaderMoreInfoRadioButtons != null && this.addHeaderMoreInfoRadioButtons.size() > 0) {
                Set keys = this.addHeaderMoreInfoRadioButtons.keySet();

                for (it = keys.iterator(); it.hasNext(); ) {
                    key = (String) it.next();

                    for (i = 0; i < gv.getViewMiscFilter().size(); ++i) {
                        if (((ViewMiscFilter) gv.getViewMiscFilter().get(i)).getComponentName().equals(key)) {
                            this.addHeaderMoreInfoRadioButtons.put(key, ((ViewMiscFilter) gv.getViewMiscFilter().get(i)).getValue());
                        }
                    }
                }
            }

        }
    }
}
