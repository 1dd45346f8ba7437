/*
 * Reports which platform this build targets; getCurrentTarget always returns the fixed string
 * "fabric".
 */
package architectury_inject_gatekeep_common_17b6b3b84d1c4a60aceb98bb5f49767b_5e87101daa29e17fa3f1d640fa96d51c45fd37452060fbb893f8ef1e0e2a9625GateKeep121xcommon100devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
