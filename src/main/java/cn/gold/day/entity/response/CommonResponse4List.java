/*
 * The same answer with data as a list, used by the region and question lists.
 */
package cn.gold.day.entity.response;

import java.util.List;

public class CommonResponse4List<T> extends CommonResponse<List<T>> {
}
