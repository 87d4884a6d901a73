/*
 * Reuses DT02100 unchanged, supplying its own screen ID, title and history file; its bookmark
 * button stays visible.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import jp.co.zallador.DigitalTokyoTimetablePro.R;

/**
 * 外国語案内 交通機関・料金（DT02300）：ダウンロード済みの案内ページ（files/travel/DT02300.html）を表示する。
 */
public class DT02300 extends DT02100 {
	public DT02300() {
		super("DT02300", R.string.title_dt02300, R.string.Comm_DT02300_History_File);
	}
}
