/*
 * Reuses DT02100 unchanged, supplying its own screen ID, title and history file; its bookmark
 * button stays visible.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import jp.co.zallador.DigitalTokyoTimetablePro.R;

/**
 * 外国語案内 概要（DT02200）：ダウンロード済みの案内ページ（files/travel/DT02200.html）を表示する。
 */
public class DT02200 extends DT02100 {
	public DT02200() {
		super("DT02200", R.string.title_dt02200, R.string.Comm_DT02200_History_File);
	}
}
