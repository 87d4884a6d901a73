/*
 * Callback that receives the eki string of a clicked item.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.utils;

public interface IEkiClickListener {
    void onEkiClick(String eki);
}
