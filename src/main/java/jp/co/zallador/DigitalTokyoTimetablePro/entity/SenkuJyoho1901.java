/*
 * Plain mutable holder for three strings of a line section, its name, ID and direction, read and
 * written only through matching getters and setters that add no parsing or checks.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

public class SenkuJyoho1901 {

    /**
     * 線区名.
     */
    private String senkuName;

    /**
     * 線区ID.
     */
    private String senkuId;

    /**
     * 方面.
     */
    private String senkuHoumen;

    public String getSenkuName() {
        return senkuName;
    }

    public void setSenkuName(String senkuName) {
        this.senkuName = senkuName;
    }

    public String getSenkuId() {
        return senkuId;
    }

    public void setSenkuId(String senkuId) {
        this.senkuId = senkuId;
    }

    public String getSenkuHoumen() {
        return senkuHoumen;
    }

    public void setSenkuHoumen(String senkuHoumen) {
        this.senkuHoumen = senkuHoumen;
    }

}
