package jp.co.zallador.DigitalTokyoTimetablePro.ui;

/**
 * ローディング
 */
public class DT03000ProgressBar {
}
