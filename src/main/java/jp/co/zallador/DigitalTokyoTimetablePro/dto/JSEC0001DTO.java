/*
 * Holds user types and dated usage-fee entries, and finds the entry for a given year, month and
 * day by sorting a copy by date and binary-searching it.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiTypeJoho;

public class JSEC0001DTO {

	//利用者
	public List<RiyohiTypeJoho> riyohiTypeJohos = new ArrayList<RiyohiTypeJoho>();
	//利用費情報
	public List<RiyohiJoho> riyohiJohos = new ArrayList<RiyohiJoho>();

	//エラー情報
	public	ErrorJoho errorJoho ;

	public RiyohiJoho getRiyohiJoho(int year, int month, int day){
		if (riyohiJohos == null || riyohiJohos.size() == 0){
			return null;
		}

		// Sorting a copy keeps the stored list in its own order; binarySearch needs a list sorted
		// by the same comparator it receives.
		List<RiyohiJoho> riyohiJohoTmpList = new ArrayList<RiyohiJoho>(riyohiJohos);
		//リストの並び替え
		Collections.sort(riyohiJohoTmpList, new RiyohiJohoComparator());
		//検索条件
		RiyohiJoho riyohiJohoKey = new RiyohiJoho();
		riyohiJohoKey.setYear(year);
		riyohiJohoKey.setMonth(month);
		riyohiJohoKey.setDay(day);

		//比較
		Integer bunruiNum = Collections.binarySearch(riyohiJohoTmpList, riyohiJohoKey, new RiyohiJohoComparator());
		//指定日の利用費情報が見つからない場合
		if (bunruiNum < 0){
			// A negative search result means no entry has exactly this date.
			return null;
		}

		// When several entries share the date, binarySearch may return any one of them.
		return riyohiJohoTmpList.get(bunruiNum);
	}

	public class RiyohiJohoComparator implements Comparator<RiyohiJoho> {

		@Override
		public int compare(RiyohiJoho riyohiJoho1, RiyohiJoho riyohiJoho2) {
			// Packs the date into one number, so year 5, month 11, day 7 gives 51107; numeric
			// order matches date order while month and day stay below 100.
			int key1 = riyohiJoho1.getYear() * 10000 + riyohiJoho1.getMonth() * 100 + riyohiJoho1.getDay();
			int key2 = riyohiJoho2.getYear() * 10000 + riyohiJoho2.getMonth() * 100 + riyohiJoho2.getDay();

			if (key1 > key2){
				return 1;
			}else if(key1 == key2){
				return 0;
			}else{
				return -1;
			}
		}

	}

}
