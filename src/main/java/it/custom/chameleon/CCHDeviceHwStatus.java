/*
 * Holds three integer hardware flags and reports a healthy device only when each of them is zero.
 */
package it.custom.chameleon;

public class CCHDeviceHwStatus {
    public int hardwareErrorFlag;
    public int paperJammedFlag;
    public int coverOpenFlag;

    public CCHDeviceHwStatus(int iHwErrFlg, int iPaperJamFlg, int iCoverOpenFlg) {
        this.hardwareErrorFlag = iHwErrFlg;
        this.paperJammedFlag = iPaperJamFlg;
        this.coverOpenFlag = iCoverOpenFlg;
    }

    /**
     * Any nonzero flag, for example coverOpenFlag 1, yields false.
     */
    public boolean statusOkay() {
        return this.hardwareErrorFlag == 0 && this.paperJammedFlag == 0 && this.coverOpenFlag == 0;
    }

}
