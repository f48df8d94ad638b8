/*
 * Shows plants as table rows: the constructor defines 22 columns, and mapObjectToRow turns each
 * Plant into a list of values in that same column order. Before the columns are built, the
 * application server is asked whether the current business unit's plant has the
 * CONTRACTPOSUBCONTRACTOR module, and the answer feeds the subcontractor column's setting. The
 * scrutiny-module flag is only stored and returned here; nothing in this class reads it.
 */
package obvatia.models.plant;

import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.StringAsNumber;

import java.sql.Timestamp;
import java.util.ArrayList;

public class PlantTableModel extends ABSDefaultTableModel
{

  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");

  /**
   * Set only through setScrutinyModule; defaults to false until a caller sets it.
   */
  private boolean existsScrutinyModule;
  /**
   * Stays false if the module lookup fails, so the subcontractor column then gets the same setting
   * as when the module is absent.
   */
  private boolean hasContractPOSubcontractor=false;
  
  
  public PlantTableModel()
  {
        try
        {
          hasContractPOSubcontractor = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPOSUBCONTRACTOR");
        }
        catch (Exception e)
        {
          // A failed lookup is only logged, so building the table still goes on.
          ExceptionHandler.handleWithLogOnly(e, "");
          hasContractPOSubcontractor = false;
        }

    // Each column's position must match the index of its value in mapObjectToRow; inserting a
    // column here means inserting its value at the same place there.
    addColumn("COLUMN_0", "ID", Long.class, false, null);
    addColumn("COLUMN_1", res.getString("Code"), StringAsNumber.class, true, "code");
    addColumn("COLUMN_2", res.getString("Name"), String.class, true, "name");
    addColumn("COLUMN_3", res.getString("Country_code"), String.class, true, "country.code");
    addColumn("COLUMN_4", res.getString("Country_description"), String.class, true, "country.description");
    addColumn("COLUMN_5", res.getString("Address"), String.class, true, "address.street");
    addColumn("COLUMN_6", res.getString("Zip_code"), String.class, true, "address.zipCode");
    addColumn("COLUMN_7", res.getString("City"), String.class, true, "address.city");
    addColumn("COLUMN_8", res.getString("County"), String.class, true, "address.county");
    addColumn("COLUMN_9", res.getString("Head_office_code"), String.class, true, "headOffice.code");
    addColumn("COLUMN_10", res.getString("Head_office_name"), String.class, true, "headOffice.name");
    addColumn("COLUMN_11", res.getString("Active"), Boolean.class, true, "active");
    addColumn("COLUMN_12", res.getString("Email"), String.class, true, "email");
    // Several columns, such as website, system user and timestamp, pass null as the property path,
    // unlike the columns around them.
    addColumn("COLUMN_13", res.getString("lblWebsite_Text"), String.class, true, null);
    addColumn("COLUMN_14", res.getString("Phone"), String.class, true, "phone");
    addColumn("COLUMN_15", res.getString("Fax"), String.class, true, "fax");
    addColumn("COLUMN_16", res.getString("lblLanguage"), String.class, true, "language");
    addColumn("COLUMN_17", res.getString("lblTimezone"), String.class, true, "timezone");
    addColumn("COLUMN_18", res.getString("System_user"), String.class, true, null);
    addColumn("COLUMN_19", res.getString("Timestamp"), Timestamp.class, true, null);
    addColumn("COLUMN_20", res.getString("Address2"), String.class, true, null);
    // The fourth argument comes from the module check instead of a fixed true, so this column's
    // setting depends on the current plant having the subcontractor module.
    addColumn("COLUMN_21", res.getString("cbSubcontractor_Text"), Boolean.class, hasContractPOSubcontractor,	"subcontractor");
  }

  @SuppressWarnings("unchecked")
  protected ArrayList mapObjectToRow(Object obj)
  {
    Plant plant = (Plant) obj;
    // The capacity of 9 is only an initial size hint; the list grows to hold all 22 values.
    ArrayList row = new ArrayList(9);
    row.add(Long.valueOf(plant.getID()));
    row.add(new StringAsNumber(plant.getCode()));
    row.add(plant.getName());
    row.add(plant.getCountry().getCode());
    row.add(plant.getCountry().getDescription());
    row.add(plant.getAddress().getStreet());
    row.add(plant.getAddress().getZipCode());
    row.add(plant.getAddress().getCity());
    row.add(plant.getAddress().getCounty());

    Plant headOffice = plant.getHeadOffice();
    // With no head office, two nulls keep the later values aligned with their columns.
    if (headOffice == null)
    {
      row.add(null);
      row.add(null);
    }
    else
    {
      row.add(headOffice.getCode());
      row.add(headOffice.getName());
    }

    row.add(Boolean.valueOf(plant.isActive()));
    row.add(plant.getEMail());
    row.add(plant.getWebSite());
    row.add(plant.getPhoneNo());
    row.add(plant.getFaxNo());
    // A missing language shows as an empty string rather than null.
    row.add(plant.getLanguage() == null ? "" : plant.getLanguage().getDescription());
    row.add(plant.getTimezone());
    // Makes one server call per row to turn the stored user ID into a name.
    row.add(ProxyAppServer.getInstance().getSysUserName(plant.getSystemUserID()));
    row.add(plant.getTimestamp());
    row.add(plant.getAddress().getStreet2());
    // Only a stored value of exactly 1 shows as checked; 0 or any other number shows as unchecked.
    row.add(Boolean.valueOf(plant.getSubcontractor() == 1));
    
    return row;
  }


  public void setScrutinyModule(boolean b)
  {
    existsScrutinyModule = b;    
  }

  public boolean existsScrutinyModule()
  {
    return existsScrutinyModule;
  }  

}
