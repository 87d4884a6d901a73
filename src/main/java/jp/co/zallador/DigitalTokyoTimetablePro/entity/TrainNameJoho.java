package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * A train name and whether it is shown on the diagram, read from one CSV row of at least 2 fields.
 */
public class TrainNameJoho {

    /**
     * 列車名.
     */
    private String name;

    /**
     * ダイヤ図表示フラグ 0：非表示 1：表示.
     */
    private boolean displayFlg;

    /**
     * コンストラクタ.
     * @param data csvデータ
     */
    public TrainNameJoho(String data) {
        // The limit of -1 keeps trailing empty fields, so a row like "name," still has two
        // entries. A row with no comma at all throws ArrayIndexOutOfBoundsException.
        String[] name = data.split(",", -1);

        // 列車名
        this.setName(name[0]);
        // ダイヤ表示フラグ
        this.setDisplayFlg("1".equals(name[1]));
    }

    /**
     * 列車名取得.
     * @return 列車名
     */
    public String getName() {
        // Returns the name exactly as read, with no bullets added.
        return name;
    }

    /**
     * ダイヤ図表示フラグ取得.
     * @return ダイヤ図表示フラグ
     */
    public boolean isDisplayFlg() {
        return displayFlg;
    }

    /**
     * 列車名設定.
     * @param name 列車名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * ダイヤ図表示フラグ設定.
     * @param displayFlg ダイヤ図表示フラグ
     */
    public void setDisplayFlg(boolean displayFlg) {
        this.displayFlg = displayFlg;
    }

}
