/*
 * Holds app-wide state in static fields that activities in this package share for the life of the
 * process. The class is abstract and has no methods, so all reads and writes go straight to these
 * fields. Values persist until code overwrites them, so a reader sees whatever the last screen
 * stored. Most references start as null and the ints start at 0, but the fields set to -1 start
 * there instead.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00900DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSEC0001DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiToriJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiJoho;

/**
 * 全局的範囲のデータ保管
 */
abstract class GlobalVariable {


	/**
	 * Null until some code assigns a map, so readers must assign it before use.
	 */
	public static Map<String, String> cache;

	public static String preTrainId;

	/**
	 * Starts as an empty list, so code can add to it without creating it first.
	 */
	public static List<Map> backDataList = new ArrayList<>();
	public static String preDestEkiId;
	public static String preEkiId;
	public static String preDate;
	public static String preTime;
	public static String preTrainName;
	public static String preSenkuid;
	public static String preModifyDate;
	public static String preTrainMark;
	public static String preEkiMark;

	public static float scaleSave;
	public static boolean upDownFlg;
	public static boolean refeshFlg;
	public static boolean undoFlg;

	public static boolean saveFlg;

	public static boolean markFlg;

	public static boolean customFlg;

	public static boolean scrollFlg;
	public static int scrollX1;
	public static int scrollY1;

	public static boolean tvCommentVisibleFlg;

	/**
	 * Starts at -1 rather than 0.
	 */
	public static int trainRow = -1;

	public static List<EkiToriJoho> ekiToriJohosCustmize = new ArrayList<>();

	public static List<String> cusColIds;

	public static List<String> cusRowIds;

	public static boolean custmizeSetFlg;

	public static boolean lockFlg;

	public static boolean stopFlg;

	public static String params;

	/**
	 * Starts at -1, as firstBottom below does.
	 */
	public static int lastHeader = -1;

	public static int firstBottom = -1;

	public static String preLang;

	public static String preView;

	public static String preRiyoTime;

	public static JSEC0001DTO jse0001dto;

	public static JSE00900DTO jse00900dto;

	/**
	 * The selection fields start at -1, as preRiyohiTypeId and c01Num below do.
	 */
	public static int selectedRiyohiType = -1;

	public static int selectedRiyohi = -1;

	public static RiyohiJoho selectedRiyohiJoho;

	public static int preRiyohiTypeId = -1;

	public static Map<String,String> preParamsMap;

	public static int c01Num = -1;

	public static int maxImageCount = 0;
	public static int maxB03Count = 0;
}
