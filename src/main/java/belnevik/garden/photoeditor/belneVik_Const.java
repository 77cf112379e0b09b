/*
 * Keeps app-wide settings as public static fields that are not final and have no accessors, so any
 * class can read or overwrite them at run time. Ad unit identifiers, a boolean switch, a host
 * address, a policy address and the package name all live in this one shared global state.
 */
package belnevik.garden.photoeditor;

public class belneVik_Const {



    public static String START_APP_ID="";
    public static String FB_BANNER_PUB_ID="";
    public static String FB_INTRESTITIAL_AD_PUB_ID1="";
    public static String FB_INTRESTITIAL_AD_PUB_ID2="";
    public static String FB_NATIVE_PUB_ID1="";
    public static String FB_NATIVE_PUB_ID2="";

    public  static boolean  isActive_adMob=false;

    public static String ADMOB_NATIVE_PUB_ID1="";
    public static String ADMOB_NATIVE_PUB_ID2="";
    public static String ADMOB_INTRESTITIAL_AD_PUB_ID1="";
    public static String ADMOB_INTRESTITIAL_AD_PUB_ID2="";
    public static String ADMOB_BANNER_PUB_ID="";
    public static String AdMOB_APP_ID="";

    public static String AD_SCREEN_VISIBLE="";
    public static String HOST_URL="http://adservice-host.example/prank_adservice/";
    public static String REWARD_VIDEO="";
    public static String PRIVACY_POLICY2="http://policy-site.example/2017/08/privacy-policy.html";

    /**
     * Matches the package declared at the top of this class.
     */
    public static String APP_PACKAGE="belnevik.garden.photoeditor";


}
