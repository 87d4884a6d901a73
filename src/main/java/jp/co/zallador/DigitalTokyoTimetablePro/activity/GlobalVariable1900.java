/*
 * Holds static scroll offsets for three views, along with the DTOs and parameters they use. These
 * values persist across activity instances for the life of the process.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE01900DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.DT01900Params;

/**
 * 全局的範囲のデータ保管
 */
abstract class GlobalVariable1900 {
	public static int scrollX1;
	public static int scrollX2;
	public static int scrollX3;
	public static int scrollY1;
	public static int scrollY2;
	public static int scrollY3;

	/**
	 * Created when the class loads, so it is never null unless code reassigns it.
	 */
	public static DT01900Params dt01900params = new DT01900Params();

	public static JSE01900DTO jse1900dto_1;
	public static JSE01900DTO jse1900dto_2;
	public static JSE01900DTO jse1900dto_3;

	public static boolean scrollFlg;
}
