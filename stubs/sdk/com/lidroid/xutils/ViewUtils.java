// Stand-in for the xUtils ViewUtils class (the real library is not served by any registry).
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * View injection by reflection: fills the @ViewInject fields with findViewById and sets each
 * @OnClick method as the click listener of its views. The handler's class and its superclasses are
 * walked, stopping at the framework's own classes.
 */
public class ViewUtils {

    /**
     * Injects an activity, looking views up in its content view.
     */
    public static void inject(Activity activity) {
        inject(activity, new ActivityFinder(activity));
    }

    /**
     * Injects handler (a fragment, for instance), looking views up under view.
     */
    public static void inject(Object handler, View view) {
        inject(handler, new ViewFinder(view));
    }

    private interface Finder {
        View findViewById(int id);
    }

    private static class ActivityFinder implements Finder {
        private final Activity activity;

        ActivityFinder(Activity activity) {
            this.activity = activity;
        }

        @Override
        public View findViewById(int id) {
            return activity.findViewById(id);
        }
    }

    private static class ViewFinder implements Finder {
        private final View view;

        ViewFinder(View view) {
            this.view = view;
        }

        @Override
        public View findViewById(int id) {
            return view.findViewById(id);
        }
    }

    private static void inject(Object handler, Finder finder) {
        for (Class<?> type = handler.getClass(); type != null && !isFrameworkClass(type); type = type.getSuperclass()) {
            injectFields(handler, type, finder);
            injectClicks(handler, type, finder);
        }
    }

    private static boolean isFrameworkClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static void injectFields(Object handler, Class<?> type, Finder finder) {
        for (Field field : type.getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            View view = finder.findViewById(inject.value());
            if (view == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(handler, view);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot inject field " + field, e);
            }
        }
    }

    private static void injectClicks(final Object handler, Class<?> type, Finder finder) {
        for (final Method method : type.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        method.invoke(handler, v);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException("Cannot call " + method, e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    }
                }
            };
            for (int id : onClick.value()) {
                View view = finder.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }
}
