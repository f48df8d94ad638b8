/*
 * Non-business-days form for one plant, with that plant as parent and the caller's access level.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.Plant;
import obvatia.forms.customer.NonBusinessDaysForm;

public class PlantNonBusinessDaysForm extends NonBusinessDaysForm {

  public PlantNonBusinessDaysForm(int accessLevel, Plant plant) {
    super(1);
    setParentPO(plant);
    setAccessLevel(accessLevel);    
  }



}
