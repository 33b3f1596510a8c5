/*
 * Mirrors the login answer as nested plain objects: the inherited code and msg, then data with the
 * token and five groups of user settings. The classes hold only fields and accessors. Any field
 * that nothing sets keeps its Java default, null for strings and objects and 0 for ints.
 * BaseActivity.getCachedUser rebuilds only DataBean from the cached JSON, so DataBean has to stay
 * readable on its own, without the outer envelope.
 */
package com.example.dxmarketaide.bean;

/**
 * Answer of /login/login, /login/updateUserInfo and /login/updateUserConfig. Its DataBean is the
 * logged-in user, kept in ParamConstant.userBean and cached as JSON under SPUtil "loginBean".
 */
public class LoginBean extends BaseBean {
    /**
     * The whole user payload; null when the answer carries no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Kept apart from the envelope so it can be stored and restored as one unit, as
     * BaseActivity.getCachedUser does. ParamConstant.userBean holds an instance of this class, so
     * a setter called on that instance changes what every screen reads. The JSON cached in SPUtil
     * stays as it was until something saves it again.
     */
    public static class DataBean {
        /**
         * The token carried by the answer. MainActivity decides logged-in or not from the separate
         * SPUtil "token" entry, not from this field.
         */
        private String token;
        /**
         * The user's identity; StartApp prints getName from it after login.
         */
        private UserInfoBean userInfo;
        private PermissionBean permission;
        private UserConfigBean userConfig;
        private SysConfigBean sysConfig;
        private IpCallConfigBean ipCallConfig;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfoBean userInfo) {
            this.userInfo = userInfo;
        }

        public PermissionBean getPermission() {
            return permission;
        }

        public void setPermission(PermissionBean permission) {
            this.permission = permission;
        }

        public UserConfigBean getUserConfig() {
            return userConfig;
        }

        public void setUserConfig(UserConfigBean userConfig) {
            this.userConfig = userConfig;
        }

        public SysConfigBean getSysConfig() {
            return sysConfig;
        }

        public void setSysConfig(SysConfigBean sysConfig) {
            this.sysConfig = sysConfig;
        }

        public IpCallConfigBean getIpCallConfig() {
            return ipCallConfig;
        }

        public void setIpCallConfig(IpCallConfigBean ipCallConfig) {
            this.ipCallConfig = ipCallConfig;
        }

        /**
         * Basic user record. id, name and type are text; ocrNum is an int and reads 0 when the
         * answer leaves it out.
         */
        public static class UserInfoBean {
            private String id;
            private String name;
            private String type;
            private int ocrNum;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public int getOcrNum() {
                return ocrNum;
            }

            public void setOcrNum(int ocrNum) {
                this.ocrNum = ocrNum;
            }
        }

        /**
         * Two flags are held as text and showCalled as an int, so callers compare the strings with
         * equals and the int with ==. A missing string reads null, while a missing showCalled
         * reads 0.
         */
        public static class PermissionBean {
            private String seaImport;
            private String showMaskPhone;
            private int showCalled;

            public String getSeaImport() {
                return seaImport;
            }

            public void setSeaImport(String seaImport) {
                this.seaImport = seaImport;
            }

            public String getShowMaskPhone() {
                return showMaskPhone;
            }

            public void setShowMaskPhone(String showMaskPhone) {
                this.showMaskPhone = showMaskPhone;
            }

            public int getShowCalled() {
                return showCalled;
            }

            public void setShowCalled(int showCalled) {
                this.showCalled = showCalled;
            }
        }

        /**
         * Per-user settings. chargeSwitch is the only int; every other value, the time values
         * included, stays text, so callers parse them before doing any arithmetic. The cb-prefixed
         * pair mirrors blankTime and seriesCall in name and type.
         */
        public static class UserConfigBean {
            private int chargeSwitch;
            private String blankTime;
            private String seriesCall;
            private String cbBlankTime;
            private String cbSeriesCall;
            private String autoSendWechatSwitch;
            private String autoCollectSwitch;
            private String autoCollectTime;

            public int getChargeSwitch() {
                return chargeSwitch;
            }

            public void setChargeSwitch(int chargeSwitch) {
                this.chargeSwitch = chargeSwitch;
            }

            public String getBlankTime() {
                return blankTime;
            }

            public void setBlankTime(String blankTime) {
                this.blankTime = blankTime;
            }

            public String getSeriesCall() {
                return seriesCall;
            }

            public void setSeriesCall(String seriesCall) {
                this.seriesCall = seriesCall;
            }

            public String getCbBlankTime() {
                return cbBlankTime;
            }

            public void setCbBlankTime(String cbBlankTime) {
                this.cbBlankTime = cbBlankTime;
            }

