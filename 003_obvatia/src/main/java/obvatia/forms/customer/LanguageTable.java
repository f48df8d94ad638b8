/*
 * Shows the languages in a table panel where the user can add, edit and delete them. Rows are
 * loaded from the customer manager on the application server through getCollection and held in a
 * LanguageTableModel. The view shows two columns. Records are edited in the nested LanguageDialog,
 * which presents a JLanguage. actionsBeforeDelete refuses to delete the language the menu
 * currently uses, and actionsAfterDelete rebuilds the language menu.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Language;
import obvatia.models.customer.LanguageTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSMenuBar;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class LanguageTable extends JABSTablePanel {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Language_Res"); 

    /**
     * Constructs the panel, sets the title and loads the table data
     */
    public LanguageTable(Frame parent) {
        super(true,111);
        setTitle(res.getString("titleLanguages"));
        // The table is filled straight away, after the title is set, so the panel has data as soon
        // as it is built.
        populate();
    }
    
    /**
     * Initialize table model 
     *
     * @return IABSTableModel table model
     */
    protected IABSTableModel initTableModel() {
        return new LanguageTableModel();
    }

    /**
     * Initialize table column data
     *
     * @return TableColumnModel column data
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model columns 0 and 1 get preferred widths of 100 and 400. Any further model columns
        // have no view column and stay hidden.
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 400));
        return tcm;
    }
  
    /**
     * Define the dialog for data entry
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new LanguageDialog(getAccessLevel(), tableModel);
    }

    /**
     * Delete the language with the given id
     */
    public void deleteRecord(long id) throws Exception {
        // The delete is made by ID alone, using the generic delete keyed on the Language class.
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, Language.class);
    }

    protected void actionsAfterDelete() {
        try {
            // A failure to rebuild the menu is shown in a dialog and is not propagated to the
            // caller.
            JABSMenuBar.getInstance().recreateLanguageMenu();
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgErrorReCreating"));
        }
    }

    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        // The languages are compared by ID, not by object identity. Returning false after the
        // message refuses the deletion.
        if (((Language) obj).getID() == ABSSettings.getCurrentLanguageForMenu().getID()) {
            JOptionPane.showMessageDialog(this, res.getString("msgLanguageMenu"));
            return false;
        }
        return true;
    }
    
    /**
     * Get collection with data
     * @param sc SelectionCriteria
     * @return collection of languages
     */
    public Collection getCollection(SelectionCriteria sc) throws Exception {
            // The selection criteria are passed to the server unchanged.
            ArrayList languages = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Language.class);
            return languages;	
    }
    
    
    /**
     * This is an inner, non-static class, so it reads the enclosing table's res bundle for its
     * title.
     */
    protected final class LanguageDialog extends JDataEntryDialog {
        public LanguageDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleLanguage"));
        }
            
        protected JABSPresentationObject createPresentationObject() {
            return new JLanguage();
            }  
    }
}
