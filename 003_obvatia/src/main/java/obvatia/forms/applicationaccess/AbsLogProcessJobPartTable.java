/*
 * Shows the parts of a process job log in a read-only table and opens a dialog listing the lines
 * of the selected part. Rows are fetched from the application access manager with genericGetAll,
 * using selection criteria merged from the parent JProcessLog form by populate. The modify button
 * is relabelled as a view button. The dialog shares this panel's table model and is pinned to one
 * mode and one access level. Deleting and row-selection events do nothing here.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.models.applicationaccess.AbsLogProcessJobPartTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AbsLogProcessJobPartTable extends JABSTablePanel implements ListSelectionListener {

  private ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessLogForm_Res");

  /**
   * Constructor.
   * @param parentDataEntryForm parent presentation object
   */
  public AbsLogProcessJobPartTable(JABSPresentationObject parentDataEntryForm) {
    super(false, 114, false, true, false);
    this.setTitle(res.getString("titleProcessLogTable"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setParentPresentationObject(parentDataEntryForm);

    // The superclass may not create the modify button, so it is relabelled only when it exists.
    if (this.btnModify != null) {
      ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
      this.btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
      this.btnModify.setText(resButtons.getString("btnView"));
      this.btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));

      if (ABSSettings.isShowToolbarText()) {
        this.btnModify.setABSText();
      }
    }
    // convertColumnIndexToView returns -1 when model column 0 is not shown, so the initial sort on
    // that column is skipped in that case.
    int column = table.convertColumnIndexToView(0);
    if (column >= 0) {
      table.updateSortCriterias(column, true);
      table.sort();
    }

    // Add ListSelectionListener for this JTable
    table.getSelectionModel().addListSelectionListener(this);

  }

  /**
   * Creates a read-only dialog showing the lines of the selected record.
   */
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    // The dialog gets this panel's table model rather than a copy, so it works on the same rows
    // the grid shows.
    return new ProcessLogLinesDialog(getAccessLevel(), this.tableModel);
  }

  /**
   * Left empty, so a delete request leaves both the grid and the stored records untouched.
   */
  public void deleteRecord(long id) throws Exception {
  }

  protected IABSTableModel initTableModel() {
    return new AbsLogProcessJobPartTableModel();
  }

  /**
   * Six columns map model indexes 0 to 5 in order: the first two are 75 pixels wide and the other
   * four are 120.
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 75));
    tcm.addColumn(new TableColumn(2, 120));
    tcm.addColumn(new TableColumn(3, 120));
    tcm.addColumn(new TableColumn(4, 120));
    tcm.addColumn(new TableColumn(5, 120));
    return tcm;
  }

  /**
   * Holds the most recently fetched rows and is replaced on every getCollection call.
   */
  private ArrayList absLogPartsCollection;
  public Collection getCollection(SelectionCriteria sc) throws Exception {
    // The cast requires the manager to return an ArrayList for this entity class.
    absLogPartsCollection =  ( (ArrayList) ProxyAppServer.getInstance().getApplicationAccessMgr().
                                               genericGetAll(sc, AbsLogProcessJobPart.class));

    return (Collection) absLogPartsCollection;
  }

  // -------------------------------------------------------------------------------------------
  // ListSelectionListener interface

/**
 * Gets called when table row selection changes; does nothing.
 *
 * @param e ListSelectionEvent
 */
  public void valueChanged(ListSelectionEvent e) {
  }

  /**
   * Overrides default method. If parameter loadParentSelections == true, loads to grid
   * only those records which belong to the current selection on the parent form.
   * @param sc SelectionCriteria
   * @param loadParentSelections boolean
   */
  public void populate(SelectionCriteria sc, boolean loadParentSelections) {

    // With loadParentSelections false, the caller's criteria go to the superclass unchanged.
    if (loadParentSelections) {
      SelectionCriteria parentSc = null;
      if (getParentPresentationObject() != null &&
          getParentPresentationObject() instanceof JProcessLog) {
        parentSc = ( (JProcessLog) this.getParentPresentationObject()).
            getSelectionCriteriaFromFields();
      }
      // The parent's changed flag is cleared before loading, including when the table is then just
      // cleared.
      this.getParentPresentationObject().setSomethingChanged(false);

      // The table is emptied when the parent is not a JProcessLog or gives no criteria.
      if (parentSc == null) {
        clearTable();
        return;
      }

      // The parent's conditions are appended to the caller's criteria, which are therefore
      // modified in place. Example: a caller sc with 1 condition plus 2 parent conditions is
      // populated with 3.
      if (parentSc.getConditions()!= null && parentSc.getConditions().size() > 0) {
        if (sc == null) {
          sc = new SelectionCriteria();
        }
        SelectionCriteria.ConditionObject co = null;
        Iterator it = parentSc.getConditions().iterator();
        while (it.hasNext()) {
          co = (SelectionCriteria.ConditionObject) it.next();
          // Null entries in the parent's condition list are skipped.
          if (co != null)
            sc.addCondition(co);
        }
      }
      super.populate(sc);
    }
    else {
      super.populate(sc);
    }
  }

  /**
   * Overrides default method. Populates table restricted to the current selection
   * on the parent form.
   * @param sc SelectionCriteria
   */
  public void populate(SelectionCriteria sc) {
    // The one-argument form always takes the parent-restricted path.
    populate(sc, true);
  }

  // -----------------------------------------------------------------------------------------
  // ------------------------- inner classes --------------------------------

  public class ProcessLogLinesDialog extends JDataEntryDialog {
    public ProcessLogLinesDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      // Access level 1 is passed whatever accessLevel the caller gave.
      super(1, myModel, true);
      this.setTitleForm(AbsLogProcessJobPartTable.this.res.getString("titleAbsLogDetailsDialog"));
    }

    protected JABSPresentationObject createPresentationObject() {
      return new JProcessLogLines(this);
    }

    public void setMode(int dialogMode) {
      // The requested mode is ignored and 3 is always used, which matches getMode.
      super.setMode(3);
      titleLabel.setText(AbsLogProcessJobPartTable.this.res.getString("titleProcessLogLinesDialog"));
    }
    public int getMode() {
      return 3;
    }
    public int getAccessLevel() {
      return 1;
    }

    public void setAccessLevel(int accessLevel) {
      // Any requested access level is replaced by 1, which keeps setAccessLevel consistent with
      // getAccessLevel.
      super.setAccessLevel(1);
    }
  }

}
