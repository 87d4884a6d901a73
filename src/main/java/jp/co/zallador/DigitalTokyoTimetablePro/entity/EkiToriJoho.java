package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/***
 * 駅取り情報（仮）
 *
 */
public class EkiToriJoho {

	/** 駅／エリア名 */
	private String name;

	/** 種別 */
	private String type;

	/** 駅ID */
	private String id;

	/** 発着区分 */
	private String depArv;

	/** ヘッダーフラグ */
	private boolean headerFlg;

	/** フッターフラグ */
	private boolean footFlg;

	/** 基準駅フラグ */
	private boolean baseEkiFlg;

	/** 並び替え基準駅フラグ */
	private boolean sortBaseEkiFlg;

	/** 通行不可エリアフラグ */
	private boolean noPassageAreaFlg;

	/**
	 * @param value
	 */
	public EkiToriJoho(String value) {

		// Needs at least seven fields; an eighth is optional. Each flag is true only for the exact
		// string "1", so "", "0" or " 1" give false.
		String[] param = value.split(",", -1);

		// 種別（名前の解析に使うため先に設定）
		setType(param[1]);
		// 駅／エリア名
		setName(param[0]);
		// 発着区分
		setDepArv(param[2]);
		//ヘッダーフラグ
		setHeaderFlg("1".equals(param[3]));
		//フッターフラグ
		setFootFlg("1".equals(param[4]));
		//基準駅フラグ
		setBaseEkiFlg("1".equals(param[5]));
		//並び替え基準駅フラグ
		setSortBaseEkiFlg("1".equals(param[6]));
		// With only seven fields the no-passage flag keeps its default false.
		if (param.length >= 8) {
			//通行不可エリアフラグ
			setNoPassageAreaFlg("1".equals(param[7]));
		}
	}

	/**
	 * 駅／エリア名を取得します。
	 *
	 * @return 駅／エリア名
	 */
	public String getName() {
		return name;
	}

	/**
	 * 種別を取得します。
	 *
	 * @return 種別
	 */
	public String getType() {
		return type;
	}

	/**
	 * 発着区分を取得します。
	 *
	 * @return 発着区分
	 */
	public String getDepArv() {
		return depArv;
	}

	/**
	 * 駅IDを取得します。
	 *
	 * @return 駅ID
	 */
	public String getId() {
		return id;
	}

	/**
	 * 駅IDを設定します。
	 *
	 * @param id
	 *            駅ID
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * ヘッダーフラグを取得します。
	 *
	 * @return ヘッダーフラグ
	 */
	public boolean isHeaderFlg() {
		return headerFlg;
	}

	/**
	 * フッターフラグを取得します。
	 *
	 * @return フッターフラグ
	 */
	public boolean isFootFlg() {
		return footFlg;
	}

	/**
	 * 基準駅フラグを取得します。
	 *
	 * @return 基準駅フラグ
	 */
	public boolean isBaseEkiFlg() {
		return baseEkiFlg;
	}

	/**
	 * 並び替え基準駅フラグを取得します。
	 *
	 * @return 並び替え基準駅フラグ
	 */
	public boolean isSortBaseEkiFlg() {
		return sortBaseEkiFlg;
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
	 * 駅／エリア名を設定します。
	 * 種別がA01の場合は「名前|駅ID」の形式として分割します。
	 *
	 * @param name
	 *            駅／エリア名
	 */
	public void setName(String name) {
		// Type must be set before calling this. For "A01" the name must contain '|', as in
		// "名前|ID"; without it param[1] throws ArrayIndexOutOfBoundsException. For other types the
		// ID stays null.
		if ("A01".equals(getType())) {
			// split takes a regex, so '|' is escaped; an unescaped "|" would split between every
			// character.
			String[] param = name.split("\\|");
			this.name = param[0];
			setId(param[1]);
		} else {
			this.name = name;
		}
	}

	/**
	 * 種別を設定します。
	 *
	 * @param type
	 *            種別
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 発着区分を設定します。
	 *
	 * @param depArv
	 *            発着区分
	 */
	public void setDepArv(String depArv) {
		this.depArv = depArv;
	}

	/**
	 * ヘッダーフラグを設定します。
	 *
	 * @param headerFlg
	 *            ヘッダーフラグ
	 */
	public void setHeaderFlg(boolean headerFlg) {
		this.headerFlg = headerFlg;
	}

	/**
	 * フッターフラグを設定します。
	 *
	 * @param footFlg
	 *            フッターフラグ
	 */
	public void setFootFlg(boolean footFlg) {
		this.footFlg = footFlg;
	}

	/**
	 * 基準駅フラグを設定します。
	 *
	 * @param baseEkiFlg
	 *            基準駅フラグ
	 */
	public void setBaseEkiFlg(boolean baseEkiFlg) {
		this.baseEkiFlg = baseEkiFlg;
	}

	/**
	 * 並び替え基準駅フラグを設定します。
	 *
	 * @param sortBaseEkiFlg
	 *            並び替え基準駅フラグ
	 */
	public void setSortBaseEkiFlg(boolean sortBaseEkiFlg) {
		this.sortBaseEkiFlg = sortBaseEkiFlg;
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
