/*
 * Lazily created singleton holding two statistics records, token and login, whose setters fill
 * attributes that toXml later writes as one report element. A record contributes XML only after
 * save() has been called on it. clear() replaces both records with fresh unsaved ones, which also
 * drops any values set so far.
 */
package com.obletec.bplusc.login;

/**
 * 描述：短信登录的统计：取令牌和登录各一条记录（是否转为游客、结果、结果码、登录方式、结束时间），
 * 保存过的记录由SmsLoginReporter写入统计报告。
 */
final class LoginStatistics {
    private static LoginStatistics instance;

    private Record loginRecord = new Record("login");

    private Record tokenRecord = new Record("token");

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    static synchronized LoginStatistics getInstance() {
        if (instance == null) {
            instance = new LoginStatistics();
        }
        return instance;
    }

    Record getLoginRecord() {
        return loginRecord;
    }

    Record getTokenRecord() {
        return tokenRecord;
    }

    /** 保存过的记录，XML */
    String toXml() {
        // The token record is written before the login record; with neither saved the result is
        // just <report></report>.
        return "<report>" + tokenRecord.toXml() + loginRecord.toXml() + "</report>";
    }

    /** 报告已被确认，重新开始记录 */
    void clear() {
        loginRecord = new Record("login");
        tokenRecord = new Record("token");
    }

    static final class Record {
        private final String name;

        private String visitor = "";

        private String result = "";

        private String resultCode = "";

        private String loginType = "";

        private long endTime;

        /**
         * Stays false until save(), and while false toXml returns the empty string for this
         * record.
         */
        private boolean saved;

        Record(String name) {
            this.name = name;
        }

        void setVisitor(String value) {
            visitor = value;
        }

        void setResult(String value) {
            result = value;
        }

        void setResultCode(String value) {
            resultCode = value;
        }

        void setLoginType(String value) {
            loginType = value;
        }

        void setEndTime() {
            endTime = System.currentTimeMillis();
        }

        void save() {
            saved = true;
        }

        String toXml() {
            // Values go in as set, and endTime is 0 if setEndTime was never called, e.g. <token
            // visitor="" result="" resultCode="" loginType="" endTime="0"/>.
            return !saved ? "" : "<" + name + " visitor=\"" + visitor + "\" result=\"" + result + "\" resultCode=\""
                    + resultCode + "\" loginType=\"" + loginType + "\" endTime=\"" + endTime + "\"/>";
        }
    }
}
