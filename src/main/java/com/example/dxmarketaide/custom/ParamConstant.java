package com.example.dxmarketaide.custom;

import com.example.dxmarketaide.bean.LoginBean;

/**
 * Process-wide values: the logged-in user and the server addresses (runs and tests point these at
 * the local stand-in server).
 */
public class ParamConstant {
    public static LoginBean.DataBean userBean;
    public static OssServiceUtil ossServiceUtil = new OssServiceUtil();
    public static String baseUrl = "https://server.example:8186/app";
    public static String ocrUrl = "https://tysbgpu.market.alicloudapi.com/api/predict/ocr_general";
    public static String ossUrl = "https://oss.server.example:8186/oss";
}
