package unnamed;

import java.util.Map;

/** The signed-in account, and whether a project role lets it see every ticket. */
public class AccountManager {
    private static final AccountManager sharedInstance = new AccountManager();

    public static class Account {
        public final String email;

        Account(String email) {
            this.email = email;
        }
    }

    public Account currentAccount = new Account(null);

    public static AccountManager getSharedInstance() {
        // Each call rebuilds the account from the stored e-mail, so a change of user shows on the
        // next call.
        sharedInstance.currentAccount = new Account(AttachmentStore.getUserEmail());
        return sharedInstance;
    }

    /** Accountable and support members see all tickets of a project; the others see their own. */
    public boolean isSuperUser(Map<?, ?> roles) {
        // Only a Boolean true counts. A missing key, false or a string "true" does not, and null
        // roles give false.
        return roles != null && (Boolean.TRUE.equals(roles.get("accountable")) || Boolean.TRUE.equals(roles.get("support")));
    }
}
