/*
 * Builds the inscan screen's header panel with an optional inscan-date chooser and an optional
 * regular/rejects mode switch, each created only when its server setting turns it on. The date
 * chooser starts at today and moves one day per Earlier or Later click, staying within six days
 * either side of the construction date. After each move the date is written as a long to the
 * shared fixed-parameter manager under INSCANDATE, and the date and its weekday name from the
 * loaded Day list are shown again. The mode buttons do not switch mode themselves; they send a
 * SWITCH_REGULAR_INSCAN_MODE or SWITCH_REJECT_MODE event to registered listeners. The button
 * matching the current screen type is shown selected and disabled.
 */
package obvatia.scan.multiread.view.contentdetailspanels;

import obvatia.bl.customer.Day;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.view.events.ContentDetailsPanelEvent;
import obvatia.scan.multiread.view.listeners.ContentDetailsPanelListener;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * The screenType given to the constructor decides which mode button starts selected and which one
 * enableButtons(boolean) may toggle.
 */
public class InscanContentDetailsPanel extends ABSGridBagPanel implements ContentDetailsPanel{

  private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
  
  /**
   * Key under which the chosen date is published, as the decimal string of
   * ABSUtil.fromDateToLong(inscanDate).
   */
  private static final String INSCANDATE = "INSCANDATE";

  /**
   * Command strings carried by ContentDetailsPanelEvent; listeners compare the event against these
   * to know which mode was asked for.
   */
  public static final String SWITCH_REJECT_MODE = "SWITCH_REJECT_MODE";
  public static final String SWITCH_REGULAR_INSCAN_MODE = "SWITCH_REGULAR_INSCAN_MODE";
  
  /**
   * The date-row components below stay null unless CHANGESCANDATE is non-zero, so every use of
   * them must sit behind that check.
   */
  private JLabel lblInscanDate;
  private JLabel lblSpaceBetweenButtons;
  private JABSRedisplayField txtInscanDate;
  private JABSRedisplayField txtDay;
  private JButton btnEarlier;
  private JButton btnLater;
    
  /**
   * These three stay null unless INSCANREJECTS is exactly 1.
   */
  private JLabel lblScanType;
  private JButton btnRegular;
  private JButton btnRejects;

  
  /**
   * currentDate, minDate and maxDate are set once at construction and never move afterwards, so
   * the allowed range is the 13 days from construction day minus 6 to plus 6.
   */
  private Date inscanDate;
  private Date currentDate;
  private Date minDate;
  private Date maxDate;
  
  /**
   * Weekday rows indexed by ABSUtil.getABSDayOfWeek minus one, so weekday number 1 reads element
   * 0.
   */
  private ArrayList<Day> days;

  //CHANGESCANDATE - non-zero -> using the change scan date
  //CHANGESCANDATE - 0 -> not using the change scan date
  private int systemSettingCHANGESCANDATE = ProxyAppServer.getInstance().getIntegerSettingValue("CHANGESCANDATE");
  
  private List<ContentDetailsPanelListener> contentDetailsPanelListeners;
  private int screenType;
  
  
  //INSCANREJECTS - 1 -> system uses reject inscan mode ON.
  //INSCANREJECTS - 0 -> system uses reject inscan mode OFF.
  private int systemSettingINSCANREJECTS = ProxyAppServer.getInstance().getIntegerSettingValue("INSCANREJECTS");
  
  
  public InscanContentDetailsPanel(int screenType){
    // Created before anything else so listeners can register as soon as the object exists.
    contentDetailsPanelListeners = new ArrayList<ContentDetailsPanelListener>();    
    this.screenType = screenType;

    // Order matters: components must exist before they are placed and before setInscanDate writes
    // into them, and days must be loaded before the first weekday lookup.
    initializeComponents();
    addComponents();
    initDays();
    setInscanDateToCurrentDate();
    enableButtons();
  }

  
  private void enableButtons(){
    // Guarded because btnLater and btnEarlier are null when the date row is not built.
    if(systemSettingCHANGESCANDATE != 0){
      btnLater.setEnabled(ABSUtil.compareSQLDates(inscanDate, maxDate) < 0);
      btnEarlier.setEnabled(ABSUtil.compareSQLDates(inscanDate, minDate) > 0);
    }
  }

 
  private void setInscanDateToCurrentDate(){
    // Today's date is published under INSCANDATE even when the chooser is hidden, so the parameter
    // always holds a value after construction.
    currentDate = new java.sql.Date(System.currentTimeMillis());
    inscanDate = currentDate;

    MultiReadFixedParametersManager.getInstance().setParamter(INSCANDATE, String.valueOf(ABSUtil.fromDateToLong(inscanDate)));
  
    // Example: constructed on the 10th, minDate is the 4th and maxDate the 16th.
    minDate = ABSUtil.getDatePlusDays(currentDate, -6);
    maxDate = ABSUtil.getDatePlusDays(currentDate, 6);
    
    if(systemSettingCHANGESCANDATE != 0){
      setInscanDate(inscanDate);
    }    
  }
  

