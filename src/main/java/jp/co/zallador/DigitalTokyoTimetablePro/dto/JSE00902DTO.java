/*
 * Collects sort settings for a timetable: train type and train name lists, orderings by
 * destination and by stop, base stations, per-train entries, a route area, a temporary-save flag
 * and error details. All six lists start empty and the boolean starts false. The route area and
 * the error details start null, so readers must check them before use.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.DestSortJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.KakuEkiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RouteAreaJoho902;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SortBaseEkiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.StopSortJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.TrainNameJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.TrainTypeJoho;

public class JSE00902DTO {
	//列車種別
	public List<TrainTypeJoho> trainTypeJohos = new ArrayList<TrainTypeJoho>();
	//列車名
	public List<TrainNameJoho> trainNameJohos = new ArrayList<TrainNameJoho>();
	//並び順（行先）
	public List<DestSortJoho> destSortJohos = new ArrayList<DestSortJoho>();
	//並び順（駅停車）
	public List<StopSortJoho> stopSortJohos = new ArrayList<StopSortJoho>();
	//基準駅
	public List<SortBaseEkiJoho> sortBaseEkiJohos = new ArrayList<SortBaseEkiJoho>();
	//列車
	public List<KakuEkiJoho> kakuEkiJohos = new ArrayList<KakuEkiJoho>();
	//路線エリア
	public RouteAreaJoho902 routeAreaJoho;
	//一時保存フラグ
	public boolean tempSortJoho;
	//エラー情報
	public	ErrorJoho errorJoho ;
}
