/*
 * Holds route-map download entries and error details, and picks one entry by image name, falling
 * back to the first when none matches.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RouteMapJoho;

public class JSE00502DTO {
	//路線図ダウンロード情報
	public List<RouteMapJoho> routeMapJohos = new ArrayList<RouteMapJoho>();

	//エラー情報
	public	ErrorJoho errorJoho ;

	public RouteMapJoho chooseRouteMapJoho(String routeImageName){
		if (null == routeImageName || "".equals(routeImageName) || routeMapJohos.size() == 0){
			return null;
		}
		
		RouteMapJoho returnRouteMapJoho = null;
		
		//指定した路線画像名の路線マップ情報があれば、その情報を返す
		//1つもなければ最初の路線画像名の路線マップ情報を返す！
		for (int i = 0; i < routeMapJohos.size(); i++){
			RouteMapJoho routeMapTemp = routeMapJohos.get(i);
			
			// Index 0 seeds the result and each later match overwrites it, so names x, y, x with
			// key x yield the third entry.
			if (i == 0 || routeMapTemp.getRouteImageName().equals(routeImageName)){
				returnRouteMapJoho = routeMapTemp;
			}
			
		}
		
		return returnRouteMapJoho;
	}

}
