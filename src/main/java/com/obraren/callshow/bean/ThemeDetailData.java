/*
 * Response wrapper whose data is a single ThemeData, the detail of one theme.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.bean.ThemeData;

public class ThemeDetailData extends BaseModel {

    private ThemeData data;

    public ThemeData getData() {
        return data;
    }
}
