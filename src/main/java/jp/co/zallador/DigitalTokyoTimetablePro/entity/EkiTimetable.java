package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/***
 * 時刻表駅情報エンティティ
 *
 */
public class EkiTimetable {

	/** 路線名 */
	private String lineName;

	/** 方面名 */
	private String houmenName;

	/** 最寄り駅ID */
	private String nearEkiId;

	/**
	 * @param value
	 */
	public EkiTimetable(String value) {

		// Needs at least three fields (line, direction, nearest station ID) or throws
		// ArrayIndexOutOfBoundsException. Extra fields are ignored.
		String[] param = value.split(",", -1);
		//路線名
		setLineName(param[0]);

		//方面名
		setHoumenName(param[1]);

		//最寄り駅ID
		setNearEkiId(param[2]);
	}

	/**
	 * 路線名を取得します。
	 *
	 * @return 路線名
	 */
	public String getLineName() {
		return lineName;
	}

	/**
	 * 路線名を設定します。
	 *
	 * @param lineName
	 *            路線名
	 */
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	/**
	 * 方面名を取得します。
	 *
	 * @return 方面名
	 */
	public String getHoumenName() {
		return houmenName;
	}

	/**
	 * 方面名を設定します。
	 *
	 * @param houmenName
	 *            方面名
	 */
	public void setHoumenName(String houmenName) {
		this.houmenName = houmenName;
	}

	/**
	 * 最寄り駅IDを取得します。
	 *
	 * @return 最寄り駅ID
	 */
	public String getNearEkiId() {
		return nearEkiId;
	}

	/**
	 * 最寄り駅IDを設定します。
	 *
	 * @param nearEkiId
	 *            最寄り駅ID
	 */
	public void setNearEkiId(String nearEkiId) {
		this.nearEkiId = nearEkiId;
	}
}
