/*
 * Combo box of Language records, built by static factories that read the list from the server
 * through the customer manager, either all languages or only those marked for system users. On a
 * server error, each factory reports it and returns null, so callers must handle a null box.
 * refresh then filters the rows it already holds.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Language;
import obvatia.models.customer.LanguageComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>Title: LanguageComboBox</p>
 * <p>Description: Language combo</p>
 * @see obvatia.models.customer.LanguageComboModel
 */
public class LanguageComboBox extends JABSComboBox {
  private LanguageComboModel tableModel;

  /**
   * Private, so boxes are only made by the factories, which always supply the model they keep.
   */
  private LanguageComboBox(LanguageComboModel tableModel) {
    super(tableModel);
    this.tableModel = tableModel;
  }

  public static LanguageComboBox createComboBox() {
    return createComboBox(true);
  }

  /**
   * With populateOnCreate false, the model starts with no data, to be filled later through
   * setModelData.
   */
  public static LanguageComboBox createComboBox(boolean populateOnCreate) {
    ArrayList<Language> data = null;
    try {
      if (populateOnCreate) {
        // Null criteria fetch every Language record.
        data = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Language.class);
      }
      LanguageComboModel tableModel = new LanguageComboModel();
      tableModel.setDataArray(data);
      return new LanguageComboBox(tableModel);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      return null;
    }
  }

  //keeps only the languages that translate descriptions
  public void refresh(SelectionCriteria sc) {
    // Filters the rows already loaded in memory and does not use sc. For example, three languages
    // of which one translates descriptions leave one row.
    ArrayList data = tableModel.getDataArray();
    ArrayList<Language> languages = new ArrayList<Language>();
    Language lan;
    Iterator it = data.iterator();
    while (it.hasNext()) {
      lan = (Language) it.next();
      if (lan.isTranslateDescription()) {
        languages.add(lan);
      }
    }
    tableModel.removeAllRows();
    tableModel.setDataArray(languages);
  }

  public static LanguageComboBox createComboBoxForSystemUser() {
    try {
      SelectionCriteria sc = new SelectionCriteria();
      // Only languages whose useforsystemuser column is "Y" are fetched.
      sc.addCondition("useforsystemuser", 1, "Y", 9);
      ArrayList<Language> data = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Language.class);
      LanguageComboModel tableModel = new LanguageComboModel();
      tableModel.setDataArray(data);
      return new LanguageComboBox(tableModel);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      return null;
    }
  }

  /**
   * Replaces the model's rows directly, with no filtering.
   */
  public void setModelData(ArrayList data) {
    tableModel.setDataArray(data);
  }

  public ArrayList getModelData() {
    return tableModel.getDataArray();
  }
}
