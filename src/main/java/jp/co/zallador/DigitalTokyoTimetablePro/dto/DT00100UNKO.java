/*
 * Holds a map of string keys to string values plus error details, with no behaviour.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import java.util.HashMap;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;

public class DT00100UNKO {
	//最新のDBバージョン ＆ 運行フラグ
	public HashMap<String, String> unkouResult;
	//エラー情報
	public	ErrorJoho errorJoho ;

}
