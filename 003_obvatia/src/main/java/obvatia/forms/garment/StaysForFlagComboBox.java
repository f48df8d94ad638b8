/*
 * Combo box of stays backed by a `StaysForFlagComboModel`. It loads either all stays or only those
 * whose stay type equals a given flag type.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.Stay;
import obvatia.models.garment.StaysForFlagComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class StaysForFlagComboBox extends JABSComboBox
{
  private StaysForFlagComboModel model;

  /**
   * Package-private, so code outside the package gets an instance through `createComboBox`.
   */
  StaysForFlagComboBox(StaysForFlagComboModel model)
  {
      super(model);
      this.model = model;
  }

  public static StaysForFlagComboBox createComboBox()
  {
      StaysForFlagComboModel model = new StaysForFlagComboModel();
      return new StaysForFlagComboBox(model);
  }

  public void refresh()
  {
      ArrayList lines = null;
      try
      {
          lines = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(null, Stay.class);
      }
      catch(Exception ex)
      {
          ExceptionHandler.handle(ex);
          return;
      }
      finally
      {
          // `finally` also runs after the `return` in `catch`, so a failed load still sets the
          // model data, to null.
          model.setDataArray(lines);
      }
  }

  /**
   * `flagType` is matched against the stay's `stayType` field.
   */
  public void refresh(int flagType)
  {
      ArrayList lines = null;
      try
      {
          SelectionCriteria sc = new SelectionCriteria();
          sc.addCondition("stayType",1,Integer.valueOf(flagType),9);
          lines = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, Stay.class);
      }
      catch(Exception ex)
      {
          ExceptionHandler.handle(ex);
          return;
      }
      finally
      {
          model.setDataArray(lines);
      }
  }
}
