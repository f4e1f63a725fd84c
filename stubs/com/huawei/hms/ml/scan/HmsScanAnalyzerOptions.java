// Stand-in for the Huawei HMS scan kit (com.huawei.hms.ml.scan), which no registry serves: the
// scan options. The stand-in scanner takes typed text, so the options are accepted and unused.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    public static class Creator {
        public Creator setHmsScanTypes(int type, int... moreTypes) {
            return this;
        }

        public Creator setViewType(int viewType) {
            return this;
        }

        public Creator setErrorCheck(boolean errorCheck) {
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions();
        }
    }
}
