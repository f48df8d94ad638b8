package obvatia.forms.applicationaccess;

import obvatia.models.applicationaccess.ActiveWebSessionsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Description: Table which displays web sessions</p>
 */
public class ActiveWebSessionsTable extends JABSTablePanel {
  private ABSResourceBundle res = ABSResourceBundle.getBundle("ActiveWebSessionsTable_Res");

  private JABSCheckBox cbCurrentPlantOnly;

  /**
   * Constructor.
   * @param f frame
   */
  public ActiveWebSessionsTable(Frame f) {
    // The panel loads its data itself at the end of this constructor.
    super(true, 98, true, false);
    // Primary sort is on column 0, ascending.
    table.updateSortCriterias(0, true);
    table.updateSortCriterias(0, true);

    this.setTitle(res.getString("titleActiveWebSessions"));

    if (btnModify != null) {
      btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
      btnModify.setText(res.getString("btnViewDetails_Text"));
      btnModify.setToolTipText(res.getString("btnViewDetails_Text"));

      if (ABSSettings.isShowToolbarText()) {
        btnModify.setABSText();
      }
    }
    populate();
  }

  /**
   * Overrides default method. By default it creates default panel with buttons.
   */
  protected void createAddToolPanel() {

    // createAddToolPanel may be run from the superclass constructor before field initialisers have
    // run, so the bundle can still be null here.
    if (res == null) res = ABSResourceBundle.getBundle("ActiveWebSessionsTable_Res");

    cbCurrentPlantOnly = new JABSCheckBox();
    cbCurrentPlantOnly.setText(res.getString("cbOnlyCurrentPlant"));
    // The list starts limited to the current plant, and toggling the check box reloads it.
    cbCurrentPlantOnly.setSelected(true);
    cbCurrentPlantOnly.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        populate();
      }
    });

    addToolPanel = new JPanel();
    addToolPanel.add(cbCurrentPlantOnly);
  }

  /**
   * Returns active web sessions, only those of the current plant if the check box is selected
   * @param conditions SelectionCriteria
   * @return Collection
   * @throws Exception
   */
  public Collection getCollection(SelectionCriteria conditions) throws Exception {
    // The selection criteria are ignored; only the check box decides the filter.
    return ProxyAppServer.getInstance().getApplicationAccessMgr().
        getActiveWebUserSessions(cbCurrentPlantOnly.isSelected());
  }

  /**
   * Overridden method of parent class
   * @param id long
   * @throws Exception
   */
  public void deleteRecord(long id) throws Exception { }

  /**
   * Overrides abstract method.
   * Creates and returns data entry dialog that manipulates details of object.
   *
   * @return DataEntryFormIC
   * @throws Exception
   */
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new ActiveWebSessionsDialog(getAccessLevel(), this.tableModel);
  }

  /**
   * Overrides abstract method.
   * Initializes table model for current object.
   *
   * @return IABSTableModel
   */
  protected IABSTableModel initTableModel() {
    return new ActiveWebSessionsTableModel();
  }

  /**
   * Overrides abstract method.
   * Returns table column model for current object.
   *
   * @return TableColumnModel
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 150));
    tcm.addColumn(new TableColumn(2, 75));
    tcm.addColumn(new TableColumn(3, 75));
    tcm.addColumn(new TableColumn(4, 75));
    tcm.addColumn(new TableColumn(5, 150));

    return tcm;
  }

  // ----------------------------- private inner class ---------------------------------
  private class ActiveWebSessionsDialog extends JDataEntryDialog {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ActiveWebSessionsTable_Res");

    public ActiveWebSessionsDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      super(accessLevel, myModel, false);
      setTitleForm(res.getString("titleSessionDetails"));
    }

    protected JABSPresentationObject createPresentationObject() {
      return new JActiveWebSessions();
    }

    /**
     * The details dialog is always forced to mode 3 and access level 1, whatever the caller
     * requests.
     */
    public void setMode(int dialogMode) {
      super.setMode(3);
    }

    public void setAccessLevel(int accessLevel) {
      super.setAccessLevel(1);
    }

  }

}
