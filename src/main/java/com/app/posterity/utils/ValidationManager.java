package com.app.posterity.utils;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Form checks. Each only answers true or false; callers set the error texts themselves.
 */
public class ValidationManager {

    /**
     * Shortest password accepted by the forms.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;

    private static final Pattern FULL_NAME = Pattern.compile("^[\\p{L} .'-]+$");

    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static boolean isEditTextValid(EditText editText) {
        return !TextUtils.isEmpty(text(editText));
    }

    public static boolean isValidEmail(EditText editText) {
        String email = text(editText);
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassWordLengthOnly(EditText editText) {
        return text(editText).length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * Letters and spaces (plus . ' - as in many names).
     */
    public static boolean isValidFullName(EditText editText) {
        return FULL_NAME.matcher(text(editText)).matches();
    }

    public static boolean isMatchPassword(EditText password, EditText confirmPassword) {
        return text(password).equals(text(confirmPassword));
    }
}
