/*
 * Clicking validates the form, and register then sends it.
 */
package unnamed;

public interface RegistrationPresenter {
    void onRegisterClicked();

    void register();
}
