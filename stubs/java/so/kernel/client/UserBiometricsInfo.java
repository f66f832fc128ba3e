/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.client): the signature
 * of the logged-in user stamped on documents (here the user's name and the
 * time of signing, as text bytes).
 */
package so.kernel.client;

public final class UserBiometricsInfo {
    private static final UserBiometricsInfo INSTANCE = new UserBiometricsInfo();
    public static UserBiometricsInfo getUserBiometricsInfo() { return INSTANCE; }

    public String getSignature() {
        return DesktopMain.getUserName() + " " + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
    }
}
