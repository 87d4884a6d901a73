/*
 * Reuses DT02100, supplying its own ID, title and history file; DT02100 hides the bookmark button
 * for this ID.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import jp.co.zallador.DigitalTokyoTimetablePro.R;

/**
 * 外国語案内 経路案内（DT02400）：ダウンロード済みの案内ページ（files/travel/DT02400.html）を表示する。
 */
public class DT02400 extends DT02100 {
	public DT02400() {
		super("DT02400", R.string.title_dt02400, R.string.Comm_DT02400_History_File);
	}
}
