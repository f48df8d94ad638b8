/*
 * A Swing form for editing one ViewFilter: a condition made of a grid column, an operator and a
 * value. setActualTableModel and mapObjectToScreen both call syncGridWithModel, which fills the
 * field combo from the table model's columns and links each GridColumn to its table model column.
 * Choosing a field runs classChanged, which swaps the value editor to suit the column's class.
 * mapObjectToScreen and mapScreenToObject convert the filter's stored string value to and from
 * that editor. jbInit must run before any of these, since they all use the combos and panels it
 * builds.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Grid;
import obvatia.bl.applicationaccess.GridColumn;
import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.ViewFilter;
import obvatia.models.applicationaccess.ViewFilterTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTimeField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSColoredInteger;
import obvatia.util.ABSDouble;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.StringAsNumber;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Edits one ViewFilter under a parent GridView; the value editor shown in row 3 of centerPanel
 * changes with the class of the selected column.
 */
public class JFilterCriteria extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SelectionCriteria_Res");
    /**
     * Grid of the parent GridView, loaded from the application server; its GridColumns get their
     * table model index, name and property from syncGridWithModel.
     */
    private Grid actualGrid;
    private transient IABSTableModel actualTableModel;
    /**
     * Display names offered in cmbFields, sorted alphabetically; only columns with a non-blank
     * property that the model marks as shown are included.
     */
    protected Vector<String> columnNames ;
    /**
     * Maps each display name in columnNames to the model's column class; classChanged looks up the
     * selected item here.
     */
    protected HashMap<String,Class> columnClasses;

    protected JABSFaddingLabel titleLabel;
    protected ABSGridBagPanel centerPanel;
    /**
     * Class of the currently selected column; the map methods pick their conversion by comparing
     * against it.
     */
    protected Class columnClass;

    protected JABSCheckBox cbDependingCurrentDate;
    protected JLabel lblCurrentDate;
    protected JComboBox cmbSpecialOperators;
    protected JABSSpinField sfDays;
    protected ABSGridBagPanel specialDatePanel;

    protected JComboBox cmbFields;
    protected JLabel lblFields;

    protected JLabel lblOperator;
    protected JABSOptionsComboBox cmbOperator;

    protected JLabel lblValue;

    protected JABSStringTextField         txtString;
    protected JABSNumberTextField         txtNumber;
    protected JABSRealTextField           txtDouble;
    protected JABSDateField               txtDate;
    protected JABSTimeField               timeField;
    protected JABSCheckBox                cbBoolean;

    /**
     * txtString is still null when fields are initialised, so comp starts as null. jbInit points
     * comp at txtString, and classChanged then swaps it for the selected column's class.
     */
    protected JComponent comp = txtString;
    
    /**
     * classChanged resets this to false when it finishes, so straight after a field switch it
     * reads false.
     */
    protected boolean somethingChanged = false;

    /**
     * Starts with an empty ViewFilter as the current object.
     */
    public JFilterCriteria() {
        setCurrentObject(new ViewFilter());
    }

    /**
     * Rebuilds the field list at once, but only if a grid has already been set; otherwise the
     * lists are emptied and linking waits for mapObjectToScreen.
     */
    public void setActualTableModel(IABSTableModel actualTableModel) {
        this.actualTableModel = actualTableModel;
        syncGridWithModel();
    }

    /**
     * Returns early on a null model; a null grid returns after resetting the two collections,
     * without touching cmbFields.
     */
    private void syncGridWithModel(){
        if (actualTableModel == null)
            return;
        int nrCol = actualTableModel.getColumnCount();
        columnNames = new Vector<>(nrCol);
        columnClasses = new HashMap<>(nrCol);

        // Below this point cmbFields must exist, so jbInit has to run first; any exception is
        // passed to ExceptionHandler.
        if (actualGrid == null)
            return;

        try{
            for (int i=0; i<nrCol; i++){
                String colProperty = null;
                    colProperty = actualTableModel.getColumnProperty(i);
                    // A blank or null property keeps the column out of the combo, but the column
                    // is still matched to a GridColumn below.
                    if(colProperty != null && !"".equalsIgnoreCase(colProperty.trim()) ){
                        if(actualTableModel.isColumnSuposeToShow(i)) {
                            columnNames.add(actualTableModel.getColumnName(i));
                            columnClasses.put(actualTableModel.getColumnName(i), actualTableModel.getColumnClass(i));
                        }
                       }
                // GridColumns are matched by property, falling back to the display name when the
                // property is blank; for example a column with property "" and name "Status" links
                // to the GridColumn named "Status". Only the first match is updated.
                String dbColumnName=colProperty;
                if(dbColumnName == null || "".equalsIgnoreCase(dbColumnName.trim()) )
                    dbColumnName = actualTableModel.getColumnName(i);

                for(GridColumn gc : actualGrid.getGridColumns() ){
                    if(gc.getName().equals(dbColumnName)){
                        gc.setTableModelColumnIndex(i);
                        gc.setTableModelColumnName(actualTableModel.getColumnName(i));
                        gc.setTableModelColumnProperty(colProperty);
                        break;
                    }
                }
            }
            // Sorting after the loop changes only the display order; the GridColumns keep the
            // original model index i.
            Collections.sort(columnNames);
            cmbFields.setModel(new DefaultComboBoxModel<>(columnNames));
        }catch(Exception ex) {ExceptionHandler.handle(ex);}

    }

    /**
     * Finds the GridColumn in actualGrid with the same ID and returns the table model name that
     * syncGridWithModel stored on it, or null if there is no match or no grid.
     */
    private String getColumnName(GridColumn dbGridColumn) {
        if (actualGrid == null || actualGrid.getGridColumns() == null)
            return null;

        for(GridColumn gc : actualGrid.getGridColumns()){
            if(gc.getID() != dbGridColumn.getID())
                continue;
            return gc.getTableModelColumnName();
        }
        return null;
    }

    /**
     * Builds the title, the three labels and the field and operator combos, and puts txtString in
     * the value row by default; the number, real, date and checkbox editors are created here but
     * placed later by classChanged.
     */
    public void jbInit() {
        res = ABSResourceBundle.getBundle("SelectionCriteria_Res");
        setLayout(new BorderLayout());

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BorderLayout());
        titleLabel = new JABSFaddingLabel(res.getString("TitleAddFilterCriteria"), new Font(ABSSettings.getABSFontName(), Font.BOLD, 12));
        northPanel.add(titleLabel, BorderLayout.NORTH);
        add(northPanel, BorderLayout.NORTH);

        lblFields = new JLabel();
        lblFields.setText(res.getString("lblFields_Text"));

        lblOperator = new JLabel();
        lblOperator.setText(res.getString("lblOperator_Text"));

        lblValue = new JLabel();
        lblValue.setText(res.getString("lblValue_Text"));

        cmbFields = new JComboBox<>();
        cmbFields.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
        // No state check here, so classChanged runs on both the DESELECTED and the SELECTED event
        // of a field change.
        cmbFields.addItemListener(new ItemListener() {
                 public void itemStateChanged(ItemEvent e) {
                     setSomethingChanged(true);
                     classChanged();
                 }
             }
         );
        // Two listeners act only on SELECTED events: the first flags a change, the second updates
        // value visibility and repacks the dialog, so the parent form must be a JDataEntryDialog.
        cmbOperator = new ViewFilterTableModel.OperatorRBBtnGroup().createComboBox();
        cmbOperator.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
        cmbOperator.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e==null || e.getStateChange() != ItemEvent.SELECTED)
                    return;
                setSomethingChanged(true);
            }
        });
        cmbOperator.addItemListener(new ItemListener() {
           public void itemStateChanged(ItemEvent e){
                if (e==null || e.getStateChange() != ItemEvent.SELECTED)
                      return;
                operatorChanged();
                ((JDataEntryDialog)getParentDataEntryForm()).pack();
            }
        }  );

        txtString            = new JABSStringTextField();
        txtNumber            = new JABSNumberTextField();
        txtDouble            = new JABSRealTextField();
        txtDate              = new JABSDateField();
        cbBoolean            = new JABSCheckBox();


        centerPanel = new ABSGridBagPanel();

        centerPanel.addComponent(lblFields,1,1,1,1);
        centerPanel.addFilledComponent(cmbFields,1,2,1,1,GridBagConstraints.HORIZONTAL);
        centerPanel.addComponent(lblOperator,2,1,1,1);
        centerPanel.addFilledComponent(cmbOperator,2,2,1,1,GridBagConstraints.HORIZONTAL);
        centerPanel.addComponent(lblValue,3,1,1,1);
        centerPanel.addFilledComponent(txtString,3,2,1,1,GridBagConstraints.HORIZONTAL);
        // From here comp always refers to the editor currently in the value row; classChanged and
        // operatorChanged rely on that.
        comp = txtString;

        add(centerPanel, BorderLayout.CENTER);

    }

    /**
     * Shows or hides the value label, the current editor and any date panel together, driven by
     * the selected operator.
     */
    protected void operatorChanged() {
           // operators 13 and 14 compare against null and take no value
           if (cmbOperator.getSelectedOption() == 13 ||  cmbOperator.getSelectedOption() == 14) {
               lblValue.setVisible(false);
               comp.setVisible(false);
               if(specialDatePanel != null)
                specialDatePanel.setVisible(false);

           }
           else{
                lblValue.setVisible(true);
                comp.setVisible(true);
                if(specialDatePanel != null)
                    specialDatePanel.setVisible(true);
           }
    }

    /**
     * Does nothing until columnClasses is filled and the selection maps to a class; a class
     * matching none of the branches leaves the previous editor in place.
     */
    protected void classChanged() {
        if (columnClasses == null)
            return;
        columnClass = columnClasses.get(cmbFields.getSelectedItem());
        if (columnClass == null)
            return;

        // The date panel and time field from an earlier date or timestamp column are removed
        // first, so they do not stay beside a different editor.
        if(specialDatePanel != null)
            centerPanel.remove(specialDatePanel);
        if(timeField != null)
            centerPanel.remove(timeField);

        // Each branch removes the current comp, puts its own editor at row 3, column 2, and
        // repoints comp; the classes tested are distinct, so at most one of the fixed branches
        // fires.
        if (columnClass == String.class ||columnClass == StringAsNumber.class) {
            centerPanel.remove(comp);
            centerPanel.addFilledComponent(txtString, 3, 2, 1, 1, GridBagConstraints.HORIZONTAL);
            comp = txtString;
            centerPanel.revalidate();
        }
        if (columnClass == Long.class ) {
            centerPanel.remove(comp);
            centerPanel.addFilledComponent(txtNumber, 3, 2, 1, 1, GridBagConstraints.HORIZONTAL);
            comp = txtNumber;
            centerPanel.revalidate();
        }
        if (columnClass == Integer.class ||columnClass == ABSColoredInteger.class) {
            centerPanel.remove(comp);
            centerPanel.addFilledComponent(txtNumber, 3, 2, 1, 1, GridBagConstraints.HORIZONTAL);
            comp = txtNumber;
            centerPanel.revalidate();
        }
        if (columnClass == Double.class ) {
            centerPanel.remove(comp);
            centerPanel.addFilledComponent(txtDouble, 3, 2, 1, 1, GridBagConstraints.HORIZONTAL);
            comp = txtDouble;
            centerPanel.revalidate();
        }
        if (columnClass == ABSDouble.class ) {
            centerPanel.remove(comp);
            centerPanel.addFilledComponent(txtDouble, 3, 2, 1, 1, GridBagConstraints.HORIZONTAL);
            comp = txtDouble;
            centerPanel.revalidate();
        }
        // Dates also get a fresh panel for relative dates, placed at row 4; its checkbox starts
        // unchecked, which leaves txtDate enabled and the offset controls disabled.
        if (columnClass == Date.class || columnClass == java.sql.Date.class) {
            centerPanel.remove(comp);
            centerPanel.addFilledComponent(txtDate, 3, 2, 1, 1, GridBagConstraints.HORIZONTAL);
            comp = txtDate;
            specialDatePanel = createSpecialDatePanel();

            cbDependingCurrentDate.setSelected(false);
            clickDependingCurrentDate();
            centerPanel.addComponent(specialDatePanel, 4, 2, 3, 2);
            centerPanel.revalidate();
        }
        // Timestamps use txtDate for the date part plus a new time field in column 3 of the same
        // row.
        if (columnClass == Timestamp.class) {
            centerPanel.remove(comp);
            centerPanel.addFilledComponent(txtDate, 3, 2, 1, 1, GridBagConstraints.HORIZONTAL);
            comp = txtDate;

            timeField = new JABSTimeField();
            centerPanel.addFilledComponent(timeField, 3, 3, 1, 1, GridBagConstraints.HORIZONTAL);
            centerPanel.revalidate();
        }
        if (columnClass == Boolean.class ) {
            centerPanel.remove(comp);
            centerPanel.addFilledComponent(cbBoolean, 3, 2, 1, 1, GridBagConstraints.HORIZONTAL);
            comp = cbBoolean;
            centerPanel.revalidate();
        }
        // Button-group model classes are instantiated by reflection to build their own options
        // combo; if that fails the stack trace is printed and the old editor stays.
        if (ABSRBBtnGroupModel.class.isAssignableFrom(columnClass)) {
            //is obvatia defined class
            try {
                ABSRBBtnGroupModel rbGroup = (ABSRBBtnGroupModel)((ABSRBBtnGroupModel)columnClass.newInstance());
                centerPanel.remove(comp);
                comp = rbGroup.createComboBox();
                centerPanel.addFilledComponent(comp, 3, 2, 1, 1, GridBagConstraints.HORIZONTAL);
                centerPanel.revalidate();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Removing before adding keeps the form registered only once as a property change
        // listener, even when the same editor is chosen again.
        comp.removePropertyChangeListener(this);
        comp.addPropertyChangeListener(this);

        // Re-applies the operator's visibility rule to the new editor before the dialog is
        // repacked.
        operatorChanged();
        ((JDataEntryDialog)getParentDataEntryForm()).pack();

        somethingChanged = false;
    }

    /**
     * Builds the relative-date controls: a checkbox, a "current date" label, a +/- combo and a day
     * count; each one reports property changes to this form.
     */
    public ABSGridBagPanel createSpecialDatePanel(){
            ABSGridBagPanel panel = new ABSGridBagPanel();

            cbDependingCurrentDate = new JABSCheckBox();
            cbDependingCurrentDate.setText(res.getString("lblDepending_on_current_date"));
            cbDependingCurrentDate.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clickDependingCurrentDate();
                }
            });
            cbDependingCurrentDate.addPropertyChangeListener(this);

            lblCurrentDate = new JLabel();
            lblCurrentDate.setText(res.getString("lblCurrent_Date"));

            Vector<String> operators = new Vector<>();
            operators.add("+");
            operators.add("-");

            cmbSpecialOperators = new JComboBox<>(operators);
            cmbSpecialOperators.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
            cmbSpecialOperators.addPropertyChangeListener(this);

            sfDays = new JABSSpinField();
            // The day offset is limited to 0 through 99999; the direction comes from the +/-
            // combo.
            sfDays.setMinMaxValues(0,99999);
            sfDays.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
            sfDays.addPropertyChangeListener(this);

            panel.addComponent(cbDependingCurrentDate,1,1,4,1);
            panel.addComponent(lblCurrentDate,2,1,2,1);
            panel.addComponent(cmbSpecialOperators,2,3,1,1);
            panel.addComponent(sfDays,2,4,1,1);

            return panel;
    }

    /**
     * Relative-date mode and a fixed date are exclusive: the checkbox enables either the offset
     * controls or the value editor.
     */
    public void clickDependingCurrentDate() {
            if (cbDependingCurrentDate.isSelected()) {
              cmbSpecialOperators.setEnabled(true);
              sfDays.setEnabled(true);
              comp.setEnabled(false);
            }
            else {
              cmbSpecialOperators.setEnabled(false);
              sfDays.setEnabled(false);
              comp.setEnabled(true);
            }
    }

    /**
     * Loads the given filter into the screen; with no parent GridView the grid is not refreshed
     * and only classChanged runs.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        ViewFilter vf = (ViewFilter)po;

        GridView parentObj = (GridView)getParentObject();
        if (parentObj == null) {
        }
        else {
            // The grid is reloaded only when there is none yet or the parent now points at a grid
            // with another ID.
            if (actualGrid == null || actualGrid.getID() != parentObj.getGrid().getID()) {
                actualGrid = parentObj.getGrid();
                // The parent's grid is assigned first, so if the server load fails the form still
                // works with that object.
                try {
                    actualGrid = ((Grid)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(parentObj.getGrid().getID(), Grid.class));
                } catch (Exception e){ExceptionHandler.handle(e); }

                // Relinking must happen before the column name lookup below, which reads the table
                // model name stored here.
                syncGridWithModel();
            }
        }
        classChanged();

        // In modes 2 and 4 the stored filter is loaded; in other modes the fields keep their
        // defaults.
        if (getMode() == 2 || getMode() == 4) {
        String strTemp;
           // Selecting the item fires the field listener, which updates columnClass and the editor
           // before the value is parsed below; an unknown column gives null.
           cmbFields.setSelectedItem(getColumnName(vf.getGridColumn()));
           cmbOperator.setSelectedOption(vf.getOperator());
           strTemp = (String)vf.getValue();

           // operators 13 and 14 store no value to load
           if (vf.getOperator() != 13 && vf.getOperator() != 14) {
           // The stored value is always a string; each branch parses it for the matching editor,
           // for example "42" becomes the long 42 for Long, Integer or ABSColoredInteger columns.
           if (columnClass == String.class ||columnClass == StringAsNumber.class)
               txtString.setText(strTemp);
           if (columnClass == Long.class || columnClass == Integer.class || columnClass == ABSColoredInteger.class)
               txtNumber.setValue(Long.parseLong(strTemp));
           if (columnClass == Double.class)
               txtDouble.setValue(Double.parseDouble(strTemp));
           if (columnClass == ABSDouble.class)
               txtDouble.setValue(Double.parseDouble(strTemp));
           if (columnClass == Date.class || columnClass == java.sql.Date.class){
               String val =  strTemp;
               // Relative values have the form "sysdate <op> <days>": for "sysdate - 30",
               // character 8 is "-" and the text from index 10 is 30.
               if (val.indexOf("sysdate")!= -1) {
                   cbDependingCurrentDate.setSelected(true);
                   clickDependingCurrentDate();
                   try {
                       // A bare "sysdate " has no text at index 10, so the exception is swallowed
                       // and the checkbox stays selected with the default offset.
                       int days = Integer.parseInt(val.substring(10));
                       String op = val.substring(8,9);
                       cmbSpecialOperators.setSelectedItem(op);
                       sfDays.setIntValue(days);

                   }catch (IndexOutOfBoundsException e){
                   }
               }
               else{
                   // Fixed dates must be in yyyy-mm-dd form for java.sql.Date.valueOf.
                   txtDate.setDate(java.sql.Date.valueOf(val)); //could be throw an exception
               }
           }
           // The stored timestamp string is split into the date field and the time field.
           if (columnClass == Timestamp.class) {
               Timestamp timestamp = Timestamp.valueOf(strTemp);
               txtDate.setDate(new java.sql.Date(timestamp.getTime()));
               timeField.setTime(new Time(timestamp.getTime()));
           }
           if (columnClass == Boolean.class)
               cbBoolean.setSelected(Boolean.parseBoolean(strTemp));
            //for select comboboxes
           if((columnClass != null) &&  ABSRBBtnGroupModel.class.isAssignableFrom(columnClass)){
               // For option combos the stored text is the option number, for example "3" selects
               // option 3; a null value leaves the combo unchanged.
               JABSOptionsComboBox optCombo = (JABSOptionsComboBox)comp;
               String val=strTemp;
               if(val != null) {
                    optCombo.setSelectedOption(Integer.parseInt(val));
               }
           }
           }
        }
     }

    /**
     * Writes the screen back into the filter, always as a string value whatever the column class.
     */
    protected void mapScreenToObject(PersistentObject po) {
        ViewFilter vf = (ViewFilter)po;

        vf.setGridView((GridView)getParentObject());
        GridColumn gc = null;
        // The GridColumn is found by the table model name given to it in syncGridWithModel; if
        // none matches, the filter gets a null column.
        String colName = cmbFields.getSelectedItem().toString();
        for (GridColumn c : actualGrid.getGridColumns()){
            if (colName.equals(c.getTableModelColumnName())) {
                gc = c;
                break;
            }
        }
        vf.setGridColumn(gc);

        vf.setOperator(cmbOperator.getSelectedOption());

        if (columnClass == String.class ||columnClass == StringAsNumber.class)
            vf.setValue(txtString.getText());
        if (columnClass == Long.class || columnClass == Integer.class ||columnClass == ABSColoredInteger.class)
            vf.setValue(Long.valueOf(txtNumber.getValue()).toString());
        if (columnClass == Double.class)
            vf.setValue(Double.valueOf(txtDouble.getValue()).toString());
        if (columnClass == ABSDouble.class)
            vf.setValue(Double.valueOf(txtDouble.getValue()).toString());
        // Relative mode writes "sysdate + 5" style text, the same format that mapObjectToScreen
        // parses; with no day count only "sysdate " is written.
        if (columnClass == Date.class || columnClass == java.sql.Date.class){
            if (!cbDependingCurrentDate.isSelected())
                vf.setValue(txtDate.getSQLDate().toString());
            else{
                if ((sfDays.getValue()) != null)
                    vf.setValue("sysdate " + cmbSpecialOperators.getSelectedItem().toString() + " " + sfDays.getValue().toString());
                else//sfDays.getValue() == null
                    vf.setValue("sysdate ");
            }
        }
        // Starts from the time field's instant and copies year, month and day from the date field,
        // so the result pairs the chosen date with the chosen time of day.
        if (columnClass == Timestamp.class) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(timeField.getTime().getTime()));
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(txtDate.getSQLDate());

            // Only year, month and day are copied; hours, minutes and seconds come from the time
            // field.
            cal.set(Calendar.YEAR,cal2.get(Calendar.YEAR));
            cal.set(Calendar.MONTH,cal2.get(Calendar.MONTH));
            cal.set(Calendar.DAY_OF_MONTH,cal2.get(Calendar.DAY_OF_MONTH));
            vf.setValue(new Timestamp(cal.getTime().getTime()).toString());
        }
        if (columnClass == Boolean.class)
            vf.setValue(Boolean.valueOf(cbBoolean.isSelected()).toString());
        //for select comboboxes
        if((columnClass != null) &&  ABSRBBtnGroupModel.class.isAssignableFrom(columnClass)){
            // For option combos the selected option number is written as text.
            JABSOptionsComboBox optCombo = (JABSOptionsComboBox)comp;
            vf.setValue(Integer.toString(optCombo.getSelectedOption()));
        }
         // In modes 1 and 4 the null-comparison operators overwrite any value with the literal
         // string "null".
         if ((getMode() == 1 ||getMode() == 4) && (vf.getOperator() == 13 || vf.getOperator() == 14))
           vf.setValue("null");
    }

    /**
     * Requires a selected field and an operator option above zero; otherwise an error dialog is
     * shown and false is returned.
     */
    protected boolean validateObject() {
        boolean result = true;
        if (cmbFields.getSelectedItem() == null || cmbOperator.getSelectedOption() <= 0){
            result = false;
            JOptionPane.showMessageDialog(this, res.getString("msg_SaveSelection"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        }
        return result;
    }
}
