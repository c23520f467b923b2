/*
 * Finds the writing-system script of a locale after filling in its likely subtags, choosing the
 * mechanism by API level. From API 24 it uses the public ULocale class; below that it makes
 * reflective calls into the platform's internal ICU class. The static initializer resolves those
 * reflective methods once. Below 21 a lookup failure leaves them null, so the lookups return null
 * or their input, while on 21 to 23 a failure throws.
 */
package unnamed;

import android.icu.util.ULocale;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public final class ScriptUtil {

	/**
	 * Set only below API 21; takes a locale string.
	 */
	public static Method getScriptMethod = null;
	/**
	 * Holds the String-taking overload below API 21, the Locale-taking overload on 21 to 23, and
	 * null from 24 on.
	 */
	public static Method addLikelySubtagsMethod = null;

	static {
		if (Build.VERSION.SDK_INT < 21) {
			try {
				Class<?> cls = Class.forName("libcore.icu.ICU");
				if (cls != null) {
					getScriptMethod = cls.getMethod("getScript", String.class);
					addLikelySubtagsMethod = cls.getMethod("addLikelySubtags", String.class);
				}
			} catch (final Exception e) {
				getScriptMethod = null;
				addLikelySubtagsMethod = null;
			}
		}else if(Build.VERSION.SDK_INT < 24){
			try {
				Class<?> cls = Class.forName("libcore.icu.ICU");
				addLikelySubtagsMethod = cls.getMethod("addLikelySubtags", Locale.class);
			} catch (final Exception e) {
				throw new IllegalStateException(e);
			}
		} 
	}
	

	/**
	 * Returns null when the method was not resolved or the call fails.
	 */
	public static String scriptOf(final String locale) {
		try {
			if (getScriptMethod != null) {
				return (String) getScriptMethod.invoke(null,
						new Object[] { locale });
			}
		} catch (final IllegalAccessException e) {
			// ignore
		} catch (final InvocationTargetException e) {
			// ignore
		}
		return null;
	}

	/**
	 * From API 24 the public ULocale is used. On 21 to 23 a failing reflective call falls back to
	 * the locale's own script, which may be empty. Below 21 both steps go through the string-based
	 * methods.
	 */
	public static String getScript2(Locale locale) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			ULocale uLocale = ULocale.addLikelySubtags(ULocale.forLocale(locale));
			return uLocale.getScript();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Locale result = (Locale) addLikelySubtagsMethod.invoke(null, locale);
				return result.getScript();
			} catch (InvocationTargetException e) {
				return locale.getScript();
			} catch (IllegalAccessException e) {
				return locale.getScript();
			}
		} else {
			String result = addLikelySubtags(locale);

			if (result != null) {
				return scriptOf(result);
			}
			return null;
		}
	}

	/**
	 * Works on the string form of the locale; if no method was resolved, or the call fails, that
	 * string is returned unchanged.
	 */
	public static String addLikelySubtags(final Locale locale) {
		final String localeStr = locale.toString();
		try {
			if (addLikelySubtagsMethod != null) {
				return (String) addLikelySubtagsMethod.invoke(null,
						localeStr);
			}
		} catch (final IllegalAccessException e) {
			// ignore
		} catch (final InvocationTargetException e) {
			// ignore
		}
		return localeStr;
	}
}
