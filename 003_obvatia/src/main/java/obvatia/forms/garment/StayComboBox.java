package obvatia.forms.garment;

import obvatia.bl.garment.Stay;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class StayComboBox extends JABSComboBox
{
    private POCodeMLDescriptionTableModel model;

    public StayComboBox(POCodeMLDescriptionTableModel model)
    {
        super(model);
        this.model = model;
    }

    public static StayComboBox createComboBox()
    {
        POCodeMLDescriptionTableModel model = new POCodeMLDescriptionTableModel();
        return new StayComboBox(model);
    }

    public void refresh()
    {
        // The finally block runs on error too, so a failed load leaves the combo empty because
        // lines is still null.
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
            model.setDataArray(lines);
        }
    }

    /**
     * Refeshes the cmbStay with the stays of the given stay type.
     */
    public void refresh(int stayType)
    {
        ArrayList lines = null;
        try
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("stayType",1,Integer.valueOf(stayType),9);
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
    /**
     * Refeshes the ComBox with the stays of the given stay type.
     *
     * int exceptStayNr - give you possibility to define exception of some Stay number
     */
    public void refresh(int stayType, int exceptStayNr)
    {
        ArrayList lines = null;
        try
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("stayType",1,
                            Integer.valueOf(stayType),9);
            // SHOW Records Do Not include defined stay number i.e. exceptStayNr
            sc.addCondition("stayNr",2, Integer.valueOf(exceptStayNr),
                            9);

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
    /**
     * Refeshes the Stay combo-box with the stays of the given stay type
     * AND Stay Nr. to show only Stay numbers  that Bigger than The Limited Stay Nr.
     *
     * int biggerThanStayNr - give you possibility to define Limit of some Stay number
     */
    public void refreshAllStayNumbersBigger(int stayType, int biggerThanStayNr)
    {
        ArrayList lines = null;
        try
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("stayType",1,
                            Integer.valueOf(stayType),9);
            // only stay numbers bigger than biggerThanStayNr
            sc.addCondition("stayNr",4,
                            Integer.valueOf(biggerThanStayNr),
                            9);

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
    /**
     * Refeshes the Stay combo-box with the stays of the given stay type
     * AND Stay Nr. to show only Stay numbers  that are between some limits of The Limited Stay Nr. -
     * BETWEEN biggerThanStayNr AND lowerThanStayNr LIMITS
     * @param stayType      int
     * @param biggerThanStayNr     int
     * @param lowerThanStayNr      int
     */
    public void refreshAllStayNumbersBetween(int stayType, int biggerThanStayNr, int lowerThanStayNr)
    {
        ArrayList lines = null;
        try
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("stayType",1,
                            Integer.valueOf(stayType),9);
            // lower limit: biggerThanStayNr
            sc.addCondition("stayNr",4, Integer.valueOf(biggerThanStayNr),
                            9);
            // upper limit: lowerThanStayNr
            sc.addCondition("stayNr",5, Integer.valueOf(lowerThanStayNr),
                            9);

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
    /**
     * Refeshes the Stay combo-box with the stays of the given stay type
     * AND Stay Nr. to show only Stay numbers  that are OUTSIDE some limits of The Limited Stay Nr. -
     * i.e. NOT BETWEEN lowerThanStayNr AND biggerThanStayNr LIMITS
     * @param stayType      int
     * @param lowerThanStayNr      int
     * @param biggerThanStayNr     int
     */
    public void refreshAllStayNumbersOutside(int stayType, int lowerThanStayNr,
                                             int biggerThanStayNr)
    {
        ArrayList lines = null;
        try
        {
            SelectionCriteria sc = new SelectionCriteria();
            // Unlike the other methods, these conditions use connector 10, so each stay-type pair
            // forms a separate alternative: numbers below the lower limit or above the upper
            // limit.
            sc.addCondition("stayType",1,
                            Integer.valueOf(stayType),10);
            // stay numbers below lowerThanStayNr
            sc.addCondition("stayNr",6, Integer.valueOf(lowerThanStayNr),
                            9);
            sc.addCondition("stayType",1,
                            Integer.valueOf(stayType),10);
            // or stay numbers above biggerThanStayNr
            sc.addCondition("stayNr",3, Integer.valueOf(biggerThanStayNr),
                            9);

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

    public void refresh(ArrayList stays)
    {
        // The rows are cleared first, and then the given list becomes the model's data as it is.
        model.removeAllRows();
        model.setDataArray(stays);
    }

    /** * Refreshes the cmbStay with the stays of type garment/OR or pack
     **/
    public void refreshStayType1or2()
    {
        ArrayList lines = null;
        try
        {
            SelectionCriteria sc = new SelectionCriteria();
            // This condition carries no value, and the filtering depends only on the condition
            // name.
            sc.addCondition("staytype_is_GARMENT_or_OR_PACK",1,null,9);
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
