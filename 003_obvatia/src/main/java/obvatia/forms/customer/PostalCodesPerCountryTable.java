/*
 * Shows the postal codes of one country in a table panel and edits them through a modal dialog.
 * The current country lives in the country field, which getCollection, getParentObject and
 * getHeaderForPrint all read. That field is set by setCountry, or by the combo box's listener when
 * the user picks a country. getCollection queries the customer manager for PostalCode rows whose
 * country_id matches, and it also sets the Add button's state. Deletes go straight to the database
 * by ID.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.PostalCode;
import obvatia.models.customer.PostalCodesPerCountryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PostalCodesPerCountryTable extends JABSTablePanel {

    /**
     * Loaded again in createHeaderPanel if still null, because that method can run before this
     * initializer does.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Country_Res");

    private JLabel lblCountry;
    CountryComboBox cmbCountry;
    /**
     * The country whose postal codes are listed; null means none is chosen and the table is
     * emptied.
     */
    Country country;

    /**
     * Standalone use: the country combo box stays editable. cmbCountry must already exist here, so
     * createHeaderPanel has run inside super(...).
     */
    public PostalCodesPerCountryTable(Frame parent) {
        super(true, 111);
        this.setTitle(res.getString("titlePostalCodesPerCountry"));
        cmbCountry.setEnabled(true);
    }
    /**
     * Embedded use under a parent form: it takes the parent's access level when a parent is given.
     * Add starts disabled until getCollection finds a country.
     */
    public PostalCodesPerCountryTable(Frame frame,
      JABSPresentationObject parentDataEntryForm) {
      super(true, 111);

      setTitle(res.getString("titlePostalCodesPerCountry"));

      if (parentDataEntryForm != null) {
          setAccessLevel(parentDataEntryForm.getAccessLevel());
      }
      setDelFromDatabase(true);

      setParentPresentationObject(parentDataEntryForm);
      setDisplayCounterInStatusBar(false);
      btnAdd.setEnabled(false);
    }

    public void setTitle(String title) {
        super.setTitle(title);
        // The fading label always gets the fixed postal-code title, whatever title was passed in.
        setInnerFaddingLabelText(res.getString("titlePostalCodesPerCountry"));
    }

    public void dialogClosed() {
        super.dialogClosed();
        // When embedded in a parent form, the header controls are switched off again after the
        // edit dialog closes.
        if (getParentPresentationObject() != null) {
            this.setHeaderControlsEnabled(false);
        }
    }
    /**
     * Shows the country in the combo box and locks it. Then it either clears the rows, when null,
     * or reloads them.
     */
    public void setCountry(Country country) {
        cmbCountry.setSelectedItem(country);
        cmbCountry.setEnabled(false);
        this.country = country;
        if (country == null) {
            tableModel.removeAllRows();
        } else {
            populate();
        }
    }

    /**
     * Exposes the current country as the parent record. The print header and the inherited panel
     * logic read it through this method.
     */
    public PersistentObject getParentObject() {
        return country;
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog shares this panel's table model, so saved rows appear in the grid.
        return new PostalCodesDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long id) throws Exception {
      ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id,
        PostalCode.class);
    }

    protected IABSTableModel initTableModel(){
      return new PostalCodesPerCountryTableModel();
    }

    /**
     * Two columns of width 80, bound to model columns 0 and 1.
     */
    protected TableColumnModel initTableColumnModel() {
      TableColumnModel tcm = new DefaultTableColumnModel();
      tcm.addColumn(new TableColumn(0,
                               80));
      tcm.addColumn(new TableColumn(1,
                               80));
      return tcm;
    }

    public void populate() {
      // The null criteria are unused, because getCollection builds its own country filter.
      populate(null);
    }

    /**
     * With no country it disables Add, empties the grid and returns null. Otherwise it fetches
     * that country's postal codes. The sc argument is ignored.
     */
    public Collection getCollection(SelectionCriteria sc) {
        if (country == null) {
            if (btnAdd != null) {
                btnAdd.setEnabled(false);
            }
            getTableModel().removeAllRows();
            return null;
        }
        try {
            SelectionCriteria sc1 = new SelectionCriteria();
            // Filters on the country's ID, converted to a string.
            sc1.addCondition("country_id", 1, "" +
                             country.getID(), 9);

            ArrayList postalCodes = ProxyAppServer.getInstance().
                                getCustomerMgr().genericGetAll(sc1,
                PostalCode.class);
            if (btnAdd != null) {
                // Add is enabled for access level 0 and disabled for any other level.
                btnAdd.setEnabled(getAccessLevel() == 0);
            }

            return postalCodes;
        } catch (Exception ex) {
            // A failed fetch is reported and yields null instead of throwing.
            ExceptionHandler.handle(ex);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Modal dialog that edits one postal code in a JPostalCodesPerCountry form.
     */
    public class PostalCodesDialog extends JDataEntryDialog {
        public PostalCodesDialog(int accessLevel, IABSTableModel myModel)throws
            Exception {
            // pass parent dialog MODAL mode
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titlePostalCodesPerCountry"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JPostalCodesPerCountry();
        }
    }

    private class MyActionListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
        setCountry((Country) cmbCountry.getSelectedItem());
        // setCountry locks the combo box, so it is unlocked again to let the user keep choosing.
        cmbCountry.setEnabled(true);
        populate();
      }
    }

    protected void createHeaderPanel() {
        // When this runs from the superclass constructor, the res initializer has not run yet, so
        // the bundle is loaded here.
        if (res == null) {
            res = ABSResourceBundle.getBundle("Country_Res");
        }
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        lblCountry = new JLabel();
        lblCountry.setText(res.getString("lblCountry_Text"));
        cmbCountry = CountryComboBox.createComboBox();
        cmbCountry.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        MyActionListener myActionListener = new MyActionListener();
        cmbCountry.addActionListener(myActionListener);
        lblCountry.setLabelFor(cmbCountry);
        gridBagPanel.addComponent(lblCountry, 1, 1);
        // The combo box spans two grid cells next to the label.
        gridBagPanel.addComponent(cmbCountry, 1, 2, 2, 1);

        headerPanel = new JPanel();
        headerPanel.setLayout(new BorderLayout());
        headerPanel.add(gridBagPanel, BorderLayout.WEST);

        // Starts with no country selected.
        cmbCountry.setSelectedItem(null);
    }



  /**
   * Builds the rows printed above the grid. With no country the list is empty, not null.
   */
  public ArrayList getHeaderForPrint() {
    ArrayList header = new ArrayList();
    // getParentObject is the current country; the country row is added only when one is set.
    Country country = (Country) this.getParentObject();
    if (country != null) {
      header.add(new ABSPrintGridHeaderRow(res.getString("titleCountry"),
        country.getCode(), country.getDescription()));
    }
    return header;
  }

protected void refreshToolbar(){
  super.refreshToolbar();
}

}
