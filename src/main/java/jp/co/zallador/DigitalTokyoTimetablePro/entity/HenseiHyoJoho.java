/*
 * Parses a header line into a classification string and a declared detail count, then collects the
 * detail records that the caller appends one by one through addDetailJoho. Nothing here compares
 * recordCount with the list size, so the caller decides how many details to add.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 編成表情報
 */
public class HenseiHyoJoho {
	private String classification;

	// 明細数
	private int recordCount;

	// 明細情報
	private List<HenseiHyoDetailJoho> henseiHyoDetailJohos = new ArrayList<HenseiHyoDetailJoho>();

	/**
	 * The input needs at least two comma fields. Fewer throws ArrayIndexOutOfBoundsException.
	 * Because split uses limit -1, the input "X," yields an empty second field, and parseInt then
	 * throws NumberFormatException.
	 */
	public HenseiHyoJoho(String henseiHyoJohoStr) {
		//区分,明細数(csv文字列)
		String strDat[] = henseiHyoJohoStr.split(",", -1);
		this.setClassification(strDat[0]);
		this.setRecordCount(Integer.parseInt(strDat[1]));
	}

	public void addDetailJoho(HenseiHyoDetailJoho henseiHyoDetailJoho) {
		this.henseiHyoDetailJohos.add(henseiHyoDetailJoho);
	}
	public void addDetailJoho(String henseiHyoDetailJohoStr) {
		this.addDetailJoho(new HenseiHyoDetailJoho(henseiHyoDetailJohoStr));
	}

	public List<HenseiHyoDetailJoho> getHenseiHyoDetailJohos() {
		return henseiHyoDetailJohos;
	}

	/**
	 * Replaces the list reference. Later addDetailJoho calls append to the list passed in here.
	 * The getter likewise hands out this live list, not a copy.
	 */
	public void setHenseiHyoDetailJohos(List<HenseiHyoDetailJoho> henseiHyoDetailJohos) {
		this.henseiHyoDetailJohos = henseiHyoDetailJohos;
	}

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

}
