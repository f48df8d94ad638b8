/*
 * Builds an editable table of the dialogs linked to a rag reason. The constructor declares six
 * columns, and mapObjectToRow turns each RagReasonDialogs into a row whose values follow the same
 * order. The description column tries the description for the current language first, then one of
 * the numbered descriptions chosen by the JVM default locale, then the plain description. Any edit
 * goes to the base class and also sets the isAnythingEdited flag.
 */
package obvatia.models.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.garment.RagReasonDialogs;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Locale;

public class DialogsPerRagReasonTableModel extends ABSEditableTableModel {

  transient ABSResourceBundle res = ABSResourceBundle.getBundle("RagReason_Res");

  public DialogsPerRagReasonTableModel() {
    addColumn("COLUMN_0", "ID", Long.class, false, false);
    addColumn("COLUMN_1", "DIALOG_ID", Long.class, false, false);
    addColumn("COLUMN_2", res.getString("lblDescription_Text"), String.class, false, true);
    addColumn("COLUMN_3", res.getString("colSelectable"), Boolean.class, true, true);
    addColumn("COLUMN_4", res.getString("lblSystem_user"), String.class, true, null);
    addColumn("COLUMN_5", res.getString("Timestamp"), Timestamp.class, true, null);

  }

  protected ArrayList mapObjectToRow( Object obj ) {
    RagReasonDialogs rrd = (RagReasonDialogs) obj;
    ArrayList row = new ArrayList( 6 );
    // Column 0 holds the rag reason's ID, not the dialog's, although its header reads "ID".
    row.add( new Long( rrd.getRagReason().getID() ) );
    row.add( new Long( rrd.getDialogs().getID() ) );
    String desc = null;
    DescriptionObject descObj = rrd.getDialogs().getDescription( ABSSettings.getCurrentLanguage() );
    if( descObj != null ) desc = descObj.getDescription();
    // The fallback uses the JVM default locale rather than the application language; for example,
    // a default language "de" takes getDescription3, and if that is null the plain description is
    // used.
    if( desc == null ){
      String langName = Locale.getDefault().getLanguage();
      if( "NL".equalsIgnoreCase( langName ) ) desc = rrd.getDialogs().getDescription2();
      if( "DE".equalsIgnoreCase( langName ) ) desc = rrd.getDialogs().getDescription3();
      if( "FR".equalsIgnoreCase( langName ) ) desc = rrd.getDialogs().getDescription4();
      if( "DA".equalsIgnoreCase( langName ) ) desc = rrd.getDialogs().getDescription5();
      if( "ES".equalsIgnoreCase( langName ) ) desc = rrd.getDialogs().getDescription6();
      if( desc == null ) desc = rrd.getDialogs().getDescription();
    }
    row.add( desc );
    row.add( new Boolean(rrd.isSelectable ()) );
    row.add( ProxyAppServer.getInstance().getSysUserName( rrd.getSystemUserID() ) );
    row.add( rrd.getTimestamp() );

    return row;
  }

  public boolean isCellEditable ( int rowIndex, int columnIndex ) {
    // Column 1, the dialog ID, is made editable here whatever the base class decides for it.
    if( columnIndex == 1 ) return true;
    return super.isCellEditable( rowIndex, columnIndex );
  }

  public void setValueAt ( Object aValue, int row, int column ) {
    super.setValueAt( aValue, row, column );
    // The flag is set after the base class has stored the value, so the model counts as edited
    // even when the new value equals the old one.
    isAnythingEdited = true;
  }

}
