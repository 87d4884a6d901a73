/*
 * Holds a list of route-map area entries and error details. The list starts empty rather than
 * null, so callers can add to it directly.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RouteMapAreaJoho;

public class JSE00500DTO {
	//路線図（地域情報）
	public List<RouteMapAreaJoho> routeMapAreaJohos = new ArrayList<RouteMapAreaJoho>();
	
	//エラー情報
	public	ErrorJoho errorJoho ;
}
