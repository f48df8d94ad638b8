/*
 * Builds an editable table of the dialogs linked to a reason code, with seven columns declared in
 * the constructor and filled in the same order by mapObjectToRow. Each ReasonCodeDialogs gives the
 * reason code ID, the dialog ID, a localized description, the selectable flag, the user name, the
 * timestamp and the dialog code. The description is taken from the current application language,
 * then from a numbered description chosen by the JVM default locale, then from the plain
 * description. Setting any cell marks the model as edited.
 */
package obvatia.models.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.garment.ReasonCodeDialogs;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Locale;

public class DialogsPerReasonCodeTableModel extends ABSEditableTableModel {

  transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReasonCode_Res");

  public DialogsPerReasonCodeTableModel() {
    addColumn("COLUMN_0", "ID", Long.class, false, false);
    addColumn("COLUMN_1", "DIALOG_ID", Long.class, false, false);
    addColumn("COLUMN_2", res.getString("lblDescription_Text"), String.class, false, true);
    addColumn("COLUMN_3", res.getString("colSelectable"), Boolean.class, true, true);
    addColumn("COLUMN_4", res.getString("lblSystem_user"), String.class, true, null);
    addColumn("COLUMN_5", res.getString("Timestamp"), Timestamp.class, true, null);
    // The dialog code column is declared last, so it comes last in every row built by
    // mapObjectToRow.
    addColumn("COLUMN_6", res.getString("lblCode"), String.class, false, false);

  }

  protected ArrayList mapObjectToRow( Object obj ) {
    ReasonCodeDialogs efd = (ReasonCodeDialogs) obj;
    ArrayList row = new ArrayList( 7 );
    // Column 0 carries the reason code's ID, while column 1 carries the dialog's ID.
    row.add( new Long( efd.getReasonCode().getID() ) );
    row.add( new Long( efd.getDialogs().getID() ) );
    String desc = null;
    DescriptionObject descObj = efd.getDialogs().getDescription( ABSSettings.getCurrentLanguage() );
    if( descObj != null ) desc = descObj.getDescription();
    // Only when the current language has no description is the default locale checked; a default
    // language "fr" takes getDescription4, and a null result falls back to getDescription.
    if( desc == null ){
      String langName = Locale.getDefault().getLanguage();
      if( "NL".equalsIgnoreCase( langName ) ) desc = efd.getDialogs().getDescription2();
      if( "DE".equalsIgnoreCase( langName ) ) desc = efd.getDialogs().getDescription3();
      if( "FR".equalsIgnoreCase( langName ) ) desc = efd.getDialogs().getDescription4();
      if( "DA".equalsIgnoreCase( langName ) ) desc = efd.getDialogs().getDescription5();
      if( "ES".equalsIgnoreCase( langName ) ) desc = efd.getDialogs().getDescription6();
      if( desc == null ) desc = efd.getDialogs().getDescription();
    }
    row.add( desc );
    row.add( new Boolean(efd.isSelectable ()) );
    row.add( ProxyAppServer.getInstance().getSysUserName( efd.getSystemUserID() ) );
    row.add( efd.getTimestamp() );
    // The code is added last, matching COLUMN_6; the seventh entry fits the list's initial
    // capacity of 7.
    row.add( efd.getDialogs().getCode() );

    return row;
  }

  public boolean isCellEditable ( int rowIndex, int columnIndex ) {
    // Column 1 is always editable, while all other columns follow the base class rules.
    if( columnIndex == 1 ) return true;
    return super.isCellEditable( rowIndex, columnIndex );
  }

  public void setValueAt ( Object aValue, int row, int column ) {
    super.setValueAt( aValue, row, column );
    // The edit flag is set after the base class has stored the value.
    isAnythingEdited = true;
  }

}
