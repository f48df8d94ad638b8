/*
 * Lists emblem templates in fourteen declared columns, with mapObjectToRow filling each row in the
 * same order. Besides stored fields, it works out the prep charge, the overall total and the label
 * total from the template's amounts and its print-name-label flag.
 */
package obvatia.models.garment;

import obvatia.bl.garment.EmblemTemplate;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

public class EmblemTemplateTableModel extends ABSDefaultTableModel {

  transient ABSResourceBundle res = ABSResourceBundle.getBundle("EmblemTemplate_Res");

  public EmblemTemplateTableModel() {
    // Only the ID column has a property name, "id"; every other column passes null.
    addColumn("COLUMN_0", "ID", Long.class, false, "id");
    addColumn("COLUMN_1", res.getString("lblCode"), String.class, true, null);
    addColumn("COLUMN_2", res.getString("lblDescription"), String.class, true, null);
    addColumn("COLUMN_3", res.getString("lblPrinted_Name_Label"), Boolean.class, true, null);
    addColumn("COLUMN_4", res.getString("lblSpecific_Prep_Charge"), Double.class, true, null);
    addColumn("COLUMN_5", res.getString("lblTotal_Prep_Emblem"), Double.class, true, null);
    addColumn("COLUMN_6", res.getString("lblTotal_amount_emblems"), Double.class, true, null);
    addColumn("COLUMN_7", res.getString("lblTotal_amount_labels"), Double.class, true, null);
    addColumn("COLUMN_8", res.getString("lblSystem_user"), String.class, true, null);
    addColumn("COLUMN_9", res.getString("lblTimestamp"), Timestamp.class, true, null);
    addColumn("COLUMN_10", res.getString("cbActive_Text"), Boolean.class, true, null);
    addColumn("COLUMN_11", res.getString("cbRentEmblem_Text"), Boolean.class, true, null);
    addColumn("COLUMN_12", res.getString("colContractCode"), String.class, true, null);
    addColumn("COLUMN_13", res.getString("colContractDescription"), String.class, true, null);
  }

  protected ArrayList mapObjectToRow( Object obj ) {
    EmblemTemplate et = (EmblemTemplate) obj;
    ArrayList row = new ArrayList();
    row.add( new Long( et.getID() ) );
    row.add( et.getCode() );
    row.add( et.getDescription() );
    row.add( Boolean.valueOf(et.isPrintNameLabel()) );
    // A template with no prep charge price shows 0 in the prep charge column.
    if( et.getPrepChargePrice() != null )
      row.add( new Double( et.getPrepChargePrice().getPrice() ) );
    else
      row.add( new Double( 0 ) );
    // The total is the prep charge plus the emblem, code label and, when printing is on, name
    // label amounts: with 2.5, 10, 3 and 4 it is 19.5, or 15.5 without printing.
    if( et.getPrepChargePrice() != null )
      row.add( new Double( et.getPrepChargePrice().getPrice() + et.getTotalAmountEmblems() + et.getTotalAmountCodeLabels() + ( et.isPrintNameLabel() ? et.getTotalAmountNameLabels() : 0 ) ) );
    else
      row.add( new Double( et.getTotalAmountEmblems() + et.getTotalAmountCodeLabels() + ( et.isPrintNameLabel() ? et.getTotalAmountNameLabels() : 0 ) ) );
    row.add( new Double( et.getTotalAmountEmblems() ) );
    // The label total counts name labels only when the print-name-label flag is set: code labels 3
    // and name labels 4 give 7, or 3 without it.
    row.add( new Double( et.getTotalAmountCodeLabels() + ( et.isPrintNameLabel() ? et.getTotalAmountNameLabels() : 0 ) ) );
    row.add( ProxyAppServer.getInstance().getSysUserName( et.getSystemUserID() ) );
    row.add( et.getTimestamp() );
    row.add( Boolean.valueOf(et.isActive()) );
    row.add( Boolean.valueOf(et.isRentEmblem()) );
    row.add( et.getContractCode() );
    row.add( et.getContractDescription() );
    // A fifteenth value, the contract compliancy rule, is added after the fourteen declared
    // columns.
    row.add( new Integer(et.getContractCompliancyRule()) );
    return row;
  }
}
