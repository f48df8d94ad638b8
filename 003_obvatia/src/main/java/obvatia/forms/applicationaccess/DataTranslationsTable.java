/*
 * Editable table of data warehouse string translations for the language chosen in the parent's
 * settings tab. getCollection reads that language, filters Dwh_String records by its code and
 * renames the description column after it. Edits raise the somethingChanged flag through property
 * change events. The panel carries its own save and cancel buttons, also bound to F10 and Escape,
 * which are enabled only while changes are pending. Saving sends the changed descriptions in one
 * batch call and reloads; cancelling marks pending rows and reloads.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Dwh_String;
import obvatia.bl.applicationaccess.Dwh_StringDesc;
import obvatia.bl.customer.Language;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.RecordChangedException;
import obvatia.models.applicationaccess.DataTranslationsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.StringCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DataTranslationsTable extends JABSTablePanel implements PropertyChangeListener {

  ABSResourceBundle res = ABSResourceBundle.getBundle("DataWarehouseSettings_Res");
  
  private JABSButton btnCancel;
  private JABSButton btnSave;
  /**
   * True between the first edit and a save or cancel; drives the two toolbar buttons and the
   * header controls.
   */
  private boolean somethingChanged;
  /**
   * Language code of the last load, reused by actionSaveChanges to fill in rows that have none
   * yet.
   */
  private String languageCode;
  
  
  public DataTranslationsTable(JABSPresentationObject parentDataEntryForm) {
    super(false, 96);
    
    setTitle(res.getString("tabTitleDataTranslations"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setParentPresentationObject(parentDataEntryForm);
    somethingChanged = false;
    // Needs btnSave and btnCancel, which this class creates only in createActionsAndButtons, so
    // that method must already have run here.
    this.enableSaveCancelButtons();
    // Edits in the table are detected through propertyChange.
    table.addPropertyChangeListener(this);
  }
  
  public Collection getCollection(SelectionCriteria conditions)
            throws Exception {
    // Accepts null criteria by starting from an empty set.
    if (conditions == null)
      conditions = new SelectionCriteria();
    // The chain of casts expects the parent to be a JDataWarehouseSettings whose settings tab
    // holds a JDWHSettings with a Language selected; any other setup throws here before the query
    // runs.
    languageCode = ( (Language) ( (JDWHSettings) ( (JDataWarehouseSettings)
        getParentPresentationObject()).tabDWHSettings.getPresentationObject()).cmbLanguage.
                    getSelectedItem()).getCode();
    conditions.addCondition("languageCode", 1,
                            languageCode, 9);
    // The header of column 3 is renamed on each load; with language description French it becomes
    // the colDescription text followed by " French".
    String languageDescription = ( (Language) ( (JDWHSettings) ( (
        JDataWarehouseSettings) getParentPresentationObject()).tabDWHSettings.
        getPresentationObject()).cmbLanguage.getSelectedItem()).getDescription();
    ( (JABSTable.ABSHeaderValue) this.getTable().getColumnModel().
     getColumn(3).getHeaderValue()).setColumnName(res.getString(
        "colDescription") + " " + languageDescription);
    return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(conditions,
        Dwh_String.class);
  }
  
  protected IABSTableModel initTableModel() {
    return new DataTranslationsTableModel();
  }
  
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new javax.swing.table.TableColumn(0, 75));
    tcm.addColumn(new javax.swing.table.TableColumn(1, 125));
    tcm.addColumn(new javax.swing.table.TableColumn(2, 200));
    tcm.addColumn(new javax.swing.table.TableColumn(3, 200)); //description Language
    tcm.addColumn(new javax.swing.table.TableColumn(4, 75));
    tcm.addColumn(new javax.swing.table.TableColumn(5, 125));
    return tcm;
  }
  
  public void deleteRecord(long id) throws Exception {
  }
  
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return null;
  }
  
  public boolean isSomethingChanged() {
    return somethingChanged;
  }
  
  public void setSomethingChanged(boolean somethingChanged) {
    this.somethingChanged = somethingChanged;
    // Save and cancel follow the flag in both directions.
    this.btnSave.setEnabled(somethingChanged);
    this.btnCancel.setEnabled(somethingChanged);
    // Button text is set only when changes appear and the toolbar text setting is on.
    if (somethingChanged && ABSSettings.isShowToolbarText()) {
      this.btnSave.setABSText();
    }
  }
  
  public void populate(ArrayList data) {
    // The cast requires the table model to be an ABSPOChildTableModel.
    ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)this.tableModel;
    poChildTM.populate(data);
  }
  
  protected void createActionsAndButtons() {
    super.createActionsAndButtons();
    AbstractAction saveAction = new AbstractAction("save") {
      public void actionPerformed(ActionEvent e) {
        actionSaveChanges();
      }
    };
    
    btnSave = new JABSSaveButton(true);
    btnSave.setTABTraverseable(false);
    // Bound for the whole focused window and fired on key release, so F10 saves even while focus
    // is inside the table; the click listener below runs the same method.
    btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true),
        "save");
    btnSave.getActionMap().put(saveAction.getValue(Action.NAME),
                               saveAction);
    btnSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionSaveChanges();
      }
    });

    AbstractAction cancelAction = new AbstractAction("cancel") {
      public void actionPerformed(ActionEvent e) {
        actionCancelChanges();
      }
    };
    btnCancel = new JABSCancelButton(true);
    btnCancel.setTABTraverseable(false);
    // Escape, on key release, cancels from anywhere in the focused window, just like a click on
    // the button.
    btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.
        getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
    btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME),
                                 cancelAction);
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         actionCancelChanges();
      }
    });

  }
  
  /**
   * Save comes before cancel in the toolbar.
   */
  protected ArrayList getButtonsToolBarSpecial() {
            ArrayList tbList = new ArrayList();
            tbList.add(btnSave);
            tbList.add(btnCancel);
            return tbList;
        }
  
  public void enableSaveCancelButtons() {
    this.btnSave.setEnabled(somethingChanged);
    this.btnCancel.setEnabled(somethingChanged);
    // Header controls are enabled only while nothing is pending, the opposite of save and cancel.
    this.setHeaderControlsEnabled(!somethingChanged);
  }
  
  protected void refreshToolbar() {
    super.refreshToolbar();
    this.enableSaveCancelButtons();
  }
  
  public void actionSaveChanges() {
    // Commits the value still in the editor to the model; otherwise the last typed cell would not
    // be flagged or saved.
    if (table.isEditing()) table.getCellEditor().stopCellEditing();
    if (getTableModel().getDataArray() == null ||
        getTableModel().getDataArray().size() <= 0) {
      return;
    }
    // fill changed dwh_StringDesc objects into changedDataTranslations ArrayList
    ArrayList changedDataTranslations = new ArrayList();
    boolean existStringDescNull = false;
    Dwh_StringDesc dwh_StringDesc;
    for (int idx = 0; idx < getTableModel().getRowCount(); idx++) {
      dwh_StringDesc = (Dwh_StringDesc)tableModel.getObjectAt(idx);
      // Only rows flagged 'U' are considered; untouched rows are skipped.
      if (dwh_StringDesc.getDbFlag() == 'U') {
        // A row without a language code has no translation stored yet; it gets the loaded language
        // and flag 'I' so it is sent as a new row.
        if (dwh_StringDesc.getLanguageCode() == null) {
          dwh_StringDesc.setLanguageCode(languageCode);
          dwh_StringDesc.setDbFlag('I');
        }
        // Null or empty descriptions are left out of the batch and only trigger a warning; three
        // changed rows with one blank send two and warn once.
        if (dwh_StringDesc.getStringDesc() == null ||
            dwh_StringDesc.getStringDesc().equals("")) {
          existStringDescNull = true;
        }
        else {
          changedDataTranslations.add(dwh_StringDesc);
        }
      }
    }
    // Save ArrayList to database
    try {
      if (existStringDescNull) {
        // The warning comes before the update call, so it shows even when no other row changed.
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgNotAllStringsTranslated"),
                                      res.getString("msgWarning"), JOptionPane.
                                      WARNING_MESSAGE);
      }
      if (changedDataTranslations.size() > 0) {
        ProxyAppServer.getInstance().getApplicationAccessMgr().
            updateAllDwh_StringDesc(changedDataTranslations);
      }
      // Both the parent's and this panel's flag are cleared, then the rows are reloaded from the
      // server.
      this.getParentPresentationObject().setSomethingChanged(false);
      this.setSomethingChanged(false);
      this.enableSaveCancelButtons();
      this.populate();
    }
    catch (RecordChangedException rce) {
      // Names the user and time from the update info of the record changed elsewhere, then resets
      // and reloads as after a successful save, dropping local edits.
      ExceptionHandler.handleWithDialog(rce,
          res.getString("msgCannot3") +
                                        "\n" +
                                        res.getString("msgRecord_changed_by") +
                                        " " +
                                        ProxyAppServer.getInstance().getSysUserName(
          rce.getPOUpdateInfo().getSystemUserID()) +
                                        " " + res.getString("at") + " " +
                                        rce.getPOUpdateInfo().getTimestamp(),
                                        getParentFrame());
      this.getParentPresentationObject().setSomethingChanged(false);
      this.setSomethingChanged(false);
      this.enableSaveCancelButtons();
      this.populate();
    }
    catch (NoDataFoundException ndf) {
      // A record missing on the server is reported the same way, and local edits are dropped on
      // reload.
      ExceptionHandler.handleWithDialog(ndf,
          res.getString("msgCannot3") +
                                        "\n" +
                                        res.getString(
          "msgRecord_does_not_exists"), getParentFrame());
      this.getParentPresentationObject().setSomethingChanged(false);
      this.setSomethingChanged(false);
      this.enableSaveCancelButtons();
      this.populate();
    }
    catch (Exception e) {
      // Any other failure only shows a dialog; flags and rows stay, so the user can retry or
      // cancel.
      ExceptionHandler.handleWithDialog(e, res.getString("msgCannot3"));
    }
  }
  
  protected void actionCancelChanges() {
    // Ends any open cell edit through cancelEditing before the rows are marked.
    cancelEditing();
    if (getTableModel().getDataArray() == null ||
        getTableModel().getDataArray().size() <= 0) {
      return;
    }
    Dwh_StringDesc dwh_StringDesc;
    for (int idx = 0; idx < getTableModel().getRowCount(); idx++) {
      dwh_StringDesc = (Dwh_StringDesc)tableModel.getObjectAt(idx);
      if (dwh_StringDesc.getDbFlag() == 'U' ||
          dwh_StringDesc.getDbFlag() == 'I') {
        // Rows flagged 'U' or 'I' are set to 'X' before the table is reloaded.
        dwh_StringDesc.setDbFlag('X');
      }
    }
    this.setSomethingChanged(false);
    this.enableSaveCancelButtons();
    this.populate();
  }
  
  public void propertyChange(PropertyChangeEvent evt) {
    // Only "text" changes mark the table as changed, but every event refreshes the buttons.
    if (evt.getPropertyName().equals("text")) {
      setSomethingChanged(true);
    }
    this.enableSaveCancelButtons();
  }
  
  /**
   * Asks only when edits are pending: Yes saves, No cancels, and closing the prompt keeps the
   * edits pending.
   */
  protected void canChangeRecordYESNO() {
      if (this.isSomethingChanged()) {
        ABSResourceBundle resForm = ABSResourceBundle.getBundle("Form_Res");
        int option = JOptionPane.showConfirmDialog(this,
            resForm.getString("msgSave"),
            resForm.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
        if (option == JOptionPane.YES_OPTION) {
          this.actionSaveChanges();
        }
        if (option == JOptionPane.NO_OPTION) {
          this.actionCancelChanges();
        }
      }
  }

  protected void configureTable(){
    StringCellEditor nce = StringCellEditor.createStringCellEditor(60);
    // Description column 3 gets a string editor created with the argument 60.
    table.setCellEditor(3, nce);
  }
}
