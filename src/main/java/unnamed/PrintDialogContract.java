package unnamed;

import com.dradenia.model.networkapi.PrintLayout;

import java.util.List;

/**
 * The print dialog as its controller (PrintController) and its layout list (PrintLayoutAdapter)
 * see it: who the output goes to, which tickets or audit and in which order, the chosen layout,
 * and how a request ended.
 */
public interface PrintDialogContract {
    List<String> getToEmails();

    List<String> getCcEmails();

    /** One document id, or a list of ticket ids. */
    Object getItemIds();

    String getSortBy();

    String getSortOrder();

    PrintLayout getCurrentLayout();

    /**
     * Called from the layout list when a row is chosen.
     */
    void onLayoutSelected(PrintLayout layout);

    void showLayouts(List<PrintLayout> layouts);

    void onLayoutsReady();

    void onPrintSuccess();

    void onPrintError();

    /**
     * Ends a print done by a plugin, not by the server.
     */
    void onPluginPrintDone();
}
