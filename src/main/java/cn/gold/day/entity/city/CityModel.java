/*
 * One city of a province, filled by Gson; only its name is read.
 */
package cn.gold.day.entity.city;

public class CityModel {

    private String cityName;

    public String getCityName() {
        return cityName;
    }
}
