// Stand-in for the FancyShowCaseView focus shapes.
package me.toptas.fancyshowcase;

public enum FocusShape {
    CIRCLE,
    ROUNDED_RECTANGLE,
    RECTANGLE
}
