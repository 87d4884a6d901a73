package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * エラー情報
 *
 */
public class ErrorJoho {

	/** エラーコード */
	private String errCode;

	/** エラーメッセージ */
	private String errMsg;

	/**
	 * @param value
	 */
	public ErrorJoho(String value) {
		// One field means a code with no message, and the message becomes "" rather than null. Any
		// fields after the second are ignored.
		String[] param = value.split(",",-1);

		if(param.length==1){
			//エラーコード
			setErrCode(param[0]);
			//エラーメッセージ
			setErrMsg("");
		}
		else{
			//エラーコード
			setErrCode(param[0]);
			//エラーメッセージ
			setErrMsg(param[1]);

		}
	}

	public ErrorJoho() {
	}

	/**
	 * エラーがあるかどうかチェック
	 * @return true:エラーあり,false:エラーなし
	 */
	public boolean isError(){
		// Only code "0" means success; a null code from the no-arg constructor counts as an error.
		return !"0".equals(getErrCode());
	}

	/**
	 * エラーコードを取得します。
	 *
	 * @return エラーコード
	 */
	public String getErrCode() {
		return errCode;
	}

	/**
	 * エラーメッセージを取得します。
	 *
	 * @return エラーメッセージ
	 */
	public String getErrMsg() {
		return errMsg;
	}

	/**
	 * エラーコードを設定します。
	 *
	 * @param errCode
	 *            エラーコード
	 */
	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	/**
	 * エラーメッセージを設定します。
	 *
	 * @param errMsg
	 *            エラーメッセージ
	 */
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
