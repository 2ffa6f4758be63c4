package com.lanviza.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.lanviza.screenshot.SecureViewIds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * View tree helpers of the screenshot library. Screenshot coordinates are screen coordinates:
 * every root view is drawn at its offset on screen.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * All views of the given type in the tree under root, root included, in drawing order.
     */
    public static <T extends View> List<T> findViewsOfType(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collectViewsOfType(root, type, found);
        return found;
    }

    private static <T extends View> void collectViewsOfType(View view, Class<T> type, List<T> found) {
        if (view == null) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectViewsOfType(group.getChildAt(i), type, found);
            }
        }
    }

    /**
     * Entry name of the view's id (the "name" of R.id.name / @+id/name), or null when the view
     * has no id or the id is not a resource.
     */
    public static String getIdName(View view) {
        int id = view.getId();
        if (id == View.NO_ID || (id >>> 24) == 0) {
            // No id, or one made by View.generateViewId(), which names no resource.
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * The visible views under root (root included) whose id name is one of the secure ids. The
     * children of a secure view are not searched, since the whole view is masked.
     */
    public static List<View> findSecureViews(View root, SecureViewIds ids) {
        List<View> found = new ArrayList<>();
        if (ids != null && !ids.isEmpty()) {
            collectSecureViews(root, ids, found);
        }
        return found;
    }

    private static void collectSecureViews(View view, SecureViewIds ids, List<View> found) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = getIdName(view);
        if (name != null && ids.getIds().contains(name)) {
            found.add(view);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectSecureViews(group.getChildAt(i), ids, found);
            }
        }
    }

    /**
     * The view's bounds in screen coordinates.
     */
    public static Rect getScreenRect(View view) {
        int[] location = {0, 0};
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Rectangles (clipped to width x height) of the secure views of all roots. The id names of
     * the secure views found are added to outTraits.
     */
    public static HiddenElements collectHiddenElements(List<View> views, SecureViewIds ids, int width, int height, HashSet<String> outTraits) {
        List<Rect> rects = new ArrayList<>();
        Rect bounds = new Rect(0, 0, width, height);
        if (views != null) {
            for (View root : views) {
                for (View secure : findSecureViews(root, ids)) {
                    Rect rect = getScreenRect(secure);
                    if (rect.intersect(bounds)) {
                        rects.add(rect);
                    }
                    if (outTraits != null) {
                        outTraits.add(getIdName(secure));
                    }
                }
            }
        }
        return new HiddenElements(width, height, rects);
    }
}
