package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.util.Base64;
import android.util.Patterns;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the login path: e-mail check, fingerprint availability, and the encryption of the
 * values the app keeps in its preferences (AES-GCM under a random key made on first use and kept
 * in the app's private preferences).
 */
public class AppHelper {
    public static final AppHelper instance = new AppHelper();
    private static final SecureRandom random = new SecureRandom();

    public static AppHelper getInstance() {
        return instance;
    }

    public static AppHelper getInstanceLazy() {
        return instance;
    }

    /** Closes a screen with the slide-out transition. */
    public void finishWithTransition(android.app.Activity activity) {
        AppUtils.getInstance().finishWithSlideAnimation(activity);
    }

    public boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** True when the device has an enrolled fingerprint and a secure lock screen. */
    public boolean isFingerprintAuthAvailable(Context context) {
        if (Build.VERSION.SDK_INT < 23) return false;
        FingerprintManager fingerprints = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return fingerprints != null && keyguard != null && fingerprints.isHardwareDetected()
                && fingerprints.hasEnrolledFingerprints() && keyguard.isKeyguardSecure();
    }

    /** Turns off the copy/paste menu of a field. */
    public void disableActionMode(EditText editText) {
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { }
        });
    }

    public String generateRandomToken() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }

    public String encrypt(String value, Context context) {
        try {
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(context), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Throws IllegalArgumentException/IllegalStateException for a value that encrypt did not make. */
    public String decrypt(String value, Context context) {
        try {
            byte[] all = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(context), new GCMParameterSpec(128, all, 0, 12));
            return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * App tours, kept for each user in the preferences "com.dradenia.edcontrols.TOUR_GUIDE" as
     * SessionManager.initTourStates seeds them: a step shows while it is seeded and neither it nor
     * the whole TOUR has ended. A user with no seeded states sees no tour.
     */
    public boolean shouldShowTour(Context context, String tourType) {
        Map<String, Object> states = tourStates(context);
        return states.containsKey(tourType) && !isEnded(states.get("TOUR")) && !isEnded(states.get(tourType));
    }

    public void markTourEnded(Context context, String tourType) {
        Map<String, Object> states = tourStates(context);
        if (states.isEmpty()) {
            return;
        }
        Map<String, Object> ended = new HashMap<>();
        ended.put("start", true);
        ended.put("end", true);
        states.put(tourType, ended);
        try {
            context.getSharedPreferences("com.dradenia.edcontrols.TOUR_GUIDE", 0).edit()
                    .putString(SessionManager.getInstance().getCurrentUser().getUsername(), new ObjectMapper().writeValueAsString(states)).commit();
        } catch (Exception e) {
        }
    }

    private Map<String, Object> tourStates(Context context) {
        try {
            String json = context.getSharedPreferences("com.dradenia.edcontrols.TOUR_GUIDE", 0)
                    .getString(SessionManager.getInstance().getCurrentUser().getUsername(), "");
            return new ObjectMapper().readValue(json, HashMap.class);
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    private static boolean isEnded(Object state) {
        return state instanceof Map && Boolean.TRUE.equals(((Map) state).get("end"));
    }

    private SecretKeySpec key(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_helper_key", Context.MODE_PRIVATE);
        String stored = prefs.getString("key", null);
        if (stored == null) {
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            stored = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString("key", stored).commit();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }

    /** True when the map holds a non-null value under the key. */
    public boolean hasValue(java.util.Map<?, ?> map, String key) {
        return map != null && map.get(key) != null;
    }

    /** The distinct e-mails of a document's participants: reporter, responsible, consulted, informed. */
    public java.util.ArrayList<String> extractEmails(java.util.HashMap<String, Object> participants) {
        java.util.ArrayList<String> emails = new java.util.ArrayList<>();
        if (participants == null) {
            return emails;
        }
        for (String role : new String[]{"reporter", "responsible", "consulted", "informed"}) {
            Object entry = participants.get(role);
            for (Object person : entry instanceof java.util.List ? (java.util.List<?>) entry : java.util.Collections.singletonList(entry)) {
                Object email = person instanceof java.util.Map ? ((java.util.Map<?, ?>) person).get("email") : null;
                if (email != null && !emails.contains(email.toString())) {
                    emails.add(email.toString());
                }
            }
        }
        return emails;
    }

    /** Whether the device's GPS or network location is switched on. */
    public boolean isLocationEnabled(Context context) {
        android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
    }

    public boolean isTablet(android.content.Context context) {
        return AppUtils.getInstance().isTablet(context);
    }

    /** A stored "yyyy-MM-dd…" date as "dd MMM yyyy"; what does not parse comes back as it is. */
    public String formatDisplayDate(String date) {
        try {
            return AppUtils.getInstance().formatDate(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    /** The due-date label of a list row: red (colour code 2) once the date has passed on an open, unarchived item. */
    public static class DueDateLabel {
        public String text;
        public int textColor;
        public int colorCode;
    }

    public DueDateLabel getDueDateLabel(android.content.Context context, String dueDate, String status, boolean archived) {
        DueDateLabel label = new DueDateLabel();
        boolean empty = dueDate == null || dueDate.isEmpty();
        label.text = empty ? "--" : formatDisplayDate(dueDate);
        boolean late = !empty && !archived && !"completed".equals(status) && dueDate.compareTo(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())) < 0;
        label.colorCode = late ? 2 : 1;
        label.textColor = late ? android.graphics.Color.RED : android.graphics.Color.DKGRAY;
        return label;
    }

    /** The box a photo is fitted into (ImageResizer, the ticket and audit attachments). */
    public static class DestinationSize {
        public final int width;
        public final int height;

        public DestinationSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** The bitmap scaled down into the box, its proportions kept; a smaller one, or a box without a size, leaves it as it is. */
    public Bitmap fitBitmap(Bitmap image, DestinationSize size) {
        float scale = Math.min((float) size.width / image.getWidth(), (float) size.height / image.getHeight());
        if (size.width <= 0 || size.height <= 0 || scale >= 1f) {
            return image;
        }
        return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)), Math.max(1, Math.round(image.getHeight() * scale)), true);
    }

    /** The photo fitted into the box, as the JPEG bytes of an attachment. */
    public ByteArrayInputStream bitmapToStream(Bitmap image, DestinationSize size) {
        return jpeg(fitBitmap(image, size), 80);
    }

    /** The thumbnail stored beside a photo (".256x192.jpg"), at full quality. */
    public ByteArrayInputStream bitmapToStreamHiDpi(Bitmap image, DestinationSize size) {
        return jpeg(fitBitmap(image, size), 100);
    }

    private static ByteArrayInputStream jpeg(Bitmap image, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    public boolean hasBackCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** A stored UTC time ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") as the local "HH:mm"; what does not parse comes back as it is. */
    public String formatTimeIst(String time) {
        return formatUtc(time, "HH:mm");
    }

    /** The local weekday of a stored UTC time, e.g. "Monday". */
    public String getDayOfWeek(String time) {
        return formatUtc(time, "EEEE");
    }

    private static String formatUtc(String time, String pattern) {
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        try {
            return new java.text.SimpleDateFormat(pattern).format(utc.parse(time));
        } catch (Exception e) {
            return time;
        }
    }
}
