/*
 * Holds an area ID, a company ID, a line name and free-text line information as public strings.
 * Callers may read or write them directly or through the matching accessors, which add no checks.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

public class UnkouLine {
    /**
     * areaId.
     */
    public String areaID;

    /**
     * companyId.
     */
    public String CompanyID;

    /**
     * lineName.
     */
    public String lineName;
    /**
     * line情報.
     */
    public String joho;
    public String getAreaID() {
        return areaID;
    }
    public void setAreaID(String areaID) {
        this.areaID = areaID;
    }
    public String getCompanyID() {
        return CompanyID;
    }
    /**
     * The field is spelled CompanyID and the parameter companyId, so no this qualifier is needed
     * to tell them apart.
     */
    public void setCompanyID(String companyId) {
        CompanyID = companyId;
    }
    public String getLineName() {
        return lineName;
    }
    public void setLineName(String lineName) {
        this.lineName = lineName;
    }
    public String getJoho() {
        return joho;
    }
    public void setJoho(String joho) {
        this.joho = joho;
    }
}
