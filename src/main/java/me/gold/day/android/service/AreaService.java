/*
 * Fetches lists from the account server as GET calls through AccountService's request and parse,
 * so each carries the session parameters and gives null on any failure.
 */
package me.gold.day.android.service;

import android.content.Context;

import cn.gold.day.entity.city.CityModel;
import cn.gold.day.entity.city.ProvinceModel;
import cn.gold.day.entity.response.CommonResponse4List;
import me.gold.day.android.entity.QDMibaoQuestion;

/**
 * Lists of the account server: regions, and the Qingdao security questions.
 */
public class AreaService {

    public static CommonResponse4List<ProvinceModel> getProvinces(Context context) {
        return AccountService.parse(AccountService.request(context, AccountService.TRADE_PORTAL + "/area/provinces",
                null, null), CommonResponse4List.class, ProvinceModel.class);
    }

    public static CommonResponse4List<CityModel> getCities(Context context, ProvinceModel province) {
        // The province must not be null; its id goes into the query, so request appends the
        // session parameters with &.
        return AccountService.parse(AccountService.request(context, AccountService.TRADE_PORTAL
                + "/area/cities?provinceId=" + province.getProvinceId(), null, null), CommonResponse4List.class,
                CityModel.class);
    }

    public static CommonResponse4List<QDMibaoQuestion> getMibaoQuestions(Context context) {
        // Questions come from the OPEN_ACCOUNT server, not the one that serves regions.
        return AccountService.parse(AccountService.request(context, AccountService.OPEN_ACCOUNT
                + "/openAccount/qd/questions", null, null), CommonResponse4List.class, QDMibaoQuestion.class);
    }
}
