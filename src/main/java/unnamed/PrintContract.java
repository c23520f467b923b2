package unnamed;

import com.dradenia.model.UserContactInfoModel;
import com.dradenia.model.networkapi.PrintLayout;

import java.util.List;

/** What the print dialog asks of its controller (PrintController): layouts, contacts and the print itself. */
public interface PrintContract {
    /**
     * Layouts for tickets, kept apart from audit layouts.
     */
    List<PrintLayout> getTicketLayoutList();

    List<PrintLayout> getAuditLayoutList();

    List<UserContactInfoModel> getContacts();

    /**
     * Fills both layout lists from the server.
     */
    void loadLayoutsFromServer();

    void addContact(UserContactInfoModel contact);

    void printSelectedLayout(PrintLayout layout);
}
