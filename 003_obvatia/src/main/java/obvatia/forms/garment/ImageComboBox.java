/*
 * Builds combo boxes of garment images. createComboBox loads the images of one image type from the
 * garment manager and caches the list under a key that names the type, so later boxes for that
 * type reuse it without a server call. refresh later replaces the box's list with the placement
 * images available to one emblem template line.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.Image;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.CacheUtils;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

public class ImageComboBox
  extends JABSComboBox
{
  private ImageComboModel cmbModel;
  
  private ImageComboBox(ImageComboModel cmbModel)
  {
    super(cmbModel);
    this.cmbModel = cmbModel;
  }
  
  public static ImageComboBox createComboBox(int type)
  {
    List images = null;
    // The key embeds the type, e.g. type 2 gives a key ending in "createComboBox(2)", so each type
    // keeps its own cached list.
    String cacheName = ImageComboBox.class.getName() + ".createComboBox(" + type + ")";
    List cachedData;
    if ((cachedData = (List)CacheUtils.getInstance().get(cacheName)) == null) {
      try
      {
        SelectionCriteria sc;
        (sc = new SelectionCriteria()).addCondition("imageType", 1, Integer.valueOf(type), 9);
        images = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, Image.class);
      }
      catch (Exception ex)
      {
        ExceptionHandler.handle(ex);
      }
      CacheUtils.getInstance().put(cacheName, images);
    }
    else
    {
      images = cachedData;
    }
    ImageComboModel model = new ImageComboModel();
    model.setDataArray((ArrayList)images);
    return new ImageComboBox(model);
  }
  
  public void refresh(long emblemTemplateID, long emblemTemplateLineID)
  {
    ArrayList images = null;
    try
    {
      images = ProxyAppServer.getInstance().getGarmentMgr().getAvailableEmblemPlacementImage(emblemTemplateID, emblemTemplateLineID);
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
    }
    // If the server call failed, the error has already been handled and images is still null, and
    // that null is passed to the model.
    this.cmbModel.setDataArray(images);
  }
}
