/*
 * Holds two lists of route entries, one for the preceding route and one for the following route,
 * both starting empty, plus error details.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.BackRoad;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ComeRoad;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;

public class JSE01001DTO {
	//前路線情報
	public List<ComeRoad> ComeRoadJohos = new ArrayList<ComeRoad>();
	//後路線情報
	public List<BackRoad> BackRoadJohos = new ArrayList<BackRoad>();
	//エラー情報
	public	ErrorJoho errorJoho ;
}
