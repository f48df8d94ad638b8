/*
 * Displays a grid of Optima production history for the current business unit's plant on a chosen
 * date, with no entry dialog, and shows daily goal quantities per column in a footer. Picking a
 * date, or the optional timer, calls populate, which runs getCollection. getCollection loads the
 * goals for that day of the week into the footer fields and loads the history rows from the
 * delivery manager. Footer totals of columns 1 to 8 are coloured against those goals, and cell
 * values are coloured by whether they are zero. The timer is stopped when the panel is closed or
 * destroyed.
 */
package obvatia.forms.delivery;

import obvatia.models.delivery.OptimaProductionScreenTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Title:        optimaProductionScreenTable
 */


public final class OptimaProductionScreenTable extends JABSTablePanel {
  /**
   * Loaded by whichever of the constructor and createHeaderPanel runs first, hence the null checks
   * in both.
   */
  ABSResourceBundle res;

  private JLabel lblDate;
  private JABSDateField dfDate;
  private JABSRedisplayDate txtDayOfWeek;
  private Date dateSelected;

  private JLabel lblGoal;
  private JLabel[] lblCol;
  private JABSRedisplayField[] txtQty;
  /**
   * Goal quantities as Long values for the selected day, indexed 0 to 7 for grid columns 1 to 8,
   * and filled by fillNormQty.
   */
  private ArrayList qtyPerDay;
  /**
   * Minutes between automatic reloads; 0 means no timer is created.
   */
  private int optimarefreshRate;

  Timer timer;
  ActionListener timerActionListener;

