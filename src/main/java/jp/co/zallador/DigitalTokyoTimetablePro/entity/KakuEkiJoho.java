/*
 * Builds one station entry from a six-field comma line: id, name, kana, two display flags
 * converted to booleans, and a line-display flag kept as a string.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

public class KakuEkiJoho {

	// 駅ID
	private String id;
	// 駅名
	private String name;
	// 駅名カナ
	private String kana;
	// 到着時刻フラグ
	private boolean showArvTimeFlg;
	// 出発時刻フラグ
	private boolean showDepTimeFlg;
	// 駅名・路線名の表示フラグ
	private String showLineFLg;

	/**
	 * Needs six fields, or ArrayIndexOutOfBoundsException is thrown. Extra fields are ignored, and
	 * a name containing a comma would shift every later column.
	 */
	public KakuEkiJoho(String strBuf) {
		//駅ID,駅名,駅名カナ,到着時刻表示フラグ,出発時刻表示フラグ,路線名表示フラグ(csv)
		String strDat[] = strBuf.split(",", -1);
		this.setId(strDat[0]);
		this.setName(strDat[1]);
		this.setKana(strDat[2]);
		// Only the exact string "1" yields true. Values like "0", "" or " 1" all give false.
		this.setShowArvTimeFlg("1".equals(strDat[3]));
		this.setShowDepTimeFlg("1".equals(strDat[4]));
		// This flag is kept raw, unlike the two above, so any value passes through unchanged.
		this.setShowLineFlg(strDat[5]);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getKana() {
		return kana;
	}

	public boolean isShowArvTimeFlg() {
		return showArvTimeFlg;
	}

	public boolean isShowDepTimeFlg() {
		return showDepTimeFlg;
	}

	public String getShowLineFLg() {
		return showLineFLg;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setKana(String kana) {
		this.kana = kana;
	}

	public void setShowArvTimeFlg(boolean showArvTimeFlg) {
		this.showArvTimeFlg = showArvTimeFlg;
	}

	public void setShowDepTimeFlg(boolean showDepTimeFlg) {
		this.showDepTimeFlg = showDepTimeFlg;
	}

	public void setShowLineFlg(String showLineFlg) {
		this.showLineFLg = showLineFlg;
	}
}
