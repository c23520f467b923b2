package unnamed;

/** Receives the date picked in a DatePickerFragment2 ("yyyy-MM-dd", with year, zero-based month and day). */
public interface DateSetListener {
    void onDateSet(String date, int year, int month, int day);

    default void onDatePickerDismissed() {
    }
}
