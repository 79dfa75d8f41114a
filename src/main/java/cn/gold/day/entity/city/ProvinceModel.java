/*
 * One province, filled by Gson; its id selects the cities requested and its name is shown.
 */
package cn.gold.day.entity.city;

public class ProvinceModel {

    private int provinceId;
    private String provinceName;

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
