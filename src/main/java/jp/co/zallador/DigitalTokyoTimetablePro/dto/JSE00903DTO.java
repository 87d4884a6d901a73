/*
 * Holds a list of per-train entries, initialised empty, plus error details; it carries data only
 * and has no methods.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.KakuEkiJoho;

public class JSE00903DTO {
	//列車
	public List<KakuEkiJoho> kakuEkiJohos = new ArrayList<KakuEkiJoho>();
	//エラー情報
	public	ErrorJoho errorJoho ;
}
