/*
 * Holds a list of index-area entries, which starts empty, an int count and error details as public
 * fields.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.IndexArea;

public class JSE01801DTO {

	//インデックス駅情報
	public List<IndexArea> indexArea = new ArrayList<IndexArea>();
	//件数
	public int count;
	//エラー情報
	public	ErrorJoho errorJoho ;
}
