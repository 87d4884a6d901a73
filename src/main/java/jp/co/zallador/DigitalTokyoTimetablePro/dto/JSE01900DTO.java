/*
 * Holds timetable entries as a list, the column and row counts of the timetable, the timetable and
 * station counts, route-section details and error details. Only the list is created up front.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.JikokuTable;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SenkuJyoho;

public class JSE01900DTO {
	//時刻表情報
	public List<JikokuTable> jikokuTable = new ArrayList<JikokuTable>();

	//時刻表_列
	public int colum;
	//時刻表_行
	public int row;
	//時刻表情報件数
	public int jikokuTableCount;
	//駅トリ件数
	public int ekiToriCount;
	//線区情報（hyper dia点線表示用）
	public SenkuJyoho senkuJyoho;

	//エラー情報
	public	ErrorJoho errorJoho ;
}
