/*
 * Keeps the application context in a static field once the app starts, for code that has no
 * Activity at hand.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.application;

import android.app.Application;
import android.content.Context;

/**
 * アプリケーションクラス
 * Activity を持たない処理（CommonUtility.isInbound など）にコンテキストを渡す。
 */
public class MyApplication extends Application {

	/**
	 * Stays null until onCreate has run, so any caller before then gets null.
	 */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	/**
	 * アプリケーションのコンテキストを取得する
	 */
	public static Context getAppContext() {
		return context;
	}
}
