/*
 * Splits one comma-separated string into two URL fields, taking the first and second values in
 * order.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 業務情報
 *
 */
public class BussinessInfo {



	/** 乗客条件URL */
	private String termURL;

	/** 合理化対象経費URL */
	private String expenseURL;

	public BussinessInfo(String params){

		String[] param = params.split(",",-1);

		// split always returns at least one element, so this branch always runs, and the input
		// needs at least one comma for param[1] to exist.
		if (param.length > 0) {
			//乗客条件URL
			setTermURL(param[0]);
			//合理化対象経費URL
			setExpenseURL(param[1]);

		}
	}

	public String getTermURL() {
		return termURL;
	}


	public String getExpenseURL() {
		return expenseURL;
	}

	public void setTermURL(String termURL) {
		this.termURL = termURL;
	}

	public void setExpenseURL(String expenseURL) {
		this.expenseURL = expenseURL;
	}




}
