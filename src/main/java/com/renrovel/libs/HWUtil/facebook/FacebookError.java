/*
 * Enumerates the kinds of login failure, each with a fixed numeric code in the 1100 range that
 * FacebookHelper uses as the code of the errors it builds.
 */
package com.renrovel.libs.HWUtil.facebook;

public enum FacebookError {

    FacebookErrorUnknown(1100),
    FacebookErrorOSLoginNotConfigured(1101),
    FacebookErrorOSLoginAppDisabled(1102),
    FacebookErrorUserCancelLogin(1104),
    FacebookErrorUserRejectAppAccess(1105);
    
    private int code;
    
    FacebookError(int code) {
        this.code = code;
    }
    
    public int getCode() {
        return code;
    }
    
}
