/*
 * Bundles the data for one train: its details, a running-day calendar, timetable entries, a
 * formation table, stop information and error details. The three lists start empty. The train,
 * stop and error objects stay null until a caller assigns them.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.BussinessInfo;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.HenseiHyoJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RunningDayCalendar;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.TrainJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.TrainTimetable;

public class JSE00800DTO {
	//列車情報
	public TrainJoho trainJoho ;
	//運行日カレンダー
	public List<RunningDayCalendar> runningDayCalendars = new ArrayList<RunningDayCalendar>();
	// 時刻
	public List<TrainTimetable> trainTimetables = new ArrayList<TrainTimetable>();
	// 編成表
	public List<HenseiHyoJoho> henseiHyoJohos = new ArrayList<HenseiHyoJoho>();
	// 駅停車
	public BussinessInfo bussinessInfo;
	//エラー情報
	public	ErrorJoho errorJoho ;
}