  private void initializeComponents(){
    if(systemSettingCHANGESCANDATE != 0){
      lblInscanDate = new JLabel();
      lblInscanDate.setFont(lblInscanDate.getFont().deriveFont(Font.BOLD,18));
      lblInscanDate.setText(res.getString("lblInscanDate"));
      
      txtInscanDate = new JABSRedisplayField();
      txtInscanDate.setHorizontalAlignment(SwingConstants.CENTER);
      txtInscanDate.setFont(lblInscanDate.getFont());
  
      txtDay = new JABSRedisplayField();
      txtDay.setHorizontalAlignment(SwingConstants.CENTER);
      txtDay.setFont(lblInscanDate.getFont());
      
      btnEarlier = new JButton();
      btnEarlier.setFont(lblInscanDate.getFont());
      btnEarlier.setText(res.getString("btnEarlier_Text"));
      btnEarlier.setFocusPainted(false);
      btnEarlier.setRequestFocusEnabled(false);
      btnEarlier.addActionListener(ev -> actionEarlier());
  
      btnLater = new JButton();
      btnLater.setFont(lblInscanDate.getFont());
      btnLater.setText(res.getString("btnLater_Text"));
      btnLater.setFocusPainted(false);
      btnLater.setRequestFocusEnabled(false);
      btnLater.addActionListener(ev -> actionLater());      

      lblSpaceBetweenButtons = new JLabel();
      lblSpaceBetweenButtons.setFont(lblInscanDate.getFont().deriveFont(Font.BOLD,18));
      // Blank label used only as a spacer in the date row, with the same bold 18-point font.
      lblSpaceBetweenButtons.setText("    ");
    }
    
    if(systemSettingINSCANREJECTS == 1){
      lblScanType = new JLabel();
      lblScanType.setFont(lblScanType.getFont().deriveFont(Font.BOLD, 18));
      lblScanType.setText(res.getString("lblScanType"));
      
      btnRegular = new JButton();
      btnRegular.setFont(lblScanType.getFont());
      btnRegular.setText(res.getString("btnRegular"));
      btnRegular.setFocusPainted(false);
      btnRegular.setRequestFocusEnabled(false);
      btnRegular.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.gray, Color.gray));
      btnRegular.setBorderPainted(true);
      btnRegular.setContentAreaFilled(false);
      btnRegular.setMaximumSize(new Dimension(100,50));
      btnRegular.setPreferredSize(new Dimension(100,50));
      btnRegular.addActionListener(e -> actionRegularInscanMode());
      // Hover colours change only while the button is enabled, so a selected button, which is
      // disabled, keeps its selected colour.
      btnRegular.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent evt) {
          if(btnRegular.isEnabled()) {
            btnRegular.setBackground(ABSStyleProperties.tableGridColor);
            btnRegular.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.black, Color.black));
          }
        }
        public void mouseExited(MouseEvent evt) {
          if(btnRegular.isEnabled()) {
            btnRegular.setBackground(ABSStyleProperties.freshGrey);
            btnRegular.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.gray, Color.gray));
          }
        }    
      });
      
      btnRejects = new JButton();
      btnRejects.setFont(lblScanType.getFont());
      btnRejects.setText(res.getString("btnRejects"));
      btnRejects.setFocusPainted(false);
      btnRejects.setRequestFocusEnabled(false);
      btnRejects.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.gray, Color.gray));
      btnRejects.setBorderPainted(true);
      btnRejects.setContentAreaFilled(false);
      btnRejects.setMaximumSize(new Dimension(100,50));
      btnRejects.setPreferredSize(new Dimension(100,50));
      btnRejects.addActionListener(e -> actionRejectMode());
      btnRejects.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent evt) {
          if(btnRejects.isEnabled()) {
            btnRejects.setBackground(ABSStyleProperties.tableRejectFromCustomerColor);
            btnRejects.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.black, Color.black));
          }
        }
        public void mouseExited(MouseEvent evt) {
          if(btnRejects.isEnabled()) {
            btnRejects.setBackground(ABSStyleProperties.freshGrey);
            btnRejects.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.gray, Color.gray));
          }
        }     
      });
      
      // screen type 2 -> regular inscan, 21 -> reject inscan
      setRegularButtonSelected(screenType == 2);
      setRejectsButtonSelected(screenType == 21);
    }
  }
  
  
  private void actionRegularInscanMode(){
    // Mode switching is left to the listeners; this panel changes no button state here.
    notifyContentDetailPanelListeners(new ContentDetailsPanelEvent(InscanContentDetailsPanel.SWITCH_REGULAR_INSCAN_MODE));
  }

  
  private void actionRejectMode(){
    notifyContentDetailPanelListeners(new ContentDetailsPanelEvent(InscanContentDetailsPanel.SWITCH_REJECT_MODE));
  }

  
  private void addComponents(){
    // Placement follows the same setting checks as initializeComponents, so only components that
    // were created are added.
    if(systemSettingCHANGESCANDATE != 0){
      this.addComponent(lblInscanDate, 1,1,4,1);
      this.addFilledComponent(btnEarlier,2,1,2,4,1);
      this.addFilledComponent(txtInscanDate, 2,3,2,2,2);
      this.addFilledComponent(txtDay, 4,3,2,2,2);
      this.addFilledComponent(btnLater,2,5,2,4,1);
      this.addFilledComponent(lblSpaceBetweenButtons, 2,7,2,4,1);
    }
    
    if(systemSettingINSCANREJECTS == 1){
      this.addComponent(lblScanType, 1,9,4,1);
      this.addFilledComponent(btnRegular,2,10,2,4,1);
      this.addFilledComponent(btnRejects,2,12,2,4,1);
    }
  }

  
  /**
   * Steps one day back, then republishes the parameter and redisplays the date and weekday. Like
   * setInscanDate, a missing description shows as empty text.
   */
  private void actionEarlier(){
    // Example: starting on the 10th with minDate the 4th, six clicks reach the 4th, the comparison
    // returns 0, and Earlier turns off.
    inscanDate = ABSUtil.getDatePlusDays(inscanDate, -1);
    MultiReadFixedParametersManager.getInstance().setParamter(INSCANDATE, String.valueOf(ABSUtil.fromDateToLong(inscanDate)));
    
    DateFormat df = DateFormat.getDateInstance();
    txtInscanDate.setText(df.format(inscanDate));
    // The weekday number from ABSUtil picks the Day row; the description is looked up again in the
    // current configured language for each display.
    Day day = days.get(ABSUtil.getABSDayOfWeek(inscanDate)-1);
    txtDay.setText(day.getDescription(ConfigurationFactory.getConfigurationManager().getCurrentLanguage()) != null ? day.getDescription(ConfigurationFactory.getConfigurationManager().getCurrentLanguage()).getDescription() : "");
    // Both buttons are rechecked because a step back can move away from maxDate and turn Later
    // back on.
    btnEarlier.setEnabled(ABSUtil.compareSQLDates(inscanDate, minDate) > 0);
    btnLater.setEnabled(ABSUtil.compareSQLDates(inscanDate, maxDate) < 0);
  }
  

  private void actionLater(){
    inscanDate = ABSUtil.getDatePlusDays(inscanDate, 1);
    MultiReadFixedParametersManager.getInstance().setParamter(INSCANDATE, String.valueOf(ABSUtil.fromDateToLong(inscanDate)));
    
    DateFormat df = DateFormat.getDateInstance();
    txtInscanDate.setText(df.format(inscanDate));
    Day day = days.get(ABSUtil.getABSDayOfWeek(inscanDate)-1);
    txtDay.setText(day.getDescription(ConfigurationFactory.getConfigurationManager().getCurrentLanguage()) != null ? day.getDescription(ConfigurationFactory.getConfigurationManager().getCurrentLanguage()).getDescription() : "");
    // enableButtons() applies the same bounds checks as actionEarlier; its setting guard always
    // passes here, since these buttons exist only when the setting is on.
    enableButtons();
  }

  
  private void initDays(){
    // Empty list set first, so if the server call throws, the handler gets the exception and days
    // keeps this empty list.
    days = new ArrayList<Day>();
    try {
      days = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
    } catch (Exception e) {
      ExceptionHandlerFactory.getFactory().handle(e);
    }
  }

  
  /**
   * The parameter hides the inscanDate field; it is called with the field's own value, so both
   * agree.
   */
  private void setInscanDate(Date inscanDate){
    DateFormat df = DateFormat.getDateInstance();
    txtInscanDate.setText(df.format(inscanDate));
    
    // Same weekday lookup as in actionEarlier and actionLater; a null description for the current
    // language shows as empty text.
    Day day = days.get(ABSUtil.getABSDayOfWeek(inscanDate)-1);     
    if(day.getDescription(ConfigurationFactory.getConfigurationManager().getCurrentLanguage()) != null){
      txtDay.setText(day.getDescription(ConfigurationFactory.getConfigurationManager().getCurrentLanguage()).getDescription());
    } else {
      txtDay.setText("");
    }
    
    // At construction the date equals currentDate, which lies strictly inside the range, so both
    // buttons start enabled.
    btnEarlier.setEnabled(ABSUtil.compareSQLDates(inscanDate, minDate) > 0);
    btnLater.setEnabled(ABSUtil.compareSQLDates(inscanDate, maxDate) < 0);
  }

  
  public void enableButtons(boolean enable) {
    // Without the mode buttons there is nothing to toggle, so the call does nothing.
    if(systemSettingINSCANREJECTS != 1){
      return;
    }    
    // Only the button for the other mode is toggled; the current mode's button stays disabled as
    // set by setRegularButtonSelected or setRejectsButtonSelected.
    if(screenType == 2){
      btnRejects.setEnabled(enable);
    }
    if(screenType == 21){
      btnRegular.setEnabled(enable);
    }
  }


  public void setRegularButtonSelected(boolean selected){
    // Opaque is set because content-area filling is turned off, so without it the background
    // colour chosen below would not be painted. Needs btnRegular to exist, which happens only when
    // INSCANREJECTS is 1.
    btnRegular.setOpaque(true);
    if(selected){
      btnRegular.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
      btnRegular.setForeground(Color.white);
    } else {
      // A new JPanel is made only to read the default panel background, giving the unselected
      // button the same colour as a plain panel.
      JPanel line1 = new JPanel(new BorderLayout());
      btnRegular.setBackground(line1.getBackground());
      btnRegular.setForeground(Color.black);
    }
    // A selected button is disabled so the current mode cannot be chosen again; an unselected one
    // is enabled so it can be clicked.
    btnRegular.setEnabled(!selected);
  }

  
  public void setRejectsButtonSelected(boolean selected){
    // Same styling rule as setRegularButtonSelected, with red instead of green for the selected
    // state; needs btnRejects to exist.
    btnRejects.setOpaque(true);
    if(selected){
      btnRejects.setBackground(ABSStyleProperties.NEW_RED_COLOR);
      btnRejects.setForeground(Color.white);
    } else {
      JPanel line1 = new JPanel(new BorderLayout());
      btnRejects.setBackground(line1.getBackground());
      btnRejects.setForeground(Color.black);
    }
    btnRejects.setEnabled(!selected);
  }

  
  @Override
  public void addContentDetailPanelListener(ContentDetailsPanelListener listener) {
    // Duplicates are not checked, so a listener added twice is notified twice per event.
    contentDetailsPanelListeners.add(listener);    
  }


  @Override
  public void removeContentDetailPanelListener(ContentDetailsPanelListener listener) {
    contentDetailsPanelListeners.remove(listener);    
  }


  @Override
  public void notifyContentDetailPanelListeners(ContentDetailsPanelEvent event) {
    // Listeners are called on a copy so one that adds or removes listeners while handling the
    // event does not change the list being iterated.
    List<ContentDetailsPanelListener> copyList = new ArrayList<ContentDetailsPanelListener>(contentDetailsPanelListeners);
    copyList.forEach((listener) -> {
      listener.contentDetailsPanelEventOccurred(event);
    });  
  }
}
