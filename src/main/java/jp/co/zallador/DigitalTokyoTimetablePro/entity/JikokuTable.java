/*
 * Pairs an EkiToriJyoho1900 with a JikokuTableJyoho. The fields are public, so the accessors and
 * direct field access read and write the same references.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 時刻表情報
 */
public class JikokuTable {

	// 駅取り情報
	public EkiToriJyoho1900 ekiToriJyoho;

	// 時刻情報
	public JikokuTableJyoho jikokuTableJyoho;

	public EkiToriJyoho1900 getEkiToriJyoho() {
		return ekiToriJyoho;
	}

	public void setEkiToriJyoho(EkiToriJyoho1900 ekiToriJyoho) {
		this.ekiToriJyoho = ekiToriJyoho;
	}

	public JikokuTableJyoho getJikokuTableJyoho() {
		return jikokuTableJyoho;
	}

	public void setJikokuTableJyoho(JikokuTableJyoho jikokuTableJyoho) {
		this.jikokuTableJyoho = jikokuTableJyoho;
	}
}
