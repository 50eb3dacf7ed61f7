package app.text.helpers;

import android.app.Dialog;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import calsatra.calls.fragments.AddCreditsFragment;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.utils.MuliFontText;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class StringHelpers
{
    public static int lengthPlus(String paramString, int paramInt)
    {
        return paramInt + String.valueOf(paramString).length();
    }

    public static Window addWindowFlag(Dialog paramDialog, int paramInt)
    {
        paramDialog.getWindow().addFlags(paramInt);
        return paramDialog.getWindow();
    }

    public static String buildString(int paramInt1, String paramString, int paramInt2)
    {
        return new StringBuilder(paramInt1).append(paramString).append(paramInt2).toString();
    }

    public static String concatWithInt(String paramString1, int paramInt, String paramString2)
    {
        return paramString1 + paramInt + paramString2;
    }

    public static String concatWithFragment(String paramString1, Fragment paramFragment, String paramString2)
    {
        return paramString1 + paramFragment + paramString2;
    }

    public static String concatThree(String paramString1, String paramString2, String paramString3)
    {
        return paramString1 + paramString2 + paramString3;
    }

    public static String appendTwo(StringBuilder paramStringBuilder, String paramString1, String paramString2)
    {
        paramStringBuilder.append(paramString1);
        paramStringBuilder.append(paramString2);
        return paramStringBuilder.toString();
    }

    public static StringBuilder newBuilder(String paramString)
    {
        return new StringBuilder().append(paramString);
    }

    public static StringBuilder newBuilderOfTwo(String paramString1, String paramString2)
    {
        return new StringBuilder().append(paramString1).append(paramString2);
    }

    public static Request.Builder addAuthHeader(CustomPreferences paramCustomPreferences, StringBuilder paramStringBuilder, Request.Builder paramBuilder, String paramString)
    {
        paramStringBuilder.append(paramCustomPreferences.getAccessToken());
        return paramBuilder.header(paramString, paramStringBuilder.toString());
    }

    public static Request.Builder addHeader(StringBuilder paramStringBuilder, String paramString1, Request.Builder paramBuilder, String paramString2)
    {
        paramStringBuilder.append(paramString1);
        return paramBuilder.header(paramString2, paramStringBuilder.toString());
    }

    public static Response proceedWithHeader(StringBuilder paramStringBuilder, String paramString1, Request.Builder paramBuilder, String paramString2, Interceptor.Chain paramChain) throws IOException
    {
        Request localRequest;
        paramStringBuilder.append(paramString1);
        localRequest = paramBuilder.header(paramString2, paramStringBuilder.toString()).build();
        return paramChain.proceed(localRequest);
    }

    public static void discardString(int paramInt, String paramString1, String paramString2)
    {
        new StringBuilder(paramInt).append(paramString1).append(paramString2).toString();
    }

    public static void setTextColorFromResource(AddCreditsFragment paramAddCreditsFragment, int paramInt, MuliFontText paramMuliFontText)
    {
        paramMuliFontText.setTextColor(ContextCompat.getColor(paramAddCreditsFragment.getActivity(), paramInt));
    }

    public static void formatException(String paramString, RemoteException paramRemoteException)
    {
        String str = paramString + paramRemoteException;
    }

    public static String concatInt(String paramString, int paramInt)
    {
        return paramString + paramInt;
    }

    public static void discardConcat(String paramString1, String paramString2)
    {
        String str = paramString1 + paramString2;
    }

    public static String concatStrings(String paramString1, String paramString2)
    {
        return paramString1 + paramString2;
    }
}
