/*
 * A View that, when drawn, paints a given WebView into its own canvas by calling the onDraw method
 * declared on WebView through reflection. With no WebView set it draws nothing, and it swallows
 * any exception or OutOfMemoryError from the lookup or the call.
 */
package com.lanviza.screenshot;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class WebViewOverlay extends View {

    private WebView webView;

    public WebViewOverlay(Context context) {
        super(context);
    }

    void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (webView != null) {
                Class<?> aClass = WebView.class;
                Method method = aClass.getDeclaredMethod("onDraw", Canvas.class);
                method.setAccessible(true);
                method.invoke(webView, canvas);
            }
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }
}
