/*
 * Accumulates timetable lines for one type code, then turns them into arrays. The caller must
 * construct with the type, feed each line to JikokuTableJyohoCsv, and call listToArray. Only after
 * that do the array getters return data. Any type other than A01, B03, B04 or B05 leaves the lists
 * null, and its lines are silently dropped.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 時刻表自体
 */
public class JikokuTableJyoho {

	// 時刻表情報
	private String[] jyoho;

	// 車種
	private String[] trainName;
	// 列車ID
	private String[] trainId;

	// 時刻表タイプ
	private String type;

	/**
	 * These lists exist only for the types the constructor recognises. trainNameList and
	 * trainIdList are created only for B03.
	 */
	private List<String> jyohoList;
	private List<String> trainNameList;
	private List<String> trainIdList;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String[] getTrainName() {
		return trainName;
	}

	public void setTrainName(String[] trainName) {
		this.trainName = trainName;
	}

	public String[] getTrainId() {
		return trainId;
	}

	public void setTrainId(String[] trainId) {
		this.trainId = trainId;
	}

	public String[] getJyoho() {
		return jyoho;
	}

	public void setJyoho(String[] jyoho) {
		this.jyoho = jyoho;
	}

	//コンストラクタ
	public JikokuTableJyoho(String type) {
		// The type is stored before the checks. A null type therefore throws NullPointerException
		// at the first equals call.
		this.setType(type);
		if (type.equals("A01")) {
			jyohoList = new ArrayList<String>();
		}
		if (type.equals("B03")) {
			jyohoList = new ArrayList<String>();
			trainNameList = new ArrayList<String>();
			trainIdList = new ArrayList<String>();
		}
		if (type.equals("B04")) {
			jyohoList = new ArrayList<String>();
		}
		if (type.equals("B05")) {
			jyohoList = new ArrayList<String>();
		}
	}

	//リストから配列への変換
	public void listToArray() {
		// Rebuilds the arrays from the lists' current contents on each call. Lines added
		// afterwards appear only after another call. For an unrecognised type, the arrays keep
		// whatever value they had.
		if (type.equals("A01")) {
			jyoho = new String[jyohoList.size()];
			jyohoList.toArray(jyoho);
		}
		if (type.equals("B03")) {
			jyoho = new String[jyohoList.size()];
			jyohoList.toArray(jyoho);
			trainName = new String[trainNameList.size()];
			trainId = new String[trainIdList.size()];
			trainNameList.toArray(trainName);
			trainIdList.toArray(trainId);
		}
		if (type.equals("B04")) {
			jyoho = new String[jyohoList.size()];
			jyohoList.toArray(jyoho);
		}
		if (type.equals("B05")) {
			jyoho = new String[jyohoList.size()];
			jyohoList.toArray(jyoho);
		}
	}

	//時刻表の1行をリストに追加する
	public void JikokuTableJyohoCsv(String buf) {
		if (type.equals("A01")) {
			jyohoList.add(buf);
		}
		if (type.equals("B03")) {
			jyohoList.add(buf);
			//B03用:（車種 + "|" + 列車id）
			String strDat[] = buf.split("\\|", -1);
			if (strDat.length > 1) {
				trainNameList.add(strDat[0]);
				trainIdList.add(strDat[1]);
			} else {
				trainNameList.add(strDat[0]);
				trainIdList.add("");
			}
		}
		if (type.equals("B04")) {
			jyohoList.add(buf);
		}
		if (type.equals("B05")) {
			jyohoList.add(buf);
		}
	}
}
