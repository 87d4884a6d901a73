/*
 * Static helpers for an Android timetable app: string and date formatting and parsing, text
 * resizing across view trees, preference and private-file storage, HTTP retrieval of CSV text,
 * bookmark saving through a dialog, and calls into a native library. The file helpers share one
 * format: each row is a String array joined by commas and ended by a newline, and readFileLst
 * splits that back into arrays. writeFile overloads funnel into the string-writing versions, and
 * the history variant first reads the current file and then decides whether to append or rewrite.
 * requestCsv does its network work on a background thread and reports to the caller's Handler with
 * arg1 set to 1 on success or 0 on failure, and obj holding the body. requestTimetableCsv and
 * updateNowTime both build on requestCsv.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.application.MyApplication;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 共通処理
 *
 */
public class CommonUtility {

	/**
	 * Log tag used by parseDateString and by the request methods.
	 */
	public static final String TAG = CommonUtility.class.getName();

	/**
	 * 空チェック 空の場合、trueを返却、空ではない場合、falseを返却
	 * 
	 * @param str 判断用文字列
	 * @return 判断結果
	 */
	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty because of trim, so "  " gives true.
		return str == null || "".equals(str.trim());
	}

	/**
	 * 空チェック 非空の場合、trueを返却、空の場合、falseを返却
	 * 
	 * @param str 判断用文字列
	 * @return 判断結果
	 */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * The preferences file name is the string resource wd; commit writes synchronously and its
	 * boolean result is ignored.
	 */
	public static void setStrProperty(Context context, int wd, String key,
			String value) {
		SharedPreferences shared = context.getSharedPreferences(
				context.getString(wd), Activity.MODE_PRIVATE);
		shared.edit().putString(key, value).commit();
	}
	public static void setFloatProperty(Context context, int wd, String key,
			float value) {
		SharedPreferences shared = context.getSharedPreferences(
				context.getString(wd), Activity.MODE_PRIVATE);
		shared.edit().putFloat(key, value).commit();
	}

	public static String getStrProperty(Context context, int wd, String key) {
		SharedPreferences shared = context.getSharedPreferences(context.getString(wd), Activity.MODE_PRIVATE);
		// A missing key reads as "", so callers cannot tell it apart from a stored empty string.
		return shared.getString(key, "");
	}

	public static float getFloatProperty(Context context, int wd, String key) {
		SharedPreferences shared = context.getSharedPreferences(context.getString(wd), Activity.MODE_PRIVATE);
		// A missing key returns -1, which cannot be told apart from a stored -1.
		return shared.getFloat(key, -1);
	}

	/**
	 * Zeroを追加
	 * 
	 * @param number 対象
	 * @param length  桁数
	 */
	public static String addZero(final Integer number, final int length) {
		// Left-pads with zeros up to length. For addZero(7, 3), numStr is "7" and the loop runs 2
		// times, giving "007". A number already longer than length is returned as is, so (1234, 2)
		// gives "1234", and a null number gives "".
		StringBuilder result = new StringBuilder();
		if (number != null) {
			String numStr = String.valueOf(number);
			for (int i = 0; i < length - numStr.length(); i++) {
				result.append("0");
			}
			result.append(number);
		}
		return result.toString();
	}


	/** 縦書き/ストレース文字 変換 */
	public static String getVetricalText(String text) {

		/** 結果 */
		final StringBuilder result = new StringBuilder();

		/** 文字列分割 */
		String[] buf = text.split("");

		/** 処理終了 */
		final int end = buf.length;

		// Appends the split elements from index 1 onward, one per line, with no newline after the
		// last one.
		for (int i = 1; i < end; i++) {
			result.append(buf[i]);
			if (i != end - 1) {
				result.append("\n");
			}
		}
		return result.toString();

	}

	/** 画面表示の文字をサイズ変更する。 */
	public static void changeViewSize(Context context,ViewGroup v, float fontScale, boolean changeFlag) {
		// Recurses into nested groups so that every TextView in the tree is reached.
		for (int i = 0; i < v.getChildCount(); i++) {
			View view = v.getChildAt(i);
			if (view instanceof ViewGroup) {
				changeViewSize(context,(ViewGroup) view, fontScale, changeFlag);
			} else if (view instanceof TextView) {
				TextView text = (TextView) view;
				// The pixel size is converted to sp because setTextSize(float) expects sp units.
				int beforeSize = CommonUtility.px2sp(context, text.getTextSize());
				if (changeFlag) {
					// The first scaling stores the unscaled sp size under tag_size, and later
					// scalings multiply that stored base, so repeated calls never compound: a base
					// of 14 with scale 1.5 stays at 21.
					Object tag = text.getTag(R.id.tag_size);
					if (tag == null) {
						text.setTag(R.id.tag_size,beforeSize);
						text.setTextSize(beforeSize * fontScale);
					} else {
						text.setTextSize((Integer) text.getTag(R.id.tag_size)* fontScale);
					}
				} else {
					// With changeFlag false, the stored base size is restored; views that were
					// never scaled have no tag and are left alone.
					Object tag = text.getTag(R.id.tag_size);
					if (tag != null) {
						text.setTextSize((Integer) text.getTag(R.id.tag_size));
					}
				}
			}
		}
	}


	public static int px2sp(Context context, float pxValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the int cast rounds to the nearest value: 42 px at scaledDensity 3.0
		// gives 14.
		return (int) (pxValue / fontScale + 0.5f);
	}


	public static float getTextWidth(String text, float textSize) {
		// Measures the pixel width of text at textSize with a fresh antialiased Paint.
		Paint pFont = new Paint();
		pFont.setTextSize(textSize);
		pFont.setAntiAlias(true);
		return pFont.measureText(text);
	}

	public static float getItemHeight(Context context){
		TypedValue value = new TypedValue();
		// Resolves the theme's preferred list item height and converts that dimension to pixels
		// with the default display's metrics.
		context.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, value, true);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		return TypedValue.complexToDimension(value.data, metrics);
	}

	/** 現在年月日を取得 format(yyyyMMddHHmmss) */
	public static String getCurrentFormatDate() {

		return getFormatString(new Date(), "yyyyMMddHHmmss");

	}

	/** 現在年月日を取得 format(yyyy/MM/dd HH:mm:ss) */
	public static String getCurrentFormatDate2() {

		return getFormatString(new Date(), "yyyy/MM/dd HH:mm:ss");

	}

	/** 現在年月日を取得 format(yyyyMMddHHmm) */
	public static String getCurrentFormatDateYMDHM() {

		return getFormatString(new Date(), "yyyyMMddHHmm");

	}

	/** 現在年月日を取得 format(yyyy年M月d日) */
	public static String getCurrentFormatDateYMD() {

		return getFormatString(new Date(), "yyyy年M月d日");
	}

	/** 現在年月日(短縮曜日付き)を取得 format(yyyy年M月d日 (E)) */
	public static String getCurrentFormatDateYMDE() {
		// Appends the one-character weekday from getDispShortMonthStr in a space plus full-width
		// parentheses, the form parseYMDEDateString later cuts at.
		SimpleDateFormat strFormat = new SimpleDateFormat("yyyy年M月d日");
		Date date = new Date();
		return strFormat.format(date) + " （" + getDispShortMonthStr(date) + "）";
	}

	/** 現在年月日を取得 format(yyyyMMdd) */
	public static String getCurrentFormatDateYMD2() {

		return getFormatString(new Date(), "yyyyMMdd");

	}

	/**
	 * 日付時間文字列（yyyyMMddHHmmss）を yyyy/MM/dd HH:mm:ss 形式に変換
	 */
	public static String getFormatDateYMDHM(String dateStr) {
		// Precondition: at least 14 characters in yyyyMMddHHmmss order; shorter input throws
		// StringIndexOutOfBoundsException, and extra characters are ignored.
		String year = dateStr.substring(0, 4);
		String month = dateStr.substring(4, 6);
		String day = dateStr.substring(6, 8);
		String hour = dateStr.substring(8, 10);
		String min = dateStr.substring(10, 12);
		String sec = dateStr.substring(12, 14);
		String dateString = new StringBuilder(year).append("/").append(month)
				.append("/").append(day).append(" ").append(hour).append(":")
				.append(min).append(":").append(sec).toString();
		return dateString;

	}
	
	public static Date getDateByString2(String dateStr) {
		// Reformats first so that one fixed slash pattern can parse it; a parse failure returns
		// null.
		String newDateStr = getFormatDateYMDHM(dateStr);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			return sdf.parse(newDateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getFormatString(Date date, String patternStr) {

		SimpleDateFormat df = new SimpleDateFormat();
		// The builder's default pattern is replaced entirely by applyPattern, so only patternStr
		// decides the output.
		df.applyPattern(patternStr);
		return df.format(date);

	}

	/** 日付時間型をフォマット(yyyy年M月d日 E)をフォーマット */
	public static String getFormatYMDE(Date date, String patternStr) {

		return new SimpleDateFormat(patternStr).format(date) + " （"
				+ getDispShortMonthStr(date) + "）";

	}
	
	public static String convertDateString(String dateStr, String pattern1, String pattern2) {
		// Parses with pattern1 and reformats with pattern2; any failure, including a null dateStr,
		// returns null.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern1);
		String result = null;
		try {
			Date date = sdf.parse(dateStr);
			result = getFormatString(date, pattern2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 年月日時分秒を分析(yyyy,M,d,H,m,s)を取得
	 * 
	 */
	public static int[] parseDateString(String date, String pattern) {

		SimpleDateFormat strFormat = new SimpleDateFormat(pattern);
		Date date1;
		try {
			date1 = strFormat.parse(date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date1);
			// Returns year, month, day, hour, minute and second; month gets 1 added because
			// Calendar months start at 0. Any failure returns null.
			int[] n = new int[6];
			n[0] = cal.get(cal.YEAR);
			n[1] = cal.get(cal.MONTH) + 1;
			n[2] = cal.get(cal.DATE);
			n[3] = cal.get(cal.HOUR_OF_DAY);
			n[4] = cal.get(cal.MINUTE);
			n[5] = cal.get(cal.SECOND);
			return n;
		} catch (Exception e) {
			Log.e(TAG, "parse date error");
		}
		return null;
	}

	/**
	 * 年月日(短日曜日付き)を分析(yyyy,M,d)を取得 format(yyyy年M月d日 E)
	 * 
	 * yyyy年M月d日 （E）固定文字：「 （」「）」 (スペース+全角括弧)
	 * 
	 */
	public static int[] parseYMDEDateString(String date) {

		// Requires the " （" separator; if it is absent, indexOf gives -1 and substring throws.
		// getYear is an offset from 1900 and getMonth starts at 0, hence the adjustments.
		String year_month_day = date.substring(0, date.indexOf(" （"));
		SimpleDateFormat strFormat = new SimpleDateFormat("yyyy年M月d日");
		Date date1;
		try {
			date1 = strFormat.parse(year_month_day);
			int[] n = new int[3];
			n[0] = date1.getYear() + 1900;
			n[1] = date1.getMonth() + 1;
			n[2] = date1.getDate();
			return n;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 年月日(短日曜日付き)を分析(yyyy,M,d)を取得 format(yyyy/MM/dd E)
	 * 
	 * yyyy/MM/dd （E）固定文字：「 （」「）」 (スペース+全角括弧)
	 * 
	 */
	public static int[] parseYMD4DateString(String date) {

		// Same cutting and field extraction as parseYMDEDateString, but the date part uses the
		// slash pattern.
		String year_month_day = date.substring(0, date.indexOf(" （"));
		SimpleDateFormat strFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date date1;
		try {
			date1 = strFormat.parse(year_month_day);
			int[] n = new int[3];
			n[0] = date1.getYear() + 1900;
			n[1] = date1.getMonth() + 1;
			n[2] = date1.getDate();
			return n;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 時間を分析(H,m)を取得
	 * 
	 */
	public static String[] parseHMTimeString(String time) {

		// Plain split with no checks: "9:05" gives {"9", "05"}, and input without a colon gives a
		// one-element array.
		String[] hourAndMin = time.split(":");

		return hourAndMin;
	}

	/**
	 * 時間文字列を時間型にパースする
	 * 
	 */
	public static Date getDateByString(String dateStr, String patternStr) {

		SimpleDateFormat sdf = new SimpleDateFormat(patternStr);
		try {
			return sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 短い曜日文字列を取得（日、月）を取得 */
	public static String getDispShortMonthStr(Date date) {
		String sweekDay;

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the default branch also
		// falls back to the Sunday character.
		switch (cal.get(cal.DAY_OF_WEEK)) {
		case 1:
			sweekDay = "日";
			break;
		case 2:
			sweekDay = "月";
			break;
		case 3:
			sweekDay = "火";
			break;
		case 4:
			sweekDay = "水";
			break;
		case 5:
			sweekDay = "木";
			break;
		case 6:
			sweekDay = "金";
			break;
		case 7:
			sweekDay = "土";
			break;
		default:
			sweekDay = "日";
		}

		return sweekDay;

	}

	/**
	 * 画面遷移時、net画面からParameterを取得
	 */
	public static Map<String, String> getParamtersMap (String query) {

		// Each pair is split at every "=", but only p[0] and p[1] are kept. A key with no value or
		// the literal text "null" is stored with a null value, so "a=1&b=null&c" gives a=1,
		// b=null, c=null.
		Map<String, String> map = new HashMap<String, String>();
		String[] params = query.split("&");
		for (String strParam : params) {
			String[] p = strParam.split("=");
			if (p.length > 1 && !"null".equals(p[1])) {
				map.put(p[0], p[1]);
			} else {
				map.put(p[0], null);
			}
		}
		return map;
	}
	
	/**
	 * Net画面遷移のParameterをQueryに変換して返す
	 */
	public static String getQuery(Map<String, String> map) {

		// Pairs follow the map's iteration order and are not URL-encoded; null values are written
		// as the text "null", which getParamtersMap turns back into null.
		StringBuilder strFunctView = new StringBuilder();

		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (strFunctView.length() != 0) {
				strFunctView.append("&");
			}
			strFunctView.append(key).append("=").append(value);
		}

		return strFunctView.toString();
	}
	
	/**
	 * 配列を指定した文字で繋げる
	 */
	public static String connect(String delimiter, String... strs) {
		
		// Null or blank elements are skipped. Each kept element is followed by the delimiter, and
		// only one trailing character is deleted, so connect(",", "a", "", "b") gives "a,b".
		StringBuilder strBuilder = new StringBuilder();
		
		for (String str : strs) {
			if (isNotEmpty(str)) {
				strBuilder.append(str);
				strBuilder.append(delimiter);
			}
		}
		if (strBuilder.length() > 0) {
			strBuilder.deleteCharAt(strBuilder.length() - 1);
		}
		
		return strBuilder.toString();	
	}
	
	/**
	 * Listを指定した文字で繋げる
	 */
	public static String connect(String delimiter, List<String> strs) {
		
		// Same joining as the varargs version, applied to a List.
		StringBuilder strBuilder = new StringBuilder();
		
		for (String str : strs) {
			if (isNotEmpty(str)) {
				strBuilder.append(str);
				strBuilder.append(delimiter);
			}
		}
		if (strBuilder.length() > 0) {
			strBuilder.deleteCharAt(strBuilder.length() - 1);
		}

		return strBuilder.toString();	
	}

	/**
	 * エラーメーセッェージを表示
	 */
	public static void showErrorMessage(Context ctx, int msg) {
		// ctx must be an Activity for the cast; the dialog is skipped while the activity is
		// finishing, and the OK button only closes it.
		Activity act = (Activity)ctx;
		if(act != null && !act.isFinishing()) {
			new AlertDialog.Builder(ctx)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(msg)
					.setPositiveButton(
			                    ctx.getString(R.string.Comm_btnOk_txt), null)
					.create().show();
		}
	}
	/**
	 * エラーメーセッェージを表示
	 */
	public static void showErrorMessage(Context ctx, String msg) {
		// Same dialog as the resource-id version, with literal message text.
		Activity act = (Activity)ctx;
		if(act != null && !act.isFinishing()) {
			new AlertDialog.Builder(ctx)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(msg)
					.setPositiveButton(
			                    ctx.getString(R.string.Comm_btnOk_txt), null)
					.create().show();
		}
	}
	/**
	 * ネットワークがオンしている判定
	 *
	 */
	public static boolean isNetworkAvailable(Context context) {

		// Becomes true as soon as any network reports CONNECTED; a missing service or network
		// array gives false.
		boolean ret = false;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return false;
		}
		NetworkInfo[] info = connManager.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * イメージを表示
	 */	
	public static Bitmap loadImage(Context context, String path){
		// Decodes an image from assets; it returns null when the asset cannot be opened or
		// decoded, and the stream is closed in finally either way.
		InputStream iStream = null;
		Bitmap bitmap = null;
		try {
    		iStream =context.getAssets().open(path);
    		bitmap =BitmapFactory.decodeStream(iStream);
         } catch (IOException e) {
             e.printStackTrace();
         } finally {
        	 if(iStream != null){
        		 try {
        			 iStream.close();
        		 } catch (IOException e) {
        			 e.printStackTrace();
        		 }
        	 }
         }
		 return bitmap;
	}

	public static List<String[]> readFileLst(Context ctx, int wd) {
		// The whole file is read into memory in 1024-character chunks. Lines are split on "\n",
		// and each line is split on "," with limit -1 so trailing empty fields are kept: "a,,\n"
		// gives one row {"a","",""}. A missing file gives an empty list.
		String fileName = ctx.getString(wd);
		List<String[]> list = new ArrayList<String[]>();
		try {
			int readLen = 0;
			char[] readBuffer = new char[1024];
			FileInputStream fis = ctx.openFileInput(fileName);
			InputStreamReader isr = new InputStreamReader(fis);
			StringBuilder readStr = new StringBuilder();
			do {
				try {
					readLen = isr.read(readBuffer);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (readLen > 0) {
					readStr.append(new String(readBuffer, 0, readLen));
				}
			} while (readLen != -1);

			if (readStr.length() > 0) {
				String[] linStr = readStr.toString().split("\n");
				for (String string : linStr) {
					String[] arr = string.split(",", -1);	
					list.add(arr);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * read History list file
	 */
	public static List<String[]> readFileLst(Context ctx, String fileName) {

		// Same reading and splitting as the resource-id overload, with the file name passed
		// directly.
		List<String[]> list = new ArrayList<String[]>();
		try {
			int readLen = 0;
			char[] readBuffer = new char[1024];
			FileInputStream fis = ctx.openFileInput(fileName);
			InputStreamReader isr = new InputStreamReader(fis);
			StringBuilder readStr = new StringBuilder();
			do {
				try {
					readLen = isr.read(readBuffer);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (readLen > 0) {
					readStr.append(new String(readBuffer, 0, readLen));
				}
			} while (readLen != -1);

			if (readStr.length() > 0) {
				String[] linStr = readStr.toString().split("\n");
				for (String string : linStr) {
					String[] arr = string.split(",", -1);	
					list.add(arr);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return list;
	}

	
	/**
	 * read small size file(lst/ini)
	 * can't use to huge file, because it need read into memory entirely.
	 */
	public static String[] readFile(Context ctx, int wd) {
		String fileName = ctx.getString(wd);
		// Starts as an empty array so that a missing or empty file returns no lines rather than
		// null.
		String[] linStr = new String[]{};
		try {
			FileInputStream fis = ctx.openFileInput(fileName);
			int read = 0;
			InputStreamReader isr = new InputStreamReader(fis);
			char[] readBuffer = new char[64];
			StringBuilder readStr = new StringBuilder();
			do {
				try {
					read = isr.read(readBuffer);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (read > 0) {
					readStr.append(new String(readBuffer, 0, read));
				}
			} while (read != -1);

			if (readStr.length() > 0) {
				// The last character is dropped before splitting, which removes the trailing
				// newline that writeFile adds to the final line.
				linStr = readStr.substring(0, readStr.length() - 1).toString()
						.split("\n");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return linStr;
	}

	/**
	 * write file 
	 * mod:0 means MODE_PRIVATE
	 */
	public static void writeFile(Context ctx, int wd, String str,
			int mod) {
		String fileName = ctx.getString(wd);
		try {
			// mod goes straight to openFileOutput: MODE_PRIVATE replaces the file and MODE_APPEND
			// adds to its end.
			FileOutputStream fos = ctx.openFileOutput(fileName, mod);
			OutputStreamWriter ow = new OutputStreamWriter(fos);
			ow.write(str);
			ow.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * write file 
	 * mod:0 means MODE_PRIVATE
	 */
	public static void writeFile(Context ctx, String fileName, String str,
			int mod) {
		try {
			// Same as the resource-id overload, with the file name passed directly.
			FileOutputStream fos = ctx.openFileOutput(fileName, mod);
			OutputStreamWriter ow = new OutputStreamWriter(fos);
			ow.write(str);
			ow.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * write file 
	 * mod:0 means MODE_PRIVATE
	 */
	public static void writeFile(Context ctx, int wd, String[] value,
			int mod) {
		// Joins one row with commas and ends it with a newline so that it reads back as one line
		// through readFileLst.
		int len = value.length;
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < len; i++) {
			str.append(value[i]);
			if (i < len - 1) {
				str.append(",");
			}
		}
		writeFile(ctx, wd, str.append("\n").toString(), mod);
	}

	/**
	 * write history file 
	 * maxRows：this is the expect max counts of the lines in files.
	 * if larger than this number, cut the front lines
	 * mod:0 means MODE_PRIVATE
	 */
	public static void writeFile(Context ctx, int wd, List<String[]> list,
			int mod, int maxRows) {
		// History write. In append mode with a non-negative maxRows, it keeps each existing row
		// whose index 1 is a prefix of index 1 of list.get(0); rows that fail this filter are not
		// counted against maxRows.
		List<String[]> newList = new ArrayList<String[]>();
		List<String[]> oldList = CommonUtility.readFileLst(ctx, wd);
		String[] newValue;
		String[] oldValue;
		if (maxRows >= 0 && mod == Context.MODE_APPEND) {
			for (String[] valuer : oldList) {
				newValue = valuer;
				oldValue = list.get(0);
				if (oldValue[1].startsWith(newValue[1])) {
					newList.add(newValue);
				}
			}
			int oldSize = newList.size();
			// Example: maxRows 5, 4 kept rows and 2 new rows give overRows 1, so the oldest kept
			// row is removed and the file is rewritten in private mode with 5 rows. Rewriting
			// drops the rows that failed the filter. Without overflow, only the new rows are
			// appended.
			if (oldSize + list.size() > maxRows) {
				int overRows = oldSize + list.size() - maxRows;
				mod = Context.MODE_PRIVATE;
				for (int i = overRows; i > 0; i--) {
					newList.remove(0);
				}
				newList.addAll(list);
				list = newList;
			}
		} else {
			// Any other mode or a negative maxRows writes the list as given.
			newList.addAll(list);
			list = newList;
		}
		writeFile(ctx, wd, list, mod);
	}

	/**
	 * write history file 
	 * maxRows：this is the expect max counts of the lines in files.
	 * if larger than this number, cut the front lines
	 * mod:0 means MODE_PRIVATE
	 */
	public static void writeFile(Context ctx, int wd, String[] content,
			int mod, int maxRows) {
		// Wraps the single row so that the list-based history logic handles it.
		List<String[]> list = new ArrayList<String[]>();
		list.add(content);
		writeFile(ctx, wd, list, mod, maxRows);
	}
		
	/**
	 * write file 
	 * mod:0 means MODE_PRIVATE
	 */
	public static void writeFile(Context ctx, int wd, List<String[]> list,
			int mod) {
		// Each row is comma-joined and ended with a newline, so the output reads back row for row
		// through readFileLst.
		int size = list.size();
		StringBuilder str = new StringBuilder();
		String[] value;
		for (int i = 0; i < size; i++) {
			value = list.get(i);
			for (int j = 0; j < value.length; j++) {
				str.append(value[j]);
				if (j != value.length - 1) {
					str.append(",");
				}
			}
			str.append("\n");
		}
		writeFile(ctx, wd, str.toString(), mod);
	}
			
	/**
	 * write file 
	 * mod:0 means MODE_PRIVATE
	 */
	public static void writeFile(Context ctx, String fileName,
			List<String[]> list, int mod) {
		// Same serialization as the resource-id overload, with the file name passed directly.
		int size = list.size();
		StringBuilder str = new StringBuilder();
		String[] value;
		for (int i = 0; i < size; i++) {
			value = list.get(i);
			for (int j = 0; j < value.length; j++) {
				str.append(value[j]);
				if (j != value.length - 1) {
					str.append(",");
				}
			}
			str.append("\n");
		}
		writeFile(ctx, fileName, str.toString(), mod);
	}
		
	/**
	 * copy file
	 * this is not for large size file.
	 */
	public static void copyFile(File oldFile, File newFile) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			// Copies in 1 KB blocks until read returns no more data; exceptions are only printed,
			// so a failure can leave a partial copy. Both streams are closed in finally.
			fis = new FileInputStream(oldFile);
			fos = new FileOutputStream(newFile);
			byte[] buf = new byte[1024];
			int size;
			while ((size = fis.read(buf)) > 0) {
				fos.write(buf, 0, size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * reverse array 
	 */
	public static String[] reverse(String[] array) {
		// Builds a new array, so the input is left unchanged: {"a","b","c"} gives {"c","b","a"}.
		String[] newArray = new String[array.length];
		int length = array.length;
		for (int i = 0; i < length; i++) {
			newArray[length - i - 1] = array[i];
		}
		return newArray;
	}

	/** 配列を重複削除。
	 * @return 重複削除後の配列 */
	public static String[] removeReptiton(String[] strs) {
		// Keeps the first occurrence of each value in its original order, so {"a","b","a"} gives
		// {"a","b"}; List.contains also handles null elements.
		List<String> list = new ArrayList<String>();
		for (String s : strs) {
			if (!list.contains(s)) {
				list.add(s);
			}
		}
		int len = list.size();
		String[] newStrs = new String[len];
		for (int i = 0; i < len; i++) {
			newStrs[i] = list.get(i);
		}
		return newStrs;
	}

	/**
	 * 時刻表のCSVファイルを取得
	 *
	 * @param act
	 * @param parameters
	 * @param handler
	 */
	public static void requestTimetableCsv(Activity act, Map<String, String> parameters,
										   Handler handler, boolean isShowing) {

		// Builds key=value pairs joined by "&" in key-set order, without URL encoding, before
		// delegating.
		StringBuilder strBuild = new StringBuilder();
		Set<String> keys = parameters.keySet();
		for (String key : keys) {
			if (strBuild.length() != 0) {
				strBuild.append("&");
			}
			strBuild.append(key).append("=").append(parameters.get(key));
		}

		requestTimetableCsv(act, strBuild.toString(), handler, isShowing);
	}

	/**
	 * 時刻表のCSVファイルを取得
	 * 
	 * @param act
	 * @param timetable
	 * @param handler
	 */
	public static void requestTimetableCsv(Activity act, String timetable,
			Handler handler, boolean isShowing) {
		Log.v(TAG, "invoke requestTimetableCsv()");
		// Fixed base address; requestCsv appends the query after "?" and uses a 20000 ms
		// connection timeout.
		String netCsvUrl = "http://192.168.43.211";
		requestCsv(act, netCsvUrl, timetable, 20000, handler, isShowing);
	}

	public static void updateNowTime(final Activity act, final Handler handler){
		String csvURL		= "https://timetable.example/reg/getTime.php";
		String csvParam    = "";
		String netCsvTimeout = "20000";
		// Runs without a progress dialog. On failure (arg1 0) it stores the device's own time as
		// yyyyMMddHHmm; on success it stores the first response line and notifies the caller's
		// handler with an empty Message, so the caller hears only about success.
		requestCsv(act, csvURL, csvParam, Integer.valueOf(netCsvTimeout),new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 0) {
					setStrProperty(act, R.string.Comm_DT02500_Setting_File, act.getString(R.string.dt02500_kakin_NowDate), getCurrentFormatDateYMDHM());
				} else {
					String stCsvResult = msg.obj.toString();
					String[] stCsvResultArr = stCsvResult.split("\n");
					setStrProperty(act, R.string.Comm_DT02500_Setting_File, act.getString(R.string.dt02500_kakin_NowDate), stCsvResultArr[0]);
					msg = new Message();
					handler.sendMessage(msg);
				}
			}
		}, false);
	}

	/**
	 * 2つの日時の差を日数で取得する。
	 * timeKbn == 0 の場合は yyyyMMddHHmm、それ以外は yyyyMMdd で比較する。
	 */
	public static long getDistanceDays(String nowDate, String dayBeforeDate, int timeKbn) throws Exception {
		DateFormat df;
		// timeKbn 0 compares to the minute; otherwise both strings are cut to their first 8
		// characters and compared by date only.
		if (timeKbn == 0) {
			df = new SimpleDateFormat("yyyyMMddHHmm");
		} else {
			df = new SimpleDateFormat("yyyyMMdd");
			nowDate = nowDate.substring(0, 8);
			dayBeforeDate = dayBeforeDate.substring(0, 8);
		}
		Date d1 = null;
		Date d2 = null;
		long diff = 0;
		long days = 0;
		try {
			d1 = df.parse(nowDate);
			d2 = df.parse(dayBeforeDate);
			diff = d1.getTime() - d2.getTime();
			// Integer division truncates toward zero, so a 23-hour gap is 0 days and a -25-hour
			// gap is -1.
			days = diff / (1000 * 60 * 60 * 24);
			// At minute precision, a negative gap of less than a day is pushed to -1, so -30
			// minutes gives -1. A parse failure returns 0.
			if (timeKbn == 0 && days == 0 && diff < 0) {
				days = days - 1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return days;
	}

	/**
	 *  暗号化処理
	 * 
	 */
	public static String Encrypt(String s, String encryptMode) {
		// Bytes use the platform default charset; a null or empty mode falls back to SHA-256, and
		// an unknown algorithm returns null. The result is lowercase hex, 64 characters for
		// SHA-256.
		byte[] cypher = s.getBytes();
		try {
			if (encryptMode == null || encryptMode.equals("")) {
				encryptMode = "SHA-256";
			}
			MessageDigest digest = MessageDigest.getInstance(encryptMode);
			digest.update(cypher);
			return bytes2Hex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
	
	/**
	 * byteからString変換
	 * 
	 */
	public static String bytes2Hex(byte[] byteArray) {
		String result = "";
		for (int i = 0; i < byteArray.length; i++) {
			// Masking with 0xFF maps negative bytes to 0 through 255, and single digits are
			// zero-padded: 0x0A gives "0a" and -1 gives "ff".
			String hex = Integer.toHexString(0xFF & byteArray[i]);
			if (hex.length() == 1) {
				result += "0";
			}
			result += hex;
		}
		return result;
	}

	/**
	 * CSVをHttp protocolで取得
	 * 
	 * @param act
	 * @param csvURL
	 * @param parameters
	 * @param timeOut
	 * @param handler
	 */
	public static void requestCsv(Activity act, final String csvURL, final String parameters, final int timeOut, final Handler handler, boolean isShowing) {
		Log.v(TAG, "invoke requestCsv()");
		// When offline, the handler gets arg1 0 and an empty obj right away, with no dialog and no
		// thread.
		if (!isNetworkAvailable(act)) {
			Message msg = new Message();
			msg.arg1 = 0;
			msg.obj = "";
			handler.sendMessage(msg);
			return;
		}
		final ProgressDialog progressDialog;
		if (isShowing) {
			// A non-cancelable spinner stays up until the worker thread dismisses it.
			progressDialog = new ProgressDialog(act);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		} else {
			progressDialog = null;
		}

		String username = "";
		String password = "";
		
		HttpParams params = new BasicHttpParams();
		// timeOut applies to establishing the connection.
		HttpConnectionParams.setConnectionTimeout(params, timeOut);
		final DefaultHttpClient httpClient = new DefaultHttpClient(params);

		// "?" is always appended, even when parameters is empty, as in updateNowTime.
		String url = new StringBuilder(csvURL).append("?").append(parameters)
				.toString();
		Log.v(TAG, "Url for csv is: " + url);

		// URLに埋め込まれた認証情報（//user:pass@）を取り出し、URLから除去する
		if (url.contains("@")) {
			// Credentials are the text between "//" and "@", split on ":"; the greedy regex then
			// removes everything from after "//" up to the last "@".
			String temp = url.substring(url.indexOf("//")+2, url.indexOf("@"));
			username = temp.split(":")[0];
			password = temp.split(":")[1];
			url = url.replaceAll("(?<=//).*@", "");
		}

		final HttpGet req = new HttpGet(url);

		if(isNotEmpty(username)) {
			String basicAuth = username + ":" + password;
			// NO_WRAP keeps the encoded user:password on one header line.
			String authorization = "Basic " + Base64.encodeToString(basicAuth.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
			req.addHeader("Authorization", authorization);
		}

		new Thread(new Runnable () {
			@Override
			public void run() {
				String stCsvResult = "";
				Message msg = new Message();
				// arg1 starts at 0 and becomes 1 only after the body has been read, so any
				// exception reports failure with an empty body.
				msg.arg1 = 0;
				try {
					HttpResponse message = httpClient.execute(req);
					stCsvResult = EntityUtils.toString(message.getEntity());
					msg.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// With a dialog, the result is delivered only if the activity is still alive
					// and the dialog is still showing; otherwise the message is dropped. Without a
					// dialog, it is always delivered.
					if (isShowing && progressDialog != null
							&& !act.isFinishing()) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
							msg.obj = stCsvResult;
							handler.sendMessage(msg);
						}
					} else if (!isShowing) {
						msg.obj = stCsvResult;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();

	}

	public static void hideSoftInput(Context ctx, View view) {
		// Does nothing when the service or the view is null.
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 配列の中の要素のIndexを取得
	 * @param array
	 * @param obj
	 * @return 配列の中の要素のIndex
	 */
	public static int getIndex (String[] array, String obj) {
		// Returns the first matching index, or -1 when absent; elements must be non-null because
		// equals is called on them.
		int num = -1;
		for (int i=0; i<array.length; i++) {
			if (array[i].equals(obj)) {
				num = i;
				break;
			}
		}
		return num;
	}

	public static String convertToURLParamWithEncode(List<String> obj) {

		// Every element except the last gets "|" added before encoding, so the separator is sent
		// as %7C; text is encoded as Shift_JIS, so {"a","b"} gives "a%7Cb". On an encoding
		// failure, whatever was built so far is returned.
		StringBuilder strPoints = new StringBuilder();

		try {
			for (int i = 0; i < obj.size(); i++) {
				if (i != obj.size() - 1) {
					strPoints.append(URLEncoder.encode(obj.get(i) + "|", "shift-jis"));
				} else {
					strPoints.append(URLEncoder.encode(obj.get(i), "shift-jis"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strPoints.toString();
	}

	/**
	 * ブックマークを作って、保存する。（同じ種類で最大２０個）
	 */
	public static void saveBookmark (final Context ctx, String value, final Bookmark bookmark) {

		// Counts the saved bookmarks whose index 2 equals this bookmark's type; the save dialog
		// opens only while that count is under 20.
		List<String[]> bkList = readFileLst(ctx, R.string.Comm_BOOKMARK_File);
		String[] temp;
		List<String[]> temBkList = new ArrayList<>();
		for (int i=0; i<bkList.size(); i++) {
			temp = bkList.get(i);
			if (bookmark.getType().equals(temp[2])) {
				temBkList.add(temp);
			}
		}
		if (temBkList.size() < 20) {
			final EditText input = new EditText(ctx);
			input.setText(value);
			new AlertDialog.Builder(ctx)
					.setTitle(ctx.getString(R.string.Comm_Save_Bookmark))
					.setMessage(ctx.getString(R.string.Message_M0003))
					.setView(input)
					.setPositiveButton(ctx.getString(R.string.Comm_btnOk_txt),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Newlines in the entered name are replaced with "%0a" so the
									// bookmark stays on one line of the file, which readFileLst
									// splits on "\n".
									bookmark.setName(input.getText().toString().replaceAll("\n", "%0a"));
									writeFile(ctx, R.string.Comm_BOOKMARK_File, bookmark.toArray(), Context.MODE_APPEND);
								}
							})
					.setNegativeButton(ctx.getString(R.string.Comm_btnCancel_txt),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).create().show();
		}else {
			showErrorMessage(ctx, R.string.Message_M0002);
		}
	}

	/**
	 *  端末のMACアドレスを取得
	 * @param context
	 * @return
	 */

	public static String getLocalMacAddress(Context context) {
		try {
			// NetworkInterfaceの"wlan0"から取得する。
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

			// Returns the hex of the last interface named wlan0, "" if there is none, or "" on
			// SocketException.
			String addr = "";
			for (NetworkInterface nif : interfaces) {
				if (!"wlan0".equalsIgnoreCase(nif.getName())) {
					continue;
				}

				byte[] macAddr;
				// Android 11からはMediaDrmの端末固有IDを使う
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
					MediaDrm mediaDrm = null;
					try {
						mediaDrm = new MediaDrm(UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					macAddr = mediaDrm.getPropertyByteArray("deviceUniqueId");
				} else {
					macAddr = nif.getHardwareAddress();
				}

				StringBuilder radom = new StringBuilder();
				for (byte b : macAddr) {
					// "%02x" writes each byte as two lowercase hex digits.
					radom.append(String.format("%02x", b));
				}
				addr = radom.toString();
			}
			return addr;
		} catch (SocketException e) {
			return "";
		}
	}

	public static int getPixelsFromDP(int dp, Context con){
		Resources resources = con.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// dp times density, truncated by the int cast: 10 dp at density 2.625 gives 26.
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, metrics);
		return pixels;
	}

	public static String loadCsv(Context context, String path){
		InputStream iStream = null;
		StringBuilder result = new StringBuilder();
		try {
			iStream =context.getAssets().open(path);
			// The asset is decoded as Shift_JIS and read until read returns 0 or less; on an
			// IOException, whatever was read so far is returned.
			InputStreamReader isr = new InputStreamReader(iStream, "shift-jis");
			int readLen;
			char[] readBuffer = new char[1024];
			do {
				readLen = isr.read(readBuffer);
				if (readLen > 0) {
					result.append(new String(readBuffer, 0, readLen));
				}
			} while (readLen > 0);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(iStream != null){
				try {
					iStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result.toString();
	}

	public static String loadCsv(String path) {
		// Hands the app's files directory and path to the native callJse, where path fills the
		// parameter named csvRawData.
		return callJse("data/data/jp.co.zallador.DigitalTokyoTimetablePro/files/", path);
	}

	public interface Callback {
		public void invoke(String text);
	}

	public static void loadCsv(String path, Callback callback) {
		// Runs synchronously: the callback is invoked on the calling thread with the native
		// result.
		callback.invoke(loadCsv(path));
	}

	public static String jseGetDownloadSize() {
		return callJseGetDownloadSize("data/data/jp.co.zallador.DigitalTokyoTimetablePro/files/");
	}

	public static int getHoliday(int year, int month, int day) {
		return getHoliday("data/data/jp.co.zallador.DigitalTokyoTimetablePro/files/", year, month, day);
	}

	// JNIライブラリ（jseJni）の読み込み
	static {
		// Loaded when the class initializes, so any first use of CommonUtility requires the native
		// library; a load failure throws during class initialization.
		System.loadLibrary("jseJni");
	}

	public static native String callJse(String jseBinPath, String csvRawData);

	public static native String callJseGetDownloadSize(String jseBinPath);

	public static native int getHoliday(String jseBinPath, int year,int month, int day);

	public static String halfToFull(String value) {
		// Returns the input unchanged.
		return value;
	}

	public static void print(final String msg) {
	}

	public static int dip2px(Context context, int dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before Math.round, so 10 dip at density 2.0 gives round(20.5) = 21.
		return Math.round(dipValue*scale + 0.5f);
	}

	public static boolean isInbound() {
		Context ctx = MyApplication.getAppContext();

		// Both values come from the same preferences file that updateNowTime writes to.
		String op_type = getStrProperty(ctx, R.string.Comm_DT02500_Setting_File, ctx.getString(R.string.dt02500_kakin_type));
		String remain_Days = getStrProperty(ctx, R.string.Comm_DT02500_Setting_File, ctx.getString(R.string.dt02500_kakin_remain_Days));

		// True only for type 7, 8 or 9 with a remain_Days value of at least 0; a non-numeric
		// remain_Days throws NumberFormatException.
		return isNotEmpty(op_type)
				&& ("7".equals(op_type) || "8".equals(op_type) || "9".equals(op_type))
				&& isNotEmpty(remain_Days) && Integer.parseInt(remain_Days) >= 0;
	}

	public static int GetHttpStatusCode(String csvURL) {
		// Returns -1 on any failure; redirects are not followed, so 3xx codes are returned as they
		// are.
		int responseCode = -1;
		try {
			URL url = new URL(csvURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setInstanceFollowRedirects(false);

			String username = "YOUR_USERNAME";
			String password = "YOUR_PASSWORD";

			if (csvURL.contains("@")) {
				String temp = csvURL.substring(csvURL.indexOf("//")+2, csvURL.indexOf("@"));
				username = temp.split(":")[0];
				password = temp.split(":")[1];
				csvURL = csvURL.replaceAll("(?<=//).*@", "");
			}

			// username starts non-empty, so an Authorization header is always set, using either
			// the defaults or the credentials parsed from the URL.
			if (isNotEmpty(username)) {
				String basicAuth = username + ":" + password;
				String authorization = "Basic " + Base64.encodeToString(basicAuth.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
				conn.setRequestProperty("Authorization", authorization);
			}

			conn.connect();
			responseCode = conn.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseCode;
	}

}
