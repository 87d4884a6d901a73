package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 更新お知らせ情報（JSE00103）
 */
public class UpdateNoticeJoho {
}
