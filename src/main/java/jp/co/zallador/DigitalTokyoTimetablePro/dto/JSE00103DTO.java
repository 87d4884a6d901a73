/*
 * Holds update-notice details, an int count and error details. The notice object is created with
 * the holder, so it is not null after construction.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.UpdateNoticeJoho;

public class JSE00103DTO {
	//更新通知情報
	public UpdateNoticeJoho updateNoticeJoho = new UpdateNoticeJoho();

	// 件数／DBバージョン
	public int count;

	//エラー情報
	public	ErrorJoho errorJoho ;
}
