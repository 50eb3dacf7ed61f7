/*
 * Holds the app's custom C2D_MESSAGE permission name as a compile-time constant.
 */
package calsatra.calls;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "calsatra.calls.permission.C2D_MESSAGE";
    }
}
