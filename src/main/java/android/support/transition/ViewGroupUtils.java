package android.support.transition;

import android.animation.LayoutTransition;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

public class ViewGroupUtils
{
    public static void a(@NonNull ViewGroup paramViewGroup, boolean paramBoolean)
    {
        if (Build.VERSION.SDK_INT >= 18){
            ViewGroupUtilsApi18.fetchSuppressLayoutMethod();
            java.lang.reflect.Method localMethod = ViewGroupUtilsApi18.sSuppressLayoutMethod;
            if (localMethod != null){
                try{
                    localMethod.invoke(paramViewGroup, new Object[]{Boolean.valueOf(paramBoolean)});
                    return;
                }
                catch (IllegalAccessException | java.lang.reflect.InvocationTargetException e){
                    return;
                }
            }
            return;
        }else{
            if (ViewGroupUtilsApi14.sEmptyLayoutTransition == null){
                ViewGroupUtilsApi14.sEmptyLayoutTransition = new ViewGroupUtilsApi14$1();
                ViewGroupUtilsApi14.sEmptyLayoutTransition.setAnimator(2, null);
                ViewGroupUtilsApi14.sEmptyLayoutTransition.setAnimator(0, null);
                ViewGroupUtilsApi14.sEmptyLayoutTransition.setAnimator(1, null);
                ViewGroupUtilsApi14.sEmptyLayoutTransition.setAnimator(3, null);
                ViewGroupUtilsApi14.sEmptyLayoutTransition.setAnimator(4, null);
            }
            if (paramBoolean){
                android.animation.LayoutTransition localLayoutTransition2 = paramViewGroup.getLayoutTransition();
                if (localLayoutTransition2 != null){
                    if (localLayoutTransition2.isRunning()){
                        ViewGroupUtilsApi14.cancelLayoutTransition(localLayoutTransition2);
                    }
                    if (localLayoutTransition2 != ViewGroupUtilsApi14.sEmptyLayoutTransition){
                        paramViewGroup.setTag(R.id.transition_layout_save, localLayoutTransition2);
                    }
                }
                paramViewGroup.setLayoutTransition(ViewGroupUtilsApi14.sEmptyLayoutTransition);
                return;
            }
            paramViewGroup.setLayoutTransition(null);
            if (!ViewGroupUtilsApi14.sLayoutSuppressedFieldFetched){
                try{
                    ViewGroupUtilsApi14.sLayoutSuppressedField = ViewGroup.class.getDeclaredField("mLayoutSuppressed");
                    ViewGroupUtilsApi14.sLayoutSuppressedField.setAccessible(true);
                }
                catch (NoSuchFieldException localNoSuchFieldException){
                }
                ViewGroupUtilsApi14.sLayoutSuppressedFieldFetched = true;
            }
            // If layout was suppressed, clear the flag and request the layout that was skipped
            boolean bool = false;
            if (ViewGroupUtilsApi14.sLayoutSuppressedField != null){
                try{
                    bool = ViewGroupUtilsApi14.sLayoutSuppressedField.getBoolean(paramViewGroup);
                    if (bool){
                        ViewGroupUtilsApi14.sLayoutSuppressedField.setBoolean(paramViewGroup, false);
                    }
                }
                catch (IllegalAccessException localIllegalAccessException){
                }
            }
            if (bool){
                paramViewGroup.requestLayout();
            }
            LayoutTransition localLayoutTransition1 = (LayoutTransition)paramViewGroup.getTag(R.id.transition_layout_save);
            if (localLayoutTransition1 != null){
                paramViewGroup.setTag(R.id.transition_layout_save, null);
                paramViewGroup.setLayoutTransition(localLayoutTransition1);
            }
        }
    }
}
