/*
 * Integer constants in two groups: interrupt types numbered from 1000, and, in the nested
 * LGCoreInterruptCode, process codes from 0 to 4, so the two ranges never overlap.
 */
package com.linecorp.lgapi;

public interface LGCoreInterruptType {
    public static final int LGCheatingCheckPassed = 1000;
    public static final int LGDetectedRooting = 1001;
    public static final int LGDetectedCheating = 1002;
    public static final int LGUserDisagreeGettingLog = 1003;
    public static final int LGLitmusInitFail = 1004;
    public static final int LGInternalFail = 1005;

    public static final int LGShowEmergencyNotice = 1010;
    public static final int LGGetEmergencyNoticeData = 1011;

    public static final int LGInAppBilling = 2000;

    /**
     * These codes do not follow lifecycle order: LGProcessStart is 4, after pause, resume, restart
     * and exit.
     */
    public interface LGCoreInterruptCode {
        public static final int LGProcessPause = 0;
        public static final int LGProcessResume = 1;
        public static final int LGProcessRestart = 2;
        public static final int LGProcessExit = 3;
        public static final int LGProcessStart = 4;
    }
}
