/*
 * Holds the account code of an opened Dalian account, as Gson fills it from the server's data.
 */
package cn.gold.day.entity;

public class AccountInfo {

    private String accountCode;

    public String getAccountCode() {
        return accountCode;
    }
}
