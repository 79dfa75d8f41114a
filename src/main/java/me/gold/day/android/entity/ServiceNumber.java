/*
 * Pairs a service type with a QQ number; built by ServiceNumberManager from resources, or filled
 * by Gson from the adviser answer.
 */
package me.gold.day.android.entity;

/**
 * A QQ service number of one type (3: the account-opening service).
 */
public class ServiceNumber {

    private int type;
    private String number;

    public ServiceNumber(int type, String number) {
        this.type = type;
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }
}
