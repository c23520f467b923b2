package unnamed;

/** Receives the date picked in a DatePickerFragment or DatePickerFragment2 ("yyyy-MM-dd", with year, zero-based month and day). */
public interface DateSetListener {
    void onDateSet(String date, int year, int month, int day);

    /** The picker was shown under a tag (DatePickerFragment), which tells the caller which date it set. */
    default void onDateSet(String date, int year, int month, int day, String tag) {
        // Unless overridden, the tag is dropped and the four-argument form receives the date.
        onDateSet(date, year, month, day);
    }

    default void onDatePickerDismissed() {
    }
}
