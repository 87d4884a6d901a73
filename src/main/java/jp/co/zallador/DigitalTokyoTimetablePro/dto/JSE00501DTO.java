/*
 * Holds a list of route entries and error details. The list starts empty rather than null, so
 * callers can append to it at once.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.VetricalRouteJoho;

public class JSE00501DTO {
  
    //縦断路線情報
    public List<VetricalRouteJoho> vetricalRouteJohos = new ArrayList<VetricalRouteJoho>();

    //エラー情報
    public  ErrorJoho errorJoho ;

}
