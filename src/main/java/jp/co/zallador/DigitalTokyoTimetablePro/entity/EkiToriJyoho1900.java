package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/***
 * 時刻表駅取込データエンティティ
 *
 */
public class EkiToriJyoho1900 {

	/** 駅ID */
	private String ekiId;

	/** 駅名 */
	private String ekiName;

	/** 駅種別 */
	private String ekiType;

	/** 開始・終了フラグ */
	private String startEndType;

	/** 駅ヘッダーフラグ */
	private String headerFlag;

	/** 基準駅フラグ */
	private String kiJyunFlag;

	/** 通行不可エリアフラグ */
	private boolean noPassageAreaFlg;

	/**
	 * @param value
	 */
	public EkiToriJyoho1900(String value) {

		// Needs at least five fields. Flags are kept as raw strings, unlike the booleans in
		// EkiToriJoho.
		String[] param = value.split(",", -1);

		//駅種別
		setEkiType(param[1]);
		//開始・終了フラグ
		setStartEndType(param[2]);
		//駅ヘッダーフラグ
		setHeaderFlag(param[3]);
		//基準駅フラグ
		setKiJyunFlag(param[4]);

		// endsWith also matches types such as "XA01", not only "A01". Only this branch sets the ID
		// and reads the no-passage flag, so other types leave the ID null and the flag false.
		if(param[1].endsWith("A01")){
			// 「駅名|駅ID」の形式
			String[] ekiParam = param[0].split("\\|");
			//駅名
			setEkiName(ekiParam[0]);
			//駅ID
			setEkiId(ekiParam[1]);
			// The sixth field is optional; when it is absent the flag stays false, and it is true
			// only for "1".
			if (param.length >= 6) {
				//通行不可エリアフラグ
				setNoPassageAreaFlg("1".equals(param[5]));
			}
		}
		else{
			//駅名
			setEkiName(param[0]);
		}
	}

	/**
	 * 駅IDを取得します。
	 *
	 * @return 駅ID
	 */
	public String getEkiId() {
		return ekiId;
	}

	/**
	 * 駅IDを設定します。
	 *
	 * @param ekiId
	 *            駅ID
	 */
	public void setEkiId(String ekiId) {
		this.ekiId = ekiId;
	}

	/**
	 * 駅名を取得します。
	 *
	 * @return 駅名
	 */
	public String getEkiName() {
		return ekiName;
	}

	/**
	 * 駅名を設定します。
	 *
	 * @param ekiName
	 *            駅名
	 */
	public void setEkiName(String ekiName) {
		this.ekiName = ekiName;
	}

	/**
	 * 駅種別を取得します。
	 *
	 * @return 駅種別
	 */
	public String getEkiType() {
		return ekiType;
	}

	/**
	 * 駅種別を設定します。
	 *
	 * @param ekiType
	 *            駅種別
	 */
	public void setEkiType(String ekiType) {
		this.ekiType = ekiType;
	}

	/**
	 * 開始・終了フラグを取得します。
	 *
	 * @return 開始・終了フラグ
	 */
	public String getStartEndType() {
		return startEndType;
	}

	/**
	 * 開始・終了フラグを設定します。
	 *
	 * @param startEndType
	 *            開始・終了フラグ
	 */
	public void setStartEndType(String startEndType) {
		this.startEndType = startEndType;
	}

	/**
	 * 駅ヘッダーフラグを取得します。
	 *
	 * @return 駅ヘッダーフラグ
	 */
	public String getHeaderFlag() {
		return headerFlag;
	}

	/**
	 * 駅ヘッダーフラグを設定します。
	 *
	 * @param headerFlag
	 *            駅ヘッダーフラグ
	 */
	public void setHeaderFlag(String headerFlag) {
		this.headerFlag = headerFlag;
	}

	/**
	 * 基準駅フラグを取得します。
	 *
	 * @return 基準駅フラグ
	 */
	public String getKiJyunFlag() {
		return kiJyunFlag;
	}

	/**
	 * 基準駅フラグを設定します。
	 *
	 * @param kiJyunFlag
	 *            基準駅フラグ
	 */
	public void setKiJyunFlag(String kiJyunFlag) {
		this.kiJyunFlag = kiJyunFlag;
	}

	/**
	 * 通行不可エリアフラグを取得します。
	 *
	 * @return 通行不可エリアフラグ
	 */
	public boolean isNoPassageAreaFlg() {
		return noPassageAreaFlg;
	}

	/**
	 * 通行不可エリアフラグを設定します。
	 *
	 * @param noPassageAreaFlg
	 *            通行不可エリアフラグ
	 */
	public void setNoPassageAreaFlg(boolean noPassageAreaFlg) {
		this.noPassageAreaFlg = noPassageAreaFlg;
	}
}
