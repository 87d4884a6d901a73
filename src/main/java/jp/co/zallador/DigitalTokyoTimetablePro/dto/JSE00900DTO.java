/*
 * Holds route-area details, station entries, timetable rows as string arrays, operation strings,
 * colour string arrays, a display-position setting and error details. The four lists begin empty;
 * each single-object field begins null until assigned.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiToriJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RouteAreaJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.TimetableDisplayPos;

public class JSE00900DTO {
	//路線エリア
	public RouteAreaJoho routeAreaJoho ;
	//駅トリ
	public List<EkiToriJoho> ekiToriJohos = new ArrayList<EkiToriJoho>();
	//時刻表
	public List<String[]> timetableJohos = new ArrayList<String[]>();
	//運行
	public List<String> unkoJohos = new ArrayList<String>();
	//色
	public List<String[]> colors = new ArrayList<String[]>();
	//時刻表位置設定
	public TimetableDisplayPos timetableDisplayPos;
	//エラー情報
	public	ErrorJoho errorJoho ;
}
