package com.ce.android.base.app.util.captcha;

import com.google.android.gms.recaptcha.RecaptchaHandle;

/**
 * The callbacks of {@link CaptchaManager}.
 */
public class CaptchaListener {

    /**
     * Told the reCAPTCHA handle opened for the site key, or null when none could be opened.
     */
    public interface onCaptchaInitListener {
        void onCaptchaInit(RecaptchaHandle handle);
    }

    /**
     * Told the reCAPTCHA token to send with a request, or null when none could be had.
     */
    public interface onCaptchaTokenListener {
        void onCaptchaToken(String captchaToken);
    }
}
