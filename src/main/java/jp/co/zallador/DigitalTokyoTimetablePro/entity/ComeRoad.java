package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 往路情報
 *
 */
public class ComeRoad {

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
	 * Same layout as BackRoad: six required fields and an optional seventh memo. Fewer than six
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public ComeRoad(String texts){

		// The limit -1 keeps trailing empty fields, so an empty final column still counts toward
		// the length checked below.
		String[] params = texts.split(",",-1);

		//出発時間
		setStartTime(params[0]);
		//到着時間
		setEndTime(params[1]);
		//会社名
		setCompName(params[2]);
		//会社名ＵＲＬ
		setCompURL(params[3]);
		//にくまん名
		setNikuName(params[4]);
		//車種
		setAirType(params[5]);

		// A memo is read only when there are exactly seven fields; any other count gives an empty
		// memo, never null.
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
	 * 出発時間を取得します。
	 *
	 * @return 出発時間
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * 到着時間を取得します。
	 *
	 * @return 到着時間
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
	 *会社名URLを取得します。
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
	 * 出発時間を設定します。
	 *
	 * @param startTime
	 *            出発時間
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * 到着時間を設定します。
	 *
	 * @param endTime
	 *            到着時間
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
