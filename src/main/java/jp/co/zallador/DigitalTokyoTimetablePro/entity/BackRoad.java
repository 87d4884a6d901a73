package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 帰路情報
 *
 */
public class BackRoad {

	/** 開始時間 */
	private String startTime;

	/** 終了時間 */
	private String endTime;

	/** 会社名 */
	private String compName;

	/** 会社名URL */
	private String compURL;

	/** にくまん名 */
	private String nikuName;

	/** 車種 */
	private String airType;

	/** 備考 */
	private String memo;

	/**
	 * Parses one comma-separated record: start, end, company, company URL, にくまん名, vehicle type,
	 * then an optional memo. Fewer than six fields throws ArrayIndexOutOfBoundsException.
	 */
	public BackRoad(String texts){

		// The limit -1 keeps trailing empty fields, so "a,b,c,d,e," yields six entries with an
		// empty sixth instead of five.
		String[] params = texts.split(",",-1);

		//開始時間
		setStartTime(params[0]);
		//終了時間
		setEndTime(params[1]);
		//会社名
		setCompName(params[2]);
		//会社名ＵＲＬ
		setCompURL(params[3]);
		//にくまん名
		setNikuName(params[4]);
		//車種
		setAirType(params[5]);

		// Only exactly seven fields sets the memo; with six, or eight and more, the memo is set to
		// the empty string, never null.
		if(params.length==7){
			//備考
			setMemo(params[6]);
		}
		else{
			//備考なし
			setMemo("");
		}
	}

	/**
	 * 開始時間を取得します。
	 *
	 * @return 開始時間
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * 終了時間を取得します。
	 *
	 * @return 終了時間
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * 会社名を取得します。
	 *
	 * @return 会社名
	 */
	public String getCompName() {
		return compName;
	}

	/**
	 * 会社名URLを取得します。
	 *
	 * @return 会社名URL
	 */
	public String getCompURL() {
		return compURL;
	}

	/**
	 * にくまん名を取得します。
	 *
	 * @return にくまん名
	 */
	public String getNikuName() {
		return nikuName;
	}

	/**
	 * 車種を取得します。
	 *
	 * @return 車種
	 */
	public String getAirType() {
		return airType;
	}

	/**
	 * 備考を取得します。
	 *
	 * @return 備考
	 */
	public String getMemo() {
		return memo;
	}

	/**
	 * 開始時間を設定します。
	 *
	 * @param startTime
	 *            開始時間
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * 終了時間を設定します。
	 *
	 * @param endTime
	 *            終了時間
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * 会社名を設定します。
	 *
	 * @param compName
	 *            会社名
	 */
	public void setCompName(String compName) {
		this.compName = compName;
	}

	/**
	 * 会社名URLを設定します。
	 *
	 * @param compURL
	 *            会社名URL
	 */
	public void setCompURL(String compURL) {
		this.compURL = compURL;
	}

	/**
	 * にくまん名を設定します。
	 *
	 * @param nikuName
	 *            にくまん名
	 */
	public void setNikuName(String nikuName) {
		this.nikuName = nikuName;
	}

	/**
	 * 車種を設定します。
	 *
	 * @param airType
	 *            車種
	 */
	public void setAirType(String airType) {
		this.airType = airType;
	}

	/**
	 * 備考を設定します。
	 *
	 * @param memo
	 *            備考
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}
}
