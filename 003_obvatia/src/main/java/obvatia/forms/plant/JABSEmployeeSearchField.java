/*
 * Provides a Swing search field that resolves a typed employee number to an Employee record from
 * the plant manager on the application server, and offers a search dialog for browsing employees.
 * Filter setters store flags in the field and also push the same restriction into an open dialog,
 * and actionsAfterCreatingDlg replays them onto each newly created dialog.
 * createSelectionCriteriaFromFilters turns the flags into SelectionCriteria, which
 * getPersistentObjectForCode and getMinMaxValue extend for their server queries.
 * getPersistentObjectForCode keeps the last resolved number and record in prevEmployeeNumber and
 * prevPo, and setPersistentObject updates them, so repeating the same number skips the server
 * call. The displayed code is shown as asterisks when isAsterixAllowed is true.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.Plant;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.models.plant.SearchEmployeeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSEmployeeSearchField extends JABSExclusiveSearchField {
    /**
     * Values for plantSearchType and defaultPlantSearchType; setFilterForCurrentPlantOnly only
     * ever assigns the first two.
     */
    public static final int PLANT_SEARCH_TYPE_CURRENT_PLANT = 0;
    public static final int PLANT_SEARCH_TYPE_WORKSPOT_ALL_PLANTS = 1;
    
    public static final int PLANT_SEARCH_TYPE_ALL_PLANTS = 2;

    /**
     * Field initializers run before the constructor bodies, so the bundle and the two titles below
     * are ready when the constructors call setTitle and setFaddingLabelText.
     */
    ABSResourceBundle                res                               = ABSResourceBundle
                                                                               .getBundle("Employee_Res");
    String                           strTitle                          = res.getString("titleSearch_Employee");
    String                           fdTitle                          = res.getString("titleSearch_Employee");
    /**
     * Starts at 0 (current plant), but createSelectionCriteriaFromFilters reads it only after
     * setFilterForCurrentPlantOnly has set filterOnPlantSet.
     */
    private int plantSearchType;
    /**
     * Holds one or more quoted codes joined by commas, e.g. 'A','B', and is passed as is to the
     * server calls and the dialog; it stays null when a constructor gets null or an empty list.
     */
    protected String                 dialogCode;

    private boolean                  activeOnly;
    private                          EmployeeFunction employeeFunction = null;
    private boolean filterForActivePlantAndDialog;
    private long filterForActivePlantAndDialogSpecificPlantID;
    
    /**
     * Both flags record that the matching setter was called, so filters never set by the caller
     * add no conditions and are not pushed into a new dialog.
     */
    private boolean                  filterActiveSet                   = false;
    private boolean                 filterOnPlantSet                  = false;
    /**
     * A negative value means no single employee number is singled out; the code-based constructor
     * sets -1, the list constructor leaves -2, and setEmployeeNumberAllowed stores a positive
     * number used by the warning fallback in getPersistentObjectForCode.
     */
    protected long        employeeNumberAllowed = -2;
    /**
     * Set to true only when an employee was found through the fallback query that ignores the
     * active filters and dialog codes.
     */
    protected boolean                employeeDoesNotCorespond;
    private boolean changeBackgroundColorOnInactive;
    
    /**
     * Remembers that the inactive colour was applied so setEnabled can restore it after resetting
     * the default background.
     */
    private boolean showInactiveBackgroungColor;
    
    private boolean filterForNotEmptyEmail;
    
    private boolean filterForAllPlants;

    
    private int  defaultPlantSearchType = PLANT_SEARCH_TYPE_CURRENT_PLANT;
    /**
     * Non-null only while getPersistentObjectForCode creates a dialog, so the dialog's
     * fillDefaultsForControls can prefill the number; it is cleared right after.
     */
    private String employeeNumberToSearchFor;
    
    
    
    /**
     * Taken once from the current business unit and read only by
     * createSelectionCriteriaFromFilters; getPersistentObjectForCode reads the business unit's
     * plant directly instead.
     */
    private Plant currentPlant = ABSSettings.getCurrentBusinessUnit().getPlant();
    /**
     * Cache for getPersistentObjectForCode: the last number queried and the record it produced,
     * which may be null after a failed lookup.
     */
    private String prevEmployeeNumber;
    private PersistentObject prevPo;
    
    /**
     * Wraps a single code in quotes, e.g. X becomes 'X', and configures the field for at most 9
     * digits-only characters.
     */
    public JABSEmployeeSearchField(String dialogCode) {
        super();
        this.dialogCode = dialogCode;
        if (this.dialogCode != null) {
            this.dialogCode = "'" + this.dialogCode + "'";
        }
        setErrorMessageNotFound(
                res.getString("msgErrorMessageNotFound"));
        setTitle(strTitle);
        setFaddingLabelText(fdTitle);
        setNoOfChars(9);
        setAllowOnlyDigits(true);
        setInnerFaddingLabelText(res.getString("msgFound"));
        
        employeeNumberAllowed = -1;
    }
    
    /**
     * Builds the quoted list, e.g. ["A","B"] gives 'A','B', by appending a trailing comma per code
     * and cutting the last one; a null or empty list skips the whole setup, including titles and
     * the digit limit.
     */
    public JABSEmployeeSearchField(List<String> dialogs) {
        super();
        
        if(dialogs != null && dialogs.size() != 0) {
            this.dialogCode = "";

            for (String code : dialogs) {
                this.dialogCode += "'" + code + "',";
            }
            this.dialogCode = this.dialogCode.substring(0, this.dialogCode.length()-1);

            setErrorMessageNotFound(
                    res.getString("msgErrorMessageNotFound"));
            setTitle(strTitle);
            setFaddingLabelText(fdTitle);
            setNoOfChars(9);
            setAllowOnlyDigits(true);
            setInnerFaddingLabelText(res.getString("msgFound"));
        }
    }

    /**
     * true maps to current plant, false to the workspot condition used across all plants.
     */
    public void setFilterForCurrentPlantOnly(boolean searchForCurrentPlant) {
        plantSearchType = searchForCurrentPlant ?
                PLANT_SEARCH_TYPE_CURRENT_PLANT :
                    PLANT_SEARCH_TYPE_WORKSPOT_ALL_PLANTS;
        
        filterOnPlantSet = true;

        if(dialog != null) {
        ((JABSEmployeeSearchDialog)dialog).restrictForCurrentPlantOnly(searchForCurrentPlant);
    }
    }

    /**
     * Also true when the filter was never set, because plantSearchType defaults to 0; callers that
     * care must check filterOnPlantSet.
     */
    public boolean isFilterForCurrentPlantOnly() {
        return plantSearchType == PLANT_SEARCH_TYPE_CURRENT_PLANT;
    }    

    public void setFilterForActiveOnly(boolean active) {
        activeOnly = active;
        filterActiveSet = true;
        
        if(dialog!=null){
            ((JABSEmployeeSearchDialog) dialog).restrictForActiveOnly(active);
        }
    }

    public boolean isFilterForActiveOnly() {
        return activeOnly;
    }
    
    /**
     * Switches the active-only filter together with this flag, so turning it off also turns off
     * active-only.
     */
    public void setFilterForActivePlantAndDialog(boolean b) {
        this.filterForActivePlantAndDialog = b;
        setFilterForActiveOnly(b);
    }
    
    /**
     * The ID is stored in any case; a positive ID enables the combined filter and 0 or a negative
     * ID disables it, e.g. 0 turns both it and active-only off.
     */
    public void setFilterForActivePlantAndDialogSpecificPlant(long plantID) {
        this.filterForActivePlantAndDialogSpecificPlantID = plantID;
        if(plantID > 0){
            setFilterForActivePlantAndDialog(true);
        }else{
            setFilterForActivePlantAndDialog(false);
        }
    }

    /**
     * Passing null clears the function filter, so isFilterForEmployeeFunction then returns false.
     */
    public void setFilterForEmployeeFunction(EmployeeFunction ef) {
        if (ef == null) {
            employeeFunction = null;
        } else {
            employeeFunction = ef;
        }
        if(dialog!=null) {
            ((JABSEmployeeSearchDialog) dialog).restrictForEmployeeFunction(ef);
        }
    }
    public boolean isFilterForEmployeeFunction() {
        return employeeFunction != null;
    }

    /**
     * Produces one asterisk per character of the decimal number, e.g. 12345 gives *****, so the
     * masked text has the same length as the real number.
     */
    public String showAsterix(long employeeNumber) {
        StringBuffer secretNumber = new StringBuffer("");
        for (int i=0; i<String.valueOf(employeeNumber).length() ; i++){
            secretNumber.append("*");
        }
        return secretNumber.toString();
    }
    
    /**
     * Shows the number, masked or plain, with 0 always shown as "0" and null shown as empty, sets
     * the name as description, then resets colours before applying the inactive and not-null
     * colours on top.
     */
    public void setPersistentObject(PersistentObject po) {
        this.po = po;
        Employee emp = (Employee)po;
        if (isAsterixAllowed())
            setDisplayedCode(po == null
                             ? ""
                             : ((Employee)po).getEmployeeNumber() == 0 ? "0" : showAsterix(((Employee)po).getEmployeeNumber())  );
        else
            setDisplayedCode(po == null
                             ? ""
                             : ((Employee)po).getEmployeeNumber() == 0 ? "0" : Long.toString(((Employee)po).getEmployeeNumber()));
        setDisplayedDescription(po == null
                                ? null
                                : ((Employee)po).getName() );
        ((JABSSearchField.ABSSearchControlEditor) editor).setItemFocusLost();
        setDefaultColor(searchField.isEnabled());

        this.showInactiveBackgroungColor = false;
        // Inactive colouring needs the option on, an inactive employee, an enabled field, and
        // either no allowed number (negative) or the employee being exactly the allowed one.
        if(isChangeBackgroundColorOnInactive() &&
           shouldDisplayInactive(emp) &&
           isEnabled() && emp != null &&
           (this.employeeNumberAllowed < 0 ||
            emp.getEmployeeNumber() == this.employeeNumberAllowed)) {
            this.showInactiveBackgroungColor = true;
            setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);
        }
        
        // A field marked not-null with no value gets the warning foreground colour.
        if( isNotNull() && po == null) {
            setEditorForegroundColor(notNullColor);
        }
        
        // Only stored employees (ID above 0) refresh the cache, so getPersistentObjectForCode with
        // the same number then returns this record without a server call.
        if (emp != null && emp.getID() > 0) {
        	prevEmployeeNumber = String.valueOf(emp.getEmployeeNumber());
        	prevPo = po;
        }
    }
    
    /**
     * Protected so subclasses can change which employees get the inactive colour.
     */
    protected boolean shouldDisplayInactive(Employee emp) {
		return emp != null && emp.isDisplayInactive();
	}

    public void setDefaultColor(boolean b) {
        if (!b) {
            setEditorBackgroundColor(bgColorDisabled);
        } else {
            setEditorBackgroundColor(bgColor);
        }
    }

    /**
     * The order matters: the default colour from setDefaultColor would otherwise overwrite the
     * inactive colour and the not-null foreground, so both are re-applied after it.
     */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        setDefaultColor(b);
        
        if(showInactiveBackgroungColor) {
            setEditorBackgroundColor(ABSSettings.COLOR_INACTIVE);  
        }

        if(getDisplayedText() != null && getDisplayedText().equals(notNullText)) {
            setEditorForegroundColor(notNullColor);
        }
    }

    /**
     * Eight columns, model indexes 0 to 7, with preferred widths; used when no saved grid layout
     * exists or it cannot be applied.
     */
    private TableColumnModel getDefaultColumns() {
    	DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();
        tcmDefault.addColumn(new TableColumn(0, 50));
        tcmDefault.addColumn(new TableColumn(1, 50));
        tcmDefault.addColumn(new TableColumn(2, 80));
        tcmDefault.addColumn(new TableColumn(3, 80));
        tcmDefault.addColumn(new TableColumn(4, 70));
        tcmDefault.addColumn(new TableColumn(5, 70));
        tcmDefault.addColumn(new TableColumn(6, 60));
        tcmDefault.addColumn(new TableColumn(7, 80));
        
        return tcmDefault;
    }

    /**
     * If the saved grid layout cannot build a column model for the current column count, the
     * defaults are used and the saved layout is deleted so the same failure does not repeat.
     */
    public void installDefaultforDialog() {
        if (tblSearchResultsModel != null) {
            tblSearchResults.setModel(tblSearchResultsModel);
            tableSorter = (ABSTableSorter)tblSearchResults.getModel();
            if (dialog.getGridInfo() == null) {
                tableColumnModel = getDefaultColumns();
                tblSearchResults.setColumnModel(tableColumnModel);
            } else {
                try {
                    tableColumnModel = dialog.getGridInfo().getTableColumnModel(tblSearchResultsModel.getColumnCount());
                    tblSearchResults.setColumnModel(tableColumnModel);
                } catch (Exception e) {
                    tableColumnModel = getDefaultColumns();
                    tblSearchResults.setColumnModel(tableColumnModel);
                    dialog.deleteSavedGridInfo();
                }
            }
            
        }
        
        // Builds a new table from the chosen model and column model whenever this runs.
        tblSearchResults = new JABSTable (tblSearchResultsModel, tableColumnModel);
        tableSorter = (ABSTableSorter)tblSearchResults.getModel(); // this is needed because a new JABStable is created, acsually the one that is in the Scroller is being used
    }

    /**
     * The five entries must stay in the order expected by getPropertyNameForListIndex, indexes 0
     * to 4.
     */
    public void addRowsInListModel() {
        try {
            columnSelectionModel.removeAllElements();
            columnSelectionModel.addElement(res.getString("colSrchEmplSearchName"));
            columnSelectionModel.addElement(res.getString("colSrchEmplName"));
            columnSelectionModel.addElement(res.getString("colSrchEmplNr"));
            columnSelectionModel.addElement(res.getString("colSrchFunction"));
            columnSelectionModel.addElement(res.getString("colSrchFunctionDesc"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void initTableModel() {
    	tblSearchResultsModel = new SearchEmployeeTableModel();
    }

    /**
     * Maps a criteria list index to the property name sent to the server; any other index, e.g. 5,
     * throws IllegalArgumentException with the index appended to the message.
     */
    public String getPropertyNameForListIndex(int selectionCriteriaRow) {
        switch (selectionCriteriaRow) {
        case 0:
            return "searchname";
        case 1:
            return "name";
        case 2:
            return "number";
        case 3:
            return "FUNCTIONCODE";
        case 4:
            return "FUNCTIONDESC";
        }
        throw new IllegalArgumentException(res.getString("msgEmployee_search_field")
                + selectionCriteriaRow);
    }
    
    /**
     * Fetches the detail rows matching sc, restricted to dialogCode, and stores them as the search
     * result data.
     */
    public void addRowsInTableModelForCondition(CallbackObject pl,
			SelectionCriteria sc) throws Exception {

    	setDataArrayNoRemoteDataContainer(ProxyAppServer.getInstance()
                .getPlantMgr().getDetailsEmployeesForSearchField(sc, dialogCode));
	}

  
  /**
   * Works on the object returned by makeCopy rather than on the additional criteria object itself,
   * then adds conditions for each filter that was set.
   */
  public SelectionCriteria createSelectionCriteriaFromFilters() {
      SelectionCriteria sc = null;
      if (this.getAdditionalSelectionCriteria() == null) {
          sc = new SelectionCriteria();
      } else {
          sc = (SelectionCriteria) getAdditionalSelectionCriteria().makeCopy();
      }
      Date today = new Date(System.currentTimeMillis());
      // The active filter compares both dateactive and dateinactive against today's date.
      if (filterActiveSet  && isFilterForActiveOnly()) {
          sc.addCondition("dateactive", 
                          5, 
                          today, 
                          9);
          sc.addCondition("dateinactive", 
                          4, 
                          today, 
                          9);
      } 
      
      // A current-plant filter restricts plant_id to currentPlant; otherwise a WORKSPOT condition
      // with value 1 is used.
      if(filterOnPlantSet) {
      if (isFilterForCurrentPlantOnly()) {
          sc.addCondition("plant_id",
                          1, 
                          Long.valueOf(currentPlant.getID()),
                          9);
      }else{
    	  sc.addCondition("WORKSPOT",
                  1, 
                  Integer.valueOf(1),
                  9);
      }
      }
      // Adds an EMPL_EMAIL condition with a null value when the e-mail filter is on.
      if(filterForNotEmptyEmail) {
          sc.addCondition("EMPL_EMAIL", 
                  14, 
                  null, 
                  9);
      }
      
      return sc;
  }

    /**
     * Same as the two-argument form with warning dialogs shown.
     */
    public PersistentObject getPersistentObjectForCode(String employeeNumber) {
        return getPersistentObjectForCode(employeeNumber, true);
    }

    /**
     * Resolves a typed number to an Employee: unmasks it, returns the cached record for an
     * unchanged number, validates digits, builds criteria from the filters and queries the server;
     * every exit after validation updates prevPo.
     */
    public PersistentObject getPersistentObjectForCode(String employeeNumber, boolean showErrorMessage) {
        // a masked number is replaced by the real value kept in the editor
        if ( employeeNumber!= null && !employeeNumber.isEmpty() && employeeNumber.charAt(0) == '*') {
            // Prefers the editor's saved secret value and uses its current secret value only when
            // the saved one is null or empty.
            if (((JABSStringTextField)((JABSTextField)getEditor().getEditorComponent())).getSavedSecretValue()!= null &&
                !((JABSStringTextField)((JABSTextField)getEditor().getEditorComponent())).getSavedSecretValue().isEmpty()
                ){
            employeeNumber = ((JABSStringTextField)((JABSTextField)getEditor().getEditorComponent())).getSavedSecretValue();
            }else{
                   employeeNumber = ((JABSStringTextField)((JABSTextField)getEditor().getEditorComponent())).getSecretValue();
               }
        } 

        // don't make the call if the value hasn't changed
        if ((prevEmployeeNumber == null && employeeNumber == null) ||
        	(prevEmployeeNumber != null && prevEmployeeNumber.equals(employeeNumber))
        	) {
        	return prevPo;
        }
    	// Blank input clears the cache and returns null without a server call.
    	if (employeeNumber == null || employeeNumber.trim().equals("")) {
    		prevEmployeeNumber = null;
    		prevPo = null;
    		return null;
    	}
        
        
        // A non-digit, e.g. in 12a, shows an error, puts focus back into the editor and returns
        // null before the cache key changes.
        if ( employeeNumber!= null && employeeNumber.charAt(0) != '*') {
            char[] source = employeeNumber.toCharArray();
            for (int i = 0; i < employeeNumber.length(); i++) {

                if (!Character.isDigit(source[i])) {
                    JOptionPane.showMessageDialog(JABSEmployeeSearchField.this,
                            res.getString("msgEmployeeDigit") + " "+employeeNumber,
                            res.getString("msgError"),
                            JOptionPane.ERROR_MESSAGE);
                    ((JABSTextField)getEditor().getEditorComponent()).grabFocus();
                    return null;
                }
            }
        }
        // The cache key is set before the query; each path below then stores its result, or null,
        // in prevPo.
        prevEmployeeNumber = employeeNumber;

        SelectionCriteria sc = createSelectionCriteriaFromFilters();
        if (sc == null) {
            sc = new SelectionCriteria();
        }
        Date today = new Date(System.currentTimeMillis());

        // This filter replaces all criteria built so far with one condition whose values are the
        // plant ID (the specific one, or the current business unit's plant when it is 0 or less),
        // today as a long, and dialogCode.
        if(filterForActivePlantAndDialog) {
            sc = new SelectionCriteria();
        	ArrayList values = new ArrayList();
            long plantID = filterForActivePlantAndDialogSpecificPlantID; 
            if(plantID <= 0){
            	plantID = ABSSettings.getCurrentBusinessUnit().getPlant().getID();
            }
            values.add(plantID);
        	values.add(ABSUtil.fromDateToLong(today));
        	values.add(dialogCode);
        	
        	sc.addCondition("filterForActivePlantAndDialog", 1, 
        			values,
        			9);
        }
       
        // Unless another mode is active or a plant or workspot condition already exists, the
        // lookup is limited to the current business unit's plant.
        if(!filterForAllPlants && !filterForActivePlantAndDialog && sc.getConditionForField("plant_id") == null 
        		&& sc.getConditionForField("WORKSPOT") == null) {
            sc.addCondition("plant_id",
                    1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()),
                            9);
        }

        sc.addCondition("number", 
                        1, 
                        employeeNumber,
                        9);
        
        // Across all plants several rows may come back; otherwise only the first record is asked
        // for.
        if(filterForAllPlants) {
            // search only for employee number
        	sc.addCondition("AllPlants",
                    1, 
                    Boolean.valueOf(true),
                    9);
        }else{
        	sc.addCondition("justFirstRecord",
                    1, 
                    Boolean.valueOf(true),
                    9);
        }
        
        // Added here as well so the e-mail filter still applies when the criteria were replaced by
        // the combined filter.
        if(filterForNotEmptyEmail) {
            sc.addCondition("EMPL_EMAIL", 
                    14, 
                    null, 
                    9);
        }
        
        employeeDoesNotCorespond = false;
        ArrayList collection=null;
        try {
            collection = ProxyAppServer.getInstance().getPlantMgr()
                    .getAllEmployeesForSearchField(null,
                            sc, dialogCode);
        } catch (ServerArchipelException sae) {
            // On a warning for the allowed number, e.g. allowed 1234 and typed 1234, a second
            // query with only the number and no dialog codes finds the employee and marks it as
            // not matching the filters; unparsable input becomes -999 and so cannot match a
            // positive allowed number.
            if(sae instanceof WarningException) {
                if( employeeNumberAllowed == ABSUtil.toLong(employeeNumber, -999)) {
                    SelectionCriteria sc2 = new SelectionCriteria();
                    sc2.addCondition("number", 
                                    1, 
                                    employeeNumber, 
                                    9);
                    sc2.addCondition("justFirstRecord",
                                    1, 
                                    Boolean.valueOf(true),
                                    9);
                    try {
                        collection = ProxyAppServer.getInstance().getPlantMgr().getAllEmployeesForSearchField(null, sc2, null);
                    } catch(Exception ex) {
                        ExceptionHandler.handle(ex);
                        prevPo = null;
                        return null;
                    }
                    if(collection == null || collection.size() < 1) {
                        prevPo = null;
                        return null;
                    }
                    employeeDoesNotCorespond = true;
                    prevPo = (Employee) collection.get(0);
                    return prevPo;
                } else {
                    // The message leaves out the number when masking is on.
                    if (showErrorMessage) {
                    JOptionPane.showMessageDialog(JABSEmployeeSearchField.this,
                                                  res.getString("msgEmployee") +" "+ (isAsterixAllowed() ? "" : employeeNumber) + " " + res.getString("msgReasonsNotFound") + sae.getMessage(),
                                                  res.getString("msgWarning"), 
                                                  JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else {
                // Non-warning server errors go to the exception handler; focus returns to the
                // editor and null is cached.
                ExceptionHandler.handle(sae);
            }
            ((JABSTextField)getEditor().getEditorComponent()).grabFocus();
            prevPo = null;
            return null;
        }catch (Exception ex) {
            ExceptionHandler.handle(ex);
            prevPo = null;
            return null;
        }
        if (collection == null || collection.size() < 1) {
            prevPo = null;
            return null;
        }
        
        // Several matches across plants open the search dialog prefilled with the number; only
        // when the action command is returnToField is the chosen record kept, otherwise the cache
        // is cleared so the next attempt queries again.
        if(filterForAllPlants && collection.size() > 1) {
            // open dialog
            this.employeeNumberToSearchFor = employeeNumber;
            this.dialog = ((obvatia.swing.plaf.basic.ABSBasicSearchControlUI) getUI()).createDialog();
            this.employeeNumberToSearchFor = null;
            if("returnToField".equals(getActionCommand())) {
            	prevPo = getPersistentObject();
                return prevPo;
            }
            
            this.prevEmployeeNumber = null;
            this.prevPo = null;
            return null;   
        }
        
        // The first returned row is cached and returned.
        prevPo = (Employee) collection.get(0);
        return prevPo;
    }

    public Employee getSelectedEmployee() {
        return (Employee) po;
    }

   @Override
public JABSSearchDialog createDialog() {
	   setEnabled(false);
       return new JABSEmployeeSearchDialog(this, createDummyFrame(),
               dialogCode) {
           @Override
		public void close_Dialog(int selectedRow) {
               super.close_Dialog(selectedRow);
                   JABSEmployeeSearchField.this.setOnTop(true);
               
           }
           
           @Override
           protected void fillDefaultsForControls() {
        	   super.fillDefaultsForControls();
        	   
        	   if(JABSEmployeeSearchField.this.employeeNumberToSearchFor != null) {
        		   setSearchByEmployeeNumber(JABSEmployeeSearchField.this.employeeNumberToSearchFor);
        	   }
           }
       };
   }
    
    
   
   

   @Override
public void actionsAfterCreatingDlg() {
       if (filterActiveSet)
           ((JABSEmployeeSearchDialog) dialog).restrictForActiveOnly(activeOnly);
       if (isFilterForEmployeeFunction())
           ((JABSEmployeeSearchDialog) dialog).restrictForEmployeeFunction(employeeFunction);
       if (filterOnPlantSet)
           ((JABSEmployeeSearchDialog) dialog).restrictForCurrentPlantOnly(isFilterForCurrentPlantOnly());
   
   
       setOnTop(false);
   }
   
   /**
    * Has no effect in this class; subclasses can override it to react to the dialog opening and
    * closing.
    */
   public void setOnTop(boolean onTop) {
   }
   
   
   /**
    * Returns the employee with the lowest number when min is true, or the highest otherwise,
    * within the current filters by asking for the first record ordered by number; any exception or
    * empty result gives null.
    */
   public PersistentObject getMinMaxValue(boolean min) {
       
       SelectionCriteria sc = createSelectionCriteriaFromFilters();
      
       sc.addCondition("justFirstRecord",
           1, Boolean.valueOf(true),
           9);

       sc.addCondition("orderByColumnName",
           1, "number",
           9);
       
       sc.addCondition("orderType",
           1, min?"ASC":"DESC",
           9);
       
       ArrayList collection=null;
       try {
           collection = ProxyAppServer.getInstance().getPlantMgr()
                   .getAllEmployeesForSearchField(null,
                           sc, dialogCode);
       }catch (Exception ex) {
           
           return null;
       }
       if (collection == null || collection.size() < 1) {
           return null;
       }
       
       return (Employee) collection.get(0);
   }

    /**
     * A positive number triggers a lookup that fills the cache and may set
     * employeeDoesNotCorespond; 0 or a negative number only resets that flag.
     */
    public void setEmployeeNumberAllowed(long employeeNumberAllowed) {
        this.employeeNumberAllowed = employeeNumberAllowed;
        if(employeeNumberAllowed > 0) {
            getPersistentObjectForCode(String.valueOf(employeeNumberAllowed));
        } else {
            employeeDoesNotCorespond = false;
        }
    }

    /**
     * @return the changeBackgroundColorOnInactive
     */
    public boolean isChangeBackgroundColorOnInactive() {
        return changeBackgroundColorOnInactive;
    }


    /**
     * @param changeBackgroundColorOnInactive the changeBackgroundColorOnInactive to set
     */
    public void setChangeBackgroundColorOnInactive(
            boolean changeBackgroundColorOnInactive) {
        this.changeBackgroundColorOnInactive = changeBackgroundColorOnInactive;
    }

    /**
     * @param currentPlant the currentPlant to set
     */
    public void setCurrentPlant(Plant currentPlant) {
        // Affects only the plant_id condition built by createSelectionCriteriaFromFilters, not the
        // default plant restriction in getPersistentObjectForCode.
        this.currentPlant = currentPlant;
    }



    /**
     * @return the currentPlant
     */
    public Plant getCurrentPlant() {
        return currentPlant;
    }

    /**
     * @return the filterForNotEmptyEmail
     */
    public boolean isFilterForNotEmptyEmail() {
        return filterForNotEmptyEmail;
    }

    /**
     * @param filterForNotEmptyEmail the filterForNotEmptyEmail to set
     */
    public void setFilterForNotEmptyEmail(boolean filterForNotEmptyEmail) {
        this.filterForNotEmptyEmail = filterForNotEmptyEmail;
    }
    
    /**
     * @param defaultPlantSearchType the defaultPlantSearchType to set
     */
    public void setDefaultPlantSearchType(int defaultPlantSearchType) {
		// Only stored and returned here.
		this.defaultPlantSearchType = defaultPlantSearchType;
	}

	/**
	 * @param filterForAllPlants the filterForAllPlants to set
	 */
	public void setFilterForAllPlants(boolean filterForAllPlants) {
		// Read only by getPersistentObjectForCode, where it drops the default plant restriction
		// and can lead to the selection dialog.
		this.filterForAllPlants = filterForAllPlants;
	}
	
    /**
     * @return the defaultPlantSearchType
     */
    public int getDefaultPlantSearchType() {
		return defaultPlantSearchType;
	}
    
    /**
     * @return the filterForAllPlants
     */
    public boolean isFilterForAllPlants() {
		return filterForAllPlants;
	}

}