  public OptimaProductionScreenTable(Frame f) {
    super(true, 320);
    if ( res == null ) {
      res = ABSResourceBundle.getBundle("OptimaProductionScreen_Res");
    }
    setTitle(title);
    setDelFromDatabase(false);
    setTitle(res.getString("titleOptimaProductionScreen"));
    setBoldColumnFooter(0);

    // If the setting cannot be read, the rate stays 0 and no timer is created.
    optimarefreshRate=0;
    try{
      optimarefreshRate = ProxyAppServer.getInstance().getIntegerSettingValue("OPTIMAREFRESHRATE");
    }catch (Exception e){
      ExceptionHandler.handle(e);
    }

    timerActionListener = new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        refreshAll();
      }




    };
    if (optimarefreshRate > 0){
      // Converts minutes to milliseconds, so a rate of 5 gives 300000 ms between refreshes.
      timer = new Timer(optimarefreshRate*60000, timerActionListener);
      timer.start();
    }

  }

  public void refreshAll(){
    populate();
  }

  /**
   * Right-aligns values. A null value shows blank with no background colour, a value of exactly 0
   * shows green, and any other value shows red. The background is set before the superclass call,
   * and the cell is made opaque so that the colour is painted.
   */
  protected class MyColorCellRenderer extends DefaultTableCellRenderer {
    public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int col){
      setHorizontalAlignment( SwingConstants.RIGHT );
      if (value == null) {
      setBackground(null);
      Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
        return comp;
      }
      double val = ((Double) value).doubleValue();
      String text=(new Double(val)).toString();
      java.awt.Component comp=null;
      if(val==0) setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
      else setBackground(ABSStyleProperties.NEW_RED_COLOR);
      comp = super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, col);
      setOpaque(true);
      return comp;
    }
  }

  /**
   * Column 0 keeps the default colour. For columns 1 to 8, the footer value is held as a String,
   * parsed, and compared with qtyPerDay[column-1]. With a goal of 40, a total of 39.5 shows red
   * and 40 shows green.
   */
  protected Color getFooterColumnColor(int column) {
    // colour is changed as follows: when qty >= goalqty: green else red;
    if(column==0) return super.getFooterColumnColor(column);
    Object v;
    v=tableModel.getColumnFooterValue(column);
    double val;
    val=Double.valueOf((String)v).doubleValue();
    long goalQty;
    goalQty=((Long)qtyPerDay.get(column-1)).longValue();
    if (val < goalQty) return ABSStyleProperties.NEW_RED_COLOR;
    return ABSStyleProperties.NEW_GREEN_COLOR;
  }

  /**
   * Returns a single print header row holding the selected date, or null before any date has been
   * chosen.
   */
  public ArrayList getHeaderForPrint(){
     if (dateSelected == null) return null;
     ArrayList header = new ArrayList();
     header.add(new ABSPrintGridHeaderRow(res.getString("lblDate_Text"), dfDate.getSQLDate() ));
     return header;
  }


  public void deleteRecord(long id) throws Exception {

  }

  /**
   * With no date, the footer is removed and nothing is shown. Otherwise the footer is added and
   * the goals are filled before the rows load. Any failure is shown in a dialog and the grid gets
   * null; the conditions parameter is not used.
   */
  public java.util.Collection getCollection(SelectionCriteria conditions) {
    try {
      dateSelected=this.dfDate.getSQLDate();
      if(dateSelected==null){
        removeFooter();
        return null;
      }
      addFooter();
      fillNormQty();
      return ProxyAppServer.getInstance().getDeliveryMgr().getAllOptimaHistoryPerDate(
            ABSSettings.getCurrentBusinessUnit().getPlant().getID(), ABSUtil.fromDateToLong(dateSelected));
    } catch( Exception ex) {
      ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
    }
    return null;
  }

  /**
   * Fetches the goals for the ABS day of the week of the selected date and writes the first eight
   * into the footer fields, so the list must hold at least eight Long entries. Errors are shown in
   * a dialog and leave the previous field values.
   */
  private void fillNormQty(){
    try{
      Long objQty;
      qtyPerDay = ProxyAppServer.getInstance().getDeliveryMgr().getAllOptimaNormOnDay(
        ABSSettings.getCurrentBusinessUnit().getPlant().getID(), ABSUtil.getABSDayOfWeek(dateSelected));
      for(int i=0;i<8;i++){
        objQty =(Long)qtyPerDay.get(i);
        txtQty[i].setText(String.valueOf(objQty.longValue()));
      }
    }catch( Exception ex) {
      ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
    }
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return null;
  }

  protected IABSTableModel initTableModel() {
    return new  OptimaProductionScreenTableModel();
  }

  /**
   * One label column plus eight quantity columns, matching the eight goal fields and the column-1
   * goal lookup in getFooterColumnColor.
   */
  protected javax.swing.table.TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0,  113));
    for (int i=0 ;i < 8 ;i++) tcm.addColumn(new TableColumn(i+1, 73));
    return tcm;
  }

  public void actionRefreshGrid() {
  }

  protected void createHeaderPanel() {
     if ( res == null ) {
       res = ABSResourceBundle.getBundle("OptimaProductionScreen_Res");
     }
     headerPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
      lblDate = new JLabel();
      lblDate.setText(res.getString("lblDate_Text"));
      dfDate = new JABSDateField();
      dfDate.setNotNull(true);
      lblDate.setLabelFor(dfDate);
      txtDayOfWeek= new JABSRedisplayDate();
      txtDayOfWeek.setRedisplayFor(dfDate);
      txtDayOfWeek.setPreferredSize( ABSGridBagPanel.MEDIUM_3_FIELD );

      headerPanel.add(lblDate);
      headerPanel.add(dfDate);
      headerPanel.add(txtDayOfWeek);
      // Entering a date records it and reloads the grid at once.
      dfDate.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dateSelected=dfDate.getSQLDate();
          populate();
        }
      });
  }

  /**
   * Builds the labels 1: to 8:, each followed by its goal field; the blank label only adds spacing
   * after the goal caption.
   */
  protected void createFooterPanel() {
     footerPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
     this.lblCol=new JLabel[8];
     this.txtQty=new JABSRedisplayField[8];

     lblGoal = new JLabel();
     lblGoal.setText(res.getString("lblGoal_Text"));
     footerPanel.add(lblGoal);
     JLabel lblDummy=new JLabel();
     lblDummy.setText("                         ");
     footerPanel.add(lblDummy);
    for (int i=0;i<8;i++){
      lblCol[i] = new JLabel();
      lblCol[i].setText(String.valueOf(i+1)+":");
      footerPanel.add(lblCol[i]);
      txtQty[i] = new JABSRedisplayField();
      txtQty[i].setPreferredSize(new java.awt.Dimension(55,19));
      footerPanel.add(txtQty[i]);
    }
  }

  /**
   * The timer is stopped and released only when the superclass agrees to destroy; otherwise it
   * keeps its state.
   */
  public boolean actionDestroy(boolean poolJPO){
    if (super.actionDestroy(poolJPO)){
      if (timer != null){
        timer.stop();
        timer.removeActionListener(timerActionListener);
      }
      timer = null;
      return true;
    }else{
      return false;
    }
  }

  public boolean actionClose(){
    // Stops the timer before closing but keeps the reference, so a later destroy still detaches
    // its listener.
    if (timer!=null) timer.stop();
    return super.actionClose();
  }
}
