/*
 * Combo box of LabelLayout objects whose list lives in a LabelLayoutComboModel. Its constructor is
 * private, so instances come from the createComboBox factories. These fill the model from the
 * garment manager filtered by label type, fill it with one given layout, or leave it empty.
 * refresh and setModelData replace the list on an existing box, and setDefaultLabelLayout then
 * selects from whatever the model holds.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.LabelLayout;
import obvatia.models.garment.LabelLayoutComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSCompliancyComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class LabelLayoutComboBox extends JABSCompliancyComboBox
{
    private LabelLayoutComboModel cmbModel;

    private LabelLayoutComboBox(LabelLayoutComboModel cmbModel)
    {
     super(cmbModel);
     this.cmbModel=cmbModel;
    }

  public static LabelLayoutComboBox createComboBox(int type){
  LabelLayoutComboModel cmbModel=new LabelLayoutComboModel();
      try{
          SelectionCriteria sc=new SelectionCriteria();
          sc.addCondition("labelType", 1, Integer.valueOf(type), 9);
          ArrayList<LabelLayout> dataArray= ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, LabelLayout.class);
          cmbModel.setDataArray(dataArray);
      }
      catch(Exception ex){ExceptionHandler.handle(ex);}
   return new LabelLayoutComboBox(cmbModel);
  }
  
  public void refresh(int type, Boolean sterile){
      try{
          SelectionCriteria sc=new SelectionCriteria();
          sc.addCondition("labelType", 1, Integer.valueOf(type), 9);
          // A null sterile flag filters by label type only. TRUE or FALSE adds a second condition
          // on sterile.
          if(sterile != null)
              sc.addCondition("sterile", 1, sterile, 9);
          ArrayList<LabelLayout> dataArray = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, LabelLayout.class);
          // The list is replaced only after a successful fetch. On failure the previous list stays
          // in the model.
          cmbModel.setDataArray(dataArray);
      }
      catch(Exception ex){ExceptionHandler.handle(ex);}
  }


  public static LabelLayoutComboBox createComboBox(){
  LabelLayoutComboModel cmbModel=new LabelLayoutComboModel();
   return new LabelLayoutComboBox(cmbModel); 
  }
  
  /**
   * Selects the first layout flagged as default, if any.
   */
  public void setDefaultLabelLayout(){
      ArrayList<LabelLayout> data = cmbModel.getDataArray();
      if(data == null || data.size() == 0)
          return;
      for(LabelLayout ll : data){
          if(ll.isDefaultLayout()){
              setSelectedItem(ll);
              return;
          }
      }
  }
        
  public static LabelLayoutComboBox createComboBox(LabelLayout justOneLabelLayout){
      LabelLayoutComboModel cmbModel=new LabelLayoutComboModel();
      ArrayList<LabelLayout> dataArray =new ArrayList<LabelLayout>();
      // The given layout is added as is, so the box offers exactly this one entry.
      dataArray.add(justOneLabelLayout);
      cmbModel.setDataArray(dataArray);
    return new LabelLayoutComboBox(cmbModel);  
  }
    
  public void setModelData(ArrayList<LabelLayout> list){
  cmbModel.setDataArray(list);  
  }  
}
