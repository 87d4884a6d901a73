/*
 * Gathers the data for one station view: timetable details, extended station details, lists of
 * routes, walking stations, maps and fares, error details and an image folder path. The four lists
 * start empty, so a builder can append to them at once. The two station objects, the error details
 * and the path stay null until a caller assigns them.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiMap;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.FareRoute;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.HyperEkiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.VetricalRouteJoho700;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.WalkEki;

public class JSE00700DTO {

	//駅時刻表
	public EkiJoho ekiJoho;

	//駅ハイパー情報
	public HyperEkiJoho hyperEkiJoho;

	//縦断路線情報
	public List<VetricalRouteJoho700> vetricalRouteJoho700s = new ArrayList<VetricalRouteJoho700>();

	//徒歩駅情報
	public List<WalkEki> walkEkiList = new ArrayList<WalkEki>();

	//駅地図情報
	public List<EkiMap> ekiMapList = new ArrayList<EkiMap>();

	//運賃情報
	public List<FareRoute> fareRouteList = new ArrayList<FareRoute>();

	//エラー情報
	public	ErrorJoho errorJoho ;

	//画像フォルダパス
	public	String imagePath ;

}