            public String getCbSeriesCall() {
                return cbSeriesCall;
            }

            public void setCbSeriesCall(String cbSeriesCall) {
                this.cbSeriesCall = cbSeriesCall;
            }

            public String getAutoSendWechatSwitch() {
                return autoSendWechatSwitch;
            }

            public void setAutoSendWechatSwitch(String autoSendWechatSwitch) {
                this.autoSendWechatSwitch = autoSendWechatSwitch;
            }

            public String getAutoCollectSwitch() {
                return autoCollectSwitch;
            }

            public void setAutoCollectSwitch(String autoCollectSwitch) {
                this.autoCollectSwitch = autoCollectSwitch;
            }

            public String getAutoCollectTime() {
                return autoCollectTime;
            }

            public void setAutoCollectTime(String autoCollectTime) {
                this.autoCollectTime = autoCollectTime;
            }
        }

        /**
         * A single value, costPerOcr, kept as text rather than a number, so any sum or comparison
         * needs parsing first.
         */
        public static class SysConfigBean {
            private String costPerOcr;

            public String getCostPerOcr() {
                return costPerOcr;
            }

            public void setCostPerOcr(String costPerOcr) {
                this.costPerOcr = costPerOcr;
            }
        }

        /**
         * Fourteen text fields in a fixed pattern: fixed and looped, plus three groups. Each group
         * is a plain value with three numbered siblings: fixedNumber, cardOneNum and cardTwoNum.
         * All are strings, so a missing value reads null, never 0.
         */
        public static class IpCallConfigBean {
            private String fixed;
            private String fixedNumberOne;
            private String fixedNumberTwo;
            private String fixedNumberThree;
            private String fixedNumber;
            private String looped;
            private String cardOneNumOne;
            private String cardOneNumTwo;
            private String cardOneNumThree;
            private String cardOneNum;
            private String cardTwoNumOne;
            private String cardTwoNumTwo;
            private String cardTwoNumThree;
            private String cardTwoNum;

            public String getFixed() {
                return fixed;
            }

            public void setFixed(String fixed) {
                this.fixed = fixed;
            }

            public String getFixedNumberOne() {
                return fixedNumberOne;
            }

            public void setFixedNumberOne(String fixedNumberOne) {
                this.fixedNumberOne = fixedNumberOne;
            }

            public String getFixedNumberTwo() {
                return fixedNumberTwo;
            }

            public void setFixedNumberTwo(String fixedNumberTwo) {
                this.fixedNumberTwo = fixedNumberTwo;
            }

            public String getFixedNumberThree() {
                return fixedNumberThree;
            }

            public void setFixedNumberThree(String fixedNumberThree) {
                this.fixedNumberThree = fixedNumberThree;
            }

            public String getFixedNumber() {
                return fixedNumber;
            }

            public void setFixedNumber(String fixedNumber) {
                this.fixedNumber = fixedNumber;
            }

            public String getLooped() {
                return looped;
            }

            public void setLooped(String looped) {
                this.looped = looped;
            }

            public String getCardOneNumOne() {
                return cardOneNumOne;
            }

            public void setCardOneNumOne(String cardOneNumOne) {
                this.cardOneNumOne = cardOneNumOne;
            }

            public String getCardOneNumTwo() {
                return cardOneNumTwo;
            }

            public void setCardOneNumTwo(String cardOneNumTwo) {
                this.cardOneNumTwo = cardOneNumTwo;
            }

            public String getCardOneNumThree() {
                return cardOneNumThree;
            }

            public void setCardOneNumThree(String cardOneNumThree) {
                this.cardOneNumThree = cardOneNumThree;
            }

            public String getCardOneNum() {
                return cardOneNum;
            }

            public void setCardOneNum(String cardOneNum) {
                this.cardOneNum = cardOneNum;
            }

            public String getCardTwoNumOne() {
                return cardTwoNumOne;
            }

            public void setCardTwoNumOne(String cardTwoNumOne) {
                this.cardTwoNumOne = cardTwoNumOne;
            }

            public String getCardTwoNumTwo() {
                return cardTwoNumTwo;
            }

            public void setCardTwoNumTwo(String cardTwoNumTwo) {
                this.cardTwoNumTwo = cardTwoNumTwo;
            }

            public String getCardTwoNumThree() {
                return cardTwoNumThree;
            }

            public void setCardTwoNumThree(String cardTwoNumThree) {
                this.cardTwoNumThree = cardTwoNumThree;
            }

            public String getCardTwoNum() {
                return cardTwoNum;
            }

            public void setCardTwoNum(String cardTwoNum) {
                this.cardTwoNum = cardTwoNum;
            }
        }
    }
}
